/*
 * Loads and shows splash ads from the ad SDK for the mediation framework, either as a plain load
 * or as a client-side bid. loadCustomNetworkAd reads the options and ids from the extras and
 * initializes the SDK. beginLoad then creates an ad object bound to an Activity and requests a
 * splash ad. SplashLoadListener receives the outcome, stores the splash ad, reports success or
 * failure to the bidding or load listener, and forwards show, click, skip and time-over events.
 * show() places the loaded ad in a container, and destory releases the splash ad.
 */
package com.seldenix.ssp.adapter.taku.custom;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.seldenix.ssp.ad.api.SAAllianceAd;
import com.seldenix.ssp.ad.api.SAAllianceAdParams;
import com.seldenix.ssp.ad.api.SAAllianceAdSdk;
import com.seldenix.ssp.ad.api.splash.SASplashAd;
import com.seldenix.ssp.ad.api.splash.SASplashAdInteractionListener;
import com.seldenix.ssp.ad.api.splash.SASplashAdLoadListener;
import com.anythink.core.api.ATAdConst;
import com.anythink.core.api.ATBiddingListener;
import com.anythink.core.api.ATBiddingResult;
import com.anythink.core.api.ATCustomLoadListener;
import com.anythink.splashad.unitgroup.api.CustomSplashAdapter;
import com.anythink.splashad.unitgroup.api.CustomSplashEventListener;

import java.util.Map;
import java.util.UUID;

import helper.AllianceSdkHelper;

import holder.AdHolder;

import threads.ThreadHelper;

public class YTCustomerSplashAdapter extends CustomSplashAdapter {

    /**
     * Created in beginLoad; show() uses it to display the splash, and destory leaves it alone.
     */
    public SAAllianceAd allianceAd;

    /**
     * Set by SplashLoadListener as soon as a non-null ad arrives, which is what makes isAdReady()
     * true.
     */
    public SASplashAd splashAd;

    public String appId = "";

    public String placementId = "";

    /**
     * Decides where notifyFailure and the load result go: the bidding listener when set, the load
     * listener otherwise.
     */
    public boolean isBiddingRequest = false;

    /**
     * Defaults are kept unless localExtra overrides them, and they are copied into the load params
     * in beginLoad.
     */
    public boolean enableShake = true;
    public boolean videoMute = true;

    @Override
    public void destory() {
        // Only the splash ad is destroyed here; the destroy runs through the helper's destroy task
        // rather than inline.
        ThreadHelper.runDestroyTask(new Runnable() {
            @Override
            public void run() {
                if (splashAd != null) {
                    splashAd.destroy();
                    splashAd = null;
                }
            }
        });
    }

    @Override
    public boolean startBiddingRequest(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra, ATBiddingListener ATBiddingListener) {
        // The flag must be set before loading so every later result is routed as a bid result; the
        // method itself always returns true.
        isBiddingRequest = true;
        loadCustomNetworkAd(context, serverExtra, localExtra);
        return true;
    }

    @Override
    public String getNetworkName() {
        return AllianceSdkHelper.getNetworkName();
    }

    @Override
    public String getNetworkPlacementId() {
        return placementId;
    }

    @Override
    public String getNetworkSDKVersion() {
        return AllianceSdkHelper.getNetworkSdkVersion();
    }

    @Override
    public boolean isAdReady() {
        return splashAd != null;
    }

    @Override
    public void loadCustomNetworkAd(final Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra) {

        if (localExtra != null) {
            if (localExtra.containsKey("ENABLE_SHAKE")) {
                // The cast unboxes to boolean, so a null or non-Boolean value under this key
                // throws instead of being ignored.
                enableShake = (boolean) localExtra.get("ENABLE_SHAKE");
            }
            if (localExtra.containsKey("VIDEO_MUTE")) {
                videoMute = (boolean) localExtra.get("VIDEO_MUTE");
            }
        }

        // serverExtra must be non-null. Without app_id the load fails at once with the combined id
        // message.
        if (serverExtra.containsKey("app_id")) {
            appId = (String) serverExtra.get("app_id");
            if (serverExtra.containsKey("slot_id")) {
                placementId = (String) serverExtra.get("slot_id");
            }
            // slot_id wins; unit_id is used only when slot_id is missing or empty, for example
            // slot_id "" and unit_id "123" give placementId "123".
            if ((TextUtils.isEmpty(placementId)) && serverExtra.containsKey("unit_id")) {
                placementId = (String) serverExtra.get("unit_id");
            }
            if (TextUtils.isEmpty(placementId)) {
                notifyFailure(393217, "广告位id为空，请检查聚合后台下发配置!");
                return;
            }
        } else {
            notifyFailure(393217, "应用id或广告位id为空，请检查聚合后台下发配置!");
            return;
        }

        // beginLoad runs whatever the init result is, so a failed init still leads to a load
        // attempt.
        AllianceSdkHelper.initSdk(context, appId, new AllianceSdkHelper.InitCallback2() {
            @Override
            public void onInitResult(boolean success) {
                beginLoad(context);
            }
        });
    }

    // Reports to the bidding listener during a bid request, otherwise to the load listener.
    private void notifyFailure(int code, String msg) {
        if (isBiddingRequest) {
            if (mBiddingListener != null) {
                mBiddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail(msg), null);
            }
        } else {
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError(String.valueOf(code), msg);
            }
        }
    }

    /**
     * Builds the request params, then requests a splash ad whose outcome arrives in
     * SplashLoadListener.
     */
    private void beginLoad(final Context context) {

        ThreadHelper.runLoadTask(() -> {
            SAAllianceAdParams saAllianceAdParams = new SAAllianceAdParams();
            saAllianceAdParams.setPosId(placementId);
            saAllianceAdParams.setEnableShake(enableShake);
            saAllianceAdParams.setMute(videoMute);
            saAllianceAdParams.setVideoMuted(videoMute);

            // The check runs inside the load task, so this failure is reported asynchronously,
            // after loadCustomNetworkAd has returned.
            if (context == null || !(context instanceof Activity)) {
                notifyFailure(393217, "context is null or context not instanceof Activity");
                return;
            }

            allianceAd = SAAllianceAdSdk.getSAAllianceAdManager().createSAAllianceAd((Activity) context);
            if (allianceAd == null) {
                notifyFailure(393218, "create SAAllianceAd fail");
                return;
            }
            {
                // The holder wraps the ad object and becomes the cached object in a successful bid
                // result.
                AdHolder value = new AdHolder(allianceAd);
                allianceAd.loadSASplashAd(saAllianceAdParams, null, 3000, new SplashLoadListener(YTCustomerSplashAdapter.this, value));
            }
        });
    }

    @Override
    public void show(final Activity activity, final ViewGroup container) {
        ThreadHelper.runShowTask(() -> {
            if (allianceAd != null && container != null) {
                // The container is cleared first so the splash is the only child; with no loaded
                // ad object or no container, nothing happens.
                container.removeAllViews();
                allianceAd.showSplash(container);
            }
        });
    }

    /**
     * Static, with an explicit adapter reference. As a nested class it can still reach the
     * adapter's private notifyFailure and accessor methods.
     */
    public static class SplashLoadListener implements SASplashAdLoadListener {

        public final YTCustomerSplashAdapter adapter;
        public final AdHolder adHolder;

        public SplashLoadListener(YTCustomerSplashAdapter adapter, AdHolder value) {
            this.adapter = adapter;
            adHolder = value;
        }

        @Override
        public void onSplashAdLoad(SASplashAd splashAd) {
            if (splashAd == null) {
                adapter.notifyFailure(393218, "load fail, saSplashAd is null");
                return;
            }

            double ecpm = 0;
            // Stored before the bid check, so isAdReady() is true even when the bid is rejected
            // below.
            adapter.splashAd = splashAd;
            if (adapter.isBiddingRequest()) {
                try {
                    // An unparseable eCPM leaves ecpm at 0; for example "abc" gives 0 and the bid
                    // fails, while "150" gives 150.0.
                    ecpm = Double.parseDouble(adapter.splashAd.getECPM());
                } catch (Exception e) {}

                adapter.splashAd.getECPM();
                // A rejected bid returns here, before the interaction listener is attached.
                if (ecpm <= 0) {
                    adapter.notifyFailure(0, "bid ecpm error!");
                    return;
                }
                // A fresh random id is made for each successful bid, and the price is reported in
                // RMB cents.
                String requestId = UUID.randomUUID().toString();
                if (adapter.mBiddingListener != null) {
                    adapter.mBiddingListener.onC2SBiddingResultWithCache(ATBiddingResult.success(ecpm, requestId, adHolder, ATAdConst.CURRENCY.RMB_CENT), null);
                }
            } else if (adapter.getLoadCheckListener() != null) {
                adapter.getLoadCallbackTarget().onAdCacheLoaded();
            }

            adapter.splashAd.setSplashAdInteractionListener(new SASplashAdInteractionListener() {
                @Override
                public void onAdShow() {

                    if (adapter.getShowListener() != null) {
                        adapter.getShowTarget().onSplashAdShow();
                    }
                }

                @Override
                public void onAdClick() {
                    if (adapter.getClickListener() != null) {
                        adapter.getClickTarget().onSplashAdClicked();
                    }
                }

                // Skip and time-over both end in the same dismiss callback, so the framework
                // cannot tell them apart.
                @Override
                public void onAdSkip() {
                    if (adapter.getSkipListener() != null) {
                        adapter.getSkipDismissTarget().onSplashAdDismiss();
                    }
                }

                @Override
                public void onAdTimeOver() {
                    if (adapter.getTimeOverListener() != null) {
                        adapter.getTimeOverDismissTarget().onSplashAdDismiss();
                    }
                }
            });
        }

        @Override
        public void onResourceLoad() {

        }

        @Override
        public void onError(int code, String msg) {
            // The SDK's own error code is passed through unchanged, while a timeout uses a fixed
            // code.
            adapter.notifyFailure(code, msg);
        }

        @Override
        public void onTimeOut() {
            adapter.notifyFailure(393218, "load time out");
        }

    }

    private boolean isBiddingRequest() {
        return isBiddingRequest;
    }

    /**
     * Every show, click, skip and time-over getter returns mImpressionListener, so each null check
     * tests the same object that is then called.
     */
    private CustomSplashEventListener getTimeOverListener() {
        return mImpressionListener;
    }

    private CustomSplashEventListener getTimeOverDismissTarget() {
        return mImpressionListener;
    }

    private CustomSplashEventListener getSkipListener() {
        return mImpressionListener;
    }

    private CustomSplashEventListener getSkipDismissTarget() {
        return mImpressionListener;
    }

    /**
     * Both load getters return mLoadListener.
     */
    private ATCustomLoadListener getLoadCallbackTarget() {
        return mLoadListener;
    }

    private ATCustomLoadListener getLoadCheckListener() {
        return mLoadListener;
    }

    private CustomSplashEventListener getClickTarget() {
        return mImpressionListener;
    }

    private CustomSplashEventListener getClickListener() {
        return mImpressionListener;
    }

    private CustomSplashEventListener getShowTarget() {
        return mImpressionListener;
    }

    private CustomSplashEventListener getShowListener() {
        return mImpressionListener;
    }
}
