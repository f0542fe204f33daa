// Stand-in for Anko (org.jetbrains.anko:anko-commons 0.10.x, not served by any registry): setter properties for views. Those
// without a natural value to read back throw on get, as Anko's do.
package org.jetbrains.anko

import android.graphics.Bitmap
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView

private fun noGetter(): Nothing = throw UnsupportedOperationException("Property does not have a getter")

var View.backgroundColorResource: Int
    get() = noGetter()
    set(colorId) = setBackgroundColor(ContextCompat.getColor(context, colorId))

var View.backgroundResource: Int
    get() = noGetter()
    set(resource) = setBackgroundResource(resource)

var View.padding: Int
    get() = noGetter()
    set(value) = setPadding(value, value, value, value)

var TextView.textColor: Int
    get() = currentTextColor
    set(color) = setTextColor(color)

var ImageView.imageResource: Int
    get() = noGetter()
    set(resource) = setImageResource(resource)

var ImageView.imageBitmap: Bitmap?
    get() = noGetter()
    set(bitmap) = setImageBitmap(bitmap)
