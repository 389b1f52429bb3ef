package com.xuexiang.xui.widget.tabbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Stand-in for XUI's EasyIndicator (not served by any registry): equal-width tabs with an underline
 * under the selected one; clicks switch the ViewPager's page and page changes move the selection.
 */
public class EasyIndicator extends LinearLayout {
    /**
     * Fixed colours; the XML attributes XUI's EasyIndicator reads for colours, text size and line
     * height are ignored.
     */
    private static final int SELECTED_COLOR = 0xFF299EE3, NORMAL_COLOR = 0xFF666666;
    private final Paint paint = new Paint();
    private final int lineHeight;
    private String[] titles = new String[0];
    private int selected;
    private ViewPager viewPager;
    private OnTabClickListener tabClickListener;

    public EasyIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        paint.setColor(SELECTED_COLOR);
        lineHeight = (int) (2 * context.getResources().getDisplayMetrics().density);
    }

    public void setTabTitles(String... tabTitles) {
        titles = tabTitles != null ? tabTitles : new String[0];
        removeAllViews();
        int pad = lineHeight * 6;
        for (int i = 0; i < titles.length; i++) {
            final int index = i;
            TextView tv = new TextView(getContext());
            tv.setText(titles[i]);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(0, pad, 0, pad);
            tv.setOnClickListener(v -> onTabClick(index));
            addView(tv, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        select(Math.min(selected, Math.max(0, titles.length - 1)));
    }

    /** Gives the pager its adapter and keeps tabs and pages in step. */
    public void setViewPager(ViewPager pager, PagerAdapter adapter) {
        viewPager = pager;
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        select(pager.getCurrentItem());
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        tabClickListener = listener;
    }

    private void onTabClick(int index) {
        select(index);
        if (viewPager != null) viewPager.setCurrentItem(index);
        if (tabClickListener != null) tabClickListener.onTabClick(titles[index], index);
    }

    private void select(int index) {
        selected = index;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == index ? SELECTED_COLOR : NORMAL_COLOR);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View tab = getChildAt(selected);
        if (tab != null) canvas.drawRect(tab.getLeft(), getHeight() - lineHeight, tab.getRight(), getHeight(), paint);
    }

    public interface OnTabClickListener {
        void onTabClick(String title, int position);
    }
}
