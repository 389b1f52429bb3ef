/*
 * Shows label/value pairs, one row per JSONObject, using its "label" and "value" keys.
 */
package com.zendanor.app.ui.home.adapter;

import androidx.annotation.NonNull;

import com.zendanor.app.R;
import com.xuexiang.xui.adapter.recyclerview.BaseRecyclerAdapter;
import com.xuexiang.xui.adapter.recyclerview.RecyclerViewHolder;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsInfoItemAdapter extends BaseRecyclerAdapter<JSONObject> {

    @Override
    protected void bindData(@NonNull RecyclerViewHolder holder, int position, JSONObject item) {
        // If "label" is absent, getString throws before the value is set, so the row keeps its
        // earlier texts and the stack trace is only printed.
        try {
            holder.text(R.id.goods_info_item_title, item.getString("label"));
            holder.text(R.id.goods_info_item_info, item.getString("value"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return R.layout.item_goods_info_layout;
    }
}
