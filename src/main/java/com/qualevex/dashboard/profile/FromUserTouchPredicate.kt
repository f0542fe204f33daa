/*
 * Lets through only seekbar change events whose fromUserTouch flag is true, dropping all others.
 */
package com.qualevex.dashboard.profile

import com.qualevex.utils.IndicatorSeekbarChangeEvent
import io.reactivex.functions.Predicate

object FromUserTouchPredicate : Predicate<IndicatorSeekbarChangeEvent> {
    override fun test(evt: IndicatorSeekbarChangeEvent) = evt.fromUserTouch
}
