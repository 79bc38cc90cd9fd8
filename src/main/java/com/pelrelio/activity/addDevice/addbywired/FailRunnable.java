/*
 * Runs when the lookup succeeds but yields an empty target and shows the manufacturer dialog
 * without a link; its only button finishes the activity.
 */
package com.pelrelio.activity.addDevice.addbywired;

public class FailRunnable implements Runnable {

    private final PresenterCallback callback;
    public FailRunnable(PresenterCallback callback) {
        this.callback = callback;
    }
    @Override
    public void run() {
        this.callback.activity.showManufacturerDialog(false, "", this.callback.requestKey);
    }
}
