package com.pelrelio.activity.main.device;

import com.pelrelio.widget.dialog.DialogOkListener;
import com.nordaren.core.model.XmEncryption;

public class EncryptionClickListener implements DialogOkListener {
    public final ConfirmClickListener confirmListener;

    public EncryptionClickListener(ConfirmClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onClick() {
        // The loading indicator is shown before the request is sent, so it covers the whole round
        // trip.
        FragmentDeviceListV3.getLoadingActivity(confirmListener.fragment).showLoading();
        XmEncryption xmEncryption = new XmEncryption();
        xmEncryption.setLevel(1);
        xmEncryption.setType(0);
        // The device is looked up by confirmListener.position. That position must still point to
        // the same list entry when OK is pressed.
        FragmentDeviceListV3.getEncryptXmSystem(confirmListener.fragment).xmGetInfoManager(confirmListener.position).xmSetEncryptionInfo(xmEncryption, "", "", new EncryptionCallback(this));
    }
}
