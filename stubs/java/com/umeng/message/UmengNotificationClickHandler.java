package com.umeng.message;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.entity.UMessage;

/** Stand-in for Umeng's notification click handler (not served by any registry): the app's subclass calls these defaults. */
public class UmengNotificationClickHandler {
    public void openActivity(Context context, UMessage msg) {
    }

    /** Default: starts the app's launcher activity. */
    public void launchApp(Context context, UMessage msg) {
        Intent i = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (i != null) context.startActivity(i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void dismissNotification(Context context, UMessage msg) {
    }
}
