package com.xuexiang.xhttp2.request;

/** Stand-in for XHttp2's PutRequest (not served by any registry): an HTTP PUT. */
public class PutRequest extends BaseBodyRequest<PutRequest> {

    public PutRequest(String url) {
        super("PUT", url);
    }
}
