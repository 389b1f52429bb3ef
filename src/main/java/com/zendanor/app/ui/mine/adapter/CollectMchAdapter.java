/*
 * Binds each saved-merchant JSON record to one row of a collected-merchants list, reading name,
 * address, description and picture from the record's nested "merchant" object. Tapping a filled
 * row opens the shop screen for that merchant's "mid", or the login screen when the user is logged
 * out.
 */
package com.zendanor.app.ui.mine.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zendanor.app.utils.SettingSPUtils;
import com.google.gson.JsonObject;
import com.zendanor.app.R;
import com.zendanor.app.activity.LoginActivity;
import com.zendanor.app.ui.shop.activity.ShopActivity;
import com.xuexiang.xui.adapter.recyclerview.BaseRecyclerAdapter;
import com.xuexiang.xui.adapter.recyclerview.RecyclerViewHolder;
import com.xuexiang.xutil.app.ActivityUtils;

/**
 * Items are Gson JsonObject records, and each must contain a "merchant" key, because a missing key
 * makes get return null and the isJsonNull call then throws.
 */
public class CollectMchAdapter extends BaseRecyclerAdapter<JsonObject> {
    @Override
    protected void bindData(RecyclerViewHolder viewHolder, int position, JsonObject item) {
        // When "merchant" is JSON null, the row is cleared of the texts, image and click handler a
        // recycled view may still hold.
        if (!item.get("merchant").isJsonNull()) {
            // The merchant object must hold mname, maddress, mdescribe, mpic and mid as JSON
            // primitives, since getAsString or getAsInt on a missing key throws a
            // NullPointerException.
            JsonObject merchant = item.get("merchant").getAsJsonObject();
            viewHolder.text(R.id.item_collect_mch_name, merchant.get("mname").getAsString());
            viewHolder.text(R.id.item_collect_mch_address, "地址:" + merchant.get("maddress").getAsString());
            viewHolder.text(R.id.item_collect_mch_desc, merchant.get("mdescribe").getAsString());
            ImageView mch_img = viewHolder.findViewById(R.id.item_collect_mch_img);
            // Glide ties the load to the view's context, and into() replaces any load still
            // pending on this recycled image view.
            Glide.with(mch_img.getContext()).load(merchant.get("mpic").getAsString()).into(mch_img);
            // The lambda captures this row's merchant object, so rebinding the recycled view
            // replaces it with the new merchant's listener.
            viewHolder.findViewById(R.id.item_collect_mch).setOnClickListener(v -> {
                // Login is checked when the row is tapped, not when it is bound, so logging in
                // after the list is shown takes effect without a rebind.
                if (!SettingSPUtils.getInstance().isLogin()) {
                    ActivityUtils.startActivity(LoginActivity.class);
                    return;
                }
                ActivityUtils.startActivity(ShopActivity.class, "mId", merchant.get("mid").getAsInt());
            });
        } else {
            viewHolder.text(R.id.item_collect_mch_name, "");
            viewHolder.text(R.id.item_collect_mch_address, "");
            viewHolder.text(R.id.item_collect_mch_desc, "");
            ImageView mch_img = viewHolder.findViewById(R.id.item_collect_mch_img);
            // clear cancels any pending load on the view and empties the image left over from an
            // earlier row.
            Glide.with(mch_img.getContext()).clear(mch_img);
            viewHolder.findViewById(R.id.item_collect_mch).setOnClickListener(null);
        }
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return R.layout.item_collect_mch_layout;
    }
}
