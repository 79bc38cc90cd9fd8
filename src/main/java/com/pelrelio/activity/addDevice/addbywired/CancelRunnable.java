/*
 * Runs after the manufacturer lookup is cancelled and shows the manufacturer dialog without a
 * link, formatted with the device uuid; its only button finishes the activity.
 */
package com.pelrelio.activity.addDevice.addbywired;

public class CancelRunnable implements Runnable {

    private final PresenterCallback callback;
    public CancelRunnable(PresenterCallback callback) {
        this.callback = callback;
    }
    @Override
    public void run() {
        this.callback.activity.showManufacturerDialog(false, "", this.callback.requestKey);
    }
}
