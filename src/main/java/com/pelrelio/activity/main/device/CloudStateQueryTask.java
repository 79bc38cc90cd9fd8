package com.pelrelio.activity.main.device;

/**
 * Runs one camera's cloud order query off the UI thread.
 */
public class CloudStateQueryTask implements Runnable {
    public final FragmentDeviceListV3 fragment;
    public final int cameraId;

    public CloudStateQueryTask(FragmentDeviceListV3 fragment, int cameraId) {
        this.fragment = fragment;
        this.cameraId = cameraId;
    }

    @Override
    public void run() {
        // The task holds the fragment until it runs, and it runs on whatever thread executes it.
        fragment.refreshCloudOrderState(cameraId);
    }
}
