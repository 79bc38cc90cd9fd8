/*
 * Adapts a splash ad from the com.calrizo.ad SDK to the AnyThink custom splash adapter, for either
 * a plain load or a client-side bidding request. Both entry points read slot_id, initialise the
 * SDK through the CalrizoInitManager singleton and then call startLoad, which on the main thread
 * creates a SplashAd, attaches a listener and loads the slot. isBidding routes the load outcome to
 * the bidding listener or to mLoadListener, while click, expose, close and skip events go to
 * mImpressionListener. show later puts the stored SplashAdInfo's view into the host container and
 * renders it there.
 */
package com.calrizo.toponadaptertianmu;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdConst;
import com.anythink.core.api.ATBiddingListener;
import com.anythink.core.api.ATBiddingResult;
import com.anythink.core.api.MediationInitCallback;
import com.anythink.splashad.unitgroup.api.CustomSplashAdapter;
import com.calrizo.ad.SplashAd;
import com.calrizo.ad.bean.SplashAdInfo;
import com.calrizo.ad.error.CalrizoError;
import com.calrizo.ad.listener.SplashAdListener;

import java.util.Map;

/**
 * Bridges one Calrizo splash ad to the AnyThink splash mediation. The flow matches the reward
 * adapter, and isBidding stays true once set.
 */
public class CalrizoSplashAdapter extends CustomSplashAdapter {
    /**
     * Set only by startBiddingRequest and never reset; it routes every load outcome.
     */
    private boolean isBidding;
    private ATBiddingListener biddingListener;
    /**
     * Created in startLoad; its presence alone is what isAdReady reports.
     */
    private SplashAd splashAd;
    /**
     * Set in onAdReceive; show needs it, together with splashAd, before it places any view.
     */
    private SplashAdInfo mSplashAdInfo;
    private String slotId;

    /**
     * Same main-thread flow as the reward adapter: a null context is reported on the mode's
     * channel and returns before any SplashAd exists.
     */
    private void startLoad(final Context context) {
        postOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (context == null) {
                    if (isBidding) {
                        if (biddingListener != null) {
                            biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail("context is null"), null);
                        }
                    } else {
                        if (mLoadListener != null) {
                            mLoadListener.onAdLoadError("-1", "context is null");
                        }
                    }
                    return;
                }
                splashAd = new SplashAd(context);
                splashAd.setListener(new SplashAdListener() {
                    @Override
                    public void onAdFailed(CalrizoError calrizoError) {
                        // Bid failures carry only the error text; a plain load gets code and
                        // message converted to strings, with a null message becoming "null".
                        if (isBidding) {
                            if (biddingListener != null) {
                                biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail(calrizoError.getError()), null);
                            }
                        } else {
                            if (mLoadListener != null) {
                                mLoadListener.onAdLoadError(calrizoError.getCode() + "", calrizoError.getError() + "");
                            }
                        }
                    }

                    @Override
                    public void onAdTick(long l) {

                    }

                    @Override
                    public void onAdClick(SplashAdInfo splashAdInfo) {
                        if (mImpressionListener != null) {
                            mImpressionListener.onSplashAdClicked();
                        }
                    }

                    @Override
                    public void onAdClose(SplashAdInfo splashAdInfo) {
                        // Close and skip both map to onSplashAdDismiss, so the host sees one
                        // dismiss event for either way of leaving the splash.
                        if (mImpressionListener != null) {
                            mImpressionListener.onSplashAdDismiss();
                        }
                    }

                    @Override
                    public void onAdExpose(SplashAdInfo splashAdInfo) {
                        if (mImpressionListener != null) {
                            mImpressionListener.onSplashAdShow();
                        }
                    }

                    @Override
                    public void onAdReceive(SplashAdInfo splashAdInfo) {
                        // Stored before the bid check, so show can use it even if the bid below is
                        // rejected.
                        mSplashAdInfo = splashAdInfo;
                        if (isBidding) {
                            if (biddingListener != null) {
                                // A null info or a price of zero or less fails the bid; a price of
                                // 200 bids 200 RMB cents, with the key as the bid token.
                                if (splashAdInfo == null || splashAdInfo.getBidPrice() <= 0) {
                                    biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail("adInfo is null"), null);
                                } else {
                                    biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.success(splashAdInfo.getBidPrice(), splashAdInfo.getKey(), null, ATAdConst.CURRENCY.RMB_CENT), null);
                                }
                            }
                        } else {
                            if (mLoadListener != null) {
                                mLoadListener.onAdCacheLoaded();
                            }
                        }
                    }

                    @Override
                    public void onAdSkip(SplashAdInfo splashAdInfo) {
                        if (mImpressionListener != null) {
                            mImpressionListener.onSplashAdDismiss();
                        }
                    }
                });
                splashAd.loadAd(getNetworkPlacementId());
            }
        });
    }

    @Override
    public void destory() {
        if (splashAd != null) {
            splashAd.release();
        }
        biddingListener = null;
    }

    @Override
    public String getNetworkName() {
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
        // True as soon as startLoad has created the SplashAd, before any ad is received; show
        // checks mSplashAdInfo as well.
        return splashAd != null;
    }

    @Override
    public void loadCustomNetworkAd(final Context context, final Map<String, Object> serverExtra, Map<String, Object> localExtra) {
        if (serverExtra.containsKey("slot_id")) {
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
                Thread.currentThread().getName();
                startLoad(context);
            }
        });
    }


    @Override
    public void show(Activity activity, final ViewGroup container) {
        postOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (splashAd != null && mSplashAdInfo != null) {
                    container.removeAllViews();
                    container.addView(mSplashAdInfo.getSplashAdView());
                    mSplashAdInfo.render();
                }
            }
        });

    }

    @Override
    public boolean startBiddingRequest(final Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra, ATBiddingListener biddingListener) {
        isBidding = true;
        this.biddingListener = biddingListener;
        if (serverExtra.containsKey("slot_id")) {
            slotId = (String) serverExtra.get("slot_id");
        }
        CalrizoInitManager.getInstance().initSDK(context, serverExtra, new MediationInitCallback() {
            @Override
            public void onFail(String message) {
                // Uses the field, which destory nulls, so a bid torn down before init completes
                // gets no failure report.
                if (CalrizoSplashAdapter.this.biddingListener != null) {
                    CalrizoSplashAdapter.this.biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail(message), null);
                }
            }

            @Override
            public void onSuccess() {
                Thread.currentThread().getName();
                startLoad(context);
            }
        });
        return true;
    }
}
