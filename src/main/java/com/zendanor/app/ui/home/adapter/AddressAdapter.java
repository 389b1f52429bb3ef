/*
 * Binds address records to rows that show the name's first character, the name, the phone, the
 * address followed by its code, and a default marker. The edit button opens AddressEditActivity
 * with type "edit" and the item as Gson JSON under "address". Tapping a row whose item is marked
 * as choosable writes the same JSON to the "address" preference and finishes the host activity.
 * The screen that opened the list can then read the choice back from preferences.
 */
package com.zendanor.app.ui.home.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;

import com.zendanor.app.bean.Address;
import com.zendanor.app.utils.SharedPreferencesUtils;
import com.google.gson.Gson;
import com.zendanor.app.R;
import com.zendanor.app.ui.home.activity.AddressEditActivity;
import com.xuexiang.xui.adapter.recyclerview.BaseRecyclerAdapter;
import com.xuexiang.xui.adapter.recyclerview.RecyclerViewHolder;

public class AddressAdapter extends BaseRecyclerAdapter<Address> {

    /**
     * Kept only so that a row tap can close the list screen after an address is picked.
     */
    private Activity activity;

    public AddressAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void bindData(@NonNull RecyclerViewHolder holder, int position, Address item) {
        holder.text(R.id.item_address_head, item.getName().substring(0, 1));
        holder.text(R.id.item_address_name, item.getName());
        holder.text(R.id.item_address_phone, item.getTel());
        holder.text(R.id.item_address_address, item.getAddress() + " " + item.getCode());

        // 判断是否为默认
        if (item.isDefault()) {
            // Both branches set the visibility because rows are reused. GONE, unlike INVISIBLE,
            // also frees the space the marker takes.
            holder.findViewById(R.id.item_address_default).setVisibility(View.VISIBLE);
        } else {
            holder.findViewById(R.id.item_address_default).setVisibility(View.GONE);
        }

        holder.findViewById(R.id.item_address_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(holder.getContext(), AddressEditActivity.class);
                intent.putExtra("type", "edit");
                intent.putExtra("address", new Gson().toJson(item));
                holder.getContext().startActivity(intent);
            }
        });

        holder.findViewById(R.id.item_address_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Items not marked as choosable ignore row taps, so the list then serves only for
                // browsing and editing.
                if (item.isChoose()) {
                    SharedPreferencesUtils.setParam("address", new Gson().toJson(item));
                    activity.finish();
                }
            }
        });
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return R.layout.item_address_layout;
    }
}
