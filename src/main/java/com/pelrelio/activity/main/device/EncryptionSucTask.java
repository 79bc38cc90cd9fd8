/*
 * UI-thread task run after the encryption setting succeeds. It hides loading, stores false as the
 * camera's encryption tip flag, then asks the fragment to open that device.
 */
package com.pelrelio.activity.main.device;

import ads.EncryptionTipPrefs;

public class EncryptionSucTask implements Runnable {

    public final EncryptionSetListener encryptionSetListener;

    public EncryptionSucTask(EncryptionSetListener encryptionSetListener) {
        this.encryptionSetListener = encryptionSetListener;
    }

    @Override
    public void run() {
        FragmentDeviceListV3.hideLoading(encryptionSetListener.encryptionClickListener.deviceListCallback.fragment);
        // The flag is written before openDevice, so the stored value is already false when the
        // device opens.
        EncryptionTipPrefs.setEncryptionTipShown(FragmentDeviceListV3.getEncryptionTipContext(encryptionSetListener.encryptionClickListener.deviceListCallback.fragment),
                encryptionSetListener.encryptionClickListener.cameraId, false);

        FragmentDeviceListV3.openDevice(encryptionSetListener.encryptionClickListener.deviceListCallback.fragment,
                encryptionSetListener.encryptionClickListener.cameraId);
    }
}
