/*
 * Posts a request to a URL taken from intent extras and shows the response in a WebView, with a
 * progress bar and a back button in the bar. The intent supplies the mode, the URL and the post
 * body, and mode 1 also sets the title. onCreate reads the extras and closes at once for mode 0.
 * Otherwise initView turns on JavaScript in the WebView and ends by posting the request.
 */
package com.pelrelio.activity.more;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;

import org.apache.http.util.EncodingUtils;

import task.TaskExecutor;

import logging.Logger2;

public class ActivityWebview extends BaseActivity {
    public WebView webView;
    public ProgressBar progressBar;
    public int mode;
    public String url;
    public String param;


    private void initView(){
        // Only mode 1 sets a title; other non-zero modes keep the layout's default title.
        if(mode == 1)
            setBarTitle(R.string.transfer_order);
        // The back button in the bar behaves like the system back key.
        findViewById(R.id.btn_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        this.progressBar = (ProgressBar) findViewById(R.id.web_progress);
        webView = (WebView) findViewById(R.id.web_redeemcode);
        WebSettings mSettings = webView.getSettings();
        mSettings.setJavaScriptEnabled(true);
        mSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Both overrides defer to the default handling, so links keep loading inside this WebView.
        // The variant that takes a string URL only adds a log line.
        WebViewClient webViewClient =  new WebViewClient(){
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                Logger2.info("ActivityWebviewTAG", "shouldOverrideUrlLoading url:" + url);
                return super.shouldOverrideUrlLoading(webView, url);
            }
        };
        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar follows each progress value from 0 to 100 as the page loads.
                progressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }

        };
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        postWebRequest();
    }

    /**
     * The request is queued on TaskExecutor and then posted back through uiHandler, so postUrl
     * runs on the UI thread as WebView requires. The post body is param encoded to bytes, and it
     * is sent to url as the extras supplied them.
     */
    private void postWebRequest(){
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.postUrl(url, EncodingUtils.getBytes(param, "BASE64"));
                    }
                });
            }
        });
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        // Mode 0, the default when KEY_CODE_FLAG is missing, closes the activity and returns
        // before initView, so no request is posted.
        mode = getIntent().getIntExtra("KEY_CODE_FLAG", 0);
        url  = getIntent().getStringExtra("KEY_CODE_URL");
        param  = getIntent().getStringExtra("KEY_CODE_PARAM") ;
        xmSystem.xmGetUserLoginCountry();
        if (mode == 0) {
            finish();
            return;
        }
        Logger2.info("ActivityWebviewTAG", "mFlag:" + mode + ", mUrl:" + url + ", mParam:" + param);
        initView();
    }


}
