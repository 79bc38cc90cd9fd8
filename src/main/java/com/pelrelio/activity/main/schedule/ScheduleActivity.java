/*
 * Screen that lists the time periods of one schedule passed in the intent under "schedule", lets
 * the user add, edit, toggle and delete them, and keeps them sorted by start minute, then end
 * minute. onCreate reads the schedule and sets up the title bar; onIdle, which needs that schedule
 * to be non-null, wires the buttons, builds the adapter over the schedule's own item list and,
 * when onlyGet is 1, fetches the current periods in RefreshScheduleTask. Results from the details
 * screen, the delete task and the refresh task all end in refreshSchedule, which sorts the items
 * in place and hands the list to the adapter.
 */
package com.pelrelio.activity.main.schedule;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import timeutil.TimeFormatter;
import timeutil.TimeIntervalConverter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.pelrelio.R;
import com.pelrelio.activity.interaction.BizActivityUtil;
import com.pelrelio.activity.iot.RepeatTypeDataUtil;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.common.button.CommonButton;
import com.pelrelio.widget.common.recycleview.CommonRecycleView;
import com.pelrelio.widget.common.recycleview.CommonRecycleViewItem;
import com.pelrelio.widget.common.recycleview.CustomDividerItemDecoration;
import com.pelrelio.widget.switchbtn.PwSwitch;
import com.nordaren.core.model.XmSchedule;
import com.nordaren.core.model.XmScheduleDetails;
import com.nordaren.core.sys.XmSysManager;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.utils.ToastHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ScheduleActivity extends BaseActivity {

    public final String logTag = "ScheduleActivity";

    /**
     * Set to the XmSysManager instance in onCreate.
     */
    public IXmSystem xmSystem3;

    /**
     * The schedule on screen; results from the details screen and the delete task replace it,
     * while the refresh task only swaps its items.
     */
    public XmSchedule schedule;
    public TitleBarViewHolder titleViews;

    /**
     * Created in onIdle, so refreshSchedule must not run before onIdle.
     */
    public ScheduleAdapter adapter;

    /**
     * Runs after onCreate has read schedule; the adapter is built over schedule.getItems(), the
     * same list object that sortAndSetData later sorts.
     */
    @Override
    public void onIdle() {
        TitleBarViewHolder.getBackButton(titleViews).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TitleBarViewHolder.getAddButton(titleViews).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The add path passes only the whole schedule; the edit path also passes the
                // chosen period under "scheduleDetails".
                bundle.putParcelable("schedule", schedule);
                // The result from the add screen replaces the schedule field, then re-sorts and
                // reloads the adapter so the list shows the change at once.
                BizActivityUtil.startLowPowerScheduleDetails(hostActivity, bundle, new ActivityResultListener() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        // Only result code 1001 with data counts; any other return leaves the list
                        // unchanged.
                        if (data != null && resultCode == 1001) {
                            schedule = data.getParcelableExtra("schedule");
                            refreshSchedule(ScheduleActivity.this);
                        }
                    }
                });
            }
        });
        TitleBarViewHolder.getRecyclerView(titleViews).setLayoutManager(new LinearLayoutManager(this));
        adapter = new ScheduleAdapter(schedule.getItems());
        TitleBarViewHolder.getRecyclerView(titleViews).setAdapter(adapter);
        TitleBarViewHolder.getRecyclerView(titleViews).setEmptyView(TitleBarViewHolder.getEmptyView(titleViews));
        TitleBarViewHolder.getRecyclerView(titleViews).setItemAnimator(new DefaultItemAnimator());
        TitleBarViewHolder.getRecyclerView(titleViews).addItemDecoration(new CustomDividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        // With onlyGet 1 the periods are fetched again on open, and the task refills the existing
        // item list from the reply.
        if (schedule.getOnlyGet() == 1) {
            RefreshScheduleTask task = new RefreshScheduleTask();
            task.execute(schedule);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedulers);
        // Views are found from the decor view, which holds the layout set just above, so
        // setContentView must come before TitleBarViewHolder is built.
        View root = getWindow().getDecorView();
        titleViews = new TitleBarViewHolder(root);
        TitleBarViewHolder.getTitleText(titleViews).setText(R.string.iot_schedule);
        TitleBarViewHolder.getMoreButton(titleViews).setVisibility(View.INVISIBLE);

        xmSystem3 = XmSysManager.getInstance();
        // The "schedule" extra must be present, as onIdle reads its items without a null check.
        schedule = getIntent().getParcelableExtra("schedule");
        Gson gson = new Gson();
        String mysch = gson.toJson(schedule);
    }

    /**
     * Holds the title bar, list, empty view and add button, found once from the root view; the
     * static getters return the fields as they are.
     */
    public static class TitleBarViewHolder {
        public RelativeLayout titleText;
        public ImageButton backButton;
        public ImageView titleIcon;
        public AutoFitTextView titleTextView;
        public ImageButton moreButton;
        public CommonRecycleView recyclerView;
        public LinearLayout emptyView;
        public CommonButton addButton;

        public TitleBarViewHolder(View root) {
            titleText = (RelativeLayout) root.findViewById(R.id.vTitleAll);
            backButton = (ImageButton) root.findViewById(R.id.btn_bar_back);
            titleIcon = (ImageView) root.findViewById(R.id.iv_title_icon);
            titleTextView = (AutoFitTextView) root.findViewById(R.id.tv_bar_title);
            moreButton = (ImageButton) root.findViewById(R.id.vMore);
            recyclerView = (CommonRecycleView) root.findViewById(R.id.vRecyclerView);
            emptyView = (LinearLayout) root.findViewById(R.id.vEmptyView);
            addButton = (CommonButton) root.findViewById(R.id.tvAdd);
        }

        public static AutoFitTextView getTitleText(TitleBarViewHolder holder) {
            return holder.titleTextView;
        }

        public static ImageButton getMoreButton(TitleBarViewHolder holder) {
            return holder.moreButton;
        }

        public static ImageButton getBackButton(TitleBarViewHolder holder) {
            return holder.backButton;
        }

        public static CommonButton getAddButton(TitleBarViewHolder holder) {
            return holder.addButton;
        }

        public static CommonRecycleView getRecyclerView(TitleBarViewHolder holder) {
            return holder.recyclerView;
        }

        public static LinearLayout getEmptyView(TitleBarViewHolder holder) {
            return holder.emptyView;
        }
    }

    /**
     * Holds the views of one period row, found in the row layout; the static getters return them
     * directly.
     */
    public static class ItemViewHolder extends BaseViewHolder {

        public LinearLayout itemLayout;
        public CommonRecycleViewItem swipeItem;
        public TextView timePromptView;
        public TextView timeView;
        public TextView repeatTypeView;
        public LinearLayout eventSwitchLayout;
        public PwSwitch switchView;
        public LinearLayout deleteLayout;

        public ItemViewHolder(View view) {
            super(view);
            swipeItem = (CommonRecycleViewItem) view.findViewById(R.id.vSwipeItem);
            itemLayout = (LinearLayout) view.findViewById(R.id.vItemAll);
            timePromptView = (TextView) view.findViewById(R.id.vTimePrompt);
            timeView = (TextView) view.findViewById(R.id.vTime);
            repeatTypeView = (TextView) view.findViewById(R.id.vRepeatType);
            eventSwitchLayout = (LinearLayout) view.findViewById(R.id.vEventSwitch);
            switchView = (PwSwitch) view.findViewById(R.id.vSwitch);
            deleteLayout = (LinearLayout) view.findViewById(R.id.vDel);
        }

        public static TextView getTimeView(ItemViewHolder hoder) {
            return hoder.timeView;
        }

        public static TextView getRepeatTypeView(ItemViewHolder hoder) {
            return hoder.repeatTypeView;
        }

        public static PwSwitch getSwitch(ItemViewHolder hoder) {
            return hoder.switchView;
        }

        public static LinearLayout getEventSwitchLayout(ItemViewHolder holder) {
            return holder.eventSwitchLayout;
        }

        public static LinearLayout getDeleteLayout(ItemViewHolder hoder) {
            return hoder.deleteLayout;
        }

        public static LinearLayout getItemLayout(ItemViewHolder hoder) {
            return hoder.itemLayout;
        }

        public static CommonRecycleViewItem getSwipeItem(ItemViewHolder holder) {
            return holder.swipeItem;
        }

        public static TextView getTimePrompt(ItemViewHolder holder) {
            return holder.timePromptView;
        }
    }

    /**
     * Binds each period to a row; as an inner class it reads the activity's schedule and starts
     * screens from the activity.
     */
    public class ScheduleAdapter extends BaseQuickAdapter<XmScheduleDetails, ItemViewHolder> {

        public ScheduleAdapter(@Nullable List<XmScheduleDetails> data) {
            super(R.layout.iot_scheduler_item, data);
        }

        /**
         * Both tag getters return the same BaseQuickAdapter.TAG.
         */
        public static String getAdapterTag() {
            return BaseQuickAdapter.TAG;
        }

        public static String getAdapterLogTag() {
            return BaseQuickAdapter.TAG;
        }

        /**
         * Runs on every bind, including the full rebinds that the row's click handlers ask for
         * through notifyDataSetChanged, so each listener is set anew for the holder's current
         * item.
         */
        @Override
        public void convert(final ItemViewHolder holder, final XmScheduleDetails item) {
            // The row content is given the full screen width in pixels.
            int w = getResources().getDisplayMetrics().widthPixels;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT);
            ItemViewHolder.getItemLayout(holder).setLayoutParams(params);

            // Calls close on each bind; the click handlers below ask for a rebind whenever the
            // row's swipe item has a nonzero scrollX.
            ItemViewHolder.getSwipeItem(holder).close();

            ItemViewHolder.getTimePrompt(holder).setText(R.string.iot_open_period);

            // Start and end minutes each pass through TimeIntervalConverter.fromMinutes and
            // TimeFormatter.format before being joined as "start-end".
            Object[] args = {TimeFormatter.format(TimeIntervalConverter.fromMinutes(item.getStartMinute())), TimeFormatter.format(TimeIntervalConverter.fromMinutes(item.getEndMinute()))};
            ItemViewHolder.getTimeView(holder).setText(String.format("%s-%s", args));
            // The repeat text is derived from the day mask that getRepeatMask builds.
            ItemViewHolder.getRepeatTypeView(holder).setText(RepeatTypeDataUtil.describeRepeat(hostActivity, getRepeatMask(item)));

            // The user cannot toggle the switch directly; taps on the surrounding layout flip it
            // through updateState. Each bind, also the one such a tap asks for, shows the period's
            // own on/off through setState, which does not notify.
            ItemViewHolder.getSwitch(holder).setTouchEnable(false);
            ItemViewHolder.getSwitch(holder).setState(item.getActive() == 1);
            // A state change, as from updateState below, runs a task whose background step returns
            // at once, so the loading indicator shows and is dismissed around it.
            ItemViewHolder.getSwitch(holder).setOnStateChangeListener(new PwSwitch.OnStateChangeListener() {
                @Override
                public void onStateChanged(boolean state) {
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        public void onPreExecute() {
                            showLoading();
                        }

                        @Override
                        public Void doInBackground(Void... voids) {
                            return null;
                        }

                        @Override
                        public void onPostExecute(Void aVoid) {
                            dismissLoading();
                        }
                    }.execute();
                }
            });
            // A new DeleteClickListener on each bind ties the delete area to this item and this
            // adapter.
            ItemViewHolder.getDeleteLayout(holder).setOnClickListener(new DeleteClickListener(ScheduleActivity.this, this, item));
            ItemViewHolder.getEventSwitchLayout(holder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row swiped open (scrollX not 0) is only rebound; a closed row is rebound
                    // and its switch is flipped.
                    if (ItemViewHolder.getSwipeItem(holder).getScrollX() != 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetChanged();
                        ItemViewHolder.getSwitch(holder).updateState(!ItemViewHolder.getSwitch(holder).getState());
                    }
                }
            });
            ItemViewHolder.getItemLayout(holder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same check as the switch area: a swiped row is only rebound, while a closed
                    // one opens the details screen for this period.
                    if (ItemViewHolder.getSwipeItem(holder).getScrollX() != 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetChanged();
                        Bundle bundle = new Bundle();
                        // The details screen gets both the whole schedule and this period.
                        bundle.putParcelable("schedule", schedule);
                        bundle.putParcelable("scheduleDetails", item);
                        BizActivityUtil.startLowPowerScheduleDetails(ScheduleActivity.this, bundle, new ActivityResultListener() {
                            @Override
                            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                if (data != null && resultCode == 1001) {
                                    schedule = data.getParcelableExtra("schedule");
                                    // As with the add button, an edit result is re-sorted and shown
                                    // at once.
                                    refreshSchedule(ScheduleActivity.this);
                                }
                            }
                        });
                    }
                }
            });
        }

        /**
         * Builds the day bits: Sunday is 64 and Monday is 1. The remaining bits 2 to 32 are
         * Tuesday to Saturday, each read from its own day.
         */
        public final int getRepeatMask(XmScheduleDetails item) {
            // Example: Monday and Friday set gives 1 | 16 = 17, only Sunday gives 64, and no day
            // set gives 0. A day counts only when its getter returns exactly 1.
            int mask = 0;
            mask = mask | (item.getSunday() == 1 ? 64 : 0) | (item.getMonday() == 1 ? 1 : 0) | (item.getTuesday() == 1 ? 2 : 0) | (item.getWednesday() == 1 ? 4 : 0) | (item.getThursday() == 1 ? 8 : 0) | (item.getFriday() == 1 ? 16 : 0) | (item.getSaturday() == 1 ? 32 : 0);
            return mask;
        }

        /**
         * Copies the schedule's fields and its item list into a new XmSchedule and drops the given
         * period from the copy only, so the activity's schedule and the adapter's list stay as
         * they are until the server replies. remove drops the first item equal to the given one;
         * if none is equal, the copy keeps every item.
         */
        public XmSchedule buildScheduleWithout(XmScheduleDetails item) {
            int before = schedule.getItems().size();
            XmSchedule schedu = new XmSchedule(schedule.getCameraId(), schedule.getUserId(), schedule.getVer(), schedule.getOnlyGet(), schedule.getExtern(), schedule.getExt(), new ArrayList<>(schedule.getItems()));
            before = schedule.getItems().size();
            schedu.getItems().remove(item);
            return schedu;
        }
    }

    /**
     * Sends the schedule to the system and merges the reply: on success the schedule's existing
     * item list is cleared and refilled from the reply, so the adapter keeps the same list object
     * and the schedule's other fields stay as they were.
     */
    public class RefreshScheduleTask extends AsyncTask<XmSchedule, Void, XmSchedule> {

        @Override
        public void onPreExecute() {
            showLoading();
        }

        @Override
        public XmSchedule doInBackground(XmSchedule... xmSchedules) {
            // Only the first argument is used; onIdle passes exactly one.
            XmSchedule sche = xmSchedules[0];
            Gson gson = new Gson();
            String toJson = gson.toJson(sche);
            return XmSysManager.getInstance().xmSchedule(sche);
        }

        @Override
        public void onPostExecute(XmSchedule xmSchedule) {
            Gson gson = new Gson();
            String toJson = gson.toJson(xmSchedule);
            dismissLoading();
            // A null reply keeps the current items and shows a fetch-failure toast.
            if (xmSchedule == null) {
                ToastHelper.showShortResource(hostActivity, R.string.iot_get_fail);
            } else {
                schedule.getItems().clear();
                schedule.getItems().addAll(xmSchedule.getItems());
                refreshSchedule(ScheduleActivity.this);
            }
        }
    }

    /**
     * Returns the activity's xmSystem, which DeleteScheduleTask uses to send the delete request.
     */
    public static IXmSystem getXmSystem(ScheduleActivity activity) {
        return activity.xmSystem;
    }

    public static Context getContext4(ScheduleActivity activity) {
        return activity.getContext();
    }

    /**
     * Gives other classes in the package access to the private sortAndSetData.
     */
    public static void refreshSchedule(ScheduleActivity activity) {
        activity.sortAndSetData();
    }

    /**
     * Sorts the schedule's items in place and gives that list to the adapter; with zero or one
     * item the sort is skipped, but the list is still set. Example: periods 600–720 and 600–660
     * share a start, so the one ending at 660 comes first.
     */
    private void sortAndSetData() {
        if (schedule.getItems().size() > 1) {
            Collections.sort(schedule.getItems(), new Comparator<XmScheduleDetails>() {
                @Override
                public int compare(XmScheduleDetails o1, XmScheduleDetails o2) {
                    // A null entry compares as equal to any other entry.
                    if (o1 == null || o2 == null) {
                        return 0;
                    }

                    int openTime1 = o1.getStartMinute();
                    int openTime2 = o2.getStartMinute();

                    if (openTime1 != openTime2) {
                        return openTime1 - openTime2;
                    } else {
                        int closeTime1 = o1.getEndMinute();
                        int closeTime2 = o2.getEndMinute();
                        return closeTime1 - closeTime2;
                    }
                }
            });
        }
        // setNewData receives the list that was just sorted, so the rows follow the new order.
        adapter.setNewData(schedule.getItems());
    }
}
