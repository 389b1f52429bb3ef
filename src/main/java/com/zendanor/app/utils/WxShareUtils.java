/*
 * Sends a web page link to WeChat through its Open SDK. A page object carrying the URL is wrapped
 * in a message with a title, description and thumbnail, then sent as a request to either a chat or
 * the timeline. shareVideo only settles the app id and then reuses shareWeb.
 */
package com.zendanor.app.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxShareUtils {

    public static void shareWeb(Context context, String appId, String url, String title, String
            description, Bitmap thumbData, Integer type){

        IWXAPI api = WXAPIFactory.createWXAPI(context, appId);

        // Without WeChat installed, only an error toast is shown and no request is built.
        if(!api.isWXAppInstalled()){
            XToastUtils.error("您还没有安装微信");
        } else {

            WXWebpageObject webPage = new WXWebpageObject();
            webPage.webpageUrl = url;
            WXMediaMessage msg = new WXMediaMessage(webPage);
            msg.title = title;
            msg.description = description;
            // The thumbnail is always scaled to 100 by 100 pixels before it is encoded.
            Bitmap thumb = Bitmap.createScaledBitmap(thumbData, 100, 100, true);
            msg.thumbData = Utils.bmpToByteArray(thumb, false);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "webpage";
            req.message = msg;
            // type is unboxed here, so null throws. A value of 1 picks a chat session and every
            // other value the timeline; for example, 2 posts to the timeline.
            if(type == 1){
                req.scene = SendMessageToWX.Req.WXSceneSession;
            } else {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            }
            api.sendReq(req);
        }
    }

    /**
     * Shares a video's page; the video library finds it by name and passes no app id, so the
     * app's own WeChat id serves.
     */
    public static void shareVideo(Context context, String appId, String url, String title, String
            description, Bitmap thumbData, Integer type){
        // A non-null app id is passed through unchanged.
        shareWeb(context, appId == null ? Contents.WECHAT_APP_ID : appId, url, title, description, thumbData, type);
    }
}
