/*
 * Rx filter predicate that passes only tick values above zero.
 */
package com.qualevex.register

import io.reactivex.functions.Predicate

object PositiveTick : Predicate<Long> {

    override fun test(tick: Long): Boolean {
        return tick > 0
    }
}
