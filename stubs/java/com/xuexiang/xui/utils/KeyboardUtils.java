package com.xuexiang.xui.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** Stand-in for XUI's KeyboardUtils (not served by any registry). */
public final class KeyboardUtils {
    private KeyboardUtils() {
    }

    /** Hides the soft keyboard shown for a dialog's window. */
    public static void hideSoftInput(DialogInterface dialog) {
        if (!(dialog instanceof Dialog) || ((Dialog) dialog).getWindow() == null) return;
        Dialog d = (Dialog) dialog;
        View v = d.getCurrentFocus() != null ? d.getCurrentFocus() : d.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) d.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
