/*
 * Adapts a reward-video ad from the com.calrizo.ad SDK to the AnyThink custom reward-video
 * adapter, for either a plain load or a client-side bidding request. Both entry points read
 * slot_id from serverExtra, ask the CalrizoInitManager singleton to initialise the SDK, and on
 * success call startLoad, which on the main thread builds a RewardAd, attaches a listener and
 * loads the slot. The isBidding flag decides whether load outcomes reach the bidding listener or
 * mLoadListener, while playback events go to mImpressionListener. The RewardAdInfo stored on
 * receive serves as the ready flag and is what show plays; destory releases both SDK objects.
 */
package com.calrizo.toponadaptertianmu;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdConst;
import com.anythink.core.api.ATBiddingListener;
import com.anythink.core.api.ATBiddingResult;
import com.anythink.core.api.MediationInitCallback;
import com.anythink.rewardvideo.unitgroup.api.CustomRewardVideoAdapter;
import com.calrizo.ad.RewardAd;
import com.calrizo.ad.bean.RewardAdInfo;
import com.calrizo.ad.error.CalrizoError;
import com.calrizo.ad.listener.RewardAdListener;

import java.util.Map;

/**
 * Bridges one Calrizo reward ad to the AnyThink reward-video mediation. One instance serves a
 * single load or bidding request, and isBidding is never cleared once set.
 */
public class CalrizoRewardAdapter extends CustomRewardVideoAdapter {
    /**
     * SDK loader created in startLoad and released and cleared in destory.
     */
    private RewardAd rewardAd;
    /**
     * Set by onAdReceive; a non-null value is what isAdReady reports and what show plays.
     */
    private RewardAdInfo mRewardAdInfo;
    /**
     * Taken from serverExtra "slot_id" and handed to loadAd through getNetworkPlacementId; it
     * stays null if the key is absent.
     */
    private String slotId;
    /**
     * Set only by startBiddingRequest; every load outcome checks it to pick between the bidding
     * listener and mLoadListener.
     */
    private boolean isBidding;
    private ATBiddingListener biddingListener;
    /**
     * Runs on the main thread through postOnMainThread; a null context is reported on the channel
     * matching the current mode and returns before any RewardAd is made.
     */
    private void startLoad(final Context context) {
        postOnMainThread(new Runnable() {
            @Override
            public void run() {
                if(context == null){
                    if(isBidding){
                        if(biddingListener != null){
                            biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail("context is null"),null);
                        }
                    }else {
                        if(mLoadListener != null){
                            mLoadListener.onAdLoadError("-1","context is null");
                        }
                    }
                    return;
                }
                rewardAd = new RewardAd(context);
                // The listener is attached before loadAd, so every outcome of that load passes
                // through it.
                rewardAd.setListener(new RewardAdListener() {
                    @Override
                    public void onAdFailed(CalrizoError calrizoError) {
                        // A failed bid carries only the error text, while a plain load gets code
                        // and message as strings; the + "" concatenation turns the code into text
                        // and a null message into "null".
                        if(isBidding){
                            if(biddingListener != null){
                                biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail(calrizoError.getError()),null);
                            }
                        }else {
                            if(mLoadListener != null){
                                mLoadListener.onAdLoadError(calrizoError.getCode()+"",calrizoError.getError()+"");
                            }
                        }
                    }

                    @Override
                    public void onAdReward(RewardAdInfo rewardAdInfo) {
                        if(mImpressionListener != null){
                            mImpressionListener.onReward();
                        }
                    }

                    @Override
                    public void onVideoCompleted(RewardAdInfo rewardAdInfo) {
                        if(mImpressionListener != null){
                            mImpressionListener.onRewardedVideoAdPlayEnd();
                        }
                    }

                    @Override
                    public void onVideoError(RewardAdInfo rewardAdInfo, String s) {
                        if(mImpressionListener != null){
                            mImpressionListener.onRewardedVideoAdPlayFailed("-1",s);
                        }
                    }

                    // Skips are not forwarded to the mediation.
                    @Override
                    public void onVideoSkip(RewardAdInfo rewardAdInfo) {

                    }

                    @Override
                    public void onAdClick(RewardAdInfo rewardAdInfo) {
                        if(mImpressionListener != null){
                            mImpressionListener.onRewardedVideoAdPlayClicked();
                        }
                    }

                    @Override
                    public void onAdClose(RewardAdInfo rewardAdInfo) {
                        if(mImpressionListener != null){
                            mImpressionListener.onRewardedVideoAdClosed();
                        }
                    }

                    @Override
                    public void onAdExpose(RewardAdInfo rewardAdInfo) {
                        if(mImpressionListener != null){
                            mImpressionListener.onRewardedVideoAdPlayStart();
                        }
                    }

                    @Override
                    public void onAdReceive(RewardAdInfo rewardAdInfo) {
                        // Stored before the bid check, so a non-null info makes isAdReady true
                        // even when the bid below is rejected.
                        mRewardAdInfo = rewardAdInfo;
                        if(isBidding){
                            if(biddingListener != null){
                                // A null info or a price of zero or less fails the bid; a price of
                                // 150 instead bids 150 RMB cents, with the ad's key passed as the
                                // bid token.
                                if(rewardAdInfo == null || rewardAdInfo.getBidPrice()<=0){
                                    biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail("adInfo is null"),null);
                                }else {

                                    biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.success(rewardAdInfo.getBidPrice(),rewardAdInfo.getKey(),null, ATAdConst.CURRENCY.RMB_CENT),null);
                                }
                            }
                        }else {
                            if(mLoadListener != null){
                                mLoadListener.onAdCacheLoaded();
                            }
                        }
                    }
                });
                // Loads whatever slotId holds when this runnable runs.
                rewardAd.loadAd(getNetworkPlacementId());
            }
        });
    }

    @Override
    public void destory() {
        if (null != rewardAd) {
            rewardAd.release();
            rewardAd = null;
        }
        if(mRewardAdInfo != null){
            mRewardAdInfo.release();
            mRewardAdInfo = null;
        }
        biddingListener = null;
    }

    @Override
    public String getNetworkName() {
        // Name and version both come from the shared init manager, so all adapters of this network
        // report the same values.
        return CalrizoInitManager.getInstance().getNetworkName();
    }

    @Override
    public String getNetworkPlacementId() {
        return slotId;
    }

    @Override
    public String getNetworkSDKVersion() {
        return CalrizoInitManager.getInstance().getNetworkVersion();
    }

    @Override
    public boolean isAdReady() {
        return mRewardAdInfo != null;
    }

    @Override
    public void loadCustomNetworkAd(final Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra) {
        if(serverExtra.containsKey("slot_id")){
            slotId = (String) serverExtra.get("slot_id");
        }
        CalrizoInitManager.getInstance().initSDK(context, serverExtra, new MediationInitCallback() {
            @Override
            public void onFail(String message) {
                if (mLoadListener != null) {
                    mLoadListener.onAdLoadError("-1001", message);
                }
            }
            @Override
            public void onSuccess() {
                startLoad(context);
            }
        });
    }

    @Override
    public void show(Activity activity) {
        // Does nothing when no ad has been received, and no callback reports it.
        if (isAdReady()) {
            mRewardAdInfo.showRewardAd(activity);
        }
    }

    @Override
    public boolean startBiddingRequest(final Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra, ATBiddingListener biddingListener) {
        isBidding = true;
        this.biddingListener = biddingListener;
        if(serverExtra.containsKey("slot_id")){
            slotId = (String) serverExtra.get("slot_id");
        }
        CalrizoInitManager.getInstance().initSDK(context, serverExtra, new MediationInitCallback() {
            @Override
            public void onFail(String message) {
                // Reads the field rather than the parameter, so a destory before init finishes,
                // which nulls the field, suppresses this report.
                if(CalrizoRewardAdapter.this.biddingListener != null){
                    CalrizoRewardAdapter.this.biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail(message),null);
                }
            }
            @Override
            public void onSuccess() {
                startLoad(context);
            }
        });
        return true;
    }
}
