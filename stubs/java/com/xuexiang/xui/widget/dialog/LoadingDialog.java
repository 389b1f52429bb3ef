package com.xuexiang.xui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** Stand-in for XUI's LoadingDialog (not served by any registry): a spinner with an optional message (its title). */
public class LoadingDialog extends Dialog {
    private final TextView message;
    private final ProgressBar spinner;

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(pad, pad, pad, pad);
        spinner = new ProgressBar(context);
        message = new TextView(context);
        message.setVisibility(View.GONE);
        root.addView(spinner);
        root.addView(message);
        setContentView(root);
    }

    /** Size of the spinner as a fraction of its normal size. */
    public LoadingDialog setIconScale(float scale) {
        spinner.setScaleX(scale * 2);
        spinner.setScaleY(scale * 2);
        return this;
    }

    /** The platform spinner has a fixed speed; kept for the callers. */
    public LoadingDialog setLoadingSpeed(int speed) {
        return this;
    }

    @Override
    public void setTitle(CharSequence title) {
        message.setText(title);
        message.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }
}
