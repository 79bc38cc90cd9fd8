/*
 * Shows the manufacturer error with canOpenLink true; the stored string is the link that confirm
 * opens through openExternalLink.
 */
package com.pelrelio.activity.addDevice.iot_bind;

public class ShowNameTask implements Runnable {
    private final ConfigCallback callback;
    private final String name;

    public ShowNameTask(ConfigCallback callback, String name) {
        this.callback = callback;
        this.name = name;
    }

    @Override
    public void run() {
        ConfigCallback config = callback;
        BindIpcSmartConfigStartFragment.showManufacturerErrorOf(config.fragment, true, name, config.uuid);
    }


}
