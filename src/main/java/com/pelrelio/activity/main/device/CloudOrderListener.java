/*
 * Handles the cloud order reply for a camera and picks which screen to open, or retries after a
 * failure. On success it dismisses loading and passes the camera id either to the cloud page
 * (request code 102) or to the purchase page with a guide flag (request code 101). On error it
 * checks a retry counter kept on the fragment and reposts a support check through the fragment's
 * handler until the counter reaches 2.
 */
package com.pelrelio.activity.main.device;

import android.content.Intent;

import com.pelrelio.R;
import com.pelrelio.activity.device.DevCloudActivity;
import com.pelrelio.activity.more.ActivityCloudStoragePurchase;
import com.nordaren.core.model.XmCloudeOrderInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.StringUtils;
import com.nordaren.utils.ToastHelper;

import debuglog.DebugLogger;
import transition.ActivityTransitionHelper;

public class CloudOrderListener implements OnXmListener<XmCloudeOrderInfo> {

    public final CloudSupportListener cloudSupportListener;

    public CloudOrderListener(CloudSupportListener cloudSupportListener) {
        this.cloudSupportListener = cloudSupportListener;
    }

    @Override
    public void onSuc(XmCloudeOrderInfo info) {
        FragmentDeviceListV3.getCloudOrderActivity(cloudSupportListener.fragment).dismissLoading();
        // A nonzero provider id goes straight to the cloud page, and zero falls through to the
        // order stored locally.
        if (info.getCloud_provider_id() != 0) {
            Intent intent = new Intent(cloudSupportListener.fragment.getActivity(), DevCloudActivity.class);
            intent.putExtra("device_camera_id", cloudSupportListener.cameraId);
            cloudSupportListener.fragment.startActivityForResult(intent, 102);
            ActivityTransitionHelper.overrideOpenTransition(cloudSupportListener.fragment.getActivity());
        } else {
            // With provider id zero, the stored order string from the camera's info manager
            // decides: empty means no order is known, so the purchase page opens with the guide.
            boolean hasSpOrder = StringUtils.isNotEmpty(FragmentDeviceListV3.getSpOrderXmSystem(cloudSupportListener.fragment).xmGetInfoManager(cloudSupportListener.cameraId).xmGetCloudOrderFromSp());
            if (!hasSpOrder) {
                DebugLogger.debug("==============NeedGuideTag==================");
                Intent intent = new Intent(cloudSupportListener.fragment.getActivity(), ActivityCloudStoragePurchase.class);
                intent.putExtra("device_camera_id", cloudSupportListener.cameraId);
                intent.putExtra("needGuide", true);
                cloudSupportListener.fragment.startActivityForResult(intent, 101);

                // The fragment is told the guide opened only after the activity starts and before
                // the transition is overridden.
                FragmentDeviceListV3.onCloudGuideOpened(cloudSupportListener.fragment, cloudSupportListener.cameraId);
                ActivityTransitionHelper.overrideOpenTransition(cloudSupportListener.fragment.getActivity());

            } else {
                Intent intent = new Intent(cloudSupportListener.fragment.getActivity(), DevCloudActivity.class);
                intent.putExtra("device_camera_id", cloudSupportListener.cameraId);
                cloudSupportListener.fragment.startActivityForResult(intent, 102);
                ActivityTransitionHelper.overrideOpenTransition(cloudSupportListener.fragment.getActivity());
            }
        }
    }

    @Override
    public void onErr(XmErrInfo info) {
        // Starting from a counter of 0, the first error sets it to 1 and retries after 500 ms, and
        // the second sets it to 2 and retries. The third sees 2, resets and reports, so each round
        // gets at most two retries.
        int counter = FragmentDeviceListV3.getCloudOrderRetryCount(cloudSupportListener.fragment);
        if (counter < 2) {
            FragmentDeviceListV3.incrementCloudOrderRetryCount(cloudSupportListener.fragment);
            FragmentDeviceListV3.getHandler(cloudSupportListener.fragment).postDelayed(new CloudOrderRetryTask(this),500);
        } else {
            // The counter is reset before reporting, so the next round starts fresh.
            FragmentDeviceListV3.setCloudOrderRetryCount(cloudSupportListener.fragment, 0);
            FragmentDeviceListV3.getCloudOrderErrActivity(cloudSupportListener.fragment).dismissLoading();
            FragmentDeviceListV3.getCloudOrderErrHandler(cloudSupportListener.fragment).handleRequestError(info.errId, info.errCode);
            ToastHelper.showShortResource(FragmentDeviceListV3.getCloudOrderToastContext(cloudSupportListener.fragment), R.string.connect_timeout);
        }
    }
}
