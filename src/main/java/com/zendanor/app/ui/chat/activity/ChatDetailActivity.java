/*
 * Chat screen for one partner, who is identified by the launching intent's mId, mName and mPic
 * extras. Each resume fetches the message history, rebuilds the adapter, and refreshes the
 * "chat_msg" preferences entry, a JSON array of per-partner ChatMessage summaries matched by mId.
 * Typed text is sent through the WebSocket manager. A picked image is first uploaded over HTTP and
 * the returned src is sent the same way. Socket messages for this conversation are added to the
 * list on the UI thread and copied into the same cache, and a rightward swipe closes the screen.
 */
package com.zendanor.app.ui.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.zendanor.app.R;
import com.zendanor.app.bean.ChatMessage;
import com.zendanor.app.ui.chat.ChatViewModel;
import com.zendanor.app.ui.chat.adapter.MsgAdapter;
import com.zendanor.app.utils.BeanData;
import com.zendanor.app.utils.SharedPreferencesUtils;
import com.zendanor.app.utils.Utils;
import com.zendanor.app.utils.XToastUtils;
import com.zendanor.app.utils.webSocket.ICallback;
import com.zendanor.app.utils.webSocket.Listener;
import com.zendanor.app.utils.webSocket.WsManager;
import com.zendanor.app.widget.MyMeasureLinearLayout;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.xuexiang.xhttp2.XHttp;
import com.xuexiang.xhttp2.callback.SimpleCallBack;
import com.xuexiang.xhttp2.callback.impl.IProgressResponseCallBack;
import com.xuexiang.xhttp2.exception.ApiException;
import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xutil.file.FileUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatDetailActivity extends AppCompatActivity {

    /**
     * Backing list for the adapter. initData replaces the whole reference with the server
     * response, while the send, upload and socket callbacks append to it. Any adapter built before
     * a replacement still points at the old list, which is why initView always builds a new
     * adapter.
     */
    List<ChatMessage> list = new ArrayList<>();
    MsgAdapter msgAdapter;
    RecyclerView recyclerView;
    EditText msg_say;
    Button send;
    LinearLayout linearLayout;
    /**
     * Captured when the activity is constructed, so the callbacks can hand the activity to
     * MsgAdapter without writing ChatDetailActivity.this.
     */
    Context context = this;

    /**
     * Last picker result. It is passed back into the next picker launch as the preselection, and
     * only its first entry is uploaded.
     */
    private List<LocalMedia> mSelectList = new ArrayList<>();
    private Button msg_emoji;
    private MyMeasureLinearLayout myMeasureLinearLayout;
    private ChatViewModel chatViewModel;
    private Intent intent;

    /**
     * Binds the views, titles the screen from mName and reconnects a closed socket. Loading the
     * history is left to onResume, which runs after this.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_detail);
        // Scoped to this activity, so the same ChatViewModel instance survives configuration
        // changes.
        chatViewModel = ViewModelProviders.of(this).get(ChatViewModel.class);
        // Kept so every later callback can read the extras. getIntExtra("mId", 0) yields 0 when
        // the extra is missing.
        intent = getIntent();
        recyclerView = findViewById(R.id.msg_list);
        //设置标题栏
        TitleBar titleBar = findViewById(R.id.chat_detail_titlebar);
        titleBar.setLeftClickListener(view -> finish());
        titleBar.setTitle(intent.getStringExtra("mName"));

        msg_say = findViewById(R.id.msg_say);
        msg_say.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Scrolls to the newest message whenever the input gains focus; nothing happens
                // when the list is empty.
                if (hasFocus) {
                    if (list.size() > 0) {
                        recyclerView.scrollToPosition(list.size() - 1);
                    }
                }
            }
        });
        send = findViewById(R.id.chat_detail_btn_send);
        linearLayout = findViewById(R.id.linear);
        myMeasureLinearLayout = findViewById(R.id.chat_detail_layout);
        msg_emoji = findViewById(R.id.msg_emoji);
        //判断websocket是否在运行
        if(!WsManager.getInstance().getWs().isOpen()){
            // Only a socket that reports closed is reconnected; an open one is left alone.
            WsManager.getInstance().getWs().reconnect();
        }
    }

    /**
     * Fetches the history, then refreshes this conversation's entry in the "chat_msg" cache.
     * initView runs from both callbacks; a failed fetch is shown and the list keeps what it had.
     */
    private void initData() {

        // The signed-in user's id and the partner's mId select the conversation to fetch.
        chatViewModel.getUserChartList(BeanData.getUserInfo().getUserId(), intent.getIntExtra("mId", 0), new SimpleCallBack<List<ChatMessage>>() {
            @Override
            public void onSuccess(List<ChatMessage> response) throws Throwable {
                // Replaces the list reference; the previous adapter keeps the old list until
                // initView creates a new one below.
                list = response;
                if (list.size() > 0) {
                    // The cache is read back as a JSON array of ChatMessage. When the key is
                    // unset, the empty-string default means chatLists stays empty.
                    Object chat_msg = SharedPreferencesUtils.getParam("chat_msg", "");
                    List<ChatMessage> chatLists = new ArrayList<>();
                    if (chat_msg != "") {
                        JsonElement parse = new JsonParser().parse(chat_msg.toString());
                        JsonArray array = parse.getAsJsonArray();//转化为json的数组结构
                        Type type = new TypeToken<List<ChatMessage>>() {
                        }.getType();
                        Gson gson = new Gson();
                        chatLists = gson.fromJson(array, type);
                    }
                    boolean isExist = false;
                    // Looks for this partner's summary by mId. The first match is overwritten with
                    // the newest fetched message's text and date, and its count is reset to 0.
                    for (int i = 0; i < chatLists.size(); i++) {
                        ChatMessage m = chatLists.get(i);
                        if (m.getmId() == intent.getIntExtra("mId", 0)) {
                            Integer lastMessageClass = list.get(list.size() - 1).getMessageClass();
                            // A messageClass of 1 copies the text. A null class or any other value
                            // stores the image placeholder; for example, a last message of class 2
                            // is cached as the placeholder.
                            if (lastMessageClass != null && list.get(list.size() - 1).getMessageClass() == 1) {
                                m.setMessage(list.get(list.size() - 1).getMessage());
                            } else {
                                m.setMessage("[图片]");
                            }
                            m.setCount(0);
                            m.setCreateDate(list.get(list.size() - 1).getCreateDate());
                            Collections.replaceAll(chatLists, chatLists.get(i), m);
                            isExist = true;
                            break;
                        }
                    }
                    // No summary exists for this partner yet, so a new one is appended with mId,
                    // the last message's text and its date; count is not set here.
                    if (!isExist) {
                        ChatMessage m = new ChatMessage();
                        Integer lastMessageClass = list.get(list.size() - 1).getMessageClass();
                        if (lastMessageClass != null && list.get(list.size() - 1).getMessageClass() == 1) {
                            m.setMessage(list.get(list.size() - 1).getMessage());
                        } else {
                            m.setMessage("[图片]");
                        }
                        m.setmId(intent.getIntExtra("mId", 0));
                        m.setCreateDate(list.get(list.size() - 1).getCreateDate());
                        chatLists.add(m);
                    }
                    // The full summary list is serialized and written back, replacing the stored
                    // string.
                    SharedPreferencesUtils.setParam("chat_msg", new Gson().toJson(chatLists));
                }

                // Also reached when the response is empty, so the screen is built for a
                // conversation with no history too.
                initView();
            }

            @Override
            public void onError(ApiException e) {
                XToastUtils.error(e.getMessage());
                initView();
            }
        });
    }

    /**
     * Builds a new adapter over the current list and registers the send, picker, resize and socket
     * handlers. Because initData calls this after every fetch, it runs again on each resume.
     */
    private void initView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        //实例化适配器
        msgAdapter = new MsgAdapter(list, context, intent.getStringExtra("mPic"), BeanData.getUserInfo().getHeadImage());
        //为大聊天列表设置布局管理器
        recyclerView.setLayoutManager(layoutManager);
        //为大聊天列表设置适配器
        recyclerView.setAdapter(msgAdapter);
        //给输入框设置改变文字监听器
        msg_say.addTextChangedListener(textWatcher);
        // Jumps to the newest message once the adapter is attached.
        recyclerView.scrollToPosition(list.size() - 1);
        //设置发送按钮点击监听器
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Together with the equals check below, this rejects an empty input; text made
                // only of spaces still passes and is sent.
                if (msg_say.getEditableText().length() >= 1) {
                    String content = msg_say.getText().toString();
                    if (!"".equals(content)) {
                        String toUserId = String.valueOf(intent.getIntExtra("mId", 0));
                        String fromUserId = String.valueOf(BeanData.getUserInfo().getUserId());
                        // The third and fourth arguments are 1 and 1 here, and 1 and 2 for images
                        // in onActivityResult. They pair with the messageType and messageClass set
                        // on the local copy. The message appears on screen only after the socket
                        // reports success.
                        WsManager.getInstance().sendReq(toUserId, fromUserId, 1, 1, content, new ICallback() {
                            @Override
                            public void onSuccess(Object data) {
                                // The local copy carries the current device time, unshifted.
                                ChatMessage m = new ChatMessage();
                                m.setMessage(content);
                                m.setMessageType(1);
                                m.setMessageClass(1);
                                m.setCreateDate(new Date().getTime());
                                list.add(m);
                                // After the add, the new item is at size minus one; for example, 5
                                // messages become 6 and index 5 is notified.
                                msgAdapter.notifyItemInserted(list.size() - 1);
                                recyclerView.scrollToPosition(list.size() - 1);
                                Object chat_msg = SharedPreferencesUtils.getParam("chat_msg", "");
                                List<ChatMessage> chatLists = new ArrayList<>();
                                if (chat_msg != "") {
                                    JsonElement parse = new JsonParser().parse(chat_msg.toString());
                                    JsonArray array = parse.getAsJsonArray();//转化为json的数组结构
                                    Type type = new TypeToken<List<ChatMessage>>() {
                                    }.getType();
                                    Gson gson = new Gson();
                                    chatLists = gson.fromJson(array, type);
                                }
                                // Only an existing summary for this partner is updated. If none is
                                // cached, nothing is added on send.
                                for (int i = 0; i < chatLists.size(); i++) {
                                    ChatMessage m1 = chatLists.get(i);
                                    if (m1.getmId() == intent.getIntExtra("mId", 0)) {
                                        m1.setMessage(list.get(list.size() - 1).getMessage());
                                        // Stores a time eight hours before now: 3600000 ms × 8 =
                                        // 28,800,000 ms subtracted from the current epoch millis.
                                        // The on-screen copy above keeps the unshifted time.
                                        m1.setCreateDate(new Date().getTime() - (3600000L * 8));
                                        Collections.replaceAll(chatLists, chatLists.get(i), m1);
                                        break;
                                    }
                                }
                                // Written back even when no entry matched, which rewrites the same
                                // list unchanged.
                                SharedPreferencesUtils.setParam("chat_msg", new Gson().toJson(chatLists));
                                // Cleared only once the message is sent.
                                msg_say.setText("");
                            }

                            // A failed send keeps the typed text in the input.
                            @Override
                            public void onFail(String error) {
                                System.out.println(error);
                                XToastUtils.error(error);
                            }
                        });
                    }
                }
            }
        });
        // Opens the picker for a single image with the camera button off and compression on. The
        // chosen file comes back through onActivityResult with CHOOSE_REQUEST.
        msg_emoji.setOnClickListener(v -> {
            Utils.getPictureSelector(ChatDetailActivity.this)
                    .isCamera(false)//是否开启点击相机按钮
                    .selectionMedia(mSelectList)//是否传入已选图片
                    .maxSelectNum(1)//最大图片选择数量
                    .selectionMode(PictureConfig.SINGLE)//单选或者多选
                    .compress(true)
                    .minimumCompressSize(1024)//最小压缩大小
                    .forResult(PictureConfig.CHOOSE_REQUEST);
        });
        // Scrolls to the newest message whenever the layout reports a new size.
        myMeasureLinearLayout.registerFragmentSizeObserver(new MyMeasureLinearLayout.FragmentSizeObserver() {
            @Override
            public void onFragmentSizeChanged(int width, int height) {
                recyclerView.scrollToPosition(list.size() - 1);
            }
        });
        // Handles pushed socket messages. Changes to the list and adapter are posted with
        // runOnUiThread, while the cache read and write below run on whichever thread calls
        // update.
        WsManager.getOperater().setListener(new Listener() {
            @Override
            public void update(String data) {
                System.out.println("页面收到消息：" + data);
                JSONObject info = null;
                try {
                    // A missing key makes getString or getInt throw JSONException. That is caught
                    // below and printed, so the message is dropped without touching the list or
                    // cache.
                    info = new JSONObject(data);
                    System.out.println(info.getString("contentText"));
                    String finalMsg = info.getString("contentText");
                    Integer messageType = info.getInt("messageType");
                    Integer messageClass = info.getInt("messageClass");
                    // Only messages from the open partner (mId) to the signed-in user are shown.
                    if (Integer.parseInt(info.getString("toUserId")) == BeanData.getUserInfo().getUserId()
                            && Integer.parseInt(info.getString("userId")) == intent.getIntExtra("mId", 0)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ChatMessage m = new ChatMessage();
                                m.setMessage(finalMsg);
                                m.setMessageType(messageType);
                                m.setMessageClass(messageClass);
                                m.setCreateDate(new Date().getTime());
                                list.add(m);
                                msgAdapter.notifyItemInserted(msgAdapter.getItemCount());
                                recyclerView.scrollToPosition(list.size() - 1);
                            }
                        });
                        // Mirrors the send path: only an existing summary for this partner gets
                        // the text and the time shifted back eight hours, and nothing is added
                        // otherwise.
                        Object chat_msg = SharedPreferencesUtils.getParam("chat_msg", "");
                        List<ChatMessage> chatLists = new ArrayList<>();
                        if (chat_msg != "") {
                            JsonElement parse = new JsonParser().parse(chat_msg.toString());
                            JsonArray array = parse.getAsJsonArray();//转化为json的数组结构
                            Type type = new TypeToken<List<ChatMessage>>() {
                            }.getType();
                            Gson gson = new Gson();
                            chatLists = gson.fromJson(array, type);
                        }
                        for (int i = 0; i < chatLists.size(); i++) {
                            ChatMessage m1 = chatLists.get(i);
                            if (m1.getmId() == intent.getIntExtra("mId", 0)) {
                                m1.setMessage(finalMsg);
                                m1.setCreateDate(new Date().getTime() - (3600000L * 8));
                                Collections.replaceAll(chatLists, chatLists.get(i), m1);
                                break;
                            }
                        }
                        SharedPreferencesUtils.setParam("chat_msg", new Gson().toJson(chatLists));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    //向右滑动时关闭页面
    int lastx = 0;
    /**
     * Touch-down coordinates (lastx above, lasty here), set on ACTION_DOWN and compared on
     * ACTION_UP.
     */
    int lasty = 0;

    /**
     * Closes the screen when a touch lifts more than 300 px to the right of where it went down,
     * with under 200 px of vertical drift. For example, down at (100,500) and up at (450,560)
     * gives dx 350 and dy 60, so finish is called. Every event still goes to super, so child views
     * receive it as usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastx = x;
                lasty = y;
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                if (x - lastx > 300) {
                    if (Math.abs(y - lasty) < 200) {
                        finish();
                    }
                }
                break;

        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The socket listener set by initView holds this screen, so it is let go here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        WsManager.getOperater().setListener(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate refreshes the history, the cache entry and,
        // through initView, the adapter and listeners each time the screen returns to the
        // foreground.
        initData();
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Acts only on a successful picker result. It uploads the first selected file as the multipart
     * field "file", then sends the returned src over the socket as class 2 and adds it to the
     * list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    // 选择返回
                    mSelectList = PictureSelector.obtainMultipleResult(data);
                    System.out.println(new Gson().toJson(mSelectList));
                    // The progress callback is empty; only the final JSON response is used.
                    XHttp.post("/webapp/upload/upImg")
                            .uploadFile(
                                    "file",
                                    FileUtils.getFileByPath(mSelectList.get(0).getPath()),
                                    new IProgressResponseCallBack() {
                                        @Override
                                        public void onResponseProgress(long bytesWritten, long contentLength, boolean done) {

                                        }
                                    }
                            ).execute(new SimpleCallBack<JsonObject>() {
                        @Override
                        public void onSuccess(JsonObject response) throws Throwable {
                            String toUserId = String.valueOf(intent.getIntExtra("mId", 0));
                            String fromUserId = String.valueOf(BeanData.getUserInfo().getUserId());
                            // The upload response's src field becomes the message body, both on
                            // the socket and in the local copy.
                            WsManager.getInstance().sendReq(toUserId, fromUserId, 1, 2, response.get("src").getAsString(), new ICallback() {
                                @Override
                                public void onSuccess(Object data) {
                                    ChatMessage m = new ChatMessage();
                                    m.setMessage(response.get("src").getAsString());
                                    m.setMessageType(1);
                                    m.setMessageClass(2);
                                    m.setCreateDate(new Date().getTime());
                                    list.add(m);
                                    msgAdapter.notifyItemInserted(list.size() - 1);
                                    recyclerView.scrollToPosition(list.size() - 1);
                                    Object chat_msg = SharedPreferencesUtils.getParam("chat_msg", "");
                                    List<ChatMessage> chatLists = new ArrayList<>();
                                    if (chat_msg != "") {
                                        JsonElement parse = new JsonParser().parse(chat_msg.toString());
                                        JsonArray array = parse.getAsJsonArray();//转化为json的数组结构
                                        Type type = new TypeToken<List<ChatMessage>>() {
                                        }.getType();
                                        Gson gson = new Gson();
                                        chatLists = gson.fromJson(array, type);
                                    }
                                    for (int i = 0; i < chatLists.size(); i++) {
                                        ChatMessage m1 = chatLists.get(i);
                                        if (m1.getmId() == intent.getIntExtra("mId", 0)) {
                                            // The cached summary holds the image placeholder
                                            // rather than the src URL, matching how initData
                                            // summarizes non-text messages.
                                            m1.setMessage("[图片]");
                                            // Same eight-hour shift as the text path: 28,800,000
                                            // ms before the current time.
                                            m1.setCreateDate(new Date().getTime() - (3600000L * 8));
                                            Collections.replaceAll(chatLists, chatLists.get(i), m1);
                                            break;
                                        }
                                    }
                                    SharedPreferencesUtils.setParam("chat_msg", new Gson().toJson(chatLists));
                                }

                                @Override
                                public void onFail(String error) {
                                    System.out.println(error);
                                    XToastUtils.error(error);
                                }
                            });
                            // Runs once the upload succeeds, independently of the socket
                            // callback's result. Clearing the input here also discards any text
                            // typed before picking the image.
                            recyclerView.scrollToPosition(list.size() - 1);
                            msg_say.setText("");
                        }

                        @Override
                        public void onError(ApiException e) {

                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }
}
