/*
 * Declares an activity that extends BaseActivity and adds no behaviour of its own.
 */
package com.pelrelio.activity.device;

import com.pelrelio.base.BaseActivity;

public class DevBaseStationChannelSetActivity extends BaseActivity {
}
