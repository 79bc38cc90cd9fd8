/*
 * Receives a device's LED control parameters, stores value index 1 in the list item's
 * cachedCameraId, and sends message 113 to the fragment's handler. Errors also send 113 and, while
 * retries remain, schedule a LedCommonParamsRetry one second later that repeats the request.
 */
package com.pelrelio.activity.main.device;

import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmLampControl;
import com.nordaren.core.sysInterface.OnXmListener;

import logging.Logger2;

public class LedCommonParamsListener implements OnXmListener<XmLampControl> {
    public final FragmentDeviceListV3 fragment;
    public final XmDevice device;
    public final DeviceFourGItem item;
    public OnXmListener listener;
    public int retryCount;

    public LedCommonParamsListener(FragmentDeviceListV3 fragment, XmDevice device, DeviceFourGItem item) {
        this.fragment = fragment;
        this.device = device;
        this.item = item;
        // Post-decrement in onErr: errors seen at counts 3, 2 and 1 each schedule a retry, and the
        // fourth error stops, so there are at most four requests.
        retryCount = 3;
        // The retry passes this same object back, so retryCount carries across attempts.
        listener = this;
    }

    @Override
    public void onSuc(XmLampControl xmLampControl) {
        Logger2.log("FragmentDeviceListV3", "xmGetIPCledCommomparas mLedCtrlMode:" + xmLampControl.getValue(1));
        item.cachedCameraId = xmLampControl.getValue(1);
        FragmentDeviceListV3.getHandler2(fragment).sendEmptyMessage(113);
    }

    @Override
    public void onErr(XmErrInfo xmErrInfo) {
        Logger2.log("FragmentDeviceListV3", "xmGetIPCledCommomparas onErr:" + xmErrInfo.errCode);
        FragmentDeviceListV3.getHandler2(fragment).sendEmptyMessage(113);
        if (retryCount-- > 0) {
            FragmentDeviceListV3.getRetryHandler(fragment).postDelayed(new LedCommonParamsRetry(this), 1000);
        }
    }
}
