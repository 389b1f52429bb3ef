package com.umeng.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for Umeng's vendor-channel click activity (not served by any registry): when started with a
 * push payload (extra "body"), it hands the intent to onMessage, which subclasses override.
 */
public class UmengNotifyClickActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("body")) onMessage(intent);
    }

    public void onMessage(Intent intent) {
    }
}
