/*
 * UI-thread task run after the V2 encryption setting succeeds. It hides loading and stores false
 * as the camera's encryption tip flag.
 */
package com.pelrelio.activity.main.device;

import ads.EncryptionTipPrefs;

public class EncryptionSucTaskV2 implements Runnable {

    public final EncryptionSetListenerV2 encryptionSetListenerV2;

    public EncryptionSucTaskV2(EncryptionSetListenerV2 encryptionSetListenerV2) {
        this.encryptionSetListenerV2 = encryptionSetListenerV2;
    }

    @Override
    public void run() {
        FragmentDeviceListV3.hideLoading(encryptionSetListenerV2.encryptionClickListenerV2.deviceListCallback.fragment);
        EncryptionTipPrefs.setEncryptionTipShown(FragmentDeviceListV3.getEncryptionTipContextV2(encryptionSetListenerV2.encryptionClickListenerV2.deviceListCallback.fragment),
                encryptionSetListenerV2.encryptionClickListenerV2.cameraId, false);
        // Unlike the first version, the device is opened through the device list callback rather
        // than the fragment's static helper, after the flag is stored.
        encryptionSetListenerV2.encryptionClickListenerV2.deviceListCallback.openDevice(
                encryptionSetListenerV2.encryptionClickListenerV2.cameraId
        );
    }
}
