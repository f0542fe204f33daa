// Stand-in for Google's flexbox-layout (com.google.android:flexbox, not served by any registry): a RecyclerView layout manager
// that places every item in lines along the flex direction (rows, or columns), starting a new line
// when FlexWrap.WRAP is set and the line is full. Items share a line's free space by flexGrow, and
// alignSelf FLEX_END puts an item at the far side of its line. It does not scroll.
package com.google.android.flexbox;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FlexboxLayoutManager extends RecyclerView.LayoutManager {
    private int flexDirection = FlexDirection.ROW;
    private int flexWrap = FlexWrap.WRAP;
    private int justifyContent = 0;

    public FlexboxLayoutManager(Context context) {
    }

    public void setFlexDirection(int flexDirection) {
        this.flexDirection = flexDirection;
        requestLayout();
    }

    public void setFlexWrap(int flexWrap) {
        this.flexWrap = flexWrap;
        requestLayout();
    }

    /** Lines always start at the beginning (justify-content flex-start). */
    public int getJustifyContent() {
        return justifyContent;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, android.util.AttributeSet attrs) {
        return new LayoutParams(c, attrs);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return new LayoutParams(lp);
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        return lp instanceof LayoutParams;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        boolean row = flexDirection == FlexDirection.ROW;
        int mainSize = row ? getWidth() - getPaddingLeft() - getPaddingRight() : getHeight() - getPaddingTop() - getPaddingBottom();
        List<View> line = new ArrayList<>();
        int used = 0, cross = 0;
        for (int i = 0; i < state.getItemCount(); i++) {
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int size = row ? getDecoratedMeasuredWidth(view) : getDecoratedMeasuredHeight(view);
            if (flexWrap == FlexWrap.WRAP && !line.isEmpty() && used + size > mainSize) {
                cross += placeLine(line, used, mainSize, cross, row);
                line.clear();
                used = 0;
            }
            line.add(view);
            used += size;
        }
        if (!line.isEmpty()) placeLine(line, used, mainSize, cross, row);
    }

    /** Lays out one line at the given cross offset and returns the line's cross size. */
    private int placeLine(List<View> line, int used, int mainSize, int crossOffset, boolean row) {
        float grow = 0;
        int crossSize = 0;
        for (View v : line) {
            grow += ((LayoutParams) v.getLayoutParams()).flexGrow;
            crossSize = Math.max(crossSize, row ? getDecoratedMeasuredHeight(v) : getDecoratedMeasuredWidth(v));
        }
        int free = Math.max(0, mainSize - used);
        int main = 0;
        for (View v : line) {
            LayoutParams lp = (LayoutParams) v.getLayoutParams();
            int w = getDecoratedMeasuredWidth(v), h = getDecoratedMeasuredHeight(v);
            int extra = grow > 0 ? (int) (free * lp.flexGrow / grow) : 0;
            if (row) w += extra; else h += extra;
            int shift = lp.alignSelf == AlignItems.FLEX_END ? crossSize - (row ? h : w) : 0;
            int left = getPaddingLeft() + (row ? main : crossOffset + shift);
            int top = getPaddingTop() + (row ? crossOffset + shift : main);
            layoutDecoratedWithMargins(v, left, top, left + w, top + h);
            main += row ? w : h;
        }
        return crossSize;
    }

    public static class LayoutParams extends RecyclerView.LayoutParams {
        /** -1: align as the line does (AlignSelf.AUTO). */
        private int alignSelf = -1;
        private float flexGrow = 0f;

        public LayoutParams(Context c, android.util.AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public int getAlignSelf() {
            return alignSelf;
        }

        public void setAlignSelf(int alignSelf) {
            this.alignSelf = alignSelf;
        }

        public float getFlexGrow() {
            return flexGrow;
        }

        public void setFlexGrow(float flexGrow) {
            this.flexGrow = flexGrow;
        }
    }
}
