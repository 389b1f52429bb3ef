package com.xuexiang.xui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.xuexiang.xui.widget.dialog.materialdialog.MaterialDialog;
import com.xuexiang.xui.widget.dialog.strategy.InputCallback;
import com.xuexiang.xui.widget.dialog.strategy.InputInfo;

/** Stand-in for XUI's DialogLoader (not served by any registry): confirm and input dialogs built on MaterialDialog. */
public final class DialogLoader {
    private static final DialogLoader INSTANCE = new DialogLoader();

    private DialogLoader() {
    }

    public static DialogLoader getInstance() {
        return INSTANCE;
    }

    /** Shows content with a submit and a cancel button; either closes it, submit first calls the listener. */
    public Dialog showConfirmDialog(Context context, String content, String submitText,
                                    final DialogInterface.OnClickListener submitListener, String cancelText) {
        return new MaterialDialog.Builder(context)
                .content(content)
                .positiveText(submitText)
                .onPositive((d, w) -> {
                    if (submitListener != null) submitListener.onClick(d, DialogInterface.BUTTON_POSITIVE);
                })
                .negativeText(cancelText)
                .show();
    }

    /** Shows an input dialog; the buttons only call their listeners, which close it themselves. */
    public Dialog showInputDialog(Context context, int iconRes, String title, String content, InputInfo inputInfo,
                                  final InputCallback inputCallback, String submitText,
                                  final DialogInterface.OnClickListener submitListener, String cancelText,
                                  final DialogInterface.OnClickListener cancelListener) {
        return new MaterialDialog.Builder(context)
                .iconRes(iconRes)
                .title(title)
                .content(content)
                .inputType(inputInfo.getInputType())
                .input(inputInfo.getHint(), "", true, (d, input) -> {
                    if (inputCallback != null) inputCallback.onInput(d, input);
                })
                .positiveText(submitText)
                .onPositive((d, w) -> {
                    if (submitListener != null) submitListener.onClick(d, DialogInterface.BUTTON_POSITIVE);
                })
                .negativeText(cancelText)
                .onNegative((d, w) -> {
                    if (cancelListener != null) cancelListener.onClick(d, DialogInterface.BUTTON_NEGATIVE);
                    else d.dismiss();
                })
                .autoDismiss(false)
                .show();
    }
}
