/*
 * Shows a splash ad and decides when to leave the splash screen through the inherited jump().
 * initAd2 starts an ATSplashAd load and arms a timeout message on the main thread. Each SDK
 * callback cancels that message and then shows the ad, reloads it or jumps. Dismissal goes through
 * jumpWhenCanClick, which works with onPause and onResume to put off the jump while the activity
 * is paused. onDestroy cancels the timeout, clears the container and detaches the SDK listeners.
 */
package app.ad.delegate;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdExtraInfo;
import com.anythink.splashad.api.ATSplashAdListener;
import com.pelrelio.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import callback.ScreenUtils;
import callback.SimpleCallback;
import debuglog.DebugLogger;
import base.BaseAdDelegate;

public class SplashAdDelegate extends BaseAdDelegate {
    public ATSplashAd splashAd;
    public ViewGroup container;

    /**
     * Passed to the SDK as its load timeout; this class's handler fallback fires 1000 ms later, at
     * 6000 ms.
     */
    public final long timeoutMs = 5000L;

    public SplashAdDelegate(@NonNull SimpleCallback adClosedCallback) {
        super(adClosedCallback);
    }

    @Override
    public void initAd2(final BaseActivity activity, final ViewGroup view) {
        // Stored before any early return so onDestroy can clear the container even when no ad was
        // created.
        container = view;
        log("initAd() loadAd begin.");
        // A delegate loads at most one splash ad; a second call only logs.
        if (splashAd != null) {
            DebugLogger.info("[SplashAdDelegate]initAd() cancel, mSplashAd not null. mSplashAd=[" + splashAd + "].");
            return;
        }

        if (!BizAdManager.isInitialized()) {
            DebugLogger.error("[SplashAdDelegate]initAd() jump, ad init not suc.");
            jump();
            return;
        }

        splashAd = new ATSplashAd(activity, "YOUR_SPLASH_PLACEMENT_ID", new ATSplashAdListener() {
            @Override
            public void onNoAdError(AdError adError) {
                finishTimeoutWait();
                logError("[SplashAdDelegate]onNoAdError() adError = [" + adError + "]");
                jump();
            }


            @Override
            public void onAdLoaded(boolean b) {
                log("[SplashAdDelegate]onAdLoaded() called, b=[" + b + "].");
                finishTimeoutWait();
                notifyReady();

                // When canShow() is false or there is no ad object, the screen jumps at once. A
                // ready ad is shown in the passed view, and an unready one triggers another
                // loadAd.
                if (canShow() && splashAd != null) {
                    if (splashAd.isAdReady()) {
                        splashAd.show(activity, view);
                    } else {
                        splashAd.loadAd();
                    }
                } else {
                    jump();
                }

            }

            @Override
            public void onAdClick(ATAdInfo entity) {
                log("[SplashAdDelegate]onAdClick() entity = [" + entity + "]");
                finishTimeoutWait();
            }

            @Override
            public void onAdShow(ATAdInfo entity) {
                log("[SplashAdDelegate]onAdShow() entity = [" + entity + "]");
                finishTimeoutWait();
            }

            @Override
            public void onAdDismiss(ATAdInfo entity, ATSplashAdExtraInfo splashAdExtraInfo) {
                // 开屏结束。
                finishTimeoutWait();
                log("[SplashAdDelegate]onAdDismiss() entity = [" + entity + "]" + ", splashAdExtraInfo=[" + splashAdExtraInfo + "].");
                // Dismissal does not jump directly, because the activity may be paused, for
                // example after a click opened another screen; see canJumpImmediately.
                jumpWhenCanClick();
            }

            @Override
            public void onAdLoadTimeout() {
                finishTimeoutWait();
                logError("[SplashAdDelegate]onAdLoadTimeout().");
                jump();
            }
        }, (int) timeoutMs);
        Map<String, Object> localExtra = new HashMap<>();
        int w = ScreenUtils.getScreenWidth(activity);
        localExtra.put("key_width", w);
        int h = ScreenUtils.getScreenHeight(activity);
        localExtra.put("key_height", h);
        splashAd.setLocalExtra(localExtra);

        splashAd.loadAd();
        DebugLogger.info("[SplashAdDelegate]initAd() loadAd called, extra=[" + localExtra + "].");
        // If no callback cancels it within timeoutMs + 1000 ms, the handler jumps.
        beginTimeoutWait();
    }

    /**
     * True only for the back and home key codes.
     */
    public boolean isExitKey(int keyCode, KeyEvent event) {
        return (keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME);
    }

    @Override
    public void onCreate(@NonNull BaseActivity activity, @Nullable Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);
    }

    @Override
    public void onDestroy(@NonNull BaseActivity activity) {
        super.onDestroy(activity);
        // Removing pending messages keeps the fallback from jumping after the activity is gone.
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
            log("onDestroy handler removeCallbacksAndMessages.");
        }

        if (container != null) {
            container.removeAllViews();
            log("onDestroy removeAdViews.");
        }
        if (splashAd != null) {
            splashAd.setAdListener(null);
            splashAd.setAdDownloadListener(null);
            splashAd.setAdSourceStatusListener(null);
            log("onDestroy removeAdListeners.");
        }
    }

    public void onResume(@NonNull BaseActivity activity) {
        log("onResume canJumpImmediately== " + canJumpImmediately);
        // The flag starts false, so the first onResume only sets it. A dismissal that arrives
        // while paused has already set it to true, so the next resume jumps. Trace: a click, then
        // onPause sets false, onAdDismiss sets true, and onResume sees true and jumps.
        if (canJumpImmediately) {
            jumpWhenCanClick();
        }
        canJumpImmediately = true;
    }

    /**
     * False while the activity is paused or before its first resume; true means a dismissal can
     * jump at once.
     */
    public boolean canJumpImmediately = false;

    /**
     * Either jumps now or records that the ad ended, so that the next onResume jumps instead.
     */
    public void jumpWhenCanClick() {
        log("jumpWhenCanClick canJumpImmediately== " + canJumpImmediately);
        if (canJumpImmediately) {
            jump();
        } else {
            canJumpImmediately = true;
        }
    }

    public void onPause(@NonNull BaseActivity activity) {
        log("onPause canJumpImmediately== " + canJumpImmediately);
        canJumpImmediately = false;
    }


    /**
     * Used as Message.what and cast to int at each use.
     */
    private final long MSG_LOAD_TIMEOUT = 1;

    public Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Only the timeout message triggers a jump; other messages are ignored here.
            if (MSG_LOAD_TIMEOUT == msg.what) {
                log("[SplashAdDelegate]handleMessage() MSG_LOAD_TIMEOUT, jump.");
                jump();
            }
        }
    };

    public final void beginTimeoutWait() {
        if (timeoutHandler != null) {
            log("[SplashAdDelegate]beginTimeoutWait() called");
            // Removing any earlier timeout first means repeated calls keep one pending message,
            // timed from the latest call.
            timeoutHandler.removeMessages((int) MSG_LOAD_TIMEOUT);
            timeoutHandler.sendEmptyMessageDelayed((int) MSG_LOAD_TIMEOUT, timeoutMs + 1000);
        }

    }

    public final void finishTimeoutWait() {
        if (timeoutHandler != null) {
            log("[SplashAdDelegate]finishTimeoutWait() called");
            timeoutHandler.removeMessages((int) MSG_LOAD_TIMEOUT);
        }
    }
}
