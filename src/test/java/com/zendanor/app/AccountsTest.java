/*
 * Drives sign-in paths end to end against the local server that ServerTest provides as server. The
 * flows covered are phone-code login, WeChat replies delivered through the WeChat SDK's own
 * message path, binding a phone, and how failed or unauthorised answers clear the session and
 * close loading dialogs. Each test checks both sides: the app's preferences and BeanData, and the
 * server's store and token map. Helpers open screens the way a person reaches them, so the taps in
 * a test follow the order the screens require.
 */
package com.zendanor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.xuexiang.xhttp2.XHttp;
import com.xuexiang.xhttp2.callback.SimpleCallBack;
import com.xuexiang.xhttp2.exception.ApiException;
import com.zendanor.app.activity.BindActivity;
import com.zendanor.app.activity.LoginActivity;
import com.zendanor.app.bean.UserInfo;
import com.zendanor.app.ui.mine.MineApi;
import com.zendanor.app.utils.BeanData;
import com.zendanor.app.utils.SettingSPUtils;
import com.zendanor.app.utils.SharedPreferencesUtils;
import com.zendanor.app.wxapi.WXEntryActivity;
import com.zendanor.stubserver.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

public class AccountsTest extends ServerTest {
    /**
     * Eleven digits, so it passes the phone-number check that "12345" fails in the login test.
     */
    private static final String NEW_PHONE = "13900000009";

    private Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private String imToken() {
        // The chat token is kept in a separate "config" preference file, apart from app_token.
        // While it is empty, chat sign-in has not finished.
        return app().getSharedPreferences("config", Context.MODE_PRIVATE).getString("token", "");
    }

    @Test
    public void appStartPointsAtServerAndSignsChatInForSignedInUser() {
        // The app's HTTP base URL must point at the local server, or the other calls here would go
        // elsewhere.
        assertEquals("http://127.0.0.1:8090", XHttp.getBaseUrl());
        // The user is signed in first and the application's onCreate is then run again. The chat
        // sign-in at start is thereby checked for a user who is already signed in when the app
        // starts.
        signIn(1);
        ((App) app()).onCreate();
        // Chat sign-in finishes in the background, so the test waits for its token before reading
        // the stored id.
        waitFor(() -> !imToken().isEmpty());
        assertEquals("im-13800000001", app().getSharedPreferences("config", Context.MODE_PRIVATE).getString("id", ""));
    }

    @Test
    public void loginCodeNeedsValidPhoneAndAgreement() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        EditText phone = login.findViewById(R.id.et_phone_number);
        TextView getCode = login.findViewById(R.id.btn_get_verify_code);

        // Five digits fail the phone check before the agreement box is looked at. The order of the
        // two toasts shows that order of checks.
        phone.setText("12345");
        getCode.performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        phone.setText(NEW_PHONE);
        getCode.performClick();
        assertEquals("请先勾选同意隐私政策", ShadowToast.getTextOfLatestToast());

        ((CheckBox) login.findViewById(R.id.cb_protocol)).setChecked(true);
        // Only with a valid phone and the agreement ticked does a code request reach the server.
        getCode.performClick();
        waitForToast("发送成功");
        assertNotNull(server.smsCode(NEW_PHONE));
        // The get-code button stays disabled once a code has been sent.
        assertFalse(getCode.isEnabled());
    }

    private LoginActivity requestCode(String number) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_phone_number)).setText(number);
        ((CheckBox) login.findViewById(R.id.cb_protocol)).setChecked(true);
        login.findViewById(R.id.btn_get_verify_code).performClick();
        // Waits on the server's record of the code rather than on the toast, so callers can read
        // the code right away.
        waitFor(() -> server.smsCode(number) != null);
        return login;
    }

    @Test
    public void loginWithCodeStoresTokenProfileAndStartsChat() {
        LoginActivity login = requestCode(NEW_PHONE);
        EditText code = login.findViewById(R.id.et_verify_code);
        String right = server.smsCode(NEW_PHONE);

        // Picks a code that is sure to be wrong. If the server's code is 000000 it sends 111111,
        // otherwise it sends 000000.
        code.setText(right.equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.btn_login).performClick();
        waitForToast("验证码错误");
        // A wrong code must leave the app signed out.
        assertFalse(SettingSPUtils.getInstance().isLogin());

        code.setText(right);
        login.findViewById(R.id.btn_login).performClick();
        // The login screen finishing is the sign that login completed.
        waitFor(login::isFinishing);
        String token = (String) SharedPreferencesUtils.getParam("app_token", "");
        UserInfo user = BeanData.getUserInfo();
        // The stored token must map on the server to the very user whose profile the app saved.
        assertEquals(server.tokens.get(token), user.getUserId());
        assertEquals(NEW_PHONE, user.getPhone());
        assertTrue(SettingSPUtils.getInstance().isLogin());
        // A phone login also starts chat sign-in, shown by the chat token arriving.
        waitFor(() -> !imToken().isEmpty());
    }

    /** Delivers a WeChat reply to the app the way the WeChat app does. */
    private WXEntryActivity weChatReply(BaseResp resp) {
        // The reply is packed into a bundle the way the SDK's own serialisation writes it, so
        // WXEntryActivity parses a real SDK reply.
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app().getPackageName();
        args.token = "com.tencent.mm.openapi.token";
        args.bundle = bundle;
        // send starts an activity aimed at the app's package. Robolectric records that start
        // instead of launching it, so the next started intent is the one WeChat would deliver.
        MMessageActV2.send(app(), args);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<WXEntryActivity> controller = Robolectric.buildActivity(WXEntryActivity.class, intent);
        // setup runs create, start and resume, so the reply has been handled before the activity
        // is returned.
        return controller.setup().get();
    }

    private SendAuth.Resp auth(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        return resp;
    }

    @Test
    public void weChatReplyCancelledOrBindsPhoneThenSignsIn() {
        // A cancelled reply carries no code. It must only toast and close the entry screen.
        WXEntryActivity cancelled = weChatReply(auth(BaseResp.ErrCode.ERR_USER_CANCEL, null));
        assertEquals("取消登录", ShadowToast.getTextOfLatestToast());
        assertTrue(cancelled.isFinishing());

        // A WeChat user without a phone is sent to bind one.
        weChatReply(auth(BaseResp.ErrCode.ERR_OK, "wx1"));
        // WeChat user wx1 has no phone on the server yet, so the app asks for one.
        waitForToast("请绑定手机号");
        // The bind request opens LoginActivity. The intent is only checked, and requestCode below
        // opens a screen of its own.
        Intent bind = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), bind.getComponent().getClassName());
        LoginActivity login = requestCode(NEW_PHONE);
        // That fresh screen, built without the bind intent, still shows the bind label, so bind
        // mode is not carried by that intent alone.
        assertEquals("绑 定", ((TextView) login.findViewById(R.id.btn_login)).getText().toString());
        ((EditText) login.findViewById(R.id.et_verify_code)).setText(server.smsCode(NEW_PHONE));
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        // The server now links the WeChat union id of wx1 to the new phone.
        assertEquals(NEW_PHONE, server.store.find("weChatUsers", "uunionid", "union-wx1").get("uphone").getAsString());

        // Now bound, the same WeChat user signs in through its phone.
        Utils_logOut();
        // Signs out first, so the same WeChat reply now goes through sign-in rather than binding.
        weChatReply(auth(BaseResp.ErrCode.ERR_OK, "wx1"));
        waitForToast("登录成功");
        assertTrue(SettingSPUtils.getInstance().isLogin());
        assertEquals(NEW_PHONE, BeanData.getUserInfo().getPhone());

        // The session is kept: the mine tab's own calls are answered for that user.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opening the mine tab makes the app's own profile calls with the stored token.
        main.findViewById(R.id.navigation_mine).performClick();
        waitFor(() -> main.findViewById(R.id.mine_shop_info).getVisibility() == View.VISIBLE);
        // The phone is shown masked: 13900000009 keeps its first three and last four digits.
        assertEquals("139****0009", ((TextView) main.findViewById(R.id.mine_user_info_phone)).getText().toString());
        assertTrue(SettingSPUtils.getInstance().isLogin());
    }

    private static void Utils_logOut() {
        // Named in full, since only this package's imports are visible here. The assertion checks
        // that logOut cleared the saved profile.
        com.zendanor.app.utils.Utils.logOut();
        assertNull(BeanData.getUserInfo());
    }

    @Test
    public void unknownUserAnswerLogsOut() {
        JsonObject user = signIn(1);
        // The user keeps a valid token but no longer exists on the server.
        server.store.remove("users", user);
        AtomicReference<String> error = new AtomicReference<>();
        // MineApi's own error handling is what signs out; the callback only records the message.
        MineApi.getUserInfo(new SimpleCallBack<UserInfo>() {
            @Override
            public void onSuccess(UserInfo response) {
            }

            @Override
            public void onError(ApiException e) {
                error.set(e.getMessage());
            }
        });
        waitFor(() -> error.get() != null);
        assertEquals("用户不存在", error.get());
        assertFalse(SettingSPUtils.getInstance().isLogin());
        assertNull(BeanData.getUserInfo());
    }

    @Test
    public void invalidTokenLogsOut() {
        signIn(1);
        // Clearing the server's token map makes the app's stored token unknown.
        server.tokens.clear();
        MineApi.getUserInfo(new SimpleCallBack<UserInfo>() {
            @Override
            public void onSuccess(UserInfo response) {
            }

            @Override
            public void onError(ApiException e) {
            }
        });
        // The callback does nothing, so an empty app_token shows that the app cleared it on its
        // own.
        waitFor(() -> "".equals(SharedPreferencesUtils.getParam("app_token", "")));
        assertFalse(SettingSPUtils.getInstance().isLogin());
    }

    private static StubServer.Raw errorPage() {
        // An HTML body where JSON is expected, so the app cannot parse the answer.
        return new StubServer.Raw("text/html", "<html><body>502 Bad Gateway</body></html>".getBytes(StandardCharsets.UTF_8));
    }

    /** Taps the view, which shows the loading dialog, and waits for the toast and the dialog's end. */
    private static void tapUntilDialogGone(View v, String toast) {
        // Reset first, so a toast with the same text from an earlier step cannot end the wait.
        ShadowToast.reset();
        v.performClick();
        // The loading dialog must already be showing right after the tap, before any answer has
        // arrived.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitForToast(toast);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void failedCodeOrLoginRequestEndsTheDialog() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_phone_number)).setText(NEW_PHONE);
        ((CheckBox) login.findViewById(R.id.cb_protocol)).setChecked(true);
        ((EditText) login.findViewById(R.id.et_verify_code)).setText("123456");
        // A code is filled in above, so the later login tap passes the local checks and reaches
        // the server.
        server.route("GET /webapp/sms/loginCode", req -> {
            // An API error's message is shown to the user as given.
            throw new StubServer.ApiError(1, "请求过于频繁");
        });
        tapUntilDialogGone(login.findViewById(R.id.btn_get_verify_code), "请求过于频繁");
        server.route("POST /webapp/login", req -> errorPage());
        // An unparsable answer gives the generic failure toast.
        tapUntilDialogGone(login.findViewById(R.id.btn_login), "请求失败");
        server.stop();
        // With the server stopped the connection itself fails, which also gives the generic toast.
        tapUntilDialogGone(login.findViewById(R.id.btn_get_verify_code), "请求失败");
    }

    @Test
    public void failedBindCodeRequestEndsTheDialog() throws Exception {
        BindActivity bind = Robolectric.setupActivity(BindActivity.class);
        ((EditText) bind.findViewById(R.id.et_phone_number)).setText(NEW_PHONE);
        View getCode = bind.findViewById(R.id.btn_get_verify_code);
        server.route("GET /webapp/sms/loginCode", req -> {
            throw new StubServer.ApiError(1, "请求过于频繁");
        });
        tapUntilDialogGone(getCode, "请求过于频繁");
        // Registering the same route again replaces the earlier handler, so this second tap gets
        // the HTML page.
        server.route("GET /webapp/sms/loginCode", req -> errorPage());
        tapUntilDialogGone(getCode, "请求失败");
        server.stop();
        tapUntilDialogGone(getCode, "请求失败");
    }

    @Test
    public void expiredTokenOrErrorAnswerEndsTheRequest() {
        signIn(1);
        // The app's token is now unknown to the server.
        server.tokens.clear();
        AtomicReference<String> error = new AtomicReference<>();
        SimpleCallBack<UserInfo> callback = new SimpleCallBack<UserInfo>() {
            @Override
            public void onSuccess(UserInfo response) {
            }

            @Override
            public void onError(ApiException e) {
                error.set(e.getMessage());
            }
        };
        MineApi.getUserInfo(callback);
        waitFor(() -> error.get() != null);
        // The same expiry message goes both to the callback and to a toast.
        assertEquals("登录已过期,请重新登录", error.get());
        waitForToast("登录已过期,请重新登录");

        // Cleared, so the wait below sees only the second answer.
        error.set(null);
        // This route answers with an error whatever the token, so the second call does not depend
        // on the cleared tokens.
        server.route("GET /webapp/user/info", req -> {
            throw new StubServer.ApiError(1, "系统繁忙");
        });
        MineApi.getUserInfo(callback);
        waitFor(() -> error.get() != null);
        assertEquals("系统繁忙", error.get());
        waitForToast("系统繁忙");
    }

    @Test
    public void weChatReplyClosesWhenSentToBindOrWhenPhoneLoginFails() {
        WXEntryActivity toBind = weChatReply(auth(BaseResp.ErrCode.ERR_OK, "wx2"));
        waitForToast("请绑定手机号");
        // The bind screen was opened, and the WeChat entry screen closed along with its loading
        // dialog.
        started(LoginActivity.class);
        assertTrue(toBind.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Bound to a phone that has no account.
        server.store.find("weChatUsers", "uunionid", "union-wx2").addProperty("uphone", "13900000008");
        // wx2 is now linked to a phone with no account, so the phone-login step of the WeChat
        // sign-in answers user-not-found.
        WXEntryActivity failed = weChatReply(auth(BaseResp.ErrCode.ERR_OK, "wx2"));
        waitForToast("用户不存在");
        assertTrue(failed.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // After the failed phone login neither the WeChat login flag nor the WeChat profile may be
        // kept.
        assertFalse(SettingSPUtils.getInstance().isWeChatLogin());
        assertNull(BeanData.getWeChatUserInfo());
    }
}
