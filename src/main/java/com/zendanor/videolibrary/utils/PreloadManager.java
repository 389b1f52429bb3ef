/*
 * Records, for each video URL, the page position it was queued for. One pause flag decides which
 * of two maps a new task goes into. The pager pauses the manager while a drag is under way and
 * resumes it afterwards, so a task added during the drag waits in the held map and joins the taken
 * map only on resume. Every caller shares the single instance from getInstance, so the maps and
 * the flag are common to all pages.
 */
package com.zendanor.videolibrary.utils;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the preload queue of the video pages: which URL was queued for which page position. There
 * is no video cache here, so nothing is downloaded ahead and a video always plays from its own URL.
 * While paused (the pager is being dragged) new tasks are held back, and resuming takes them.
 */
public class PreloadManager {

    /**
     * Created on the first call and kept for the life of the process. Later calls return the same
     * object whatever context they pass.
     */
    private static PreloadManager sInstance;

    /** Tasks taken: URL to page position. */
    private final Map<String, Integer> mTasks = new HashMap<>();
    /** Tasks that arrived while paused, taken on resume. */
    private final Map<String, Integer> mHeld = new HashMap<>();
    private boolean mPaused;

    private PreloadManager() {
    }

    /** The one manager of the app; the context is not needed, as nothing is cached on disk. */
    public static synchronized PreloadManager getInstance(Context context) {
        if (sInstance == null) sInstance = new PreloadManager();
        return sInstance;
    }

    /** Queues url for the page at position; a null or empty url is ignored. */
    public void addPreloadTask(String url, int position) {
        if (url == null || url.isEmpty()) return;
        (mPaused ? mHeld : mTasks).put(url, position);
    }

    /**
     * Removes url from both maps, so a task held during a pause is not taken on resume either. A
     * url that was never queued is a no-op.
     */
    public void removePreloadTask(String url) {
        mTasks.remove(url);
        mHeld.remove(url);
    }

    /** Stops taking tasks. Position and direction do not matter, since no download runs. */
    public void pausePreload(int position, boolean isReverseScroll) {
        mPaused = true;
    }

    /** Takes tasks again, including those held while paused. */
    public void resumePreload(int position, boolean isReverseScroll) {
        mPaused = false;
        // putAll overwrites existing keys. A URL queued at position 3 before the pause and again
        // at 4 during it ends at 4.
        mTasks.putAll(mHeld);
        mHeld.clear();
    }

    /** The URL to play: with no local cache proxy this is always url itself. */
    public String getPlayUrl(String url) {
        return url;
    }
}
