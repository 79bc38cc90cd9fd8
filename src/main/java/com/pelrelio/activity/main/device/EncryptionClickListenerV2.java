/*
 * Dialog OK handler that shows loading and sends an encryption setting of level 1 and type 0, with
 * two empty strings, to the camera at cameraId.
 */
package com.pelrelio.activity.main.device;

import com.pelrelio.widget.dialog.DialogOkListener;
import com.nordaren.core.model.XmEncryption;

public class EncryptionClickListenerV2 implements DialogOkListener {

    public final DeviceListCallback deviceListCallback;
    public final int cameraId;

    public EncryptionClickListenerV2(DeviceListCallback deviceListCallback, int cameraId) {
        this.deviceListCallback = deviceListCallback;
        this.cameraId = cameraId;
    }

    @Override
    public void onClick() {
        FragmentDeviceListV3.getEncryptionActivityV2(deviceListCallback.fragment).showLoading();
        XmEncryption encryption = new XmEncryption();
        encryption.setLevel(1);
        encryption.setType(0);
        // The reply goes to EncryptionSetListenerV2, which moves both outcomes onto the UI thread
        // before touching views.
        FragmentDeviceListV3.getEncryptionXmSystemV2(deviceListCallback.fragment).xmGetInfoManager(cameraId).xmSetEncryptionInfo(encryption, "", "", new EncryptionSetListenerV2(this));
    }
}
