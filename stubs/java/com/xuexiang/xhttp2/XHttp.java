package com.xuexiang.xhttp2;

import android.util.Log;

import com.xuexiang.xhttp2.model.HttpHeaders;
import com.xuexiang.xhttp2.request.DeleteRequest;
import com.xuexiang.xhttp2.request.GetRequest;
import com.xuexiang.xhttp2.request.PostRequest;
import com.xuexiang.xhttp2.request.PutRequest;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Stand-in for XHttp2's XHttp (not served by any registry): request factory, common headers, timeout and the shared OkHttpClient. */
public final class XHttp {

    private static final XHttp sInstance = new XHttp();
    static volatile String sBaseUrl = "";
    static volatile String sDebugTag;
    static final List<Interceptor> sInterceptors = new CopyOnWriteArrayList<>();

    private final HttpHeaders mCommonHeaders = new HttpHeaders();
    private long mTimeout = 15000;
    private OkHttpClient mClient;

    private XHttp() {
    }

    public static XHttp getInstance() {
        return sInstance;
    }

    public XHttp addCommonHeaders(HttpHeaders headers) {
        mCommonHeaders.putAll(headers);
        return this;
    }

    /** Headers sent with every request. */
    public static HttpHeaders getCommonHeaders() {
        return sInstance.mCommonHeaders;
    }

    /** Connect, read and write timeout in milliseconds. */
    public synchronized XHttp setTimeout(long timeout) {
        mTimeout = timeout;
        mClient = null;
        return this;
    }

    /** The base URL without a trailing '/'. */
    public static String getBaseUrl() {
        return sBaseUrl;
    }

    public static GetRequest get(String url) {
        return new GetRequest(resolve(url));
    }

    public static PostRequest post(String url) {
        return new PostRequest(resolve(url));
    }

    public static PutRequest put(String url) {
        return new PutRequest(resolve(url));
    }

    public static DeleteRequest delete(String url) {
        return new DeleteRequest(resolve(url));
    }

    /** The client for the current settings (rebuilt after a change). */
    public synchronized OkHttpClient getOkHttpClient() {
        if (mClient == null) {
            OkHttpClient.Builder b = new OkHttpClient.Builder()
                    .connectTimeout(mTimeout, TimeUnit.MILLISECONDS)
                    .readTimeout(mTimeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(mTimeout, TimeUnit.MILLISECONDS);
            final String tag = sDebugTag;
            if (tag != null) {
                b.addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws java.io.IOException {
                        Request request = chain.request();
                        Log.d(tag, "--> " + request.method() + " " + request.url());
                        Response response = chain.proceed(request);
                        Log.d(tag, "<-- " + response.code() + " " + request.url());
                        return response;
                    }
                });
            }
            for (Interceptor i : sInterceptors) {
                b.addInterceptor(i);
            }
            mClient = b.build();
        }
        return mClient;
    }

    synchronized void invalidate() {
        mClient = null;
    }

    static void reset() {
        sBaseUrl = "";
        sDebugTag = null;
        sInterceptors.clear();
        sInstance.mCommonHeaders.clear();
        synchronized (sInstance) {
            sInstance.mTimeout = 15000;
            sInstance.mClient = null;
        }
    }

    /** Absolute URLs are kept; others are appended to the base URL. */
    private static String resolve(String url) {
        if (url == null) {
            return sBaseUrl;
        }
        String lower = url.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            return url;
        }
        return sBaseUrl + (url.startsWith("/") ? url : "/" + url);
    }
}
