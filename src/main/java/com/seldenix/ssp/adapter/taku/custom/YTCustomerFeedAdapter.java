/*
 * Plugs a custom ad network into the AnyThink native ad flow. The mediation layer calls
 * loadCustomNetworkAd, or startBiddingRequest, which sets bidding mode and then delegates to it.
 * That method reads the ids from the server and local extras, initializes the alliance SDK, then
 * on a background thread builds request params and loads an express or native feed ad according to
 * unit_type. Load callbacks wrap the ad in customNativeAd and hand it either to the bidding
 * listener with a price or to the plain load listener. Every failure goes through reportError,
 * which picks the listener by isBidding, so that flag must be set before loading starts.
 */
package com.seldenix.ssp.adapter.taku.custom;

import android.app.Activity;
import android.content.Context;

import com.seldenix.ssp.ad.api.SAAllianceAd;
import com.seldenix.ssp.ad.api.SAAllianceAdParams;
import com.seldenix.ssp.ad.api.SAAllianceAdSdk;
import com.seldenix.ssp.ad.api.SAAllianceNativeFeedAdData;
import com.seldenix.ssp.ad.api.expressfeed.SAExpressFeedAd;
import com.seldenix.ssp.ad.api.expressfeed.SAExpressFeedAdLoadListener;
import com.seldenix.ssp.ad.api.nativead.SANativeFeedAdLoadListener;
import com.anythink.core.api.ATAdConst;
import com.anythink.core.api.ATBiddingListener;
import com.anythink.core.api.ATBiddingResult;
import com.anythink.nativead.unitgroup.api.CustomNativeAdapter;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import sdk.AllianceSdkHelper;

import ad.AdHolder;
import ad.NativeFeedAdHolder;

import util.ThreadHelper;

public class YTCustomerFeedAdapter extends CustomNativeAdapter {
    /**
     * Read from serverExtra "app_id" and passed to the SDK init; if the key is absent the load is
     * reported as failed instead.
     */
    public String appId = "";
    /**
     * Taken from "slot_id", with "unit_id" as the fallback when that is null or empty; also
     * returned by getNetworkPlacementId.
     */
    public String placementId = "";
    /**
     * Chooses the express or native branch in loadAd; any other value, including the empty
     * default, is reported as an error.
     */
    public String unitType = "";
    /**
     * Kept as a string and parsed to an int only in the express branch, the only branch that
     * requires it.
     */
    public String width = "";
    public String extra = "";
    /**
     * Set only by startBiddingRequest; decides which listener reportError and the success
     * callbacks use.
     */
    public boolean isBidding = false;
    public boolean enableShake = true;
    public boolean videoMute = true;
    /**
     * Wraps allianceAd and is attached to every successful bidding result.
     */
    public AdHolder adHolder;
    public SAAllianceAd allianceAd;
    /**
     * The wrapped ad handed to the listeners; released and cleared by destory.
     */
    public com.anythink.nativead.unitgroup.api.CustomNativeAd customNativeAd;

    /**
     * In bidding mode the code is dropped and only msg is sent, as a failed bid with no cached ad;
     * otherwise the code is turned into a string for onAdLoadError. Nothing is reported when the
     * chosen listener is null.
     */
    private void reportError(int code, String msg) {
        if (isBidding) {
            if(mBiddingListener != null) {
                mBiddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail(msg), null);
            }
        } else {
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError(String.valueOf(code), msg);
            }
        }
    }

    @Override
    public void loadCustomNetworkAd(Context context,
                                    Map<String, Object> serverExtra,
                                    Map<String, Object> localExtra) {
        // Local switches are optional and keep their defaults when absent; their values are cast
        // and unboxed to boolean.
        if (localExtra != null) {
            if (localExtra.containsKey("ENABLE_SHAKE")) {
                enableShake = (boolean) localExtra.get("ENABLE_SHAKE");
            }
            if (localExtra.containsKey("VIDEO_MUTE")) {
                videoMute = (boolean) localExtra.get("VIDEO_MUTE");
            }
        }
        // app_id is mandatory: without it the method reports an error and returns before SDK init.
        // serverExtra, unlike localExtra, is used without a null check.
        if (serverExtra.containsKey("app_id")) {
            appId = (String) serverExtra.get("app_id");
        } else {
            reportError(393217, "\u5e94\u7528id\u6216\u5e7f\u544a\u4f4did\u4e3a\u7a7a\uff0c\u8bf7\u68c0\u67e5\u805a\u5408\u540e\u53f0\u4e0b\u53d1\u914d\u7f6e!");
            return;
        }
        if (serverExtra.containsKey("slot_id")) {
            placementId = (String) serverExtra.get("slot_id");
        }
        // Example: slot_id "" and unit_id "123" give placementId "123"; if both are empty the
        // request fails below.
        if (placementId == null || placementId.isEmpty()) {
            if (serverExtra.containsKey("unit_id")) {
                placementId = (String) serverExtra.get("unit_id");
            }
        }
        if (placementId == null || placementId.isEmpty()) {
            reportError(393217, "\u5e7f\u544a\u4f4did\u4e3a\u7a7a\uff0c\u8bf7\u68c0\u67e5\u805a\u5408\u540e\u53f0\u4e0b\u53d1\u914d\u7f6e!");
            return;
        }
        // The callback continues to loadAd whether or not isSuccess is true.
        AllianceSdkHelper.init(context, appId, new AllianceSdkHelper.InitCallback2() {
            @Override
            public void onInit(boolean isSuccess) {
                try {
                    // Server values win over local ones for unit_type and width, and toString
                    // accepts non-string values, so an Integer 300 becomes "300".
                    if (serverExtra.containsKey("unit_type")) {
                        unitType = serverExtra.get("unit_type").toString();
                    } else if (localExtra != null && localExtra.containsKey("unit_type")) {
                        unitType = localExtra.get("unit_type").toString();
                    }
                    if (serverExtra.containsKey("width")) {
                        width = serverExtra.get("width").toString();
                    } else if (localExtra != null && localExtra.containsKey("width")) {
                        width = localExtra.get("width").toString();
                    }
                } catch (Exception e) {
                    e.getMessage();
                }
                loadAd(context);
            }
        });

    }

    @Override
    public void destory() {
        // The wrapped ad is destroyed on the main thread, and the field is cleared so a second
        // call does nothing.
        ThreadHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (customNativeAd != null) {
                    customNativeAd.destroy();
                    customNativeAd = null;
                }
            }
        });
    }

    @Override
    public String getNetworkName() {
        return AllianceSdkHelper.networkName();
    }

    @Override
    public String getNetworkPlacementId() {
        return placementId;
    }

    @Override
    public String getNetworkSDKVersion() {
        return AllianceSdkHelper.sdkVersion();
    }

    @Override
    public boolean startBiddingRequest(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra, ATBiddingListener biddingListener) {
        // Setting the flag before delegating routes every later success and failure in the shared
        // load code to the bidding listener.
        isBidding = true;
        loadCustomNetworkAd(context, serverExtra, localExtra);
        return true;
    }

    @Override
    public boolean setUserDataConsent(Context context, boolean isConsent, boolean isEUTraffic) {
        return false;
    }

    private void loadAd(Context context) {
        ThreadHelper.runInBackground(new Runnable() {
            @Override
            public void run() {
                // Params are built on the background thread from fields already filled in by
                // loadCustomNetworkAd.
                SAAllianceAdParams params = new SAAllianceAdParams();
                params.setPosId(placementId);
                params.setEnableShake(enableShake);

                params.setMute(videoMute);
                params.setVideoMuted(videoMute);
                // an Activity is required to create the ad
                if(context == null || !(context instanceof Activity)) {
                    reportError(393217, "context is null or context not instanceof Activity");
                    return;
                }
                // The cast is guarded by the instanceof check above; allianceAd is kept in a field
                // because loadNativeAd and loadExpressAd call it.
                allianceAd = SAAllianceAdSdk.getSAAllianceAdManager().createSAAllianceAd((Activity) context);
                if(allianceAd == null) {
                    reportError(393218, "create SAAllianceAd fail");
                    return;
                }
                // Built before the branch so both load paths can attach the same holder to a bid
                // result.
                adHolder = new AdHolder(allianceAd);

                switch (unitType) {
                    case "express": {
                        if (width.isEmpty()) {
                            reportError(393217, "width is empty");
                            return;
                        }
                        try {
                            // Example: width "300" requests images 300 wide with height 0; a
                            // non-numeric width throws, the exception is printed, and the load
                            // goes ahead without a width set.
                            params.setImageAcceptedWidth(Integer.valueOf(width));
                            params.setImageAcceptedHeight(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        loadExpressAd(context, params);
                        break;
                    }
                    case "native": {
                        loadNativeAd(context, params);
                        break;
                    }
                    default: {
                        reportError(393217, "\u672a\u76d1\u6d4b\u5230\u539f\u751f\u5e7f\u544a\u7c7b\u578b\u6807\u8bc6\uff0c\u8bf7\u68c0\u67e5\u805a\u5408\u540e\u53f0\u4e0b\u53d1\u914d\u7f6e");
                        break;
                    }
                }
            }
        });
    }

    /**
     * Called from loadAd on the background thread after allianceAd and adHolder exist; the
     * listener delivers a single ad.
     */
    public final void loadNativeAd(Context context, SAAllianceAdParams params) {
        allianceAd.loadSANativeFeedAd(params, new SANativeFeedAdLoadListener() {
            @Override
            public void onNativeFeedAdLoad(SAAllianceNativeFeedAdData ad) {
                if (ad != null) {
                    // Wrapped before the mode check so both branches hand over the same object.
                    customNativeAd = new NativeFeedAdHolder(context, ad );
                    if (isBidding) {
                        double price = 0;
                        try {
                            // An unparsable or missing eCPM leaves price at 0, which the check
                            // below rejects.
                            price = Double.parseDouble(ad.getECPM());
                        } catch (Exception e) {
                        }
                        if(price <= 0) {
                            reportError(0, "bid ecpm error!");
                            return;
                        }
                        ATAdConst.CURRENCY currency = ATAdConst.CURRENCY.RMB;
                        String bidId = UUID.randomUUID().toString();
                        if(mBiddingListener != null) {
                            // The eCPM is divided by 100, so "1500" is bid as 15.0 in RMB; each
                            // bid gets a fresh random id.
                            mBiddingListener.onC2SBiddingResultWithCache(ATBiddingResult.success(
                                    price /100, bidId, adHolder, currency), customNativeAd);
                        }
                    } else {
                        if (mLoadListener != null) {
                            mLoadListener.onAdCacheLoaded(customNativeAd);
                        }
                    }
                } else {
                    // A null ad from a successful callback is still reported as a load failure.
                    reportError(393218, "load fail, ad list is null");
                }
            }
            @Override
            public void onResourceLoad() {
            }

            @Override
            public void onError(int code, String msg) {
                // SDK error codes and messages are forwarded unchanged.
                reportError(code, msg);
            }
        });
    }

    /**
     * Unlike the native path, success is not reported at load time but only once the wrapped ad
     * finishes rendering.
     */
    public final void loadExpressAd(Context context, SAAllianceAdParams params) {
        allianceAd.loadSAExpressFeedAd(params, null, new SAExpressFeedAdLoadListener() {
            @Override
            public void onExpressFeedAdLoad(List<SAExpressFeedAd> ads) {
                // An empty list is treated the same as null and reported as a failure.
                if (ads != null && !ads.isEmpty()) {
                    // Only the first ad in the list is wrapped and kept in customNativeAd, so the
                    // single render callback reports that ad once.
                    for (SAExpressFeedAd ad : ads) {
                        customNativeAd = new ExpressFeedNativeAd(context, ad,
                                new ExpressFeedNativeAd.ExpressRenderListener() {
                                    @Override
                                    public void onRenderFail(int code, String msg) {
                                        reportError(code, msg);
                                    }

                                    @Override
                                    public void onRenderSuccess() {
                                        // In bidding mode the price check and bid report happen
                                        // only after a successful render.
                                        if (isBidding) {
                                            double price = 0;
                                            try {
                                                // ad is the loop variable captured by the listener,
                                                // that is, the first ad in the list.
                                                price = Double.parseDouble(ad.getECPM());
                                            } catch (Exception e) {
                                            }
                                            if(price <= 0) {
                                                reportError(0, "bid ecpm error!");
                                                return;
                                            }
                                            ATAdConst.CURRENCY currency = ATAdConst.CURRENCY.RMB;
                                            String bidId = UUID.randomUUID().toString();
                                            if(mBiddingListener != null) {
                                                mBiddingListener.onC2SBiddingResultWithCache(ATBiddingResult.success(
                                                        price /100, bidId, adHolder, currency), customNativeAd);
                                            }
                                        } else {
                                            if (mLoadListener != null) {
                                                mLoadListener.onAdCacheLoaded(customNativeAd);
                                            }
                                        }
                                    }
                                });
                        break;
                    }
                } else {
                    // Covers both a null and an empty ad list.
                    reportError(393218, "load fail, ad list is null");
                }
            }

            @Override
            public void onResourceLoad() {

            }

            @Override
            public void onError(int code, String msg) {
                // Load errors take the same route as render failures, through reportError.
                reportError(code, msg);
            }

        });
    }
}
