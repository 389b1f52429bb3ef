package cn.brimetec.chat.kit.net;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Stand-in for the chat UI kit's OKHttpHelper (not served by any registry): POSTs the params as JSON
 * through OkHttp (cookies kept in memory) and reads the {code, msg, data} envelope: code 0 hands
 * `data`, parsed to the callback's type, to onSuccess; anything else goes to onFailure(code, msg).
 * Callbacks run on OkHttp's thread.
 */
public class OKHttpHelper {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final Gson GSON = new Gson();
    private static final List<Cookie> COOKIES = new ArrayList<>();
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder().cookieJar(new CookieJar() {
        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            synchronized (COOKIES) {
                for (Cookie c : cookies) {
                    for (int i = COOKIES.size() - 1; i >= 0; i--) {
                        Cookie o = COOKIES.get(i);
                        if (o.name().equals(c.name()) && o.domain().equals(c.domain())) COOKIES.remove(i);
                    }
                    COOKIES.add(c);
                }
            }
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> out = new ArrayList<>();
            synchronized (COOKIES) {
                for (Cookie c : COOKIES) if (c.matches(url)) out.add(c);
            }
            return out;
        }
    }).build();

    public static <T> void postWhitSign(String url, Map<String, ?> params, final Callback<T> callback) {
        Request request = new Request.Builder().url(url)
                .post(RequestBody.create(JSON, GSON.toJson(params))).build();
        CLIENT.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(-1, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body() == null ? "" : response.body().string();
                if (!response.isSuccessful()) {
                    callback.onFailure(response.code(), response.message());
                    return;
                }
                T data;
                int code;
                String msg;
                try {
                    JsonObject env = JsonParser.parseString(body).getAsJsonObject();
                    code = env.has("code") ? env.get("code").getAsInt() : -1;
                    msg = env.has("msg") && !env.get("msg").isJsonNull() ? env.get("msg").getAsString() : "";
                    data = code == 0 ? GSON.<T>fromJson(env.get("data"), dataType(callback)) : null;
                } catch (RuntimeException e) {
                    callback.onFailure(-2, "bad response: " + e.getMessage());
                    return;
                }
                if (code == 0) callback.onSuccess(data);
                else callback.onFailure(code, msg);
            }
        });
    }

    /** Forgets all cookies. */
    public static void clearCookies() {
        synchronized (COOKIES) {
            COOKIES.clear();
        }
    }

    /** The T of the callback's Callback<T>, or JsonElement when it cannot be read. */
    private static Type dataType(Callback<?> callback) {
        for (Type t : callback.getClass().getGenericInterfaces()) {
            if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == Callback.class) {
                Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
                if (!(arg instanceof java.lang.reflect.TypeVariable)) return arg;
            }
        }
        return JsonElement.class;
    }
}
