/*
 * Binds each shop JSON object in the list to a row showing image, name, sales count, a region cut
 * from the address, distance, a navigation button and an optional strip of three products. Rows
 * are filled from raw keys (mpic, mname, monNum, maddress, distance, mlong, mlat, productList).
 * Only the product entries are turned into Goods objects. The navigation button opens MapActivity
 * with the shop's coordinates and address.
 */
package com.zendanor.app.ui.shop.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zendanor.app.bean.Goods;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zendanor.app.R;
import com.zendanor.app.ui.home.activity.MapActivity;
import com.xuexiang.xui.adapter.recyclerview.BaseRecyclerAdapter;
import com.xuexiang.xui.adapter.recyclerview.RecyclerViewHolder;
import com.xuexiang.xui.widget.imageview.ImageLoader;
import com.xuexiang.xui.widget.imageview.RadiusImageView;

import java.util.ArrayList;
import java.util.List;

public class NearShopAdapter extends BaseRecyclerAdapter<JsonObject> {
    /**
     * @return 返回 item布局文件id
     */
    @Override
    protected int getItemLayoutId(int viewType) {
        return R.layout.item_near_shop_layout;
    }

    /**
     * @param holder     RecyclerView的通用ViewHolder
     * @param position   下标
     * @param item       数据实体
     */
    @Override
    protected void bindData(@NonNull RecyclerViewHolder holder, int position, JsonObject item) {
        //商家图标
        RadiusImageView shopImg = holder.findViewById(R.id.near_shop_item_img);
        // mpic may be JSON null, and then no image load is started for this row.
        if (!item.get("mpic").isJsonNull()){
            ImageLoader.get().loadImage(shopImg, item.get("mpic").getAsString());
        }

        //商家标题
        holder.text(R.id.near_shop_item_title, item.get("mname").getAsString());

        //月售
        holder.text(R.id.near_shop_item_sell, "已售" + item.get("monNum").getAsString() + "件");
        //商家地址（地区）
        String[] addr = item.get("maddress").getAsString().split(" ");
        // The address is split on single spaces and the second token is shown when there is one,
        // so "North City Road5" shows "City" while a one-word address shows itself.
        String region = addr[0];
        if (addr.length > 1){
            region = addr[1];
        }
        holder.text(R.id.near_shop_item_address, region);

        //距商家距离
        holder.text(R.id.near_shop_item_distance, String.format("%.2f",item.get("distance").getAsDouble()) + "km");

        //导航
        TextView navigation = holder.findViewById(R.id.near_shop_item_nav);
        // Coordinates and address are read when the button is tapped, not at bind time. Any
        // exception, such as a missing or non-numeric field, is caught and printed, so the tap
        // opens nothing instead of crashing.
        navigation.setOnClickListener(v -> {
            try {
                Intent intent = new Intent(navigation.getContext(), MapActivity.class);
                intent.putExtra("mlong", item.get("mlong").getAsDouble());
                intent.putExtra("mlat", item.get("mlat").getAsDouble());
                intent.putExtra("address", item.get("maddress").getAsString());
                navigation.getContext().startActivity(intent);
            } catch (Exception e){
                e.printStackTrace();
            }
        });

        //商品列表
        if (!item.get("productList").isJsonNull() && item.get("productList").getAsJsonArray().size() == 3){
            // The strip has exactly three fixed image and title slots, so it is shown only for a
            // non-null productList of exactly three entries; two or four products take the GONE
            // branch.
            holder.findViewById(R.id.near_shop_item_good).setVisibility(View.VISIBLE);
            List<Goods> goodsList = new ArrayList<>();
            for (int i = 0; i < item.get("productList").getAsJsonArray().size(); i++){
                JsonObject product = item.get("productList").getAsJsonArray().get(i).getAsJsonObject();
                goodsList.add(new Gson().fromJson(product, Goods.class));
            }
            // Indexes 0 to 2 are in range because the size check above guarantees three Goods.
            ImageLoader.get().loadImage(holder.findViewById(R.id.near_shop_item_good_img_1), goodsList.get(0).getImgUrl());
            ImageLoader.get().loadImage(holder.findViewById(R.id.near_shop_item_good_img_2), goodsList.get(1).getImgUrl());
            ImageLoader.get().loadImage(holder.findViewById(R.id.near_shop_item_good_img_3), goodsList.get(2).getImgUrl());
            holder.text(R.id.near_shop_item_good_title_1, goodsList.get(0).getName());
            holder.text(R.id.near_shop_item_good_title_2, goodsList.get(1).getName());
            holder.text(R.id.near_shop_item_good_title_3, goodsList.get(2).getName());
        } else {
            // Hiding the container keeps products from an item bound earlier to this reused row
            // view from showing.
            holder.findViewById(R.id.near_shop_item_good).setVisibility(View.GONE);
        }
    }
}
