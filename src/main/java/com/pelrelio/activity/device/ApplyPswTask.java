/*
 * Runnable posted by PasswordCallback after a successful version fetch; it hands that version and
 * the callback's step to the activity's invokeApplyFeatureState.
 */
package com.pelrelio.activity.device;

public class ApplyPswTask implements Runnable {
    private final String version;
    private final PasswordCallback callback;

    public ApplyPswTask(PasswordCallback callback, String version) {
        this.callback = callback;
        this.version = version;
    }

    @Override
    public void run() {
        callback.activity.invokeApplyFeatureState(version, callback.step);
    }
}
