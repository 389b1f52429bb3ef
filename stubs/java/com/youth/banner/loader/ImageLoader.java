/** Stand-in for youth banner 1.4's ImageLoader (the served 2.x has another API): the app's subclass shows one image. */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    /** Shows path (an item of the list given to Banner.setImages) in imageView. */
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
