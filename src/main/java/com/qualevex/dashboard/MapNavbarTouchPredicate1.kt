package com.qualevex.dashboard

import com.qualevex.utils.IndicatorSeekbarChangeEvent
import io.reactivex.functions.Predicate

/**
 * Test result is fromUserTouch, so events without that flag fail.
 */
object MapNavbarTouchPredicate1 : Predicate<IndicatorSeekbarChangeEvent> {

    override fun test(it: IndicatorSeekbarChangeEvent) = it.fromUserTouch
}
