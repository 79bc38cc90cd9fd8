/*
 * Fragment that declares no members beyond those BaseFragment supplies.
 */
package com.pelrelio.activity.addDevice.iot_bind;

import com.pelrelio.base.BaseFragment;

public class BindApSelectFragment extends BaseFragment {


}
