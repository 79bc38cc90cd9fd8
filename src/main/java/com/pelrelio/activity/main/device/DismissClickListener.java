/*
 * Cancel button handler for a PwInfoDialog; a click only dismisses that dialog and takes no
 * further action on the device list.
 */
package com.pelrelio.activity.main.device;

import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.PwInfoDialog;

public class DismissClickListener implements DialogCancelListener {
    public final PwInfoDialog dialog;
    public final DeviceListCallback callback;

    public DismissClickListener(DeviceListCallback deviceListCallback, PwInfoDialog pwInfoDialog) {
        this.callback = deviceListCallback;
        this.dialog = pwInfoDialog;
    }

    @Override
    public void onClick() {
        this.dialog.dismiss();
    }
}
