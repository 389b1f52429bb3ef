/*
 * Shows goods detail images, one row per ImageViewInfo, each loaded from its URL with Glide using
 * the image view's own context.
 */
package com.zendanor.app.ui.home.adapter;

import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.zendanor.app.bean.ImageViewInfo;
import com.zendanor.app.R;
import com.xuexiang.xui.adapter.recyclerview.BaseRecyclerAdapter;
import com.xuexiang.xui.adapter.recyclerview.RecyclerViewHolder;

public class GoodsDetailAdapter extends BaseRecyclerAdapter<ImageViewInfo> {

    @Override
    protected void bindData(@NonNull RecyclerViewHolder holder, int position, ImageViewInfo item) {
        ImageView imageView = holder.findViewById(R.id.item_goods_detail_img);
        // Each bind starts a new load into the same view, and Glide replaces any earlier request
        // on that view.
        Glide.with(imageView.getContext()).load(item.getUrl()).into(imageView);
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return R.layout.item_goods_detail_content;
    }
}
