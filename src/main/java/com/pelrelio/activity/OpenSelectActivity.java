/*
 * Decides at launch whether to show a splash ad or go straight to the normal splash screen.
 * onCreate runs three steps in a fixed order: loadAdConfig reads the stored ad configuration JSON
 * into fields, saveFirstPlay persists one of them, and selectScreen combines those fields with two
 * persisted values. Those two values, the "adCounting" int and the "lastUsingTime" millisecond
 * string, carry the daily count and the time of the last ad from one launch to the next. Each
 * branch then starts the chosen screen in a cleared task and finishes this one.
 */
package com.pelrelio.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.pelrelio.ad.AdProviderUtils;
import com.pelrelio.activity.ad.SplashAdActivity;
import com.pelrelio.activity.login.V2SpalshActivity;
import com.pelrelio.base.BaseActivity;
import com.nordaren.utils.DeviceIdUtils;
import com.nordaren.utils.log.Logger;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenSelectActivity extends BaseActivity {
    private String logTag = "PwLog";

    /**
     * Only the exact string "on" enables ads; the empty default keeps ads off whenever the
     * configuration cannot be read.
     */
    private String adEnable = "";
    /**
     * True only when the provider block holds an entry for the current provider name, whatever
     * that entry contains.
     */
    private boolean providerEnabled = false;

    private int adCount = 0;

    /**
     * Zero, the default when the provider entry or its "limit" is absent, makes isAdTimesOk skip
     * the cap entirely.
     */
    private int dailyLimit = 0;     // 闪屏每天最大展示次数
    /**
     * Zero makes isAdIntervalOk pass without reading the stored time.
     */
    private int interval = 0;       // 闪屏广告展示间隔(分钟)
    private int firstPlay = 0;
    private SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first, because saveFirstPlay and selectScreen only read the fields it fills.
        loadAdConfig();
        saveFirstPlay();
        selectScreen();
        Log.i("URL++++++","Url==" + getIntent().getData());
    }

    /**
     * Walks the path open_screen, then provider, then the current provider name. Any missing level
     * returns early and leaves every field at its default, so selectScreen falls back to the plain
     * splash. An empty or malformed stored string makes the JSONObject constructor throw; the
     * exception is caught, leaving jobj null.
     */
    private void loadAdConfig() {
        prefs = getSharedPreferences("__XM_SDK_SP" + DeviceIdUtils.getDeviceId(this), MODE_PRIVATE);
        String info = prefs.getString("__XM_SDK_AD_CPX_SP", "");
        JSONObject jobj = null;
        try {
            jobj = new JSONObject(info);
        } catch (JSONException e) {
            e.printStackTrace();
            logInfo("getData exception." + e);
        }
        if (jobj == null) {
            logInfo("getData jobj is null. info=" + info);
            return;
        }
        JSONObject jOpenScreen = jobj.optJSONObject("open_screen");
        if (jOpenScreen == null) {
            logInfo("getData jOpenScreen is null. info=" + info);
            return;
        }
        JSONObject jProviderList = jOpenScreen.optJSONObject("provider");
        if (jProviderList == null) {
            logInfo("getData jProviderList is null. info=" + info);
            return;
        }
        JSONObject jData = jProviderList.optJSONObject(AdProviderUtils.getProviderName());
        providerEnabled = (jData != null);
        if (jData != null)
            dailyLimit = jData.optInt("limit");
        adEnable = jOpenScreen.optString("enable");
        firstPlay = jOpenScreen.optInt("first_play");
        interval = jOpenScreen.optInt("interval");
        logInfo("getData firstPlay=" + firstPlay + ",interval=" + interval + ",providerEnabled="+providerEnabled +
                ",dailyLimit="+dailyLimit);
        String action = getIntent().getAction();
    }

    private void saveFirstPlay() {
        putIntPref("firstPlay", firstPlay);
    }

    /**
     * Compares elapsed whole seconds with the interval in minutes, using a strict greater-than.
     * Example: interval 30 gives a bound of 1800 s, so an ad shown 1000 s ago gives false. A
     * stored "0" makes the elapsed time the whole epoch, so the check passes.
     */
    private boolean isAdIntervalOk() {
        if (interval == 0) {
            logInfo("isAdIntervalOk: interval 0");
            return true;
        }
            Long lastUsingTimes = Long.parseLong(getStringPref("lastUsingTime", "0"));
            if ((System.currentTimeMillis() - lastUsingTimes) / 1000 > interval * 60L) {
                return true;
            }

            logInfo("isAdIntervalOk: 间隔时间:" + (System.currentTimeMillis() - lastUsingTimes) / 1000);
            return false;
    }

    /**
     * Resets the count whenever the last ad fell on a different day string than today. In that
     * case "adCounting" goes back to 0, "lastUsingTime" to "0", and the check returns true.
     * Example: with dailyLimit 3 and adCount 3, a launch on the same day returns false, while the
     * next day it resets and returns true. Below the limit it always returns true.
     */
    private boolean isAdTimesOk() {
        adCount = getIntPref("adCounting", 0);
        if (dailyLimit == 0) {
            return true;
        }
        String str = getStringPref("lastUsingTime", "0");
        if (adCount < dailyLimit) {
            if (formatDate(System.currentTimeMillis()).equals(formatDate(Long.parseLong(str)))) {

            } else {
                adCount = 0;
                putIntPref("adCounting", adCount);
                putStringPref("lastUsingTime", "0");
                logInfo("isAdTimesOk: adCounting " + adCount);
            }
            return true;
        } else {
            if (formatDate(System.currentTimeMillis()).equals(formatDate(Long.parseLong(str)))) {
                logInfo("selectScreen: 超过每日上限次数");
                return false;
            } else {
                adCount = 0;
                putIntPref("adCounting", adCount);
                putStringPref("lastUsingTime", "0");
                logInfo("isAdTimesOk: adCounting " + adCount);
                return true;
            }
        }
    }

    /**
     * Formats only month and day, so two times exactly a year apart produce equal strings when
     * isAdTimesOk compares them.
     */
    private String formatDate(Long time) {
        SimpleDateFormat format = new SimpleDateFormat("MM月dd日");
        String d1 = format.format(time);
        Logger.verbose(logTag, "dateFormat: modifyDate : " + d1);
        return d1;
    }

    private void selectScreen() {
        logInfo("selectScreen: APP_OS:_360eyes,market:othermarket,adEnable:" + adEnable);
        if (!TextUtils.equals("on", adEnable)) {
            Logger.info(logTag, " adEnable : " + adEnable);
            logInfo("selectScreen adDisabled " + adEnable + ", goto Splash.");
            putBooleanPref("isPlay", false);
            startActivityAndFinish(V2SpalshActivity.class);
        } else {
            boolean adOpened = true;
            Log.i(logTag, "OpenSelect AdOpened=" + adOpened);
            // The order matters. Short-circuiting skips both checks when the provider is disabled,
            // and isAdTimesOk can reset "lastUsingTime" to "0" before isAdIntervalOk reads it,
            // which makes the interval check pass on a new day.
            if (providerEnabled && isAdTimesOk() && isAdIntervalOk()) {
                // The new count and timestamp are saved before launching, so the next launch sees
                // this showing in both checks.
                adCount++;
                logInfo("selectScreen Goto SplashAd:" + adCount);
                putIntPref("adCounting", adCount);
                putStringPref("lastUsingTime", "" + System.currentTimeMillis());
                startActivityAndFinish(SplashAdActivity.class);
            } else {
                logInfo("selectScreen Goto Splash.");
                startActivityAndFinish(V2SpalshActivity.class);
            }
        }
    }

    private void startActivityAndFinish(Class activity) {
        Intent intent = new Intent(this, activity);
        // Clearing the task removes this router from the back stack; finish covers the case where
        // the flags alone leave it running.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
        applyEnterTransition();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        onBackPressed();
    }

    private void logInfo(String log) {
        Log.i(logTag, "[OpenSelect]" + log);
    }
}
