package cn.brimetec.chat.kit;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the chat UI kit's WfcUIKit (not served by any registry): keeps the application and the
 * app-server provider; init connects chat with the id and token saved in the "config" preferences.
 */
public class WfcUIKit {
    private static final WfcUIKit INSTANCE = new WfcUIKit();
    Application application;
    AppServiceProvider appServiceProvider;

    public static WfcUIKit getWfcUIKit() {
        return INSTANCE;
    }

    public void init(Application application) {
        this.application = application;
        SharedPreferences config = application.getSharedPreferences("config", Context.MODE_PRIVATE);
        String id = config.getString("id", ""), token = config.getString("token", "");
        if (!id.isEmpty() && !token.isEmpty()) {
            ChatManagerHolder.gChatManager.connect(id, token);
        }
    }

    public void setAppServiceProvider(AppServiceProvider provider) {
        appServiceProvider = provider;
    }
}
