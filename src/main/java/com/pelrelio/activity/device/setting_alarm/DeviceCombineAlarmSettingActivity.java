/*
 * Shows and edits a camera's combined alarm settings: a push switch, a sound switch, a level
 * picker, and a row that opens the alarm area screen. onCreate reads the camera id from the intent
 * extras, sets up the views and listeners, then loads the current state. A successful load is
 * stored in combineAlarmInfo and drawn by refreshViews. Every switch or level change sends the
 * whole on-screen state to the device through sendCombineAlarmSettings. Its SetAlarmCallback then
 * either stores the sent info or redraws from the last stored info, which undoes the change on
 * screen. Leaving by the title's left button or the back key hands the push state back to the
 * caller as the result.
 */
package com.pelrelio.activity.device.setting_alarm;

import app.camera.params.CameraIdParams;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelrelio.R;
import com.pelrelio.activity.alarm.AlarmAreaSetDetailActivity;
import com.pelrelio.activity.interaction.result.EnumResult;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.myScrollView.LevelScrollView;
import com.pelrelio.widget.switchbtn.PwSwitch;
import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.model.XmCombineAlarmInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmMotionParam;
import com.nordaren.core.sys.XmSysManager;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.ToastHelper;

import logging.Logger2;
import listener.ClickListener;

public class DeviceCombineAlarmSettingActivity extends BaseActivity {

    /**
     * Built from the launching intent's extras in onCreate; its cameraId selects the device for
     * every read and write in this screen.
     */
    public CameraIdParams cameraIdParams;
    /**
     * Holds the layout's views, looked up once in onCreate; the listeners, refreshViews and
     * sendCombineAlarmSettings reach it through getViewHolder.
     */
    public ViewHolder viewHolder;
    /**
     * Stays null until the first successful read; leaving before then sets no result, so the
     * caller keeps the state it shows.
     */
    public XmCombineAlarmInfo combineAlarmInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_alarm_setting);
        // The holder must exist before initView and bindListeners, which both read views from it.
        viewHolder = new ViewHolder(getWindow().getDecorView());
        cameraIdParams = new CameraIdParams(getIntent().getExtras());
        initView();
        bindListeners();
        // The listeners are bound before this read starts, so a change the user makes while it is
        // in flight is sent at once.
        loadCombineAlarmInfo();
    }

    private void bindListeners() {
        ViewHolder.getLeftButton(viewHolder).setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                Intent intent = new Intent();
                // Sets the same result as onKeyDown, with the push flag under "isOpen", then
                // closes with the exit transition.
                if (combineAlarmInfo != null) {
                    intent.putExtra("isOpen", combineAlarmInfo.isPush());
                    // The result code is the enum constant's ordinal, so reordering EnumResult
                    // changes the number the caller receives.
                    setResult(EnumResult.RESULT_SETTING_COMBINE_ALARM.ordinal(), intent);
                }
                finish();
                applyExitTransition();
            }
        });
        ViewHolder.getPushSwitch(viewHolder).setOnStateChangeListener(new PwSwitch.OnStateChangeListener() {
            @Override
            public void onStateChanged(final boolean state) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ViewHolder viewHolder = getViewHolder(DeviceCombineAlarmSettingActivity.this);
                        // sound alarms need push enabled
                        if (!state) {
                            ViewHolder.getSoundSwitch(viewHolder).setState(false);
                        }
                        // Each change sends the full set of switch and level values, not only the
                        // one that moved.
                        onSettingChanged(DeviceCombineAlarmSettingActivity.this);
                    }
                });
            }
        });
        ViewHolder.getSoundSwitch(viewHolder).setOnStateChangeListener(new PwSwitch.OnStateChangeListener() {
            @Override
            public void onStateChanged(final boolean state) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ViewHolder viewHolder = getViewHolder(DeviceCombineAlarmSettingActivity.this);
                        // Mirror of the push rule: turning sound on also turns push on before the
                        // settings are sent.
                        if (state) {
                            ViewHolder.getPushSwitch(viewHolder).setState(true);
                        }
                        onSettingChanged(DeviceCombineAlarmSettingActivity.this);
                    }
                });
            }
        });
        ViewHolder.getLevelScroll(viewHolder).setOnSelectListener(new LevelScrollView.OnLevelSelectListener() {
            @Override
            public void onLevelSelected(int level) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Level changes are sent at once as well; the picker index is turned back
                        // into a device level when sent.
                        onSettingChanged(DeviceCombineAlarmSettingActivity.this);
                    }
                });
            }
        });
        ViewHolder.getTimeLayout(viewHolder).setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                onAlarmAreaClicked(DeviceCombineAlarmSettingActivity.this);
            }
        });
    }

    private void initView() {
        ViewHolder.getTitleText(viewHolder).setText(R.string.alarm_type_setting);
        // With a minimum of 1, picker index 0 stands for level 1; refreshViews and
        // sendCombineAlarmSettings both convert through this minimum.
        ViewHolder.getLevelScroll(viewHolder).setMinLevel(1);
        ViewHolder.getLevelScroll(viewHolder).setLevel(4);
    }

    /**
     * Looks up each view once by id from the decor view; a cast throws ClassCastException if the
     * layout gives that id a different view type.
     */
    public static class ViewHolder {
        public RelativeLayout titleLayout;
        public ImageButton leftButton;
        public AutoFitTextView middleText;
        public LinearLayout pushLayout;
        public PwSwitch pushSwitch;
        public LinearLayout soundLayout;
        public PwSwitch soundSwitch;
        public LinearLayout modeLayout;
        public LevelScrollView levelScroll;
        public LinearLayout timeLayout;

        public ViewHolder(View rootView) {
            titleLayout = (RelativeLayout) rootView.findViewById(R.id.vTitle);
            leftButton = (ImageButton) rootView.findViewById(R.id.vLeft);
            middleText = (AutoFitTextView) rootView.findViewById(R.id.vMiddle);
            pushLayout = (LinearLayout) rootView.findViewById(R.id.vAlarmPush);
            pushSwitch = (PwSwitch) rootView.findViewById(R.id.vSwitchAlarmPush);
            soundLayout = (LinearLayout) rootView.findViewById(R.id.vAlarmSound);
            soundSwitch = (PwSwitch) rootView.findViewById(R.id.vSwitchAlarmSound);
            modeLayout = (LinearLayout) rootView.findViewById(R.id.vAlarmMode);
            levelScroll = (LevelScrollView) rootView.findViewById(R.id.vAlarmLevel);
            timeLayout = (LinearLayout) rootView.findViewById(R.id.vAlarmTime);
        }

        public static LinearLayout getTimeLayout(ViewHolder viewHolder) {
            return viewHolder.timeLayout;
        }

        public static PwSwitch getPushSwitch(ViewHolder viewHolder) {
            return viewHolder.pushSwitch;
        }

        public static PwSwitch getSoundSwitch(ViewHolder viewHolder) {
            return viewHolder.soundSwitch;
        }

        public static LevelScrollView getLevelScroll(ViewHolder viewHolder) {
            return viewHolder.levelScroll;
        }

        public static AutoFitTextView getTitleText(ViewHolder viewHolder) {
            return viewHolder.middleText;
        }

        public static ImageButton getLeftButton(ViewHolder viewHolder) {
            return viewHolder.leftButton;
        }
    }

    /**
     * Static bridges used by the anonymous listeners and by the callback classes in this package;
     * each one forwards to the instance.
     */
    public static void onAlarmAreaClicked(DeviceCombineAlarmSettingActivity deviceCombineAlarmSettingActivity) {
        deviceCombineAlarmSettingActivity.openAlarmAreaDetail();
    }

    public final void openAlarmAreaDetail() {
        // Both callbacks dismiss the loading indicator, so it stays up until the motion parameter
        // request answers.
        showLoading();
        // The area screen opens only after the motion parameters arrive; they go to it serialized
        // in the bundle under "param", with the camera id beside them.
        xmSystem.xmGetInfoManager(cameraIdParams.cameraId).xmGetMotionParams(new OnXmListener<XmMotionParam>() {
            @Override
            public void onSuc(XmMotionParam param) {
                DeviceCombineAlarmSettingActivity.this.dismissLoading();
                Intent intent = new Intent(hostActivity, AlarmAreaSetDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("param", param);
                bundle.putInt("device_camera_id", getCameraInfo(DeviceCombineAlarmSettingActivity.this).cameraId);
                bundle.putBoolean("INTENT_KEY_IS_COMBINE", true);
                intent.putExtras(bundle);
                startActivity(intent);
                applyEnterTransition();
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                DeviceCombineAlarmSettingActivity.this.dismissLoading();
                // A failure here keeps this screen open and only shows a toast, unlike a failed
                // initial load.
                ToastHelper.showShortResource(hostActivity, R.string.iot_get_fail);
            }
        });
    }

    public static void onSettingChanged(DeviceCombineAlarmSettingActivity activity) {
        activity.sendCombineAlarmSettings();
    }

    public static ViewHolder getViewHolder(DeviceCombineAlarmSettingActivity activity) {
        return activity.viewHolder;
    }

    public static CameraIdParams getCameraInfo(DeviceCombineAlarmSettingActivity activity) {
        return activity.cameraIdParams;
    }

    public static void refreshViewsOnUi(DeviceCombineAlarmSettingActivity activity) {
        activity.refreshViews();
    }

    public static XmCombineAlarmInfo setCombineAlarmInfo(DeviceCombineAlarmSettingActivity activity, XmCombineAlarmInfo info) {
        // Returns the value it assigns; the callers in this document ignore it.
        return activity.combineAlarmInfo = info;
    }

    public static XmCombineAlarmInfo getCombineAlarmInfo(DeviceCombineAlarmSettingActivity activity) {
        return activity.combineAlarmInfo;
    }

    public final void loadCombineAlarmInfo() {
        showLoading();
        // Reads the alarm switch state and wraps it in an XmCombineAlarmInfo; both outcomes are
        // posted to the UI thread because they touch views.
        XmSysManager.getInstance().xmGetInfoManager(cameraIdParams.cameraId).xmGetSwitchAlarmState(new OnXmListener<XmAlarmInfo>() {
            @Override
            public void onSuc(final XmAlarmInfo alarmInfo) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        // Storing before refreshing matters: refreshViews reads combineAlarmInfo
                        // and would close the screen if it were still null.
                        setCombineAlarmInfo(DeviceCombineAlarmSettingActivity.this, new XmCombineAlarmInfo(alarmInfo));
                        refreshViewsOnUi(DeviceCombineAlarmSettingActivity.this);
                    }
                });
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        ToastHelper.showShortResource(hostActivity, R.string.iot_get_fail);
                        // Without the current state there is nothing to edit, so a failed read
                        // closes the screen.
                        finish();
                        applyExitTransition();
                    }
                });
            }
        });
    }

    public final void refreshViews() {
        // Each guard closes the screen instead of drawing state the views cannot show: no info
        // yet, a level of 0, or info whose checkDataMode() returns false.
        if (combineAlarmInfo == null) {
            finish();
            applyExitTransition();
            return;
        }
        byte alarmLevel = combineAlarmInfo.getCombineAlarmLevel();
        // With the picker minimum of 1, level 0 would map to index -1.
        if (alarmLevel == 0) {
            finish();
            applyExitTransition();
            return;
        }
        if (!combineAlarmInfo.checkDataMode()) {
            finish();
            applyExitTransition();
            return;
        }
        ViewHolder viewHolder = getViewHolder(this);
        boolean isPushHint = combineAlarmInfo.isPush();
        boolean isSoundHint = combineAlarmInfo.isSound();
        ViewHolder.getPushSwitch(viewHolder).setState(isPushHint);
        ViewHolder.getSoundSwitch(viewHolder).setState(isSoundHint);
        // the level view counts from its minimum level
        int minLevel = ViewHolder.getLevelScroll(viewHolder).getMinLevel();
        // Example: device level 3 with minimum 1 selects picker index 2; sendCombineAlarmSettings
        // adds the minimum back and sends 3.
        ViewHolder.getLevelScroll(viewHolder).setCurrentLevel(alarmLevel - minLevel);
        // Logs the stored level and the combine window time for debugging.
        Logger2.debug("CombineAlarm", "combindMpMode: " + combineAlarmInfo.getCombineAlarmLevel() + ", mpCombindTime: " + combineAlarmInfo.getCombineWindowTime());
    }

    public final void sendCombineAlarmSettings() {
        // The loading indicator is cleared by ApplySuccessRunnable or OperateErrorRunnable,
        // whichever the callback posts.
        showLoading();
        ViewHolder viewHolder = getViewHolder(this);
        // Values come from the widgets, not from combineAlarmInfo, so the request carries what the
        // user sees before the device confirms it.
        boolean isPush = ViewHolder.getPushSwitch(viewHolder).getState();
        boolean isSound = ViewHolder.getSoundSwitch(viewHolder).getState();
        // Picker index plus minimum gives the device level, narrowed to a byte; with minimum 1,
        // index 0 becomes level 1.
        byte alarmLevel = (byte) (ViewHolder.getLevelScroll(viewHolder).getCurrentLevel() + ViewHolder.getLevelScroll(viewHolder).getMinLevel());
        // A fresh info object is built for each send; it replaces combineAlarmInfo only once the
        // device confirms the write.
        XmCombineAlarmInfo info = new XmCombineAlarmInfo();
        int userId = XmSysManager.getInstance().xmGetCurAccount().getmUserId();
        info.initCombine(cameraIdParams.cameraId, userId, alarmLevel, isPush, isSound);
        // On failure the callback redraws from the previous combineAlarmInfo, reverting the
        // switches and level; if no read has succeeded yet, that redraw closes the screen.
        xmSystem.xmGetInfoManager(cameraIdParams.cameraId).xmSetCombineAlarmState(info, new SetAlarmCallback(this, info));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The result is set before super.onKeyDown runs, so it is already in place if that call
        // closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            if (combineAlarmInfo != null) {
                intent.putExtra("isOpen", combineAlarmInfo.isPush());
                setResult(EnumResult.RESULT_SETTING_COMBINE_ALARM.ordinal(), intent);
            }

        }
        return super.onKeyDown(keyCode, event);
    }
}
