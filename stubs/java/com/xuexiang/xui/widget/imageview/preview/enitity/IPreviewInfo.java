package com.xuexiang.xui.widget.imageview.preview.enitity;

import android.graphics.Rect;
import android.os.Parcelable;

/** Stand-in for XUI's IPreviewInfo (not served by any registry): an image (or video) to preview. */
public interface IPreviewInfo extends Parcelable {
    String getUrl();

    Rect getBounds();

    String getVideoUrl();
}
