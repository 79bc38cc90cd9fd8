/*
 * Runs the Wi-Fi pairing screen for a camera. onViewCreated starts the binder work and a 50-tick
 * SetTimer. When that timer ends, a 70-tick ConfigureTimer runs until the binder reports a result
 * or the timer expires; local accounts are sent to the wired tip screen instead. Timer ticks,
 * Wi-Fi loss and binder callbacks all send numbered messages to StepHandler, which updates the
 * progress bar, shows dialogs or finishes the host activity with a result code. A successful bind
 * goes through onDeviceAdded, a version query answered by VersionCallback, and an optional rename
 * and encryption step before message 11 closes the screen. isSetupPhase selects the timer that
 * startTimers and stopTimers act on.
 */
package com.pelrelio.activity.addDevice.iot_bind;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.pelrelio.R;
import com.pelrelio.activity.addDevice.AddDeviceSetPswActivity;
import com.pelrelio.activity.addDevice.BindState;
import com.pelrelio.activity.addDevice.BoundByOtherInfo;
import com.pelrelio.activity.addDevice.WifiStateBroadcastReciever;
import com.pelrelio.activity.addDevice.WizardStep;
import com.pelrelio.activity.addDevice.addbywifi.AddDeviceConfigFailuredActivity;
import com.pelrelio.activity.addDevice.addbywired.AddDeviceByWiredTipActivity;
import com.pelrelio.activity.photo.GotoUnionActivity;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.myutil.ActivityStack;
import com.pelrelio.myutil.DateTimeUtils;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogOkListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.pelrelio.widget.dialog.RenameDialog;
import com.pelrelio.widget.progressbar.PwRoundProgressBar;
import com.xm.logger_lib.LogAction;
import com.nordaren.core.model.XmBindInfo;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmEncryption;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmLedBright;
import com.nordaren.core.model.XmLinkType;
import com.nordaren.core.model.XmTimezone;
import com.nordaren.core.sysInterface.IDeviceBindFilter;
import com.nordaren.core.sysInterface.IXmBinderManager;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmBindListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.IntentUtils;
import com.nordaren.utils.StringUtils;
import com.nordaren.utils.ToastHelper;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.List;

import devicemonitor.DeviceManager2;
import devicemonitor.MonitorRegistry;
import task.TaskExecutor;
import logging.Logger2;
import report.KeyValue;
import report.LogReporter;
import presenter.DevicePresenter;
import presenter.DevicePresenterFactory;
import app.timer.CountTimer;
import tracking.AddDeviceTracker;

public class BindIpcSmartConfigStartFragment extends BaseFragment {
    public PwRoundProgressBar progressBar;
    public IXmBinderManager binderManager;

    /**
     * setTimer counts the 50-tick sending phase and configureTimer the 70-tick waiting phase; both
     * count with the shared progress field.
     */
    public CountTimer setTimer;
    public CountTimer configureTimer;
    /**
     * False while sending; finishSetupWait sets it to true. It picks the timer in startTimers and
     * stopTimers, and it lets StepHandler drop stale send-phase ticks.
     */
    public boolean isSetupPhase = false;
    public BindState hostCallback;
    public WizardStep hostListener;
    public PwInfoDialog popupDialog;
    public Button nextButton;
    /**
     * Copied from app.isReady() in onViewCreated. When true, the binder gets a token filter and a
     * successful bind is handled as a reconnection instead of the rename flow.
     */
    public boolean supportsFilter = false;
    public TextView tipView;   //显示提示信息控件
    public WifiStateBroadcastReciever wifiReceiver;
    public boolean wasStopped = false;
    public boolean isLocalAccount;     //是否本地账号
    /**
     * Receives every numbered step message: timer ticks, phase changes, dialogs and finishing the
     * host activity.
     */
    public Handler handler3 = new StepHandler(this);
    /**
     * VersionCallback re-runs the version query while retryCount <= maxRetries. Starting from 0
     * with a limit of 3, the query is re-run four times (counts 0 to 3) before RenameTask takes
     * over.
     */
    public int maxRetries = 3;
    public int retryCount;
    public int maxAttempts = 3;
    /**
     * Set by whichever of addedBySelf and addedSuccess runs first, so a second success callback
     * returns at once.
     */
    public boolean finishedFlag = false;
    public DeviceManager2 deviceMonitor;
    /**
     * Read once in initViews from the registered monitor; findCameraIdByUuid searches it.
     */
    public List<MdXmDevice> deviceList;
    public boolean resumeBlocked = false;
    public DevicePresenter devManager;


    /**
     * Holds the fragment through a WeakReference so queued messages do not keep it alive; a
     * message that arrives after the fragment is gone is ignored.
     */
    public static class StepHandler extends Handler {
        public WeakReference<BindIpcSmartConfigStartFragment> fragmentRef;

        public StepHandler(BindIpcSmartConfigStartFragment fragment) {
            fragmentRef = new WeakReference<BindIpcSmartConfigStartFragment>(fragment);
        }


        @Override
        public void handleMessage(Message message) {
            if (fragmentRef.get() != null) {
                switch (message.what) {
                    // Wi-Fi was lost: work and the current timer are frozen and popupDialog is
                    // shown; its OK button finishes the host with result 3.
                    case 0:
                        fragmentRef.get().binderManager.pauseWork();
                        fragmentRef.get().stopTimers();
                        fragmentRef.get().popupDialog.show();
                        break;
                    // Sent by ConfigureTimer at tick 70. The failure page opens with request code
                    // 0, and a result code of 1 from it is handled in onActivityResult.
                    case 1: //配对超时
                        Toast.makeText(fragmentRef.get().activity, R.string.add_device_failured, Toast.LENGTH_SHORT).show();
                        fragmentRef.get().startActivityForResult(new Intent(fragmentRef.get().activity, AddDeviceConfigFailuredActivity.class),
                                0);
                        fragmentRef.get().activity.setResult(2);
                        fragmentRef.get().activity.finish();
                        fragmentRef.get().activity.applyEnterTransition();
                        LogReporter.reportResult(LogAction.AddDev, true);
                        break;
                    case 3:
                        // SetTimer ticks carry arg2 9 and ConfigureTimer ticks carry 10. Once
                        // isSetupPhase is true, a late send-phase tick such as arg1 0 is dropped
                        // so it cannot overwrite the bar that was reset to 70.
                        if (message.arg2 != 9 || !fragmentRef.get().isSetupPhase) {
                            fragmentRef.get().progressBar.setProgress(message.arg1);
                        }
                        break;
                    case 4:
                        Toast.makeText(fragmentRef.get().activity, R.string.add_device_failured, Toast.LENGTH_SHORT).show();
                        fragmentRef.get().activity.startActivity(new Intent(fragmentRef.get().activity, AddDeviceConfigFailuredActivity.class));
                        fragmentRef.get().activity.finish();
                        fragmentRef.get().activity.applyEnterTransition();
                        break;
                    case 5:     //跳转到设置密码页面
                        // obj must be Serializable; it goes to the password page under the key
                        // "xmdevice".
                        Intent intent = new Intent(fragmentRef.get().activity, AddDeviceSetPswActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("xmdevice", (Serializable) message.obj);
                        intent.putExtras(bundle);
                        fragmentRef.get().activity.startActivity(intent);
                        fragmentRef.get().activity.setResult(1);
                        fragmentRef.get().activity.finish();
                        fragmentRef.get().activity.applyEnterTransition();
                        break;
                    case 7:
                        fragmentRef.get().showBoundByOther((BoundByOtherInfo) message.obj);
                        break;
                    // Ends the sending phase; it is sent by SetTimer at tick 50 or by the next
                    // button.
                    case 8:
                        if (fragmentRef.get().isLocalAccount) {
                            fragmentRef.get().goWiredTip();
                        } else {
                            fragmentRef.get().finishSetupWait();
                        }
                        break;
                    // The normal end of the flow: the host finishes with result 1.
                    case 11:
                        fragmentRef.get().activity.setResult(1);
                        fragmentRef.get().activity.finish();
                        fragmentRef.get().activity.applyExitTransition();
                        break;
                    case 12:
                        fragmentRef.get().activity.setResult(1);
                        fragmentRef.get().activity.finish();
                        // obj must be an Integer camera ID; it is passed on as "device_camera_id".
                        Intent intent_union = new Intent(fragmentRef.get().activity, GotoUnionActivity.class);
                        intent_union.putExtra("isFromAddFinish", true);
                        intent_union.putExtra("device_camera_id", ((Integer) message.obj).intValue());
                        fragmentRef.get().activity.startActivity(intent_union);
                        fragmentRef.get().activity.applyExitTransition();
                        break;
                }
            }
        }
    }

    public static BindIpcSmartConfigStartFragment newInstance() {
        BindIpcSmartConfigStartFragment fragment = new BindIpcSmartConfigStartFragment();
        return fragment;
    }

    /**
     * These static accessors give the runnable and callback classes in this package access to the
     * fragment's members.
     */
    static BaseActivity getHostActivity(BindIpcSmartConfigStartFragment fragment) {
        return fragment.activity;
    }

    static Handler getUiHandler(BindIpcSmartConfigStartFragment fragment) {
        return fragment.handler;
    }

    static void showManufacturerErrorOf(BindIpcSmartConfigStartFragment fragment, boolean canOpenLink, String tip, String uuid) {
        fragment.showManufacturerError(canOpenLink, tip, uuid);
    }

    static int getRetryCount(BindIpcSmartConfigStartFragment fragment) {
        return fragment.retryCount;
    }

    static int getMaxRetries(BindIpcSmartConfigStartFragment fragment) {
        return fragment.maxRetries;
    }

    /**
     * Post-increment, so the value before the increment is returned.
     */
    static int incrementRetryCount(BindIpcSmartConfigStartFragment fragment) {
        return fragment.retryCount++;
    }

    static void onDeviceAddedOf(BindIpcSmartConfigStartFragment fragment, XmDevice xmDevice) {
        fragment.onDeviceAdded(xmDevice);
    }

    static void showRenameDialogOf(BindIpcSmartConfigStartFragment fragment, int cameraId, boolean canOpenLink, boolean hasShowPw) {
        fragment.showRenameDialog(cameraId, canOpenLink, hasShowPw);
    }


    /**
     * Takes a pooled Message from handler3, so the case runs later on handler3's thread and not
     * inside the caller.
     */
    private void sendMessageWhat(int what, Object obj) {
        Message message = handler3.obtainMessage();
        message.what = what;
        message.obj = obj;
        message.sendToTarget();
    }

    /**
     * The host activity must implement both BindState and WizardStep. If the cast fails, the stack
     * trace is printed and the fields keep their earlier values.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            hostCallback = (BindState) activity;
            hostListener = (WizardStep) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A result code of 1 from any child screen, such as the failure page opened by message 1,
        // turns into host result 2.
        if (resultCode == 1) {      //返回配置失败页面
            activity.setResult(2);
            activity.finish();
        }

        // Request 8 is the wired tip screen opened by goWiredTip. Code 50 only finishes; codes 101
        // to 103 are passed up as 101.
        if (requestCode == 8) {
            switch (resultCode) {
                case 50:
                    activity.finish();
                    break;
                case 101:
                case 102:
                case 103:
                    activity.setResult(101);
                    activity.finish();
                    break;
            }
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_add_device_config_and_search, container, false);
    }

    //生命周期方法开始

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without an account the activity finishes before initViews creates anything, so onDestroy
        // must cope with a null receiver and binder.
        if (system.xmGetCurAccount() == null) {
            activity.finish();
            return;
        }
        String country = system.xmGetUserLoginCountry();
        if (TextUtils.isEmpty(country)) {
            country = "CN";
        }
        // An empty login country defaults to "CN" before the presenter that bindByUuid uses is
        // created.
        devManager = DevicePresenterFactory.create(getContext(), country);
        isLocalAccount = system.xmGetCurAccount().isLocal();
        initViews();
        wifiReceiver.register();
        LogReporter.log(LogAction.AddDev, new KeyValue("bindbegin", ""));
        startTime = System.currentTimeMillis();
        // When app.isReady() is true, the filter returns true for any ID if the user token is
        // empty; otherwise it returns true only for IDs that differ from the token.
        supportsFilter = app.isReady();
        if (supportsFilter) {
            if (binderManager != null) {
                binderManager.setDeviceFilter(new IDeviceBindFilter() {
                    @Override
                    public boolean filter(String s) {
                        String userToken = app.getUserToken();
                        if (TextUtils.isEmpty(userToken)) {
                            return true;
                        }
                        return !s.equals(userToken);
                    }
                });
            }
        }
        XmBindInfo bindInfo = hostCallback.getData();
        if (binderManager != null && !isLocalAccount) {
            byte[] pwlengh;
            // An empty or null password is stored as "" so beginWork always receives a non-null
            // string.
            if (!TextUtils.isEmpty(bindInfo.password)) {
                pwlengh = bindInfo.password.getBytes();
            } else {
                bindInfo.password = "";
                pwlengh = new byte[0];
            }

            // The link type is chosen in this order: bind type 3 uses the QR code. Otherwise the
            // byte length of the password in the platform charset decides: 41 or more bytes uses
            // SmartLink, and 40 or fewer uses MixLink. Multi-byte characters count more than once.
            if (bindInfo.getIpc_bind_type() == 3) {
                binderManager.beginWork(getContext(), bindInfo.ssid, bindInfo.password, XmLinkType.Scan_QR_Code);
            } else if (pwlengh.length > 40) {
                binderManager.beginWork(getContext(), bindInfo.ssid, bindInfo.password, XmLinkType.SmartLink);
            } else {
                binderManager.beginWork(getContext(), bindInfo.ssid, bindInfo.password, XmLinkType.MixLink);
            }
        } else if (binderManager != null && isLocalAccount) {
            // Local accounts only push the Wi-Fi settings; binding is done later through the wired
            // tip screen.
            binderManager.beginJustConfigWifi(getContext(), bindInfo.ssid, bindInfo.password);
        }
        // The sending phase starts at once; the bar starts full at 50 and counts down.
        setTimer.start(1000L, true);
    }

    @Override
    public void onStart() {
        if (binderManager != null) {
            // Once binding has succeeded or the work was exited for wired pairing
            // (resumeBlocked), the lifecycle no longer pauses or resumes the work.
            if (!resumeBlocked) {
                // Work is resumed only after onStop has paused it; the first onStart does nothing
                // because onViewCreated has already started the work.
                if (wasStopped) {
                    binderManager.continueWork();
                    startTimers();
                }
            }
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        if (binderManager != null) {
            if (!resumeBlocked) {
                // Pauses the binder and the current timer while the screen is hidden.
                wasStopped = true;
                binderManager.pauseWork();
                stopTimers();
            }
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The exception is swallowed because the receiver is null when onViewCreated returned
        // before initViews.
        try {
            wifiReceiver.unregister();
        } catch (Exception e)
        {
        }
        // Clearing the listener and filter keeps binder callbacks from reaching this fragment
        // after it is destroyed.
        if (binderManager != null) {
            binderManager.exitAllWork();
            binderManager.setOnBindListener(null);
            binderManager.setDeviceFilter(null);
        }
        stopTimers();
        super.onDestroy();
    }

    //生命周期方法结束


    //跳转到有线配对页面
    private void goWiredTip() {
        // Exits the work for good and sets resumeBlocked so onStart does not restart it. The
        // result comes back to onActivityResult as request 8.
        if (binderManager != null) {
            binderManager.exitAllWork();
            resumeBlocked = true;
        }
        if (setTimer != null) {
            setTimer.stop();
        }
        startActivityForResult(new Intent(getContext(), AddDeviceByWiredTipActivity.class), 8);
    }

    //结束发送，进入配置等待阶段
    private void finishSetupWait() {
        // exitSendWork and the timer stop run on a worker thread behind the loading indicator.
        // View changes are posted back through handler, and ConfigureTimer is started from the
        // worker thread.
        activity.showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                isSetupPhase = true;
                binderManager.exitSendWork();
                setTimer.stop();
                activity.dismissLoading();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Clears send-phase ticks still in the queue, then resets the bar to a
                        // full 70 for the waiting phase.
                        handler3.removeMessages(3);
                        nextButton.setVisibility(View.GONE);
                        progressBar.setMax(70);
                        progressBar.setProgress(70);
                        // The counter is shared with SetTimer, so it is reset to count the 70
                        // waiting ticks from 0.
                        progress = 0;
                    }
                });
                configureTimer.start(1000L, true);
            }
        }).start();
    }

    //初始化
    private void initViews() {
        ((TextView) findView(R.id.tv_bar_title)).setText(R.string.add_device_set_camera);
        tipView = (TextView) findView(R.id.add_device_config_tip);
        nextButton = (Button) findView(R.id.btn_dingdong_next);
        nextButton.setOnClickListener(this);
        // Local accounts get the next button at once; other accounts get it from SetTimer at tick
        // 30.
        if (isLocalAccount) {
            nextButton.setVisibility(View.VISIBLE);
        }
        TextView fail = (TextView) findView(R.id.add_device_heard_fail);
        fail.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        fail.setOnClickListener(this);

        findView(R.id.btn_bar_back).setOnClickListener(this);
        progressBar = (PwRoundProgressBar) findView(R.id.add_device_config_progress);
        // Full at 50 and drawn in reverse, so the countdown values 50 - progress empty the ring.
        progressBar.setMax(50);
        progressBar.setProgress(50);
        progressBar.setReverse(true);
        wifiReceiver = new WifiStateBroadcastReciever(getContext());
        wifiReceiver.setListener(new WifiStateListener());
        // The same listener instance, bindListener, receives every binder callback. onDestroy
        // removes it.
        binderManager = system.xmGetBinderManager();
        binderManager.setOnBindListener(bindListener);
        setTimer = new SetTimer();
        configureTimer = new ConfigureTimer();
        // One reusable Wi-Fi-lost dialog with no cancel button. WifiStateListener checks isShowing
        // so it is not shown twice.
        popupDialog = new PwInfoDialog(getContext());
        popupDialog.setCancelable(false);
        popupDialog.hideCancelButton();
        popupDialog.setContentTextRes(R.string.add_device_wifi_changed);
        popupDialog.setOkButton(null, new DialogOkListener() {
            @Override
            public void onClick() {
                activity.setResult(3);
                activity.finish();
                activity.applyExitTransition();
            }
        });
        // The monitor registered under "TAG_DEV_MONITOR" supplies the device list; if none is
        // registered, deviceList stays null and findCameraIdByUuid returns 0.
        deviceMonitor = (DeviceManager2) MonitorRegistry.get("TAG_DEV_MONITOR");
        if (deviceMonitor != null) {
            deviceList = deviceMonitor.getDeviceList();
        }
    }

    /**
     * Work and timers are already paused by addedByOther. "Quit" exits the work and finishes with
     * result 5; "continue" resumes both.
     */
    private void showBoundByOther(BoundByOtherInfo boundByOtherInfo) {
        PwInfoDialog confirmDialog = new PwInfoDialog(getContext());
        confirmDialog.setCancelable(false);
        String str = getString(R.string.add_device_bound_by_other) + boundByOtherInfo.owner;
        confirmDialog.hideCancelButton();
        confirmDialog.setContentText(str);

        confirmDialog.addButtonRes(R.string.add_device_quit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddDeviceTracker.reset(getContext());
                stopTimers();
                if (binderManager != null) {
                    binderManager.exitAllWork();
                }
                // The finish is posted to handler3, so it runs after this click handler returns.
                handler3.post(new Runnable() {
                    @Override
                    public void run() {

                        activity.setResult(5);
                        activity.finish();
                    }
                });
            }
        });
        confirmDialog.setOkTextRes(R.string.add_device_continue, new DialogOkListener() {
            @Override
            public void onClick() {
                startTimers();
                if (binderManager != null) {
                    binderManager.continueWork();
                }
            }
        });
        confirmDialog.show();
    }

    //根据当前阶段启动对应的倒计时
    private void startTimers() {
        // Acts only when both timers exist, which holds once initViews has run. Only the timer of
        // the current phase is started.
        if (setTimer != null && configureTimer != null) {
            if (!isSetupPhase) {
                setTimer.start(1000L, true);
            } else {
                configureTimer.start(1000L, true);
            }
        }
    }

    //根据当前阶段停止对应的倒计时
    private void stopTimers() {
        // Stops only the timer of the current phase; the other one is already stopped or has not
        // started.
        if (setTimer != null && configureTimer != null) {
            if (!isSetupPhase) {
                setTimer.stop();
            } else {
                configureTimer.stop();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bar_back:
                showBackDialog();
                break;
            case R.id.add_device_heard_fail:
                showQuitDialog();
                break;
            case R.id.btn_dingdong_next:
                // The same path as SetTimer reaching tick 50.
                sendMessageWhat(8, null);
                break;
        }
    }

    private void showBackDialog() {
        // quitting separates a dismissal that should resume from one caused by choosing "quit".
        quitting = false;
        stopTimers();
        if (binderManager != null) {
            binderManager.pauseWork();
        }
        PwInfoDialog confirmDialog = new PwInfoDialog(getContext());
        // Any dismissal without quitting resumes the work and timers that were paused above.
        confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!quitting) {
                    if (binderManager != null) {
                        binderManager.continueWork();
                    }
                    startTimers();
                }
            }
        });
        confirmDialog.setOkButton(ActivityStack.getInstance().getTopActivity().getResources().getString(R.string.add_device_quit), new DialogOkListener() {
            @Override
            public void onClick() {
                // quitting is set before the dialog goes away, so the dismiss listener does not
                // resume work. exitAllWork runs on a worker thread, and the finish with result 6
                // is posted back through handler.
                quitting = true;
                activity.showLoading();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (binderManager != null) {
                            binderManager.exitAllWork();
                        }
                        activity.dismissLoading();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                activity.setResult(6);
                                activity.finish();
                            }
                        });
                    }
                }).start();
            }
        });
        confirmDialog.setCancelText(ActivityStack.getInstance().getTopActivity().getResources().getString(R.string.add_device_continue), new DialogCancelListener() {
            @Override
            public void onClick() {
                startTimers();
            }
        });
        confirmDialog.setContentTextRes(R.string.add_device_config_back);
        // The dialog is not shown when the host activity is already destroyed.
        if (!activity.isActivityDestroyed()) {
            confirmDialog.show();
        }
    }

    public BindListener bindListener = new BindListener();

    public class BindListener implements OnXmBindListener {
        @Override
        public void addErr(String s, XmErrInfo xmErrInfo) {
            Logger2.debug("BindIpcSmartConfigStartFragmentTAG", "PwAddDevListener addErr:" + s);
            // Only error code 500010 is acted on: the work stops and the device's maker is looked
            // up by its ID through bindByUuid. Other errors are only logged.
            if (xmErrInfo.errCode == 500010L) {
                handler3.post(new Runnable() {
                    @Override
                    public void run() {
                        if (binderManager != null) {
                            binderManager.exitAllWork();
                        }
                        stopTimers();
                        bindByUuid(s);
                    }
                });
            }
        }

        @Override
        public void addedByOther(String s, String s1) {
            Logger2.debug("BindIpcSmartConfigStartFragmentTAG", "PwAddDevListener addedByOther:" + s);
            // Pauses instead of exiting, so the "continue" button in showBoundByOther can resume
            // the same work.
            if (binderManager != null) {
                binderManager.pauseWork();
            }
            stopTimers();
            sendMessageWhat(7, new BoundByOtherInfo(s, s1));
        }

        @Override
        public void addedBySelf(String s, String s1) {
            Logger2.debug("BindIpcSmartConfigStartFragmentTAG", "PwAddDevListener addedBySelf:" + s);
            // finishedFlag is shared with addedSuccess, so only the first success callback goes
            // on.
            if (finishedFlag) {
                return;
            } else {
                finishedFlag = true;
            }
            AddDeviceTracker.reset(getContext());

            handler3.post(new Runnable() {
                @Override
                public void run() {
                    if (binderManager != null) {
                        binderManager.exitAllWork();
                        resumeBlocked = true;
                    }
                    stopTimers();

                    if (supportsFilter) {
                        // 0 means the ID was not found in deviceList; that case is reported as a
                        // reconnection and finishes.
                        int cameraId = findCameraIdByUuid(s);
                        if (cameraId != 0) {
                            XmDevice device = system.xmFindDevice(findCameraIdByUuid(s));
                            if (device != null) {
                                onDeviceAdded(device);
                            } else {
                                showRenameDialog(cameraId, false, false);
                            }
                        } else {
                            ToastHelper.showLongResource(getContext(), R.string.reconnect_camera_suc);
                            sendMessageWhat(11, null);
                        }
                    } else {
                        ToastHelper.showLongResource(getContext(), R.string.reconnect_camera_suc);
                        sendMessageWhat(11, null);
                    }
                }
            });

        }

        @Override
        public void addedSuccess(final XmDevice xmDevice) {  //添加成功
            Logger2.debug("BindIpcSmartConfigStartFragmentTAG", "PwAddDevListener addedSuccess");
            if (finishedFlag) {
                return;
            } else {
                finishedFlag = true;
            }
            AddDeviceTracker.reset(getContext());
            if (binderManager != null) {
                binderManager.exitAllWork();
                resumeBlocked = true;
            }
            stopTimers();
            // The result is reported only when binding took at least 10,000 ms since onViewCreated
            // set startTime.
            if ((System.currentTimeMillis() - startTime) >= 10 * 1000) {
                LogReporter.reportResult(LogAction.AddDev, false);
            }
            // Clears cached state for this camera so later queries read fresh values.
            final IXmInfoManager manager = system.xmGetInfoManager(xmDevice.getmCameraId());
            if (manager != null) {
                manager.xmResetCacheStates();
            }
            // With the filter active the bind counts as a reconnection: the device list is
            // refreshed and the screen closes through message 11.
            if (supportsFilter) {
                DeviceManager2 monitor = (DeviceManager2) MonitorRegistry.get("TAG_DEV_MONITOR");
                if (monitor != null) {
                    monitor.refresh();
                }
                sendMessageWhat(11, null);
                ToastHelper.showShortResource(getContext(), R.string.reconnect_camera_suc);
            } else {
                // New device: the time zone is set after a 4 s sleep, cloud info is refreshed
                // after 2000 ms, the version and rename flow starts, and devices with the
                // brightness feature get LED mode 0.
                syncTimezone(xmDevice);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (manager != null) {
                            manager.updateCloudInfoBackGround(xmDevice);
                        }
                    }
                }, 2000);
                onDeviceAdded(xmDevice);
                if (system.xmCheckFeature(XmFeatureAction.Feature_Brightness_A, xmDevice.getmCameraId())) {
                    setLedBrightness(xmDevice.getmCameraId(), 0);
                }
            }
        }

        @Override
        public void onDevConnectMgrErr(String s) {
            Logger2.debug("BindIpcSmartConfigStartFragmentTAG", "PwAddDevListener onDevConnectMgrErr:" + s);
            ToastHelper.showLongResource(getContext(), R.string.add_failed);
        }
    }

    /**
     * Each tick sends 50 - progress. For example, tick 1 sends 49, from tick 30 on the next button
     * is shown, and tick 50 sends 0, stops the timer and posts message 8.
     */
    public class SetTimer extends CountTimer {
        public SetTimer() {
            super(true, "BindIpcSmartConfigStartSetTimer");
            progress = 0;
        }

        @Override
        public void onTick() {
            progress++;
            Message message = handler3.obtainMessage();
            message.what = 3;
            message.arg1 = 50 - progress;
            message.arg2 = 9;
            handler3.sendMessage(message);
            if (progress >= 30) {
                handler3.post(new Runnable() {
                    @Override
                    public void run() {
                        nextButton.setVisibility(View.VISIBLE);
                    }
                });
            }
            if (progress >= 50) {
                // Stopping before sending message 8 keeps the sending phase from posting message 8
                // twice.
                setTimer.stop();
                handler3.sendEmptyMessage(8);
            }
        }
    }

    /**
     * Counts the waiting phase: each tick sends 70 - progress, and at tick 70 the timer stops and
     * message 1 reports the pairing timeout.
     */
    public class ConfigureTimer extends CountTimer {
        public ConfigureTimer() {
            super(true, "BindIpcSmartConfigStartConfigureTimer");
        }

        @Override
        public void onTick() {
            progress++;
            Message message = handler3.obtainMessage();
            message.what = 3;
            message.arg1 = 70 - progress;
            message.arg2 = 10;
            handler3.sendMessage(message);
            if (progress >= 70) {
                configureTimer.stop();
                handler3.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Tick counter shared by both timers; finishSetupWait resets it between the phases.
     */
    public int progress = 0;
    /**
     * Set in onViewCreated; addedSuccess uses it to measure how long binding took.
     */
    public long startTime = 0;

    /**
     * Opened from the failure link. Like showBackDialog, but it finishes at once with result 7 and
     * uses the exiting flag.
     */
    private void showQuitDialog() {
        if (binderManager != null) {
            binderManager.pauseWork();
        }
        stopTimers();
        final PwInfoDialog confirmDialog = new PwInfoDialog(getContext());
        confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!exiting) {
                    if (binderManager != null) {
                        binderManager.continueWork();
                    }
                    startTimers();
                }
            }
        });

        confirmDialog.setOkButton(ActivityStack.getInstance().getTopActivity().getResources().getString(R.string.add_device_quit), new DialogOkListener() {
            @Override
            public void onClick() {
                // exiting is set before finish, so the dismiss listener does not resume the work
                // that was just exited.
                activity.setResult(7);
                if (binderManager != null) {
                    binderManager.exitAllWork();
                }
                exiting = true;
                activity.finish();
            }
        });

        confirmDialog.setCancelTextRes(R.string.add_device_continue, new DialogCancelListener() {
            @Override
            public void onClick() {
                if (binderManager != null) {
                    binderManager.continueWork();
                }
                startTimers();
            }
        });
        confirmDialog.setContentTextRes(R.string.add_device_config_back);
        confirmDialog.show();
    }

    /**
     * Opens the link only if some activity can handle the VIEW intent. It returns true after
     * finishing the host with result 6; otherwise it returns false and changes nothing.
     */
    private boolean openExternalLink(String url) {
        Uri uri = Uri.parse(url);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        if (IntentUtils.canHandle(getContext(), it)) {
            activity.startActivity(it);
            activity.setResult(6);
            activity.finish();
            return true;
        }
        return false;
    }

    /**
     * With a link, confirm opens tip as a URL and cancel goes to the failure page. Without a link,
     * the only button goes to the failure page.
     */
    private void showManufacturerError(boolean canOpenLink, final String tip, final String uuid) {
        PwInfoDialog dialog = new PwInfoDialog(getContext());
        dialog.setCancelable(false);
        dialog.setContentText(getString(R.string.add_device_err_manufacturer));
        if (canOpenLink) {
            dialog.setOkTextRes(R.string.confirm, new DialogOkListener() {
                @Override
                public void onClick() {
                    if (!openExternalLink(tip)) {
                        // If no app can open the link, the host still finishes with result 6.
                        activity.setResult(6);
                        activity.finish();
                    }
                }
            });
            dialog.setCancelTextRes(R.string.cancel, new DialogCancelListener() {
                @Override
                public void onClick() {
                    jumpToFailure();
                }
            });
        } else {
            dialog.hideCancelButton();
            dialog.setOkTextRes(R.string.confirm, new DialogOkListener() {
                @Override
                public void onClick() {
                    jumpToFailure();
                }
            });
        }
        dialog.show();

    }

    /**
     * Resets the tracker, then replaces this screen with the failure page and returns result 2.
     */
    private void jumpToFailure() {
        AddDeviceTracker.reset(getContext());
        startActivity(new Intent(getContext(), AddDeviceConfigFailuredActivity.class));
        activity.setResult(2);
        activity.finish();
    }

    //根据 uuid 查询设备信息
    private void bindByUuid(final String uuid) {
        // The loading indicator shown here is dismissed by ConfigCallback when the query answers.
        activity.showLoading();
        if (devManager == null) {
            return;
        }
        devManager.queryDevice(uuid, new ConfigCallback(this, uuid));
    }

    /**
     * Linear scan where the last match wins. 0 means the device was not found or the list is null
     * or empty. For example, if two entries share the ID, the later entry's camera ID is returned.
     */
    private int findCameraIdByUuid(String uuid) {
        int cameraId = 0;
        if (deviceList != null && deviceList.size() > 0) {
            for (MdXmDevice device : deviceList) {
                if (device.getDevInfo().getmUuid().equals(uuid)) {
                    cameraId = device.getDevInfo().getmCameraId();
                }
            }
        }
        return cameraId;
    }

    /**
     * Runs on the executor thread: it sleeps 4000 ms, then sends the index of the phone's time
     * zone in XmTimezone.TimeZoneArrays. Any exception, including an interrupted sleep, is
     * printed, and the device's reply is ignored.
     */
    private void syncTimezone(final XmDevice xmDevice) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(4 * 1000);
                    int index = DateTimeUtils.getTimeZoneIndex(XmTimezone.TimeZoneArrays);
                    XmTimezone xmTimezone = new XmTimezone();
                    xmTimezone.setZoneType(index);
                    system.xmGetInfoManager(xmDevice.getmCameraId()).xmSetTimezoneType(new OnXmSimpleListener() {
                        @Override
                        public void onErr(XmErrInfo xmErrInfo) {
                        }

                        @Override
                        public void onSuc() {
                        }
                    }, xmTimezone);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Converts the app mode to the device value. It sends mode 100 with a six-slot array whose
     * first slot holds that value and whose other slots stay 0, and it ignores the reply.
     */
    private void setLedBrightness(final int cameraId, int mode) {
        int value = XmLedBright.tranBrightnessApp2Ipc(mode);

        XmLedBright xmLedBright = new XmLedBright();
        xmLedBright.setMode(100);
        xmLedBright.setValue(value);
        int[] values = new int[6];
        values[0] = value;
        xmLedBright.setValues(values);
        system.xmGetInfoManager(cameraId).xmSetLmParam(xmLedBright, new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
            }

            @Override
            public void onSuc() {

            }
        });

    }

    /**
     * Waits 3 s on rotating-lens type 2 cameras before the version query.
     */
    private void onDeviceAdded(XmDevice xmDevice) {
        activity.showLoading();
        new Gson().toJson(xmDevice);
        // A type 2 camera is treated as the union kind when it lacks the zoom feature but has the
        // 360 union feature; the flag goes into VersionCallback.
        boolean isUnion = false;
        if (xmDevice.getmDevType() == 2) {
            if (!system.xmCheckFeature(XmFeatureAction.FEATURE_Zoom_Camera, xmDevice.getmCameraId())
                    && system.xmCheckFeature(XmFeatureAction.Feature_360union, xmDevice.getmCameraId())) {
                isUnion = true;
            }
            if (system.xmCheckFeature(XmFeatureAction.FEATURE_Lens_Rotate_Camera, xmDevice.getmCameraId())) {
                final XmDevice device = xmDevice;
                final boolean union = isUnion;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        queryCameraVersion(device, union);
                    }
                }, 3000L);
                return;
            }
        }
        queryCameraVersion(xmDevice, isUnion);
    }

    private void queryCameraVersion(XmDevice xmDevice, boolean isUnion) {
        // The cached info manager is removed first, so xmGetInfoManager builds a new one whose
        // caches are then reset before the version query.
        system.reMoveInfoManager(xmDevice.getmCameraId());
        IXmInfoManager infoManager = system.xmGetInfoManager(xmDevice.getmCameraId());
        if (infoManager != null) {
            infoManager.xmResetCacheStates();
            infoManager.xmGetCameraVersion(new VersionCallback(this, xmDevice, isUnion));
        }
    }

    /**
     * hasShowPw decides whether encryption is set before message 11 closes the screen.
     */
    private void startEncryptionOrFinish(boolean hasShowPw, boolean canOpenLink, int cameraId) {
        if (hasShowPw) {
            setEncryption(canOpenLink, cameraId);
        } else {
            sendMessageWhat(11, null);
        }
    }

    /**
     * Whether the rename succeeds or fails, the flow goes on through startEncryptionOrFinish. A
     * toast appears only when the host activity does not handle the error itself.
     */
    private void renameDevice(final int cameraId, final boolean canOpenLink, final boolean hasShowPw, String name) {
        activity.showLoading();
        system.xmGetInfoManager(cameraId).xmModifyDeviceName(name, new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                activity.dismissLoading();
                if (!activity.handleRequestError(xmErrInfo.errId, xmErrInfo.errCode)) {
                    ToastHelper.showShortResource(getContext(), R.string.rename_dev_fail);
                }
                startEncryptionOrFinish(hasShowPw, canOpenLink, cameraId);
            }

            @Override
            public void onSuc() {
                activity.dismissLoading();
                startEncryptionOrFinish(hasShowPw, canOpenLink, cameraId);
            }
        });
    }

    /**
     * Sends level 1 and type 0 with empty strings. Message 11 is sent on success, on error, and
     * when no info manager exists, so the screen closes in every case.
     */
    private void setEncryption(boolean canOpenLink, int cameraId) {
        XmEncryption xmEncryption = new XmEncryption();
        xmEncryption.setLevel(1);
        xmEncryption.setType(0);
        IXmInfoManager infoManager = system.xmGetInfoManager(cameraId);
        if (infoManager != null) {
            infoManager.xmSetEncryptionInfo(xmEncryption, "", "", new OnXmSimpleListener() {
                @Override
                public void onErr(XmErrInfo xmErrInfo) {
                    activity.dismissLoading();
                    sendMessageWhat(11, null);
                }

                @Override
                public void onSuc() {
                    activity.dismissLoading();
                    sendMessageWhat(11, null);
                }
            });
        } else {
            sendMessageWhat(11, null);
        }
    }

    /**
     * The dialog starts with an empty name. Cancelling or confirming a blank name skips renaming
     * and goes straight to startEncryptionOrFinish.
     */
    private void showRenameDialog(final int cameraId, final boolean canOpenLink, final boolean hasShowPw) {
        final RenameDialog dialog = new RenameDialog(activity, "", cameraId);
        dialog.setListeners(
                new DialogCancelListener() {
                    @Override
                    public void onClick() {
                        startEncryptionOrFinish(hasShowPw, canOpenLink, cameraId);
                    }
                },
                new DialogOkListener() {
                    @Override
                    public void onClick() {
                        final String newName = dialog.getName();
                        if (!StringUtils.isNotEmpty(newName)) {
                            startEncryptionOrFinish(hasShowPw, canOpenLink, cameraId);
                            return;
                        }
                        renameDevice(cameraId, canOpenLink, hasShowPw, newName);
                    }
                }
        );
        dialog.show();
    }

    /**
     * A disabled radio or a lost connection sends message 0 unless popupDialog is already showing,
     * so the Wi-Fi-lost dialog is not stacked.
     */
    public class WifiStateListener implements WifiStateBroadcastReciever.WifiStateListener {
        @Override
        public void onWifiEnableChanged(boolean outterState) {
            Logger2.debug("BindIpcSmartConfigStartFragmentTAG", "onWifiEnableChanged:" + outterState);
            if (!outterState && !popupDialog.isShowing()) {
                Message message = handler3.obtainMessage();
                message.what = 0;
                handler3.sendMessage(message);
            }
        }

        @Override
        public void onWifiConnectivityChanged(boolean isConnected) {
            Logger2.debug("BindIpcSmartConfigStartFragmentTAG", "onWifiConnectivityChanged:" + isConnected);
            if (!isConnected && !popupDialog.isShowing()) {
                Message message = handler3.obtainMessage();
                message.what = 0;
                handler3.sendMessage(message);
            }
        }
    }

    /**
     * exiting is used by the dismiss listener in showQuitDialog, and quitting by the one in
     * showBackDialog; each stops the listener from resuming exited work.
     */
    public boolean exiting = false;
    public boolean quitting = false;

}
