/*
 * Shows a network configuration tip screen whose next button opens the wired tip screen with
 * request code 200. If that screen returns 101, this one passes 101 up and closes, so the whole
 * wired flow ends in one step.
 */
package com.pelrelio.activity.addDevice.addbywired;

import android.content.Intent;
import android.os.Bundle;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;

@Deprecated
public class AddDeviceByWiredStepTipActivity extends BaseActivity {

    private void initView() {
        setBarTitleRes(R.string.network_configuration);
        bindClickListener(R.id.btn_bar_back);
        bindClickListener(R.id.btn_next);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device_by_wired_step_tip);
        initView();
    }

    /**
     * This receives the ids registered through bindClickListener in initView. Other ids are
     * ignored.
     */
    @Override
    public void onViewClicked(int viewId) {
        if (viewId == R.id.btn_bar_back) {
            onBackPressed();
        } else if (viewId == R.id.btn_next) {
            Intent intent = new Intent(AddDeviceByWiredStepTipActivity.this, AddDeviceByWiredTipActivity.class);
            startActivityForResult(intent, 200);
            applyEnterTransition();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the request code and 101 must match. Any other result leaves this screen open for
        // another try.
        if (requestCode == 200 && resultCode== 101) {
            setResult(101);
            onBackPressed();
        }
    }
}
