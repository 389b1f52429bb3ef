/** Stand-in for DKVideoPlayer 3.2's StandardVideoController (not served by any registry): a controller with no layout of its own; the app adds its components. */
package com.dueeeke.videocontroller;

import android.content.Context;

import com.dueeeke.videoplayer.controller.BaseVideoController;

public class StandardVideoController extends BaseVideoController {
    public StandardVideoController(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }
}
