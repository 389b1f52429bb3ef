package cn.brimetec.chat.kit;

import android.os.Environment;

/**
 * Stand-in for the chat UI kit's Config (not served by any registry). IM_SERVER_HOST is the IM app
 * server (its admin API on port 18080); SERVER_KEY is the code the app passes to the IM app server's login.
 */
public class Config {
    public static String IM_SERVER_HOST = "127.0.0.1";
    public static String SERVER_KEY = "im-server-key";
    private static final String BASE = Environment.getExternalStorageDirectory().getPath() + "/wfc";
    public static String VIDEO_SAVE_DIR = BASE + "/video";
    public static String AUDIO_SAVE_DIR = BASE + "/audio";
    public static String FILE_SAVE_DIR = BASE + "/file";
    public static String PHOTO_SAVE_DIR = BASE + "/photo";
}
