/*
 * Agoo's own VivoRegister signs the app up for vivo push; here the context is ignored.
 */
package org.android.agoo.vivo;

import android.content.Context;

/** Stand-in for Agoo's vivo push channel (not served by any registry): registers nothing. */
public class VivoRegister {
    public static void register(Context context) {
    }
}
