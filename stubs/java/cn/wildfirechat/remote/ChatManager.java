package cn.wildfirechat.remote;

/**
 * Stand-in for the Wildfire IM SDK's ChatManager (not served by any registry): the IM server's native
 * client is not rebuilt; it keeps the credentials, the push token and whether it is connected.
 */
public class ChatManager {
    private static final ChatManager INSTANCE = new ChatManager();
    String userId, token, deviceToken;
    int pushType;
    boolean connected;

    public static ChatManager Instance() {
        return INSTANCE;
    }

    public void setDeviceToken(String token, int pushType) {
        this.deviceToken = token;
        this.pushType = pushType;
    }

    public void connect(String userId, String token) {
        this.userId = userId;
        this.token = token;
        connected = true;
    }

    /** clearSession forgets the credentials; disablePush forgets the push token. */
    public void disconnect(boolean disablePush, boolean clearSession) {
        connected = false;
        if (disablePush) deviceToken = null;
        if (clearSession) userId = token = null;
    }
}
