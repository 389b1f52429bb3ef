package com.xuexiang.xui.widget.statelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Stand-in for XUI's MultipleStatusView (not served by any registry): shows either its XML content
 * or one of the loading / empty / error views it builds; a click on the error view retries.
 */
public class MultipleStatusView extends FrameLayout {
    private View loadingView, emptyView, errorView;
    private OnClickListener retryListener;

    /**
     * Status layouts set in XML are ignored, unlike XUI's view, which inflates them; the built-in
     * loading, empty and error views are always used.
     */
    public MultipleStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRetryClickListener(OnClickListener listener) {
        retryListener = listener;
    }

    public void showContent() {
        show(null);
    }

    public void showLoading() {
        if (loadingView == null) loadingView = addStatus(new ProgressBar(getContext()), LayoutParams.WRAP_CONTENT);
        show(loadingView);
    }

    public void showEmpty() {
        if (emptyView == null) emptyView = addStatus(text("暂无数据"), LayoutParams.MATCH_PARENT);
        show(emptyView);
    }

    public void showError() {
        if (errorView == null) {
            errorView = addStatus(text("加载失败，点击重试"), LayoutParams.MATCH_PARENT);
            errorView.setOnClickListener(v -> {
                if (retryListener != null) retryListener.onClick(v);
            });
        }
        show(errorView);
    }

    private TextView text(String s) {
        TextView tv = new TextView(getContext());
        tv.setText(s);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    private View addStatus(View v, int size) {
        addView(v, new LayoutParams(size, size, Gravity.CENTER));
        return v;
    }

    /** Shows only the given status view, or only the content views when status is null. */
    private void show(View status) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean isStatus = child == loadingView || child == emptyView || child == errorView;
            boolean visible = status == null ? !isStatus : child == status;
            child.setVisibility(visible ? VISIBLE : GONE);
        }
    }
}
