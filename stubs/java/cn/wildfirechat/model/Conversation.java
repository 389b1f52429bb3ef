package cn.wildfirechat.model;

import android.os.Parcel;
import android.os.Parcelable;

/** Stand-in for the Wildfire IM SDK's Conversation (not served by any registry): a chat type and its target id. */
public class Conversation implements Parcelable {
    /**
     * Only Single exists here, while the Wildfire SDK's ConversationType also has Group, ChatRoom
     * and Channel.
     */
    public enum ConversationType { Single }

    public ConversationType type;
    public String target;

    public Conversation(ConversationType type, String target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type.name());
        dest.writeString(target);
    }

    public static final Creator<Conversation> CREATOR = new Creator<Conversation>() {
        @Override
        public Conversation createFromParcel(Parcel in) {
            return new Conversation(ConversationType.valueOf(in.readString()), in.readString());
        }

        @Override
        public Conversation[] newArray(int size) {
            return new Conversation[size];
        }
    };
}
