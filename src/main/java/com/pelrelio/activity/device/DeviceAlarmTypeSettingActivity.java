/*
 * Lets the user turn a camera's alarm on or off and, when it is on, choose between a normal row
 * and a PIR row, then writes the choice back to the device. onCreate reads the camera id, gets an
 * info manager for it, builds the on/off group and asks the device for its current alarm state.
 * The reply fills alarmInfo, sets the group's checked option and calls applyAlarmState to draw the
 * rows. Row taps and the on/off group change alarmInfo's state only locally. Nothing is sent to
 * the device until the done button calls saveAlarmSwitch.
 */
package com.pelrelio.activity.device;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.checkBox.CheckGroup;
import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmTFCard;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import bus.EventBus;
import events.AlarmSwitchEvent;
import option.OptionWrapper;

@Deprecated
//报警设置
public class DeviceAlarmTypeSettingActivity extends BaseActivity {
    /**
     * Read from the "device_camera_id" extra, defaulting to 0 when absent, and used to pick
     * infoManager and to tag the AlarmSwitchEvent.
     */
    public int cameraId;
    public IXmInfoManager infoManager;
    public AutoFitTextView titleNextText;
    /**
     * Stays null until xmGetAlarmSwitchState replies; applyAlarmState, saveAlarmSwitch and the
     * on/off listener all check for null before using it.
     */
    public XmAlarmInfo alarmInfo;
    public XmAlarmInfo pendingAlarmInfo;

    /**
     * Two options whose order comes from switchOptions: index 0 means alarm on and index 1 means
     * alarm off.
     */
    public CheckGroup alarmSwitchGroup;

    public ArrayList<CharSequence> switchOptions;
    public OptionWrapper optionWrapper;

    public RelativeLayout normalAlarmLayout;
    public RelativeLayout pirAlarmLayout;
    public ImageView pirAlarmIcon;
    public ImageView normalAlarmIcon;

    /**
     * Shown over both rows only in state 0, together with the gray tint, to mark them as disabled.
     */
    public FrameLayout normalHideLayer;
    public FrameLayout pirHideLayer;

    /**
     * 保存报警开关
     */
    private void saveAlarmSwitch() {
        // Tapping done before the state reply has arrived returns here silently, so nothing is
        // sent.
        if (infoManager == null || alarmInfo == null)
            return;
        // Sends the whole alarmInfo, with the state most recently written by applyAlarmState.
        infoManager.xmSetAlarmSwitchState(alarmInfo, new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                // The generic toast appears only when handleRequestError reports it did not handle
                // the error.
                if (!handleRequestError(xmErrInfo.errId, xmErrInfo.errCode)) {
                    ToastHelper.showShortResource(DeviceAlarmTypeSettingActivity.this, R.string.operate_err);
                }
            }

            @Override
            public void onSuc() {
                // The result and navigation run on uiHandler, while the event below is posted
                // straight from the callback thread, so listeners may see the event before this
                // screen closes.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(DeviceAlarmTypeSettingActivity.this,DeviceSettingActivity.class);
                        // Read inside the posted runnable, so it is the state at the time the
                        // runnable runs.
                        int alarmType = alarmInfo.getState();
                        intent.putExtra("alarmtype",alarmType);
                        // Result code 3 together with the "alarmtype" extra carries the saved
                        // state (0, 1 or 2) back to the caller.
                        setResult(3,intent);
                        onBackPressed();
                    }
                });
                // The event carries only the camera id, so listeners must fetch the new state
                // themselves.
                AlarmSwitchEvent seb = new AlarmSwitchEvent();
                seb.setCameraId(cameraId);
                EventBus.getDefault().post(seb);
            }
        });
    }

    /**
     * 应用报警开关状态
     *
     * @param state
     */
    private void applyAlarmState(int state) {
        // Without a loaded state the views keep their previous look and only a timeout toast is
        // shown.
        if (alarmInfo == null) {
            ToastHelper.showShortResource(this, R.string.connect_timeout);
            return;
        }
        // Any state other than 0, 1 or 2 leaves both alarmInfo and the views unchanged.
        switch (state) {
            case 0:
                // State 0 disables both rows and tints both icons gray with SRC_IN. Icon
                // visibility is left as it was, so the last selected icon stays visible but
                // grayed.
                normalAlarmLayout.setClickable(false);
                pirAlarmLayout.setClickable(false);
                alarmInfo.setState(0);
                normalHideLayer.setVisibility(View.VISIBLE);
                pirHideLayer.setVisibility(View.VISIBLE);
                pirAlarmIcon.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
                normalAlarmIcon.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
                break;
            case 1:
                normalAlarmLayout.setClickable(true);
                pirAlarmLayout.setClickable(true);
                alarmInfo.setState(1);
                // Removes any gray tint left by state 0. In states 1 and 2 exactly one icon is
                // visible, and it marks the selected row.
                pirAlarmIcon.clearColorFilter();
                normalAlarmIcon.clearColorFilter();
                normalAlarmIcon.setVisibility(View.VISIBLE);
                pirAlarmIcon.setVisibility(View.GONE);
                normalHideLayer.setVisibility(View.GONE);
                pirHideLayer.setVisibility(View.GONE);
                break;
            case 2:
                normalAlarmLayout.setClickable(true);
                pirAlarmLayout.setClickable(true);
                alarmInfo.setState(2);
                pirAlarmIcon.clearColorFilter();
                normalAlarmIcon.clearColorFilter();
                normalAlarmIcon.setVisibility(View.GONE);
                pirAlarmIcon.setVisibility(View.VISIBLE);
                normalHideLayer.setVisibility(View.GONE);
                pirHideLayer.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onViewClicked(int resId) {
        if (resId == R.id.btn_bar_back) {
            // Leaves without saving, so local changes to alarmInfo are never sent.
            onBackPressed();
        } else if (resId == R.id.lay_normal_alarm) {
            applyAlarmState(1);
        } else if (resId == R.id.lay_pir_alarm) {
            applyAlarmState(2);
        } else if (resId == R.id.btn_common_title_next) {
            saveAlarmSwitch();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_alarm_type_setting);
        // Without a current account the layout is shown, but no views are bound and no state is
        // requested.
        if (xmSystem.xmGetCurAccount() == null)
            return;
        cameraId = getIntent().getIntExtra("device_camera_id",0);
        switchOptions = new ArrayList<>();
        infoManager = xmSystem.xmGetInfoManager(cameraId);
        initView();
    }

    private void initView() {
        setBarTitleRes(R.string.alarm_type_setting);
        titleNextText = (AutoFitTextView) bindClickListener(R.id.btn_common_title_next);
        titleNextText.setVisibility(View.VISIBLE);
        titleNextText.setText(getResources().getString(R.string.done));
        normalAlarmLayout = (RelativeLayout) bindClickListener(R.id.lay_normal_alarm);
        pirAlarmLayout = (RelativeLayout) bindClickListener(R.id.lay_pir_alarm);
        normalAlarmIcon = (ImageView) findViewById(R.id.iv_normal_alarm);
        pirAlarmIcon = (ImageView) findViewById(R.id.iv_pir_alarm);
        normalHideLayer = (FrameLayout) findViewById(R.id.hide_normal);
        pirHideLayer = (FrameLayout) findViewById(R.id.hide_pir);
        bindClickListener(R.id.btn_bar_back);

        alarmSwitchGroup = (CheckGroup) findViewById(R.id.alarm_switch);
        // The order of these two adds fixes the indexes used in onChange and in the state reply.
        switchOptions.add(getResources().getString(R.string.alarm_switch_on));
        switchOptions.add(getResources().getString(R.string.alarm_switch_off));
        optionWrapper = new OptionWrapper(true);
        optionWrapper.setOptions(switchOptions);
        alarmSwitchGroup.setOptionWrapper(optionWrapper);
        alarmSwitchGroup.setOnChangeListener(new CheckGroup.OnChangeListener() {
            @Override
            public void onChange(AdapterView<?> parent, View view, int position) {
                if (alarmInfo != null) {
                    // Choosing on does not set a state right away; it first asks the device for
                    // its TF cards.
                    switch (position) {
                        case 0:
                            //开启报警
                            showLoading();
                            // Example: an empty card list resets the group to index 1 (off) and
                            // shows a failure toast, while a list of one or more cards applies
                            // state 2.
                            infoManager.xmGetTFCard(new OnXmListener<List<XmTFCard>>() {
                                @Override
                                public void onSuc(final List<XmTFCard> tfCards) {
                                    dismissLoading();
                                    // The UI changes are posted to uiHandler because this callback
                                    // may not run on the main thread.
                                    uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (tfCards.size() == 0) {
                                                optionWrapper.setCheckedIndex(1);
                                                optionWrapper.setDefaultIndex(0);
                                                alarmSwitchGroup.setOptionWrapper(optionWrapper);
                                                ToastHelper.showShortResource(DeviceAlarmTypeSettingActivity.this, R.string.start_alert_failed);
                                            } else if (tfCards.size() > 0) {
                                                // Turning the alarm on selects state 2 by default,
                                                // not state 1.
                                                applyAlarmState(2);
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onErr(final XmErrInfo xmErrInfo) {
                                    uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // On error the group is put back to off exactly as in
                                            // the empty-card case, but alarmInfo's state is not
                                            // changed.
                                            optionWrapper.setCheckedIndex(1);
                                            optionWrapper.setDefaultIndex(0);
                                            alarmSwitchGroup.setOptionWrapper(optionWrapper);
                                        }
                                    });
                                    dismissLoading();
                                    handleRequestError(xmErrInfo.errId, xmErrInfo.errCode);
                                }
                            });
                            break;
                        case 1:
                            //关闭报警
                            applyAlarmState(0);
                            break;
                    }
                }
            }
        });

        // Until this replies, alarmInfo is null and the row taps and done button have no effect
        // beyond the timeout toast.
        infoManager.xmGetAlarmSwitchState(new OnXmListener<XmAlarmInfo>() {
            @Override
            public void onSuc(final XmAlarmInfo newInfo) {
                alarmInfo = newInfo;
                pendingAlarmInfo = newInfo;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Maps the device state to a group index: state 0 gives index 1 (off), and
                        // states 1 and 2 give index 0 (on).
                        switch (newInfo.getState()) {
                            case 0:
                                optionWrapper.setCheckedIndex(1);
                                alarmSwitchGroup.setOptionWrapper(optionWrapper);
                                break;
                            case 1:
                                optionWrapper.setCheckedIndex(0);
                                alarmSwitchGroup.setOptionWrapper(optionWrapper);
                                break;
                            case 2:
                                optionWrapper.setCheckedIndex(0);
                                alarmSwitchGroup.setOptionWrapper(optionWrapper);
                                break;
                        }
                        // Draws the rows for the received state and writes the same value back
                        // into alarmInfo.
                        applyAlarmState(newInfo.getState());
                    }
                });
            }

            @Override
            public void onErr(final XmErrInfo xmErrInfo) {
                // No UI reset happens here; alarmInfo stays null, so later row taps show a timeout
                // toast and done does nothing.
                handleRequestError(xmErrInfo.errId, xmErrInfo.errCode);
            }
        });
    }
}
