/*
 * Binds each saved-product record to a row that shows the product together with its merchant. Both
 * come from the record's nested "product" object and that object's own "merchant" object. The row
 * has two tap targets. A button opens the merchant's shop, or the login screen when logged out.
 * The row itself opens the product detail screen, with the ids, picture URLs and address passed as
 * intent extras. There is no null branch as in the merchant list, so every record must carry both
 * objects.
 */
package com.zendanor.app.ui.mine.adapter;

import android.content.Intent;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zendanor.app.utils.SettingSPUtils;
import com.google.gson.JsonObject;
import com.zendanor.app.R;
import com.zendanor.app.activity.LoginActivity;
import com.zendanor.app.ui.home.activity.GoodsDetailActivity;
import com.zendanor.app.ui.shop.activity.ShopActivity;
import com.xuexiang.xui.adapter.recyclerview.BaseRecyclerAdapter;
import com.xuexiang.xui.adapter.recyclerview.RecyclerViewHolder;
import com.xuexiang.xutil.app.ActivityUtils;

public class CollectProductAdapter extends BaseRecyclerAdapter<JsonObject> {
    @Override
    protected void bindData(RecyclerViewHolder holder, int position, JsonObject item) {
        // Both "product" and product.merchant must be JSON objects, because getAsJsonObject throws
        // IllegalStateException on a JSON null or on any other non-object value.
        JsonObject product = item.get("product").getAsJsonObject();
        JsonObject merchant = product.get("merchant").getAsJsonObject();
        // The merchant's mname, maddress, mpic and mid and the product's pName, pDesc, pSurfacePic
        // and pId are all read as primitives, and any missing key throws.
        holder.text(R.id.item_collect_product_mch_name, merchant.get("mname").getAsString());
        holder.text(R.id.item_collect_product_mch_address, "地址:" + merchant.get("maddress").getAsString());
        holder.text(R.id.item_collect_product_good_name, product.get("pName").getAsString());
        holder.text(R.id.item_collect_product_desc, product.get("pDesc").getAsString());
        ImageView mch_img = holder.findViewById(R.id.item_collect_product_mch_img);
        Glide.with(mch_img.getContext()).load(merchant.get("mpic").getAsString()).into(mch_img);
        // There are two separate loads: the merchant picture goes to the small image and the
        // product surface picture to the goods image.
        ImageView good_img = holder.findViewById(R.id.item_collect_product_good_img);
        Glide.with(good_img.getContext()).load(product.get("pSurfacePic").getAsString()).into(good_img);
        // Only the shop button is gated on login; the product detail screen below opens without
        // any login check.
        holder.findViewById(R.id.item_collect_product_btn).setOnClickListener(v -> {
            if (!SettingSPUtils.getInstance().isLogin()) {
                ActivityUtils.startActivity(LoginActivity.class);
                return;
            }
            ActivityUtils.startActivity(ShopActivity.class, "mId", merchant.get("mid").getAsInt());
        });
        holder.findViewById(R.id.item_collect_product).setOnClickListener(v -> {
            // The context comes from the row view at click time, so the detail screen is started
            // from whatever screen currently hosts the list.
            Intent intent = new Intent(holder.findViewById(R.id.item_collect_product).getContext(), GoodsDetailActivity.class);
            intent.putExtra("pId", product.get("pId").getAsInt());
            // "mPic" and "imgUrl" repeat the same URLs already loaded into this row's two images,
            // and "address" repeats the merchant address without its prefix.
            intent.putExtra("mPic", merchant.get("mpic").getAsString());
            intent.putExtra("distance", "");
            intent.putExtra("address", merchant.get("maddress").getAsString());
            intent.putExtra("imgUrl", product.get("pSurfacePic").getAsString());
            holder.findViewById(R.id.item_collect_product).getContext().startActivity(intent);
        });
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return R.layout.item_collect_product_layout;
    }
}
