package com.xuexiang.xui.widget.picker.wheelview.interfaces;

/** Stand-in for XUI's IPickerViewData (not served by any registry): the text a picker shows for an item. */
public interface IPickerViewData {
    String getPickerViewText();
}
