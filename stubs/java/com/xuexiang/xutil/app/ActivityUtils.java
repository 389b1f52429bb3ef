package com.xuexiang.xutil.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.xuexiang.xutil.XUtil;

import java.io.Serializable;

/** Stand-in for XUtil's ActivityUtils (not served by any registry): starts an activity from the top activity, else from the application with NEW_TASK. */
public final class ActivityUtils {

    private ActivityUtils() {
    }

    public static boolean startActivity(Class<? extends Activity> cls) {
        return start(new Intent(), cls);
    }

    /** The extra keeps its type (int, boolean, String, ...); a null value adds no extra. */
    public static boolean startActivity(Class<? extends Activity> cls, String key, Object param) {
        Intent intent = new Intent();
        if (param instanceof Integer) {
            intent.putExtra(key, (int) (Integer) param);
        } else if (param instanceof Boolean) {
            intent.putExtra(key, (boolean) (Boolean) param);
        } else if (param instanceof Long) {
            intent.putExtra(key, (long) (Long) param);
        } else if (param instanceof String) {
            intent.putExtra(key, (String) param);
        } else if (param instanceof Serializable) {
            intent.putExtra(key, (Serializable) param);
        } else if (param != null) {
            intent.putExtra(key, String.valueOf(param));
        }
        return start(intent, cls);
    }

    private static boolean start(Intent intent, Class<? extends Activity> cls) {
        Activity top = XUtil.getTopActivity();
        Context context = top != null ? top : XUtil.getContext();
        intent.setClass(context, cls);
        if (top == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }
}
