package com.xuexiang.xhttp2.request;

/** Stand-in for XHttp2's GetRequest (not served by any registry): an HTTP GET. */
public class GetRequest extends BaseRequest<GetRequest> {

    public GetRequest(String url) {
        super("GET", url);
    }
}
