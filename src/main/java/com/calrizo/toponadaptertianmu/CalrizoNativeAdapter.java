/*
 * Loads a Calrizo native express ad at a chosen width and hands the first received ad to AnyThink,
 * wrapped in a CalrizoNativeExpressAd. loadCustomNetworkAd and startBiddingRequest read slot_id
 * and an optional key_width and initialise through CalrizoInitManager. startLoad then builds the
 * NativeExpressAd on the main thread. Its listener forwards click, close and expose events to the
 * current wrapper, and reports load outcomes to mLoadListener or to the bidding listener according
 * to isBidding. destory releases the loader and the wrapper.
 */
package com.calrizo.toponadaptertianmu;

import android.content.Context;

import com.anythink.core.api.ATAdConst;
import com.anythink.core.api.ATBiddingListener;
import com.anythink.core.api.ATBiddingResult;
import com.anythink.core.api.MediationInitCallback;
import com.anythink.nativead.unitgroup.api.CustomNativeAdapter;
import com.calrizo.ad.NativeExpressAd;
import com.calrizo.ad.bean.NativeExpressAdInfo;
import com.calrizo.ad.entity.CalrizoAdSize;
import com.calrizo.ad.error.CalrizoError;
import com.calrizo.ad.listener.NativeExpressAdListener;

import java.util.List;
import java.util.Map;

/**
 * Bridges a Calrizo native express ad into AnyThink. Only the first ad in each received list is
 * wrapped and passed on.
 */
public class CalrizoNativeAdapter extends CustomNativeAdapter {

    private NativeExpressAd nativeExpressAd;
    private String slotId;
    /**
     * Ad width in pixels. A value of 0 means the screen width is used, which startLoad resolves.
     */
    private int width;
    /**
     * Wrapper for the first received ad; click, close and expose events are dropped while it is
     * null.
     */
    private CalrizoNativeExpressAd calrizoNativeExpressAd;
    private boolean isBidding;
    /**
     * Cleared in destory; the bidding init-failure path reads it through the qualified field, so
     * the cleared value is honoured there.
     */
    private ATBiddingListener biddingListener;

    @Override
    public void destory() {
        if (nativeExpressAd != null) {
            nativeExpressAd.release();
            nativeExpressAd = null;
        }
        if (calrizoNativeExpressAd != null) {
            calrizoNativeExpressAd.destroy();
            calrizoNativeExpressAd = null;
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
    public void loadCustomNetworkAd(final Context context, Map<String, Object> serverExtras, Map<String, Object> localExtras) {
        if (serverExtras.containsKey("slot_id")) {
            slotId = (String) serverExtras.get("slot_id");
        }
        // Reset on each load so that a width from an earlier request does not carry over.
        width = 0;
        try {
            // The value goes through toString, so both "720" and Integer 720 give 720. A
            // non-numeric value such as "auto" throws, is caught, and leaves width at 0, so the
            // screen width is used.
            if (localExtras.containsKey("key_width")) {
                width = Integer.parseInt(localExtras.get("key_width").toString());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // An init failure is reported with code "-1001" and the network's message.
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
        postOnMainThread(new Runnable() {
            @Override
            public void run() {
                // For example, on a 1080-pixel-wide display with no key_width, width becomes 1080.
                if (width == 0) {
                    width = context.getResources().getDisplayMetrics().widthPixels;
                }
                // Only the width is chosen here; the height is passed as 0.
                nativeExpressAd = new NativeExpressAd(context, new CalrizoAdSize(width, 0));
                nativeExpressAd.setListener(new NativeExpressAdListener() {
                    @Override
                    public void onAdClick(NativeExpressAdInfo nativeExpressAdInfo) {
                        // The wrapper turns each forwarded event into the matching AnyThink
                        // notification.
                        if (calrizoNativeExpressAd != null) {
                            calrizoNativeExpressAd.onAdClick(nativeExpressAdInfo);
                        }
                    }

                    @Override
                    public void onAdClose(NativeExpressAdInfo nativeExpressAdInfo) {
                        if (calrizoNativeExpressAd != null) {
                            calrizoNativeExpressAd.onAdClose(nativeExpressAdInfo);
                        }
                    }

                    @Override
                    public void onAdExpose(NativeExpressAdInfo nativeExpressAdInfo) {
                        if (calrizoNativeExpressAd != null) {
                            calrizoNativeExpressAd.onAdExpose(nativeExpressAdInfo);
                        }
                    }

                    @Override
                    public void onAdFailed(CalrizoError calrizoError) {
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
                    public void onAdReceive(List<NativeExpressAdInfo> nativeExpressAdInfoList) {
                        if (isBidding) {
                            if (biddingListener != null) {
                                // A null or empty list fails the bid with "adInfo no ad".
                                // Otherwise only item 0 is used, and any further ads in the list
                                // are ignored.
                                if (nativeExpressAdInfoList == null || nativeExpressAdInfoList.size() == 0) {
                                    biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail("adInfo no ad"), null);
                                    return;
                                }
                                NativeExpressAdInfo expressAdInfo = nativeExpressAdInfoList.get(0);
                                // The wrapper is stored before the result is reported, so it can
                                // be handed over as the cached ad and receive later events.
                                calrizoNativeExpressAd = new CalrizoNativeExpressAd(context, expressAdInfo, true);
                                // The price is reported in RMB cents with the ad's key, and the
                                // wrapper is passed as the cached ad.
                                biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.success(expressAdInfo.getBidPrice(), expressAdInfo.getKey(), null, ATAdConst.CURRENCY.RMB_CENT), calrizoNativeExpressAd);
                            }
                        } else {
                            if (mLoadListener != null) {
                                if (nativeExpressAdInfoList == null || nativeExpressAdInfoList.size() == 0) {
                                    // A plain load with no ads fails with code "-1002".
                                    mLoadListener.onAdLoadError("-1002", "adInfo no ad");
                                    return;
                                }
                                NativeExpressAdInfo expressAdInfo = nativeExpressAdInfoList.get(0);
                                calrizoNativeExpressAd = new CalrizoNativeExpressAd(context, expressAdInfo, false);
                                mLoadListener.onAdCacheLoaded(calrizoNativeExpressAd);
                            }
                        }
                    }

                    @Override
                    public void onRenderFailed(NativeExpressAdInfo nativeExpressAdInfo, CalrizoError calrizoError) {
                        // Render failures are always reported through mLoadListener, in either
                        // mode.
                        if (mLoadListener != null) {
                            mLoadListener.onAdLoadError("" + calrizoError.getCode(), "" + calrizoError.getError());
                        }
                    }
                });
                // Loads the placement taken from slot_id.
                nativeExpressAd.loadAd(getNetworkPlacementId());
            }
        });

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
        // Width parsing repeats the plain-load path, so both modes size the ad the same way.
        width = 0;
        try {
            if (localExtras.containsKey("key_width")) {
                width = Integer.parseInt(localExtras.get("key_width").toString());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        CalrizoInitManager.getInstance().initSDK(context, serverExtras, new MediationInitCallback() {
            @Override
            public void onSuccess() {
                startLoad(context);
            }

            @Override
            public void onFail(String message) {
                // The field is read through the outer instance, so a listener cleared by destory
                // suppresses this report.
                if (CalrizoNativeAdapter.this.biddingListener != null) {
                    CalrizoNativeAdapter.this.biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail(message), null);
                }
            }
        });

        // Returns true at once; the actual result arrives later through the bidding listener.
        return true;
    }
}
