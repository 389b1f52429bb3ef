package com.xuexiang.xui.utils;

import android.view.View;
import android.widget.CompoundButton;

/** Stand-in for XUI's ViewUtils (not served by any registry). */
public final class ViewUtils {
    private ViewUtils() {
    }

    /** Enables or disables the view; a disabled view is shown half transparent. */
    public static void setEnabled(View view, boolean enabled) {
        if (view == null) return;
        view.setEnabled(enabled);
        view.setAlpha(enabled ? 1f : 0.5f);
    }

    public static void setChecked(CompoundButton button, boolean checked) {
        if (button != null) button.setChecked(checked);
    }
}
