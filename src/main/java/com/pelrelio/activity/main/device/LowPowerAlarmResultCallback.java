/*
 * Result listener that CameraVersionCallback passes to BizActivityUtil.startLowpowerAlarmSetting.
 * Its handler takes no action on the returned request code, result code or intent.
 */
package com.pelrelio.activity.main.device;

import android.content.Intent;

import com.pelrelio.base.BaseActivity;

public class LowPowerAlarmResultCallback implements BaseActivity.ActivityResultListener {
    public final CameraVersionCallback cameraVersion;

    public LowPowerAlarmResultCallback(CameraVersionCallback cameraVersionCallback) {
        this.cameraVersion = cameraVersionCallback;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {

    }
}
