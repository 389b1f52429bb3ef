package com.zendanor.app.utils.webSocket;

/**
 * Reports the outcome of a WsManager request as success or as an error text.
 */
public interface ICallback<T> {

    /**
     * 请求成功
     */
    void onSuccess(T result);

    /**
     * 请求失败
     */
    void onFail(String errMsg);

}
