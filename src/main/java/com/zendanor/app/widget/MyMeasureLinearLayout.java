/*
 * The one registered observer gets the new width and height after each onSizeChanged, on a later
 * turn of the message queue. Registering again replaces it, and registering null stops the
 * reports.
 */
package com.zendanor.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout that reports its new size to a registered observer whenever it changes, e.g. when
 * the soft keyboard shows or hides.
 */
public class MyMeasureLinearLayout extends LinearLayout {

    /** Receives the layout's size after each change. */
    public interface FragmentSizeObserver {
        void onFragmentSizeChanged(int width, int height);
    }

    private FragmentSizeObserver observer;

    public MyMeasureLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void registerFragmentSizeObserver(FragmentSizeObserver observer) {
        this.observer = observer;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The local copy makes the posted runnable report to the observer registered at the time
        // of the change, even if it is replaced before the runnable runs.
        final FragmentSizeObserver o = observer;
        if (o != null) {
            // Posted so that observers may request a layout; this runs in the middle of one.
            post(() -> o.onFragmentSizeChanged(w, h));
        }
    }
}
