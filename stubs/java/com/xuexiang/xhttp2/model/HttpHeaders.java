package com.xuexiang.xhttp2.model;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for XHttp2's HttpHeaders (not served by any registry): an ordered, thread-safe name/value map. */
public class HttpHeaders {

    private final LinkedHashMap<String, String> mHeaders = new LinkedHashMap<>();

    public HttpHeaders() {
    }

    public HttpHeaders(String key, String value) {
        put(key, value);
    }

    public synchronized void put(String key, String value) {
        if (key != null && value != null) {
            mHeaders.put(key, value);
        }
    }

    public void putAll(HttpHeaders headers) {
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.toMap().entrySet()) {
                put(e.getKey(), e.getValue());
            }
        }
    }

    public synchronized void remove(String key) {
        mHeaders.remove(key);
    }

    public synchronized void clear() {
        mHeaders.clear();
    }

    /** A copy of the entries. */
    public synchronized Map<String, String> toMap() {
        return new LinkedHashMap<>(mHeaders);
    }
}
