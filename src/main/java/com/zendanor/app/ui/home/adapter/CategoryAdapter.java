/*
 * Binds a list of Category beans to the shared single-text item layout, giving one sub-category
 * name per grid cell.
 */
package com.zendanor.app.ui.home.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zendanor.app.R;
import com.zendanor.app.bean.Category;

import java.util.List;

/**
 * A category's sub-category grid: one cell with the sub-category's name each.
 */
public class CategoryAdapter extends ArrayAdapter<Category> {

    public CategoryAdapter(Context context, List<Category> categories) {
        // ArrayAdapter uses this layout and text view id to inflate and recycle each cell.
        super(context, R.layout.item_text, R.id.item_text, categories);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        ((TextView) view.findViewById(R.id.item_text)).setText(getItem(position).getcName());
        return view;
    }
}
