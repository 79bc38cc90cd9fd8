package com.pelrelio.activity.main.device;

import com.pelrelio.widget.dialog.DialogOkListener;
import com.nordaren.core.model.XmEncryption;

/**
 * OK on the encryption prompt: sends a fixed encryption setting to the camera, then opens the
 * device if that works.
 */
public class EncryptionClickListener implements DialogOkListener {

    public final DeviceListCallback deviceListCallback;
    public final int cameraId;

    public EncryptionClickListener(DeviceListCallback deviceListCallback, int cameraId) {
        this.deviceListCallback = deviceListCallback;
        this.cameraId = cameraId;
    }

    @Override
    public void onClick() {
        // The loading is shown before the request; both result tasks hide it again.
        FragmentDeviceListV3.getEncryptionActivity(deviceListCallback.fragment).showLoading();
        XmEncryption encryption = new XmEncryption();
        encryption.setLevel(1);
        encryption.setType(0);
        // The two strings are passed empty and the result is handled in EncryptionSetListener.
        FragmentDeviceListV3.getEncryptionXmSystem(deviceListCallback.fragment).xmGetInfoManager(cameraId).xmSetEncryptionInfo(encryption, "", "", new EncryptionSetListener(this));
    }
}
