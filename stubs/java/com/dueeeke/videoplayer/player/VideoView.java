/**
 * Stand-in for DKVideoPlayer 3.2's VideoView (not served by any registry; a player is a renderer, not
 * rebuilt): it decodes nothing. It keeps the url, the play state (idle, playing, paused, error when
 * there is no url) and the position (time spent playing), shows them as text beneath the render view
 * and the controller, and tells the controller and the listener each state change. Full screen is
 * never entered.
 */
package com.dueeeke.videoplayer.player;

import android.content.Context;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dueeeke.videoplayer.controller.BaseVideoController;
import com.dueeeke.videoplayer.render.RenderViewFactory;

/** P (the decoder type in the library) only lets callers write {@code new VideoView<>(context)}. */
public class VideoView<P> extends FrameLayout {
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;

    public interface OnStateChangeListener {
        void onPlayStateChanged(int playState);
    }

    public static class SimpleOnStateChangeListener implements OnStateChangeListener {
        @Override
        public void onPlayStateChanged(int playState) {
        }
    }

    private final TextView screen;
    private String url;
    private boolean looping;
    private int state = STATE_IDLE;
    private long playedMs;     // position before the current playing stretch
    private long playingSince; // uptime when the current playing stretch began
    private BaseVideoController controller;
    private RenderViewFactory renderViewFactory;
    private View renderView;
    private OnStateChangeListener listener;

    public VideoView(Context context) {
        super(context);
        setBackgroundColor(0xFF000000);
        screen = new TextView(context);
        screen.setTextColor(0xFFFFFFFF);
        screen.setGravity(Gravity.CENTER);
        addView(screen, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        showState();
    }

    public void setUrl(String url) {
        this.url = url;
        showState();
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setRenderViewFactory(RenderViewFactory factory) {
        renderViewFactory = factory;
    }

    public void setVideoController(BaseVideoController videoController) {
        if (controller != null) removeView(controller);
        controller = videoController;
        if (controller == null) return;
        controller.setMediaPlayer(this);
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        controller.setPlayState(state);
    }

    public void setOnStateChangeListener(OnStateChangeListener stateListener) {
        listener = stateListener;
    }

    public void start() {
        if (state == STATE_PLAYING) return;
        if (url == null || url.isEmpty()) {
            setState(STATE_ERROR);
            return;
        }
        if (renderView == null && renderViewFactory != null) {
            renderView = renderViewFactory.createRenderView(getContext()).getView();
            addView(renderView, 1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        if (state != STATE_PAUSED) playedMs = 0;
        playingSince = SystemClock.uptimeMillis();
        setState(STATE_PLAYING);
    }

    public void pause() {
        if (state != STATE_PLAYING) return;
        playedMs = getCurrentPosition();
        setState(STATE_PAUSED);
    }

    /** Continues a paused video; does nothing in any other state. */
    public void resume() {
        if (state != STATE_PAUSED) return;
        playingSince = SystemClock.uptimeMillis();
        setState(STATE_PLAYING);
    }

    public void release() {
        playedMs = 0;
        if (renderView != null) removeView(renderView);
        renderView = null;
        setState(STATE_IDLE);
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    public int getCurrentPlayState() {
        return state;
    }

    /** Milliseconds played since start. */
    public long getCurrentPosition() {
        return playedMs + (state == STATE_PLAYING ? SystemClock.uptimeMillis() - playingSince : 0);
    }

    public boolean isFullScreen() {
        return false;
    }

    public void stopFullScreen() {
    }

    /** Whether the player used the back press (only to leave full screen, which is never entered). */
    public boolean onBackPressed() {
        return false;
    }

    private void setState(int newState) {
        if (state == newState) return;
        state = newState;
        showState();
        if (controller != null) controller.setPlayState(newState);
        if (listener != null) listener.onPlayStateChanged(newState);
    }

    private void showState() {
        String s = state == STATE_PLAYING ? "播放中" : state == STATE_PAUSED ? "已暂停"
                : state == STATE_ERROR ? "无法播放" : "未播放";
        screen.setText(s + (url == null ? "" : "\n" + url));
    }
}
