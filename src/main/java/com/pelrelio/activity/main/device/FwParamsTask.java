/*
 * Runnable that requests firmware parameters for the camera at index through the fragment's info
 * manager, with FwParamsListener handling the reply.
 */
package com.pelrelio.activity.main.device;

public class FwParamsTask implements Runnable {

    public final FragmentDeviceListV3 fragment;
    public final int index;

    public FwParamsTask(FragmentDeviceListV3 fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public void run() {
        FragmentDeviceListV3.getFwParamsXmSystem(fragment).xmGetInfoManager(index).xmGetFwParams(new FwParamsListener(this));
    }
}
