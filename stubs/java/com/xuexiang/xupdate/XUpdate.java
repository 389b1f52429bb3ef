package com.xuexiang.xupdate;

import android.app.Application;
import android.content.Context;

import com.xuexiang.xupdate.listener.OnUpdateFailureListener;
import com.xuexiang.xutil.XUtil;

/**
 * Stand-in for XUpdate's XUpdate (not served by any registry): keeps the application context and a failure
 * listener; no update is ever found, so nothing is shown.
 */
public final class XUpdate {

    private static final XUpdate sInstance = new XUpdate();
    private Application mContext;
    private OnUpdateFailureListener mFailureListener;

    private XUpdate() {
    }

    public static XUpdate get() {
        return sInstance;
    }

    public XUpdate setOnUpdateFailureListener(OnUpdateFailureListener listener) {
        mFailureListener = listener;
        return this;
    }

    public void init(Application application) {
        mContext = application;
    }

    /** The application context given to init (XUtil's when init was not called). */
    public static Context getContext() {
        return sInstance.mContext != null ? sInstance.mContext : XUtil.getContext();
    }
}
