package cn.brimetec.chat.kit.conversation;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import cn.wildfirechat.model.Conversation;

/** Stand-in for the chat UI kit's conversation screen (not served by any registry): shows whom the conversation is with. */
public class ConversationActivity extends Activity {
    TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Conversation conversation = getIntent().getParcelableExtra("conversation");
        titleView = new TextView(this);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(18);
        titleView.setText(conversation == null ? "No conversation"
                : "Chat with " + conversation.target + " (" + conversation.type + ")");
        setContentView(titleView);
    }
}
