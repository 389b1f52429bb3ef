/**
 * Stand-in for DKVideoPlayer 3.2's PrepareView (not served by any registry): a layer (it may hold a
 * thumbnail from the app's layout) with a play sign, shown while the video is not playing or paused.
 */
package com.dueeeke.videocontroller.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dueeeke.videoplayer.controller.ControlWrapper;
import com.dueeeke.videoplayer.controller.IControlComponent;
import com.dueeeke.videoplayer.player.VideoView;

public class PrepareView extends FrameLayout implements IControlComponent {
    private final TextView play;

    public PrepareView(Context context) {
        this(context, null);
    }

    public PrepareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        play = new TextView(context);
        play.setText("▶");
        play.setTextSize(36);
        play.setTextColor(0xFFFFFFFF);
        addView(play, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        play.bringToFront(); // above children from the app's layout
    }

    @Override
    public void attach(ControlWrapper wrapper) {
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onPlayStateChanged(int playState) {
        boolean covered = playState == VideoView.STATE_PLAYING || playState == VideoView.STATE_PAUSED;
        setVisibility(covered ? GONE : VISIBLE);
    }
}
