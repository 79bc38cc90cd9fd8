/*
 * Shows an agreement or policy page, chosen by a file-type extra, inside a WebView and lets the
 * page call back into the app. onCreate runs initData first, which reads the extra, builds the two
 * base page addresses from stored preferences or defaults, picks one by login country or locale,
 * and creates the JS bridge handler. initView then sets the title bar from the file type,
 * configures the WebView and loads the page with query parameters from buildParams. Page script
 * reaches the activity through the PwAndroid interface, whose jsBridge methods parse a {method,
 * params} JSON string and dispatch to jsBridgeHandler. Web links stay inside the WebView, a
 * close-event link finishes the activity, and other schemes go to the system.
 */
package com.pelrelio.activity.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.StringUtils;
import com.google.gson.JsonObject;
import com.pelrelio.R;
import com.pelrelio.activity.interaction.BizActivityUtil;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myutil.JsonUtils;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogOkListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.nordaren.core.model.XmAccount;
import com.nordaren.utils.AppInfoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

import app.util.AppTypeUtil;
import debuglog.DebugLogger;
import logging.Logger2;
import urlutil.UrlParamUtils;
import webclient.ProgressChromeClient;

public class AgreementWebActivity extends BaseActivity {

    public WebView webView;
    public ProgressBar progressBar;
    public ViewGroup titleBar;
    public LinearLayout container;
    /**
     * Base page address without a query; loadPage appends buildParams to it, and web-link
     * navigation sends it as the Referer.
     */
    public String url = "";
    /**
     * Read from the intent extra, with null turned into an empty string; it selects the title, the
     * filetype query value and whether user details are appended.
     */
    public String fileType = "";//跳转的文件类型
    public String country = "";//国家
    public String language = "";//语言
    public int appId;//应用ID
    public BaseUrls baseUrls;

    /**
     * Receives every call that arrives through the jsBridge interface methods; set in initData.
     */
    public JsBridgeHandler jsBridgeHandler;//JS Java交互类

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement_web);
        // initData must run before initView, because the title, the WebView load and the query
        // parameters all read the fileType, url, country and language it fills in.
        initData();
        initView();
        setupBackButton();
    }

    private void initData(){
        baseUrls = createBaseUrls();//初始化服务器数据
        parseExtraArgs2();
        country = xmSystem.xmGetUserLoginCountry();
        String serverCode = xmSystem.xmGetServerCode();
        language = getResources().getConfiguration().locale.getLanguage();
        appId = Integer.valueOf("18");
        // cnOnly is false, so the address depends on the login country or, without one, on the
        // device locale.
        url = selectPrivacyUrl2(baseUrls, false);
        DebugLogger.info("initData param=("+fileType+", "+country+", "+serverCode+", "+language+", "+appId+"), url=["+url+"].");
        jsBridgeHandler = new JsBridgeHandler() {
            @Override
            public boolean isSupported(String method) {
                DebugLogger.info("[AgreementWebActivity]isSupportJsBridgeMethod() method = [" + method + "]");
                // jsJumpPrivatePolicy is the only supported method. onNoResult opens the privacy
                // page for it with file type pravicy, and onWithResult answers null for every
                // method.
                if(TextUtils.equals("jsJumpPrivatePolicy",method)){
                    return true;
                }
                return false;
            }

            @Override
            public void onNoResult(String method, JSONObject paramsJson) {
                DebugLogger.info("[AgreementWebActivity]onJsBridgeNoResult() method = [" + method + "], paramsJson = [" + paramsJson + "]");
                if(TextUtils.equals("jsJumpPrivatePolicy",method)){
                    BizActivityUtil.openAgreementWeb(AgreementWebActivity.this.hostActivity,"pravicy");
                }
            }

            @Override
            public String onWithResult(String method, JSONObject paramsJson) {
                return null;
            }
        };
    }

    private void initView() {
        titleBar = findViewById(R.id.vTitleBar);
        container = findViewById(R.id.vContainer);
        progressBar = findViewById(R.id.web_progress);
        webView =  findViewById(R.id.webview);
        container.setVisibility(View.VISIBLE);

        setTitleBarUi2(fileType);

        initWebView2();
        loadPage();
    }

    /**
     * 跳转WebActivity
     * @param context 上下文
     * @param fileType 跳转HTML类型
     */
    public static void start2(Context context, String fileType) {
        DebugLogger.info("[AgreementWebActivity]start() fileType = [" + fileType + "].");
        // The file type travels as the only extra and is read back by parseExtraArgs2 when the new
        // activity is created.
        Intent intent = new Intent(context, AgreementWebActivity.class);
        intent.putExtra(EXTRA_FILE_TYPE, fileType);
        context.startActivity(intent);
    }

    public final void parseExtraArgs2() {
        String ftString = getIntent().getStringExtra(EXTRA_FILE_TYPE);
        if (null == ftString) {
            fileType = "";
        } else {
            fileType = ftString;
        }

        DebugLogger.info("[AgreementWebActivity]parseExtraArgs() fileType=[" + fileType + "].");
    }

    @NonNull
    public final BaseUrls createBaseUrls() {
        BaseUrls baseUrls;
        // The stored value is a JSON object that must contain webcn and weben host names; each
        // becomes an https address with the /Index/showFile path.
        SharedPreferences sharedPreferences = getSharedPreferences("__XM_SDK_SP" + AppInfoUtils.getSpNameSuffix(this), MODE_PRIVATE);
        String baseUrl = sharedPreferences.getString("__XM_SDK_IP_SP", "");
        if (!TextUtils.isEmpty(baseUrl)) {
            try {
                JSONObject jsonObject = new JSONObject(baseUrl);
                String webcn = jsonObject.getString("webcn");
                String weben = jsonObject.getString("weben");
                String cn = "https://" + webcn + "/Index/showFile";
                String en = "https://" + weben + "/Index/showFile";
                // BaseUrls takes the overseas address first and the China address second, also in
                // the default below.
                baseUrls = new BaseUrls(en, cn);
            } catch (Exception e) {
                sharedPreferences.edit().putString("__XM_SDK_IP_SP", "").commit();
                baseUrls = null;
            }
        } else {
            baseUrls = null;
        }

        if (baseUrls == null) {
            baseUrls = new BaseUrls("https://appint.cloudhost.example/Index/showFile", "https://appcn.cloudhost.example:20443/Index/showFile");
        }

        DebugLogger.info("[AgreementWebActivity]initBaseUrl() return=[" + baseUrls + "].");
        return baseUrls;
    }

    public final void setupBackButton() {
        bindClickListener(R.id.btn_bar_back);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Only the title bar back button is handled; it behaves like the system back key.
        if  (id == R.id.btn_bar_back) {
            onBackPressed();
        }
    }

    // Constants
    private static final String EXTRA_FILE_TYPE = "extra_file_type";

    public final void initWebView2() {
        DebugLogger.info("[AgreementWebActivity]initWebView() called");

        // JavaScript is enabled so page scripts can run and reach the PwAndroid interface
        // registered below, which exposes every @JavascriptInterface method of this activity.
        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);  // 允许加载JS
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);  // 允许JS弹出窗口
        webSetting.setDomStorageEnabled(true);  // 开启HTML5中LocalStorage功能

        // WEB APP 注册到JS
        webView.addJavascriptInterface(this, "PwAndroid");

        // 不允许在https页面中加载http内容
        webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        // 设置WebChromeClient在控制台输出内容
        webView.setWebChromeClient(new ProgressChromeClient(this) {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Mirrors load progress, from 0 to 100, onto the progress bar.
                progressBar.setProgress(newProgress);
                String url = view.getUrl();
            }

            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                // Page console output goes to Logger2 under the webview tag.
                Logger2.log("webview", message + " -- From line " + lineNumber + " of " + sourceID);
            }

        });

        // 设置WebViewClient改善加载效果
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                DebugLogger.info("[AgreementWebActivity]setWebViewClient view.getUrl:" + view.getUrl());
                // After logging, the default WebViewClient handling applies, which cancels the
                // load.
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(final WebView view, final WebResourceRequest request) {
                // shouldInterceptRequest runs on a WebView background thread while getUrl must be
                // called on the UI thread, so only the logging is posted to messageHandler.
                // Returning super's result leaves every request to normal loading.
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            DebugLogger.info("[AgreementWebActivity]shouldInterceptRequest -> WebView:" + view.getUrl() + ",WebResourceRequest:" +request);
                        }
                    }
                });
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Web links are reloaded in this WebView with the base page address as Referer.
                // Returning true tells the WebView not to load the original navigation itself.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    // A link with this event prefix and a query type of window_close closes the
                    // activity instead; any other type on that prefix loads like a normal link.
                    if(url.startsWith("https://payen.paysite.example/event?")){
                        String type = (String) UrlParamUtils.parseQuery(url).get("type");
                        if(StringUtils.equals(type,"window_close")){
                            onCloseEvent2();
                            return true;
                        }
                    }

                    Map<String,String> extraHeader = new HashMap<>();
                    extraHeader.put("Referer", AgreementWebActivity.this.url);
                    view.loadUrl(url,extraHeader);
                    return true;
                }

                // Non-web schemes are offered to the system through ACTION_VIEW. If no activity
                // can take one, the exception is only logged, and true is still returned so the
                // WebView does not try to load it.
                try {  // 不过如果是其他的协议一定要呼叫系统响应的activity处理
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    DebugLogger.info("[AgreementWebActivity]setWebViewClient url:" + url);
                    startActivity(intent);
                } catch (Exception e) {
                    DebugLogger.error("[AgreementWebActivity]shouldOverrideUrlLoading() url = [" + url + "] error", e);
                }

                return true;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
                // Same logging pattern for the String-based callback.
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            DebugLogger.info("[AgreementWebActivity]shouldInterceptRequest -> WebView:" + view.getUrl() + ",url:" + url);
                        }
                    }
                });
                return super.shouldInterceptRequest(view, url);
            }
        });
    }

    public final void onCloseEvent2() {
        DebugLogger.info("[AgreementWebActivity]onCloseEvent() called");
        // Finishes the activity; reached from the window_close event link.
        finish();
    }

    public final void showSslErrorDialog(final SslErrorHandler handler, String url) {
        // 证书校验失败时交由用户确认是否继续
        final PwInfoDialog dialog = new PwInfoDialog(this);
        dialog.setCancelable(false);
        dialog.setContentTextRes(R.string.notification_error_ssl_cert_invalid);
        dialog.setCancelTextRes(R.string.cancel, new DialogCancelListener() {
            @Override
            public void onClick() {
                handler.cancel();
            }
        });
        dialog.setOkTextRes(R.string.add_device_continue, new DialogOkListener() {
            @Override
            public void onClick() {
                handler.proceed();
            }
        });
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
    }

    @JavascriptInterface
    public void jsBridgeNoResult(final String jsonStr) {
        // Called from page script with a {method, params} JSON string and returns nothing to it.
        // Empty input, no handler or an empty method stop early; with the handler from initData,
        // only jsJumpPrivatePolicy has an effect.
        if (TextUtils.isEmpty(jsonStr) || jsBridgeHandler == null) {
            return;
        }

        JSONObject rootObj = com.pelrelio.myutil.JsonUtils.parseJsonObject(jsonStr);
        String method = com.pelrelio.myutil.JsonUtils.getJsonString(rootObj, "method");
        if (TextUtils.isEmpty(method)) {
            DebugLogger.info("[AgreementWebActivity]jsBridgeNoResult() jsonStr = ["+jsonStr+"] method = [" + method + "] is empty.");
            return;
        }

        DebugLogger.info("[AgreementWebActivity]jsBridgeNoResult() jsonStr = ["+jsonStr+"] method = [" + method + "]");

        JSONObject paramsJsonObj = com.pelrelio.myutil.JsonUtils.getJsonObject(rootObj, "params");

        jsBridgeHandler.onNoResult(method, paramsJsonObj);
    }

    /**
     * WEB APP JS调用提供方法支持
     * @param jsonStr 格式为{"method":xxx,"params":{}}
     * @return {"method":xxx,"support":true/false}
     */
    @JavascriptInterface
    public String jsBridgeMethodSupport(final String jsonStr) {
        // Answers whether a method is available. {"method":"jsJumpPrivatePolicy"} gives
        // {"method":"jsJumpPrivatePolicy","support":true}, while unparseable input gives an empty
        // method and false.
        boolean isSupport = false;
        String method = extractMethod(jsonStr);
        if (!TextUtils.isEmpty(method)) {
            if (jsBridgeHandler != null) {
                isSupport = jsBridgeHandler.isSupported(method);
            }
        }

        final JsonObject out = new JsonObject();
        out.addProperty("method", null == method ? "" : method);
        out.addProperty("support", isSupport);
        String ret = out.toString();

        DebugLogger.info("[AgreementWebActivity]jsBridgeMethodSupport() jsonStr=[" + jsonStr + "] return=[" + ret + "]");
        return ret;
    }

    /**
     * 提取JS调用参数中的method属性
     * @param jsonStr 格式为{"method":xxx,"params":{}}
     * @return method
     */
    public static String extractMethod(String jsonStr) {
        JSONObject rootObj = JsonUtils.parseJsonObject(jsonStr);
        // Null only when the text does not parse; a parsed object without method gives optString's
        // empty string.
        if (rootObj == null) return null;
        return rootObj.optString("method");
    }

    @JavascriptInterface
    public String jsBridgeWithResult(final String jsonStr) {
        // Returns the handler's answer to script as a string. Empty input, no handler or an empty
        // method give null, and the handler from initData answers null for every method.
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }

        if (jsBridgeHandler != null) {
            JSONObject rootObj = com.pelrelio.myutil.JsonUtils.parseJsonObject(jsonStr);
            String method = com.pelrelio.myutil.JsonUtils.getJsonString(rootObj, "method");
            if (TextUtils.isEmpty(method)) {
                DebugLogger.info("[AgreementWebActivity]jsBridgeWithResult() jsonStr = ["+jsonStr+"] method = [" + method + "] is empty.");
                return null;
            }

            DebugLogger.info("[AgreementWebActivity]jsBridgeWithResult() jsonStr = ["+jsonStr+"] method = [" + method + "]");

            JSONObject paramsJsonObj = com.pelrelio.myutil.JsonUtils.getJsonObject(rootObj, "params");

            String out = jsBridgeHandler.onWithResult(method, paramsJsonObj);

            DebugLogger.debug("[AgreementWebActivity]jsBridgeWithResult() jsonStr = ["+jsonStr+"] return = [" + out + "].");
            return out;
        }

        return null;
    }

    @JavascriptInterface
    public String getAppInfo(){
        // Returns a JSON object with one appVersion property read through hostActivity.
        final JsonObject out = new JsonObject();
        out.addProperty("appVersion", AppInfoUtils.getAppVersion(hostActivity));
        String ret = out.toString();

        DebugLogger.info("[AgreementWebActivity]getAppInfo() return=[" + ret + "].");
        return ret;
    }

    /**
     * 设置标题栏UI
     */
    public final void setTitleBarUi2(String fileType) {
        DebugLogger.info("[AgreementWebActivity]setTitleBarUi() fileType = [" + fileType + "]");
        // provision, pravicy, cloudterms and the three voice-access types show the bar with a
        // matching title. Any other value, including an empty one and PersonalInfo, hides it.
        if (TextUtils.equals(fileType, "provision")) {
            titleBar.setVisibility(View.VISIBLE);
            setBarTitleRes(R.string.software_agreement);
        } else if (TextUtils.equals(fileType, "pravicy")) {
            titleBar.setVisibility(View.VISIBLE);
            setBarTitleRes(R.string.privacy_policies);
        } else if (TextUtils.equals(fileType, "cloudterms")) {
            titleBar.setVisibility(View.VISIBLE);
            setBarTitleRes(R.string.cloud_introduction);
        } else if (TextUtils.equals(fileType, "echo") || TextUtils.equals(fileType, "google") || TextUtils.equals(fileType, "tmall")) {
            titleBar.setVisibility(View.VISIBLE);
            setBarTitleRes(R.string.voice_access);
        } else {
            //隐藏标题栏
            titleBar.setVisibility(View.GONE);
        }
    }

    /**
     * 选择对应的隐私协议加载
     *
     * @param baseUrl 网址
     * @param cnOnly  是否只申请国服
     * @return 隐私协议地址
     */
    public final String selectPrivacyUrl2(@NonNull BaseUrls baseUrl, boolean cnOnly) {
        String url;
        // cnOnly returns the China address as it is, without the null-to-empty fallback used
        // below.
        if (cnOnly) {
            url = baseUrl.getCnUrl();
            DebugLogger.info("[AgreementWebActivity]selectPrivacyUrl() onlyCn, url=[" + url + "].");
            return url;
        }

        // Country is compared case-insensitively with cn, so CN or cn picks the China address and
        // any other country the overseas one. With no country, a default locale language
        // containing zh picks China; for example, no country and language en gives the overseas
        // address.
        if (null != xmSystem.xmGetUserLoginCountry()) {//判断国家
            if (xmSystem.xmGetUserLoginCountry().toLowerCase().equals("cn")) {//国内
                url = baseUrl.getCnUrl();
            } else {//海外
                url = baseUrl.getEnUrl();
            }
        } else {//无国家信息，根据语言判断
            Logger2.log("LoginActivityTAG", "Locale Language:" + Locale.getDefault().getLanguage());
            if (Locale.getDefault().getLanguage().contains("zh")) {//中文
                url = baseUrl.getCnUrl();
            } else {//国外
                url = baseUrl.getEnUrl();
            }
        }

        // Null becomes an empty string, so the url field that initData stores is not null on this
        // path.
        if (url == null) url = "";
        DebugLogger.info("[AgreementWebActivity]selectPrivacyUrl() baseUrl = [" + baseUrl + "], onlyCn = [" + cnOnly + "], return=[" + url + "].");
        return url;
    }

    private void loadPage() {
        // The new thread does nothing beyond posting, so building the query and loading the URL
        // happen on messageHandler's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String params = buildParams ();
                        DebugLogger.info("[AgreementWebActivity]GET:" + url + "?" + params);
                        webView.loadUrl(url+"?"+params);
                    }
                });
            }
        }).start();

    }

    /**
     * 生成对应的请求参数
     *
     * @return 请求参数String
     */
    private String buildParams() {
        // Example: fileType provision, country us, language en and appId 18 give
        // filetype=provision&nation=us&lan=en&appid=18. These values are appended without URL
        // encoding.
        String params = "filetype=" + fileType + "&nation=" + country + "&lan=" + language + "&appid=" + appId;
        if (TextUtils.equals(fileType, "PersonalInfo")) {//个人信息共享清单
            String username = null;
            int userId = 0;
            // For the PersonalInfo list, the current account's name and id are added; with no
            // account the name is empty and the id is 0. The name is converted by AppTypeUtil and
            // UTF-8 URL-encoded, and if encoding throws, the unencoded converted name is sent.
            XmAccount xmAccount = xmSystem.xmGetCurAccount();
            if (xmAccount != null) {
                username = xmAccount.getmUsername();
                userId = xmAccount.getmUserId();
            }
            if (username != null) {
                username = AppTypeUtil.toPlatformUsername(username);
                try {
                    username = java.net.URLEncoder.encode(username, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    DebugLogger.error("[AgreementWebActivity]getParam encode str=[" + username + "] fail.", e);
                }
            }

            params = params + "&user_name=" + (username == null ? "" : username) + "&&" + "user_id=" + userId;
        }

        return params;
    }

    /**
     * 添加自定义证书
     */
    public final OkHttpClient.Builder addCertificates(OkHttpClient.Builder builder, InputStream... certificates) {
        try {
            // Builds an in-memory PKCS12 key store from the BC provider holding each given X.509
            // certificate under aliases 0, 1, 2 and so on in argument order. Each stream is closed
            // after it is read.
            CertificateFactory certificateFactory = CertificateFactory
                    .getInstance("X.509");
            KeyStore keyStore = null;
            keyStore = KeyStore.getInstance("PKCS12", "BC");
            keyStore.load(null);
            int index = 0;
            for (InputStream certificate : certificates) {
                String certificateAlias = Integer.toString(index++);
                keyStore.setCertificateEntry(certificateAlias, certificateFactory.generateCertificate(certificate));
                try {
                    if (certificate != null)
                        certificate.close();
                } catch (IOException e) {
                }
            }
            SSLContext sslContext = SSLContext.getInstance("TLS");

            TrustManagerFactory trustManagerFactory = TrustManagerFactory
                    .getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // The trust managers come only from that key store, so connections made with the
            // resulting socket factory trust just the supplied certificates. Any exception is
            // printed and the builder is still returned, possibly without a new socket factory.
            trustManagerFactory.init(keyStore);
            sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
            builder.sslSocketFactory(sslContext.getSocketFactory());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return builder;
    }
}
