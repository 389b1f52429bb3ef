package com.xuexiang.xhttp2.request;

/** Stand-in for XHttp2's PostRequest (not served by any registry): an HTTP POST. */
public class PostRequest extends BaseBodyRequest<PostRequest> {

    public PostRequest(String url) {
        super("POST", url);
    }
}
