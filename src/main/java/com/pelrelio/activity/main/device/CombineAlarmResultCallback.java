/*
 * Receives the result of the combined alarm setting screen opened from CameraVersionCallback.
 */
package com.pelrelio.activity.main.device;

import android.content.Intent;

import com.pelrelio.activity.interaction.result.EnumResult;
import com.pelrelio.base.BaseActivity;

public class CombineAlarmResultCallback implements BaseActivity.ActivityResultListener {
    public final CameraVersionCallback cameraVersion;

    public CombineAlarmResultCallback(CameraVersionCallback cameraVersionCallback) {
        this.cameraVersion = cameraVersionCallback;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Data is read only when the result code equals RESULT_SETTING_COMBINE_ALARM's ordinal and
        // data is non-null; the isOpen flag defaults to false when absent.
        if (resultCode == EnumResult.RESULT_SETTING_COMBINE_ALARM.ordinal() && data != null) {
            data.getBooleanExtra("isOpen", false);
        }
    }
}
