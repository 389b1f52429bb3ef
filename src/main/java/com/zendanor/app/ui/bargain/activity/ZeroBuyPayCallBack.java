/*
 * Callback for the zero-amount order request from the detail screen: on success it shows the
 * server's reply as a toast and opens the order list with status set to 3; on failure it shows the
 * exception message as a toast.
 */
package com.zendanor.app.ui.bargain.activity;

import com.zendanor.app.utils.XToastUtils;
import com.zendanor.app.ui.mine.activity.OrderActivity;
import com.xuexiang.xhttp2.callback.SimpleCallBack;
import com.xuexiang.xhttp2.exception.ApiException;
import com.xuexiang.xutil.app.ActivityUtils;

class ZeroBuyPayCallBack extends SimpleCallBack<String> {
    final ZeroBuyDetailActivity activity;

    ZeroBuyPayCallBack(ZeroBuyDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String s) throws Throwable {
        XToastUtils.success(s);
        ActivityUtils.startActivity(OrderActivity.class,"status",3);
    }

    @Override
    public void onError(ApiException e) {
        XToastUtils.error(e.getMessage());
    }
}
