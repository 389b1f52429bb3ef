package com.xuexiang.xhttp2.utils;

import com.google.gson.JsonObject;

import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** Stand-in for XHttp2's HttpUtils (not served by any registry): builds an error envelope response. */
public final class HttpUtils {

    private HttpUtils() {
    }

    /** The old response (same status and headers) with the body {"code": code, "msg": msg}. */
    public static Response getErrorResponse(Response oldResponse, int code, String msg) {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("msg", msg);
        ResponseBody body = ResponseBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
        return oldResponse.newBuilder().body(body).build();
    }
}
