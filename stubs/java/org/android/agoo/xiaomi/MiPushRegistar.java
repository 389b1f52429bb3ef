/*
 * Agoo's own MiPushRegistar signs the app up for Xiaomi push with id and key; here all three
 * arguments are ignored.
 */
package org.android.agoo.xiaomi;

import android.content.Context;

/** Stand-in for Agoo's Xiaomi push channel (not served by any registry): registers nothing. */
public class MiPushRegistar {
    public static void register(Context context, String id, String key) {
    }
}
