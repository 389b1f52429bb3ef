package com.umeng.commonsdk;

import android.content.Context;

/** Stand-in for Umeng's UMConfigure (not served by any registry): records the keys, starts nothing. */
public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    static String appKey, channel;
    static boolean initialized;

    public static void preInit(Context context, String key, String chan) {
        appKey = key;
        channel = chan;
    }

    public static void init(Context context, String key, String chan, int deviceType, String pushSecret) {
        preInit(context, key, chan);
        initialized = true;
    }
}
