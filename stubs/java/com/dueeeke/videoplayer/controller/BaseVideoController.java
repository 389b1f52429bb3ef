/**
 * Stand-in for DKVideoPlayer 3.2's BaseVideoController (not served by any registry): a layer over the
 * VideoView that holds control components and tells them each play state. Public components are shown
 * in this layer; private ones (isPrivate) stay where they are in the app's layout and are dropped when
 * the player is released, since they belong to the item that was playing.
 */
package com.dueeeke.videoplayer.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.dueeeke.videoplayer.player.VideoView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class BaseVideoController extends FrameLayout {
    private final Map<IControlComponent, Boolean> components = new LinkedHashMap<>(); // value: isPrivate
    private ControlWrapper controlWrapper;
    private int playState = VideoView.STATE_IDLE;
    private boolean enableOrientation;

    public BaseVideoController(Context context) {
        super(context);
        int layoutId = getLayoutId();
        if (layoutId != 0) LayoutInflater.from(context).inflate(layoutId, this, true);
    }

    /** A layout to inflate into this layer, or 0 for none. */
    protected abstract int getLayoutId();

    public void addControlComponent(IControlComponent... list) {
        for (IControlComponent c : list) addControlComponent(c, false);
    }

    public void addControlComponent(IControlComponent component, boolean isPrivate) {
        components.put(component, isPrivate);
        if (controlWrapper != null) component.attach(controlWrapper);
        View v = component.getView();
        if (!isPrivate && v != null && v.getParent() == null) addView(v);
        component.onPlayStateChanged(playState);
    }

    /** Kept; this stand-in has no sensor to rotate by. */
    public void setEnableOrientation(boolean enable) {
        enableOrientation = enable;
    }

    /** Called by VideoView when this becomes its controller. */
    public void setMediaPlayer(VideoView<?> player) {
        controlWrapper = new ControlWrapper(player);
        for (IControlComponent c : components.keySet()) c.attach(controlWrapper);
    }

    /** Called by VideoView on each change of its play state. */
    public void setPlayState(int state) {
        playState = state;
        for (IControlComponent c : new ArrayList<>(components.keySet())) c.onPlayStateChanged(state);
        if (state != VideoView.STATE_IDLE) return;
        for (Iterator<Boolean> it = components.values().iterator(); it.hasNext(); ) {
            if (it.next()) it.remove();
        }
    }
}
