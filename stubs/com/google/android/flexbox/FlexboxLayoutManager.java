// Stand-in for Flexbox's FlexboxLayoutManager, support-library flavour (not served): lays the items out in rows
// that wrap when the next item does not fit, each row at the start or centred, items at the top of their row;
// scrolls vertically.
package com.google.android.flexbox;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out every item on each pass, not just the visible ones as the library does, in rows that
 * wrap when the next item would overflow. Only FLEX_START and CENTER justification change
 * placement.
 */
public class FlexboxLayoutManager extends RecyclerView.LayoutManager {
    private int mFlexDirection = FlexDirection.ROW;
    private int mJustifyContent = JustifyContent.FLEX_START;
    private int mAlignItems = AlignItems.FLEX_START;
    private int mScrollOffset;
    private int mContentHeight;

    public FlexboxLayoutManager(Context context) {}

    public int getFlexDirection() { return mFlexDirection; }
    /**
     * setFlexDirection and setAlignItems only store the value; layout always runs as ROW with
     * items at the top of their row, unlike the library.
     */
    public void setFlexDirection(int flexDirection) { mFlexDirection = flexDirection; requestLayout(); }
    public int getJustifyContent() { return mJustifyContent; }
    public void setJustifyContent(int justifyContent) { mJustifyContent = justifyContent; requestLayout(); }
    public int getAlignItems() { return mAlignItems; }
    public void setAlignItems(int alignItems) { mAlignItems = alignItems; requestLayout(); }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() { return true; }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int top = getPaddingTop() - mScrollOffset, lineWidth = 0, lineHeight = 0;
        List<View> line = new ArrayList<>();
        for (int i = 0; i < state.getItemCount(); i++) {
            View v = recycler.getViewForPosition(i);
            addView(v);
            measureChildWithMargins(v, 0, 0);
            // An item wider than the row still gets a row to itself and overflows it.
            if (!line.isEmpty() && lineWidth + outerWidth(v) > width) {
                placeLine(line, width - lineWidth, top);
                top += lineHeight;
                line.clear();
                lineWidth = 0;
                lineHeight = 0;
            }
            line.add(v);
            lineWidth += outerWidth(v);
            lineHeight = Math.max(lineHeight, outerHeight(v));
        }
        placeLine(line, width - lineWidth, top);
        mContentHeight = top + lineHeight + mScrollOffset - getPaddingTop();
        int max = maxScroll();
        if (mScrollOffset > max) {
            offsetChildrenVertical(mScrollOffset - max);
            mScrollOffset = max;
        }
    }

    private int outerWidth(View v) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) v.getLayoutParams();
        return getDecoratedMeasuredWidth(v) + lp.leftMargin + lp.rightMargin;
    }

    private int outerHeight(View v) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) v.getLayoutParams();
        return getDecoratedMeasuredHeight(v) + lp.topMargin + lp.bottomMargin;
    }

    private void placeLine(List<View> line, int freeSpace, int top) {
        int left = getPaddingLeft() + (mJustifyContent == JustifyContent.CENTER ? Math.max(0, freeSpace) / 2 : 0);
        for (View v : line) {
            layoutDecoratedWithMargins(v, left, top, left + outerWidth(v), top + outerHeight(v));
            left += outerWidth(v);
        }
    }

    private int maxScroll() {
        return Math.max(0, mContentHeight - (getHeight() - getPaddingTop() - getPaddingBottom()));
    }

    @Override
    public boolean canScrollVertically() { return true; }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int offset = Math.max(0, Math.min(maxScroll(), mScrollOffset + dy));
        int consumed = offset - mScrollOffset;
        mScrollOffset = offset;
        offsetChildrenVertical(-consumed);
        return consumed;
    }
}
