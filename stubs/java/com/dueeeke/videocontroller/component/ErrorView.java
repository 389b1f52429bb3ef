/** Stand-in for DKVideoPlayer 3.2's ErrorView (not served by any registry): says so when the video cannot play. */
package com.dueeeke.videocontroller.component;

import android.content.Context;

import com.dueeeke.videoplayer.player.VideoView;

public class ErrorView extends LabelComponent {
    public ErrorView(Context context) {
        super(context);
    }

    @Override
    String textFor(int playState) {
        return playState == VideoView.STATE_ERROR ? "视频无法播放" : null;
    }
}
