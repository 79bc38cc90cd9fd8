/*
 * Last step of the cloud-status chain. It receives the camera's cloud order info and either passes
 * it to the timeline fragment or, for a matching device with no order, marks cloud loading done
 * and posts a sign-colour change. It then releases the fragment's lock. Both callbacks release the
 * lock.
 */
package com.pelrelio.activity.play;

import com.nordaren.core.model.XmCloudeOrderInfo;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;

import logging.Logger2;

public class CloudOrderListener implements OnXmListener<XmCloudeOrderInfo> {

    /**
     * Gives access to the fragment through recordModeListener.versionListener.timeline.
     */
    public final RecordModeListener recordModeListener;

    public CloudOrderListener(RecordModeListener recordModeListener) {
        this.recordModeListener = recordModeListener;
    }

    @Override
    public void onSuc(XmCloudeOrderInfo xmCloudeOrderInfo) {
        int cloudProviderId = xmCloudeOrderInfo.getCloud_provider_id();

        Logger2.d("AAAAAEEEEEE", "TESTcloud XmCloudeOrderInfo:" + xmCloudeOrderInfo.getCloud_provider_id() + "," + xmCloudeOrderInfo.getOrder_start_time() + "," + xmCloudeOrderInfo.getOrder_end_time());

        // A nonzero provider id goes straight to showCloudOrderInfo, and zero falls to the device
        // check. Example: provider 0, owner type 0 and start time -1 post the colour task, while
        // provider 0 with owner type 1 changes nothing.
        if (cloudProviderId != 0) {
            XmTimeLineFragment.showCloudOrderInfo(recordModeListener.versionListener.timeline, xmCloudeOrderInfo);
        } else {
            XmDevice device = XmTimeLineFragment.getDeviceManager(recordModeListener.versionListener.timeline)
                    .xmFindDevice(XmTimeLineFragment.getCameraId(recordModeListener.versionListener.timeline));
            if (device != null && device.getmOwnerType() == 0 && xmCloudeOrderInfo.getOrder_start_time() == -1) {
                XmTimeLineFragment.setCloudLoaded(recordModeListener.versionListener.timeline, true);
                XmTimeLineFragment.setWaitingToday(recordModeListener.versionListener.timeline, false);
                XmTimeLineFragment.getHandler10(recordModeListener.versionListener.timeline).post(
                        new CloudOrderSignColorTask(this));
            }
        }

        // Released whichever branch ran, including when the device lookup returned null.
        recordModeListener.versionListener.timeline.lock.release();
    }

    @Override
    public void onErr(XmErrInfo xmErrInfo) {
        long errCode = xmErrInfo.errCode;
        recordModeListener.versionListener.timeline.lock.release();
    }
}
