package cn.brimetec.chat.kit;

import cn.wildfirechat.remote.ChatManager;

/** Stand-in for the chat UI kit's ChatManagerHolder (not served by any registry). */
public class ChatManagerHolder {
    public static ChatManager gChatManager = ChatManager.Instance();
}
