/*
 * Edits one timer entry of a device schedule and sends it back. onCreate reads the schedule and an
 * optional entry from the launching intent. initData copies both and cuts the copy's item list
 * down to the entry being edited, so the live scheduleDetails object is the one that gets sent.
 * onIdle fills the repeat and on/off time rows and wires clicks that open a day picker and two
 * time pickers; their results come back through onRepeatPicked and onSizeChanged and are written
 * straight into scheduleDetails. Saving checks the shown texts and the start/end minutes, runs the
 * device call on a background task, and returns the reply as the activity result.
 */
package com.pelrelio.activity.main.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import timeutil.TimeFormatter;
import timeutil.TimeIntervalConverter;

import com.google.gson.Gson;
import com.pelrelio.R;
import com.pelrelio.activity.iot.CustomDayListDialogFragment;
import com.pelrelio.activity.iot.RepeatListener;
import com.pelrelio.activity.iot.RepeatTypeDataUtil;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.ScheduleTimePickerDialogFragment;
import com.pelrelio.widget.dialog.DialogOkListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.nordaren.core.model.XmSchedule;
import com.nordaren.core.model.XmScheduleDetails;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.utils.ToastHelper;

import java.util.ArrayList;
import java.util.Objects;

import app.permission2.SizeChangeListener;

import task.TaskExecutor;

/**
 * Implements RepeatListener and SizeChangeListener so the day picker and the time pickers opened
 * here can report their choices back to this activity.
 */
public class ScheduleDetailsActivity extends BaseActivity implements RepeatListener, SizeChangeListener {

    public final String logTag="ScheduleDetails";
    /**
     * Working copy of the schedule; after initData its item list holds only scheduleDetails.
     */
    public XmSchedule schedule;
    /**
     * Entry under edit; the pickers, the save checks and the save request all read or change this
     * one object.
     */
    public XmScheduleDetails scheduleDetails;
    /**
     * Seven-bit day mask mirrored from scheduleDetails and handed to the day picker when it opens.
     */
    public int repeatMask;
    public DetailViews views;

    /**
     * Holds the screen's views, looked up once by id so every click handler can reach them through
     * the views field.
     */
    public static class DetailViews {
        public RelativeLayout titleLayout;
        public ImageButton backButton;
        public ImageView titleIcon;
        public AutoFitTextView titleText;
        public LinearLayout moreLayout;
        public LinearLayout repeatLayout;
        public TextView repeatTypeText;
        public LinearLayout onLayout;
        public TextView onTimeText;
        public LinearLayout offLayout;
        public TextView offTimeText;

        public DetailViews(View view) {
            this.titleLayout = (RelativeLayout) view.findViewById(R.id.vTitleAll);
            this.backButton = (ImageButton) view.findViewById(R.id.btn_bar_back);
            this.titleIcon = (ImageView) view.findViewById(R.id.iv_title_icon);
            this.titleText = (AutoFitTextView) view.findViewById(R.id.tv_bar_title);
            this.moreLayout = (LinearLayout) view.findViewById(R.id.vMore);
            this.repeatLayout = (LinearLayout) view.findViewById(R.id.vRepeat);
            this.repeatTypeText = (TextView) view.findViewById(R.id.vRepeatType);
            this.onLayout = (LinearLayout) view.findViewById(R.id.vOn);
            this.onTimeText = (TextView) view.findViewById(R.id.vOnTime);
            this.offLayout = (LinearLayout) view.findViewById(R.id.vOff);
            this.offTimeText = (TextView) view.findViewById(R.id.vOffTime);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.iot_one_scheduler);
        // The lookup must follow setContentView, because the ids only exist in the window once the
        // layout is inflated.
        this.views = new DetailViews(getWindow().getDecorView());
        this.views.titleText.setText(R.string.add_schedule);
        // A missing schedule extra leaves this null and initData then throws, so callers must
        // always pass one. The scheduleDetails extra may be absent, which means a new entry is
        // being created.
        this.schedule = (XmSchedule) getIntent().getParcelableExtra("schedule");
        this.scheduleDetails = (XmScheduleDetails) getIntent().getParcelableExtra("scheduleDetails");
        initData();
    }

    private void initData() {
        // The schedule is rebuilt around a new ArrayList of its items, so the list changes below
        // do not touch the list of the object read from the intent.
        this.schedule = new XmSchedule(this.schedule.getCameraId(), this.schedule.getUserId(), this.schedule.getVer(), this.schedule.getOnlyGet(), this.schedule.getExtern(), this.schedule.getExt(), new ArrayList(this.schedule.getItems()));
        // A new entry starts with all seven days on and runs from minute 540 (9:00) to minute 1080
        // (18:00).
        if (this.scheduleDetails == null) {
            this.scheduleDetails = new XmScheduleDetails();
            this.scheduleDetails.setSunday(1);
            this.scheduleDetails.setMonday(1);
            this.scheduleDetails.setTuesday(1);
            this.scheduleDetails.setWednesday(1);
            this.scheduleDetails.setThursday(1);
            this.scheduleDetails.setFriday(1);
            this.scheduleDetails.setSaturday(1);
            this.scheduleDetails.setStartMinute(540);
            this.scheduleDetails.setEndMinute(1080);
        } else {
            Objects.toString(this.scheduleDetails);
            // List.remove(Object) drops the first item that equals the passed entry. The entry is
            // then rebuilt field by field, so later edits do not change the instance read from the
            // intent.
            this.schedule.getItems().remove(this.scheduleDetails);
            this.scheduleDetails = new XmScheduleDetails(this.scheduleDetails.getSunday(), this.scheduleDetails.getMonday(), this.scheduleDetails.getTuesday(), this.scheduleDetails.getWednesday(), this.scheduleDetails.getThursday(), this.scheduleDetails.getFriday(), this.scheduleDetails.getSaturday(), this.scheduleDetails.getOccupied(), this.scheduleDetails.getActive(), this.scheduleDetails.getExtern(), this.scheduleDetails.getStartMinute(), this.scheduleDetails.getEndMinute(), this.scheduleDetails.getExt());
            Objects.toString(this.scheduleDetails);
        }
        // Whichever branch ran, the list ends with exactly one item, the entry being edited, so a
        // save sends only that entry.
        this.schedule.getItems().clear();
        this.schedule.getItems().add(this.scheduleDetails);
    }

    @Override
    public void onIdle() {
        // The mask is recomputed from the entry's day flags, so the repeat label and the day
        // picker start from the current days.
        this.repeatMask = computeRepeatMask();
        this.views.repeatTypeText.setText(RepeatTypeDataUtil.describeRepeat(this.hostActivity, this.repeatMask));
        this.views.onTimeText.setText(TimeFormatter.format(TimeIntervalConverter.fromMinutes(this.scheduleDetails.getStartMinute())));
        this.views.offTimeText.setText(TimeFormatter.format(TimeIntervalConverter.fromMinutes(this.scheduleDetails.getEndMinute())));
        this.views.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ScheduleDetailsActivity.this.finish();
            }
        });
        this.views.repeatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens preset to the current mask and reports the choice through
                // onRepeatPicked.
                DialogFragment createWithMask = CustomDayListDialogFragment.newInstanceWithWeekOpt(ScheduleDetailsActivity.this.repeatMask);
                FragmentTransaction beginTransaction = ScheduleDetailsActivity.this.getSupportFragmentManager().beginTransaction();
                beginTransaction.setTransition(4099);
                createWithMask.show(beginTransaction, "custom");
            }
        });
        this.views.onLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Argument 0 is used for the on-time picker and 1 for the off-time one.
                // onSizeChanged uses the same two values to decide whether to update the start or
                // the end minute.
                DialogFragment newInstance = ScheduleTimePickerDialogFragment.newInstance(0);
                FragmentTransaction beginTransaction = ScheduleDetailsActivity.this.getSupportFragmentManager().beginTransaction();
                beginTransaction.setTransition(4099);
                newInstance.show(beginTransaction, "on");
            }
        });
        this.views.offLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragment newInstance = ScheduleTimePickerDialogFragment.newInstance(1);
                FragmentTransaction beginTransaction = ScheduleDetailsActivity.this.getSupportFragmentManager().beginTransaction();
                beginTransaction.setTransition(4099);
                newInstance.show(beginTransaction, "off");
            }
        });
        this.views.moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A save is tried only when a repeat label is shown; with an empty label the click
                // does nothing. Empty on/off texts give a toast, and equal start and end minutes
                // give an info dialog whose OK handler has an empty body. Otherwise the save
                // starts.
                if (!TextUtils.isEmpty(ScheduleDetailsActivity.this.views.repeatTypeText.getText())) {
                    if (TextUtils.isEmpty(ScheduleDetailsActivity.this.views.onTimeText.getText()) || TextUtils.isEmpty(ScheduleDetailsActivity.this.views.offTimeText.getText())) {
                        ToastHelper.showShortResource(ScheduleDetailsActivity.this.hostActivity, R.string.iot_schedule_no_time_setting);
                    } else if (ScheduleDetailsActivity.this.scheduleDetails.getStartMinute() == ScheduleDetailsActivity.this.scheduleDetails.getEndMinute()) {
                        PwInfoDialog pwInfoDialog = new PwInfoDialog(ScheduleDetailsActivity.this.hostActivity);
                        pwInfoDialog.setContentTextRes(R.string.iot_schedule_open_close_same);
                        pwInfoDialog.hideCancelButton();
                        pwInfoDialog.setOkTextRes(R.string.confirm, new DialogOkListener() {
                            @Override
                            public void onClick() {
                            }
                        });
                        pwInfoDialog.show();
                    } else {
                        ScheduleDetailsActivity.this.saveScheduleAsync();
                    }
                }
            }
        });
    }

    /**
     * Runs the device call off the UI thread. The loading indicator is dismissed on every path;
     * if an exception is thrown, it is printed and a failure toast is shown.
     */
    public void saveScheduleAsync() {
        showLoading();
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // scheduleDetails is the single item in schedule, so marking it active here
                    // also changes the request that is sent.
                    ScheduleDetailsActivity.this.scheduleDetails.setActive(1);
                    ScheduleDetailsActivity.this.schedule.setOnlyGet(0);
                    new Gson().toJson(ScheduleDetailsActivity.this.schedule);
                    // Blocking device call made on the executor thread. A null reply is treated as
                    // a failure, the same as a thrown exception.
                    final XmSchedule xmSchedule = ScheduleDetailsActivity.this.xmSystem.xmSchedule(ScheduleDetailsActivity.this.schedule);
                    new Gson().toJson(xmSchedule);
                    if (xmSchedule == null) {
                        // Views and toasts are only touched inside runOnUiThread, because this
                        // code runs on the executor thread.
                        ScheduleDetailsActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ScheduleDetailsActivity.this.dismissLoading();
                                ScheduleDetailsActivity.this.showSetFailToast();
                            }
                        });
                    } else {
                        ScheduleDetailsActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ScheduleDetailsActivity.this.dismissLoading();
                                // On success the caller receives the device's reply, not the
                                // locally edited copy.
                                ScheduleDetailsActivity.this.setResultSchedule(xmSchedule);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ScheduleDetailsActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ScheduleDetailsActivity.this.dismissLoading();
                            ScheduleDetailsActivity.this.showSetFailToast();
                        }
                    });
                }
            }
        });
    }

    public final void showSetFailToast() {
        ToastHelper.showShortResource(this.hostActivity, R.string.set_fail);
    }

    /**
     * Returns the reply under the "schedule" extra with result code 1001. This is the same extra
     * key onCreate reads when the screen is opened.
     */
    public final void setResultSchedule(XmSchedule xmSchedule) {
        Intent intent = new Intent();
        intent.putExtra("schedule", xmSchedule);
        setResult(1001, intent);
    }

    // Repeat mask bits: 1 Monday, 2 Tuesday, 4 Wednesday, 8 Thursday, 16 Friday, 32 Saturday, 64 Sunday.
    public final int computeRepeatMask() {
        // Only a value of exactly 1 counts as on. Starting from the Sunday bit, each day ORs its
        // bit in or ANDs with its complement to clear it (-2 is ~1, -3 is ~2, and so on). Example:
        // Monday to Friday on and the weekend off gives 1+2+4+8+16 = 31, and all days on gives
        // 127.
        int i = this.scheduleDetails.getSunday() == 1 ? 64 : 0;
        if (this.scheduleDetails.getMonday() == 1) {
            i |= 1;
        } else {
            i &= -2;
        }
        if (this.scheduleDetails.getTuesday() == 1) {
            i |= 2;
        } else {
            i &= -3;
        }
        if (this.scheduleDetails.getWednesday() == 1) {
            i |= 4;
        } else {
            i &= -5;
        }
        if (this.scheduleDetails.getThursday() == 1) {
            i |= 8;
        } else {
            i &= -9;
        }
        if (this.scheduleDetails.getFriday() == 1) {
            i |= 16;
        } else {
            i &= -17;
        }
        if (this.scheduleDetails.getSaturday() == 1) {
            return i | 32;
        }
        return i & -33;
    }

    /**
     * Inverse of computeRepeatMask. Each of the seven days is set to 1 if its bit is present and 0
     * if not, and bits above 64 are ignored. Example: 96 (64+32) leaves only Sunday and Saturday
     * on.
     */
    public final void applyRepeatMask(int i) {
        if ((i & 64) > 0) {
            this.scheduleDetails.setSunday(1);
        } else {
            this.scheduleDetails.setSunday(0);
        }
        if ((i & 1) > 0) {
            this.scheduleDetails.setMonday(1);
        } else {
            this.scheduleDetails.setMonday(0);
        }
        if ((i & 2) > 0) {
            this.scheduleDetails.setTuesday(1);
        } else {
            this.scheduleDetails.setTuesday(0);
        }
        if ((i & 4) > 0) {
            this.scheduleDetails.setWednesday(1);
        } else {
            this.scheduleDetails.setWednesday(0);
        }
        if ((i & 8) > 0) {
            this.scheduleDetails.setThursday(1);
        } else {
            this.scheduleDetails.setThursday(0);
        }
        if ((i & 16) > 0) {
            this.scheduleDetails.setFriday(1);
        } else {
            this.scheduleDetails.setFriday(0);
        }
        if ((i & 32) > 0) {
            this.scheduleDetails.setSaturday(1);
        } else {
            this.scheduleDetails.setSaturday(0);
        }
    }

    @Override
    public void onRepeatPicked(int i) {
        // The field, the entry's day flags and the label are updated together, so a later save and
        // a reopened picker see the same days.
        this.repeatMask = i;
        applyRepeatMask(i);
        this.views.repeatTypeText.setText(RepeatTypeDataUtil.describeRepeat(this.hostActivity, i));
    }

    @Override
    public void onSizeChanged(int i, int i2) {
        // i2 is a minute count, formatted the same way onIdle formats the stored minutes. Any i
        // other than 0 or 1 changes nothing after the formatting.
        String b = TimeFormatter.format(TimeIntervalConverter.fromMinutes(i2));
        if (i == 0) {
            this.scheduleDetails.setStartMinute(i2);
            this.views.onTimeText.setText(b);
        } else if (i == 1) {
            this.scheduleDetails.setEndMinute(i2);
            this.views.offTimeText.setText(b);
        }
    }
}
