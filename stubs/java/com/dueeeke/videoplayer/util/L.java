/** Stand-in for DKVideoPlayer 3.2's log helper L (not served by any registry). */
package com.dueeeke.videoplayer.util;

import android.util.Log;

public class L {
    public static void i(String msg) {
        Log.i("DKPlayer", msg);
    }
}
