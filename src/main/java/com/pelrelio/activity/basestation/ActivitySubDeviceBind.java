/*
 * Deprecated activity that declares nothing beyond what BaseActivity provides.
 */
package com.pelrelio.activity.basestation;

import com.pelrelio.base.BaseActivity;

@Deprecated
public class ActivitySubDeviceBind extends BaseActivity {
}
