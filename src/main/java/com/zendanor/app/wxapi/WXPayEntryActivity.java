/*
 * Takes the WeChat SDK's payment result, shows it in a modal dialog and, once the user confirms,
 * sends a wxPay event to the embedded uni-app mini program before closing. The result arrives
 * through onCreate, or through onNewIntent when this activity is reused; both hand the intent to
 * handleIntent, which calls onResp. Whatever the outcome, onResp also finishes the order creation
 * and order detail screens through ActivityManager.
 */
package com.zendanor.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zendanor.app.base.ActivityManager;
import com.zendanor.app.R;
import com.zendanor.app.ui.home.activity.CreateOrderActivity;
import com.zendanor.app.ui.mine.activity.OrderDetailActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xuexiang.xui.widget.dialog.materialdialog.DialogAction;
import com.xuexiang.xui.widget.dialog.materialdialog.MaterialDialog;

import io.dcloud.feature.sdk.DCUniMPSDK;

import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);


    }

    /**
     * When the activity is already running, the new intent replaces the stored one, so getIntent
     * reflects the latest payment result.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e("ssss-------", "onNewIntent");
        setIntent(intent);
        api.handleIntent(intent, this);
    }


    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only COMMAND_PAY_BY_WX responses show a dialog, and its text depends on the error code
        // alone.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                // Types other than the payment show no dialog but still reach the cleanup below.
                if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
                    showDialog("用户取消支付");
                }
                break;
            default:
                if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
                    showDialog("支付失败");
                }
                break;
            case BaseResp.ErrCode.ERR_OK:
                if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
                    showDialog("支付成功");
                }
                break;
        }

        // This runs after every response, including non-payment ones, so both order screens close
        // even when no dialog is shown.
        ActivityManager.getManager().finishActivity(CreateOrderActivity.class);
        ActivityManager.getManager().finishActivity(OrderDetailActivity.class);
    }


    /**
     * The dialog cannot be cancelled, so its confirm button is the only path that sends the event
     * and finishes this activity.
     */
    private void showDialog(String content) {
        new MaterialDialog.Builder(this)
                .iconRes(R.drawable.icon_tip)
                .title(R.string.tip_infos)
                .content(content)
                .positiveText(R.string.lab_submit)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The event carries only the type wxPay and no result text, so the
                        // receiver is told that the payment flow ended but not how.
                        JSONObject  msg = new JSONObject();
                        try {
                            msg.put("type","wxPay");
                            DCUniMPSDK.getInstance().sendUniMPEvent("wxPay", msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // This activity finishes even if sending the event threw, because the
                        // exception is only printed.
                        finish();
                    }
                })
                .cancelable(false)
                .show();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
