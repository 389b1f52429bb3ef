package com.zendanor.app.utils.webSocket;

/**
 * Receives each incoming socket message that is passed on as raw JSON text.
 */
public interface Listener {
    void update(String message);
}
