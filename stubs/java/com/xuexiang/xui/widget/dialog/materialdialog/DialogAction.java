package com.xuexiang.xui.widget.dialog.materialdialog;

/** Stand-in for XUI's DialogAction (not served by any registry): which dialog button was pressed. */
public enum DialogAction {
    POSITIVE, NEUTRAL, NEGATIVE
}
