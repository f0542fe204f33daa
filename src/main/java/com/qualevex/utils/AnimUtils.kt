package com.qualevex.utils

/**
 * Set once the home screen has opened.
 */
object AnimUtils {
    var activityOpen = false
}
