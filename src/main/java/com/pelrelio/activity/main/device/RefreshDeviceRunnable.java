package com.pelrelio.activity.main.device;

import ads.EncryptionTipPrefs;

/**
 * On success, clears the encryption tip flag for the camera first, so the device opens next time
 * without the copy dialog.
 */
public class RefreshDeviceRunnable implements Runnable {
    public final EncryptionCallback callback;

    public RefreshDeviceRunnable(EncryptionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        FragmentDeviceListV3.dismissLoading(callback.outerListener.confirmListener.fragment);
        EncryptionTipPrefs.setEncryptionTipShown(FragmentDeviceListV3.getEncryptionContext(callback.outerListener.confirmListener.fragment),
                callback.outerListener.confirmListener.cameraId, false);

        ConfirmClickListener confirmListener = callback.outerListener.confirmListener;
        // Opens the device with the same flags as openDevice.
        FragmentDeviceListV3.updateDeviceState(confirmListener.fragment, confirmListener.cameraId, true, true);
    }
}
