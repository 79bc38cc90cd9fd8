/*
 * Delayed task that reissues the LED parameters request for the parent's camera id, passing the
 * parent's listener so every retry shares one counter.
 */
package com.pelrelio.activity.main.device;

public class LedCommonParamsRetry implements Runnable {
    public final LedCommonParamsListener parent;

    public LedCommonParamsRetry(LedCommonParamsListener parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        FragmentDeviceListV3.getLedXmSystem(parent.fragment).xmGetInfoManager(parent.device.getmCameraId()).xmGetIPCledCommomparas(parent.listener);
    }
}
