/*
 * Lets a user submit free-text feedback. Tapping the button checks that the user is logged in and
 * that the text is not blank. It then sends the text with the user id as a JSON body, and on
 * success shows a toast and closes the screen.
 */
package com.zendanor.app.ui.mine.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zendanor.app.bean.UserInfo;
import com.zendanor.app.utils.BeanData;
import com.zendanor.app.utils.SettingSPUtils;
import com.zendanor.app.utils.XToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zendanor.app.R;
import com.zendanor.app.activity.LoginActivity;
import com.xuexiang.xhttp2.XHttp;
import com.xuexiang.xhttp2.callback.SimpleCallBack;
import com.xuexiang.xhttp2.exception.ApiException;
import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.edittext.MultiLineEditText;
import com.xuexiang.xutil.app.ActivityUtils;

public class MessageActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        TitleBar titleBar = findViewById(R.id.message_titlebar);
        titleBar.setLeftClickListener(view -> finish());
        MultiLineEditText stvName = findViewById(R.id.stv_name);
        // The login check comes first, so a logged-out user is sent to LoginActivity and nothing
        // is submitted, even when text was entered.
        findViewById(R.id.message_btn).setOnClickListener(view -> {
            if (!SettingSPUtils.getInstance().isLogin()) {
                ActivityUtils.startActivity(LoginActivity.class);
                return;
            }
            // Text made only of whitespace counts as empty and shows an error toast instead of
            // sending a request.
            if (stvName.getContentText().trim().isEmpty()) {
                XToastUtils.error("请输入内容");
                return;
            }
            UserInfo userInfo = BeanData.getUserInfo();
            JsonObject params = new JsonObject();
            params.addProperty("uId", userInfo.getUserId());
            // The content is sent as entered, without trimming, so "  hi " keeps its spaces.
            params.addProperty("content", stvName.getContentText());
            XHttp.post("/webapp/suggestions/add").upJson(new Gson().toJson(params)).execute(new SimpleCallBack<String>() {
                @Override
                public void onSuccess(String response) throws Throwable {
                    XToastUtils.success("提交成功,感谢您的反馈");
                    // The activity closes only here, so the screen stays open when the request
                    // fails.
                    finish();
                }

                @Override
                public void onError(ApiException e) {

                }
            });
        });
    }
}
