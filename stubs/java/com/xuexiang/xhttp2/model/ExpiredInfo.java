package com.xuexiang.xhttp2.model;

/** Stand-in for XHttp2's ExpiredInfo (not served by any registry): what an expired-response check found. */
public class ExpiredInfo {

    private final int code;
    private int expiredType;
    private String bodyString;
    private boolean expired;

    public ExpiredInfo(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** Sets the type and marks the response expired. */
    public ExpiredInfo setExpiredType(int expiredType) {
        this.expiredType = expiredType;
        this.expired = true;
        return this;
    }

    public int getExpiredType() {
        return expiredType;
    }

    public ExpiredInfo setBodyString(String bodyString) {
        this.bodyString = bodyString;
        return this;
    }

    public String getBodyString() {
        return bodyString;
    }

    public ExpiredInfo setExpired(boolean expired) {
        this.expired = expired;
        return this;
    }

    public boolean isExpired() {
        return expired;
    }
}
