/*
 * Handles a vendor-channel push that the user opened: the message body is read as JSON, and the
 * sender under extra opens a single-chat conversation, after which this screen closes. When the
 * body cannot be parsed, the error is printed and the screen stays on its own layout.
 */
package com.zendanor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.brimetec.chat.kit.conversation.ConversationActivity;
import cn.wildfirechat.model.Conversation;
import cn.wildfirechat.model.ConversationInfo;

import com.zendanor.app.R;
import com.umeng.message.UmengNotifyClickActivity;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MfrMessageActivity extends UmengNotifyClickActivity {
    private static final String TAG = "MfrMessageActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mfr_message_layout);
    }


    /**
     * 处理数据透传消息，Intent中携带了厂商侧推送的透传消息数据。
     * @param intent
     */
    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);
        Bundle bundle = intent.getExtras();
        if (bundle != null){
            Log.d(TAG, "bundle: " + bundle);
        }
        // body must be a JSON object whose extra object holds a sender string; any other shape
        // raises JSONException and skips the launch.
        String body = intent.getStringExtra("body");
        try {
            JSONObject json = new JSONObject(body);
            json = json.getJSONObject("extra");
            String targetId = json.getString("sender");
            Intent in = new Intent(this, ConversationActivity.class);
            Conversation.ConversationType type = Conversation.ConversationType.Single;
            ConversationInfo conversationInfo = new ConversationInfo();
            // The sender becomes the target of a Single conversation, which is the only extra
            // ConversationActivity receives.
            conversationInfo.conversation = new Conversation(type, targetId);
            conversationInfo.timestamp = new Date().getTime();
            in.putExtra("conversation", conversationInfo.conversation);
            startActivity(in);
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "body: " + body);
    }
}
