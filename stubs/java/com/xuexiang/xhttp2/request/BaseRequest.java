package com.xuexiang.xhttp2.request;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.xuexiang.xhttp2.XHttp;
import com.xuexiang.xhttp2.callback.CallBack;
import com.xuexiang.xhttp2.exception.ApiException;
import com.xuexiang.xhttp2.model.ApiResult;
import com.xuexiang.xhttp2.model.HttpHeaders;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import okhttp3.Call;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Stand-in for XHttp2's BaseRequest (not served by any registry): one call through OkHttp; the envelope
 * {code, msg, data} is read with Gson and data is delivered as the callback's type on the main thread.
 * Data null or absent gives "" for String, an empty JsonArray/list for arrays and lists, else {} parsed to T.
 */
public abstract class BaseRequest<R extends BaseRequest> {

    private static final Gson GSON = new Gson();
    private static final Type RESULT_TYPE = TypeToken.getParameterized(ApiResult.class, JsonElement.class).getType();
    /** Unbounded, so a call that never returns does not hold up the others. */
    private static final ExecutorService POOL = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "xhttp-call");
            t.setDaemon(true);
            return t;
        }
    });
    private static Handler sMain;

    protected final String method;
    protected final String url;
    private final HttpHeaders mHeaders = new HttpHeaders();

    protected BaseRequest(String method, String url) {
        this.method = method;
        this.url = url;
    }

    /** Headers for this request only (they win over common headers of the same name). */
    @SuppressWarnings("unchecked")
    public R headers(HttpHeaders headers) {
        mHeaders.putAll(headers);
        return (R) this;
    }

    /** The request body, or null for none. */
    protected RequestBody body() {
        return null;
    }

    public <T> Disposable execute(final CallBack<T> callBack) {
        final Type type = callBack.getType();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callBack.onStart();
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    callBack.onStart();
                }
            });
        }
        final Call call;
        try {
            Request.Builder b = new Request.Builder().url(url).method(method, body());
            for (Map.Entry<String, String> e : XHttp.getCommonHeaders().toMap().entrySet()) {
                b.header(e.getKey(), e.getValue());
            }
            for (Map.Entry<String, String> e : mHeaders.toMap().entrySet()) {
                b.header(e.getKey(), e.getValue());
            }
            call = XHttp.getInstance().getOkHttpClient().newCall(b.build());
        } catch (Throwable e) {
            deliverError(callBack, e);
            return Disposables.disposed();
        }
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                T data;
                try {
                    data = parse(call.execute(), type);
                } catch (Throwable e) {
                    if (!call.isCanceled()) {
                        deliverError(callBack, e);
                    }
                    return;
                }
                if (!call.isCanceled()) {
                    deliverSuccess(callBack, data);
                }
            }
        });
        return Disposables.fromAction(call::cancel);
    }

    private static <T> void deliverSuccess(final CallBack<T> callBack, final T data) {
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    callBack.onSuccess(data);
                } catch (Throwable e) {
                    callBack.onError(ApiException.handle(e));
                    return;
                }
                callBack.onCompleted();
            }
        });
    }

    private static void deliverError(final CallBack<?> callBack, final Throwable e) {
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onError(ApiException.handle(e));
            }
        });
    }

    /** Reads the envelope; a non-2xx status or a code other than 0 becomes an ApiException. */
    @SuppressWarnings("unchecked")
    private static <T> T parse(Response response, Type type) throws Exception {
        String text;
        try (ResponseBody body = response.body()) {
            text = body == null ? "" : body.string();
        }
        ApiResult<JsonElement> result = null;
        try {
            result = GSON.fromJson(text, RESULT_TYPE);
        } catch (JsonParseException e) {
            if (response.isSuccessful()) {
                throw e;
            }
        }
        if (!response.isSuccessful()) {
            String msg = result != null && result.getMsg() != null ? result.getMsg()
                    : "HTTP " + response.code() + " " + response.message();
            throw new ApiException(msg, response.code());
        }
        if (result == null) {
            throw new ApiException("Empty response", ApiException.ERROR.PARSE_ERROR);
        }
        if (!result.isSuccess()) {
            throw new ApiException(result.getMsg(), result.getCode());
        }
        return (T) convert(result.getData(), type);
    }

    private static Object convert(JsonElement data, Type type) {
        Class<?> raw = TypeToken.get(type).getRawType();
        if (data == null || data.isJsonNull()) {
            if (raw == String.class) {
                return "";
            }
            boolean many = raw == JsonArray.class || raw.isArray() || Collection.class.isAssignableFrom(raw);
            data = many ? new JsonArray() : new JsonObject();
        }
        if (raw == String.class) {
            return data.isJsonPrimitive() ? data.getAsString() : data.toString();
        }
        if (raw.isInstance(data)) {
            return data;
        }
        return GSON.fromJson(data, type);
    }

    /** Runs on the main thread, after what is already queued there. */
    protected static synchronized void post(Runnable r) {
        if (sMain == null) {
            sMain = new Handler(Looper.getMainLooper());
        }
        sMain.post(r);
    }
}
