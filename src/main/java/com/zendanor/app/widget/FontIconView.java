/*
 * TextView subclass with the code and XML-inflation constructors only. It adds no drawing or
 * typeface logic, so glyphs render in whatever font the TextView already has.
 */
package com.zendanor.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView for icon glyphs that callers set from string resources. The project ships no icon font,
 * so the glyph is drawn with the default typeface.
 */
public class FontIconView extends TextView {

    public FontIconView(Context context) {
        super(context);
    }

    public FontIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
