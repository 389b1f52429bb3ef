package com.xuexiang.xhttp2;

import android.app.Application;

import okhttp3.Interceptor;

/** Stand-in for XHttp2's XHttpSDK (not served by any registry): global setup of the OkHttp-based client in {@link XHttp}. */
public final class XHttpSDK {

    private XHttpSDK() {
    }

    /** Starts from a clean configuration (a new Application gets no headers or interceptors of an earlier one). */
    public static void init(Application application) {
        XHttp.reset();
    }

    /** Logs each call (method, URL, status) under this tag. */
    public static void debug(String tag) {
        XHttp.sDebugTag = tag;
        XHttp.getInstance().invalidate();
    }

    /** Adds an OkHttp application interceptor, run in the order added. */
    public static void addInterceptor(Interceptor interceptor) {
        XHttp.sInterceptors.add(interceptor);
        XHttp.getInstance().invalidate();
    }

    /** Sets the base URL for relative request URLs; a trailing '/' is dropped. */
    public static boolean setBaseUrl(String baseUrl) {
        if (baseUrl == null || baseUrl.trim().isEmpty()) {
            return false;
        }
        String url = baseUrl.trim();
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        XHttp.sBaseUrl = url;
        return true;
    }
}
