package com.xuexiang.xui.widget.dialog.materialdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Stand-in for XUI's MaterialDialog (XUI's own fork; not served by any registry): a dialog built in
 * code with an optional icon, title, content, input field or progress bar, and positive / negative
 * buttons that call back and then (unless autoDismiss is off) close it.
 */
public class MaterialDialog extends Dialog {
    private final Builder b;
    private EditText input;
    private TextView inputCounter;
    private ProgressBar progressBar;
    private TextView progressText;
    private TextView positiveButton;

    MaterialDialog(Builder builder) {
        super(builder.context);
        b = builder;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context c = b.context;
        int pad = dp(20);
        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, dp(8));
        if (b.title != null || b.iconRes != 0) {
            LinearLayout head = new LinearLayout(c);
            head.setGravity(Gravity.CENTER_VERTICAL);
            if (b.iconRes != 0) {
                ImageView icon = new ImageView(c);
                icon.setImageResource(b.iconRes);
                head.addView(icon, new LinearLayout.LayoutParams(dp(32), dp(32)));
            }
            TextView title = new TextView(c);
            title.setText(b.title);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            title.setTextColor(0xFF333333);
            title.setPadding(b.iconRes != 0 ? dp(8) : 0, 0, 0, 0);
            head.addView(title);
            root.addView(head);
        }
        if (b.content != null) {
            TextView content = new TextView(c);
            content.setText(b.content);
            content.setGravity(b.contentGravity.gravity);
            content.setPadding(0, dp(12), 0, 0);
            root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (b.inputCallback != null) addInput(root);
        if (b.hasProgress) addProgress(root);
        LinearLayout buttons = new LinearLayout(c);
        buttons.setGravity(Gravity.END);
        buttons.setPadding(0, dp(12), 0, 0);
        if (b.negativeText != null) buttons.addView(button(b.negativeText, DialogAction.NEGATIVE, b.onNegative));
        if (b.positiveText != null) {
            positiveButton = button(b.positiveText, DialogAction.POSITIVE, b.onPositive);
            buttons.addView(positiveButton);
        }
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        setCancelable(b.cancelable);
        if (b.cancelListener != null) setOnCancelListener(b.cancelListener);
        if (input != null) checkInput();
    }

    private int dp(int v) {
        return (int) (v * b.context.getResources().getDisplayMetrics().density);
    }

    private void addInput(LinearLayout root) {
        input = new EditText(b.context);
        input.setInputType(b.inputType);
        input.setHint(b.inputHint);
        input.setText(b.inputPrefill);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int st, int c, int a) {
            }

            @Override
            public void onTextChanged(CharSequence s, int st, int be, int c) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkInput();
            }
        });
        root.addView(input, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (b.inputMax > 0) {
            inputCounter = new TextView(b.context);
            inputCounter.setGravity(Gravity.END);
            root.addView(inputCounter, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * The positive button is enabled only for an input that is allowed (empty or within the range);
     * with a maximum, the counter "length/max" below the input turns red while it is not.
     */
    private void checkInput() {
        if (positiveButton == null) return;
        int n = input.getText().length();
        boolean ok = n == 0 ? b.allowEmptyInput : (n >= b.inputMin && (b.inputMax <= 0 || n <= b.inputMax));
        if (inputCounter != null) {
            inputCounter.setText(n + "/" + b.inputMax);
            inputCounter.setTextColor(ok ? 0xFF999999 : 0xFFFF5722);
        }
        positiveButton.setEnabled(ok);
        positiveButton.setAlpha(ok ? 1f : 0.4f);
    }

    private void addProgress(LinearLayout root) {
        progressBar = new ProgressBar(b.context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setIndeterminate(b.progressIndeterminate);
        progressBar.setMax(b.progressMax);
        root.addView(progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (b.progressShowMinMax) {
            progressText = new TextView(b.context);
            progressText.setGravity(Gravity.END);
            root.addView(progressText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            updateProgressText();
        }
    }

    private TextView button(CharSequence text, final DialogAction action, final SingleButtonCallback callback) {
        TextView v = new TextView(b.context);
        v.setText(text);
        v.setTextColor(action == DialogAction.POSITIVE ? 0xFF299EE3 : 0xFF666666);
        v.setPadding(dp(16), dp(10), dp(16), dp(10));
        v.setOnClickListener(view -> {
            if (callback != null) callback.onClick(this, action);
            if (action == DialogAction.POSITIVE && input != null) b.inputCallback.onInput(this, input.getText());
            if (b.autoDismiss) dismiss();
        });
        return v;
    }

    public EditText getInputEditText() {
        return input;
    }

    public void setMaxProgress(final int max) {
        onMain(() -> {
            if (progressBar == null) return;
            progressBar.setMax(max);
            updateProgressText();
        });
    }

    public void setProgress(final int progress) {
        onMain(() -> {
            if (progressBar == null) return;
            progressBar.setProgress(progress);
            updateProgressText();
        });
    }

    private void updateProgressText() {
        if (progressText != null) progressText.setText(progressBar.getProgress() + "/" + progressBar.getMax());
    }

    private static void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else new Handler(Looper.getMainLooper()).post(r);
    }

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    public interface InputCallback {
        void onInput(MaterialDialog dialog, CharSequence input);
    }

    public static class Builder {
        final Context context;
        CharSequence title, content, positiveText, negativeText, inputHint, inputPrefill;
        int iconRes, inputType = android.text.InputType.TYPE_CLASS_TEXT, inputMin, inputMax, progressMax;
        SingleButtonCallback onPositive, onNegative;
        InputCallback inputCallback;
        boolean allowEmptyInput = true, hasProgress, progressIndeterminate, progressShowMinMax;
        boolean cancelable = true, autoDismiss = true;
        GravityEnum contentGravity = GravityEnum.START;
        DialogInterface.OnCancelListener cancelListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder title(int titleRes) {
            return title(context.getText(titleRes));
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder contentGravity(GravityEnum gravity) {
            contentGravity = gravity;
            return this;
        }

        public Builder iconRes(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public Builder positiveText(CharSequence text) {
            positiveText = text;
            return this;
        }

        public Builder positiveText(int textRes) {
            return positiveText(context.getText(textRes));
        }

        public Builder negativeText(CharSequence text) {
            negativeText = text;
            return this;
        }

        public Builder negativeText(int textRes) {
            return negativeText(context.getText(textRes));
        }

        public Builder onPositive(SingleButtonCallback callback) {
            onPositive = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            onNegative = callback;
            return this;
        }

        /** A horizontal progress bar (with "progress/max" text when showMinMax). */
        public Builder progress(boolean indeterminate, int max, boolean showMinMax) {
            hasProgress = true;
            progressIndeterminate = indeterminate;
            progressMax = max;
            progressShowMinMax = showMinMax;
            return this;
        }

        public Builder cancelListener(DialogInterface.OnCancelListener listener) {
            cancelListener = listener;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** Whether a button click closes the dialog after its callback (default true). */
        public Builder autoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        public Builder inputType(int type) {
            inputType = type;
            return this;
        }

        /** An input field; the callback gets its text when the positive button is pressed. */
        public Builder input(CharSequence hint, CharSequence prefill, boolean allowEmpty, InputCallback callback) {
            inputHint = hint;
            inputPrefill = prefill;
            allowEmptyInput = allowEmpty;
            inputCallback = callback;
            return this;
        }

        /** Allowed input length; max <= 0 means no upper limit. */
        public Builder inputRange(int min, int max) {
            inputMin = min;
            inputMax = max;
            if (min > 0) allowEmptyInput = false;
            return this;
        }

        public MaterialDialog show() {
            MaterialDialog d = new MaterialDialog(this);
            d.show();
            return d;
        }
    }
}
