/*
 * Dialog OK handler that sends an encryption setting to one camera. It is built either from a
 * device list callback and a camera id, or from a confirm click listener. Each path shows loading
 * and sends an XmEncryption with level 1 and type 0 along with two empty strings; only the camera
 * lookup and the result callback differ.
 */
package com.pelrelio.activity.main.device;

import com.pelrelio.widget.dialog.DialogOkListener;
import com.nordaren.core.model.XmEncryption;

public class EncryptionClickListener implements DialogOkListener {

    public final DeviceListCallback deviceListCallback;
    public final int cameraId;
    public final ConfirmClickListener confirmListener;

    /**
     * Callback form: confirmListener stays null, so onClick takes the second path.
     */
    public EncryptionClickListener(DeviceListCallback deviceListCallback, int cameraId) {
        this.deviceListCallback = deviceListCallback;
        this.cameraId = cameraId;
        this.confirmListener = null;
    }

    /**
     * Confirm form: deviceListCallback is null and cameraId is 0, so the camera comes from the
     * confirm listener's position instead.
     */
    public EncryptionClickListener(ConfirmClickListener confirmListener) {
        this.deviceListCallback = null;
        this.cameraId = 0;
        this.confirmListener = confirmListener;
    }

    @Override
    public void onClick() {
        if (confirmListener != null) {
            FragmentDeviceListV3.getLoadingActivity(confirmListener.fragment).showLoading();
            XmEncryption xmEncryption = new XmEncryption();
            xmEncryption.setLevel(1);
            xmEncryption.setType(0);
            FragmentDeviceListV3.getEncryptXmSystem(confirmListener.fragment).xmGetInfoManager(confirmListener.position).xmSetEncryptionInfo(xmEncryption, "", "", new EncryptionCallback(this));
            // The return keeps this path out of the code below, which dereferences
            // deviceListCallback, null in this form.
            return;
        }
        FragmentDeviceListV3.getEncryptionActivity(deviceListCallback.fragment).showLoading();
        XmEncryption encryption = new XmEncryption();
        encryption.setLevel(1);
        encryption.setType(0);
        FragmentDeviceListV3.getEncryptionXmSystem(deviceListCallback.fragment).xmGetInfoManager(cameraId).xmSetEncryptionInfo(encryption, "", "", new EncryptionSetListener(this));
    }
}
