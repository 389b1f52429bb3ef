/*
 * Sets the offsets of each item in a RecyclerView. Every item gets a top gap, and its side gaps
 * depend on the column the layout manager placed it in. Outer edges get the full space, and the
 * two halves next to an inner gap add up to about the same width.
 */
package com.zendanor.videolibrary.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Even gaps for a staggered grid: space pixels above every item, at the outer edges and between
 * columns (half on each side of the gap).
 */
public class StaggeredItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public StaggeredItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // These defaults make any other layout manager behave as one column, so both sides get the
        // full space.
        int spanCount = 1;
        int spanIndex = 0;
        if (parent.getLayoutManager() instanceof StaggeredGridLayoutManager
                && view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            spanCount = ((StaggeredGridLayoutManager) parent.getLayoutManager()).getSpanCount();
            // getSpanIndex is the column the item was actually laid in, not its adapter position
            // modulo the span count. Staggered layouts can place items out of order, which is why
            // the column must come from here.
            spanIndex = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
        }
        outRect.top = space;
        // With space 10 and two columns, column 0 gets left 10 and right 5, and column 1 gets left
        // 5 and right 10. The inner gap is then 5+5 = 10. An odd space such as 9 gives 4+4 = 8
        // inside, because of integer division.
        outRect.left = spanIndex == 0 ? space : space / 2;
        // With one column the index is both first and last, so both sides get the full space.
        outRect.right = spanIndex == spanCount - 1 ? space : space / 2;
    }
}
