/*
 * setAdapter detaches the previous adapter's observer, attaches rebuild to the new one and builds
 * the tags at once. rebuild removes all children and asks the adapter for a fresh view per item,
 * wiring click and long-click to this layout. Listeners are read when a tap happens, so setting
 * them after setAdapter still takes effect.
 */
package com.zendanor.app.widget.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * FlowLayout filled from a TagAdapter, with click and long-click callbacks per tag. It starts
 * limited to a few rows; setLimit(false) shows every tag.
 */
public class TagFlowLayout extends FlowLayout {

    public interface OnTagClickListener {
        void onTagClick(View view, int position, FlowLayout parent);
    }

    public interface OnLongClickListener {
        void onLongClick(View view, int position);
    }

    private TagAdapter<?> adapter;
    private OnTagClickListener tagClickListener;
    private OnLongClickListener longClickListener;

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLimit(true);
    }

    public void setAdapter(TagAdapter<?> adapter) {
        if (this.adapter != null) {
            this.adapter.setObserver(null);
        }
        this.adapter = adapter;
        // The adapter must not be null; it is dereferenced here.
        adapter.setObserver(this::rebuild);
        rebuild();
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        tagClickListener = listener;
    }

    public void setOnLongClickListener(OnLongClickListener listener) {
        longClickListener = listener;
    }

    /** Replaces the child views with fresh ones from the adapter. */
    private void rebuild() {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(tagView(adapter, i));
        }
    }

    private <T> View tagView(TagAdapter<T> a, int position) {
        View view = a.getView(this, position, a.getItem(position));
        view.setOnClickListener(v -> {
            if (tagClickListener != null) {
                // position is captured when the view is built, so it matches the item index until
                // the next rebuild.
                tagClickListener.onTagClick(v, position, this);
            }
        });
        view.setOnLongClickListener(v -> {
            // Returning false without a listener lets the view's normal long-press handling
            // continue.
            if (longClickListener == null) {
                return false;
            }
            longClickListener.onLongClick(v, position);
            return true;
        });
        return view;
    }
}
