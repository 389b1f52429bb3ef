/*
 * Acts as the per-page overlay that the player drives through IControlComponent. The player hands
 * over its ControlWrapper in attach and reports every state change to onPlayStateChanged, which
 * shows or hides the cover and the pause sign. The click listener uses the same wrapper to toggle
 * playback.
 */
package com.zendanor.videolibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dueeeke.videoplayer.controller.ControlWrapper;
import com.dueeeke.videoplayer.controller.IControlComponent;
import com.dueeeke.videoplayer.player.VideoView;
import com.zendanor.videolibrary.R;

/**
 * Overlay of one video page: the cover (iv_thumb) until the video plays, the title (tv_title) and a
 * play sign while paused. A tap plays or pauses the video once the page's player is attached.
 */
public class TikTokView extends FrameLayout implements IControlComponent {

    /**
     * Both views come from the inflated layout. If the layout lacks these ids they are null, and
     * the state callback throws.
     */
    private final ImageView thumb;
    private final ImageView playSign;
    private ControlWrapper controlWrapper;

    public TikTokView(Context context) {
        this(context, null);
    }

    public TikTokView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated with attachToRoot set to true, so the layout's views become children of this
        // FrameLayout itself.
        LayoutInflater.from(context).inflate(R.layout.layout_tiktok_controller, this, true);
        thumb = findViewById(R.id.iv_thumb);
        playSign = findViewById(R.id.iv_play);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before attach, or on an overlay never given to a player, does nothing.
                if (controlWrapper != null) controlWrapper.togglePlay();
            }
        });
    }

    @Override
    public void attach(ControlWrapper wrapper) {
        controlWrapper = wrapper;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onPlayStateChanged(int playState) {
        // Only playing and paused count as started. Every other state, such as preparing or an
        // error, brings the cover back.
        boolean started = playState == VideoView.STATE_PLAYING || playState == VideoView.STATE_PAUSED;
        thumb.setVisibility(started ? GONE : VISIBLE);
        // While playing, neither the cover nor the sign shows. While paused, the sign shows over
        // the video.
        playSign.setVisibility(playState == VideoView.STATE_PAUSED ? VISIBLE : GONE);
    }
}
