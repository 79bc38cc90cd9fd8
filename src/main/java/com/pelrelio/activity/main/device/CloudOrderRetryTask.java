/*
 * Delayed retry posted by CloudOrderListener after an order error; it runs the fragment's cloud
 * support check again with the same fragment and camera id.
 */
package com.pelrelio.activity.main.device;

public class CloudOrderRetryTask implements Runnable {

    public final CloudOrderListener cloudOrderListener;

    public CloudOrderRetryTask(CloudOrderListener cloudOrderListener) {
        this.cloudOrderListener = cloudOrderListener;
    }

    @Override
    public void run() {
        FragmentDeviceListV3.checkCloudSupport(cloudOrderListener.cloudSupportListener.fragment,cloudOrderListener.cloudSupportListener.cameraId);
    }
}
