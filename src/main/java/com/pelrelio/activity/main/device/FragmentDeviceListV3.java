package com.pelrelio.activity.main.device;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.calviza.util.log.LogUtil;
import com.google.gson.Gson;
import com.pelrelio.R;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.biz.PermissionPopupHelper;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.model.XmPreloadingActivation;
import com.pelrelio.myutil.net_device.WifiUtil;
import com.pelrelio.widget.dialog.CopyTextDialog;
import com.pelrelio.widget.dialog.PwImageDialog;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.nordaren.core.model.Xm4GDeviceParam;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmCloudResult;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.sysInterface.IXmExtraBinderManager;
import com.nordaren.core.sysInterface.IXmOnLanSearchDevListener;
import com.nordaren.core.sysInterface.OnXmMgrConnectStateChangeListener;
import com.nordaren.utils.FileUtils2;
import com.nordaren.utils.NetUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import app.ad.delegate.InterstitialAdDelegate;
import app.ad.delegate.NativeAdDelegate;
import app.cloudstore.CloudStoreUtil;
import debuglog.DebugLogger;
import devicelist.DeviceListListener;
import devicemonitor.DeviceManager2;
import devicemonitor.EditableDeviceManager;
import devicemonitor.MonitorRegistry;
import devmonitor.XmDeviceChangeMsg;
import executor.TaskExecutor;
import logging.Logger2;
import presenter.DevicePresenter;
import app.storage.StoragePaths;
import timer.CountTimer;

/**
 * Fragment 页面：设备列表
 * 包括
 * 4g
 * wifi
 * 搜索的局域网内设备
 */
public class FragmentDeviceListV3 extends BaseFragment implements
        View.OnClickListener,
        DeviceListListener {

    public static class AdViewHolder {

        public final View rootView;
        public ConstraintLayout adLayout;
        public AppCompatImageView adImage;
        public AppCompatImageView closeButton;
        public LinearLayout helpButton;
        public TextView helpText;

        public AdViewHolder(@NonNull View view) {
            this.rootView = view;
            this.adLayout = rootView.findViewById(R.id.h5_ad_layout);
            this.adImage = rootView.findViewById(R.id.vImage);
            this.closeButton = rootView.findViewById(R.id.vClose);
            this.helpButton = rootView.findViewById(R.id.btn_video_help);
            this.helpText = rootView.findViewById(R.id.tv_video_help);
        }
    }

    /**
     * Debounces the first-use device guide: every scroll event cancels the pending refreshTask and
     * reposts it 100 ms later, so a burst of scroll events runs the guide at most once after
     * scrolling settles. The guide is skipped while a run is in progress, once the static flag is
     * set, once the "sp_key_device_guide" preference is true, or while the fragment is not
     * visible.
     */
    public class ScrollChangeListener implements ViewTreeObserver.OnScrollChangedListener {

        @Override
        public void onScrollChanged() {
            Logger2.d("ScrollChange", "===onScrollChanged=== " + FragmentDeviceListV3.isRefreshing(FragmentDeviceListV3.this));
            // 未在执行、未显示过引导且页面可见时，延迟 100ms 执行任务
            if (!FragmentDeviceListV3.isRefreshing(FragmentDeviceListV3.this) && !FragmentDeviceListV3.deviceGuideShown
                    && !FragmentDeviceListV3.getPreferenceHost(FragmentDeviceListV3.this).getSpBoolean("sp_key_device_guide", false)
                    && FragmentDeviceListV3.this.getUserVisibleHint()) {
                // The remove must come before the post. Without it every scroll event would queue
                // its own run of refreshTask, and the guide could be shown several times.
                FragmentDeviceListV3.getHandler(FragmentDeviceListV3.this)
                        .removeCallbacks(FragmentDeviceListV3.getRefreshTask(FragmentDeviceListV3.this));
                FragmentDeviceListV3.getHandler(FragmentDeviceListV3.this)
                        .postDelayed(FragmentDeviceListV3.getRefreshTask(FragmentDeviceListV3.this), 100L);
            }
        }
    }

    /**
     * Static, so the value is shared by every instance of this fragment and survives re-creation
     * of the fragment.
     */
    public static String currentDeviceUid = "";

    public static boolean needRefresh;

    /**
     * Static flag. Once it is set, no instance of the fragment schedules the guide from a scroll
     * event again.
     */
    public static boolean deviceGuideShown;

    public PwInfoDialog infoDialog;
    public PwInfoDialog tipDialog;
    public PwInfoDialog alertDialog;
    public PwInfoDialog noticeDialog;
    public PwInfoDialog hintDialog;
    public PwInfoDialog promptDialog;
    public PwInfoDialog warnDialog;
    public PwInfoDialog messageDialog;
    public int returnedCount;

    public PopupWindow perPopup;

    public PwInfoDialog statusDialog;
    public boolean firstLoad;

    public ScrollChangeListener scrollListener;

    public String localMac;
    public int localCameraId;
    public int purchaseCameraId;
    public PwInfoDialog confirmDialog;

    public DeviceListHelper viewHolder;

    public AdapterDeviceList adapterDeviceList;

    public XmAccount account;

    public IXmExtraBinderManager businessManager;

    public ArrayList<DeviceFourGItem> deviceItems;

    //上一次搜索到的局域网设备
    public int lastLanDeviceId;
    public int selectedCameraId;

    public DevicePresenter presenter;

    public InterstitialAdDelegate cloudCallback;
    public NativeAdDelegate cloudHelper;

    public CopyTextDialog copyTextDialog;

    public Map<Integer, XmCloudResult> cloudResultMap;

    public PwImageDialog imageDialog;
    public PwInfoDialog reminderDialog;

    public NetUtil netUtil;
    public List<MdXmDevice> devices;
    public Map<Integer, Integer> statusMap;

    public DeviceManager2 deviceManager;
    public Map<Integer, Integer> orderMap;

    public final Object lock = new Object();
    public boolean isFirstResume = true;
    public boolean isSetLanDeviceLanAndTime = false;

    /**
     * Declared volatile because the references may be read and replaced from background threads.
     * Only the reference is volatile: entries put into the maps are not made visible by it.
     */
    public volatile Map<String, Xm4GDeviceParam> devParamMap = new HashMap<>();
    public volatile Map<String, Xm4GDeviceParam> cardParamMap = new HashMap<>();

    public PermissionPopupHelper bizHelper = null;
    public PermissionPopupHelper bizAdHelper = null;

    public DeviceListViewModel adViewModel = null;

    public AdViewHolder adViewHolder = null;

    /**
     * A Set, so a camera id is held at most once however many times it is added.
     */
    public Set<Integer> pendingOrderCameraIds = new HashSet<>();

    public DeviceItemListener connectionListener = new DeviceListCallback(this);

    public int refreshCounter = 0;

    public boolean ignoreLoadAd = false;

    /**
     * Sets the refreshing flag around showDeviceGuide so that scroll events arriving during the
     * call do not schedule another run. The flag is cleared as soon as the call returns.
     */
    public Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            FragmentDeviceListV3.setRefreshing(FragmentDeviceListV3.this, true);
            FragmentDeviceListV3.showDeviceGuide(FragmentDeviceListV3.this);
            FragmentDeviceListV3.setRefreshing(FragmentDeviceListV3.this, false);
        }
    };

    //Monitor MGR Connect Result  监听
    public OnXmMgrConnectStateChangeListener onXmMgrConnectStateChangeListener = new OnXmMgrConnectStateChangeListener() {
        // On disconnect the notice is only scheduled, as message 104, one second later and only
        // while the network is available. A reconnect within that second removes 104 before it
        // fires, so a short drop never shows the notice. Message 106 is always sent on reconnect.
        @Override
        public void onChange(boolean connected) {
            Logger2.log("OnXmMgrConnectStateChangeListener", "onChange: " + connected);
            if (!connected) {
                if (FragmentDeviceListV3.getNetUtil(FragmentDeviceListV3.this) != null
                        && FragmentDeviceListV3.getNetUtil(FragmentDeviceListV3.this).isNetworkAvailable()) {
                    Logger2.log("MgrConnectStateChange", "onChange ShowMgrDisconnect");
                    //1 秒后显示断开提示
                    FragmentDeviceListV3.getHandler(FragmentDeviceListV3.this).sendEmptyMessageDelayed(104, 1000L);
                }
                // Without network nothing is scheduled, so the disconnect notice is not shown
                // while the phone itself is offline.
                return;
            }
            Logger2.log("MgrConnectStateChange", "onChange removeMessages ShowMgrDisconnect");
            //删除显示信息
            FragmentDeviceListV3.getHandler(FragmentDeviceListV3.this).removeMessages(104);
            FragmentDeviceListV3.getHandler(FragmentDeviceListV3.this).sendEmptyMessage(106);
        }
    };

    //设备更新广播
    public DeviceStateReceiver deviceStateReceiver = new DeviceStateReceiver();

    public Handler handler = new DeviceListHandler(this);

    public Map<Integer, XmPreloadingActivation> activations = new HashMap<>();

    public long lastCheckTime = 0L;
    public long lastRefreshTime = 0L;

    /**
     * Checks the cloud purchase state of every device currently in the list each time the timer
     * fires. The list is read again through getDevices on each pass, so the size and the items
     * come from the current list.
     */
    public CountTimer xmTimer = new CountTimer(false, "DeviceListXmTimer") {

        @Override
        public void doInTask() {
            if (FragmentDeviceListV3.getDevices(FragmentDeviceListV3.this) != null) {
                for (int i = 0; i < FragmentDeviceListV3.getDevices(FragmentDeviceListV3.this).size(); i++) {
                    DebugLogger.logWithTag("serverCode", "doInTask: checkIsBuyCloudToday");
                    FragmentDeviceListV3 fragment = FragmentDeviceListV3.this;
                    FragmentDeviceListV3.checkIsBuyCloudToday(fragment,
                            ((MdXmDevice) FragmentDeviceListV3.getDevices(fragment).get(i)).getDevInfo().getmCameraId());
                }
            }
        }
    };

    public List<Integer> tempList = new ArrayList<>();

    public int pendingLoadCount = 0;

    //设备状态变化监听
    public Observer devStateObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            Logger2.log("mDevStateObserver", "update data: " + data);
            Logger2.log("mDevStateObserver", "update isLocalLogin: " + FragmentDeviceListV3.isLocalLogin(FragmentDeviceListV3.this));
            // With a local login the observable and the data are not looked at. The whole adapter
            // is redrawn on the UI thread.
            if (FragmentDeviceListV3.isLocalLogin(FragmentDeviceListV3.this)) {
                FragmentDeviceListV3.getActivityForLocalRefresh(FragmentDeviceListV3.this).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DebugLogger.log("mAdapterDeviceList.notifyDataSetChanged() 12");
                        FragmentDeviceListV3.getAdapter(FragmentDeviceListV3.this).notifyDataSetChanged();
                    }
                });
                return;
            }
            Logger2.log("mDevStateObserver", "update observable: " + observable);
            if (observable == null) {
                return;
            }
            if (data instanceof Integer) {
                DebugLogger.log("mDevStateObserver data instanceof Integer: " + data);
                //管理服务连接超时
                if (((Integer) data).intValue() == 10000) {
                    DebugLogger.log("the_mgr_connect_out_of_time mDevStateObserver data instanceof Integer: " + data);
                    FragmentDeviceListV3.getHandler(FragmentDeviceListV3.this).sendEmptyMessage(107);
                    return;
                }
            }
            // Sent before the type checks, so every update that gets this far produces message
            // 103.
            FragmentDeviceListV3.getHandler(FragmentDeviceListV3.this).sendEmptyMessage(103);
            boolean isChangeMsg = data instanceof XmDeviceChangeMsg;
            Logger2.log("mDevStateObserver", "update data instanceof XmDeviceChangeMsg: " + isChangeMsg);
            if (isChangeMsg) {
                XmDeviceChangeMsg msg = (XmDeviceChangeMsg) data;
                Logger2.log("mDevStateObserver", "update msg.getChangeType: " + msg.getChangeType());
                // For a device that is gone, the id is remembered and nothing is redrawn here. A
                // later MdXmDevice update for the same camera id acts on that remembered id.
                if (msg.isDevGone()) {
                    FragmentDeviceListV3.setCurrentCameraId(FragmentDeviceListV3.this, msg.getCameraId());
                    return;
                }
                if (msg.getChangeType() == 3) {
                    Logger2.log("mDevStateObserver", "update: CHANGE_UPDATE");
                    FragmentDeviceListV3.getActivityForUpdate(FragmentDeviceListV3.this).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            FragmentDeviceListV3.getHandler(FragmentDeviceListV3.this).sendEmptyMessage(100);
                        }
                    });
                    return;
                }
                // Type 6 goes to the name-change branch below. Types 4 and 5 are handled in this
                // branch. Any other type just returns.
                if (msg.getChangeType() != 6) {
                    if (msg.getChangeType() == 4) {
                        Logger2.log("mDevStateObserver", "update: showRefreshFailedDialog");
                        FragmentDeviceListV3.getActivityForRefreshFailed(FragmentDeviceListV3.this).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                FragmentDeviceListV3.showRefreshFailedDialog(FragmentDeviceListV3.this);
                            }
                        });
                        return;
                    }
                    if (msg.getChangeType() == 5) {
                        Logger2.log("mDevStateObserver", "update: CHANGE_ALARM_SWITCH_STATE");
                        Bundle bundle = msg.getData();
                        // If the bundle is null the alarm change is ignored. dev is dereferenced
                        // without a null check, so the bundle must hold an MdXmDevice under
                        // "alarmSwitchStateChanged".
                        if (bundle != null) {
                            MdXmDevice dev = (MdXmDevice) bundle.getSerializable("alarmSwitchStateChanged");
                            Logger2.log("mDevStateObserver", "update dev: " + new Gson().toJson(dev));
                            FragmentDeviceListV3.updateDeviceAlarmState(FragmentDeviceListV3.this, dev);
                            Logger2.log("mDevStateObserver",
                                    "update dev.getDevInfo().getParentId(): " + dev.getDevInfo().getParentId());
                            DeviceFourGItem item = FragmentDeviceListV3.getAdapter(FragmentDeviceListV3.this)
                                    .getDeviceItem(dev.getDevInfo().getmCameraId());
                            if (item == null) {
                                DebugLogger.log("mDevStateObserver CHANGE_ALARM_SWITCH_STATE camera: " + msg.getCameraId()
                                        + " is not exist!");
                                return;
                            }
                            // The position is found on the calling thread, and only
                            // notifyItemChanged runs on the UI thread. It will be stale if the
                            // list changes in between.
                            int position = FragmentDeviceListV3.getAdapter(FragmentDeviceListV3.this).getItemPosition(item);
                            Logger2.log("mDevStateObserver", "update position: " + position);
                            FragmentDeviceListV3.getActivityForAlarmState(FragmentDeviceListV3.this).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    FragmentDeviceListV3.getAdapter(FragmentDeviceListV3.this).notifyItemChanged(position);
                                }
                            });
                            return;
                        }
                    }
                } else if (msg.isNameChanged()) {
                    // The new name is copied from the device manager into the adapter's own item,
                    // so only that row is redrawn instead of the whole list being rebuilt.
                    int deviceId = msg.getData().getInt("deviceId");
                    DeviceFourGItem item = FragmentDeviceListV3.getAdapter(FragmentDeviceListV3.this).getDeviceItem(deviceId);
                    if (item != null) {
                        MdXmDevice itemDevice = item.device;
                        if (itemDevice != null && itemDevice.getDevInfo() != null) {
                            int position = FragmentDeviceListV3.getAdapter(FragmentDeviceListV3.this).getItemPosition(item);
                            MdXmDevice device = FragmentDeviceListV3.getDeviceManager(FragmentDeviceListV3.this).getDeviceById(deviceId);
                            if (device != null) {
                                item.device.getDevInfo().setmName(device.getDevInfo().getmName());
                                FragmentDeviceListV3.getActivityForNameChange(FragmentDeviceListV3.this).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        FragmentDeviceListV3.getAdapter(FragmentDeviceListV3.this).notifyItemChanged(position);
                                    }
                                });
                            }
                        }
                    }
                }
                return;
            }
            if (data instanceof MdXmDevice) {
                Logger2.log("mDevStateObserver", "data instanceof MdXmDevice");
                MdXmDevice dev = (MdXmDevice) data;
                FragmentDeviceListV3.onDeviceUpdated(FragmentDeviceListV3.this, dev);
                // Only for the camera id remembered earlier, and only when it has the 4G feature,
                // its 4G parameters are refreshed on a background executor.
                if (dev.getDevInfo().getmCameraId() == FragmentDeviceListV3.getCurrentCameraId(FragmentDeviceListV3.this)
                        && FragmentDeviceListV3.getXmSystemForFeature(FragmentDeviceListV3.this)
                        .xmCheckFeature(XmFeatureAction.FEATURE_4G_Camera, dev.getDevInfo().getmCameraId())) {
                    TaskExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            CloudStoreUtil.refresh4GDeviceParam(FragmentDeviceListV3.getContextFor4GCheck(FragmentDeviceListV3.this),
                                    FragmentDeviceListV3.getXmSystemForServerCode(FragmentDeviceListV3.this).xmGetServerCode(), dev,
                                    false, null);
                        }
                    });
                }
                // For an online device the cloud state is refreshed. If it is the remembered
                // camera, its cloud information is refreshed as well and the remembered id is
                // reset to 0, so this happens once per remembered id.
                if (dev.isOnline()) {
                    Logger2.log("mDevStateObserver", "update: freshCloudState(dev.getDevInfo().getmCameraId()");
                    FragmentDeviceListV3.freshOnlineCloudState(FragmentDeviceListV3.this);
                    if (dev.getDevInfo().getmCameraId() == FragmentDeviceListV3.getCurrentCameraId(FragmentDeviceListV3.this)) {
                        DebugLogger.log("refreshOneDeviceCloudInformation 2");
                        FragmentDeviceListV3.refreshOneDeviceCloudInformation(FragmentDeviceListV3.this, dev, false);
                        FragmentDeviceListV3.setCurrentCameraId(FragmentDeviceListV3.this, 0);
                    }
                }
                FragmentDeviceListV3.getActivityForDeviceUpdate(FragmentDeviceListV3.this).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FragmentDeviceListV3.updateDeviceListUi(FragmentDeviceListV3.this);
                        FragmentDeviceListV3.getHandler(FragmentDeviceListV3.this).sendEmptyMessage(100);
                    }
                });
                return;
            }
            LogUtil.i("mDevStateObserver fresh data from Observer getMonitorDevs()");
            // Fallback path: the data is neither a change message nor a device. The observable is
            // cast to DeviceManager2, so any other Observable type would throw here.
            FragmentDeviceListV3.setDevices(FragmentDeviceListV3.this, ((DeviceManager2) observable).getMonitorDevs());
            if (FragmentDeviceListV3.getDevices(FragmentDeviceListV3.this) == null
                    || FragmentDeviceListV3.getDevices(FragmentDeviceListV3.this).isEmpty()) {
                LogUtil.i("FragmentDevicesListV3 fresh data from Observer, mDevs is Empty!");
            }
            FragmentDeviceListV3 fragment = FragmentDeviceListV3.this;
            // The items are built off the UI thread. Only replaceData and the cloud refresh are
            // posted to the UI thread.
            ArrayList items = FragmentDeviceListV3.buildMultiItemList(fragment, FragmentDeviceListV3.getDevices(fragment));
            FragmentDeviceListV3.getActivityForListReplace(FragmentDeviceListV3.this).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (FragmentDeviceListV3.getAdapter(FragmentDeviceListV3.this) != null) {
                        LogUtil.d("[FragmentDeviceListV3]onToDevSetting mAdapterDeviceList.replaceData: 1");
                        FragmentDeviceListV3.getAdapter(FragmentDeviceListV3.this).replaceData(items);
                    }
                    LogUtil.i("mDevStateObserver freshCloudState()");
                    FragmentDeviceListV3.freshCloudState(FragmentDeviceListV3.this);
                }
            });
            // Iterates whatever getDevices returns after it was set above. An empty list just
            // skips the loop; a null result would throw at this point.
            for (MdXmDevice device : (List<MdXmDevice>) FragmentDeviceListV3.getDevices(FragmentDeviceListV3.this)) {
                if (device.isOnline()) {
                    FragmentDeviceListV3.refreshDeviceState(FragmentDeviceListV3.this, device);
                }
            }
        }
    };

    //局域网设备搜索监听
    public IXmOnLanSearchDevListener lanSearchDevListener = new IXmOnLanSearchDevListener() {
        @Override
        public void onSearchedLanDev(XmDevice dev) {
            // Every search result clears the searching flag, even results that are ignored below.
            FragmentDeviceListV3.setLanSearching(FragmentDeviceListV3.this, false);
            boolean local = FragmentDeviceListV3.getXmSystemForAccount(FragmentDeviceListV3.this).xmGetCurAccount().isLocal();
            DebugLogger.logWithTag("FragmentDeviceListV3", "onToDevSetting onSearchedLanDev xmGetCurAccount().isLocal(): " + local);
            // Only handled for a local account that is connected to the device's AP Wi-Fi.
            if (!local) {
                return;
            }
            boolean conApWifi = FragmentDeviceListV3.checkIsConApWifi(FragmentDeviceListV3.this);
            DebugLogger.logWithTag("FragmentDeviceListV3", "onToDevSetting onSearchedLanDev checkIsConApWifi(): " + conApWifi);
            if (!conApWifi) {
                return;
            }
            DebugLogger.logWithTag("FragmentDeviceListV3",
                    "onToDevSetting onSearchedLanDev lastLanDeviceId: " + lastLanDeviceId
                    + ", dev.getmCameraId(): " + dev.getmCameraId());
            // Language and time are pushed to a device only once in a row. A different camera id
            // resets the flag, so each new device gets them once.
            if (lastLanDeviceId != dev.getmCameraId()) {
                isSetLanDeviceLanAndTime = false;
            }
            DebugLogger.logWithTag("FragmentDeviceListV3",
                    "onToDevSetting onSearchedLanDev isSetLanDeviceLanAndTime: " + isSetLanDeviceLanAndTime);
            if (!isSetLanDeviceLanAndTime) {
                FragmentDeviceListV3.setLanDeviceLanAndTime(FragmentDeviceListV3.this, dev);
                isSetLanDeviceLanAndTime = true;
            }
            DebugLogger.logWithTag("FragmentDeviceListV3", "onToDevSetting onSearchedLanDev 7: ");
            List saveList = new ArrayList<>();
            DeviceManager2 monitor = (DeviceManager2) MonitorRegistry.get("TAG_DEV_MONITOR");
            List cachedDevices;
            // The per-user cache file holds the LAN devices found so far. Any earlier entry with
            // the same uuid is removed before the new one is appended, so the file never holds
            // duplicates of one uuid. Removal runs from the end so indexes stay valid. A cache
            // that cannot be read or cast starts as an empty list.
            if (monitor instanceof EditableDeviceManager) {
                EditableDeviceManager editableMonitor = (EditableDeviceManager) monitor;
                //本地缓存的局域网设备，按用户区分
                String cacheFile = StoragePaths.getLanDeviceFile("" + account.getmUserId());
                Object cached = FileUtils2.readObject(cacheFile);
                if (cached != null) {
                    try {
                        cachedDevices = (List) cached;
                    } catch (Exception e) {
                        cachedDevices = null;
                    }
                } else {
                    cachedDevices = null;
                }
                if (cachedDevices != null && !cachedDevices.isEmpty()) {
                    for (int i = cachedDevices.size() - 1; i >= 0; i--) {
                        if (((XmDevice) cachedDevices.get(i)).getmUuid().equals(dev.getmUuid())) {
                            cachedDevices.remove(i);
                        }
                    }
                } else {
                    cachedDevices = new ArrayList<>();
                }
                saveList.addAll(cachedDevices);
                // The AP Wi-Fi is checked again just before saving. If the connection dropped in
                // the meantime, the stale entries are removed but the new device is not saved.
                if (FragmentDeviceListV3.checkIsConApWifi(FragmentDeviceListV3.this)) {
                    saveList.add(dev);
                }
                FileUtils2.writeObject(saveList, cacheFile);
                editableMonitor.addLocalDevice(dev);
            } else {
                cachedDevices = null;
            }
            DebugLogger.logWithTag("serverCode", "xmOnLanSearchDevListener: getMonitorDevs");
            DebugLogger.logWithTag("FragmentDeviceListV3", "onSearchedLanDev getMonitorDevs 3: ");
            // monitor is used here whether or not it was an EditableDeviceManager, so the registry
            // entry must not be null.
            List monitorDevs = monitor.getMonitorDevs();
            DebugLogger.logWithTag("FragmentDeviceListV3", "onSearchedLanDev mdXmDevices.size(): " + monitorDevs.size());
            DebugLogger.log("onSearchedLanDev mdXmDevices.size(): " + monitorDevs.size());
            DebugLogger.logWithTag("FragmentDeviceListV3", "onToDevSetting onSearchedLanDev mdXmDevices: " + new Gson().toJson(monitorDevs));
            // The list is rebuilt with the live entries for this camera, then every cached device
            // as an offline MdXmDevice. A trailing item holding null is appended only when the
            // list is not empty.
            FragmentDeviceListV3.setLanDeviceItems(FragmentDeviceListV3.this, new ArrayList<>());
            for (MdXmDevice monitorDev : (List<MdXmDevice>) monitorDevs) {
                if (monitorDev.getDevInfo().getmCameraId() == dev.getmCameraId()) {
                    DeviceFourGItem item = new DeviceFourGItem(monitorDev);
                    FragmentDeviceListV3.getLanDeviceItems(FragmentDeviceListV3.this).add(item);
                }
            }
            if (cachedDevices != null) {
                DebugLogger.logWithTag("FragmentDeviceListV3", "onSearchedLanDev listDevices.size(): " + cachedDevices.size());
                DebugLogger.log("onSearchedLanDev listDevices.size(): " + cachedDevices.size());
                for (XmDevice cachedDev : (List<XmDevice>) cachedDevices) {
                    MdXmDevice mdDev = new MdXmDevice(cachedDev, false, "", "", 0, false);
                    DeviceFourGItem item = new DeviceFourGItem(mdDev);
                    FragmentDeviceListV3.getLanDeviceItems(FragmentDeviceListV3.this).add(item);
                }
            }
            // The null-device item is added after all the real entries, so it is always the last
            // row.
            if (FragmentDeviceListV3.getLanDeviceItems(FragmentDeviceListV3.this) != null
                    && !FragmentDeviceListV3.getLanDeviceItems(FragmentDeviceListV3.this).isEmpty()) {
                FragmentDeviceListV3.getLanDeviceItems(FragmentDeviceListV3.this).add(new DeviceFourGItem(null));
            }
            FragmentDeviceListV3.getHandler(FragmentDeviceListV3.this).post(new Runnable() {
                @Override
                public void run() {
                    DebugLogger.logWithTag("FragmentDeviceListV3", "onToDevSetting mAdapterDeviceList.replaceData: 2");
                    FragmentDeviceListV3.getAdapter(FragmentDeviceListV3.this)
                            .replaceData(FragmentDeviceListV3.getLanDeviceItems(FragmentDeviceListV3.this));
                    FragmentDeviceListV3.showLanDevice(FragmentDeviceListV3.this, dev);
                }
            });
            // Opens the device automatically after 1.5 s, only for network type 0 and only when
            // the device differs from the last AP camera. This avoids reopening the same camera
            // each time it is searched again.
            if (WifiUtil.getNetworkType(FragmentDeviceListV3.getContextForNetworkCheck(FragmentDeviceListV3.this)) == 0
                    && FragmentDeviceListV3.getLastApCameraId(FragmentDeviceListV3.this) != dev.getmCameraId()) {
                FragmentDeviceListV3.getHandler(FragmentDeviceListV3.this).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FragmentDeviceListV3.openLanDevice(FragmentDeviceListV3.this, dev);
                    }
                }, 1500L);
            }
        }
    };
}
