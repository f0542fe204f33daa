package com.qualevex.ui.customviews

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

/**
 * A ViewPager that pages up and down: touches reach ViewPager with x and y swapped, and each
 * page is moved back from the horizontal place ViewPager gives it to a vertical one.
 */
class VerticalViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    init {
        setPageTransformer(true) { page, position ->
            page.translationX = page.width * -position
            page.translationY = page.height * position
        }
        overScrollMode = OVER_SCROLL_NEVER
    }

    private fun swapXY(event: MotionEvent): MotionEvent {
        event.setLocation(event.y / height * width, event.x / width * height)
        return event
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        val intercepted = super.onInterceptTouchEvent(swapXY(event))
        swapXY(event)
        return intercepted
    }

    override fun onTouchEvent(event: MotionEvent): Boolean = super.onTouchEvent(swapXY(event))
}
