package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for Umeng's UMessage (not served by any registry): a pushed message's text. */
public class UMessage {
    public String text;

    /** The message as JSON. */
    public JSONObject getRaw() {
        JSONObject o = new JSONObject();
        try {
            o.put("text", text);
        } catch (JSONException ignored) {
        }
        return o;
    }
}
