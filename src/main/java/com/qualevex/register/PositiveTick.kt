package com.qualevex.register

import io.reactivex.functions.Predicate

object PositiveTick : Predicate<Long> {

    override fun test(it: Long): Boolean {
        // Only strictly positive values pass; zero and negatives are dropped.
        return it > 0
    }
}
