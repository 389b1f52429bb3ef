package com.xuexiang.xhttp2.model;

import com.google.gson.annotations.SerializedName;

/** Stand-in for XHttp2's ApiResult (not served by any registry): the response envelope {code, msg, data}; success is code 0. */
public class ApiResult<T> {

    /** -1 when the body has no code. */
    @SerializedName(value = "code", alternate = {"Code"})
    private int code = -1;

    @SerializedName(value = "msg", alternate = {"Msg"})
    private String msg;

    @SerializedName(value = "data", alternate = {"Data"})
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public boolean isSuccess() {
        return getCode() == 0;
    }

    @Override
    public String toString() {
        return "ApiResult{code=" + code + ", msg='" + msg + "', data=" + data + '}';
    }
}
