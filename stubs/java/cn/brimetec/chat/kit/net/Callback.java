package cn.brimetec.chat.kit.net;

/** Stand-in for the chat UI kit's HTTP callback (not served by any registry). */
public interface Callback<T> {
    void onSuccess(T t);

    void onFailure(int code, String msg);
}
