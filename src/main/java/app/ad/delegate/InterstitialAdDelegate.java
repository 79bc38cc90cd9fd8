/*
 * Loads one interstitial per delegate instance, shows it as soon as it finishes loading, and
 * records the show in a per-slot log. loadAd2 creates the ATInterstitial and its listener. The
 * onInterstitialAdLoaded callback shows the ad, updates the day count in the static cachedLog, and
 * saves the log as JSON through AdPrefs under adType 2. cachedLog is shared by all instances and
 * is read from AdPrefs only while it is still null. destroy2 detaches the listeners but keeps the
 * ad field set.
 */
package app.ad.delegate;

import android.text.TextUtils;

import app.calviza.util.log.LogUtil;

import ads.AdPrefs;

import timeutil.CalendarUtils;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.google.gson.Gson;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.model.AppAdLog;

import java.util.Calendar;
import java.util.Date;

/**
 * {@link ATInterstitial} 的转发类
 *
 */
public class InterstitialAdDelegate {

    /**
     * Non-null once loadAd2 has created it. That also blocks any further load on the same
     * instance, including after destroy2, which leaves the field in place.
     */
    public ATInterstitial interstitialAd = null;

    /**
     * 广告展示类型
     */
    public final int adType = 2;
    /**
     * Static, so every delegate reads and updates the same log object; it is filled lazily in
     * loadAd2.
     */
    public static AppAdLog cachedLog;

    public InterstitialAdDelegate() {
        LogUtil.i("[InterstitialAdDelegate]InterstitialAdDelegate new Instance@" + hashCode());
    }

    /**
     * 销毁广告
     */
    public void destroy2() {
        LogUtil.i("[InterstitialAdDelegate]destroy() called. Instance@" + hashCode());
        // 2.1.摧毁广告
        if (interstitialAd != null) {
            // Clearing all four listeners stops callbacks from reaching this delegate and the
            // activity it captured; the ad object itself is not nulled.
            interstitialAd.setAdSourceStatusListener(null);
            interstitialAd.setAdDownloadListener(null);
            interstitialAd.setAdListener(null);
            interstitialAd.setAdMultipleLoadedListener(null);
        }
    }

    /**
     * 加载广告,加载完成后立即显示
     */
    public void loadAd2(final BaseActivity activity, final int showCount) {
        // 01.拿到 activity
        if (activity == null) {
            LogUtil.e("[InterstitialAdDelegate]loadAd() fail, activity is null.");
            return;
        }
        // 02.读取该广告位的展示记录
        if (cachedLog == null) {
            // Read from AdPrefs only while cachedLog is null, so later calls reuse the in-memory
            // copy that earlier shows updated.
            cachedLog = AdPrefs.getAdSlotLog(activity, adType);
        }

        // 03.获取广告位SlotId, 并加载广告
        if (interstitialAd != null) {
            LogUtil.i("[InterstitialAdDelegate]loadAd() mAtInterstitial not null, return.");
            return;
        }

        String apSlotId = "YOUR_TOPON_PLACEMENT_ID";
        if (TextUtils.isEmpty(apSlotId)) {
            LogUtil.i("[InterstitialAdDelegate]loadAd() cancel, apSlotId is empty, apSlotId=[" + apSlotId + "].");
            return;
        }
        LogUtil.i("[InterstitialAdDelegate]loadAd() begin.");

        // 04.在加载广告之前，初始化广告对象
        interstitialAd = new ATInterstitial(activity, apSlotId);
        interstitialAd.setAdListener(new ATInterstitialListener() {
            @Override
            public void onInterstitialAdLoaded() {
                LogUtil.i("[InterstitialAdDelegate]onInterstitialAdLoaded().");
                // isAdReady is checked again before show, and the count is updated only when show
                // is actually called.
                if (interstitialAd != null && interstitialAd.isAdReady()) {
                    interstitialAd.show(activity);

                    final Calendar nowTime = Calendar.getInstance();
                    Calendar lasterTime = Calendar.getInstance();
                    lasterTime.setTime(new Date(getAdLog().getLastShowTimeMs()));
                    // A show on the same calendar day increments the count, for example 3 becomes
                    // 4; a different day restarts it at 1. A last-show time of 0 maps to the
                    // epoch, which is never today, so a first show also gives 1.
                    if (CalendarUtils.isSameDay(nowTime, lasterTime)) {
                        getAdLog().setDayShowCount(getAdLog().getDayShowCount() + 1);
                    } else {
                        getAdLog().setDayShowCount(1);
                    }
                    // Stamped after the comparison, so the next show compares against this one.
                    getAdLog().setLastShowTimeMs(nowTime.getTimeInMillis());

                    String logStr = new Gson().toJson(getAdLog());
                    // The whole log is serialized with Gson and stored under adType 2, replacing
                    // the previous record.
                    AdPrefs.setAdSlotLog(activity, adType, logStr);
                    LogUtil.i("[InterstitialAdDelegate]loadAd() onAmpsAdLoaded save log=[" + logStr + "].");
                }
            }

            @Override
            public void onInterstitialAdLoadFail(AdError adError) {
                // A null error is logged on its own path so getFullErrorInfo is never called on
                // null.
                if(adError == null){
                    LogUtil.e("[InterstitialAdDelegate]onInterstitialAdLoadFail() adError is null.");
                    return;
                }
                LogUtil.e("[InterstitialAdDelegate]onInterstitialAdLoadFail() adError=[" + adError.getFullErrorInfo() + "].");
            }

            @Override
            public void onInterstitialAdClicked(ATAdInfo atAdInfo) {
                LogUtil.i("[InterstitialAdDelegate]onInterstitialAdClicked() atAdInfo=[" + atAdInfo + "].");
            }

            @Override
            public void onInterstitialAdShow(ATAdInfo atAdInfo) {
                LogUtil.i("[InterstitialAdDelegate]onInterstitialAdShow() atAdInfo=[" + atAdInfo + "].");

            }

            @Override
            public void onInterstitialAdClose(ATAdInfo atAdInfo) {
                LogUtil.i("[InterstitialAdDelegate]onInterstitialAdClose() atAdInfo=[" + atAdInfo + "].");

            }

            @Override
            public void onInterstitialAdVideoStart(ATAdInfo atAdInfo) {
                LogUtil.i("[InterstitialAdDelegate]onInterstitialAdVideoStart() atAdInfo=[" + atAdInfo + "].");

            }

            @Override
            public void onInterstitialAdVideoEnd(ATAdInfo atAdInfo) {
                LogUtil.i("[InterstitialAdDelegate]onInterstitialAdVideoEnd() atAdInfo=[" + atAdInfo + "].");

            }

            @Override
            public void onInterstitialAdVideoError(AdError adError) {
                if(adError == null){
                    LogUtil.e("[InterstitialAdDelegate]onInterstitialAdVideoError() adError is null.");
                    return;
                }
                LogUtil.e("[InterstitialAdDelegate]onInterstitialAdVideoError() adError=[" + adError.getFullErrorInfo() + "].");
            }
        });
        interstitialAd.load();
    }

    /**
     * Static accessor for the instance field; a null delegate throws NullPointerException.
     */
    public static ATInterstitial getInterstitialAd(InterstitialAdDelegate interstitialAdDelegate) {
        return interstitialAdDelegate.interstitialAd;
    }

    /**
     * Returns the shared log, which stays null until a loadAd2 call has read it.
     */
    public static AppAdLog getAdLog() {
        return cachedLog;
    }
}
