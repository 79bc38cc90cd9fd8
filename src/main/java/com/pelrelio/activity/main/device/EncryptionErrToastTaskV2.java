/*
 * UI-thread task run after the V2 encryption setting fails. It hides the fragment's loading
 * indicator and shows a set-failure toast, reaching the fragment through the V2 set listener, its
 * V2 click listener and that listener's device list callback.
 */
package com.pelrelio.activity.main.device;

import com.pelrelio.R;
import com.nordaren.utils.ToastHelper;

public class EncryptionErrToastTaskV2 implements Runnable {

    public final EncryptionSetListenerV2 encryptionSetListenerV2;

    public EncryptionErrToastTaskV2(EncryptionSetListenerV2 encryptionSetListenerV2) {
        this.encryptionSetListenerV2 = encryptionSetListenerV2;
    }

    @Override
    public void run() {
        FragmentDeviceListV3.hideLoading(encryptionSetListenerV2.encryptionClickListenerV2.deviceListCallback.fragment);
        ToastHelper.showShortResource(FragmentDeviceListV3.getEncryptionErrToastContextV2(encryptionSetListenerV2.encryptionClickListenerV2.deviceListCallback.fragment), R.string.set_fail);
    }
}
