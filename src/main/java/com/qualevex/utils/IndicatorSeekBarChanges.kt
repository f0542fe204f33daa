package com.qualevex.utils

import com.warkiz.widget.IndicatorSeekBar
import com.warkiz.widget.OnSeekChangeListener
import com.warkiz.widget.SeekParams
import io.reactivex.Observable

/**
 * Emits every progress change of the bar while subscribed. The bar holds one listener, so a new
 * subscription replaces the previous one, and disposing removes it.
 */
fun IndicatorSeekBar.changes(): Observable<IndicatorSeekbarChangeEvent> = Observable.create { emitter ->
    setOnSeekChangeListener(object : OnSeekChangeListener {
        override fun onSeeking(seekParams: SeekParams) {
            emitter.onNext(IndicatorSeekbarChangeEvent(seekParams.progress, seekParams.fromUser))
        }

        override fun onStartTrackingTouch(seekBar: IndicatorSeekBar) {}

        override fun onStopTrackingTouch(seekBar: IndicatorSeekBar) {}
    })
    emitter.setCancellable { setOnSeekChangeListener(null) }
}
