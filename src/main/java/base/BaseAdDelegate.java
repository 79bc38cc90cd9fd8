package base;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.calviza.util.log.LogUtil;
import callback.SimpleCallback;

import com.pelrelio.base.BaseActivity;

/**
 * Base of the ad screens' delegates: follows the hosting activity and leaves the ad once, through
 * the closed callback, whichever way the ad ends.
 */
public abstract class BaseAdDelegate {
    private final SimpleCallback adClosedCallback;
    private BaseActivity activity;
    /**
     * Set once by jump and never cleared; the delegate cannot show again afterwards.
     */
    private boolean jumped;

    public BaseAdDelegate(@NonNull SimpleCallback adClosedCallback) {
        this.adClosedCallback = adClosedCallback;
    }

    public abstract void initAd2(BaseActivity activity, ViewGroup view);

    public void onCreate(@NonNull BaseActivity activity, @Nullable Bundle savedInstanceState) {
        this.activity = activity;
    }

    public void onDestroy(@NonNull BaseActivity activity) {
        // Cleared so canShow turns false after destroy and the activity is no longer held.
        this.activity = null;
    }

    public void notifyReady() {
        log("[BaseAdDelegate]ad ready.");
    }

    /** An ad may show only while its activity is alive and the delegate has not left yet. */
    public boolean canShow() {
        return !jumped && activity != null && !activity.isFinishing();
    }

    public void jump() {
        // Makes onComplete fire only once even when several end paths call jump.
        if (jumped) {
            return;
        }
        jumped = true;
        adClosedCallback.onComplete();
    }

    public void log(String msg) {
        LogUtil.i(msg);
    }

    public void logError(String msg) {
        LogUtil.e(msg);
    }
}
