/*
 * Shows a confirm dialog as its own activity so that it can be raised from code that holds no
 * activity. show() puts the message into the intent, onCreate reads it back, with a default when
 * it is empty, and opens the dialog. Any dismissal of the dialog finishes the activity.
 */
package com.zendanor.app.utils.update;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.xuexiang.xui.widget.dialog.DialogLoader;
import com.xuexiang.xupdate.XUpdate;

/**
 * 错误提示界面
 *
 */
public class UpdateTipDialog extends AppCompatActivity implements DialogInterface.OnDismissListener {

    public static final String KEY_CONTENT = "com.xuexiang.xuidemo.utils.update.KEY_CONTENT";

    public static void show(String message) {
        Intent intent = new Intent(XUpdate.getContext(), UpdateTipDialog.class);
        intent.putExtra(KEY_CONTENT, message);
        // The context comes from XUpdate and may not be an activity, and Android needs this flag
        // to start an activity from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        XUpdate.getContext().startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String content = getIntent().getStringExtra(KEY_CONTENT);
        // A null or empty extra, such as show("") or a launch without the key, falls back to the
        // default message.
        if (TextUtils.isEmpty(content)) {
            content = "下载失败，请稍后再试！";
        }
        DialogLoader.getInstance().showConfirmDialog(
                this,
                content,
                "确认",
                (dialog, which) -> dialog.dismiss(),
                "取消"
        ).setOnDismissListener(this);
    }

    /**
     * Both buttons and a back press dismiss the dialog, so this is the one place where the
     * otherwise empty activity closes.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        finish();
    }
}
