/*
 * Holds a view helper that detaches a view from its current parent before the view is reused in
 * another container.
 */
package com.zendanor.videolibrary.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * View helpers of the video pages.
 */
public class Utils {

    /** Detaches view from its parent, if it has one, so it can be added elsewhere. */
    public static void removeViewFromParent(View view) {
        if (view == null) return;
        ViewParent parent = view.getParent();
        // A null view returns early, and a view with no parent has nothing to detach. A parent
        // that is not a ViewGroup, such as a window's root, is left as it is.
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }
}
