package com.pelrelio.activity.more;

import android.os.Bundle;
import android.widget.CompoundButton;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;

import ads.AdPrefs;

/**
 * App settings: the switch that turns the ads off for this user, which BizAdManager reads.
 */
public class ActivityAppSetting extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_setting);
        setBarTitleFromRes(R.string.app_setting);
        CompoundButton adSwitch = (CompoundButton) findViewById(R.id.vAdClosedSwitch);
        // The saved state is shown before the listener is attached, so this initial setChecked
        // does not write it back.
        adSwitch.setChecked(AdPrefs.isAdUserClosed(this));
        // Each toggle is saved at once; there is no separate save step.
        adSwitch.setOnCheckedChangeListener((button, checked) -> AdPrefs.setAdUserClosed(this, checked));
    }
}
