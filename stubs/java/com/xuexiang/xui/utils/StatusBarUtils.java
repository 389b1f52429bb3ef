package com.xuexiang.xui.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/** Stand-in for XUI's StatusBarUtils (not served by any registry): status bar icon mode and height. */
public final class StatusBarUtils {
    private StatusBarUtils() {
    }

    /** Dark status bar icons (for a light background). */
    public static boolean setStatusBarLightMode(Activity activity) {
        return setLight(activity, true);
    }

    /** Light status bar icons (for a dark background). */
    public static boolean setStatusBarDarkMode(Activity activity) {
        return setLight(activity, false);
    }

    /**
     * Only sets or clears the platform light-status-bar flag and returns true whenever the
     * activity has a window, whatever the Android version, though that flag changes the icons only
     * from Android 6.0 (API 23) on.
     */
    private static boolean setLight(Activity activity, boolean light) {
        if (activity == null || activity.getWindow() == null) return false;
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        flags = light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
        return true;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
