/*
 * Base screen for the app's activities, combining several shared jobs: a loading dialog that can
 * be driven from any thread, typed shared-preference helpers, a chain of error listeners,
 * permission result routing, and incoming-alarm dialogs. Calls made off the main thread for the
 * loading dialog are turned into messages on messageHandler and replayed on the main thread. The
 * lifecycle callbacks keep the static activityRecords list and ActivityStack up to date. onCreate
 * sets up preferences and the alarm subscriber, and onDestroy tears them down. The alarm
 * subscriber can open a call or low-battery dialog, and from there the device playback screen.
 */
package com.pelrelio.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import bus.EventBus;
import bus.EventSubscriber;

import com.pelrelio.R;
import com.pelrelio.activity.play.V2DevicePlayActivity;
import com.pelrelio.db.model.DbXmAlarm;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.myutil.ActivityStack;
import com.pelrelio.myutil.permission.PermissionUtil;
import com.pelrelio.widget.HighLight.HighLight;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogOkListener;
import com.pelrelio.widget.dialog.LoadingDialog;
import com.pelrelio.widget.dialog.PWDialogFragment;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmMgrBaseConnect;
import com.nordaren.core.sys.XmSysManager;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.AppStateUtil;
import com.nordaren.utils.ToastHelper;

import db.access.AccountDaoFactory;

import debuglog.DebugLogger;

import devicemonitor.DeviceManager2;
import devicemonitor.MonitorRegistry;

import listener.ActionListener;
import errorhandling.ActionListenerChain;
import errorhandling.DeviceErrorListener;
import errorhandling.NetworkErrorListener;
import errorhandling.ServerErrorListener;
import errorhandling.SessionErrorListener;

import events.AlarmEvent;
import events.NetworkEvent;

import app.handler.HandlerThreadHelper;
import app.handler.Liveness;
import app.handler.WeakHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import logging.Logger2;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permissionresult.PermissionResultDispatcher;

import permission.PermissionResultListener;

import transition.ActivityTransitionHelper;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener, Liveness {
    /**
     * Message codes handled by MessageHandler. The four values are distinct, and the static
     * getters return whatever these fields hold when they are called.
     */
    public static int MSG_HIDE_LOADING = 2;

    public static int MSG_SHOW_LOADING = 3;

    public static int MSG_UPDATE_PROGRESS = 4;

    public static int MSG_CHECK_ALARM = 1;

    /**
     * Shared by every BaseActivity instance. It holds weak references, so a collected activity's
     * entry is only dropped the next time updateActivityState walks past it.
     */
    public static List<ActivityRecord> activityRecords = new ArrayList<>();
    /**
     * Set first thing in onDestroy. After that, showLoadingDialog skips show() and
     * handleRequestError returns false.
     */
    public boolean destroyed = false;

    /**
     * Pairs a weakly held activity with the last lifecycle state recorded for it. state stays -1
     * until the first updateActivityState call, which onCreate makes straight away with
     * stateCreate.
     */
    public static class ActivityRecord {
        public static int stateCreate = 1;

        public static int stateStart = 2;

        public static int stateResume = 3;

        public static int statePause = 4;

        public static int stateStop = 5;

        public static int stateDestroy = 0;

        public int state = -1;

        public WeakReference<BaseActivity> activityRef;

        public ActivityRecord(BaseActivity activity) {
            activityRef = new WeakReference<BaseActivity>(activity);
        }
    }

    /**
     * Assigned in onCreate, so the preference helpers below must not be called before then.
     */
    public SharedPreferences preferences;

    public LoadingDialog loadingDialog;


    /**
     * Cancel callbacks keyed by each callback's hashCode(). A second callback with an equal hash
     * replaces the first.
     */
    public SparseArray<LoadingDialog.BackListener> loadingCallbacks = new SparseArray<>();

    public LoadingCancelListener loadingCancelListener = new LoadingCancelListener();

    /**
     * uiHandler, mainHandler and handler all point at this one object, so messages sent through
     * any of them reach the same onDispatched.
     */
    public Handler messageHandler = new MessageHandler(this);

    public Handler uiHandler = messageHandler;

    /** The same handler under the names that some activities read it by. */
    public Handler mainHandler = messageHandler;
    public Handler handler = messageHandler;

    /**
     * Created only by startWorkerHandler or startWorkerHandlerWithCallback. onDestroy clears its
     * messages, quits its looper and sets it to null.
     */
    public Handler workerHandler = null;

    public PwInfoDialog batteryLowDialog;

    public BaseActivity hostActivity;
    /**
     * Time in milliseconds at which the low-battery dialog was last shown. Starting at 0 lets the
     * first dialog through the 60-second gap check.
     */
    public long lastBatteryDialogTime = 0;

    public boolean isActivityDestroyed() {
        return destroyed;
    }

    public int getIntPref(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public long getLongPref(String key) {
        return preferences.getLong(key, 0);
    }

    public String getStringPref(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    /**
     * Music-stream volume as a fraction of its maximum. For example, 6 of 15 gives 0.4. The
     * division is done in float, so a maximum of 0 would give NaN or infinity rather than an
     * exception.
     */
    public float getSystemVolumeRatio() {

        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        float max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float current = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        return current / max;
    }

    /**
     * The listener passed to the chain's constructor shows the generic unknown-error toast and
     * reports the error as handled by returning true.
     */
    public ActionListenerChain resultDispatcher = new ActionListenerChain(new ActionListener() {
        @Override
        public boolean handle(int s, int i) {
            ToastHelper.showShortResource(getContext(), R.string.unkown_err);
            return true;
        }
    });

    {
        // Instance initializer: adds the session, network, device and server listeners in that
        // order when each activity is constructed. addResultListener appends more after these.
        resultDispatcher.addListener(new SessionErrorListener(this));
        resultDispatcher.addListener(new NetworkErrorListener(this));
        resultDispatcher.addListener(new DeviceErrorListener(this));
        resultDispatcher.addListener(new ServerErrorListener(this));
    }

    public ActionListener getResultDispatcher() {
        return resultDispatcher;
    }

    public Object permissionTarget;
    public PelrelioApplication application;
    public IXmSystem xmSystem;
    public PermissionUtil permissionUtil;

    {
        // Runs at construction, before onCreate. onCreate reads the application instance again.
        application = PelrelioApplication.getInstance();
        xmSystem = XmSysManager.getInstance();
        permissionUtil = new PermissionUtil();
    }

    /**
     * Stores the target before requesting, so that onRequestPermissionsResult can route the result
     * back to it. permissionUtil is recreated if it has been set to null.
     */
    public void requestPermission(Object target, PermissionUtil.PermissionType type, int requestCode, boolean forceRequest) {
        if (permissionUtil == null) {
            permissionUtil = new PermissionUtil();
        }
        this.permissionTarget = target;
        permissionUtil.requestPermissionForType(target, type, requestCode, forceRequest);
    }

    /**
     * Both longs are narrowed with an int cast, so values beyond int range wrap. For example,
     * 4294967297L becomes 1. A destroyed activity returns false without touching the chain.
     */
    public boolean handleRequestError(long errType, long m) {
        if (destroyed) {
            return false;
        }
        return resultDispatcher.handle((int) errType, (int) m);
    }

    /**
     * Hides the keyboard only when some view has focus. With no focused view it does nothing.
     */
    public void hideKeyboard2() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View v = getCurrentFocus();
        if (v != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

    public void hideKeyboardFor(View v2) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (v2 != null) {
            imm.hideSoftInputFromWindow(v2.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void openActivity(Class clazz) {
        startActivity(new Intent(this, clazz));
    }

    public void onIdle() {
    }

    public void postNetworkEvent() {
        NetworkEvent event = new NetworkEvent();
        EventBus.getInstance().post(event);
    }

    public void onViewClicked(int id) {

    }

    /**
     * Runs when the loading dialog is backed out of or its cancel button is pressed. If the dialog
     * is showing and callbacks are registered, it switches to the "canceling" text and hides the
     * cancel button. Then it calls every registered callback. Callbacks stay registered until
     * closeLoadingDialog removes them. Any exception thrown by a callback is swallowed, which also
     * stops the remaining callbacks from running.
     */
    public final void onLoadingCancelled() {
        DebugLogger.log("====deviceplayActivity==onLoadCancel== ");
        try {
            if (loadingDialog != null && loadingDialog.isShowing() && loadingCallbacks.size() > 0) {
                loadingDialog.setMessage(getContext().getString(R.string.canceling));
                loadingDialog.hideCancelButton();
            }
            for (int i = 0; i < loadingCallbacks.size(); i++) {
                int key = loadingCallbacks.keyAt(i);
                loadingCallbacks.get(key).onBack(loadingDialog);
            }
        } catch (Exception ex) {
        }

    }

    /**
     * Set as the dialog's back listener in showLoadingDialog, so a back press on the dialog is
     * routed into onLoadingCancelled.
     */
    public class LoadingCancelListener implements LoadingDialog.BackListener {

        @Override
        public void onBack(LoadingDialog dialog) {
            onLoadingCancelled();
        }
    }

    /**
     * Called from onCreate. The receiver is unregistered in onDestroy, and each call replaces the
     * stored receiver object.
     */
    public final void registerEventReceiver() {
        alarmEventReceiver = new AlarmEventReceiver();
        EventBus.getInstance().register(alarmEventReceiver);
    }

    public AlarmEventReceiver alarmEventReceiver;

    /**
     * Delivered on the main thread. It acts only on the "com.xm.NewAlarmAction" action, and only
     * while AppStateUtil reports this activity as the one on top. That keeps a single screen from
     * answering each alarm.
     */
    public class AlarmEventReceiver extends EventSubscriber {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(AlarmEvent event) {
            if (!event.getAction().equals("com.xm.NewAlarmAction")) {
                return;
            }
            if (!AppStateUtil.isActivityOnTop(BaseActivity.this, BaseActivity.this.getClass())) {
                return;
            }
            // Decides whether the call dialog offers a "go look" button and whether the
            // low-battery dialog is shown at all.
            boolean isMainActivity = BaseActivity.this.getClass().getName().equals("com.pelrelio.activity.main.V2MainActivity");
            DbXmAlarm alarm = event.getAlarm();
            if (alarm == null) {
                return;
            }
            // 40: call alarm, 44: low battery alarm
            if (alarm.getAlarmType() == 40) {
                DebugLogger.log("onReceieve call alarm cameraId:" + alarm.getCameraId());
                DeviceManager2 deviceManager = (DeviceManager2) MonitorRegistry.get("TAG_DEV_MONITOR");
                if (deviceManager == null) {
                    return;
                }
                MdXmDevice device = deviceManager.getDeviceByCameraId(alarm.getCameraId());
                if (device == null) {
                    return;
                }
                // Deletes the stored new-alarm record before showing the dialog. It uses
                // hostActivity, which onCreate sets to this, as the context.
                AccountDaoFactory.getNewAlarmDao(hostActivity).deleteByRecord(alarm.getRecordId());
                showCallDialogFor(BaseActivity.this, device, isMainActivity);
            } else if (alarm.getAlarmType() == 44) {
                DeviceManager2 deviceManager = (DeviceManager2) MonitorRegistry.get("TAG_DEV_MONITOR");
                if (deviceManager == null) {
                    return;
                }
                MdXmDevice device = deviceManager.getDeviceByCameraId(alarm.getCameraId());
                if (device == null) {
                    return;
                }
                showBatteryLowDialogFor(BaseActivity.this, device, isMainActivity);
            }
        }
    }

    /**
     * Holds only one listener; a later registration replaces the earlier one. onActivityResult
     * forwards to it after calling super.
     */
    public void registerActivityResultListener(ActivityResultListener activityResultListener) {
        this.activityResultListener = activityResultListener;
    }

    public ActivityResultListener activityResultListener;

    public void unbindPermissionTarget(Object handle) {
        if (handle instanceof PermissionResultListener) {
            PermissionUtil.unbind((PermissionResultListener) handle);
        }
    }

    /**
     * The setters below use commit(), which writes synchronously on the calling thread before
     * returning.
     */
    public void removePref(String key) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.commit();
    }

    public void putBooleanPref(String key, boolean val) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, val);
        editor.commit();
    }

    public void putIntPref(String key, int val) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, val);
        editor.commit();
    }

    /**
     * Liveness reading of the activity, so it turns false from the start of onDestroy.
     */
    @Override
    public boolean isActive() {
        return !destroyed;
    }

    public void putLongPref(String key, long val) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, val);
        editor.commit();
    }

    public boolean getBoolPref(String key, boolean val) {
        return preferences.getBoolean(key, val);
    }

    public void putStringPref(String key, String val) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, val);
        editor.commit();
    }

    public void setBarTitle(int id) {
        setBarTitleRes(id);
    }

    /**
     * Sets the title and routes the back button through onClick to onViewClicked. Unlike
     * setBarTitleText, it does not call onBackPressed directly.
     */
    public void setBarTitleRes(int id) {
        ((TextView) findViewById(R.id.tv_bar_title)).setText(id);
        bindClickListener(R.id.btn_bar_back);
    }

    public void setBarTitleWithBack(String title) {
        ((TextView) findViewById(R.id.tv_bar_title)).setText(title);
        bindClickListener(R.id.btn_bar_back);
    }

    public void setBarTitleFromRes(int id) {
        String str = getString(id);
        setBarTitleText(str);
    }

    /**
     * Here the back button calls onBackPressed directly, bypassing onViewClicked.
     */
    public void setBarTitleText(String str) {
        ((TextView) findViewById(R.id.tv_bar_title)).setText(str);
        findViewById(R.id.btn_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    public void setupEdgeToEdge() {
        applyEdgeToEdge();
    }

    /**
     * Enables edge-to-edge first, then asks for light status-bar icons. Passing false to
     * setAppearanceLightStatusBars means the icons are not drawn dark.
     */
    public final void applyEdgeToEdge() {
        EdgeToEdgeCompat.enable(this);
        Window window = getWindow();
        if (window == null) {
            Logger2.error("setEdgeToEdge: window is null.");
            return;
        }
        boolean useDarkIcons = false;
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, window.getDecorView());
        controller.setAppearanceLightStatusBars(useDarkIcons);
    }

    /**
     * Off the main thread, the value is sent in arg1 of MSG_UPDATE_PROGRESS and this method runs
     * again on the main thread. There, the value is handed to setMessageRes as a string resource
     * id.
     */
    public void updateLoadingProgress(int progress) {
        if (Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()) {
            Message msg = messageHandler.obtainMessage(MSG_UPDATE_PROGRESS);
            msg.arg1 = progress;
            messageHandler.sendMessage(msg);
            return;
        }
        if (loadingDialog != null) {
            loadingDialog.setMessageRes(progress);
        }
    }


    public void keepScreenOn() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public Context getContext() {
        return this;
    }

    /**
     * Pins fontScale to 1.0 on every read, so the system font-size setting does not resize text.
     * For example, a user scale of 1.3 is rewritten to 1.0 on the shared Resources object before
     * it is returned.
     */
    @Override
    public Resources getResources() {
        Resources r = super.getResources();
        if (r != null && r.getConfiguration().fontScale != 1.0f) {
            android.content.res.Configuration config = r.getConfiguration();
            config.fontScale = 1.0f;
            r.updateConfiguration(config, r.getDisplayMetrics());
        }
        return r;
    }

    public void setFullScreen(boolean isFull) {
        if (!isFull) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }

    /**
     * Keeps at most one dialog tagged "CallDialog". A hidden one is shown again, and a visible one
     * is left as it is, so a second call does not change its title. commitAllowingStateLoss lets
     * the transaction go through even after state has been saved.
     */
    public final void showCallDialogInternal(final MdXmDevice device, boolean showGotoLook) {
        FragmentManager manager = getSupportFragmentManager();
        Fragment prev = (PWDialogFragment) manager.findFragmentByTag("CallDialog");
        if (prev != null) {
            if (prev.isHidden()) {
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.show(prev);
                transaction.commitAllowingStateLoss();
            }
            return;
        }
        final PWDialogFragment newFragment = PWDialogFragment.newInstance3(true);
        newFragment.setTitle(getString(R.string.device_name) + device.getDevInfo().getmName());
        // With the button, confirming opens playback for the device. Without it, the dialog is
        // acknowledge-only and cancel is disabled.
        if (showGotoLook) {
            newFragment.setMessage(getString(R.string.call_request));
            newFragment.setConfirmText(getString(R.string.record_goto_look));
            newFragment.setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playDeviceFor(BaseActivity.this, device);
                    newFragment.dismiss();
                }
            });
            newFragment.setConfirmText(getString(R.string.record_goto_look));
        } else {
            newFragment.setMessage(getString(R.string.call_request_know));
            newFragment.setConfirmText(getString(R.string.app_msg_ok));
            newFragment.disableCancel();
            newFragment.setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    newFragment.dismiss();
                }
            });
        }
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(newFragment, "CallDialog");
        transaction.commitAllowingStateLoss();
    }

    /**
     * Skips the call while the dialog is already showing, so nested callers keep the current
     * message.
     */
    public void showLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }
        showLoadingDialog(R.string.loading, false, 0);
    }

    /**
     * Off the main thread, the arguments are packed into MSG_SHOW_LOADING: addCancel in obj,
     * cancelResStr in arg1, resStr in arg2. MessageHandler unpacks them in the same order. The
     * dialog object is created once and reused. A cancel button added by an earlier call stays
     * until dismissLoading hides it.
     */
    public void showLoadingDialog(int resStr, boolean addCancel, int cancelResStr) {
        if (Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()) {
            Message msg = messageHandler.obtainMessage(MSG_SHOW_LOADING);
            msg.obj = addCancel;
            msg.arg1 = cancelResStr;
            msg.arg2 = resStr;
            messageHandler.sendMessage(msg);
            return;
        }
        try {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this, R.style.style_load_dialog);
            }
            if (addCancel) {
                loadingDialog.showCancelButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cancelLoading(BaseActivity.this);
                    }
                });
            }
            loadingDialog.setMessageRes(resStr);
            loadingDialog.setCancelable(false);
            // The dialog is still set up on a destroyed activity, but show() is skipped.
            if (!destroyed) {
                loadingDialog.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        loadingDialog.setBackListener(loadingCancelListener);

    }

    /**
     * Registers the callback under its hashCode and shows a loading dialog with a cancel button.
     * closeLoadingDialog must be called with the same callback to unregister it.
     */
    public void showLoadingWithCallback(LoadingDialog.BackListener callback) {
        DebugLogger.log("====deviceplayActivity==showLoadingDialog== " + callback.hashCode());
        loadingCallbacks.put(callback.hashCode(), callback);
        showLoadingDialog(R.string.loading, true, R.string.canceling);
    }

    /**
     * Only the main activity shows this dialog, at most once per 60000 ms. For example, last shown
     * at 100000 and now 150000 gives a gap of 50000, so nothing is shown; at 160000 it is shown
     * again. The dialog is built once, and only its title changes per device.
     */
    public final void showBatteryLowDialogInternal(MdXmDevice device, boolean isMain) {
        if (!isMain) {
            return;
        }
        if (System.currentTimeMillis() - lastBatteryDialogTime < 60000) {
            return;
        }
        if (batteryLowDialog == null) {
            batteryLowDialog = new PwInfoDialog(this);
            batteryLowDialog.setContentTextRes(R.string.battery_vol_low);
            batteryLowDialog.setOkTextRes(R.string.confirm, new DialogOkListener() {
                @Override
                public void onClick() {

                }
            });
        }
        batteryLowDialog.setTitle(device.getDevInfo().getmName());
        batteryLowDialog.show();
        lastBatteryDialogTime = System.currentTimeMillis();
    }


    /**
     * These static helpers only forward to the instance method of the given activity.
     */
    public static void showCallDialogFor(BaseActivity activity, final MdXmDevice device, boolean isMain) {
        activity.showCallDialogInternal(device, isMain);
    }

    public static void showBatteryLowDialogFor(BaseActivity activity, MdXmDevice device, boolean isMain) {
        activity.showBatteryLowDialogInternal(device, isMain);
    }

    public static void playDeviceFor(BaseActivity activity, MdXmDevice finalDevice) {
        activity.playAlarmDevice(finalDevice);
    }

    /**
     * Looks the device up again by camera id through the registered device manager and gives up
     * silently if either lookup fails. The offline toast checks the device object passed in.
     */
    private void playAlarmDevice(final MdXmDevice device) {
        DeviceManager2 deviceManager2 = (DeviceManager2) MonitorRegistry.get("TAG_DEV_MONITOR");
        if (deviceManager2 == null) {
            return;
        }
        final MdXmDevice finalDevice = deviceManager2.getDeviceByCameraId(device.getDevInfo().getmCameraId());
        if (finalDevice == null) {
            return;
        }
        DebugLogger.log("onReceieve call alarm goToPlay:" + finalDevice.isOnline() + "===" + finalDevice.getDevInfo().getmCameraId());
        if (!device.isOnline()) {
            ToastHelper.showShortResource(this, R.string.camera_is_not_online);
        } else {
            // owner type 3: connect through the LAN manager before playing
            if (finalDevice.getDevInfo().getmOwnerType() == 3) {
                XmDevice content = finalDevice.getDevInfo();
                XmMgrBaseConnect cl = new XmMgrBaseConnect(2, content.getmIpcIp(), content.getmIpcTcpPort(),
                        content.getmCameraId());
                showLoading();
                xmSystem.xmSetLanMgrConnect(cl, new OnXmSimpleListener() {
                    @Override
                    public void onErr(XmErrInfo xmErrInfo) {
                        dismissLoading();
                        ToastHelper.showShortResource(BaseActivity.this, R.string.communication_failed);
                    }

                    @Override
                    public void onSuc() {
                        dismissLoading();
                        openPlayActivity(BaseActivity.this, finalDevice);
                    }
                });
            } else {
                startPlayActivity(finalDevice);
            }
        }
    }

    public static void openPlayActivity(BaseActivity activity, MdXmDevice device) {
        activity.startPlayActivity(device);
    }

    /**
     * Passes the camera id under the "ID" extra and runs the enter transition after startActivity.
     */
    private void startPlayActivity(MdXmDevice device) {
        Intent intent = new Intent(BaseActivity.this, V2DevicePlayActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("ID", device.getDevInfo().getmCameraId());
        intent.putExtras(bundle);
        this.startActivity(intent);
        applyEnterTransition();
    }

    public static void cancelLoading(BaseActivity context) {
        context.onLoadingCancelled();
    }

    /**
     * Appended after the four listeners added at construction.
     */
    public void addResultListener(ActionListener resultListener) {
        resultDispatcher.addListener(resultListener);
    }

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void applyWindowInsets() {
        applyInsetsToDecor();
    }

    public void applyExitTransition() {
        ActivityTransitionHelper.exit(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (activityResultListener != null) {
            activityResultListener.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Finishes first and then applies the exit transition.
     */
    @Override
    public void onBackPressed() {
        finish();
        applyExitTransition();
    }

    @Override
    public void onClick(View view) {
        onViewClicked(view.getId());
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        // Calling getResources here rewrites the new scale back to 1.0 before super handles the
        // change.
        if (newConfig.fontScale != 1) {//非默认值
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The order matters here. preferences must be set before subclasses use the preference
     * helpers, and the record must be added before updateActivityState can find it. The idle
     * handler returns false, so onIdle runs once, the first time the main queue goes idle.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = this;
        application = PelrelioApplication.getInstance();
        ActivityStack.getInstance().push(this);
        Logger2.debug("ActivityLife", "onCreate " + getClass().getName());
        preferences = getSharedPreferences("SHAREDPERENCES_NAME", Context.MODE_PRIVATE);
        activityRecords.add(new ActivityRecord(this));
        updateActivityState(this, ActivityRecord.stateCreate);
        registerEventReceiver();
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                onIdle();
                return false;
            }
        });
    }

    /**
     * destroyed is set before anything else, so callbacks arriving during teardown see the
     * activity as gone. Exceptions from super.onDestroy and from unregistering are caught, so the
     * record update and unregistering still run.
     */
    @Override
    public void onDestroy() {
        Logger2.debug("ActivityLife", "ondestory " + getClass().getName());
        destroyed = true;
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (workerHandler != null) {
            workerHandler.removeCallbacksAndMessages(null);
            workerHandler.getLooper().quit();
            workerHandler = null;
        }
        ActivityStack.getInstance().removeActivity(this);
        try {
            super.onDestroy();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        updateActivityState(this, ActivityRecord.stateDestroy);
        try {
            EventBus.getInstance().unregister(alarmEventReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The back key's key-up calls onBackPressed. Every key returns true, so no key-up event
     * reaches the superclass.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        updateActivityState(this, ActivityRecord.statePause);
    }

    /**
     * Walks the shared list, removing entries whose activity has been collected, and stops at the
     * first entry for this activity. For example, with [collected, B] and B updating: index 0 is
     * removed, i becomes -1, then index 0 is B and gets the state. An activity with no record
     * changes nothing.
     */
    public static void updateActivityState(BaseActivity activity, int state) {
        for (int i = 0; i < activityRecords.size(); i++) {
            ActivityRecord record = activityRecords.get(i);
            if (record.activityRef.get() == null) {
                activityRecords.remove(i);
                i--;
                continue;
            }
            if (record.activityRef.get() == activity) {
                record.state = state;
                break;
            }
        }
    }

    /**
     * Routes the result by the type of the last target passed to requestPermission. That target is
     * not cleared afterwards. super is not called here; superRequestPermissionsResult exists for
     * that.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (permissionTarget instanceof Activity) {
            PermissionResultDispatcher.dispatchActivity((Activity) permissionTarget, requestCode, permissions, grantResults);
        } else if (permissionTarget instanceof Fragment) {
            PermissionResultDispatcher.dispatchFragment((Fragment) permissionTarget, requestCode, permissions, grantResults);
        } else {
            PermissionResultDispatcher.dispatch(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateActivityState(this, ActivityRecord.stateResume);
    }

    @Override
    public void onStart() {
        super.onStart();
        updateActivityState(this, ActivityRecord.stateStart);
    }

    /**
     * Any pending check is removed before a new one is scheduled 1000 ms later, so repeated stops
     * leave one pending check. When it fires, a NetworkEvent is posted if AppStateUtil reports the
     * app in the background.
     */
    @Override
    public void onStop() {
        super.onStop();
        messageHandler.removeMessages(MSG_CHECK_ALARM);
        messageHandler.sendEmptyMessageDelayed(MSG_CHECK_ALARM, 1000);
        updateActivityState(this, ActivityRecord.stateStop);
    }

    /**
     * Applies system insets to the decor view's first child, which is the content root once
     * setContentView has run. It does nothing if there is no child yet.
     */
    public final void applyInsetsToDecor() {
        View content = ((ViewGroup) getWindow().getDecorView()).getChildAt(0);
        if (content == null) {
            return;
        }
        EdgeToEdgeCompat.applySystemInsets(content, true, true);
    }

    public void startActivityThenExit(Class clazz) {
        openActivity(clazz);
        applyExitTransition();
    }

    public static int getMsgCheckAlarm() {
        return MSG_CHECK_ALARM;
    }

    public static int getMsgHideLoading() {
        return MSG_HIDE_LOADING;
    }

    public static int getMsgShowLoading() {
        return MSG_SHOW_LOADING;
    }

    public static int getMsgUpdateProgress() {
        return MSG_UPDATE_PROGRESS;
    }

    public PwInfoDialog createPwDialog(int titleRes, int contentRes, String btnLeft, String btnRight, DialogOkListener okListener, DialogCancelListener cancelListener) {
        PwInfoDialog dialog = new PwInfoDialog(this);
        dialog.setContentTextRes(contentRes).setTitleTextRes(titleRes)
                .setCancelText(btnRight, cancelListener).setOkButton(btnLeft, okListener).setCancelable(false);
        return dialog;
    }

    /**
     * Runs on the main looper and turns the message codes back into calls. MSG_SHOW_LOADING
     * expects obj to be the Boolean that showLoadingDialog packed.
     */
    public static class MessageHandler extends WeakHandler<BaseActivity> {
        public MessageHandler(BaseActivity owner) {
            super(owner);
        }

        @Override
        public void onDispatched(BaseActivity activity, Message msg) {
            if (msg.what == getMsgCheckAlarm()) {
                if (AppStateUtil.isInBackground(activity)) {
                    activity.postNetworkEvent();
                }
            } else if (msg.what == getMsgHideLoading()) {
                activity.dismissLoading();
            } else if (msg.what == getMsgShowLoading()) {
                activity.showLoadingDialog(msg.arg2, (boolean) msg.obj, msg.arg1);
            } else if (msg.what == getMsgUpdateProgress()) {
                activity.updateLoadingProgress(msg.arg1);
            }
        }
    }

    public void applyEnterTransition() {
        ActivityTransitionHelper.enter(this);
    }

    /**
     * Off the main thread, sends MSG_HIDE_LOADING instead. The dialog is kept for reuse, with its
     * cancel button hidden.
     */
    public void dismissLoading() {
        if (Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()) {
            messageHandler.sendEmptyMessage(MSG_HIDE_LOADING);
            return;
        }
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog.hideCancelButton();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public interface ActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent intent);
    }


    public void startActivityThenEnter(Class clazz) {
        openActivity(clazz);
        applyEnterTransition();
    }

    /**
     * Unregisters by the listener's hashCode and dismisses the dialog, even if other callbacks
     * remain registered.
     */
    public void closeLoadingDialog(LoadingDialog.BackListener onlineCancelListener) {
        DebugLogger.log("====deviceplayActivity==closeLoadingDialog==　" + onlineCancelListener.hashCode() + " isDestoryed " + destroyed);
        loadingCallbacks.remove(onlineCancelListener.hashCode());
        dismissLoading();
    }

    public void releasePermissionTarget(Object target) {
        if (target instanceof PermissionResultListener) {
            PermissionUtil.release((PermissionResultListener) target);
        }
    }

    /**
     * Both setContentView overloads are final, so every subclass gets edge-to-edge setup before
     * inflation and inset handling after.
     */
    @Override
    public final void setContentView(@LayoutRes int layoutResID) {
        setupEdgeToEdge();
        super.setContentView(layoutResID);
        applyWindowInsets();
    }

    @Override
    public final void setContentView(View view) {
        setupEdgeToEdge();
        super.setContentView(view);
        applyWindowInsets();
    }

    public final void superRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Quits the previous worker looper before creating a new handler, so only one worker is kept
     * at a time.
     */
    public void startWorkerHandler() {
        if (workerHandler != null) {
            workerHandler.getLooper().quit();
        }
        workerHandler = HandlerThreadHelper.createHandler(this);
    }

    public void startWorkerHandlerWithCallback(HandlerThreadHelper.HandlerCallback callback) {
        if (workerHandler != null) {
            workerHandler.getLooper().quit();
        }
        workerHandler = HandlerThreadHelper.createHandlerWithCallback(this, callback);
    }

    /**
     * Routes the view's clicks to onClick, which forwards to onViewClicked with its id. Returns
     * null when the id is not in the layout.
     */
    public View bindClickListener(int btnBarBack) {
        View v = findViewById(btnBarBack);
        if (v == null) {
            return null;
        }
        v.setOnClickListener(this);
        return v;
    }

    /**
     * Opens the same file that onCreate assigns to preferences, so values read and written through
     * either path agree.
     */
    public SharedPreferences getPrefs() {
        return getSharedPreferences("SHAREDPERENCES_NAME", Context.MODE_PRIVATE);
    }

    /** The fragment that shows this activity's main content, when one attached itself. */
    public androidx.fragment.app.Fragment attachedFragment;

    public void attachFragment(androidx.fragment.app.Fragment fragment) {
        attachedFragment = fragment;
    }

    public HighLight highLight;

    /**
     * Built once on first use with click interception, auto-removal, a shadow and a thin red
     * full-line outline, then reused.
     */
    public HighLight getHighLight() {
        if (highLight == null) {
            highLight = new HighLight(this);
            highLight.setInterceptClick(true).setAutoRemove(true).setShadowEnabled(true).setLightType(HighLight.MyType.FULL_LINE).setLineWidth(0.5f).setLineColor(getResources().getColor(R.color.color_red));
        }
        return highLight;
    }

    /**
     * Whether any of the app's screens is started, from the process lifecycle.
     */
    public static boolean isAppInForeground() {
        return androidx.lifecycle.ProcessLifecycleOwner.get().getLifecycle().getCurrentState()
                .isAtLeast(androidx.lifecycle.Lifecycle.State.STARTED);
    }
}
