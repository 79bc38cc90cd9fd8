/*
 * Lets the user choose an alarm time window (day, night, all day or a custom hour range) and
 * sensitivity levels for one camera, then writes them back to it. The motion parameters arrive as
 * a serialized intent extra and are edited in place: preset buttons and the popup hour pickers
 * write begin and end hours, and the motion slider writes detection sense, while fire and PIR
 * sensitivities live in their own fields. applyButtonBackground and applyIconBackground keep the
 * four buttons and four icons in step so that one preset looks selected. Slider visibility is set
 * first from feature checks and then again after asynchronous version and alarm-state queries.
 * Saving either sends only the motion parameters, or chains a motion-parameter write, a version
 * query and an alarm-state write, and finishes the activity once the last step succeeds.
 */
package com.pelrelio.activity.alarm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.handler.WeakHandler;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.myScrollView.LevelScrollView;
import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmMotionParam;
import com.nordaren.core.model.XmVersionFeature;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.ToastHelper;

import listener.ActionListener;

import logging.Logger2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 告警时间区间设置
 */
public class AlarmAreaSetDetailActivity extends BaseActivity implements ActionListener, NumberPicker.Formatter {
    /**
     * Manager bound to cameraId in onCreate; both save paths send their requests through it.
     */
    public IXmInfoManager infoManager;
    /**
     * Used only to post the success toast and finish() from the save callbacks.
     */
    public AlarmHandler handler;
    public Button dayButton;
    public Button nightButton;
    public Button allDayButton;
    public Button defaultButton;
    public TextView defaultTimeText;
    public ImageView dayIcon;
    public ImageView nightIcon;
    public ImageView allDayIcon;
    public ImageView defaultIcon;
    /**
     * Holds the four preset buttons in a fixed order (day, night, all day, custom), filled in
     * initView; applyButtonBackground walks this list to recolour them.
     */
    public List<Button> buttonList;
    /**
     * Deserialized from the "param" extra and mutated directly by the presets, the popup pickers
     * and the motion slider; the same object is what both save methods send.
     */
    public XmMotionParam motionParam;
    public TextView dayTimeText;
    public TextView nightTimeText;
    public TextView allDayTimeText;
    public AutoFitTextView titleNextText;
    public PopupWindow timePopup;
    public View timePopupView;
    /**
     * Last chosen start hour, from a preset (8, 18 or 0) or from the start picker (0 to 24);
     * copied into motionParam by setTimeRange.
     */
    public int beginHour;
    /**
     * Last chosen end hour; the night preset sets it below beginHour (18 to 8), and it is stored
     * that way without reordering.
     */
    public int endHour;
    /**
     * Read from the "device_camera_id" extra, falling back to 0, and used for every manager lookup
     * and feature check.
     */
    public int cameraId;
    public LevelScrollView levelScroll;
    public LevelScrollView fireLevelScroll;
    public LevelScrollView pirLevelScroll;
    /**
     * Starts from the "FireSensitivity" extra and is replaced by each fire slider selection;
     * saveAlarmSettings sends it unchanged in reserve slot 0.
     */
    public int fireSensitivity;
    /**
     * Starts from the "PIRSensitivity" extra and is replaced by each PIR slider selection;
     * saveAlarmSettings maps it to a device value before sending.
     */
    public int pirSensitivity;
    /**
     * Set to true only in setupLevelScrolls when both PIR features are present; it decides whether
     * the PIR slider may be shown and whether reserve slot 1 is filled when saving.
     */
    public boolean pirEnabled = false;
    /**
     * Set to true only in setupLevelScrolls when the fire feature is present; it decides whether
     * the fire slider may be shown and whether reserve slot 0 is filled when saving.
     */
    public boolean fireEnabled = false;
    /**
     * When true, setupLevelScrolls is skipped, so fireEnabled and pirEnabled stay false and
     * saveAlarmSettings leaves every reserve slot at -1.
     */
    public boolean isCombined = false;

    /**
     * Last alarm state returned by either state query in setupLevelScrolls; saveAlarmSettings
     * builds its own local XmAlarmInfo, which shadows this field.
     */
    public XmAlarmInfo alarmInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a current account the activity closes at once and none of the fields below are
        // set.
        if (xmSystem.xmGetCurAccount() == null) {
            finish();
        } else {
            setContentView(R.layout.activity_alarm_area_set_detail);
            handler = new AlarmHandler(this);
            cameraId = getIntent().getIntExtra("device_camera_id", 0);
            buttonList = new ArrayList<>();
            infoManager = xmSystem.xmGetInfoManager(cameraId);
            motionParam = (XmMotionParam) getIntent().getSerializableExtra("param");
            fireSensitivity = getIntent().getIntExtra("FireSensitivity", 0);
            pirSensitivity = getIntent().getIntExtra("PIRSensitivity", 0);
            isCombined = getIntent().getBooleanExtra("INTENT_KEY_IS_COMBINE",false);
            Logger2.log("AAAAA","AlarmAreaSetDetailActivity FireSensitivity:"+fireSensitivity);
            // Views are bound and listeners attached only when the param extra is present; without
            // it the layout is shown unbound.
            if (motionParam != null) {
                initView();
            }

            addResultListener(this);

        }
    }

    private void initView() {
        setBarTitleRes(R.string.alarm);
        bindClickListener(R.id.btn_bar_back);
        bindClickListener(R.id.btn_alarm_set);
        bindClickListener(R.id.next);
        dayTimeText = (TextView) findViewById(R.id.alarm_time_day_info);
        // Preset labels are fixed strings matching the hour pairs the three preset listeners write
        // below.
        dayTimeText.setText("08:00 - 18:00");
        nightTimeText = (TextView) findViewById(R.id.alarm_time_night_info);
        nightTimeText.setText("18:00 - 08:00");
        allDayTimeText = (TextView) findViewById(R.id.alarm_time_all_day_info);
        allDayTimeText.setText("00:00 - 24:00");
        titleNextText = (AutoFitTextView) findViewById(R.id.btn_common_title_next);
        titleNextText.setVisibility(View.VISIBLE);
        titleNextText.setText(getResources().getString(R.string.done));
        titleNextText.setOnClickListener(this);
        dayButton = (Button) findViewById(R.id.btn_day);
        nightButton = (Button) findViewById(R.id.btn_night);
        allDayButton = (Button) findViewById(R.id.btn_all_day);
        defaultButton = (Button) findViewById(R.id.btn_default);
        defaultTimeText = (TextView) findViewById(R.id.tv_default);
        dayIcon = (ImageView) findViewById(R.id.iv_day);
        nightIcon = (ImageView) findViewById(R.id.iv_night);
        allDayIcon = (ImageView) findViewById(R.id.iv_allday);
        defaultIcon = (ImageView) findViewById(R.id.iv_default);
        levelScroll = (LevelScrollView) findViewById(R.id.mLevel_pick);
        buttonList.add(dayButton);
        buttonList.add(nightButton);
        buttonList.add(allDayButton);
        buttonList.add(defaultButton);
        dayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each preset listener stores its hours, copies them into motionParam, then
                // highlights its own button and icon and greys out the rest.
                beginHour = 8;
                endHour = 18;
                setTimeRange(beginHour, endHour);
                applyButtonBackground(dayButton);
                applyIconBackground(dayIcon);
            }
        });
        nightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beginHour = 18;
                endHour = 8;
                setTimeRange(beginHour, endHour);
                applyButtonBackground(nightButton);
                applyIconBackground(nightIcon);
            }
        });
        allDayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beginHour = 0;
                endHour = 24;
                setTimeRange(beginHour, endHour);
                applyButtonBackground(allDayButton);
                applyIconBackground(allDayIcon);
            }
        });
        defaultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The custom choice is highlighted before the popup opens; the hours change only
                // when the popup's confirm button is pressed.
                applyButtonBackground(defaultButton);
                applyIconBackground(defaultIcon);
                showTimePopup();

            }
        });
        // Must run after all buttons, icons and defaultTimeText are bound, since it highlights
        // whichever preset matches the incoming hours.
        applyMotionParamState();

        if (!isCombined){
            setupLevelScrolls();
        }

        // Built once here and reused by every press of the custom button through showTimePopup.
        initTimePopup();
    }

    @Override
    public void onViewClicked(int viewId) {
        // The next button saves only the motion parameters, while the title done button also saves
        // fire and PIR sensitivities when the firmware supports them.
        if (viewId == R.id.btn_bar_back) {//返回事件监听
            onBackPressed();
        } else if (viewId == R.id.next) {//保存事件
            saveMotionParams();
        } else if (viewId == R.id.btn_common_title_next) {//保存事件
            saveAlarmSettings();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Weak-reference handler bound to this activity; onHandled adds nothing beyond the parent, so
     * it serves only as a target for posted Runnables.
     */
    public class AlarmHandler extends WeakHandler<AlarmAreaSetDetailActivity> {

        public AlarmHandler(AlarmAreaSetDetailActivity activity) {
            super(activity);
        }

        @Override
        public void onHandled(final AlarmAreaSetDetailActivity object, Message msg) {
            super.onHandled(object, msg);

        }
    }

    @Override
    public String format(int i) {
        String tmpStr = String.valueOf(i);
        if (i < 10) {
            return "0" + tmpStr;
        }
        return tmpStr;

    }


    @Override
    public boolean onAction(int i, int j) {
        return false;
    }

    //初始化的时候由于背景不确定状态需要设置一下
    public final void applyMotionParamState() {
        if (motionParam == null) return;
        if (motionParam.getBeginTime() == 8 && motionParam.getEndTime() == 18) {
            applyButtonBackground(dayButton);
            applyIconBackground(dayIcon);
        } else if (motionParam.getBeginTime() == 18 && motionParam.getEndTime() == 8) {
            applyButtonBackground(nightButton);
            applyIconBackground(nightIcon);
        } else if (motionParam.getBeginTime() == 0 && motionParam.getEndTime() == 24) {
            applyButtonBackground(allDayButton);
            applyIconBackground(allDayIcon);
        } else if (motionParam.getBeginTime() == 8 && motionParam.getEndTime() == 18) {
            applyButtonBackground(nightButton);
            applyIconBackground(nightIcon);
        } else {
            applyButtonBackground(defaultButton);
            applyIconBackground(defaultIcon);
            defaultTimeText.setVisibility(View.VISIBLE);
            defaultTimeText.setText(format(motionParam.getBeginTime()) + ":00 -" + format(motionParam.getEndTime()) + ":00");
        }
    }


    /**
     * Starts an asynchronous version query, then configures the sliders synchronously below; the
     * posted Runnables read pirEnabled and fireEnabled, which are set further down in this method.
     */
    public final void setupLevelScrolls() {
        showLoading();
        final IXmInfoManager manager=xmSystem.xmGetInfoManager(cameraId);
        manager.xmGetCameraVersion(new OnXmListener<String>() {
            @Override
            public void onSuc(String version) {
             // Firmware with this feature reports a per-channel mode array; older firmware reports
             // a single state and is handled in the else branch.
             if (manager.xmIsValidVersionFeature(XmVersionFeature.Version_PTZGuardAndAp,version)){
                 manager.xmGetSwitchAlarmState(new OnXmListener<XmAlarmInfo>() {
                     @Override
                     public void onSuc(final XmAlarmInfo alarm) {
                         dismissLoading();
                         alarmInfo = alarm;
                         messageHandler.post(new Runnable() {
                             @Override
                             public void run() {
                                 if (alarm.getMode() != null) {
                                     // Mode slot 0 drives the motion slider: values 0 and 3 hide
                                     // it and its title, anything else shows them.
                                     if (alarm.getMode()[0] != 0 && alarm.getMode()[0] != 3) {
                                         levelScroll.setVisibility(View.VISIBLE);
                                         findViewById(R.id.iv_level_title).setVisibility(View.VISIBLE);
                                     } else {
                                         levelScroll.setVisibility(View.GONE);
                                         findViewById(R.id.iv_level_title).setVisibility(View.GONE);
                                     }
                                     // Slot 1 drives the PIR slider; a non-hidden value shows it
                                     // only if pirEnabled was set, otherwise its visibility is
                                     // left as the synchronous setup made it.
                                     if (alarm.getMode()[1] == 0 || alarm.getMode()[1] == 3) {
                                         pirLevelScroll.setVisibility(View.GONE);
                                         findViewById(R.id.tv_pir).setVisibility(View.GONE);
                                     } else {
                                         if (pirEnabled) {
                                             pirLevelScroll.setVisibility(View.VISIBLE);
                                             findViewById(R.id.tv_pir).setVisibility(View.VISIBLE);
                                         }
                                     }
                                     // Slot 3 drives the fire slider with the same rule, gated by
                                     // fireEnabled.
                                     if (alarm.getMode()[3] == 0 || alarm.getMode()[3] == 3) {
                                         fireLevelScroll.setVisibility(View.GONE);
                                         findViewById(R.id.tv_fire).setVisibility(View.GONE);
                                     } else {
                                         if (fireEnabled) {
                                             fireLevelScroll.setVisibility(View.VISIBLE);
                                             findViewById(R.id.tv_fire).setVisibility(View.VISIBLE);
                                         }
                                     }
                                 }
                             }
                         });
                     }

                     @Override
                     public void onErr(XmErrInfo err) {
                         // On failure only the loading indicator is dismissed, leaving the
                         // visibility chosen by the synchronous setup.
                         dismissLoading();
                     }
                 });

             }else {
                 manager.xmGetAlarmSwitchState(new OnXmListener<XmAlarmInfo>() {
                     @Override
                     public void onSuc(final XmAlarmInfo tmp) {
                         dismissLoading();
                         alarmInfo = tmp;
                         messageHandler.post(new Runnable() {
                             @Override
                             public void run() {
                                 // State 1 shows the motion slider; state 2 hides it only when the
                                 // camera has the PIR feature, and other states leave it
                                 // unchanged.
                                 if (tmp.getState() == 1) {
                                     levelScroll.setVisibility(View.VISIBLE);
                                     findViewById(R.id.iv_level_title).setVisibility(View.VISIBLE);

                                 }
                                 if (xmSystem.xmCheckFeature(XmFeatureAction.Feature_PIR, cameraId)) {
                                     if (tmp.getState() == 2) {
                                         levelScroll.setVisibility(View.GONE);
                                         findViewById(R.id.iv_level_title).setVisibility(View.GONE);
                                     }
                                 }
                             }
                         });

                     }

                     @Override
                     public void onErr(XmErrInfo err) {
                         dismissLoading();
                     }
                 });
             }
            }

            @Override
            public void onErr(XmErrInfo err) {
                dismissLoading();

            }
        });


        // The motion slider's selection is written straight into motionParam as detection sense,
        // so both save paths pick it up without extra copying.
        levelScroll.setLevel(5);
        if (motionParam != null) {
            levelScroll.setCurrentLevel(motionParam.getDetectionSense());
        }
        levelScroll.setOnSelectListener(new LevelScrollView.OnLevelSelectListener() {
            @Override
            public void onLevelSelected(int select) {
                motionParam.setDetectionSense(select);
            }
        });

        TextView fireTitle = (TextView) findViewById(R.id.tv_fire);
        fireLevelScroll = (LevelScrollView) findViewById(R.id.mLevel_pick_fire);
        // The fire slider is shown and wired only with the fire feature; otherwise it and its
        // title are hidden and fireEnabled stays false.
        if (xmSystem.xmCheckFeature(XmFeatureAction.Feature_FireSmart, cameraId)) {
            fireEnabled = true;

            fireTitle.setVisibility(View.VISIBLE);
            fireLevelScroll.setVisibility(View.VISIBLE);
            fireLevelScroll.setLevel(3);
            fireLevelScroll.setCurrentLevel(fireSensitivity);
            fireLevelScroll.setOnSelectListener(new LevelScrollView.OnLevelSelectListener() {
                @Override
                public void onLevelSelected(int select) {
                    fireSensitivity = select;
                }
            });
        } else {
            fireTitle.setVisibility(View.GONE);
            fireLevelScroll.setVisibility(View.GONE);
        }
        TextView pirTitle = (TextView) findViewById(R.id.tv_pir);
        pirLevelScroll = (LevelScrollView) findViewById(R.id.mLevel_pick_pir);
        // Both PIR features must be present; the picked level is stored in pirSensitivity and
        // converted to a device value in saveAlarmSettings.
        if (xmSystem.xmCheckFeature(XmFeatureAction.Feature_PIR, cameraId) && xmSystem.xmCheckFeature(XmFeatureAction.Feature_PIR_V, cameraId)) {
            pirEnabled = true;

            pirLevelScroll.setMinLevel(1);
            pirLevelScroll.setLevel(2);
            pirLevelScroll.setCurrentLevel(pirSensitivity);
            Logger2.log("AlarmAreaSetDetailActivityTAG", "PIRSensitivity:" + pirSensitivity);
            pirLevelScroll.setOnSelectListener(new LevelScrollView.OnLevelSelectListener() {
                @Override
                public void onLevelSelected(int select) {
                    pirSensitivity = select;
                }
            });
        } else {
            pirTitle.setVisibility(View.GONE);
            pirLevelScroll.setVisibility(View.GONE);
        }
    }


    public final void initTimePopup() {
        timePopupView = LayoutInflater.from(AlarmAreaSetDetailActivity.this).inflate(R.layout.timerpicker_popupwindoe, null);
        timePopup = new PopupWindow(timePopupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Both pickers are local to this method; the confirm listener captures them to read the
        // hours the user picked.
        final NumberPicker startPicker = (NumberPicker) timePopupView.findViewById(R.id.timepicker_start);
        final NumberPicker endPicker = (NumberPicker) timePopupView.findViewById(R.id.timepicker_end);
        Button sureButton = (Button) timePopupView.findViewById(R.id.time_set_sure);
        Button cancelButton = (Button) timePopupView.findViewById(R.id.time_set_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timePopup.isShowing()) {
                    timePopup.dismiss();
                }
            }
        });
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm copies both picker values into the hour fields and motionParam and shows
                // them in the custom label; there is no check that begin differs from end.
                beginHour = startPicker.getValue();
                endHour = endPicker.getValue();
                setTimeRange(beginHour, endHour);
                defaultTimeText.setVisibility(View.VISIBLE);
                defaultTimeText.setText(format(beginHour) + ":00 -" + format(endHour) + ":00");
                if (timePopup.isShowing()) {
                    timePopup.dismiss();
                }
            }
        });
        // Both pickers allow 0 through 24 inclusive, so 24 can be picked as a start or end hour,
        // as the all-day preset uses.
        startPicker.setMaxValue(24);
        startPicker.setMinValue(0);
        endPicker.setMaxValue(24);
        endPicker.setMinValue(0);
        startPicker.setFormatter(this);
        endPicker.setFormatter(this);
        //setFocusable(true)，才能获取焦点并响应按键事件
        timePopup.setFocusable(true);
        timePopup.setOutsideTouchable(false);
        timePopup.update();
        // Restores full window opacity whenever the popup closes, undoing the dimming applied in
        // showTimePopup.
        timePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });


    }


    /**
     * The selected button gets the normal colour and every other listed button the disabled
     * colour; when the custom button is not the selected one, its hour label is hidden as well. A
     * button not in buttonList changes nothing.
     */
    public final void applyButtonBackground(Button showButton) {
        for (int i = 0; i < buttonList.size(); i++) {
            if (buttonList.contains(showButton)) {
                if (buttonList.get(i).equals(showButton)) {
                    showButton.setBackgroundColor(getResources().getColor(R.color.color_btn_normal));
                } else {
                    if (buttonList.get(i).equals(defaultButton)) {
                        defaultTimeText.setVisibility(View.INVISIBLE);

                    }
                    buttonList.get(i).setBackgroundColor(getResources().getColor(R.color.color_btn_disable));
                }

            }
        }
    }

    /**
     * Each branch sets all four icon backgrounds, using the highlight drawable only for the chosen
     * icon; an icon matching none of the four leaves them unchanged.
     */
    public final void applyIconBackground(ImageView icon) {
        if (icon.equals(dayIcon)) {
            dayIcon.setBackground(getResources().getDrawable(R.drawable.dayhighlight));
            allDayIcon.setBackground(getResources().getDrawable(R.drawable.allday));
            nightIcon.setBackground(getResources().getDrawable(R.drawable.night));
            defaultIcon.setBackground(getResources().getDrawable(R.drawable.custom));
        }
        if (icon.equals(allDayIcon)) {
            dayIcon.setBackground(getResources().getDrawable(R.drawable.day));
            allDayIcon.setBackground(getResources().getDrawable(R.drawable.alldayhighlight));
            nightIcon.setBackground(getResources().getDrawable(R.drawable.night));
            defaultIcon.setBackground(getResources().getDrawable(R.drawable.custom));
        }
        if (icon.equals(nightIcon)) {
            dayIcon.setBackground(getResources().getDrawable(R.drawable.day));
            allDayIcon.setBackground(getResources().getDrawable(R.drawable.allday));
            nightIcon.setBackground(getResources().getDrawable(R.drawable.nighthighlight));
            defaultIcon.setBackground(getResources().getDrawable(R.drawable.custom));
        }
        if (icon.equals(defaultIcon)) {
            dayIcon.setBackground(getResources().getDrawable(R.drawable.day));
            allDayIcon.setBackground(getResources().getDrawable(R.drawable.allday));
            nightIcon.setBackground(getResources().getDrawable(R.drawable.night));
            defaultIcon.setBackground(getResources().getDrawable(R.drawable.customhighlight));
        }
    }

    //保存移动侦测参数
    public final void saveMotionParams() {
        // Sends motionParam as it stands after editing; a failure shows a generic error toast
        // unless handleRequestError returns true, and the activity stays open.
        infoManager.xmSetMotionParams(new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                if (!handleRequestError(xmErrInfo.errId, xmErrInfo.errCode)) {
                    ToastHelper.showShortResource(AlarmAreaSetDetailActivity.this, R.string.operate_err);
                }
            }

            @Override
            public void onSuc() {
                // The success toast and finish() are posted through handler rather than run
                // directly in the callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.showShortResource(AlarmAreaSetDetailActivity.this.getContext(), R.string.reconnect_camera_suc);
                        finish();
                        applyExitTransition();
                    }
                });
            }
        }, motionParam);
    }

    //保存移动侦测参数及报警灵敏度
    public final void saveAlarmSettings() {
        // Chains three requests: write the motion parameters, query the firmware version, then
        // write the alarm state if supported; every end of the chain dismisses the loading
        // indicator.
        showLoading();
        infoManager.xmSetMotionParams(new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                dismissLoading();
                if (!handleRequestError(xmErrInfo.errId, xmErrInfo.errCode)) {
                    ToastHelper.showShortResource(AlarmAreaSetDetailActivity.this, R.string.operate_err);
                }
            }

            @Override
            public void onSuc() {
                infoManager.xmGetCameraVersion(new OnXmListener<String>() {
                    @Override
                    public void onSuc(String nordaRenInfo) {
                        // Without the fire feature in this version, the sensitivities are not sent
                        // and the activity finishes after the motion write alone.
                        if (infoManager.xmIsValidVersionFeature(XmVersionFeature.Version_FireSmart, nordaRenInfo)){
                            XmAlarmInfo alarmInfo = new XmAlarmInfo();
                            // All 16 mode slots are filled with 100 and all 4 reserve slots with
                            // -1; only the reserve slots below are then set.
                            int[] mode = new int[16];
                            Arrays.fill(mode, 100);
                            alarmInfo.setMode(mode);
                            int[] reserve = new int[4];
                            Arrays.fill(reserve, -1);
                            if (fireEnabled) {
                                reserve[0]=fireSensitivity;
                            }
                            if (pirEnabled) {
                                int pirSen;
                                // PIR level 0 maps to 30, level 1 to 70 and any other level to 99;
                                // for example fire level 2 with PIR level 1 gives a reserve of [2,
                                // 70, -1, -1].
                                if (pirSensitivity == 0) {
                                    pirSen = 30;
                                } else if (pirSensitivity == 1) {
                                    pirSen = 70;
                                } else {
                                    pirSen = 99;
                                }
                                reserve[1]=pirSen;
                            }
                            alarmInfo.setReserve(reserve);

                            infoManager.xmSetSwitchAlarmState(alarmInfo, new OnXmSimpleListener() {
                                @Override
                                public void onErr(XmErrInfo xmErrInfo) {
                                    dismissLoading();
                                    if (!handleRequestError(xmErrInfo.errId, xmErrInfo.errCode)) {
                                        ToastHelper.showShortResource(AlarmAreaSetDetailActivity.this, R.string.operate_err);
                                    }
                                }

                                @Override
                                public void onSuc() {
                                    dismissLoading();
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastHelper.showShortResource(AlarmAreaSetDetailActivity.this.getContext(), R.string.reconnect_camera_suc);
                                            finish();
                                            applyExitTransition();
                                        }
                                    });

                                }
                            });
                        }else{
                            dismissLoading();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastHelper.showShortResource(AlarmAreaSetDetailActivity.this.getContext(), R.string.reconnect_camera_suc);
                                    finish();
                                    applyExitTransition();
                                }
                            });
                        }
                    }

                    @Override
                    public void onErr(XmErrInfo err) {
                        dismissLoading();
                        if (!handleRequestError(err.errId, err.errCode)) {
                            ToastHelper.showShortResource(AlarmAreaSetDetailActivity.this, R.string.operate_err);
                        }
                    }
                });

            }
        }, motionParam);
    }

    public final void setTimeRange(int beginTime, int endTime) {
        if (motionParam != null) {
            motionParam.setBeginTime(beginTime);
            motionParam.setEndTime(endTime);
        }
    }

    public final void showTimePopup() {

        // Centred over the motion slider with a 20-pixel vertical offset, then the window is
        // dimmed to 0.7 opacity until the dismiss listener restores it.
        timePopup.showAtLocation(levelScroll, Gravity.CENTER, 0, 20);
        getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);
    }
}
