/** Stand-in for DKVideoPlayer 3.2's IControlComponent (not served by any registry): a part of a controller. */
package com.dueeeke.videoplayer.controller;

import android.view.View;

public interface IControlComponent {
    /** Gives the component the player controls; called when the controller has a player. */
    void attach(ControlWrapper controlWrapper);

    View getView();

    /** One of VideoView.STATE_*; also called once with the current state when the component is added. */
    void onPlayStateChanged(int playState);
}
