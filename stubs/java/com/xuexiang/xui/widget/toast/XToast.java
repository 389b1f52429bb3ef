package com.xuexiang.xui.widget.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for XUI's XToast (not served by any registry): plain Android toasts. The five kinds
 * differ only in name here; with queueing off a new toast cancels the previous one.
 */
public final class XToast {
    private static Toast last;

    private XToast() {
    }

    public static final class Config {
        private static final Config INSTANCE = new Config();
        int alpha = 255;
        boolean allowQueue = true;

        public static Config get() {
            return INSTANCE;
        }

        public Config setAlpha(int alpha) {
            this.alpha = alpha;
            return this;
        }

        public Config allowQueue(boolean allow) {
            this.allowQueue = allow;
            return this;
        }
    }

    private static Toast make(Context context, CharSequence text, int duration) {
        if (!Config.get().allowQueue && last != null) last.cancel();
        last = Toast.makeText(context, text, duration);
        return last;
    }

    private static Toast make(Context context, int resId, int duration) {
        return make(context, context.getText(resId), duration);
    }

    public static Toast normal(Context c, CharSequence t) { return make(c, t, Toast.LENGTH_SHORT); }
    public static Toast normal(Context c, int r) { return make(c, r, Toast.LENGTH_SHORT); }
    public static Toast normal(Context c, CharSequence t, int d) { return make(c, t, d); }
    public static Toast normal(Context c, int r, int d) { return make(c, r, d); }

    public static Toast error(Context c, CharSequence t) { return make(c, t, Toast.LENGTH_SHORT); }
    public static Toast error(Context c, int r) { return make(c, r, Toast.LENGTH_SHORT); }
    public static Toast error(Context c, CharSequence t, int d) { return make(c, t, d); }
    public static Toast error(Context c, int r, int d) { return make(c, r, d); }

    public static Toast success(Context c, CharSequence t) { return make(c, t, Toast.LENGTH_SHORT); }
    public static Toast success(Context c, int r) { return make(c, r, Toast.LENGTH_SHORT); }
    public static Toast success(Context c, CharSequence t, int d) { return make(c, t, d); }
    public static Toast success(Context c, int r, int d) { return make(c, r, d); }

    public static Toast info(Context c, CharSequence t) { return make(c, t, Toast.LENGTH_SHORT); }
    public static Toast info(Context c, int r) { return make(c, r, Toast.LENGTH_SHORT); }
    public static Toast info(Context c, CharSequence t, int d) { return make(c, t, d); }
    public static Toast info(Context c, int r, int d) { return make(c, r, d); }

    public static Toast warning(Context c, CharSequence t) { return make(c, t, Toast.LENGTH_SHORT); }
    public static Toast warning(Context c, int r) { return make(c, r, Toast.LENGTH_SHORT); }
    public static Toast warning(Context c, CharSequence t, int d) { return make(c, t, d); }
    public static Toast warning(Context c, int r, int d) { return make(c, r, d); }
}
