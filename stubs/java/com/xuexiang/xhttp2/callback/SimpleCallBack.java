package com.xuexiang.xhttp2.callback;

/** Stand-in for XHttp2's SimpleCallBack (not served by any registry): a CallBack with empty onStart/onCompleted. */
public abstract class SimpleCallBack<T> extends CallBack<T> {

    @Override
    public void onStart() {
    }

    @Override
    public void onCompleted() {
    }
}
