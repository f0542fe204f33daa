package com.qualevex.utils

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.LinearSnapHelper
import android.support.v7.widget.OrientationHelper
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Snaps the item nearest the start of the list to the start, rather than to the centre. At the
 * end of the list nothing snaps, so the last item can be seen whole.
 */
class RecyclerViewStartSnapHelper : LinearSnapHelper() {

    override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray {
        val distance = helper(layoutManager).let { it.getDecoratedStart(targetView) - it.startAfterPadding }
        return if (layoutManager.canScrollHorizontally()) intArrayOf(distance, 0) else intArrayOf(0, distance)
    }

    override fun findSnapView(layoutManager: RecyclerView.LayoutManager): View? {
        if (layoutManager !is LinearLayoutManager) return super.findSnapView(layoutManager)
        val first = layoutManager.findFirstVisibleItemPosition()
        if (first == RecyclerView.NO_POSITION || layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.itemCount - 1)
            return null
        val view = layoutManager.findViewByPosition(first) ?: return null
        val helper = helper(layoutManager)
        // More than half of the first item showing: snap back to it, else on to the next one.
        return if (helper.getDecoratedEnd(view) - helper.startAfterPadding >= helper.getDecoratedMeasurement(view) / 2)
            view
        else
            layoutManager.findViewByPosition(first + 1)
    }

    private fun helper(layoutManager: RecyclerView.LayoutManager) =
        if (layoutManager.canScrollHorizontally()) OrientationHelper.createHorizontalHelper(layoutManager)
        else OrientationHelper.createVerticalHelper(layoutManager)
}
