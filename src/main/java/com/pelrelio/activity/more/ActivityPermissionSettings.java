package com.pelrelio.activity.more;

import android.os.Bundle;

import com.pelrelio.R;
import com.pelrelio.activity.interaction.SettingsIntentUtil;
import com.pelrelio.base.BaseActivity;

/**
 * Permission settings reached from the about page: opens the system page of the app's
 * notification permission.
 */
public class ActivityPermissionSettings extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_settings);
        setBarTitleFromRes(R.string.more_permission_settings);
        bindClickListener(R.id.vNotificationSetting);
    }

    @Override
    public void onViewClicked(int id) {
        if (id == R.id.vNotificationSetting) {
            // Nothing is awaited or read back; the setting is changed on the system page.
            SettingsIntentUtil.openAppNotificationSettings(this);
        }
    }
}
