package com.pelrelio.activity.main.device;

import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmLampControl;
import com.nordaren.core.sysInterface.OnXmListener;

/**
 * Result of reading a LAN camera's lamp parameters: the LED mode goes into the device's list item
 * and the list is redrawn either way.
 */
public class LedModeQueryListener implements OnXmListener<XmLampControl> {
    public final FragmentDeviceListV3 fragment;
    public final XmDevice device;
    public final DeviceFourGItem item;

    public LedModeQueryListener(FragmentDeviceListV3 fragment, XmDevice device, DeviceFourGItem item) {
        this.fragment = fragment;
        this.device = device;
        this.item = item;
    }

    @Override
    public void onSuc(XmLampControl control) {
        // Parameter 1 of the lamp control is stored in the item's cachedCameraId.
        item.cachedCameraId = control.getValue(1);
        // The redraw goes through the fragment's handler as message 113 rather than touching views
        // from this callback.
        FragmentDeviceListV3.messageHandlerOf(fragment).sendEmptyMessage(113);
    }

    @Override
    public void onErr(XmErrInfo info) {
        // The list is redrawn on failure too, with the item's previous value.
        FragmentDeviceListV3.messageHandlerOf(fragment).sendEmptyMessage(113);
    }
}
