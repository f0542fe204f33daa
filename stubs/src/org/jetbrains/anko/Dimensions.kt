// Stand-in for Anko (org.jetbrains.anko:anko-commons 0.10.x, not served by any registry): dp to pixels.
package org.jetbrains.anko

import android.content.Context
import android.view.View

fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()

fun Context.dip(value: Float): Int = (value * resources.displayMetrics.density).toInt()

fun View.dip(value: Float): Int = context.dip(value)
