package com.xuexiang.xui.widget.imageview.preview;

import android.app.Activity;
import android.content.Intent;

import com.xuexiang.xui.widget.imageview.preview.enitity.IPreviewInfo;
import com.xuexiang.xui.widget.imageview.preview.ui.PreviewActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for XUI's PreviewBuilder (not served by any registry): starts a PreviewActivity (or the
 * subclass given to to()) with the images' URLs, the start index and the indicator type.
 */
public final class PreviewBuilder {
    public enum IndicatorType { Dot, Number }

    private final Activity activity;
    private final ArrayList<String> urls = new ArrayList<>();
    private int currentIndex;
    private boolean singleFling;
    private IndicatorType type = IndicatorType.Dot;
    private Class<? extends PreviewActivity> target = PreviewActivity.class;

    private PreviewBuilder(Activity activity) {
        this.activity = activity;
    }

    public static PreviewBuilder from(Activity activity) {
        return new PreviewBuilder(activity);
    }

    /**
     * Only each item's URL is passed on; bounds and video URLs are dropped, so there is no zoom-in
     * from the thumbnail as in XUI's preview.
     */
    public <T extends IPreviewInfo> PreviewBuilder setImgs(List<T> imgs) {
        urls.clear();
        if (imgs != null) for (T info : imgs) urls.add(info.getUrl());
        return this;
    }

    public <E extends IPreviewInfo> PreviewBuilder setImg(E img) {
        urls.clear();
        urls.add(img.getUrl());
        return this;
    }

    public PreviewBuilder setCurrentIndex(int index) {
        currentIndex = index;
        return this;
    }

    /** Whether a single tap closes the preview. */
    public PreviewBuilder setSingleFling(boolean singleFling) {
        this.singleFling = singleFling;
        return this;
    }

    public PreviewBuilder setType(IndicatorType type) {
        this.type = type;
        return this;
    }

    public PreviewBuilder to(Class<? extends PreviewActivity> cls) {
        target = cls;
        return this;
    }

    public void start() {
        Intent intent = new Intent(activity, target)
                .putStringArrayListExtra(PreviewActivity.KEY_URLS, urls)
                .putExtra(PreviewActivity.KEY_INDEX, currentIndex)
                .putExtra(PreviewActivity.KEY_SINGLE_FLING, singleFling)
                .putExtra(PreviewActivity.KEY_NUMBER, type == IndicatorType.Number);
        activity.startActivity(intent);
    }
}
