package com.xuexiang.xui.widget.textview.supertextview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xuexiang.xui.utils.DensityUtils;
import com.xuexiang.xui.utils.ResUtils;

/**
 * Stand-in for XUI's SuperTextView (not served by any registry): a row with left-top and left texts,
 * a right text and a right check box (shown once the check box is used). Texts may come from the XML
 * attributes stv_leftTopString, stv_leftString and stv_rightString.
 */
public class SuperTextView extends RelativeLayout {
    private final TextView leftTop;
    private final TextView left;
    private final TextView right;
    private final CheckBox checkBox;

    public SuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = DensityUtils.dp2px(context, 12);
        setPadding(pad, pad, pad, pad);
        LinearLayout leftBox = new LinearLayout(context);
        leftBox.setOrientation(LinearLayout.VERTICAL);
        leftTop = text(context, ResUtils.getAttrString(context, attrs, "stv_leftTopString"), 0xFF333333);
        left = text(context, ResUtils.getAttrString(context, attrs, "stv_leftString"), 0xFF333333);
        leftBox.addView(leftTop);
        leftBox.addView(left);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_START);
        lp.addRule(CENTER_VERTICAL);
        addView(leftBox, lp);
        LinearLayout rightBox = new LinearLayout(context);
        rightBox.setGravity(Gravity.CENTER_VERTICAL);
        right = text(context, ResUtils.getAttrString(context, attrs, "stv_rightString"), 0xFF999999);
        checkBox = new CheckBox(context);
        checkBox.setVisibility(GONE);
        rightBox.addView(right);
        rightBox.addView(checkBox);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_END);
        lp.addRule(CENTER_VERTICAL);
        addView(rightBox, lp);
    }

    private static TextView text(Context context, String s, int color) {
        TextView tv = new TextView(context);
        tv.setText(s);
        tv.setTextColor(color);
        tv.setVisibility(s == null ? GONE : VISIBLE);
        return tv;
    }

    public SuperTextView setRightString(CharSequence s) {
        right.setText(s);
        right.setVisibility(VISIBLE);
        return this;
    }

    public String getLeftTopString() {
        return leftTop.getText().toString();
    }

    public SuperTextView setCheckBoxChecked(boolean checked) {
        checkBox.setVisibility(VISIBLE);
        checkBox.setChecked(checked);
        return this;
    }

    public SuperTextView setCheckBoxCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        checkBox.setVisibility(VISIBLE);
        checkBox.setOnCheckedChangeListener(listener);
        return this;
    }

    /** A click anywhere on the row calls the listener with this view. */
    public SuperTextView setOnSuperTextViewClickListener(final OnSuperTextViewClickListener listener) {
        setOnClickListener(v -> listener.onClick(SuperTextView.this));
        return this;
    }

    public interface OnSuperTextViewClickListener {
        void onClick(SuperTextView superTextView);
    }
}
