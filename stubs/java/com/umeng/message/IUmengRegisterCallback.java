package com.umeng.message;

/** Stand-in for Umeng's register callback (not served by any registry). */
public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String code, String desc);
}
