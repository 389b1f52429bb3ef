package com.xuexiang.xhttp2.interceptor;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Response;

/** Stand-in for XHttp2's BaseDynamicInterceptor (not served by any registry): lets the subclass rewrite the URL's query parameters. */
public abstract class BaseDynamicInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        HttpUrl url = chain.request().url();
        TreeMap<String, Object> params = new TreeMap<>();
        for (String name : url.queryParameterNames()) {
            params.put(name, url.queryParameter(name));
        }
        TreeMap<String, Object> updated = updateDynamicParams(params);
        if (updated == null) {
            return chain.proceed(chain.request());
        }
        HttpUrl.Builder b = url.newBuilder();
        for (Map.Entry<String, Object> e : updated.entrySet()) {
            b.setQueryParameter(e.getKey(), e.getValue() == null ? null : String.valueOf(e.getValue()));
        }
        return chain.proceed(chain.request().newBuilder().url(b.build()).build());
    }

    /** Receives the current query parameters and returns those to send. */
    protected abstract TreeMap<String, Object> updateDynamicParams(TreeMap<String, Object> dynamicMap);
}
