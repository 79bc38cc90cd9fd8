package com.pelrelio.activity.iot;

import com.pelrelio.activity.interaction.BizActivityUtil;
import com.pelrelio.activity.interaction.request.EnumRequest;
import com.pelrelio.activity.interaction.result.EnumResult;
import com.pelrelio.base.BaseActivity;

import app.camera.params.CameraInfoParams;

/**
 * Opens an IoT device's control screen, the lamp (type 1) or the smart socket (type 3), and hands
 * its result back to the listener.
 */
public class IotActivityLauncher {

    /**
     * Type 1 is the lamp. The device goes to the control screen as its Bundle, and the listener
     * gets that screen's result.
     */
    public static void openTypeOneDevice(BaseActivity activity, CameraInfoParams device, BaseActivity.ActivityResultListener listener) {
        BizActivityUtil.startActivityForResult(activity, EnumRequest.REQUEST_IOT_CONTROL, device.toBundle(), listener);
    }

    /**
     * Type 3 is the smart socket, reached with REQUEST_SMART_SOCKET instead of
     * REQUEST_IOT_CONTROL.
     */
    public static void openTypeThreeDevice(BaseActivity activity, CameraInfoParams device, BaseActivity.ActivityResultListener listener) {
        BizActivityUtil.startActivityForResult(activity, EnumRequest.REQUEST_SMART_SOCKET, device.toBundle(), listener);
    }

    /**
     * Compare a listener's resultCode with this value rather than with a literal number.
     */
    public static int getResultCode(EnumResult result) {
        return BizActivityUtil.ordinalOf(result);
    }
}
