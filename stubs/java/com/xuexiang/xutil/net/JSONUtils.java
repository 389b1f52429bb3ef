package com.xuexiang.xutil.net;

import org.json.JSONObject;

/** Stand-in for XUtil's JSONUtils (not served by any registry): lenient org.json lookups with a default. */
public final class JSONUtils {

    private JSONUtils() {
    }

    /** The int at key, or def when the text is no JSON object or the value is no number. */
    public static int getInt(String json, String key, int def) {
        try {
            return new JSONObject(json).optInt(key, def);
        } catch (Exception e) {
            return def;
        }
    }

    /** The value at key as text, or def when it is absent or null. */
    public static String getString(String json, String key, String def) {
        try {
            JSONObject o = new JSONObject(json);
            return o.isNull(key) ? def : o.optString(key, def);
        } catch (Exception e) {
            return def;
        }
    }
}
