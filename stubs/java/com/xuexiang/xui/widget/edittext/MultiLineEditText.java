package com.xuexiang.xui.widget.edittext;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xuexiang.xui.utils.ResUtils;

/**
 * Stand-in for XUI's MultiLineEditText (not served by any registry): a multi-line input with a
 * character count below it. Hint and limit come from the XML attributes mlet_hintText and
 * mlet_maxCount (default 240).
 */
public class MultiLineEditText extends LinearLayout {
    private final EditText edit;

    public MultiLineEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        String max = ResUtils.getAttrString(context, attrs, "mlet_maxCount");
        final int maxCount = max != null && max.matches("\\d+") ? Integer.parseInt(max) : 240;
        edit = new EditText(context);
        edit.setHint(ResUtils.getAttrString(context, attrs, "mlet_hintText"));
        edit.setGravity(Gravity.TOP | Gravity.START);
        edit.setMinLines(3);
        edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxCount)});
        addView(edit, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        final TextView count = new TextView(context);
        count.setGravity(Gravity.END);
        count.setText("0/" + maxCount);
        addView(count, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int c, int a) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int b, int c) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                count.setText(s.length() + "/" + maxCount);
            }
        });
    }

    public String getContentText() {
        return edit.getText().toString();
    }
}
