/*
 * Shows the manufacturer dialog with its link button, passing name as the url to open and the
 * device uuid as the text argument.
 */
package com.pelrelio.activity.addDevice.addbywired;

public class SuccessRunnable implements Runnable {

    private final PresenterCallback callback;
    private final String name;
    public SuccessRunnable(PresenterCallback callback, String name) {
        this.callback = callback;
        this.name = name;
    }
    @Override
    public void run() {
        this.callback.activity.showManufacturerDialog(true, this.name, this.callback.requestKey);
    }
}
