/*
 * Static helpers that send GET requests for the chat contact list and for one conversation's
 * messages, each with messageType=1, and hand the parsed result to the caller's callback.
 */
package com.zendanor.app.ui.chat;

import com.zendanor.app.bean.Chat;
import com.zendanor.app.bean.ChatMessage;
import com.xuexiang.xhttp2.XHttp;
import com.xuexiang.xhttp2.callback.SimpleCallBack;

import java.util.List;

public class ChatApi {

    /**
     * 获取聊天目标
     */
    public static void getChatObjectList(int uId, SimpleCallBack<List<Chat>> callBack) {
        // The user id is appended straight into the query string.
        XHttp.get("/webapp/userChat/getChatObjectList?messageType=1&uId=" + uId)
                .execute(callBack);
    }
    /**
     * 获取与此用户的聊天内容
     */
    public static void getUserChartList(int cuid, int cmid, SimpleCallBack<List<ChatMessage>> callBack) {
        // Both ids are sent as query parameters cuid and cmid.
        XHttp.get("/webapp/userChat/getUserChartList?messageType=1&cuid=" + cuid + "&cmid=" + cmid)
                .execute(callBack);
    }
}
