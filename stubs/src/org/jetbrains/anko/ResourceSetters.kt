// Stand-in for Anko (org.jetbrains.anko:anko-commons 0.10.x, not served by any registry): resource setters called as functions.
package org.jetbrains.anko

import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView

fun View.setBackgroundColorResource(colorId: Int) = setBackgroundColor(ContextCompat.getColor(context, colorId))

fun TextView.setTextColorResource(colorId: Int) = setTextColor(ContextCompat.getColor(context, colorId))

@Suppress("EXTENSION_SHADOWED_BY_MEMBER")
fun ImageView.setImageResource(imageResource: Int) = setImageResource(imageResource)
