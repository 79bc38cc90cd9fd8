/*
 * Lets the user create or edit one timed on/off schedule for an IoT device and submit it. onCreate
 * reads IotTimerParams from the intent extras and builds a default schedule when none is passed;
 * onIdle then fills the repeat and time labels and wires the buttons. The repeat and time pickers
 * report through onRepeatPicked and onSizeChanged, which update args.schedule and the matching
 * label in place. The "more" button checks the schedule and passes it to saveSchedule, which calls
 * xmIotSetTimeSchedule off the UI thread and finishes the activity on success.
 */
package com.pelrelio.activity.iot;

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

import app.camera.params.IotTimerParams;
import app.permission2.SizeChangeListener;
import timeutil.TimeFormatter;
import timeutil.TimeIntervalConverter;
import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.ScheduleTimePickerDialogFragment;
import com.pelrelio.widget.dialog.DialogOkListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.nordaren.core.model.XmIotTimerSchedule;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.utils.ToastHelper;

import java.util.TimeZone;

public class IotOneSchedulerActivity extends BaseActivity implements RepeatListener, SizeChangeListener {
    /**
     * View holder built in onCreate; every label and click target below is reached through its
     * static getters.
     */
    public SchedulerViews views;
    public IotTimerParams args;

    /**
     * Static accessor used by the anonymous AsyncTask in saveSchedule to reach the xmSystem field
     * that BaseActivity provides.
     */
    public static IXmSystem getXmSystem(IotOneSchedulerActivity activity) {
        return activity.xmSystem;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iot_one_scheduler);
        // The holder looks up views from the decor view, so it has to run after setContentView, or
        // every lookup returns null.
        this.views = new SchedulerViews(getWindow().getDecorView());
        SchedulerViews.getTitleText(views).setText(R.string.add_schedule);
        // initSchedule reads args, so these two lines must run in this order.
        args = new IotTimerParams(getIntent().getExtras());
        initSchedule();
    }

    /**
     * Fills in a default only when no schedule came in the extras; an existing schedule is left
     * untouched. The new schedule is enabled and takes its id from the first entry of useNum if
     * there is one; otherwise it keeps the model's default id.
     */
    public void initSchedule(){
        if (args.schedule==null){
            args.schedule = new XmIotTimerSchedule();
            args.schedule.cameraId = args.cameraId;
            args.schedule.iotType = args.iotType;
            args.schedule.scheduleEnable = 1;
            // Default repeat bit mask is 1 << 7, i.e. 128, which is later shown through
            // RepeatTypeDataUtil.describeRepeat.
            args.schedule.weekDayOpts = 1 << 7;
            if (args.useNum != null && args.useNum.length > 0){
                args.schedule.scheduleId = args.useNum[0];
            }
            // getRawOffset is in milliseconds and ignores daylight saving, so dividing by 1000
            // gives seconds; for example, UTC+8 gives 28800000 / 1000 = 28800.
            args.schedule.timezoneOffset = (int) (TimeZone.getDefault().getRawOffset() / 1000);  //时区偏移,秒
        }
    }

    @Override
    public void onIdle() {
        SchedulerViews.getRepeatTypeText(views).setText(RepeatTypeDataUtil.describeRepeat(hostActivity,args.schedule.weekDayOpts));
        // The repeat label is refreshed for every schedule, but times are shown only for an
        // existing schedule and only for the sides whose enable flag is set. A new schedule keeps
        // the layout's default time labels.
        if (!args.isNew) {
            if (args.schedule.openEnable) {
                String timeStr = TimeFormatter.format(TimeIntervalConverter.fromInterval(args.schedule.openTimeInterval));
                SchedulerViews.getOnTimeText(views).setText(timeStr);
            }
            if (args.schedule.closeEnable) {
                String timeStr = TimeFormatter.format(TimeIntervalConverter.fromInterval(args.schedule.closeTimeInterval));
                SchedulerViews.getOffTimeText(views).setText(timeStr);
            }
        }
        bindClickListener();
    }

    private void bindClickListener(){
        SchedulerViews.getBackButton(views).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        SchedulerViews.getRepeatLayout(views).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment dialog = RepeatTypeListDialogFragment.
                        newInstance(RepeatTypeDataUtil.toRepeatIndex(args.schedule.weekDayOpts));
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                dialog.show(ft, "repeat");
            }
        });

        SchedulerViews.getOnLayout(views).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Argument 0 is the code onSizeChanged treats as the switch-on time; the 1 passed
                // for the off layout matches its switch-off branch.
                DialogFragment df = ScheduleTimePickerDialogFragment.newInstance(0);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                df.show(ft, "on");
            }
        });
        SchedulerViews.getOffLayout(views).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment df = ScheduleTimePickerDialogFragment.newInstance(1);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                df.show(ft, "off");
            }
        });
        SchedulerViews.getMoreLayout(views).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A schedule with no repeat days (mask 0) is ignored without any message.
                if (args.schedule==null || args.schedule.weekDayOpts==0){
                    return;
                }
                // At least one of the on and off times must be set before saving.
                if (!args.schedule.openEnable && !args.schedule.closeEnable){
                    ToastHelper.showShortResource(hostActivity,R.string.iot_schedule_no_time_setting);
                    return;
                }
                // When isOpenCloseSame reports the on and off settings as equal, only an info
                // dialog with an empty OK handler is shown, and nothing is saved.
                if (args.schedule.isOpenCloseSame()){
                    PwInfoDialog dialog = new PwInfoDialog(hostActivity);
                    dialog.setContentTextRes(R.string.iot_schedule_open_close_same);
                    dialog.hideCancelButton();
                    dialog.setOkTextRes(R.string.confirm, new DialogOkListener() {
                        @Override
                        public void onClick() {
                        }
                    });
                    dialog.show();
                } else {
                    saveSchedule();
                }
            }
        });
    }

    @Override
    public void onRepeatPicked(int weekDayOpts) {
        // Stores the mask straight into the schedule; nothing reaches the device until
        // saveSchedule runs.
        args.schedule.weekDayOpts = weekDayOpts;
        SchedulerViews.getRepeatTypeText(views).setText(RepeatTypeDataUtil.describeRepeat(hostActivity,weekDayOpts));
    }
    /**
     * Picking a time also turns that side on, so the schedule passes the "no time" check once
     * either time is chosen. A type other than 0 or 1 changes nothing.
     */
    @Override
    public void onSizeChanged(int type, int timeInterval) {
        String timeStr = TimeFormatter.format(TimeIntervalConverter.fromInterval(timeInterval));
        // type 0: switch-on time, type 1: switch-off time
        if (type == 0){
            args.schedule.openEnable = true;
            args.schedule.openTimeInterval = timeInterval;
            SchedulerViews.getOnTimeText(views).setText(timeStr);
        }else if (type == 1){
            args.schedule.closeEnable = true;
            args.schedule.closeTimeInterval = timeInterval;
            SchedulerViews.getOffTimeText(views).setText(timeStr);
        }
    }

    public void saveSchedule(){
        // The device call runs on a background thread, with a loading indicator shown from
        // onPreExecute until onPostExecute. On success the activity sets result code 0 and
        // finishes; otherwise it stays open with a failure toast, so the same schedule can be
        // submitted again.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            public void onPreExecute() {
                showLoading();
            }
            @Override
            public Boolean doInBackground(Void... params) {
                return getXmSystem(IotOneSchedulerActivity.this)
                        .xmIotSetTimeSchedule(args.schedule);
            }

            @Override
            public void onPostExecute(Boolean success) {
                dismissLoading();
                if (success){
                    setResult(0);
                    finish();
                }else {
                    ToastHelper.showShortResource(hostActivity, R.string.set_fail);
                }
            }
        }.execute();
    }

    /**
     * Looks up every control once from the given root view and exposes each one through a static
     * getter that takes the holder as its argument.
     */
    public static class SchedulerViews {

        public TextView repeatTypeText,onTimeText,offTimeText;
        public LinearLayout repeatLayout,onLayout,offLayout,moreLayout;
        public RelativeLayout titleBar;
        public ImageButton backButton;
        public ImageView titleIcon;
        public AutoFitTextView titleText;



        public SchedulerViews(View v) {
            titleBar = (RelativeLayout) v.findViewById(R.id.vTitleAll);
            backButton = (ImageButton) v.findViewById(R.id.btn_bar_back);
            titleIcon = (ImageView) v.findViewById(R.id.iv_title_icon);
            titleText = (AutoFitTextView) v.findViewById(R.id.tv_bar_title);
            moreLayout = (LinearLayout) v.findViewById(R.id.vMore);

            repeatLayout = (LinearLayout) v.findViewById(R.id.vRepeat);
            repeatTypeText = (TextView) v.findViewById(R.id.vRepeatType);
            onLayout = (LinearLayout) v.findViewById(R.id.vOn);
            onTimeText = (TextView) v.findViewById(R.id.vOnTime);
            offLayout = (LinearLayout) v.findViewById(R.id.vOff);
            offTimeText = (TextView) v.findViewById(R.id.vOffTime);
        }

        public static AutoFitTextView getTitleText(SchedulerViews v){return v.titleText;}
        public static TextView getRepeatTypeText(SchedulerViews v){
            return v.repeatTypeText;
        }
        public static TextView getOnTimeText(SchedulerViews v){
            return v.onTimeText;
        }
        public static TextView getOffTimeText(SchedulerViews v){
            return v.offTimeText;
        }
        public static ImageButton getBackButton(SchedulerViews v){return v.backButton;}
        public static LinearLayout getRepeatLayout(SchedulerViews v){return v.repeatLayout;}
        public static LinearLayout getOnLayout(SchedulerViews v){return v.onLayout;}
        public static LinearLayout getOffLayout(SchedulerViews v){return v.offLayout;}
        public static LinearLayout getMoreLayout(SchedulerViews v){return v.moreLayout;}
    }
}
