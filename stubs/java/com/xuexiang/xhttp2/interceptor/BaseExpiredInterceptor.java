package com.xuexiang.xhttp2.interceptor;

import com.xuexiang.xhttp2.model.ExpiredInfo;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Stand-in for XHttp2's BaseExpiredInterceptor (not served by any registry): shows text/JSON response bodies
 * (read without consuming them) to the subclass, and lets it replace a response it finds expired.
 */
public abstract class BaseExpiredInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        ResponseBody body = response.body();
        MediaType type = body == null ? null : body.contentType();
        if (type == null || !("text".equals(type.type()) || type.subtype().contains("json"))) {
            return response;
        }
        String bodyString = response.peekBody(Long.MAX_VALUE).string();
        ExpiredInfo info = isResponseExpired(response, bodyString);
        if (info != null && info.isExpired()) {
            Response replaced = responseExpired(response, chain, info);
            if (replaced != null) {
                if (replaced.body() != body) {
                    body.close();
                }
                return replaced;
            }
        }
        return response;
    }

    /** Says whether the response is expired (or otherwise to be replaced). */
    protected abstract ExpiredInfo isResponseExpired(Response oldResponse, String bodyString);

    /** The response to use instead; null keeps the old one. */
    protected abstract Response responseExpired(Response oldResponse, Chain chain, ExpiredInfo expiredInfo);
}
