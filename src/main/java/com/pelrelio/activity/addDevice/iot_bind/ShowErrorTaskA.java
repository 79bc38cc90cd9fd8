/*
 * Shows the manufacturer error without a link, which leads to the failure page; ConfigCallback
 * posts it when the query fails.
 */
package com.pelrelio.activity.addDevice.iot_bind;

public class ShowErrorTaskA implements Runnable {
    private final ConfigCallback callback;

    public ShowErrorTaskA(ConfigCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        ConfigCallback config = callback;
        BindIpcSmartConfigStartFragment.showManufacturerErrorOf(config.fragment, false, "", config.uuid);
    }


}
