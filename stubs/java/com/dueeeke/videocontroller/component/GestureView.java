/** Stand-in for DKVideoPlayer 3.2's GestureView (not served by any registry): covers the player; a tap plays or pauses. */
package com.dueeeke.videocontroller.component;

import android.content.Context;
import android.view.View;

import com.dueeeke.videoplayer.controller.ControlWrapper;
import com.dueeeke.videoplayer.controller.IControlComponent;

public class GestureView extends View implements IControlComponent {
    private ControlWrapper controlWrapper;

    public GestureView(Context context) {
        super(context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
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
    }
}
