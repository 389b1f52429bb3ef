/** Stand-in for DKVideoPlayer 3.2's VodControlView (not served by any registry): a bottom bar with the play state and position. */
package com.dueeeke.videocontroller.component;

import android.content.Context;
import android.view.Gravity;

import com.dueeeke.videoplayer.player.VideoView;

public class VodControlView extends LabelComponent {
    public VodControlView(Context context) {
        super(context, Gravity.BOTTOM | Gravity.START);
    }

    @Override
    String textFor(int playState) {
        if (playState != VideoView.STATE_PLAYING && playState != VideoView.STATE_PAUSED) return null;
        long s = controlWrapper == null ? 0 : controlWrapper.getCurrentPosition() / 1000;
        String time = String.format(java.util.Locale.ROOT, "%d:%02d", s / 60, s % 60);
        return (playState == VideoView.STATE_PLAYING ? "▶ " : "❚❚ ") + time;
    }
}
