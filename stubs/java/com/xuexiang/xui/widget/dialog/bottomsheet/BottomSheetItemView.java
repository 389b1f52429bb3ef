package com.xuexiang.xui.widget.dialog.bottomsheet;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Stand-in for XUI's BottomSheetItemView (not served by any registry): an icon over a label; its tag is the item's tag. */
public class BottomSheetItemView extends LinearLayout {
    public BottomSheetItemView(Context context, int imageRes, CharSequence text, Object tag) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        ImageView icon = new ImageView(context);
        if (imageRes != 0) icon.setImageResource(imageRes);
        addView(icon);
        TextView label = new TextView(context);
        label.setText(text);
        label.setGravity(Gravity.CENTER);
        addView(label);
        setTag(tag);
    }
}
