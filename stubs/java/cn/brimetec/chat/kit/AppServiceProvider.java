package cn.brimetec.chat.kit;

/** Stand-in for the chat UI kit's app-server provider type (not served by any registry); the kit stand-in calls nothing through it. */
public interface AppServiceProvider {
}
