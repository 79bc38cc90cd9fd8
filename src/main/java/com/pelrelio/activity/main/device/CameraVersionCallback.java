/*
 * Picks which alarm-setting screen to open for a device once its firmware version string arrives,
 * after TfCardCallback has fetched the TF card list. Low-power devices go to the low-power alarm
 * setting. PIR-capable devices on a version that passes the combined-alarm check get the combined
 * alarm screen. Otherwise the alarm type setting activity opens when the version meets
 * Version_MinCloudIPCVersion6 or when the TF card list is not empty, and a toast appears when
 * neither holds. Both outcomes first clear the loading indicator.
 */
package com.pelrelio.activity.main.device;

import android.content.Intent;

import com.pelrelio.R;
import com.pelrelio.activity.device.DeviceAlarmTypeSettingActivity;
import com.pelrelio.activity.interaction.BizActivityUtil;
import com.pelrelio.base.BaseActivity;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmVersionFeature;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.ToastHelper;

import java.util.List;

import app.camera.params.CameraIdParams;

import app.util.VersionCheckUtil;

import debuglog.DebugLogger;

public class CameraVersionCallback implements OnXmListener<String> {
    public final TfCardCallback tfCard;
    /**
     * TF card list handed over by TfCardCallback; onSuc only checks whether it is empty, as the
     * last fallback.
     */
    public final List cards;

    public CameraVersionCallback(TfCardCallback tfCardCallback, List list) {
        this.tfCard = tfCardCallback;
        this.cards = list;
    }

    @Override
    public void onSuc(String str) {
        // Loading is dismissed before branching, so every path, including the toast-only one,
        // leaves no spinner behind.
        FragmentDeviceListV3.getBaseActivity11(this.tfCard.callback.fragment).dismissLoading();
        if (this.tfCard.device.getDevInfo().isLowPowerDevice()) {
            int cameraId = this.tfCard.device.getDevInfo().getmCameraId();
            CameraIdParams params = new CameraIdParams(cameraId);
            // Low-power devices return here without any PIR or version checks.
            BizActivityUtil.startLowpowerAlarmSetting(FragmentDeviceListV3.getBaseActivity15(this.tfCard.callback.fragment), params, new LowPowerAlarmResultCallback(this));
            return;
        }
        DebugLogger.log("FragmentDeviceListV3", "onSuc: xmCheckFeature 7");
        boolean isSupport = FragmentDeviceListV3.getXmSystem32(this.tfCard.callback.fragment).xmCheckFeature(XmFeatureAction.Feature_PIR, this.tfCard.device.getDevInfo().getmCameraId());
        // The version string str is compared against the versionCallCombineAlarm threshold; both
        // this and PIR support must hold for the combined screen.
        boolean isVersionPass = VersionCheckUtil.isCallCombineAlarmSupported(VersionCheckUtil.versionCallCombineAlarm, str);
        if (isSupport && isVersionPass) {
            int cameraId = this.tfCard.device.getDevInfo().getmCameraId();
            CameraIdParams params = new CameraIdParams(cameraId);
            BizActivityUtil.startCombineAlarmSetting(FragmentDeviceListV3.getBaseActivity24(this.tfCard.callback.fragment), params, new CombineAlarmResultCallback(this));
        } else if (FragmentDeviceListV3.getXmSystem62(this.tfCard.callback.fragment).xmGetInfoManager(this.tfCard.device.getDevInfo().getmCameraId()).xmIsValidVersionFeature(XmVersionFeature.Version_MinCloudIPCVersion6, str)) {
            Intent intent = new Intent(this.tfCard.callback.fragment.getActivity(), DeviceAlarmTypeSettingActivity.class);
            intent.putExtra("device_camera_id", this.tfCard.device.getDevInfo().getmCameraId());
            ((BaseActivity) this.tfCard.callback.fragment.getActivity()).startActivity(intent);
            ((BaseActivity) this.tfCard.callback.fragment.getActivity()).applyEnterTransition();
        } else if (this.cards.isEmpty()) {
            ToastHelper.showShortResource(FragmentDeviceListV3.getBaseActivity30(this.tfCard.callback.fragment), R.string.start_alert_failed);
        } else {
            Intent intent = new Intent(this.tfCard.callback.fragment.getActivity(), DeviceAlarmTypeSettingActivity.class);
            intent.putExtra("device_camera_id", this.tfCard.device.getDevInfo().getmCameraId());
            ((BaseActivity) this.tfCard.callback.fragment.getActivity()).startActivity(intent);
            ((BaseActivity) this.tfCard.callback.fragment.getActivity()).applyEnterTransition();
        }
    }

    @Override
    public void onErr(XmErrInfo xmErrInfo) {
        // A failed version query clears loading and shows connect_timeout, whatever the error's
        // details.
        FragmentDeviceListV3.getHostActivity70(this.tfCard.callback.fragment).dismissLoading();
        ToastHelper.showShortResource(FragmentDeviceListV3.getBaseActivity8(this.tfCard.callback.fragment), R.string.connect_timeout);
    }
}
