package com.pelrelio.activity.more;

import android.os.Bundle;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;

/**
 * Other settings: the permission settings page.
 */
public class ActivityOtherSettings extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_settings);
        setBarTitleFromRes(R.string.more_other_settings);
        bindClickListener(R.id.vPermissionSettingLayout);
    }

    @Override
    public void onViewClicked(int id) {
        if (id == R.id.vPermissionSettingLayout) {
            startActivity(new android.content.Intent(this, ActivityPermissionSettings.class));
            // The transition is applied right after startActivity, so it affects this launch.
            applyEnterTransition();
        }
    }
}
