/*
 * Bridges the OSET native ad SDK into the AnyThink mediation framework as a custom native adapter.
 * A plain load and a client-side bidding request both go through loadAd. loadAd reads app_id and
 * unit_id from the local map and initialises the SDK through OSETCustomToInitAdapter, and on
 * success startLoadAd requests an ad for the unit id. A loaded OSETNativeAd is wrapped in
 * OSETCustomerToNativeAd and handed either to the bidding listener together with its eCPM or to
 * the load listener. NativeNotice passes the auction outcome back to that loaded ad.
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
import com.anythink.nativead.unitgroup.api.CustomNativeAdapter;
import com.kc.openset.ad._native.OSETNative;
import com.kc.openset.ad._native.OSETNativeAd;
import com.kc.openset.ad.bid.BidAdInfo;
import com.kc.openset.ad.listener.OSETNativeAdLoadListener;
import com.kc.openset.config.OSETSDK;

import java.util.Map;

public class OSETCustomerToNativeAdapter extends CustomNativeAdapter {

    private static final String TAG = "OSETCustomerToNativeAdapter";

    private String mAppId;
    private String mUnitId;
    /**
     * Set when a bidding request starts and not cleared on this path, so every later load on this
     * instance reports through the bidding listener rather than the load listener.
     */
    private boolean mIsBid = false;
    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> localMap, Map<String, Object> s) {
        loadAd(context,localMap);
    }
    @Override
    public boolean startBiddingRequest(Context context, Map<String, Object> localMap, Map<String, Object> s, ATBiddingListener listener) {
        mIsBid = true;
        initRequestParams(localMap);
        loadAd(context,localMap);
        return true;
    }

    private void initRequestParams(Map<String, Object> localMap) {
        mAppId = ATInitMediation.getStringFromMap(localMap, "app_id");
        mUnitId = ATInitMediation.getStringFromMap(localMap, "unit_id");
    }

    private void loadAd(final Context context,final Map<String, Object> localMap) {
        initRequestParams(localMap);
        // TextUtils.isEmpty treats null and "" alike, so a missing app_id or unit_id fails the
        // load before any SDK work starts.
        if (TextUtils.isEmpty(mAppId)) {
            notifyATLoadFail("74002", "AppId\u4e3a\u7a7a");
            return;
        }
        if (TextUtils.isEmpty(mUnitId)) {
            notifyATLoadFail("74003", "UnitId\u4e3a\u7a7a");
            return;
        }
        // startLoadAd is reached only from the init success callback, so no ad is requested unless
        // initSDK reports success; an init failure is reported with the message it supplies.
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
        // The OSET loader is given an Activity and the success callback casts context to Activity
        // again, so any other Context type is rejected here.
        if (!(context instanceof Activity)) {
            notifyATLoadFail("74006", "context not instanceof Activity");
            return;
        }
        OSETNative.getInstance().setContext((Activity) context).setPosId(mUnitId).loadAd(new OSETNativeAdLoadListener() {
            @Override
            public void onLoadSuccess(OSETNativeAd nativeAd) {
                // In bidding mode the wrapped ad travels with the bid result as its cached ad,
                // priced by its eCPM in RMB cents; otherwise it goes to the load listener. If the
                // matching listener is null, the loaded ad is dropped without any callback.
                if (mIsBid) {
                    if (null != mBiddingListener) {
                        mBiddingListener.onC2SBiddingResultWithCache(ATBiddingResult.success(nativeAd.getECPM(), nativeAd.getRequestId(), new NativeNotice(nativeAd), ATAdConst.CURRENCY.RMB_CENT), new OSETCustomerToNativeAd((Activity) context, nativeAd));
                    }
                } else if (null != mLoadListener) {
                    mLoadListener.onAdCacheLoaded(new OSETCustomerToNativeAd((Activity) context, nativeAd));
                }
            }

            @Override
            public void onLoadFail(String code, String msg) {
                notifyATLoadFail(code, msg);
            }
        });
    }

    @Override
    public void destory() {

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
     * Sent with each bid result; it reports the first win or loss notice to the OSET ad and then
     * drops its reference, so any repeated or later notice does nothing.
     */
    public static class NativeNotice implements ATBiddingNotice {
        private OSETNativeAd mOsetNativeAd;

        public NativeNotice(OSETNativeAd osetNativeAd) {
            this.mOsetNativeAd = osetNativeAd;
        }

        @Override
        public void notifyBidLoss(String winnerNetworkName, double winnerPrice, Map<String, Object> extInfoMap) {
            if (null != mOsetNativeAd) {
                BidAdInfo bidAdInfo = new BidAdInfo();
                bidAdInfo.setPrice(winnerPrice);
                mOsetNativeAd.bidFail(bidAdInfo);
                mOsetNativeAd = null;
            }
        }

        @Override
        public void notifyBidWin(double secondPrice, double payPrice, Map<String, Object> extInfoMap) {
            if (null != mOsetNativeAd) {
                BidAdInfo bidAdInfo = new BidAdInfo();
                // A win reports payPrice and a loss reports the winner's price; for example, a win
                // with payPrice 120.0 calls bidSuccess with a BidAdInfo priced 120.0.
                bidAdInfo.setPrice(payPrice);
                mOsetNativeAd.bidSuccess(bidAdInfo);
                mOsetNativeAd = null;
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
