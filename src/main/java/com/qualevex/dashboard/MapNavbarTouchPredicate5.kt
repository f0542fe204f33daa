package com.qualevex.dashboard

import com.qualevex.utils.IndicatorSeekbarChangeEvent
import io.reactivex.functions.Predicate

/**
 * Keeps events whose fromUserTouch is set; all others fail the test.
 */
object MapNavbarTouchPredicate5 : Predicate<IndicatorSeekbarChangeEvent> {

    override fun test(it: IndicatorSeekbarChangeEvent) = it.fromUserTouch
}
