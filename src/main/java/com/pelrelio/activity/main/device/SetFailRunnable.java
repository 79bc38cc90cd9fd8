package com.pelrelio.activity.main.device;

import com.pelrelio.R;
import com.nordaren.utils.ToastHelper;

/**
 * Posted when an encryption setting fails; it hides loading before showing the failure toast.
 */
public class SetFailRunnable implements Runnable {
    public final EncryptionCallback callback;

    public SetFailRunnable(EncryptionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        FragmentDeviceListV3.dismissLoading(callback.outerListener.confirmListener.fragment);
        ToastHelper.showShortResource(FragmentDeviceListV3.getSessionContext(callback.outerListener.confirmListener.fragment),
                R.string.set_fail);
    }
}
