package com.xuexiang.xui;

import android.app.Application;
import android.content.Context;

/** Stand-in for XUI's XUI entry class (XUI is not served by any registry): keeps the application context. */
public final class XUI {
    private static Context sContext;

    private XUI() {
    }

    public static void init(Application application) {
        sContext = application.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
