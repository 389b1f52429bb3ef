package com.taobao.accs;

import android.content.Context;

/** Stand-in for Taobao ACCS's client (not served by any registry): keeps the config, connects nowhere. */
public class ACCSClient {
    static AccsClientConfig config;

    public static void init(Context context, AccsClientConfig accsConfig) {
        config = accsConfig;
    }
}
