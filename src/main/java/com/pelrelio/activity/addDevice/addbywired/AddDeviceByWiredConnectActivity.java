/*
 * Drives adding a wired device over the LAN. It shows the device's address details, starts the
 * binder's LAN work under a 60-tick countdown and reacts to the bind listener's success or error
 * callbacks. On success it runs device setup, then a rename dialog, an optional cloud rename, a
 * camera version query with retries and optional encryption settings, and ends with a bind-base
 * prompt or a plain finish. Errors, the countdown timeout and Wi-Fi loss are routed as UiHandler
 * messages into dialogs. The connecting, connected and paused flags are shared by timer ticks,
 * listener callbacks and lifecycle methods, and onDestroy detaches the bind listener and exits
 * binder work on any exit.
 */
package com.pelrelio.activity.addDevice.addbywired;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrelio.R;
import com.pelrelio.activity.addDevice.WifiStateBroadcastReciever;
import com.pelrelio.activity.addDevice.scan_bind.ScanningQRCodeActivity2;
import com.pelrelio.activity.interaction.BizActivityUtil;
import com.pelrelio.activity.interaction.request.RequestBindBase;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myutil.ActivityStack;
import com.pelrelio.myutil.DateTimeUtils;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogOkListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.pelrelio.widget.dialog.RenameDialog;
import com.pelrelio.widget.progressbar.PwRoundProgressBar;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmEncryption;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmLedBright;
import com.nordaren.core.model.XmMgrBaseConnect;
import com.nordaren.core.model.XmTimezone;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.core.sysInterface.IXmBinderManager;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmBindListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.IntentUtils;
import com.nordaren.utils.StringUtils;
import com.nordaren.utils.ToastHelper;

import java.util.Locale;

import app.timer.CountTimer;
import devicemonitor.DeviceManager2;
import devicemonitor.EditableDeviceManager;
import devicemonitor.MonitorRegistry;
import app.handler.WeakHandler;
import presenter.DevicePresenter;
import presenter.DevicePresenterFactory;
import com.pelrelio.myutil.IpUtils;
import task.TaskExecutor;

/**
 * 有线连接
 *
 */
public class AddDeviceByWiredConnectActivity extends BaseActivity {

    /**
     * Passed to beginLanWork in startLanConnect as the context for the LAN binding work.
     */
    private Context context = AddDeviceByWiredConnectActivity.this;

    private ConnectClickListener clickListener = new ConnectClickListener();
    /**
     * Counts camera-version retries: only RetryLanRunnable increments it, VersionCallback.onErr
     * compares it with maxRetries, and nothing in this class resets it.
     */
    int retryCount = 0;

    /**
     * Retry bound for VersionCallback.onErr: with 3, a failing version query gets four retries,
     * five requests in all, before RetryVersionRunnable takes over.
     */
    int maxRetries = 3;
    private DevicePresenter presenter;
    /**
     * Set by the first addedSuccess; once true, later success and error callbacks leave the flow's
     * state and UI alone.
     */
    boolean connected = false;

    /**
     * Bind request read from the intent in onCreate; its deviceType picks the fail dialog's
     * action.
     */
    RequestBindBase requestData;


    /**
     * Registered on bindManager in onCreate. The success path, non-ignored errors, the timeout,
     * the cancel confirm, the back path and onDestroy each clear it and call exitAllWork.
     */
    private OnXmBindListener bindListener = new OnXmBindListener() {
        // Device setup (cache reset, time zone sync, delayed cloud refresh, LED brightness) runs
        // on every call, before the connected check, so a repeated success repeats it. Only the
        // first call ends the binder work, stops the countdown, sets RESULT_ADD_SUC and posts
        // MSG_ADD_SUC.
        @Override
        public void addedSuccess(XmDevice device) {
            IXmInfoManager infoManager = xmSystem.xmGetInfoManager(device.getmCameraId());
            if (infoManager != null) {
                infoManager.xmResetCacheStates();
            }
            syncTimezone(device);
            if (infoManager != null && !device.isBaseStationDevice()) {
                // The cloud info refresh waits 2000 ms on messageHandler and is skipped for
                // base-station devices or when there is no info manager.
                messageHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                infoManager.updateCloudInfoBackGround(device);
                            }
                        },
                        2000);
            }
            // Devices with Feature_Brightness_A get their LED brightness set from app value 0.
            if (xmSystem.xmCheckFeature(XmFeatureAction.Feature_Brightness_A, device.getmCameraId())) {
                setLedBrightness(device.getmCameraId(), 0);
            }
            // The device from the callback replaces the one from the intent, so the rename and
            // version steps use the bound device.
            AddDeviceByWiredConnectActivity.this.device = device;
            if (connected) {
                return;
            }
            connected = true;
            connecting = false;
            // The listener is cleared first, so the binder has no listener to report to while it
            // exits its work.
            if (bindManager != null) {
                bindManager.setOnBindListener(null);
                bindManager.exitAllWork();
            }
            timer.stop();
            setResult(RESULT_ADD_SUC);
            uiHandler.sendEmptyMessage(MSG_ADD_SUC);
        }

        @Override
        public void addedBySelf(String uuid, String desc) {

        }

        @Override
        public void addedByOther(String uuid, String desc) {

        }

        // Errors after success are ignored, and so is errCode 424; that case returns before
        // touching the binder or timer, so LAN work and the countdown keep running. Any other code
        // ends the work, sets RESULT_ADD_FAIL and picks the UI reaction: 15000 and 100008 post
        // MSG_INVALID_PASSWORD, 100007 posts MSG_PASSWORD_ERROR, 500010 starts the manufacturer
        // lookup, and anything else posts MSG_ADD_FAIL.
        @Override
        public void addErr(final String uuid, XmErrInfo errInfo) {
            long errCode = errInfo.errCode;
            if (connected) {
                return;
            }
            if (errInfo.errCode == 424) {
                return;
            }
            connecting = false;
            if (bindManager != null) {
                bindManager.setOnBindListener(null);
                bindManager.exitAllWork();
            }
            timer.stop();
            setResult(RESULT_ADD_FAIL);
            if (errInfo.errCode == 15000) {
                uiHandler.sendEmptyMessage(MSG_INVALID_PASSWORD);
            } else if (errInfo.errCode == 100007) {
                uiHandler.sendEmptyMessage(MSG_PASSWORD_ERROR);
            }else if (errInfo.errCode == 100008) {
                uiHandler.sendEmptyMessage(MSG_INVALID_PASSWORD);
            } else if (errInfo.errCode == 500010) {
                // Posted to uiHandler because requestLanInfo shows the loading UI.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        requestLanInfo(uuid);
                    }
                });
            } else {
                uiHandler.sendEmptyMessage(MSG_ADD_FAIL);
            }
        }

        @Override
        public void onDevConnectMgrErr(String s) {

        }
    };
    /**
     * Device monitor looked up under TAG_DEV_MONITOR in onCreate; only the local-account rename
     * uses it, and only when it is an EditableDeviceManager.
     */
    private DeviceManager2 monitor;
    /**
     * Looks up the manufacturer for the device uuid. PresenterCallback later dismisses the loading
     * shown here and posts one of the manufacturer-dialog runnables; with no presenter, no query
     * is made.
     */
    private void requestLanInfo(String uuid) {
        showLoading();
        if (this.presenter == null) {
            return;
        }
        this.presenter.queryManufacturer(uuid, new PresenterCallback(this, uuid));
    }

    /**
     * Exposes messageHandler so the callback and runnable classes in this package can post work
     * back to the activity.
     */
    Handler getMessageHandler() {
        return messageHandler;
    }

    /**
     * Shows a non-cancelable dialog whose text is the add_device_err_manufacturer template
     * formatted with manufacturer. With show true, OK opens url in an external viewer and cancel
     * finishes; with show false there is only an OK button, and it finishes.
     */
    @SuppressLint({"StringFormatInvalid"})
    void showManufacturerDialog(boolean show, String url, String manufacturer) {
        final boolean isShow = show;
        final String brownUrl = url;
        PwInfoDialog manufacturerDialog = new PwInfoDialog(this);
        manufacturerDialog.setCancelable(false);
        String template = getString(R.string.add_device_err_manufacturer);
        String msg =
                String.format(Locale.getDefault(), template, manufacturer);
        manufacturerDialog.setContentText(msg);
        if (isShow) {
            manufacturerDialog.setOkTextRes(R.string.confirm, new DialogOkListener() {
                @Override
                public void onClick() {
                    // openExternalViewer finishes the activity itself when an app can handle the
                    // url; this finish runs only when none can.
                    if (!openExternalViewer(brownUrl)) {
                        finishWithCleanup();
                    }
                }
            });
            manufacturerDialog.setCancelTextRes(R.string.cancel, new DialogCancelListener() {
                @Override
                public void onClick() {
                    finishWithCleanup();
                }
            });
        } else {
            manufacturerDialog.hideCancelButton();
            manufacturerDialog.setOkTextRes(R.string.confirm, new DialogOkListener() {
                @Override
                public void onClick() {
                    finishWithCleanup();
                }
            });
        }
        manufacturerDialog.show();
    }

    /**
     * Result codes for the caller: success, failure, and Wi-Fi loss reported from
     * wifiChangedDialog.
     */
    public static final int RESULT_ADD_FAIL = 102;
    public static final int RESULT_ADD_SUC = 101;
    public static final int RESULT_WIFI_CHANGED = 103;

    // 标识正在连接中
    boolean connecting = false;

    /**
     * Binder manager from xmGetBinderManager; it runs the LAN work through beginLanWork,
     * pauseWork, continueWork and exitAllWork.
     */
    IXmBinderManager bindManager;

    /**
     * Sets the device time zone on a TaskExecutor task after a 4000 ms sleep. It uses the index
     * that DateTimeUtils.getTimeZoneIndex returns for TimeZoneArrays, and the listener ignores
     * both outcomes.
     */
    private void syncTimezone(final XmDevice device) {
        TaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(4000);
                    int timezoneId = DateTimeUtils.getTimeZoneIndex(XmTimezone.TimeZoneArrays);
                    XmTimezone xmTimezone = new XmTimezone();
                    xmTimezone.setZoneType(timezoneId);
                    IXmInfoManager infoManager = xmSystem.xmGetInfoManager(device.getmCameraId());
                    infoManager.xmSetTimezoneType(new OnXmSimpleListener() {
                        @Override
                        public void onSuc() {

                        }

                        @Override
                        public void onErr(XmErrInfo errInfo) {

                        }
                    }, xmTimezone);
                } catch (Exception exception) {
                    // Any exception, including an interrupted sleep or a null info manager, is
                    // only printed, so a failed time zone sync does not affect the add flow.
                    exception.printStackTrace();
                }
            }
        });
    }

    // 秒表计时
    private int elapsedSeconds = 0;
    // 是否暂停计时
    boolean paused = false;
    /**
     * What-codes for uiHandler messages; UiHandler switches on them.
     */
    private final static int MSG_COUNT_CHANGED = 1001;
    private final static int MSG_CONNECT_BUTTON_SHOW = 1002;
    private final static int MSG_ADD_SUC = 1010;
    private final static int MSG_ADD_FAIL = 1011;
    private final static int MSG_INVALID_PASSWORD = 1012;
    private final static int MSG_PASSWORD_ERROR = 1013;
    private final static int MSG_WIFI_CHANGE = 1003;

    /**
     * Every UI reaction from the timer, the bind listener and the Wi-Fi receiver goes through this
     * handler.
     */
    private Handler uiHandler = new UiHandler(this);

    private PwInfoDialog failDialog;
    private PwInfoDialog wifiChangedDialog;
    private PwInfoDialog cancelDialog;

    private RenameDialog renameDialog; //修改设备名弹窗
    /**
     * Dispatches uiHandler messages to the activity handed to onHandled; what-codes not listed are
     * ignored.
     */
    private static class UiHandler extends WeakHandler<AddDeviceByWiredConnectActivity> {

        public UiHandler(AddDeviceByWiredConnectActivity activity) {
            super(activity);
        }

        @Override
        public void onHandled(AddDeviceByWiredConnectActivity activity, Message message) {
            switch (message.what) {
                case MSG_COUNT_CHANGED:
                    // arg1 holds the remaining tick count computed by WiredConnectTimer.
                    activity.progressBar.setProgress(message.arg1);
                    break;
                case MSG_CONNECT_BUTTON_SHOW:
                    activity.connectButton.setEnabled(true);
                    activity.connectButton.setText(
                            activity.getContext().getString(R.string.add_device_in_lan_connect));
                    activity.connectButton.setVisibility(View.VISIBLE);
                    activity.progressBar.setVisibility(View.INVISIBLE);
                    break;
                // Failure, password error and invalid password all show failDialog with the same
                // add_fail_try_to_other_way text.
                case MSG_ADD_FAIL:
                case MSG_PASSWORD_ERROR:
                    activity.failDialog.setContentTextRes(R.string.add_fail_try_to_other_way);
                    activity.failDialog.show();
                    break;
                case MSG_INVALID_PASSWORD:
                    activity.failDialog.setContentTextRes(R.string.add_fail_try_to_other_way);
                    activity.failDialog.show();
                    break;
                case MSG_ADD_SUC:
                    activity.startDeviceConnect();
                    break;
                // Wi-Fi loss pauses the binder work rather than exiting it, clears connecting and
                // stops the countdown; wifiChangedDialog then offers only finishing with
                // RESULT_WIFI_CHANGED.
                case MSG_WIFI_CHANGE:
                    activity.bindManager.pauseWork();
                    activity.connecting = false;
                    activity.timer.stop();
                    activity.wifiChangedDialog.show();
                    break;
            }
        }
    }

    /**
     * Runs on MSG_ADD_SUC, after either a LAN bind success or a local-account add.
     */
    private void startDeviceConnect() {
        connectDevice();
    }

    /**
     * Countdown created in initView and restarted by startCountdown; it is stopped on success,
     * error, timeout, Wi-Fi loss, cancel, back and onDestroy.
     */
    WiredConnectTimer timer;// 计时器

    /**
     * Counts ticks while not paused, reports the remaining count to the progress bar and treats
     * the 60th tick as a timeout.
     */
    private class WiredConnectTimer extends CountTimer {
        WiredConnectTimer() {
            super(true, "WiredConnectSetTimer");
            // elapsedSeconds is zeroed only here, when initView builds the timer; startCountdown
            // does not reset it.
            elapsedSeconds = 0;
        }

        @Override
        public void onTick() {
            // paused is set by onStop, and by onBackRequested while connecting, so ticks in the
            // background or during the cancel prompt do not count.
            if (!paused) {
                elapsedSeconds++;
                Message msg = uiHandler.obtainMessage();
                msg.what = MSG_COUNT_CHANGED;
                // Remaining ticks for the progress bar: after 15 ticks, arg1 is 60 - 15 = 45.
                msg.arg1 = 60 - elapsedSeconds;
                uiHandler.sendMessage(msg);
                // On the 60th tick the binder work is ended and the timeout is reported with
                // MSG_INVALID_PASSWORD, which shows failDialog; no result code is set here.
                if (elapsedSeconds >= 60) {
                    connecting = false;
                    if (bindManager != null) {
                        bindManager.setOnBindListener(null);
                        bindManager.exitAllWork();
                    }
                    timer.stop();
                    uiHandler.sendEmptyMessage(MSG_INVALID_PASSWORD);
                }
            }
        }
    }

    WifiStateBroadcastReciever wifiReceiver;

    /**
     * Turns Wi-Fi disabled or disconnected events into MSG_WIFI_CHANGE; enabled and connected
     * events are ignored.
     */
    class WifiChangeListener implements WifiStateBroadcastReciever.WifiStateListener {

        @Override
        public void onWifiEnableChanged(boolean enabled) {
            if (!enabled) {
                // Posts nothing while wifiChangedDialog is already showing, so repeated events do
                // not run the pause and stop steps again.
                if (!wifiChangedDialog.isShowing()) {
                    Message msg = uiHandler.obtainMessage();
                    msg.what = MSG_WIFI_CHANGE;
                    uiHandler.sendMessage(msg);
                }
            }
        }

        @Override
        public void onWifiConnectivityChanged(boolean connected) {
            if (!connected) {
                if (!wifiChangedDialog.isShowing()) {
                    Message msg = uiHandler.obtainMessage();
                    msg.what = MSG_WIFI_CHANGE;
                    uiHandler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * Routes the title-bar back button to onBackRequested and the connect button to
     * startLanConnect.
     */
    private class ConnectClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_bar_back:
                    onBackRequested();
                    break;
                case R.id.btn_connect:
                    startLanConnect();
                    break;
            }
        }
    }

    TextView macText, ipText, gatewayText, portText;
    PwRoundProgressBar progressBar;
    Button connectButton;
    ImageButton backButton;

    /**
     * Binds the views, fills the address fields from the DEVICE extra, creates the countdown and
     * progress bar, registers the Wi-Fi receiver and builds the three dialogs. onCreate calls it
     * once, after the bind listener is set.
     */
    private void initView() {
        TextView titleText = (TextView) findViewById(R.id.tv_bar_title);
        titleText.setText(R.string.search_device_in_lan);

        Bundle extras = getIntent().getExtras();

        macText = (TextView) findViewById(R.id.tv_mac);
        ipText = (TextView) findViewById(R.id.tv_ip);
        gatewayText = (TextView) findViewById(R.id.tv_gateway);
        portText = (TextView) findViewById(R.id.tv_port);

        // The extras bundle is non-null here because onCreate has already read requestData from
        // it.
        device = (XmDevice) extras.getSerializable(DEVICE);
        if (device != null) {
            uuid = device.getmUuid();
            ip = device.getmIpcIp();
            gateway = device.getmIpcGateWay();
            port = device.getmIpcTcpPort();
        } else {
            // Without a device the fields show placeholder text and port 0; the cloud path of
            // startLanConnect still needs a device.
            uuid = "unknow";
            ip = "unknow";
            gateway = "unknow";
            port = 0;
        }
        macText.setText(uuid);
        ipText.setText(ip);
        gatewayText.setText(gateway);
        portText.setText(port + "");
        connectButton = (Button) findViewById(R.id.btn_connect);
        connectButton.setOnClickListener(clickListener);
        backButton = (ImageButton) findViewById(R.id.btn_bar_back);
        backButton.setOnClickListener(clickListener);

        timer = new WiredConnectTimer();
        progressBar = (PwRoundProgressBar) findViewById(R.id.round_bar_connect);
        // The progress bar spans the 60-tick countdown and starts full.
        progressBar.setMax(60);
        progressBar.setProgress(60);
        progressBar.setReverse(true);

        // Registered here; unregistered by the cancel confirm, the back path when not connecting,
        // and onDestroy.
        wifiReceiver = new WifiStateBroadcastReciever(this);
        wifiReceiver.setListener(new WifiChangeListener());
        wifiReceiver.register();

        wifiChangedDialog = new PwInfoDialog(this);
        wifiChangedDialog.setCancelable(false);
        wifiChangedDialog.hideCancelButton();
        wifiChangedDialog.setContentTextRes(R.string.add_device_wifi_changed);
        // The only way out of the Wi-Fi loss dialog: report RESULT_WIFI_CHANGED and close.
        wifiChangedDialog.setOkButton(null, new DialogOkListener() {
            @Override
            public void onClick() {
                setResult(RESULT_WIFI_CHANGED);
                finish();
                applyExitTransition();
            }
        });
        failDialog = new PwInfoDialog(this);
        failDialog.setCancelable(false);
        failDialog.hideCancelButton();
        failDialog.setContentTextRes(R.string.add_fail_try_to_other_way);
        failDialog.setOkButton(null, new DialogOkListener() {
            @Override
            public void onClick() {
                // For deviceType 5, ActivityStack is asked to finish the activities above
                // ScanningQRCodeActivity2. Other types open the choose-way screen with failed way
                // Aw and finish with RESULT_ADD_SUC.
                if (requestData.deviceType == 5) {
                    ActivityStack.getInstance().finishActivitiesAbove(ScanningQRCodeActivity2.class);
                } else {
                    //添加失败选择其他添加方式
                    RequestBindBase request = new RequestBindBase(0);
                    request.setFailedWayAtLast("Aw");
                    BizActivityUtil.startChooseWay(
                            hostActivity,
                            request,
                            new ActivityResultListener() {
                                @Override
                                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                    // The choose-way result listener finishes this activity when
                                    // the result code is 1.
                                    if (resultCode == 1) {
                                        finish();
                                    }
                                }
                            });
                    setResult(RESULT_ADD_SUC);
                    finish();
                    applyExitTransition();
                }
            }
        });
        cancelDialog = new PwInfoDialog(this);
        cancelDialog.setCancelable(false);
        cancelDialog.setContentTextRes(R.string.add_device_config_back);
        // Confirming cancel tears the work down fully and closes the activity.
        cancelDialog.setOkTextRes(R.string.confirm, new DialogOkListener() {
            @Override
            public void onClick() {
                connecting = false;
                timer.stop();
                wifiReceiver.unregister();
                if (bindManager != null) {
                    bindManager.setOnBindListener(null);
                    bindManager.exitAllWork();
                }
                cancelDialog.dismiss();
                finish();
                applyExitTransition();
            }
        });
        // Declining cancel undoes onBackRequested: ticks count again and the binder work
        // continues.
        cancelDialog.setCancelTextRes(R.string.cancel, new DialogCancelListener() {
            @Override
            public void onClick() {
                paused = false;
                bindManager.continueWork();
                cancelDialog.dismiss();
            }
        });
    }

    /**
     * Finishes with the enter transition; the manufacturer dialog's exits use it.
     */
    private void finishWithCleanup() {
        applyEnterTransition();
        finish();
    }

    /**
     * Picks the rename dialog's show and bindBase flags from the device and does nothing when
     * device is null. The choice is posted to messageHandler, and the dialog is posted again from
     * there.
     */
    private void connectDevice() {
        String devicejson = new Gson().toJson(device);
        if (device != null) {
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Type-2 devices that lack zoom but have the 360-union feature get the rename
                    // dialog with show true. Owner type 3 first needs a LAN manager connection;
                    // the rename dialog follows whether it succeeds or fails.
                    if (((device.getmDevType() == 2 && !xmSystem
                            .xmCheckFeature(XmFeatureAction.FEATURE_Zoom_Camera, device.getmCameraId())) &&
                            xmSystem.xmCheckFeature(XmFeatureAction.Feature_360union, device.getmCameraId()))) {
                        if (device.getmOwnerType() == 3) {
                            XmMgrBaseConnect base = new XmMgrBaseConnect(2, device.getmIpcIp(), device.getmIpcTcpPort(),
                                    device.getmCameraId());
                            showLoading();
                            xmSystem.xmSetLanMgrConnect(base, new OnXmSimpleListener() {
                                @Override
                                public void onSuc() {
                                    dismissLoading();
                                    messageHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            showRenameDialog(true, false);
                                        }
                                    });
                                }

                                @Override
                                public void onErr(XmErrInfo err) {
                                    dismissLoading();
                                    messageHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            showRenameDialog(true, false);
                                        }
                                    });
                                }
                            });
                            return;
                        }
                        messageHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showRenameDialog(true, false);
                            }
                        });
                        return;
                    }

                    // Devices outside the 360-union case get show false, and bindBase is true only
                    // for base-station devices.
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (device.isBaseStationDevice()) {
                                showRenameDialog(false, true);
                            } else {
                                showRenameDialog(false, false);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Opens url with ACTION_VIEW only if IntentUtils finds a handler. In that case it finishes the
     * activity and returns true; otherwise it does nothing and returns false.
     */
    private boolean openExternalViewer(String url) {
        Uri uri = Uri.parse(url);
        Intent browser = new Intent(Intent.ACTION_VIEW, uri);
        if (IntentUtils.canHandle(getContext(), browser)) {
            startActivity(browser);
            applyEnterTransition();
            finish();
            return true;
        }
        return false;
    }

    /**
     * Applies the name typed in renameDialog. Local accounts rename through the editable monitor
     * and finish; cloud accounts send xmModifyDeviceName and go on to fetchCameraVersion whether
     * that succeeds or fails.
     */
    private void applyDeviceName(final boolean show, final boolean bindBase) {
        if (xmSystem.xmGetCurAccount().isLocal()) {
            if (this.monitor instanceof EditableDeviceManager) {
                ((EditableDeviceManager) this.monitor)
                        .renameDevice(device.getmCameraId(), renameDialog.getName());
                finish();
                applyExitTransition();
            }
            // If the monitor is not editable, the local path returns and leaves the activity open.
            return;
        }
        showLoading();
        xmSystem.xmGetInfoManager(device.getmCameraId()).xmModifyDeviceName(renameDialog.getName(), new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo errInfo) {
                dismissLoading();
                // A toast is shown only when handleRequestError does not take care of the error.
                if (!handleRequestError(errInfo.errId, errInfo.errCode)) {
                    ToastHelper.showShortResource(getContext(), R.string.rename_dev_fail);
                }
                fetchCameraVersion(show, bindBase);
            }

            @Override
            public void onSuc() {
                dismissLoading();
                fetchCameraVersion(show, bindBase);
            }
        });
    }

    /**
     * Queries the camera build version, with a VersionCallback carrying show and bindBase; a null
     * device leaves through onBackPressed. It runs after the rename step and again from
     * RetryLanRunnable.
     */
    void fetchCameraVersion(boolean show, boolean bindBase) {
        if (device == null) {
            onBackPressed();
            return;
        }
        showLoading();
        IXmInfoManager xmInfoManager = xmSystem.xmGetInfoManager(device.getmCameraId());
        if (xmInfoManager != null) {
            xmInfoManager.xmGetCameraVersion(new VersionCallback(this, show, bindBase));
        }
    }

    private void showRenameDialog(final boolean show, final boolean bindBase) {
        long startTime = System.currentTimeMillis();
        int deviceId = 0;
        if (device != null) {
            deviceId = device.getmCameraId();
        }
        // The dialog starts with an empty name; deviceId is 0 when no device is set.
        renameDialog = new RenameDialog(this, "", deviceId);
        renameDialog.setListeners(new DialogCancelListener() {
            @Override
            public void onClick() {
                finishAfterRename(show, bindBase);
            }
        }, new DialogOkListener() {
            @Override
            public void onClick() {
                // An empty name counts as skipping the rename, the same as cancel.
                if (!StringUtils.isNotEmpty(renameDialog.getName())) {
                    finishAfterRename(show, bindBase);
                }else{
                    applyDeviceName(show, bindBase);
                }
            }
        });
        renameDialog.show();
    }

    /**
     * Skipping the rename: local accounts finish at once, while cloud accounts still run the
     * version check.
     */
    private void finishAfterRename(boolean show, boolean bindBase) {
        if (xmSystem.xmGetCurAccount().isLocal()) {
            finishSetup(show, bindBase);
            return;
        }
        fetchCameraVersion(show, bindBase);
    }

    /**
     * Last step of the flow: with bindBase it shows the bind-base success dialog instead of
     * finishing, otherwise it closes the activity. Loading is dismissed on both paths.
     */
    void finishSetup(boolean show, boolean bindBase) {
        if (bindBase) {
            dismissLoading();
            showBindBaseSuccess();
            return;
        }
        dismissLoading();
        finish();
        applyExitTransition();
    }

    /**
     * OK starts the manual bind screen for this camera and finishes; cancel only finishes.
     * Touching outside does not close the dialog.
     */
    private void showBindBaseSuccess() {
        PwInfoDialog dialog = new PwInfoDialog(hostActivity);
        dialog.setContentTextRes(R.string.bind_base_success);
        dialog.setOkTextRes(R.string.confirm, new DialogOkListener() {
            @Override
            public void onClick() {
                RequestBindBase request = new RequestBindBase(4, 5,
                        device.getmCameraId());
                BizActivityUtil.startBindManual(hostActivity, request, new ActivityResultListener() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {

                    }
                });
                finish();
                applyExitTransition();
            }
        });
        dialog.setCancelTextRes(R.string.cancel, new DialogCancelListener() {
            @Override
            public void onClick() {
                finish();
                applyExitTransition();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Converts value with tranBrightnessApp2Ipc and writes the result both as the single value and
     * as the first of six values, leaving the other five at 0.
     */
    private void setLedBrightness(int id, int value) {
        int appPercent = XmLedBright.tranBrightnessApp2Ipc(value);
        XmLedBright xmLedBright = new XmLedBright();
        xmLedBright.setMode(100);
        xmLedBright.setValue(appPercent);
        int[] values = new int[6];
        values[0] = appPercent;
        xmLedBright.setValues(values);

        IXmInfoManager manager = xmSystem.xmGetInfoManager(id);
        manager.xmSetLmParam(xmLedBright, new OnXmSimpleListener() {
            @Override
            public void onSuc() {
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
            }
        });
    }

    /**
     * Writes an XmEncryption with level 1 and type 0, then calls finishSetup with flag and
     * paramBoolean2 on success and on error alike, so a failed write does not stop the flow.
     */
    void setEncryption(final boolean flag, int cameraId, final boolean paramBoolean2) {
        XmEncryption xmEncryption = new XmEncryption();
        xmEncryption.setLevel(1);
        xmEncryption.setType(0);
        IXmInfoManager manager = xmSystem.xmGetInfoManager(cameraId);
        manager.xmSetEncryptionInfo(xmEncryption, "", "",
                new OnXmSimpleListener() {
                    @Override
                    public void onSuc() {
                        long l = System.currentTimeMillis();
                        finishSetup(flag, paramBoolean2);
                    }

                    @Override
                    public void onErr(XmErrInfo xmErrInfo) {
                        long l = System.currentTimeMillis();
                        finishSetup(flag, paramBoolean2);
                    }
                });
    }

    /**
     * Order matters: requestData is read first, a missing account finishes at once, and the
     * presenter, monitor and bind listener are set up before initView builds the UI.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device_by_wired_connect);
        // A missing request extra throws here, before the account check.
        requestData = getIntent().getExtras().getParcelable(mRequestData);
        int deviceType = requestData.deviceType;
        if (xmSystem.xmGetCurAccount() == null) {
            finish();
            return;
        } else {
            String countryCode = xmSystem.xmGetUserLoginCountry();
            // An empty login country falls back to CN for the presenter.
            if (TextUtils.isEmpty(countryCode)) countryCode = "CN";
            this.presenter = DevicePresenterFactory.create(this, countryCode);
        }
        this.monitor = (DeviceManager2) MonitorRegistry.get("TAG_DEV_MONITOR");
        bindManager = xmSystem.xmGetBinderManager();
        bindManager.setOnBindListener(bindListener);
        initView();
    }

    /**
     * Teardown for any exit, including the dialogs that only call finish(): it stops the timer,
     * unregisters the receiver and ends the binder work.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        connecting = false;
        if (timer != null) {
            timer.stop();
        }
        // The back or cancel path may already have unregistered the receiver, so any exception
        // here is swallowed.
        try {
            wifiReceiver.unregister();
        } catch (Exception e) {
        }
        if (bindManager != null) {
            bindManager.setOnBindListener(null);
            bindManager.exitAllWork();
        }
    }

    /**
     * Releasing the back key goes through onBackRequested, so an active connection asks before
     * leaving.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackRequested();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Resumes the countdown and the binder work that onStop paused.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        paused = false;
        if (bindManager != null) {
            bindManager.continueWork();
        }
    }

    /**
     * Leaving the foreground pauses the ticks and the binder work; onRestart undoes this.
     */
    @Override
    public void onStop() {
        super.onStop();
        paused = true;
        if (bindManager != null) {
            bindManager.pauseWork();
        }
    }

    // UUID,IP,网关,端口
    String uuid, ip, gateway;
    /**
     * Shown in the port field; uuid, ip and gateway come from the DEVICE extra or from the
     * placeholders.
     */
    int port;//TCP端口

    /**
     * Extra keys: DEVICE carries the serialized XmDevice, and mRequestData carries the
     * RequestBindBase parcelable.
     */
    private static final String DEVICE = "device";
    XmDevice device;
    private static final String mRequestData = "mRequestData";

    /**
     * Connect button handler. Local accounts add the device to the editable monitor and go
     * straight to the success message; cloud accounts start LAN binding under the countdown.
     */
    private void startLanConnect() {
        if (xmSystem.xmGetCurAccount().isLocal()) {
            // 局域网
            DeviceManager2 deviceMonitor = (DeviceManager2) MonitorRegistry.get("TAG_DEV_MONITOR");
            // If the monitor is not editable or there is no device, the local path does nothing.
            if (deviceMonitor instanceof EditableDeviceManager && device != null) {
                ((EditableDeviceManager) deviceMonitor).addDevice(device);
                setResult(RESULT_ADD_SUC);
                uiHandler.sendEmptyMessage(MSG_ADD_SUC);
            }
            return;
        }
        connectButton.setEnabled(false);
        connectButton.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        // Requires a device whose getmDevPara() has at least nine characters; the ninth character
        // decides is4GDev.
        char devCode = device.getmDevPara().charAt(8);
        boolean is4GDev = devCode == 'K'
                || devCode == 'L'
                || devCode == 'M'
                || devCode == 'N';
        // i4gIp stays 0 unless the device is flagged 4G and get4GMgrIp returns a non-empty
        // address, which IpUtils.ipToInt converts.
        int i4gIp = 0;
        if (is4GDev) {
            String s4gIp = XmSystemImpl.getInstance().get4GMgrIp();
            if (!com.blankj.utilcode.util.StringUtils.isEmpty(s4gIp)) {
                i4gIp = IpUtils.ipToInt(s4gIp);
            }
        }
        // The countdown starts before beginLanWork, so the timeout covers the whole bind.
        startCountdown();
        bindManager.beginLanWork(context, uuid, ip, is4GDev, i4gIp);
    }

    /**
     * Marks the flow as connecting and restarts the timer with a 1000 interval; stopping first
     * clears any running schedule before the new start.
     */
    private void startCountdown() {
        connecting = true;
        timer.stop();
        timer.start(1000, true);
    }

    /**
     * While connecting, back pauses the ticks and the binder work and asks through cancelDialog;
     * otherwise it tears down at once and finishes.
     */
    private void onBackRequested() {
        if (connecting) {
            paused = true;
            if (bindManager != null) {
                bindManager.pauseWork();
            }
            cancelDialog.show();
        } else {
            timer.stop();
            wifiReceiver.unregister();
            if (bindManager != null) {
                bindManager.setOnBindListener(null);
                bindManager.exitAllWork();
            }
            finish();
            applyExitTransition();
        }
    }

}
