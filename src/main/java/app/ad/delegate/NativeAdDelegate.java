/*
 * Loads one native express ad into a caller-supplied frame and keeps a daily show count for each
 * slot. loadAd3 checks its inputs, creates an ATNativeAdView inside the frame and starts an
 * ATNative request sized to the screen width. The network listener's onNativeAdLoaded hands the ad
 * to showNativeAd, which wires the event and close listeners, renders into that view, then updates
 * and saves the slot's AppAdLog. The fields keep the SDK objects between the load and onDestroy,
 * which releases them, and the static accessors let the anonymous listeners read them.
 */
package app.ad.delegate;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeDislikeListener;
import com.anythink.nativead.api.ATNativeEventListener;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.api.NativeAd;
import com.google.gson.Gson;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.model.AppAdLog;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import ads.AdPrefs;
import timeutil.CalendarUtils;
import callback.ScreenUtils;
import logging.Logger2;
import debuglog.DebugLogger;

public class NativeAdDelegate {
    /**
     * Created in loadAd3 and kept so onNativeAdLoaded can fetch the ad and onDestroy can detach
     * its listeners.
     */
    public ATNative atNative = null;
    public NativeAd nativeAd = null;
    /**
     * Becomes non-null as soon as loadAd3 passes its checks, so a second loadAd3 call on the same
     * delegate returns early instead of adding a second view.
     */
    public ATNativeAdView nativeAdView = null;
    /**
     * Shared by every delegate rather than held per instance; holds the last show time and daily
     * count that showNativeAd updates and writes back through AdPrefs.
     */
    public static AppAdLog appAdLog;
    public int slotId;

    /**
     * Only stores the slot; the hex hashCode in the log line tells delegate instances apart.
     */
    public NativeAdDelegate(int slotId123) {
        String addrCode = Integer.toHexString(hashCode());
        slotId = slotId123;
        DebugLogger.info("[NativeAdDelegate]NativeAdDelegate() new instance@" + addrCode + ", slotId=[" + slotId + "].");
    }

    /**
     * Returns without a request when the activity, either view group or the slot's unit id is
     * missing, or when this delegate already created its ad view. The load is asynchronous: this
     * method only starts the request, and display happens later in onNativeAdLoaded.
     */
    public void loadAd3(final BaseActivity activity, final ViewGroup view, final FrameLayout roomConAdLayout, int requestCode) {
        if (activity == null) {
            DebugLogger.error("[NativeAdDelegate]loadAd() fail, activity is null.");
            return;
        }

        if (view == null || roomConAdLayout == null) {
            DebugLogger.error("[NativeAdDelegate]loadAd() fail, view is null.");
            return;
        }

        // The log is static and loaded once, from whichever slot asks first; each show reloads it
        // for its own slot before counting.
        if (appAdLog == null) {
            appAdLog = AdPrefs.getAdSlotLog(activity, slotId);
        }

        String unitId;
        // Slot 4 requests its own placement; every other slot id shares the default one.
        if (slotId == 4) {
            unitId = "YOUR_NATIVE_PLACEMENT_ID_SLOT4";
        } else {
            unitId = "YOUR_NATIVE_PLACEMENT_ID";
        }
        if (TextUtils.isEmpty(unitId)) {
            Logger2.info("[NativeAdDelegate]loadAd() cancel, apSlotId is empty.");
            return;
        }

        if (nativeAdView != null) {
            DebugLogger.error("[NativeAdDelegate]loadAd() fail, mAtNativeView not null.");
            return;
        }

        // The passed view stays hidden until an express ad is actually rendered, so a failed or
        // non-express load leaves nothing visible.
        view.setVisibility(View.GONE);
        nativeAdView = new ATNativeAdView(activity);
        // The ad view fills roomConAdLayout; showNativeAd later renders into this same view
        // through getNativeAdView.
        roomConAdLayout.addView(nativeAdView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        //Initialize Native.
        atNative = new ATNative(activity, unitId, new ATNativeNetworkListener() {
            @Override
            public void onNativeAdLoaded() {
                // If atNative were null here, getNativeAd would throw a NullPointerException, so
                // the callback only logs.
                if (atNative == null) {
                    DebugLogger.error("[NativeAdDelegate]loadAd onNativeAdLoaded() error, atNative is null.");
                    return;
                }
                // 显示广告
                nativeAd = atNative.getNativeAd();
                showNativeAd(nativeAd, view, roomConAdLayout, nativeAdView);
            }

            @Override
            public void onNativeAdLoadFail(AdError adError) {
                // A failed load only logs; the view passed to loadAd3 stays hidden and
                // nativeAdView stays set, so this delegate will not load again.
                DebugLogger.error("[NativeAdDelegate]loadAd onNativeAdLoadFail code=[" + adError + "].");
            }

            // Runs once per successful load. Express ads are rendered; self-rendering ads are
            // logged and dropped before the show count changes, so only rendered ads are counted.
            public final void showNativeAd(final NativeAd n, final ViewGroup container, final FrameLayout topLayout, ATNativeAdView adView) {
                if (n == null) {
                    DebugLogger.error("[NativeAdDelegate]showNativeAd error, nativeAd is null.");
                    return;
                }

                n.setNativeEventListener(new ATNativeEventListener() {
                    @Override
                    public void onAdImpressed(ATNativeAdView atNativeAdView, ATAdInfo atAdInfo) {
                        //This callback will be called when ad is being shown.
                        DebugLogger.info("[NativeAdDelegate]showNativeAd onAdImpressed() atNativeAdView = [" + atNativeAdView + "], atAdInfo = [" + atAdInfo + "]");
                    }

                    @Override
                    public void onAdClicked(ATNativeAdView atNativeAdView, ATAdInfo atAdInfo) {
                        //This callback will be called when the native ad is clicked.
                        DebugLogger.info("[NativeAdDelegate]showNativeAd onAdClicked() atNativeAdView = [" + atNativeAdView + "], atAdInfo = [" + atAdInfo + "]");
                    }

                    @Override
                    public void onAdVideoStart(ATNativeAdView atNativeAdView) {
                        //This callback will be called when the video starts.
                        DebugLogger.info("[NativeAdDelegate]showNativeAd onAdVideoStart() atNativeAdView = [" + atNativeAdView + "].");
                    }

                    @Override
                    public void onAdVideoEnd(ATNativeAdView atNativeAdView) {
                        //This callback will be called when the video ends.
                        DebugLogger.info("[NativeAdDelegate]showNativeAd onAdVideoEnd() atNativeAdView = [" + atNativeAdView + "].");
                    }

                    @Override
                    public void onAdVideoProgress(ATNativeAdView atNativeAdView, int progress) {
                        //This callback will be called when the video progress changes.
                        DebugLogger.info("[NativeAdDelegate]showNativeAd onAdVideoProgress() atNativeAdView = [" + atNativeAdView + "], progress = [" + progress + "].");
                    }
                });

                n.setDislikeCallbackListener(new ATNativeDislikeListener() {
                    @Override
                    public void onAdCloseButtonClick(ATNativeAdView atNativeAdView, ATAdInfo atAdInfo) {
                        DebugLogger.info("[NativeAdDelegate]showNativeAd onAdCloseButtonClick(). atNativeAdView = [" + atNativeAdView + "], atAdInfo = [" + atAdInfo + "]");
                        // Closing hides only the container; the ad view and SDK objects remain
                        // until onDestroy.
                        container.setVisibility(View.GONE);
                    }
                });

                boolean isNativeExpress = n.isNativeExpress(); //true for native express ads and false for self-rendering ads.
                if (!isNativeExpress) {
                    // 不是模板广告
                    DebugLogger.error("[NativeAdDelegate]showNativeAd onNativeAdLoaded() error, nativeAd is not nativeExpress. nativeAd=[" + n + "]" +
                            ", nativeExpress=[" + isNativeExpress + "]" +
                            ", info=[" + n.getAdInfo() + "].");
                    return;
                }

                DebugLogger.info("[NativeAdDelegate]loadAd onNativeAdLoaded() nativeAd=[" + n + "]" +
                        ", nativeExpress=[" + isNativeExpress + "]" +
                        ", info=[" + n.getAdInfo() + "].");

                container.setVisibility(View.VISIBLE);
                n.renderAdContainer(getNativeAdView(NativeAdDelegate.this), null);
                n.prepare(getNativeAdView(NativeAdDelegate.this), null);

                // record slot info
                Calendar today = Calendar.getInstance();
                Calendar last = Calendar.getInstance();
                // getAppAdLog() reads the static log, which is reloaded here for this delegate's
                // slot so counts never mix between slots.
                appAdLog = AdPrefs.getAdSlotLog(activity, getSlotId(NativeAdDelegate.this));
                last.setTime(new Date(getAppAdLog().getLastShowTimeMs()));
                // The same calendar day adds one, otherwise the count restarts at 1. Example: a
                // last show earlier today with count 3 gives 4; a last show yesterday with count 7
                // gives 1.
                if (CalendarUtils.isSameDay(today, last)) {
                    // 相同天
                    getAppAdLog().setDayShowCount(getAppAdLog().getDayShowCount() + 1);
                } else {
                    getAppAdLog().setDayShowCount(1);
                }
                // The current time is stored after the comparison, so the next show compares
                // against this one.
                getAppAdLog().setLastShowTimeMs(today.getTimeInMillis());
                String json = new Gson().toJson(getAppAdLog());
                // The whole log is written as Gson JSON under this delegate's slot.
                AdPrefs.setAdSlotLog(activity, getSlotId(NativeAdDelegate.this), json);
                Logger2.info("[NativeAdDelegate]showNativeAd save log=[" + json + "].");
            }
        });


        int w = ScreenUtils.getScreenWidth(activity);
        // Half the width, rounded up for odd widths: w=1080 gives 540.5, truncated to 540; w=1081
        // gives 541.0, so 541.
        int h = (int) (0.5 * w + 0.5); //The size of native ad:  width = w, height = h.
        Map<String, Object> localExtra = new HashMap<>();
        localExtra.put("key_width", w);
        localExtra.put("key_height", h);
        // The size extras are set before makeAdRequest so that the request carries them.
        atNative.setLocalExtra(localExtra);
        atNative.makeAdRequest();
        DebugLogger.info("[NativeAdDelegate]loadAd() makeAdRequest, w=[" + w + "], h=[" + h + "].");
    }

    /**
     * The delegate does nothing on resume or pause.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    //Do not forget to clear related resources.
    public void onDestroy() {
        DebugLogger.info("[NativeAdDelegate]onDestroy.");
        if (nativeAdView != null) {
            nativeAdView = null;
        }
        if (nativeAd != null) {
            nativeAd.destory();
        }
        if (atNative != null) {
            atNative.setAdListener(null);
            atNative.setAdSourceStatusListener(null);
            atNative.setAdMultipleLoadedListener(null);
        }
    }

    /**
     * The anonymous listeners reach this delegate's state through these static accessors and
     * NativeAdDelegate.this; getAppAdLog returns the shared static log, not per-instance state.
     */
    public static ATNative getAtNative(NativeAdDelegate n) {
        return n.atNative;
    }

    public static NativeAd getNativeAd(NativeAdDelegate n) {
        return n.nativeAd;
    }

    public static NativeAd setNativeAd(NativeAdDelegate n, NativeAd nativeAd) {
        n.nativeAd = nativeAd;
        return nativeAd;
    }

    public static ATNativeAdView getNativeAdView(NativeAdDelegate n) {
        return n.nativeAdView;
    }

    public static AppAdLog getAppAdLog() {
        return appAdLog;
    }

    public static int getSlotId(NativeAdDelegate n) {
        return n.slotId;
    }
}
