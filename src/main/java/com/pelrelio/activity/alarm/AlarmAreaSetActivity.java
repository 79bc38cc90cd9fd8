/*
 * Shows one alarm switch row for each device of owner type 0, reads each online camera's alarm
 * state, and lets the user turn alarms off or open a camera's alarm type screen. onCreate takes
 * the device list from a registered DeviceManager2, loadDevices turns it into
 * MdXmDeviceAlarmSwitch rows, and queryAlarmSwitches fills their open flags through
 * version-dependent SDK calls. Callbacks write into the shared alarmSwitches list and post adapter
 * rebuilds through the AlarmHandler. As an Observer of the monitor, update copies fresh online
 * flags onto the existing rows and queries them again; closing an alarm or returning from the
 * alarm type screen goes through applyAlarmSwitchState.
 */
package com.pelrelio.activity.alarm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelrelio.R;
import com.pelrelio.activity.device.DeviceAlarmTypeSettingActivity;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.model.MdXmDeviceAlarmSwitch;
import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmTFCard;
import com.nordaren.core.model.XmVersionFeature;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.ToastHelper;

import listener.ActionListener;

import app.handler.WeakHandler;

import devicemonitor.DeviceManager2;
import devicemonitor.DeviceMonitor;
import devicemonitor.MonitorRegistry;

import bus.EventBus;
import events.AlarmSwitchEvent;
import logging.Logger2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 报警区域设置
 */
@Deprecated
public class AlarmAreaSetActivity extends BaseActivity implements ActionListener, AlarmSwitchAdapter.AlarmSwitchListener, Observer {
    /**
     * Built by initAdapter only when alarmSwitches is non-empty, and replaced by a new instance on
     * each such call, so it stays null while no row exists.
     */
    public AlarmSwitchAdapter adapter;
    /**
     * Created in onCreate before loadDevices, because SDK callbacks started during loading post
     * their list updates through it.
     */
    public AlarmHandler handler;
    /**
     * Weak-reference handler whose onHandled only defers to the base class, so this screen uses it
     * just to post list work as queued runnables.
     */
    public class AlarmHandler extends WeakHandler<AlarmAreaSetActivity> {

        public AlarmHandler(AlarmAreaSetActivity handlerHolder) {
            super(handlerHolder);
        }

        @Override
        public void onHandled(AlarmAreaSetActivity alarmAreaSetActivity, Message msg) {
            super.onHandled(alarmAreaSetActivity, msg);
        }
    }

    /**
     * Latest device list from the monitor, replaced on each load or observer update; it holds
     * devices of every owner type, unlike alarmSwitches.
     */
    public List<MdXmDevice> devices;
    /**
     * Rows shown in the list, one per device of owner type 0 at load time; every callback and
     * applyAlarmSwitchState change these shared objects in place.
     */
    public List<MdXmDeviceAlarmSwitch> alarmSwitches;
    /**
     * The camera whose alarm type screen onOpenAlarm opened last; that screen's result carries no
     * camera id.
     */
    public int alarmTypeCameraId;
    /**
     * Looked up from MonitorRegistry in onCreate and may be null, in which case loadDevices shows
     * nothing and no observer is registered.
     */
    public DeviceManager2 monitor;
    public ListView deviceListView;
    public LinearLayout emptyView;
    /**
     * With an empty list no adapter is set, so the list view keeps what it had; each non-empty
     * call replaces the adapter, which redraws every row with its current flags.
     */
    private void initAdapter(){
        deviceListView =findViewById(R.id.lv_device_alarmset);
        if(alarmSwitches.size()>0) {
            adapter = new AlarmSwitchAdapter(this, alarmSwitches, this);
             deviceListView.setAdapter(adapter);

        }
    }
    private void initView() {
        setBarTitleRes(R.string.alarm);
        bindClickListener(R.id.btn_bar_back);
        emptyView = (LinearLayout) findViewById(R.id.lay_dev_none);
    }
    /**
     * Matches each device to every row with the same camera id and copies its online flag; rows
     * with no matching device keep their old flag, and a device with no row gets none added. Cost
     * grows with devices times rows.
     */
    public final void updateOnlineStatus() {
        if(devices != null){

            for (int i = 0; i < devices.size(); i++) {
                for (int j = 0; j < alarmSwitches.size(); j++) {
                    if (devices.get(i).getDevInfo().getmCameraId() == alarmSwitches.get(j).getDevInfo().getmCameraId()) {
                        alarmSwitches.get(j).setOnline(devices.get(i).isOnline());
                    }
                }
            }
        }

    }
    /**
     * 请求获取所有设备
     */
    public final synchronized void loadDevices() {
        // Without a monitor there is nothing to load, and the empty view is not shown either.
        if (monitor == null) {
            return;
        }
        devices = monitor.getDeviceList();
        if (devices != null && devices.size() > 0) {
            for (int i = 0; i < devices.size(); i++) {
                MdXmDeviceAlarmSwitch mdXmDeviceAlarmSwitch = new MdXmDeviceAlarmSwitch();
                mdXmDeviceAlarmSwitch.setDevInfo(devices.get(i).getDevInfo());
                mdXmDeviceAlarmSwitch.setOnline(devices.get(i).isOnline());
                // Only owner type 0 gets a row; for example devices with owner types 0, 1, 0 give
                // two rows. Rows are appended to alarmSwitches, which onCreate creates empty just
                // before calling this.
                if (mdXmDeviceAlarmSwitch.getDevInfo().getmOwnerType() == 0) {
                    alarmSwitches.add(mdXmDeviceAlarmSwitch);
                }
            }
            // The empty view appears both when the monitor has no devices and when none of them
            // has owner type 0.
            if(alarmSwitches != null && alarmSwitches.size()>0){
                queryAlarmSwitches(alarmSwitches);
            }else {
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the adapter and shows loading before any request, then starts one independent
     * request chain per online row; replies can come back in any order and each one rebuilds the
     * adapter through the handler.
     */
    public final void queryAlarmSwitches(final List<MdXmDeviceAlarmSwitch> list){
        initAdapter();
        showLoading();
        for (int i = 0; i < list.size(); i++) {
            final int index = i;
            // Offline rows are not queried and keep their current open flag.
            if (list.get(i).getOnline()) {
                // The camera version is read first, since it decides which alarm state call is
                // used.
                final IXmInfoManager manager = xmSystem.xmGetInfoManager(list.get(i).getDevInfo().getmCameraId());
                manager.xmGetCameraVersion(new OnXmListener<String>() {
                    @Override
                    public void onSuc(String version) {
                        // Cameras passing the PTZ guard check report a mode array; others use the
                        // older call that returns a single state value.
                        if (manager.xmIsValidVersionFeature(XmVersionFeature.Version_PTZGuardAndAp, version)) {
                            manager.xmGetSwitchAlarmState(new OnXmListener<XmAlarmInfo>() {
                                @Override
                                public void onSuc(XmAlarmInfo xmAlarmInfo) {

                                    // A null mode, or one with fewer than four entries, leaves the
                                    // row's flag as it was, but the adapter is still rebuilt
                                    // below.
                                    if (xmAlarmInfo.getMode() != null && xmAlarmInfo.getMode().length >= 4) {
                                        // This log reads mode[0] through mode[3], so it runs only
                                        // once the mode array is known to hold them.
                                        Logger2.debug("AAAAACCCCC",list.get(index).getDevInfo().getmName() + "," +
                                                xmAlarmInfo.getMode()[0] + "," +xmAlarmInfo.getMode()[1] +
                                                "," +xmAlarmInfo.getMode()[2] + "," +xmAlarmInfo.getMode()[3]);
                                        // The flag is cleared first so it ends up open only if a
                                        // check below matches; for example a mode starting 0, 2,
                                        // 0, 0 opens it through mode[1].
                                        list.get(index).setAlarmSwitchOpen(false);
                                        if (xmAlarmInfo.getMode()[0] == 1 || xmAlarmInfo.getMode()[0] == 2 ||
                                                xmAlarmInfo.getMode()[1] == 1 || xmAlarmInfo.getMode()[1] == 2
                                        ) {
                                            list.get(index).setAlarmSwitchOpen(true);
                                        }
                                        // mode[3] at 1 or 2 counts only when the camera also has
                                        // the FireSmart feature; a mode of 0, 0, 0, 1 without that
                                        // feature leaves the row closed.
                                        if (xmAlarmInfo.getMode()[3] == 1 || xmAlarmInfo.getMode()[3] == 2) {
                                            if (xmSystem.xmCheckFeature(XmFeatureAction.Feature_FireSmart, list.get(index).getDevInfo().getmCameraId())) {
                                                list.get(index).setAlarmSwitchOpen(true);
                                            }
                                        }
                                    }
                                    // The rebuild is posted rather than done inside the callback,
                                    // so it runs as a queued task on the handler's thread.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            initAdapter();
                                        }
                                    });
                                    // Loading is dismissed when the reply for the last list
                                    // position arrives; with three rows that is the reply for
                                    // index 2, whatever order the others come in.
                                    if (index == list.size() - 1) {
                                        dismissLoading();
                                    }
                                }

                                @Override
                                public void onErr(XmErrInfo xmErrInfo) {
                                    // On error the row's flag stays unchanged, and the list is
                                    // still rebuilt so the other rows show their results.
                                    AlarmAreaSetActivity.this.handleRequestError(xmErrInfo.errId, xmErrInfo.errCode);
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            initAdapter();
                                        }
                                    });
                                    if (index == list.size() - 1) {
                                        dismissLoading();
                                    }
                                }
                            });
                        } else {
                            manager.xmGetAlarmSwitchState(new OnXmListener<XmAlarmInfo>() {
                                @Override
                                public void onSuc(XmAlarmInfo xmAlarmInfo) {
                                    // Any non-zero state counts as open.
                                    list.get(index).setAlarmSwitchOpen(xmAlarmInfo.getState() == 0 ? false : true);
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            initAdapter();

                                        }
                                    });
                                    if (index == list.size() - 1) {
                                        dismissLoading();
                                    }
                                }

                                @Override
                                public void onErr(XmErrInfo xmErrInfo) {
                                    AlarmAreaSetActivity.this.handleRequestError(xmErrInfo.errId, xmErrInfo.errCode);
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            initAdapter();
                                        }
                                    });
                                    if (index == list.size() - 1) {
                                        dismissLoading();
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onErr(XmErrInfo xmErrInfo) {
                        AlarmAreaSetActivity.this.handleRequestError(xmErrInfo.errId, xmErrInfo.errCode);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                initAdapter();
                            }
                        });
                        if (index == list.size() - 1) {
                            dismissLoading();
                        }
                    }
                });
            } else {
                // For an offline last row the dismissal happens here, since no reply will come for
                // it.
                if (i == list.size() - 1) {
                    dismissLoading();
                }
                initAdapter();
            }
        }

    }
    /**
     * 更新报警状态
     *
     * @param isOpen   是否开启
     * @param cameraId 设备id
     */
    public final void applyAlarmSwitchState(final boolean isOpen, final int cameraId) {
        // Posted so the rows and adapter change on the handler's thread; every row with the
        // matching camera id gets the new flag, not just the first.
        handler.post(new Runnable() {

            @Override
            public void run() {
                for (int i = 0; i < alarmSwitches.size(); i++) {
                    if (alarmSwitches.get(i).getDevInfo().getmCameraId() == cameraId) {
                        alarmSwitches.get(i).setAlarmSwitchOpen(isOpen);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }
    @Override
    public void onViewClicked(int id) {
        // Back is the only click handled here.
        if (id == R.id.btn_bar_back) {
            onBackPressed();
        }
    }

    @Override
    public boolean onViewEvent(int eventId, int position) {
        // Returns false for every event, so none is consumed here.
        return false;
    }

    /**
     * 重置警告按钮
     */
    @Override
    public void onResetAlarm(View v, int cameraId) {

        // Devices whose owner type is not 0 get a permission toast and no request is made.
        if (xmSystem.xmFindDevice(cameraId).getmOwnerType() != 0) {
            ToastHelper.showShortResource(getContext(), R.string.you_do_not_have_this_permission);
            return;
        }
        onOpenAlarm(null, cameraId);
    }

    /**
     * 设置提醒
     */
    @Override
    public void onOpenAlarm(View v, final int cameraId) {
        // Without an info manager nothing happens, not even the loading indicator.
        final IXmInfoManager manager = xmSystem.xmGetInfoManager(cameraId);
        if (manager == null) {
            return;
        }
        // Recorded before any request, so onActivityResult knows which row the alarm type screen's
        // result belongs to.
        alarmTypeCameraId = cameraId;
        showLoading();
        // The card list is fetched first because it decides the outcome when the version check
        // below fails.
        manager.xmGetTFCard(new OnXmListener<List<XmTFCard>>() {
            @Override
            public void onSuc(final List<XmTFCard> xmTFCards) {
                manager.xmGetCameraVersion(new OnXmListener<String>() {
                    @Override
                    public void onSuc(String version) {
                        dismissLoading();
                        // Cameras passing the MinCloudIPCVersion6 check open the alarm type screen
                        // with or without a card; others need at least one card, or a failure
                        // toast is shown instead.
                        if (manager.xmIsValidVersionFeature(XmVersionFeature.Version_MinCloudIPCVersion6, version)) {
                            Intent intent = new Intent(AlarmAreaSetActivity.this, DeviceAlarmTypeSettingActivity.class);
                            intent.putExtra("device_camera_id", cameraId);
                            startActivityForResult(intent, 101);
                            applyEnterTransition();
                        } else {
                            if (xmTFCards.size() > 0) {
                                Intent intent = new Intent(AlarmAreaSetActivity.this, DeviceAlarmTypeSettingActivity.class);
                                intent.putExtra("device_camera_id", cameraId);
                                startActivityForResult(intent, 101);
                                applyEnterTransition();
                            } else {
                                ToastHelper.showShortResource(AlarmAreaSetActivity.this, R.string.start_alert_failed);

                            }
                        }
                    }

                    @Override
                    public void onErr(XmErrInfo xmErrInfo) {
                        dismissLoading();
                        ToastHelper.showShortResource(AlarmAreaSetActivity.this, R.string.connect_timeout);
                    }
                });
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                // A failed card query only hides loading, with no message.
                dismissLoading();
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result of 100001 for request 1001 closes this screen; request 101 with result 3
        // carries the alarm type chosen on the alarm type screen.
        if (requestCode == 1001) {
            if (resultCode == 100001) {
                this.finish();
                return;
            }
        } else if (requestCode == 101) {
            if (resultCode == 3) {
                // The saved alarm type, 0 for off, sets the row of the camera whose screen was
                // opened.
                int alarmtype = data.getIntExtra("alarmtype", 0);
                applyAlarmSwitchState(alarmtype != 0, alarmTypeCameraId);

            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_area_set);
        // Without a current account the screen closes before any field is set up, so nothing else
        // runs.
        if (xmSystem.xmGetCurAccount() == null) {
            this.finish();
            return;
        }
        // Order matters: alarmSwitches, handler and emptyView must exist before loadDevices, which
        // appends rows, starts callbacks that post to the handler and may show the empty view.
        alarmSwitches = new ArrayList<>();
        handler = new AlarmHandler(this);
        initView();
        monitor = (DeviceManager2) MonitorRegistry.get("TAG_DEV_MONITOR");
        loadDevices();
        this.addResultListener(this);
        if (monitor != null) {
            // Registered after the first load, so later updates only refresh the rows that load
            // created.
            monitor.addObserver(this);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the observer stops the monitor from calling update on this destroyed screen.
        if (monitor != null) {
            monitor.deleteObserver(this);
        }
    }

    @Override
    public void onCloseAlarm(View v, final int cameraId) {
        // Turning off depends on the camera version, with the FireSmart check tried first, so a
        // camera passing both checks takes the FireSmart branch.
        showLoading();
        xmSystem.xmGetInfoManager(cameraId).xmGetCameraVersion(new OnXmListener<String>() {
            @Override
            public void onSuc(String version) {
                if (xmSystem.xmGetInfoManager(cameraId).xmIsValidVersionFeature(XmVersionFeature.Version_FireSmart, version)) {
                    XmAlarmInfo xmAlarmInfo = new XmAlarmInfo();
                    // FireSmart cameras get a 16-entry mode of all zeros plus four reserve entries
                    // set to -1.
                    int[] mode = new int[16];
                    int[] reserve = new int[4];
                    Arrays.fill(reserve, -1);
                    xmAlarmInfo.setMode(mode);
                    xmAlarmInfo.setReserve(reserve);
                    xmSystem.xmGetInfoManager(cameraId).xmSetSwitchAlarmState(xmAlarmInfo, new OnXmSimpleListener() {
                        @Override
                        public void onErr(XmErrInfo xmErrInfo) {
                            dismissLoading();
                            if (!AlarmAreaSetActivity.this.handleRequestError(xmErrInfo.errId, xmErrInfo.errCode)) {
                                ToastHelper.showShortResource(AlarmAreaSetActivity.this, R.string.operate_err);
                            }
                        }

                        @Override
                        public void onSuc() {
                            dismissLoading();
                            // On success the row is closed locally and an AlarmSwitchEvent with
                            // the camera id is posted on the EventBus for other listeners.
                            applyAlarmSwitchState(false, cameraId);
                            AlarmSwitchEvent alarmSwitchEvent = new AlarmSwitchEvent();
                            alarmSwitchEvent.setCameraId(cameraId);
                            EventBus.getInstance().post(alarmSwitchEvent);
                        }
                    });
                } else if (xmSystem.xmGetInfoManager(cameraId).xmIsValidVersionFeature(XmVersionFeature.Version_PTZGuardAndAp, version)) {
                    // PTZ guard cameras get the same all-zero 16-entry mode, with no reserve set.
                    XmAlarmInfo xmAlarmInfo = new XmAlarmInfo();
                    int[] mode = new int[16];
                    xmAlarmInfo.setMode(mode);
                    xmSystem.xmGetInfoManager(cameraId).xmSetSwitchAlarmState(xmAlarmInfo, new OnXmSimpleListener() {
                        @Override
                        public void onErr(XmErrInfo xmErrInfo) {
                            dismissLoading();
                            if (!AlarmAreaSetActivity.this.handleRequestError(xmErrInfo.errId, xmErrInfo.errCode)) {
                                ToastHelper.showShortResource(AlarmAreaSetActivity.this, R.string.operate_err);
                            }
                        }

                        @Override
                        public void onSuc() {
                            dismissLoading();
                            applyAlarmSwitchState(false, cameraId);
                            AlarmSwitchEvent alarmSwitchEvent = new AlarmSwitchEvent();
                            alarmSwitchEvent.setCameraId(cameraId);
                            EventBus.getInstance().post(alarmSwitchEvent);
                        }
                    });
                } else {
                    // Remaining cameras use the older single-state call with a state of 0,
                    // matching the non-zero-means-open reading in queryAlarmSwitches.
                    xmSystem.xmGetInfoManager(cameraId).xmSetAlarmSwitchState(new XmAlarmInfo(0), new OnXmSimpleListener() {
                        @Override
                        public void onErr(XmErrInfo xmErrInfo) {
                            dismissLoading();
                            if (!AlarmAreaSetActivity.this.handleRequestError(xmErrInfo.errId, xmErrInfo.errCode)) {
                                ToastHelper.showShortResource(AlarmAreaSetActivity.this, R.string.operate_err);
                            }
                        }

                        @Override
                        public void onSuc() {
                            dismissLoading();
                            applyAlarmSwitchState(false, cameraId);
                            AlarmSwitchEvent alarmSwitchEvent = new AlarmSwitchEvent();
                            alarmSwitchEvent.setCameraId(cameraId);
                            EventBus.getInstance().post(alarmSwitchEvent);
                        }
                    });

                }
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                // A failed version read shows the generic error toast unless handleRequestError
                // has handled it, as the set failures do.
                dismissLoading();
                if (!AlarmAreaSetActivity.this.handleRequestError(xmErrInfo.errId, xmErrInfo.errCode)) {
                    ToastHelper.showShortResource(AlarmAreaSetActivity.this, R.string.operate_err);
                }
            }
        });


    }

    @Override
    public void update(Observable o, Object arg) {
        if(o == null){
            return;
        }
        // The observable is cast to DeviceMonitor; its list replaces devices before online flags
        // are copied onto existing rows.
        devices = ((DeviceMonitor) o).getDeviceList();
        updateOnlineStatus();
        // The re-query is queued on the handler; it shows loading again and re-reads the flag of
        // every row that is now online.
        handler.post(new Runnable() {
            @Override
            public void run() {
                queryAlarmSwitches(alarmSwitches);
            }
        });
    }
}
