/*
 * Makes ViewPager page vertically by two means that work together. It feeds the pager touch events
 * with x and y swapped, and it installs a transformer that redraws each page shifted vertically
 * instead of sideways. Both halves are needed. The swap alone would page on vertical drags but
 * still slide pages sideways, and the transformer alone would move pages vertically while paging
 * on horizontal drags.
 */
package com.zendanor.videolibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that pages up and down. Touches are handed to ViewPager with x and y swapped, so a
 * vertical swipe drives its horizontal paging, and each page is moved from beside the pager to
 * above or below it.
 */
public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The transformer is installed here, before any page is added, so every page is drawn
        // through it.
        setPageTransformer(true, new VerticalTransformer());
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /** Swaps the event's x and y, scaled to the pager's size. Applying it twice restores the event. */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        // Before layout the size is 0 and the scaling would divide by zero, so the event passes
        // through unchanged.
        if (width > 0 && height > 0) {
            // Each axis is scaled to the length of the other. On a 1080x1920 pager, a touch at
            // x=540, y=960 becomes x = 960/1920*1080 = 540 and y = 540/1080*1920 = 960. An upward
            // drag therefore lowers x, which ViewPager reads as a swipe towards the next page.
            ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
        }
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // The same event object goes on to the children when the pager does not intercept.
        // Swapping again restores the coordinates they expect.
        swapXY(ev); // children get the event as it was
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapXY(ev));
    }

    /** Cancels the horizontal offset of a page and moves it vertically by its position instead. */
    private static class VerticalTransformer implements PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            // Pages more than one page away from the current one are hidden rather than moved.
            if (position < -1 || position > 1) {
                page.setAlpha(0f);
                return;
            }
            page.setAlpha(1f);
            // ViewPager draws a page at position p shifted p widths to the side, and -p*width
            // cancels that shift. At p = 0.5 the page comes back to x 0.
            page.setTranslationX(page.getWidth() * -position);
            // The same page at p = 0.5 then sits half its height below the top.
            page.setTranslationY(position * page.getHeight());
        }
    }
}
