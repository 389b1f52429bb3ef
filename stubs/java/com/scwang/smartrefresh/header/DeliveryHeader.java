/** Stand-in for SmartRefreshLayout's DeliveryHeader (not served by any registry): a plain header that shows "刷新" while the content is pulled; no art. */
package com.scwang.smartrefresh.header;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

public class DeliveryHeader extends FrameLayout implements RefreshHeader {

    public DeliveryHeader(Context context) {
        super(context);
        TextView word = new TextView(context);
        word.setText("刷新");
        addView(word, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
