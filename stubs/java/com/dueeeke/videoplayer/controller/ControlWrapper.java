/** Stand-in for DKVideoPlayer 3.2's ControlWrapper (not served by any registry): the player as its components see it. */
package com.dueeeke.videoplayer.controller;

import com.dueeeke.videoplayer.player.VideoView;

public class ControlWrapper {
    private final VideoView<?> player;

    public ControlWrapper(VideoView<?> player) {
        this.player = player;
    }

    /** Pauses when playing, resumes when paused, else starts. */
    public void togglePlay() {
        if (player.isPlaying()) player.pause();
        else if (player.getCurrentPlayState() == VideoView.STATE_PAUSED) player.resume();
        else player.start();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }
}
