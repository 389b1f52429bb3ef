/*
 * Passes the width spec through but swaps the height for a huge AT_MOST bound, so the grid reports
 * every row's height.
 */
package com.zendanor.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that measures tall enough for all its rows, so it can sit inside a scroll view without
 * scrolling on its own.
 */
public class MyGridView extends GridView {

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST spec with a huge size makes GridView report the height of every row.
        int expanded = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Shifting by 2 keeps the size within the 30 bits a MeasureSpec leaves for size.
        super.onMeasure(widthMeasureSpec, expanded);
    }
}
