/*
 * An empty deprecated activity with only BaseActivity's inherited behavior.
 */
package com.pelrelio.activity.device;

import com.pelrelio.base.BaseActivity;

@Deprecated
public class DeviceBaseStationSettingActivity extends BaseActivity {
}
