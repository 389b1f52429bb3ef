/*
 * Wraps one image URL for XUI's preview, which takes IPreviewInfo objects that travel in a Parcel
 * between screens. Only the URL crosses the parcel. A copy therefore has the same URL and still
 * answers null for bounds and video.
 */
package com.zendanor.app.bean;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.xuexiang.xui.widget.imageview.preview.enitity.IPreviewInfo;

/**
 * An image (by its URL) shown in the product and chat image lists and handed to the image preview.
 */
public class ImageViewInfo implements IPreviewInfo {

    private final String url;

    public ImageViewInfo(String url) {
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }

    /** The app never records where the image sits on screen. */
    @Override
    public Rect getBounds() {
        return null;
    }

    /** Images only; no video. */
    @Override
    public String getVideoUrl() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The URL is the only value written here and read back in createFromParcel. Any new field
        // must be written and read in the same order.
        dest.writeString(url);
    }

    public static final Parcelable.Creator<ImageViewInfo> CREATOR = new Parcelable.Creator<ImageViewInfo>() {
        @Override
        public ImageViewInfo createFromParcel(Parcel in) {
            return new ImageViewInfo(in.readString());
        }

        @Override
        public ImageViewInfo[] newArray(int size) {
            return new ImageViewInfo[size];
        }
    };
}
