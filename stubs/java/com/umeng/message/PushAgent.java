package com.umeng.message;

import android.content.Context;

/**
 * Stand-in for Umeng's PushAgent (not served by any registry): a push service is not reachable here,
 * so register() obtains no device token and reports a fixed failure; the handlers are only kept.
 */
public class PushAgent {
    public static final String NO_TOKEN_CODE = "-1";
    public static final String NO_TOKEN_DESC = "no token: push service not available";
    private static PushAgent instance;
    int displayNotificationNumber;
    UmengMessageHandler messageHandler;
    UmengNotificationClickHandler clickHandler;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) instance = new PushAgent();
        return instance;
    }

    public void register(IUmengRegisterCallback callback) {
        if (callback != null) callback.onFailure(NO_TOKEN_CODE, NO_TOKEN_DESC);
    }

    public void setDisplayNotificationNumber(int number) {
        displayNotificationNumber = number;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler;
    }
}
