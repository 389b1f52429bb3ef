/*
 * Binds each string of the list into the item_text view of an item_text row. Every row uses that
 * one layout whatever the view type.
 */
package com.zendanor.app.adapter;

import androidx.annotation.NonNull;

import com.zendanor.app.R;
import com.xuexiang.xui.adapter.recyclerview.BaseRecyclerAdapter;
import com.xuexiang.xui.adapter.recyclerview.RecyclerViewHolder;

/**
 * A list of plain texts, one row each.
 */
public class StringAdapter extends BaseRecyclerAdapter<String> {

    @Override
    protected void bindData(@NonNull RecyclerViewHolder holder, int position, String item) {
        holder.text(R.id.item_text, item);
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return R.layout.item_text;
    }
}
