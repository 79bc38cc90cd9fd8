/*
 * Connects the OSET splash SDK to the AnyThink custom splash adapter. Normal and bidding loads
 * share loadAd, which validates app_id and unit_id, initialises the SDK and then loads an
 * OSETSplashAd into mOsetSplashAd. show needs that loaded, usable ad and a non-null container, and
 * it runs the display through OSETCustomToThreadUtils.runOnUiThread with a listener from
 * getSplashListener. That listener maps OSET splash events onto impression callbacks. SplashNotice
 * reports the auction result back to the ad.
 */
package com.kc.openset.third.custom.to;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdConst;
import com.anythink.core.api.ATBiddingListener;
import com.anythink.core.api.ATBiddingNotice;
import com.anythink.core.api.ATBiddingResult;
import com.anythink.core.api.ATInitMediation;
import com.anythink.core.api.ErrorCode;
import com.anythink.core.api.MediationInitCallback;
import com.anythink.splashad.unitgroup.api.CustomSplashAdapter;
import com.kc.openset.ad.bid.BidAdInfo;
import com.kc.openset.ad.listener.OSETSplashAdLoadListener;
import com.kc.openset.ad.listener.OSETSplashListener;
import com.kc.openset.ad.splash.OSETSplash;
import com.kc.openset.ad.splash.OSETSplashAd;
import com.kc.openset.config.OSETSDK;

import java.util.Map;

public class OSETCustomerToSplashAdapter extends CustomSplashAdapter {

    private static final String TAG = "OSETCustomerToSplashAdapter";

    private String mAppId;
    private String mUnitId;
    /**
     * Null until a load succeeds; show, isAdReady and destory all depend on it.
     */
    private OSETSplashAd mOsetSplashAd;
    /**
     * Stays true after the first bidding request, so later results from this instance go to the
     * bidding listener.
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
        // Missing or empty identifiers fail the load before SDK initialisation; each one has its
        // own failure code.
        if (TextUtils.isEmpty(mAppId)) {
            notifyATLoadFail("74002", "AppId\u4e3a\u7a7a");
            return;
        }
        if (TextUtils.isEmpty(mUnitId)) {
            notifyATLoadFail("74003", "UnitId\u4e3a\u7a7a");
            return;
        }
        // The load is chained to initSDK success, so the splash request never runs against an SDK
        // that failed to initialise.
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
        // Rejects non-Activity contexts because the OSET splash loader is given the context cast
        // to Activity.
        if (!(context instanceof Activity)) {
            notifyATLoadFail("74006", "context not instanceof Activity");
            return;
        }
        OSETSplash.getInstance().setContext((Activity) context).setPosId(mUnitId).loadAd(new OSETSplashAdLoadListener() {
            @Override
            public void onLoadSuccess(OSETSplashAd splashAd) {
                mOsetSplashAd = splashAd;
                // Bidding sends a null cached ad with the result because the ad is held in
                // mOsetSplashAd for show; the price is its eCPM in RMB cents.
                if (mIsBid) {
                    if (null != mBiddingListener) {
                        mBiddingListener.onC2SBiddingResultWithCache(ATBiddingResult.success(mOsetSplashAd.getECPM(), mOsetSplashAd.getRequestId(), new SplashNotice(mOsetSplashAd), ATAdConst.CURRENCY.RMB_CENT), null);
                    }
                } else if (null != mLoadListener){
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
    public void show(final Activity activity, final ViewGroup container) {
        // With no container, a show failure is reported and then a dismiss, but only when an
        // impression listener exists; otherwise show just returns.
        if (container == null) {
            if (mImpressionListener != null) {
                // The same dismiss type is set on the exception path below, before both callbacks
                // fire.
                mDismissType = 99;
                mImpressionListener.onSplashAdShowFail(ErrorCode.getErrorCode("4006","74004", "Container is null"));
                mImpressionListener.onSplashAdDismiss();
            }
            return;
        }
        // A missing or unusable ad makes show return with no callback at all.
        if (null != mOsetSplashAd && mOsetSplashAd.isUsable()) {
            OSETCustomToThreadUtils.runOnUiThread(() -> {
                try {
                    // The field is read again inside the runnable, so the null check applies at
                    // the moment the display actually runs.
                    if (null != mOsetSplashAd) {
                        mOsetSplashAd.showAd(activity, container, getSplashListener());
                    }
                } catch (Throwable e) {
                    if (mImpressionListener != null) {
                        mDismissType = 99;
                        mImpressionListener.onSplashAdShowFail(ErrorCode.getErrorCode("4006","74005", "QD Splash show with exception"));
                        mImpressionListener.onSplashAdDismiss();
                    }
                }
            });
        }
    }
    /**
     * Builds a fresh listener for each show call, and each forwarded event is guarded against a
     * null impression listener.
     */
    private OSETSplashListener getSplashListener() {
        return new OSETSplashListener() {
            @Override
            public void onShow() {
                if (mImpressionListener != null) {
                    mImpressionListener.onSplashAdShow();
                }
            }

            @Override
            public void onClick() {
                if (mImpressionListener != null) {
                    mImpressionListener.onSplashAdClicked();
                }
            }

            @Override
            public void onClose() {
                if (mImpressionListener != null) {
                    mImpressionListener.onSplashAdDismiss();
                }
            }

            @Override
            public void onAdDetailViewClosed() {

            }

            @Override
            public void onError(String code, String msg) {
                if (null != mImpressionListener) {
                    mImpressionListener.onSplashAdShowFail(ErrorCode.getErrorCode("4006", String.valueOf(code), msg));
                }
            }
        };
    }
    @Override
    public boolean isAdReady() {
        // False until a load succeeds, and after that it mirrors isUsable, the same check show
        // applies before displaying.
        if (mOsetSplashAd != null) {
            return mOsetSplashAd.isUsable();
        }
        return false;
    }
    @Override
    public void destory() {
        if (null != mOsetSplashAd) {
            mOsetSplashAd.destroy();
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
    /**
     * Forwards the first bid win or loss to the splash ad and then releases it, so later notices
     * do nothing. A loss reports the winner's price and a win reports payPrice.
     */
    public static class SplashNotice implements ATBiddingNotice {
        private OSETSplashAd mOsetSplashAd;

        public SplashNotice(OSETSplashAd splashAd) {
            this.mOsetSplashAd = splashAd;
        }

        @Override
        public void notifyBidLoss(String winnerNetworkName, double winnerPrice, Map<String, Object> extInfoMap) {
            if (null != mOsetSplashAd) {
                BidAdInfo bidAdInfo = new BidAdInfo();
                bidAdInfo.setPrice(winnerPrice);
                mOsetSplashAd.bidFail(bidAdInfo);
                mOsetSplashAd = null;
            }
        }

        @Override
        public void notifyBidWin(double secondPrice, double payPrice, Map<String, Object> extInfoMap) {
            if (null != mOsetSplashAd) {
                BidAdInfo bidAdInfo = new BidAdInfo();
                bidAdInfo.setPrice(payPrice);
                mOsetSplashAd.bidSuccess(bidAdInfo);
                mOsetSplashAd = null;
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
