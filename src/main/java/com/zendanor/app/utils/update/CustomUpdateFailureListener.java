/*
 * Handles update failures. It shows the error text as a toast when the tip flag is on, which the
 * no-argument constructor sets, and for error code 4000, marked as a download failure, it also
 * opens UpdateTipDialog.
 */
package com.zendanor.app.utils.update;

import com.zendanor.app.utils.XToastUtils;
import com.xuexiang.xupdate.entity.UpdateError;
import com.xuexiang.xupdate.listener.OnUpdateFailureListener;

/**
 * 更新失败时按需提示错误信息，下载失败时弹出提示界面
 *
 */
public class CustomUpdateFailureListener implements OnUpdateFailureListener {

    private boolean mNeedErrorTip;

    public CustomUpdateFailureListener() {
        this(true);
    }

    public CustomUpdateFailureListener(boolean needErrorTip) {
        mNeedErrorTip = needErrorTip;
    }

    @Override
    public void onFailure(UpdateError error) {
        if (mNeedErrorTip) {
            XToastUtils.toast(error.toString());
        }
        if (error.getCode() == 4000) { //下载失败
            UpdateTipDialog.show("下载失败");
        }
    }
}
