package com.pelrelio.activity.more;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;

/**
 * The user manual: a web page at the setting "manual_url" (preferences "api_settings"), by default
 * R.string.manual_url on this machine, opened at the section that the "index" extra names.
 */
public class ActivityManual extends BaseActivity {
    public WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual);
        setBarTitleFromRes(R.string.manual);
        webView = (WebView) findViewById(R.id.root_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this view.
        webView.setWebViewClient(new WebViewClient());
        String url = getSharedPreferences("api_settings", MODE_PRIVATE)
                .getString("manual_url", getString(R.string.manual_url));
        String index = getIntent().getStringExtra("index");
        // A missing or empty index opens the page top. Index "setup", for example, loads url +
        // "#setup".
        webView.loadUrl(TextUtils.isEmpty(index) ? url : url + "#" + index);
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history before it closes the screen.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }
}
