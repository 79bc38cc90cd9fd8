/*
 * Runs the settings screen for one camera, chosen by the "device_camera_id" extra and looked up
 * through the device monitor registered as "TAG_DEV_MONITOR". After the rows are built,
 * showLoadingState marks each value as being obtained and loadAllStates queries the camera through
 * its info manager. Each reply goes through sendMessage, so DeviceSettingHandler can draw it by
 * message code, or place a tappable retry icon when message 14 reports a failed load. Many checks
 * read cameraVersion, which stays empty until a version fetch succeeds. Owner type 3 sets
 * isSharedDevice, which hides most editing rows and sends rename and delete through the local
 * monitor.
 */
package com.pelrelio.activity.device;

import app.camera.params.CameraIdParams;
import app.camera.params.CameraInfoParams;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.handler.WeakHandler;
import app.settings.CloudGuidePrefs;
import app.storage.StoragePaths;
import app.util.VersionCheckUtil;

import com.pelrelio.R;
import com.pelrelio.activity.addDevice.ResetDeviceActivity;
import com.pelrelio.activity.device.setting_store_location.DeviceStorageLocationSettingActivity;
import com.pelrelio.activity.interaction.BizActivityUtil;
import com.pelrelio.activity.interaction.result.EnumResult;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.db.dao.idao.IDeviceDao;
import com.pelrelio.db.model.DbXmDevice;
import com.pelrelio.model.MdXmDevice;
import app.display.DensityUtils;
import com.pelrelio.myutil.VersionUtils;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogOkListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.pelrelio.widget.switchbtn.PwSwitch;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.model.XmCombineAlarmInfo;
import com.nordaren.core.model.XmCommonControl;
import com.nordaren.core.model.XmEncryption;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmInstallState;
import com.nordaren.core.model.XmLedBright;
import com.nordaren.core.model.XmRecordStorageLocation;
import com.nordaren.core.model.XmRtspSetting;
import com.nordaren.core.model.XmTFCard;
import com.nordaren.core.model.XmVersionFeature;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.DataConvertUtils;
import com.nordaren.utils.NetUtil;
import com.nordaren.utils.StringUtils;
import com.nordaren.utils.ToastHelper;

import devicemonitor.DeviceManager2;
import devicemonitor.EditableDeviceManager;
import devicemonitor.MonitorRegistry;

import listener.ActionListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import bus.EventBus;
import bus.EventSubscriber;

import events.UpgradeStartEvent;
import events.UpgradeResultEvent;
import events.WiredChangeEvent;

import db.access.AccountDaoFactory;

import task.TaskExecutor;

import logging.Logger2;

import listener.ClickListener;

/**
 * Also serves as the click listener for every row wired through bindClickListener, and as the
 * ActionListener handed to addResultListener in onCreate.
 */
public class DeviceSettingActivity extends BaseActivity implements ActionListener {

    /**
     * Camera whose settings are shown. It is read once from the intent in onCreate, with 0 as the
     * fallback, and passed as the key to every info-manager, feature and database call.
     */
    public int cameraId = 0;
    /**
     * Set to true only after the install state loads. Until then a tap on the view row does
     * nothing, because its child screen needs a known angle.
     */
    public boolean viewSettingsEnabled = false;
    /**
     * Set to true only after a brightness query succeeds. Until then a tap on the light mode row
     * is ignored.
     */
    public boolean ledSettingsEnabled = false;

    /**
     * Current device model. onCreate sets it, and the monitor observer replaces it on each change
     * notification; rows that depend on owner type, low-power state and upgrade state read it.
     */
    public MdXmDevice device;

    /**
     * Local database access, used only for the screen band flag, keyed by the current user id and
     * cameraId.
     */
    public IDeviceDao deviceDao;
    /**
     * Last row read from deviceDao. Both the screen band switch listener and
     * refreshScreenBandSwitch overwrite it.
     */
    public DbXmDevice dbDevice;
    /**
     * Info manager for cameraId, obtained in onCreate. Most queries and writes go through it,
     * though some methods fetch the manager again from xmSystem.
     */
    public IXmInfoManager infoManager;

    /**
     * Registry monitor that supplies the device model. Only an EditableDeviceManager instance
     * allows the local rename and remove paths.
     */
    public DeviceManager2 deviceMonitor;

    public PwInfoDialog renameDialog = null;
    public PwInfoDialog deleteDialog;
    public PwInfoDialog rebootTipDialog = null;
    public PwInfoDialog rebootConfirmDialog;
    public PwSwitch screenBandSwitch;
    public PwSwitch ptzTrackSwitch;
    public PwSwitch breathLightSwitch;
    /**
     * True when the device owner type is 3. It is set in applyDeviceTypeVisibility and forces the
     * record storage, stream password and RTSP rows to stay hidden.
     */
    public boolean isSharedDevice;
    /**
     * True only when the brightness feature is present and the device is not low-power; see
     * initLedState. It decides whether loadAllStates queries the light mode.
     */
    public boolean needBrightness;
    /**
     * Copied from the "INTENT_FROM_UPGRADE" extra. refreshFirmwareView starts one upgrade while it
     * is true and then clears it.
     */
    public boolean fromUpgrade = false;
    /**
     * Empty until a version fetch succeeds. Callers compare it with "" to choose between fetching
     * the version first and loading directly.
     */
    public String cameraVersion = "";
    /**
     * Becomes true when the encryption query succeeds and false when it fails. The stream password
     * row opens its child screen only while it is true.
     */
    public boolean encryptionLoaded;
    /**
     * Last record storage mode, either loaded from the camera or returned by the storage screen.
     * It is passed back to that screen as the "mode" extra.
     */
    public int recordStorageMode;
    /**
     * Receives upgrade-result and wired-change events between registration in onCreate and removal
     * in onDestroy.
     */
    public BusSubscriber busSubscriber;

    /*
     View Obj
    */
    public RelativeLayout alarmSwitchRow, viewRow, ledModelRow, streamPswRow, rebootLayout, recordStorageRow;
    public FrameLayout rebootSeparator, rtspBottomSeparator;
    public LinearLayout rtspLayout, ledModelLayout;
    public FrameLayout viewLayout, breathLightLayout, screenBandLayout, setPswLayout, shakeTraceLayout, recordStorageLayout, recordStorageSeparator, devVersionLayout;
    public LinearLayout alarmLayout;
    public TextView deviceNameText;
    public TextView breathLightText, screenBandText, shakeTraceText, recordStorageText, batteryVolumeText, placeholderText, upgradingText, latestFirmwareText;
    public AutoFitTextView setPswText;
    public TextView ledModeText, viewOrientationText, alarmText;

    public ImageView alarmNextIcon, viewNextIcon, ledNextIcon, updateIcon;
    public ImageView installStateIcon, breathLightIcon, brightnessIcon, alarmIcon, encryptionIcon, ptzIcon, recordStorageIcon;
    public TextView alarmTypeTv;

    /**
     * Handles every sendMessage call. Messages are only handled after onCreate has created it.
     */
    public DeviceSettingHandler messageHandler;

    /**
     * Registered with the device monitor in onCreate and removed in onDestroy or
     * removeLocalDevice. Each notification refreshes the device model and the firmware row.
     */
    public Observer obs = new Observer() {
        @Override
        public void update(Observable observable, Object o) {
            Objects.toString(observable);
            if (observable == null) {
                return;
            }

            // The cast assumes the notifier is a DeviceManager2. The lookup can yield null when
            // the camera is gone, which refreshFirmwareView tolerates.
            device = ((DeviceManager2) observable).getDeviceByCameraId(cameraId);
            // Posted to uiHandler because the firmware row swaps views, and the thread the
            // notification arrives on is not fixed here.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    refreshFirmwareView();
                }
            });
        }
    };

    /**
     * Builds a rename dialog prefilled with the current name. The entered name is applied either
     * locally or on the camera, and the label is updated through message 1 only after success.
     */
    private void showRenameDialog() {
        renameDialog = new PwInfoDialog(this);
        renameDialog.setTitleTextRes(R.string.name_your_camera);
        // Passes the hint text, a limit of 24 and a character class of punctuation and whitespace
        // to the dialog's input limiter.
        renameDialog.setInputWithLimit(true, getResources().getString(R.string.do_not_support_the_special_characters), 24, null,
                "[~`!@#$%\\^&*\\(\\)_+=-\\?<>,.;:'\"\n" +
                        "\t" + "\\|\\\\/\\[\\]\\{\\}]")
                .setInputText(deviceNameText.getText().toString()).setOkButton(null, new DialogOkListener() {

            @Override
            public void onClick() {
                String newName = "";
                // An empty input does not clear the name: the camera's uuid from xmFindDevice is
                // used as the new name instead.
                if (!StringUtils.isNotEmpty(renameDialog.getInputText())) {
                    newName = xmSystem.xmFindDevice(cameraId).getmUuid();
                } else {
                    newName = renameDialog.getInputText();
                }

                // owner type 3 is renamed through the local device monitor
                if (device.getDevInfo().getmOwnerType() == 3) {
                    // If the monitor cannot be edited, nothing is renamed and no message is sent,
                    // but the method still returns instead of trying the server path.
                    if (deviceMonitor instanceof EditableDeviceManager) {
                        EditableDeviceManager manager = (EditableDeviceManager) deviceMonitor;
                        manager.renameDevice(device.getDevInfo().getmCameraId(), newName);
                        sendMessage(1, newName);
                    }
                    return;
                }

                // For other owners the rename is sent to the camera. The loading indicator is
                // dismissed in both callbacks, so it cannot stay on screen.
                showLoading();
                // A final copy lets the success callback send the exact name that was submitted.
                final String fNewName = newName;
                infoManager.xmModifyDeviceName(newName, new OnXmSimpleListener() {
                    @Override
                    public void onErr(XmErrInfo errInfo) {
                        dismissLoading();
                        // The generic rename-failure toast appears only when handleRequestError
                        // returns false for this error.
                        if (!handleRequestError(errInfo.errId, errInfo.errCode)) {
                            ToastHelper.showShortResource(DeviceSettingActivity.this, R.string.rename_dev_fail);
                        }
                    }

                    @Override
                    public void onSuc() {
                        dismissLoading();
                        sendMessage(1, fNewName);
                    }
                });
            }
        });
        renameDialog.show();
    }

    /**
     * Setup order matters. The account and device checks come first, then the message handler and
     * event subscriber, then initViews builds the widgets, and only then does showLoadingState
     * start the queries that post to the handler.
     */
    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_device_setting);

        // Without a logged-in account there is no user id for the database or cloud calls, so the
        // screen closes at once.
        if (xmSystem.xmGetCurAccount() == null) {
            finish();
            return;
        }

        // A missing extra gives camera 0, and a missing device then ends the screen through the
        // check below.
        cameraId = this.getIntent().getIntExtra("device_camera_id", 0);
        fromUpgrade = getIntent().getBooleanExtra("INTENT_FROM_UPGRADE", false);
        // The observer is attached only when the registry returns a monitor. It is detached again
        // in onDestroy.
        deviceMonitor = (DeviceManager2) MonitorRegistry.get("TAG_DEV_MONITOR");
        if (deviceMonitor != null) {
            deviceMonitor.addObserver(obs);
        }
        deviceDao = AccountDaoFactory.createDeviceDao(this);
        // If the monitor no longer holds this camera, the screen finishes before any widget is
        // touched.
        device = deviceMonitor.getDeviceByCameraId(cameraId);
        if (device == null) {
            finish();
            return;
        }
        infoManager = xmSystem.xmGetInfoManager(cameraId);

        // Must exist before initViews, because initViews already triggers loads whose callbacks
        // call sendMessage and post to this handler.
        messageHandler = new DeviceSettingHandler(this);
        busSubscriber = new BusSubscriber();
        EventBus.getDefault().register(busSubscriber);

        // initViews creates the text views and layouts that showLoadingState writes into, so it
        // has to run first.
        initViews();
        showLoadingState();
        // Registers this activity's onAction, which always returns false.
        addResultListener(this);

    }

    /**
     * Unregisters the bus subscriber and detaches the observer, so neither calls into this
     * activity after it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any exception from unregistering is swallowed, so teardown still reaches the observer
        // removal.
        try {
            EventBus.getDefault().unregister(busSubscriber);
        } catch (Exception e) {
        }

        // The same null check as in onCreate, because no observer was added when the registry had
        // no monitor.
        if (deviceMonitor != null) {
            deviceMonitor.deleteObserver(obs);
        }
    }

    /**
     * initLedState and applyDeviceTypeVisibility run first because they set needBrightness and
     * isSharedDevice. Later steps here and in loadAllStates read both flags.
     */
    private void initViews() {

        initLedState();
        applyDeviceTypeVisibility();

        rtspLayout = (LinearLayout) findViewById(R.id.vLayoutRtsp);
        rtspBottomSeparator = (FrameLayout) findViewById(R.id.vRtspBottom);
        // The RTSP row starts hidden. updateCameraVersionVisibility shows it only after the camera
        // reports a suitable firmware version.
        rtspLayout.setVisibility(View.GONE);
        rtspBottomSeparator.setVisibility(View.GONE);
        rtspLayout.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                CameraInfoParams cameraInfoParams = new CameraInfoParams();
                cameraInfoParams.cameraId = cameraId;
                cameraInfoParams.cameraName = device.getDevInfo().getmName();
                cameraInfoParams.mac = device.getDevInfo().getmUuid();
                BizActivityUtil.startRtspSetting(hostActivity, cameraInfoParams);
            }
        });

        // Fetches the version asynchronously, so the RTSP row may appear after the screen is
        // already visible.
        updateCameraVersionVisibility();

        batteryVolumeText = (TextView) findViewById(R.id.vBatteryVol);
        LinearLayout batteryLayout = (LinearLayout) findViewById(R.id.vLayoutBattery);
        TextView batteryTitle = (TextView) findViewById(R.id.vLayoutBatteryTitle);
        FrameLayout vBatteryTop = (FrameLayout) findViewById(R.id.vBatteryTop);
        FrameLayout vBatteryBottom = (FrameLayout) findViewById(R.id.vBatteryBottom);
        ImageView vLayoutBatteryNext = (ImageView) findViewById(R.id.vLayoutBatteryNext);
        // Low-power cameras show a battery row without its next arrow. Its percentage text is
        // filled in by updateBatteryLevel from a background read.
        if (device.getDevInfo().isLowPowerDevice()) {
            batteryLayout.setVisibility(View.VISIBLE);
            vBatteryTop.setVisibility(View.VISIBLE);
            vBatteryBottom.setVisibility(View.VISIBLE);

            vLayoutBatteryNext.setVisibility(View.GONE);
            batteryTitle.setText(getString(R.string.battery_vol));
            updateBatteryLevel();
        } else {
            batteryLayout.setVisibility(View.GONE);
            vBatteryTop.setVisibility(View.GONE);
            vBatteryBottom.setVisibility(View.GONE);
        }

        viewLayout = (FrameLayout) findViewById(R.id.frm_lay_view);
        breathLightLayout = (FrameLayout) findViewById(R.id.frm_lay_breathlight);
        ledModelLayout = (LinearLayout) findViewById(R.id.frm_lay_led_model);
        shakeTraceLayout = (FrameLayout) findViewById(R.id.frm_lay_shaek_trace_switch);
        recordStorageLayout = (FrameLayout) findViewById(R.id.frm_lay_set_record_storage_location);
        alarmLayout = (LinearLayout) findViewById(R.id.frm_lay_alarmswitch);
        setPswLayout = (FrameLayout) findViewById(R.id.frm_lay_set_psw);


        alarmSwitchRow = (RelativeLayout) findViewById(R.id.lay_alarm_switch);
        alarmSwitchRow.setClickable(true);
        alarmSwitchRow.setOnClickListener(this);

        // The view and storage rows are kept as fields because later code toggles their
        // clickability and visibility.
        viewRow = (RelativeLayout) bindClickListener(R.id.lay_view);
        ledModelRow = (RelativeLayout) findViewById(R.id.lay_led_model);
        streamPswRow = (RelativeLayout) findViewById(R.id.lay_stream_psw);
        recordStorageRow = (RelativeLayout) bindClickListener(R.id.lay_record_storagelocation);
        recordStorageSeparator = (FrameLayout) findViewById(R.id.sep_record_storagelocation);
        // Called only after recordStorageRow and its separator are found, because its callbacks
        // toggle both.
        loadCameraCapabilities();
        // The PTZ tracking switch is created here but only placed in its row when message 9
        // arrives.
        ptzTrackSwitch = new PwSwitch(DeviceSettingActivity.this);
        ptzTrackSwitch.setOnStateChangeListener(new PwSwitch.OnStateChangeListener() {
            @Override
            public void onStateChanged(final boolean on) {
                showLoading();
                // Writes the new state with a loading indicator. On error the switch is set back
                // to the opposite state, so it still shows what the camera holds.
                infoManager.xmSetPTZTrackSSwitchState(on, new OnXmSimpleListener() {
                    @Override
                    public void onSuc() {
                        dismissLoading();
                    }
                    @Override
                    public void onErr(XmErrInfo errInfo) {
                        dismissLoading();
                        handleRequestError(errInfo.errId, errInfo.errCode);
                        ptzTrackSwitch.setState(!on);
                    }
                });
            }
        });

        // The breath light switch works like the PTZ switch but without a loading indicator. A
        // failure flips it back to the previous state.
        breathLightSwitch = new PwSwitch(DeviceSettingActivity.this);
        breathLightSwitch.setOnStateChangeListener(new PwSwitch.OnStateChangeListener() {
            @Override
            public void onStateChanged(boolean on) {


                infoManager.xmSetBreathLightState(new OnXmSimpleListener() {
                    @Override
                    public void onSuc() {

                    }

                    @Override
                    public void onErr(XmErrInfo errInfo) {
                        handleRequestError(errInfo.errId, errInfo.errCode);
                        breathLightSwitch.setState(!on);
                    }
                }, on);
            }
        });

        screenBandLayout = (FrameLayout) findViewById(R.id.frm_lay_screenbandswitch);
        screenBandSwitch = new PwSwitch(DeviceSettingActivity.this);
        // The screen band flag is stored only in the local database row for this user and camera;
        // no device call is made. It does nothing when no account or row exists.
        screenBandSwitch.setOnStateChangeListener(new PwSwitch.OnStateChangeListener() {
            @Override
            public void onStateChanged(final boolean on) {
                XmAccount acc = xmSystem.xmGetCurAccount();
                if (acc != null) {
                    dbDevice = deviceDao.queryByKey(acc.getmUserId(), cameraId);
                    if (dbDevice != null) {
                        dbDevice.setScreenBand(on);
                        deviceDao.updateDevice(dbDevice);
                    }
                }
            }
        });

        // One tint in the primary color is shared by the update icon and by all seven retry icons
        // created below.
        PorterDuffColorFilter f = new PorterDuffColorFilter(getResources().getColor(R.color.color_primary), PorterDuff.Mode.SRC_IN);
        alarmNextIcon = (ImageView) findViewById(R.id.iv_alarm_next);
        // Each of these icons shares the same image and tint. Message 14 places one in the row
        // whose load failed and gives it a listener that retries that load.
        installStateIcon = new ImageView(this);
        installStateIcon.setImageResource(R.drawable.info_upgrade);
        installStateIcon.setColorFilter(f);

        breathLightIcon = new ImageView(this);
        breathLightIcon.setImageResource(R.drawable.info_upgrade);
        breathLightIcon.setColorFilter(f);

        brightnessIcon = new ImageView(this);
        brightnessIcon.setImageResource(R.drawable.info_upgrade);
        brightnessIcon.setColorFilter(f);

        alarmIcon = new ImageView(this);
        alarmIcon.setImageResource(R.drawable.info_upgrade);
        alarmIcon.setColorFilter(f);

        encryptionIcon = new ImageView(this);
        encryptionIcon.setImageResource(R.drawable.info_upgrade);
        encryptionIcon.setColorFilter(f);


        ptzIcon = new ImageView(this);
        ptzIcon.setImageResource(R.drawable.info_upgrade);
        ptzIcon.setColorFilter(f);

        recordStorageIcon = new ImageView(this);
        recordStorageIcon.setImageResource(R.drawable.info_upgrade);
        recordStorageIcon.setColorFilter(f);


        // Text views created in code that showLoadingState and the handler place into their row
        // containers in place of switches or icons.
        ledModeText = new TextView(this);
        viewOrientationText = new TextView(this);
        breathLightText = new TextView(this);
        alarmText = new TextView(this);

        screenBandText = new TextView(this);
        // Fixed at 140 dp wide and right-aligned so the encryption label fits beside its row
        // title.
        setPswText = new AutoFitTextView(this);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(DensityUtils.dpToPx(this, 140), LinearLayout.LayoutParams.WRAP_CONTENT);
        setPswText.setLayoutParams(p);
        setPswText.setGravity(Gravity.RIGHT);

        shakeTraceText = new TextView(this);
        recordStorageText = new TextView(this);
        placeholderText = new TextView(this);

        viewNextIcon = (ImageView) findViewById(R.id.iv_view_next);
        ledNextIcon = (ImageView) findViewById(R.id.iv_led_next);
        alarmTypeTv = (TextView) findViewById(R.id.tv_alarm_type);
        rebootLayout = (RelativeLayout) findViewById(R.id.lay_reboot_dev);
        rebootSeparator = (FrameLayout) findViewById(R.id.vRebootSep);

        rebootLayout.setOnClickListener(this);
        setBarTitleRes(R.string.device_setting);
        bindClickListener(R.id.btn_bar_back);
        bindClickListener(R.id.lay_rename);
        bindClickListener(R.id.lay_share);
        bindClickListener(R.id.lay_view);
        bindClickListener(R.id.lay_led_model);
        bindClickListener(R.id.lay_remind_voice);
        bindClickListener(R.id.lay_language_timezone);
        bindClickListener(R.id.lay_camera_info);
        bindClickListener(R.id.lay_tf_info);
        bindClickListener(R.id.tv_tf_info_ensure);
        bindClickListener(R.id.lay_delete_dev);
        bindClickListener(R.id.lay_update_dev_info);
        bindClickListener(R.id.lay_stream_psw);
        bindClickListener(R.id.lay_record_time);
        bindClickListener(R.id.tv_record_time_ensure);
        bindClickListener(R.id.lay_add_reset);
        bindClickListener(R.id.lay_device_setApPsw);
        bindClickListener(R.id.lay_cloud);

        // Shows the name from the device model. Message 1 replaces it after a rename.
        deviceNameText = (TextView) findViewById(R.id.tv_device_name);
        deviceNameText.setText(device.getDevInfo().getmName());

        devVersionLayout = (FrameLayout) findViewById(R.id.lay_dev_version);



        // The firmware row switches between three views. This text shows while an upgrade runs,
        // the two-line text below shows when no new version exists, and the update icon shows when
        // one does.
        upgradingText = new TextView(this);
        upgradingText.setText(R.string.device_upgrading_tip1);

        latestFirmwareText = new TextView(this);
        latestFirmwareText.setText(getResources().getString(R.string.newest_firmware));
        latestFirmwareText.setLines(2);
        latestFirmwareText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);


        updateIcon = new ImageView(this);
        updateIcon.setImageResource(R.drawable.dev_update_download);
        updateIcon.setColorFilter(f);
        // Tapping the update icon starts an upgrade. startUpgrade checks that the device is
        // online.
        updateIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startUpgrade();
            }
        });

        // Chooses which of the three firmware views to show, and may start an upgrade right away
        // when the screen was opened for one.
        refreshFirmwareView();
        FrameLayout lineTfInfo = (FrameLayout) findViewById(R.id.vTfInfoSep);
        LinearLayout tfInfo = (LinearLayout) findViewById(R.id.lay_tf_info);
        FrameLayout sepLan = (FrameLayout) findViewById(R.id.vSepLan);
        RelativeLayout language = (RelativeLayout) findViewById(R.id.lay_language_timezone);
        // Low-power cameras hide reboot, TF card info and language/time zone. Other cameras show
        // them explicitly, overriding the layout default.
        if (device.getDevInfo().isLowPowerDevice() ) {
            rebootLayout.setVisibility(View.GONE);
            rebootSeparator.setVisibility(View.GONE);
            lineTfInfo.setVisibility(View.GONE);
            tfInfo.setVisibility(View.GONE);
            sepLan.setVisibility(View.GONE);
            language.setVisibility(View.GONE);
        } else {
            rebootLayout.setVisibility(View.VISIBLE);
            rebootSeparator.setVisibility(View.VISIBLE);
            lineTfInfo.setVisibility(View.VISIBLE);
            tfInfo.setVisibility(View.VISIBLE);
            sepLan.setVisibility(View.VISIBLE);
            language.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every query callback reports through here, so the handler can apply its result to the views.
     * The code goes in what and the payload in obj.
     */
    private void sendMessage(int what, Object obj) {
        Message msg = messageHandler.obtainMessage();
        msg.what = what;
        msg.obj = obj;
        msg.sendToTarget();
    }

    /**
     * Alias of dismissLoading used by the background RTSP check.
     */
    private void finishLoading() {
        dismissLoading();
    }

    /**
     * Reads the alarm settings with one of two calls, picked by whether the cached version meets
     * Version_PTZGuardAndAp. Both send message 7 with the result, or message 14 with 103 for a
     * retry icon.
     */
    private void loadAlarmState() {
        // The version-capable call returns per-type mode and reserve arrays. Message 7 reads the
        // mode array only in its matching branch.
        if (XmSystemImpl.getInstance().xmGetInfoManager(cameraId).xmIsValidVersionFeature(XmVersionFeature.Version_PTZGuardAndAp, cameraVersion)) {
            xmSystem.xmGetInfoManager(cameraId).xmGetSwitchAlarmState(new OnXmListener<XmAlarmInfo>() {
                @Override
                public void onSuc(XmAlarmInfo info) {
                    Logger2.debug("AAAAADeviceSettingActivity",
                            "GetSwitchAlarmState:" + info.getMode()[0] + "," + info.getMode()[1] + ","
                                    + info.getMode()[2] + "," + info.getMode()[3] + ",rever:" + info.getReserve()[0] + ","
                                    + info.getReserve()[1]);
                    sendMessage(7, info);
                }

                @Override
                public void onErr(XmErrInfo errInfo) {
                    handleRequestError(errInfo.errId, errInfo.errCode);
                    sendMessage(14, 103);
                }
            });
            return;
        }
        // Older firmware gets the plain switch state. Message 7 then reads getState instead of the
        // mode array.
        xmSystem.xmGetInfoManager(cameraId).xmGetAlarmSwitchState(new OnXmListener<XmAlarmInfo>() {
            @Override
            public void onSuc(XmAlarmInfo info) {
                sendMessage(7, info);
            }

            @Override
            public void onErr(XmErrInfo errInfo) {
                handleRequestError(errInfo.errId, errInfo.errCode);
                sendMessage(14, 103);
            }
        });
    }

    /**
     * Loads the breath light switch state. Success shows the switch via message 5, and failure
     * shows the retry icon via message 14 with 101.
     */
    public final void loadBreathLightState() {
        infoManager.xmGetBreathLightState(new OnXmListener<Boolean>() {
            @Override
            public void onSuc(Boolean on) {
                on.booleanValue();
                sendMessage(5, on);
            }

            @Override
            public void onErr(XmErrInfo errInfo) {
                handleRequestError(errInfo.errId, errInfo.errCode);
                sendMessage(14, 101);
            }
        });
    }

    /**
     * Loads the light mode and shows it with message 4. Firmware meeting Version_PTZGuardAndAp
     * uses the lamp parameter call, older firmware uses the brightness call, and either failure
     * sends message 14 with 102.
     */
    public final void loadBrightness() {
        Logger2.debug("AAAAA", "getDevBrightness version:" + cameraVersion);
        if (XmSystemImpl.getInstance().xmGetInfoManager(cameraId).xmIsValidVersionFeature(XmVersionFeature.Version_PTZGuardAndAp, cameraVersion)) {
            infoManager.xmGetLmParam(new OnXmListener<XmLedBright>() {
                @Override
                public void onSuc(final XmLedBright bright) {
                    // Set before the mode is known to be displayable, so the row becomes tappable
                    // on any successful read.
                    ledSettingsEnabled = true;
                    int mode = bright.getMode();
                    // When the device supports the lamp auto mode, its reported mode is shown
                    // unchanged.
                    if (xmSystem.xmCheckFeature(XmFeatureAction.FEATURE_LAMP_AUTO_MODE, cameraId)) {
                        sendMessage(4, bright.getMode());
                        return;
                    }
                    // without the lamp auto mode feature, mode 1 is switched to mode 2
                    if (mode == 1) {
                        bright.setMode(2);
                        // Example: a device without auto mode reports 1. The code writes 2 back.
                        // On success message 4 carries 2 and shows the infrared label; on failure
                        // the mode is reset to 1 and the auto label shows.
                        xmSystem.xmGetInfoManager(cameraId).xmSetLmParam(bright, new OnXmSimpleListener() {
                            @Override
                            public void onErr(XmErrInfo errInfo) {
                                bright.setMode(1);
                                sendMessage(4, bright.getMode());
                            }

                            @Override
                            public void onSuc() {
                                sendMessage(4, bright.getMode());
                            }
                        });
                        return;
                    }
                    sendMessage(4, bright.getMode());
                }

                @Override
                public void onErr(XmErrInfo errInfo) {
                    handleRequestError(errInfo.errId, errInfo.errCode);
                    sendMessage(14, 102);
                }
            });
            return;
        }
        // Older firmware skips the mode rewrite entirely and shows whatever mode the brightness
        // call returns.
        infoManager.xmGetBrightness(new OnXmListener<XmLedBright>() {
            @Override
            public void onSuc(XmLedBright bright) {
                ledSettingsEnabled = true;
                sendMessage(4, bright.getMode());
            }

            @Override
            public void onErr(XmErrInfo errInfo) {
                handleRequestError(errInfo.errId, errInfo.errCode);
                sendMessage(14, 102);
            }
        });
    }

    /**
     * Wraps a single item code for requestVersionThenApplyAll. The retry icons use it when no
     * version has been fetched yet.
     */
    public final void requestVersionThenApply(int which) {
        List<Integer> list = new ArrayList<>();
        list.add(Integer.valueOf(which));
        requestVersionThenApplyAll(list);
    }

    /**
     * Fetches the camera version once, stores it, then runs each queued item on the handler.
     * Codes: 0 brightness, 1 alarm state, 2 AP row, 3 record time row, 4 record storage.
     */
    public final void requestVersionThenApplyAll(final List<Integer> items) {
        infoManager.xmGetCameraVersion(new OnXmListener<String>() {
            @Override
            public void onSuc(String s) {
                // Stored before the queued work runs, because each loader checks features against
                // cameraVersion.
                cameraVersion = s;
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Items run in list order and independently, so one item's failure does
                        // not stop the others.
                        for (Integer item : items) {
                            if (item.intValue() == 0) {
                                loadBrightness();
                            }
                            if (item.intValue() == 1) {
                                loadAlarmState();
                            }
                            if (item.intValue() == 2) {
                                updateSetApVisibility();
                            }
                            if (item.intValue() == 3) {
                                updateRecordTimeVisibility();
                            }
                            if (item.intValue() == 4) {
                                loadRecordStorage();
                            }
                        }
                    }
                });
            }

            @Override
            public void onErr(XmErrInfo errInfo) {
                handleRequestError(errInfo.errId, errInfo.errCode);
                // A failed version fetch shows retry icons only for brightness and alarm; the AP,
                // record time and storage items get no failure message here.
                for (Integer item : items) {
                    if (item.intValue() == 0) {
                        sendMessage(14, 102);
                    }
                    if (item.intValue() == 1) {
                        sendMessage(14, 103);
                    }
                }
            }
        });
    }

    /**
     * Loads the install angle. Success enables the view row and sends the angle as message 3;
     * failure sends message 14 with 100.
     */
    public final void loadInstallState() {
        infoManager.xmGetInstallState(new OnXmListener<XmInstallState>() {
            @Override
            public void onSuc(XmInstallState state) {
                viewSettingsEnabled = true;
                Logger2.debug("AAAAA", "xmGetInstallState suc2 Angle:" + state.getmAngle());
                sendMessage(3, state.getmAngle());
            }

            @Override
            public void onErr(XmErrInfo errInfo) {
                Logger2.debug("AAAAA", "xmGetInstallState err");
                handleRequestError(errInfo.errId, errInfo.errCode);
                sendMessage(14, 100);
            }
        });
    }

    /**
     * Refetches the version and applies featureState for the given code on the UI handler. It
     * matches checkPtzTrackSupport without the feature gate and without a loading indicator.
     */
    public final void reloadFeatureState(final int which) {
        infoManager.xmGetCameraVersion(new OnXmListener<String>() {
            @Override
            public void onSuc(final String version) {
                cameraVersion = version;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        applyFeatureState(version, which);
                    }
                });
            }

            @Override
            public void onErr(XmErrInfo errInfo) {
                handleRequestError(errInfo.errId, errInfo.errCode);
            }
        });
    }

    /**
     * Loads the stream encryption level. It is skipped for owner type 3, whose password row is
     * already hidden.
     */
    public final void loadEncryption() {
        if (device.getDevInfo().getmOwnerType() == 3) {
            return;
        }
        infoManager.xmGetEncryptionInfo(new OnXmListener<XmEncryption>() {
            @Override
            public void onSuc(XmEncryption encryption) {
                // The stream password row opens its screen only when this flag is true. The
                // failure branch sets it back to false.
                encryptionLoaded = true;
                sendMessage(8, encryption.getLevel());
            }

            @Override
            public void onErr(XmErrInfo errInfo) {
                handleRequestError(errInfo.errId, errInfo.errCode);
                sendMessage(14, 104);
                encryptionLoaded = false;
            }
        });
    }

    /**
     * Loads the record storage mode only when the cached version meets
     * Version_MinCloudIPCVersion6. Otherwise it goes straight to the retry icon through message 14
     * with 106.
     */
    public final void loadRecordStorage() {
        if (XmSystemImpl.getInstance().xmGetInfoManager(cameraId).xmIsValidVersionFeature(XmVersionFeature.Version_MinCloudIPCVersion6, cameraVersion)) {
            infoManager.xmGetRecordStorageLocation(new OnXmListener<XmRecordStorageLocation>() {
                @Override
                public void onSuc(XmRecordStorageLocation location) {
                    // Kept so openRecordStorageSettings can pass the current mode to the storage
                    // screen.
                    recordStorageMode = location.getMode();
                    sendMessage(16, location.getMode());
                }

                @Override
                public void onErr(XmErrInfo errInfo) {
                    handleRequestError(errInfo.errId, errInfo.errCode);
                    sendMessage(14, 106);
                }
            });
            return;
        }
        sendMessage(14, 106);
    }

    /**
     * Opens the stream password screen unless RTSP is on. A state of 1 blocks it with a toast; -1
     * for an unknown state and any other value let it open.
     */
    public final void openSetPswIfAllowed(int rtspState) {
        if (rtspState == 1) {
            ToastHelper.showShortResource(this, R.string.you_have_open_rtsp_can_not_set);
            return;
        }
        Intent intentSetPsw = new Intent(this, DeviceSettindPswActivity.class);
        Bundle b = new Bundle();
        // The device object from xmFindDevice is passed whole as a Serializable extra, and the
        // child result returns with request code 0.
        b.putSerializable("xmdevice", xmSystem.xmFindDevice(cameraId));
        intentSetPsw.putExtras(b);
        startActivityForResult(intentSetPsw, 0);
        applyEnterTransition();
    }

    /**
     * Reads the screen band flag from the database after 300 ms, then puts the switch in the row
     * set to that value. The row keeps its text when no user row exists.
     */
    public final void refreshScreenBandSwitch() {
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // This reads the current account without a null check, unlike the switch listener
                // in initViews.
                dbDevice = deviceDao.queryByKey(xmSystem.xmGetCurAccount().getmUserId(), cameraId);
                if (dbDevice == null) {
                    return;
                }
                if (dbDevice.isScreenBand()) {
                    screenBandLayout.removeAllViews();
                    screenBandLayout.addView(screenBandSwitch);
                    screenBandSwitch.setState(true);
                } else {
                    screenBandLayout.removeAllViews();
                    screenBandLayout.addView(screenBandSwitch);
                    screenBandSwitch.setState(false);
                }
            }
        }, 300L);
    }

    /**
     * Loads the PTZ tracking switch state. Success makes the row visible and sends message 9;
     * failure sends message 14 with 105.
     */
    public final void loadPtzTrackState() {
        IXmInfoManager manager = this.infoManager;
        if (manager != null) {
            manager.xmGetPTZTrackSwitchState(new OnXmListener<Boolean>() {
                @Override
                public void onSuc(Boolean on) {
                    // Visibility is changed on uiHandler, while the switch state travels
                    // separately through messageHandler.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setPtzTrackVisible(true);
                        }
                    });
                    sendMessage(9, on);
                }

                @Override
                public void onErr(XmErrInfo errInfo) {
                    handleRequestError(errInfo.errId, errInfo.errCode);
                    sendMessage(14, 105);
                }
            });
        }
    }

    /**
     * Opens the cloud screen only when a freshly fetched version meets
     * Version_MinCloudIPCVersion6; otherwise a not-supported toast is shown. The fetched version
     * also replaces cameraVersion.
     */
    public final void openCloudSettings() {
        showLoading();
        infoManager.xmGetCameraVersion(new OnXmListener<String>() {
            @Override
            public void onSuc(final String version) {
                dismissLoading();
                cameraVersion = version;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (infoManager.xmIsValidVersionFeature(XmVersionFeature.Version_MinCloudIPCVersion6, version)) {
                            Intent intent = new Intent(DeviceSettingActivity.this, DevCloudActivity.class);
                            intent.putExtra("device_camera_id", cameraId);
                            // The "playid" extra received by this screen is forwarded unchanged,
                            // defaulting to 0.
                            intent.putExtra("playid", getIntent().getIntExtra("playid", 0));
                            startActivity(intent);
                            applyEnterTransition();
                            return;
                        }
                        ToastHelper.showShortResource(DeviceSettingActivity.this, R.string.this_device_does_not_support_this_feature);
                    }
                });
            }

            @Override
            public void onErr(XmErrInfo errInfo) {
                dismissLoading();
                handleRequestError(errInfo.errId, errInfo.errCode);
            }
        });
    }

    /**
     * Works like openCloudSettings but opens the storage location screen for a result. That
     * screen's reply arrives in onActivityResult as result code 5.
     */
    public final void openRecordStorageSettings() {
        showLoading();
        infoManager.xmGetCameraVersion(new OnXmListener<String>() {
            @Override
            public void onSuc(final String version) {
                dismissLoading();
                cameraVersion = version;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (infoManager.xmIsValidVersionFeature(XmVersionFeature.Version_MinCloudIPCVersion6, version)) {
                            Intent intent = new Intent(DeviceSettingActivity.this, DeviceStorageLocationSettingActivity.class);
                            intent.putExtra("device_camera_id", cameraId);
                            intent.putExtra("mode", recordStorageMode);
                            startActivityForResult(intent, 0);
                            applyEnterTransition();
                            return;
                        }
                        ToastHelper.showShortResource(DeviceSettingActivity.this, R.string.this_device_does_not_support_this_feature);
                    }
                });
            }

            @Override
            public void onErr(XmErrInfo errInfo) {
                dismissLoading();
                handleRequestError(errInfo.errId, errInfo.errCode);
            }
        });
    }

    /**
     * Starts every status load. With no version yet, the version-dependent loads are queued behind
     * one version fetch. Otherwise they run directly. The install state, breath light, screen band
     * and PTZ checks do not need a version and run in either case.
     */
    public final void loadAllStates() {
        // Example: with no version and needBrightness false, only items 1, 2 and 3 are queued.
        // Record storage (item 4) is never queued here; loadCameraCapabilities loads it when its
        // own version check passes.
        if (cameraVersion.equals("")) {
            List<Integer> list = new ArrayList<>();
            if (needBrightness) {
                list.add(Integer.valueOf(0));
            }
            list.add(Integer.valueOf(1));
            list.add(Integer.valueOf(2));
            list.add(Integer.valueOf(3));
            requestVersionThenApplyAll(list);
        } else {
            if (needBrightness) {
                loadBrightness();
            }
            updateSetApVisibility();
            updateRecordTimeVisibility();
            loadAlarmState();
            loadRecordStorage();
        }
        // These run right away in both branches, because their calls do not depend on the cached
        // version.
        loadInstallState();
        loadBreathLightState();
        refreshScreenBandSwitch();
        // Code 0 fetches the version and then decides both the stream password row, with its
        // encryption load, and the PTZ tracking row.
        checkPtzTrackSupport(0);
    }

    /**
     * Asks the camera to reboot. On success this screen returns result 1001 and goes back; on
     * failure only handleRequestError runs.
     */
    public final void rebootDevice() {
        IXmInfoManager manager = this.infoManager;
        if (manager == null) {
            return;
        }
        manager.xmIpcReboot(new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo errInfo) {
                handleRequestError(errInfo.errId, errInfo.errCode);
            }

            @Override
            public void onSuc() {
                // The success work is posted to uiHandler twice before the result is set and the
                // screen is left.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                setResult(1001);
                                onBackPressed();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Leaves with result code 1 and the camera id in the "cameraId" extra. This screen does not
     * unbind the camera itself.
     */
    public final void finishWithUnbindResult() {
        Intent intent = new Intent();
        intent.putExtra("cameraId", cameraId);
        setResult(1, intent);
        finish();
        applyExitTransition();
    }

    /**
     * Confirms unbinding. Confirming first removes the cloud guide preference for this user and
     * camera, then either removes the camera locally or returns the unbind result.
     */
    public final void showDeleteDialog() {
        deleteDialog = createPwDialog(R.string.dialog_title, R.string.continue_to_unbind_the_camera, null, null, new DialogOkListener() {
            @Override
            public void onClick() {
                CloudGuidePrefs.remove(XmSystemImpl.getInstance().xmGetCurAccount().getmUserId(), cameraId);
                // Owner type 3 cameras exist only in the local monitor, so they are removed there
                // instead of being returned to the caller.
                if (device.getDevInfo().getmOwnerType() == 3) {
                    removeLocalDevice();
                    return;
                }
                finishWithUnbindResult();
            }
        }, null);
        deleteDialog.show();
    }

    /**
     * Plain confirmation before reboot. Unlike showRebootConfirm it does not save or reset the
     * info manager's cached states.
     */
    public final void showRebootDialog() {
        rebootTipDialog = new PwInfoDialog(this);
        rebootTipDialog.setTitleTextRes(R.string.dialog_title);
        rebootTipDialog.setContentTextRes(R.string.reboot_camera_tip);
        rebootTipDialog.setOkTextRes(R.string.confirm, new DialogOkListener() {
            @Override
            public void onClick() {
                rebootDevice();
            }
        });
        rebootTipDialog.show();
    }

    /**
     * Shows the record storage row and separator only when visible is true and the device is not
     * shared. Example: a shared device with visible true stays hidden.
     */
    public final void setRecordStorageVisible(boolean visible) {
        if (isSharedDevice ? false : visible) {
            recordStorageRow.setVisibility(View.VISIBLE);
            recordStorageSeparator.setVisibility(View.VISIBLE);
            return;
        }
        recordStorageRow.setVisibility(View.GONE);
        recordStorageSeparator.setVisibility(View.GONE);
    }

    /**
     * Reboot prompt reached from the TF card and record time labels. It cannot be dismissed by
     * back or outside taps, so the user must pick cancel or confirm.
     */
    public final void showRebootConfirm() {
        rebootConfirmDialog = new PwInfoDialog(this);
        rebootConfirmDialog.setContentTextRes(R.string.device_will_reboot);
        rebootConfirmDialog.setCancelable(false);
        rebootConfirmDialog.setCancelTextRes(R.string.cancel, new DialogCancelListener() {
            @Override
            public void onClick() {
            }
        });
        rebootConfirmDialog.setOkTextRes(R.string.confirm, new DialogOkListener() {
            @Override
            public void onClick() {
                // The same xmMemSates and xmResetCacheStates pair that the refresh row calls, run
                // here before the reboot request.
                infoManager.xmMemSates();
                infoManager.xmResetCacheStates();
                rebootDevice();
            }
        });
        rebootConfirmDialog.show();
    }

    /**
     * Same rule as setRecordStorageVisible: a shared device hides the stream password row and
     * separator whatever visible says.
     */
    public final void setStreamPswVisible(boolean visible) {
        boolean show = isSharedDevice ? false : visible;
        RelativeLayout layStreamPsw = (RelativeLayout) findViewById(R.id.lay_stream_psw);
        FrameLayout sepLinePsw = (FrameLayout) findViewById(R.id.sep_line_psw);
        if (show) {
            layStreamPsw.setVisibility(View.VISIBLE);
            sepLinePsw.setVisibility(View.VISIBLE);
            return;
        }
        layStreamPsw.setVisibility(View.GONE);
        sepLinePsw.setVisibility(View.GONE);
    }

    /**
     * Toggles the parent of shakeTraceLayout, not the layout itself.
     */
    public final void setPtzTrackVisible(boolean visible) {
        ((View) shakeTraceLayout.getParent()).setVisibility(visible ? View.VISIBLE : View.GONE); // the row with its title
    }

    /**
     * Shows the RTSP row only when the firmware passes the versionVrTsp comparison, the device is
     * not shared and the camera lacks the 4G feature. A failed fetch leaves the row hidden as
     * initViews set it.
     */
    public final void updateCameraVersionVisibility() {
        int camId = device.getDevInfo().getmCameraId();
        XmSystemImpl.getInstance().xmGetInfoManager(camId).xmGetCameraVersion(new OnXmListener<String>() {
            @Override
            public void onSuc(String version) {
                // Computed before the shared check, but a shared device hides the row whatever the
                // result.
                boolean rtspSupported = VersionCheckUtil.compareFirmwareVersion(VersionCheckUtil.versionVrTsp, version);
                if (isSharedDevice) {
                    rtspLayout.setVisibility(View.GONE);
                    rtspBottomSeparator.setVisibility(View.GONE);
                    return;
                }
                if (rtspSupported) {
                    // Cameras with the 4G feature never get the RTSP row, even when the firmware
                    // qualifies.
                    if (xmSystem.xmCheckFeature(XmFeatureAction.FEATURE_4G_Camera, cameraId)) {
                        rtspLayout.setVisibility(View.GONE);
                        rtspBottomSeparator.setVisibility(View.GONE);
                        return;
                    }
                    rtspLayout.setVisibility(View.VISIBLE);
                    rtspBottomSeparator.setVisibility(View.VISIBLE);
                    return;
                }
                rtspLayout.setVisibility(View.GONE);
                rtspBottomSeparator.setVisibility(View.GONE);
            }

            @Override
            public void onErr(XmErrInfo errInfo) {
            }
        });
    }

    /**
     * Reads the low-power read-only state through TaskExecutor and shows value 0 as a percentage
     * on the UI thread. Example: a value of 57 shows "57%". A null state leaves the text
     * unchanged.
     */
    public final void updateBatteryLevel() {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                int camId = device.getDevInfo().getmCameraId();
                XmCommonControl control = XmSystemImpl.getInstance().XmGetLowpowerReadonlyState(camId);
                if (control == null) {
                    return;
                }
                final int level = control.getValue(0);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        batteryVolumeText.setText(String.format(Locale.getDefault(), "%d%%", Integer.valueOf(level)));
                    }
                });
            }
        });
    }

    /**
     * Reads the camera's ONVIF/RTSP state through TaskExecutor before opening the password screen,
     * so RTSP users get the blocking toast instead.
     */
    public final void checkRtspStateThenSetPsw() {
        showLoading();
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                XmRtspSetting setting = xmSystem.xmGetInfoManager(cameraId).XmGetDeviceOnvifState();
                if (setting == null) {
                    // An unreadable state passes -1, which openSetPswIfAllowed treats as allowed.
                    openSetPswIfAllowed(-1);
                    finishLoading();
                    return;
                }
                int state = setting.state;
                openSetPswIfAllowed(state);
                finishLoading();
            }
        });
    }

    /**
     * Starts a firmware upgrade to the device's available version, but only while the device is
     * online; offline devices get a toast. The upgrading text replaces the firmware row before the
     * request goes out.
     */
    public final void startUpgrade() {
        MdXmDevice dev = device;
        if (dev != null) {
            if (dev.isOnline()) {
                devVersionLayout.removeAllViews();
                devVersionLayout.addView(upgradingText);
                if (StringUtils.isNotEmpty(device.getmHaveVersion())) {
                    infoManager.xmStartUpgrade(device.getmHaveVersion(), new OnXmSimpleListener() {
                        @Override
                        public void onErr(XmErrInfo errInfo) {
                            handleRequestError(errInfo.errId, errInfo.errCode);
                            // On failure the update icon comes back, so the user can try again.
                            messageHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    devVersionLayout.removeAllViews();
                                    devVersionLayout.addView(updateIcon);
                                }
                            });
                        }

                        @Override
                        public void onSuc() {
                            // On success an UpgradeStartEvent with this camera id goes on the bus.
                            // The final result arrives later as an UpgradeResultEvent in
                            // BusSubscriber.
                            UpgradeStartEvent event = new UpgradeStartEvent();
                            event.setCameraId(cameraId);
                            event.setStarted(true);
                            EventBus.getDefault().post(event);
                        }
                    });
                    return;
                }
            } else {
                ToastHelper.showShortResource(this, R.string.camera_is_not_online);
            }
        }
    }

    /**
     * Part of the ActionListener contract. It always returns false.
     */
    @Override
    public boolean onAction(int actionId, int errCode) {
        return false;
    }

    /**
     * Puts every loadable row in its waiting state: the obtaining text, no clicks and the ensure
     * labels hidden. Then it starts loadAllStates. The refresh row calls it again to reload
     * everything.
     */
    public final void showLoadingState() {
        ledModeText.setText(getResources().getString(R.string.obtaining));
        viewOrientationText.setText(getResources().getString(R.string.obtaining));
        breathLightText.setText(getResources().getString(R.string.obtaining));
        alarmText.setText(getResources().getString(R.string.obtaining));
        setPswText.setText(getResources().getString(R.string.obtaining));
        shakeTraceText.setText(getResources().getString(R.string.obtaining));
        recordStorageText.setText(getResources().getString(R.string.obtaining));

        // The rows become clickable again only when their load message arrives, so a tap cannot
        // open a child screen with unknown data.
        alarmSwitchRow.setClickable(false);
        viewRow.setClickable(false);
        ledModelRow.setClickable(false);
        streamPswRow.setClickable(false);

        viewLayout.removeAllViews();
        viewLayout.addView(viewOrientationText);
        breathLightLayout.removeAllViews();
        breathLightLayout.addView(breathLightText);
        ledModelLayout.removeAllViews();
        ledModelLayout.addView(ledModeText);
        alarmLayout.removeAllViews();
        alarmLayout.addView(alarmText);
        screenBandLayout.removeAllViews();
        screenBandLayout.addView(screenBandText);
        setPswLayout.removeAllViews();
        setPswLayout.addView(setPswText);
        shakeTraceLayout.removeAllViews();
        shakeTraceLayout.addView(shakeTraceText);
        recordStorageLayout.removeAllViews();
        recordStorageLayout.addView(recordStorageText);

        // These labels appear only after a TF card check finds no card, so a fresh load hides them
        // again.
        TextView tvTfInfoEsure = (TextView) findViewById(R.id.tv_tf_info_ensure);
        tvTfInfoEsure.setVisibility(View.GONE);
        TextView textView = (TextView) findViewById(R.id.tv_record_time_ensure);
        textView.setVisibility(View.GONE);


        loadAllStates();

    }

    public final void closeActivity() {
        finish();
        applyExitTransition();
    }

    /**
     * Only request code 0 is handled; every child screen here starts with it. Result codes 0 to 3
     * and 5 turn returned extras into the same messages the loaders send, and 4 leaves this
     * screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (requestCode == 0) {
            switch (resultCode) {
                // Light mode returned by the brightness screen, drawn through message 4 like a
                // loaded mode.
                case 0:
                    if (data != null) {
                        int i = data.getIntExtra("DATA_RESULT_MODE", 0);
                        sendMessage(4, i);
                    }
                    break;
                // Install angle returned by the view screen, drawn through message 3.
                case 1:
                    if (data != null) {
                        int i = data.getIntExtra("DATA_RESULT_VIEW", 0);
                        sendMessage(3, i);
                    }
                    break;
                // Encryption level returned by the password screen, drawn through message 8.
                case 2:
                    if (data != null) {
                        int i = data.getIntExtra("SETRESULT", 0);
                        sendMessage(8, i);
                    }
                    break;
                // Alarm type code returned by the alarm type screen. Message 15 turns it into its
                // label.
                case 3:
                    if (data != null) {
                        int alarmtype = data.getIntExtra("alarmtype", 0);
                        Logger2.debug("AAAAADeviceSettingActivity", "RESULTCODE_ALARM_TYPE alarmtype:" + alarmtype);
                        sendMessage(15, alarmtype);
                    }
                    break;
                // The child screen asked to leave as well, so this screen returns 1002 and goes
                // back.
                case 4:
                    setResult(1002);
                    onBackPressed();
                    break;
                // A missing extra stores -1, which message 16 shows as TF card. When the screen
                // was opened from playback, it also finishes with result 1003.
                case 5:
                    if (data != null) {
                        this.recordStorageMode = data.getIntExtra("mode", -1);
                        sendMessage(16, this.recordStorageMode);
                    }
                    if (getIntent().getBooleanExtra("IsPlayActivity", false)) {
                        setResult(1003);
                        finish();
                    }
                    break;
            }
        }
    }


    /**
     * Routes row taps. Rows backed by loaded data open their screens only once that data has
     * arrived; other rows fetch the version or TF card list first when their screen needs it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Returns instead of breaking, but no code follows the switch either way.
            case R.id.btn_bar_back:
                closeActivity();
                return;
            case R.id.lay_rename:
                showRenameDialog();
                break;
            case R.id.lay_share:
                Intent shareDev = new Intent(this, ShareDeviceActivity.class);
                shareDev.putExtra("cameraid", cameraId);
                shareDev.putExtra("uuid", xmSystem.xmFindDevice(cameraId).getmUuid());
                startActivity(shareDev);
                applyEnterTransition();
                break;
            case R.id.lay_view:
                // Passes the device parameter string along with the camera id. Taps before the
                // install angle loads are ignored.
                if (viewSettingsEnabled) {
                    Intent intentDeviceView = new Intent(this, DeviceViewSettingActivity.class);
                    intentDeviceView.putExtra("device_camera_id", cameraId);
                    intentDeviceView.putExtra("device_param", device.getDevInfo().getmDevPara());
                    startActivityForResult(intentDeviceView, 0);
                    applyEnterTransition();
                }
                break;
            case R.id.lay_led_model:
                if (ledSettingsEnabled) {
                    Intent intentDeviceView = new Intent(this, DeviceBrightLightSettingActivity.class);
                    intentDeviceView.putExtra("device_camera_id", cameraId);
                    intentDeviceView.putExtra("version", cameraVersion);
                    startActivityForResult(intentDeviceView, 0);
                    applyEnterTransition();
                }
                break;
            case R.id.lay_remind_voice:
                Intent intentRemind = new Intent(this, DeviceSoundControlActivity.class);
                intentRemind.putExtra("device_camera_id", cameraId);
                // The sound screen is told the isSharedDevice value under its EXTRA_IS_LOCAL key.
                intentRemind.putExtra(DeviceSoundControlActivity.EXTRA_IS_LOCAL, isSharedDevice);
                startActivity(intentRemind);
                applyEnterTransition();
                break;
            case R.id.lay_language_timezone:
                Intent intentLanguageTimeZone = new Intent(this, DeviceTimeZoneWithLnaguageActivity.class);
                intentLanguageTimeZone.putExtra("device_camera_id", cameraId);
                // The language and time zone screen needs the version. Without one, the timeout
                // toast shows and nothing opens.
                if (cameraVersion.equals("")) {
                    ToastHelper.showLongResource(this, R.string.connect_timeout);
                    return;
                } else {
                    intentLanguageTimeZone.putExtra("device_camera_version", cameraVersion);
                }
                startActivity(intentLanguageTimeZone);
                applyEnterTransition();
                break;
            // Refreshes cameraVersion before opening the info screen, and opens it only if the
            // version fetch succeeds.
            case R.id.lay_camera_info:
                showLoading();
                infoManager.xmGetCameraVersion(new OnXmListener<String>() {
                    @Override
                    public void onSuc(String s) {
                        cameraVersion = s;
                        dismissLoading();
                        messageHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Intent intentCameraInfo = new Intent(DeviceSettingActivity.this, DeviceInfoActivity.class);
                                intentCameraInfo.putExtra("device_camera_id", cameraId);
                                startActivity(intentCameraInfo);
                                applyEnterTransition();
                            }
                        });
                    }

                    @Override
                    public void onErr(final XmErrInfo xmErrInfo) {
                        dismissLoading();
                        handleRequestError(xmErrInfo.errId, xmErrInfo.errCode);
                    }
                });

                break;
            case R.id.lay_tf_info:
                // An empty TF card list shows a toast and reveals the ensure label, whose tap
                // leads to the reboot confirmation. A non-empty list opens the TF card screen for
                // a result.
                showLoading();
                infoManager.xmGetTFCard(new OnXmListener<List<XmTFCard>>() {
                    @Override
                    public void onSuc(final List<XmTFCard> listTFCard) {
                        dismissLoading();
                        messageHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listTFCard.size() == 0) {
                                    ToastHelper.showShortResource(DeviceSettingActivity.this, R.string.no_tf_card_was_detected);
                                    TextView textView = (TextView) findViewById(R.id.tv_tf_info_ensure);
                                    textView.setVisibility(View.VISIBLE);
                                } else {
                                    Intent intentTfInfo = new Intent(DeviceSettingActivity.this, DeviceTfInfoActivity.class);
                                    intentTfInfo.putExtra("device_camera_id", cameraId);
                                    startActivityForResult(intentTfInfo, 0);
                                    applyEnterTransition();
                                }
                            }
                        });
                    }

                    @Override
                    public void onErr(final XmErrInfo xmErrInfo) {
                        dismissLoading();
                        handleRequestError(xmErrInfo.errId, xmErrInfo.errCode);
                    }
                });

                break;
            case R.id.lay_delete_dev:
                showDeleteDialog();
                break;

            // Saves and resets the info manager's cached states, then reruns showLoadingState so
            // every row reloads from the camera.
            case R.id.lay_update_dev_info:

                infoManager.xmMemSates();
                infoManager.xmResetCacheStates();
                showLoadingState();

                break;

            case R.id.lay_reboot_dev:
                showRebootDialog();
                break;

            case R.id.lay_stream_psw:

                // Taps are ignored until encryption has loaded. Firmware passing the versionVrTsp
                // comparison first checks the RTSP state in the background; older firmware opens
                // the password screen directly.
                if (encryptionLoaded) {
                    if (VersionCheckUtil.compareFirmwareVersion(VersionCheckUtil.versionVrTsp, cameraVersion)) {
                        checkRtspStateThenSetPsw();
                    } else {
                        Intent intentSetPsw = new Intent(this, DeviceSettindPswActivity.class);
                        Bundle b = new Bundle();
                        b.putSerializable("xmdevice", xmSystem.xmFindDevice(cameraId));
                        intentSetPsw.putExtras(b);
                        startActivityForResult(intentSetPsw, 0);
                        applyEnterTransition();
                    }
                }

                break;
            // Marks the application as being in add-reset mode for this device uuid before opening
            // the reset flow.
            case R.id.lay_add_reset:
                application.setAddResetMode(true);
                application.setResetDeviceUuid(device.getDevInfo().getmUuid());
                Intent intent = new Intent(this, ResetDeviceActivity.class);
                startActivity(intent);
                applyEnterTransition();
                break;
            case R.id.lay_device_setApPsw:
                Intent intent1 = new Intent(this, DeviceApSettingActivity.class);
                intent1.putExtra("device_camera_id", cameraId);
                startActivity(intent1);
                applyEnterTransition();
                break;
            // Record time settings need a TF card. Without one, a toast shows and the ensure label
            // becomes visible.
            case R.id.lay_record_time:
                showLoading();
                infoManager.xmGetTFCard(new OnXmListener<List<XmTFCard>>() {

                    @Override
                    public void onSuc(List<XmTFCard> xmTFCardList) {
                        dismissLoading();
                        if (xmTFCardList.size() == 0) {
                            ToastHelper.showShortResource(DeviceSettingActivity.this, R.string.start_record_time_failed);
                            TextView textView = (TextView) findViewById(R.id.tv_record_time_ensure);
                            textView.setVisibility(View.VISIBLE);
                        } else {
                            Intent i = new Intent(DeviceSettingActivity.this, DeviceRecordTimeSettingActivity.class);
                            i.putExtra("device_camera_id", cameraId);
                            startActivity(i);
                            applyEnterTransition();
                        }
                    }

                    @Override
                    public void onErr(XmErrInfo xmErrInfo) {
                        dismissLoading();
                        handleRequestError(xmErrInfo.errId, xmErrInfo.errCode);
                        ToastHelper.showLongResource(DeviceSettingActivity.this, R.string.connect_timeout);
                    }
                });
                break;
            // Both ensure labels lead to the reboot confirmation.
            case R.id.tv_record_time_ensure:
            case R.id.tv_tf_info_ensure:
                showRebootConfirm();
                break;
            // Fetches the TF card list and then the version before picking an alarm screen. Either
            // failure dismisses loading and shows the timeout toast, so no screen opens.
            case R.id.lay_alarm_switch:
                showLoading();
                infoManager.xmGetTFCard(new OnXmListener<List<XmTFCard>>() {

                    @Override
                    public void onSuc(final List<XmTFCard> xmTFCardList) {
                        infoManager.xmGetCameraVersion(new OnXmListener<String>() {
                            @Override
                            public void onSuc(String s) {
                                dismissLoading();
                                // Branch order: low-power devices, then PIR cameras with
                                // combined-alarm firmware, then firmware meeting
                                // Version_MinCloudIPCVersion6, and last the TF card check.
                                if (device.getDevInfo().isLowPowerDevice()) {
                                    final int camId = device.getDevInfo().getmCameraId();
                                    CameraIdParams cameraIdParams = new CameraIdParams(camId);
                                    BizActivityUtil.startLowpowerAlarmSetting(hostActivity, cameraIdParams,
                                            new BaseActivity.ActivityResultListener() {
                                                @Override
                                                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                                    // Only results equal to the ordinal of
                                                    // RESULT_SETTING_COMBINE_ALARM update the row. An
                                                    // "isOpen" of true shows the PIR label, and anything
                                                    // else shows the closed label.
                                                    if (resultCode == EnumResult.RESULT_SETTING_COMBINE_ALARM.ordinal()) {
                                                        if (data != null) {
                                                            boolean isCloseType = data.getBooleanExtra("isOpen", false);
                                                            alarmLayout.removeAllViews();
                                                            alarmLayout.addView(alarmText);
                                                            if (isCloseType)
                                                                alarmText.setText(R.string.alarm_type_pir);
                                                            else
                                                                alarmText.setText(R.string.alarm_close);
                                                        }
                                                    }
                                                }
                                            }
                                    );
                                    return;
                                }
                                // PIR cameras whose firmware supports combined alarms get the
                                // combined screen, with the same isOpen handling but the combined
                                // label.
                                boolean hasPir = xmSystem.xmCheckFeature(XmFeatureAction.Feature_PIR, cameraId);

                                boolean isValid = VersionCheckUtil.isCallCombineAlarmSupported(VersionCheckUtil.versionCallCombineAlarm, s);

                                if (hasPir && isValid) {
                                    CameraIdParams cameraIdParams = new CameraIdParams(cameraId);
                                    BizActivityUtil.startCombineAlarmSetting(hostActivity, cameraIdParams,
                                            new BaseActivity.ActivityResultListener() {
                                                @Override
                                                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                                    if (resultCode == EnumResult.RESULT_SETTING_COMBINE_ALARM.ordinal()) {
                                                        if (data != null) {
                                                            boolean isCloseType = data.getBooleanExtra("isOpen", false);
                                                            alarmLayout.removeAllViews();
                                                            alarmLayout.addView(alarmText);
                                                            if (isCloseType)
                                                                alarmText.setText(R.string.alarm_combine);
                                                            else
                                                                alarmText.setText(R.string.alarm_close);
                                                        }
                                                    }
                                                }
                                            }
                                    );
                                    return;
                                }
                                // Firmware meeting Version_MinCloudIPCVersion6 opens the alarm
                                // type screen without needing a TF card.
                                if (infoManager.xmIsValidVersionFeature(XmVersionFeature.Version_MinCloudIPCVersion6, s)) {
                                    Intent intent = new Intent(DeviceSettingActivity.this, DeviceAlarmTypeSettingActivity.class);
                                    intent.putExtra("device_camera_id", cameraId);
                                    startActivityForResult(intent, 0);
                                    applyEnterTransition();
                                    return;
                                }


                                // Remaining firmware needs at least one TF card before the alarm
                                // type screen opens; its result comes back as result code 3.
                                if (xmTFCardList.size() == 0) {
                                    ToastHelper.showShortResource(DeviceSettingActivity.this, R.string.start_alert_failed);

                                } else {
                                    Intent intent = new Intent(DeviceSettingActivity.this, DeviceAlarmTypeSettingActivity.class);
                                    intent.putExtra("device_camera_id", cameraId);
                                    startActivityForResult(intent, 0);
                                    applyEnterTransition();
                                }
                            }

                            @Override
                            public void onErr(XmErrInfo xmErrInfo) {
                                xmErrInfo.toString();
                                dismissLoading();
                                ToastHelper.showShortResource(DeviceSettingActivity.this, R.string.connect_timeout);
                            }
                        });
                    }

                    // A failed TF card query ends the flow here, before the version fetch or any
                    // branch choice.
                    @Override
                    public void onErr(XmErrInfo xmErrInfo) {
                        xmErrInfo.toString();
                        dismissLoading();
                        handleRequestError(xmErrInfo.errId, xmErrInfo.errCode);
                        ToastHelper.showLongResource(DeviceSettingActivity.this, R.string.connect_timeout);
                    }
                });
                break;
            case R.id.lay_cloud:

                openCloudSettings();

                break;
            case R.id.lay_record_storagelocation:
                openRecordStorageSettings();
                break;
        }
    }


    /**
     * Bus listener registered in onCreate. Both handlers run on the main thread and act only on
     * their expected type string.
     */
    public class BusSubscriber extends EventSubscriber {
        /**
         * Shows the outcome of an upgrade that startUpgrade requested.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(UpgradeResultEvent event){
            if(event.getType().equals("com.pelrelio.camera.upgrade_result")){
                if(event.isSuccess()){
                    ToastHelper.showShortResource(DeviceSettingActivity.this, R.string.upgrade_success);
                }else{
                    ToastHelper.showShortResource(DeviceSettingActivity.this, R.string.upgrade_failure);
                }
            }
        }

        /**
         * A successful wired-connection change closes this screen.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(WiredChangeEvent event){
            if(event.getType().equals("com.pelrelio.add.changewired.suc")){
                closeActivity();
            }
        }
    }

    /**
     * Refetches the version and applies the state for a feature code: 0 both rows, 1 PTZ tracking,
     * 2 stream password. Code 1 first checks the PTZ tracking feature and hides the row without a
     * fetch when it is absent.
     */
    public final void checkPtzTrackSupport(final int which) {
        if (device == null) {
            return;
        }
        // Example: a retry tap on the PTZ icon for a camera without Feature_PTZTrack hides the row
        // at once, with no loading indicator and no request.
        if (which == 1 && !xmSystem.xmCheckFeature(XmFeatureAction.Feature_PTZTrack, cameraId)) {
            setPtzTrackVisible(false);
            return;
        }
        showLoading();
        infoManager.xmGetCameraVersion(new OnXmListener<String>() {
            @Override
            public void onSuc(final String version) {
                dismissLoading();
                cameraVersion = version;
                // Applied on uiHandler because applyFeatureState changes view visibility.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        applyFeatureState(version, which);
                    }
                });
            }

            @Override
            public void onErr(XmErrInfo errInfo) {
                dismissLoading();
                handleRequestError(errInfo.errId, errInfo.errCode);
            }
        });
    }

    /**
     * Sets needBrightness and hides the rows the device cannot use. It must run before
     * loadAllStates reads the flag.
     */
    public final void initLedState() {

        // Without the brightness feature the light mode row and its separator are hidden, and
        // needBrightness stays false.
        if (!xmSystem.xmCheckFeature(XmFeatureAction.Feature_brightness, cameraId)) {
            RelativeLayout relBrightness = (RelativeLayout) findViewById(R.id.lay_led_model);
            FrameLayout  sepaBrightness = (FrameLayout) findViewById(R.id.seprate_ledmodel);
            relBrightness.setVisibility(View.GONE);
            sepaBrightness.setVisibility(View.GONE);
        } else {
            needBrightness = true;
        }

        // Low-power devices never load brightness, even with the feature, and hide the breath
        // light row.
        if (device.getDevInfo().isLowPowerDevice()) {
            needBrightness = false;
            FrameLayout  vLayoutSepBreathLed = (FrameLayout) findViewById(R.id.seprate_breth_led);
            RelativeLayout vLayoutBreathSwitch = (RelativeLayout) findViewById(R.id.lay_dev_breath_switch);
            vLayoutSepBreathLed.setVisibility(View.GONE);
            vLayoutBreathSwitch.setVisibility(View.GONE);
        }

        Logger2.debug("AAAAA", "======isNeedGetBrightNess===== :" + needBrightness);
    }

    /**
     * Chooses the firmware row: the upgrading text while an upgrade runs, the update icon when a
     * version is available, and the latest-firmware text otherwise. A null device leaves the row
     * unchanged.
     */
    public final void refreshFirmwareView() {
        if (device != null) {
            device.getmHaveVersion();
            if (StringUtils.isNotEmpty(device.getmHaveVersion())) {
                device.isUpgrading();
                if (device.isUpgrading()) {
                    devVersionLayout.removeAllViews();
                    devVersionLayout.addView(upgradingText);
                    // A long toast warns when the running upgrade has passed
                    // isUpgradeTimeOverThree; each observer refresh during that time can show it
                    // again.
                    if (device.isUpgradeTimeOverThree()) {
                        ToastHelper.showLongResource(this, R.string.device_upgrading_tip2);
                    }
                } else {
                    devVersionLayout.removeAllViews();
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.RIGHT;
                    devVersionLayout.addView(updateIcon, params);
                }
            } else {
                devVersionLayout.removeAllViews();
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                devVersionLayout.addView(latestFirmwareText, params);
            }
            // Cleared after the first automatic start. Otherwise each later monitor notification,
            // which calls this method again, would start another upgrade.
            if (fromUpgrade) {
                startUpgrade();
                fromUpgrade = false;
            }
        }
    }

    /**
     * Removes an owner type 3 camera from the local monitor. Message 10 then deletes its cached
     * snapshot and leaves the screen. Nothing happens when the monitor cannot be edited.
     */
    public final void removeLocalDevice() {
        DeviceManager2 monitor = deviceMonitor;
        if (monitor instanceof EditableDeviceManager) {
            // The observer is detached first, so the removal cannot clear device before message 10 runs.
            monitor.deleteObserver(obs);
            ((EditableDeviceManager) monitor).removeDevice(cameraId);
            sendMessage(10, null);
        }
    }

    /**
     * Applies query results to the views on the handler's thread. Each message code has its own
     * case, and message 14 turns a failed load into a retry icon.
     */
    public static class DeviceSettingHandler extends WeakHandler<DeviceSettingActivity> {
        public DeviceSettingHandler(DeviceSettingActivity o) {
            super(o);
        }

        @Override
        public void onHandled(final DeviceSettingActivity ac, Message msg) {
            super.onHandled(ac, msg);
            // Fetched once per message for the version-feature checks in the angle and alarm
            // cases.
            IXmInfoManager infoManager1 = XmSystemImpl.getInstance().xmGetInfoManager(ac.device.getDevInfo().getmCameraId());
            switch (msg.what) {
                case 1:
                    ac.deviceNameText.setText(msg.obj.toString());
                    break;
                // Shows the view arrow, makes the row tappable and turns the install angle into a
                // label. The labels chosen depend on devType; unlisted device types keep the
                // previous text.
                case 3: {
                    ac.viewNextIcon.setVisibility(View.VISIBLE);
                    ac.viewLayout.removeAllViews();
                    ac.viewLayout.addView(ac.viewOrientationText);
                    ac.viewRow.setClickable(true);
                    ac.device.getDevInfo().getmDevType();
                    int devType = ac.device.getDevInfo().getmDevType();
                    // Type -1: 90 is top, 270 bottom, 180 wall reverse, and 0 or any other angle
                    // wall straight.
                    if (devType == -1) {
                        switch ((int) msg.obj) {
                            case 90:
                                ac.viewOrientationText.setText(ac.getResources().getString(R.string.top));
                                break;
                            case 270:
                                ac.viewOrientationText.setText(ac.getResources().getString(R.string.bottom));
                                break;
                            case 0:
                                ac.viewOrientationText.setText(ac.getResources().getString(R.string.wall_straight));
                                break;
                            case 180:
                                ac.viewOrientationText.setText(ac.getResources().getString(R.string.wall_reverse));
                                break;
                            default:
                                ac.viewOrientationText.setText(ac.getResources().getString(R.string.wall_straight));
                                break;
                        }
                    } else if (devType == 0) {
                        // Type 0 has no straight or reverse wording: anything other than 90 or 270
                        // shows the plain wall label.
                        switch ((int) msg.obj) {
                            case 90:
                                ac.viewOrientationText.setText(ac.getResources().getString(R.string.top));
                                break;
                            case 270:
                                ac.viewOrientationText.setText(ac.getResources().getString(R.string.bottom));
                                break;
                            default:
                                ac.viewOrientationText.setText(ac.getResources().getString(R.string.wall));
                                break;
                        }
                    } else if (devType == 1) {
                        // Type 1 uses straight and reverse only when the version meets
                        // Version_PTZGuardAndAp and the device parameter lacks "XD". Otherwise it
                        // shows plain wall, and with no version known the text is left as it was.
                        switch ((int) msg.obj) {
                            case 90:
                                ac.viewOrientationText.setText(ac.getResources().getString(R.string.top));
                                break;
                            case 270:
                                ac.viewOrientationText.setText(ac.getResources().getString(R.string.bottom));
                                break;
                            case 0:
                                if (StringUtils.isNotEmpty(ac.cameraVersion)) {
                                    if (infoManager1.xmIsValidVersionFeature(
                                            XmVersionFeature.Version_PTZGuardAndAp, ac.cameraVersion)
                                            && ac.device.getDevInfo().getmDevPara().indexOf("XD") == -1
                                            ){
                                        ac.viewOrientationText.setText(ac.getResources().getString(R.string.wall_straight));
                                    }else{
                                        ac.viewOrientationText.setText(ac.getResources().getString(R.string.wall));
                                    }
                                }
                                break;
                            case 180:
                                if (StringUtils.isNotEmpty(ac.cameraVersion)) {
                                    if (infoManager1.xmIsValidVersionFeature(
                                            XmVersionFeature.Version_PTZGuardAndAp, ac.cameraVersion)
                                            && ac.device.getDevInfo().getmDevPara().indexOf("XD") == -1
                                            ){
                                        ac.viewOrientationText.setText(ac.getResources().getString(R.string.wall_reverse));
                                    }else{
                                        ac.viewOrientationText.setText(ac.getResources().getString(R.string.wall));
                                    }
                                }
                                break;
                            default:
                                if (StringUtils.isNotEmpty(ac.cameraVersion)) {
                                    if (infoManager1.xmIsValidVersionFeature(
                                            XmVersionFeature.Version_PTZGuardAndAp, ac.cameraVersion)
                                            && ac.device.getDevInfo().getmDevPara().indexOf("XD") == -1
                                            ){
                                        ac.viewOrientationText.setText(ac.getResources().getString(R.string.wall_straight));
                                    }else{
                                        ac.viewOrientationText.setText(ac.getResources().getString(R.string.wall));
                                    }
                                }
                                break;
                        }
                    } else if (devType == 2) {
                        // Type 2 maps 90 to wall reverse and 270, 0 or any other angle to wall
                        // straight.
                        switch ((int) msg.obj) {
                            case 90:
                                ac.viewOrientationText.setText(ac.getResources().getString(R.string.wall_reverse));
                                break;
                            case 270:
                                ac.viewOrientationText.setText(ac.getResources().getString(R.string.wall_straight));
                                break;
                            default:
                                ac.viewOrientationText.setText(ac.getResources().getString(R.string.wall_straight));
                                break;
                        }
                    } else if (devType == 3) {
                        // Type 3 with a known version lacking Version_PTZGuardAndAp always shows
                        // plain wall. Otherwise 0 is straight and every other angle reverse,
                        // including while no version is known.
                        if (StringUtils.isNotEmpty(ac.cameraVersion)
                                && !infoManager1.xmIsValidVersionFeature(XmVersionFeature.Version_PTZGuardAndAp, ac.cameraVersion)) {
                            ac.viewOrientationText.setText(ac.getResources().getString(R.string.wall));
                        } else {
                            switch ((int) msg.obj) {
                                case 0:
                                    ac.viewOrientationText.setText(ac.getResources().getString(R.string.wall_straight));
                                    break;
                                case 180:
                                    ac.viewOrientationText.setText(ac.getResources().getString(R.string.wall_reverse));
                                    break;
                                default:
                                    ac.viewOrientationText.setText(ac.getResources().getString(R.string.wall_reverse));
                                    break;
                            }
                        }
                    } else if (devType == 11) {
                        // Type 11: 180 is wall reverse, and all other angles wall straight.
                        switch ((int) msg.obj) {
                            case 0:
                                ac.viewOrientationText.setText(ac.getResources().getString(R.string.wall_straight));
                                break;
                            case 180:
                                ac.viewOrientationText.setText(ac.getResources().getString(R.string.wall_reverse));
                                break;
                            default:
                                ac.viewOrientationText.setText(ac.getResources().getString(R.string.wall_straight));
                                break;
                        }
                    }
                }
                break;
                // Modes 0 to 3 map to manual, auto, infrared and timer. Any other value leaves the
                // row content as it was but still makes the row tappable.
                case 4: {
                    ac.ledNextIcon.setVisibility(View.VISIBLE);
                    switch ((int) msg.obj) {
                        case 0:
                            ac.ledModelLayout.removeAllViews();
                            ac.ledModelLayout.addView(ac.ledModeText);
                            ac.ledModeText.setText(ac.getResources().getString(R.string.manual));
                            break;

                        case 1:
                            ac.ledModelLayout.removeAllViews();
                            ac.ledModelLayout.addView(ac.ledModeText);
                            ac.ledModeText.setText(ac.getResources().getString(R.string.auto));
                            break;
                        case 2:
                            ac.ledModelLayout.removeAllViews();
                            ac.ledModelLayout.addView(ac.ledModeText);
                            ac.ledModeText.setText(ac.getResources().getString(R.string.infrared));
                            break;
                        case 3:
                            ac.ledModelLayout.removeAllViews();
                            ac.ledModelLayout.addView(ac.ledModeText);
                            ac.ledModeText.setText(ac.getResources().getString(R.string.timer));
                            break;

                    }
                    ac.ledModelRow.setClickable(true);
                }
                break;
                // Replaces the obtaining text with the breath light switch, set to the loaded
                // state.
                case 5:
                    ac.breathLightLayout.removeAllViews();
                    ac.breathLightLayout.addView(ac.breathLightSwitch);
                    ac.breathLightSwitch.setState((Boolean) msg.obj);
                    break;
                // Draws the alarm row in one of three formats. PIR cameras with combined-alarm
                // firmware show combined or closed; firmware meeting Version_PTZGuardAndAp builds
                // a label from the mode array; older firmware maps the single state.
                case 7: {

                    boolean hasPir = ac.xmSystem.xmCheckFeature(XmFeatureAction.Feature_PIR, ac.cameraId);
                    boolean combineSupported = VersionCheckUtil.isCallCombineAlarmSupported(VersionCheckUtil.versionCallCombineAlarm, ac.cameraVersion);
                    // This branch returns early, so it makes the row tappable itself.
                    if (hasPir && combineSupported) {
                        XmCombineAlarmInfo combineAlarm = new XmCombineAlarmInfo((XmAlarmInfo) msg.obj);
                        ac.alarmSwitchRow.setClickable(true);
                        ac.alarmLayout.removeAllViews();
                        ac.alarmLayout.addView(ac.alarmText);
                        if (combineAlarm.isPush()) {
                            ac.alarmText.setText(R.string.alarm_combine);
                        } else {
                            ac.alarmText.setText(R.string.alarm_close);
                        }
                        return;
                    }
                    // Example, with the fire feature: modes {1,0,0,2} give "normal&fire". Modes
                    // {1,2,0,0} give PIR, because mode 1 replaces the normal label. All-zero modes
                    // give the closed label.
                    if (infoManager1.xmIsValidVersionFeature(XmVersionFeature.Version_PTZGuardAndAp, ac.cameraVersion)
                            && ((XmAlarmInfo) msg.obj).getMode() != null) {
                        String type;
                        // Modes 1 and 2 in each slot count as enabled, and any other value counts
                        // as off.
                        if (((XmAlarmInfo) msg.obj).getMode()[0] != 1 && ((XmAlarmInfo) msg.obj).getMode()[0] != 2) {
                            type = "";
                        } else {
                            type = ac.getResources().getString(R.string.alarm_type_normal);
                        }

                        if (((XmAlarmInfo) msg.obj).getMode()[1] == 1 || ((XmAlarmInfo) msg.obj).getMode()[1] == 2) {
                            type = ac.getResources().getString(R.string.alarm_type_pir);
                        }

                        // The fire label is appended only when the camera has the FireSmart
                        // feature, and it stands alone when no other type is on.
                        if (ac.xmSystem.xmCheckFeature(XmFeatureAction.Feature_FireSmart, ac.cameraId)
                                && (((XmAlarmInfo) msg.obj).getMode()[3] == 1 || ((XmAlarmInfo) msg.obj).getMode()[3] == 2)) {
                            if (type.equals("")) {
                                type = ac.getResources().getString(R.string.alarm_type_fire);
                            } else {
                                type += "&" + ac.getResources().getString(R.string.alarm_type_fire);
                            }
                        }

                        String text = type.equals("") ? ac.getResources().getString(R.string.alarm_close) : type;

                        ac.alarmLayout.removeAllViews();
                        ac.alarmLayout.addView(ac.alarmText);
                        ac.alarmText.setText(text);
                    } else {
                        // Older firmware reports one state: 0 closed, 1 normal, 2 PIR. Other
                        // states leave the row as it was, though it still becomes tappable.
                        int alarmType = ((XmAlarmInfo) msg.obj).getState();
                        switch (alarmType) {
                            case 0:
                                ac.alarmLayout.removeAllViews();
                                ac.alarmLayout.addView(ac.alarmText);
                                ac.alarmText.setText(ac.getResources().getString(R.string.alarm_close));
                                break;
                            case 1:
                                ac.alarmLayout.removeAllViews();
                                ac.alarmLayout.addView(ac.alarmText);
                                ac.alarmText.setText(ac.getResources().getString(R.string.alarm_type_normal));
                                break;
                            case 2:
                                ac.alarmLayout.removeAllViews();
                                ac.alarmLayout.addView(ac.alarmText);
                                ac.alarmText.setText(ac.getResources().getString(R.string.alarm_type_pir));
                                break;
                        }
                    }

                    ac.alarmSwitchRow.setClickable(true);
                }
                break;
                // Encryption levels 0 and 1 both show the default label, and 2 shows custom. Any
                // level makes the row tappable.
                case 8: {
                    ac.setPswLayout.removeAllViews();
                    ac.setPswLayout.addView(ac.setPswText);
                    switch ((int) msg.obj) {
                        case 0:
                        case 1:
                            ac.setPswText.setText(ac.getResources().getString(R.string.default_encryption));
                            break;
                        case 2:
                            ac.setPswText.setText(ac.getResources().getString(R.string.custome_encryption));
                            break;
                    }
                    ac.streamPswRow.setClickable(true);
                }
                break;
                // Puts the PTZ tracking switch in place of the loading text, set to the loaded
                // state.
                case 9:
                    ac.shakeTraceLayout.removeAllViews();
                    ac.shakeTraceLayout.addView(ac.ptzTrackSwitch);
                    ac.ptzTrackSwitch.setState((Boolean) msg.obj);
                    break;
                // Sent after a local removal: deletes the camera's cached snapshot file and leaves
                // the screen.
                case 10: {
                    ac.deleteCachedSnapshot();
                    ac.onBackPressed();
                }
                break;
                // Restores the update icon in the firmware row.
                case 13: {

                    ac.devVersionLayout.removeAllViews();
                    ac.devVersionLayout.addView(ac.updateIcon);
                }
                break;

                // Puts a retry icon in the row whose load failed. Sub-codes: 100 view, 101 breath
                // light, 102 light mode, 103 alarm, 104 encryption, 105 PTZ tracking, 106 record
                // storage.
                case 14:
                    switch ((int) msg.obj) {
                        // Hides the view arrow so the retry icon is the only item shown in that
                        // row.
                        case 100:
                            ac.viewNextIcon.setVisibility(View.INVISIBLE);
                            ac.viewLayout.removeAllViews();
                            ac.viewLayout.addView(ac.installStateIcon);
                            ac.installStateIcon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ac.loadInstallState();
                                }
                            });
                            break;
                        case 101:
                            ac.breathLightLayout.removeAllViews();
                            ac.breathLightLayout.addView(ac.breathLightIcon);
                            ac.breathLightIcon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ac.loadBreathLightState();
                                }
                            });
                            break;
                        case 102:
                            ac.ledNextIcon.setVisibility(View.INVISIBLE);
                            ac.ledModelLayout.removeAllViews();
                            ac.ledModelLayout.addView(ac.brightnessIcon);
                            ac.brightnessIcon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Without a version, the retry first fetches one through
                                    // requestVersionThenApply; otherwise it reloads the light mode
                                    // directly. The alarm retry below works the same way.
                                    if (ac.cameraVersion.equals("")) {
                                        ac.requestVersionThenApply(0);
                                    } else {
                                        ac.loadBrightness();
                                    }
                                }
                            });
                            break;
                        case 103:
                            ac.alarmLayout.removeAllViews();
                            ac.alarmLayout.addView(ac.alarmIcon);
                            ac.alarmIcon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (ac.cameraVersion.equals("")) {
                                        ac.requestVersionThenApply(1);
                                    } else {
                                        ac.loadAlarmState();
                                    }
                                }
                            });
                            // The alarm row stays disabled until a retry succeeds.
                            ac.alarmSwitchRow.setClickable(false);
                            break;
                        // The encryption retry goes through checkPtzTrackSupport with code 2,
                        // which refetches the version before deciding whether to show the row and
                        // load encryption.
                        case 104:
                            ac.setPswLayout.removeAllViews();
                            ac.setPswLayout.addView(ac.encryptionIcon);
                            ac.encryptionIcon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ac.checkPtzTrackSupport(2);
                                }
                            });
                            break;
                        // The PTZ retry uses code 1, which also rechecks the PTZ tracking feature.
                        case 105:
                            ac.shakeTraceLayout.removeAllViews();
                            ac.shakeTraceLayout.addView(ac.ptzIcon);
                            ac.ptzIcon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ac.checkPtzTrackSupport(1);
                                }
                            });
                            break;
                        case 106:
                            ac.recordStorageLayout.removeAllViews();
                            ac.recordStorageLayout.addView(ac.recordStorageIcon);
                            ac.recordStorageIcon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ac.checkPtzTrackSupport(3);
                                }
                            });
                            return;
                    }
                    break;
                // Alarm type codes returned by the alarm type screen: 0 closed, 1 normal, 2 PIR,
                // 10 fire, 11 normal and fire, 12 PIR and fire. Other codes leave the row
                // unchanged.
                case 15:
                    Objects.toString(msg.obj);
                    switch ((int) msg.obj) {
                        case 0:
                            ac.alarmLayout.removeAllViews();
                            ac.alarmLayout.addView(ac.alarmText);
                            ac.alarmText.setText(ac.getResources().getString(R.string.alarm_close));
                            break;
                        case 1:
                            ac.alarmLayout.removeAllViews();
                            ac.alarmLayout.addView(ac.alarmText);
                            ac.alarmText.setText(ac.getResources().getString(R.string.alarm_type_normal));
                            break;
                        case 2:
                            ac.alarmLayout.removeAllViews();
                            ac.alarmLayout.addView(ac.alarmText);
                            ac.alarmText.setText(ac.getResources().getString(R.string.alarm_type_pir));
                            break;
                        case 10:
                            ac.alarmLayout.removeAllViews();
                            ac.alarmLayout.addView(ac.alarmText);
                            ac.alarmText.setText(ac.getResources().getString(R.string.alarm_type_fire));
                            break;
                        case 11:
                            ac.alarmLayout.removeAllViews();
                            ac.alarmLayout.addView(ac.alarmText);
                            ac.alarmText.setText(ac.getResources().getString(R.string.alarm_type_normal) + "&" + ac.getResources().getString(R.string.alarm_type_fire));
                            break;
                        case 12:
                            ac.alarmLayout.removeAllViews();
                            ac.alarmLayout.addView(ac.alarmText);
                            ac.alarmText.setText(ac.getResources().getString(R.string.alarm_type_pir) + "&" + ac.getResources().getString(R.string.alarm_type_fire));
                            break;
                    }
                    break;

                // Storage modes: 0 TF card, 1 cloud, 3 both as "TF/cloud". Any other value,
                // including the -1 fallback from onActivityResult, shows TF card.
                case 16:
                    ac.recordStorageLayout.removeAllViews();
                    ac.recordStorageLayout.addView(ac.recordStorageText);
                    if ((int) msg.obj == 0) {
                        ac.recordStorageText.setText(R.string.dev_record_storagelocation_tf);
                    } else if ((int) msg.obj == 1) {
                        ac.recordStorageText.setText(R.string.dev_record_storagelocation_cloud);
                    } else if ((int) msg.obj == 3) {
                        String text = ac.getResources().getString(R.string.dev_record_storagelocation_tf);
                        text = text + "/" + ac.getResources().getString(R.string.dev_record_storagelocation_cloud);
                        ac.recordStorageText.setText(text);
                    } else {
                        ac.recordStorageText.setText(R.string.dev_record_storagelocation_tf);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sets isSharedDevice and the rows that depend only on device type. Owner type 3 hides
     * sharing, alarm, update, cloud, rename, delete and RTSP rows; low-power devices hide sharing;
     * other devices hide the AP and record time rows until version checks decide.
     */
    public final void applyDeviceTypeVisibility() {
        if (device.getDevInfo() == null)
            return;

        // Sets isSharedDevice, which later visibility helpers read.
        if (device.getDevInfo().getmOwnerType() == 3) {
            isSharedDevice = true;
            /*
            share
             */
            RelativeLayout relShare = (RelativeLayout) findViewById(R.id.lay_share);
            relShare.setVisibility(View.GONE);
            FrameLayout seprate_share = (FrameLayout) findViewById(R.id.seprate_share);
            seprate_share.setVisibility(View.GONE);

            RelativeLayout relAlarm = (RelativeLayout) findViewById(R.id.lay_alarm_switch);
            relAlarm.setVisibility(View.GONE);
            FrameLayout sepAlarm = (FrameLayout) findViewById(R.id.sep_alarm);
            sepAlarm.setVisibility(View.GONE);

            FrameLayout seprate_voice = (FrameLayout) findViewById(R.id.sep_voice);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) seprate_voice.getLayoutParams();
            // Hiding the rows above removes spacing, so the voice separator gets a top margin
            // computed from 20 dp.
            layoutParams.topMargin = DataConvertUtils.applyPixels(this, DataConvertUtils.dpToPx(this, 20f));
            seprate_voice.setLayoutParams(layoutParams);

            RelativeLayout relAddReset = (RelativeLayout) findViewById(R.id.lay_add_reset);
            relAddReset.setVisibility(View.GONE);

            FrameLayout seprate_addreset = (FrameLayout) findViewById(R.id.seprator_addreset);
            seprate_addreset.setVisibility(View.GONE);

            RelativeLayout lay_device_update = (RelativeLayout) findViewById(R.id.lay_device_update);
            lay_device_update.setVisibility(View.GONE);

            FrameLayout sepUpdate = (FrameLayout) findViewById(R.id.sep_update);
            sepUpdate.setVisibility(View.GONE);

            FrameLayout sepCloud = (FrameLayout) findViewById(R.id.sep_cloud);
            sepCloud.setVisibility(View.GONE);

            setStreamPswVisible(false);

            RelativeLayout lay_rename = (RelativeLayout) findViewById(R.id.lay_rename);
            FrameLayout sep_rename = (FrameLayout) findViewById(R.id.fl_rename);
            lay_rename.setVisibility(View.GONE);
            sep_rename.setVisibility(View.GONE);

            LinearLayout vLayoutRtsp = (LinearLayout) findViewById(R.id.vLayoutRtsp);
            FrameLayout vRtspBottom = (FrameLayout) findViewById(R.id.vRtspBottom);
            vLayoutRtsp.setVisibility(View.GONE);
            vRtspBottom.setVisibility(View.GONE);

            FrameLayout seperate_view = (FrameLayout) findViewById(R.id.seperate_view);
            seperate_view.setVisibility(View.GONE);

            RelativeLayout lay_cloud = (RelativeLayout) findViewById(R.id.lay_cloud);
            FrameLayout fl_cloud = (FrameLayout) findViewById(R.id.fl_cloud);
            lay_cloud.setVisibility(View.GONE);
            fl_cloud.setVisibility(View.GONE);


            // Owner type 3 shows the AP password and record time rows outright.
            // updateRecordTimeVisibility can still hide the record time row later, because it does
            // not check isSharedDevice.
            RelativeLayout lay_device_setApPsw = (RelativeLayout) findViewById(R.id.lay_device_setApPsw);
            FrameLayout sep_setap = (FrameLayout) findViewById(R.id.sep_setap);
            lay_device_setApPsw.setVisibility(View.VISIBLE);
            sep_setap.setVisibility(View.VISIBLE);


            RelativeLayout lay_update_dev_info = (RelativeLayout) findViewById(R.id.lay_update_dev_info);
            FrameLayout fl_update_dev_info = (FrameLayout) findViewById(R.id.fl_update_dev_info);
            lay_update_dev_info.setVisibility(View.GONE);
            fl_update_dev_info.setVisibility(View.GONE);

            RelativeLayout lay_delete_dev = (RelativeLayout) findViewById(R.id.lay_delete_dev);
            FrameLayout fl_delete_dev = (FrameLayout) findViewById(R.id.fl_delete_dev);
            lay_delete_dev.setVisibility(View.GONE);
            fl_delete_dev.setVisibility(View.GONE);

            LinearLayout lay_record_time = (LinearLayout) findViewById(R.id.lay_record_time);
            FrameLayout sep_line_record = (FrameLayout) findViewById(R.id.sep_line_record);
            lay_record_time.setVisibility(View.VISIBLE);
            sep_line_record.setVisibility(View.VISIBLE);

        } else if (device.getDevInfo().isLowPowerDevice()) {
            // Low-power devices keep every other row at its layout default here; initViews and
            // initLedState hide their other rows.
            RelativeLayout relShare = (RelativeLayout) findViewById(R.id.lay_share);
            relShare.setVisibility(View.GONE);
            FrameLayout seprate_share = (FrameLayout) findViewById(R.id.seprate_share);
            seprate_share.setVisibility(View.GONE);
        }else{
            // Hidden for now; updateSetApVisibility and updateRecordTimeVisibility may show these
            // rows once the version is known.
            RelativeLayout lay_device_setApPsw = (RelativeLayout) findViewById(R.id.lay_device_setApPsw);
            FrameLayout sep_setap = (FrameLayout) findViewById(R.id.sep_setap);
            lay_device_setApPsw.setVisibility(View.GONE);
            sep_setap.setVisibility(View.GONE);



            LinearLayout lay_record_time = (LinearLayout) findViewById(R.id.lay_record_time);
            FrameLayout sep_line_record = (FrameLayout) findViewById(R.id.sep_line_record);
            lay_record_time.setVisibility(View.GONE);
            sep_line_record.setVisibility(View.GONE);

        }



    }

    /**
     * For devices that are not shared, the AP password row shows only when the phone's Wi-Fi SSID
     * starts with "IPC365_AP-" and the version meets Version_PTZGuardAndAp. Shared devices keep
     * the row as applyDeviceTypeVisibility left it.
     */
    public final void updateSetApVisibility() {
        if (!isSharedDevice) {
            final RelativeLayout lay_device_setApPsw = (RelativeLayout) findViewById(R.id.lay_device_setApPsw);
            final FrameLayout sep_setap = (FrameLayout) findViewById(R.id.sep_setap);
            // Hidden at once and shown later by a posted runnable, so the row never flashes
            // visible while the check runs.
            lay_device_setApPsw.setVisibility(View.GONE);
            sep_setap.setVisibility(View.GONE);
            NetUtil netUtil = new NetUtil(this);
            final boolean isAp = netUtil.getSsid().startsWith("IPC365_AP-");
            if (isAp && xmSystem.xmGetInfoManager(cameraId).xmIsValidVersionFeature(XmVersionFeature.Version_PTZGuardAndAp, cameraVersion)) {
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        lay_device_setApPsw.setVisibility(View.VISIBLE);
                        sep_setap.setVisibility(View.VISIBLE);
                    }
                });
            }
        }

    }

    /**
     * Hides the record time row, then posts the final choice. It stays hidden for low-power
     * devices and shows only when the version meets Version_PTZGuardAndAp.
     */
    public final void updateRecordTimeVisibility() {

        final LinearLayout lay_record_time = (LinearLayout) findViewById(R.id.lay_record_time);
        final FrameLayout sep_line_record = (FrameLayout) findViewById(R.id.sep_line_record);
        lay_record_time.setVisibility(View.GONE);
        sep_line_record.setVisibility(View.GONE);

        final IXmInfoManager infoManager1 = xmSystem.xmGetInfoManager(cameraId);

        // Posts the hidden state again, keeping the same order as the version-based branch below.
        if (device.getDevInfo().isLowPowerDevice()) {
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    lay_record_time.setVisibility(View.GONE);
                    sep_line_record.setVisibility(View.GONE);
                }
            });
            return;
        }

        if (infoManager1.xmIsValidVersionFeature(XmVersionFeature.Version_PTZGuardAndAp, cameraVersion)) {
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    lay_record_time.setVisibility(View.VISIBLE);
                    sep_line_record.setVisibility(View.VISIBLE);
                }
            });
        } else {
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    lay_record_time.setVisibility(View.GONE);
                    sep_line_record.setVisibility(View.GONE);
                }
            });
        }

    }

    /**
     * Fetches the version through the parallel call and sets the record storage row. It is hidden
     * when TF/cloud alarm support is reported, shown and loaded when versionMinCloudIpc6 is met,
     * and hidden otherwise.
     */
    public final void loadCameraCapabilities() {
        // Hides the row at once for low-power devices, though the version reply below can still
        // show it.
        if (device.getDevInfo().isLowPowerDevice()) {
            setRecordStorageVisible(false);
        }
        XmSystemImpl.getInstance().xmGetInfoManager(device.getDevInfo().getmCameraId()).xmGetCameraVersionParall(new OnXmListener<String>() {
            @Override
            public void onSuc(String s) {
                if (VersionCheckUtil.isTfCloudAlarmSupported(s)) {
                    setRecordStorageVisible(false);
                } else if (VersionCheckUtil.compareFirmwareVersion(VersionCheckUtil.versionMinCloudIpc6, s)) {
                    // The storage mode loads only on this branch, which is why loadAllStates does
                    // not queue it.
                    setRecordStorageVisible(true);
                    loadRecordStorage();
                } else {
                    setRecordStorageVisible(false);
                }
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                xmErrInfo.toString();
                // A failed version fetch shows the row, still subject to the shared-device rule in
                // setRecordStorageVisible.
                setRecordStorageVisible(true);
            }
        });

    }

    /**
     * Applies version-based visibility for a feature code from checkPtzTrackSupport or
     * reloadFeatureState, and starts the matching loads.
     */
    public final void applyFeatureState(String firmwareVersion, int featureType) {
        XmSystemImpl.getInstance().xmGetInfoManager(cameraId);
        switch (featureType) {
            // Code 0 handles both rows. The stream password row hides when isSupportedVersion(0,
            // version) is true; otherwise it shows and loads encryption. PTZ tracking additionally
            // needs the PTZ tracking feature.
            case 0:
                if (VersionUtils.isSupportedVersion(0, firmwareVersion)) {
                    setStreamPswVisible(false);
                } else {
                    setStreamPswVisible(true);
                    loadEncryption();
                }
                // Example: a version for which isSupportedVersion(1, version) is false, on a
                // camera with Feature_PTZTrack, shows the row and loads the switch state.
                if (VersionUtils.isSupportedVersion(1, firmwareVersion)) {
                    setPtzTrackVisible(false);
                } else {
                    if (!xmSystem.xmCheckFeature(XmFeatureAction.Feature_PTZTrack, cameraId)) {
                        setPtzTrackVisible(false);
                    } else {
                        setPtzTrackVisible(true);
                        loadPtzTrackState();
                    }
                }
                break;
            // Code 1 skips the feature check because checkPtzTrackSupport already hid the row when
            // the feature is missing.
            case 1:
                if (VersionUtils.isSupportedVersion(1, firmwareVersion)) {
                    setPtzTrackVisible(false);
                } else {
                    setPtzTrackVisible(true);
                    loadPtzTrackState();
                }
                break;
            // Code 2 repeats only the stream password half of code 0, with debug logs.
            case 2:
                if (VersionUtils.isSupportedVersion(0, firmwareVersion)) {
                    Logger2.debug("AAAAA", "showSetPsw===1");
                    setStreamPswVisible(false);
                } else {
                    Logger2.debug("AAAAA", "showSetPsw===2");
                    setStreamPswVisible(true);
                    loadEncryption();
                }
                break;
            case 3:
                break;
        }
    }

    /**
     * Deletes this camera's cached capture in the current account's capture directory, if it
     * exists.
     */
    public final void deleteCachedSnapshot() {
        XmAccount acc = xmSystem.xmGetCurAccount();
        // Example: for camera 7 the file is 7.jpg inside the directory returned for this user and
        // camera.
        String capturePath = StoragePaths.getDeviceCaptureDir(acc.getmUsername(), cameraId) + File.separator + cameraId + ".jpg";
        File file = new File(capturePath);
        if (file.exists())
            file.delete();
    }


}
