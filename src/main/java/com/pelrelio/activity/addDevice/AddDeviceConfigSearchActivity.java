/*
 * Runs the camera-adding screen. It starts the binder manager's wifi work with the ssid and
 * password from the intent or saved state, then counts a 50-tick search phase and a 70-tick
 * configure phase on a reversed round progress bar. Bind callbacks, timer ticks and clicks are
 * turned into Message codes for MessageHandler, which shows dialogs, opens other screens or
 * finishes with a result code. After a bind, the device may have its version fetched, be renamed
 * and get an encryption setting before the screen closes. Confirm dialogs and onStop pause binder
 * work and the current timer together, and resume them together; searchStopped picks which timer
 * those calls touch.
 */
package com.pelrelio.activity.addDevice;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelrelio.R;
import com.pelrelio.activity.addDevice.addbywifi.AddDeviceConfigFailuredActivity;
import com.pelrelio.activity.addDevice.addbywired.AddDeviceByWiredTipActivity;
import com.pelrelio.activity.photo.GotoUnionActivity;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.myutil.DateTimeUtils;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogOkListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.pelrelio.widget.progressbar.PwRoundProgressBar;
import com.xm.logger_lib.LogAction;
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

import bus.EventBus;
import devicemonitor.DeviceManager2;
import devicemonitor.MonitorRegistry;
import events.DeviceAddedEvent;
import logging.Logger2;
import report.KeyValue;
import report.LogReporter;
import presenter.DevicePresenter;
import presenter.DevicePresenterFactory;
import task.TaskExecutor;
import app.timer.CountTimer;

public class AddDeviceConfigSearchActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Wifi password from the intent or saved state. onCreate turns null into an empty string, and
     * its byte length picks SmartLink or MixLink.
     */
    public String password;
    public String keyType;
    public boolean addByIot;
    /**
     * Built once in init. The wifi listener and showWifiChangedDialog both check isShowing, so a
     * burst of wifi events shows it only once.
     */
    public PwInfoDialog wifiChangedDialog;
    public PwRoundProgressBar progressBar;
    public IXmBinderManager binderManager;
    public CountTimer searchTimer;
    public CountTimer configureTimer;
    public Button nextButton;
    public PwInfoDialog renameDialog;
    public TextView tipView;
    /**
     * Taken from MonitorRegistry under TAG_DEV_MONITOR in init. It stays null when nothing is
     * registered there.
     */
    public DeviceManager2 devMonitor;
    /**
     * Device list that findCameraIdByUuid searches. It stays null when there is no monitor, and
     * lookups then return 0.
     */
    public List<MdXmDevice> devices;
    /**
     * Counts the version re-fetches issued by FetchRetryRunnable. VersionCallback keeps retrying
     * while this is at most maxRetries.
     */
    public int retryCount;
    /**
     * True for a local account. In that case the binder only configures wifi, the next button is
     * visible from the start, and code 8 opens the wired tip instead of the configure phase.
     */
    public boolean isLocal;
    public DevicePresenter countryHelper;
    public WifiStateBroadcastReciever wifiReceiver;
    public String ssid;
    /**
     * Set when the configure phase begins. From then on, stopTimers and resumeTimers act on
     * configureTimer, and MessageHandler ignores search ticks (arg2 9).
     */
    public boolean searchStopped = false;
    /**
     * Copied from application.isReady() in onCreate. When true, a device filter is installed.
     * addedSuccess then only refreshes the monitor and finishes, while addedBySelf looks the
     * device up to fetch its version.
     */
    public boolean bindFilterEnabled = false;
    /**
     * Set in onStop when work is paused. onRestart resumes work and timers only when this is set
     * and finishing is not.
     */
    public boolean pausedByStop = false;
    /**
     * Every sendWhat code goes through this handler; MessageHandler describes what each code does.
     */
    public Handler handler = new MessageHandler(this);
    public int maxRetries = 3;
    public int retryLimit = 3;
    /**
     * Guards the two success callbacks. Whichever of addedBySelf or addedSuccess arrives first
     * sets it, and any later call of either one does nothing.
     */
    public boolean deviceAdded = false;
    public BindListener bindListener = new BindListener();
    /**
     * Set in onCreate right after binding begins. addedSuccess measures the bind time against it
     * with a 10000 ms threshold.
     */
    public long startTime = 0L;
    /**
     * Set after exitAllWork on success or when leaving for the wired tip, so that onStop and
     * onRestart leave the binder alone once its work has been exited.
     */
    public boolean finishing = false;
    /**
     * Tick count shared by both timers. The bar shows 50 minus it during search and 70 minus it
     * during configure; it is reset to 0 when each phase begins.
     */
    public int progress = 0;
    /**
     * Set by the quit button of the back dialog, so that dismissing that dialog does not resume
     * work.
     */
    public boolean quitting = false;
    /**
     * Set by the quit button of the heard-fail dialog, so that its dismiss listener does not
     * resume work.
     */
    public boolean quitByUser = false;

     /**
      * Last step after the rename dialog. With z true, setEncryption runs first, and it finishes
      * the screen in every outcome; otherwise code 11 finishes at once. Callers pass
      * showRenameDialog's third argument as z, so FoundSuccessRunnable (false) skips encryption,
      * and the unsupported-version and retry-error paths (true) apply it.
      */
     public final void continueAfterRename(boolean z, boolean z2, int i) {
         if (z) {
             setEncryption(z2, i);
         } else {
             sendWhat(11, (Object) null);
         }
     }

     /**
      * Losing connectivity and disabling wifi both send code 0, which shows the wifi-changed
      * dialog. While the dialog is up, no further messages are queued.
      */
     public class WifiListener implements WifiStateBroadcastReciever.WifiStateListener {
         @Override
         public void onWifiConnectivityChanged(boolean z) {
             if (!z && !AddDeviceConfigSearchActivity.this.wifiChangedDialog.isShowing()) {
                 Message obtainMessage = AddDeviceConfigSearchActivity.this.handler.obtainMessage();
                 obtainMessage.what = 0;
                 AddDeviceConfigSearchActivity.this.handler.sendMessage(obtainMessage);
             }
         }

         @Override
         public void onWifiEnableChanged(boolean z) {
             if (!z && !AddDeviceConfigSearchActivity.this.wifiChangedDialog.isShowing()) {
                 Message obtainMessage = AddDeviceConfigSearchActivity.this.handler.obtainMessage();
                 obtainMessage.what = 0;
                 AddDeviceConfigSearchActivity.this.handler.sendMessage(obtainMessage);
             }
         }
     }

     /**
      * Receives bind events from the binder manager. It is registered in init and cleared in
      * onDestroy.
      */
     public class BindListener implements OnXmBindListener {
         @Override
         public void addErr(final String str, XmErrInfo xmErrInfo) {
             Logger2.i("AddDeviceConfigSearchActivityTAG", "PwAddDevListener addedBySelf:" + str);
             // Only error code 500010 is acted on; other codes are just logged. For that code, all
             // work is exited and the timers stopped on the handler, and then the manufacturer
             // query starts with the string this callback received.
             if (xmErrInfo.errCode == 500010) {
                 AddDeviceConfigSearchActivity.this.handler.post(new Runnable() {
                     public void run() {
                         if (AddDeviceConfigSearchActivity.this.binderManager != null) {
                             AddDeviceConfigSearchActivity.this.binderManager.exitAllWork();
                         }
                         AddDeviceConfigSearchActivity.this.stopTimers();
                         AddDeviceConfigSearchActivity.this.checkCountryCode(str);
                    }
                 });
             }
         }

         @Override
         public void addedByOther(String str, String str2) {
             Logger2.i("AddDeviceConfigSearchActivityTAG", "PwAddDevListener addedByOther");
             // Work is only paused, not exited, so the continue button of the bound-by-other
             // dialog can resume it. Code 7 carries both strings to showBoundByOther.
             if (AddDeviceConfigSearchActivity.this.binderManager != null) {
                 AddDeviceConfigSearchActivity.this.binderManager.pauseWork();
             }
             AddDeviceConfigSearchActivity.this.stopTimers();
             AddDeviceConfigSearchActivity.this.sendWhat(7, new BoundByOtherInfo(str, str2));
         }

         @Override
         public void onDevConnectMgrErr(String str) {
             Logger2.i("AddDeviceConfigSearchActivityTAG", "PwAddDevListener onDevConnectMgrErr:" + str);
             // Only shows a toast. Binder work and the timers keep running.
             ToastHelper.showLongResource(AddDeviceConfigSearchActivity.this, R.string.add_failed);
         }

         @Override
         public void addedBySelf(final String str, String str2) {
             Logger2.i("AddDeviceConfigSearchActivityTAG", "PwAddDevListener addedBySelf:" + str + "," + str2);
             // The deviceAdded check runs inside the callback; the rest is posted to handler.
             // Without the bind filter, the screen toasts and finishes. With it, the uuid is
             // looked up in devices. An id of 0 toasts and finishes. A known id whose device
             // xmFindDevice returns leads to a version fetch. A known id with no device opens the
             // rename dialog without encryption.
             if (!AddDeviceConfigSearchActivity.this.deviceAdded) {
                 AddDeviceConfigSearchActivity.this.deviceAdded = true;
                    AddDeviceConfigSearchActivity.this.postRefreshEvent();
                 AddDeviceConfigSearchActivity.this.handler.post(new Runnable() {
                     public void run() {
                         if (AddDeviceConfigSearchActivity.this.binderManager != null) {
                             AddDeviceConfigSearchActivity.this.binderManager.exitAllWork();
                             AddDeviceConfigSearchActivity.this.finishing = true;
                         }
                         AddDeviceConfigSearchActivity.this.stopTimers();
                         if (!AddDeviceConfigSearchActivity.this.bindFilterEnabled) {
                             ToastHelper.showLongResource(AddDeviceConfigSearchActivity.this, R.string.reconnect_camera_suc);
                             AddDeviceConfigSearchActivity.this.sendWhat(11, (Object) null);
                             return;
                         }
                         int cameraId = AddDeviceConfigSearchActivity.this.findCameraIdByUuid(str);
                         if (cameraId != 0) {
                             XmDevice xmFindDevice = AddDeviceConfigSearchActivity.this.xmSystem.xmFindDevice(AddDeviceConfigSearchActivity.this.findCameraIdByUuid(str));
                             if (xmFindDevice != null) {
                                 AddDeviceConfigSearchActivity.this.fetchCameraVersion(xmFindDevice);
                             } else {
                                 AddDeviceConfigSearchActivity.this.showRenameDialog(cameraId, false, false);
                             }
                         } else {
                             ToastHelper.showLongResource(AddDeviceConfigSearchActivity.this, R.string.reconnect_camera_suc);
                             AddDeviceConfigSearchActivity.this.sendWhat(11, (Object) null);
                         }
                     }
                 });
             }
         }

         @Override
         public void addedSuccess(final XmDevice xmDevice) {
             Logger2.i("AddDeviceConfigSearchActivityTAG", "PwAddDevListener addedSuccess");
             // Unlike addedBySelf, this body runs directly in the callback rather than being
             // posted to handler.
             if (!AddDeviceConfigSearchActivity.this.deviceAdded) {
                 AddDeviceConfigSearchActivity.this.deviceAdded = true;
                    AddDeviceConfigSearchActivity.this.postRefreshEvent();
                 if (AddDeviceConfigSearchActivity.this.binderManager != null) {
                     AddDeviceConfigSearchActivity.this.binderManager.exitAllWork();
                     AddDeviceConfigSearchActivity.this.finishing = true;
                 }
                 AddDeviceConfigSearchActivity.this.stopTimers();
                 // A bind that took 10000 ms or more since onCreate reports the AddDev result with
                 // false; a faster one reports nothing here. For example, a bind finished 12 s
                 // after startTime is reported.
                 if (System.currentTimeMillis() - AddDeviceConfigSearchActivity.this.startTime >= 10000) {
                     LogReporter.reportResult(LogAction.AddDev, false);
                 }
                 // The manager is captured here both to reset its cache states now and for the
                 // cloud refresh 2000 ms later.
                 final IXmInfoManager xmGetInfoManager = AddDeviceConfigSearchActivity.this.xmSystem.xmGetInfoManager(xmDevice.getmCameraId());
                 if (xmGetInfoManager != null) {
                     xmGetInfoManager.xmResetCacheStates();
                 }
                 // With the bind filter, the setup steps below are skipped: the device monitor
                 // refreshes, code 11 finishes with result 1 and a short toast shows.
                 if (AddDeviceConfigSearchActivity.this.bindFilterEnabled) {
                     DeviceManager2 deviceManager = (DeviceManager2) MonitorRegistry.get("TAG_DEV_MONITOR");
                     if (deviceManager != null) {
                         deviceManager.refresh();
                     }
                     AddDeviceConfigSearchActivity.this.sendWhat(11, (Object) null);
                     ToastHelper.showShortResource(AddDeviceConfigSearchActivity.this, R.string.reconnect_camera_suc);
                     return;
                 }
                 // Without the filter, the timezone is set after a 4000 ms delay. The cloud info
                 // refresh follows at 2000 ms, and the version fetch then leads to the rename
                 // dialog and possibly encryption.
                 AddDeviceConfigSearchActivity.this.setTimezone(xmDevice);
                 // The cloud info refresh waits 2 seconds after the bind. It uses the manager
                 // captured above, and is skipped when that manager is null.
                 AddDeviceConfigSearchActivity.this.messageHandler.postDelayed(new Runnable() {
                     public void run() {
                         if (xmGetInfoManager != null) {
                             xmGetInfoManager.updateCloudInfoBackGround(xmDevice);
                         }
                     }
                 }, 2000);
                 AddDeviceConfigSearchActivity.this.fetchCameraVersion(xmDevice);
                 // The LED brightness is set to app value 0 only on devices that report the
                 // Feature_Brightness_A feature.
                 if (AddDeviceConfigSearchActivity.this.xmSystem.xmCheckFeature(XmFeatureAction.Feature_Brightness_A, xmDevice.getmCameraId())) {
                     setLedBrightness(xmDevice.getmCameraId(), 0);
                 }
             }
         }

         /**
          * Converts the app brightness i2 with XmLedBright.tranBrightnessApp2Ipc. It sends the
          * result both as the single value and as the first of six values, with the other five
          * zero. Both outcomes are ignored.
          */
         public final void setLedBrightness(int i, int i2) {
             int tranBrightnessApp2Ipc = XmLedBright.tranBrightnessApp2Ipc(i2);
             XmLedBright xmLedBright = new XmLedBright();
             xmLedBright.setMode(100);
             xmLedBright.setValue(tranBrightnessApp2Ipc);
             xmLedBright.setValues(new int[]{tranBrightnessApp2Ipc, 0, 0, 0, 0, 0});
             AddDeviceConfigSearchActivity.this.xmSystem.xmGetInfoManager(i).xmSetLmParam(xmLedBright, new OnXmSimpleListener() {
                 public void onSuc() {
                 }

                 public void onErr(XmErrInfo xmErrInfo) {
                 }
             });
         }
     }

     /**
      * Sends level 1, type 0 and two empty strings to the device. Success and error both dismiss
      * loading and finish through code 11. A missing info manager finishes at once, so the screen
      * closes whatever the result.
      */
     public final void setEncryption(boolean z, int i) {
         XmEncryption xmEncryption = new XmEncryption();
         xmEncryption.setLevel(1);
         xmEncryption.setType(0);
         IXmInfoManager xmGetInfoManager = this.xmSystem.xmGetInfoManager(i);
         if (xmGetInfoManager != null) {
             xmGetInfoManager.xmSetEncryptionInfo(xmEncryption, "", "", new OnXmSimpleListener() {
                 public void onSuc() {
                     AddDeviceConfigSearchActivity.this.dismissLoading();
                     AddDeviceConfigSearchActivity.this.sendWhat(11, (Object) null);
                 }

                 public void onErr(XmErrInfo xmErrInfo) {
                     AddDeviceConfigSearchActivity.this.dismissLoading();
                     AddDeviceConfigSearchActivity.this.sendWhat(11, (Object) null);
                 }
             });
         } else {
             sendWhat(11, (Object) null);
         }
     }

     /**
      * Holds the activity only through a WeakReference, so a queued message cannot keep a finished
      * activity alive; once the reference is cleared, the message is dropped. Codes: 0 wifi
      * dialog, 1 configure timeout, 3 progress, 4 plain failure, 5 password screen, 7 bound by
      * other, 8 end of search, 11 finish with result 1, 12 union screen.
      */
     public static class MessageHandler extends Handler {
         public WeakReference<AddDeviceConfigSearchActivity> activityRef;

         public MessageHandler(AddDeviceConfigSearchActivity addDeviceConfigSearchActivity) {
             this.activityRef = new WeakReference<>(addDeviceConfigSearchActivity);
         }

         @Override
         public void handleMessage(Message message) {
             if (this.activityRef.get() != null) {
                 if (message.what == 0) {
                     this.activityRef.get().showWifiChangedDialog();
                 } else if (message.what == 1) {
                     // Configure timeout: the failure screen opens for a result, this screen sets
                     // result 2 and finishes, and the AddDev result is reported with true.
                     Toast.makeText(this.activityRef.get(), R.string.add_device_failured, 0).show();
                     Intent intent = new Intent(this.activityRef.get(), AddDeviceConfigFailuredActivity.class);
                     this.activityRef.get().startActivityForResult(intent, 0);
                     this.activityRef.get().setResult(2);
                     this.activityRef.get().finish();
                     this.activityRef.get().applyEnterTransition();
                     LogReporter.reportResult(LogAction.AddDev, true);
                 } else if (message.what == 3) {
                     // Search ticks (arg2 9) stop moving the bar once searchStopped is set, so a
                     // tick queued before the switch cannot undo the reset to 70. Configure ticks
                     // (arg2 10) always update it.
                     if (message.arg2 != 9 || !this.activityRef.get().searchStopped) {
                         this.activityRef.get().progressBar.setProgress(message.arg1);
                         return;
                     }
                 } else if (message.what == 4) {
                     Toast.makeText(this.activityRef.get(), R.string.add_device_failured, 0).show();
                     // Unlike code 1, this opens the failure screen without a request code and
                     // leaves the result unchanged.
                     Intent intent2 = new Intent(this.activityRef.get(), AddDeviceConfigFailuredActivity.class);
                     this.activityRef.get().startActivity(intent2);
                     this.activityRef.get().finish();
                     this.activityRef.get().applyEnterTransition();
                 } else if (message.what == 5) {
                     Intent intent3 = new Intent(this.activityRef.get(), AddDeviceSetPswActivity.class);
                     Bundle bundle = new Bundle();
                     // obj must be Serializable. It is handed to AddDeviceSetPswActivity under the
                     // key xmdevice, and this screen finishes with result 1.
                     bundle.putSerializable("xmdevice", (Serializable) message.obj);
                     intent3.putExtras(bundle);
                     this.activityRef.get().startActivity(intent3);
                     this.activityRef.get().setResult(1);
                     this.activityRef.get().finish();
                     this.activityRef.get().applyEnterTransition();
                 } else if (message.what == 7) {
                     this.activityRef.get().showBoundByOther((BoundByOtherInfo) message.obj);
                 } else if (message.what == 8) {
                     // Reached after 50 search ticks or from the next button. A local account goes
                     // to the wired tip; otherwise the configure phase starts.
                     if (this.activityRef.get().isLocal) {
                         this.activityRef.get().openWiredTip();
                     } else {
                         this.activityRef.get().startConfigureStep();
                     }
                 } else if (message.what == 11) {
                     this.activityRef.get().setResult(1);
                     this.activityRef.get().finish();
                     this.activityRef.get().applyExitTransition();
                 } else if (message.what == 12) {
                     this.activityRef.get().setResult(1);
                     this.activityRef.get().finish();
                     Intent intent4 = new Intent(this.activityRef.get(), GotoUnionActivity.class);
                     intent4.putExtra("isFromAddFinish", true);
                     // obj must be an Integer camera id. It is passed on together with
                     // isFromAddFinish set to true.
                     intent4.putExtra("device_camera_id", ((Integer) message.obj).intValue());
                     this.activityRef.get().startActivity(intent4);
                     this.activityRef.get().applyExitTransition();
                 }
             }
         }
     }

     // Counts down the search phase (50 ticks); the next button appears after 30 ticks.
     public class SearchTimer extends CountTimer {
         public SearchTimer() {
             super(true, "ConfigSearchSetTimer");
             // progress resets only here. A timer restarted through resumeTimers therefore carries
             // on from its count instead of starting again at 50.
             AddDeviceConfigSearchActivity.this.progress = 0;
         }

         @Override
         public void onTick() {
             AddDeviceConfigSearchActivity.this.progress++;
             Message obtainMessage = AddDeviceConfigSearchActivity.this.handler.obtainMessage();
             obtainMessage.what = 3;
             // Example: on the 12th tick, progress is 12 and the bar shows 38. arg2 9 marks this
             // as a search tick for MessageHandler.
             obtainMessage.arg1 = 50 - AddDeviceConfigSearchActivity.this.progress;
             obtainMessage.arg2 = 9;
             AddDeviceConfigSearchActivity.this.handler.sendMessage(obtainMessage);
             // From tick 30 on, each tick posts the same visibility change, so the button stays
             // visible until the configure phase hides it.
             if (AddDeviceConfigSearchActivity.this.progress >= 30) {
                 AddDeviceConfigSearchActivity.this.handler.post(new Runnable() {
                     public void run() {
                         AddDeviceConfigSearchActivity.this.nextButton.setVisibility(0);
                     }
                 });
             }
             // At tick 50 the timer stops itself, and code 8 moves on to the wired tip or the
             // configure phase.
             if (AddDeviceConfigSearchActivity.this.progress >= 50) {
                 AddDeviceConfigSearchActivity.this.searchTimer.stop();
                 AddDeviceConfigSearchActivity.this.handler.sendEmptyMessage(8);
             }
         }
     }

     // Counts down the configure phase (70 ticks) and reports failure when it runs out.
     public class ConfigureTimer extends CountTimer {
         public ConfigureTimer() {
             super(true, "ConfigSearchConfigureTimer");
         }

        @Override
        public void onTick() {
            AddDeviceConfigSearchActivity.this.progress++;
            Message obtainMessage = AddDeviceConfigSearchActivity.this.handler.obtainMessage();
             obtainMessage.what = 3;
             // Example: tick 25 shows 45. arg2 10 lets MessageHandler update the bar even though
             // searchStopped is set.
             obtainMessage.arg1 = 70 - AddDeviceConfigSearchActivity.this.progress;
             obtainMessage.arg2 = 10;
             AddDeviceConfigSearchActivity.this.handler.sendMessage(obtainMessage);
             // At tick 70 the timer stops, and code 1 opens the failure screen with result 2.
             if (AddDeviceConfigSearchActivity.this.progress >= 70) {
                 AddDeviceConfigSearchActivity.this.configureTimer.stop();
                 AddDeviceConfigSearchActivity.this.handler.sendEmptyMessage(1);
             }
         }
     }

    /**
     * Switches from search to configure on a new thread, behind a loading view. searchStopped is
     * set first, so stop and resume calls target configureTimer and late search ticks are ignored.
     * Then sending work is exited, the search timer is stopped and the configure timer is started.
     */
    public final void startConfigureStep() {
        showLoading();
        new Thread(new Runnable() {
            public void run() {
                AddDeviceConfigSearchActivity.this.searchStopped = true;
                AddDeviceConfigSearchActivity.this.binderManager.exitSendWork();
                AddDeviceConfigSearchActivity.this.searchTimer.stop();
                AddDeviceConfigSearchActivity.this.dismissLoading();
                AddDeviceConfigSearchActivity.this.messageHandler.post(new Runnable() {
                    public void run() {
                        // Drops search progress messages still queued, hides the next button and
                        // sets the bar to a full 70 before the configure count starts from 0.
                        AddDeviceConfigSearchActivity.this.handler.removeMessages(3);
                        AddDeviceConfigSearchActivity.this.nextButton.setVisibility(8);
                        AddDeviceConfigSearchActivity.this.progressBar.setMax(70);
                        AddDeviceConfigSearchActivity.this.progressBar.setProgress(70);
                        AddDeviceConfigSearchActivity.this.progress = 0;
                    }
                });
                AddDeviceConfigSearchActivity.this.configureTimer.start(1000, true);
            }
        }).start();
    }

    /**
     * Used by the manufacturer-error dialogs. It posts the refresh event, opens the failure screen
     * and finishes with result 2.
     */
    public final void showFailure() {
        postRefreshEvent();
        startActivity(new Intent(this, AddDeviceConfigFailuredActivity.class));
        setResult(2);
        finish();
        applyEnterTransition();
    }

    /**
     * onCreate calls this before registering the receiver and before starting binder work. It
     * creates the receiver, registers the bind listener on the binder manager and builds both
     * timers.
     */
    private void init() {
        ((TextView) findViewById(R.id.tv_bar_title)).setText(R.string.add_device_set_camera);
        this.tipView = (TextView) findViewById(R.id.add_device_config_tip);
        this.nextButton = (Button) findViewById(R.id.btn_dingdong_next);
        this.nextButton.setOnClickListener(this);
        // A local account sees the next button from the start, so it can send code 8 at any time.
        if (this.isLocal) {
            this.nextButton.setVisibility(0);
        }
        bindClickListener(R.id.add_device_heard_fail);
        ((TextView) findViewById(R.id.add_device_heard_fail)).getPaint().setFlags(8);
        bindClickListener(R.id.btn_bar_back);
        this.progressBar = (PwRoundProgressBar) findViewById(R.id.add_device_config_progress);
        // The bar starts full at 50 and counts down because it is reversed. The configure phase
        // later changes the max to 70.
        this.progressBar.setMax(50);
        this.progressBar.setProgress(50);
        this.progressBar.setReverse(true);
        this.wifiReceiver = new WifiStateBroadcastReciever(this);
        this.wifiReceiver.setListener(new WifiListener());
        this.binderManager = this.xmSystem.xmGetBinderManager();
        this.binderManager.setOnBindListener(this.bindListener);
        this.searchTimer = new SearchTimer();
        this.configureTimer = new ConfigureTimer();
        this.wifiChangedDialog = new PwInfoDialog(this);
        this.wifiChangedDialog.setCancelable(false);
        this.wifiChangedDialog.hideCancelButton();
        this.wifiChangedDialog.setContentTextRes(R.string.add_device_wifi_changed);
        // Confirming the wifi-changed dialog exits all binder work and finishes with result 3. The
        // dialog offers no cancel.
        this.wifiChangedDialog.setOkButton((String) null, new DialogOkListener() {
            public void onClick() {
                if (AddDeviceConfigSearchActivity.this.binderManager != null) {
                    AddDeviceConfigSearchActivity.this.binderManager.exitAllWork();
                }
                AddDeviceConfigSearchActivity.this.setResult(3);
                AddDeviceConfigSearchActivity.this.finish();
                AddDeviceConfigSearchActivity.this.applyExitTransition();
            }
        });
        this.devMonitor = (DeviceManager2) MonitorRegistry.get("TAG_DEV_MONITOR");
        DeviceManager2 deviceManager2 = this.devMonitor;
        if (deviceManager2 != null) {
            this.devices = deviceManager2.getDeviceList();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_add_device_config_and_search);
        // Without a current account, the screen closes before any setup, so no timer, receiver or
        // binder work is started.
        if (this.xmSystem.xmGetCurAccount() == null) {
            finish();
            return;
        }
        String xmGetUserLoginCountry = this.xmSystem.xmGetUserLoginCountry();
        if (TextUtils.isEmpty(xmGetUserLoginCountry)) {
            // An empty login country falls back to CN when the presenter is created.
            xmGetUserLoginCountry = "CN";
        }
        this.countryHelper = DevicePresenterFactory.create(this, xmGetUserLoginCountry);
        Intent intent = getIntent();
        this.ssid = intent.getStringExtra("ssid");
        this.password = intent.getStringExtra("psw");
        this.keyType = intent.getStringExtra("keyType");
        this.addByIot = intent.getBooleanExtra("isaddiot", false);
        if (this.xmSystem.xmGetCurAccount().isLocal()) {
            this.isLocal = true;
        } else {
            this.isLocal = false;
        }
        // Saved state fills in ssid, psw and keyType when a bundle exists and the intent lacked
        // ssid or keyType. Without a bundle, the intent values are kept.
        if ((this.ssid == null || (this.keyType == null && bundle != null)) && bundle != null) {
            this.ssid = bundle.getString("ssid");
            this.password = bundle.getString("psw");
            this.keyType = bundle.getString("keyType");
        }
        // Null keyType and password become empty strings, so later length checks and bundle writes
        // never see null.
        if (this.keyType == null) {
            this.keyType = "";
        }
        if (this.password == null) {
            this.password = "";
        }
        init();
        // An empty ssid sets result 4 and finishes the screen.
        if (!StringUtils.isNotEmpty(this.ssid)) {
            setResult(4);
            finish();
            applyExitTransition();
        }
        this.wifiReceiver.register();
        LogReporter.report(LogAction.AddDev, new KeyValue("bindbegin", ""));
        this.startTime = System.currentTimeMillis();
        this.bindFilterEnabled = this.application.isReady();
        if (this.bindFilterEnabled && this.binderManager != null) {
            // The filter returns false only when the value equals a non-empty user token. With an
            // empty token, it returns true for every value.
            this.binderManager.setDeviceFilter(new IDeviceBindFilter() {
                public boolean filter(String str) {
                    String userToken = AddDeviceConfigSearchActivity.this.application.getUserToken();
                    if (TextUtils.isEmpty(userToken) || !str.equals(userToken)) {
                        return true;
                    }
                    return false;
                }
            });
        }
        IXmBinderManager iXmBinderManager = this.binderManager;
        if (iXmBinderManager != null && !this.isLocal) {
            // A password over 40 bytes in the default charset (UTF-8 on Android) uses SmartLink;
            // 40 bytes or fewer use MixLink. For example, a 41-byte password takes SmartLink.
            if (this.password.getBytes().length > 40) {
                this.binderManager.beginWork(this, this.ssid, this.password, XmLinkType.SmartLink);
            } else {
                this.binderManager.beginWork(this, this.ssid, this.password, XmLinkType.MixLink);
            }
        } else if (iXmBinderManager != null && this.isLocal) {
            // A local account only has its wifi configured, and the search timer still runs.
            iXmBinderManager.beginJustConfigWifi(this, this.ssid, this.password);
        }
        this.searchTimer.start(1000, true);
    }

    @Override
    public void onClick(View view) {
        // The back button asks to confirm leaving, and the heard-fail link asks to quit. The next
        // button sends code 8, the same as the end of the search.
        int id = view.getId();
        if (id != R.id.btn_bar_back) {
            if (id != R.id.add_device_heard_fail) {
                if (id == R.id.btn_dingdong_next) {
                    sendWhat(8, (Object) null);
                }
            } else {
                showQuitConfirm();
            }
        } else {
            showBackConfirm();
        }
    }

    /**
     * finishing is set only when a binder manager exists, so onStop and onRestart leave it alone.
     * The wired tip's result comes back to onActivityResult with request code 8.
     */
    public final void openWiredTip() {
        IXmBinderManager iXmBinderManager = this.binderManager;
        if (iXmBinderManager != null) {
            iXmBinderManager.exitAllWork();
            this.finishing = true;
        }
        CountTimer countTimer = this.searchTimer;
        if (countTimer != null) {
            countTimer.stop();
        }
        startActivityForResult(new Intent(this, AddDeviceByWiredTipActivity.class), 8);
        applyEnterTransition();
    }

    /**
     * Opens the string as a VIEW intent if some app can handle it, then finishes with result 6 and
     * returns true. It returns false without finishing, so the caller can finish itself.
     */
    public final boolean openUrl(String str) {
        Uri uri = Uri.parse(str);
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        if (IntentUtils.canHandle(getContext(), intent)) {
            startActivity(intent);
            applyEnterTransition();
            setResult(6);
            finish();
            return true;
        }
        return false;
    }

    /**
     * Work and the current timer pause before the dialog shows. Quit sets result 7, exits all work
     * and sets quitByUser before finishing, so the dismiss listener does not resume. Continue, or
     * any other dismissal, resumes both.
     */
    public final void showQuitConfirm() {
        IXmBinderManager iXmBinderManager = this.binderManager;
        if (iXmBinderManager != null) {
            iXmBinderManager.pauseWork();
        }
        stopTimers();
        PwInfoDialog pwInfoDialog = new PwInfoDialog(this);
        pwInfoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialogInterface) {
                if (!AddDeviceConfigSearchActivity.this.quitByUser) {
                    if (AddDeviceConfigSearchActivity.this.binderManager != null) {
                        AddDeviceConfigSearchActivity.this.binderManager.continueWork();
                    }
                    AddDeviceConfigSearchActivity.this.resumeTimers();
                }
            }
        });
        pwInfoDialog.setOkButton(getResources().getString(R.string.add_device_quit), new DialogOkListener() {
            public void onClick() {
                AddDeviceConfigSearchActivity.this.setResult(7);
                if (AddDeviceConfigSearchActivity.this.binderManager != null) {
                    AddDeviceConfigSearchActivity.this.binderManager.exitAllWork();
                }
                AddDeviceConfigSearchActivity.this.quitByUser = true;
                AddDeviceConfigSearchActivity.this.applyExitTransition();
                AddDeviceConfigSearchActivity.this.finish();
            }
        });
        pwInfoDialog.setCancelTextRes(R.string.add_device_continue, new DialogCancelListener() {
            public void onClick() {
                if (AddDeviceConfigSearchActivity.this.binderManager != null) {
                    AddDeviceConfigSearchActivity.this.binderManager.continueWork();
                }
                AddDeviceConfigSearchActivity.this.resumeTimers();
            }
        });
        pwInfoDialog.setContentTextRes(R.string.add_device_config_back);
        pwInfoDialog.show();
    }

    public final void showBackConfirm() {
        // quitting is cleared each time this dialog opens, so its dismiss listener resumes work
        // unless quit is chosen this time.
        this.quitting = false;
        stopTimers();
        IXmBinderManager iXmBinderManager = this.binderManager;
        if (iXmBinderManager != null) {
            iXmBinderManager.pauseWork();
        }
        PwInfoDialog pwInfoDialog = new PwInfoDialog(this);
        pwInfoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialogInterface) {
                if (!AddDeviceConfigSearchActivity.this.quitting) {
                    if (AddDeviceConfigSearchActivity.this.binderManager != null) {
                        AddDeviceConfigSearchActivity.this.binderManager.continueWork();
                    }
                    AddDeviceConfigSearchActivity.this.resumeTimers();
                }
            }
        });
        pwInfoDialog.setOkButton(getResources().getString(R.string.add_device_quit), new DialogOkListener() {
            // Quit exits work on a new thread behind a loading view, then posts setting result 6
            // and finishing to messageHandler.
            public void onClick() {
                AddDeviceConfigSearchActivity.this.quitting = true;
                AddDeviceConfigSearchActivity.this.showLoading();
                new Thread(new Runnable() {
                    public void run() {
                        if (AddDeviceConfigSearchActivity.this.binderManager != null) {
                            AddDeviceConfigSearchActivity.this.binderManager.exitAllWork();
                        }
                        AddDeviceConfigSearchActivity.this.dismissLoading();
                        AddDeviceConfigSearchActivity.this.messageHandler.post(new Runnable() {
                            public void run() {
                                AddDeviceConfigSearchActivity.this.setResult(6);
                                AddDeviceConfigSearchActivity.this.finish();
                                AddDeviceConfigSearchActivity.this.applyExitTransition();
                            }
                        });
                    }
                }).start();
            }
        });
        // Continue resumes the timers here; binder work resumes through the dismiss listener.
        pwInfoDialog.setCancelText(getResources().getString(R.string.add_device_continue), new DialogCancelListener() {
            public void onClick() {
                AddDeviceConfigSearchActivity.this.resumeTimers();
            }
        });
        pwInfoDialog.setContentTextRes(R.string.add_device_config_back);
        // The dialog is not shown once the activity is destroyed.
        if (!isDestroyed()) {
            pwInfoDialog.show();
        }
    }

    /**
     * Shows loading and asks countryHelper about the given string. CountryCallback later hides the
     * loading view and posts one of the manufacturer-error dialogs.
     */
    public final void checkCountryCode(String str) {
        showLoading();
        DevicePresenter devicePresenter = this.countryHelper;
        if (devicePresenter != null) {
            devicePresenter.queryManufacturer(str, new CountryCallback(this, str));
        }
    }

    /**
     * Sends the rename dialog's text. Success and failure both continue through
     * continueAfterRename, with a toast on failure only when handleRequestError did not handle the
     * error. The argument order swaps: this method's z2 becomes continueAfterRename's first
     * argument.
     */
    public final void renameDevice(final int i, final boolean z, final boolean z2) {
        showLoading();
        this.xmSystem.xmGetInfoManager(i).xmModifyDeviceName(this.renameDialog.getInputText(), new OnXmSimpleListener() {
            public void onSuc() {
                AddDeviceConfigSearchActivity.this.continueAfterRename(z2, z, i);
            }

            public void onErr(XmErrInfo xmErrInfo) {
                if (!AddDeviceConfigSearchActivity.this.handleRequestError(xmErrInfo.errId, xmErrInfo.errCode)) {
                    ToastHelper.showShortResource(AddDeviceConfigSearchActivity.this.getContext(), R.string.rename_dev_fail);
                }
                AddDeviceConfigSearchActivity.this.continueAfterRename(z2, z, i);
            }
        });
    }

    /**
     * Posts a DeviceAddedEvent on the default EventBus. It is called on success, on quit from
     * bound-by-other and on failure, so listeners refresh in each case.
     */
    public final void postRefreshEvent() {
        EventBus.getDefault().post(new DeviceAddedEvent());
    }

    /**
     * On the task executor, it waits 4000 ms and then sets the zone type to the index
     * DateTimeUtils returns for XmTimezone.TimeZoneArrays. The outcome is ignored, and any
     * exception, including an interrupt, is only printed.
     */
    public final void setTimezone(final XmDevice xmDevice) {
        TaskExecutor.execute(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(4000);
                    int timeZoneIndex = DateTimeUtils.getTimeZoneIndex(XmTimezone.TimeZoneArrays);
                    XmTimezone xmTimezone = new XmTimezone();
                    xmTimezone.setZoneType(timeZoneIndex);
                    AddDeviceConfigSearchActivity.this.xmSystem.xmGetInfoManager(xmDevice.getmCameraId()).xmSetTimezoneType(new OnXmSimpleListener() {
                        public void onSuc() {
                        }

                        public void onErr(XmErrInfo xmErrInfo) {
                        }
                    }, xmTimezone);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The dialog cannot be cancelled, and its message is the bound-by-other text followed by the
     * owner. Quit posts the refresh event, exits work and, via handler, finishes with result 5.
     * Continue resumes what addedByOther paused.
     */
    public final void showBoundByOther(BoundByOtherInfo boundByOtherInfo) {
        PwInfoDialog pwInfoDialog = new PwInfoDialog(this);
        pwInfoDialog.setCancelable(false);
        String string = getString(R.string.add_device_bound_by_other);
        pwInfoDialog.hideCancelButton();
        pwInfoDialog.setContentText(string + boundByOtherInfo.owner);
        pwInfoDialog.addButtonRes(R.string.add_device_quit, new View.OnClickListener() {
            public void onClick(View view) {
                AddDeviceConfigSearchActivity.this.postRefreshEvent();
                AddDeviceConfigSearchActivity.this.stopTimers();
                if (AddDeviceConfigSearchActivity.this.binderManager != null) {
                    AddDeviceConfigSearchActivity.this.binderManager.exitAllWork();
                }
                AddDeviceConfigSearchActivity.this.handler.post(new Runnable() {
                    public void run() {
                        AddDeviceConfigSearchActivity.this.setResult(5);
                        AddDeviceConfigSearchActivity.this.finish();
                        AddDeviceConfigSearchActivity.this.applyExitTransition();
                    }
                });
            }
        });
        pwInfoDialog.setOkTextRes(R.string.add_device_continue, new DialogOkListener() {
            public void onClick() {
                AddDeviceConfigSearchActivity.this.resumeTimers();
                if (AddDeviceConfigSearchActivity.this.binderManager != null) {
                    AddDeviceConfigSearchActivity.this.binderManager.continueWork();
                }
            }
        });
        pwInfoDialog.show();
    }

    /**
     * Returns 0 for a null or empty list or when no uuid matches. When several devices share the
     * uuid, the last match wins. Each device's uuid must be non-null, because equals is called on
     * it.
     */
    public final int findCameraIdByUuid(String str) {
        List<MdXmDevice> list = this.devices;
        int i = 0;
        if (list == null || list.size() <= 0) {
            return 0;
        }
        for (MdXmDevice next : this.devices) {
            if (next.getDevInfo().getmUuid().equals(str)) {
                i = next.getDevInfo().getmCameraId();
            }
        }
        return i;
    }

    /**
     * With z true, confirm tries to open str as a URL and finishes with result 6 when no app can
     * handle it, while cancel opens the failure screen. With z false, a single confirm opens the
     * failure screen. str2 is formatted into the message.
     */
    public final void showManufacturerError(boolean z, String str, String str2) {
        final boolean z2 = z;
        final String str3 = str;
        PwInfoDialog pwInfoDialog = new PwInfoDialog(this);
        pwInfoDialog.setCancelable(false);
        String str4 = str2;
        pwInfoDialog.setContentText(String.format(getString(R.string.add_device_err_manufacturer), new Object[]{str4}));
        if (z2) {
            pwInfoDialog.setOkTextRes(R.string.confirm, new DialogOkListener() {
                public void onClick() {
                    if (!AddDeviceConfigSearchActivity.this.openUrl(str3)) {
                        AddDeviceConfigSearchActivity.this.setResult(6);
                        AddDeviceConfigSearchActivity.this.finish();
                        AddDeviceConfigSearchActivity.this.applyExitTransition();
                    }
                }
            });
            pwInfoDialog.setCancelTextRes(R.string.cancel, new DialogCancelListener() {
                public void onClick() {
                    AddDeviceConfigSearchActivity.this.showFailure();
                }
            });
        } else {
            pwInfoDialog.hideCancelButton();
            pwInfoDialog.setOkTextRes(R.string.confirm, new DialogOkListener() {
                public void onClick() {
                    AddDeviceConfigSearchActivity.this.showFailure();
                }
            });
        }
        pwInfoDialog.show();
    }

    public final void fetchCameraVersion(XmDevice xmDevice) {
        new Gson().toJson(xmDevice);
        boolean z = false;
        // The flag is true only for device type 2 without the zoom feature and with the 360union
        // feature. VersionCallback passes it to showRenameDialog as the second argument.
        if (xmDevice.getmDevType() == 2 && !this.xmSystem.xmCheckFeature(XmFeatureAction.FEATURE_Zoom_Camera, xmDevice.getmCameraId()) && this.xmSystem.xmCheckFeature(XmFeatureAction.Feature_360union, xmDevice.getmCameraId())) {
            z = true;
        }
        // The loading view shown here is hidden by VersionCallback on success, or by
        // ShowRetryErrorRunnable once retries are used up.
        showLoading();
        // The cached info manager for this camera is removed before it is fetched again. Its cache
        // states are then reset, and the version is requested through it.
        this.xmSystem.reMoveInfoManager(xmDevice.getmCameraId());
        IXmInfoManager xmGetInfoManager = this.xmSystem.xmGetInfoManager(xmDevice.getmCameraId());
        if (xmGetInfoManager != null) {
            xmGetInfoManager.xmResetCacheStates();
            xmGetInfoManager.xmGetCameraVersion(new VersionCallback(this, xmDevice, z));
        }
    }

    /**
     * The dialog is built on the first call only, and its listeners keep that call's i, z and z2;
     * a later call shows the same dialog with the first arguments. Input is limited to 24
     * characters and checked against the given character pattern. Cancel and empty input skip the
     * rename but still continue through continueAfterRename.
     */
    public final void showRenameDialog(final int i, final boolean z, final boolean z2) {
        if (this.renameDialog == null) {
            this.renameDialog = new PwInfoDialog(this);
            this.renameDialog.setTitleTextRes(R.string.name_your_camera);
            this.renameDialog.setCanceledOnTouchOutside(false);
            this.renameDialog.setInputWithLimit(true, getResources().getString(R.string.do_not_support_the_special_characters), 24, (String) null, "[~`!@#$%\\^&*\\(\\)_+=-\\?<>,.;:'\"\n\t\\|\\\\/\\[\\]\\{\\}]").setContentTextRes(R.string.continue_to_unbind_the_camera).setCancelTextRes(R.string.cancel, new DialogCancelListener() {
                public void onClick() {
                    AddDeviceConfigSearchActivity.this.continueAfterRename(z2, z, i);
                }
            }).setOkButton((String) null, new DialogOkListener() {
                public void onClick() {
                    if (StringUtils.isNotEmpty(AddDeviceConfigSearchActivity.this.renameDialog.getInputText())) {
                        AddDeviceConfigSearchActivity.this.renameDevice(i, z, z2);
                    } else {
                        AddDeviceConfigSearchActivity.this.continueAfterRename(z2, z, i);
                    }
                }
            });
        }
        // Any exception from show is printed instead of being passed on.
        try {
            this.renameDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized, and shows the dialog only when it is not already showing, so repeated code 0
     * messages leave one dialog.
     */
    public final synchronized void showWifiChangedDialog() {
        if (!this.wifiChangedDialog.isShowing()) {
            this.wifiChangedDialog.show();
        }
    }

    /**
     * Stops only the timer of the current phase, chosen by searchStopped. It does nothing when
     * either timer is null, as happens when onCreate returned before init.
     */
    public final void stopTimers() {
        CountTimer countTimer = this.searchTimer;
        if (countTimer != null && this.configureTimer != null) {
            if (!this.searchStopped) {
                countTimer.stop();
            } else {
                this.configureTimer.stop();
            }
        }
    }

    /**
     * Restarts the current phase's timer with the same arguments as its first start. progress is
     * not reset, so the count continues where it paused.
     */
    public final void resumeTimers() {
        CountTimer countTimer = this.searchTimer;
        if (countTimer != null && this.configureTimer != null) {
            if (!this.searchStopped) {
                countTimer.start(1000, true);
            } else {
                this.configureTimer.start(1000, true);
            }
        }
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        if (i2 == 1) {
            setResult(2);
            finish();
            applyExitTransition();
        }
        if (i != 8) {
            return;
        }
        if (i2 == 50) {
            finish();
            applyExitTransition();
            return;
        }
        switch (i2) {
            case 101:
            case 102:
            case 103:
                setResult(101);
                finish();
                applyExitTransition();
                return;
            default:
                return;
        }
    }

    @Override
    public boolean onKeyUp(int i, KeyEvent keyEvent) {
        // Key code 4 is KeyEvent.KEYCODE_BACK, which opens the back confirm. Returning true
        // consumes every key-up, not only back.
        if (i == 4) {
            showBackConfirm();
        }
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onRestart() {
        IXmBinderManager iXmBinderManager = this.binderManager;
        // Resumes only after onStop paused work, and not after exitAllWork set finishing.
        if (iXmBinderManager != null && !this.finishing && this.pausedByStop) {
            iXmBinderManager.continueWork();
            resumeTimers();
        }
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        IXmBinderManager iXmBinderManager = this.binderManager;
        // Leaving the screen pauses binder work and the current timer unless finishing is set.
        // pausedByStop lets onRestart undo exactly this pause.
        if (iXmBinderManager != null && !this.finishing) {
            this.pausedByStop = true;
            iXmBinderManager.pauseWork();
            stopTimers();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Any exception from unregister is ignored. This also covers onCreate having returned
        // before init created the receiver.
        try {
            this.wifiReceiver.unregister();
        } catch (Exception unused) {
        }
        IXmBinderManager iXmBinderManager = this.binderManager;
        // Exits all work and clears the listener and filter, so the binder manager no longer calls
        // back into this activity.
        if (iXmBinderManager != null) {
            iXmBinderManager.exitAllWork();
            this.binderManager.setOnBindListener((OnXmBindListener) null);
            this.binderManager.setDeviceFilter((IDeviceBindFilter) null);
        }
        stopTimers();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Saves the three values that onCreate reads back from the bundle when the intent lacks
        // them.
        super.onSaveInstanceState(bundle);
        bundle.putString("ssid", this.ssid);
        bundle.putString("psw", this.password);
        bundle.putString("keyType", this.keyType);
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }

    public final void sendWhat(int i, Object obj) {
        // The message is obtained from handler, so sendToTarget delivers it to MessageHandler with
        // the given code and obj.
        Message obtainMessage = this.handler.obtainMessage();
        obtainMessage.what = i;
        obtainMessage.obj = obj;
        obtainMessage.sendToTarget();
    }

    /**
     * Exposes the base activity's messageHandler to the callback classes in this package, which
     * post their dialog steps on it.
     */
    Handler getMainHandler() {
        return this.messageHandler;
    }
}
