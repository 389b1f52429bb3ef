/*
 * Builds a BaseVideoController from a context and supplies 0 as its layout id. It adds no methods,
 * state or views of its own.
 */
package com.zendanor.videolibrary.controller;

import android.content.Context;

import com.dueeeke.videoplayer.controller.BaseVideoController;

/**
 * Bare player controller for the full-screen video pages: no layout, gestures or standard bar of
 * its own. Each page's TikTokView is added to it as a private component and does the showing and
 * the play/pause taps.
 */
public class TikTokController extends BaseVideoController {

    public TikTokController(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }
}
