/*
 * Copies each animation frame's value into the circle's radius, so the circle grows and shrinks
 * with the animator.
 */
package com.qualevex.dashboard.map

import android.animation.ValueAnimator

import com.google.android.gms.maps.model.Circle

internal class PulsatingEffectListener(private val circle: Circle?) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        if (circle != null) {
            // The animator must produce Float values; any other type makes this cast throw.
            val radius = animator.animatedValue as Float
            circle.radius = radius.toDouble()
        }
    }
}
