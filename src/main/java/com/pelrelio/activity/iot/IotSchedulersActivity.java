/*
 * Shows the timer schedules of one IoT device, identified by the camera id and IoT type from the
 * launching intent, in a sorted swipeable list. Users can toggle, edit, delete and add schedules.
 * Loading happens in LoadSchedulesTask, which queries the device off the main thread and then
 * refills the activity's schedules list in place. The adapter holds that same list, so loads,
 * deletes and sortAndNotify all act on one shared collection. onCreate must run first to create
 * the views and the empty list; onIdle then wires the listeners, attaches the adapter and starts
 * the first load.
 */
package com.pelrelio.activity.iot;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.camera.params.IotTimerParams;
import app.camera.params.IotTypeParams;
import timeutil.TimeFormatter;
import timeutil.TimeIntervalConverter;
import logging.Logger2;

import com.pelrelio.R;
import com.pelrelio.activity.interaction.BizActivityUtil;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.common.button.CommonButton;
import com.pelrelio.widget.common.recycleview.CommonRecycleView;
import com.pelrelio.widget.common.recycleview.CommonRecycleViewItem;
import com.pelrelio.widget.common.recycleview.CustomDividerItemDecoration;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogOkListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.pelrelio.widget.switchbtn.PwSwitch;
import com.nordaren.core.model.XmIotTimerSchedule;
import com.nordaren.core.model.XmIotTimerScheduleList;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.utils.ToastHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IotSchedulersActivity extends BaseActivity {
    public TitleBarHolder titleBar;
    /**
     * System instance used by the enable toggle to write a changed schedule to the device.
     */
    public IXmSystem xmSystem2;
    /**
     * Built from the intent extras; its cameraId and iotType fill every load query and every
     * editor launch.
     */
    public IotTypeParams cameraParams;
    public ScheduleAdapter adapter;
    /**
     * The single list shown by the adapter; it is cleared and refilled by each load and shrunk by
     * deletes, and the add button keeps it to at most eight entries.
     */
    public List<XmIotTimerSchedule> schedules;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedulers);
        // The holder looks views up in the decor view, so it only finds them after setContentView
        // has inflated the layout.
        titleBar = new TitleBarHolder(getWindow().getDecorView());
        TitleBarHolder.getTitleText(titleBar).setText(R.string.iot_schedule);
        // INVISIBLE rather than GONE keeps the button's space, so the title bar layout does not
        // shift.
        TitleBarHolder.getMoreButton(titleBar).setVisibility(View.INVISIBLE);
        xmSystem2 = XmSystemImpl.getInstance();
        cameraParams = new IotTypeParams(getIntent().getExtras());
        schedules = new ArrayList<>();
    }

    /**
     * Wires the title bar buttons, attaches the adapter to the shared list and then starts the
     * first load. The adapter must exist before any load finishes, because the task's
     * onPostExecute calls sortAndNotify, which notifies it.
     */
    @Override
    public void onIdle() {
        TitleBarHolder.getBackButton(titleBar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TitleBarHolder.getAddButton(titleBar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The device allows eight schedules, with ids 0 to 7 below; with fewer than eight
                // entries at least one id is always left free for the editor.
                if(schedules != null && schedules.size() >= 8){
                    ToastHelper.showShortResource(hostActivity, R.string.iot_prompt_schedules_max);
                    return;
                }
                // collect the schedule ids that are still free
                Map<Integer, Integer> map = new HashMap<>();
                // Example: existing ids 0, 2 and 5 leave keys 1, 3, 4, 6 and 7, so the editor
                // receives a five-element array. Duplicate ids in the list only free more slots.
                for(int i = 0;i<8;i++){
                    map.put(i, i);
                }
                if(schedules != null && schedules.size() > 0){
                    for (XmIotTimerSchedule schedule : schedules) {
                        map.remove(schedule.scheduleId);
                    }
                }
                // The array length equals the number of free ids; its order is whatever order the
                // HashMap iterates its keys.
                int[] scheduleIds = new int[map.size()];
                int count = 0;
                for(Integer scheduleId : map.keySet()){
                    scheduleIds[count++] = scheduleId;
                }

                // Add mode: true with no schedule and the free ids. The edit path passes false
                // with the tapped schedule and no ids instead.
                IotTimerParams params = new IotTimerParams(cameraParams.cameraId, cameraParams.iotType, true, null, scheduleIds);
                BizActivityUtil.startLampOneScheduler(hostActivity, params, new BaseActivity.ActivityResultListener() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        // The list is reloaded whatever the result code is; the query schedule
                        // carries only the device identity.
                        XmIotTimerSchedule targetSchedule = new XmIotTimerSchedule();
                        targetSchedule.cameraId = cameraParams.cameraId;
                        targetSchedule.iotType = cameraParams.iotType;
                        new LoadSchedulesTask().execute(targetSchedule);
                    }
                });
            }
        });
        TitleBarHolder.getRecyclerView(titleBar).setLayoutManager(new LinearLayoutManager(this));
        adapter = new ScheduleAdapter(hostActivity, schedules);
        TitleBarHolder.getRecyclerView(titleBar).setAdapter(adapter);
        TitleBarHolder.getRecyclerView(titleBar).setEmptyView(TitleBarHolder.getEmptyView(titleBar));
        TitleBarHolder.getRecyclerView(titleBar).setItemAnimator(new DefaultItemAnimator());
        TitleBarHolder.getRecyclerView(titleBar).addItemDecoration(new CustomDividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        // The first load; until it finishes the list is empty.
        XmIotTimerSchedule targetSchedule = new XmIotTimerSchedule();
        targetSchedule.cameraId = cameraParams.cameraId;
        targetSchedule.iotType = cameraParams.iotType;
        new LoadSchedulesTask().execute(targetSchedule);
    }

    /**
     * Sorts the shared list in place, then redraws the adapter. Schedules with an open time come
     * first, in ascending openTimeInterval. The rest follow; two of them are ordered by
     * closeTimeInterval only when both have close enabled, and otherwise count as equal. Example:
     * A opens at 480, B opens at 420 and C only closes at 1200, which gives B, A, C.
     */
    public final void sortAndNotify(){
        if(this.schedules.size() > 1) {
            Collections.sort(schedules, new Comparator<XmIotTimerSchedule>() {
                @Override
                public int compare(XmIotTimerSchedule o1, XmIotTimerSchedule o2) {
                    if(o1 == null || o2 == null)return 0;
                    if(o1.openEnable){
                        if(!o2.openEnable) return -1;
                        return o1.openTimeInterval - o2.openTimeInterval;
                    }else{
                        if(o2.openEnable) return 1;
                        if(o1.closeEnable && o2.closeEnable){
                            return o1.closeTimeInterval - o2.closeTimeInterval;
                        }
                    }
                    return 0;
                }
            });
        }
        // The adapter is notified even when no sort ran, so a list that shrank to one entry or
        // none is still redrawn.
        adapter.notifyDataSetChanged();
    }

    /**
     * Looks up the activity's title bar, list and add button views once from the root view and
     * exposes them through static getters; it holds no logic.
     */
    public static class TitleBarHolder {

        public static AutoFitTextView getTitleText(TitleBarHolder titleBar) {
            return titleBar.titleText;
        }

        public static ImageButton getMoreButton(TitleBarHolder titleBar) {
            return titleBar.moreButton;
        }

        public static ImageButton getBackButton(TitleBarHolder titleBar) {
            return titleBar.backButton;
        }

        public static CommonButton getAddButton(TitleBarHolder titleBar) {
            return titleBar.addButton;
        }

        public static CommonRecycleView getRecyclerView(TitleBarHolder titleBar) {
            return titleBar.recyclerView;
        }

        public static LinearLayout getEmptyView(TitleBarHolder titleBar) {
            return titleBar.emptyView;
        }

        public RelativeLayout titleLayout;

        public ImageButton backButton;

        public ImageView titleIcon;

        public AutoFitTextView titleText;

        public ImageButton moreButton;

        public CommonRecycleView recyclerView;

        public LinearLayout emptyView;

        public CommonButton addButton;

        public TitleBarHolder(View rootView) {
            titleLayout = (RelativeLayout) rootView.findViewById(R.id.vTitleAll);
            backButton = (ImageButton) rootView.findViewById(R.id.btn_bar_back);
            titleIcon = (ImageView) rootView.findViewById(R.id.iv_title_icon);
            titleText = (AutoFitTextView) rootView.findViewById(R.id.tv_bar_title);
            moreButton = (ImageButton) rootView.findViewById(R.id.vMore);
            recyclerView = (CommonRecycleView) rootView.findViewById(R.id.vRecyclerView);
            emptyView = (LinearLayout) rootView.findViewById(R.id.vEmptyView);
            addButton = (CommonButton) rootView.findViewById(R.id.tvAdd);
        }

    }

    /**
     * Holds the views of one schedule row, found once when the row is inflated, behind static
     * getters.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public static TextView getTimeText(ItemViewHolder holder) {
            return holder.timeText;
        }

        public static TextView getRepeatText(ItemViewHolder holder) {
            return holder.repeatText;
        }

        public static PwSwitch getEnableSwitch(ItemViewHolder holder) {
            return holder.enableSwitch;
        }

        public static LinearLayout getEventSwitchLayout(ItemViewHolder holder) {
            return holder.eventSwitchLayout;
        }

        public static LinearLayout getDeleteLayout(ItemViewHolder holder) {
            return holder.deleteLayout;
        }

        public static LinearLayout getItemLayout(ItemViewHolder holder) {
            return holder.itemLayout;
        }

        public static CommonRecycleViewItem getSwipeItem(ItemViewHolder holder) {
            return holder.swipeItem;
        }

        public static TextView getTimePrompt(ItemViewHolder holder) {
            return holder.timePrompt;
        }

        public CommonRecycleViewItem swipeItem;

        public LinearLayout itemLayout;

        public TextView timeText;

        public TextView timePrompt;

        public TextView repeatText;

        public LinearLayout eventSwitchLayout;

        public PwSwitch enableSwitch;

        public LinearLayout deleteLayout;

        public ItemViewHolder(View itemView) {
            super(itemView);
            swipeItem = (CommonRecycleViewItem) itemView.findViewById(R.id.vSwipeItem);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.vItemAll);
            timePrompt = (TextView) itemView.findViewById(R.id.vTimePrompt);
            timeText = (TextView) itemView.findViewById(R.id.vTime);
            repeatText = (TextView) itemView.findViewById(R.id.vRepeatType);
            eventSwitchLayout = (LinearLayout) itemView.findViewById(R.id.vEventSwitch);
            enableSwitch = (PwSwitch) itemView.findViewById(R.id.vSwitch);
            deleteLayout = (LinearLayout) itemView.findViewById(R.id.vDel);
        }
    }

    /**
     * An inner class, so rows can reach the activity's cameraParams, system instances, loading
     * dialog and LoadSchedulesTask directly.
     */
    public class ScheduleAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        public List<XmIotTimerSchedule> schedules;
        public BaseActivity activity;

        /**
         * The activity passes its own schedules list, so both see the same entries; a null
         * argument would give the adapter a private empty list instead.
         */
        public ScheduleAdapter(BaseActivity activity, List<XmIotTimerSchedule> schedules) {
            this.activity = activity;
            this.schedules = schedules;
            if (this.schedules == null) {
                this.schedules = new ArrayList<>();
            }
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(activity).inflate(R.layout.iot_scheduler_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int pos) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int screenWidth = dm.widthPixels;
            // Fixes the row content at the full screen width, so the delete area beside it only
            // shows when the swipe item is scrolled.
            ItemViewHolder.getItemLayout(holder).setLayoutParams(new LinearLayout.LayoutParams(screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
            // Recycled holders may still be swiped open from an earlier position, so each bind
            // starts closed.
            ItemViewHolder.getSwipeItem(holder).close();
            final XmIotTimerSchedule schedule = this.schedules.get(pos);
            // With both times enabled the row shows a period, for example an open value and a
            // close value formatted and joined as "open-close". Otherwise only the enabled time is
            // shown.
            if (schedule.openEnable && schedule.closeEnable) {
                ItemViewHolder.getTimePrompt(holder).setText(R.string.iot_open_period);
                String openTime = TimeFormatter.format(TimeIntervalConverter.toTime(schedule.openTimeInterval));
                String closeTime = TimeFormatter.format(TimeIntervalConverter.toTime(schedule.closeTimeInterval));
                ItemViewHolder.getTimeText(holder).setText(openTime + "-" + closeTime);
            } else if (schedule.openEnable) {
                ItemViewHolder.getTimePrompt(holder).setText(R.string.iot_open_time);
                String openTime = TimeFormatter.format(TimeIntervalConverter.toTime(schedule.openTimeInterval));
                ItemViewHolder.getTimeText(holder).setText(openTime);
            } else if (schedule.closeEnable) {
                ItemViewHolder.getTimePrompt(holder).setText(R.string.iot_close_time);
                String closeTime = TimeFormatter.format(TimeIntervalConverter.toTime(schedule.closeTimeInterval));
                ItemViewHolder.getTimeText(holder).setText(closeTime);
            } else {
                // A schedule with neither time enabled shows blank texts, so values from a
                // recycled row are not left behind.
                ItemViewHolder.getTimePrompt(holder).setText("");
                ItemViewHolder.getTimeText(holder).setText("");
            }
            ItemViewHolder.getRepeatText(holder).setText(RepeatTypeDataUtil.describeRepeat(hostActivity, schedule.weekDayOpts));
            // Direct touch on the switch is turned off; the surrounding event-switch area's click
            // handler flips it instead.
            ItemViewHolder.getEnableSwitch(holder).setTouchEnable(false);
            // The switch reflects the model value, where 1 means enabled.
            ItemViewHolder.getEnableSwitch(holder).setState(schedule.scheduleEnable == 1);
            ItemViewHolder.getEnableSwitch(holder).setOnStateChangeListener(new PwSwitch.OnStateChangeListener() {
                @Override
                public void onStateChanged(boolean on) {
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        public void onPreExecute() {
                            showLoading();
                        }

                        @Override
                        public Void doInBackground(Void... params) {
                            // The model is flipped before the request so the device receives the
                            // new state.
                            schedule.switchEnable();
                            if (!xmSystem2.xmIotSetTimeSchedule(schedule)) {
                                // 请求失败需要回退
                                schedule.switchEnable();
                            }
                            return null;
                        }

                        @Override
                        public void onPostExecute(Void aVoid) {
                            // The switch is set from the model afterwards, so after a failed
                            // request and rollback it shows the old state again.
                            ItemViewHolder.getEnableSwitch(holder).setState(schedule.scheduleEnable == 1);
                            dismissLoading();
                        }
                    }.execute();
                }
            });
            ItemViewHolder.getEventSwitchLayout(holder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on a row that is swiped open only redraws the list, which closes the
                    // row through the bind step, and the tap does nothing else.
                    if(ItemViewHolder.getSwipeItem(holder).getScrollX() != 0){
                        notifyDataSetChanged();
                        return;
                    }
                    notifyDataSetChanged();
                    // Requests the opposite of the switch's current state, which leads to the
                    // device write in the state listener above.
                    ItemViewHolder.getEnableSwitch(holder).updateState(!ItemViewHolder.getEnableSwitch(holder).getState());
                }
            });
            ItemViewHolder.getItemLayout(holder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(ItemViewHolder.getSwipeItem(holder).getScrollX() != 0){
                        notifyDataSetChanged();
                        return;
                    }
                    notifyDataSetChanged();
                    // Edit mode for this schedule. After the editor returns, the whole list is
                    // reloaded from the device rather than patched locally.
                    IotTimerParams params = new IotTimerParams(cameraParams.cameraId, cameraParams.iotType, false, schedule, null);
                    BizActivityUtil.startLampOneScheduler(activity, params, new BaseActivity.ActivityResultListener() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                            XmIotTimerSchedule targetSchedule = new XmIotTimerSchedule();
                            targetSchedule.cameraId = cameraParams.cameraId;
                            targetSchedule.iotType = cameraParams.iotType;
                            new LoadSchedulesTask().execute(targetSchedule);
                        }
                    });
                }
            });
            ItemViewHolder.getDeleteLayout(holder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deleting asks for confirmation first; cancelling closes the dialog without
                    // any request.
                    PwInfoDialog dialog = new PwInfoDialog(hostActivity);
                    dialog.setContentTextRes(R.string.iot_confirm_delete_schedule)
                            .setOkTextRes(R.string.confirm, new DialogOkListener() {
                                @Override
                                public void onClick() {
                                    new AsyncTask<Void, Void, Boolean>() {
                                        @Override
                                        public void onPreExecute() {
                                            IotSchedulersActivity.this.showLoading();
                                        }

                                        @Override
                                        public Boolean doInBackground(Void... params) {
                                            // Only after the device confirms the delete is the
                                            // entry removed from the shared list, on the main
                                            // thread; on failure the list is untouched and a toast
                                            // is shown.
                                            return IotSchedulersActivity.this.xmSystem.xmIotDeleteTimeSchedule(schedule);
                                        }

                                        @Override
                                        public void onPostExecute(Boolean res) {
                                            if (res) {
                                                // Removes the same object bound to this row, then
                                                // re-sorts and redraws.
                                                IotSchedulersActivity.this.schedules.remove(schedule);
                                                IotSchedulersActivity.this.sortAndNotify();
                                            } else {
                                                ToastHelper.showShortResource(getContext(), R.string.set_fail);
                                            }
                                            IotSchedulersActivity.this.dismissLoading();
                                        }
                                    }.execute();
                                }
                            })
                            .setCancelTextRes(R.string.cancel, new DialogCancelListener() {
                                @Override
                                public void onClick() {
                                }
                            });
                    dialog.show();
                }
            });
        }

        @Override
        public int getItemCount() {
            return this.schedules.size();
        }


    }

    /**
     * Fetches the device's schedule list for the identity in the first argument. The result is
     * staged in loaded and only copied into the shared list in onPostExecute, on the main thread.
     */
    public class LoadSchedulesTask extends AsyncTask<XmIotTimerSchedule, Void, Boolean> {
        /**
         * Stays null unless the device returns a valid reply, which tells onPostExecute whether to
         * replace the shown list.
         */
        private List<XmIotTimerSchedule> loaded;

        @Override
        public void onPreExecute() {
            showLoading();
        }

        @Override
        public Boolean doInBackground(XmIotTimerSchedule... targetSchedule) {
            // Without an argument the task returns null and leaves loaded unset, so the shown list
            // is kept.
            if (targetSchedule != null && targetSchedule.length > 0) {
                XmIotTimerSchedule xmSchedule = targetSchedule[0];
                XmIotTimerScheduleList list = XmSystemImpl.getInstance().xmIotGetTimeSchedule(xmSchedule);
                // A missing or invalid reply leaves loaded null, so the previously shown schedules
                // stay on screen.
                if (list == null) {
                    return false;
                } else if (list.isValid()) {
                    // For a valid reply an empty result is started first, so a valid reply without
                    // schedules leaves the list empty.
                    loaded = new ArrayList<>();
                    if (list.schedules == null) {
                        return false;
                    }
                    // The device array is collected here and copied into the existing list on the
                    // main thread rather than replacing it, because the adapter holds this same
                    // list object.
                    loaded.addAll(Arrays.asList(list.schedules));
                    // Logs each schedule's enable flags for diagnosis; it does not change the
                    // data.
                    for(XmIotTimerSchedule schedule : loaded){
                        Logger2.log("XmIotTimerSchedule", "scheduleEnable:" + schedule.scheduleEnable + ", openEnable:" + schedule.openEnable);
                    }
                    return true;
                }
                return false;
            }
            return null;
        }

        @Override
        public void onPostExecute(Boolean res) {
            // The loading dialog is dismissed first, whatever the outcome.
            IotSchedulersActivity.this.dismissLoading();
            // Replaces the contents but not the list object, so the adapter keeps showing the same
            // list instance.
            if (loaded != null) {
                schedules.clear();
                schedules.addAll(loaded);
            }
            // Runs on failure as well, which simply redraws the unchanged list.
            IotSchedulersActivity.this.sortAndNotify();
        }
    }

}
