/*
 * Runnable posted by SettingCallback after a successful version fetch; it passes that version and
 * the callback's feature code to the activity's invokeApplyFeatureState.
 */
package com.pelrelio.activity.device;

public class ApplySettingTask implements Runnable {
    private final String version;
    private final SettingCallback callback;

    public ApplySettingTask(SettingCallback callback, String version) {
        this.callback = callback;
        this.version = version;
    }

    @Override
    public void run() {
        callback.activity.invokeApplyFeatureState(version, callback.feature);
    }
}
