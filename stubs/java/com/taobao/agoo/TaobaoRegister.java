package com.taobao.agoo;

import android.content.Context;

/** Stand-in for Agoo's TaobaoRegister (not served by any registry): keeps the config tag only. */
public class TaobaoRegister {
    static String configTag;

    public static void setAccsConfigTag(Context context, String tag) {
        configTag = tag;
    }
}
