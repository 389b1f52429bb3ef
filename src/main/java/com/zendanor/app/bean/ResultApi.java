/*
 * Holds a server reply as an error code, an error message and a typed payload, and answers the
 * inherited ApiResult getters from those three fields, so a reply counts as successful only when
 * its error code is zero.
 */
package com.zendanor.app.bean;

import com.xuexiang.xhttp2.model.ApiResult;

/**
 * 包含code、msg和data的返回结果解析类
 * （适应服务器返回的格式，如果不适应，则根据实际情况定义或者采用BaseApiResult比较自由的定义）
 *
 */
public class ResultApi<T> extends ApiResult<T> {

    private int errorCode;

    private String errorInfo;

    private T result;

    /**
     * Each setter returns this, so several fields can be set in one chained expression.
     */
    public ResultApi<T> setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public ResultApi<T> setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
        return this;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public ResultApi<T> setResult(T result) {
        this.result = result;
        return this;
    }

    public T getResult() {
        return result;
    }

    @Override
    public int getCode() {
        return errorCode;
    }

    @Override
    public String getMsg() {
        return errorInfo;
    }

    /**
     * Any nonzero code, negative ones included, counts as a failure.
     */
    @Override
    public boolean isSuccess() {
        return errorCode == 0;
    }

    @Override
    public T getData() {
        return result;
    }

    @Override
    public String toString() {
        // The text labels the values with the base names code, msg and data rather than with this
        // class's own field names.
        return "ApiResult{" +
                "code='" + errorCode + '\'' +
                ", msg='" + errorInfo + '\'' +
                ", data=" + result +
                '}';
    }
}
