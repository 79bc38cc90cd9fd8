/*
 * Shows an agreement or policy page in a WebView, picking the document from the from_key extra.
 * setupPage first chooses a regional base URL: it takes hosts from a JSON domain table cached in
 * shared preferences when that table parses, then chooses by login country or device language. It
 * then sets the query fields, configures the WebView clients and calls loadAgreement, which loads
 * the base URL plus buildQuery. Followed links either go to other apps or reload with a Referer
 * header, and certificate errors show a dialog that cancels the load.
 */
package com.pelrelio.activity.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import webclient.ProgressChromeClient;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogOkListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.nordaren.utils.DeviceIdUtils;
import com.nordaren.utils.log.Logger;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 某某协议文本页面
 */
public class AgreementTextActivity extends BaseActivity {
	/** 包含软件使用协议内容的TextView */
	private TextView agreementText;

	private WebView webView;
	private ProgressBar progressBar;
	/**
	 * setupPage sets this to cnUrl or intlUrl. It is also sent as the Referer for followed links.
	 */
	private String currentUrl = "";
	private String cnUrl = "https://cn.agreement.example:20443/Index/showFile";
	private int appId;
	private String fileType = "";
	private String country = "";
	private String language = "";
	private String intlUrl = "https://intl.agreement.example/Index/showFile";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement_text);
		setupPage();
	}

	/**
	 * Reads the fields at call time, so it must run after setupPage has set fileType, country,
	 * language and appId. For example, provision, cn, zh and 18 give
	 * filetype=provision&nation=cn&lan=zh&appid=18.
	 */
	private String buildQuery() {
		return "filetype=" + fileType + "&nation=" + country + "&lan=" + language + "&appid=" + appId;
	}

	private void setupPage() {
		bindClickListener(R.id.btn_bar_back);
		agreementText = (TextView) findViewById(R.id.agreement_text);
		// 使用缓存的域名表替换默认地址
		final SharedPreferences sharedPreferences = getSharedPreferences("__XM_SDK_SP" + DeviceIdUtils.getDeviceId(this), Context.MODE_PRIVATE);
		String domainTable = sharedPreferences.getString("__XM_SDK_IP_SP", "");
		if(!TextUtils.isEmpty(domainTable)){
			try {
				// Both hosts are read before either URL is assigned, so a missing webcn or weben
				// key leaves both defaults in place.
				JSONObject jsonObject = new JSONObject(domainTable);
				String h5_cn = jsonObject.getString("webcn");
				String h5_en = jsonObject.getString("weben");
				cnUrl = "https://".concat(h5_cn).concat("/Index/showFile");
				intlUrl = "https://".concat(h5_en).concat("/Index/showFile");
			} catch (Exception e) {
				// A stored table that fails to parse is blanked, so later visits skip parsing and
				// use the defaults.
				sharedPreferences.edit().putString("__XM_SDK_IP_SP","").commit();
			}
		}

		// A login country of cn in any letter case picks cnUrl. With no login country, a device
		// language containing zh picks it instead. Everything else gets intlUrl.
		if(xmSystem.xmGetUserLoginCountry() != null) {
			if (xmSystem.xmGetUserLoginCountry().toLowerCase().equals("cn")) {
				currentUrl = cnUrl;
			} else {
				currentUrl = intlUrl;
			}
		}else{
			Logger.debug("LoginActivityTAG", "Locale Language:" + Locale.getDefault().getLanguage());
			if (Locale.getDefault().getLanguage().contains("zh")) {
				currentUrl = cnUrl;
			} else {
				currentUrl = intlUrl;
			}
		}

		// country may be null here, and string concatenation in buildQuery then writes it as null.
		country = xmSystem.xmGetUserLoginCountry();
		String serverCode = xmSystem.xmGetServerCode();
		// language comes from the resource configuration, not from Locale.getDefault as in the
		// fallback above.
		language = this.getResources().getConfiguration().locale
				.getLanguage();
		appId = Integer.valueOf("18");


		Intent intent = getIntent();
		String fromKey = intent.getStringExtra("from_key");
		// An unknown or missing from_key leaves fileType empty and the title unchanged. The three
		// voice-access keys are sent unchanged as the file type.
		if ("from_agreement".equals(fromKey)) {// 软件协议
			setBarTitle(R.string.software_agreement);
			fileType = "provision";
		} else if ("from_privacy".equals(fromKey)) {// 隐私协议
			setBarTitle(R.string.privacy_policies);
			fileType = "pravicy";
		} else if ("cloudterms".equals(fromKey)) { //云服务条款
			setBarTitle(R.string.cloud_introduction);
			fileType = "cloudterms";
		} else if ("echo".equals(fromKey) || "google".equals(fromKey)|| "tmall".equals(fromKey)) { //声音连接介绍
			setBarTitle(R.string.voice_access);
			fileType = fromKey;
		}
		Log.i("PwLog","canshu:"+fileType +", "+ country+", "+serverCode+", "+language+", "+appId);

		ScrollView sl_text=(ScrollView)findViewById(R.id.sl_text);
		LinearLayout ll_webview=(LinearLayout)findViewById(R.id.ll_webview);
		// Only the WebView path is used; the plain text view is hidden.
		sl_text.setVisibility(View.GONE);
		ll_webview.setVisibility(View.VISIBLE);
		progressBar = (ProgressBar) findViewById(R.id.web_progress);
		webView = (WebView) findViewById(R.id.webview);
		final  WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setWebChromeClient(new ProgressChromeClient(this){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				progressBar.setProgress(newProgress);
				Log.i("PwLog", "setWebChromeClient view.getUrl:" + view.getUrl()+",newProgress:"+newProgress);
			}

			@Override
			public void onConsoleMessage(String s, int i, String s1) {
				Logger.debug ("webview", s + " -- From line "
						+ i + " of " + s1);
			}
		});




		webView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// Non-http(s) schemes are handed to the system as ACTION_VIEW, and an
						// exception (for example when no activity can take the link) is dropped.
						// Returning true keeps the WebView from loading the link either way.
						if (!url.startsWith("http:") && !url.startsWith("https:") ) {
							try {
								final Intent intent = new Intent(Intent.ACTION_VIEW , Uri.parse(url));
								Log.i("PwLog", "setWebViewClient url:" + url);
								AgreementTextActivity.this.startActivity(intent);
							} catch (Exception e) {}
							return true ;
						}
						Log.i("PwLog", "setWebViewClient url:" + url);
						Map<String, String> extraHeaders = new HashMap<>();
						extraHeaders.put("Referer", currentUrl);
						// http(s) links are loaded here so that the Referer header carries
						// currentUrl.
						view.loadUrl(url, extraHeaders);
						return true ;
					}

					@Override
					public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
						Log.i("PwLog", "setWebViewClient view.getUrl:" + view.getUrl());
						handleSslError(handler, view.getUrl());
					}

					@Override
					public WebResourceResponse shouldInterceptRequest(final WebView view, final WebResourceRequest request) {
						// WebView calls this off the UI thread, so reading view.getUrl is posted
						// to the UI handler. The request itself goes to the default handling.
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								if (view != null) {
									Log.i("PwLog", "shouldInterceptRequest -> WebView:" + view.getUrl()+",WebResourceRequest:"+String.valueOf(request));
								}
							}
						});
						return super.shouldInterceptRequest(view, request);
					}

					@Override
					public WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								if (view != null) {
									Log.i("PwLog", "shouldInterceptRequest -> WebView:" + view.getUrl()+",url:"+url);
								}
							}
						});
						return super.shouldInterceptRequest(view, url);
					}
				});

		loadAgreement();

	}

	/**
	 * 加载协议文本
	 */
	private void loadAgreement() {

		// The worker thread only posts back to the UI handler, so loadUrl always runs on the UI
		// thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						String url = currentUrl;
						String query = buildQuery();
						Log.i("PwLog","GET:"+ currentUrl+"?"+query);
						webView.loadUrl(currentUrl + "?" + query);
					}
				});
			}
		}).start();
	}

	/**
	 * SSL证书验证失败通知对话框, 证书无效时不继续加载
	 * @param handler 处理器
	 * @param url 请求url
	 */
	private void handleSslError(final SslErrorHandler handler, final String url) {
		// 弹出对话框提示
		final PwInfoDialog dialog = new PwInfoDialog(this);
		// The dialog is not cancelable, so the user must pick a button. Both buttons call
		// handler.cancel, so the page never loads past an invalid certificate.
		dialog.setCancelable(false);
		dialog.setContentTextRes(R.string.notification_error_ssl_cert_invalid);
		dialog.setCancelTextRes(R.string.cancel, new DialogCancelListener() {
			@Override
			public void onClick() {
				handler.cancel();
			}
		});
		dialog.setOkTextRes(R.string.add_device_continue,
				new DialogOkListener() {
					@Override
					public void onClick() {
						handler.cancel();
					}
				});

		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				dialog.show();
			}
		});
	}


	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_bar_back) {
			onBackPressed();
		}
	}
}
