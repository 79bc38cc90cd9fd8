/*
 * UI-thread task run after the encryption setting fails. It hides the fragment's loading indicator
 * and shows a set-failure toast, reaching the fragment through the set listener, its click
 * listener and that listener's device list callback.
 */
package com.pelrelio.activity.main.device;

import com.pelrelio.R;
import com.nordaren.utils.ToastHelper;

public class EncryptionErrToastTask implements Runnable {

    public final EncryptionSetListener encryptionSetListener;

    public EncryptionErrToastTask(EncryptionSetListener encryptionSetListener) {
        this.encryptionSetListener = encryptionSetListener;
    }

    @Override
    public void run() {
        FragmentDeviceListV3.hideLoading(encryptionSetListener.encryptionClickListener.deviceListCallback.fragment);
        ToastHelper.showShortResource(FragmentDeviceListV3.getEncryptionErrToastContext(encryptionSetListener.encryptionClickListener.deviceListCallback.fragment), R.string.set_fail);
    }
}
