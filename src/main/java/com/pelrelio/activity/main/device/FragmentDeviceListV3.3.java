package com.pelrelio.activity.main.device;

import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import app.ad.delegate.InterstitialAdDelegate;
import app.ad.delegate.NativeAdDelegate;
import app.calviza.util.log.LogUtil;
import applog.Logger2;
import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.biz.PermissionPopupHelper;
import com.pelrelio.entity.web.H5AdConfig;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.widget.dialog.CopyTextDialog;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogOkListener;
import com.pelrelio.widget.dialog.PwImageDialog;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.un.utilax.livedata.ObserverCheck;
import com.nordaren.core.model.Xm4GDeviceParam;
import com.nordaren.core.model.XmCloudInformation;
import com.nordaren.core.model.XmCloudResult;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.CountryPrefs;
import com.nordaren.utils.ToastHelper;
import debuglog.DebugLogger;
import devicelist.DeviceListListener;
import devicemonitor.DeviceManager2;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import listutil.ListUtil;
import presenter.DevicePresenter;

public class FragmentDeviceListV3 extends BaseFragment implements View.OnClickListener, DeviceListListener {
    public final Object lock = new Object();
    /**
     * Both maps are volatile, but that only publishes replacement of the whole map. Changes made
     * inside a HashMap are not synchronized by it.
     */
    public volatile Map<String, Xm4GDeviceParam> devParamsA = new HashMap<>();
    public volatile Map<String, Xm4GDeviceParam> cardParamMap = new HashMap<>();
    public DeviceManager2 deviceManager;
    public Map<Integer, XmCloudResult> cloudResultMap;
    public DeviceListHelper viewHolder;
    public AdapterDeviceList deviceAdapter;
    public List<MdXmDevice> devices;
    public PermissionPopupHelper deviceBiz = null;
    public PermissionPopupHelper adPermissionHelper = null;
    public NativeAdDelegate cloudHelper;
    public boolean adHidden;

    public String localMac;
    public PopupWindow moreMenuPopup;
    public Map<Integer, Integer> cameraIdMap2;
    public PwInfoDialog infoDialog;
    public PwImageDialog imageDialog;
    public DeviceListViewModel viewModel = null;
    public DevicePresenter presenter;
    public InterstitialAdDelegate cloudCallback;
    public ArrayList<DeviceFourGItem> cardItems;
    public AdViewHolder emptyViewHolder = null;
    public CopyTextDialog copyDialog;
    public Set<Integer> pendingCameraIds = new HashSet<>();
    public PwInfoDialog apPasswordDialog;
    public int apSettingCameraId;
    /**
     * This starts as true. setDeviceLoaded is the only writer shown here.
     */
    public boolean isDeviceLoaded = true;
    public int pageIndex;
    /**
     * This is static, so it is shared by every instance of this fragment and outlives any one of
     * them.
     */
    public static String currentDeviceUid = "";
    public static boolean sharedFlag;

    public DeviceItemListener connectionListener = new DeviceListCallback(this);
    public int pendingLoadCount = 0;

    public boolean isRefreshing2 = false;
    /**
     * The refreshing flag is set and cleared around a synchronous call on the same thread. It only
     * reads true while initGuide is running, for example when it re-enters code that checks
     * isRefreshing.
     */
    public Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            setRefreshing2(FragmentDeviceListV3.this, true);
            refreshAllDevices(FragmentDeviceListV3.this);
            // If refreshAllDevices throws, this line is skipped and isRefreshing2 stays true.
            setRefreshing2(FragmentDeviceListV3.this, false);
        }
    };

    public PwInfoDialog alertDialog;

    public DeviceStateReceiver deviceStateReceiver = new DeviceStateReceiver();
    public List<Integer> cameraIdList = new ArrayList<>();
    public int counter = 0;
    public boolean switching = false;

    /**
     * The connect-state listener is removed only when adHidden is false. The registering side must
     * follow the same condition, otherwise a listener is left attached or removed twice.
     */
    private void unregisterListeners() {
        if (!this.adHidden) {
            this.system.unregisterOnMgrConnectChangeListener(this.connectStateListener);
        }
        // unregisterReceiver throws IllegalArgumentException when the receiver was never
        // registered or is already gone. That exception is swallowed so teardown can continue.
        try {
            this.activity.unregisterReceiver(this.deviceStateReceiver);
        } catch (Exception e) {
        }
    }

    private void bindViewListeners() {
        // The add button branches on adHidden, which isListenerRegistered returns. The hidden and
        // shown handlers are separate paths.
        DeviceListHelper.getAddLayout(viewHolder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isListenerRegistered(FragmentDeviceListV3.this)) {
                    handleAddClickHidden(FragmentDeviceListV3.this);
                    return;
                }
                handleAddClickShown(FragmentDeviceListV3.this);
            }
        });
        // The title does nothing on a single tap. A double tap shows the current Wi-Fi SSID, or
        // communication_failed when Wi-Fi is not connected.
        final GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (getNetUtil(FragmentDeviceListV3.this).isWifiConnected()) {
                    String ssid = getNetUtil(FragmentDeviceListV3.this).getWifiSsid();
                    DebugLogger.write("[FragmentDeviceListV3]onDoubleTap() v2TvTitle toast ssid=[" + ssid + "]");
                    ToastHelper.showShortText(getActivity(), ssid);
                } else {
                    ToastHelper.showShortResource(getActivity(), R.string.communication_failed);
                }

                // Returning true marks the double tap as consumed.
                return true;
            }
        });
        DeviceListHelper.getTitleText(viewHolder).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Every touch is passed to the gesture detector. Returning true keeps the title
                // receiving the whole gesture, which the detector needs to see a second tap. It
                // also means the title never lets touches through to the views below it.
                gestureDetector.onTouchEvent(motionEvent);
                return true;
            }
        });
    }

    public static BaseActivity getBaseActivity1(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.activity;
    }

    public static List setDeviceList(FragmentDeviceListV3 fragmentDeviceListV3, List deviceList) {
        fragmentDeviceListV3.devices = deviceList;
        return deviceList;
    }

    public static BaseActivity getBaseActivity2(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.activity;
    }

    /**
     * Loading is shown before the request. CloudSupportListener receives the camera id and has to
     * dismiss the loading indicator on both outcomes.
     */
    private void loadCameraVersion(int cameraId) {
        this.activity.showLoading();
        this.system.xmGetInfoManager(cameraId).xmGetCameraVersion(new CloudSupportListener(this, cameraId));
    }

    public static BaseActivity getBaseActivity3(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.activity;
    }

    public static BaseActivity getBaseActivity4(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.activity;
    }

    public static BaseActivity getBaseActivity5(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.activity;
    }

    public static Map getDeviceStatusMap(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.cameraIdMap2;
    }

    public static BaseActivity getBaseActivity6(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.activity;
    }

    public static BaseActivity getBaseActivity7(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.activity;
    }

    public static BaseActivity getBaseActivity8(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.activity;
    }

    public static BaseActivity getBaseActivity9(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.activity;
    }

    public static void reloadDevices(FragmentDeviceListV3 fragmentDeviceListV3) {
        fragmentDeviceListV3.startBindDevice();
    }

    public static boolean isDeviceLoaded(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.isDeviceLoaded;
    }

    public static Map setDeviceStatusMap(FragmentDeviceListV3 fragmentDeviceListV3, Map deviceStatusMap) {
        fragmentDeviceListV3.cameraIdMap2 = deviceStatusMap;
        return deviceStatusMap;
    }

    public static BaseActivity getBaseActivity10(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.activity;
    }

    public static void handleDeviceUpdate(FragmentDeviceListV3 fragmentDeviceListV3, MdXmDevice device) {
        fragmentDeviceListV3.gotoDeviceSchedule(device);
    }

    public static BaseActivity getBaseActivity11(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.activity;
    }

    public static BaseActivity getBaseActivity12(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.activity;
    }

    public static BaseActivity getBaseActivity13(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.activity;
    }

    public static boolean setDeviceLoaded(FragmentDeviceListV3 fragmentDeviceListV3, boolean z) {
        fragmentDeviceListV3.isDeviceLoaded = z;
        return z;
    }

    public static BaseActivity getBaseActivity14(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.activity;
    }

    public static void handleDeviceDeleted(FragmentDeviceListV3 fragmentDeviceListV3, MdXmDevice device) {
        fragmentDeviceListV3.gotoDevicePlay(device);
    }

    public static IXmSystem getXmSystem110(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.system;
    }

    public static BaseActivity getBaseActivity15(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.activity;
    }

    public static BaseActivity getBaseActivity16(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.activity;
    }

    public static BaseActivity getBaseActivity17(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.activity;
    }

    public static IXmSystem getXmSystem29(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.system;
    }

    public static BaseActivity getBaseActivity18(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.activity;
    }

    public static boolean setSwitching(FragmentDeviceListV3 fragmentDeviceListV3, boolean switching) {
        fragmentDeviceListV3.switching = switching;
        return switching;
    }

    public static BaseActivity getBaseActivity19(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.activity;
    }

    public static IXmSystem getXmSystem32(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.system;
    }

    public static void applyAdConfig(FragmentDeviceListV3 fragmentDeviceListV3, H5AdConfig h5AdConfig) {
        fragmentDeviceListV3.setImageDialogH5Ad(h5AdConfig);
    }

    public static BaseActivity getBaseActivity20(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.activity;
    }

    public static BaseActivity getBaseActivity21(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.activity;
    }

    public static BaseActivity getBaseActivity22(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.activity;
    }

    public static IXmSystem getXmSystem42(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.system;
    }

    public static BaseActivity getBaseActivity23(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.activity;
    }

    public static BaseActivity getBaseActivity24(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.activity;
    }

    public static IXmSystem getXmSystem52(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.system;
    }

    public static BaseActivity getBaseActivity25(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.activity;
    }

    public static String getServerCode(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.localMac;
    }

    public static BaseActivity getBaseActivity26(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.activity;
    }

    public static void handleXmDevice(FragmentDeviceListV3 fragmentDeviceListV3, XmDevice xmDevice) {
        fragmentDeviceListV3.scheduleTimezoneSync(xmDevice);
    }

    public static void refreshCurrentDevice(FragmentDeviceListV3 fragmentDeviceListV3) {
        fragmentDeviceListV3.refresh4GOnlineStatus();
    }

    public static IXmSystem getXmSystem62(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.system;
    }

    public static BaseActivity getBaseActivity27(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.activity;
    }

    public static BaseActivity getBaseActivity28(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.activity;
    }

    public static String setServerCode(FragmentDeviceListV3 fragmentDeviceListV3, String serverCode) {
        fragmentDeviceListV3.localMac = serverCode;
        return serverCode;
    }

    public static BaseActivity getBaseActivity29(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.activity;
    }

    public static ArrayList getDeviceItems(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.cardItems;
    }

    public static void relocateServer(FragmentDeviceListV3 fragmentDeviceListV3, String serverCode) {
        fragmentDeviceListV3.relocateServerInternal(serverCode);
    }

    public static BaseActivity getBaseActivity30(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.activity;
    }

    public static void onDeviceSelected(FragmentDeviceListV3 fragmentDeviceListV3, MdXmDevice device) {
        fragmentDeviceListV3.gotoCloudPurchase(device);
    }

    public static void updateDeviceList(FragmentDeviceListV3 fragmentDeviceListV3) {
        fragmentDeviceListV3.filterRefreshCloudAndValueAddedDevices();
    }

    public static boolean checkServerReady(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.isConnectedToApWifi();
    }

    public static BaseActivity getBaseActivity31(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.activity;
    }

    public static ArrayList setDeviceItems(FragmentDeviceListV3 fragmentDeviceListV3, ArrayList deviceItems) {
        fragmentDeviceListV3.cardItems = deviceItems;
        return deviceItems;
    }

    public static boolean isListenerRegistered(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.adHidden;
    }

    public static IXmSystem getXmSystem72(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.system;
    }

    /**
     * Tapping again while the tip is showing closes it. Otherwise the window is dimmed to 0.7
     * alpha and the tip is shown. The popup's dismiss listener sets alpha back to 1.0.
     */
    private void showServerTipPop() {
        PopupWindow popupWindow = moreMenuPopup;
        // Nothing happens until initServerTipPopup has created the popup.
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                moreMenuPopup.dismiss();
                return;
            }
            WindowManager.LayoutParams lp = this.activity.getWindow().getAttributes();
            lp.alpha = 0.7f;
            this.activity.getWindow().setAttributes(lp);
            // Gravity 17 is Gravity.CENTER, so the tip is centred over the device list with no
            // offset.
            moreMenuPopup.showAtLocation(DeviceListHelper.getDeviceList(viewHolder), 17, 0, 0);
        }
    }

    public static BaseActivity getBaseActivity32(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.activity;
    }

    public static void refreshDeviceAt(FragmentDeviceListV3 fragmentDeviceListV3, int i) {
        fragmentDeviceListV3.loadCameraInfo(i);
    }

    public static void bindDeviceItem(FragmentDeviceListV3 fragmentDeviceListV3, DeviceEntry deviceEntry, int i) {
        fragmentDeviceListV3.showUpgradeDialog(deviceEntry, i);
    }

    public static BaseActivity getBaseActivity33(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.activity;
    }

    public static void handleDeviceSelected(FragmentDeviceListV3 fragmentDeviceListV3, XmDevice xmDevice) {
        fragmentDeviceListV3.loadLedControlForDevice(xmDevice);
    }

    public static void onDeviceState(FragmentDeviceListV3 fragmentDeviceListV3, int i) {
        fragmentDeviceListV3.onPageSelected(i);
    }

    public static IXmSystem getXmSystem82(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.system;
    }

    public static void refreshCloudInfo(FragmentDeviceListV3 fragmentDeviceListV3, int i, XmCloudInformation xmCloudInformation) {
        fragmentDeviceListV3.gotoCloudPurchaseForInfo(i, xmCloudInformation);
    }

    public static int getRetryCount(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.pendingLoadCount;
    }

    public static void checkDeviceStatus(FragmentDeviceListV3 fragmentDeviceListV3) {
        fragmentDeviceListV3.updateAdVisibility();
    }

    public static BaseActivity getBaseActivity34(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.activity;
    }

    public static BaseActivity getBaseActivity35(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.activity;
    }

    public static void resetView(FragmentDeviceListV3 fragmentDeviceListV3) {
        fragmentDeviceListV3.startSearchDevInLan();
    }

    public static BaseActivity getBaseActivity36(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.activity;
    }

    public static IXmSystem getXmSystem92(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.system;
    }

    public static BaseActivity getBaseActivity37(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.activity;
    }

    public static int getCounter(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.counter;
    }

    public static int getSelectedIndex(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.apSettingCameraId;
    }

    public static DeviceManager2 getDeviceStatusHelper(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.deviceManager;
    }

    /**
     * The observer remembers the last value it handled, so a repeated emission of the same value
     * does not re-apply the three ad slots. The first value always passes, because lastValue
     * starts as null, unless that first value is itself null.
     */
    private void observeH5AdConfig(@NonNull LifecycleOwner lifecycleOwner) {
        viewModel.liveH5AdConfig.observe(lifecycleOwner, new ObserverCheck<Long>() {
            public Long lastValue;

            @Override
            public void onValue(Long value) {
                if (Objects.equals(lastValue, value)) {
                    LogUtil.i("[FragmentDeviceListV3]liveH5AdConfig observe value=[" + value + "], not changed.");
                    return;
                }
                lastValue = value;
                int devicesCount = ListUtil.size(getDevices(FragmentDeviceListV3.this));
                // Each slot is looked up by its key string and passed on unchanged, so the
                // getAdConfig results may be null.
                H5AdConfig imageDialogH5ad = getViewModel(FragmentDeviceListV3.this).getAdConfig("5");
                H5AdConfig v2BottomAd = getViewModel(FragmentDeviceListV3.this).getAdConfig("1");
                H5AdConfig v2DialogAd = getViewModel(FragmentDeviceListV3.this).getAdConfig("4");
                LogUtil.i("[FragmentDeviceListV3]liveH5AdConfig observe value=[" + value + "], device size=[" + devicesCount + "].");
                // The three ad slots are applied in a fixed order: image dialog, then bottom, then
                // dialog.
                applyImageDialogAd(FragmentDeviceListV3.this, imageDialogH5ad);
                applyBottomAd(FragmentDeviceListV3.this, v2BottomAd);
                applyAdConfig(FragmentDeviceListV3.this, v2DialogAd);
            }
        });
    }

    public static BaseActivity getBaseActivity38(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.activity;
    }

    public static boolean isRefreshing(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.isRefreshing2;
    }

    public static void updateDeviceCount(FragmentDeviceListV3 fragmentDeviceListV3) {
        fragmentDeviceListV3.showReLoginDialog();
    }

    public static int setCounter(FragmentDeviceListV3 fragmentDeviceListV3, int counter) {
        fragmentDeviceListV3.counter = counter;
        return counter;
    }

    public static void handleDeviceStatus(FragmentDeviceListV3 fragmentDeviceListV3, XmDevice xmDevice) {
        fragmentDeviceListV3.showApPasswordDialog(xmDevice);
    }

    public static IXmSystem getXmSystem102(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.system;
    }

    public static void showDeviceDialog(FragmentDeviceListV3 fragmentDeviceListV3, int i) {
        fragmentDeviceListV3.saveCloudResult(i);
    }

    /**
     * This static setter returns its argument so that callers can use the assignment as an
     * expression. The other static set methods here follow the same pattern.
     */
    public static boolean setRefreshing2(FragmentDeviceListV3 fragmentDeviceListV3, boolean z) {
        fragmentDeviceListV3.isRefreshing2 = z;
        return z;
    }

    public static void showErrorTip(FragmentDeviceListV3 fragmentDeviceListV3) {
        fragmentDeviceListV3.updateUserCloudDeviceCount2();
    }

    /**
     * This is a post-increment. It returns the old value, so starting from 0 the first call
     * returns 0 and leaves counter at 1. The update is not atomic.
     */
    public static int nextCounter(FragmentDeviceListV3 fragmentDeviceListV3) {
        int i = fragmentDeviceListV3.counter;
        fragmentDeviceListV3.counter = i + 1;
        return i;
    }

    public static void showCopyDialog(FragmentDeviceListV3 fragmentDeviceListV3, DialogOkListener dialogOkListener) {
        fragmentDeviceListV3.showPasswordDialog(dialogOkListener);
    }

    public static void selectDeviceAt(FragmentDeviceListV3 fragmentDeviceListV3, int i) {
        fragmentDeviceListV3.showUnbindDialog(i);
    }

    public static AdapterDeviceList getDeviceAdapter(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.deviceAdapter;
    }

    public static void loadDevices(FragmentDeviceListV3 fragmentDeviceListV3) {
        fragmentDeviceListV3.filterDevicesAndQueryCloud();
    }

    public static IXmSystem getXmSystem112(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.system;
    }

    public static BaseActivity getBaseActivity39(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.activity;
    }

    public static BaseActivity getBaseActivity40(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.activity;
    }

    public static BaseActivity getBaseActivity41(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.activity;
    }

    public static void loadCloudInfoAt(FragmentDeviceListV3 fragmentDeviceListV3, int i) {
        fragmentDeviceListV3.gotoDevCloud(i);
    }

    public static BaseActivity getBaseActivity42(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.activity;
    }

    public static void setDevicesToAdapter(FragmentDeviceListV3 fragmentDeviceListV3, List list) {
        fragmentDeviceListV3.refreshCloudAndValueAddedDevices(list);
    }

    public static BaseActivity getBaseActivity43(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.activity;
    }

    public static BaseActivity getBaseActivity44(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.activity;
    }

    public static IXmSystem getXmSystem122(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.system;
    }

    /**
     * The id is recorded in cameraIdList before the lookup. xmFindDevice must return non-null for
     * this id, or getmOwnerType throws after the id has already been added.
     */
    private void findDeviceById(int i) {
        this.cameraIdList.add(Integer.valueOf(i));
        DebugLogger.writeTagged("FragmentDeviceListV3", "xmFindDevice: 5");
        this.system.xmFindDevice(i).getmOwnerType();
    }

    public static BaseActivity getBaseActivity45(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.activity;
    }

    public static Runnable getRefreshTask(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.refreshRunnable;
    }

    public static void updateDeviceAndState(FragmentDeviceListV3 fragmentDeviceListV3, MdXmDevice mdXmDevice, boolean z) {
        fragmentDeviceListV3.refreshCloudAndValueAdded2(mdXmDevice, z);
    }

    public static BaseActivity getBaseActivity46(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.activity;
    }

    public static BaseActivity getBaseActivity47(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.activity;
    }

    public static BaseActivity getBaseActivity48(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.activity;
    }

    public static Map getCloudResults(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.cloudResultMap;
    }

    public static void refreshAllDevices(FragmentDeviceListV3 fragmentDeviceListV3) {
        fragmentDeviceListV3.initGuide();
    }

    public static IXmSystem getXmSystem132(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.system;
    }

    public static BaseActivity getBaseActivity49(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.activity;
    }

    public static BaseActivity getBaseActivity50(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.activity;
    }

    public static void fetchDeviceList(FragmentDeviceListV3 fragmentDeviceListV3) {
        fragmentDeviceListV3.refreshThrottled();
    }

    private void initServerTipPopup() {
        Logger2.printf("v2DeviceListFrag", "initServerTipPop switchServer");
        View menuContent = LayoutInflater.from(this.activity).inflate(R.layout.result_popupwindow_layout, null);
        TextView textTitle = menuContent.findViewById(R.id.tv_result);
        // Gravity 17 is Gravity.CENTER, so the tip text is centred.
        textTitle.setGravity(17);
        textTitle.setText(R.string.server_differenet_tip);

        // The width is -1, MATCH_PARENT, and the height is -2, WRAP_CONTENT.
        moreMenuPopup = new PopupWindow(menuContent, -1, -2);
        moreMenuPopup.setFocusable(true);
        // With focus and outside-touch both enabled, a tap outside the tip dismisses it, which
        // also runs the alpha restore below.
        moreMenuPopup.setOutsideTouchable(true);
        moreMenuPopup.update();
        // A non-null background lets outside touches dismiss the popup. ColorDrawable(0) is fully
        // transparent.
        moreMenuPopup.setBackgroundDrawable(new ColorDrawable(0));

        // Restores the window dimming applied while the tip is shown
        moreMenuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getHostActivity(FragmentDeviceListV3.this).getWindow().getAttributes();
                lp.alpha = 1.0f;
                getBaseActivity53(FragmentDeviceListV3.this).getWindow().setAttributes(lp);
            }
        });
    }

    public static BaseActivity getBaseActivity51(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.activity;
    }

    public static BaseActivity getBaseActivity52(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.activity;
    }

    public static void showCloudInfoDialog(FragmentDeviceListV3 fragmentDeviceListV3, String str, XmCloudInformation xmCloudInformation, DialogOkListener dialogOkListener, DialogCancelListener dialogCancelListener) {
        fragmentDeviceListV3.showCloudInformationImageDialog(str, xmCloudInformation, dialogOkListener, dialogCancelListener);
    }

    public static IXmSystem getXmSystem142(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.system;
    }

    public static Handler getHandler(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.handler;
    }

    private void relocateServerInternal(String serverCode) {
        this.activity.showLoading();
        Logger2.printTagged("Reloc in fragmentDeviceListV3", "===sysRelocate=======" + serverCode);
        // The country is written before the relocate call and written again in onSuc, so the
        // stored value is the requested code whether or not the server confirms it. A failure in
        // onErr does not roll it back.
        CountryPrefs.setCurrentCountry(serverCode);
        // NeedReLogin is set to true before the relocate request and is never cleared on this
        // path, even when onErr runs. A later read of this flag will ask for a fresh login after
        // any relocate attempt.
        getActivity().getSharedPreferences("SHAREDPERENCES_NAME", 0).edit().putBoolean("NeedReLogin", true).apply();
        Logger2.println("switch server code NeedRelogin: " + getActivity().getSharedPreferences("SHAREDPERENCES_NAME", 0).getBoolean("NeedReLogin", false));
        // xmReLocateCountry returns false when the request is not started, and then no callback
        // will run, so the loading indicator is dismissed here. When it returns true, onSuc or
        // onErr is responsible for dismissing or finishing.
        if (!this.system.xmReLocateCountry(new OnXmListener<String>() {
            @Override
            public void onSuc(final String code) {
                // onSuc may arrive off the main thread. setResult and finish touch the activity,
                // so they are posted to the UI thread.
                getBaseActivity28(FragmentDeviceListV3.this).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger2.printf("sysRelocate, SP_KEY_DevToServerCode: setServerCode: %s", code);
                        CountryPrefs.setCurrentCountry(serverCode);
                        // The host activity finishes with result code 2. Whatever started it
                        // relies on that code to react to the server switch.
                        getBaseActivity20(FragmentDeviceListV3.this).setResult(2);
                        getBaseActivity25(FragmentDeviceListV3.this).finish();
                    }
                });
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                Logger2.printTagged("Reloc", "===onErr(=======" + xmErrInfo.toString());
                // handleRequestError returns true when it has already shown its own message. The
                // generic operate_err toast appears only when it returns false, so the user never
                // sees two messages for one failure.
                if (!getBaseActivity4(FragmentDeviceListV3.this).handleRequestError(xmErrInfo.errId, xmErrInfo.errCode)) {
                    ToastHelper.showShortResource(getBaseActivity13(FragmentDeviceListV3.this), R.string.operate_err);
                }
                getBaseActivity17(FragmentDeviceListV3.this).dismissLoading();
            }
        })) {
            this.activity.dismissLoading();
        }
    }

    public static IXmSystem getXmSystem152(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.system;
    }

    /**
     * This is an inner class, so each instance holds a reference to its enclosing fragment. It is
     * passed to showUpgradeDialog together with an index.
     */
    public class DeviceEntry {
        public MdXmDevice device;
        public String title;
        public String content;

        public DeviceEntry() {
        }
    }
}
