package com.xuexiang.xqrcode;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for XQRCode's scan screen (not served by any registry): there is no camera here, so it only says so;
 * a tap or Back closes it with RESULT_CANCELED and no data. Needs an activity entry in the app manifest.
 */
public class ScanActivity extends Activity {

    static final String KEY_THEME = "com.xuexiang.xqrcode.theme";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(KEY_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("扫码不可用：没有相机");
        text.setOnClickListener(v -> finish());
        setContentView(text);
    }
}
