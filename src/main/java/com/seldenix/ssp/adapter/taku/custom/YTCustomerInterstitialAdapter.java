/*
 * Connects the mediation framework's custom interstitial slot to the SAAllianceAd SDK.
 * loadCustomNetworkAd reads ids and options from the extras and runs AllianceSdkHelper.init. Its
 * callback calls startLoad, which requests an interstitial inside a load task and keeps the result
 * in interstitialAd; isAdReady checks that field. The ad's click, show, close and video events are
 * passed on to mImpressListener. startBiddingRequest sets bidding before loading, and that flag
 * sends both success and errors to the bidding listener instead of the load listener.
 */
package com.seldenix.ssp.adapter.taku.custom;

import android.app.Activity;
import android.content.Context;

import com.seldenix.ssp.ad.api.SAAllianceAd;
import com.seldenix.ssp.ad.api.SAAllianceAdParams;
import com.seldenix.ssp.ad.api.SAAllianceAdSdk;
import com.seldenix.ssp.ad.api.interstitial.SAInterstitialAd;
import com.seldenix.ssp.ad.api.interstitial.SAInterstitialAdInteractionListener;
import com.seldenix.ssp.ad.api.interstitial.SAInterstitialAdLoadListener;
import com.seldenix.ssp.ad.api.interstitial.SAInterstitialAdVideoListener;
import com.anythink.core.api.ATAdConst;
import com.anythink.core.api.ATBiddingListener;
import com.anythink.core.api.ATBiddingResult;
import com.anythink.interstitial.unitgroup.api.CustomInterstitialAdapter;

import java.util.Map;
import java.util.UUID;

import x.AllianceSdkHelper;

import y.AdHolder;

import z.ThreadHelper;

/**
 * One instance serves one placement. Fields set during loading are read later by show, isAdReady
 * and destory.
 */
public class YTCustomerInterstitialAdapter extends CustomInterstitialAdapter {

    /**
     * Created per load from the Activity context, and show goes through this object rather than
     * through interstitialAd.
     */
    public SAAllianceAd allianceAd;
    /**
     * Non-null only after a successful load callback, and set back to null by destory, so it acts
     * as the ready flag.
     */
    public SAInterstitialAd interstitialAd;
    public String appId = "";
    public String placementId = "";
    /**
     * Stays false unless startBiddingRequest ran first, and decides where reportError and the load
     * result are sent.
     */
    public boolean bidding = false;
    /**
     * Defaults apply when localExtra lacks the key; a present value that is not a Boolean makes
     * the cast throw.
     */
    public boolean enableShake = true;
    public boolean videoMute = true;

    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra) {
        if (localExtra != null) {
            if (localExtra.containsKey("ENABLE_SHAKE")) {
                enableShake = (boolean) localExtra.get("ENABLE_SHAKE");
            }
            if (localExtra.containsKey("VIDEO_MUTE")) {
                videoMute = (boolean) localExtra.get("VIDEO_MUTE");
            }
        }
        // A missing app_id stops the request with an error, because SDK init needs it.
        if (serverExtra.containsKey("app_id")) {
            appId = (String) serverExtra.get("app_id");
        } else {
            reportError(393217,
                    "\u5e94\u7528id\u6216\u5e7f\u544a\u4f4did\u4e3a\u7a7a\uff0c\u8bf7\u68c0\u67e5\u805a\u5408\u540e\u53f0\u4e0b\u53d1\u914d\u7f6e!");
            return;
        }
        // slot_id is preferred. For example, slot_id "" with unit_id "9001" gives placementId
        // "9001"; if both are missing or empty, the check below reports an error.
        if (serverExtra.containsKey("slot_id")) {
            placementId = (String) serverExtra.get("slot_id");
        }
        if (placementId == null || placementId.isEmpty()) {
            if (serverExtra.containsKey("unit_id")) {
                placementId = (String) serverExtra.get("unit_id");
            }
        }
        if (placementId == null || placementId.isEmpty()) {
            reportError(393217,
                    "\u5e7f\u544a\u4f4did\u4e3a\u7a7a\uff0c\u8bf7\u68c0\u67e5\u805a\u5408\u540e\u53f0\u4e0b\u53d1\u914d\u7f6e!");
            return;
        }


        // The init flag is ignored, so the load starts whether or not init reports success.
        AllianceSdkHelper.init(context, appId, new AllianceSdkHelper.InitCallback2() {
            @Override
            public void onInitResult(boolean z) {
                startLoad(context);
            }
        });
    }

    /**
     * Needs placementId and the options already filled in by loadCustomNetworkAd. Builds the
     * request parameters, with videoMute driving both mute setters.
     */
    public final void startLoad(Context context) {
        ThreadHelper.runLoadTask(new Runnable() {
            @Override
            public void run() {
                SAAllianceAdParams slotParams = new SAAllianceAdParams();
                slotParams.setPosId(placementId);
                slotParams.setEnableShake(enableShake);
                slotParams.setMute(videoMute);
                slotParams.setVideoMuted(videoMute);

                // The SDK creates ads from an Activity, so an application context ends in
                // reportError rather than a load.
                if (context != null && context instanceof Activity) {

                    allianceAd = SAAllianceAdSdk.getSAAllianceAdManager().createSAAllianceAd((Activity) context);
                    if (allianceAd == null) {
                        reportError(393218, "create SAAllianceAd fail");
                        return;
                    }

                    // Wraps the ad manager object so it can travel with a bidding result as its
                    // cached ad.
                    AdHolder adHolder = new AdHolder(allianceAd);
                    allianceAd.loadSAInterstitialAd(slotParams, new SAInterstitialAdLoadListener() {

                        // Once interstitialAd is set, a later SDK error is treated as a playback
                        // error for the impression listener, not as a load failure.
                        @Override
                        public void onError(int code, String message) {
                            if (isAdReady()) {
                                if (mImpressListener != null) {
                                    mImpressListener.onInterstitialAdVideoError(String.valueOf(code), message);
                                }
                            } else {
                                reportError(code, message);
                            }
                        }

                        @Override
                        public void onResourceLoad() {}

                        @Override
                        public void onInterstitialAdLoad(SAInterstitialAd saAd) {
                            if (saAd == null) {
                                reportError(393218, "load fail, saInterstitialAd is null");
                                return ;
                            }

                            // Stored before the outcome is reported, so isAdReady is already true
                            // when listeners get the load or bid result.
                            interstitialAd = saAd;

                            // A malformed or missing eCPM string leaves ecpm at 0, which the check
                            // below turns into a bid failure.
                            if (bidding) {
                                double ecpm = 0;
                                try {
                                    ecpm = Double.parseDouble(interstitialAd.getECPM());
                                } catch (Exception e) {
                                }

                                if (ecpm <= 0) {
                                    reportError(0, "bid ecpm error!");
                                    return;
                                }
                                // The price is divided by 100 before it is reported in RMB. For
                                // example, getECPM "2500" parses to 2500.0 and is bid as 25.0.
                                // Each result gets a fresh random UUID token.
                                ATBiddingResult result = ATBiddingResult.success(ecpm / 100, UUID.randomUUID().toString(), adHolder, ATAdConst.CURRENCY.RMB);
                                if (mBiddingListener != null) {
                                    mBiddingListener.onC2SBiddingResultWithCache(result, null);
                                }
                            } else {
                                if (mLoadListener != null) {
                                    mLoadListener.onAdCacheLoaded();
                                }
                            }
                            // Listeners are attached after the result is reported, and each
                            // callback checks mImpressListener because it may not be set yet.
                            interstitialAd.setInterstitialAdInteractionListener(new SAInterstitialAdInteractionListener() {
                                @Override
                                public void onAdClick() {
                                    if (mImpressListener != null) {
                                        mImpressListener.onInterstitialAdClicked();
                                    }
                                }

                                @Override
                                public void onAdShow() {
                                    if (mImpressListener != null) {
                                        mImpressListener.onInterstitialAdShow();
                                    }
                                }

                                @Override
                                public void onAdDismiss() {
                                    if (mImpressListener != null) {
                                        mImpressListener.onInterstitialAdClose();
                                    }
                                }

                                @Override
                                public void onAdError(int i, String s) {
                                    if (mImpressListener != null) {
                                        mImpressListener.onInterstitialAdVideoError(String.valueOf(i), s);
                                    }
                                }

                                // A skip is reported as a close, the same way as onAdDismiss.
                                @Override
                                public void onSkippedVideo() {
                                    if (mImpressListener != null) {
                                        mImpressListener.onInterstitialAdClose();
                                    }
                                }
                            });
                            // Video load and pause events are not passed on; errors, start and
                            // completion map to the interstitial video callbacks.
                            interstitialAd.setInterstitialAdVideoListener(new SAInterstitialAdVideoListener() {
                                @Override
                                public void onVideoLoad() { }

                                @Override
                                public void onVideoError(int i, String s) {
                                    if (mImpressListener != null) {
                                        mImpressListener.onInterstitialAdVideoError(String.valueOf(i), s);
                                    }
                                }
                                @Override
                                public void onVideoStartPlay() {
                                    if (mImpressListener != null) {
                                        mImpressListener.onInterstitialAdVideoStart();
                                    }
                                }

                                @Override
                                public void onVideoPause() { }

                                @Override
                                public void onVideoComplete() {
                                    if (mImpressListener != null) {
                                        mImpressListener.onInterstitialAdVideoEnd();
                                    }
                                }
                            });
                        }

                    });

                } else {
                    reportError(393217, "context is null or context not instanceof Activity");
                }
            }
        });
    }



    /**
     * Does nothing when no ad manager was created or no Activity is given, so calling before a
     * load produces no callback.
     */
    @Override
    public void show(Activity activity) {
        ThreadHelper.runShowTask(new Runnable() {
            @Override
            public void run() {
                if (allianceAd != null && activity != null) {
                    allianceAd.showInterstitial(activity);
                }
            }
        });
    }
    /**
     * Switches this instance into bidding mode for good, then runs the normal load path. It
     * returns true right away, and the outcome comes later through the bidding listener.
     */
    @Override
    public boolean startBiddingRequest(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra, ATBiddingListener biddingListener) {
        this.bidding = true;
        loadCustomNetworkAd(context, serverExtra, localExtra);
        return true;
    }

    /**
     * Readiness depends only on the load callback having stored an ad, not on whether it was shown
     * or has expired.
     */
    @Override
    public boolean isAdReady() {
        return interstitialAd != null;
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
        return AllianceSdkHelper.getSdkVersion();
    }

    /**
     * Runs in a release task and clears interstitialAd, so isAdReady turns false; allianceAd is
     * left as it is.
     */
    @Override
    public void destory() {
        ThreadHelper.runReleaseTask(new Runnable() {
            @Override
            public void run() {
                if (interstitialAd != null) {
                    interstitialAd.destroy();
                    interstitialAd = null;
                }
            }
        });
    }

    /**
     * Bid failures pass only the message, and load failures turn the code into a string for the
     * load listener. A listener that is null simply receives nothing.
     */
    private void reportError(int errorCode,  String errorMessage) {
        if (bidding) {
            if (mBiddingListener != null) {
                mBiddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail(errorMessage), null);
            }
        } else {
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError(String.valueOf(errorCode), errorMessage);
            }
        }
    }
}
