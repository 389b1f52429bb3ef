/** Stand-in for DKVideoPlayer 3.2's VideoViewManager (not served by any registry): players kept by tag. */
package com.dueeeke.videoplayer.player;

import java.util.HashMap;
import java.util.Map;

public class VideoViewManager {
    private static final VideoViewManager INSTANCE = new VideoViewManager();
    private final Map<String, VideoView> players = new HashMap<>();

    public static VideoViewManager instance() {
        return INSTANCE;
    }

    public void add(VideoView player, String tag) {
        players.put(tag, player);
    }
}
