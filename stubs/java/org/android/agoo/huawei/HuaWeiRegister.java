/*
 * Agoo's own HuaWeiRegister sets up Huawei's push channel; this one ignores the application it is
 * given.
 */
package org.android.agoo.huawei;

import android.app.Application;

/** Stand-in for Agoo's Huawei push channel (not served by any registry): registers nothing. */
public class HuaWeiRegister {
    public static void register(Application application) {
    }
}
