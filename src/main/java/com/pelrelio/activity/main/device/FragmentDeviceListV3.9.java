/*
 * Hosts the user's camera list screen and drives it through the fragment lifecycle. onCreate sets
 * up the view model and presenter, and onViewCreated builds the view holder and registers the
 * scroll and LAN search listeners. onActivityCreated then starts LAN search or delayed cloud
 * refreshes, and onDestroy undoes that setup. Results from other screens come back through
 * onActivityResult, which maps each request code to a cloud state refresh, an unbind, a list
 * reload or an add-device step. The methods share the devices list, cloudResultMap, cameraIdList
 * and the handler, and the account is read from the system again in several places rather than
 * passed around.
 */
package com.pelrelio.activity.main.device;

import app.ad.delegate.InterstitialAdDelegate;
import app.ad.delegate.NativeAdDelegate;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import app.calviza.util.log.LogUtil;
import callback.ValueCallback;
import ads.DeviceCloudPrefs;
import com.google.gson.Gson;
import com.pelrelio.R;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.biz.PermissionPopupHelper;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.myutil.ActivityStack;
import com.pelrelio.myutil.CloudStorageUtils;
import com.pelrelio.widget.dialog.PwImageDialog;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.nordaren.core.biz.CloudOrderCache;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmCloudInformation;
import com.nordaren.core.model.XmCloudResult;
import com.nordaren.core.model.XmCloudeOrderInfo;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmRecordStorageLocation;
import com.nordaren.core.sys.XmSysManager;
import com.nordaren.core.sysInterface.IXmExtraBinderManager;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.NetUtil;
import com.nordaren.utils.StringUtils;
import debuglog.DebugLogger;
import devicelist.DeviceListCallback;
import devicemonitor.DeviceManager2;
import task.TaskExecutor;
import logging.Logger2;
import app.settings.CloudGuidePrefs;
import app.settings.SharedPrefs;
import presenter.DevicePresenter;
import presenter.DevicePresenterFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Most fields are public because static helpers receive the fragment as an argument, such as
 * isRefreshing(FragmentDeviceListV3.this), and read its state directly.
 */
public class FragmentDeviceListV3 extends BaseFragment implements View.OnClickListener, DeviceListCallback {
    private static final String TAG = "FragmentDeviceListV3";

    /**
     * These request codes are matched in onActivityResult; 100, 101 and 107 are compared there as
     * literals instead.
     */
    private static final int ONTOWIFI = 102;
    private static final int REQUEST_LED_CTRL_MODE = 104;
    private static final int REQUEST_DELETE_DEVICE = 105;
    /**
     * Serves two purposes: onCreate sends it as a handler message when the account is missing, and
     * onActivityResult receives its value, 107, as a request code.
     */
    private static final int JUMP_TO_LOGIN_ACTIVITY = 107;

    /**
     * Re-read from the system in onViewCreated and onActivityCreated; when it is null, both finish
     * the activity and stop.
     */
    public XmAccount account;

    /**
     * Set in onCreate from account.isLocal(). When true, LAN search runs, the quit text replaces
     * the add button, cloud counting is skipped and the cloud-only refreshes are not posted.
     */
    public boolean isLocalLogin;
    /**
     * Filled only for local login, in onActivityCreated.
     */
    public String localMac;
    public NetUtil netUtil;
    public DeviceListHelper viewHolder;
    public PermissionPopupHelper notificationPermissionHelper = null;
    public DeviceListViewModel viewModel = null;

    /**
     * Zero means no purchase guide is pending, and a request 101 result is then ignored.
     */
    public int purchaseCameraId;// 购买引导的设备cameraId
    /**
     * Zero means no order is pending, and a request 100 result is then ignored.
     */
    public int pendingOrderCameraId;

    /**
     * Runs the delayed refresh tasks posted in onActivityCreated and the debounced scroll refresh,
     * and receives the login jump message.
     */
    public Handler handler = new DeviceListHandler(this, null);

    /**
     * onDestroy calls stopCheckIsBuyCloudToday for each id in this list.
     */
    public List<Integer> cameraIdList = new ArrayList<>();
    /**
     * Always created in onViewCreated so that onDestroy can remove it, but attached only while the
     * device guide flag is unset.
     */
    public ScrollChangeListener scrollListener;
    public DevicePresenter presenter;
    public IXmExtraBinderManager binderManager;
    /**
     * Null until the list has loaded; updateAlarmState and updateUserCloudDeviceCount return early
     * while it is null.
     */
    public List<MdXmDevice> devices;
    public DeviceManager2 deviceManager;
    public NativeAdDelegate nativeAdDelegate;
    public InterstitialAdDelegate interstitialAdDelegate;
    // 上一次获取的所有设备购买云存信息结果
    public Map<Integer, XmCloudResult> cloudResultMap;
    /**
     * onStart reads both dialogs and skips showing a new cloud dialog while either one is visible.
     */
    public PwInfoDialog cloudDialog;
    public PwImageDialog imageDialog;

    // 监听DeviceList滑动变化
    public class ScrollChangeListener implements ViewTreeObserver.OnScrollChangedListener {

        @Override
        public void onScrollChanged() {
            // Debounces scrolling. When no refresh is running, the guide is not shown or stored,
            // and the fragment is visible, the pending refresh task is removed and reposted with a
            // 100 ms delay. A burst of scroll events therefore produces one refresh, 100 ms after
            // the last event.
            Logger2.d("ScrollChange", "===onScrollChanged=== " + isRefreshing(FragmentDeviceListV3.this));
            if (isRefreshing(FragmentDeviceListV3.this)) {
                return;
            }

            if (deviceGuideShown) {
                return;
            }

            // Rechecked on every event because the listener stays attached once registered. After
            // the flag turns true, each event returns here and does nothing.
            if (getGuideActivity(FragmentDeviceListV3.this).getSpBoolean("sp_key_device_guide", false)) {
                return;
            }

            if (getUserVisibleHint()) {
                // Removing before posting keeps at most one refresh task queued on the handler.
                getHandler(FragmentDeviceListV3.this).removeCallbacks(getRefreshTask(FragmentDeviceListV3.this));
                getHandler(FragmentDeviceListV3.this).postDelayed(getRefreshTask(FragmentDeviceListV3.this), 100);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger2.info(TAG, "life: ===onActivityCreated===");

        // Reads the account again and finishes the activity when there is none, so nothing below
        // runs without an account.
        account = system.xmGetCurAccount();
        if (account == null) {
            activity.finish();
            return;
        }

        netUtil = new NetUtil(getActivity());

        if (isLocalLogin) {
            localMac = netUtil.getLocalMac();
        }

        //下拉刷新
        setPullRefreshListener();

        // The monitor is initialised before the LAN search and the delayed refreshes that depend
        // on it.
        initMonitor();

        if (isLocalLogin) {
            DebugLogger.debug(TAG, "onToDevSetting onActivityCreated startSearchDevInLan 1: ");
            // 搜索列表
            startSearchDevInLan();
        }


        // For cloud login, the current device refresh is posted at 200 ms, and only when
        // deviceManager exists. The full list fetch and the item refresh follow at 3000 ms.
        if (!isLocalLogin) {
            if (deviceManager != null) {
                DebugLogger.debug(TAG, "mAdapterDeviceList.onActivityCreated.mMonitor.login4GMgr()==1111");
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FragmentDeviceListV3.refreshCurrentDevice(FragmentDeviceListV3.this);
                    }
                }, 200);
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 刷新列表
                    FragmentDeviceListV3.fetchDeviceList(FragmentDeviceListV3.this);
                    FragmentDeviceListV3.refreshDeviceItems(FragmentDeviceListV3.this);
                }
            }, 3000);
            // When the callback reports null or false, the tip is deferred to an IdleHandler on
            // the main queue, so it appears once pending UI work is done. Returning false removes
            // the idle handler after its single run.
            checkNotificationPermission(new ValueCallback<Boolean>() {
                @Override
                public void onCallback(Boolean request) {
                    DebugLogger.log("[FragmentDeviceListV3]checkNotificationEnabled.onCallback() request=["
                            + request + "].");
                    if (request == null || !request) {
                        if (TextUtils.equals("othermarket", "othermarket")) {
                            Looper mainLooper = Looper.getMainLooper();
                            MessageQueue queue = mainLooper.getQueue();
                            queue.addIdleHandler(new MessageQueue.IdleHandler() {
                                @Override
                                public boolean queueIdle() {
                                    showNotificationPermissionTip(FragmentDeviceListV3.this, FragmentDeviceListV3.this.getActivity());
                                    return false;
                                }
                            });
                        }
                    }
                }
            });
        }
        // Runs for both local and cloud logins.
        initServerTipPopup();

        observeH5AdConfig(getViewLifecycleOwner());
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        DebugLogger.debug(TAG, "onActivityResult requestCode: " + requestCode + ", resultCode" + resultCode);
        // Stays 0 when there is no result data or the extra is absent; request 101 treats 0 as
        // "refresh all".
        int returnCameraId = 0;
        if (data != null) {
            returnCameraId = data.getIntExtra("KEY_RETURN_CAMERAID", 0);
        }
        // Order result: looks up the pending device and refreshes the cloud state of every camera.
        if (requestCode == 100) {
            if (pendingOrderCameraId != 0) {
                DebugLogger.log("[FragmentDeviceListV3]onActivityResult REQUEST_ORDER:100,request_cameraid:"
                        + pendingOrderCameraId);
                findDeviceById(pendingOrderCameraId);
                refreshCloudStateAll();
            }
        } else if (requestCode == 101) {
            if (purchaseCameraId != 0) {
                DebugLogger.log("[FragmentDeviceListV3]onActivityResult REQUEST_Purchase_Guide:101,purchase_guide_cameraid:"
                        + purchaseCameraId);
                findDeviceById(purchaseCameraId);

                // A returned id narrows the refresh. For example, an extra of 12345 calls
                // refreshCloudStateSingle(12345), while a missing extra gives 0 and refreshes
                // every camera.
                if (returnCameraId != 0) {
                    DebugLogger.log("[FragmentDeviceListV3][Cloud]onActivityResult: freshCloudStateSingle(" + returnCameraId + ")");
                    refreshCloudStateSingle(returnCameraId);
                } else {
                    DebugLogger.log("[FragmentDeviceListV3][Cloud]onActivityResult freshCloudStateAll().");
                    refreshCloudStateAll();
                }
            }
        } else if (requestCode == ONTOWIFI) {
            DebugLogger.debug(TAG, "freshCloudState: 7");
            refreshCloudStateAll();
        } else if (requestCode == REQUEST_LED_CTRL_MODE) {
            refreshLedCtrlMode();
        } else if (requestCode == REQUEST_DELETE_DEVICE) {
            // Result 1 carries the deleted camera's id in "cameraId"; the device is looked up and
            // unbound. Result 1002 reloads the list, but only under local login.
            if (resultCode == 1) {
                if (data != null) {
                    int cameraId = data.getIntExtra("cameraId", 0);
                    XmDevice device = system.xmFindDevice(cameraId);
                    DebugLogger.debug("RESULT_DELETE_DEVICE", "device.getmDevType(): " + device.getmDevType());

                    DebugLogger.debug("serverCode", "DeviceUnBind: 3");
                    unbindDevice(device);
                }
            } else if (resultCode == 1002) {
                if (isLocalLogin) {
                    DebugLogger.debug(TAG, "onToDevSetting showLocalCacheDevices 1: ");
                    refreshDeviceList();
                }
            }
        } else if (requestCode == 107) {
            // Loading is dismissed whatever the result, and the add-device flow continues only on
            // RESULT_OK.
            activity.dismissLoading();
            if (resultCode == Activity.RESULT_OK) {
                addDevice();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        Logger2.info(TAG, "life: ===onAttach===");
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.info(TAG, "life: ===onCreate===");

        // The view model is scoped to this fragment. If initData cannot initialise it, the login
        // jump message is sent and the method returns before isLocalLogin and presenter are set.
        viewModel = new ViewModelProvider(this).get(DeviceListViewModel.class);
        XmAccount account = system.xmGetCurAccount();
        viewModel.initData(account);
        if (!viewModel.isInitialized()) {
            handler.sendEmptyMessage(JUMP_TO_LOGIN_ACTIVITY);
            DebugLogger.log("FragmentDeviceListV3 === onCreate === CurAccount == null");
            return;
        }
        isLocalLogin = account.isLocal();
        String regionCode = viewModel.getRegionCode();

        DebugLogger.log("FragmentDeviceListV3 === onCreate === isLocalLogin == " + isLocalLogin);
        // checkDeviceUpgrade depends on this presenter, which is built for the account's region
        // code.
        presenter = DevicePresenterFactory.create(this.getContext(), regionCode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger2.info(TAG, "life: ===onCreateView===");
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_devicelist_v3, container, false);
    }

    @Override
    public void onDestroy() {

        // Ads are destroyed before super.onDestroy; the rest of the teardown runs after it.
        destroyAllAd();

        super.onDestroy();
        Logger2.info(TAG, "life: ===onDestroy===");
        unregisterListeners();

        // The timers, the device state observer, the scroll listener, the per-camera checks and
        // the LAN listener are each released only if they were created.
        if (xmTimer != null) {
            xmTimer.cancel();
        }

        if (cardChangeTimer != null) {
            cardChangeTimer.cancel();
        }

        if (deviceManager != null) {
            deviceManager.deleteObserver(devStateObserver);
        }
        // The view holder may not exist, because onViewCreated returns before creating it when
        // there is no account.
        if (viewHolder != null && DeviceListHelper.getDeviceList(viewHolder) != null && scrollListener != null) {
            DeviceListHelper.getDeviceList(viewHolder).getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        }

        if (cameraIdList != null) {
            for (Integer cameraId : cameraIdList) {
                // Stops the daily cloud purchase check that each listed camera's info manager
                // runs.
                system.xmGetInfoManager(cameraId).stopCheckIsBuyCloudToday();
            }
        }

        if (binderManager != null && lanSearchListener != null) {
            binderManager.xmRemoveLanSearchListener(lanSearchListener);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger2.info(TAG, "life: ===onHiddenChanged===" + hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger2.info(TAG, "life: ===onPause===");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        DebugLogger.log("[FragmentDeviceListV3]onRequestPermissionsResult() "
                + "requestCode=[0x" + Integer.toHexString(requestCode) + "], "
                + "permissions=[" + Arrays.toString(permissions) + "], "
                + "grantResults=[" + Arrays.toString(grantResults) + "]");

        // Permission prompts are chained. Result 273, logged as 0x111, closes the notification
        // helper and moves on to the ad permission request, while result 274 only closes the ad
        // helper.
        if (requestCode == 273) {
            closeNotificationPermissionHelper();
            requestAdPermissions(getActivity());
            return;
        }

        if (requestCode == 274) {
            closeAdPermissionHelper();
        }
    }

    @Override
    public void onResume() {
        Logger2.log("[FragmentDeviceListV3][Lifecycle]onResume() call.");
        if (isLocalLogin) {
            // The AP Wi-Fi state is only logged here; nothing acts on it.
            DebugLogger.log("[FragmentDeviceListV3]onResume() checkIsConApWifi=["
                    + isConnectedToApWifi() + "] inLocalLogin.");
        }

        // The native ad is resumed before super.onResume.
        if (nativeAdDelegate != null) {
            nativeAdDelegate.onResume();
        }

        super.onResume();

        // A camera id left in CloudGuidePrefs gets one single-camera refresh and is then removed,
        // so the next resume does not refresh it again.
        final int cameraId = CloudGuidePrefs.getRefreshCameraId();
        if (cameraId != 0) {
            refreshCloudStateSingle(cameraId);
            CloudGuidePrefs.removeRefreshCameraId();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger2.log("[FragmentDeviceListV3][Lifecycle]onStart()."
                + " cloudDialog " + (cloudDialog == null ? "null" : "not null") + ".");
        // Showing the cloud and value-add dialog only when neither dialog is visible keeps
        // repeated onStart calls from stacking dialogs.
        if (imageDialog != null && imageDialog.isShowing()) {
            return;
        }

        if (cloudDialog != null && cloudDialog.isShowing()) {
            return;
        }

        showCloudAndValueAddDialog();
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger2.info(TAG, "life: ===onStop===");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger2.info(TAG, "life: ===onViewCreated===");

        // Repeats the account check because this callback runs before onActivityCreated.
        account = system.xmGetCurAccount();
        if (account == null) {
            activity.finish();
            return;
        }

        // The holder wraps the inflated view; the helper's static getters then reach the title,
        // the add area, the quit text, the add button and the list.
        viewHolder = new DeviceListHelper(view);
        activity.attachFragment(this);
        if (account.isDemo()) {
            DeviceListHelper.getTitleText(viewHolder).setText(R.string.demo_camera);
        } else {
            DeviceListHelper.getTitleText(viewHolder).setText(R.string.my_camera);
        }
        DeviceListHelper.getAddLayout(viewHolder).setVisibility(View.VISIBLE);

        // Local login offers a quit action instead of adding devices.
        if (isLocalLogin) {
            DeviceListHelper.getQuitText(viewHolder).setVisibility(View.VISIBLE);
            DeviceListHelper.getAddButton(viewHolder).setVisibility(View.GONE);
        } else {
            DeviceListHelper.getQuitText(viewHolder).setVisibility(View.GONE);
            DeviceListHelper.getAddButton(viewHolder).setVisibility(View.VISIBLE);
        }

        bindViewListeners();
        registerNetworkListeners();
        // The preference check below decides whether the listener is attached; creating it
        // unconditionally lets onDestroy remove it safely by reference.
        scrollListener = new ScrollChangeListener(); // 注册设备列表滑动监听
        // 设备引导 把引导界面显示在设备列表上
        if (!activity.getSpBoolean("sp_key_device_guide", false)) {
            DeviceListHelper.getDeviceList(viewHolder).getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        }

        // 局域网设备搜索回调
        binderManager = system.xmGetExtraBinderManager();
        binderManager.xmAddLanSearchListener(lanSearchListener);
    }

    @Override
    public void onAfterUIInit() {
        super.onAfterUIInit();
        LogUtil.i("[FragmentDeviceListV3]onAfterUIInit() called.");
        // Loads the native ad, then the interstitial, then requests custom ad info from the view
        // model.
        loadNativeAd();
        loadInterstitialAd();
        viewModel.requestCustomAdInfo();
    }

    /**
     * Finds the first list entry with the same camera id, copies the alarm state onto it and
     * stops. With no match the list is left unchanged.
     */
    public final void updateAlarmState(MdXmDevice md) {
        if (devices == null) {
            return;
        }
        for (MdXmDevice device : devices) {
            if (device.getDevInfo().getmCameraId() == md.getDevInfo().getmCameraId()) {
                device.setmAlarmState(md.getmAlarmState());
                break;
            }
        }
    }

    /**
     * The support check runs on TaskExecutor. Only a result of 302 sets storage mode 3 on the
     * device's info manager, and errors from either call are ignored.
     */
    public final void setRecordStorageToBoth(final MdXmDevice device) {
        // 设置录制到SD卡与云同时存放
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                CloudStorageUtils.checkCloudSupport(device, new OnXmListener<Integer>() {
                    @Override
                    public void onErr(XmErrInfo xmErrInfo) {

                    }

                    @Override
                    public void onSuc(Integer integer) {
                        if (integer.intValue() == 302) {
                            XmRecordStorageLocation xm = new XmRecordStorageLocation();
                            xm.setMode(3);
                            getXmSystem(FragmentDeviceListV3.this).xmGetInfoManager(device.getDevInfo().getmCameraId()).xmSetRecordStorageLocation(xm, new OnXmSimpleListener() {

                                @Override
                                public void onSuc() {
                                    DebugLogger.log("set device storage location to both");
                                }

                                @Override
                                public void onErr(XmErrInfo arg0) {

                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * Shows loading until the presenter answers. allow2Charge passes code 100 with the uuid and
     * url; otherwise code 101 with empty strings, which onNeedUpgrade also passes.
     */
    public void checkDeviceUpgrade(final MdXmDevice device) {
        DebugLogger.log("=====CheckHaveDeviceUpgradeMSG=====");
        activity.showLoading();
        presenter.checkUpgrade(new DevicePresenter.UpgradeCallback() {
            @Override
            public void onUpgradeCheck(boolean allow2Charge, String uuid, String url) {
                getUpgradeResultActivity(FragmentDeviceListV3.this).dismissLoading();
                if (allow2Charge) {
                    handleUpgradeResult(FragmentDeviceListV3.this, device, 100, uuid, url);
                } else {
                    handleUpgradeResult(FragmentDeviceListV3.this, device, 101, "", "");
                }
            }

            @Override
            public void onNeedUpgrade() {
                getUpgradeActivity(FragmentDeviceListV3.this).dismissLoading();
                handleUpgradeResult(FragmentDeviceListV3.this, device, 101, "", "");
            }
        });
    }

    /**
     * Clearing the field after dismiss makes a repeated call do nothing.
     */
    public final void closeNotificationPermissionHelper() {
        if (notificationPermissionHelper != null) {
            DebugLogger.log("[FragmentDeviceListV3]closeNotificationPermissionHelper() call dismiss.");
            notificationPermissionHelper.dismiss();
            notificationPermissionHelper = null;
        }
    }

    /**
     * Skips when there is no account or the account is local or demo. Each call makes a new
     * delegate and replaces the previous reference.
     */
    public final void loadInterstitialAd() {
        final XmAccount account = system.xmGetCurAccount();
        if (account == null) {
            LogUtil.i("[FragmentDeviceListV3]loadInterstitialAd() account is null, cancel.");
            return;
        }
        if (account.isLocal()) {
            LogUtil.i("[FragmentDeviceListV3]loadInterstitialAd() localMode, cancel.");
            return;
        }
        if (account.isDemo()) {
            LogUtil.i("[FragmentDeviceListV3]loadInterstitialAd() demoMode, cancel.");
            return;
        }
        final int userId = account.getmUserId();
        LogUtil.i("[FragmentDeviceListV3]loadInterstitialAd() called, userId=[" + userId + "].");
        interstitialAdDelegate = new InterstitialAdDelegate();
        interstitialAdDelegate.loadAd(activity, userId);
    }

    /**
     * Counts the devices whose cached cloud order has a nonzero provider id and has not expired,
     * then stores the count for the current user.
     */
    public final void updateUserCloudDeviceCount() {
        if (isLocalLogin) {
            DebugLogger.log("[FragmentDeviceListV3]updateUserCloudDeviceCount() cancel, is localMode.");
            return;
        }
        if (devices == null) {
            DebugLogger.d("[FragmentDeviceListV3]updateUserCloudDeviceCount() cancel, list not init.");
            return;
        }
        // userId keys both the order cache reads and the stored count.
        final int userId = system.xmGetCurAccount().getmUserId();
        int count = 0;
        for (MdXmDevice device : devices) {
            if (device == null) {
                continue;
            }
            XmDevice devInfo = device.getDevInfo();
            if (devInfo == null) {
                continue;
            }
            int cameraId = devInfo.getmCameraId();
            String mac = devInfo.getmUuid();
            String cloudOrderInfo = CloudOrderCache.getCloudOrderInfo(userId, cameraId);
            if (TextUtils.isEmpty(cloudOrderInfo)) {
                continue;
            }

            // A parse failure removes the bad cache entry so it is not parsed again. orderInfo
            // then stays null and the device is skipped.
            XmCloudeOrderInfo orderInfo = null;
            try {
                orderInfo = new Gson().fromJson(cloudOrderInfo, XmCloudeOrderInfo.class);
                DebugLogger.log("[FragmentDeviceListV3]updateUserCloudDeviceCount() mac=["
                        + mac + "], cloudOrder=[" + cloudOrderInfo + "].");
            } catch (Exception e) {
                DebugLogger.e("[FragmentDeviceListV3]updateUserCloudDeviceCount() parse fail, "
                        + "mac=[" + mac + "], str=[" + cloudOrderInfo + "].", e);
                CloudOrderCache.removeCloudOrderInfo(userId, cameraId);
            }

            if (orderInfo == null) {
                continue;
            }

            boolean hadCloudInfo = orderInfo.getCloud_provider_id() != 0;
            // The end time is compared in seconds, and integer division truncates the clock. For
            // example, at 499999 ms the current time is 499 s, so an end time of 500 counts and
            // 498 does not.
            boolean isCloudValid = orderInfo.getOrder_end_time() >= System.currentTimeMillis() / 1000L;
            if (!hadCloudInfo || !isCloudValid) {
                continue;
            }

            count++;
        }
        // Stored even when the count is 0, so a stale count for this user is overwritten.
        DeviceCloudPrefs.setDeviceCloudUserInfo(activity, userId, count);
        Logger2.log("[FragmentDeviceListV3]updateUserCloudDeviceCount"
                + " user=[" + userId + "], count=[" + count + "].");
    }

    /**
     * Id 0 is ignored. Otherwise the method may open the purchase screen, updates the cached
     * result, persists it, and always finishes with refreshCloudResultForCamera.
     */
    public final void updateCloudState(int cameraId, boolean isBuyCloud, boolean isShowCheckBuyCloudDate) {
        if (cameraId == 0) {
            return;
        }
        if (isShowCheckBuyCloudDate) {
            gotoCloudStoragePurchase(cameraId, isBuyCloud);
        }

        if (null != cloudResultMap && cloudResultMap.size() > 0) {
            XmCloudResult xmCloudResult = cloudResultMap.get(cameraId);
            if (xmCloudResult != null) {
                // A purchase sets the update style to 4. Without one, cloud style 1 becomes 3 and
                // other styles are kept.
                if (isBuyCloud) {
                    xmCloudResult.getUpdate().setStyle(4);
                } else {
                    XmCloudInformation cloud = xmCloudResult.getCloud();
                    if (cloud.getStyle() == 1) {
                        cloud.setStyle(3);
                    }
                }

                XmDevice xmDevice = system.xmFindDevice(cameraId);
                // The single result is saved under the prefix plus userId plus the device uuid,
                // and only when the uuid is non-empty.
                if (xmDevice != null) { // 已存在该设备
                    String md5 = xmDevice.getmUuid();
                    Gson gson = new Gson();
                    if (StringUtils.isNotEmpty(md5)) {
                        SharedPrefs.setString(ActivityStack.getInstance().getTopActivity(), "SP_KEY_QueryCloudInformation_Json" +
                                XmSysManager.getInstance().xmGetCurAccount().getmUserId() + md5, gson.toJson(xmCloudResult));
                    }
                }

                Map<String, XmCloudResult> map1 = new HashMap<>();

                // The whole map is re-keyed from camera id to uuid; cameras that xmFindDevice no
                // longer returns are left out of the saved copy.
                for (int nordaRenId : cloudResultMap.keySet()) {
                    DebugLogger.debug(TAG, "xmFindDevice: 4");
                    XmDevice nordaRenDev2 = system.xmFindDevice(nordaRenId);
                    if (nordaRenDev2 != null) {
                        map1.put(system.xmFindDevice(nordaRenId).getmUuid(), cloudResultMap.get(nordaRenId));
                    }
                }
                Gson gson = new Gson();
                SharedPrefs.setString(ActivityStack.getInstance().getTopActivity(), "SP_KEY_QueryCloudInformation_Json" +
                        XmSysManager.getInstance().xmGetCurAccount().getmUserId(), gson.toJson(map1));
            }
        }
        // Runs for any nonzero id, even when cloudResultMap is empty or has no entry for this
        // camera.
        refreshCloudResultForCamera(cameraId);
    }
}
