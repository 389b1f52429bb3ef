package com.xuexiang.xutil.tip;

import android.widget.Toast;

import com.xuexiang.xutil.XUtil;

/** Stand-in for XUtil's ToastUtils (not served by any registry). */
public final class ToastUtils {

    private ToastUtils() {
    }

    /** Shows the message for the given Toast duration. */
    public static void toast(String msg, int duration) {
        Toast.makeText(XUtil.getContext(), msg, duration).show();
    }
}
