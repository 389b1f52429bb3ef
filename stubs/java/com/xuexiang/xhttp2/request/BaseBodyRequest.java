package com.xuexiang.xhttp2.request;

import com.xuexiang.xhttp2.callback.impl.IProgressResponseCallBack;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/** Stand-in for XHttp2's BaseBodyRequest (not served by any registry): a request with a JSON body or one uploaded file. */
public abstract class BaseBodyRequest<R extends BaseBodyRequest> extends BaseRequest<R> {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private String mJson;
    private String mFileKey;
    private File mFile;
    private IProgressResponseCallBack mProgress;

    protected BaseBodyRequest(String method, String url) {
        super(method, url);
    }

    /** Sends this text as an application/json body. */
    @SuppressWarnings("unchecked")
    public R upJson(String json) {
        mJson = json;
        return (R) this;
    }

    /** Sends the file as a multipart/form-data part named key; progress goes to the listener. */
    @SuppressWarnings("unchecked")
    public R uploadFile(String key, File file, IProgressResponseCallBack progress) {
        mFileKey = key;
        mFile = file;
        mProgress = progress;
        return (R) this;
    }

    @Override
    protected RequestBody body() {
        if (mFileKey != null) {
            if (mFile == null) {
                throw new NullPointerException("No file to upload");
            }
            return new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart(mFileKey, mFile.getName(), new FileBody(mFile, mProgress))
                    .build();
        }
        if (mJson != null) {
            return RequestBody.create(JSON, mJson);
        }
        return "DELETE".equals(method) ? null : RequestBody.create(null, new byte[0]);
    }

    /** A file body that reports each whole percent written. */
    private static final class FileBody extends RequestBody {
        private final File file;
        private final IProgressResponseCallBack listener;

        FileBody(File file, IProgressResponseCallBack listener) {
            this.file = file;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            String type = URLConnection.guessContentTypeFromName(file.getName());
            return MediaType.parse(type != null ? type : "application/octet-stream");
        }

        @Override
        public long contentLength() {
            return file.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            long written = 0;
            long lastPercent = -1;
            try (Source source = Okio.source(file)) {
                long n;
                while ((n = source.read(sink.buffer(), 8192)) != -1) {
                    sink.emitCompleteSegments();
                    written += n;
                    long percent = total > 0 ? written * 100 / total : 100;
                    if (listener != null && percent != lastPercent) {
                        lastPercent = percent;
                        report(written, total);
                    }
                }
            }
            if (listener != null && lastPercent < 0) {
                report(written, total);
            }
        }

        private void report(final long written, final long total) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onResponseProgress(written, total, written >= total);
                }
            });
        }
    }
}
