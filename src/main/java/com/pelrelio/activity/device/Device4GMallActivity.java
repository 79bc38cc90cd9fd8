/*
 * Opens a 4G device purchase page in a WebView by POSTing form-encoded account, device and SIM
 * values to a payment server. Before starting, the caller must assign the static deviceParam and
 * pass a non-zero cameraid extra, otherwise onCreate finishes at once. onDestroy clears
 * deviceParam, so each launch needs it set again. buildPostParams gathers the values and
 * loadPaymentPage sends them once the views are set up.
 */
package com.pelrelio.activity.device;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.nordaren.core.model.Xm4GDeviceParam;
import com.nordaren.core.sys.XmSysManager;
import com.nordaren.utils.AppInfoUtil;

import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.util.EncodingUtils;

/**
 * 4G 设备商城
 */

public class Device4GMallActivity extends BaseActivity {
    public int cameraId;
    /**
     * Static so a caller can hand over the SIM values before the activity starts; buildPostParams
     * reads imsi and cgsn from it.
     */
    public static Xm4GDeviceParam deviceParam;
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_4g_mall);
        if (getIntent() != null && getIntent().getExtras() != null)
            cameraId = getIntent().getExtras().getInt("cameraid");
        if (deviceParam == null || cameraId == 0) {
            finish();
            return;
        }
        initViews();
        loadPaymentPage();
    }

    private void initViews() {
        findViewById(R.id.btn_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Device4GMallActivity.this.onBackPressed();
            }
        });
        setBarTitleRes(R.string.macket_4g);
        webView = findViewById(R.id.webview);
        // Keeps every followed link inside this WebView instead of handing it to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    public void onDestroy() {
        deviceParam = null;
        super.onDestroy();
    }

    public final String buildPostParams() {
        // For a username abc this gives #_camapp#abc.
        String userOpenid = String.format(Locale.getDefault(), "#%1$s#%2$s", "_camapp", XmSysManager.getInstance().xmGetCurAccount().getmUsername());
        int cameraId = this.cameraId;
        String productSn = XmSysManager.getInstance().xmFindDevice(this.cameraId).getmDevPara();
        String platForm = "18";
        String language = Locale.getDefault().getLanguage();
        String local = XmSysManager.getInstance().xmGetUserLoginCountry();
        String uuid = XmSysManager.getInstance().xmFindDevice(this.cameraId).getmUuid();
        String deviceName = XmSysManager.getInstance().xmFindDevice(this.cameraId).getmName();
        // The raw offset in seconds, without daylight saving, for example 28800 for UTC+8.
        int timeZone = TimeZone.getDefault().getRawOffset() / 1000;
        String imsi = deviceParam.getImsi();
        String cgsn = deviceParam.getCgsn();
        String modulesn = AppInfoUtil.getKey();
        // The placeholders are positional, so each value's place in the argument list decides its
        // field; pageSign is always 0 and online always 1.
        return String.format(
                "name=%1$s&id=%2$s&devicetype=%3$s&app_id=%4$s&l=%5$s&pageSign=%6$s&online=%7$s&region=%8$s&UUID=%9$s&devicename=%10$s&zone=%11$s&imsi=%12$s&modulesn=%13$s&key=%14$s",
                userOpenid, cameraId, productSn, platForm, language, 0, 1, local, uuid, deviceName, timeZone, imsi, cgsn, modulesn);
    }

    public final void loadPaymentPage() {
        final String postParams = buildPostParams();
        // WebView calls belong on the UI thread; when called from onCreate this runs at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.postUrl("https://payment.camvendor.example:20001/Index/DCP_index", EncodingUtils.getBytes(postParams, "BASE64"));
            }
        });
    }
}
