package com.xuexiang.xupdate.entity;

/** Stand-in for XUpdate's UpdateError (not served by any registry): a failed update step with its code (4000 = download failed). */
public class UpdateError extends Throwable {

    private final int code;

    public UpdateError(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "UpdateError{code=" + code + ", message=" + getMessage() + "}";
    }
}
