package com.xuexiang.xui.widget.banner.widget.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.xuexiang.xui.widget.banner.widget.banner.base.BaseBanner;

/** Stand-in for XUI's SimpleImageBanner (not served by any registry): a banner of images loaded with Glide. */
public class SimpleImageBanner extends BaseBanner<BannerItem, SimpleImageBanner> {
    public SimpleImageBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateItemView(int position) {
        ImageView iv = new ImageView(getContext());
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(iv).load(items.get(position).imgUrl).into(iv);
        return iv;
    }
}
