package com.xuexiang.xhttp2.exception;

import com.google.gson.JsonParseException;

import org.json.JSONException;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

/** Stand-in for XHttp2's ApiException (not served by any registry): a failed call with a code and a message. */
public class ApiException extends Exception {

    /** Codes for failures that are not a server's answer. */
    public static final class ERROR {
        public static final int UNKNOWN = 5000;
        public static final int PARSE_ERROR = 5001;
        public static final int NET_WORD_ERROR = 5002;
        public static final int SSL_ERROR = 5004;
        public static final int TIMEOUT_ERROR = 5005;
        public static final int CAST_ERROR = 5007;
        public static final int UN_KNOWN_HOST_ERROR = 5009;
        public static final int NULL_POINTER_ERROR = 5010;
        public static final int OUT_OF_MEMORY_ERROR = 5011;
    }

    private final int code;

    public ApiException(String message, int code) {
        super(message == null ? "" : message);
        this.code = code;
    }

    private ApiException(Throwable cause, int code) {
        super(cause.getMessage() != null ? cause.getMessage() : cause.getClass().getSimpleName(), cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getDisplayMessage() {
        return getMessage() + "(code:" + code + ")";
    }

    public String getDetailMessage() {
        return getDisplayMessage() + (getCause() != null ? " " + getCause() : "");
    }

    /** Wraps any failure with the code for its kind. */
    public static ApiException handle(Throwable e) {
        if (e instanceof ApiException) {
            return (ApiException) e;
        }
        int code;
        if (e instanceof NullPointerException) {
            code = ERROR.NULL_POINTER_ERROR;
        } else if (e instanceof ClassCastException) {
            code = ERROR.CAST_ERROR;
        } else if (e instanceof JsonParseException || e instanceof JSONException) {
            code = ERROR.PARSE_ERROR;
        } else if (e instanceof SocketTimeoutException) {
            code = ERROR.TIMEOUT_ERROR;
        } else if (e instanceof UnknownHostException) {
            code = ERROR.UN_KNOWN_HOST_ERROR;
        } else if (e instanceof SSLException) {
            code = ERROR.SSL_ERROR;
        } else if (e instanceof IOException) {
            code = ERROR.NET_WORD_ERROR;
        } else if (e instanceof OutOfMemoryError) {
            code = ERROR.OUT_OF_MEMORY_ERROR;
        } else {
            code = ERROR.UNKNOWN;
        }
        return new ApiException(e, code);
    }
}
