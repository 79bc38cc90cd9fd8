/*
 * Failure path for the same callback chain as RefreshDeviceRunnable: it dismisses the fragment's
 * loading and shows a short set_fail toast, leaving the encryption-tip flag unchanged.
 */
package com.pelrelio.activity.main.device;

import com.pelrelio.R;
import com.nordaren.utils.ToastHelper;

public class SetFailRunnable implements Runnable {
    public final EncryptionCallback callback;

    public SetFailRunnable(EncryptionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        FragmentDeviceListV3.dismissLoading(callback.clickListener.confirmListener.fragment);
        ToastHelper.showShortResource(FragmentDeviceListV3.getSessionContext(callback.clickListener.confirmListener.fragment),
                R.string.set_fail);
    }
}
