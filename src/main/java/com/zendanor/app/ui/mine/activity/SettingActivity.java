/*
 * Shows the signed-in user's profile and account settings, and wires each row to an action:
 * nickname edit, avatar upload, address, web pages, messages, videos, role switch, account
 * deletion and logout. onCreate loads the cached UserInfo once. It then runs initView to bind the
 * views before initUserInfo fills them and attaches listeners, so those two calls must stay in
 * that order. A nickname or avatar change updates the in-memory userInfo, saves it again as JSON
 * under "user_info" in shared preferences and refreshes its row, which keeps the cache and the
 * screen in step. onResume checks the WeChat-login flag again each time the screen comes back to
 * the front.
 */
package com.zendanor.app.ui.mine.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import cn.brimetec.chat.kit.ChatManagerHolder;
import cn.brimetec.chat.kit.net.OKHttpHelper;

import com.bumptech.glide.Glide;
import com.zendanor.app.base.ActivityManager;
import com.zendanor.app.bean.UserInfo;
import com.zendanor.app.utils.BeanData;
import com.zendanor.app.utils.SettingSPUtils;
import com.zendanor.app.utils.SharedPreferencesUtils;
import com.zendanor.app.utils.Utils;
import com.zendanor.app.utils.XToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zendanor.app.R;
import com.zendanor.app.activity.LoginActivity;
import com.zendanor.app.ui.home.activity.AddressActivity;
import com.zendanor.app.ui.mine.MineApi;
import com.zendanor.app.ui.mine.callback.BooleanCallback;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xuexiang.xhttp2.XHttp;
import com.xuexiang.xhttp2.callback.SimpleCallBack;
import com.xuexiang.xhttp2.callback.impl.IProgressResponseCallBack;
import com.xuexiang.xhttp2.exception.ApiException;
import com.xuexiang.xui.utils.WidgetUtils;
import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.dialog.DialogLoader;
import com.xuexiang.xui.widget.dialog.LoadingDialog;
import com.xuexiang.xui.widget.dialog.bottomsheet.BottomSheet;
import com.xuexiang.xui.widget.dialog.materialdialog.DialogAction;
import com.xuexiang.xui.widget.dialog.materialdialog.MaterialDialog;
import com.xuexiang.xui.widget.imageview.RadiusImageView;
import com.xuexiang.xui.widget.textview.supertextview.SuperTextView;
import com.xuexiang.xutil.app.ActivityUtils;
import com.xuexiang.xutil.file.FileUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each settings row is a SuperTextView whose right-hand text shows the current value. Its click
 * listener opens a dialog, a picker or another screen.
 */
public class SettingActivity extends AppCompatActivity {
    private TitleBar setting_titlebar;
    RadiusImageView riv_head_pic;

    private SuperTextView setting_wechat_text, setting_phone_text, setting_account, setting_image, setting_exit,setting_address,setting_yonghuxieyi,setting_yinsizhengce,setting_about_us,setting_chat_login,setting_log_off;
    /**
     * WeChat SDK handle, created and registered with the app id in onCreate.
     */
    private IWXAPI api;



    /**
     * One spinner shared by the avatar upload and the role switch. Each of their success and
     * failure callbacks dismisses it.
     */
    LoadingDialog mLoadingDialog;

    private List<LocalMedia> mSelectList = new ArrayList<>();

    /**
     * Snapshot of the cached user taken in onCreate. The nickname and avatar handlers change it in
     * place and write it back to preferences.
     */
    UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Registers this screen with the app-wide activity manager.
        ActivityManager.getManager().addActivity(this);
        userInfo = BeanData.getUserInfo();
        // Spinner with its icon scaled to 0.4 and a loading speed of 8.
        mLoadingDialog = WidgetUtils.getLoadingDialog(this).setIconScale(0.4F).setLoadingSpeed(8);
        // The handle is created and then registered with the same app id.
        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
        api.registerApp("WX_APP_ID_PLACEHOLDER");
        // initView must run first, because initUserInfo uses the views it finds.
        initView();
        initUserInfo();
    }

    private void initView(){
        setting_titlebar = findViewById(R.id.setting_titlebar);
        setting_titlebar.setLeftClickListener(view -> finish());
        riv_head_pic = findViewById(R.id.riv_head_pic);
        setting_wechat_text = findViewById(R.id.setting_wechat_text);
        setting_phone_text = findViewById(R.id.setting_phone_text);
        setting_account = findViewById(R.id.setting_account);
        setting_image = findViewById(R.id.setting_image);
        setting_exit = findViewById(R.id.setting_exit);
        setting_address = findViewById(R.id.setting_address);
        setting_yonghuxieyi = findViewById(R.id.setting_yonghuxieyi);
        setting_yinsizhengce = findViewById(R.id.setting_yinsizhengce);
        setting_about_us = findViewById(R.id.setting_about_us);
        setting_chat_login = findViewById(R.id.setting_chat_login);
        setting_log_off = findViewById(R.id.setting_log_off);
    }
    private void initUserInfo(){
        // Loads the avatar URL from the cached user into the round image view.
        Glide.with(this).load(userInfo.getHeadImage()).into(riv_head_pic);
        // The WeChat row is hidden here, even though onResume may still set its text.
        setting_wechat_text.setVisibility(View.GONE);
        // Default listener for the phone row. Both unbound branches below replace it with one that
        // opens the login screen.
        setting_phone_text.setOnClickListener(v -> XToastUtils.info("暂不支持修改"));
        if (SettingSPUtils.getInstance().isLogin()) {//登录过 判断是否绑定手机号
            // Reads the phone from a fresh BeanData.getUserInfo() call rather than from the
            // userInfo field.
            String phone = BeanData.getUserInfo().getPhone();
            if (phone != null){
                // Keeps characters 0–2 and 7–10, so the number needs at least 11 characters. For
                // example, 12345678901 becomes 123****8901.
                String phonePrefix = phone.substring(0, 3);
                String phoneSuffix = phone.substring(7, 11);
                String maskedPhone = phonePrefix+"****"+phoneSuffix;
                setting_phone_text.setRightString(maskedPhone);
            }else{
                setting_phone_text.setRightString("未绑定");
                setting_phone_text.setOnClickListener(v -> ActivityUtils.startActivity(LoginActivity.class));
            }
        }else{
            setting_phone_text.setRightString("未绑定");
            setting_phone_text.setOnClickListener(v -> ActivityUtils.startActivity(LoginActivity.class));
        }
        // Shows the cached nickname and lets the user replace it through an input dialog.
        setting_account.setRightString(userInfo.getNickname());
        setting_account.setOnClickListener(view -> {
            new MaterialDialog.Builder(SettingActivity.this)
                    .iconRes(R.drawable.icon_tip)
                    .title("请输入新用户名")
                    .content("新用户名")
                    .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS)
                    .input("请输入新用户名", "", false, (dialog, input) -> {
                    })

                    .inputRange(2, 10)
                    .positiveText(R.string.lab_submit)
                    .negativeText("取消")
                    .onPositive((dialog, which) -> MineApi.updateUsername(dialog.getInputEditText().getText().toString(), new SimpleCallBack<Object>() {
                        @Override
                        public void onSuccess(Object response) throws Throwable {
                            XToastUtils.success("更新成功");
                            // On success the text is read from the still-open dialog field again,
                            // then cached and shown.
                            userInfo.setNickname(dialog.getInputEditText().getText().toString());
                            SharedPreferencesUtils.setParam("user_info", new Gson().toJson(userInfo));
                            setting_account.setRightString(userInfo.getNickname());
                        }

                        @Override
                        public void onError(ApiException e) {

                        }
                    })).cancelable(false).show();
        });
        // Opens the image picker. Only the first selected item is uploaded.
        setting_image.setOnClickListener(view -> {
            Utils.getPictureSelector(SettingActivity.this)
                    .forResult(new OnResultCallbackListener<LocalMedia>() {
                        @Override
                        public void onResult(List<LocalMedia> list) {
                            mLoadingDialog.show();
                            // Multipart upload of the picked file's real path under the field name
                            // "file". The progress callback is left empty.
                            XHttp.post("/webadmin/upload/upImg")
                                    .uploadFile("file", FileUtils.getFileByPath(list.get(0).getRealPath()), new IProgressResponseCallBack() {
                                        @Override
                                        public void onResponseProgress(long bytesWritten, long contentLength, boolean done) {

                                        }
                                    })
                                    .execute(new SimpleCallBack<JsonObject>() {
                                        @Override
                                        public void onSuccess(JsonObject response) throws Throwable {
                                            mLoadingDialog.dismiss();
                                            // The response's "src" string becomes the new avatar
                                            // URL. It is saved to the cached user and reloaded
                                            // into the image view.
                                            userInfo.setHeadImage(response.get("src").getAsString());
                                            SharedPreferencesUtils.setParam("user_info", new Gson().toJson(userInfo));
                                            Glide.with(SettingActivity.this).load(userInfo.getHeadImage()).into(riv_head_pic);

                                        }

                                        @Override
                                        public void onError(ApiException e) {
                                            mLoadingDialog.dismiss();
                                        }
                                    });

                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        });
        setting_address.setOnClickListener(view -> {
            // Opens the address list with isChoose set to false, so it is used for management
            // rather than for picking.
            ActivityUtils.startActivity(AddressActivity.class,"isChoose",false);
        });
        setting_yonghuxieyi.setOnClickListener(view -> {
            // The agreement and privacy rows open fixed web pages through Utils.goWeb.
            Utils.goWeb(SettingActivity.this,"https://shop.example/agreement.html");
        });
        setting_yinsizhengce.setOnClickListener(view -> {
            Utils.goWeb(SettingActivity.this,"https://shop.example/privacy.html");
        });
        setting_about_us.setOnClickListener(view -> {
            ActivityUtils.startActivity(AboutActivity.class);
        });
        // Account deletion asks for confirmation first. Only a successful server call runs
        // Utils.logOut and closes this screen.
        setting_log_off.setOnClickListener(view -> {

            new MaterialDialog.Builder(SettingActivity.this)
                    .iconRes(R.drawable.icon_warning)
                    .title(R.string.tip_warning)
                    .content("注销账号后将清除账号信息，包括账户、订单、商户等，再次登录将作为新账号登录，请谨慎操作！是否确认注销账号？")
                    .positiveText(R.string.lab_yes)
                    .negativeText(R.string.lab_no)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            MineApi.logOut(new SimpleCallBack<String>() {
                                @Override
                                public void onSuccess(String response) throws Throwable {
                                    XToastUtils.success("提交成功");
                                    Utils.logOut();
                                    finish();
                                }

                                @Override
                                public void onError(ApiException e) {

                                }
                            });
                        }
                    })
                    .show();

        });
        findViewById(R.id.setting_message).setOnClickListener(view -> {
            ActivityUtils.startActivity(MessageActivity.class);
        });
        findViewById(R.id.setting_my_message).setOnClickListener(view -> {
            // Passes the user id as the uId query parameter. The extra false is this overload's
            // third argument to Utils.goWeb.
            Utils.goWeb(SettingActivity.this,"https://shop.example/huashangH5/notice.html?uId="+userInfo.getUserId(),false);
        });
        findViewById(R.id.setting_my_video).setOnClickListener(view -> {
            //我的视频
            Intent intentVideo = new Intent(SettingActivity.this, MyVideoActivity.class);
            // The video screen receives the user id as a string and the avatar URL as extras.
            intentVideo.putExtra("uId",userInfo.getUserId().toString());
            intentVideo.putExtra("imgUrl", userInfo.getHeadImage());
            startActivity(intentVideo);
        });
        // The role row is made visible only when the roles array contains ROLE_MERCHANT. Its click
        // listener below is attached in every case.
        if (Arrays.asList(userInfo.getRoles()).contains("ROLE_MERCHANT")){
            setting_chat_login.setVisibility(View.VISIBLE);
            // getIsUserLogin true means the app is in user mode, false means merchant mode.
            String userType = SettingSPUtils.getInstance().getIsUserLogin()?"用户":"商户";
            setting_chat_login.setRightString(userType);
        }

        setting_chat_login.setOnClickListener(view -> {
            // Bottom sheet offering the two login modes. The switch cases use the same strings as
            // the two added items.
            BottomSheet.BottomListSheetBuilder builder = new BottomSheet.BottomListSheetBuilder(SettingActivity.this);


                builder.setTitle("切换登录账号");
                builder.setIsCenter(true);
                builder.addItem("用户");
                builder.addItem("商户");
                builder.setOnSheetItemClickListener((dialog, itemView, position, tag) -> {
                    dialog.dismiss();
                    switch (tag) {
                        case "用户":
                            // If the chosen mode is already active, the handler warns and returns
                            // without re-logging in.
                            if (SettingSPUtils.getInstance().getIsUserLogin()){
                                XToastUtils.warning("当前已是用户登录");
                                return;
                            }
                            mLoadingDialog.show();
                            // The mode flag and row label change before reLogin runs. Both isTrue
                            // and isFalse only dismiss the spinner, so the new mode stays set
                            // either way.
                            SettingSPUtils.getInstance().setIsUserLogin(true);
                            setting_chat_login.setRightString("用户");
                            Utils.reLogin(new BooleanCallback() {
                                @Override
                                public void isTrue() {
                                    mLoadingDialog.dismiss();
                                }

                                @Override
                                public void isFalse() {
                                    mLoadingDialog.dismiss();
                                }
                            });
                            break;
                        case "商户":
                            // Mirror of the user case: a false flag means merchant mode is already
                            // active.
                            if (!SettingSPUtils.getInstance().getIsUserLogin()){
                                XToastUtils.warning("当前已是商户登录");
                                return;
                            }
                            mLoadingDialog.show();
                            // Switches to merchant mode and re-logs in, with the same spinner
                            // handling as the user case.
                            SettingSPUtils.getInstance().setIsUserLogin(false);
                            setting_chat_login.setRightString("商户");
                            Utils.reLogin(new BooleanCallback() {
                                @Override
                                public void isTrue() {
                                    mLoadingDialog.dismiss();
                                }

                                @Override
                                public void isFalse() {
                                    mLoadingDialog.dismiss();
                                }
                            });
                            break;
                    }
                });

            builder.build().show();


        });
        setting_exit.setOnClickListener(view -> {
            // Logout runs in order: clear the login flags, remove the cached user, user and token
            // entries, disconnect chat, wipe the "config" and "moment" preferences and cookies,
            // then close the dialog and this screen.
            DialogInterface.OnClickListener listener = (dialog, which) -> {
                SettingSPUtils.getInstance().setIsLogin(false);
                SettingSPUtils.getInstance().setIsWeChatLogin(false);
                SharedPreferencesUtils.clear("user_info");
                SharedPreferencesUtils.clear("user");
                // Removes the auth header from XHttp's common headers, so later requests are sent
                // without it.
                XHttp.getCommonHeaders().remove("Authorization");
                SharedPreferencesUtils.clear("app_token");
                // Disconnects the chat client held in ChatManagerHolder.
                ChatManagerHolder.gChatManager.disconnect(true, false);
                getSharedPreferences("config", MODE_PRIVATE).edit().clear().apply();
                getSharedPreferences("moment", MODE_PRIVATE).edit().clear().apply();
                OKHttpHelper.clearCookies();
                dialog.dismiss();
                finish();
            };
            // Shows the yes/no dialog. Only the yes button carries the logout listener.
            DialogLoader.getInstance().showConfirmDialog(
                    SettingActivity.this,
                    "是否要退出登录？",
                    getString(R.string.lab_yes),
                    listener,
                    getString(R.string.lab_no)
            );
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only sets the bound text when the WeChat flag is true. Nothing here resets the row when
        // the flag is false.
        if (SettingSPUtils.getInstance().isWeChatLogin()){
            setting_wechat_text.setRightString("已绑定");
        }

    }




}
