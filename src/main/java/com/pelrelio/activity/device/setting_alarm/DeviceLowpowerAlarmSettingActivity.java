package com.pelrelio.activity.device.setting_alarm;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmLowpowerAlarmInfo;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.pelrelio.R;
import com.pelrelio.activity.interaction.result.EnumResult;
import com.pelrelio.base.BaseActivity;

import app.camera.params.CameraIdParams;

/**
 * Alarm setting of a low-power (PIR) camera: alarm push on or off and the PIR sensitivity level
 * 1 to 3, read from and written to the camera's switch alarm state. Leaving returns the confirmed
 * push state as "isOpen" with RESULT_SETTING_COMBINE_ALARM, like the combined alarm screen.
 */
public class DeviceLowpowerAlarmSettingActivity extends BaseActivity {

    public CameraIdParams cameraIdParams;
    public XmLowpowerAlarmInfo alarmInfo = new XmLowpowerAlarmInfo();
    public CheckBox pushSwitch;
    public RadioGroup levelGroup;
    /**
     * True while the controls are filled from the camera, so their change callbacks do not write
     * back.
     */
    public boolean loading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_lowpower_alarm_setting);
        cameraIdParams = new CameraIdParams(getIntent().getExtras());
        setBarTitleRes(R.string.alarm_type_setting);
        pushSwitch = findViewById(R.id.vPushSwitch);
        levelGroup = findViewById(R.id.vLevelGroup);
        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                applySettings();
            }
        });
        levelGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Every change, of the switch or the level, writes both values at once.
                applySettings();
            }
        });
        loadAlarmInfo();
    }

    public final int checkedLevel() {
        int id = levelGroup.getCheckedRadioButtonId();
        // No selection and level 1 both give 1.
        return id == R.id.vLevel3 ? 3 : id == R.id.vLevel2 ? 2 : 1;
    }

    public final void loadAlarmInfo() {
        showLoading();
        xmSystem.xmGetInfoManager(cameraIdParams.cameraId).xmGetSwitchAlarmState(new OnXmListener<XmAlarmInfo>() {
            @Override
            public void onSuc(final XmAlarmInfo info) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        alarmInfo = new XmLowpowerAlarmInfo(info);
                        // Any level other than 2 or 3 shows as level 1.
                        int level = alarmInfo.getPirSensitivityLevel();
                        loading = true;
                        // setChecked and check fire the listeners; loading makes applySettings
                        // ignore them.
                        pushSwitch.setChecked(alarmInfo.isPush());
                        levelGroup.check(level == 3 ? R.id.vLevel3 : level == 2 ? R.id.vLevel2 : R.id.vLevel1);
                        loading = false;
                    }
                });
            }

            @Override
            public void onErr(XmErrInfo err) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On a read error the controls keep their current state.
                        dismissLoading();
                    }
                });
            }
        });
    }

    public final void applySettings() {
        if (loading) {
            return;
        }
        // A fresh info is sent each time, built only from the current controls, the camera id and
        // the account's user id.
        final XmLowpowerAlarmInfo info = new XmLowpowerAlarmInfo();
        info.initLowpower(pushSwitch.isChecked(), checkedLevel());
        info.setDeviceId(cameraIdParams.cameraId);
        info.setUserId(xmSystem.xmGetCurAccount().getmUserId());
        showLoading();
        xmSystem.xmGetInfoManager(cameraIdParams.cameraId).xmSetSwitchAlarmState(info, new OnXmSimpleListener() {
            @Override
            public void onSuc() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        // Only a confirmed write becomes alarmInfo, which is what back returns.
                        alarmInfo = info;
                    }
                });
            }

            @Override
            public void onErr(XmErrInfo err) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        // Rereads the camera so the controls show its actual state again.
                        loadAlarmInfo();
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The result code is the enum's ordinal; isOpen is the last confirmed or loaded push
        // state.
        setResult(EnumResult.RESULT_SETTING_COMBINE_ALARM.ordinal(), new Intent().putExtra("isOpen", alarmInfo.isPush()));
        super.onBackPressed();
    }
}
