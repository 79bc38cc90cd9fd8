/*
 * Receives the result of a camera delete request for one list position. An error dismisses the
 * loading indicator, logs the code and shows a failure toast unless the host activity handles it.
 * On success it removes the row on the UI thread, clears the camera's stored record and cached
 * device data, tells the status helper the camera was reset, and dismisses the loading indicator.
 */
package com.pelrelio.activity.main.device;

import com.pelrelio.R;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.ToastHelper;

import debuglog.DebugLogger;

public class DeleteCameraListener implements OnXmSimpleListener {
    public final FragmentDeviceListV3 fragment;
    public final int position;
    public final String cameraId;
    public final XmDevice device;

    public DeleteCameraListener(FragmentDeviceListV3 fragment, int position, String cameraId, XmDevice device) {
        this.fragment = fragment;
        this.position = position;
        this.cameraId = cameraId;
        this.device = device;
    }

    @Override
    public void onErr(XmErrInfo xmErrInfo) {
        FragmentDeviceListV3.getCameraDeleteLoadingActivity(fragment).dismissLoading();
        DebugLogger.debug("err:" + xmErrInfo.errCode);

        DebugLogger.logWithTag("FragmentDeviceListV3", "xmDeleteDevice onErr info.errCode: "+xmErrInfo.errCode);
        // handleRequestError returning true means the activity already reacted, so the generic
        // toast appears only when it returns false.
        if(!FragmentDeviceListV3.getCameraDeleteActivity(fragment).handleRequestError(xmErrInfo.errId,xmErrInfo.errCode)){
            ToastHelper.showShortResource(FragmentDeviceListV3.getCameraDeleteContext(fragment), R.string.delete_camera_failed);
        }
    }

    @Override
    public void onSuc() {
        DebugLogger.debug("===onSuc===");
        // Only the row removal is posted to the UI thread; the record and cache clearing below run
        // at once on the calling thread, so they can finish before the row disappears.
        FragmentDeviceListV3.getCameraDeleteHost(fragment).runOnUiThread(new DeleteCameraUiTask(this));
        FragmentDeviceListV3.clearCameraRecord(fragment, position, cameraId);
        FragmentDeviceListV3.clearDeviceCache(fragment, position, device.getmUuid());
        if (FragmentDeviceListV3.getDeviceStatusHelper(fragment) != null) {
            FragmentDeviceListV3.getDeviceStatusHelper(fragment).onCameraReset(position);
        }
        FragmentDeviceListV3.getCameraDeleteLoadingSuccess(fragment).dismissLoading();
    }
}
