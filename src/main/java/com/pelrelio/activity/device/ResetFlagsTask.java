/*
 * Runnable posted by SettingCallback when the version fetch fails; it clears the activity's
 * mCanShowSetPtz and mCanShowSetStreamQuality flags.
 */
package com.pelrelio.activity.device;

public class ResetFlagsTask implements Runnable {
    private final SettingCallback callback;

    public ResetFlagsTask(SettingCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.mCanShowSetPtz = false;
        callback.activity.mCanShowSetStreamQuality = false;
    }
}
