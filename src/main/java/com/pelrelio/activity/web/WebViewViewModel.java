/*
 * Keeps the load type and page URL read once from an Intent. initData takes the "load_type" extra
 * (default LOAD_URL) and "web_url", and turns away LOAD_URL with an empty URL. Otherwise it stores
 * both and sets initialized under lock, so later calls keep the first values.
 */
package com.pelrelio.activity.web;

import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import app.calviza.util.log.LogUtil;

/**
 * <p>ViewModel holding the load type and url of a web page</p>
 */
public class WebViewViewModel extends AndroidViewModel {

    /**
     * LOAD_URL is 0, which is also the value initData uses when the intent has no "load_type"
     * extra.
     */
    public @interface LoadType {
        /**
         * load url, should get {@link WebViewViewModel#getWebUrl()}
         */
        int LOAD_URL = 0;
    }

    public int loadType;

    public String webUrl;

    public boolean initialized;
    public final Object lock = new Object();

    public WebViewViewModel(@NonNull Application application) {
        super(application);
        LogUtil.i("[WebViewViewModel]WebViewViewModel() called with: application=[" + application + "].");
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void initData(Intent intent) {
        // Unlocked early exit; the same check is repeated inside the lock.
        if (initialized) {
            LogUtil.i("[WebViewViewModel]initData cancel, init is true.");
            return;
        }

        int loadType = intent.getIntExtra("load_type", LoadType.LOAD_URL);
        String webUrl = intent.getStringExtra("web_url");
        // Rejecting here leaves initialized false, so a later call with a usable intent can still
        // initialize.
        if (loadType == LoadType.LOAD_URL && TextUtils.isEmpty(webUrl)){
            LogUtil.w("[WebViewViewModel]initData: fail, LOAD_URL webUrl must not null. webUrl="+"["+webUrl+"].");
            return;
        }

        synchronized (lock) {
            // Second check, so if two callers pass the first check only one writes the fields.
            if (initialized) {
                LogUtil.i("[WebViewViewModel]initData cancel, init is true.");
                return;
            }

            this.loadType = loadType;
            this.webUrl = webUrl;

            initialized = true;
        }
        LogUtil.i("[WebViewViewModel]initData end, loadType=" + "[" + this.loadType + "], webUrl=" + "[" + this.webUrl + "].");
    }

    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public void onCleared() {
        LogUtil.i("[WebViewViewModel]onCleared() called.");
        super.onCleared();
    }
}
