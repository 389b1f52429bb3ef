/*
 * Read-only carrier for the chat sign-in answer's user id and token; it has getters but no
 * setters.
 */
package com.zendanor.app.login.model;

/**
 * The chat server's answer to a sign-in: the chat user id and its token.
 */
public class LoginResult {

    private String userId;
    private String token;

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }
}
