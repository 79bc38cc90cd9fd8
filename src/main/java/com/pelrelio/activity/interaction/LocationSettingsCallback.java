/*
 * Callback for the location settings page: location turned on, or still off.
 */
package com.pelrelio.activity.interaction;

/**
 *   打开位置设置页面的回调
 */
public interface LocationSettingsCallback {
    void onLocationEnabled();
    void onClose();
}
