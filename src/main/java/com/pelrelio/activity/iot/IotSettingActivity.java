/*
 * Shows and edits the settings of one IoT device that is described by IotDeviceParams read from
 * the launch extras. onCreate fills in the name and firmware text, hides the schedule rows for
 * iotType 1, and resolves the device through the registered monitor, then subscribes to it so that
 * firmware text follows later device updates. onIdle wires every row and, for iotType 3 only,
 * fetches the wakeup schedule in the background. Listeners, background tasks and the editor result
 * all read and replace the shared launchParams, device and wakeupSchedule fields. Leaving by back
 * returns the current device name as a result bundle, and deleting returns a distinct result code
 * with no extras.
 */
package com.pelrelio.activity.iot;

import app.camera.params.IotDeviceParams;
import app.camera.params.IotTypeParams;
import app.camera.params.IotWakeupParams;
import app.state.DeviceNameState;
import app.state.WakeupScheduleState;
import devicemonitor.DeviceManager2;
import devicemonitor.MonitorRegistry;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.activity.interaction.BizActivityUtil;
import com.pelrelio.activity.interaction.result.EnumResult;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.common.button.CommonButton;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogOkListener;
import com.pelrelio.widget.dialog.RenameDialog;
import com.pelrelio.widget.switchbtn.PwSwitch;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmIotWakeupSchedule;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.StringUtils;
import com.nordaren.utils.ToastHelper;

import java.util.Observable;
import java.util.Observer;

public class IotSettingActivity extends BaseActivity {
    /**
     * Parsed once in onCreate; deviceName is later overwritten by a successful rename and is what
     * returnResultAndFinish hands back.
     */
    public IotDeviceParams launchParams;
    public DeviceManager2 deviceMonitor;
    public MdXmDevice device;
    /**
     * Created in onCreate before any listener or refresh touches a view, so every later
     * SettingViews getter assumes it is set.
     */
    public SettingViews viewHolder;
    /**
     * Null until the iotType 3 fetch or the schedule editor returns one; null or invalid means "no
     * schedule" to both refreshScheduleSwitch and the event switch row.
     */
    public XmIotWakeupSchedule wakeupSchedule;
    /**
     * Runs whenever the device monitor notifies. It re-reads the device by camera id and posts the
     * firmware text refresh to the activity handler, because the notification may arrive off the
     * UI thread. It is registered in onCreate and removed in onDestroy.
     */
    public Observer deviceObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            // The cast assumes the observer is only ever added to a DeviceManager2, which onCreate
            // is the only place to do.
            if (observable == null) return;
            // Can become null if the monitor no longer knows this camera; updateFirmwareText then
            // returns without touching the view.
            device = ((DeviceManager2) observable).getDeviceByCameraId(launchParams.cameraId);
            getHandler(IotSettingActivity.this).post(new Runnable() {
                @Override
                public void run() {
                    refreshFirmwareInfo(IotSettingActivity.this);
                }
            });
        }
    };

    /**
     * A non-empty pending version takes priority: upgrading shows the upgrading tip, otherwise the
     * new-firmware text; only with no pending version is the installed version shown, e.g.
     * getmHaveVersion "" shows getmVersion.
     */
    private void updateFirmwareText() {
        if (device == null) return;
        if (StringUtils.isNotEmpty(device.getmHaveVersion())) { // 有新固件
            if (device.isUpgrading()) { // 正在更新
                SettingViews.getFirmwareVersionText(viewHolder).setText(R.string.device_upgrading_tip1);
                // Runs on every monitor notification, so the long toast repeats for each update
                // while the upgrade stays past that threshold.
                if (device.isUpgradeTimeOverThree()) {
                    ToastHelper.showLongResource(this, R.string.device_upgrading_tip2);
                }
            } else { // 发现新版本
                SettingViews.getFirmwareVersionText(viewHolder).setText(R.string.find_new_firmware);
            }
        } else { // 没有新版本，显示现有版本
            SettingViews.getFirmwareVersionText(viewHolder).setText(device.getmVersion());
        }
    }

    private void showRenameDialog() {
        // The dialog starts with the name the activity was launched with or last renamed to.
        final RenameDialog dialog = new RenameDialog(hostActivity, launchParams.deviceName);
        dialog.setListeners(new DialogCancelListener() {
            @Override
            public void onClick() {

            }
        }, new DialogOkListener() {
            @Override
            public void onClick() {
                String name = dialog.getName();
                // Blank input falls back to the MAC; if the MAC is blank too, nothing is sent and
                // the name is unchanged.
                if (!StringUtils.isNotEmpty(name)) {
                    name = launchParams.mac;
                }
                if (StringUtils.isNotEmpty(name)) {
                    // The label and launchParams change only when the rename call returns true;
                    // the follow-up name change through the info manager has empty callbacks, so
                    // its outcome never alters what is shown.
                    if (getSystemForRename(IotSettingActivity.this).xmRenameIotDevice(launchParams.cameraId, name)) {
                        launchParams.deviceName = name;
                        SettingViews.getDeviceNameText(viewHolder).setText(launchParams.deviceName);
                        getSystemForNameModify(IotSettingActivity.this).xmGetInfoManager(launchParams.cameraId).xmModifyDeviceName(name, new OnXmSimpleListener() {
                            @Override
                            public void onSuc() {
                            }

                            @Override
                            public void onErr(XmErrInfo failEr) {
                            }
                        });
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Hands the current schedule, possibly null, and the camera id to the editor screen; whatever
     * it returns replaces wakeupSchedule.
     */
    public final void openScheduleEditor() {
        IotWakeupParams params = new IotWakeupParams();
        params.schedule = wakeupSchedule;
        params.cameraId = launchParams.cameraId;
        BizActivityUtil.startLampWakeup(hostActivity, params, new ActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent intent) {
                // With no returned intent the old schedule is kept; any returned intent replaces
                // it whatever the result code.
                if (intent == null) return;
                WakeupScheduleState state = new WakeupScheduleState();
                state.restoreFromBundle(intent.getExtras());
                wakeupSchedule = state.schedule;
                refreshScheduleSwitch();
            }
        });
    }

    /**
     * Both the back button and the hardware back key end here, so the caller always gets the
     * latest name in a DeviceNameState bundle.
     */
    public void returnResultAndFinish() {
        DeviceNameState nameState = new DeviceNameState();
        nameState.deviceName = launchParams.deviceName;
        Intent i = new Intent();
        i.putExtras(nameState.toBundle());
        setResult(BizActivityUtil.ordinalOf(EnumResult.RESULT_DEFAULT), i);
        finish();
    }

    /**
     * Only reached from the event switch row when wakeupSchedule is non-null and valid. The enable
     * flag is toggled before sending and toggled back if the call reports false, so the in-memory
     * schedule matches what the device accepted.
     */
    public final void saveSchedule() {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            public void onPreExecute() {
                showLoading();
            }

            @Override
            public Boolean doInBackground(Void... params) {
                // Mutates the shared schedule object on the background thread, before the request
                // carries it.
                wakeupSchedule.switchEnable();
                return getSystemForSave(IotSettingActivity.this).xmIotSetWakeupSchedule(wakeupSchedule);
            }

            @Override
            public void onPostExecute(Boolean result) {
                // On failure the switch is left alone because it was never changed; only success
                // redraws it from the toggled schedule.
                if (result) {
                    refreshScheduleSwitch();
                } else {
                    wakeupSchedule.switchEnable();
                }
                dismissLoading();
            }
        }.execute();
    }

    /**
     * The switch shows on only for a valid schedule whose scheduleEnable is 1; a null schedule, an
     * invalid one or scheduleEnable 0 all show off.
     */
    public void refreshScheduleSwitch() {
        if (wakeupSchedule == null || !wakeupSchedule.isValid()) {
            SettingViews.getSwitch(viewHolder).setState(false);
        } else {
            SettingViews.getSwitch(viewHolder).setState(wakeupSchedule.scheduleEnable == 1);
        }
    }

    @Override
    public void onIdle() {
        SettingViews.getBackButton(viewHolder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnResultAndFinish();
            }
        });
        SettingViews.getSchedulersLayout(viewHolder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the schedulers screen for this camera and type; its result is ignored.
                BizActivityUtil.startLampSchedulers(IotSettingActivity.this,
                        new IotTypeParams(launchParams.cameraId, launchParams.iotType), new ActivityResultListener() {
                            @Override
                            public void onActivityResult(int requestCode, int resultCode, Intent intent) {

                            }
                        });
            }
        });
        SettingViews.getDeleteDeviceButton(viewHolder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete result carries no extras; the socket control screen reacts to this
                // code by finishing with it as well.
                setResult(BizActivityUtil.ordinalOf(EnumResult.RESULT_LAMP_DELETE));
                finish();
            }
        });
        SettingViews.getRenameLayout(viewHolder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRenameClicked(IotSettingActivity.this);
            }
        });
        SettingViews.getWakeupLayout(viewHolder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onScheduleClicked(IotSettingActivity.this);
            }
        });
        SettingViews.getEventSwitchLayout(viewHolder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch itself cannot be touched (see onCreate), so this row is the only way
                // to toggle; with no usable schedule it opens the editor instead.
                if (wakeupSchedule == null || !wakeupSchedule.isValid()) {
                    onScheduleClicked(IotSettingActivity.this);
                } else {
                    onSaveScheduleClicked(IotSettingActivity.this);
                }
            }
        });
        SettingViews.getVersionUpgradeLayout(viewHolder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Only iotType 3 loads a wakeup schedule here; for other types wakeupSchedule stays null
        // until the editor returns one.
        if (launchParams.iotType == 3) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                public void onPreExecute() {
                    showLoading();
                }

                @Override
                public Void doInBackground(Void... params) {
                    // The query object carries only the camera id.
                    XmIotWakeupSchedule schedule = new XmIotWakeupSchedule();
                    schedule.cameraId = launchParams.cameraId;
                    wakeupSchedule = getSystemForFetch(IotSettingActivity.this).xmIotGetWakeupSchedule(schedule);
                    // The returned schedule gets the camera id reassigned so that a later save
                    // targets this camera; a null result leaves the switch off.
                    if(wakeupSchedule!=null){
                        wakeupSchedule.cameraId = launchParams.cameraId;
                    }

                    return null;
                }

                @Override
                public void onPostExecute(Void aVoid) {
                    refreshScheduleSwitch();
                    dismissLoading();
                }
            }.execute();

        }

    }

    @Override
    public void onBackPressed() {
        returnResultAndFinish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iot_setting);
        viewHolder = new SettingViews(getWindow().getDecorView());
        SettingViews.getMoreButton(viewHolder).setVisibility(View.INVISIBLE);
        SettingViews.getTitleText(viewHolder).setText(R.string.app_setting);
        Bundle data = getIntent().getExtras();
        // Every later step reads cameraId, deviceName, iotType and mac from this object.
        launchParams = new IotDeviceParams(data);

        SettingViews.getDeviceNameText(viewHolder).setText(launchParams.deviceName);
        SettingViews.getFirmwareVersionText(viewHolder).setText(launchParams.firmwareVersion); // 固件版本
        SettingViews.getSwitch(viewHolder).setTouchEnable(false); // 日程开关，不能点击

        // iotType 1 hides the divider, wakeup and schedulers rows, but the event switch row stays
        // visible.
        if (launchParams.iotType == 1) { // 对于智能插座，没有周期日程安排的设定
            SettingViews.getLineView(viewHolder).setVisibility(View.GONE);
            SettingViews.getWakeupLayout(viewHolder).setVisibility(View.GONE);
            SettingViews.getSchedulersLayout(viewHolder).setVisibility(View.GONE);
        }

        // Without a monitor, or without a device for this camera id, the screen closes before any
        // observer is registered.
        deviceMonitor = (DeviceManager2) MonitorRegistry.get("TAG_DEV_MONITOR");
        if (deviceMonitor == null) {
            finish();
            return;
        }
        device = deviceMonitor.getDeviceByCameraId(launchParams.cameraId);
        if (device == null) {
            finish();
            return;
        }
        // Registered last, so neither early finish leaves a subscription; deleting an observer
        // that was never added is a no-op for java.util.Observable, which makes onDestroy's
        // cleanup correct on every path.
        deviceMonitor.addObserver(deviceObserver);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (deviceMonitor != null) {
            deviceMonitor.deleteObserver(deviceObserver);
        }
    }

    /**
     * These static helpers expose the inherited messageHandler and xmSystem fields; the four
     * system getters all return the same instance.
     */
    public static Handler getHandler(IotSettingActivity v) {
        return v.messageHandler;
    }

    public static IXmSystem getSystemForFetch(IotSettingActivity v) {
        return v.xmSystem;
    }

    public static IXmSystem getSystemForSave(IotSettingActivity v) {
        return v.xmSystem;
    }

    public static IXmSystem getSystemForRename(IotSettingActivity v) {
        return v.xmSystem;
    }

    public static IXmSystem getSystemForNameModify(IotSettingActivity v) {
        return v.xmSystem;
    }

    /**
     * These forward to the private instance methods above.
     */
    public static void refreshFirmwareInfo(IotSettingActivity v) {
        v.updateFirmwareText();
    }

    public static void onRenameClicked(IotSettingActivity v) {
        v.showRenameDialog();
    }

    public static void onScheduleClicked(IotSettingActivity v) {
        v.openScheduleEditor();
    }

    public static void onSaveScheduleClicked(IotSettingActivity v) {
        v.saveSchedule();
    }

    /**
     * Holds every view found once from the window's decor view; each cast must match the type in
     * the layout, or construction throws ClassCastException.
     */
    public static class SettingViews {
        public RelativeLayout titleLayout;
        public ImageButton backButton;
        public ImageView titleIcon;
        public AutoFitTextView titleText;
        public ImageButton moreButton;
        public LinearLayout schedulersLayout;
        public FrameLayout lineView;
        public LinearLayout wakeupLayout;
        public LinearLayout eventSwitchLayout;
        public PwSwitch switchButton;
        public LinearLayout renameLayout;
        public AutoFitTextView deviceNameText;
        public TextView firmwareVersionText;
        public CommonButton deleteDeviceButton;
        public LinearLayout versionUpgradeLayout;

        public SettingViews(View root) {
            this.titleLayout = (RelativeLayout) root.findViewById(R.id.vTitleAll);
            this.backButton = (ImageButton) root.findViewById(R.id.btn_bar_back);
            this.titleIcon = (ImageView) root.findViewById(R.id.iv_title_icon);
            this.titleText = (AutoFitTextView) root.findViewById(R.id.tv_bar_title);
            this.moreButton = (ImageButton) root.findViewById(R.id.vMore);
            this.schedulersLayout = (LinearLayout) root.findViewById(R.id.vSchedulers);
            this.lineView = (FrameLayout) root.findViewById(R.id.fl_line);
            this.wakeupLayout = (LinearLayout) root.findViewById(R.id.vWakeup);
            this.eventSwitchLayout = (LinearLayout) root.findViewById(R.id.vEventSwitch);
            this.switchButton = (PwSwitch) root.findViewById(R.id.vSwitch);
            this.renameLayout = (LinearLayout) root.findViewById(R.id.vRename);
            this.deviceNameText = (AutoFitTextView) root.findViewById(R.id.vDeviceName);
            this.firmwareVersionText = (TextView) root.findViewById(R.id.vFirmwareVersion);
            this.deleteDeviceButton = (CommonButton) root.findViewById(R.id.vDeleteDevice);
            this.versionUpgradeLayout = (LinearLayout) root.findViewById(R.id.vVersionUpgrade);
        }

        /**
         * Plain static getters over the fields, used in place of direct field access throughout
         * the activity.
         */
        public static ImageButton getMoreButton(SettingViews v) {
            return v.moreButton;
        }

        public static AutoFitTextView getTitleText(SettingViews v) {
            return v.titleText;
        }

        public static ImageButton getBackButton(SettingViews v) {
            return v.backButton;
        }

        public static CommonButton getDeleteDeviceButton(SettingViews v) {
            return v.deleteDeviceButton;
        }

        public static LinearLayout getRenameLayout(SettingViews v) {
            return v.renameLayout;
        }

        public static LinearLayout getEventSwitchLayout(SettingViews v) {
            return v.eventSwitchLayout;
        }

        public static LinearLayout getVersionUpgradeLayout(SettingViews v) {
            return v.versionUpgradeLayout;
        }

        public static AutoFitTextView getDeviceNameText(SettingViews v) {
            return v.deviceNameText;
        }

        public static TextView getFirmwareVersionText(SettingViews v) {
            return v.firmwareVersionText;
        }

        public static PwSwitch getSwitch(SettingViews v) {
            return v.switchButton;
        }

        public static FrameLayout getLineView(SettingViews v) {
            return v.lineView;
        }

        public static LinearLayout getWakeupLayout(SettingViews v) {
            return v.wakeupLayout;
        }

        public static LinearLayout getSchedulersLayout(SettingViews v) {
            return v.schedulersLayout;
        }
    }
}
