/*
 * Deprecated activity with no members of its own; all its behaviour comes from BaseActivity.
 */
package com.pelrelio.activity.addDevice.station_bind;

import com.pelrelio.base.BaseActivity;

@Deprecated
public class ActivitySearchSubDevice extends BaseActivity {
}
