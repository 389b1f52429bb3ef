/*
 * Adds only a code constructor to ScrollView; with no (Context, AttributeSet) constructor it
 * cannot be inflated from XML.
 */
package com.zendanor.app.widget;

import android.content.Context;
import android.widget.ScrollView;

/**
 * ScrollView built in code; the spec dialogs move their option rows into one when the rows grow
 * taller than the screen allows.
 */
public class XScrollView extends ScrollView {

    public XScrollView(Context context) {
        super(context);
    }
}
