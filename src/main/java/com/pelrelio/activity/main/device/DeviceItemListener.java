/*
 * Contract between device list rows and their host: each method reports one user action on a card.
 * The argument identifies what was acted on, which is the device model, a numeric camera id, a
 * DeviceFourGItem for the cloud actions, or the clicked view.
 */
package com.pelrelio.activity.main.device;

import android.view.View;

import com.pelrelio.model.MdXmDevice;

public interface DeviceItemListener {
    void onAddDeviceClick();
    void onPlayClick(MdXmDevice device);
    void onSettingClick(MdXmDevice device);
    /**
     * Takes a page index rather than a device, so implementers must map the index to a device
     * themselves.
     */
    void onPageChanged(int position);
    void onShareClick(MdXmDevice device);
    void onDeleteClick(int cameraId);
    void onAlarmClick(MdXmDevice device);
    void onResetClick(MdXmDevice device);
    void onLedSettingClick(MdXmDevice device, boolean enabled);
    void onLedTimerClick(MdXmDevice device);
    void onLedInductionClick(MdXmDevice device);
    void onLedOpenClick(MdXmDevice device);
    void onLedCloseClick(MdXmDevice device);
    void on4GClick(MdXmDevice device);
    void onPanoramaClick(MdXmDevice device);
    void onSchedulerClick(MdXmDevice device);
    void onValueAddUpdateClick(MdXmDevice device);
    void onValueAddClick(int cameraId);
    void onOpenCloudSetting(int cameraId);
    void onOfflineCloudClick(DeviceFourGItem item);
    void onCloudPurchase(DeviceFourGItem item);
    void onCloudRedirect(DeviceFourGItem item);
    void onCloudRedirectRepeated(DeviceFourGItem item);
    void onAnotherServerClick(View view);
    void onLongClick(MdXmDevice device);
}
