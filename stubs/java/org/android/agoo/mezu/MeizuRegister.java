/*
 * Agoo's own MeizuRegister signs the app up for Meizu push with id and key; here all three
 * arguments are ignored.
 */
package org.android.agoo.mezu;

import android.content.Context;

/** Stand-in for Agoo's Meizu push channel (not served by any registry): registers nothing. */
public class MeizuRegister {
    public static void register(Context context, String id, String key) {
    }
}
