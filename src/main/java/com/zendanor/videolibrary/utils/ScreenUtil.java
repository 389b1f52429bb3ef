/*
 * Reads the screen width in pixels from the context's display metrics.
 */
package com.zendanor.videolibrary.utils;

import android.content.Context;

/**
 * Screen size from the context's display metrics.
 */
public class ScreenUtil {

    /** Screen width in pixels. */
    public static int getScreenWidth(Context context) {
        // widthPixels follows the current orientation, so the value changes when the device
        // rotates.
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
