/*
 * Sends two HTTP GET requests for chat data. Each query string is built by concatenating the int
 * arguments. The caller's callback goes straight to execute, so results arrive asynchronously and
 * nothing is stored here.
 */
package com.zendanor.app.ui.chat;

import androidx.lifecycle.ViewModel;

import com.zendanor.app.bean.Chat;
import com.zendanor.app.bean.ChatMessage;
import com.xuexiang.xhttp2.XHttp;
import com.xuexiang.xhttp2.callback.SimpleCallBack;

import java.util.List;

public class ChatViewModel extends ViewModel {

    public void getChatObjectList(int uId, SimpleCallBack<List<Chat>> callBack){
        XHttp.get("/webapp/userChat/getChatObjectList?messageType=1&uId="+uId).execute(callBack);
    }
    /**
     * The chat screen calls this with the signed-in user's id as cuid and the open partner's mId
     * as cmid.
     */
    public void getUserChartList(int cuid, int cmid, SimpleCallBack<List<ChatMessage>> callBack){
        XHttp.get("/webapp/userChat/getUserChartList?messageType=1&cuid="+cuid+"&cmid="+cmid).execute(callBack);
    }
}
