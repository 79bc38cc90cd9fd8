/*
 * Lets the user choose how a camera's light is driven (manual, automatic, infrared-triggered or
 * timed) and sends that choice to the device. onCreate builds the views, then initData reads the
 * current setting through one of two device interfaces, picked by a version check. Every reply or
 * failure posts a what=0 message to ActivityHandler, which shows the rows the device supports,
 * fills in trigger values and marks the current mode. The Done button packs the mode into a
 * six-slot values array, caches trigger times per camera in SharedPreferences and writes the
 * setting back. A successful write posts what=1, which finishes with the mode in the result
 * intent.
 */
package com.pelrelio.activity.device;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myview.AutoFitTextView;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmLedBright;
import com.nordaren.core.model.XmVersionFeature;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.ToastHelper;

import listener.ActionListener;

import java.lang.ref.WeakReference;

import bus.EventBus;

import event.BrightLightChangedEvent;

import logging.Logger2;

/**
 * Also serves as the hour and minute pickers' formatter through format, and as the click listener
 * bound to each mode row and button.
 */
public class DeviceBrightLightSettingActivity extends BaseActivity
        implements ActionListener, NumberPicker.Formatter {
    public final String logTag = "BrightLightSet";
    //光源模式
    public RelativeLayout layAuto;
    public LinearLayout layInfrared;
    public LinearLayout layTimer;
    public AutoFitTextView btnTitleNext;
    public ImageView ivAuto;
    public ImageView ivManual;
    public ImageView ivInfrared;
    public ImageView ivTimer;
    public FrameLayout autoSeparator;
    /**
     * Current mode code: 0 manual, 1 auto, 2 infrared, 3 timer. It stays -1 until the device reply
     * arrives, so the first row click always counts as a change.
     */
    public int mode = -1;
    /**
     * Every device callback routes its UI work through this handler rather than touching views
     * directly.
     */
    public ActivityHandler handler;
    public int cameraId;
    //红外感应灯
    public Button btnSetInfrared;
    public SeekBar seekBar;
    public Button btnBegin;
    public Button btnEnd;
    public LinearLayout infraredSettings;
    public LinearLayout timerSettings;
    /**
     * Keys are suffixed with cameraId, so each camera keeps its own infrared and timer times.
     */
    public SharedPreferences preferences2;
    /**
     * Device reply kept for the Done button, which overwrites its mode and values before sending
     * it back. It stays null if the read failed.
     */
    public XmLedBright ledBright;
    public String version;
    public View pickerView;
    public NumberPicker hourPicker;
    public NumberPicker minutePicker;
    public Button confirmButton;
    public Button cancelButton;
    public PopupWindow infraredPopup;
    public PopupWindow timerPopup;
    public TextView titleText;
    public TextView separatorText;
    /**
     * Slot 0 holds brightness, slot 1 the infrared trigger seconds, and slots 2 and 3 the timer
     * start and end as seconds since midnight. Other slots stay 0.
     */
    public int[] ledValues;
    /**
     * Brightness taken from the device reply. It falls back to 50 when the reply has no values
     * array.
     */
    public int brightValue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_bright_light_setting);
        // With no current account there is nothing to query, so the activity closes before any
        // view or handler is set up.
        if (xmSystem.xmGetCurAccount() == null) {
            finish();
            return;
        }

        preferences2 = getSharedPreferences("SHAREDPERENCES_NAME", Context.MODE_PRIVATE);
        cameraId = getIntent().getIntExtra("device_camera_id", 0);
        version = getIntent().getStringExtra("version");


        // Built on the thread running onCreate, so posted messages are handled on that thread's
        // looper, whatever thread the device listeners call back on.
        handler = new ActivityHandler(DeviceBrightLightSettingActivity.this);
        addResultListener(this);
        initViews();
    }

    /**
     * Builds the one popup that edits both timer times. The title and confirm listener are swapped
     * in onClick before each show.
     */
    private void initTimerPopup() {
        pickerView = LayoutInflater.from(DeviceBrightLightSettingActivity.this).inflate(R.layout.timerpicker_popupwindoe, null);
        timerPopup = new PopupWindow(pickerView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        hourPicker = (NumberPicker) pickerView.findViewById(R.id.timepicker_start);
        minutePicker = (NumberPicker) pickerView.findViewById(R.id.timepicker_end);
        confirmButton = (Button) pickerView.findViewById(R.id.time_set_sure);
        cancelButton = (Button) pickerView.findViewById(R.id.time_set_cancel);
        titleText = (TextView) pickerView.findViewById(R.id.tv_title);
        separatorText = (TextView) pickerView.findViewById(R.id.tv_to);
        // The two pickers act as hour and minute here, so the separator between them reads as a
        // clock colon.
        separatorText.setText(":");


        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timerPopup.isShowing()) {
                    timerPopup.dismiss();
                }
            }
        });
        // Ranges match a 24-hour clock. Together with format, the pickers show 00 to 23 and 00 to
        // 59.
        hourPicker.setMaxValue(23);
        hourPicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        minutePicker.setMinValue(0);
        hourPicker.setFormatter(this);
        minutePicker.setFormatter(this);

        // Focusable, so taps outside it do not fall through to the screen behind while it is
        // shown.
        timerPopup.setFocusable(true);
        timerPopup.setOutsideTouchable(false);

        timerPopup.update();
        // Undoes the 0.7 dimming that showPopupWindow applies to the activity window.
        timerPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //当popupWindow消失时要做的操作
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }


    /**
     * Binds views and listeners first, then starts the device read. The timer popup is created
     * right after; the read's handler message is queued, so it is handled only after this returns.
     */
    private void initViews() {
        setBarTitleRes(R.string.led_control_mode);

        btnTitleNext = (AutoFitTextView) findViewById(R.id.btn_common_title_next);
        btnTitleNext.setText(getResources().getString(R.string.done));
        btnTitleNext.setVisibility(View.VISIBLE);
        btnTitleNext.setOnClickListener(this);

        layAuto = (RelativeLayout) findViewById(R.id.lay_auto);
        autoSeparator = (FrameLayout) findViewById(R.id.vAutoSep);
        layInfrared = (LinearLayout) findViewById(R.id.lay_infrared);
        layTimer = (LinearLayout) findViewById(R.id.lay_timer);
        // Each bound view lands in onClick, which dispatches by view id.
        bindClickListener(R.id.lay_auto);
        bindClickListener(R.id.lay_manul);
        bindClickListener(R.id.lay_infrared);
        bindClickListener(R.id.lay_timer);
        bindClickListener(R.id.btn_bar_back);

        bindClickListener(R.id.btn_begin);
        bindClickListener(R.id.btn_end);


        ivAuto = (ImageView) findViewById(R.id.iv_auto);
        ivManual = (ImageView) findViewById(R.id.iv_amnul);
        ivInfrared = (ImageView) findViewById(R.id.iv_infrared);
        ivTimer = (ImageView) findViewById(R.id.iv_timer);

        infraredSettings = (LinearLayout) findViewById(R.id.set_infrared);
        timerSettings = (LinearLayout) findViewById(R.id.set_timer);

        btnSetInfrared = (Button) findViewById(R.id.btn_set_infrared);
        // Placeholder matching seek progress 10 below; restoreSavedState replaces both once the
        // device reply arrives.
        btnSetInfrared.setText("90");
        btnBegin = (Button) findViewById(R.id.btn_begin);
        btnEnd = (Button) findViewById(R.id.btn_end);
        seekBar = (SeekBar) findViewById(R.id.seekbar);


        seekBar.setProgress(10);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps progress onto 30-second steps that change every 5 units. For example,
                // progress 10 gives (10/5+1)*30 = 90 seconds, and progress 0 to 4 gives 30.
                int condition = (progress / 5 + 1) * 30;
                btnSetInfrared.setText("" + condition);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        initData();
        initTimerPopup();
    }


    /**
     * Reads the light setting using the newer lamp-parameter call when the version supports it,
     * and otherwise the older brightness call. Either way it ends with a what=0 message carrying
     * the mode.
     */
    private void initData() {

        // Devices passing this check use the lamp-parameter protocol with a values array; others
        // only have a single brightness value and a mode.
        if (xmSystem.xmGetInfoManager(cameraId).xmIsValidVersionFeature(XmVersionFeature.Version_PTZGuardAndAp, version)) {

            xmSystem.xmGetInfoManager(cameraId).xmGetLmParam(new OnXmListener<XmLedBright>() {

                @Override
                public void onSuc(XmLedBright ledBright) {
                    int pir_frequented = ledBright.getValue();

                    if (ledBright.getValues() != null) {
                        int bright_value = ledBright.getValues()[0];
                    }

                    DeviceBrightLightSettingActivity.this.ledBright = ledBright;
                    mode = ledBright.getMode();

                    // Missing values means no stored brightness, so 50 is used as the default.
                    if (ledBright.getValues() == null) {
                        brightValue = 50;
                    } else {
                        brightValue = ledBright.getValues()[0];
                    }

                    //自动模式 兼容老设备
                    if (xmSystem.xmCheckFeature(XmFeatureAction.FEATURE_LAMP_AUTO_MODE, cameraId)) {
                        sendModeMessage(ledBright.getMode());
                    } else {//不支持自动模式时，老设备的自动模式改为模式2
                        // A device without the auto-mode feature cannot show mode 1, so it is
                        // rewritten as infrared mode 2 on the device. If that write fails, mode 1
                        // is shown as read and the mode field keeps 1.
                        if (mode == 1) {
                            ledBright.setMode(2);
                            XmLedBright finalLedBright = ledBright;
                            xmSystem.xmGetInfoManager(cameraId).xmSetLmParam(ledBright, new OnXmSimpleListener() {
                                @Override
                                public void onErr(XmErrInfo xmErrInfo) {
                                    finalLedBright.setMode(1);
                                    sendModeMessage(finalLedBright.getMode());
                                }

                                @Override
                                public void onSuc() {
                                    mode = finalLedBright.getMode();
                                    sendModeMessage(finalLedBright.getMode());
                                }
                            });
                        } else {
                            sendModeMessage(ledBright.getMode());
                        }
                    }

                }

                @Override
                public void onErr(XmErrInfo xmErrInfo) {
                    handleRequestError(xmErrInfo.errId, xmErrInfo.errCode);
                    //防止 on error 不调用onSuc 卡死无法操作的情况
                    Message msg = handler.obtainMessage(0);
                    // Sends mode 0 after a failed read so the screen still gets its layout and a
                    // manual check mark instead of staying blank. restoreSavedState then skips,
                    // because ledBright is null.
                    msg.obj = 0;
                    handler.sendMessage(msg);

                }
            });
        } else {
            // Older protocol: getValue is the single brightness level and no values array is used.
            xmSystem.xmGetInfoManager(cameraId).xmGetBrightness(new OnXmListener<XmLedBright>() {
                @Override
                public void onSuc(XmLedBright ledBright) {
                    DeviceBrightLightSettingActivity.this.ledBright = ledBright;
                    mode = ledBright.getMode();
                    brightValue = ledBright.getValue();
                    Message msg = handler.obtainMessage(0);
                    msg.obj = ledBright.getMode();
                    handler.sendMessage(msg);
                }

                @Override
                public void onErr(XmErrInfo xmErrInfo) {

                    handleRequestError(xmErrInfo.errId, xmErrInfo.errCode);
                    //防止 on error 不调用onSuc 卡死无法操作的情况
                    Message msg = handler.obtainMessage(0);
                    msg.obj = 0;
                    handler.sendMessage(msg);

                }
            });
        }
    }

    /**
     * Hides the infrared and timer rows unless the version supports the lamp-parameter protocol.
     * It also hides the auto row and its separator unless the device has the auto-mode feature.
     */
    public final void updateLayoutVisibility() {

        if (xmSystem.xmGetInfoManager(cameraId).xmIsValidVersionFeature(XmVersionFeature.Version_PTZGuardAndAp, version)) {
            layTimer.setVisibility(View.VISIBLE);
            layInfrared.setVisibility(View.VISIBLE);
        } else {
            layTimer.setVisibility(View.GONE);
            layInfrared.setVisibility(View.GONE);
        }

        if (!xmSystem.xmCheckFeature(XmFeatureAction.FEATURE_LAMP_AUTO_MODE, cameraId)) {
            layAuto.setVisibility(View.GONE);
            autoSeparator.setVisibility(View.GONE);

        } else {
            layAuto.setVisibility(View.VISIBLE);
            autoSeparator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the trigger controls, first from this camera's cached preferences and then, for
     * infrared or timer mode, from the device's own values. It does nothing until a device reply
     * has been stored.
     */
    public final void restoreSavedState() {
        if (ledBright != null) {
            // Defaults are 90 seconds for the infrared trigger and midnight (0 seconds) for both
            // timer times.
            int pirTrigTime = preferences2.getInt("LedBrightPirTime_" + cameraId, 90);
            int timerTrigTimeBegin = preferences2.getInt("LedBrightRecordTimeBegin_" + cameraId, 0);
            int timerTrigTimeEnd = preferences2.getInt("LedBrightRecordTimeEnd_" + cameraId, 0);
            btnSetInfrared.setText("" + pirTrigTime);
            // Inverse of the seek listener's mapping. For example, 90 seconds gives (90/30)*5-5 =
            // 10, which the listener turns back into 90.
            seekBar.setProgress((pirTrigTime / 30) * 5 - 5);
            btnBegin.setText("" + formatSeconds(timerTrigTimeBegin));
            btnEnd.setText("" + formatSeconds(timerTrigTimeEnd));
            if (ledBright.getValues() == null) {

                Logger2.log("AAAAA", "mLedBright.getValues()==null");
                return;
            }
            // Mode 2 reads the trigger seconds from values[1], and mode 3 reads values[2] and
            // values[3]. The array must be long enough for the mode.
            if (ledBright.getMode() == 2) {
                Logger2.log("AAAAA", "PirMode value[1]" + ledBright.getValues()[1]);
                btnSetInfrared.setText("" + ledBright.getValues()[1]);
                seekBar.setProgress((ledBright.getValues()[1] / 30) * 5 - 5);
            }
            if (ledBright.getMode() == 3) {
                Logger2.log("AAAAA", "TimerMode value[2-3]" + ledBright.getValues()[2] + "," + ledBright.getValues()[3]);
                btnBegin.setText(formatSeconds(ledBright.getValues()[2]));
                btnEnd.setText(formatSeconds(ledBright.getValues()[3]));
            }


        }
    }

    /**
     * Clears every check mark and both settings panels so that exactly one mode can then be
     * marked.
     */
    public final void hideAllModeIcons() {
        ivAuto.setVisibility(View.INVISIBLE);
        ivManual.setVisibility(View.INVISIBLE);
        ivInfrared.setVisibility(View.INVISIBLE);
        ivTimer.setVisibility(View.INVISIBLE);
        infraredSettings.setVisibility(View.GONE);
        timerSettings.setVisibility(View.GONE);
    }


    /**
     * Holds the activity only weakly, so queued device replies do not keep a closed activity
     * alive.
     */
    public static class ActivityHandler extends Handler {
        public WeakReference<DeviceBrightLightSettingActivity> activityRef;

        public ActivityHandler(DeviceBrightLightSettingActivity activity) {
            activityRef = new WeakReference<DeviceBrightLightSettingActivity>(activity);
        }

        /**
         * Drops any message that arrives after the activity has been collected, so handleMessage
         * never sees a null reference on entry.
         */
        @Override
        public void dispatchMessage(Message msg) {
            if (activityRef.get() == null) {
                return;
            }
            super.dispatchMessage(msg);
        }

        /**
         * what 0 sets up the screen from a mode in obj, what 1 finishes with a mode in obj, and
         * what 2 to 4 update trigger controls from arg1 and arg2. obj must be an Integer for what
         * 0 and 1.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://初始化
                    activityRef.get().updateLayoutVisibility();
                    activityRef.get().restoreSavedState();
                    // Modes 2 and 3 also open their settings panel; a value outside 0 to 3 leaves
                    // no row marked.
                    if ((Integer) msg.obj == 0) {//手动模式
                        activityRef.get().ivManual.setVisibility(View.VISIBLE);
                    } else if ((Integer) msg.obj == 1) {//自动模式
                        activityRef.get().ivAuto.setVisibility(View.VISIBLE);
                    } else if ((Integer) msg.obj == 2) {//pir模式
                        activityRef.get().ivInfrared.setVisibility(View.VISIBLE);
                        activityRef.get().infraredSettings.setVisibility(View.VISIBLE);
                    } else if ((Integer) msg.obj == 3) {//定时模式
                        activityRef.get().ivTimer.setVisibility(View.VISIBLE);
                        activityRef.get().timerSettings.setVisibility(View.VISIBLE);
                    }
                    break;

                // The chosen mode travels back in the result intent under DATA_RESULT_MODE, even
                // though the result code is RESULT_CANCELED.
                case 1:
                    Intent intent = new Intent(activityRef.get(), DeviceSettingActivity.class);
                    intent.putExtra("DATA_RESULT_MODE", ((Integer) msg.obj).intValue());
                    activityRef.get().setResult(RESULT_CANCELED, intent);
                    activityRef.get().finish();
                    activityRef.get().applyExitTransition();
                    break;
                // arg1 counts 30-second steps; for example, arg1 3 shows 90 and sets progress 14.
                case 2://SeekBar
                    activityRef.get().btnSetInfrared.setText("" + msg.arg1 * 30);
                    activityRef.get().seekBar.setProgress((msg.arg1 * 5) - 1);
                    break;
                // arg1 is the hour and arg2 the minute, each zero-padded. For example, 7 and 5
                // give "07:05".
                case 3://选择开始时间
                    activityRef.get().btnBegin.setText(activityRef.get().format(msg.arg1) + ":" + activityRef.get().format(msg.arg2));
                    break;
                case 4://选择结束时间
                    activityRef.get().btnEnd.setText(activityRef.get().format(msg.arg1) + ":" + activityRef.get().format(msg.arg2));
                default:
                    break;
            }
        }
    }

    /**
     * Pads to at least two digits, so 7 becomes "07" while 12 stays "12". It serves both as the
     * pickers' formatter and for the time-button text.
     */
    @Override
    public String format(int i) {
        String tmpStr = String.valueOf(i);
        if (i < 10) {
            tmpStr = "0" + tmpStr;
        }
        return tmpStr;
    }

    @Override
    public boolean onAction(int i, int i1) {
        return false;
    }

    /**
     * Mode row clicks only change local state and check marks. Nothing reaches the device until
     * the Done button is pressed.
     */
    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.btn_bar_back) {
            onBackPressed();
        } else if (vid == R.id.lay_manul) {
            // Re-tapping the current mode is ignored, so its panel is not hidden and re-shown.
            if (mode != 0) {
                hideAllModeIcons();
                ivManual.setVisibility(View.VISIBLE);
                mode = 0;
            }
        } else if (vid == R.id.lay_auto) {
            if (mode != 1) {
                hideAllModeIcons();
                ivAuto.setVisibility(View.VISIBLE);
                mode = 1;
            }
        } else if (vid == R.id.lay_infrared) {
            if (mode != 2) {
                hideAllModeIcons();
                ivInfrared.setVisibility(View.VISIBLE);
                infraredSettings.setVisibility(View.VISIBLE);
                mode = 2;
            }
        } else if (vid == R.id.lay_timer) {
            if (mode != 3) {
                hideAllModeIcons();
                ivTimer.setVisibility(View.VISIBLE);
                timerSettings.setVisibility(View.VISIBLE);
                mode = 3;
            }
        } else if (vid == R.id.btn_common_title_next) {
            // No check mark at all means no mode was ever shown or chosen, so the activity closes
            // without writing anything.
            if (ivAuto.getVisibility() != View.VISIBLE
                    && ivManual.getVisibility() != View.VISIBLE
                    && ivInfrared.getVisibility() != View.VISIBLE
                    && ivTimer.getVisibility() != View.VISIBLE) {
                setResult(RESULT_CANCELED);
                finish();
                applyExitTransition();
                return;
            }
            if (ledBright == null) {
                ToastHelper.showShortResource(this, R.string.operate_err);
                onBackPressed();
            }
            SharedPreferences.Editor editor = preferences2.edit();
            // A fresh array each time; slots not used by the chosen mode are sent as 0.
            ledValues = new int[6];
            if (mode == 0) {//0手动模式
                // Manual brightness comes from a stored preference rather than from the device
                // reply, defaulting to 50.
                ledValues[0] = getIntPref("ManualModeBrightness", 50);
            }
            if (mode == 1) {
                // Auto mode keeps at least half brightness. For example, a reply of 30 sends 50,
                // while 80 sends 80.
                ledValues[0] = brightValue >= 50 ? brightValue : 50;
            }
            if (mode == 2) {

                ledValues[0] = brightValue;
                // Reads back the seconds shown on the button, such as "90". That text is only ever
                // set from integers, so it parses.
                ledValues[1] = Integer.valueOf(btnSetInfrared.getText().toString());
                editor.putInt("LedBrightPirTime_" + cameraId, ledValues[1]);
            }
            if (mode == 3) {
                ledValues[0] = brightValue;
                // Converts the button text to seconds since midnight. For example, "07:30" becomes
                // 27000.
                ledValues[2] = parseTimeToSeconds(btnBegin.getText().toString());
                ledValues[3] = parseTimeToSeconds(btnEnd.getText().toString());
                editor.putInt("LedBrightRecordTimeBegin_" + cameraId, ledValues[2]);
                editor.putInt("LedBrightRecordTimeEnd_" + cameraId, ledValues[3]);
            }
            // Trigger times are cached before the device write, so they persist even if the write
            // later fails.
            editor.commit();
            // Puts the chosen mode and values into the cached device object that the newer
            // protocol sends below.
            storeModeAndValues(mode, ledValues);
            if (ledBright == null) {
                ToastHelper.showShortResource(this, R.string.operate_err);
                onBackPressed();
                return;
            }
            Logger2.log("AAAAA", "version:" + version);


            if (ledBright.getValues() == null) {
                int currentMode = ledBright.getMode();
                int currentValue = ledBright.getValue();

                onBackPressed();
                return;
            }
            int length = ledBright.getValues().length;

            ledBright.getMode();
            ledBright.getValue();

            // The newer protocol sends the whole lamp object in one call. The older one sends the
            // mode and then a brightness level in separate calls.
            if (xmSystem.xmGetInfoManager(cameraId).xmIsValidVersionFeature(XmVersionFeature.Version_PTZGuardAndAp, version)) {

                int action = ledBright.getValue();


                int bright_value = -1;
                if (ledBright.getValues() != null) {
                    bright_value = ledBright.getValues()[0];
                }

                // On success, the activity finishes with the chosen mode and other screens are
                // told through the event bus. On failure it stays open so the user can retry.
                xmSystem.xmGetInfoManager(cameraId).xmSetLmParam(ledBright, new OnXmSimpleListener() {
                    @Override
                    public void onErr(XmErrInfo xmErrInfo) {

                        if (!handleRequestError(xmErrInfo.errId, xmErrInfo.errCode)) {
                            ToastHelper.showShortResource(DeviceBrightLightSettingActivity.this, R.string.operate_err);
                        }

                    }

                    @Override
                    public void onSuc() {
                        // Mode is read when the reply arrives, which is the value set when Done
                        // was pressed.
                        Message msg = handler.obtainMessage(1);
                        msg.obj = mode;
                        handler.sendMessage(msg);
                        EventBus.getDefault().post(new BrightLightChangedEvent());

                    }
                });
            } else {//旧协议兼容
                // On the old protocol the infrared and timer rows are hidden, so only the auto and
                // manual check marks can be set here.
                if (ivAuto.getVisibility() == View.VISIBLE) {
                    xmSystem.xmGetInfoManager(cameraId).xmSetBrightnessMode(1, new OnXmSimpleListener() {
                        @Override
                        public void onErr(XmErrInfo xmErrInfo) {

                            handleRequestError(xmErrInfo.errId, xmErrInfo.errCode);
                        }

                        @Override
                        public void onSuc() {//设置最小亮度为50%
                            ensureMinimumBrightness();
                        }
                    });
                } else if (ivManual.getVisibility() == View.VISIBLE) {
                    xmSystem.xmGetInfoManager(cameraId).xmSetBrightnessMode(0, new OnXmSimpleListener() {
                        @Override
                        public void onErr(XmErrInfo xmErrInfo) {

                            if (!handleRequestError(xmErrInfo.errId, xmErrInfo.errCode)) {
                                ToastHelper.showShortResource(DeviceBrightLightSettingActivity.this, R.string.operate_err);
                            }

                        }

                        @Override
                        public void onSuc() {
                            // Runs only after the mode change succeeds, so brightness is never
                            // changed on a device left in the wrong mode.
                            xmSystem.xmGetInfoManager(cameraId).xmSetBrightness(getIntPref("ManualModeBrightness", 50), new OnXmSimpleListener() {

                                @Override
                                public void onErr(XmErrInfo xmErrInfo) {

                                    if (!handleRequestError(xmErrInfo.errId, xmErrInfo.errCode)) {
                                        ToastHelper.showShortResource(DeviceBrightLightSettingActivity.this, R.string.operate_err);
                                    }

                                }

                                @Override
                                public void onSuc() {
                                    Message msg = handler.obtainMessage(1);
                                    msg.obj = 0;
                                    handler.sendMessage(msg);
                                    EventBus.getDefault().post(new BrightLightChangedEvent());
                                }
                            });
                        }
                    });
                }
            }
        } else if (vid == R.id.btn_set_infrared) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showPopupWindow(infraredPopup);
                }
            });

        } else if (vid == R.id.btn_begin) {
            titleText.setText(getResources().getString(R.string.set_bright_time));
            // Both time buttons share one popup, so the confirm listener is replaced on each open
            // to target the right button.
            confirmButton.setOnClickListener(timeBeginClickListener);
            // Requires "HH:MM" text, as written by formatSeconds or the handler. Text without a
            // colon would leave strings[1] out of range.
            String[] strings = btnBegin.getText().toString().split(":");
            int hour = Integer.valueOf(strings[0]);
            int minute = Integer.valueOf(strings[1]);
            hourPicker.setValue(hour);
            minutePicker.setValue(minute);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showPopupWindow(timerPopup);
                }
            });

        } else if (vid == R.id.btn_end) {
            titleText.setText(getResources().getString(R.string.set_turn_off_time));
            // Same pattern as the start button, using the end-time listener and title.
            confirmButton.setOnClickListener(timeEndClickListener);
            String[] strings = btnEnd.getText().toString().split(":");
            int hour = Integer.valueOf(strings[0]);
            int minute = Integer.valueOf(strings[1]);
            hourPicker.setValue(hour);
            minutePicker.setValue(minute);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showPopupWindow(timerPopup);
                }
            });

        }
    }

    /**
     * After auto mode is set on the old protocol, raises brightness to 50 if the device reports
     * less. Every path, failures included, ends with a what=1 message carrying mode 1, so the
     * screen always closes.
     */
    public final void ensureMinimumBrightness() {
        IXmInfoManager im = xmSystem.xmGetInfoManager(cameraId);
        im.xmGetBrightness(new OnXmListener<XmLedBright>() {

            @Override
            public void onSuc(XmLedBright ledBright) {
                // For example, a reading of 30 triggers a write of 50; the change event is posted
                // only if that write succeeds.
                if (ledBright.getValue() < 50) {
                    im.xmSetBrightness(50, new OnXmSimpleListener() {

                        @Override
                        public void onErr(XmErrInfo xmErrInfo) {
                            Message relAction = handler.obtainMessage(1);
                            relAction.obj = 1;
                            handler.sendMessage(relAction);
                        }

                        @Override
                        public void onSuc() {
                            Message relAction = handler.obtainMessage(1);
                            relAction.obj = 1;
                            handler.sendMessage(relAction);
                            EventBus.getDefault().post(new BrightLightChangedEvent());
                        }
                    });
                } else {
                    Message relAction = handler.obtainMessage(1);
                    relAction.obj = 1;
                    handler.sendMessage(relAction);
                }

            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                // If the brightness cannot be read, the mode change has already succeeded, so the
                // activity still closes with mode 1.
                Message relAction = handler.obtainMessage(1);
                relAction.obj = 1;
                handler.sendMessage(relAction);
            }
        });
    }

    /**
     * Copies the choice into the cached device object. It does nothing if no reply was stored; the
     * array is passed as given.
     */
    public final void storeModeAndValues(int mode, int[] values) {
        Logger2.log("AAAAA", "sendData :mode=" + mode + ",values[0]=" + values[0]);
        if (ledBright == null) {
            return;
        }
        ledBright.setMode(mode);
        ledBright.setValues(values);
    }

    /**
     * Dismissing first restores the window dim through the dismiss listener. The picked hour and
     * minute then go to the handler as what=3 to update the start button.
     */
    public View.OnClickListener timeBeginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (timerPopup.isShowing()) {
                timerPopup.dismiss();
            }
            int hour = hourPicker.getValue();
            int minute = minutePicker.getValue();
            // obtainMessage with no arguments leaves what at 0, so it must be set before sending.
            Message msg = handler.obtainMessage();
            msg.what = 3;
            msg.arg1 = hour;
            msg.arg2 = minute;
            handler.sendMessage(msg);
        }
    };

    /**
     * Same as the start listener, but with what=4, so the end button is the one updated.
     */
    public View.OnClickListener timeEndClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (timerPopup.isShowing()) {
                timerPopup.dismiss();
            }
            int hour = hourPicker.getValue();
            int minute = minutePicker.getValue();
            Message msg = handler.obtainMessage();
            msg.what = 4;
            msg.arg1 = hour;
            msg.arg2 = minute;
            handler.sendMessage(msg);
        }
    };

    /**
     * Shows the popup centred over the activity and dims the window to 70 percent. The popup's
     * dismiss listener restores full opacity.
     */
    public final void showPopupWindow(PopupWindow popupWindow) {
        popupWindow.showAtLocation(btnTitleNext, Gravity.CENTER, 0, 0);
        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);
    }

    /**
     * Turns "HH:MM" into seconds since midnight. For example, "01:05" gives 3600+300 = 3900; any
     * seconds part is not read.
     */
    public final int parseTimeToSeconds(String time) {
        String[] s = time.split(":");
        int hour = Integer.valueOf(s[0]);
        int minute = Integer.valueOf(s[1]);
        int seconds = hour * 60 * 60 + minute * 60;
        return seconds;
    }

    /**
     * Inverse of parseTimeToSeconds, dropping leftover seconds. For example, 3900 gives 65
     * minutes, so hour 1 and minute 5, shown as "01:05".
     */
    public final String formatSeconds(int seconds) {
        int minutes = seconds / 60;
        int hour = minutes / 60;
        int min = minutes % 60;
        String s1 = format(hour);
        String s2 = format(min);
        String s3 = s1 + ":" + s2;
        return s3;
    }

    /**
     * Posts a what=0 message so the handler sets up the screen for this mode on its own thread.
     */
    public final void sendModeMessage(int mode) {
        Message msg = handler.obtainMessage(0);
        msg.obj = mode;
        handler.sendMessage(msg);
    }

}
