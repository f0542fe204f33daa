/*
 * Maps a tick to seconds + 1 - tick, so with 30, tick 1 gives 30.
 */
package com.qualevex.register

import io.reactivex.functions.Function

class RemainingSeconds(private val seconds: Int) : Function<Long, Long> {

    override fun apply(tick: Long): Long {
        return this.seconds + 1 - tick
    }
}
