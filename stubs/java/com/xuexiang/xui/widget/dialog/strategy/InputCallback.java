package com.xuexiang.xui.widget.dialog.strategy;

import android.content.DialogInterface;

/** Stand-in for XUI's InputCallback (not served by any registry): receives an input dialog's text. */
public interface InputCallback {
    void onInput(DialogInterface dialog, CharSequence input);
}
