package com.qualevex.utils

/**
 * One step of an IndicatorSeekBar. fromUserTouch is true when a finger moved the thumb and false
 * when code set the progress.
 */
data class IndicatorSeekbarChangeEvent(val progress: Int, val fromUserTouch: Boolean)
