/*
 * Shows a single web page from a URL passed in the intent, inside a PwWebView with a progress bar
 * and a back button. onCreate lets WebViewViewModel read the intent and finishes at once if it is
 * not initialized; otherwise it binds views, attaches a WebViewListener and loads the view model's
 * URL. The listener drives the progress bar, sends "redirect?url=" links to an external app, and
 * answers the jsGetAppInfo and jsGetAccountInfo bridge calls from xmSystem and app info. Back
 * press and the back button both finish the activity, and onDestroy tears the WebView down.
 */
package com.pelrelio.activity.web;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import app.calviza.util.log.LogUtil;

import app.util.AppTypeUtil;

import com.google.gson.Gson;
import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.entity.web.PwJsAppInfo;
import com.pelrelio.entity.web.PwJsUserInfo;
import com.pelrelio.myutil.JsonUtils;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.utils.AppInfoUtil;
import com.nordaren.utils.TimeZoneUtil;

import java.util.Locale;
import java.util.Objects;

import org.json.JSONObject;

import listener.ClickListener;

public class WebViewActivity extends BaseActivity {
    public ViewHolder views;
    public WebViewViewModel viewModel;

    /**
     * Builds the launching intent with extras "load_type" = 0 and "web_url" = url. A context that
     * is not an Activity would need FLAG_ACTIVITY_NEW_TASK, which is not added here.
     */
    public static void startLoadUrl2(Context context, String url) {
        LogUtil.i("[WebViewActivity]startLoadUrl() called with: context=[" + context
                + "], url=[" + url + "].");
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("load_type", 0);
        intent.putExtra("web_url", url);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        LogUtil.i("[WebViewActivity]onCreate() called.");

        // 获取 ViewModel
        viewModel = new ViewModelProvider(this).get(WebViewViewModel.class);
        // 初始化基础属性
        viewModel.initData(getIntent());
        // finish() happens before views is assigned, so onDestroy can run with views null; that is
        // why it checks for null.
        if (!viewModel.isInitialized()) {
            LogUtil.e("[WebViewActivity]onCreate: call finish, viewModel not init.");
            exitPage2();
            return;
        }

        views = new ViewHolder(findViewById(R.id.root_view));
        // 初始化页面
        initView();
    }

    @Override
    public void onDestroy() {
        LogUtil.i("[WebViewActivity]onDestroy() called.");
        if (views != null && views.webView != null) {
            views.webView.destroyWebView();
        }

        super.onDestroy();
    }

    private void initView() {
        // Back always closes the page; it does not step back through the WebView's history.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                LogUtil.i("[WebViewActivity]handleOnBackPressed() called.");
                WebViewActivity.closePage(WebViewActivity.this);
            }
        });
        initTitleBar2();

        // The title bar is hidden while the container is shown, but the back button inside it
        // still gets its listener from initTitleBar2.
        views.containerLayout.setVisibility(View.VISIBLE);
        views.titleBarLayout.setVisibility(View.GONE);

        initWebView3();
    }


    /**
     * 支持js
     */
    @SuppressLint("JavascriptInterface")
    private void initWebView3() {
        LogUtil.i("[WebViewActivity]initWebView() called.");

        views.progressBar.setMax(100);


        // Starts at 5 so the bar is visible before the first onProgressChanged arrives.
        updateProgress(5);


        views.webView.setPwWebViewClient(new WebViewListener() {
            @Override
            public void onProgressChanged(PwWebView view, int newProgress) {
                // The floor of 5 keeps the bar from dropping to empty. For example, newProgress 0
                // shows 5, 60 shows 60, and 100 hides the bar.
                setProgressValue(WebViewActivity.this, Math.max(5, newProgress));
            }

            @Override
            public void onHideCustomView() {

            }

            @Override
            public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {

            }

            @Override
            public boolean onShowFileChooser(PwWebView view, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                return false;
            }

            @Override
            public void onReceivedTitle(PwWebView view, String title) {

            }

            @Override
            public boolean shouldOverrideUrlLoading(PwWebView view, String url) {
                if ((url.startsWith("http:") || url.startsWith("https:")) && (url.contains("redirect?url="))) {
                    // 取出 redirect?url= 之后的跳转地址
                    String newUrl = Uri.parse(url).getQueryParameter("url");

                    LogUtil.i("[WebViewActivity]shouldOverrideUrlLoading to redirect. url=[" + url + "].");
                    redirectUrl2(newUrl);
                    return true;
                }
                return false;
            }

            @Override
            public void onReceivedError(PwWebView view, WebResourceRequest request, WebResourceError error) {

            }

            @Override
            public void onReceivedSslError(PwWebView view, SslErrorHandler handler, SslError error) {

            }

            // Must agree with onJsBridgeCallWithResult below. A name answered there but not listed
            // here is reported to the page as unsupported.
            @Override
            public boolean canHandleJsMethod(String methodName) {
                if (PwJsBridgeMethodDef.jsGetAppInfo.equals(methodName)) {
                    return true;
                } else if (PwJsBridgeMethodDef.jsGetAccountInfo.equals(methodName)) {
                    return true;
                }
                // 是否支持
                return false;
            }

            @Override
            public String onJsBridgeCallWithResult(String method, JSONObject params) {
                // Called on the WebView's JavaScript bridge thread. The zone is the raw offset
                // divided by 1000; for example, 28800000 becomes 28800. The app code is sent as
                // the string "18" here but as the int 18 in account info.
                if (PwJsBridgeMethodDef.jsGetAppInfo.equals(method)) {
                    PwJsAppInfo jsAppInfo = new PwJsAppInfo();
                    String language = Locale.getDefault().getLanguage();
                    String region = getSystemForRegion(WebViewActivity.this).xmGetUserLoginCountry();
                    // app版本号
                    String appVersion = AppInfoUtil.getVersionName(hostActivity);
                    long tz = TimeZoneUtil.getRawOffset() / 1000;
                    String tm = String.valueOf(18);

                    jsAppInfo.setLang(language);
                    // pw:region
                    jsAppInfo.setRegion(region);
                    // app标记值
                    jsAppInfo.setAppCode(tm);
                    jsAppInfo.setAppVersion(appVersion);
                    jsAppInfo.setMarket("othermarket");
                    jsAppInfo.setZone(tz);

                    return new Gson().toJson(jsAppInfo);
                } else if (PwJsBridgeMethodDef.jsGetAccountInfo.equals(method)) {
                    PwJsUserInfo jsAccountInfo = new PwJsUserInfo();
                    XmAccount curAccount = getSystemForAccount(WebViewActivity.this).xmGetCurAccount();
                    // Without a current account, userId and userName stay unset and nickName is
                    // not cleared. App, country and server codes are still filled in.
                    if (curAccount != null) {
                        jsAccountInfo.setUserId(String.valueOf(curAccount.getmUserId()));
                        jsAccountInfo.setUserName(AppTypeUtil.toPlatformUsername(curAccount.getmUsername()));
                        jsAccountInfo.setNickName("");
                    }
                    jsAccountInfo.setAppCode(18);
                    jsAccountInfo.setCountryCode(getSystemForCountry(WebViewActivity.this).xmGetUserLoginCountry());
                    jsAccountInfo.setServerCode(getSystemForServer(WebViewActivity.this).xmGetServerCode());
                    return JsonUtils.toJsonString(jsAccountInfo);
                }
                // Methods not handled here return an empty string rather than null, which
                // jsBridgeWithResult passes straight to the page.
                return "";
            }

            @Override
            public void onJsBridgeCall(String method, JSONObject params) {

            }
        });

        // 运行页面
        views.webView.loadUrl(viewModel.getWebUrl());
    }

    /**
     * At 100 or above the bar is hidden and pinned at 100. Any lower value shows it, so a later
     * page load makes it visible again.
     */
    public final void updateProgress(int progress) {
        if (progress >= 100) { // 进度完成
            views.progressBar.setVisibility(View.GONE);
            views.progressBar.setProgress(100);
        } else { // 需要显示进度
            views.progressBar.setVisibility(View.VISIBLE);
            views.progressBar.setProgress(progress);
        }
    }


    /**
     * 关闭当前页面trigger
     */
    public static void closePage(WebViewActivity that) {
        that.exitPage2();
    }

    public static void setProgressValue(WebViewActivity that, int progress) {
        that.updateProgress(progress);
    }

    /**
     * These four accessors all return the same xmSystem field inherited from BaseActivity.
     */
    public static IXmSystem getSystemForRegion(WebViewActivity that) {
        return that.xmSystem;
    }

    public static IXmSystem getSystemForAccount(WebViewActivity that) {
        return that.xmSystem;
    }

    public static IXmSystem getSystemForCountry(WebViewActivity that) {
        return that.xmSystem;
    }

    public static IXmSystem getSystemForServer(WebViewActivity that) {
        return that.xmSystem;
    }

    /**
     * 初始化标题层
     */
    public final void initTitleBar2() {
        LogUtil.i("[WebViewActivity]initTitleBar() called.");
        views.backButton.setOnClickListener(new ClickListener() {
            @Override
            public void onThrottleClick(@NonNull View v) {
                LogUtil.i("[WebViewActivity]onThrottleClick() mTitleBarBack.");
                closePage(WebViewActivity.this);
            }
        });
    }


    /**
     * 退出主页面
     */
    public final void exitPage2() {
        LogUtil.i("[WebViewActivity]exitPage() called.");
        finish();
    }

    /**
     * A null url is only logged. Without an app that can handle the ACTION_VIEW intent, the
     * ActivityNotFoundException is caught and logged, and the success log is skipped.
     */
    public void redirectUrl2(String url) {
        if (url != null) {
            Uri uri = Uri.parse(url);
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException e) {
                LogUtil.e("[WebViewActivity]redirectUrl() no activity, url=[" + url + "].");
                return;
            }
            LogUtil.i("[WebViewActivity]redirectUrl() url=[" + url + "].");
        } else {
            LogUtil.i("[WebViewActivity]redirectUrl() fail, url=[" + url + "].");
        }
    }

    /**
     * 界面集合
     */
    public static class ViewHolder {
        public final View rootView;
        public ViewGroup titleBarLayout;
        public LinearLayout containerLayout;
        public ProgressBar progressBar;
        public PwWebView webView;
        public ImageButton backButton;

        public ViewHolder(@NonNull View root) {
            rootView = Objects.requireNonNull(root);
            titleBarLayout = root.findViewById(R.id.title_bar_layout);
            containerLayout = root.findViewById(R.id.container_layout);
            progressBar = root.findViewById(R.id.progress_bar);
            webView = root.findViewById(R.id.pw_web_view);
            backButton = root.findViewById(R.id.btn_bar_back);
        }
    }

}
