package com.xuexiang.xui.widget.imageview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** Stand-in for XUI's RadiusImageView (not served by any registry): a plain image view. */
public class RadiusImageView extends AppCompatImageView {
    /**
     * Shows the image as is, with no rounded corners, circle or border as XUI's RadiusImageView
     * draws.
     */
    public RadiusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
