/*
 * Runs the 4G camera binding screen: onCreate reads the bind request from the intent extras,
 * registers bindListener and calls startBinding, which starts a countdown timer and a worker
 * thread that derives a key and starts the binder's 4G camera work. Timer ticks, timeouts,
 * failures and completion all reach the main thread as BindHandler messages, which update the
 * progress ring, show the failure dialog or finish the host. A success callback stops binding,
 * refreshes the camera's info manager and asks for the firmware version. That choice leads through
 * the rename dialog to an optional encryption update and then to finishing with result 1. The
 * stopped flag, elapsedSeconds and timer are shared between the timer thread and the main thread.
 */
package com.pelrelio.activity.addDevice.ipc4g_bind;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrelio.R;
import com.pelrelio.activity.addDevice.scan_bind.ScanningQRCodeActivity2;
import com.pelrelio.activity.interaction.request.RequestBindBase;
import com.pelrelio.activity.main.V2MainActivity;
import com.pelrelio.activity.photo.GotoUnionActivity;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myutil.ActivityStack;
import com.pelrelio.myutil.DateTimeUtils;
import com.pelrelio.myutil.VersionUtils;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogOkListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.pelrelio.widget.dialog.RenameDialog;
import com.pelrelio.widget.progressbar.PwRoundProgressBar;
import com.nordaren.core.model.XmBindInfo;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmEncryption;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmLedBright;
import com.nordaren.core.sysInterface.IXmBinderManager;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmBindListener;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.StringUtils;
import com.nordaren.utils.ToastHelper;

import java.lang.ref.WeakReference;

import tracking.AddDeviceTracker;
import logging.Logger2;
import app.timer.CountTimer;

public class IPC4GBindStartActivity extends BaseActivity {
    private BindTimer timer;
    private BindHandler handler = new BindHandler(this);
    /**
     * Full countdown length; the progress ring starts at this value and each tick reports the
     * remaining seconds.
     */
    private int timeoutSeconds = 60;        // 绑定超时时间（秒）
    /**
     * Only BindTimer.onTick increments this; it is zeroed by the timer constructor, by
     * startBinding and when the timeout is reached.
     */
    private int elapsedSeconds = 0;         // 已过时间，超过timeout即绑定超时
    private TextView bindTextView;
    private PwRoundProgressBar progressBar;
    IXmBinderManager binderManager;
    RequestBindBase bindRequest;
    /**
     * Cleared by startBinding and set by stopBinding; the next timer tick that sees it true stops
     * the timer without sending a progress message.
     */
    private boolean stopped;
    private XmDevice addedDevice;

    /**
     * Registered in onCreate and detached in stopBinding. Every non-success outcome except error
     * code 424 sends message 1003, so the failure path always runs through onBindFailed on the
     * handler's thread.
     */
    OnXmBindListener bindListener = new OnXmBindListener() {

        @Override
        public void onDevConnectMgrErr(String deviceId) {
            Logger2.log("4G","onXmBindListener onDevConnectMgrErr");
           handler.sendEmptyMessage(1003);
        }

        @Override
        public void addedSuccess(final XmDevice dev) {
            addedDevice = dev;
            Logger2.log("4G","onXmBindListener addedSuccess");
            AddDeviceTracker.reset(getContext());
            if (binderManager != null) {
                binderManager.exitAllWork();
            }
            // Binding is stopped before any camera setup, so the timer cannot time out while the
            // rename and encryption steps are running.
            stopBinding();
            IXmInfoManager manager = xmSystem.xmGetInfoManager(dev.getmCameraId());
            if (manager != null) {
                manager.xmResetCacheStates();
            }
            AddDeviceTracker.track(dev);
            // The cloud info refresh runs 2000 ms later and reuses the manager fetched above; if
            // that manager was null, nothing happens.
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (manager != null) {
                        manager.updateCloudInfoBackGround(dev);
                    }
                }
            }, 2000);
            onDeviceAdded(dev);
            // Brightness is set to app mode 0 only on cameras that report the brightness feature.
            if (xmSystem.xmCheckFeature(XmFeatureAction.Feature_Brightness_A, dev.getmCameraId())) {
                setCameraBrightness(dev.getmCameraId(), 0);
            }
        }

        @Override
        public void addedByOther(String deviceId, String userNickName) {
            Logger2.log("4G","onXmBindListener addedByOther");
            handler.sendEmptyMessage(1003);
        }

        @Override
        public void addedBySelf(String deviceId, String userNickName) {
            Logger2.log("4G","onXmBindListener addedBySelf");
            handler.sendEmptyMessage(1003);
        }

        @Override
        public void addErr(String mac, XmErrInfo errInfo) {
            long code = errInfo.errCode;
            Logger2.log("4G","onXmBindListener addErr");
            // Code 424 sends nothing, so binding and the countdown keep going. Code 500010 and
            // every other code send the same failure message.
            if (code == 424L) {
                // 忽略此错误
            } else if (code == 500010L) {

                handler.sendEmptyMessage(1003);
            } else {
                handler.sendEmptyMessage(1003);
            }
        }
    };

    /**
     * Reached from message 1001, which BindTimer sends once elapsedSeconds reaches timeoutSeconds.
     */
    private void onBindTimeout() {
        stopBinding();
        showFailureDialog();
    }

    /**
     * Needs timer and binderManager to be assigned already; onDestroy checks both before it calls
     * this. Setting stopped first makes a tick that is in flight stop the timer itself. Clearing
     * the listener keeps late bind callbacks from reaching this activity.
     */
    private void stopBinding() {
        stopped = true;
        timer.stop();
        binderManager.pauseWork();
        binderManager.exitAllWork();
        binderManager.setOnBindListener(null);
    }

    /**
     * needVerify is true only for device type 2 without the zoom feature but with the 360union
     * feature. For example, a type 2 camera that has both zoom and 360union gives false. The
     * cached info manager is removed and fetched again before the version query, and the loading
     * indicator stays up until that query answers.
     */
    private void onDeviceAdded(XmDevice device) {
        new Gson().toJson(device);
        boolean needVerify = false;
        if (device.getmDevType() == 2) {
            if (!xmSystem.xmCheckFeature(XmFeatureAction.FEATURE_Zoom_Camera, device.getmCameraId())) {
                if (xmSystem.xmCheckFeature(XmFeatureAction.Feature_360union, device.getmCameraId())) {
                    needVerify = true;
                }
            }
        }
        hostActivity.showLoading();
        xmSystem.reMoveInfoManager(device.getmCameraId());
        IXmInfoManager manager = xmSystem.xmGetInfoManager(device.getmCameraId());
        if (manager != null) {
            manager.xmResetCacheStates();
            manager.xmGetCameraVersion(new ShowPwDialogListener(
                    this, manager, device, needVerify));
        }
    }

    /**
     * Static, but it holds the activity strongly until the version query finishes. count allows
     * three retries: the first request and three retries make four requests in total, after which
     * the rename dialog opens with isLast true.
     */
    private static class ShowPwDialogListener implements OnXmListener<String> {
        private IPC4GBindStartActivity activity;
        private IXmInfoManager manager;
        private XmDevice detail;
        private boolean needVerify;
        private int count;

        public ShowPwDialogListener(IPC4GBindStartActivity activity, IXmInfoManager manager,
                                    XmDevice detail, boolean needVerify) {
            this.activity = activity;
            this.manager = manager;
            this.detail = detail;
            this.needVerify = needVerify;
            this.count = 3;
        }

        @Override
        public void onErr(XmErrInfo error) {
            long code = error.errCode;
            // Trace: errors leave count at 2, 1 and then 0. The fourth error finds 0, which is not
            // greater than 0, so it posts the fallback runnable.
            if (count-- > 0) {
                manager.xmGetCameraVersion(this);
            } else {
                activity.messageHandler.post(new ShowPwDialogRunnable(this));
            }
        }

        @Override
        public void onSuc(String version) {
            activity.hostActivity.dismissLoading();
            // A supported version leads to the rename dialog with isLast false, which finishes
            // without touching encryption. Any other version passes isLast true, so encryption is
            // set first.
            boolean isLast = VersionUtils.isSupportedVersion(0, version);
            if (isLast) {
                activity.messageHandler.post(new ShowPwDialogRunnable2(this));
            } else {
                activity.messageHandler.post(new ShowPwDialogRunnable3(this));
            }
        }

        private static class ShowPwDialogRunnable implements Runnable {
            private ShowPwDialogListener listener;

            public ShowPwDialogRunnable(ShowPwDialogListener listener) {
                this.listener = listener;
            }

            @Override
            public void run() {
                // Only this runnable dismisses loading, because onSuc already dismissed it before
                // posting the other two.
                listener.activity.hostActivity.dismissLoading();
                listener.activity.showRenameDialog(
                        listener.detail.getmCameraId(), listener.needVerify, true);
            }
        }

        private static class ShowPwDialogRunnable2 implements Runnable {
            private ShowPwDialogListener listener;

            public ShowPwDialogRunnable2(ShowPwDialogListener listener) {
                this.listener = listener;
            }

            @Override
            public void run() {

                listener.activity.showRenameDialog(
                        listener.detail.getmCameraId(), listener.needVerify, false);
            }
        }

        private static class ShowPwDialogRunnable3 implements Runnable {
            private ShowPwDialogListener listener;

            public ShowPwDialogRunnable3(ShowPwDialogListener listener) {
                this.listener = listener;
            }

            @Override
            public void run() {

                listener.activity.showRenameDialog(
                        listener.detail.getmCameraId(), listener.needVerify, true);
            }
        }
    }

    /**
     * Both branches end in message 11, which finishes the host with result 1. isLast only adds the
     * encryption update first.
     */
    private void handleBindResult(boolean isLast, boolean needVerify, final int cameraId) {
        Logger2.log("BindIpcApStartFragment", "time2:" + System.currentTimeMillis());
        if (isLast) {
            setEncryptionInfo(needVerify, cameraId);
        } else {
            sendStatusMessage(11, null);
        }
    }

    /**
     * BindHandler is created in a field initializer with no Looper, so it is bound to the thread
     * that builds the activity. Messages sent from SDK callbacks land there.
     */
    private void sendStatusMessage(int what, Object obj) {
        Message message = this.handler.obtainMessage();
        message.what = what;
        message.obj = obj;
        message.sendToTarget();
    }

    /**
     * The outcome is ignored: success, error and a missing manager all send message 11, so binding
     * completes even if encryption fails. Level 1, type 0 and the two empty strings are passed as
     * they are.
     */
    private void setEncryptionInfo(final boolean needVerify, final int cameraId) {
        XmEncryption encryption = new XmEncryption();
        encryption.setLevel(1);
        encryption.setType(0);
        IXmInfoManager mgr = xmSystem.xmGetInfoManager(cameraId);
        if (mgr != null) {
            mgr.xmSetEncryptionInfo(encryption, "", "", new OnXmSimpleListener() {
                @Override
                public void onErr(XmErrInfo errInfo) {
                    hostActivity.dismissLoading();
                    sendStatusMessage(11, null);
                }

                @Override
                public void onSuc() {
                    hostActivity.dismissLoading();
                    sendStatusMessage(11, null);
                }
            });
        } else {
            sendStatusMessage(11, null);
        }
    }

    /**
     * Inner class, so each tick reads and writes the activity's elapsedSeconds, stopped and timer
     * fields directly.
     */
    private class BindTimer extends CountTimer {

        public BindTimer() {
            super(true, "IPC4GBindStartSetTimer");
            elapsedSeconds = 0;
        }

        @Override
        public void onTick() {
            if (stopped) {
                timer.stop();
                return;
            }
            // Trace with the default of 60: the first tick makes elapsedSeconds 1 and reports 59.
            // The sixtieth tick reports 0, then stops the timer, zeroes the count and sends 1001.
            int timeout = timeoutSeconds;
            ++elapsedSeconds;
            Message message = handler.obtainMessage();
            message.what = 1000;
            message.arg1 = timeout - elapsedSeconds;
            handler.sendMessage(message);

            if (elapsedSeconds >= timeout) {
                timer.stop();
                elapsedSeconds = 0;
                handler.sendEmptyMessage(1001);
            }
        }
    }

    /**
     * Holds the activity weakly so that queued messages do not keep it alive. Each case reads the
     * referent through wr.get().
     */
    private static class BindHandler extends Handler {
        private WeakReference<IPC4GBindStartActivity> wr;

        public BindHandler(IPC4GBindStartActivity activity) {
            this.wr = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // arg1 is the seconds remaining; the ring is reversed and starts at
                // timeoutSeconds, so it drains toward zero.
                case 1000:     // 刷新进度
                    wr.get().progressBar.setProgress(msg.arg1);
                    break;
                case 1001:        // 绑定超时
                    wr.get().onBindTimeout();
                    break;
                case 11:       // 绑定完成
                    wr.get().hostActivity.setResult(1);
                    wr.get().hostActivity.finish();
                    wr.get().hostActivity.applyExitTransition();
                    break;
                // msg.obj must be a boxed Integer camera id, because the cast unboxes it. The host
                // is finished before the union screen is started from it.
                case 12:
                    wr.get().hostActivity.dismissLoading();
                    Logger2.log("BindIpcApStartFragment", "time3:" + System.currentTimeMillis());
                    wr.get().hostActivity.setResult(1);
                    wr.get().hostActivity.finish();
                    Logger2.log("BindIpcApStartFragment", "time4:" + System.currentTimeMillis());

                    Intent intent = new Intent(wr.get().getContext(), GotoUnionActivity.class);
                    intent.putExtra("isFromAddFinish", true);
                    intent.putExtra("device_camera_id", (int) msg.obj);
                    wr.get().hostActivity.startActivity(intent);
                    wr.get().hostActivity.applyExitTransition();
                    Logger2.log("BindIpcApStartFragment", "time5:" + System.currentTimeMillis());
                    break;
                case 1003:
                    wr.get().onBindFailed();
                    break;
            }
        }
    }

    /**
     * The key is the first 32 characters of DateTimeUtils.sha256 applied to the request's reserve
     * string followed by the secret key xmSystem returns for that string. The key goes into the
     * ssid field of the bind info.
     */
    private class BindKeyThread extends Thread {

        public void run() {
            // This runs on a worker thread. A failure it finds is therefore handed to the main
            // thread through the handler.
            String strN = bindRequest.commonStrReserve;
            String strD = strN
                    + xmSystem.XmGet4gCameraScretKey(strN);
            String md5ofstrD = DateTimeUtils.sha256(strD);
            String md5Key = md5ofstrD.substring(0, 32);
            Logger2.log("4G", "md5Key.length:" + md5Key.length());

            XmBindInfo xmBindInfo = new XmBindInfo();
            xmBindInfo.ssid = md5Key;

            if (!binderManager.begin4gCameraWork(hostActivity, xmBindInfo)) {
                handler.sendEmptyMessage(1003);
            }

        }
    }

    /**
     * The ring starts full at timeoutSeconds and counts down in reverse as message 1000 lowers it.
     */
    private void initViews() {
        setBarTitleRes(R.string.add_device_set_camera);
        bindTextView = (TextView) findViewById(R.id.tv_bind);
        progressBar = (PwRoundProgressBar) findViewById(R.id.vProgress);
        progressBar.setProgress(timeoutSeconds);
        progressBar.setReverse(true);
    }

    /**
     * Without extras the activity finishes before timer and binderManager exist, which is why
     * onDestroy guards stopBinding. The listener is registered before startBinding so that
     * callbacks triggered by begin4gCameraWork are received.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_4g);
        if (getIntent().getExtras() == null) {
            finish();
            return;
        }
        bindRequest = new RequestBindBase(getIntent().getExtras());
        binderManager = xmSystem.xmGetBinderManager();
        binderManager.setOnBindListener(bindListener);
        this.initViews();
        View view = findViewById(R.id.btn_bar_back);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitConfirmDialog();
            }
        });
        startBinding();
    }

    /**
     * elapsedSeconds is also zeroed by the BindTimer constructor. The key thread starts last, once
     * the timer is running.
     */
    private void startBinding() {
        timer = new BindTimer();
        elapsedSeconds = 0;
        timer.start(1000L, true);
        stopped = false;
        new BindKeyThread().start();
    }

    public void onDestroy() {
        super.onDestroy();
        // 未开始绑定（无参数直接结束）时无需停止
        if (timer != null && binderManager != null) {
            stopBinding();
        }
    }

    /**
     * The hardware back key is consumed on key down and on key up, so the screen can only be left
     * through the exit dialog, the failure dialog or completion.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        } else {
            return true;
        }
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyUp(keyCode, event);
        } else {
            return true;
        }
    }

    /**
     * Cancel, or OK with an empty name, skips renaming. A non-empty name is saved first. Every
     * path ends in handleBindResult with the same isLast and needVerify values.
     */
    private void showRenameDialog(final int cameraId, final boolean needVerify, final boolean isLast) {
        Logger2.log("4G","---showRenameDialog---");
        RenameDialog dialog = new RenameDialog(hostActivity, "", cameraId);
        dialog.setListeners(new DialogCancelListener() {
            @Override
            public void onClick() {
                hostActivity.dismissLoading();
                handleBindResult(isLast, needVerify, cameraId);
            }
        }, new DialogOkListener() {
            @Override
            public void onClick() {
                String name = dialog.getName();
                if (StringUtils.isNotEmpty(name)) {
                    renameCameraDevice(cameraId, needVerify, isLast, name);
                } else {
                    handleBindResult(isLast, needVerify, cameraId);
                }
            }
        });
        dialog.show();
    }

    /**
     * A rename failure does not stop binding. A toast appears unless the host's error handler
     * deals with the error, and the flow then continues exactly as it does after success.
     */
    private void renameCameraDevice(final int cameraId, final boolean needVerify, final boolean isLast, String name) {
        hostActivity.showLoading();
        Logger2.log("BindIpcApStartFragment", "time1:" + System.currentTimeMillis());
        xmSystem.xmGetInfoManager(cameraId).xmModifyDeviceName(name, new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo errInfo) {
                hostActivity.dismissLoading();
                if (!hostActivity.handleRequestError(errInfo.errId, errInfo.errCode)) {
                    ToastHelper.showShortResource(getContext(), R.string.rename_dev_fail);
                }
                handleBindResult(isLast, needVerify, cameraId);
            }

            @Override
            public void onSuc() {

                hostActivity.dismissLoading();
                handleBindResult(isLast, needVerify, cameraId);
            }
        });
    }

    /**
     * Cannot be dismissed by touching outside it. Cancel finishes activities down to the main
     * screen, and confirm finishes activities down to the QR scanning screen to try again.
     */
    private void showFailureDialog() {
        final PwInfoDialog m_proSettingDialog = new PwInfoDialog(hostActivity);
        m_proSettingDialog.setContentTextRes(R.string.bind_fail_try_again);
        m_proSettingDialog.setCanceledOnTouchOutside(false);
        m_proSettingDialog.setCancelTextRes(R.string.cancel, new DialogCancelListener() {
            @Override
            public void onClick() {
                ActivityStack.getInstance().finishActivitiesAbove(V2MainActivity.class);
            }
        });
        m_proSettingDialog.setOkTextRes(R.string.confirm, new DialogOkListener() {
            @Override
            public void onClick() {
                ActivityStack.getInstance().finishActivitiesAbove(ScanningQRCodeActivity2.class);
            }
        });
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_proSettingDialog.show();
            }
        });
    }

    /**
     * Mode 100 and a six-slot values array are sent, with only the first slot filled with the
     * converted brightness; both results are ignored.
     */
    private void setCameraBrightness(int cameraId, int mode) {
        int value = XmLedBright.tranBrightnessApp2Ipc(mode);
        XmLedBright xmLedBright = new XmLedBright();
        xmLedBright.setMode(100);
        xmLedBright.setValue(value);
        int[] values = new int[6];
        values[0] = value;
        xmLedBright.setValues(values);
        IXmInfoManager mgr = xmSystem.xmGetInfoManager(cameraId);
        mgr.xmSetLmParam(xmLedBright, new OnXmSimpleListener() {
            @Override
            public void onSuc() {
            }

            @Override
            public void onErr(XmErrInfo errInfo) {
            }
        });
    }

    /**
     * Reached through message 1003 and does the same as a timeout: stop binding, then show the
     * failure dialog.
     */
    private void onBindFailed() {
        stopBinding();
        showFailureDialog();
    }

    /**
     * Confirm stops binding before it calls onBackPressed directly, which is not blocked because
     * only key events are consumed.
     */
    private void showExitConfirmDialog() {
        final PwInfoDialog dialog = new PwInfoDialog(this);
        dialog.setTitle(R.string.dialog_title);
        dialog.setContentTextRes(R.string.add_device_config_back);
        dialog.setOkTextRes(R.string.confirm, new DialogOkListener() {
            @Override
            public void onClick() {
                stopBinding();
                onBackPressed();
            }
        });
        dialog.setCancelTextRes(R.string.cancel, new DialogCancelListener() {
            @Override
            public void onClick() {
                dialog.dismiss();
            }
        });
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
    }
}
