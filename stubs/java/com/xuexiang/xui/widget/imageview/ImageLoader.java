package com.xuexiang.xui.widget.imageview;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/** Stand-in for XUI's ImageLoader (not served by any registry): loads through Glide. */
public final class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();

    private ImageLoader() {
    }

    public static ImageLoader get() {
        return INSTANCE;
    }

    /** Loads path (URL, file, Uri, resource id...) into the view. */
    public void loadImage(ImageView imageView, Object path) {
        // Loads straight through Glide, with no configurable loading strategy as XUI's ImageLoader
        // offers, and a null view is ignored.
        if (imageView != null) Glide.with(imageView).load(path).into(imageView);
    }
}
