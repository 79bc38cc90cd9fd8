/*
 * Shows the manufacturer error without a link; ConfigCallback posts it when the device is not a
 * manufacturer device.
 */
package com.pelrelio.activity.addDevice.iot_bind;

public class ShowFailTask implements Runnable {
    private final ConfigCallback callback;

    public ShowFailTask(ConfigCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        ConfigCallback config = callback;
        BindIpcSmartConfigStartFragment.showManufacturerErrorOf(config.fragment, false, "", config.uuid);
    }


}
