package com.xuexiang.xui.widget.shadow;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/** Stand-in for XUI's ShadowButton (not served by any registry): a plain button. */
public class ShadowButton extends AppCompatButton {
    public ShadowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
