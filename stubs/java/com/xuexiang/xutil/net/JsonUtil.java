package com.xuexiang.xutil.net;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/** Stand-in for XUtil's JsonUtil (not served by any registry): Gson parsing. */
public final class JsonUtil {

    private static final Gson GSON = new Gson();

    private JsonUtil() {
    }

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }
}
