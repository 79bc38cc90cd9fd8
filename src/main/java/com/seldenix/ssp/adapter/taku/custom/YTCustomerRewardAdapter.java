/*
 * Adapts a rewarded-video ad source to the AnyThink custom-adapter contract, used either as a
 * normal load or as a client-side bid. loadCustomNetworkAd reads options and ids from the two
 * maps, initialises the SDK through AllianceSdkHelper, then startLoad creates the ad on a load
 * task and requests it. Load results go through sendError or the success callbacks, picked by the
 * bidding flag; playback events are forwarded to mImpressionListener. The fields are shared by
 * every step, so show and isAdReady depend on an earlier successful load.
 */
package com.seldenix.ssp.adapter.taku.custom;

import android.app.Activity;
import android.content.Context;

import com.seldenix.ssp.ad.api.SAAllianceAd;
import com.seldenix.ssp.ad.api.SAAllianceAdParams;
import com.seldenix.ssp.ad.api.SAAllianceAdSdk;
import com.seldenix.ssp.ad.api.reward.SARewardVideoAd;
import com.seldenix.ssp.ad.api.reward.SARewardVideoAdInteractionListener;
import com.seldenix.ssp.ad.api.reward.SARewardVideoAdLoadListener;
import com.seldenix.ssp.ad.bean.RewardInfo;
import com.anythink.core.api.ATAdConst;
import com.anythink.core.api.ATBiddingListener;
import com.anythink.core.api.ATBiddingResult;
import com.anythink.core.api.ATCustomLoadListener;
import com.anythink.rewardvideo.unitgroup.api.CustomRewardVideoAdapter;
import com.anythink.rewardvideo.unitgroup.api.CustomRewardedVideoEventListener;

import java.util.Map;
import java.util.UUID;

import sdk.AllianceSdkHelper;

import bid.AdHolder;

import thread.ThreadHelper;

public class YTCustomerRewardAdapter extends CustomRewardVideoAdapter{
    private String appId = "";
    private String placementId = "";
    /**
     * Set only by startBiddingRequest; it decides whether load results go to mBiddingListener or
     * mLoadListener.
     */
    private boolean bidding = false;
    private boolean enableShake = true;
    private boolean videoMute = true;
    /**
     * Created per load in startLoad and used by show to display the ad.
     */
    private SAAllianceAd allianceAd;
    /**
     * Non-null only after a successful load callback, which is what isAdReady reports; destory
     * clears it.
     */
    private SARewardVideoAd rewardVideoAd;


    @Override
    public boolean startBiddingRequest(Context paramContext, Map<String, Object> paramMap1, Map<String, Object> paramMap2, ATBiddingListener paramATBiddingListener) {
        // The flag must be set before loading so that sendError and the load callback take the
        // bidding path.
        bidding = true;
        loadCustomNetworkAd(paramContext, paramMap1, paramMap2);
        return true;
    }

    @Override
    public void loadCustomNetworkAd(Context paramContext, Map<String, Object> paramMap1, Map<String, Object> paramMap2) {
        // The extra map is optional; each cast unboxes a Boolean, so a non-Boolean value throws
        // ClassCastException and a null value throws NullPointerException.
        if (paramMap2 != null) {
            if (paramMap2.containsKey("ENABLE_SHAKE")) {
                enableShake = (boolean)paramMap2.get("ENABLE_SHAKE");
            }

            if (paramMap2.containsKey("VIDEO_MUTE")) {
                videoMute = (boolean)paramMap2.get("VIDEO_MUTE");
            }
        }
        // paramMap1 is not null-checked and must be non-null; without app_id the load fails at
        // once.
        if (paramMap1.containsKey("app_id")) {
            appId = (String) paramMap1.get("app_id");
            if (paramMap1.containsKey("slot_id")) {
                placementId = (String) paramMap1.get("slot_id");
            }

            // slot_id wins; unit_id is used only when slot_id is missing or empty, e.g. slot_id ""
            // with unit_id "42" gives "42". If neither key is present, the value left from an
            // earlier load, or the initial "", is kept.
            if (placementId == null || placementId.isEmpty()) {
                if (paramMap1.containsKey("unit_id")) {
                    placementId = (String) paramMap1.get("unit_id");
                }
            }

            if (placementId == null || placementId.isEmpty()) {
                sendError(393217, "广告位id为空，请检查聚合后台下发配置!");
            } else {
                // isSuccess is not checked, so the load starts once initialisation reports
                // finished, whatever its outcome.
                AllianceSdkHelper.init(paramContext, appId, new AllianceSdkHelper.InitCallback2() {
                    /**
                     * 初始化完成回调
                     */
                    @Override
                    public void onInitFinished(boolean isSuccess) {
                        startLoad(paramContext);
                    }
                });
            }

        } else {
            sendError(393217, "应用id或广告位id为空，请检查聚合后台下发配置!");
        }
    }

    private void startLoad(Context appContext) {
        // Fields are read when the task runs, not when it is queued, so the latest placementId and
        // flags are used.
        ThreadHelper.runLoadTask(new Runnable() {
            @Override
            public void run() {
                // 创建 SAAllianceAdParams 对象
                SAAllianceAdParams rewardAdParams = new SAAllianceAdParams();
                String posId = placementId;
                boolean enableShake = YTCustomerRewardAdapter.this.enableShake;
                boolean videoMute = YTCustomerRewardAdapter.this.videoMute;
                rewardAdParams.setPosId(posId);
                rewardAdParams.setEnableShake(enableShake);
                rewardAdParams.setMute(videoMute);
                // The same mute flag is passed through both setters.
                rewardAdParams.setVideoMuted(videoMute);
                // createSAAllianceAd takes an Activity, so an application context fails here with
                // an error instead of a cast exception.
                if(appContext == null || !(appContext instanceof Activity)) {
                    sendError(393217, "context is null or context not instanceof Activity");
                    return;
                }
                allianceAd = SAAllianceAdSdk.getSAAllianceAdManager().createSAAllianceAd((Activity) appContext);
                if(allianceAd == null) {
                    sendError(393218, "create SAAllianceAd fail");
                    return;
                }
                // The holder wraps this load's ad object and is handed to the bidding result as
                // the cached ad.
                AdHolder holder = new AdHolder(allianceAd);

                // 加载广告并监听结果
                allianceAd.loadSARewardAd(rewardAdParams, new SARewardVideoAdLoadListener() {
                    @Override
                    public void onResourceLoad() {
                    }

                    @Override
                    public void onError(int code, String message) {
                        // Once a video is loaded, a later error is treated as a playback failure
                        // for the impression listener rather than a load error.
                        if(isAdReady()) {
                            if(mImpressionListener != null) {
                                mImpressionListener.onRewardedVideoAdPlayFailed(String.valueOf(code), "error msg:" + message);
                            }
                            return;
                        }
                        sendError(code, message);
                    }

                    @Override
                    public void onRewardVideoAdLoad(SARewardVideoAd saRewardVideoAd) {
                        if(saRewardVideoAd == null) {
                            sendError(393218, "load fail, saRewardVideoAd is null");
                            return;
                        }
                        rewardVideoAd = saRewardVideoAd;
                        // In bidding mode the ad is cached but reported only through the bid
                        // result; the load listener is not told.
                        if(bidding) {
                            double ecpmInDollars = 0;
                            try {
                                // A missing or non-numeric eCPM leaves 0, which fails the bid
                                // below.
                                ecpmInDollars = Double.parseDouble(rewardVideoAd.getECPM());
                            } catch (Exception e) {}
                            if(ecpmInDollars <= 0) {
                                sendError(0, "bid ecpm error!");
                                return;
                            }
                            ATAdConst.CURRENCY bid_currency = ATAdConst.CURRENCY.RMB;
                            String bid_token = UUID.randomUUID().toString();
                            if(mBiddingListener != null) {
                                // The price passed is the parsed value divided by 100, e.g. "1500"
                                // becomes 15.0, tagged as RMB with a random token.
                                mBiddingListener.onC2SBiddingResultWithCache(ATBiddingResult.success(ecpmInDollars / 100.0, bid_token, holder, bid_currency), null);
                            }
                        } else {
                            if(mLoadListener != null) {
                                mLoadListener.onAdCacheLoaded();
                            }
                        }
                        // The listener is attached after the load is reported, and each SDK event
                        // maps one-to-one onto an impression callback.
                        rewardVideoAd.setRewardVideoAdInteractionListener(new SARewardVideoAdInteractionListener() {
                            @Override
                            public void onAdClick() {
                                if(mImpressionListener != null) {
                                    mImpressionListener.onRewardedVideoAdPlayClicked();
                                }
                            }

                            @Override
                            public void onAdClose() {
                                if(mImpressionListener != null) {
                                    mImpressionListener.onRewardedVideoAdClosed();
                                }
                            }

                            @Override
                            public void onVideoComplete() {
                                if(mImpressionListener != null) {
                                    mImpressionListener.onRewardedVideoAdPlayEnd();
                                }
                            }

                            @Override
                            public void onAdShow() {
                                if(mImpressionListener != null) {
                                    mImpressionListener.onRewardedVideoAdPlayStart();
                                }
                            }

                            @Override
                            public void onVideoError() {
                                if(mImpressionListener != null) {
                                    // The SDK gives no code for video errors, so a fixed code and
                                    // message are sent.
                                    mImpressionListener.onRewardedVideoAdPlayFailed(String.valueOf(393219), "video error");
                                }
                            }

                            @Override
                            public void onRewardVerify(RewardInfo rewardInfo) {
                                if(mImpressionListener != null) {
                                    // RewardInfo is not passed on; the callback only signals that
                                    // the reward was granted.
                                    mImpressionListener.onReward();
                                }
                            }
                        });
                    }
                });
            }
        });
    }


    @Override
    public void show(Activity paramActivity) {
        ThreadHelper.runShowTask(new Runnable() {
            @Override
            public void run() {
                // With no loaded ad object or no Activity the call does nothing and no failure is
                // reported.
                if(allianceAd != null
                        && paramActivity != null) {
                    allianceAd.showRewardAd(paramActivity);
                }
            }
        });
    }

    @Override
    public void destory() {
        ThreadHelper.runDestroyTask(new Runnable() {
            @Override
            public void run() {
                // Only the loaded video is released; allianceAd is kept, and isAdReady returns
                // false afterwards.
                if(rewardVideoAd != null) {
                    rewardVideoAd.destroy();
                    rewardVideoAd = null;
                }
            }
        });
    }

    @Override
    public String getNetworkName() {
        return AllianceSdkHelper.getNetworkName();
    }

    @Override
    public String getNetworkPlacementId() {
        // Holds the slot_id or unit_id chosen during the last load, or "" before any load.
        return placementId;
    }

    @Override
    public String getNetworkSDKVersion() {
        return AllianceSdkHelper.getSdkVersion();
    }

    /**
     * 广告错误回调
     */
    private void sendError(int code, String msg) {
        // In bidding mode the code is dropped and only the message reaches the failed bid result;
        // with no listener set, the error is silently ignored.
        if(bidding) {
            if(mBiddingListener == null) {
                return;
            }
            mBiddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail(msg), null);
        } else {
            if(mLoadListener == null) {
                return;
            }
            mLoadListener.onAdLoadError(String.valueOf(code), msg);
        }
    }
    @Override
    public boolean isAdReady() {
        // Ready means a load callback delivered a non-null video that has not yet been destroyed.
        return rewardVideoAd != null;
    }
}
