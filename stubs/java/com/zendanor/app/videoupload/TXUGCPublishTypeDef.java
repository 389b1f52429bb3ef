/*
 * Data holders and a callback interface only; nothing here uploads or calls the listener.
 */
package com.zendanor.app.videoupload;

/** Stand-in for the Tencent VOD upload client's type definitions (cloud client code, not served): listener, parameters, result. */
public class TXUGCPublishTypeDef {
    public interface ITXVideoPublishListener {
        void onPublishProgress(long uploadBytes, long totalBytes);

        void onPublishComplete(TXPublishResult result);
    }

    public static class TXPublishParam {
        public String signature;
        public String videoPath;
        public String coverPath;
    }

    public static class TXPublishResult {
        public int retCode;
        public String videoURL;
    }
}
