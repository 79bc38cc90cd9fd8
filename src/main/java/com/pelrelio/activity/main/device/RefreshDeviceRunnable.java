/*
 * Finishes a confirmed encryption-tip action by reaching the fragment and camera id through the
 * callback's click-listener chain. It dismisses loading, stores the tip flag as false, then opens
 * the device exactly as DeviceListCallback.openDevice does.
 */
package com.pelrelio.activity.main.device;

import ads.EncryptionTipPrefs;

public class RefreshDeviceRunnable implements Runnable {
    public final EncryptionCallback callback;

    public RefreshDeviceRunnable(EncryptionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        FragmentDeviceListV3.dismissLoading(callback.clickListener.confirmListener.fragment);
        // With the flag now false, the checks in onTabSelected and onValueAddUpdateClick take the
        // direct path for this camera id.
        EncryptionTipPrefs.setEncryptionTipShown(FragmentDeviceListV3.getEncryptionContext(callback.clickListener.confirmListener.fragment),
                callback.clickListener.confirmListener.position, false);

        ConfirmClickListener confirmListener = callback.clickListener.confirmListener;
        FragmentDeviceListV3.updateDeviceState(confirmListener.fragment, confirmListener.position, true, true);
    }
}
