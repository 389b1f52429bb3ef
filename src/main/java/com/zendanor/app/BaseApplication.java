/*
 * Records the running Application in a static field during onCreate, so getInstance() returns null
 * until that call has run.
 */
package com.zendanor.app;

import android.app.Application;

/**
 * The application base: keeps the running instance so that code without a Context reaches it as
 * {@code App.getInstance()}.
 */
public class BaseApplication extends Application {

    private static BaseApplication instance;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
