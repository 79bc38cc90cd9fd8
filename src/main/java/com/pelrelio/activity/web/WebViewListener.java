/*
 * Declares the callbacks a PwWebView forwards to its host: navigation and error events from the
 * page client, title, progress, file chooser and full-screen view events from the chrome client,
 * and method calls from the JavaScript bridge. Bridge calls come in two forms, one returning
 * nothing and one returning a String, and canHandleJsMethod lets the listener report which method
 * names it accepts.
 */
package com.pelrelio.activity.web;

import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;

import org.json.JSONObject;

/**
 * <p>Callbacks from the web view clients and the JS bridge of a PwWebView</p>
 */
public interface WebViewListener {

    // -------------------- WebViewClient --------------------
    boolean shouldOverrideUrlLoading(PwWebView webView, String url);
    void onReceivedError(PwWebView webView, WebResourceRequest request, WebResourceError error);
    void onReceivedSslError(PwWebView webView, SslErrorHandler handler, SslError error);
    // -------------------- WebChromeClient --------------------
    void onReceivedTitle(PwWebView webView, String title);
    void onProgressChanged(PwWebView webView, int newProgress);
    boolean onShowFileChooser(PwWebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);

    /**
     * Unlike the other callbacks, the full-screen pair carries no PwWebView argument.
     */
    void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);
    void onHideCustomView();

    // -------------------- Js Bridge --------------------
    boolean canHandleJsMethod(@PwJsBridgeMethodDef String jsMethod);

    void onJsBridgeCall(@PwJsBridgeMethodDef String jsMethod, JSONObject param);

    /**
     * Same inputs as onJsBridgeCall, but produces a String result.
     */
    String onJsBridgeCallWithResult(@PwJsBridgeMethodDef String jsMethod, JSONObject param);


}
