package com.xuexiang.xui.widget.edittext.materialedittext;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.xuexiang.xui.utils.ResUtils;

/**
 * Stand-in for XUI's MaterialEditText (not served by any registry): an EditText whose validator is
 * the regular expression of the XML attribute met_regexp, with met_errorMessage as its error text.
 */
public class MaterialEditText extends AppCompatEditText {
    private final String regexp;
    private final String errorMessage;

    public MaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        regexp = ResUtils.getAttrString(context, attrs, "met_regexp");
        String msg = ResUtils.getAttrString(context, attrs, "met_errorMessage");
        errorMessage = msg != null ? msg : "输入不正确";
    }

    /** Applies the validator; shows the error and returns false when the text does not match. */
    public boolean validate() {
        boolean ok = regexp == null || getEditValue().matches(regexp);
        setError(ok ? null : errorMessage);
        return ok;
    }

    public String getEditValue() {
        return getText() != null ? getText().toString() : "";
    }
}
