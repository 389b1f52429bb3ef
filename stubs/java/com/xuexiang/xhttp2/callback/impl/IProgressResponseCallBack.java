package com.xuexiang.xhttp2.callback.impl;

/** Stand-in for XHttp2's IProgressResponseCallBack (not served by any registry): upload progress, called on the main thread. */
public interface IProgressResponseCallBack {
    void onResponseProgress(long bytesWritten, long contentLength, boolean done);
}
