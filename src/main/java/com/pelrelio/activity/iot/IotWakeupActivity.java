/*
 * Lets the user edit an IoT wakeup schedule (repeat days, start time and wake duration) and save
 * it through IXmSystem. onCreate reads IotWakeupParams from the intent extras and makes sure a
 * schedule object exists. onIdle then fills the three text fields and wires click handlers that
 * open picker dialogs. Those dialogs cast their host context to the listener interfaces this
 * activity implements, so each pick comes back here and updates wakeupData.schedule in place. The
 * "more" row saves the edited schedule on a background task and, on success, returns it as the
 * activity result.
 */
package com.pelrelio.activity.iot;

import app.camera.params.IotWakeupParams;
import app.permission2.SizeChangeListener;
import app.state.WakeupScheduleState;
import timeutil.TimeFormatter;
import timeutil.TimeIntervalConverter;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.pelrelio.R;
import com.pelrelio.activity.interaction.BizActivityUtil;
import com.pelrelio.activity.interaction.result.EnumResult;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.ScheduleTimePickerDialogFragment;
import com.nordaren.core.model.XmIotWakeupSchedule;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.utils.ToastHelper;

/**
 * Implementing the listener interfaces is what lets the attached dialogs reach this activity;
 * onSizeChanged is used here to receive a start time value.
 */
public class IotWakeupActivity extends BaseActivity implements RepeatListener, SizeChangeListener, DurationListener {
    /**
     * View references looked up once from the inflated layout, so handlers need no repeated
     * findViewById calls.
     */
    public static class WakeupViews {
        public RelativeLayout titleBar;
        public ImageButton backButton;
        public ImageView titleIcon;
        public AutoFitTextView titleText;
        public LinearLayout repeatLayout;
        public TextView repeatTypeText;
        public LinearLayout onLayout;
        public TextView onTimeText;
        public LinearLayout durationLayout;
        public TextView durationText;
        public LinearLayout moreLayout;
        public WakeupViews(View v) {
            titleBar = (RelativeLayout) v.findViewById(R.id.vTitleAll);
            backButton = (ImageButton) v.findViewById(R.id.btn_bar_back);
            titleIcon = (ImageView) v.findViewById(R.id.iv_title_icon);
            titleText = (AutoFitTextView) v.findViewById(R.id.tv_bar_title);
            moreLayout = (LinearLayout) v.findViewById(R.id.vMore);
            repeatLayout = (LinearLayout) v.findViewById(R.id.vRepeat);
            repeatTypeText = (TextView) v.findViewById(R.id.vRepeatType);
            onLayout = (LinearLayout) v.findViewById(R.id.vOn);
            onTimeText = (TextView) v.findViewById(R.id.vOnTime);
            durationLayout = (LinearLayout) v.findViewById(R.id.vDuration);
            durationText = (TextView) v.findViewById(R.id.vDurationTime);
        }
    }

    /**
     * Exposes the xmSystem field inherited from BaseActivity, which the anonymous AsyncTask uses
     * to reach the device interface.
     */
    public static IXmSystem getXmSystem(IotWakeupActivity e) {
        return e.xmSystem;
    }

    public WakeupViews views;
    /**
     * Filled from intent extras in onCreate; every picker callback mutates its schedule directly,
     * and that same object is what gets saved and returned.
     */
    public IotWakeupParams wakeupData;

    @Override
    public void onIdle() {
        // Text is filled only for a valid schedule; when the check fails the fields keep whatever
        // the layout set.
        if(wakeupData.schedule != null && wakeupData.schedule.isValid()) {
            views.repeatTypeText.setText(RepeatTypeDataUtil.describeRepeat(hostActivity,
                    wakeupData.schedule.weekDayOpts));
            // A negative timeAction is shown as an empty start time instead of being formatted.
            if(wakeupData.schedule.timeAction < 0) {
                views.onTimeText.setText("");
            } else {
                String showTime = TimeFormatter.format(TimeIntervalConverter.convert(wakeupData.schedule.timeAction));
                views.onTimeText.setText(showTime);
            }
            // wakeDuration holds 60 times the displayed number (onDurationPicked multiplies by
            // 60); integer division drops any remainder, e.g. 150 shows as "2".
            views.durationText.setText(String.valueOf(wakeupData.schedule.wakeDuration / 60));
        }

        views.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        views.repeatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toRepeatIndex returns -1 for a custom day mask, so the list dialog then shows no
                // check mark.
                int repeatType = RepeatTypeDataUtil.toRepeatIndex(wakeupData.schedule.weekDayOpts);
                DialogFragment df = RepeatTypeListDialogFragment.newInstance(repeatType);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                df.show(ft, "repeat");
            }
        });

        views.onLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment df = ScheduleTimePickerDialogFragment.newInstance(0x000);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                df.show(ft, "on");
            }
        });

        views.durationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passed in the same unit onDurationPicked receives back, so the picker opens on
                // the currently shown number.
                int wakeMinute = wakeupData.schedule.wakeDuration / 60;
                DialogFragment df = NumPickerDialogFragment.newInstance(wakeMinute);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                df.show(ft, "off");
            }
        });

        views.moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving is skipped without feedback when there is no schedule or no repeat bit is
                // set (mask 0).
                if(wakeupData.schedule == null || wakeupData.schedule.weekDayOpts == 0) {
                    return;
                }
                // The device call runs off the UI thread; onPreExecute and onPostExecute run on
                // the UI thread to show and hide the loading indicator.
                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    public Boolean doInBackground(Void... params) {
                        boolean suc = getXmSystem(IotWakeupActivity.this).
                                xmIotSetWakeupSchedule(wakeupData.schedule);
                        return suc;
                    }

                    @Override
                    public void onPostExecute(Boolean suc) {
                        dismissLoading();
                        if(suc) {
                            // On success the edited schedule is wrapped in a WakeupScheduleState
                            // bundle, and the result code is the ordinal of RESULT_WAKEUP_SUCCESS.
                            WakeupScheduleState ss = new WakeupScheduleState();
                            ss.schedule = wakeupData.schedule;
                            Intent data = new Intent();
                            data.putExtras(ss.toBundle());
                            setResult(BizActivityUtil.ordinalOf(EnumResult.RESULT_WAKEUP_SUCCESS), data);
                            finish();
                        } else {
                            // On failure the activity stays open with its edits, so the user can
                            // try again.
                            ToastHelper.showShortResource(hostActivity, R.string.set_fail);
                        }
                    }

                    @Override
                    public void onPreExecute() {
                        showLoading();
                    }
                }.execute();
            }
        });

    }

    @Override
    public void onRepeatPicked(int weekDayOpts) {
        // Receives a weekday bit mask, not a list index, and stores it as is.
        wakeupData.schedule.weekDayOpts = weekDayOpts;
        views.repeatTypeText.setText(RepeatTypeDataUtil.describeRepeat(hostActivity,
                weekDayOpts));
    }

    @Override
    public void onSizeChanged(int index, int val) {
        String showTime = TimeFormatter.format(TimeIntervalConverter.convert(val));
        // The raw value is stored; conversion happens only for the displayed text, the same way
        // onIdle formats it.
        wakeupData.schedule.timeAction = val;
        views.onTimeText.setText(showTime);
    }

    @Override
    public void onDurationPicked(int duration) {
        String showDuration = String.valueOf(duration);
        // Stored at 60 times the picked number, e.g. 5 becomes 300, matching the division by 60 in
        // onIdle and in the duration click handler.
        wakeupData.schedule.wakeDuration = duration * 60;
        views.durationText.setText(showDuration);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iot_wakeup);
        // Must follow setContentView, since the views are looked up in the inflated layout.
        views = new WakeupViews(getWindow().getDecorView());
        views.titleText.setText(R.string.iot_wakeup);
        wakeupData = new IotWakeupParams();
        // Schedule and cameraId come from the launching intent's extras.
        wakeupData.fromBundle(getIntent().getExtras());
        initSchedule();
    }

    /**
     * Guarantees a non-null schedule and calls init with the camera id only when isValid is false;
     * an already valid schedule is kept untouched.
     */
    public void initSchedule() {
        if(wakeupData.schedule == null) {
            wakeupData.schedule = new XmIotWakeupSchedule();
        }
        if(!wakeupData.schedule.isValid()) {
            wakeupData.schedule.init(wakeupData.cameraId);
        }
    }

}
