/*
 * Gives the screen height and converts dp to pixels using the system display metrics.
 */
package com.zendanor.app.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen size and dp conversion from the system Resources' display metrics, so no Context is
 * needed.
 */
public class DensityUtil {

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    /** Screen height in pixels. */
    public static int screenHeight() {
        return metrics().heightPixels;
    }

    /** Converts dp to pixels, rounded to the nearest pixel. */
    public static int dip2px(float dpValue) {
        // Adding 0.5 before the int cast rounds positive values. For example, 10 dp at density
        // 2.75 is 27.5 + 0.5 = 28 px.
        return (int) (dpValue * metrics().density + 0.5f);
    }
}
