/*
 * Adapts the OSET rewarded video SDK to the AnyThink custom reward video adapter.
 * loadCustomNetworkAd and startBiddingRequest both call loadAd. loadAd validates app_id and
 * unit_id and initialises the SDK, and then startLoadAd fetches an OSETRewardAd into
 * mOsetRewardAd. That field is the state shared by isAdReady, show and destory, so showing works
 * only after a load has succeeded. Playback events from the OSET listener are turned into
 * impression listener callbacks, and RewardNotice reports bid outcomes back to the loaded ad.
 */
package com.kc.openset.third.custom.to;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.anythink.core.api.ATAdConst;
import com.anythink.core.api.ATBiddingListener;
import com.anythink.core.api.ATBiddingNotice;
import com.anythink.core.api.ATBiddingResult;
import com.anythink.core.api.ATInitMediation;
import com.anythink.core.api.MediationInitCallback;
import com.anythink.rewardvideo.unitgroup.api.CustomRewardVideoAdapter;
import com.kc.openset.ad.bid.BidAdInfo;
import com.kc.openset.ad.listener.OSETRewardAdLoadListener;
import com.kc.openset.ad.listener.OSETRewardListener;
import com.kc.openset.ad.reward.OSETRewardAd;
import com.kc.openset.ad.reward.OSETRewardVideo;
import com.kc.openset.config.OSETSDK;

import java.util.Map;

/**
 * 激励视频适配器
 */
public class OSETCustomerToRewardAdapter extends CustomRewardVideoAdapter {

    private static final String TAG = "OSETCustomerToRewardAdapter";

    private String mAppId;
    private String mUnitId;
    /**
     * Null until a load succeeds; each successful load overwrites it, and show, isAdReady and
     * destory all read it.
     */
    private OSETRewardAd mOsetRewardAd;
    /**
     * Once set by a bidding request it stays true, so later loads report to the bidding listener
     * and not to the load listener.
     */
    private boolean mIsBid = false;
    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> localMap, Map<String, Object> s) {
        loadAd(context,localMap);
    }
    @Override
    public boolean startBiddingRequest(Context context, Map<String, Object> localMap, Map<String, Object> s, ATBiddingListener listener) {
        mIsBid = true;
        loadAd(context,localMap);
        return true;
    }

    private void initRequestParams(Map<String, Object> localMap) {
        mAppId = ATInitMediation.getStringFromMap(localMap, "app_id");
        mUnitId = ATInitMediation.getStringFromMap(localMap, "unit_id");
    }

    private void loadAd(final Context context,final Map<String, Object> localMap) {
        initRequestParams(localMap);
        // A null or empty app_id or unit_id fails the load at once with its own code; the unit id
        // is later used as the OSET position id.
        if (TextUtils.isEmpty(mAppId)) {
            notifyATLoadFail("74002", "AppId\u4e3a\u7a7a");
            return;
        }
        if (TextUtils.isEmpty(mUnitId)) {
            notifyATLoadFail("74003", "UnitId\u4e3a\u7a7a");
            return;
        }
        // The ad load starts only from the initSDK success callback, so a failed initialisation
        // never reaches startLoadAd.
        OSETCustomToThreadUtils.runOnUiThread(() -> {
            OSETCustomToInitAdapter.getInstance().initSDK(context,localMap, new MediationInitCallback() {
                @Override
                public void onSuccess() {
                    startLoadAd(context);
                }

                @Override
                public void onFail(String msg) {
                    notifyATLoadFail("74001", msg);
                }
            });
        });
    }

    final void startLoadAd(final Context context) {
        // An Activity is required because the OSET loader is given context cast to Activity.
        if (!(context instanceof Activity)) {
            notifyATLoadFail("74006", "context not instanceof Activity");
            return;
        }
        OSETRewardVideo.getInstance().setContext((Activity)context).setPosId(mUnitId).loadAd(new OSETRewardAdLoadListener() {
            @Override
            public void onLoadSuccess(OSETRewardAd rewardAd) {
                mOsetRewardAd = rewardAd;
                // The ad is stored before branching, so show can use it in either mode. The bid
                // result carries null as its cached ad because the ad stays in mOsetRewardAd; the
                // eCPM is reported in RMB cents.
                if (mIsBid) {
                    if (null != mBiddingListener) {
                        mBiddingListener.onC2SBiddingResultWithCache(ATBiddingResult.success(mOsetRewardAd.getECPM(), mOsetRewardAd.getRequestId(), new RewardNotice(mOsetRewardAd), ATAdConst.CURRENCY.RMB_CENT), null);
                    }
                } else if (null != mLoadListener) {
                    mLoadListener.onAdCacheLoaded();
                }
            }

            @Override
            public void onLoadFail(String code, String msg) {
                notifyATLoadFail(code, msg);
            }
        });
    }

    @Override
    public void show(Activity activity) {
        // Without a loaded ad, show returns silently and no play-failed callback fires.
        if (null != mOsetRewardAd) {
            mOsetRewardAd.showAd(activity, new OSETRewardListener() {
                @Override
                public void onReward() {
                    // Each forwarded event is guarded against a null impression listener, so
                    // events before one is attached are dropped.
                    if (mImpressionListener != null) {
                        mImpressionListener.onReward();
                    }
                }

                @Override
                public void onClick() {
                    if (mImpressionListener != null) {
                        mImpressionListener.onRewardedVideoAdPlayClicked();
                    }
                }

                @Override
                public void onError(String code, String msg) {
                    if (null != mImpressionListener) {
                        mImpressionListener.onRewardedVideoAdPlayFailed(code, msg);
                    }
                }

                // Nothing is forwarded for onShow or onServiceResponse; play start, end, click,
                // reward, close and error are the events passed on.
                @Override
                public void onShow() {

                }

                @Override
                public void onClose() {
                    if (mImpressionListener != null) {
                        mImpressionListener.onRewardedVideoAdClosed();
                    }
                }

                @Override
                public void onVideoStart() {
                    if (mImpressionListener != null) {
                        mImpressionListener.onRewardedVideoAdPlayStart();
                    }
                }

                @Override
                public void onVideoEnd() {
                    if (mImpressionListener != null) {
                        mImpressionListener.onRewardedVideoAdPlayEnd();
                    }
                }

                @Override
                public void onServiceResponse(int code) {

                }
            });
        }
    }

    @Override
    public void destory() {
        // Only the OSET ad is destroyed; the field is not cleared, so isAdReady afterwards returns
        // whatever isUsable reports.
        if (null != mOsetRewardAd) {
            mOsetRewardAd.destroy();
        }
    }

    @Override
    public String getNetworkName() {
        return "qidian";
    }

    @Override
    public String getNetworkPlacementId() {
        return mUnitId;
    }

    @Override
    public String getNetworkSDKVersion() {
        return OSETSDK.getInstance().getVersionName();
    }
    @Override
    public boolean isAdReady() {
        // False before any successful load; after that, readiness depends entirely on the OSET
        // ad's isUsable.
        if (mOsetRewardAd != null) {
            return mOsetRewardAd.isUsable();
        }
        return false;
    }
    /**
     * Given to the mediation layer with a bid. The first win or loss notice is passed to the ad,
     * and then the reference is dropped so repeats are ignored.
     */
    public static class RewardNotice implements ATBiddingNotice {
        private OSETRewardAd mOsetRewardAd;

        public RewardNotice(OSETRewardAd rewardAd) {
            this.mOsetRewardAd = rewardAd;
        }

        @Override
        public void notifyBidLoss(String winnerNetworkName, double winnerPrice, Map<String, Object> extInfoMap) {
            if (null != mOsetRewardAd) {
                BidAdInfo bidAdInfo = new BidAdInfo();
                // On a loss the winning competitor's price is reported, while a win reports
                // payPrice rather than secondPrice.
                bidAdInfo.setPrice(winnerPrice);
                mOsetRewardAd.bidFail(bidAdInfo);
                mOsetRewardAd = null;
            }
        }

        @Override
        public void notifyBidWin(double secondPrice, double payPrice, Map<String, Object> extInfoMap) {
            if (null != mOsetRewardAd) {
                BidAdInfo bidAdInfo = new BidAdInfo();
                bidAdInfo.setPrice(payPrice);
                mOsetRewardAd.bidSuccess(bidAdInfo);
                mOsetRewardAd = null;
            }
        }

        @Override
        public void notifyBidDisplay(boolean win, double chargePrice) {

        }

        @Override
        public ATAdConst.CURRENCY getNoticePriceCurrency() {
            return ATAdConst.CURRENCY.RMB_CENT;
        }
    }
}
