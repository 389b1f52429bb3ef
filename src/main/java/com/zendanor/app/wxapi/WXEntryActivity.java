/*
 * Takes the result that the WeChat SDK delivers after a login or share request and turns it into
 * app state. onCreate hands the launching intent to the SDK, which calls onResp; onResp branches
 * first on the error code and then on the response type. A successful login runs two requests in
 * sequence: the server exchanges the auth code for a User, and that user's phone number is then
 * passed to MineApi.weChatLogin, which returns the UserInfo that marks the app as logged in. Both
 * steps write flags to SettingSPUtils and JSON to SharedPreferencesUtils, and most paths end by
 * closing the activity.
 */
package com.zendanor.app.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.zendanor.app.bean.User;
import com.zendanor.app.bean.UserInfo;
import com.zendanor.app.utils.BeanData;
import com.zendanor.app.utils.SettingSPUtils;
import com.zendanor.app.utils.SharedPreferencesUtils;
import com.zendanor.app.utils.XToastUtils;
import com.google.gson.Gson;
import com.zendanor.app.activity.LoginActivity;
import com.zendanor.app.ui.mine.MineApi;
import com.zendanor.app.utils.Utils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xuexiang.xhttp2.XHttp;
import com.xuexiang.xhttp2.callback.SimpleCallBack;
import com.xuexiang.xhttp2.exception.ApiException;
import com.xuexiang.xui.utils.WidgetUtils;
import com.xuexiang.xui.widget.dialog.LoadingDialog;
import com.xuexiang.xutil.app.ActivityUtils;

/**
 * 微信登录、分享回调。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Created only on the successful login path and dismissed by the network callbacks that end
     * that path; on every other path it stays null.
     */
    private LoadingDialog mLoadingDialog;

    /**
     * Assigned in onCreate before handleIntent, so it is set by the time onResp runs.
     */
    private IWXAPI api;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same app id is used to create and to register the API; handleIntent then parses the
        // intent that launched this activity and passes the result to onResp on this handler.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);

    }


    /**
     * Requests arriving from WeChat are ignored; only responses to the app's own login and share
     * requests are handled.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Java matches cases by value, so a default placed before ERR_OK still catches only codes
        // other than the two named ones, such as a denied auth or a failed send.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                // A cancelled share shows nothing and leaves the activity open.
                if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                    XToastUtils.error("取消登录");
                    finish();
                }
                break;
            default:
                // Failures of types other than login and share show no toast and leave the
                // activity open.
                switch (baseResp.getType()) {
                    case ConstantsAPI.COMMAND_SENDAUTH:
                        XToastUtils.error("登录失败");
                        finish();
                        break;
                    case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                        XToastUtils.error("分享失败");
                        finish();
                        break;
                }
                break;
            case BaseResp.ErrCode.ERR_OK:
                switch (baseResp.getType()) {
                    case ConstantsAPI.COMMAND_SENDAUTH:

                        // The cast to SendAuth.Resp holds only in this branch.
                        mLoadingDialog = WidgetUtils.getLoadingDialog(WXEntryActivity.this)
                                .setIconScale(0.4f)
                                .setLoadingSpeed(8);
                        mLoadingDialog.setTitle("登录中...");
                        mLoadingDialog.show();

                        // The login code from the auth response goes into the query. When a user
                        // is already logged in, their id is sent as uId; otherwise nothing follows
                        // uId=.
                        XHttp.get("/webapp/wechat/login?state="
                                + "&code=" + ((SendAuth.Resp) baseResp).code
                                + "&uId=" + (SettingSPUtils.getInstance().isLogin() ? BeanData.getUserInfo().getUserId()
                                .toString() : ""))
                                .execute(new SimpleCallBack<User>() {
                                             @Override
                                             public void onSuccess(User weChatUser) throws Throwable {
                                                 // The WeChat flag and the user JSON are saved before
                                                 // the phone check, so they remain saved when the
                                                 // user is sent to bind a phone.
                                                 SettingSPUtils.getInstance().setIsWeChatLogin(true);
                                                 SharedPreferencesUtils.setParam("user", new Gson().toJson(weChatUser));
                                                 // The phone-based second login step needs a phone
                                                 // number, so a user without one is sent to
                                                 // LoginActivity to bind one, and this screen closes.
                                                 if (weChatUser.getUphone() == null) {
                                                     ActivityUtils.startActivity(LoginActivity.class);
                                                     XToastUtils.info("请绑定手机号");
                                                     mLoadingDialog.dismiss();
                                                     finish();
                                                     return;
                                                 }
                                                 // This second request runs only after the first
                                                 // succeeds and the returned user has a phone number.
                                                 MineApi.weChatLogin(weChatUser.getUphone(), new SimpleCallBack<UserInfo>() {
                                                     @Override
                                                     public void onSuccess(UserInfo userInfo) throws Throwable {
                                                         // This is the only path that sets the login flag.
                                                         // user_info is saved as Gson JSON next to the user
                                                         // entry from the first step, and IM is initialised
                                                         // only after both are stored.
                                                         SettingSPUtils.getInstance().setIsLogin(true);
                                                         SharedPreferencesUtils.setParam("user_info", new Gson().toJson(userInfo));
                                                         Utils.initIm();
                                                         XToastUtils.success("登录成功");
                                                         finish();
                                                     }

                                                     // A failed phone login undoes the WeChat state
                                                     // saved above and closes this screen.
                                                     @Override
                                                     public void onError(ApiException e) {
                                                         SettingSPUtils.getInstance().setIsWeChatLogin(false);
                                                         SharedPreferencesUtils.clear("user");
                                                         mLoadingDialog.dismiss();
                                                         XToastUtils.error(e.getMessage());
                                                         finish();
                                                     }

                                                     // Dismisses the dialog on the success path, where
                                                     // onSuccess does not.
                                                     @Override
                                                     public void onCompleted() {
                                                         mLoadingDialog.dismiss();
                                                     }
                                                 });
                                             }

                                             // The first request failed, so nothing has been saved
                                             // yet; only the dialog and the screen are closed.
                                             @Override
                                             public void onError(ApiException e) {
                                                 mLoadingDialog.dismiss();
                                                 XToastUtils.error(e.getMessage());
                                                 finish();
                                             }
                                         }
                                );


                        break;
                    // A successful share needs no dialog cleanup, because the dialog is created
                    // only on the login path.
                    case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                        XToastUtils.success("分享成功");
                        finish();
                        break;

                }
                break;
        }
    }

}
