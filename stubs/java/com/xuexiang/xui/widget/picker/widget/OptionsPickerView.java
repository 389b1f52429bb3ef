package com.xuexiang.xui.widget.picker.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.xuexiang.xui.widget.picker.wheelview.interfaces.IPickerViewData;
import com.xuexiang.xui.widget.picker.widget.builder.OptionsPickerBuilder;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for XUI's OptionsPickerView (not served by any registry): a bottom dialog with up to three
 * linked wheels (NumberPickers); "确定" reports the three positions to the builder's listener.
 */
public class OptionsPickerView<T> {
    private final OptionsPickerBuilder b;
    private final NumberPicker[] wheels = new NumberPicker[3];
    private List<T> items1 = Collections.emptyList();
    private List<List<T>> items2;
    private List<List<List<T>>> items3;

    public OptionsPickerView(OptionsPickerBuilder builder) {
        b = builder;
    }

    public void setPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        items1 = options1 != null ? options1 : Collections.<T>emptyList();
        items2 = options2;
        items3 = options3;
    }

    public void show() {
        final Context c = b.context;
        final Dialog dialog = new Dialog(c);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        LinearLayout bar = new LinearLayout(c);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = new TextView(c);
        title.setText(b.title);
        title.setGravity(Gravity.CENTER);
        Button ok = new Button(c);
        // There is no cancel button as in XUI's picker; the dialog closes on confirm, the back key
        // or a tap outside it.
        ok.setText("确定");
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(ok);
        root.addView(bar);
        LinearLayout row = new LinearLayout(c);
        for (int i = 0; i < 3; i++) {
            NumberPicker p = new NumberPicker(c);
            p.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            // Text colour and size are applied only from Android 10 on, where NumberPicker has
            // setters; XUI's wheels take them on every version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                p.setTextColor(b.textColorCenter);
                p.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, b.textSizeSp, c.getResources().getDisplayMetrics()));
            }
            wheels[i] = p;
            row.addView(p, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(row);
        fill(0, items1, b.option1);
        fill(1, level2(), b.option2);
        fill(2, level3(), b.option3);
        wheels[0].setOnValueChangedListener((p, o, n) -> {
            fill(1, level2(), 0);
            fill(2, level3(), 0);
        });
        wheels[1].setOnValueChangedListener((p, o, n) -> fill(2, level3(), 0));
        ok.setOnClickListener(v -> {
            boolean keep = b.listener != null
                    && b.listener.onOptionsSelect(v, wheels[0].getValue(), wheels[1].getValue(), wheels[2].getValue());
            if (!keep) dialog.dismiss();
        });
        dialog.setContentView(root);
        Window w = dialog.getWindow();
        if (w != null) {
            w.setGravity(Gravity.BOTTOM);
            w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    private List<T> level2() {
        int i = wheels[0].getValue();
        return items2 != null && i < items2.size() ? items2.get(i) : null;
    }

    private List<T> level3() {
        int i = wheels[0].getValue(), j = wheels[1].getValue();
        return items3 != null && i < items3.size() && j < items3.get(i).size() ? items3.get(i).get(j) : null;
    }

    /** Shows list on wheel k at position; a wheel with no list is hidden. */
    private void fill(int k, List<T> list, int position) {
        NumberPicker p = wheels[k];
        p.setVisibility(list == null ? NumberPicker.GONE : NumberPicker.VISIBLE);
        String[] texts = new String[list == null || list.isEmpty() ? 1 : list.size()];
        texts[0] = "";
        for (int i = 0; list != null && i < list.size(); i++) {
            T t = list.get(i);
            texts[i] = t instanceof IPickerViewData ? ((IPickerViewData) t).getPickerViewText() : String.valueOf(t);
        }
        p.setDisplayedValues(null);
        p.setMinValue(0);
        p.setMaxValue(texts.length - 1);
        p.setDisplayedValues(texts);
        p.setValue(Math.max(0, Math.min(position, texts.length - 1)));
    }
}
