/*
 * Lays out all adapter items in one column, offset by a single scroll value, and recycles those
 * wholly outside the padded area. Every layout and scroll detaches all views and rebuilds them
 * through fill, which also recomputes contentHeight; maxScroll clamps scroll against that height.
 */
package com.qualevex.utils.vagalayoutmanager

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

/**
 * A vertical list whose items do not scroll off the top: the top item stays pinned there,
 * shrinking and fading while the next item slides up over it.
 */
class VegaLayoutManager : RecyclerView.LayoutManager() {

    /**
     * Pixels scrolled from the top, kept within 0..maxScroll().
     */
    private var scroll = 0
    private var contentHeight = 0

    override fun generateDefaultLayoutParams() =
        RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    override fun canScrollVertically() = true

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        if (itemCount == 0) {
            removeAndRecycleAllViews(recycler)
            scroll = 0
            return
        }
        // The first fill measures contentHeight so the clamp can use it; the second places the
        // items at the clamped scroll.
        fill(recycler)
        scroll = scroll.coerceIn(0, maxScroll())
        fill(recycler)
    }

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        // Example: scroll 100, maxScroll 150, dy 80 gives 50, so RecyclerView learns only 50 of 80
        // pixels were used.
        val consumed = (scroll + dy).coerceIn(0, maxScroll()) - scroll
        scroll += consumed
        fill(recycler)
        return consumed
    }

    private fun maxScroll() = Math.max(0, contentHeight - (height - paddingTop - paddingBottom))

    private fun fill(recycler: RecyclerView.Recycler) {
        detachAndScrapAttachedViews(recycler)
        var top = -scroll
        var total = 0
        for (position in 0 until itemCount) {
            val view = recycler.getViewForPosition(position)
            addView(view)
            measureChildWithMargins(view, 0, 0)
            val itemHeight = getDecoratedMeasuredHeight(view)
            total += itemHeight
            // top is measured from paddingTop, so this compares against the padded height.
            if (top + itemHeight <= 0 || top >= height - paddingTop - paddingBottom) {
                removeAndRecycleView(view, recycler)
            } else {
                place(view, top, itemHeight)
            }
            top += itemHeight
        }
        contentHeight = total
    }

    private fun place(view: View, top: Int, itemHeight: Int) {
        // A negative top is clamped to 0, pinning the item while later-added items draw over it.
        val shownTop = paddingTop + Math.max(top, 0)
        layoutDecoratedWithMargins(view, paddingLeft, shownTop, width - paddingRight, shownTop + itemHeight)
        // How far the item has gone under the top edge, 0 (not at all) to 1 (all of it).
        val hidden = if (top < 0) -top.toFloat() / itemHeight else 0f
        // Example: half hidden (0.5) gives scale 0.95 and alpha 0.5.
        view.scaleX = 1f - 0.1f * hidden
        view.scaleY = 1f - 0.1f * hidden
        view.alpha = 1f - hidden
    }
}
