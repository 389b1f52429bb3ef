package cn.brimetec.chat.kit;

import android.app.Application;

/** Stand-in for the chat UI kit's WfcUIKit (not served by any registry): keeps the application and the app-server provider. */
public class WfcUIKit {
    private static final WfcUIKit INSTANCE = new WfcUIKit();
    Application application;
    AppServiceProvider appServiceProvider;

    public static WfcUIKit getWfcUIKit() {
        return INSTANCE;
    }

    public void init(Application application) {
        this.application = application;
    }

    public void setAppServiceProvider(AppServiceProvider provider) {
        appServiceProvider = provider;
    }
}
