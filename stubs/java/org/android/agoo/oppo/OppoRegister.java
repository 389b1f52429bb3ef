/*
 * Agoo's own OppoRegister signs the app up for OPPO push with key and secret; here all three
 * arguments are ignored.
 */
package org.android.agoo.oppo;

import android.content.Context;

/** Stand-in for Agoo's OPPO push channel (not served by any registry): registers nothing. */
public class OppoRegister {
    public static void register(Context context, String key, String secret) {
    }
}
