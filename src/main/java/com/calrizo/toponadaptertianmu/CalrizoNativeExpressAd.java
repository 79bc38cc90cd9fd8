/*
 * Wraps one received Calrizo native express ad as an AnyThink CustomNativeAd. The adapter that
 * created it forwards click, close and expose events here, and these become notifyAdClicked,
 * notifyAdDislikeClick and notifyAdImpression. getAdMediaView fetches the ad view on first use and
 * caches it, and prepare asks the ad info to render after the base class has run. destroy releases
 * the ad info.
 */
package com.calrizo.toponadaptertianmu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.anythink.nativead.api.ATNativePrepareInfo;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;
import com.calrizo.ad.bean.NativeExpressAdInfo;
import com.calrizo.ad.error.CalrizoError;
import com.calrizo.ad.listener.NativeExpressAdListener;

import java.util.List;

/**
 * Also implements NativeExpressAdListener so the adapter can pass events straight in. The load and
 * failure callbacks are empty because loading is handled by the adapter.
 */
public class CalrizoNativeExpressAd extends CustomNativeAd implements NativeExpressAdListener {

    private NativeExpressAdInfo nativeExpressAdInfo;
    private View mMediaView;
    private boolean isBidding;

    public CalrizoNativeExpressAd(Context context, NativeExpressAdInfo nativeExpressAdInfo, boolean isBidding) {
        this.nativeExpressAdInfo = nativeExpressAdInfo;
        this.isBidding = isBidding;
    }

    @Override
    public void destroy() {
        // Only the cached view reference is dropped; the view itself is not removed from its
        // parent here.
        mMediaView = null;
        if (nativeExpressAdInfo != null) {
            nativeExpressAdInfo.release();
            nativeExpressAdInfo = null;
        }
    }

    @Override
    public void onAdClick(NativeExpressAdInfo nativeExpressAdInfo) {
        notifyAdClicked();
    }

    @Override
    public void onAdClose(NativeExpressAdInfo nativeExpressAdInfo) {
        // A close from the network is reported to AnyThink as a dislike click.
        notifyAdDislikeClick();
    }

    @Override
    public void onAdExpose(NativeExpressAdInfo nativeExpressAdInfo) {
        notifyAdImpression();
    }

    @Override
    public void onAdFailed(CalrizoError calrizoError) {

    }

    @Override
    public void onAdReceive(List<NativeExpressAdInfo> list) {

    }

    @Override
    public View getAdMediaView(Object... objects) {
        try {
            // The view is fetched once, and later calls return the cached view whatever arguments
            // they pass. When the first argument is not a ViewGroup, nothing is cached, so a later
            // call can try again.
            if (mMediaView == null && nativeExpressAdInfo != null) {
                if (objects != null && objects.length > 0 && objects[0] != null) {
                    if (objects[0] instanceof ViewGroup) {
                        ViewGroup vg = (ViewGroup) objects[0];
                        // The container is cleared, but the view is only returned, not added to
                        // it.
                        vg.removeAllViews();
                        mMediaView = nativeExpressAdInfo.getNativeExpressAdView();
                    }
                }
            }
            return mMediaView;
        } catch (Exception e) {
        }
        // Reached only when an exception is caught, which yields null.
        return null;
    }

    @Override
    public boolean isNativeExpress() {
        return true;
    }

    @Override
    public void onRenderFailed(NativeExpressAdInfo nativeExpressAdInfo, CalrizoError calrizoError) {

    }

    @Override
    public void prepare(View view, ATNativePrepareInfo nativePrepareInfo) {
        super.prepare(view, nativePrepareInfo);
        // Render the express ad view once prepared
        renderExpressAd();
    }

    public void renderExpressAd() {
        // Does nothing after destroy, because the info is then null.
        if (nativeExpressAdInfo != null) {
            nativeExpressAdInfo.render();
        }
    }
}
