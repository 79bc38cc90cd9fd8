/*
 * Runnable posted by PasswordCallback after a failed version fetch that is not retried. It clears
 * the activity's show flags according to the callback's step: step 0 clears both flags, 1 clears
 * only mCanShowSetPtz and 2 clears only mCanShowSetStreamQuality. Any other step changes nothing.
 */
package com.pelrelio.activity.device;

import logging.Logger2;

public class ShowPswResultTask implements Runnable {
    private final PasswordCallback callback;

    public ShowPswResultTask(PasswordCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        switch (callback.step) {
            case 0:
                callback.activity.mCanShowSetPtz = false;
                Logger2.log("AAAAA", "showSetPsw===6");
                callback.activity.mCanShowSetStreamQuality = false;
                break;
            case 1:
                callback.activity.mCanShowSetPtz = false;
                break;
            case 2:
                Logger2.log("AAAAA", "showSetPsw===7");
                callback.activity.mCanShowSetStreamQuality = false;
                break;
        }
    }
}
