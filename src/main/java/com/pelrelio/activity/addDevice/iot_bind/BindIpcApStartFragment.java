/*
 * Runs the waiting screen for adding or reconnecting a camera through the camera's own Wi-Fi
 * hotspot. A background thread passes the bind data to the SDK binder manager while a countdown
 * timer drains a round progress bar. Results come back through an SDK bind listener, through
 * polling of the device on its hotspot, or through polling of the cloud device list. The success,
 * bound-by-other, timeout and AP failure paths all call stopWorkInBackground, which sets the
 * bindStopped and workFinished flags that the timer and the polling loops read, and which tells
 * the binder manager to exit. In add mode, success goes through a firmware version query, a rename
 * dialog and an optional encryption setting, then posts MSG_FIN. UI work coming from other threads
 * goes through FragmentHandler, which drops messages once the fragment is gone or hidden.
 */
package com.pelrelio.activity.addDevice.iot_bind;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.pelrelio.R;
import com.pelrelio.activity.addDevice.BindState;
import com.pelrelio.activity.addDevice.BoundByOtherInfo;
import com.pelrelio.activity.addDevice.WizardStep;
import com.pelrelio.activity.addDevice.addbywifi.AddDeviceConfigFailuredActivity;
import com.pelrelio.activity.addDevice.scan_bind.ScanningQRCodeActivity2;
import com.pelrelio.activity.interaction.BizActivityUtil;
import com.pelrelio.activity.interaction.SettingsIntentUtil;
import com.pelrelio.activity.interaction.request.RequestBindBase;
import com.pelrelio.activity.main.V2MainActivity;
import com.pelrelio.activity.photo.GotoUnionActivity;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.myutil.ActivityStack;
import com.pelrelio.myutil.IpUtils;
import com.pelrelio.myutil.VersionUtils;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogOkListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.pelrelio.widget.dialog.RenameDialog;
import com.pelrelio.widget.progressbar.PwRoundProgressBar;
import com.nordaren.core.global.ApAddStatus;
import com.nordaren.core.model.XmBindInfo;
import com.nordaren.core.model.XmDevParamsFromAp;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmEncryption;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmLedBright;
import com.nordaren.core.model.XmUserRightABS;
import com.nordaren.core.model.xmVerifyAccountREQ;
import com.nordaren.core.sys.XmSysManager;
import com.nordaren.core.sysInterface.IDeviceBindFilter;
import com.nordaren.core.sysInterface.IXmBinderManager;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmBindListener;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.AppInfoUtil;
import com.nordaren.utils.IntentUtils;
import com.nordaren.utils.NetUtil;
import com.nordaren.utils.StringUtils;
import com.nordaren.utils.ToastHelper;

import app.settings.SharedPrefs;

import app.timer.CountTimer;

import devicemonitor.DeviceManager2;
import devicemonitor.MonitorRegistry;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Objects;

import logging.Logger2;

import presenter.DevicePresenter;
import presenter.DevicePresenterFactory;

import tracking.AddDeviceTracker;

/**
 * The host activity must implement both BindState and WizardStep. BindState supplies the bind
 * request and the XmBindInfo that the bind thread fills in. WizardStep is used to step back from
 * the Wi-Fi password error dialog.
 */
public class BindIpcApStartFragment extends BaseFragment {


    /**
     * Both are set by casting the activity in onAttach. If the cast fails, they stay null.
     */
    public BindState host;
    public WizardStep navigator;

    public ViewHolder views;

    /**
     * This is the number of timer ticks before the bind times out: 180 for deviceType 3 and 70 for
     * other types. The same value is used as the progress bar maximum.
     */
    public int progressMax;
    /**
     * Counts ticks of BindTimerTask. It is reset to zero in startBindingWork, in the timer
     * constructor, on timeout and in stopWorkInBackground.
     */
    public int elapsed = 0;
    public BindTimerTask timer;
    public String ssid;
    /**
     * A value of 6 selects the mode-2 AP path in ApBindThread. The failure dialogs also use this
     * value to choose which failed-way tag they pass to the choose-way screen.
     */
    public int bindWay;

    public ApBindThread bindThread;
    /**
     * stopWorkInBackground sets this to true. BindTimerTask checks it on every tick and stops
     * itself once it sees it.
     */
    public boolean bindStopped;

    public NetUtil netUtil;
    /**
     * Assigned on the bind thread from system.xmGetBinderManager(), so it stays null until that
     * thread runs. This is why every callback checks it for null before calling exitAllWork or
     * pauseWork.
     */
    public IXmBinderManager binderManager;

    /**
     * Created during field initialization, so it uses the Looper of the thread that constructs the
     * fragment. It holds the fragment only through a WeakReference, so queued messages do not keep
     * a destroyed fragment alive.
     */
    public FragmentHandler mHandler2 = new FragmentHandler(this);

    /**
     * Taken from app.isReady() in onViewCreated. When true, success refreshes the device monitor
     * and returns to the main screen instead of running the rename flow.
     */
    public boolean reconnectMode = false;
    /**
     * A snapshot taken from DeviceManager2 when the view is created. findCameraIdByUuid searches
     * only this list, so devices added later are not found.
     */
    public List<MdXmDevice> deviceList;
    public DeviceManager2 deviceManager;
    /**
     * Created for the user's login country, falling back to "CN" when that is empty. Only
     * checkDeviceCountry uses it.
     */
    public DevicePresenter cloudPresenter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A failed cast is only printed. Later calls such as host.getBindRequest() in onCreate
        // would then throw.
        try {
            host = (BindState) activity;
            navigator = (WizardStep) activity;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The argument keys written here are the same ones onCreate reads back.
     */
    public static Fragment newInstance(String ssid, int bindWay) {
        Fragment fragment = new BindIpcApStartFragment();
        Bundle args = new Bundle();
        args.putString("arg_ssid", ssid);
        args.putInt("arg_bindway", bindWay);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * This is the loop condition of checkApConnectState, pollCloudDevices and waitForUserRights.
     * Only stopWorkInBackground sets it, and startBindingWork resets bindStopped but not this
     * flag.
     */
    public boolean workFinished;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (null != args) {
            ssid = args.getString("arg_ssid");
            bindWay = args.getInt("arg_bindway");

            // If the bind request carries extraInt 6, bindWay is forced to 6, whatever value was
            // passed as the argument.
            if(host.getBindRequest().extraInt == 6) {
                bindWay = 6;
            }
        }

        // This runs even when there are no arguments, so host must already be set by onAttach.
        if(host.getBindRequest().deviceType == 3)
        {
            progressMax= 180;
        } else
        {
            progressMax=70;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(ViewHolder.layoutRes, container, false);
    }

    @Override
    public void onDestroy() {
        // Stopping here makes the background loops end on their next flag check, and the timer end
        // on its next tick, after the screen is destroyed.
        stopWorkInBackground();
        super.onDestroy();
    }

    /**
     * Holds the views of the waiting layout. bindViews must run before any other method, because
     * every other method dereferences the fields it assigns.
     */
    public static class ViewHolder {
        public static final int layoutRes = R.layout.iot_ap_bind_wait;

        public RelativeLayout titleBar;
        public ImageButton backButton;
        public ImageView titleIcon;
        public AutoFitTextView titleText;
        public ImageButton moreButton;

        public PwRoundProgressBar progressBar;
        public TextView promptText;

        /**
         * Progress starts at the maximum and the bar is drawn reversed. The 1000 messages then
         * send the remaining tick count, draining it: with max 70, the first tick sets 69 and the
         * last one sets 0.
         */
        public void setMaxProgress(int max) {
            progressBar.setMax(max);
            progressBar.setProgress(max);
            progressBar.setReverse(true);
        }

        public void initProgress(int max) {
            setMaxProgress(max);

            promptText.setText(R.string.wait_for_device_connect);
        }

        /**
         * Sets the same prompt as initProgress. startBindingWork calls it so a restarted bind
         * shows the waiting text again.
         */
        public void showWaitPrompt() {
            promptText.setText(R.string.wait_for_device_connect);
        }

        public void bindViews(View root) {

            titleBar = (RelativeLayout)root.findViewById(R.id.vTitleAll);
            backButton = (ImageButton) root.findViewById(R.id.btn_bar_back);
            titleIcon = (ImageView) root.findViewById(R.id.iv_title_icon);
            titleText = (AutoFitTextView) root.findViewById(R.id.tv_bar_title);
            moreButton = (ImageButton) root.findViewById(R.id.vMore);

            progressBar = (PwRoundProgressBar)root.findViewById(R.id.vProgress);
            promptText = root.findViewById(R.id.vPrompt);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        views = new ViewHolder();
        views.bindViews(view);
        // initProgress must follow bindViews, because it uses progressBar and promptText.
        views.initProgress(progressMax);

        views.moreButton.setVisibility(View.INVISIBLE);
        views.titleText.setText(R.string.add_device_set_camera);

        bindCancelButton();

        // The timer is created here but started by startBindingWork. Its totalSeconds equals
        // progressMax, so the timeout and the bar maximum stay in step.
        timer = new BindTimerTask(progressMax);

        netUtil = new NetUtil(activity);

        String iot = system.xmGetUserLoginCountry();
        if(TextUtils.isEmpty(iot))
            iot = "CN";
        cloudPresenter = DevicePresenterFactory.create(getContext(), iot);
        // The filter is installed only if binderManager is already assigned at this point. It is
        // built from the current user token.
        reconnectMode = app.isReady();
        if(reconnectMode && binderManager != null)
            binderManager.setDeviceFilter(new IDeviceBindFilter() {
                @Override
                public boolean filter(String deviceId) {
                    String token = app.getUserToken();
                    // The filter returns false only when the token is non-empty and equals
                    // deviceId. For example, with token "A", device "A" gives false and device "B"
                    // gives true; an empty token gives true for every device.
                    if(TextUtils.isEmpty(token) || !deviceId.equals(token)) {
                        return true;
                    }
                    return false;
                }
            });
        // If no monitor is registered under this tag, deviceList stays null and findCameraIdByUuid
        // returns 0.
        deviceManager = (DeviceManager2) MonitorRegistry.get("TAG_DEV_MONITOR");
        if(null != deviceManager) {
            deviceList = deviceManager.getDeviceList();
        }
        // This runs last, because the bind thread and the timer need views, timer, cloudPresenter
        // and deviceList to be ready.
        startBindingWork();
    }

    // 绑定取消按钮
    private void bindCancelButton() {
        // The back button asks for confirmation first. Cancelling leaves the bind running, and
        // only confirming stops it.
        views.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final PwInfoDialog dialog = new PwInfoDialog(getContext());
                dialog.setContentTextRes(R.string.sure_to_quit_the_distribution_network);
                dialog.setCancelTextRes(R.string.cancel, new DialogCancelListener() {
                    @Override
                    public void onClick() {
                    }
                });
                dialog.setOkTextRes(R.string.confirm, new DialogOkListener() {
                    @Override
                    public void onClick() {
                        // stopWorkInBackground runs asynchronously, so the activity finishes
                        // without waiting for the binder manager to exit.
                        stopWorkInBackground();
                        activity.finish();
                    }
                });
                dialog.show();
            }
        });
    }

    private boolean isBindStopped() {
        return bindStopped;
    }

    /**
     * ApBindThread registers this listener on the binder manager before it calls beforeIpcApWork.
     */
    public OnXmBindListener bindListener = new OnXmBindListener() {

        @Override
        public void addErr(String uuid, XmErrInfo arg1) {
            Logger2.log("123456", "addErr");
            // Only error code 500010 is acted on. Any other error is logged and ignored, so the
            // timer keeps running toward its timeout.
            if(arg1.errCode == 500010) {
                // The binder shutdown and the manufacturer lookup are posted onto the handler's
                // thread, because the lookup ends in dialogs.
                mHandler2.post(new Runnable() {
                    @Override
                    public void run() {
                        if(null != binderManager) {
                            binderManager.exitAllWork();
                        }
                        stopWorkInBackground();
                        // Looks up the device's manufacturer by uuid. The result ends in
                        // showManufacturerError.
                        checkDeviceCountry(uuid);
                    }
                });
            }
        }


        @Override
        public void addedByOther(
                String arg0, String arg1) {
            Logger2.log("123456", "addedByOther");
            if(null != binderManager) {
                // This only pauses the binder here. stopWorkInBackground then calls exitAllWork on
                // its background thread.
                binderManager.pauseWork();
            }
            stopWorkInBackground();
            // The BoundByOtherInfo travels as msg.obj and is cast back in FragmentHandler before
            // showBoundByOther shows its owner.
            postMessage(MSG_SHOW_OTHER_BINDED,
                    new BoundByOtherInfo(arg0, arg1));
        }

        @Override
        public void addedBySelf(String uuid, String arg1) {
            Logger2.log("123456", "addedBySelf");
            AddDeviceTracker.reset(getContext());
            mHandler2.post(new Runnable() {
                @Override
                public void run() {
                    if(null != binderManager) {
                        binderManager.exitAllWork();
                    }

                    stopWorkInBackground();
                    if (reconnectMode) {
                        // Searches the cached device list; a result of 0 means the uuid is not in
                        // the list.
                        int cameraId = findCameraIdByUuid(uuid);
                        if (cameraId != 0) {
                            // If the SDK knows the device, the full version check runs. Otherwise
                            // the rename dialog opens directly, with no union flag and no
                            // encryption step.
                            XmDevice xmDevice = system.xmFindDevice(findCameraIdByUuid(uuid));
                            if (null != xmDevice) {
                                verifyDeviceVersion(xmDevice);
                            } else {
                                showRenameDialog(cameraId, false, false);
                            }
                        } else {
                            // If the uuid is not in the cached list, there is no camera id to
                            // rename, so the code only shows the toast and returns to the main
                            // screen.
                            ToastHelper.showLongResource(getContext(), R.string.reconnect_camera_suc);
                            postMessage(MSG_FIN, null);
                        }
                    } else { //添加操作
                        // In add mode, a device that is already bound to this account is treated
                        // as done. It gets the same toast and returns to the main screen.
                        ToastHelper.showLongResource(getContext(), R.string.reconnect_camera_suc);
                        postMessage(MSG_FIN, null);
                    }
                }
            });
        }

        @Override
        public void addedSuccess(final XmDevice device) {
            Logger2.log("123456", "addedSuccess");
            AddDeviceTracker.reset(getContext());

            if(null != binderManager) {
                //退出所有数据交互！
                binderManager.exitAllWork();
            }

            stopWorkInBackground();
            // xmInfoManager may be null here, so the delayed cloud update posted below checks it
            // first.
            IXmInfoManager xmInfoManager = system.xmGetInfoManager(device.getmCameraId());
            if(xmInfoManager != null) {
                xmInfoManager.xmResetCacheStates();
            }
            // Reconnect mode only refreshes the monitored device list and returns to the main
            // screen. No rename or version check runs.
            if(reconnectMode){
                DeviceManager2 deviceManager =((DeviceManager2)MonitorRegistry.get("TAG_DEV_MONITOR"));
                if (deviceManager != null)
                {
                    deviceManager.refresh();
                }
                postMessage(MSG_FIN,null);
                ToastHelper.showShortResource(getContext(), R.string.reconnect_camera_suc);
            }
            else{  //添加操作
                AddDeviceTracker.track(device);
                // The cloud info update runs 2000 ms later through the handler inherited from
                // BaseFragment. It captures the info manager fetched above, not the one
                // verifyDeviceVersion fetches again.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (xmInfoManager != null)
                            xmInfoManager.updateCloudInfoBackGround(device);
                    }
                },2000);

                // Result code 1 is set before the version check starts, so it is already in place
                // if the activity later finishes through any of the dialogs.
                activity.setResult(1);
                // Starts the chain: version query, then rename dialog, then an optional encryption
                // setting, then MSG_FIN.
                verifyDeviceVersion(device);
                // The brightness is set to 0 only for cameras that report Feature_Brightness_A.
                if(system.xmCheckFeature(XmFeatureAction.Feature_Brightness_A, device.getmCameraId())){
                    setBrightness(device.getmCameraId(), 0);
                }
            }

        }


        @Override
        public void onDevConnectMgrErr(String err) {
            Logger2.log("123456", "onDevConnectMgrErr");
            ToastHelper.showLongResource(getContext(), R.string.add_failed);
        }

    };

    /**
     * Sets level 1 and type 0 with empty strings. MSG_FIN is posted whether the SDK call succeeds,
     * fails, or there is no info manager, so this step never blocks the return to the main screen.
     */
    private void setEncryption(final boolean addSuccess, final int cameraId)
    {
        XmEncryption xmEncryption = new XmEncryption();
        xmEncryption.setLevel(1);
        xmEncryption.setType(0);

        IXmInfoManager xmInfoManager = system.xmGetInfoManager(cameraId);
        if(null != xmInfoManager) {
            xmInfoManager.xmSetEncryptionInfo(xmEncryption, "", "", new OnXmSimpleListener() {
                @Override
                public void onSuc() {
                    activity.dismissLoading();
                    postMessage(MSG_FIN, null);
                }

                @Override
                public void onErr(XmErrInfo arg0) {
                    activity.dismissLoading();
                    postMessage(MSG_FIN, null);
                }
            });
        } else {
            postMessage(MSG_FIN, null);
        }
    }

    /**
     * The app-side brightness is converted to the camera's scale. The array puts the value in its
     * first slot and zero in the other five, and both callbacks are empty, so the result is
     * ignored.
     */
    private void setBrightness(int cameraId, int brightness) {
        int value = XmLedBright.tranBrightnessApp2Ipc(brightness);
        XmLedBright xmLedBright = new XmLedBright();
        xmLedBright.setMode(100);
        xmLedBright.setValue(value);
        xmLedBright.setValues(new int[]{value, 0, 0, 0, 0, 0});

        IXmInfoManager xmInfoManager = system.xmGetInfoManager(cameraId);
        xmInfoManager.xmSetLmParam(xmLedBright, new OnXmSimpleListener() {
            @Override
            public void onSuc() {

            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {

            }
        });
    }

    /**
     * Shows loading, picks the union flag from the device's features, then queries the firmware
     * version through a fresh lookup of the info manager. VersionCheckCallback takes over from
     * there and ends in the rename dialog.
     */
    private void verifyDeviceVersion(final XmDevice device) {
        activity.showLoading();

        Gson gson = new Gson();
        final String json = gson.toJson(device);

        // The flag is true only for devType 2 with Feature_360union and without
        // FEATURE_Zoom_Camera. For example, devType 2 with 360union and no zoom gives true; adding
        // zoom gives false; devType 1 always gives false.
        boolean has360union = false;
        if(device.getmDevType() == 2) {
            if(!system.xmCheckFeature(XmFeatureAction.FEATURE_Zoom_Camera, device.getmCameraId())
                    && system.xmCheckFeature(XmFeatureAction.Feature_360union, device.getmCameraId())) {
                has360union = true;
            }
            // For lens-rotate cameras, the calling thread sleeps 3000 ms before the version query.
            if(system.xmCheckFeature(XmFeatureAction.FEATURE_Lens_Rotate_Camera, device.getmCameraId())) {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // The cached info manager for this camera is removed, and the following xmGetInfoManager
        // call requests one again.
        system.reMoveInfoManager(device.getmCameraId());
        IXmInfoManager xmInfoManager = system.xmGetInfoManager(device.getmCameraId());
        Objects.toString(xmInfoManager);

        if(xmInfoManager != null) {
            xmInfoManager.xmResetCacheStates();
            // has360union is passed on as the callback's flag, and later becomes
            // mHasUnionNeedQuest in showRenameDialog.
            xmInfoManager.xmGetCameraVersion(new VersionCheckCallback(this, xmInfoManager, device, has360union));
        }
    }

    /**
     * A static class, so it refers to the fragment only through its explicit field. It retries the
     * version query on error and always ends by posting the rename dialog.
     */
    private static class VersionCheckCallback implements OnXmListener<String> {
        private final BindIpcApStartFragment fragment;
        private final IXmInfoManager manager;
        private final XmDevice device;
        private final boolean flag;
        /**
         * Starts at 3 and is decremented on every error.
         */
        private int retriesLeft;

        VersionCheckCallback(BindIpcApStartFragment fragment, IXmInfoManager manager, XmDevice device, boolean flag) {
            this.fragment = fragment;
            this.manager = manager;
            this.device = device;
            this.flag = flag;
            this.retriesLeft = 3;
        }

        @Override
        public void onSuc(String s) {
            fragment.activity.dismissLoading();
            VersionUtils.isSupportedVersion(0, s);

            // A supported firmware version opens the rename dialog without the encryption step.
            // Any other version string makes continueAfterRename call setEncryption.
            if (VersionUtils.isSupportedVersion(0, s)) {
                fragment.handler.post(() -> fragment.showRenameDialog(device.getmCameraId(), flag, false));
            }
            else {
                fragment.handler.post(() -> fragment.showRenameDialog(device.getmCameraId(), flag, true));
            }
        }

        //  查询固件报错
        @Override
        public void onErr(XmErrInfo xmErrInfo) {
            xmErrInfo.toString();
            // Starting at 3, the first three errors see 3, 2 and 1 and retry. The fourth sees 0
            // and gives up, so the query is sent at most four times. Giving up is treated like an
            // unsupported version, with needSetEncryption set to true.
            if (retriesLeft-- <= 0) {
                fragment.activity.dismissLoading();
                fragment.handler.post(() -> fragment.showRenameDialog(device.getmCameraId(), flag, true));
            }
            else
            {
                // 继续尝试
                manager.xmGetCameraVersion(this);
            }

        }
    }

    /**
     * Resets the stop flag and the tick count, starts the countdown, and launches the bind thread.
     * workFinished is not reset here.
     */
    private void startBindingWork() {
        bindStopped = false;
        elapsed = 0;
        timer.start(1000, true);
        bindThread = new ApBindThread();
        bindThread.start();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                views.showWaitPrompt();
            }
        });

    }

    /**
     * Runs the blocking SDK bind calls and the polling loops, so the UI thread stays free. Every
     * UI step from here goes through runOnUiThread or the handler.
     */
    public class ApBindThread extends Thread {
        @Override
        public void run() {
            WifiManager wifi = (WifiManager) getContext().getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            // The gateway of the phone's current DHCP lease is stored as the bind IP.
            // checkApConnectState later connects to this address.
            DhcpInfo dhcpInfo = wifi.getDhcpInfo();
            XmBindInfo bindInfo = host.getData();

            if(host.getBindRequest().deviceType == 3)
            {
                // deviceType 3 converts the gateway with IpUtils.toLastOctetTwoInt instead of
                // using it unchanged.
                bindInfo.bindIpInt = IpUtils.toLastOctetTwoInt(dhcpInfo.gateway);
            } else
            {
                bindInfo.bindIpInt = dhcpInfo.gateway;
            }

            Gson gson2 = new Gson();
            String strGson = gson2.toJson(bindInfo);

            int ver = bindInfo.ap_adding_ver;
            // Version-1 AP adding needs the account name and the session id in the bind info, with
            // app_ack first sent as 0.
            if (bindInfo.ap_adding_ver == 1) {
                bindInfo.app_ack = 0;
                bindInfo.padding = "0";
                bindInfo.user_name = XmSysManager.getInstance().xmGetCurAccount().getmUsername();
                bindInfo.session = system.XmGetSessionId();
            }

            binderManager = system.xmGetBinderManager();
            binderManager.setOnBindListener(bindListener);

            if (bindWay == 6) {
                boolean resultMode = binderManager.beforeIpcApWork(getContext(), bindInfo, 2);
                if (!resultMode) {
                    // The stop runs on the UI thread. showConnectFail posts its own dialog there
                    // as well, and the thread then ends.
                    activity.runOnUiThread(() -> stopWorkInBackground());
                    showConnectFail();
                    return;
                }

                // For AP version 0, this thread blocks in bindByState for up to 20 polling rounds
                // of about one second each.
                if (bindInfo.ap_adding_ver == 0) {
                    bindByState(bindInfo);
                } else if (bindInfo.ap_adding_ver == 1) {
                    // For AP version 1, the bind info is sent again with app_ack 1, and the result
                    // of that second call is ignored. waitForUserRights then blocks this thread
                    // until the user rights change and cloud polling ends.
                    bindInfo.app_ack = 1;
                    binderManager.beforeIpcApWork(getContext(), bindInfo, 2);
                    waitForUserRights();
                }


            } else {
                // Other bind ways use mode 1. On success this thread simply ends and nothing here
                // polls, so the outcome has to come from bindListener or from the timer's timeout.
                boolean resultMode = binderManager.beforeIpcApWork(getContext(), bindInfo, 1);
                if (!resultMode) {
                    activity.runOnUiThread(() -> stopWorkInBackground());
                    showConnectFail();
                    return;
                }
            }
        }
    }



    /**
     * These are the results of checkApConnectState, which bindByState turns into an SDK call or a
     * dialog. STATE_DEFAULT means do nothing.
     */
    private static final int STATE_DEFAULT = 0;
    private static final int STATE_ACCOUNT_VERIFIED = 1;
    private static final int STATE_NETWORK_UNAVAILABLE = 2;
    private static final int STATE_WIFI_PASSWORD_ERROR = 3;
    private static final int STATE_ADD_NEED_RESET = 4;
    private static final int STATE_MAC_MISMATCH = 5;

    // 轮询设备热点状态，最多尝试 20 次
    public final int checkApConnectState() {
        XmBindInfo bindInfo = host.getData();
        int localIp = bindInfo.bindIpInt;
        int maxTryCount = 20;
        int tryCount = 0;
        int state = STATE_DEFAULT;

        while (!workFinished && tryCount < maxTryCount) {
            try {
                XmDevParamsFromAp paramsFromAp = null;
                // The device's MAC and type are read only after a connection to port 23456 at the
                // bind IP succeeds. Otherwise paramsFromAp stays null.
                if (XmSysManager.getInstance().XmCheckConnectIPCServer(localIp, 23456)) {
                    paramsFromAp = XmSysManager.getInstance().XmGetIpcMacAndDevType(localIp);
                }
                Objects.toString(paramsFromAp);
                // If the device gave no parameters, the account is verified over the network with
                // the encoded password. Success ends the loop; failure records
                // STATE_NETWORK_UNAVAILABLE and the loop tries again.
                if (null == paramsFromAp) {
                    String user_name = XmSysManager.getInstance().xmGetCurAccount().getmUsername();
                    String user_pwd = XmSysManager.getInstance().xmGetCurAccount().getmPsw();
                    xmVerifyAccountREQ _req = new xmVerifyAccountREQ();
                    _req.setUser_name(user_name);
                    user_pwd =  AppInfoUtil.encodePassword(user_pwd);
                    _req.setPass(user_pwd);
                    boolean validAccount = XmSysManager.getInstance().VerifyNetwork(_req);

                    if (validAccount) {
                        state = STATE_ACCOUNT_VERIFIED;
                        break;
                    } else {
                        state = STATE_NETWORK_UNAVAILABLE;
                    }
                } else if (paramsFromAp.getMac() == null || !paramsFromAp.getMac().equals(bindInfo.uuid)) {
                    String tmp = paramsFromAp.getMac();
                    state = STATE_MAC_MISMATCH;
                    break;
                } else if (paramsFromAp.getAp_adding_status() == ApAddStatus.AAS_ROUTER_PASSWORD_ERR.ordinal()) {
                    state = STATE_WIFI_PASSWORD_ERROR;
                    break;
                } else {
                    // This does not end the loop. The state is returned only if it is still the
                    // last one recorded after 20 rounds.
                    state = STATE_ADD_NEED_RESET;
                }
                Thread.sleep(1000);
                tryCount++;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Once work has stopped, the result is forced to STATE_DEFAULT, so bindByState takes no
        // further action.
        if (workFinished) {
            state = STATE_DEFAULT;
        }

        return state;
    }

    /**
     * Runs on the bind thread. Only the account-verified case continues the bind; the other
     * failure states stop work and show a dialog on the UI thread.
     */
    public final void bindByState(XmBindInfo bindInfo) {

        int state = checkApConnectState();

        switch (state) {
            case STATE_ACCOUNT_VERIFIED:
                // The call continues on this same thread with mode 2, matching the earlier
                // beforeIpcApWork call.
                binderManager.beginIpcApWork(getContext(), bindInfo, 2);
                break;
            case STATE_WIFI_PASSWORD_ERROR:
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopWorkInBackground();
                        showWifiPasswordError();
                    }
                });

                break;
            case STATE_ADD_NEED_RESET:
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopWorkInBackground();
                        showBindFailedNeedReset();
                    }
                });

                break;
            // There is no break here, so network-unavailable falls through and is handled exactly
            // like a MAC mismatch.
            case STATE_NETWORK_UNAVAILABLE:

            case STATE_MAC_MISMATCH:
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopWorkInBackground();
                        showNetworkSwitchFailed();
                    }
                });
                break;

            case STATE_DEFAULT:
                break;
            default:
                break;
        }
    }

    /**
     * The dialog has no cancel button and cannot be closed by touching outside it. Confirming
     * steps back one wizard step through navigator.
     */
    public final void showWifiPasswordError() {
        final PwInfoDialog dialog = new PwInfoDialog(activity);
        dialog.setContentTextRes(R.string.wifi_password_error);
        dialog.hideCancelButton();
        dialog.setOkTextRes(R.string.app_msg_ok, new DialogOkListener() {
            @Override
            public void onClick() {
                navigator.last();
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Confirming closes the whole add-device activity.
     */
    public final void showBindFailedNeedReset() {
        final PwInfoDialog dialog = new PwInfoDialog(activity);
        dialog.setContentTextRes(R.string.bind_failed_need_reset);
        dialog.hideCancelButton();
        dialog.setOkTextRes(R.string.app_msg_ok, new DialogOkListener() {
            @Override
            public void onClick() {
                dialog.dismiss();
                activity.finish();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Confirming opens the system Wi-Fi settings from this fragment and leaves the activity open.
     */
    public final void showNetworkSwitchFailed() {
        final PwInfoDialog dialog = new PwInfoDialog(activity);
        dialog.setContentTextRes(R.string.network_switch_failed);
        dialog.hideCancelButton();
        dialog.setOkTextRes(R.string.app_msg_ok, new DialogOkListener() {
            @Override
            public void onClick() {
                SettingsIntentUtil.openWifiSettingsFromFragment(BindIpcApStartFragment.this);
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Safe to call from the bind thread, because it posts itself to the UI thread. It shows
     * nothing if the fragment is no longer visible.
     */
    private void showConnectFail() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isVisible()) {
                    final PwInfoDialog dialog = new PwInfoDialog(activity);
                    dialog.setTitleTextRes(R.string.dialog_title)
                            .setContentTextRes(R.string.iot_connect_fail)
                            .setOkButton(ActivityStack.getInstance().getTopActivity().getResources().getString(R.string.confirm), new DialogOkListener() {
                                @Override
                                public void onClick() {
                                    RequestBindBase requestBind = new RequestBindBase(0);
                                    if(host.getBindRequest().deviceType == 3)
                                    {
                                        requestBind.deviceType = 3;
                                    }

                                    // The failed-way tag is "Aa" for bindWay 1 and "Ab" for every
                                    // other value. This tells the choose-way screen which method
                                    // just failed.
                                    if(bindWay == 1) {
                                        requestBind.setFailedWayAtLast("Aa");
                                    } else {
                                        requestBind.setFailedWayAtLast("Ab");
                                    }
                                    BizActivityUtil.startChooseWay(activity, requestBind, new BaseActivity.ActivityResultListener() {
                                        @Override
                                        public void onActivityResult(int requestCode, int resultCode, Intent data) {

                                        }
                                    });
                                    activity.setResult(1);
                                    activity.finish();
                                    activity.applyExitTransition();
                                }
                            });
                    dialog.setProgressShown(false);
                    dialog.show();
                }
            }
        });
    }

    /**
     * Counts up on each tick, sends the remaining count to the handler, and fires the timeout once
     * totalSeconds ticks have passed. It shares the outer elapsed field with stopWorkInBackground.
     */
    public class BindTimerTask extends CountTimer {

        public int totalSeconds;
        public BindTimerTask(int totalSeconds) {
            super(true, "BindIpcAPStartSetTimer");
            this.totalSeconds = totalSeconds;
            // This resets the outer elapsed field, not a field of the timer.
            elapsed = 0;
        }

        @Override
        public void onTick() {
            // Once work is stopped, the next tick stops the timer without touching the progress
            // bar.
            if(isBindStopped()) {
                timer.stop();
                return;
            }
            elapsed ++;
            Message msg = mHandler2.obtainMessage();
            msg.what = 1000;
            // With totalSeconds 70, tick 1 sends 69 and tick 70 sends 0, which is followed by
            // message 1001.
            msg.arg1 = totalSeconds - elapsed;
            mHandler2.sendMessage(msg);

            // The timeout sends 1001, which makes the handler stop all work and show
            // showBindFailDialog.
            if(elapsed >= totalSeconds) {
                timer.stop();
                elapsed = 0;
                mHandler2.sendEmptyMessage(1001);
            }
        }
    }

    /**
     * Moves results from the timer, the SDK callbacks and the polling threads onto the handler's
     * thread.
     */
    public static class FragmentHandler extends Handler {
        public WeakReference<BindIpcApStartFragment> fragmentRef;

        public FragmentHandler(BindIpcApStartFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        public void handleMessage(Message msg) {
            Logger2.log("BindIpcApStartFragment", "===handleMessage=== msg:"+msg.what);

            // Messages are dropped once the fragment has been collected or is not visible, so no
            // dialog or navigation happens after the screen is gone.
            if (fragmentRef.get() == null || !fragmentRef.get().isVisible()) {
                return;
            }
            Intent intent;
            switch (msg.what) {
                case MSG_SHOW_OTHER_BINDED:
                    BoundByOtherInfo info = (BoundByOtherInfo) msg.obj;
                    fragmentRef.get().showBoundByOther(info);
                    break;
                // msg.obj must be an Integer camera id. The handler opens the main activity first,
                // then GotoUnionActivity for that camera.
                case MSG_FIN_UNION:
                    fragmentRef.get().activity.dismissLoading();
                    Logger2.log("BindIpcApStartFragment", "time3:"+System.currentTimeMillis());

                    intent = new Intent(fragmentRef.get().getContext(), V2MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    fragmentRef.get().activity.startActivity(intent);
                    fragmentRef.get().activity.applyExitTransition();

                    Logger2.log("BindIpcApStartFragment", "time4:"+System.currentTimeMillis());
                    BaseActivity activity = fragmentRef.get().activity;
                    intent = new Intent(fragmentRef.get().getContext(), GotoUnionActivity.class);
                    intent.putExtra("isFromAddFinish", true);
                    intent.putExtra("device_camera_id", (int) msg.obj);
                    activity.startActivity(intent);
                    activity.applyExitTransition();
                    Logger2.log("BindIpcApStartFragment", "time5:"+System.currentTimeMillis());
                    break;
                // CLEAR_TOP together with SINGLE_TOP returns to an existing main activity and
                // removes the screens above it.
                case MSG_FIN:
                    intent = new Intent(fragmentRef.get().getContext(), V2MainActivity .class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    fragmentRef.get().activity.startActivity(intent);
                    fragmentRef.get().activity.applyExitTransition();
                    break;

                // 1000 carries the remaining ticks in arg1 for the reversed progress bar. 1001 is
                // the timeout sent by BindTimerTask.
                case 1000:
                    fragmentRef.get().views.progressBar.setProgress(msg.arg1);
                    break;
                case 1001:
                    fragmentRef.get().stopWorkInBackground();

                    fragmentRef.get().showBindFailDialog();

                    break;
            }
        }
    }

    /**
     * Returns 0 when deviceList is null, empty, or has no entry with this uuid. If several entries
     * match, the last one wins.
     */
    private int findCameraIdByUuid(String uuid) {
        int result = 0;
        if (deviceList != null && deviceList.size() > 0) {
            for(MdXmDevice xmDevice :deviceList) {
                if (xmDevice.getDevInfo().getmUuid().equals(uuid)) {
                    result = xmDevice.getDevInfo().getmCameraId();
                }
            }
        }
        return result;
    }

    /**
     * These what-codes are kept apart from the timer's 1000 and 1001.
     */
    private static final int MSG_SHOW_OTHER_BINDED = 7;
    private static final int MSG_FIN = 11;
    private static final int MSG_FIN_UNION = 12;
    /**
     * The dialog cannot be cancelled and offers only the quit button. The owner from
     * BoundByOtherInfo is appended to the message.
     */
    private void showBoundByOther(BoundByOtherInfo info) {
        final PwInfoDialog dialog = new PwInfoDialog(getContext());
        dialog.setCancelable(false);
        String msg = getString(R.string.add_device_bound_by_other) + info.owner;
        dialog.hideCancelButton();
        dialog.setContentText(msg);
        dialog.setOkTextRes(R.string.add_device_quit, new DialogOkListener() {
            @Override
            public void onClick() {
                AddDeviceTracker.reset(getContext());
                stopWorkInBackground();
                if(null != binderManager) {
                    binderManager.exitAllWork();
                }

                // Posting through mHandler2 finishes the activity with result 2 after the stop and
                // exit calls above have been issued.
                mHandler2.post(new Runnable() {
                    @Override
                    public void run() {
                        activity.setResult(2);
                        activity.finish();
                        activity.applyExitTransition();
                    }
                });
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Every 3 seconds it asks the device monitor for the cloud device list, until workFinished is
     * set. deviceManager must be non-null here.
     */
    public final void pollCloudDevices() {

        while (!workFinished) {
            try {
                deviceManager.fetchDevices(new OnXmListener<List<XmDevice>>() {
                    @Override
                    public void onSuc(List<XmDevice> xmDevices) {
                        Gson gson = new Gson();
                        gson.toJson(xmDevices);
                        String uuid = host.getData().uuid;
                        gson = new Gson();
                        String json = gson.toJson(xmDevices);
                        for (XmDevice device1 : xmDevices) {
                            // When the bound uuid appears in the list, work is stopped and
                            // onAddedSuccess runs inside the fetch callback. stopWorkInBackground
                            // sets workFinished asynchronously, so the loop ends at its first
                            // check after that.
                            if (device1.getmUuid().equals(host.getData().uuid)) {
                                stopWorkInBackground();
                                onAddedSuccess(device1);
                            }
                        }

                    }

                    @Override
                    public void onErr(XmErrInfo xmErrInfo) {
                        Objects.toString(xmErrInfo);
                    }
                });
                // The sleep is between requests. Fetch results arrive asynchronously and are not
                // awaited.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    // 等待用户权限更新后再轮询云端设备列表
    public final void waitForUserRights() {
        while (!workFinished) {
            try {
                XmUserRightABS right = system.XmGetUserRightABS();
                if (right != null) {
                    // The stored modify time is read under a key that includes the current
                    // username.
                    int lastModify = SharedPrefs.getIntDefaultMinusOne(activity, "ABS_LAST_MODIFY_TIME" + system.xmGetCurAccount().getmUsername());
                    int tmp = right.getLast_modify_time();
                    // The loop breaks only after pollCloudDevices returns, which happens once
                    // workFinished is set.
                    if(right.getLast_modify_time() >  lastModify) {
                        pollCloudDevices();
                        break;
                    }
                }

                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shown when the timer runs out. Cancel closes the activity, and confirm reopens the
     * choose-way screen tagged with the bind way that failed.
     */
    private void showBindFailDialog() {
        final PwInfoDialog dialog = new PwInfoDialog(activity);
        // If scanAddTypes is non-null with fewer than 2 entries, the dialog offers to try again.
        // If it is null or has 2 or more entries, it suggests another way.
        if(ScanningQRCodeActivity2.scanAddTypes!= null && ScanningQRCodeActivity2.scanAddTypes.size()<2)
        {
            dialog.setContentTextRes(R.string.add_fail_try_again);
        } else
        {
            dialog.setContentTextRes(R.string.add_fail_try_to_other_way);
        }

        dialog.setCancelTextRes(R.string.cancel, new DialogCancelListener() {
            @Override
            public void onClick() {
                activity.finish();
            }
        });

            dialog.setOkTextRes(R.string.confirm, new DialogOkListener() {
                @Override
                public void onClick() {
                    RequestBindBase requestBind = new RequestBindBase(0);
                    if(host.getBindRequest().deviceType == 3)
                    {
                        requestBind.deviceType = 3;
                    }

                    // The tag is "Aa" for bindWay 1, "Ab" for 6 and "Ao" for 0. Any other value
                    // sets no tag.
                    if(bindWay == 1) {
                        requestBind.setFailedWayAtLast("Aa");
                    } else if(bindWay == 6) {
                        requestBind.setFailedWayAtLast("Ab");
                    } else if(bindWay == 0) {
                        requestBind.setFailedWayAtLast("Ao");
                    }
                    BizActivityUtil.startChooseWay(activity, requestBind, new BaseActivity.ActivityResultListener() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {

                        }
                    });
                    activity.setResult(1);
                    activity.finish();
                    activity.applyExitTransition();
                }
            });
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

    }

    /**
     * Resets the add-device tracking, opens the configuration failure screen, and finishes this
     * activity.
     */
    private void showFailedPage() {
        AddDeviceTracker.reset(getContext());
        Intent intent = new Intent(getContext(), AddDeviceConfigFailuredActivity.class);
        startActivity(intent);
        activity.finish();
        activity.applyEnterTransition();
    }

    /**
     * The activity's loading indicator covers the stop. The flags and the binder exit are set off
     * the UI thread, and each call starts a new task; repeated calls only set the same values
     * again.
     */
    private void stopWorkInBackground() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                activity.showLoading();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // These flags end the polling loops and the timer ticks at their next check.
                // Resetting elapsed means a later restart counts from zero.
                workFinished = true;
                bindStopped = true;
                elapsed = 0;
                timer.stop();
                if (binderManager != null) {
                    binderManager.exitAllWork();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                activity.dismissLoading();
            }
        }.execute();
    }

    /**
     * Returns false without starting anything when no app can handle the VIEW intent. On success
     * it opens the URL and finishes the activity.
     */
    private boolean openUrlIntent(String url) {
        Uri uri = Uri.parse(url);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);

        if (IntentUtils.canHandle(getContext(), it)) {
            startActivity(it);
            activity.applyEnterTransition();
            activity.finish();
            return true;
        }

        return false;
    }


    /**
     * Shows loading, then asks the presenter for the manufacturer of the uuid. If cloudPresenter
     * is null, the method returns right after showing loading.
     */
    private void checkDeviceCountry(final String uuid) {
        activity.showLoading();
        if(cloudPresenter == null) return;
        cloudPresenter.queryManufacturer(uuid, new CountryRuleCallback(this, uuid));
    }

    /**
     * The constructor receives the uuid from checkDeviceCountry, stored in the country field. It
     * turns the manufacturer query into one of the showManufacturerError variants on the
     * fragment's handler.
     */
    private static class CountryRuleCallback implements DevicePresenter.Callback {
        private final String country;
        private final BindIpcApStartFragment fragment;

        CountryRuleCallback(BindIpcApStartFragment fragment, String country) {
            this.fragment = fragment;
            this.country = country;
        }

        @Override
        public void onError() {
            fragment.activity.dismissLoading();
            fragment.handler.post(() -> fragment.showManufacturerError(false, "", country));
        }

        @Override
        public void onResult(boolean isOk, String manufacturerCN, String manufacturerEN) {
            fragment.activity.dismissLoading();
            if (isOk) {
                // A stored region of "CN", or an empty one, uses the Chinese manufacturer text;
                // any other value uses the English text.
                String curkeyCountryPolitical = fragment.activity.getStringPref("curkeyCountryPolitical", "");
                if(TextUtils.isEmpty(curkeyCountryPolitical)) {
                    curkeyCountryPolitical = "CN";
                }
                String manufacturer = manufacturerCN;
                if (!curkeyCountryPolitical.equals("CN"))
                    manufacturer = manufacturerEN;
                // An empty manufacturer gives the dialog without a link. A non-empty one is passed
                // on as the URL that openUrlIntent opens.
                if(!StringUtils.isNotEmpty(manufacturer)) {
                    fragment.handler.post(() -> fragment.showManufacturerError(false, "", country));
                    return;
                }
                else {
                    String finalManufacturer = manufacturer;
                    fragment.handler.post(() -> fragment.showManufacturerError(true, finalManufacturer, country));
                    return;
                }
            }
            fragment.handler.post(() -> fragment.showManufacturerError(false, "", country));
        }

    }

    /**
     * With a link, confirm opens the URL and cancel shows the failure page. Without one, the
     * single confirm button shows the failure page.
     */
    private void showManufacturerError(boolean hasLink, final String url, String country) {
        final PwInfoDialog dialog = new PwInfoDialog(getContext());
        dialog.setCancelable(false);
        dialog.setContentText(getString(R.string.add_device_err_manufacturer));
        if (hasLink) {
            dialog.setOkTextRes(R.string.confirm, new DialogOkListener() {
                @Override
                public void onClick() {
                    // If no app can open the URL, the activity just finishes.
                    boolean success = openUrlIntent(url);
                    if (!success) {
                        activity.finish();
                        activity.applyExitTransition();
                    }
                }
            });
            dialog.setCancelTextRes(R.string.cancel, new DialogCancelListener() {
                @Override
                public void onClick() {
                    showFailedPage();
                }
            });
        } else {
            dialog.hideCancelButton();
            dialog.setOkTextRes(R.string.confirm, new DialogOkListener() {
                @Override
                public void onClick() {
                    showFailedPage();
                }
            });
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Same success handling as bindListener.addedSuccess, but without stopWorkInBackground,
     * because pollCloudDevices calls that just before this.
     */
    public final void onAddedSuccess(XmDevice device) {
        Logger2.log("123456", "addedSuccess");
        AddDeviceTracker.reset(getContext());

        if(null != binderManager) {
            //退出所有数据交互！
            binderManager.exitAllWork();
        }
            IXmInfoManager xmInfoManager = system.xmGetInfoManager(device.getmCameraId());
            if(xmInfoManager != null) {
                xmInfoManager.xmResetCacheStates();
            }
            if(reconnectMode){
                DeviceManager2 deviceManager =((DeviceManager2)MonitorRegistry.get("TAG_DEV_MONITOR"));
                if (deviceManager != null)
                {
                    deviceManager.refresh();
                }
                postMessage(MSG_FIN,null);
                ToastHelper.showShortResource(getContext(), R.string.reconnect_camera_suc);
            }
            else{  //添加操作
                AddDeviceTracker.track(device);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (xmInfoManager != null)
                            xmInfoManager.updateCloudInfoBackGround(device);
                    }
                },2000);

                activity.setResult(1);
                verifyDeviceVersion(device);
                if(system.xmCheckFeature(XmFeatureAction.Feature_Brightness_A, device.getmCameraId())){
                    setBrightness(device.getmCameraId(), 0);
                }
            }
    }

    /**
     * The message is sent to mHandler2, so FragmentHandler's visibility check applies to it like
     * any other message.
     */
    private void postMessage(int msg, Object obj) {
        Message msgEnd = mHandler2.obtainMessage();
        msgEnd.what = msg;
        msgEnd.obj = obj;
        msgEnd.sendToTarget();
    }


    /**
     * The last step after the rename. With needSetEncryption, setEncryption posts MSG_FIN when it
     * finishes; otherwise loading is dismissed and MSG_FIN is posted directly.
     */
    private void continueAfterRename(boolean needSetEncryption, boolean mHasUnionNeedQuest, int device_camera_id) {
        Logger2.log("BindIpcApStartFragment", "time2:"+System.currentTimeMillis());

        if(needSetEncryption) {
            setEncryption(mHasUnionNeedQuest, device_camera_id);
        } else {
            activity.dismissLoading();
            postMessage(MSG_FIN, null);
        }
    }

    /**
     * Cancel, confirming an empty name, and either result of renameDevice all continue with
     * continueAfterRename. Renaming can therefore never stop the flow from reaching MSG_FIN.
     */
    private void showRenameDialog(final int device_camera_id, final boolean mHasUnionNeedQuest, final boolean needSetEncryption) {
        final RenameDialog mRenameDialog = new RenameDialog(activity, "", device_camera_id);
        mRenameDialog.setListeners(new DialogCancelListener() {
            @Override
            public void onClick() {
                activity.dismissLoading();
                continueAfterRename(needSetEncryption, mHasUnionNeedQuest,device_camera_id);
            }
        }, new DialogOkListener() {
            @Override
            public void onClick() {
                String name = mRenameDialog.getName();
                if (!StringUtils.isNotEmpty(name)) {
                    continueAfterRename(needSetEncryption, mHasUnionNeedQuest,device_camera_id);
                } else  {
                    renameDevice(device_camera_id, mHasUnionNeedQuest, needSetEncryption, name);
                }
            }
        });
        mRenameDialog.show();
    }

    /**
     * Shows loading and sends the new name through the camera's info manager. Success and failure
     * both dismiss loading and continue.
     */
    private void renameDevice(final int device_camera_id, final boolean mHasUnionNeedQuest, final boolean needSetEncryption, String name) {
        activity.showLoading();
        Logger2.log("BindIpcApStartFragment", "time1:"+System.currentTimeMillis());

        IXmInfoManager xmInfoManager = system.xmGetInfoManager(device_camera_id);
        xmInfoManager.xmModifyDeviceName(name, new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                activity.dismissLoading();
                // A rename failure shows a toast only if the activity's own error handling does
                // not handle the error. The flow then continues.
                if (!activity.handleRequestError(xmErrInfo.errId, xmErrInfo.errCode))
                    ToastHelper.showShortResource(getContext(), R.string.rename_dev_fail);
                continueAfterRename(needSetEncryption, mHasUnionNeedQuest,device_camera_id);
            }

            @Override
            public void onSuc() {
                activity.dismissLoading();
                continueAfterRename(needSetEncryption, mHasUnionNeedQuest,device_camera_id);
            }
        });
    }
}
