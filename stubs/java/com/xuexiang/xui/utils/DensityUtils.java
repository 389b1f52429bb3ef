package com.xuexiang.xui.utils;

import android.content.Context;
import android.content.res.Resources;

/** Stand-in for XUI's DensityUtils (not served by any registry): dp to px. */
public final class DensityUtils {
    private DensityUtils() {
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
