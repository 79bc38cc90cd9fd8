/*
 * Shows the manufacturer error without a link; ConfigCallback posts it when a manufacturer
 * device's chosen link is empty.
 */
package com.pelrelio.activity.addDevice.iot_bind;

public class ShowErrorTaskB implements Runnable {
    private final ConfigCallback callback;

    public ShowErrorTaskB(ConfigCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        ConfigCallback config = callback;
        BindIpcSmartConfigStartFragment.showManufacturerErrorOf(config.fragment, false, "", config.uuid);
    }


}
