package cn.wildfirechat.model;

/** Stand-in for the Wildfire IM SDK's ConversationInfo (not served by any registry). */
public class ConversationInfo {
    public Conversation conversation;
    public long timestamp;
}
