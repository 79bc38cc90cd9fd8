/*
 * Confirm button handler for a PwInfoDialog. It moves the app to the server that matches a
 * device's server code, then closes the dialog.
 */
package com.pelrelio.activity.main.device;

import com.pelrelio.widget.dialog.DialogOkListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.nordaren.core.sys.XmSysManager;

import app.netconfig.NetConfigManager;

public class PasswordConfirmClickListener implements DialogOkListener {
    public final DeviceListCallback callback;
    public final int cameraId;
    public final PwInfoDialog dialog;

    public PasswordConfirmClickListener(DeviceListCallback deviceListCallback, int i, PwInfoDialog pwInfoDialog) {
        this.callback = deviceListCallback;
        this.cameraId = i;
        this.dialog = pwInfoDialog;
    }

    @Override
    public void onClick() {
        // The device is looked up by camera id when the button is clicked, and NetConfigManager
        // maps its server code to a server.
        String server = NetConfigManager.getInstance().getServerByDeviceSID(XmSysManager.getInstance().xmFindDevice(this.cameraId).getmServerCode());
        FragmentDeviceListV3.relocateServer(this.callback.fragment, server);
        this.dialog.dismiss();
    }
}
