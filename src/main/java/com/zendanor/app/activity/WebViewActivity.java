/*
 * Fills the screen with a WebView that runs JavaScript and loads the address passed under KEY_URL.
 */
package com.zendanor.app.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows one web page, a web address or one of the app's assets, inside the app.
 */
public class WebViewActivity extends AppCompatActivity {

    public static final String KEY_URL = "url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this view instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        // The caller must put the address in the intent under KEY_URL.
        webView.loadUrl(getIntent().getStringExtra(KEY_URL));
    }
}
