/*
 * Drives the chat features end to end under Robolectric, against the stub server and helpers that
 * ServerTest supplies. Peer clients join the same WebSocket endpoint as other users. Their frames
 * land in the server's message store, and the tests then read what the app's screens and
 * ChatAdapter render. Rows and bubbles are flattened into pipe-joined or prefixed strings, so a
 * whole list compares in one assertion. Cached chat state is seeded under the chat_msg key before
 * a screen or adapter reads it. Every peer opened is closed after each test, and waitFor and
 * waitForToast poll until asynchronous work settles.
 */
package com.zendanor.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.zendanor.app.activity.MfrMessageActivity;
import com.zendanor.app.bean.Chat;
import com.zendanor.app.ui.chat.activity.ChatDetailActivity;
import com.zendanor.app.ui.chat.adapter.ChatAdapter;
import com.zendanor.app.ui.home.activity.GoodsDetailActivity;
import com.zendanor.app.utils.SharedPreferencesUtils;
import com.zendanor.app.utils.webSocket.BackService;
import com.zendanor.app.utils.webSocket.SocketClient;
import com.zendanor.app.utils.webSocket.WsManager;
import com.zendanor.stubserver.StubServer;
import com.xuexiang.xui.adapter.recyclerview.RecyclerViewHolder;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import cn.brimetec.chat.kit.conversation.ConversationActivity;
import cn.wildfirechat.model.Conversation;

public class ChatTest extends ServerTest {
    /**
     * One day in milliseconds, 86,400,000, used to move cached dates back whole days.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    /** The chat's times run 8 hours behind; the app adds them back to show a time. */
    private static final long SHIFT = 8 * 3600 * 1000L;
    /**
     * Every Peer opened through peer(), kept so closePeers can shut each one after the test.
     */
    private final List<Peer> peers = new ArrayList<>();

    /** Another user on the chat socket: a plain WebSocket client that keeps the frames it receives. */
    private static class Peer extends WebSocketClient {
        /**
         * The sender id, used both in the socket path and in every frame that say() builds.
         */
        final int userId;
        /**
         * A copy-on-write list, because onMessage runs on the client's socket thread while the
         * test thread polls size() and get().
         */
        final List<JsonObject> received = new CopyOnWriteArrayList<>();

        Peer(int userId) throws Exception {
            // The user id ends the path; the app's own socket is later checked for the same path
            // shape, such as /websocket/serviceIm/1.
            super(new URI("ws://127.0.0.1:" + StubServer.WS_PORT + "/websocket/serviceIm/" + userId));
            this.userId = userId;
            // Waits up to five seconds for the handshake, and fails the test at once rather than
            // letting say() run on an unopened socket.
            assertTrue(connectBlocking(5, TimeUnit.SECONDS));
        }

        void say(int to, String text) {
            // The text is concatenated into the JSON unescaped, so callers pass only text without
            // quotes or backslashes; peers always send messageType 1 and messageClass 1.
            send("{\"toUserId\":\"" + to + "\",\"userId\":\"" + userId + "\",\"messageType\":1,\"contentText\":\""
                    + text + "\",\"messageClass\":1}");
        }

        @Override
        public void onMessage(String message) {
            // Skips the one frame that is not a JSON object; every other frame is parsed and kept
            // in arrival order.
            if (!message.equals("连接成功")) {
                received.add(JsonParser.parseString(message).getAsJsonObject());
            }
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception ex) {
        }
    }

    /**
     * Registers the peer so closePeers closes it even when the test fails partway.
     */
    private Peer peer(int userId) throws Exception {
        Peer peer = new Peer(userId);
        peers.add(peer);
        return peer;
    }

    @After
    public void closePeers() throws Exception {
        for (Peer peer : peers) {
            // Blocks until each close completes, so no peer connection outlives its test.
            peer.closeBlocking();
        }
    }

    private void waitForMessages(int count) {
        // Counts messages in the stub server's store, not in app state; a peer's send is only
        // known to have arrived once the store reaches the count.
        waitFor(() -> server.store.list("messages").size() == count);
    }

    /** The chat tab's rows: name, last message, time and the unread count when shown. */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        // Reads only the attached child views, so it covers the rows laid out on screen, not every
        // adapter item.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(row(list.getChildAt(i)));
        }
        return rows;
    }

    private static String row(View row) {
        TextView count = row.findViewById(R.id.chat_item_count);
        // The unread count is appended only while visible, so a row reads "b|m2|<label>|3" with a
        // badge and ends at the time without one.
        return text(row, R.id.chat_item_name) + "|" + text(row, R.id.chat_item_desc) + "|" + text(row, R.id.chat_item_time)
                + (count.getVisibility() == View.VISIBLE ? "|" + count.getText() : "");
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Pulls the view down far enough to refresh. */
    private static void pull(View view) {
        // One down time shared by all events; each event's time steps by one millisecond.
        long t = SystemClock.uptimeMillis();
        // A press at y 10, then drags to 800, far enough past any refresh threshold.
        float[] ys = {10, 40, 400, 800};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, 50, ys[i], 0));
        }
        // Releasing at the last position lets the refresh layout start its refresh.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + ys.length, MotionEvent.ACTION_UP, 50, 800, 0));
    }

    @Test
    public void chatTabListsPartnersRefreshesAndOpensConversation() throws Exception {
        // With nobody signed in, the chat tab shows its empty view and hides the refresh layout.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((BottomNavigationView) main.findViewById(R.id.main_navigation)).setSelectedItemId(R.id.navigation_chat);
        assertEquals(View.VISIBLE, main.findViewById(R.id.chat_no_contant).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.chat_refreshLayout).getVisibility());
        // Finished before sign-in, so the next setup builds a fresh MainActivity that sees the
        // signed-in user.
        main.finish();

        signIn(1);
        peer(2).say(1, "在吗");
        waitForMessages(1);
        // What an earlier visit to the conversation leaves.
        long said = server.store.list("messages").get(0).getAsJsonObject().get("createDate").getAsLong();
        // A cached entry for user 2 with count 0, so the row must show no unread badge.
        SharedPreferencesUtils.setParam("chat_msg", "[{\"mId\":2,\"message\":\"在吗\",\"createDate\":" + said + ",\"count\":0}]");
        main = Robolectric.setupActivity(MainActivity.class);
        ((BottomNavigationView) main.findViewById(R.id.main_navigation)).setSelectedItemId(R.id.navigation_chat);
        RecyclerView list = main.findViewById(R.id.chat_recy);
        // The expected label adds SHIFT back before formatting in the device zone; for example, a
        // createDate that formats as 02:15 is shown as 10:15.
        String time = new SimpleDateFormat("HH:mm").format(new Date(said + SHIFT));
        waitFor(() -> rows(list).equals(List.of("星辰数码店|在吗|" + time)));

        peer(3).say(1, "新品到了");
        waitForMessages(2);
        // The second partner is not pushed into the list, so a pull-to-refresh has to fetch it.
        pull(main.findViewById(R.id.chat_refreshLayout));
        waitFor(() -> rows(list).size() == 2);
        // The new partner has no cached entry, so its description and time are blank and no badge
        // shows; it is listed first.
        assertEquals("简衣服饰||", rows(list).get(0));

        // Clicking a row must open ChatDetailActivity with that partner's name, id and picture as
        // extras.
        list.getChildAt(0).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("简衣服饰", open.getStringExtra("mName"));
        assertEquals(3, open.getIntExtra("mId", 0));
        assertEquals("", open.getStringExtra("mPic"));
    }

    /** The conversation's bubbles, "me: " or "them: " and the text, or [image]. */
    private static List<String> bubbles(Activity chat) {
        RecyclerView list = chat.findViewById(R.id.msg_list);
        List<String> bubbles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A visible right_layout marks the signed-in user's own bubble; the image check then
            // reads the image layout on that same side.
            boolean mine = row.findViewById(R.id.right_layout).getVisibility() == View.VISIBLE;
            boolean image = row.findViewById(mine ? R.id.chat_right_img_layout : R.id.chat_left_img_layout).getVisibility() == View.VISIBLE;
            bubbles.add((mine ? "me: " : "them: ") + (image ? "[image]" : text(row, mine ? R.id.right_msg : R.id.left_msg)));
        }
        return bubbles;
    }

    @Test
    public void conversationLoadsHistorySendsReceivesAndSendsPicture() throws Exception {
        signIn(1);
        Peer merchant = peer(2);
        merchant.say(1, "你好");
        waitForMessages(1);
        // The app's start when signed in opens the chat socket.
        ((App) RuntimeEnvironment.getApplication()).onCreate();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(BackService.class.getName(), service.getComponent().getClassName());
        // Robolectric does not run a started service by itself, so the test creates BackService
        // from the captured intent.
        Robolectric.buildService(BackService.class, service).create();
        // The screen sends through WsManager's shared socket, so it must be open before the
        // conversation is used.
        waitFor(() -> WsManager.getInstance().getWs() != null && WsManager.getInstance().getWs().isOpen());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatDetailActivity.class)
                .putExtra("mName", "星辰数码店").putExtra("mId", 2).putExtra("mPic", "");
        ChatDetailActivity chat = Robolectric.buildActivity(ChatDetailActivity.class, intent).setup().get();
        // The loaded history holds only user 2's message to user 1.
        waitFor(() -> bubbles(chat).equals(List.of("them: 你好")));

        peer(3).say(1, "打扰了"); // another user's: not in this conversation
        // Waiting until it is stored makes the later three-bubble check prove that user 3's
        // message was filtered out.
        waitForMessages(2);
        ((TextView) chat.findViewById(R.id.msg_say)).setText("在的");
        chat.findViewById(R.id.chat_detail_btn_send).performClick();
        waitFor(() -> merchant.received.size() == 1);
        assertEquals("在的", merchant.received.get(0).get("contentText").getAsString());
        // The app sends its text with messageType 0, whereas peers send 1.
        assertEquals(0, merchant.received.get(0).get("messageType").getAsInt());
        merchant.say(1, "请看图");
        // A live frame from the partner adds a bubble without any reload.
        waitFor(() -> bubbles(chat).size() == 3);
        assertEquals(List.of("them: 你好", "me: 在的", "them: 请看图"), bubbles(chat));

        // The picture button starts the picker for a result; the request code is checked as it
        // stands.
        chat.findViewById(R.id.msg_emoji).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(188, picker.requestCode);
        File photo = File.createTempFile("photo", ".png");
        // Arbitrary bytes, compared byte for byte after the upload.
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0, (byte) 0xff, '-', '-'};
        Files.write(photo.toPath(), bytes);
        LocalMedia media = new LocalMedia();
        media.setPath(photo.getPath());
        List<LocalMedia> picked = new ArrayList<>();
        picked.add(media);
        // Returns the picked file in PictureSelector's own result format, as if the user had
        // chosen it.
        shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(picked));
        waitFor(() -> merchant.received.size() == 2);
        JsonObject frame = merchant.received.get(1);
        assertEquals(2, frame.get("messageClass").getAsInt());
        String src = frame.get("contentText").getAsString();
        // The image frame's text is the uploaded file's URL on the stub server; src doubles as the
        // failure message.
        assertTrue(src, src.startsWith("http://127.0.0.1:8090/files/"));
        // Stripping the URL prefix gives the key under which the stub server stored the upload.
        assertArrayEquals(bytes, server.files.get(src.substring("http://127.0.0.1:8090/files/".length())));
        waitFor(() -> bubbles(chat).equals(List.of("them: 你好", "me: 在的", "them: 请看图", "me: [image]")));
        // Five stored messages: the two greetings, the text reply, the partner's second text and
        // the image.
        assertEquals(5, server.store.list("messages").size());
    }

    /**
     * Minimal extras for the product screen; pId picks the product, and through it the merchant.
     */
    private Intent goods(int pId) {
        return new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class)
                .putExtra("pId", pId).putExtra("mPic", "").putExtra("distance", 0.0).putExtra("address", "").putExtra("imgUrl", "");
    }

    private static void assertConversationWith(String target, Intent intent) {
        assertEquals(ConversationActivity.class.getName(), intent.getComponent().getClassName());
        // The conversation to open travels as a parcelable under the "conversation" extra.
        Conversation conversation = intent.getParcelableExtra("conversation");
        assertEquals(target, conversation.target);
        assertEquals(Conversation.ConversationType.Single, conversation.type);
    }

    @Test
    public void contactMerchantOpensChatKitConversation() {
        signIn(1);
        GoodsDetailActivity phone = Robolectric.buildActivity(GoodsDetailActivity.class, goods(1)).setup().get();
        View chatEntry = phone.findViewById(R.id.goods_detail_chat_layout);
        // The chat entry gets its listener only after the product loads, so clicking earlier would
        // do nothing.
        waitFor(chatEntry::hasOnClickListeners);
        chatEntry.performClick();
        waitFor(() -> shadowOf(phone).peekNextStartedActivity() != null);
        // Product 1's merchant has a chat account, so a single-type conversation opens with that
        // target.
        assertConversationWith("im-13800000002_mch", shadowOf(phone).getNextStartedActivity());

        // Merchant 2 has no chat account.
        GoodsDetailActivity shirt = Robolectric.buildActivity(GoodsDetailActivity.class, goods(3)).setup().get();
        View shirtChat = shirt.findViewById(R.id.goods_detail_chat_layout);
        waitFor(shirtChat::hasOnClickListeners);
        // Product 3's merchant has none, so the click shows a toast instead of opening a
        // conversation.
        shirtChat.performClick();
        waitForToast("该商户未注册聊天");

        // A push click carries the sender.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MfrMessageActivity.class)
                .putExtra("body", "{\"extra\":{\"sender\":\"im-13800000002_mch\"}}");
        MfrMessageActivity click = Robolectric.buildActivity(MfrMessageActivity.class, push).setup().get();
        Intent open = shadowOf(click).getNextStartedActivity();
        assertConversationWith("im-13800000002_mch", open);
        // The push screen only forwards and then finishes itself.
        assertTrue(click.isFinishing());
        ConversationActivity conversation = Robolectric.buildActivity(ConversationActivity.class, open).setup().get();
        // The conversation screen's first content view names the target and conversation type.
        assertEquals("Chat with im-13800000002_mch (Single)",
                ((TextView) ((ViewGroup) conversation.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
    }

    @Test
    public void rowTimeLabelFollowsDaysAgoAndUnreadCountShowsAboveZero() {
        // SHIFT is subtracted because the app adds it back, so the first entry is shown at the
        // current time.
        long now = System.currentTimeMillis() - SHIFT;
        JsonArray cache = new JsonArray();
        // Today and one, two and five days back, each of which should give a different time label.
        long[] dates = {now, now - DAY, now - 2 * DAY, now - 5 * DAY};
        // Only the second entry has unread messages, proving that the badge shows only for counts
        // above zero.
        int[] counts = {0, 3, 0, 0};
        for (int i = 0; i < dates.length; i++) {
            JsonObject m = new JsonObject();
            m.addProperty("mId", i + 1);
            m.addProperty("message", "m" + (i + 1));
            m.addProperty("createDate", dates[i]);
            m.addProperty("count", counts[i]);
            cache.add(m);
        }
        SharedPreferencesUtils.setParam("chat_msg", cache.toString());
        // Five chats but four cached entries: mId 5 has no cache and renders as "e||".
        List<Chat> chats = new Gson().fromJson("[{mId:1,userName:a},{mId:2,userName:b},{mId:3,userName:c},{mId:4,userName:d},{mId:5,userName:e}]",
                new TypeToken<List<Chat>>() {
                }.getType());
        ChatAdapter adapter = new ChatAdapter();
        adapter.refresh(chats);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < chats.size(); i++) {
            // Holders are created and bound directly, without RecyclerView layout, using view type
            // 0.
            RecyclerViewHolder holder = adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder(holder, i);
            rows.add(row(holder.itemView));
        }
        String time = new SimpleDateFormat("HH:mm").format(new Date(now + SHIFT));
        assertEquals(List.of("a|m1|" + time, "b|m2|昨天|3", "c|m3|前天", "d|m4|5天前", "e||"), rows);
    }

    @Test
    public void recycledRowShowsOnlyItsOwnChat() {
        // Five days back, so both cached rows get the same label and only their text and badge
        // differ.
        long date = System.currentTimeMillis() - SHIFT - 5 * DAY;
        SharedPreferencesUtils.setParam("chat_msg", "[{\"mId\":1,\"message\":\"m1\",\"createDate\":" + date + ",\"count\":3},"
                + "{\"mId\":2,\"message\":\"m2\",\"createDate\":" + date + ",\"count\":0}]");
        List<Chat> chats = new Gson().fromJson("[{mId:1,userName:a},{mId:2,userName:b},{mId:3,userName:c}]",
                new TypeToken<List<Chat>>() {
                }.getType());
        ChatAdapter adapter = new ChatAdapter();
        adapter.refresh(chats);
        RecyclerViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        List<String> rows = new ArrayList<>();
        // One holder rebinds positions 0, 1, 0 and 2: row 1 must hide row 0's badge, and row 2,
        // with no cache, must clear the message and time.
        for (int position : new int[]{0, 1, 0, 2}) {
            adapter.onBindViewHolder(holder, position);
            rows.add(row(holder.itemView));
        }
        assertEquals(List.of("a|m1|5天前|3", "b|m2|5天前", "a|m1|5天前|3", "c||"), rows);
    }

    @Test
    public void failedChatListRefreshEnds() throws Exception {
        signIn(1);
        peer(2).say(1, "在吗");
        waitForMessages(1);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((BottomNavigationView) main.findViewById(R.id.main_navigation)).setSelectedItemId(R.id.navigation_chat);
        RecyclerView list = main.findViewById(R.id.chat_recy);
        waitFor(() -> list.getChildCount() == 1);
        // Stopping the server makes the refresh request fail.
        server.stop();
        pull(main.findViewById(R.id.chat_refreshLayout));
        // During the pull the list is translated down while the refresh runs.
        assertTrue(list.getTranslationY() > 0);
        // The refresh must end after a failure, so the list's translation returns to 0.
        waitFor(() -> list.getTranslationY() == 0);
    }

    @Test
    public void chatSocketIsTheSignedInUsersAndStopsWithItsService() throws Exception {
        signIn(1);
        // Built without an intent; the socket's URI comes from the signed-in user alone.
        ServiceController<BackService> service = Robolectric.buildService(BackService.class).create();
        waitFor(() -> WsManager.getInstance().getWs() != null && WsManager.getInstance().getWs().isOpen());
        SocketClient ws = WsManager.getInstance().getWs();
        assertEquals("/websocket/serviceIm/1", ws.getURI().getPath());
        service.destroy();
        // Destroying the service closes the shared socket.
        waitFor(() -> !ws.isOpen());
        // Past the heartbeat's time: nothing opens the socket again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        Thread.sleep(1000);
        assertFalse(ws.isOpen());

        signIn(2);
        // A new init after a second sign-in must use user 2's id in the path.
        WsManager.getInstance().init();
        assertEquals("/websocket/serviceIm/2", WsManager.getInstance().getWs().getURI().getPath());
        // Disconnects so no app socket outlives the test.
        WsManager.getInstance().disconnect();
    }

    @Test
    public void conversationReconnectsKeepsFailedTextAndLetsGoWhenClosed() throws Exception {
        signIn(1);
        Peer merchant = peer(2);
        WsManager.getInstance().init();
        SocketClient ws = WsManager.getInstance().getWs();
        waitFor(ws::isOpen);
        // The socket is closed before the screen opens, so the screen itself must reopen it.
        ws.closeBlocking();
        // The history endpoint fails with code 1, so the screen opens without history.
        server.route("GET /webapp/userChat/getUserChartList", req -> {
            throw new StubServer.ApiError(1, "加载失败");
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatDetailActivity.class)
                .putExtra("mName", "星辰数码店").putExtra("mId", 2).putExtra("mPic", "");
        ActivityController<ChatDetailActivity> controller = Robolectric.buildActivity(ChatDetailActivity.class, intent).setup();
        ChatDetailActivity chat = controller.get();
        waitFor(ws::isOpen);
        // The history failed, yet the screen sends.
        TextView say = chat.findViewById(R.id.msg_say);
        say.setText("在的");
        waitFor(() -> chat.findViewById(R.id.chat_detail_btn_send).hasOnClickListeners());
        chat.findViewById(R.id.chat_detail_btn_send).performClick();
        waitFor(() -> merchant.received.size() == 1);
        // A successful send clears the input field.
        assertEquals("", say.getText().toString());

        ws.closeBlocking();
        say.setText("还在吗");
        chat.findViewById(R.id.chat_detail_btn_send).performClick();
        // With the socket closed, sending shows a toast and keeps the typed text for a retry.
        waitForToast("网络不可用");
        assertEquals("还在吗", say.getText().toString());

        // Reopened so the partner's next message could still reach the app.
        ws.reconnectBlocking();
        RecyclerView messages = chat.findViewById(R.id.msg_list);
        // The screen is destroyed before the partner speaks; its adapter must keep only the one
        // sent message.
        controller.pause().stop().destroy();
        merchant.say(1, "再见");
        waitForMessages(2);
        // Gives the socket thread time to deliver the frame before the main looper is drained.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, messages.getAdapter().getItemCount());
    }
}
