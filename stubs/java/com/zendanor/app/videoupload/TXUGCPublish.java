package com.zendanor.app.videoupload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.xuexiang.xhttp2.XHttp;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Stand-in for the Tencent VOD upload client (cloud client code, not served): uploads the video as
 * multipart part "file" to the app server's /webapp/upload/upImg (XHttp base URL and common headers),
 * reports progress and then the URL the server answers (envelope data, or its "src") on the main thread.
 */
public class TXUGCPublish {
    public static final int ERR_BUSY = 1001, ERR_NO_FILE = 1002, ERR_UPLOAD = 1003;
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final Handler main = new Handler(Looper.getMainLooper());
    private TXUGCPublishTypeDef.ITXVideoPublishListener listener;
    private Call call;
    private int generation; // counts uploads, so a cancelled one reports nothing

    /** The context and the custom key are not needed by this stand-in. */
    public TXUGCPublish(Context context, String customKey) {
    }

    public void setListener(TXUGCPublishTypeDef.ITXVideoPublishListener listener) {
        this.listener = listener;
    }

    /** Starts the upload; 0 when started, else an error code (busy, no such file or empty, no server). */
    public synchronized int publishVideo(TXUGCPublishTypeDef.TXPublishParam param) {
        if (call != null) return ERR_BUSY;
        final File file = param == null || param.videoPath == null ? null : new File(param.videoPath);
        if (file == null || !file.isFile() || file.length() == 0) return ERR_NO_FILE;
        final long total = file.length();
        final int gen = ++generation;
        RequestBody fileBody = new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse("video/mp4");
            }

            @Override
            public long contentLength() {
                return total;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                    long done;

                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        super.write(source, byteCount);
                        long before = done;
                        done += byteCount;
                        if (done == total || before * 100 / total != done * 100 / total) { // each percent
                            progress(gen, done, total);
                        }
                    }
                });
                okio.Source in = Okio.source(file);
                try {
                    counting.writeAll(in);
                    counting.flush();
                } finally {
                    in.close();
                }
            }
        };
        Request.Builder rb = new Request.Builder().post(new MultipartBody.Builder()
                .setType(MultipartBody.FORM).addFormDataPart("file", file.getName(), fileBody).build());
        for (Map.Entry<String, String> h : XHttp.getCommonHeaders().toMap().entrySet()) {
            if (!"Content-Type".equalsIgnoreCase(h.getKey())) rb.header(h.getKey(), h.getValue());
        }
        try {
            rb.url(XHttp.getBaseUrl() + "/webapp/upload/upImg");
        } catch (IllegalArgumentException e) { // no base URL set
            return ERR_UPLOAD;
        }
        call = CLIENT.newCall(rb.build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call cl, IOException e) {
                complete(gen, ERR_UPLOAD, null);
            }

            @Override
            public void onResponse(Call cl, Response response) throws IOException {
                String body = response.body() == null ? "" : response.body().string();
                String url = null;
                try {
                    JsonObject env = JsonParser.parseString(body).getAsJsonObject();
                    JsonElement data = env.get("code").getAsInt() == 0 ? env.get("data") : null;
                    if (data != null && data.isJsonObject()) data = data.getAsJsonObject().get("src");
                    if (data != null && data.isJsonPrimitive()) url = data.getAsString();
                } catch (RuntimeException e) {
                    url = null; // not an envelope
                }
                complete(gen, url != null && response.isSuccessful() ? 0 : ERR_UPLOAD, url);
            }
        });
        return 0;
    }

    /** Cancels the upload in progress; its listener hears nothing more of it. */
    public synchronized void canclePublish() {
        if (call != null) call.cancel();
        call = null;
        generation++;
    }

    private void progress(final int gen, final long done, final long total) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && isCurrent(gen)) listener.onPublishProgress(done, total);
            }
        });
    }

    private void complete(final int gen, int code, String url) {
        final TXUGCPublishTypeDef.TXPublishResult r = new TXUGCPublishTypeDef.TXPublishResult();
        r.retCode = code;
        r.videoURL = url;
        main.post(new Runnable() {
            @Override
            public void run() {
                synchronized (TXUGCPublish.this) {
                    if (!isCurrent(gen)) return;
                    call = null;
                }
                if (listener != null) listener.onPublishComplete(r);
            }
        });
    }

    private synchronized boolean isCurrent(int gen) {
        return call != null && gen == generation;
    }
}
