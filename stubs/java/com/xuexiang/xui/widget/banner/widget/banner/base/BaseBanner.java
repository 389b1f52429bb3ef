package com.xuexiang.xui.widget.banner.widget.banner.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for XUI's BaseBanner (not served by any registry): a ViewPager of item views that the
 * subclass makes; it reports item clicks and, once started, turns the page every 5 s.
 */
@SuppressWarnings("unchecked")
public abstract class BaseBanner<E, T extends BaseBanner<E, T>> extends RelativeLayout {
    private static final long INTERVAL_MS = 5000;
    protected final List<E> items = new ArrayList<>();
    private final ViewPager pager;
    private OnItemClickListener<E> itemClickListener;
    private boolean scrolling;
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (items.size() > 1) pager.setCurrentItem((pager.getCurrentItem() + 1) % items.size());
            postDelayed(this, INTERVAL_MS);
        }
    };

    public BaseBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Makes the view of item position. */
    protected abstract View onCreateItemView(int position);

    public T setSource(List<E> list) {
        items.clear();
        if (list != null) items.addAll(list);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, final int position) {
                View v = onCreateItemView(position);
                v.setOnClickListener(view -> {
                    if (itemClickListener != null) itemClickListener.onItemClick(view, items.get(position), position);
                });
                container.addView(v);
                return v;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        return (T) this;
    }

    public T setOnItemClickListener(OnItemClickListener<E> listener) {
        itemClickListener = listener;
        return (T) this;
    }

    /** Whether a single page loops; a single page never turns here, so nothing to keep. */
    public T setIsOnePageLoop(boolean loop) {
        return (T) this;
    }

    /** Starts turning pages (when there is more than one). */
    public void startScroll() {
        removeCallbacks(turn);
        scrolling = items.size() > 1;
        if (scrolling) postDelayed(turn, INTERVAL_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(turn);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (scrolling) {
            removeCallbacks(turn);
            postDelayed(turn, INTERVAL_MS);
        }
    }

    public interface OnItemClickListener<E> {
        void onItemClick(View view, E item, int position);
    }
}
