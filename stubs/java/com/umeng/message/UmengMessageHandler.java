package com.umeng.message;

import android.app.Notification;
import android.content.Context;

import com.umeng.message.entity.UMessage;

/** Stand-in for Umeng's message handler (not served by any registry): the app's subclass calls these defaults. */
public class UmengMessageHandler {
    public void dealWithNotificationMessage(Context context, UMessage msg) {
    }

    public void dealWithCustomMessage(Context context, UMessage msg) {
    }

    /** The default notification: the message text. */
    public Notification getNotification(Context context, UMessage msg) {
        return new Notification.Builder(context).setContentText(msg.text).build();
    }
}
