/*
 * Shows the smart switch layout in onCreate and does nothing else.
 */
package com.pelrelio.activity.iot;

import android.os.Bundle;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;

public class IotSmartSweitchControl extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iot_smart_sweitch_control);
    }
}
