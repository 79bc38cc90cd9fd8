/*
 * Shows the device settings layout, but finishes right away without showing it when xmSystem
 * returns no current account.
 */
package com.pelrelio.activity.basestation;

import android.os.Bundle;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;

public class ActivitySettingLowpower extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (xmSystem.xmGetCurAccount() == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_device_setting);
    }
}
