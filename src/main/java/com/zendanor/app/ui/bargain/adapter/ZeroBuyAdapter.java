/*
 * Binds zero-buy goods into list rows that show the merchant, address, product, distance, original
 * price and sales count, and wires three tap targets. The buy button sends a logged-out user to
 * LoginActivity and otherwise opens ShopActivity with the merchant id. The navigation button opens
 * MapActivity with the goods' coordinates and address. Tapping the row itself opens
 * BargainActivity with the product id, merchant image, distance, address and product image as
 * extras.
 */
package com.zendanor.app.ui.bargain.adapter;

import android.content.Intent;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zendanor.app.bean.Goods;
import com.zendanor.app.utils.SettingSPUtils;
import com.zendanor.app.R;
import com.zendanor.app.activity.LoginActivity;
import com.zendanor.app.ui.bargain.activity.BargainActivity;
import com.zendanor.app.ui.home.activity.MapActivity;
import com.zendanor.app.ui.shop.activity.ShopActivity;
import com.xuexiang.xui.adapter.recyclerview.BaseRecyclerAdapter;
import com.xuexiang.xui.adapter.recyclerview.RecyclerViewHolder;
import com.xuexiang.xutil.app.ActivityUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ZeroBuyAdapter extends BaseRecyclerAdapter<Goods> {
    @Override
    protected int getItemLayoutId(int viewType) {
        return R.layout.item_zero_buy_layout;
    }

    @Override
    protected void bindData(RecyclerViewHolder holder, int position, Goods item) {
        holder.text(R.id.item_zero_buy_mch_name, item.getMname());
        holder.text(R.id.item_zero_buy_mch_address, "地址:" + item.getAddress());
        holder.text(R.id.item_zero_buy_good_name, item.getName());
        // Distance is rounded up to two decimals, away from zero, so 1.231 shows as 1.24km.
        holder.text(R.id.item_zero_buy_good_distance, "距您" + new BigDecimal(item.getDistance()).setScale(2, RoundingMode.UP) + "km");
        holder.text(R.id.item_zero_buy_good_info, "原价:￥" + item.getPrice() + " 已售:" + item.getSoldNum() + "件");
        ImageView mPic = holder.findViewById(R.id.item_zero_buy_mch_img);
        Glide.with(mPic.getContext()).load(item.getMerchantHeadImg()).into(mPic);
        ImageView mGPic = holder.findViewById(R.id.item_zero_buy_good_img);
        Glide.with(mGPic.getContext()).load(item.getImgUrl()).into(mGPic);
        // Login is checked when the button is tapped, not at bind time, so a user who logs in
        // later reaches the shop without a rebind.
        holder.findViewById(R.id.item_zero_buy_btn).setOnClickListener(v -> {
            if (!SettingSPUtils.getInstance().isLogin()) {
                ActivityUtils.startActivity(LoginActivity.class);
            } else {
                ActivityUtils.startActivity(ShopActivity.class, "mId", item.getMid());

            }

        });

        holder.findViewById(R.id.item_zero_buy_nav_btn).setOnClickListener(v -> {
            // The intent uses the navigation button's own context, so the map opens from the
            // screen that hosts the list.
            Intent intent = new Intent(holder.findViewById(R.id.item_zero_buy_nav_btn).getContext(), MapActivity.class);
            intent.putExtra("mlong", item.getMlong());
            intent.putExtra("mlat", item.getMlat());
            intent.putExtra("address", item.getAddress());
            holder.findViewById(R.id.item_zero_buy_nav_btn).getContext().startActivity(intent);
        });
        // Listeners are replaced on every bind and capture that bind's item, so a recycled row
        // opens the goods it now shows.
        holder.findViewById(R.id.item_zero_buy).setOnClickListener(v -> {
            Intent intent = new Intent(holder.findViewById(R.id.item_zero_buy).getContext(), BargainActivity.class);
            intent.putExtra("pId", item.getPid());
            intent.putExtra("mPic", item.getMerchantHeadImg());
            intent.putExtra("distance", item.getDistance());
            intent.putExtra("address", item.getAddress());
            intent.putExtra("imgUrl", item.getImgUrl());
            holder.findViewById(R.id.item_zero_buy).getContext().startActivity(intent);
        });

    }
}
