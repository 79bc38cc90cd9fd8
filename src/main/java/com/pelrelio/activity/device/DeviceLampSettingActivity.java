/*
 * Lets the user edit a camera's lamp settings and alarm sensitivity on one screen, then writes
 * both back to the device. loadSettings fetches the lamp parameters, then the alarm state, and for
 * normal alarms the motion parameters; it fills the views through LampHandler messages 100 and
 * 101. Tabs, seek bars and the time picker write into the shared lampControl under numeric keys,
 * while alarmType, detectionSense and pirEnabled decide which alarm view is shown and which
 * request is sent. On Done, saveSettings sends lampControl first and then, only if that succeeds,
 * one alarm write chosen by alarmType, and closes the screen when the write succeeds.
 */
package com.pelrelio.activity.device;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myutil.DateTimeUtils;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.ScheduleTimePickerDialogFragment;
import com.pelrelio.widget.myScrollView.LevelScrollView;
import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.model.XmCombineAlarmInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmLampControl;
import com.nordaren.core.model.XmLedBright;
import com.nordaren.core.model.XmMotionParam;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.ToastHelper;

import app.handler.WeakHandler;
import app.permission2.SizeChangeListener;
import app.util.VersionCheckUtil;

import java.util.Arrays;

import com.nordaren.utils.log.Logger;

public class DeviceLampSettingActivity extends BaseActivity implements SizeChangeListener {

    public AutoFitTextView nextButton;
    /**
     * Lamp parameters keyed by number, as used in this class: 1 mode tab, 2 light threshold, 3
     * motion brightness, 4 motion duration in seconds, 5 no-motion brightness, 6 begin time, 7 end
     * time. It is replaced wholesale when loading succeeds and is sent whole by saveSettings.
     */
    public XmLampControl lampControl;
    public TextView inductionTab;
    public TextView timerTab;
    public TextView openTab;
    public TextView beginTimeText;
    public TextView endTimeText;
    public TextView thresholdLuxText;
    public TextView noMotionBrightnessText;
    public TextView motionBrightnessText;
    public TextView motionDurationText;
    public SeekBar thresholdLuxSeekBar;
    public SeekBar noMotionBrightnessSeekBar;
    public SeekBar motionBrightnessSeekBar;
    public SeekBar motionDurationSeekBar;
    public LinearLayout thresholdLuxLayout;
    public LinearLayout lampLightTimeLayout;
    public LinearLayout noMotionBrightnessLayout;
    public LinearLayout alarmTypeLayout;
    public FrameLayout sensitivityNullLayout;
    public LinearLayout sensitivityLayout;
    public TextView startTimeText;
    public TextView endTimeLabel;
    public TextView alarmContentText;


    public static String TAG = "DeviceLampSettingActivityTAG";

    /**
     * Receives message 100 (fill lamp views) and 101 (fill alarm views), and runs the delayed
     * retry and error runnables.
     */
    public LampHandler handler = new LampHandler(this);
    public int cameraId;

    /**
     * Sensitivity level whose meaning depends on alarmType: 0 to 2 for PIR, the combined alarm
     * level for type 5, or the motion-parameter value for normal alarms. The level picker
     * overwrites it when the user selects a level.
     */
    public int detectionSense;
    public TextView alarmTypeText;
    public LevelScrollView levelScrollView;
    public boolean hasPirFeature;
    public boolean hasPirV;
    public boolean hasFireSmart;
    public XmMotionParam motionParam;
    /**
     * Counts reloads across all failure paths of loadSettings; once it reaches 1, the next failure
     * closes the screen.
     */
    public int retryCount = 0;
    public boolean modeFlag1;
    public boolean modeFlag2;
    public boolean modeFlag3;
    public XmAlarmInfo alarmInfo;
    /**
     * Set by the camera-version reply in initView: true only if the device has the PIR feature and
     * its version supports combined alarms. resolveAlarmType reads it to pick type 5 or 6.
     */
    public boolean pirEnabled;
    public int alarmType = 0;//1普通，2、4 pir，5、6联动报警
    /**
     * Set to true in initView before any alarm state is resolved; resolveAlarmType reads it.
     */
    public boolean supportsNormalAlarm;

    @Override
    public void onSizeChanged(int width, int height) {
        // width picks which time is being set: 1 is the begin time (lamp key 6) and 2 is the end
        // time (key 7). height carries the value passed to updateLampTime. Other widths are
        // ignored. These match the 1/2 passed to ScheduleTimePickerDialogFragment.newInstance in onClick.
        switch (width) {
            case 1:
                this.updateLampTime(6, height);
                break;
            case 2:
                this.updateLampTime(7, height);
                break;
        }
    }

    /**
     * Holds the activity through WeakHandler and reads its fields directly, so each message must
     * only be sent after the fields it uses have been set.
     */
    public class LampHandler extends WeakHandler<DeviceLampSettingActivity> {

        public LampHandler(DeviceLampSettingActivity activity) {
            super(activity);
        }

        @Override
        public void onHandled(DeviceLampSettingActivity deviceLampSettingActivity, Message msg) {
            switch (msg.what) {
                // Sent after lamp parameters arrive. Each seek bar's progress is the shown value
                // minus the bar's minimum, so device values are clamped and shifted here.
                case 100:
                    if (lampControl != null) {
                        showTab(lampControl.getValue(1));
                        thresholdLuxSeekBar.setProgress(lampControl.getValue(2));
                        int nomotionProgress = XmLedBright.tranBrightnessIpc2App(lampControl.getValue(5));
                        // The brightness scale for no-motion runs from 10 to 40. For example, a
                        // converted value of 25 gives progress 15, which the label shows as 25%. A
                        // value of 5 is first raised to 10, giving progress 0.
                        nomotionProgress = (Math.min(40, Math.max(10, nomotionProgress))) - 10;
                        noMotionBrightnessSeekBar.setProgress(nomotionProgress);
                        int motionProgress = XmLedBright.tranBrightnessIpc2App(lampControl.getValue(3));
                        // Motion brightness runs from 20 to 100: a converted value of 60 gives
                        // progress 40, and anything above 100 is clamped to progress 80.
                        motionProgress = (Math.min(100, Math.max(20, motionProgress))) - 20;
                        motionBrightnessSeekBar.setProgress(motionProgress);
                        // The duration is not clamped. A device value of 90 seconds gives progress
                        // 60, and the listener then shows "90" plus the seconds unit.
                        motionDurationSeekBar.setProgress(lampControl.getValue(4) - 30);
                        beginTimeText.setText(DateTimeUtils.formatDuration(lampControl.getValue(6)));
                        endTimeText.setText(DateTimeUtils.formatDuration(lampControl.getValue(7)));
                    }
                    break;
                // Sent once the alarm type is known, and for PIR also after detectionSense has
                // been derived. Types 4 and 6 show no level picker. The other types set the
                // picker's range from a minimum and a top level.
                case 101:
                    //判断报警类型
                    if (alarmType == 4) {
                        alarmTypeLayout.setVisibility(View.VISIBLE);
                        alarmTypeText.setText(R.string.alarm_type_pir);
                        sensitivityLayout.setVisibility(View.GONE);
                        sensitivityNullLayout.setVisibility(View.VISIBLE);
                    } else if (alarmType == 6) {
                        alarmTypeLayout.setVisibility(View.GONE);
                        alarmTypeText.setText(R.string.alarm_combine);
                        alarmContentText.setVisibility(View.GONE);
                        sensitivityLayout.setVisibility(View.GONE);
                        sensitivityNullLayout.setVisibility(View.GONE);
                    } else {
                        // Types 1, 2 and 5 each set their own minimum and top level. Any other
                        // value falls through with min 0 and lv 0 but still shows the row.
                        int lv = 0;
                        Logger.log(TAG, "needShowAlarmType2:" + alarmType);
                        int min = 0;
                        if (alarmType == 1) {
                            alarmTypeText.setText(R.string.alarm_type_normal);
                            lv = 5;
                        }
                        if (alarmType == 2) {
                            alarmTypeText.setText(R.string.alarm_type_pir);
                            min = 1;
                            lv = 2;
                        }
                        if (alarmType == 5) {
                            alarmTypeText.setText(R.string.alarm_combine);
                            alarmContentText.setVisibility(View.GONE);
                            min = 1;
                            lv = 4;
                        }
                        Logger.log(TAG, "lv:" + lv);
                        alarmTypeLayout.setVisibility(View.VISIBLE);
                        levelScrollView = findViewById(R.id.mLevel_pick_alarm);
                        levelScrollView.setMinLevel(min);
                        levelScrollView.setLevel(lv);
                        // For type 5 (only possible when pirEnabled is true), the stored combined
                        // level is shifted down by the minimum of 1, and saveSettings adds 1 back.
                        // For example, stored level 3 is shown as 2 and saved as 3.
                        levelScrollView.setCurrentLevel(pirEnabled ? detectionSense - min : detectionSense);
                        levelScrollView.setOnSelectListener(new LevelScrollView.OnLevelSelectListener() {
                            @Override
                            public void onLevelSelected(int level) {
                                // The save paths for types 2 and 1 read detectionSense. Type 5
                                // reads the picker's current level instead.
                                detectionSense = level;
                            }
                        });
                    }
                    break;

            }

        }
    }

    private void initView() {
        setBarTitleRes(R.string.ipc_led_ctrl_title);
        startTimeText = (TextView) findViewById(R.id.vTimeOfLightingStart);
        endTimeLabel = (TextView) findViewById(R.id.vTimeOfLightingEnd);
        // These labels mark the ends of the motion-duration bar, 30 s and 600 s, which match its
        // 30 offset and its maximum of 570.
        String unit = getResources().getString(R.string.s);
        startTimeText.setText(30 + unit);
        endTimeLabel.setText(600 + unit);
        nextButton = (AutoFitTextView) bindClickListener(R.id.btn_common_title_next);
        nextButton.setText(R.string.done);
        nextButton.setVisibility(View.VISIBLE);
        bindClickListener(R.id.btn_bar_back);
        inductionTab = (TextView) bindClickListener(R.id.tvbtn_induction);
        timerTab = (TextView) bindClickListener(R.id.tvbtn_timer);
        openTab = (TextView) bindClickListener(R.id.tvbtn_open);
        beginTimeText = (TextView) bindClickListener(R.id.tv_begin);
        endTimeText = (TextView) bindClickListener(R.id.tv_end);
        thresholdLuxText = (TextView) findViewById(R.id.tv_threshold_lux);
        noMotionBrightnessText = (TextView) findViewById(R.id.tv_no_motion_brightness);
        motionBrightnessText = (TextView) findViewById(R.id.tv_motion_brightness);
        motionDurationText = (TextView) findViewById(R.id.tv_motion_duration);
        thresholdLuxSeekBar = (SeekBar) findViewById(R.id.seekbar_threshold_lux);
        noMotionBrightnessSeekBar = (SeekBar) findViewById(R.id.seekbar_no_motion_brightness);
        motionBrightnessSeekBar = (SeekBar) findViewById(R.id.seekbar_motion_brightness);
        motionDurationSeekBar = (SeekBar) findViewById(R.id.seekbar_motion_duration);
        // The threshold progress runs from 0 to 99 and is stored unchanged under key 2. Only the
        // label shows 99 as 100%.
        thresholdLuxSeekBar.setMax(99);
        thresholdLuxSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
                // Label updates are posted through the handler. The lamp parameter itself is
                // written only in onStopTrackingTouch, so setProgress calls from message 100
                // change the labels but not lampControl.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        thresholdLuxText.setText((progress == 99 ? 100 : progress) + "%");
                    }
                });
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Logger.log("seekbar_threshold_lux", "onStartTrackingTouch:");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Logger.log("seekbar_threshold_lux", "onStopTrackingTouch:" + String.valueOf(seekBar.getProgress()));
                setThresholdLux(seekBar.getProgress());
            }
        });
        // A range of 0 to 30 shown as 10% to 40%. setNoMotionBrightness adds the 10 back before
        // converting.
        noMotionBrightnessSeekBar.setMax(30);
        noMotionBrightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        noMotionBrightnessText.setText((10 + progress) + "%");
                    }
                });
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Logger.log("seekbar_threshold_lux", "onStartTrackingTouch:");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Logger.log("seekbar_threshold_lux", "onStopTrackingTouch:" + String.valueOf(seekBar.getProgress()));
                setNoMotionBrightness(seekBar.getProgress());
            }
        });
        // A range of 0 to 80 shown as 20% to 100%. setMotionBrightness adds the 20 back before
        // converting.
        motionBrightnessSeekBar.setMax(80);
        motionBrightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        motionBrightnessText.setText((20 + progress) + "%");
                    }
                });
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Logger.log("seekbar_threshold_lux", "onStartTrackingTouch:");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Logger.log("seekbar_threshold_lux", "onStopTrackingTouch:" + String.valueOf(seekBar.getProgress()));
                setMotionBrightness(seekBar.getProgress());
            }
        });
        // A range of 0 to 570 maps to 30 to 600 seconds.
        motionDurationSeekBar.setMax(570);
        motionDurationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        motionDurationText.setText((30 + progress) + getResources().getString(R.string.s));
                    }
                });
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Logger.log("seekbar_threshold_lux", "onStartTrackingTouch:");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Logger.log("seekbar_threshold_lux", "onStopTrackingTouch:" + String.valueOf(seekBar.getProgress()));
                // Unlike the other bars, the offset is added here, so setMotionDuration receives
                // seconds directly. For example, progress 60 is stored as 60 + 30 = 90.
                setMotionDuration(seekBar.getProgress() + 30);
            }
        });
        thresholdLuxLayout = (LinearLayout) findViewById(R.id.ll_threshold_lux);
        lampLightTimeLayout = (LinearLayout) findViewById(R.id.ll_lamp_light_time);
        noMotionBrightnessLayout = (LinearLayout) findViewById(R.id.ll_no_motion_brightness);
        alarmTypeText = (TextView) findViewById(R.id.tv_alarm_type);
        alarmTypeLayout = (LinearLayout) findViewById(R.id.ll_alarm_type);
        supportsNormalAlarm = true;
        // PIR_V is only checked when PIR is present, so hasPirV implies hasPirFeature.
        if (xmSystem.xmCheckFeature(XmFeatureAction.Feature_PIR, cameraId)) {
            hasPirFeature = true;
            if (xmSystem.xmCheckFeature(XmFeatureAction.Feature_PIR_V, cameraId)) {
                hasPirV = true;
            }
        }
        if (xmSystem.xmCheckFeature(XmFeatureAction.Feature_FireSmart, cameraId)) {
            hasFireSmart = true;
        }
        showLoading();
        // The loading dialog is dismissed when this reply arrives, and loadSettings may show it
        // again. pirEnabled stays false until this callback runs.
        xmSystem.xmGetInfoManager(cameraId).xmGetCameraVersion(new OnXmListener<String>() {
            @Override
            public void onSuc(String s) {
                dismissLoading();
                boolean hasPir = xmSystem.xmCheckFeature(XmFeatureAction.Feature_PIR, cameraId);
                boolean supportCombineAlarm = VersionCheckUtil.isCallCombineAlarmSupported(VersionCheckUtil.versionCallCombineAlarm, s);
                // Both conditions must hold. An error reply leaves combined alarms off.
                pirEnabled = hasPir && supportCombineAlarm;
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                dismissLoading();
                pirEnabled = false;
            }
        });
        sensitivityLayout = (LinearLayout) findViewById(R.id.ll_sensitivity);
        sensitivityNullLayout = (FrameLayout) findViewById(R.id.fl_sensitivity_null);
        alarmContentText = (TextView) findViewById(R.id.tv_ipc_led_ctrl_alarm_content);
    }

    /**
     * Stores the chosen mode under key 1 and recolours the three tabs. Mode 0 shows the light
     * threshold. Mode 1 shows the time window and no-motion brightness. Any other value shows
     * no-motion brightness only.
     */
    public final void showTab(int current) {
        if (lampControl == null) {
            lampControl = new XmLampControl();
        }
        lampControl.addSingleLampPara(1, current);
        // Message 100 passes the device's key-1 value here unchanged, so a device mode outside 0
        // and 1 selects the third tab.
        if (current == 0) {
            inductionTab.setBackgroundColor(getResources().getColor(R.color.color_blue));
            timerTab.setBackgroundColor(getResources().getColor(R.color.color_btn_disable));
            openTab.setBackgroundColor(getResources().getColor(R.color.color_btn_disable));
            thresholdLuxLayout.setVisibility(View.VISIBLE);
            lampLightTimeLayout.setVisibility(View.GONE);
            noMotionBrightnessLayout.setVisibility(View.GONE);
        } else if (current == 1) {
            inductionTab.setBackgroundColor(getResources().getColor(R.color.color_btn_disable));
            timerTab.setBackgroundColor(getResources().getColor(R.color.color_blue));
            openTab.setBackgroundColor(getResources().getColor(R.color.color_btn_disable));
            thresholdLuxLayout.setVisibility(View.GONE);
            lampLightTimeLayout.setVisibility(View.VISIBLE);
            noMotionBrightnessLayout.setVisibility(View.VISIBLE);
        } else {
            inductionTab.setBackgroundColor(getResources().getColor(R.color.color_btn_disable));
            timerTab.setBackgroundColor(getResources().getColor(R.color.color_btn_disable));
            openTab.setBackgroundColor(getResources().getColor(R.color.color_blue));
            thresholdLuxLayout.setVisibility(View.GONE);
            lampLightTimeLayout.setVisibility(View.GONE);
            noMotionBrightnessLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each setter creates lampControl if the load has not delivered one yet, so an edit made
     * before loading finishes is still recorded. The load later replaces the whole object.
     */
    public final void setThresholdLux(int progress) {
        if (lampControl == null) {
            lampControl = new XmLampControl();
        }
        lampControl.addSingleLampPara(2, progress);
    }

    public final void setNoMotionBrightness(int progress) {
        if (lampControl == null) {
            lampControl = new XmLampControl();
        }
        // Progress 15 becomes 25 before conversion, the same value the label shows.
        lampControl.addSingleLampPara(5, XmLedBright.tranBrightnessApp2Ipc(10 + progress));
    }

    public final void setMotionBrightness(int progress) {
        if (lampControl == null) {
            lampControl = new XmLampControl();
        }
        // Progress 40 becomes 60 before conversion.
        lampControl.addSingleLampPara(3, XmLedBright.tranBrightnessApp2Ipc(20 + progress));
    }

    /**
     * Takes seconds, not raw progress, because the caller has already added 30.
     */
    public final void setMotionDuration(int progress) {
        if (lampControl == null) {
            lampControl = new XmLampControl();
        }
        lampControl.addSingleLampPara(4, progress);
    }

    /**
     * type is the lamp key, either 6 for begin or 7 for end, and progress is the time value that
     * DateTimeUtils.formatDuration renders for the label. Other keys are stored without any label
     * update.
     */
    public final void updateLampTime(int type, int progress) {
        if (lampControl == null) {
            lampControl = new XmLampControl();
        }
        lampControl.addSingleLampPara(type, progress);
        String s = DateTimeUtils.formatDuration(progress);
        if (type == 6) {
            beginTimeText.setText(s);
        }
        if (type == 7) {
            endTimeText.setText(s);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_bar_back) {
            onBackPressed();
        } else if (id == R.id.tvbtn_induction) {
            showTab(0);
        } else if (id == R.id.tvbtn_timer) {
            showTab(1);
        } else if (id == R.id.tvbtn_open) {
            showTab(2);
        } else if (id == R.id.tv_begin) {
            // The number passed to newInstance comes back as the width in onSizeChanged, which
            // routes it to key 6 or 7.
            DialogFragment timePickerDialogFragment = ScheduleTimePickerDialogFragment.newInstance(1);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            timePickerDialogFragment.show(ft, "start");
        } else if (id == R.id.tv_end) {
            DialogFragment timePickerDialogFragment = ScheduleTimePickerDialogFragment.newInstance(2);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            timePickerDialogFragment.show(ft, "start");
        } else if (id == R.id.btn_common_title_next) {
            // The loading dialog is dismissed by the outcome callbacks in saveSettings.
            showLoading();
            saveSettings();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_lamp_setting);
        // A missing extra yields 0, which closes the screen.
        cameraId = getIntent().getIntExtra("device_camera_id", 0);
        if (cameraId == 0) {
            finish();
        }
        initView();

        // initView must run first: it sets the feature flags and starts the version request that
        // resolveAlarmType depends on.
        loadSettings();
    }

    /**
     * Loads in a fixed order: lamp parameters first, then alarm state, then (for normal alarms
     * only) motion parameters. Each later step's UI relies on fields set by the earlier ones. If
     * any of the requests fails, it waits 2000 ms and reloads once. retryCount is shared by all
     * failure paths and never reset, so only one retry is allowed in total before the screen
     * closes.
     */
    public final void loadSettings() {
        Logger.log(TAG, "initDate");
        showLoading();
        xmSystem.xmGetInfoManager(cameraId).xmGetIPCledCommomparas(new OnXmListener<XmLampControl>() {
            @Override
            public void onSuc(XmLampControl xmLampControl) {
                Logger.log(TAG, "xmGetIPCledCommomparas suc");
                // The alarm-state request below is only made after this one succeeds, so the
                // second step never runs without lamp parameters.
                lampControl = xmLampControl;
                // Message 100 is sent from a runnable posted to the handler rather than from
                // inside this callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(100);
                    }

                });
                xmSystem.xmGetInfoManager(cameraId).xmGetSwitchAlarmState(new OnXmListener<XmAlarmInfo>() {
                    @Override
                    public void onSuc(XmAlarmInfo xmAlarmInfo) {
                        Logger.log(TAG, "xmGetSwitchAlarmState suc");
                        dismissLoading();
                        alarmInfo = xmAlarmInfo;
                        // Without a mode array, alarmType keeps its previous value and message 101
                        // is never sent, so the alarm row stays in its layout state.
                        if (xmAlarmInfo.getMode() == null) return;
                        if (xmAlarmInfo.getMode()[0] == 1 || xmAlarmInfo.getMode()[0] == 2)
                            modeFlag1 = true;
                        // resolveAlarmType reads at least three mode entries and sets modeFlag1
                        // itself, so the flag set above is repeated there.
                        alarmType = resolveAlarmType(xmAlarmInfo);
                        Logger.log(TAG, "needShowAlarmType:" + alarmType);
                        if (alarmType == 2) {//pir报警
                            if (xmAlarmInfo.getReserve() != null) {
                                // The reserve value is bucketed into three PIR levels: 71 and
                                // above gives 2, 31 to 70 gives 1, and below 31 gives 0. For
                                // example, 50 gives level 1, which saveSettings writes back as 70.
                                int sens = xmAlarmInfo.getReserve()[1];
                                Logger.log(TAG, "xmGetSwitchAlarmState PIR Reserve1=" + sens);
                                if (sens >= 71) {
                                    detectionSense = 2;
                                } else if (sens >= 31) {
                                    detectionSense = 1;
                                } else {
                                    detectionSense = 0;
                                }
                                handler.sendEmptyMessage(101);
                            }
                        } else if (alarmType == 4 || alarmType == 6) {
                            handler.sendEmptyMessage(101);
                        } else if (alarmType == 5) { //联动报警
                            // The stored combined level is used as loaded. The picker shows it
                            // minus 1.
                            XmCombineAlarmInfo xmCombineAlarmInfo = new XmCombineAlarmInfo(xmAlarmInfo);
                            detectionSense = xmCombineAlarmInfo.getCombineAlarmLevel();
                            handler.sendEmptyMessage(101);
                        } else {
                            // Normal alarm. The sensitivity comes from the motion parameters, and
                            // motionParam is kept so saveSettings can modify and resend it. An
                            // error is handled like the two requests before it, behind the loading
                            // dialog, so the screen is never saved without them.
                            xmSystem.xmGetInfoManager(cameraId).xmGetMotionParams(new OnXmListener<XmMotionParam>() {
                                @Override
                                public void onSuc(XmMotionParam xmMotionParam) {
                                    motionParam = xmMotionParam;
                                    detectionSense = motionParam.getDetectionSense();
                                    handler.sendEmptyMessage(101);
                                }

                                @Override
                                public void onErr(XmErrInfo xmErrInfo) {
                                    // This also runs through the retry below, which calls
                                    // loadSettings and so repeats the lamp and alarm requests.
                                    showLoading();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (retryCount < 1) {
                                                // retryCount is raised after the reload has started.
                                                // A failure within the reload happens at least 2000
                                                // ms later, so it sees the new count.
                                                loadSettings();
                                                retryCount++;
                                            } else {
                                                dismissLoading();
                                                finish();
                                            }
                                        }
                                    }, 2000);
                                }
                            });
                        }
                    }

                    @Override
                    public void onErr(XmErrInfo xmErrInfo) {
                        Logger.log(TAG, "xmGetSwitchAlarmState err" + xmErrInfo.errCode);
                        // Same rule as the other failure paths: one shared reload, then the screen
                        // closes.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (retryCount < 1) {
                                    loadSettings();
                                    retryCount++;
                                } else {
                                    dismissLoading();
                                    finish();
                                }
                            }
                        }, 2000);
                    }
                });
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (retryCount < 1) {
                            loadSettings();
                            retryCount++;
                        } else {
                            dismissLoading();
                            finish();
                        }
                    }
                }, 2000);
            }
        });
    }

    /**
     * Sets modeFlag1 to 3 from mode entries 0 to 2, each true when the entry is 1 or 2; the flags
     * are never cleared. The branches are tried in order and the first match wins. For example,
     * with PIR but no PIR_V, pirEnabled false and mode[1] = 2, the third check returns 4.
     */
    public final int resolveAlarmType(XmAlarmInfo xmAlarmInfo) {
        if (xmAlarmInfo.getMode()[0] == 1 || xmAlarmInfo.getMode()[0] == 2) {
            modeFlag1 = true;
        }
        if (xmAlarmInfo.getMode()[1] == 1 || xmAlarmInfo.getMode()[1] == 2) {
            modeFlag2 = true;
        }
        if (xmAlarmInfo.getMode()[2] == 1 || xmAlarmInfo.getMode()[2] == 2) {
            modeFlag3 = true;
        }
        // Combined alarm support takes priority over every mode flag: 5 when the combined info
        // reports push, otherwise 6.
        if (pirEnabled) {
            XmCombineAlarmInfo xmCombineAlarmInfo = new XmCombineAlarmInfo(xmAlarmInfo);
            return xmCombineAlarmInfo.isPush() ? 5 : 6;
        } else if (hasPirV && modeFlag2) {
            return 2;
        } else if (supportsNormalAlarm && !modeFlag1 && hasPirV && !modeFlag2) {
            return 2;
        } else if (hasPirFeature && !hasPirV && modeFlag2) {//PIR
            return 4;
        } else if (hasPirFeature && !hasPirV && !modeFlag1 && !modeFlag2) {//PIR
            return 4;
        } else {
            return 1;//普通报警
        }
    }

    /**
     * Sends the lamp parameters first. Only after that succeeds does it send the alarm setting for
     * the current alarmType, and on success it shows a toast and closes the screen.
     */
    public final void saveSettings() {
        xmSystem.xmGetInfoManager(cameraId).xmSetIPCledCommomparas(lampControl, new OnXmSimpleListener() {
            @Override
            public void onSuc() {
                // Types 4 and 6 have no sensitivity to save, so the lamp write alone finishes the
                // screen.
                if (alarmType == 4 || alarmType == 6) {
                    ToastHelper.showShortResource(DeviceLampSettingActivity.this, R.string.set_suc);
                    dismissLoading();
                    finish();
                    applyExitTransition();
                } else if (alarmType == 2) {
                    // Builds a fresh alarm info instead of reusing alarmInfo: 16 mode entries all
                    // set to 100 and 4 reserve entries set to -1, except index 1.
                    XmAlarmInfo xmAlarmInfo = new XmAlarmInfo();
                    int[] cfgs = new int[16];
                    Arrays.fill(cfgs, 100);

                    int[] infos = new int[4];
                    Arrays.fill(infos, -1);
                    // This is the reverse of the bucketing in loadSettings, using the top of each
                    // band: level 0 writes 30, level 1 writes 70, and level 2 writes 99. Any other
                    // level writes 70. Reading 30 back gives 0, and reading 70 back gives 1.
                    if (detectionSense == 0)
                        infos[1] = 30;
                    else if (detectionSense == 1)
                        infos[1] = 70;
                    else if (detectionSense == 2)
                        infos[1] = 99;
                    else
                        infos[1] = 70;
                    xmAlarmInfo.setMode(cfgs);
                    xmAlarmInfo.setReserve(infos);
                    xmSystem.xmGetInfoManager(cameraId).xmSetSwitchAlarmState(xmAlarmInfo, new OnXmSimpleListener() {
                        @Override
                        public void onSuc() {
                            Logger.log(TAG, "xmSetSwitchAlarmState  suc");
                            ToastHelper.showShortResource(DeviceLampSettingActivity.this, R.string.set_suc);
                            dismissLoading();
                            finish();
                            applyExitTransition();
                        }

                        @Override
                        public void onErr(XmErrInfo xmErrInfo) {
                            Logger.log(TAG, "xmSetSwitchAlarmState  ERR");
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ToastHelper.showShortResource(DeviceLampSettingActivity.this, R.string.operate_err);
                                    dismissLoading();
                                }
                            }, 2000);
                        }
                    });
                } else if (alarmType == 5) {
                    if (alarmInfo != null) {
                        XmCombineAlarmInfo xmCombineAlarmInfo = new XmCombineAlarmInfo(alarmInfo);
                        // The picker's level is shifted up by its minimum of 1 to give the stored
                        // combined level.
                        xmCombineAlarmInfo.setCombineAlarmLevel((byte) (levelScrollView.getCurrentLevel() + 1));
                        xmSystem.xmGetInfoManager(cameraId).xmSetCombineAlarmState(xmCombineAlarmInfo, new OnXmSimpleListener() {
                            @Override
                            public void onSuc() {
                                Logger.log(TAG, "xmSetCombineAlarmState  suc");
                                ToastHelper.showShortResource(DeviceLampSettingActivity.this, R.string.set_suc);
                                dismissLoading();
                                finish();
                                applyExitTransition();
                            }

                            @Override
                            public void onErr(XmErrInfo xmErrInfo) {
                                Logger.log(TAG, "xmSetCombineAlarmState  ERR");
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastHelper.showShortResource(DeviceLampSettingActivity.this, R.string.operate_err);
                                        dismissLoading();
                                    }
                                }, 2000);
                            }
                        });
                    }

                } else {
                    // motionParam is the object loaded by xmGetMotionParams, and only its
                    // detection sense is changed before it is sent back.
                    motionParam.setDetectionSense(detectionSense);
                    xmSystem.xmGetInfoManager(cameraId).xmSetMotionParams(new OnXmSimpleListener() {
                        @Override
                        public void onSuc() {
                            Logger.log(TAG, "xmSetMotionParams  suc");
                            ToastHelper.showShortResource(DeviceLampSettingActivity.this, R.string.set_suc);
                            dismissLoading();
                            finish();
                            applyExitTransition();
                        }

                        @Override
                        public void onErr(XmErrInfo xmErrInfo) {
                            Logger.log(TAG, "xmSetMotionParams  ERR");
                            // On any write error the screen stays open after the toast, so the
                            // user can press Done again. That resends the lamp parameters as well.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ToastHelper.showShortResource(DeviceLampSettingActivity.this, R.string.operate_err);
                                    dismissLoading();
                                }
                            }, 2000);
                        }
                    }, motionParam);
                }
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                // A failed lamp write skips every alarm write.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.showShortResource(DeviceLampSettingActivity.this, R.string.operate_err);
                        dismissLoading();
                    }
                }, 2000);
            }
        });
    }

}
