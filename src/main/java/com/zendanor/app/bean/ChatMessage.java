/*
 * Mutable message holder with a setter for every field, so the same type serves parsed messages,
 * messages built on the device and per-conversation summaries. The boxed fields mId, count and
 * messageClass may be null, while createDate and messageType default to 0.
 */
package com.zendanor.app.bean;

/**
 * A chat message (also the per-conversation summary kept under "chat_msg"); field names are the JSON keys.
 */
public class ChatMessage {

    private Integer mId;
    private String message;
    /** Milliseconds since the epoch. */
    private long createDate;
    /** Unread count of the conversation summary. */
    private Integer count;
    /** 1 text, 2 image. */
    private Integer messageClass;
    /** 1 sent by me, else received. */
    private int messageType;

    public Integer getmId() {
        return mId;
    }

    public void setmId(Integer mId) {
        this.mId = mId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public Integer getMessageClass() {
        return messageClass;
    }

    public void setMessageClass(Integer messageClass) {
        this.messageClass = messageClass;
    }

    public int getMessageType() {
        return messageType;
    }

    /**
     * By the field's rule, any value other than 1, including the default 0, reads as received.
     */
    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }
}
