/*
 * Wraps an express feed ad from the ad SDK as a native ad for the mediation framework; the SDK
 * draws the whole ad view itself. The constructor registers an interaction listener and a video
 * listener on the ad, then starts rendering. When rendering succeeds, the view is stored in
 * mediaView, which isValid and getAdMediaView read. Render success or failure is also passed to
 * the caller's ExpressRenderListener. Impression, click, close, video start, video error and video
 * end events go to the inherited notify methods.
 */
package com.seldenix.ssp.adapter.taku.custom;

import android.content.Context;
import android.view.View;

import com.seldenix.ssp.ad.api.expressfeed.SAExpressFeedAd;
import com.seldenix.ssp.ad.api.expressfeed.SAExpressFeedAdInteractionListener;
import com.seldenix.ssp.ad.api.expressfeed.SAExpressFeedAdVideoListener;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;

public class ExpressFeedNativeAd extends CustomNativeAd {

    /**
     * The constructor dereferences this immediately, so passing a null ad throws; destroy() sets
     * it back to null.
     */
    public SAExpressFeedAd expressAd;

    public ExpressRenderListener renderListener;

    /**
     * Stays null until the SDK reports a successful render, so the ad counts as invalid before
     * then.
     */
    public View mediaView;

    public ExpressFeedNativeAd(Context context, SAExpressFeedAd _expressAd, ExpressRenderListener listener) {
        this.expressAd = _expressAd;
        this.renderListener = listener;
        expressAd.setExpressFeedAdInteractionListener(new SAExpressFeedAdInteractionListener() {
            @Override
            public void onRenderSuccess(View adView) {
                if (renderListener != null) {
                    renderListener.onRenderSuccess();
                }
                // The render listener runs before this assignment, so a call to isValid() inside
                // its onRenderSuccess still returns false.
                mediaView = adView;
            }

            @Override
            public void onRenderFail(int code, String msg) {
                if (renderListener != null) {
                    renderListener.onRenderFail(code, msg);
                }
            }

            @Override
            public void onAdShow() {
                notifyAdImpression();
            }

            @Override
            public void onAdClick() {
                notifyAdClicked();
            }

            @Override
            public void onAdClose() {
                // A close by the user is reported to the framework as a dislike click.
                notifyAdDislikeClick();
            }
        });

        expressAd.setExpressFeedAdVideoListener(new SAExpressFeedAdVideoListener() {

            @Override
            public void onVideoLoad() {
            }

            @Override
            public void onVideoStartPlay() {
                notifyAdVideoStart();
            }

            @Override
            public void onVideoError(int code, String msg) {
                // The SDK's integer error code is passed on as a string, for example 3 becomes
                // "3".
                notifyAdVideoVideoPlayFail(String.valueOf(code), msg);
            }

            @Override
            public void onVideoPause() {
            }

            @Override
            public void onVideoResume() {
            }

            @Override
            public void onVideoComplete() {
                notifyAdVideoEnd();
            }
        });
        // Rendering starts only after both listeners are set, so render and video callbacks always
        // have a listener to reach.
        expressAd.render();
    }

    @Override
    public void destroy() {
        super.destroy();
        if (expressAd != null) {
            expressAd.destroy();
            // With the field nulled, a second destroy() call skips the SDK destroy.
            expressAd = null;
        }
    }

    @Override
    public boolean isValid() {
        return mediaView != null;
    }

    @Override
    public boolean isNativeExpress() {
        return true;
    }

    @Override
    public View getAdMediaView(Object... objects) {
        if (mediaView == null) {
            return null;
        }
        return mediaView;
    }

    /**
     * Tells whoever built the ad how rendering ended; the error code and message are passed
     * straight from the SDK's onRenderFail.
     */
    public interface ExpressRenderListener {
        void onRenderSuccess();

        void onRenderFail(int errorCode, String errorMsg);
    }
}
