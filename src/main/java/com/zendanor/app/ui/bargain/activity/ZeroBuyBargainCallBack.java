/*
 * Callback for the bargain request sent from the detail screen's bargain button: it shows the
 * server's reply text as an info toast on success and the exception message as an error toast on
 * failure.
 */
package com.zendanor.app.ui.bargain.activity;

import com.zendanor.app.utils.XToastUtils;
import com.xuexiang.xhttp2.callback.SimpleCallBack;
import com.xuexiang.xhttp2.exception.ApiException;

class ZeroBuyBargainCallBack extends SimpleCallBack<String> {
    final ZeroBuyDetailActivity activity;

    ZeroBuyBargainCallBack(ZeroBuyDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String s) throws Throwable {
        XToastUtils.info(s);
    }

    @Override
    public void onError(ApiException e) {
        XToastUtils.error(e.getMessage());
    }
}
