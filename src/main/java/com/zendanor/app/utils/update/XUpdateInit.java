/*
 * Installs CustomUpdateFailureListener on the shared XUpdate instance before init, so update
 * failures are routed to it from the first check.
 */
package com.zendanor.app.utils.update;

import android.app.Application;

import com.xuexiang.xupdate.XUpdate;

/**
 * Sets up XUpdate at the app's start, with the app's own failure handling.
 */
public class XUpdateInit {

    public static void init(Application application) {
        XUpdate.get()
                .setOnUpdateFailureListener(new CustomUpdateFailureListener())
                .init(application);
    }
}
