package com.xuexiang.xui.widget.tabbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for XUI's TabSegment (not served by any registry): a scrollable row of text tabs with an
 * optional underline; it drives a ViewPager and follows its page changes.
 */
public class TabSegment extends HorizontalScrollView {
    public static final int MODE_SCROLLABLE = 0;
    private static final int MODE_FIXED = 1;
    private static final int SELECTED_COLOR = 0xFF299EE3, NORMAL_COLOR = 0xFF666666;

    private final LinearLayout container;
    private final Paint paint = new Paint();
    private final int lineHeight;
    private final List<OnTabSelectedListener> listeners = new ArrayList<>();
    private boolean hasIndicator = true;
    private int mode = MODE_FIXED;
    private int itemSpace;
    private int selected = -1;
    private ViewPager viewPager;

    public TabSegment(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        paint.setColor(SELECTED_COLOR);
        lineHeight = (int) (2 * context.getResources().getDisplayMetrics().density);
        container = new LinearLayout(context);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public TabSegment addTab(Tab tab) {
        final int index = container.getChildCount();
        TextView tv = new TextView(getContext());
        tv.setText(tab.text);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(NORMAL_COLOR);
        int pad = lineHeight * 6;
        tv.setPadding(pad, pad, pad, pad);
        tv.setOnClickListener(v -> onTabClick(index));
        container.addView(tv);
        layoutTabs();
        return this;
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        listeners.add(listener);
    }

    public void setHasIndicator(boolean hasIndicator) {
        this.hasIndicator = hasIndicator;
        invalidate();
    }

    public void setMode(int mode) {
        this.mode = mode;
        layoutTabs();
    }

    public void setItemSpaceInScrollMode(int space) {
        itemSpace = space;
        layoutTabs();
    }

    /** Follows the pager's pages; the tabs must have been added already (adapter titles are not read). */
    public void setupWithViewPager(ViewPager pager, boolean useAdapterTitle) {
        viewPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        select(pager.getCurrentItem());
    }

    private void layoutTabs() {
        for (int i = 0; i < container.getChildCount(); i++) {
            LinearLayout.LayoutParams lp = mode == MODE_SCROLLABLE
                    ? new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
                    : new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            if (mode == MODE_SCROLLABLE && i > 0) lp.leftMargin = itemSpace;
            container.getChildAt(i).setLayoutParams(lp);
        }
    }

    /**
     * onDoubleTap is never called here, whereas XUI's TabSegment reports double taps to its
     * listeners.
     */
    private void onTabClick(int index) {
        if (index == selected) {
            for (OnTabSelectedListener l : new ArrayList<>(listeners)) l.onTabReselected(index);
        } else if (viewPager != null) {
            viewPager.setCurrentItem(index);
        } else {
            select(index);
        }
    }

    private void select(int index) {
        if (index == selected || index < 0 || index >= container.getChildCount()) return;
        int previous = selected;
        selected = index;
        for (int i = 0; i < container.getChildCount(); i++) {
            ((TextView) container.getChildAt(i)).setTextColor(i == index ? SELECTED_COLOR : NORMAL_COLOR);
        }
        View tab = container.getChildAt(index);
        smoothScrollTo(tab.getLeft() + tab.getWidth() / 2 - getWidth() / 2, 0);
        invalidate();
        for (OnTabSelectedListener l : new ArrayList<>(listeners)) {
            if (previous >= 0) l.onTabUnselected(previous);
            l.onTabSelected(index);
        }
    }

    /**
     * The underline jumps to the selected tab and does not slide while the pager scrolls, as XUI's
     * TabSegment does.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View tab = container.getChildAt(selected);
        if (!hasIndicator || tab == null) return;
        int left = container.getLeft() + tab.getLeft();
        canvas.drawRect(left, getHeight() - lineHeight, left + tab.getWidth(), getHeight(), paint);
    }

    public static class Tab {
        final CharSequence text;

        public Tab(CharSequence text) {
            this.text = text;
        }
    }

    public interface OnTabSelectedListener {
        void onTabSelected(int index);

        void onTabUnselected(int index);

        void onTabReselected(int index);

        void onDoubleTap(int index);
    }
}
