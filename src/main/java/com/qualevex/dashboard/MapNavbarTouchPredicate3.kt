package com.qualevex.dashboard

import com.qualevex.utils.IndicatorSeekbarChangeEvent
import io.reactivex.functions.Predicate

/**
 * Passes an event only when its fromUserTouch flag is true.
 */
object MapNavbarTouchPredicate3 : Predicate<IndicatorSeekbarChangeEvent> {

    override fun test(it: IndicatorSeekbarChangeEvent) = it.fromUserTouch
}
