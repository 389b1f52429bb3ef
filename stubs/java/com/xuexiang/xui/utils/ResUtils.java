package com.xuexiang.xui.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

/** Stand-in for XUI's ResUtils (not served by any registry). */
public final class ResUtils {
    private ResUtils() {
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    /**
     * Internal helper of the stand-in views (they declare no styleables): the value of the XML
     * attribute with this local name, in any namespace, a literal or a string resource; else null.
     */
    public static String getAttrString(Context context, AttributeSet attrs, String name) {
        if (attrs == null) return null;
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String n = attrs.getAttributeName(i);
            if (!name.equals(n) && (n == null || !n.endsWith(":" + name))) continue;
            int res = attrs.getAttributeResourceValue(i, 0);
            return res != 0 ? context.getString(res) : attrs.getAttributeValue(i);
        }
        return null;
    }
}
