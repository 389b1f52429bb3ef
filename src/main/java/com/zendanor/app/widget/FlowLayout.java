/*
 * Adds only a code-only constructor to the base FlowLayout. Since nothing here calls setLimit,
 * limit stays false and every row is shown.
 */
package com.zendanor.app.widget;

import android.content.Context;

/**
 * Wrapping row layout for the spec chips of the bottom dialogs. Children go left to right and wrap
 * to a new row when the width runs out; their MarginLayoutParams margins are honoured. The row
 * logic lives in the tag layout's base class.
 */
public class FlowLayout extends com.zendanor.app.widget.flowlayout.FlowLayout {

    public FlowLayout(Context context) {
        super(context);
    }
}
