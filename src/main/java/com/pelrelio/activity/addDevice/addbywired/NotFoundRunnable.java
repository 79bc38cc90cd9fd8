/*
 * Runs when the manufacturer lookup reports failure and shows the manufacturer dialog without a
 * link; its only button finishes the activity.
 */
package com.pelrelio.activity.addDevice.addbywired;

public class NotFoundRunnable implements Runnable {

    private final PresenterCallback callback;
    public NotFoundRunnable(PresenterCallback callback) {
        this.callback = callback;
    }
    @Override
    public void run() {
        this.callback.activity.showManufacturerDialog(false, "", this.callback.requestKey);
    }
}
