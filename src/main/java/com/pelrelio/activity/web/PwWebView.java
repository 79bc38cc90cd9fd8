/*
 * Wraps one WebView inside a FrameLayout and exposes itself to page JavaScript under the name
 * "PwAndroid". Page calls arrive on the @JavascriptInterface methods, are parsed as {"method":...,
 * "params":...} JSON, and are forwarded to the single WebViewListener held in bridgeClient. The
 * same listener receives the chrome and page callbacks, and each forward is skipped while no
 * listener is set. On an SSL error the presented certificate is compared with the certificates
 * bundled as the asset "server.cert", and the load is proceeded or cancelled. The host must call
 * setPwWebViewClient before loading a page and destroyWebView when done.
 */
package com.pelrelio.activity.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.calviza.util.log.LogUtil;

import com.google.gson.JsonObject;
import com.pelrelio.R;
import com.pelrelio.myutil.JsonUtils;
import com.nordaren.utils.AppInfoUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashMap;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import debuglog.DebugLogger;

/**
 * h5 js交互
 */
public final class PwWebView extends FrameLayout {
    // WebView
    public WebView webView;
    // 自定义WebView监听
    public WebViewListener bridgeClient;
    // 底部安全区域是否生效
    public boolean bottomInsetEnabled;
    /**
     * Created empty in the constructor and final, so the map instance lives as long as this view.
     */
    public final HashMap<String, Object> values;
    // 信息上下文
    public final Context context;

    public PwWebView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initWebView runs inside the constructor, so the inner WebView and its clients exist before
     * any listener can be attached. Callbacks that fire before setPwWebViewClient is called are
     * simply not forwarded.
     */
    public PwWebView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        values = new HashMap<>();

        initWebView(context, attrs, defStyleAttr);
    }

    /**
     * Static accessor used by the anonymous clients. It reads the field at the moment of each
     * callback, so a listener swapped later is picked up.
     */
    public static WebViewListener getPwWebViewClient(PwWebView view) {
        return view.bridgeClient;
    }

    /**
     * Lets the anonymous WebViewClient reach resolveSslError, which is the step that may call
     * handler.proceed().
     */
    public static void proceedSslError(PwWebView view, SslErrorHandler handler, String url) {
        view.resolveSslError(handler, url);
    }

    /**
     * Detaches the WebView before tearing it down. JavaScript is switched off before destroy() so
     * no further bridge calls reach this object. The WebView must not be used after this call.
     */
    public void destroyWebView() {
        LogUtil.i("[PwWebView]destroy() called");
        removeView(webView);
        webView.stopLoading(); // 停止加载
        // 关闭JavaScript
        webView.getSettings().setJavaScriptEnabled(false);
        webView.clearHistory();
        webView.removeAllViews();
        webView.destroy();
    }

    /**
     * bottomInsetEnabled defaults to true when the XML attribute is absent. The TypedArray is
     * recycled right after the read because it is a pooled resource.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void initWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        // 处理属性
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PwWebView);
        bottomInsetEnabled = a.getBoolean(R.styleable.PwWebView_bottomInsetEnabled, true);
        a.recycle();

        webView = new WebView(context);
        // Both -1 values are LayoutParams.MATCH_PARENT, so the WebView fills this layout.
        addView(webView, new LayoutParams(-1, -1));
        configureWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public final void configureWebView() {
        // 获取 WebView 的设置对象
        WebSettings webSettings = webView.getSettings();

        // 允许 JavaScript 执行
        webSettings.setJavaScriptEnabled(true);

        // 启用 WebView 的 DOM 存储功能
        webSettings.setDomStorageEnabled(true);

        // 设置 WebView 是否可以打开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // 禁止 WebView 加载混合内容
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        // 添加 JavaScript 接口以支持与网页交互
        webView.addJavascriptInterface(this, "PwAndroid");


        // 设置WebView支持得部分属性
        webView.setWebChromeClient(new WebChromeClient() {
            // Every chrome callback only relays to the listener, with PwWebView passed in place of
            // the inner WebView where the listener's signature asks for it.
            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
                if (getPwWebViewClient(PwWebView.this) != null) {
                    getPwWebViewClient(PwWebView.this).onHideCustomView();
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (getPwWebViewClient(PwWebView.this) != null) {
                    getPwWebViewClient(PwWebView.this).onProgressChanged(PwWebView.this, newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
                if (getPwWebViewClient(PwWebView.this) != null) {
                    getPwWebViewClient(PwWebView.this).onShowCustomView(view, callback);
                }
            }

            // Returning false without a listener tells WebView that no chooser was shown, so it
            // does not wait on filePathCallback.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                if (getPwWebViewClient(PwWebView.this) != null) {
                    return getPwWebViewClient(PwWebView.this).onShowFileChooser(PwWebView.this, filePathCallback, fileChooserParams);
                }
                return false;
            }
        });
        /**
         * 接收或处理错误
         */
        webView.setWebViewClient(new WebViewClient() {
            // The listener's onReceivedTitle is called from here with the finished page's URL as
            // its second argument, not with a document title.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                DebugLogger.debug("[PwWebView]onPageFinished() url = [" + url + "]");
                if (getPwWebViewClient(PwWebView.this) != null) {
                    getPwWebViewClient(PwWebView.this).onReceivedTitle(PwWebView.this, url);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // The logging is wrapped in try/catch because request or error getters could
                // throw, and a logging failure must not stop the forward below.
                try {
                    // 通过 WebResourceRequest 和 WebResourceError 参数获取错误信息
                    DebugLogger.error("[PwWebView]onReceivedError() request=[" + request.getMethod() + "," + request.getUrl() + "]"
                            + ",error = [" + error.getErrorCode() + ":" + error.getDescription() + "]", error);
                } catch (Exception e) {
                    e.printStackTrace();
                    DebugLogger.warn("[PwWebView]onReceivedError() log err. e=" + e, error);
                }

                super.onReceivedError(view, request, error);
                if (getPwWebViewClient(PwWebView.this) != null) {
                    getPwWebViewClient(PwWebView.this).onReceivedError(PwWebView.this, request, error);
                }
            }

            // The listener is told about the error first, but it does not decide the outcome. This
            // method then either proceeds or cancels the handler, so exactly one of the two is
            // called on each path shown.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                try {
                    DebugLogger.error("[PwWebView]onReceivedSslError() error = [" + error.getUrl() + "," + error.getPrimaryError() + "]", error);
                } catch (Exception e) {
                    e.printStackTrace();
                    DebugLogger.warn("[PwWebView]onReceivedSslError() log err. e=" + e, error);
                }

                if (getPwWebViewClient(PwWebView.this) != null) {
                    getPwWebViewClient(PwWebView.this).onReceivedSslError(PwWebView.this, handler, error);
                }

                // The path to proceed runs through resolveSslError, which calls proceed only when
                // the "server.cert" asset can be opened. If that asset is missing, the handler
                // gets neither proceed nor cancel.
                if (matchesServerCertificate(error)) {
                    proceedSslError(PwWebView.this, handler, view.getUrl());
                } else {
                    LogUtil.e("[PwWebView]onReceivedSslError(" + view.getUrl() + ") certificate not accepted.");
                    handler.cancel();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (getPwWebViewClient(PwWebView.this) != null) {
                    return getPwWebViewClient(PwWebView.this).shouldOverrideUrlLoading(PwWebView.this, url);
                }
                return false;
            }
        });
    }


    /**
     * Returns true when the certificate from the error equals a certificate in the "server.cert"
     * asset, or is signed by one of them. Returns false for a null error, a missing certificate, a
     * certificate outside its validity dates, or any read or parse failure.
     */
    private boolean matchesServerCertificate(SslError error) {
        SslCertificate sslCertificate = error == null ? null : error.getCertificate();
        if (sslCertificate == null) {
            return false;
        }
        // SslCertificate.saveState stores the DER bytes under the bundle key "x509-certificate".
        // The key can be absent, so a null result is treated as no match.
        byte[] encoded = SslCertificate.saveState(sslCertificate).getByteArray("x509-certificate");
        if (encoded == null) {
            return false;
        }
        try (InputStream in = getContext().getAssets().open("server.cert")) {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            X509Certificate serverCert = (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(encoded));
            // checkValidity throws for an expired or not-yet-valid certificate. The catch below
            // turns that into false before any comparison with the bundled certificates.
            serverCert.checkValidity();
            // The asset may hold several concatenated certificates. The first one that is either
            // equal to the server certificate or verifies its signature ends the search.
            for (Certificate known : factory.generateCertificates(in)) {
                if (serverCert.equals(known)) {
                    return true;
                }
                // verify throws when the signature does not match this candidate's key, and the
                // exception is swallowed so the loop moves on to the next candidate.
                try {
                    serverCert.verify(known.getPublicKey());
                    return true;
                } catch (GeneralSecurityException ignored) {
                }
            }
        } catch (IOException | GeneralSecurityException e) {
            LogUtil.e("[PwWebView]matchesServerCertificate() fail.", e);
        }
        return false;
    }

    /**
     * 解析错误
     */
    public final void resolveSslError(SslErrorHandler handler, String url) {
        OkHttpClient.Builder builder = null;
        try {
            builder = setCertificates2(new OkHttpClient.Builder(), getContext().getAssets().open("server.cert"));
        } catch (IOException ignored) {
        }

        if (builder != null) {
            // 是否有效
            handler.proceed();
        } else {
            LogUtil.e("[PwWebView]resolveSslErr(" + url + ") fail.");
        }
    }


    /**
     * 加载Url
     */
    public void loadUrl(String url) {
        // Hands the URL to the inner WebView unchanged. It should be called after
        // setPwWebViewClient so that override and progress callbacks reach the listener.
        webView.loadUrl(url);
    }

    /**
     * 返回app版本信息
     */
    @SuppressWarnings({"AlibabaSwitchStatement"})
    @JavascriptInterface
    public String getAppInfo() {
        JsonObject obj = new JsonObject();
        obj.addProperty("appVersion", AppInfoUtil.getVersionName(context));
        String result = obj.toString();
        DebugLogger.debug("[PwWebView]getAppInfo() return=[" + result + "].");
        return result;
    }

    /**
     * 回调给客户端
     */
    @JavascriptInterface
    public String getDeviceListForAbilityMall() {
        if (bridgeClient != null) {
            DebugLogger.debug("[PwWebView]getDeviceListForAbilityMall() called");
            return bridgeClient.onJsBridgeCallWithResult(PwJsBridgeMethodDef.getDeviceListForAbilityMall, null);
        } else {
            return null;
        }
    }


    /**
     * 从assets获取证书并设置到OkHttpClient.Builder中
     */
    public final OkHttpClient.Builder setCertificates2(OkHttpClient.Builder builder, InputStream... certificates) {
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance("PKCS12", "BC");
            keyStore.load(null);

            int index = 0;
            for (InputStream certificate : certificates) {
                String certificateAlias = Integer.toString(index++);
                keyStore.setCertificateEntry(certificateAlias, certificateFactory.generateCertificate(certificate));

                try {
                    if (certificate != null) {
                        certificate.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    LogUtil.e("[PwWebView]setCertificates() close certificate fail.", e);
                }
            }

            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // Anything other than exactly one X509TrustManager makes the sslSocketFactory call
            // below impossible, so this throws, and the catch logs it.
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
            }
            X509TrustManager trustManager = (X509TrustManager) trustManagers[0];

            SSLContext  sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
            // The client made by build() is discarded, so only the changes to builder remain.
            builder.sslSocketFactory(sslSocketFactory, trustManager).build();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("[PwWebView]setCertificates() fail.", e);
        }
        return builder;
    }


    /**
     * Lets the page ask before calling. For example, input {"method":"jsGetAppInfo"} returns
     * {"method":"jsGetAppInfo","support":true} with WebViewActivity's listener. Unparsable JSON or
     * no listener yields support=false.
     */
    @JavascriptInterface
    public String jsBridgeMethodSupport(String json) {
        String method = null;
        boolean support = false;

        // 开始解析json
        method = parseMethodName(json);
        // 方法不为空
        if (!TextUtils.isEmpty(method)) {
            // 请求判断是否支持
            if (bridgeClient != null) {
                support = bridgeClient.canHandleJsMethod(method);
            }
        }
        // 返回信息
        JsonObject jsonObject = new JsonObject();
        // parseMethodName returns null for unparsable input. That is reported as an empty method
        // name instead of leaving the property out.
        jsonObject.addProperty("method", method == null ? "" : method);
        jsonObject.addProperty("support", support);

        String result = jsonObject.toString();
        DebugLogger.debug("[PwWebView]jsBridgeMethodSupport() jsonStr=[" + json + "] return=[" + result + "]");
        return result;
    }

    /**
     * Fire-and-forget path: the page gets no value back. Input is dropped silently when empty,
     * when no listener is set, or when "method" is empty.
     */
    @JavascriptInterface
    public void jsBridgeNoResult(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }

        if (bridgeClient != null) {
            JSONObject jsonObject = JsonUtils.parseJsonObject(jsonStr);
            String method = JsonUtils.getJsonString(jsonObject, "method");
            if (TextUtils.isEmpty(method)) {
                DebugLogger.debug("[PwWebView]jsBridgeNoResult() jsonStr = [" + jsonStr + "] method = [" + method + "] is empty.");
                return;
            }
            DebugLogger.debug("[PwWebView]jsBridgeNoResult() jsonStr = [" + jsonStr + "] method = [" + method + "]");

            JSONObject params = JsonUtils.getJsonObject(jsonObject, "params");

            bridgeClient.onJsBridgeCall(method, params);
        }
    }

    /**
     * Same parsing as jsBridgeNoResult, but the listener's string is passed back to the page. The
     * page receives null for empty input, a missing listener or an empty method.
     */
    @JavascriptInterface
    public String jsBridgeWithResult(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        String result = null;
        if (bridgeClient != null) {
            JSONObject jsonObject = JsonUtils.parseJsonObject(jsonStr);
            String method = JsonUtils.getJsonString(jsonObject, "method");
            if (TextUtils.isEmpty(method)) {
                DebugLogger.debug("[PwWebView]jsBridgeWithResult() jsonStr = [" + jsonStr + "] method = [" + method + "] is empty.");
                return null;
            }

            DebugLogger.debug("[PwWebView]jsBridgeWithResult() jsonStr = [" + jsonStr + "] method = [" + method + "]");

            JSONObject params = JsonUtils.getJsonObject(jsonObject, "params");

            result = bridgeClient.onJsBridgeCallWithResult(method, params);
            DebugLogger.verbose("[PwWebView]jsBridgeWithResult() jsonStr = [" + jsonStr + "] return = [" + result + "].");
        }
        return result;
    }

    /**
     * Wraps the bare id into {"abilityId": id} so the listener receives it through the same
     * onJsBridgeCall path as the generic bridge, under the openTrialPage name.
     */
    @JavascriptInterface
    public void openTrialPage(String abilityId) {
        if (TextUtils.isEmpty(abilityId)) {
            DebugLogger.debug("[PwWebView]openTrialPage() abilityId = [" + abilityId + "] is empty.");
            return;
        }

        if (bridgeClient != null) {
            DebugLogger.debug("[PwWebView]openTrialPage() abilityId = [" + abilityId + "].");
            JSONObject json = new JSONObject();
            try {
                json.put("abilityId", abilityId);
                bridgeClient.onJsBridgeCall(PwJsBridgeMethodDef.openTrialPage, json);
            } catch (JSONException e) {
                DebugLogger.exception("[PwWebView]openTrialPage() put abilityId = [" + abilityId + "] fail.", e);
            }
        }
    }

    /**
     * Only the inner WebView is recolored, not this layout. Color 0 is fully transparent ARGB, and
     * in that case the background drawable is also made transparent and the WebView is switched to
     * a software layer.
     */
    @Override
    public void setBackgroundColor(int color) {
        webView.setBackgroundColor(color);
        // 设置透明色
        if (color == 0) {
            webView.setBackgroundResource(android.R.color.transparent);
            Drawable background = webView.getBackground();
            if (background != null) {
                background.setAlpha(0);
            }
            webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Only one listener is held; a second call replaces the first.
     */
    public void setPwWebViewClient(WebViewListener bridge) {
        this.bridgeClient = bridge;
    }

    /**
     * 设置标题栏显示，js手动调用
     */
    @JavascriptInterface
    public void setTitleBarVisible(String json) {
        if (bridgeClient != null) {
            JSONObject jsonObject = JsonUtils.parseJsonObject(json);
            if (jsonObject == null) {
                DebugLogger.debug("[PwWebView]setTitleBarVisible() value = [" + json + "] json is null.");
                return;
            }
            String code = jsonObject.optString("code");
            if (TextUtils.isEmpty(code)) {
                DebugLogger.debug("[PwWebView]setTitleBarVisible() value = [" + json + "] code is empty.");
                return;
            }
            bridgeClient.onJsBridgeCall(PwJsBridgeMethodDef.setTitleBarVisible, jsonObject);
        }
    }

    /**
     * Returns null for unparsable JSON. org.json's optString returns "" when "method" is missing,
     * so callers check with TextUtils.isEmpty.
     */
    public static String parseMethodName(String json) {
        JSONObject jsonObject = JsonUtils.parseJsonObject(json);
        if (jsonObject == null) {
            return null;
        }
        return jsonObject.optString("method");
    }
}
