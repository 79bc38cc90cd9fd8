/*
 * Loads a Calrizo interstitial for the AnyThink mediation layer and relays its lifecycle events.
 * Both loadCustomNetworkAd and startBiddingRequest read slot_id, initialise the network through
 * CalrizoInitManager and, on success, call startLoad, which builds the InterstitialAd on the main
 * thread and attaches a listener. That listener stores the received ad info, which isAdReady and
 * show depend on. It routes load outcomes to mLoadListener or to the bidding listener according to
 * isBidding, and sends clicks, closes and exposures to mImpressListener. destory releases both the
 * ad and its info.
 */
package com.calrizo.toponadaptertianmu;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdConst;
import com.anythink.core.api.ATBiddingListener;
import com.anythink.core.api.ATBiddingResult;
import com.anythink.core.api.MediationInitCallback;
import com.anythink.interstitial.unitgroup.api.CustomInterstitialAdapter;
import com.calrizo.ad.InterstitialAd;
import com.calrizo.ad.bean.InterstitialAdInfo;
import com.calrizo.ad.error.CalrizoError;
import com.calrizo.ad.listener.InterstitialAdListener;

import java.util.Map;

/**
 * Bridges a Calrizo interstitial into the AnyThink mediation adapter. One instance serves either a
 * plain load or a client-side bid, and the isBidding flag decides which listener receives the
 * result.
 */
public class CalrizoInterstitialAdapter extends CustomInterstitialAdapter {

    /**
     * Created in startLoad; released and cleared in destory.
     */
    private InterstitialAd interstitialAd;
    /**
     * Calrizo placement id from the slot_id server extra; getNetworkPlacementId returns it and
     * loadAd receives it.
     */
    private String slotId;
    /**
     * Set in onAdReceive. isAdReady reports whether it is non-null, and show displays the ad
     * through it.
     */
    private InterstitialAdInfo mInterstitialAdInfo;
    /**
     * Set to true only in startBiddingRequest; while it is true, failures and received ads are
     * reported to biddingListener instead of mLoadListener.
     */
    private boolean isBidding;
    private ATBiddingListener biddingListener;

    @Override
    public void destory() {
        // Releases the ad first and then its info, nulling each so that a second call does
        // nothing.
        if (interstitialAd != null) {
            interstitialAd.release();
            interstitialAd = null;
        }
        if (mInterstitialAdInfo != null) {
            mInterstitialAdInfo.release();
            mInterstitialAdInfo = null;
        }

        // Once this is null, later bidding callbacks that check biddingListener report nothing.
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
        // Ready means ad info has been received, whatever bid price came with it.
        return mInterstitialAdInfo != null;
    }

    @Override
    public void loadCustomNetworkAd(final Context context, Map<String, Object> serverExtras, Map<String, Object> localExtras) {
        // Without slot_id, slotId keeps its previous value, which is null on a fresh instance, and
        // loadAd receives that value.
        if (serverExtras.containsKey("slot_id")) {
            slotId = (String) serverExtras.get("slot_id");
        }
        // Loading waits for SDK initialisation; an init failure is reported with code "-1001" and
        // the network's message.
        CalrizoInitManager.getInstance().initSDK(context, serverExtras, new MediationInitCallback() {
            @Override
            public void onSuccess() {
                startLoad(context);
            }

            @Override
            public void onFail(String message) {
                if (mLoadListener != null) {
                    mLoadListener.onAdLoadError("-1001", message);
                }
            }
        });
    }

    private void startLoad(final Context context) {
        // The ad is built and loaded inside a Runnable posted to the main thread, not on the
        // thread that delivered the init callback.
        postOnMainThread(new Runnable() {
            @Override
            public void run() {
                // A null context is reported through the listener that matches the mode, with "-1"
                // as the plain-load error code.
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
                interstitialAd = new InterstitialAd(context);
                // The same listener serves both modes; isBidding is read at callback time, not
                // when the listener is attached.
                interstitialAd.setListener(new InterstitialAdListener() {
                    @Override
                    public void onAdClick(InterstitialAdInfo interstitialAdInfo) {
                        if (mImpressListener != null) {
                            mImpressListener.onInterstitialAdClicked();
                        }
                    }

                    @Override
                    public void onAdClose(InterstitialAdInfo interstitialAdInfo) {
                        if (mImpressListener != null) {
                            mImpressListener.onInterstitialAdClose();
                        }
                    }

                    @Override
                    public void onAdExpose(InterstitialAdInfo interstitialAdInfo) {
                        if (mImpressListener != null) {
                            mImpressListener.onInterstitialAdShow();
                        }
                    }

                    @Override
                    public void onAdFailed(CalrizoError calrizoError) {
                        // In bidding mode only the error text is passed on. A plain load reports
                        // the code and the text, both turned into strings by concatenation with
                        // "".
                        if (isBidding) {
                            if (biddingListener != null) {
                                biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail(calrizoError.getError()), null);
                            }
                        } else {
                            if (mLoadListener != null) {
                                mLoadListener.onAdLoadError("" + calrizoError.getCode(), "" + calrizoError.getError());
                            }
                        }
                    }

                    @Override
                    public void onAdReceive(InterstitialAdInfo interstitialAdInfo) {
                        // Stored before the mode check so that show can use it in either mode.
                        mInterstitialAdInfo = interstitialAdInfo;
                        if (isBidding) {
                            if (biddingListener != null) {
                                // A bid succeeds only with a positive price. For example, a price
                                // of 0 is reported as a failed bid, the same as a null info.
                                if (interstitialAdInfo != null && interstitialAdInfo.getBidPrice() > 0) {
                                    // The price is reported in RMB cents together with the ad's
                                    // key. No cached ad object is passed, because this adapter's
                                    // show displays the ad.
                                    biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.success(interstitialAdInfo.getBidPrice(), interstitialAdInfo.getKey(), null, ATAdConst.CURRENCY.RMB_CENT), null);

                                } else {
                                    biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail("adInfo is null"), null);
                                }
                            }
                        } else {
                            if (mLoadListener != null) {
                                // A plain load signals success without an ad object, since the
                                // adapter holds the info itself.
                                mLoadListener.onAdCacheLoaded();
                            }
                        }
                    }

                    // Video callbacks are not forwarded to any listener.
                    @Override
                    public void onVideoError(InterstitialAdInfo interstitialAdInfo) {
                    }

                    @Override
                    public void onVideoFinish(InterstitialAdInfo interstitialAdInfo) {

                    }

                    @Override
                    public void onVideoPause(InterstitialAdInfo interstitialAdInfo) {
                    }

                    @Override
                    public void onVideoStart(InterstitialAdInfo interstitialAdInfo) {
                    }
                });
                interstitialAd.loadAd(getNetworkPlacementId());
            }
        });
    }

    @Override
    public void show(Activity activity) {
        // If no ad info has been received, show does nothing and sends no event.
        if (isAdReady()){
            mInterstitialAdInfo.showInterstitial(activity);
        }
    }

    @Override
    public boolean startBiddingRequest(Context context, Map<String, Object> serverExtras, Map<String, Object> localExtras, ATBiddingListener biddingListener) {
        // The mode is switched before init so that every later callback reports through
        // biddingListener.
        isBidding = true;
        this.biddingListener = biddingListener;
        if (serverExtras.containsKey("slot_id")) {
            slotId = (String) serverExtras.get("slot_id");
        }
        CalrizoInitManager.getInstance().initSDK(context, serverExtras, new MediationInitCallback() {
            @Override
            public void onSuccess() {
                startLoad(context);
            }

            @Override
            public void onFail(String message) {
                // The qualified field, rather than the method parameter, is read here, so clearing
                // it in destory also stops this failure report.
                if (CalrizoInterstitialAdapter.this.biddingListener != null) {
                    CalrizoInterstitialAdapter.this.biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail(message), null);
                }
            }
        });

        // Returns true at once; the actual result arrives later through the bidding listener.
        return true;
    }
}
