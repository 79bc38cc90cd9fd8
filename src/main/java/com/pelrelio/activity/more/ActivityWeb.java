/*
 * Shows a web page in a WebView and drives a progress bar from its load progress; the page choice
 * comes from the integer "Flag_Key" extra. Mode 1 sets a help title and loads a fixed video link
 * with a GET request. For any other mode, url and param are posted only when both are non-null.
 */
package com.pelrelio.activity.more;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.nordaren.utils.TraceLog;

import org.apache.http.util.EncodingUtils;

import webclient.ProgressChromeClient;

import logging.Logger2;

/**
 * Web view host activity for certain pages.
 */
@Deprecated
public class ActivityWeb extends BaseActivity {
    public WebView webView;
    public ProgressBar progressBar;

    public int mode = 0;
    public String url;
    public String param;



    /**
     * The worker thread only hands the load back to the UI thread, where WebView calls must run.
     * Outside mode 1 nothing in this class assigns url or param, so they stay null and no page
     * loads.
     */
    private void loadPage() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(mode == 1) {
                            webView.loadUrl(url);
                        }else if(url != null && param != null){
                            webView.postUrl(url, EncodingUtils.getBytes(param, "BASE64"));
                        }
                    }
                });
            }
        }).start();

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(){
        if(mode == 1)
            setBarTitleFromRes(R.string.video_help);
        progressBar = (ProgressBar) findViewById(R.id.web_progress);
        webView = (WebView) findViewById(R.id.root_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Each progress update, from 0 to 100, is copied to the bar and logged with the name of
        // the current thread.
        webView.setWebChromeClient(new ProgressChromeClient(this){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
                Logger2.debug("WebProgress","newProgress " + newProgress + " thread " + TraceLog.currentThreadName());
            }
        });
        webView.setWebViewClient(new WebViewClient(){

        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual);
        // Order matters here: initWebView creates the WebView and configureUrl fills url before
        // loadPage uses them.
        mode = getIntent().getIntExtra("Flag_Key", 0);
        initWebView();
        configureUrl();
        loadPage();
    }

    public final void configureUrl(){
        if(mode == 1) {
            url = "https://youtu.be/wvWEn7jxoNA";
            param = "";
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
        }
    }

    /**
     * The back key steps through the WebView's history first and leaves the activity only when
     * there is no earlier page.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();   // go back links
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
