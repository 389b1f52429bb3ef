/*
 * Binds a list of Brand beans to the shared single-text item layout. Each grid cell gets one brand
 * name.
 */
package com.zendanor.app.ui.home.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zendanor.app.R;
import com.zendanor.app.bean.Brand;

import java.util.List;

/**
 * The home page's brand grid: one cell with the brand's name each.
 */
public class BrandAdapter extends ArrayAdapter<Brand> {

    public BrandAdapter(Context context, List<Brand> brands) {
        // ArrayAdapter inflates and recycles cells from this layout and finds the text view by
        // this id.
        super(context, R.layout.item_text, R.id.item_text, brands);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        ((TextView) view.findViewById(R.id.item_text)).setText(getItem(position).getbName());
        return view;
    }
}
