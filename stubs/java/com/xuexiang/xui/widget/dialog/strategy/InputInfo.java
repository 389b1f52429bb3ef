package com.xuexiang.xui.widget.dialog.strategy;

/** Stand-in for XUI's InputInfo (not served by any registry): input type and hint of an input dialog. */
public class InputInfo {
    private final int inputType;
    private final String hint;

    public InputInfo(int inputType, String hint) {
        this.inputType = inputType;
        this.hint = hint;
    }

    public int getInputType() {
        return inputType;
    }

    public String getHint() {
        return hint;
    }
}
