/*
 * Gives the player a render view that always measures to the full size its parent offers. The
 * player gets the factory from create() and calls createRenderView with its context whenever it
 * needs a view.
 */
package com.zendanor.videolibrary.widget.render;

import android.content.Context;
import android.view.View;

import com.dueeeke.videoplayer.render.IRenderView;
import com.dueeeke.videoplayer.render.RenderViewFactory;

/**
 * Makes the render view of the full-screen video pages: it fills the whole player, cropping a
 * video of another shape rather than leaving bars. The player here decodes no frames, so the view
 * draws nothing itself.
 */
public class TikTokRenderViewFactory extends RenderViewFactory {

    public static TikTokRenderViewFactory create() {
        // Each call returns a new factory, which holds no state.
        return new TikTokRenderViewFactory();
    }

    @Override
    public IRenderView createRenderView(Context context) {
        // A new view on every call, so views are never shared between players.
        return new CropRenderView(context);
    }

    /** A view as large as its parent allows, whatever the video's size. */
    private static class CropRenderView extends View implements IRenderView {
        CropRenderView(Context context) {
            super(context);
        }

        @Override
        public View getView() {
            return this;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Takes each spec's size whatever its mode. With an UNSPECIFIED spec that size can be
            // 0, so the view needs a parent that gives it bounds.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        }
    }
}
