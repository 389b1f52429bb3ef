/** Part of the DKVideoPlayer 3.2 stand-in (not a library type): a control component that is one line of text, hidden when it has nothing to say. */
package com.dueeeke.videocontroller.component;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dueeeke.videoplayer.controller.ControlWrapper;
import com.dueeeke.videoplayer.controller.IControlComponent;

abstract class LabelComponent extends TextView implements IControlComponent {
    ControlWrapper controlWrapper;

    LabelComponent(Context context, int gravity) {
        super(context);
        setTextColor(0xFFFFFFFF);
        setBackgroundColor(0x66000000);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, gravity));
        setVisibility(GONE);
    }

    LabelComponent(Context context) {
        this(context, Gravity.CENTER);
    }

    /** The text for playState, or null to hide. */
    abstract String textFor(int playState);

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
        String text = textFor(playState);
        setText(text);
        setVisibility(text == null ? GONE : VISIBLE);
    }
}
