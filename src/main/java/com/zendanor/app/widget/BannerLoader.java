/*
 * The Glide request is bound to the banner's context, so loads follow that screen's lifecycle; the
 * path object is handed to Glide unchanged.
 */
package com.zendanor.app.widget;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

/**
 * Banner image loader: Glide loads each banner item (a URL or other Glide model) into its slide.
 */
public class BannerLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        Glide.with(context).load(path).into(imageView);
    }
}
