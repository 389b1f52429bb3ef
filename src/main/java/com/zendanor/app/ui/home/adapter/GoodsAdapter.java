/*
 * Binds goods cards with a rounded cover image, the name, the price, the sold count and a short
 * place name taken from the address. When a "location" preference is stored, the card also shows
 * the distance in km.
 */
package com.zendanor.app.ui.home.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zendanor.app.bean.Goods;
import com.zendanor.app.utils.SharedPreferencesUtils;
import com.zendanor.app.R;
import com.xuexiang.xui.adapter.recyclerview.BaseRecyclerAdapter;
import com.xuexiang.xui.adapter.recyclerview.RecyclerViewHolder;
import com.xuexiang.xui.widget.imageview.ImageLoader;
import com.xuexiang.xui.widget.imageview.RadiusImageView;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class GoodsAdapter extends BaseRecyclerAdapter<Goods> {

    @Override
    protected void bindData(@NonNull RecyclerViewHolder holder, int position, Goods item) {
        // 这里我们使用圆角图片显示
        RadiusImageView imageView = holder.findViewById(R.id.goods_item_img);
        ImageLoader.get().loadImage(imageView, item.getImgUrl());

        // 绑定数据到控件上
        holder.text(R.id.goods_item_title, item.getName());
        holder.text(R.id.goods_item_price, "￥" + item.getPrice());
        holder.text(R.id.goods_item_stock, "已售" + item.getSoldNum() + "件");
        String address = item.getAddress();
        // The address is split on single spaces, and the second part is shown when there is one,
        // so "A B C" shows "B" and "A" shows "A".
        String[] tempStrings = address.split(" ");
        address = tempStrings[0];
        if (tempStrings.length > 1) {
            address = tempStrings[1];
        }

        holder.text(R.id.goods_item_address, address);

        // 有定位信息时显示距离
        if (!"".equals(SharedPreferencesUtils.getParam("location", ""))) {
            // An empty or absent "location" preference, which is read with "" as its default,
            // skips the distance.
            TextView distanceView = holder.findViewById(R.id.goods_item_distance);
            // The distance is rounded up to two decimals, so 1.231 becomes "1.24km".
            BigDecimal bigDecimal = BigDecimal.valueOf(item.getDistance()).setScale(2, RoundingMode.UP);
            distanceView.setVisibility(View.VISIBLE);
            distanceView.setText(bigDecimal + "km");
        }
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return R.layout.goods_item_layout;
    }
}
