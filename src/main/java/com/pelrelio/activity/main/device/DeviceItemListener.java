package com.pelrelio.activity.main.device;

import android.view.View;

import com.pelrelio.model.MdXmDevice;

/**
 * Callbacks from device list rows and tabs to the hosting screen. Most pass the MdXmDevice of the
 * row acted on.
 */
public interface DeviceItemListener {
    void onAddDeviceClick();
    void onPlayClick(MdXmDevice device);
    void onSettingClick(MdXmDevice device);
    void onPageChanged(int position);
    void onShareClick(MdXmDevice device);
    void onDeleteClick(MdXmDevice device);
    void onAlarmSwitchClick(MdXmDevice device);
    void onLedSettingClick(MdXmDevice device);
    void onShowInfoClick(MdXmDevice device);
    void onCloudClick(MdXmDevice device);
    void onPanoramaClick(MdXmDevice device);
    void onSchedulerClick(MdXmDevice device);
    void onValueAddChanged(MdXmDevice device,boolean isOpen);

    /**
     * Item被移除
     * @param position item位置
     */
    void onItemRemoved(int position);

    /**
     * tab切换
     * @param position 切换到第 N 个tab
     */
    void onTabSelected(int position);

    void onFourGClick(MdXmDevice device);

    void onOfflineDeleteClick(MdXmDevice device);

    void onViewClick(View device);

    /**
     * 长按事件
     * @param device 设备
     */
    void onLongClick(MdXmDevice device);

    /**
     * Lifecycle hooks for DeviceFourGItem rows. They let the host start or stop per-row work as
     * views attach, bind, detach and are recycled.
     */
    void onViewAttached(DeviceFourGItem deviceFourGItem);

    void onViewRecycled(DeviceFourGItem deviceFourGItem);

    void onViewDetached(DeviceFourGItem deviceFourGItem);

    void onViewBound(DeviceFourGItem deviceFourGItem);
}
