/*
 * Lets the user choose one day and a start and end time on it, then, after a confirmation dialog,
 * sends that range for the bound camera to CloudStoreUtil.checkCloudSetTime. The range is held in
 * the startTime and endTime fields. onCreate sets them to the current day from 00:00:00 to
 * 23:59:59. The date and time picker dialogs opened from the click listeners report back through
 * onDateSelected and onSizeChanged, and each change is followed by updateTimeText to refresh the
 * labels. On success an event is published to the device monitor found in the registry.
 */
package com.pelrelio.activity.device;

import app.camera.params.CameraBindParams;
import app.cloudstore.CloudResultCallback;
import app.cloudstore.CloudStoreUtil;
import app.permission2.DateSelectListener;
import app.permission2.SizeChangeListener;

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
import com.pelrelio.base.BaseActivity;
import com.pelrelio.biz.cloud.ResultCloudErr;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.CalendarDialogFragment;
import com.pelrelio.widget.ScheduleTimePickerDialogFragment;
import com.pelrelio.widget.common.button.CommonButton;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogOkListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.nordaren.utils.ToastHelper;

import timeutil.CalendarUtils;
import timeutil.TimeFormatter;

import java.util.Calendar;

import devicemonitor.DeviceManager2;
import devicemonitor.DeviceMonitor;
import devicemonitor.MonitorRegistry;
import devicemonitor.Response2;

/**
 * Serves as the callback target for the picker dialogs it opens, so their results arrive in
 * onDateSelected and onSizeChanged.
 */
public class CloudAlarmDeleteActivity extends BaseActivity implements DateSelectListener,
        SizeChangeListener{

    /**
     * Left empty; this screen does no idle work.
     */
    @Override
    public void onIdle() {
    }

    /**
     * Looks up each widget once from the given root view; it must be built after setContentView,
     * or findViewById finds nothing and the fields stay null.
     */
    public static class LayoutViews {
        public RelativeLayout titleAll;
        public ImageButton backButton;
        public ImageView titleIcon;
        public AutoFitTextView titleText;
        public ImageButton moreButton;

        public LinearLayout dateLayout;
        public TextView dateText;

        public LinearLayout startTimeLayout;
        public TextView startTimeText;

        public LinearLayout endTimeLayout;
        public TextView endTimeText;

        public CommonButton deleteButton;

        public LayoutViews(View rootView) {
            titleAll = (RelativeLayout) rootView.findViewById(R.id.vTitleAll);
            backButton = (ImageButton) rootView.findViewById(R.id.btn_bar_back);
            titleIcon = (ImageView) rootView.findViewById(R.id.iv_title_icon);
            titleText = (AutoFitTextView) rootView.findViewById(R.id.tv_bar_title);
            moreButton = (ImageButton) rootView.findViewById(R.id.vMore);
            dateLayout = (LinearLayout) rootView.findViewById(R.id.vSeleteDate);
            dateText = (TextView) rootView.findViewById(R.id.vDate);
            startTimeLayout = (LinearLayout) rootView.findViewById(R.id.vSelectStartTime);
            startTimeText = (TextView) rootView.findViewById(R.id.vStartTime);
            endTimeLayout = (LinearLayout) rootView.findViewById(R.id.vSelectEndTime);
            endTimeText = (TextView) rootView.findViewById(R.id.vEndTime);
            deleteButton = (CommonButton) rootView.findViewById(R.id.vDeleteDevice);
        }
    }

    /**
     * Fetched from MonitorRegistry in onCreate and may be null when nothing is registered under
     * that key; the success callback checks for null before publishing.
     */
    public DeviceManager2 monitorListener;
    public LayoutViews views;
    /**
     * Filled from the launching intent's extras; its cameraId picks the camera whose cloud data
     * the request covers.
     */
    public CameraBindParams params;

    /**
     * Separate Calendar objects, so editing one bound never moves the other.
     */
    public Calendar startTime;
    public Calendar endTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        params = new CameraBindParams();
        params.fromBundle(getIntent().getExtras());
        setContentView(R.layout.activity_delete_cloud_alarm);
        Calendar today = Calendar.getInstance();
        CalendarUtils.normalize(today);
        // The default range is the whole current day. endTime is cloned rather than shared, so
        // setting it to 23:59:59 leaves startTime at midnight.
        startTime = CalendarUtils.toDayStart(today);
        endTime = (Calendar)startTime.clone();
        CalendarUtils.setTime(endTime, 23, 59, 59);
        // Views are bound after the times are set, because the text setters below read both
        // fields.
        views = new LayoutViews(getWindow().getDecorView());
        views.titleText.setText(R.string.cloud_delete_alarm);
        views.dateText.setText(TimeFormatter.formatDate(startTime.getTimeInMillis()));
        updateTimeText();
        views.moreButton.setVisibility(View.INVISIBLE);
        monitorListener = (DeviceManager2) MonitorRegistry.get("TAG_DEV_MONITOR");
        setClickListeners();

    }

    /**
     * Shows only the times, not the date. Call it after any change to startTime or endTime,
     * because the labels do not follow the fields by themselves.
     */
    public final void updateTimeText() {
        views.startTimeText.setText(TimeFormatter.formatTime(startTime.getTimeInMillis()));
        views.endTimeText.setText(TimeFormatter.formatTime(endTime.getTimeInMillis()));
    }

    @Override
    public void onSizeChanged(int index, int size) {
        // Index 0 updates the start and 1 updates the end, matching the values passed to
        // ScheduleTimePickerDialogFragment.newInstance. size is treated as seconds after midnight:
        // the time is reset to the day start, then size*1000 ms is added, so size 3600 gives
        // 01:00:00.
        if (index == 0) {
            /**
             * TODO 这里没有对开始时间和结束时间做限制啊？
             */
            startTime = CalendarUtils.toDayStart(startTime);
            CalendarUtils.addMillis(startTime, size * 1000);
        } else if (index == 1) {
            endTime = CalendarUtils.toDayStart(endTime);
            // With size 3600 the end becomes 01:00:59.
            CalendarUtils.addMillis(endTime, (size + 59) * 1000);//计算当分钟最大秒数的时间
        }
        updateTimeText();
    }

    @Override
    public void onDateSelected(int selectDate, Calendar selectCalendar) {
        // A new date discards any picked times and resets the range to the full selected day,
        // 00:00:00 to 23:59:59.
        startTime = CalendarUtils.toDayStart(selectCalendar);
        endTime = (Calendar) startTime.clone();
        CalendarUtils.setTime(endTime, 23, 59, 59);
        views.dateText.setText(TimeFormatter.formatDate(startTime.getTimeInMillis()));
        updateTimeText();
    }

    private void setClickListeners() {
        views.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        views.dateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The calendar gets a copy of startTime, so the dialog cannot change the range
                // directly; the chosen date comes back through onDateSelected.
                DialogFragment dialog = CalendarDialogFragment.newInstance((Calendar) startTime.clone());
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                dialog.show(fragmentTransaction, "date");
            }
        });
        views.startTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment dialog = ScheduleTimePickerDialogFragment.newInstance(0);
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                dialog.show(fragmentTransaction, "start");
            }
        });
        views.endTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment dialog = ScheduleTimePickerDialogFragment.newInstance(1);
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                dialog.show(fragmentTransaction, "start");
            }
        });
        views.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An end equal to the start passes. Only an end strictly before the start is
                // rejected, with a toast and no request.
                if (endTime.getTimeInMillis() < startTime.getTimeInMillis()) {
                    ToastHelper.showShortResource(hostActivity, R.string.cloud_delete_end_less_than_start);
                    return;
                }
                //弹出确认对话框
                PwInfoDialog dialog = new PwInfoDialog(hostActivity);
                // Outside taps do not close the dialog, so only cancel or confirm dismisses it;
                // cancel does nothing more.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setContentTextRes(R.string.delete_cloud_confirm);
                dialog.setCancelTextRes(R.string.cancel, new DialogCancelListener() {
                    @Override
                    public void onClick() {
                    }
                });
                dialog.setOkTextRes(R.string.confirm, new DialogOkListener() {
                    @Override
                    public void onClick() {
                        // Loading is shown before the request and dismissed in both callbacks, so
                        // either outcome clears it.
                        showLoading();
                        // The fields are read when confirm is pressed, so any range edited while
                        // the dialog was open is what gets sent.
                        CloudStoreUtil.checkCloudSetTime(hostActivity,
                                params.cameraId, startTime, endTime,
                                new CloudResultCallback() {
                                    @Override
                                    public void onSuccess() {
                                        dismissLoading();
                                        // The event is published only when a monitor was found in
                                        // onCreate, and it carries the camera id.
                                        if (monitorListener != null) {
                                            Response2 response = new Response2(7, params.cameraId);
                                            ((DeviceMonitor) monitorListener).publishEvent(response);
                                        }
                                        //TODO 删除成功
                                        ToastHelper.showShortResource(hostActivity, R.string.delete_cloud_success);
                                    }

                                    @Override
                                    public void onError(ResultCloudErr err) {
                                        dismissLoading();
                                        // Every error shows the same message, whatever the
                                        // ResultCloudErr holds.
                                        ToastHelper.showShortResource(hostActivity, R.string.cloud_no_index_find);
                                    }
                                }, xmSystem);
                    }
                });
                dialog.show();
            }
        });
    }
}
