package com.xuexiang.xhttp2.request;

/** Stand-in for XHttp2's DeleteRequest (not served by any registry): an HTTP DELETE. */
public class DeleteRequest extends BaseBodyRequest<DeleteRequest> {

    public DeleteRequest(String url) {
        super("DELETE", url);
    }
}
