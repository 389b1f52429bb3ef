package cn.brimetec.chat.kit.conversation.message.viewholder;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the chat UI kit's MessageViewHolderManager (not served by any registry): keeps each holder's send/receive layouts. */
public class MessageViewHolderManager {
    private static final MessageViewHolderManager INSTANCE = new MessageViewHolderManager();
    final Map<Class<?>, int[]> layouts = new HashMap<>();

    public static MessageViewHolderManager getInstance() {
        return INSTANCE;
    }

    public void registerMessageViewHolder(Class<? extends RecyclerView.ViewHolder> holderClass, int sendLayoutRes, int receiveLayoutRes) {
        layouts.put(holderClass, new int[]{sendLayoutRes, receiveLayoutRes});
    }
}
