/*
 * Runs the device list screen. It takes devices from the monitor registered under TAG_DEV_MONITOR,
 * turns them into sorted rows with an optional ad row on top, and keeps those rows current as
 * monitor notifications, LAN search results and network broadcasts arrive. Worker threads query
 * cloud orders and offers, 4G card data, lamp modes and firmware versions. They write the results
 * onto row items, then post numbered messages to DeviceListHandler, which redraws on the main
 * thread. Fields such as devices, cloudResultMap and the 4G parameter maps are read from both
 * kinds of thread. Lifecycle callbacks start the monitor, receivers, listeners and timers, and
 * onDestroy removes them again.
 */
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
import listener.ActionListener;
import devicemonitor.DeviceManager2;
import devicemonitor.EditableDeviceManager;
import devicemonitor.MonitorRegistry;
import devmonitor.XmDeviceChangeMsg;
import task.TaskExecutor;
import logging.Logger2;
import presenter.DevicePresenter;
import app.storage.StoragePaths;
import app.timer.CountTimer;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import com.pelrelio.myutil.DateTimeUtils;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmTimezone;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import android.graphics.drawable.ColorDrawable;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.WindowManager;
import androidx.lifecycle.LifecycleOwner;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.entity.web.H5AdConfig;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogOkListener;
import com.un.utilax.livedata.ObserverCheck;
import com.nordaren.core.model.XmCloudInformation;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.CountryPrefs;
import com.nordaren.utils.ToastHelper;
import java.util.Objects;
import app.listutil.ListUtil;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import androidx.core.content.ContextCompat;
import androidx.core.app.NotificationManagerCompat;
import ads.AdPrefs;
import cache.DeviceCache;
import com.pelrelio.base.PelrelioApplication;
import com.nordaren.core.model.XmCloudeOrderInfo;
import com.nordaren.core.model.XmParamPushToken;
import com.nordaren.utils.StringUtils;
import db.access.AccountDaoFactory;
import app.util.VersionCheckUtil;
import java.io.File;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.pelrelio.activity.main.V2MainActivity;
import com.pelrelio.activity.web.WebViewActivity;
import com.pelrelio.entity.web.H5AdInfo;
import com.pelrelio.entity.web.LogEventEntity;
import com.pelrelio.myutil.picasso.Picasso;
import com.nordaren.core.model.XmLampControl;
import com.nordaren.core.model.XmMgrBaseConnect;
import java.util.Iterator;
import listener.ClickListener;
import app.eventreport.LogEventBuilder;
import app.eventreport.PwEventStatistic;
import app.eventreport.CommonParamsBuilder;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import com.pelrelio.activity.device.DevCloudActivity;
import com.pelrelio.activity.interaction.BizActivityUtil;
import com.pelrelio.activity.interaction.request.RequestBindBase;
import com.pelrelio.activity.interaction.result.EnumResult;
import com.pelrelio.activity.more.ActivityCloudStoragePurchase;
import com.pelrelio.myutil.ActivityStack;
import com.nordaren.core.model.XmPermissonAction;
import java.util.Locale;
import devicemonitor.DeviceMonitor;
import download.FileDownloader;
import app.settings.SharedPrefs;
import transition.ActivityTransitionHelper;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Message;
import app.util.AppTypeUtil;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.pelrelio.activity.device.DeviceApSettingActivity;
import com.pelrelio.activity.device.DeviceSettingActivity;
import com.pelrelio.activity.photo.GotoUnionActivity;
import com.pelrelio.activity.photo.ShowUnionPicActivity;
import com.pelrelio.activity.play.V2DevicePlayActivity;
import com.pelrelio.widget.pullrefreshview.SuperSwipeRefreshLayout;
import com.nordaren.core.model.XmSchedule;
import com.nordaren.core.sys.XmSysManager;
import com.nordaren.utils.SdkConfig;
import devicemonitor.DeviceManager2;
import java.util.Collections;
import logging.Logger2;
import app.netconfig.NetConfigManager;
import app.settings.CountryList;
import android.Manifest;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.ImageView;
import androidx.annotation.Nullable;
import com.blankj.utilcode.util.GsonUtils;
import com.pelrelio.activity.interaction.SettingsIntentUtil;
import com.pelrelio.base.MarketUtils;
import com.pelrelio.myutil.VersionUtil;
import com.pelrelio.widget.HighLight.HighLight;
import com.pelrelio.widget.HighLight.HighLightHelper;
import com.nordaren.utils.ScreenUtils;
import adapterutil.AdapterBinder;
import callback.ValueCallback;
import logging.Logger2;
import listener.ClickListener;
import app.date.DateFormatter;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.ViewGroup;
import androidx.lifecycle.ViewModelProvider;
import ads.DeviceCloudPrefs;
import com.pelrelio.myutil.CloudStorageUtils;
import com.nordaren.core.biz.CloudOrderCache;
import com.nordaren.core.model.XmRecordStorageLocation;
import devicemonitor.DeviceManager2;
import app.settings.CloudGuidePrefs;
import presenter.DevicePresenterFactory;
import java.util.Arrays;
import android.content.DialogInterface;
import android.view.KeyEvent;
import com.pelrelio.model.CloudGuideLocalDataBean;
import com.nordaren.core.sysInterface.IXmInfoManager;
import app.camera.params.LocationParams;
import android.content.BroadcastReceiver;
import android.net.NetworkInfo;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.pelrelio.activity.login.LoginActivity;
import com.pelrelio.myview.AutoFitTextView;
import com.nordaren.core.sys.XmSystemImpl;
import java.text.CollationKey;
import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.Comparator;
import app.handler.WeakHandler;

/**
 * Fragment 页面：设备列表
 * 包括
 * 4g
 * wifi
 * 搜索的局域网内设备
 */
public 
class FragmentDeviceListV3 extends BaseFragment implements
        View.OnClickListener,
        ActionListener {

    /**
     * Holds the views of the empty-list layout that carries the H5 ad: the picture, the close
     * button, and the help button with its text. initDeviceAdapter creates it for the non-AP empty
     * view, and setEmptyH5Ad fills it. findViewById returns null for an id the inflated layout
     * does not contain, so a field can be null when the layout changes.
     */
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
     * Attached to the device list's view tree in onViewCreated, and only while the
     * sp_key_device_guide preference is still false. Each scroll event cancels the pending guide
     * task and posts it again 100 ms later, so the guide check runs once scrolling has paused for
     * 100 ms. No task is posted while refreshRunnable is running, after the guide was shown in
     * this process or stored as shown, or while the fragment is not visible to the user.
     */
    public class ScrollChangeListener implements ViewTreeObserver.OnScrollChangedListener {

        @Override
        public void onScrollChanged() {
            Logger2.d("ScrollChange", "===onScrollChanged=== " + FragmentDeviceListV3.isRefreshing(FragmentDeviceListV3.this));
            // 未在执行、未显示过引导且页面可见时，延迟 100ms 执行任务
            if (!FragmentDeviceListV3.isRefreshing(FragmentDeviceListV3.this) && !FragmentDeviceListV3.deviceGuideShown
                    && !FragmentDeviceListV3.getPreferenceHost(FragmentDeviceListV3.this).getBoolPref("sp_key_device_guide", false)
                    && FragmentDeviceListV3.this.getUserVisibleHint()) {
                // removeCallbacks before postDelayed keeps at most one pending copy of the task.
                // For example, ten scroll events 20 ms apart leave one task, which runs 100 ms
                // after the last event rather than ten guide attempts.
                FragmentDeviceListV3.getHandler(FragmentDeviceListV3.this)
                        .removeCallbacks(FragmentDeviceListV3.getRefreshTask(FragmentDeviceListV3.this));
                FragmentDeviceListV3.getHandler(FragmentDeviceListV3.this)
                        .postDelayed(FragmentDeviceListV3.getRefreshTask(FragmentDeviceListV3.this), 100L);
            }
        }
    }

    /**
     * Static, so it is shared by every instance of the fragment. The country dialog and
     * onCountrySelected store the chosen country code here just before starting the add-device
     * flow.
     */
    public static String currentDeviceUid = "";

    public static boolean needRefresh;

    /**
     * Static flag for the whole process. initGuide loads it from the sp_key_device_guide
     * preference, a click on the guide sets it to true, and the scroll listener stops scheduling
     * the guide once it is true.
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
    /**
     * Read and then incremented on each call to getFwParamsRetryCount.
     */
    public int returnedCount;

    public PopupWindow perPopup;

    public PwInfoDialog statusDialog;
    public boolean firstLoad;

    public ScrollChangeListener scrollListener;

    /**
     * In local login, onActivityCreated stores the phone's MAC address here. The network receiver
     * later writes the current Wi-Fi BSSID into it through setServerCode and reads it back through
     * getServerCode, to notice a change of access point.
     */
    public String localMac;
    public int localCameraId;
    /**
     * Camera whose purchase page was opened with request code 101. When that page returns,
     * onActivityResult refreshes this camera's cloud state, or only the camera the page reports
     * back.
     */
    public int purchaseCameraId;
    public PwInfoDialog confirmDialog;

    /**
     * Views of the fragment layout, created in onViewCreated. Methods that reach views through it
     * expect onViewCreated to have run with an account present.
     */
    public DeviceListHelper viewHolder;

    public AdapterDeviceList adapterDeviceList;

    public XmAccount account;

    public IXmExtraBinderManager businessManager;

    /**
     * Rows built by the LAN search listener: the monitor's entry for the camera just found, one
     * row per other cached LAN device, and one closing row with a null device.
     */
    public ArrayList<DeviceFourGItem> deviceItems;

    //上一次搜索到的局域网设备
    public int lastLanDeviceId;
    /**
     * Camera id recorded when the monitor reports a device as gone. When that camera later comes
     * back online, the observer reloads its cloud information once and resets this to 0.
     */
    public int selectedCameraId;

    /**
     * Created in onCreate from the view model's region code. checkDeviceUpgrade asks it whether an
     * upgrade may be offered.
     */
    public DevicePresenter presenter;

    public InterstitialAdDelegate cloudCallback;
    public NativeAdDelegate cloudHelper;

    public CopyTextDialog copyTextDialog;

    /**
     * Cloud and value-added offers by camera id. The refresh methods fill it from
     * queryCloudInformation results, and the dialogs and row updates read it. It stays null until
     * the first query returns, so readers check it for null or emptiness first.
     */
    public Map<Integer, XmCloudResult> cloudResultMap;

    public PwImageDialog imageDialog;
    public PwInfoDialog reminderDialog;

    /**
     * Created in onActivityCreated. The network receiver, the double-tap SSID toast, the AP Wi-Fi
     * check and the play checks all read it, so they expect that callback to have run.
     */
    public NetUtil netUtil;
    public List<MdXmDevice> devices;
    public Map<Integer, Integer> statusMap;

    /**
     * The monitor taken up by initMonitor. This fragment observes it with devStateObserver, and
     * onDestroy and refreshDeviceList remove that observer again.
     */
    public DeviceManager2 deviceManager;
    public Map<Integer, Integer> orderMap;

    /**
     * Guards the second read and the write of the notification request time in
     * checkNotificationPermission. Of two callers racing there, only one can find no earlier
     * request and go on to show the dialog.
     */
    public final Object lock = new Object();
    public boolean isFirstResume = true;
    /**
     * The LAN listener clears this whenever the found camera id differs from lastLanDeviceId.
     * While it is false, the listener pushes the phone's time zone to the found camera and then
     * sets it to true.
     */
    public boolean isSetLanDeviceLanAndTime = false;

    /**
     * 4G card parameters by device UUID, as the server reports them. gotoCloudPurchase merges
     * fresh answers into it, and the card-change timer compares it with cardParamMap. Volatile
     * makes a newly assigned map visible to other threads; it does not guard the map's contents.
     */
    public volatile Map<String, Xm4GDeviceParam> devParamMap = new HashMap<>();
    /**
     * 4G card parameters by UUID, as read from the cameras themselves in get4gCardInfoFromIPC.
     * That method writes and walks the map while holding the map's own monitor.
     */
    public volatile Map<String, Xm4GDeviceParam> cardParamMap = new HashMap<>();

    public PermissionPopupHelper bizHelper = null;
    public PermissionPopupHelper bizAdHelper = null;

    public DeviceListViewModel adViewModel = null;

    public AdViewHolder adViewHolder = null;

    public Set<Integer> pendingOrderCameraIds = new HashSet<>();

    /**
     * Passed to the adapter in initDeviceAdapter as its row callback.
     */
    public DeviceItemListener connectionListener = new DeviceListCallback(this);

    /**
     * Counts pulls to refresh and is read through getLastSyncTime. A pull within 10 seconds of the
     * previous one, with this count above 1, becomes a full refresh and resets the count to 0;
     * every other pull sets it to 1.
     */
    public int refreshCounter = 0;

    public boolean ignoreLoadAd = false;

    /**
     * Runs the share guide with the static isRefreshing flag set for its duration. initGuide runs
     * on the thread that runs this task, so the flag is true only during that one call.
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
        @Override
        public void onChange(boolean connected) {
            Logger2.log("OnXmMgrConnectStateChangeListener", "onChange: " + connected);
            // A disconnect while the network works waits 1 s before message 104 shows the
            // reconnecting tip. A reconnect inside that second removes the pending 104, so short
            // drops never show the tip, and message 106 hides a tip already shown.
            if (!connected) {
                // Without a network nothing is queued here; the network receiver shows its own
                // no-network tip with message 105.
                if (FragmentDeviceListV3.getNetUtil(FragmentDeviceListV3.this) != null
                        && FragmentDeviceListV3.getNetUtil(FragmentDeviceListV3.this).isNetworkAvailable()) {
                    Logger2.log("MgrConnectStateChange", "onChange ShowMgrDisconnect");
                    //1 秒后显示断开提示
                    FragmentDeviceListV3.getHandler(FragmentDeviceListV3.this).sendEmptyMessageDelayed(104, 1000L);
                }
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

    /**
     * Receives the numbered messages handled in DeviceListHandler.onHandled. Background callbacks
     * send to it instead of touching views, and most accessors named after handlers return this
     * same field.
     */
    public Handler handler = new DeviceListHandler(this);

    public Map<Integer, XmPreloadingActivation> activations = new HashMap<>();

    public long lastCheckTime = 0L;
    /**
     * Time of the last pull to refresh; together with refreshCounter it tells a quick repeat pull
     * from a normal one.
     */
    public long lastRefreshTime = 0L;

    /**
     * On each run, the task calls checkIsBuyCloudToday for every device in devices. That records
     * the camera id in cameraIdList and looks the device up. onDestroy cancels this timer.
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

    /**
     * Read through getRetryCount.
     */
    public int pendingLoadCount = 0;

    //设备状态变化监听
    public Observer devStateObserver = new Observer() {
        // Observable.notifyObservers calls update on the thread that notifies the monitor. That is
        // why every adapter change below goes through runOnUiThread or the handler, rather than
        // being made directly.
        @Override
        public void update(Observable observable, Object data) {
            Logger2.log("mDevStateObserver", "update data: " + data);
            Logger2.log("mDevStateObserver", "update isLocalLogin: " + FragmentDeviceListV3.isLocalLogin(FragmentDeviceListV3.this));
            // In local login the list is only redrawn, and none of the branches below run.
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
            // The cast near the end needs a DeviceManager2, so a notification without an
            // observable is dropped here.
            if (observable == null) {
                return;
            }
            if (data instanceof Integer) {
                DebugLogger.log("mDevStateObserver data instanceof Integer: " + data);
                //管理服务连接超时
                if (((Integer) data).intValue() == 10000) {
                    DebugLogger.log("the_mgr_connect_out_of_time mDevStateObserver data instanceof Integer: " + data);
                    // 10000 is the value this observer treats as a manager connection timeout.
                    // Message 107 ends in showReLoginDialog, and no list work follows.
                    FragmentDeviceListV3.getHandler(FragmentDeviceListV3.this).sendEmptyMessage(107);
                    return;
                }
            }
            // Every other notification first sends 103. That starts a LAN search through
            // checkNetWorkIpChange, before the data itself is examined.
            FragmentDeviceListV3.getHandler(FragmentDeviceListV3.this).sendEmptyMessage(103);
            boolean isChangeMsg = data instanceof XmDeviceChangeMsg;
            Logger2.log("mDevStateObserver", "update data instanceof XmDeviceChangeMsg: " + isChangeMsg);
            if (isChangeMsg) {
                XmDeviceChangeMsg msg = (XmDeviceChangeMsg) data;
                Logger2.log("mDevStateObserver", "update msg.getChangeType: " + msg.getChangeType());
                // A vanished device only has its camera id recorded in selectedCameraId. The
                // MdXmDevice branch uses it later to reload that camera's cloud data once the
                // camera comes back online.
                if (msg.isDevGone()) {
                    FragmentDeviceListV3.setCurrentCameraId(FragmentDeviceListV3.this, msg.getCameraId());
                    return;
                }
                // Change type 3 only redraws the list through message 100, which also schedules
                // the row rebuild of message 116.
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
                // Types 4 and 5 are handled inside this block, and type 6 goes to the name-change
                // branch. Any other type, and a type 5 without a bundle, falls through to the
                // return below with nothing but the 103 already sent.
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
                        if (bundle != null) {
                            // The bundle carries the changed device under alarmSwitchStateChanged.
                            // Its alarm state is copied onto the matching entry in devices, and
                            // then only that row is rebound.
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
                    // The new name is read from the device manager by the id in the message and
                    // copied into the row's device. Only that one row then needs rebinding, not
                    // the whole list.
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
            // An MdXmDevice is one device's new state. updateCachedDevice copies it into the
            // matching entry of devices before the list is rebuilt from devices.
            if (data instanceof MdXmDevice) {
                Logger2.log("mDevStateObserver", "data instanceof MdXmDevice");
                MdXmDevice dev = (MdXmDevice) data;
                FragmentDeviceListV3.onDeviceUpdated(FragmentDeviceListV3.this, dev);
                // For the camera recorded as gone, a 4G camera also has its bind event sent again
                // on a worker thread, using the current server code.
                if (dev.getDevInfo().getmCameraId() == FragmentDeviceListV3.getCurrentCameraId(FragmentDeviceListV3.this)
                        && FragmentDeviceListV3.getXmSystemForFeature(FragmentDeviceListV3.this)
                        .xmCheckFeature(XmFeatureAction.FEATURE_4G_Camera, dev.getDevInfo().getmCameraId())) {
                    TaskExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            CloudStoreUtil.bindEvent(FragmentDeviceListV3.getContextFor4GCheck(FragmentDeviceListV3.this),
                                    FragmentDeviceListV3.getXmSystemForServerCode(FragmentDeviceListV3.this).xmGetServerCode(), dev,
                                    false, null);
                        }
                    });
                }
                // Any online device triggers a cloud-state refresh for all devices. The remembered
                // camera also gets its cloud offer reloaded once, after which selectedCameraId is
                // cleared so later updates skip that step.
                if (dev.isOnline()) {
                    Logger2.log("mDevStateObserver", "update: freshCloudState(dev.getDevInfo().getmCameraId()");
                    FragmentDeviceListV3.freshOnlineCloudState(FragmentDeviceListV3.this);
                    if (dev.getDevInfo().getmCameraId() == FragmentDeviceListV3.getCurrentCameraId(FragmentDeviceListV3.this)) {
                        DebugLogger.log("refreshOneDeviceCloudInformation 2");
                        FragmentDeviceListV3.refreshOneDeviceCloudInformation(FragmentDeviceListV3.this, dev, false);
                        FragmentDeviceListV3.setCurrentCameraId(FragmentDeviceListV3.this, 0);
                    }
                }
                // updateDeviceListUi rebuilds every row from devices. Message 100 then redraws the
                // list and schedules the 5-second rebuild of message 116.
                FragmentDeviceListV3.getActivityForDeviceUpdate(FragmentDeviceListV3.this).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FragmentDeviceListV3.updateDeviceListUi(FragmentDeviceListV3.this);
                        FragmentDeviceListV3.getHandler(FragmentDeviceListV3.this).sendEmptyMessage(100);
                    }
                });
                return;
            }
            // Any other notification means the whole device set may have changed. The list is
            // taken again from the monitor, rebuilt into rows on this thread, and swapped into the
            // adapter on the UI thread.
            LogUtil.i("mDevStateObserver fresh data from Observer getMonitorDevs()");
            FragmentDeviceListV3.setDevices(FragmentDeviceListV3.this, ((DeviceManager2) observable).getMonitorDevs());
            if (FragmentDeviceListV3.getDevices(FragmentDeviceListV3.this) == null
                    || FragmentDeviceListV3.getDevices(FragmentDeviceListV3.this).isEmpty()) {
                LogUtil.i("FragmentDevicesListV3 fresh data from Observer, mDevs is Empty!");
            }
            FragmentDeviceListV3 fragment = FragmentDeviceListV3.this;
            // The rows are built here, off the UI thread, and only replaceData and the cloud-state
            // refresh are run on it.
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
            // refreshDeviceState passes each online device to updateAlarmState, which copies its
            // alarm state onto the entry with the same camera id in devices.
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
            // A result means the search is over, so the searching flag is cleared before anything
            // else.
            FragmentDeviceListV3.setLanSearching(FragmentDeviceListV3.this, false);
            boolean local = FragmentDeviceListV3.getXmSystemForAccount(FragmentDeviceListV3.this).xmGetCurAccount().isLocal();
            DebugLogger.logWithTag("FragmentDeviceListV3", "onToDevSetting onSearchedLanDev xmGetCurAccount().isLocal(): " + local);
            // Results are used only for a local account whose phone is on the camera's own Wi-Fi;
            // other logins and networks ignore them.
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
            // Whenever the found camera differs from lastLanDeviceId the flag is cleared, and the
            // push below sends the phone's time zone and sets the flag again.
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
            // The LAN cache is a serialized list of XmDevice in a per-user file. The found device
            // replaces any cached entry with the same UUID, so a camera found twice is stored
            // once. For example, cached [A, B] plus a newly found B gives [A, B] again, with B's
            // new data at the end.
            DeviceManager2 monitor = (DeviceManager2) MonitorRegistry.get("TAG_DEV_MONITOR");
            List cachedDevices;
            if (monitor instanceof EditableDeviceManager) {
                EditableDeviceManager editableMonitor = (EditableDeviceManager) monitor;
                //本地缓存的局域网设备，按用户区分
                String cacheFile = StoragePaths.getLanDeviceFile("" + account.getmUserId());
                Object cached = FileUtils2.readObject(cacheFile);
                if (cached != null) {
                    // Only an object that is not a List fails this cast; the element types are
                    // checked later, when each entry is cast to XmDevice in the loop.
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
                // The found device is stored only while the phone is still on the camera's Wi-Fi,
                // which is checked again here at write time.
                if (FragmentDeviceListV3.checkIsConApWifi(FragmentDeviceListV3.this)) {
                    saveList.add(dev);
                }
                FileUtils2.writeObject(saveList, cacheFile);
                // addLocalDevice puts the found camera into the monitor, so the getMonitorDevs
                // call below includes it.
                editableMonitor.addLocalDevice(dev);
            } else {
                cachedDevices = null;
            }
            DebugLogger.logWithTag("serverCode", "xmOnLanSearchDevListener: getMonitorDevs");
            DebugLogger.logWithTag("FragmentDeviceListV3", "onSearchedLanDev getMonitorDevs 3: ");
            // When the registry holds a monitor that is not an EditableDeviceManager, the file
            // cache is skipped and cachedDevices stays null, so only monitor rows are built.
            List monitorDevs = monitor.getMonitorDevs();
            DebugLogger.logWithTag("FragmentDeviceListV3", "onSearchedLanDev mdXmDevices.size(): " + monitorDevs.size());
            DebugLogger.log("onSearchedLanDev mdXmDevices.size(): " + monitorDevs.size());
            DebugLogger.logWithTag("FragmentDeviceListV3", "onToDevSetting onSearchedLanDev mdXmDevices: " + new Gson().toJson(monitorDevs));
            // The LAN rows are rebuilt from scratch: the monitor's entries for the found camera,
            // then one row per other cached device, wrapped in a new MdXmDevice with the fixed
            // arguments shown, then a closing row when any row exists.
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
            if (FragmentDeviceListV3.getLanDeviceItems(FragmentDeviceListV3.this) != null
                    && !FragmentDeviceListV3.getLanDeviceItems(FragmentDeviceListV3.this).isEmpty()) {
                // The closing DeviceFourGItem has a null device. refreshAdapterData appends one
                // the same way, so row code must allow an item without a device.
                FragmentDeviceListV3.getLanDeviceItems(FragmentDeviceListV3.this).add(new DeviceFourGItem(null));
            }
            // The adapter change and the time-zone push are posted to the handler rather than run
            // in this callback.
            FragmentDeviceListV3.getHandler(FragmentDeviceListV3.this).post(new Runnable() {
                @Override
                public void run() {
                    DebugLogger.logWithTag("FragmentDeviceListV3", "onToDevSetting mAdapterDeviceList.replaceData: 2");
                    FragmentDeviceListV3.getAdapter(FragmentDeviceListV3.this)
                            .replaceData(FragmentDeviceListV3.getLanDeviceItems(FragmentDeviceListV3.this));
                    FragmentDeviceListV3.showLanDevice(FragmentDeviceListV3.this, dev);
                }
            });
            // When WifiUtil.getNetworkType reports 0 and the found camera is not the one last
            // shown in the AP password dialog, its playback opens after 1.5 s. apSettingCameraId
            // keeps the dialog's own camera from being opened this way.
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
    /**
     * Static flag set by refreshTask and by a forced pull to refresh.
     * isRefreshing(FragmentDeviceListV3) reads isRefreshing2 instead of this field.
     */
    public static boolean isRefreshing = false;
    /**
     * Starts true. The network receiver clears it on the first available network with devices
     * listed, so the extra full monitor refresh there happens once.
     */
    public boolean isDeviceLoaded = true;
    /**
     * Read through isListenerRegistered. When true, the add button goes straight to adding, the
     * guide image stays hidden, offline devices open Wi-Fi settings, the manager-disconnect tip is
     * hidden, the network receiver watches BSSID changes, and unregisterListeners leaves the
     * manager listener registered.
     */
    public boolean adHidden;
    /**
     * Camera of the last AP password dialog; getLastApCameraId and getSelectedIndex read it.
     */
    public int apSettingCameraId;
    /**
     * Obtained in onViewCreated. It runs the LAN search and holds lanSearchDevListener until
     * onDestroy removes it.
     */
    public IXmExtraBinderManager binderManager;
    /**
     * Shared counter, read and changed through getCounter, setCounter, nextCounter and the
     * cloud-order retry accessors.
     */
    public int counter = 0;

    /**
     * Returned by getDeviceItems. refreshAdapterData appends a closing row to it before handing it
     * to the adapter.
     */
    public ArrayList<DeviceFourGItem> cardItems;
    public int loadedCount;
    public PopupWindow moreMenuPopup;
    public DeviceListHelper helper;
    public PwInfoDialog deviceInfoDialog;
    public PwInfoDialog apPasswordDialog;
    public PwInfoDialog reLoginDialog;
    public PwInfoDialog bindDialog;
    public PwInfoDialog unbindDialog;
    public PwInfoDialog infoDialog2;
    public PwInfoDialog refreshFailedDialog;
    public PwInfoDialog cellularPlayDialog;
    public PwInfoDialog shareDialog;
    public Handler deviceListHandler = new DeviceListHandler(this);

    public Map<Integer, Integer> cardInfoMap;

    /**
     * Time of the last 4G card refresh; refreshThrottled skips calls made within 5 s of it.
     */
    public boolean isCardTimerRunning = false;
    public long lastCardCheckTime = 0;

    /**
     * Counts runs of the card-change timer. startRefreshTimer resets the timer itself but not this
     * counter.
     */
    public int cardChangeTicks = 0;

    /**
     * UUIDs whose SIM data differs between camera and server. The timer adds a UUID with FALSE
     * only once, showDeviceCardChanged sets it to TRUE when its dialog shows, and
     * remove4gChangeCache drops it.
     */
    public Map<String, Boolean> cardChangeFlags = new HashMap<>();

    // Compares the 4G card info reported by the devices with the server's and marks devices whose card changed.
    public CountTimer cardChangeTimer = new CountTimer(false, "DeviceList4GCardChangeTimer") {
        @Override
        public void doInTask() {
            DebugLogger.log("4GCardChangeTimer  doInTask");
            // cardChangeTicks climbs by one per run up to 16. A run that finds it above 15 stops
            // the timer, and that same run still does the comparison below.
            if (cardChangeTicks > 15) {
                FragmentDeviceListV3.this.cardChangeTimer.stop();
            } else {
                cardChangeTicks++;
            }
            // Both maps must exist, and the nested loops pair only UUIDs present in both. For
            // example, camera IMSI "1" against server IMSI "2" for one UUID adds that UUID with
            // FALSE. A UUID already in cardChangeFlags is never added again, so its dialog state
            // is kept.
            if (cardParamMap != null
                    && FragmentDeviceListV3.server4GParamsOf(FragmentDeviceListV3.this) != null) {
                DebugLogger.log("4GCardInfo doInTask m4GDevInfoFromIPC: " + new Gson().toJson(cardParamMap));
                DebugLogger.log("4GCardInfo doInTask m4GDevInfoFromServer: "
                        + new Gson().toJson(FragmentDeviceListV3.server4GParamsOf(FragmentDeviceListV3.this)));
                for (String uidKey : cardParamMap.keySet()) {
                    for (String serverUidKey : (Set<String>) FragmentDeviceListV3.server4GParamsOf(FragmentDeviceListV3.this).keySet()) {
                        // A device counts as changed when its uid is in both maps and either the
                        // IMSI or the CGSN differs. A null IMSI or CGSN is compared as a plain
                        // value.
                        if (uidKey.equals(serverUidKey) && (!Objects.equals(cardParamMap.get(uidKey).getImsi(),
                                ((Xm4GDeviceParam) FragmentDeviceListV3.server4GParamsOf(FragmentDeviceListV3.this).get(serverUidKey))
                                .getImsi()) || !Objects.equals(cardParamMap.get(uidKey).getCgsn(),
                                ((Xm4GDeviceParam) FragmentDeviceListV3.server4GParamsOf(FragmentDeviceListV3.this).get(serverUidKey))
                                .getCgsn())) && cardChangeFlags.get(uidKey) == null) {
                            DebugLogger.log("put uuid :" + uidKey);
                            cardChangeFlags.put(uidKey, Boolean.FALSE);
                        }
                    }
                }
                // show4GCardChangedDialog chooses its UUID from cardChangeDialogShown and shows
                // the first one whose value is false.
                show4GCardChangedDialog();
            }
        }
    };

    /**
     * Registers the manager-connection listener and one receiver for three Wi-Fi and connectivity
     * actions. unregisterListeners undoes both, so the two methods must stay paired.
     */
    private void registerEventReceiver() {
        xmSystem.registerOnMgrConnectChangeListener(onXmMgrConnectStateChangeListener);
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // The three-argument registerReceiver exists from API 26. RECEIVER_NOT_EXPORTED keeps
        // broadcasts sent by other apps out of this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity.registerReceiver(deviceStateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            return;
        }
        activity.registerReceiver(deviceStateReceiver, filter);
    }

    // Waits a moment, then sends the phone's time zone to the device.
    private void setDeviceTimezone(XmDevice device) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The 4 s pause runs on a TaskExecutor thread, not the UI thread. An interrupt
                    // during it skips the push and is caught and printed below.
                    Thread.sleep(4000L);
                    // The phone's zone is sent as its index in XmTimezone.TimeZoneArrays. Both the
                    // success and the error callback are empty, so a failed push is not reported.
                    int zoneType = DateTimeUtils.getTimeZoneIndex(XmTimezone.TimeZoneArrays);
                    DebugLogger.log("timeZoneType:" + zoneType);
                    XmTimezone timezone = new XmTimezone();
                    timezone.setZoneType(zoneType);
                    FragmentDeviceListV3.xmSystemOf(FragmentDeviceListV3.this).xmGetInfoManager(device.getmCameraId())
                            .xmSetTimezoneType(new OnXmSimpleListener() {
                        @Override
                        public void onErr(XmErrInfo info) {}

                        @Override
                        public void onSuc() {}
                    }, timezone);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    public volatile Map<String, Xm4GDeviceParam> devParamsA = new HashMap<>();
    /**
     * Adapter of the device list, created in initDeviceAdapter. The accessors getAdapter,
     * adapterOf, getDeviceAdapter and accessDeviceAdapter all return this field.
     */
    public AdapterDeviceList deviceAdapter;
    public PermissionPopupHelper deviceBiz = null;
    public PermissionPopupHelper adPermissionHelper = null;
    /**
     * Camera id mapped to 0 for each online owned device. checkDevicesBuyCloudToday replaces it
     * through setDeviceStatusMap.
     */
    public Map<Integer, Integer> cameraIdMap2;
    public DeviceListViewModel viewModel = null;
    /**
     * Views of the non-AP empty layout, set in initDeviceAdapter. setEmptyH5Ad does nothing while
     * it is null.
     */
    public AdViewHolder emptyViewHolder = null;
    /**
     * Created once with the first account name; later calls only change its texts and listeners.
     */
    public CopyTextDialog copyDialog;
    public Set<Integer> pendingCameraIds = new HashSet<>();
    public int pageIndex;
    public static boolean sharedFlag;

    /**
     * True while refreshRunnable runs the guide; the scroll listener checks it through
     * isRefreshing.
     */
    public boolean isRefreshing2 = false;
    /**
     * The task the scroll listener posts. refreshAllDevices only calls initGuide, so this task
     * does no list refresh.
     */
    public Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            setRefreshing2(FragmentDeviceListV3.this, true);
            refreshAllDevices(FragmentDeviceListV3.this);
            setRefreshing2(FragmentDeviceListV3.this, false);
        }
    };
    /**
     * Camera ids passed to findDeviceById. onDestroy stops the buy-cloud-today check for each id
     * listed here. Duplicates are kept, so the stop call can repeat for one camera.
     */
    public List<Integer> cameraIdList = new ArrayList<>();
    public boolean switching = false;

    private void unregisterListeners() {
        // The manager listener is left registered while adHidden is true.
        if (!this.adHidden) {
            this.system.unregisterOnMgrConnectChangeListener(this.onXmMgrConnectStateChangeListener);
        }
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, as when onViewCreated returned early without an account. That exception is
        // ignored here.
        try {
            this.activity.unregisterReceiver(this.deviceStateReceiver);
        } catch (Exception e) {
        }
    }

    private void bindViewListeners() {
        // With adHidden true, the add button goes straight to addDevice; otherwise it first asks
        // for the country through showChangeCountryDialog.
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
        // A double tap on the title shows the Wi-Fi SSID in a toast, or a communication-failure
        // text when Wi-Fi is not connected.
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

                return true;
            }
        });
        DeviceListHelper.getTitleText(viewHolder).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true consumes every touch on the title, so the detector sees whole
                // gestures and the title gets no other click handling.
                gestureDetector.onTouchEvent(motionEvent);
                return true;
            }
        });
    }

    /**
     * This method, the other numbered getBaseActivity methods, and the getHostActivity and
     * accessActivity families all return the same activity field; they differ only in name.
     */
    public static BaseActivity getBaseActivity1(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.activity;
    }

    /**
     * Replaces the devices reference and returns it; the caller's list object itself becomes the
     * fragment's list.
     */
    public static List setDeviceList(FragmentDeviceListV3 fragmentDeviceListV3, List deviceList) {
        fragmentDeviceListV3.devices = deviceList;
        return deviceList;
    }

    public static BaseActivity getBaseActivity2(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.activity;
    }

    /**
     * Shows loading and asks the camera for its firmware version. CloudSupportListener receives
     * the answer together with the camera id.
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

    /**
     * Returns cameraIdMap2, the map checkDevicesBuyCloudToday rebuilds.
     */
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

    /**
     * Starts the manual bind flow through startBindDevice. The guide link of the AP empty view
     * calls it.
     */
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

    /**
     * Opens the low-power schedule page for the device.
     */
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

    /**
     * Opens the play page for the device.
     */
    public static void handleDeviceDeleted(FragmentDeviceListV3 fragmentDeviceListV3, MdXmDevice device) {
        fragmentDeviceListV3.gotoDevicePlay(device);
    }

    /**
     * Like every getXmSystem and accessXmSystem accessor, this returns the fragment's system
     * field.
     */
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

    /**
     * Shows an ad config as the image dialog; observeH5AdConfig calls it with the config of
     * position 4.
     */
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

    /**
     * Returns localMac; the network receiver keeps the last seen Wi-Fi BSSID in that field.
     */
    public static String getServerCode(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.localMac;
    }

    public static BaseActivity getBaseActivity26(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.activity;
    }

    /**
     * Schedules the delayed time-zone push for the device.
     */
    public static void handleXmDevice(FragmentDeviceListV3 fragmentDeviceListV3, XmDevice xmDevice) {
        fragmentDeviceListV3.scheduleTimezoneSync(xmDevice);
    }

    /**
     * Copies the manager's remote devices into their rows and redraws the list.
     */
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

    /**
     * Stores the given value in localMac.
     */
    public static String setServerCode(FragmentDeviceListV3 fragmentDeviceListV3, String serverCode) {
        fragmentDeviceListV3.localMac = serverCode;
        return serverCode;
    }

    public static BaseActivity getBaseActivity29(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.activity;
    }

    /**
     * Returns cardItems.
     */
    public static ArrayList getDeviceItems(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.cardItems;
    }

    /**
     * Switches login to the given country's server; see relocateServerInternal.
     */
    public static void relocateServer(FragmentDeviceListV3 fragmentDeviceListV3, String serverCode) {
        fragmentDeviceListV3.relocateServerInternal(serverCode);
    }

    public static BaseActivity getBaseActivity30(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.activity;
    }

    /**
     * Starts the 4G purchase flow for the device through gotoCloudPurchase.
     */
    public static void onDeviceSelected(FragmentDeviceListV3 fragmentDeviceListV3, MdXmDevice device) {
        fragmentDeviceListV3.gotoCloudPurchase(device);
    }

    /**
     * Starts the cloud offer query for the owned, online devices that are on the login server.
     */
    public static void updateDeviceList(FragmentDeviceListV3 fragmentDeviceListV3) {
        fragmentDeviceListV3.filterRefreshCloudAndValueAddedDevices();
    }

    /**
     * True when the phone's Wi-Fi SSID starts with the camera AP prefix.
     */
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

    /**
     * Returns adHidden.
     */
    public static boolean isListenerRegistered(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.adHidden;
    }

    public static IXmSystem getXmSystem72(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.system;
    }

    /**
     * Toggles the server tip: a call while it is showing dismisses it. Showing it dims the window
     * to 0.7 alpha, which the popup's dismiss listener restores to 1.0. Nothing happens before
     * initServerTipPopup has built the popup.
     */
    private void showServerTipPop() {
        PopupWindow popupWindow = moreMenuPopup;
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                moreMenuPopup.dismiss();
                return;
            }
            WindowManager.LayoutParams lp = this.activity.getWindow().getAttributes();
            lp.alpha = 0.7f;
            this.activity.getWindow().setAttributes(lp);
            moreMenuPopup.showAtLocation(DeviceListHelper.getDeviceList(viewHolder), 17, 0, 0);
        }
    }

    public static BaseActivity getBaseActivity32(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.activity;
    }

    /**
     * Runs FwParamsTask for the camera on a worker thread through loadCameraInfo.
     */
    public static void refreshDeviceAt(FragmentDeviceListV3 fragmentDeviceListV3, int i) {
        fragmentDeviceListV3.loadCameraInfo(i);
    }

    /**
     * Shows the upgrade dialog for the entry; types 100 and 101 select its two layouts.
     */
    public static void bindDeviceItem(FragmentDeviceListV3 fragmentDeviceListV3, DeviceEntry deviceEntry, int i) {
        fragmentDeviceListV3.showUpgradeDialog(deviceEntry, i);
    }

    public static BaseActivity getBaseActivity33(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.activity;
    }

    /**
     * Reads the lamp mode of a LAN camera through freshLedCtrlModeLan.
     */
    public static void handleDeviceSelected(FragmentDeviceListV3 fragmentDeviceListV3, XmDevice xmDevice) {
        fragmentDeviceListV3.loadLedControlForDevice(xmDevice);
    }

    /**
     * Passes the value to onPageSelected, which uses it both as the monitor's removeDevice
     * argument and as the camera id of the thumbnail to delete.
     */
    public static void onDeviceState(FragmentDeviceListV3 fragmentDeviceListV3, int i) {
        fragmentDeviceListV3.onPageSelected(i);
    }

    public static IXmSystem getXmSystem82(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.system;
    }

    /**
     * Opens the purchase page with the offer's URL set and request code 101.
     */
    public static void refreshCloudInfo(FragmentDeviceListV3 fragmentDeviceListV3, int i, XmCloudInformation xmCloudInformation) {
        fragmentDeviceListV3.gotoCloudPurchaseForInfo(i, xmCloudInformation);
    }

    /**
     * Returns pendingLoadCount.
     */
    public static int getRetryCount(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.pendingLoadCount;
    }

    /**
     * Updates the guide image visibility from the device list.
     */
    public static void checkDeviceStatus(FragmentDeviceListV3 fragmentDeviceListV3) {
        fragmentDeviceListV3.updateAdVisibility();
    }

    public static BaseActivity getBaseActivity34(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.activity;
    }

    public static BaseActivity getBaseActivity35(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.activity;
    }

    /**
     * Starts a LAN search, or only redisplays the list when the phone is not on the camera Wi-Fi.
     */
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

    /**
     * Returns apSettingCameraId.
     */
    public static int getSelectedIndex(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.apSettingCameraId;
    }

    public static DeviceManager2 getDeviceStatusHelper(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.deviceManager;
    }

    /**
     * Applies the H5 ad configs each time the view model's config stamp changes. Positions 5 and 4
     * both go to setImageDialogH5Ad, whose tag and interval checks keep them from stacking, and
     * position 1 goes to setEmptyH5Ad. Observing with the view lifecycle owner stops updates when
     * the view is destroyed.
     */
    private void observeH5AdConfig(@NonNull LifecycleOwner lifecycleOwner) {
        viewModel.liveH5AdConfig.observe(lifecycleOwner, new ObserverCheck<Long>() {
            public Long lastValue;

            @Override
            public void onValue(Long value) {
                // The observer remembers the last value and ignores a repeat, so the same stamp
                // delivered twice applies the ads only once.
                if (Objects.equals(lastValue, value)) {
                    LogUtil.i("[FragmentDeviceListV3]liveH5AdConfig observe value=[" + value + "], not changed.");
                    return;
                }
                lastValue = value;
                int devicesCount = ListUtil.size(getDevices(FragmentDeviceListV3.this));
                H5AdConfig imageDialogH5ad = getViewModel(FragmentDeviceListV3.this).getAdConfig("5");
                H5AdConfig v2BottomAd = getViewModel(FragmentDeviceListV3.this).getAdConfig("1");
                H5AdConfig v2DialogAd = getViewModel(FragmentDeviceListV3.this).getAdConfig("4");
                LogUtil.i("[FragmentDeviceListV3]liveH5AdConfig observe value=[" + value + "], device size=[" + devicesCount + "].");
                applyImageDialogAd(FragmentDeviceListV3.this, imageDialogH5ad);
                applyBottomAd(FragmentDeviceListV3.this, v2BottomAd);
                applyAdConfig(FragmentDeviceListV3.this, v2DialogAd);
            }
        });
    }

    public static BaseActivity getBaseActivity38(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.activity;
    }

    /**
     * Returns isRefreshing2, not the static isRefreshing field.
     */
    public static boolean isRefreshing(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.isRefreshing2;
    }

    /**
     * Shows the re-login dialog; message 107 ends here.
     */
    public static void updateDeviceCount(FragmentDeviceListV3 fragmentDeviceListV3) {
        fragmentDeviceListV3.showReLoginDialog();
    }

    public static int setCounter(FragmentDeviceListV3 fragmentDeviceListV3, int counter) {
        fragmentDeviceListV3.counter = counter;
        return counter;
    }

    /**
     * Shows the AP password dialog for the device.
     */
    public static void handleDeviceStatus(FragmentDeviceListV3 fragmentDeviceListV3, XmDevice xmDevice) {
        fragmentDeviceListV3.showApPasswordDialog(xmDevice);
    }

    public static IXmSystem getXmSystem102(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.system;
    }

    /**
     * Marks the camera's cloud offer as answered and saves the offers; see saveCloudResult.
     */
    public static void showDeviceDialog(FragmentDeviceListV3 fragmentDeviceListV3, int i) {
        fragmentDeviceListV3.saveCloudResult(i);
    }

    public static boolean setRefreshing2(FragmentDeviceListV3 fragmentDeviceListV3, boolean z) {
        fragmentDeviceListV3.isRefreshing2 = z;
        return z;
    }

    /**
     * Recounts the user's devices that have a valid cloud order.
     */
    public static void showErrorTip(FragmentDeviceListV3 fragmentDeviceListV3) {
        fragmentDeviceListV3.updateUserCloudDeviceCount2();
    }

    /**
     * Post-increment: returns the old value, so a counter of 3 returns 3 and leaves 4.
     */
    public static int nextCounter(FragmentDeviceListV3 fragmentDeviceListV3) {
        int i = fragmentDeviceListV3.counter;
        fragmentDeviceListV3.counter = i + 1;
        return i;
    }

    /**
     * Shows the default password dialog with the given confirm action.
     */
    public static void showCopyDialog(FragmentDeviceListV3 fragmentDeviceListV3, DialogOkListener dialogOkListener) {
        fragmentDeviceListV3.showPasswordDialog(dialogOkListener);
    }

    /**
     * Shows the unbind dialog for the camera id.
     */
    public static void selectDeviceAt(FragmentDeviceListV3 fragmentDeviceListV3, int i) {
        fragmentDeviceListV3.showUnbindDialog(i);
    }

    public static AdapterDeviceList getDeviceAdapter(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.deviceAdapter;
    }

    /**
     * Checks whether every cloud-capable owned row has a valid saved order; see
     * filterDevicesAndQueryCloud.
     */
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

    /**
     * Opens the device cloud page with request code 102.
     */
    public static void loadCloudInfoAt(FragmentDeviceListV3 fragmentDeviceListV3, int i) {
        fragmentDeviceListV3.gotoDevCloud(i);
    }

    public static BaseActivity getBaseActivity42(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.activity;
    }

    /**
     * Queries cloud offers for the given devices on the calling thread, then refreshes states,
     * rows and dialogs.
     */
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
     * Adds the id to cameraIdList, so onDestroy later stops its buy-cloud-today check, and then
     * looks the device up through xmFindDevice. The timer and the buy-cloud checks reach this
     * method.
     */
    private void findDeviceById(int i) {
        this.cameraIdList.add(Integer.valueOf(i));
        DebugLogger.writeTagged("FragmentDeviceListV3", "xmFindDevice: 5");
        this.system.xmFindDevice(i).getmOwnerType();
    }

    public static BaseActivity getBaseActivity45(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.activity;
    }

    /**
     * Returns refreshRunnable, the task the scroll listener posts.
     */
    public static Runnable getRefreshTask(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.refreshRunnable;
    }

    /**
     * Queries the one device's cloud offer and may show its dialog; see refreshCloudAndValueAdded.
     */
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

    /**
     * Runs only the share guide, through initGuide.
     */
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

    /**
     * Refreshes 4G card data at most once per 5 seconds, through refreshThrottled.
     */
    public static void fetchDeviceList(FragmentDeviceListV3 fragmentDeviceListV3) {
        fragmentDeviceListV3.refreshThrottled();
    }

    /**
     * Builds the server-difference popup, once per onActivityCreated; showServerTipPop shows or
     * hides it.
     */
    private void initServerTipPopup() {
        Logger2.printf("v2DeviceListFrag", "initServerTipPop switchServer");
        View menuContent = LayoutInflater.from(this.activity).inflate(R.layout.result_popupwindow_layout, null);
        TextView textTitle = menuContent.findViewById(R.id.tv_result);
        textTitle.setGravity(17);
        textTitle.setText(R.string.server_differenet_tip);

        // Focusable plus outside-touchable lets a tap outside the popup dismiss it, which runs the
        // dismiss listener that restores the window alpha.
        moreMenuPopup = new PopupWindow(menuContent, -1, -2);
        moreMenuPopup.setFocusable(true);
        moreMenuPopup.setOutsideTouchable(true);
        moreMenuPopup.update();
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

    /**
     * Shows the image variant of the cloud offer dialog after 100 ms.
     */
    public static void showCloudInfoDialog(FragmentDeviceListV3 fragmentDeviceListV3, String str, XmCloudInformation xmCloudInformation, DialogOkListener dialogOkListener, DialogCancelListener dialogCancelListener) {
        fragmentDeviceListV3.showCloudInformationImageDialog(str, xmCloudInformation, dialogOkListener, dialogCancelListener);
    }

    public static IXmSystem getXmSystem142(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.system;
    }

    public static Handler getHandler(FragmentDeviceListV3 fragmentDeviceListV3) {
        return fragmentDeviceListV3.handler;
    }

    /**
     * Saves the country, marks NeedReLogin in the SHAREDPERENCES_NAME preferences, and asks the
     * system to relocate. On success the activity finishes with result 2. On error the activity's
     * error handler gets the first chance, and a toast follows only when it does not handle the
     * error.
     */
    private void relocateServerInternal(String serverCode) {
        this.activity.showLoading();
        Logger2.printTagged("Reloc in fragmentDeviceListV3", "===sysRelocate=======" + serverCode);
        CountryPrefs.setCurrentCountry(serverCode);
        getActivity().getSharedPreferences("SHAREDPERENCES_NAME", 0).edit().putBoolean("NeedReLogin", true).apply();
        Logger2.println("switch server code NeedRelogin: " + getActivity().getSharedPreferences("SHAREDPERENCES_NAME", 0).getBoolean("NeedReLogin", false));
        // A false return means no callback will come, so loading is dismissed at once in that
        // case.
        if (!this.system.xmReLocateCountry(new OnXmListener<String>() {
            @Override
            public void onSuc(final String code) {
                getBaseActivity28(FragmentDeviceListV3.this).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger2.printf("sysRelocate, SP_KEY_DevToServerCode: setServerCode: %s", code);
                        // The country is saved again on success, after the relocation has
                        // returned.
                        CountryPrefs.setCurrentCountry(serverCode);
                        getBaseActivity20(FragmentDeviceListV3.this).setResult(2);
                        getBaseActivity25(FragmentDeviceListV3.this).finish();
                    }
                });
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                Logger2.printTagged("Reloc", "===onErr(=======" + xmErrInfo.toString());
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
     * Carries one device and the upgrade dialog's title and text from sendDeviceMessage, inside a
     * Message, to showUpgradeDialog.
     */
    public class DeviceEntry {
        public MdXmDevice device;
        public String title;
        public String content;

        public DeviceEntry() {
        }
    }

    public int currentPosition;

    /**
     * Read and written through accessClickState and setClickState.
     */
    public int clickState;

    /* 原生广告 */
    public NativeAdDelegate nativeAdDelegate;

    public Map<Integer, Integer> cameraStatusMap;

    public Map<Integer, Integer> cameraFlagMap;

    /* 4G 设备参数：key = UUID */
    public volatile Map<String, Xm4GDeviceParam> fourGParams = new HashMap<>();


    public int loadState = 0;

    /**
     * A second DeviceListHandler; sendDeviceMessage posts upgrade message 101 through it.
     */
    public Handler deviceHandler = new DeviceListHandler(this);

    /**
     * Preloading activations by camera id; buildViewDataList attaches the matching one to each row
     * it builds.
     */
    public Map<Integer, XmPreloadingActivation> preloadingActivations = new HashMap<>();

    public static BaseActivity accessActivity1(FragmentDeviceListV3 fragment) {
        return fragment.activity;
    }

    public static BaseActivity accessActivity2(FragmentDeviceListV3 fragment) {
        return fragment.activity;
    }

    /**
     * Shows the text variant of the cloud offer dialog after 100 ms.
     */
    public static void accessShowCloudDialog(FragmentDeviceListV3 fragment, XmCloudInformation information,
            DialogOkListener okListener, DialogCancelListener cancelListener) {
        fragment.showCloudInfoDialog(information, okListener, cancelListener);
    }

    public static int setCurrentPosition(FragmentDeviceListV3 fragment, int position) {
        fragment.currentPosition = position;
        return position;
    }

    public static IXmSystem accessXmSystem1(FragmentDeviceListV3 fragment) {
        return fragment.system;
    }

    public static BaseActivity accessActivity3(FragmentDeviceListV3 fragment) {
        return fragment.activity;
    }

    private void hideActivityLoading() {
        activity.dismissLoading();
    }

    public static IXmSystem accessXmSystem2(FragmentDeviceListV3 fragment) {
        return fragment.system;
    }

    public static BaseActivity accessActivity4(FragmentDeviceListV3 fragment) {
        return fragment.activity;
    }

    public static BaseActivity accessActivity5(FragmentDeviceListV3 fragment) {
        return fragment.activity;
    }

    public static BaseActivity accessActivity6(FragmentDeviceListV3 fragment) {
        return fragment.activity;
    }

    public static IXmSystem accessXmSystem3(FragmentDeviceListV3 fragment) {
        return fragment.system;
    }

    public static BaseActivity accessActivity7(FragmentDeviceListV3 fragment) {
        return fragment.activity;
    }

    public static BaseActivity accessActivity8(FragmentDeviceListV3 fragment) {
        return fragment.activity;
    }

    public static BaseActivity accessActivity9(FragmentDeviceListV3 fragment) {
        return fragment.activity;
    }

    public static BaseActivity accessActivity10(FragmentDeviceListV3 fragment) {
        return fragment.activity;
    }

    public static IXmSystem accessXmSystem4(FragmentDeviceListV3 fragment) {
        return fragment.system;
    }

    public static IXmSystem accessXmSystem5(FragmentDeviceListV3 fragment) {
        return fragment.system;
    }

    public static BaseActivity accessActivity11(FragmentDeviceListV3 fragment) {
        return fragment.activity;
    }

    /**
     * Loads the bottom native ad for signed-in cloud accounts only; local and demo accounts, and a
     * missing account, get no ad. Each call replaces nativeAdDelegate with a new delegate.
     */
    private void loadNativeAd() {
        XmAccount account = system.xmGetCurAccount();
        if (account == null) {
            LogUtil.i("[FragmentDeviceListV3]loadNativeAd() cancel, account is null.");
            return;
        }
        if (!account.isLocal() && !account.isDemo()) {
            int userId = account.getmUserId();
            LogUtil.i("[FragmentDeviceListV3]loadNativeAd() called, userId=[" + userId + "].");
            nativeAdDelegate = new NativeAdDelegate(3);
            nativeAdDelegate.loadAd3(activity, DeviceListHelper.getAdLayout(viewHolder),
                    DeviceListHelper.getAdContainer(viewHolder), userId);
            return;
        }
        LogUtil.i("[FragmentDeviceListV3]loadNativeAd() cancel, account is local or demo, account=[" + account + "].");
    }

    public static BaseActivity accessActivity12(FragmentDeviceListV3 fragment) {
        return fragment.activity;
    }

    public static BaseActivity accessActivity13(FragmentDeviceListV3 fragment) {
        return fragment.activity;
    }

    public static BaseActivity accessActivity14(FragmentDeviceListV3 fragment) {
        return fragment.activity;
    }

    public static BaseActivity accessActivity15(FragmentDeviceListV3 fragment) {
        return fragment.activity;
    }

    public static IXmSystem accessXmSystem6(FragmentDeviceListV3 fragment) {
        return fragment.system;
    }

    /**
     * Plays the device: LAN devices connect first, other devices open the play page directly.
     */
    public static void accessOpenDevice(FragmentDeviceListV3 fragment, MdXmDevice device) {
        fragment.openDevice(device);
    }

    /**
     * 清理设备相关的本地缓存与配置。
     */
    private void clearDeviceData(int cameraId, String uuid) {
        // Removes what is kept for one camera: its thumbnail, its time-zone flag, the system's
        // info manager, this user's database rows for the camera, and the device cache. The
        // ManualModeBrightness key holds no camera id, so removing it clears the value for every
        // camera.
        deleteDeviceThumbnail(cameraId);
        activity.putBooleanPref("TimeZone" + account.getmUserId() + "_" + cameraId, false);
        activity.removePref("TimeZone" + account.getmUserId() + "_" + cameraId);
        activity.removePref("ManualModeBrightness");
        system.reMoveInfoManager(cameraId);
        AccountDaoFactory.get(activity.getApplicationContext())
                .removeByDeviceId(system.xmGetCurAccount().getmUserId(), cameraId);
        DeviceCache.clearDevice(activity, cameraId, uuid);
    }

    /**
     * 清除推送 token 并在后台线程登出。
     */
    private void logout() {
        activity.showLoading();
        // The token reset and both logouts run on a new thread, and applyExitTransition is then
        // called from that same thread rather than the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                XmAccount account = FragmentDeviceListV3.accessXmSystem5(FragmentDeviceListV3.this).xmGetCurAccount();
                if (account != null) {
                    // The push token is cleared by sending an empty token for the user before
                    // logging out, while the session still exists.
                    String username = account.getmUsername();
                    FragmentDeviceListV3.accessXmSystem7(FragmentDeviceListV3.this)
                            .XmSetPushToken(new XmParamPushToken(username, account.getmTokenType(), ""));
                }
                FragmentDeviceListV3.accessXmSystem8(FragmentDeviceListV3.this).xmLogout();
                FragmentDeviceListV3.accessXmSystem11(FragmentDeviceListV3.this).xmIotLogout();
                FragmentDeviceListV3.accessActivity27(FragmentDeviceListV3.this).applyExitTransition();
            }
        }).start();
    }

    public static BaseActivity accessActivity16(FragmentDeviceListV3 fragment) {
        return fragment.activity;
    }

    public static BaseActivity accessActivity17(FragmentDeviceListV3 fragment) {
        return fragment.activity;
    }

    public static BaseActivity accessActivity18(FragmentDeviceListV3 fragment) {
        return fragment.activity;
    }

    public static BaseActivity accessActivity19(FragmentDeviceListV3 fragment) {
        return fragment.activity;
    }

    public static IXmSystem accessXmSystem7(FragmentDeviceListV3 fragment) {
        return fragment.system;
    }

    public static Handler accessUiHandler(FragmentDeviceListV3 fragment) {
        return fragment.handler;
    }

    public static BaseActivity accessActivity20(FragmentDeviceListV3 fragment) {
        return fragment.activity;
    }

    public static BaseActivity accessActivity21(FragmentDeviceListV3 fragment) {
        return fragment.activity;
    }

    public static BaseActivity accessActivity22(FragmentDeviceListV3 fragment) {
        return fragment.activity;
    }

    public static BaseActivity accessActivity23(FragmentDeviceListV3 fragment) {
        return fragment.activity;
    }

    public static IXmSystem accessXmSystem8(FragmentDeviceListV3 fragment) {
        return fragment.system;
    }

    public static IXmSystem accessXmSystem9(FragmentDeviceListV3 fragment) {
        return fragment.system;
    }

    /**
     * 删除设备缩略图文件。
     */
    private void deleteDeviceThumbnail(int cameraId) {
        // The path is the user's picture folder for the camera plus <cameraId>.jpg; for example
        // camera 42 gives .../42.jpg. A missing file is skipped, and the result of delete is not
        // checked.
        String path = StoragePaths.getDevicePicDir(account.getmUsername(), cameraId) + File.separator + cameraId + ".jpg";
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    public static DeviceListViewModel accessViewModel(FragmentDeviceListV3 fragment) {
        return fragment.viewModel;
    }

    /**
     * Updates the camera's cloud offer state: first is passed as isBuyCloud, and second opens the
     * purchase page when true.
     */
    public static void accessUpdateDevice(FragmentDeviceListV3 fragment, int cameraId, boolean first, boolean second) {
        fragment.updateDevice(cameraId, first, second);
    }

    /**
     * Returns notificationPermissionHelper.
     */
    public static PermissionPopupHelper accessPermissionPopupHelper(FragmentDeviceListV3 fragment) {
        return fragment.notificationPermissionHelper;
    }

    public static IXmSystem accessXmSystem10(FragmentDeviceListV3 fragment) {
        return fragment.system;
    }

    public static int accessClickState(FragmentDeviceListV3 fragment) {
        return fragment.clickState;
    }

    public static IXmSystem accessXmSystem11(FragmentDeviceListV3 fragment) {
        return fragment.system;
    }

    public static BaseActivity accessActivity24(FragmentDeviceListV3 fragment) {
        return fragment.activity;
    }

    public static void accessUpdateDeviceList(FragmentDeviceListV3 fragment) {
        updateDeviceList(fragment);
    }

    /**
     * Returns the application field.
     */
    public static PelrelioApplication accessApplication1(FragmentDeviceListV3 fragment) {
        return fragment.application;
    }

    public static BaseActivity accessActivity25(FragmentDeviceListV3 fragment) {
        return fragment.activity;
    }

    public static BaseActivity accessActivity26(FragmentDeviceListV3 fragment) {
        return fragment.activity;
    }

    public static int setClickState(FragmentDeviceListV3 fragment, int state) {
        fragment.clickState = state;
        return state;
    }

    public static BaseActivity accessActivity27(FragmentDeviceListV3 fragment) {
        return fragment.activity;
    }

    public static BaseActivity accessActivity28(FragmentDeviceListV3 fragment) {
        return fragment.activity;
    }

    public static IXmSystem accessXmSystem12(FragmentDeviceListV3 fragment) {
        return fragment.system;
    }

    public static BaseActivity accessActivity29(FragmentDeviceListV3 fragment) {
        return fragment.activity;
    }

    public static PermissionPopupHelper setPermissionPopupHelper(FragmentDeviceListV3 fragment,
            PermissionPopupHelper helper) {
        fragment.notificationPermissionHelper = helper;
        return helper;
    }

    public static BaseActivity accessActivity30(FragmentDeviceListV3 fragment) {
        return fragment.activity;
    }

    public static BaseActivity accessActivity31(FragmentDeviceListV3 fragment) {
        return fragment.activity;
    }

    public static void accessLogout(FragmentDeviceListV3 fragment) {
        fragment.logout();
    }

    /**
     * Runs the play checks from the given step; see onClickDevToPlay.
     */
    public static void accessHandleDeviceAt(FragmentDeviceListV3 fragment, MdXmDevice device, int position) {
        fragment.handleDeviceAt(device, position);
    }

    public static PelrelioApplication accessApplication2(FragmentDeviceListV3 fragment) {
        return fragment.application;
    }

    /**
     * Returns fourGParams, a map separate from fourGDeviceParams, which the 4G merge uses.
     */
    public static Map accessFourGParams(FragmentDeviceListV3 fragment) {
        return fragment.fourGParams;
    }

    /**
     * Both ints go to updateDeviceStatus, which passes the first on as a camera id.
     */
    public static void accessUpdateDeviceStatus(FragmentDeviceListV3 fragment, int first, int second) {
        fragment.updateDeviceStatus(first, second);
    }

    public static BaseActivity accessActivity32(FragmentDeviceListV3 fragment) {
        return fragment.activity;
    }

    /**
     * Rebuilds every row from devices.
     */
    public static void accessRefreshDeviceState(FragmentDeviceListV3 fragment) {
        fragment.refreshDeviceState();
    }

    public static IXmSystem accessXmSystem13(FragmentDeviceListV3 fragment) {
        return fragment.system;
    }

    /**
     * Starts the buy-cloud-today check for online owned devices.
     */
    public static void accessCheckDevices(FragmentDeviceListV3 fragment) {
        fragment.checkDevices();
    }

    public static PelrelioApplication accessApplication3(FragmentDeviceListV3 fragment) {
        return fragment.application;
    }

    public static Map setFourGParams(FragmentDeviceListV3 fragment, Map map) {
        fragment.fourGParams = map;
        return map;
    }

    public static void accessHandleXmDevice(FragmentDeviceListV3 fragment, XmDevice device) {
        handleXmDevice(fragment, device);
    }

    public static BaseActivity accessActivity33(FragmentDeviceListV3 fragment) {
        return fragment.activity;
    }

    public static BaseActivity accessActivity34(FragmentDeviceListV3 fragment) {
        return fragment.activity;
    }

    public static Handler accessWorkHandler(FragmentDeviceListV3 fragment) {
        return fragment.workHandler;
    }

    public static BaseActivity accessActivity35(FragmentDeviceListV3 fragment) {
        return fragment.activity;
    }

    /**
     * 5 秒内不重复刷新 4G 卡信息。
     */
    public final void refreshThrottled() {
        long now = System.currentTimeMillis();
        // For example, calls at 0 s and 3 s: the second returns early, and a call at 6 s runs and
        // moves the mark. The mark moves before the loads start, so a load that fails still counts
        // as done for the next 5 s.
        if (now - lastCardCheckTime < 5000L) return;
        lastCardCheckTime = now;
        // The camera-side read and the server-side query both run on worker threads, so the order
        // of these two calls does not order their results.
        load4GCardInfoFromIPC();
        load4GCardInfo();
    }

    /**
     * 根据设备列表是否为空切换引导图的显示。
     */
    public final void updateAdVisibility() {
        // The guide image shows only for an empty or missing list. adHidden hides it in every
        // case, and it is checked last so it wins.
        if (devices == null || devices.size() == 0) {
            DeviceListHelper.getGuideImage(viewHolder).setVisibility(View.VISIBLE);
        } else {
            DeviceListHelper.getGuideImage(viewHolder).setVisibility(View.GONE);
        }
        if(adHidden){
            DeviceListHelper.getGuideImage(viewHolder).setVisibility(View.GONE);
        }

    }

    /**
     * 将设备管理器中的设备写回列表项并刷新。
     */
    public final void refresh4GOnlineStatus() {
        Logger2.debug("FragmentDeviceListV3", "fresh4GOnlineStatus====begin==========");
        // Each remote device object becomes the device of its row, so the rows then share the
        // manager's objects; devices without a row are skipped. A redraw is posted for each
        // replaced row, so n matches queue n full redraws.
        for (MdXmDevice mdXmDevice : deviceManager.getRemoteDevices()) {
            int cameraId = mdXmDevice.getDevInfo().getmCameraId();
            DeviceFourGItem deviceFourGItem = deviceAdapter.getDeviceItem(cameraId);
            Logger2.debug("FragmentDeviceListV3", "mdXmDevice .online==============" + mdXmDevice.isOnline());
            if (deviceFourGItem == null) {
                continue;
            }
            deviceFourGItem.device = mdXmDevice;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FragmentDeviceListV3.accessDeviceAdapter(FragmentDeviceListV3.this).notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Walks devices on a worker thread and refreshes each camera's cloud order state, one camera
     * after another. Rows are looked up by camera id, and a missing row is logged and skipped
     * inside refreshCloudOrderStateSync.
     */
    public final void refreshCameraInfo() {
        if (devices == null) {
            return;
        }
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < FragmentDeviceListV3.accessDevices(FragmentDeviceListV3.this).size(); i++) {
                    MdXmDevice mdXmDevice = (MdXmDevice) FragmentDeviceListV3.accessDevices(FragmentDeviceListV3.this).get(i);
                    if(mdXmDevice!=null){
                        XmDevice xmDevice = mdXmDevice.getDevInfo();
                        if(xmDevice!=null){
                            int cameraId = xmDevice.getmCameraId();
                            DeviceFourGItem deviceFourGItem = FragmentDeviceListV3.accessDeviceAdapter(FragmentDeviceListV3.this)
                                    .getDeviceItem(cameraId);
                            FragmentDeviceListV3.accessRefreshCloudOrderStateSync(FragmentDeviceListV3.this, cameraId,
                                    deviceFourGItem);
                        }

                    }

                }
            }
        });
    }

    /**
     * Forgets a UUID's card-change mark so the timer can flag it again; only the uuid argument is
     * read.
     */
    public final void remove4gChangeCache(int cameraId, String uuid) {
        if (cardChangeFlags.get(uuid) != null) {
            Logger2.debug("FragmentDeviceListV3", "remove4gChangeCache:" + uuid);
            cardChangeFlags.remove(uuid);
        }
    }

    /**
     * 调用 异步接口，去刷新云的状态。
     */
    public final void refreshCloudOrderState(final int cameraId) {
        // Returns at once while devices is still null, before any work is queued.
        if (devices == null) {
            return;
        }
        // Logs the caller's stack, then looks up the row and queries its cloud state on a worker
        // thread.
        Logger2.info("[FragmentDeviceListV3]freshCloudOrderState stack=" + Logger2.stackTrace());
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                DeviceFourGItem item = FragmentDeviceListV3.accessDeviceAdapter(FragmentDeviceListV3.this)
                        .getDeviceItem(cameraId);
                FragmentDeviceListV3.accessRefreshCloudOrderStateSync(FragmentDeviceListV3.this, cameraId, item);
            }
        });

    }

    /**
     * Clears the stored notification request time kept in the activity's preferences, so
     * checkNotificationPermission may show its dialog again later.
     */
    public final void resetNotificationPermissionRequest(Application application) {
        BaseActivity activity = this.activity;
        if (activity == null) {
            return;
        }
        activity.removePref("sp_notification_permission_request");
    }

    /**
     * Sets a row's cloud state code through setPosition and redraws with message 110. Codes set
     * here: 0 after a failed version query, 1 for unsupported firmware or an offline camera
     * without a provider, 2 or 3 for an online camera without a provider, with or without a
     * locally saved order, and 4 when a provider id is set.
     */
    public final void refreshCloudOrderStateSync(final int cameraId, final DeviceFourGItem item) {
        if (item == null) {
            Logger2.error("[FragmentDeviceListV3][Cloud]freshCloudOrderStateSync fail, item is null. cameraId=[" + cameraId + "].");
            return;
        }
        MdXmDevice xmDevice = item.device;
        if (xmDevice == null) {
            Logger2.error("[FragmentDeviceListV3][Cloud]freshCloudOrderStateSync fail, xmDevice is null. cameraId=[" + cameraId + "].");
            return;
        }
        XmDevice devInfo = xmDevice.getDevInfo();
        if (devInfo == null) {
            Logger2.error("[FragmentDeviceListV3][Cloud]freshCloudOrderStateSync fail, devInfo is null. cameraId=[" + cameraId + "].");
            return;
        }
        final String uuid = devInfo.getmUuid();
        boolean isOwner = devInfo.isOwner();
        // Only the owner's devices get a cloud state; a shared device keeps whatever state its row
        // already had.
        if (isOwner == false) {
            Logger2.info("[FragmentDeviceListV3][Cloud]freshCloudOrderStateSync cancel, xmDevice is shared. cameraId=[" + cameraId + "].");
            return;
        }
        boolean isOnline = xmDevice.isOnline();

        // Online cameras are asked for their firmware version first, and offline ones go straight
        // to the server's offline lookup.
        if (isOnline) {
            //获取版本
            OnXmListener<String> xmListener = new OnXmListener<String>() {
                @Override
                public void onSuc(final String s) {
                    // compareFirmwareVersion against versionMinCloudIpc6 decides support. An
                    // unsupported camera gets state 1 without any order query.
                    boolean supportCloud = VersionCheckUtil.compareFirmwareVersion(VersionCheckUtil.versionMinCloudIpc6, s);
                    Logger2.info("[FragmentDeviceListV3][Cloud]freshCloudOrderStateSync xmGetCameraVersionParall suc." +
                            " mac=[" + uuid + "], version=[" + s + "], support=[" + supportCloud + "].");
                    if (supportCloud == false) {
                        //版本不支持云
                        item.setPosition(1);
                        FragmentDeviceListV3.accessMessageHandler(FragmentDeviceListV3.this).sendEmptyMessage(110);
                    } else {
                        OnXmListener<XmCloudeOrderInfo> xmListener2 = new OnXmListener<XmCloudeOrderInfo>() {
                            @Override
                            public void onSuc(XmCloudeOrderInfo xmCloudeOrderInfo) {
                                Logger2.error("[FragmentDeviceListV3][Cloud]freshCloudOrderStateSync suc. mac=[" + uuid + "], order=[" + xmCloudeOrderInfo + "].");
                                int state = -1;
                                // A non-zero provider id wins. Otherwise the order saved in
                                // preferences separates state 2 (an order is saved) from state 3
                                // (none).
                                if (xmCloudeOrderInfo.getCloud_provider_id() != 0) {
                                    state = 4;
                                } else {
                                    //判断本地是否保存订单
                                    String localOrder = FragmentDeviceListV3.accessXmSystem14(FragmentDeviceListV3.this)
                                            .xmGetInfoManager(cameraId).xmGetCloudOrderFromSp();
                                    if (StringUtils.isEmpty(localOrder)) {
                                        //本地没有保存订单
                                        state = 3;
                                    } else {
                                        //本地有保存订单
                                        state = 2;
                                    }
                                }
                                item.setPosition(state);
                                FragmentDeviceListV3.accessMessageHandler(FragmentDeviceListV3.this).sendEmptyMessage(110);
                            }

                            @Override
                            public void onErr(XmErrInfo xmErrInfo) {
                                //从服务器获取订单失败
                                Logger2.error("[FragmentDeviceListV3][Cloud]freshCloudOrderStateSync fail, xmGetCloudOrderInfo error. mac=[" +
                                        uuid + "], err=[" + xmErrInfo + "].");
                                // Error code 500001 leaves the row's state as it was and sends no
                                // redraw. Any other error, including a null error object, is
                                // treated as having no order.
                                if (xmErrInfo != null && xmErrInfo.errCode == 500001L) {
                                    return;
                                }
                                //有错误，认为没订单。
                                item.setPosition(3);
                                FragmentDeviceListV3.accessMessageHandler(FragmentDeviceListV3.this).sendEmptyMessage(110);
                            }
                        };
                        //去服务器获取订单
                        FragmentDeviceListV3.accessXmSystem15(FragmentDeviceListV3.this).xmGetInfoManager(cameraId)
                                .xmGetCloudOrderInfo(xmListener2);
                    }
                }

                @Override
                public void onErr(XmErrInfo xmErrInfo) {
                    String s = new Gson().toJson(xmErrInfo);
                    Logger2.error("[FragmentDeviceListV3][Cloud]freshCloudOrderStateSync fail, xmGetCameraVersionParall error. mac=[" +
                            uuid + "], err=[" + s + "].");
                    item.setPosition(0);
                    FragmentDeviceListV3.accessMessageHandler(FragmentDeviceListV3.this).sendEmptyMessage(110);
                }
            };
            // The order query is nested in the version callback, so for one camera the two
            // requests never overlap.
            system.xmGetInfoManager(cameraId).xmGetCameraVersionParall(xmListener);

        } else {
            //离线状态
            OnXmListener<XmCloudeOrderInfo> xmListener = new OnXmListener<XmCloudeOrderInfo>() {
                @Override
                public void onSuc(XmCloudeOrderInfo xmCloudeOrderInfo) {
                    Logger2.error("[FragmentDeviceListV3][Cloud]freshCloudOrderStateSync suc, xmUpdateCloudInfoFromServerByOfflineDev suc. mac=[" +
                            uuid + "], order=[" + xmCloudeOrderInfo + "].");
                    int state = -1;

                    // Offline cameras can only reach state 4 or 1; the locally saved order is not
                    // consulted for them.
                    if (xmCloudeOrderInfo.getCloud_provider_id() != 0) {
                        state = 4;
                    } else {
                        state = 1;
                    }
                    item.setPosition(state);
                    FragmentDeviceListV3.accessMessageHandler(FragmentDeviceListV3.this).sendEmptyMessage(110);
                }

                @Override
                public void onErr(XmErrInfo xmErrInfo) {
                    Logger2.error("[FragmentDeviceListV3][Cloud]freshCloudOrderStateSync fail, xmUpdateCloudInfoFromServerByOfflineDev error. mac=[" +
                            uuid + "], err=[" + xmErrInfo + "].");
                    //有错误，认为没订单。
                    item.setPosition(1);
                    FragmentDeviceListV3.accessMessageHandler(FragmentDeviceListV3.this).sendEmptyMessage(110);
                }
            };
            system.xmGetInfoManager(cameraId).xmUpdateCloudInfoFromServerByOfflineDev(xmListener);
        }
    }

    /**
     * Asks for READ_PHONE_STATE at most once, with request code 274. A granted permission clears
     * the stored request time. Any stored time blocks another request. Otherwise the time is
     * stored before the popup and the system request, so a denial is not asked about again.
     */
    public final void requestAdPermissions(Activity activity) {
        // isAdded is checked because requestPermissions on a fragment that is not attached to an
        // activity throws.
        if (isAdded() == false) {
            DebugLogger.info("[FragmentDeviceListV3]requestAdPermissions() cancel, fragment is not added.");
            return;
        }
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            DebugLogger.info("[FragmentDeviceListV3]requestAdPermissions() cancel, activity not valid. " +
                    "activity=[" + activity + "].");
            return;
        }
        String permission = "android.permission.READ_PHONE_STATE";
        int result = ContextCompat.checkSelfPermission(activity, permission);
        if (result == PackageManager.PERMISSION_GRANTED) {
            DebugLogger.info("[FragmentDeviceListV3]requestAdPermissions() permission granted.");
            AdPrefs.clearAdPermissionsRequestTime(activity);
            return;
        }
        long lastRequestTime = AdPrefs.getAdPermissionsRequestTime(activity);
        if (lastRequestTime != 0) {
            DebugLogger.info("[FragmentDeviceListV3]requestAdPermissions() permission denied, " +
                    "last request time=[" + DateFormatter.format(lastRequestTime) + "].");
            return;
        }
        AdPrefs.setAdPermissionsRequestTime(activity, System.currentTimeMillis());
        if (adPermissionHelper == null) {
            adPermissionHelper = new PermissionPopupHelper();
        }
        // The popup explains the request over the root view; onRequestPermissionsResult closes it
        // through closeAdPermissionHelper.
        adPermissionHelper.showPopupAtView(activity, DeviceListHelper.getRootView(viewHolder), "ReadPhoneState");
        String[] perms = {permission};
        requestPermissions(perms, 274);
        DebugLogger.info("[FragmentDeviceListV3]requestAdPermissions() permission request.");
    }

    /**
     * Copies every stored cloud offer onto its row on the UI thread, skipping ids without a row,
     * and redraws the whole list once. synchronized covers only the check and the posting; the
     * copy itself runs later on the UI thread.
     */
    public final synchronized void freshCloudQureyMsg() {
        DebugLogger.debug("FragmentDeviceListV3", "freshCloudQureyMsg() "
                + "freshCloudQureyMsg: " + (cloudResultMap == null ? "null" : "size = " + cloudResultMap.size()));
        if ((cloudResultMap == null) || (cloudResultMap.isEmpty())) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (Integer cameraId : (Set<Integer>) FragmentDeviceListV3.accessCloudResultMap(FragmentDeviceListV3.this).keySet()) {
                    int id = cameraId;
                    DeviceFourGItem item = FragmentDeviceListV3.accessDeviceAdapter(FragmentDeviceListV3.this).getDeviceItem(id);
                    DebugLogger.info("freshCloudQureyMsg() cameraId: " + id + ", item: " + item);
                    if (item != null) {
                        DebugLogger.info("freshCloudQureyMsg() cameraId: " + id);
                        item.setCloudResult((XmCloudResult) FragmentDeviceListV3.accessCloudResultMap(FragmentDeviceListV3.this)
                                .get(cameraId));
                    }
                }
                DebugLogger.info("freshCloudQureyMsg() mAdapterDeviceList.notifyDataSetChanged() 8");
                FragmentDeviceListV3.accessDeviceAdapter(FragmentDeviceListV3.this).notifyDataSetChanged();
            }
        });
    }
    public Map<Integer, Integer> cameraValueMap;
    public Map<Integer, Integer> cameraCountMap;
    /**
     * Counts CloudStateQueryTask submissions; it is only ever increased.
     */
    public int cloudQueryTaskCount = 0;
    // uuid -> whether the 4G card change dialog was already handled
    public Map<String, Boolean> cardChangeDialogShown = new HashMap<>();

    /**
     * Stores the skipped version under ignore_upgrade_version_<cameraId>.
     * hasLocalUpgradeNotIgnored compares against it: stored 2.1 with 2.1 offered suppresses the
     * prompt, while 2.2 offered shows it.
     */
    public final void saveIgnoreUpgradeVersion(int cameraId, String version) {
        activity.putStringPref("ignore_upgrade_version_" + cameraId, version);
    }

    /**
     * Per-camera form: copies one offer onto its row and rebinds only that row. The camera id is
     * captured, so the later UI-thread run uses the map's entry for it as it is at that time.
     */
    public final synchronized void freshCloudQueryMsg(int cameraId) {
        Logger2.log("FragmentDeviceListV3",
                new StringBuilder().append("freshCloudQureyMsg(int) mCloudResultMap: ")
                .append(cloudResultMap == null ? "null" : "size = " + cloudResultMap.size()).toString());
        Map<Integer, XmCloudResult> results = cloudResultMap;
        if (results != null && !results.isEmpty()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DeviceFourGItem item = FragmentDeviceListV3.adapterOf(FragmentDeviceListV3.this).getDeviceItem(cameraId);
                    DebugLogger.log("freshCloudQureyMsg(int) cameraId: " + cameraId + ", item: " + item);
                    if (item != null) {
                        DebugLogger.log("freshCloudQureyMsg(int) mCloudResultMap.get(cameraId): "
                                + FragmentDeviceListV3.cloudResultsOf(FragmentDeviceListV3.this).get(cameraId));
                        item.setCloudResult((XmCloudResult) FragmentDeviceListV3.cloudResultsOf(FragmentDeviceListV3.this).get(cameraId));
                        int position = FragmentDeviceListV3.adapterOf(FragmentDeviceListV3.this).getItemPosition(item);
                        FragmentDeviceListV3.adapterOf(FragmentDeviceListV3.this).notifyItemChanged(position);
                    }
                }
            });
            return;
        }
    }

    public final void ignoreUpgradeVersion(MdXmDevice device) {
        saveIgnoreUpgradeVersion(device.getDevInfo().getmCameraId(), device.getmHaveVersion());
    }

    /**
     * Queues one CloudStateQueryTask per device, then copies the offers already in cloudResultMap
     * onto the rows; the copy does not wait for the queued tasks.
     */
    public final void freshCloudStateAll() {
        DebugLogger.log("[FragmentDeviceListV3][Cloud]freshCloudStateAll() called, stack=[" + Logger2.stackTrace() + "].");
        queryCloudStateAll();
        freshCloudQueryMsgAll();
    }

    /**
     * Fills the ad area of the empty-list view. A config without ad info hides the area. Otherwise
     * it shows the area and picture, hides the help button, opens the redirect on tap, and reports
     * one display event per call.
     */
    public final void setEmptyH5Ad(H5AdConfig config) {
        H5AdInfo h5AdInfo = H5AdConfig.findH5AdInfo(config);
        if (emptyViewHolder == null) {
            LogUtil.i("[FragmentDeviceListV3]setEmptyH5Ad cancel, mDeviceEmptyViewHolder is null. config=[" + config
                    + "].");
            return;
        }
        if (h5AdInfo == null) {
            LogUtil.i("[FragmentDeviceListV3]setEmptyH5Ad cancel, h5AdInfo is null. config=[" + config + "].");
            emptyViewHolder.adLayout.setVisibility(8);
            return;
        }
        LogUtil.i("[FragmentDeviceListV3]setEmptyH5Ad config=[" + config + "].");
        emptyViewHolder.adLayout.setVisibility(0);
        emptyViewHolder.helpButton.setVisibility(8);
        String image = h5AdInfo.getImage();
        // Without an image URL the picture view keeps whatever it showed before, but still takes
        // taps.
        if (image != null) {
            Picasso.with(getContext()).load(image).into(emptyViewHolder.adImage);
        }
        emptyViewHolder.adImage.setOnClickListener(new ClickListener() {
            @Override
            public void onThrottleClick(View view) {
                LogUtil.i("[FragmentDeviceListV3]onThrottleClick() mDeviceEmptyViewHolder.vImage. h5AdInfo=["
                        + String.valueOf(h5AdInfo) + "].");
                String redirect = h5AdInfo.getRedirect();
                // A tap on an ad without a redirect still reports the click event.
                if (redirect != null) {
                    WebViewActivity.startLoadUrl2(FragmentDeviceListV3.activityForAdClick(FragmentDeviceListV3.this), redirect);
                }
                // The ad type and page values are fixed strings of this event, and the event
                // carries the ad's cid.
                LogEventEntity clickEntity = new CommonParamsBuilder(FragmentDeviceListV3.applicationOf(FragmentDeviceListV3.this))
                        .putString("pw_ad_type", "\u65e0\u8bbe\u5907\u5e7f\u544a")
                        .putString("pw_ad_page", "\u8bbe\u5907\u5217\u8868\u9875").putString("pw_ad_id", h5AdInfo.getCid())
                        .buildEvent("pw_ad_click", System.currentTimeMillis());
                PwEventStatistic.getInstance().reportEvent2(clickEntity.getEventType(), clickEntity);
            }
        });
        LogEventEntity entity = new CommonParamsBuilder(application).putString("pw_ad_type", "\u65e0\u8bbe\u5907\u5e7f\u544a")
                .putString("pw_ad_page", "\u8bbe\u5907\u5217\u8868\u9875").putString("pw_ad_id", h5AdInfo.getCid()).putBoolean("pw_result", true)
                .buildEvent("pw_ad_display", System.currentTimeMillis());
        PwEventStatistic.getInstance().reportEvent2(entity.getEventType(), entity);
    }

    /**
     * Queues one query task and copies the camera's stored offer onto its row.
     */
    public final void freshCloudStateSingle(int cameraId) {
        DebugLogger.log("[FragmentDeviceListV3][Cloud]freshCloudStateSingle() called, stack=[" + Logger2.stackTrace() + "].");
        queryCloudStateSingle(cameraId);
        freshCloudQueryMsg(cameraId);
    }

    /**
     * Shows the ad as an image dialog at most once per interval for this user and ad position. For
     * example, interval 30 with the last showing 25 minutes ago: 25 <= 30, so it is skipped; at 31
     * minutes it shows. An interval of 0 or less never blocks. Math.abs makes a clock set back
     * count as time passed. An existing dialog under the tag blocks a second one, and the time is
     * saved only when one shows.
     */
    public final void setImageDialogH5Ad(H5AdConfig config) {
        H5AdInfo info = H5AdConfig.findH5AdInfo(config);
        if (info == null) {
            LogUtil.i("[FragmentDeviceListV3]setImageDialogH5Ad cancel, h5AdInfo is null. config=[" + config + "].");
            return;
        }
        int userId = viewModel.getUserId();
        long currentTimeMillis = System.currentTimeMillis();
        String adPosition = config.getAdPosition();
        long lastShowTime = AdPrefs.getH5AdDisplayTime(application, userId, adPosition);
        int intervalMinutesInt = info.getIntervalMinutesInt();
        long minutesSince = Math.abs(currentTimeMillis - lastShowTime) / 60000L;
        if (intervalMinutesInt > 0 && minutesSince <= intervalMinutesInt) {
            LogUtil.i("[FragmentDeviceListV3]setImageDialogH5Ad cancel, last=[" + lastShowTime + "], intervalMinutes=["
                    + intervalMinutesInt + "], config=[" + config + "].");
            return;
        }
        LogUtil.i("[FragmentDeviceListV3]setImageDialogH5Ad last=[" + lastShowTime + "], intervalMinutes=[" + intervalMinutesInt
                + "], data=[" + info + "].");
        FragmentManager childFragmentManager = getChildFragmentManager();
        Fragment fragment = childFragmentManager.findFragmentByTag("H5_AD_IMAGE_DIALOG");
        if (fragment != null) {
            LogUtil.i("[FragmentDeviceListV3]setImageDialogH5Ad cancel, existed=[" + fragment + "].");
            return;
        }
        DialogFragment dialog = H5AdImageDialog.newInstance(config);
        dialog.show(childFragmentManager, "H5_AD_IMAGE_DIALOG");
        AdPrefs.setH5AdDisplayTime(application, userId, adPosition, System.currentTimeMillis());
        LogUtil.i("[FragmentDeviceListV3]setImageDialogH5Ad dialog show, dialog=[" + dialog + "].");
        LogEventEntity entity = new CommonParamsBuilder(application).putString("pw_ad_type", "\u56fe\u7247\u5f39\u7a97\u5e7f\u544a")
                .putString("pw_ad_page", "\u8bbe\u5907\u5217\u8868\u9875").putString("pw_ad_id", info.getCid()).putBoolean("pw_result", true)
                .buildEvent("pw_ad_display", System.currentTimeMillis());
        PwEventStatistic.getInstance().reportEvent2(entity.getEventType(), entity);
    }

    /**
     * Counts the task and runs CloudStateQueryTask for the camera on the executor.
     */
    public final void runCloudQueryTask(int cameraId) {
        cloudQueryTaskCount++;
        TaskExecutor.execute(new CloudStateQueryTask(this, cameraId));
    }

    /**
     * Sends the lamp settings. On success it stores ledMode in the row's cachedCameraId field and
     * redraws with 113. Both callbacks cast the host activity to V2MainActivity to dismiss
     * loading, so the fragment must be hosted by that activity.
     */
    public final void setLedCtrlMode(int cameraId, XmLampControl control, int ledMode) {
        xmSystem.xmGetInfoManager(cameraId).xmSetIPCledCommomparas(control, new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo info) {
                ToastHelper.showToast(FragmentDeviceListV3.this.getActivity(), R.string.set_fail);
                ((V2MainActivity) FragmentDeviceListV3.this.getActivity()).dismissLoading();
            }

            @Override
            public void onSuc() {
                ((V2MainActivity) FragmentDeviceListV3.this.getActivity()).dismissLoading();
                DeviceFourGItem item = FragmentDeviceListV3.adapterOf(FragmentDeviceListV3.this).getDeviceItem(cameraId);
                if (item == null) {
                    return;
                }
                item.cachedCameraId = ledMode;
                ToastHelper.showToast(FragmentDeviceListV3.this.getActivity(), R.string.set_suc);
                FragmentDeviceListV3.messageHandlerOf(FragmentDeviceListV3.this).sendEmptyMessage(113);
            }
        });
    }

    /**
     * For a LAN camera with the lamp feature, this first connects to its IP and TCP port and only
     * then asks for the lamp settings; LedModeQueryListener stores the answer on the row. Cameras
     * without a row or without the feature are skipped.
     */
    public final void freshLedCtrlModeLan(XmDevice device) {
        DeviceFourGItem item = deviceAdapter.getDeviceItem(device.getmCameraId());
        if (item != null) {
            DebugLogger.logTagged("FragmentDeviceListV3", "onSuc: xmCheckFeature 9");
            if (xmSystem.xmCheckFeature(XmFeatureAction.Feature_Lamp_D, device.getmCameraId())) {
                OnXmListener listener = new LedModeQueryListener(this, device, item);
                XmMgrBaseConnect connect = new XmMgrBaseConnect(2, device.getmIpcIp(), device.getmIpcTcpPort(), device.getmCameraId());
                xmSystem.xmSetLanMgrConnect(connect, new OnXmSimpleListener() {
                    @Override
                    public void onErr(XmErrInfo info) {
                        ToastHelper.showToast(FragmentDeviceListV3.this.getActivity(), R.string.communication_failed);
                    }

                    @Override
                    public void onSuc() {
                        FragmentDeviceListV3.xmSystemForLanLamp(FragmentDeviceListV3.this).xmGetInfoManager(device.getmCameraId())
                                .xmGetIPCledCommomparas(listener);
                    }
                });
            }
        }
    }

    /**
     * Stores the time under sp_notification_permission_request; nothing is stored while activity
     * is null.
     */
    public final void saveNotificationRequestTime(Application application, long time) {
        BaseActivity activity = this.activity;
        if (activity == null) {
            return;
        }
        activity.putLongPref("sp_notification_permission_request", time);
    }

    /**
     * On a worker thread, asks each online camera that is not shared and has the lamp feature for
     * its lamp settings, and stores value 1 of the answer in the row's cachedCameraId. A failed
     * query redraws and retries after 1 s.
     */
    public final void freshLedCtrlMode() {
        Logger2.log("FragmentDeviceListV3", "freshLedCtrlMode " + Logger2.stackTrace());
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (FragmentDeviceListV3.devicesOf(FragmentDeviceListV3.this) != null) {
                    // Message 113 redraws once before any query starts.
                    FragmentDeviceListV3.messageHandlerOf(FragmentDeviceListV3.this).sendEmptyMessage(113);
                    for (int i = 0; i < FragmentDeviceListV3.devicesOf(FragmentDeviceListV3.this).size(); i++) {
                        if (((MdXmDevice) FragmentDeviceListV3.devicesOf(FragmentDeviceListV3.this).get(i)).isOnline()
                                && !((MdXmDevice) FragmentDeviceListV3.devicesOf(FragmentDeviceListV3.this).get(i))
                                .getDevInfo().isShared()) {
                            int cameraId = ((MdXmDevice) FragmentDeviceListV3.devicesOf(FragmentDeviceListV3.this).get(i))
                                    .getDevInfo().getmCameraId();
                            DeviceFourGItem item = FragmentDeviceListV3.adapterOf(FragmentDeviceListV3.this)
                                    .getDeviceItem(cameraId);
                            if (item != null) {
                                DebugLogger.logTagged("FragmentDeviceListV3", "onSuc: xmCheckFeature 8");
                                if (FragmentDeviceListV3.xmSystemForLedFeature(FragmentDeviceListV3.this)
                                        .xmCheckFeature(XmFeatureAction.Feature_Lamp_D, cameraId)) {
                                    // self points at this listener, so the delayed retry passes
                                    // the same object and keeps one retryCount across attempts.
                                    // Counts 3, 2 and 1 allow a retry and 0 stops, which gives at
                                    // most four queries per camera.
                                    OnXmListener listener = new OnXmListener<XmLampControl>() {
                                        // retries left after a failed query
                                        public int retryCount = 3;
                                        public OnXmListener self = this;

                                        @Override
                                        public void onSuc(XmLampControl control) {
                                            Logger2.log("FragmentDeviceListV3",
                                                    "xmGetIPCledCommomparas mLedCtrlMode:" + control.getValue(1));
                                            item.cachedCameraId = control.getValue(1);
                                            FragmentDeviceListV3.messageHandlerOf(FragmentDeviceListV3.this).sendEmptyMessage(113);
                                        }

                                        @Override
                                        public void onErr(XmErrInfo info) {
                                            FragmentDeviceListV3.messageHandlerOf(FragmentDeviceListV3.this).sendEmptyMessage(113);
                                            if (retryCount-- > 0) {
                                                FragmentDeviceListV3.retryHandlerOf(FragmentDeviceListV3.this)
                                                        .postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        FragmentDeviceListV3.xmSystemForLedRetry(FragmentDeviceListV3.this)
                                                                .xmGetInfoManager(cameraId).xmGetIPCledCommomparas(self);
                                                    }
                                                }, 1000L);
                                            }
                                        }
                                    };
                                    Logger2.log("FragmentDeviceListV3", "freshLedCtrlMode 4");
                                    FragmentDeviceListV3.xmSystemForLedQuery(FragmentDeviceListV3.this).xmGetInfoManager(cameraId)
                                            .xmGetIPCledCommomparas(listener);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Collects the UUIDs of 4G-capable devices into a comma-separated string, so A, B and C become
     * "A,B,C", and queries the server with it. An empty or missing device list queries nothing; a
     * list without 4G devices still queries, with an empty string.
     */
    public final void get4gCardInfo() {
        List<MdXmDevice> deviceList = devices;
        if (deviceList != null && !deviceList.isEmpty()) {
            List fourGDevices = new ArrayList<>();
            List uuids = new ArrayList<>();
            DebugLogger.log("get4gCardInfo() mDevs.size(): " + devices.size());
            for (MdXmDevice device : devices) {
                DebugLogger.logTagged("FragmentDeviceListV3", "onSuc: xmCheckFeature 10");
                DebugLogger.log("get4gCardInfo() device.uuid: " + device.getDevInfo().getmUuid() + ", device.cameraId: "
                        + device.getDevInfo().getmCameraId());
                if (xmSystem.xmCheckFeature(XmFeatureAction.FEATURE_4G_Camera, device.getDevInfo().getmCameraId())) {
                    uuids.add(device.getDevInfo().getmUuid());
                    fourGDevices.add(device);
                }
            }
            String uuidList = "";
            for (int i = 0; i < uuids.size(); i++) {
                uuidList = uuidList + (String) uuids.get(i);
                if (i != uuids.size() - 1) {
                    uuidList = uuidList + ",";
                }
            }
            DebugLogger.log("get4gCardInfo() devices.size(): " + fourGDevices.size());
            query4gCardInfo(uuidList, fourGDevices);
        }
    }

    /**
     * Inserts the ad config as row 0 only when the adapter already has rows, scrolls to the top
     * and reports a display event. Each call inserts another row.
     */
    public final void setTopH5Ad(H5AdConfig config) {
        H5AdInfo info = H5AdConfig.findH5AdInfo(config);
        if (info != null) {
            int size = ListUtil.size(deviceAdapter.getData());
            if (size <= 0) {
                LogUtil.i("[FragmentDeviceListV3]setTopH5Ad ignore, size=[" + size + "], item=[" + config + "].");
                return;
            }
            deviceAdapter.addData(0, config);
            DeviceListHelper.getRecyclerView(viewHolder).scrollToPosition(0);
            LogUtil.i("[FragmentDeviceListV3]setTopH5Ad addData size=[" + size + "], item=[" + config + "].");
            LogEventEntity entity = new CommonParamsBuilder(application).putString("pw_ad_type", "\u9876\u90e8\u5e7f\u544a")
                    .putString("pw_ad_page", "\u8bbe\u5907\u5217\u8868\u9875").putString("pw_ad_id", info.getCid()).putBoolean("pw_result", true)
                    .buildEvent("pw_ad_display", System.currentTimeMillis());
            PwEventStatistic.getInstance().reportEvent2(entity.getEventType(), entity);
            return;
        }
        LogUtil.i("[FragmentDeviceListV3]setTopH5Ad ignore item=[" + config + "].");
    }

    /**
     * On a worker thread, queries the server for the given devices, creates fourGDeviceParams when
     * it is missing, and merges the answer for the listed UUIDs into it.
     */
    public final void query4gCardInfo(String uuids, List<MdXmDevice> fourGDevices) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Xm4GDeviceParam> map = CloudStoreUtil.query4GDeviceParams(FragmentDeviceListV3.activityFor4GQuery(FragmentDeviceListV3.this), fourGDevices);
                if (FragmentDeviceListV3.fourGCardInfoOf(FragmentDeviceListV3.this) == null) {
                    FragmentDeviceListV3.setFourGCardInfo(FragmentDeviceListV3.this, new HashMap<>());
                }
                FragmentDeviceListV3 fragment = FragmentDeviceListV3.this;
                FragmentDeviceListV3.update4GCardInfo(fragment, FragmentDeviceListV3.fourGCardInfoOf(fragment), map, uuids);
            }
        });
    }

    /**
     * Finds the first UUID in cardChangeDialogShown whose value is false and shows its dialog; an
     * empty UUID means none was found. Every key must map to TRUE or FALSE, because booleanValue
     * is called on each value reached.
     */
    public final void show4GCardChangedDialog() {
        Iterator<String> iterator = cardChangeDialogShown.keySet().iterator();
        String uuid;
        // find the first uuid whose dialog has not been handled yet
        do {
            if (!iterator.hasNext()) {
                uuid = "";
                break;
            }
            uuid = iterator.next();
            DebugLogger.log("show4GCardChangedDialog key: " + uuid);
        } while (cardChangeDialogShown.get(uuid).booleanValue());
        DebugLogger.log("show4GCardChangedDialog uuid: " + uuid);
        if (uuid.equals("")) {
            return;
        }
        show4GCardChangedDialogFor(uuid);
    }

    /**
     * Reads 4G card parameters from each 4G camera on a worker thread. When a read returns null,
     * it waits 2 s and tries once more. Results go into cardParamMap under that map's lock. Then
     * every stored entry becomes its row's fallback parameter, and the list is redrawn on the UI
     * thread.
     */
    public final void get4gCardInfoFromIPC() {
        List<MdXmDevice> deviceList = devices;
        if (deviceList != null && !deviceList.isEmpty()) {
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    DebugLogger.log("get4gCardInfoFromIPC() mDevs.size(): "
                            + FragmentDeviceListV3.devicesOf(FragmentDeviceListV3.this).size());
                    for (int i = 0; i < FragmentDeviceListV3.devicesOf(FragmentDeviceListV3.this).size(); i++) {
                        int cameraId = ((MdXmDevice) FragmentDeviceListV3.devicesOf(FragmentDeviceListV3.this).get(i))
                                .getDevInfo().getmCameraId();
                        DebugLogger.logTagged("FragmentDeviceListV3", "onSuc: xmCheckFeature 11");
                        DebugLogger.log("get4gCardInfoFromIPC() device.uuid: "
                                + ((MdXmDevice) FragmentDeviceListV3.devicesOf(FragmentDeviceListV3.this).get(i)).getDevInfo()
                                .getmUuid() + ", device.cameraId: " + cameraId);
                        if (FragmentDeviceListV3.xmSystemFor4GFeature(FragmentDeviceListV3.this)
                                .xmCheckFeature(XmFeatureAction.FEATURE_4G_Camera, cameraId)) {
                            Xm4GDeviceParam param = FragmentDeviceListV3.xmSystemFor4GParam(FragmentDeviceListV3.this)
                                    .xmGetInfoManager(cameraId)
                                    .XmGet4gDeviceParams(FragmentDeviceListV3.xmSystemFor4GAccount(FragmentDeviceListV3.this)
                                    .xmGetCurAccount().getmUserId());
                            if (param == null) {
                                // one retry after a short wait
                                try {
                                    Thread.sleep(2000L);
                                } catch (InterruptedException ex) {
                                    ex.printStackTrace();
                                }
                                param = FragmentDeviceListV3.xmSystemFor4GRetryParam(FragmentDeviceListV3.this)
                                        .xmGetInfoManager(cameraId)
                                        .XmGet4gDeviceParams(FragmentDeviceListV3.xmSystemFor4GRetryAccount(FragmentDeviceListV3.this)
                                        .xmGetCurAccount().getmUserId());
                            }
                            if (param != null) {
                                Logger2.log("is4GEnable", "param!=null:" + param.getCgsn() + "," + param.getImsi());
                                Map map;
                                map = FragmentDeviceListV3.fourGParamsFromIpcOf(FragmentDeviceListV3.this);
                                synchronized (map) {
                                    DebugLogger.log("get4gCardInfoFromIPC() m4GDevInfoFromIPC.put device.uuid:"
                                            + ((MdXmDevice) FragmentDeviceListV3.devicesOf(FragmentDeviceListV3.this).get(i))
                                            .getDevInfo().getmUuid() + ", device.camera:"
                                            + ((MdXmDevice) FragmentDeviceListV3.devicesOf(FragmentDeviceListV3.this).get(i))
                                            .getDevInfo().getmCameraId() + ", param.imsi:" + param.getImsi()
                                            + ", param.cgsn" + param.getCgsn());
                                    FragmentDeviceListV3.fourGParamsFromIpcOf(FragmentDeviceListV3.this)
                                            .put(((MdXmDevice) FragmentDeviceListV3.devicesOf(FragmentDeviceListV3.this)
                                            .get(i)).getDevInfo().getmUuid(), param);
                                }
                            } else {
                                Logger2.log("is4GEnable", "param==null");
                            }
                        }
                    }
                    // The whole map is walked under its lock. Entries whose UUID is no longer in
                    // devices map to camera 0 and are skipped.
                    synchronized (FragmentDeviceListV3.fourGParamsFromIpcOf(FragmentDeviceListV3.this)) {
                        for (String uuid : (Set<String>) FragmentDeviceListV3.fourGParamsFromIpcOf(FragmentDeviceListV3.this).keySet()) {
                            int cameraId = FragmentDeviceListV3.cameraIdOfUuid(FragmentDeviceListV3.this, uuid);
                            if (cameraId == 0) {
                                continue;
                            }
                            DeviceFourGItem item = FragmentDeviceListV3.adapterOf(FragmentDeviceListV3.this)
                                    .getDeviceItem(cameraId);
                            if (item != null) {
                                item.setFallbackParam((Xm4GDeviceParam) FragmentDeviceListV3.fourGParamsFromIpcOf(FragmentDeviceListV3.this).get(uuid));
                            }
                        }
                    }
                    FragmentDeviceListV3.activityForUiUpdate(FragmentDeviceListV3.this).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DebugLogger.log("mAdapterDeviceList.notifyDataSetChanged() 2");
                            FragmentDeviceListV3.adapterOf(FragmentDeviceListV3.this).notifyDataSetChanged();
                        }
                    });
                }
            });
        }
    }
	public PwInfoDialog mDeviceUnbindDialog;
	public int mPosition;
	public PwInfoDialog mTipDialog;
	public Map<Integer, XmCloudResult> mCloudResultMap;
	public List<MdXmDevice> mDevs;
	public Map<Integer, Integer> mCameraIdMap;
	/**
	 * Handler the two cloud offer dialogs post to with a 100 ms delay.
	 */
	public Handler handler7 = new DeviceListHandler(this);
	public long mLastClickTime = 0L;
	public int mCount = 0;
	public boolean mIsShowing = false;
	public long mLastRefreshTime = 0L;
	public Map<String, Boolean> mCardChangeFlags = new HashMap<>();

	/**
	 * Shows a notice, which cannot be cancelled, that the named 4G camera's card changed; OK
	 * queries the server card data again through get4gCardInfo. The UUID is marked TRUE in
	 * cardChangeFlags on the UI thread just before the dialog shows. A UUID no longer in devices
	 * shows nothing.
	 */
	@SuppressLint("StringFormatInvalid")
	public final void showDeviceCardChanged(final String deviceUuid) {
		int cameraId = getCameraIdByUuid(deviceUuid );
		if(cameraId == 0 ) return   ;
		DebugLogger.c("FragmentDeviceListV3","xmFindDevice: 6");
		Object[] args = {xmSystem.xmFindDevice(cameraId).getmName()};
		final PwInfoDialog dialog = new PwInfoDialog(FragmentDeviceListV3.this.activity);
		dialog.setTitle(R.string.dialog_title);
		// The text is formatted with the device name, using the top activity's resources.
		dialog.setContentText(String.format(ActivityStack.getInstance().getTopActivity().getResources().
				getString(R.string.ipc_4g_card_changed_cannot_continue_to_use), args));
		dialog.hideCancelButton();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOkTextRes(R.string.confirm,new DialogOkListener() {
			@Override
			public void onClick() {
				FragmentDeviceListV3.handleCardChangedConfirm(FragmentDeviceListV3.this);
			}
		});
		this.activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				FragmentDeviceListV3.accessCardChangeFlags(FragmentDeviceListV3.this).put(deviceUuid, Boolean.TRUE);
				dialog.show();
			}
		});

	}
	/**
	 * Reads the per-user LAN device file and wraps each stored XmDevice in a new MdXmDevice with
	 * the same fixed arguments the LAN listener uses. A missing or unreadable file gives an empty
	 * list.
	 */
	public final List<DeviceFourGItem> getCloudDevices() {
		final List<DeviceFourGItem> items = new ArrayList<DeviceFourGItem>();
		String cloudPath = StoragePaths.getLanDevicesDir("" + account.getmUserId());
		List<XmDevice> cloudDevices = null;
		Object obj = FileUtils2.readObject(cloudPath);
		try {
			// Only an object that is not a List fails this cast; element types are checked when
			// the loop reads each entry.
			cloudDevices = (List<XmDevice>) obj;
		} catch (Exception e) {
			cloudDevices = null;
		}

		if (cloudDevices != null) {
			for (XmDevice device : cloudDevices) {
				MdXmDevice mdDevice = new MdXmDevice(device, false,"","",0,false);
				items.add(new DeviceFourGItem(mdDevice));
			}
		}
		return items;
	}
	/**
	 * Picks at most one cloud or upgrade offer to show. A camera with a forced offer (priority 1)
	 * is taken at once. Otherwise the per-user interval decides whether anything shows. If it may,
	 * the first owned online camera whose cloud part has result 0 and style 1 wins, and failing
	 * that its update part under the same test.
	 */
	public final void showCloudAndValueAddDialog() {

		DebugLogger.g("showCloudAndValueaddDialog mCloudResultMap: " + mCloudResultMap);
		if (mCloudResultMap == null || mCloudResultMap.isEmpty()) {
			return;
		}

		DebugLogger.g("showCloudAndValueaddDialog mDevs: " + mDevs);
		if (mDevs == null || mDevs.isEmpty()) {
			return;
		}

		XmCloudResult xmCloudResult = null;
		//type: 1 cloud 2 update
		int type = 0;
		int cameraId = getForcePopCameraId();
		if(cameraId == -1) {
			long currentTime = System.currentTimeMillis();
			long lastShowDialogTime = SharedPrefs.getLongDefaultMinusOne(
					ActivityStack.getInstance().getTopActivity().getApplicationContext(),
					String.format(Locale.getDefault(), "SP_KEY_LAST_SHOW_DIALOG_TIME-%d", account.getmUserId()));
			long delay = SharedPrefs.getLongDefaultMinusOne(
					ActivityStack.getInstance().getTopActivity().getApplicationContext(),
					String.format(Locale.getDefault(), "SP_KEY_SHOW_DIALOG_INTERVAL-%d", account.getmUserId()));

			DebugLogger.g("filterRefreshCloudAndValueAddedDevices currentTime: " + currentTime);
			DebugLogger.g("filterRefreshCloudAndValueAddedDevices lastShowDialogTime: " + lastShowDialogTime);
			DebugLogger.g("filterRefreshCloudAndValueAddedDevices (currentTime - lastShowDialogTime): " + (currentTime - lastShowDialogTime));
			DebugLogger.g("filterRefreshCloudAndValueAddedDevices delay: " + (delay * 60 * 1000));
			// The interval is stored in minutes. For example, last showing at 12:00 with an
			// interval of 60: at 12:40, 2,400,000 <= 3,600,000 ms, so nothing shows; at 13:01 an
			// offer may show.
			if ((currentTime - lastShowDialogTime) <= (delay * 60 * 1000)) {
				return;
			}
			for (Integer key : mCloudResultMap.keySet()) {
				cameraId = key;//当前的摄像机id
				XmCloudResult cloudResult = mCloudResultMap.get(key);
				DebugLogger.g("showCloudAndValueaddDialog result: " + cloudResult);
				if (cloudResult == null) continue;
				DebugLogger.c("FragmentDeviceListV3","xmFindDevice: 2");
				XmDevice tmpDev = xmSystem.xmFindDevice(cameraId);
				if (tmpDev == null)
					continue;
				DebugLogger.c("FragmentDeviceListV3","xmFindDevice: 3");
				int ownerType = xmSystem.xmFindDevice(cameraId).getmOwnerType();
				if (ownerType != 0)
					continue;
				DebugLogger.g("filterRefreshCloudAndValueAddedDevices showCloudAndValueaddDialog mDevs.size(): " + mDevs.size());
				// Only the first device entry with this camera id is examined. The inner break
				// ends the search whether or not it qualified, and the outer break stops at the
				// first chosen offer.
				for (MdXmDevice device : mDevs) {
					if (device.getDevInfo().getmCameraId() == cameraId) {
						DebugLogger.g("filterRefreshCloudAndValueAddedDevices showCloudAndValueaddDialog device.isOnline(): " + device.isOnline());
						if (device.isOnline()) {
							if (cloudResult.getCloud() != null) {
								if (cloudResult.getCloud().getResult_code() == 0) {
									if (cloudResult.getCloud().getStyle() == 1) {
										xmCloudResult = cloudResult;
										type = 1;
										break;
									}
								}
							}

							if (cloudResult.getUpdate() != null) {
								if (cloudResult.getUpdate().getResult_code() == 0) {
									if (cloudResult.getUpdate().getStyle() == 1) {
										xmCloudResult = cloudResult;
										type = 2;
										break;
									}
								}
							}
							break;
						}
					}
				}

				if (xmCloudResult != null) break;
			}
		} else { //强推
			// getForcePopCameraId returns only a camera whose offer has a cloud part, so type 1 is
			// chosen here unless the map changed in between.
			XmCloudResult xmResult = mCloudResultMap.get(cameraId);
			if(xmResult.getCloud() != null)
			{
				xmCloudResult = xmResult;
				type = 1;
			}
			else if(xmResult.getUpdate() != null && xmResult.getUpdate().getResult_code() == 0)
			{
				xmCloudResult = xmResult;
				type = 2;
			}
			else
				cameraId = 0;
		}

		Logger2.h("FragmentDeviceListV3", "showCloudAndValueaddDialog flag:" + type);
		if (type == 1) {
			showCloudDialog(cameraId, xmCloudResult);
		} else if (type == 2) {
			showCloudUpdateDialog(cameraId, xmCloudResult);
		}
	}

	/**
	 * Refreshes the camera's cloud order from the server. A provider id above 0 opens the device
	 * cloud page with request code 102; a provider id of 0 or below, or an error, shows the
	 * not-online toast.
	 */
	public final void requestCloudInfo(final int cameraId) {
		activity.showLoading();
		xmSystem.xmGetInfoManager(cameraId)
				.xmUpdateCloudInfoFromServer(
						new OnXmListener<XmCloudeOrderInfo>() {
							@Override
							public void onSuc(XmCloudeOrderInfo xmClouldInfo) {
								FragmentDeviceListV3.getBaseActivity22(FragmentDeviceListV3.this).dismissLoading();
								if (xmClouldInfo.getCloud_provider_id() <= 0) {
									ToastHelper
											.showLongResource(
													FragmentDeviceListV3.getBaseActivity26(FragmentDeviceListV3.this),
													R.string.camera_is_not_online);
									return;
								}
								Intent it = new Intent(getActivity(),
										DevCloudActivity.class);
								it.putExtra("device_camera_id",
										cameraId);
								startActivityForResult(it, 102);
								ActivityTransitionHelper
										.applyTransition(getActivity());
							}

							@Override
							public void onErr(XmErrInfo errInfo) {
								FragmentDeviceListV3.getBaseActivity14(FragmentDeviceListV3.this).dismissLoading();
								ToastHelper
										.showLongResource(
												FragmentDeviceListV3.getBaseActivity18(FragmentDeviceListV3.this),
												R.string.camera_is_not_online);
							}
						});
	}

	/**
	 * With an image URL, the picture is taken from the CloudImage folder under the URL's last path
	 * part and is downloaded there first when missing. Without a URL the text dialog shows: OK
	 * marks the cloud offer answered and opens the purchase page, and cancel only marks it
	 * answered.
	 */
	public final void showCloudDialog(final int cameraId, final XmCloudResult xmCloudResult) {
		DebugLogger.g("showCloudDialog XmCloudResult: " + xmCloudResult);
		if (xmCloudResult == null) return;
		DebugLogger.c("FragmentDeviceListV3","showCloudDialog url: " + xmCloudResult.getCloud().getStyle_1_image());
		String url = xmCloudResult.getCloud().getStyle_1_image();
		if (!TextUtils.isEmpty(url)) {
			// For example, a URL ending in /offer.png gives <files dir>/CloudImage/offer.png, so
			// two offers with the same file name share one cached picture.
			String fileName = StoragePaths.getFilesDir() + File.separator
			+ "CloudImage" + File.separator
			+ url.substring(url.lastIndexOf(File.separator) + 1);
			DebugLogger.c("FragmentDeviceListV3","showCloudDialog fileName: " + fileName);
			DebugLogger.g("showCloudDialog fileName: " + fileName);
			File file = new File(fileName);
			DebugLogger.c("FragmentDeviceListV3","showCloudDialog file.exists(): " + file.exists());
			DebugLogger.g("showCloudDialog file.exists(): " + file.exists());
			if (file.exists()) {
				activity.runOnUiThread(new CloudDialogTask(this,fileName, xmCloudResult, cameraId) );
			} else {
				FileDownloader.download(url, fileName, new CloudDownloadListener(this,xmCloudResult, cameraId, fileName) );
			}
		} else {
			showCloudInfoDialog(xmCloudResult.getCloud(), new DialogOkListener() {
				@Override
				public void onClick() {
					FragmentDeviceListV3.updateDeviceState(FragmentDeviceListV3.this, cameraId, false, true);
				}
			}, new DialogCancelListener() {
				@Override
				public void onClick() {
					FragmentDeviceListV3.updateDeviceState(FragmentDeviceListV3.this, cameraId, false, false);
				}
			});
		}
	}

	/**
	 * Returns the first owned, online camera whose offer has a cloud part with priority 1, or -1.
	 * Cameras the system does not know, or with an owner type other than 0, are skipped. The map's
	 * iteration order decides between several candidates.
	 */
	public final int getForcePopCameraId() {
		for (Integer key : mCloudResultMap.keySet()) {
			int cameraId = key;//当前的摄像机id
			XmCloudResult cloudResult = mCloudResultMap.get(key);
			DebugLogger.g("showCloudAndValueaddDialog getForcePop result: " + cloudResult);
			if (cloudResult == null) continue;
			DebugLogger.c("FragmentDeviceListV3","xmFindDevice: 2");
			XmDevice tmpDev = xmSystem.xmFindDevice(cameraId);
			if (tmpDev == null)
				continue;
			DebugLogger.c("FragmentDeviceListV3","xmFindDevice: 3");
			int ownerType = xmSystem.xmFindDevice(cameraId).getmOwnerType();
			if (ownerType != 0)
				continue;
			DebugLogger.g("filterRefreshCloudAndValueAddedDevices showCloudAndValueaddDialog getForcePop mDevs.size(): " + mDevs.size());
			for (MdXmDevice device : mDevs) {
				if (device.getDevInfo().getmCameraId() == cameraId) {
					DebugLogger.g("filterRefreshCloudAndValueAddedDevices showCloudAndValueaddDialog getForcePop device.isOnline(): " + device.isOnline());
					if (device.isOnline()) {
						if (cloudResult.getCloud() != null && cloudResult.getCloud().getPriority() == 1) return cameraId;
						break;
					}
				}
			}
		}
		return -1;
	}

	/**
	 * After 100 ms on handler7, this reuses one PwImageDialog, sets its image and listeners, shows
	 * it, and records the showing through saveCloudInformation, which also stamps the last-dialog
	 * time.
	 */
	public final void showCloudInformationImageDialog(final String imagePath, final XmCloudInformation xmClouldInfo, final DialogOkListener okListener, final DialogCancelListener cancelListener) {
		Logger2.h("FragmentDeviceListV3", "showCloudInformationDialog:");
		handler7.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (FragmentDeviceListV3.accessImageDialog(FragmentDeviceListV3.this) == null) {
					FragmentDeviceListV3.assignImageDialog(FragmentDeviceListV3.this,
							new PwImageDialog(FragmentDeviceListV3.getHostActivity9(FragmentDeviceListV3.this)));
				}
				FragmentDeviceListV3.accessImageDialog(FragmentDeviceListV3.this).setImagePath(imagePath);
				FragmentDeviceListV3.accessImageDialog(FragmentDeviceListV3.this).setOkListener(okListener);
				FragmentDeviceListV3.accessImageDialog(FragmentDeviceListV3.this).setCancelListener(cancelListener);
				FragmentDeviceListV3.accessImageDialog(FragmentDeviceListV3.this).show();
				FragmentDeviceListV3.recordCloudInfoShown(FragmentDeviceListV3.this, xmClouldInfo);
			}
		}, 100);
	}

	// for notification permission
	public final long getNotificationRequestTime(Application application) {
		// Returns the stored request time, or 0 while activity is null. Callers treat any value
		// above 0 as an earlier request.
		if(activity!=null){
			return activity.getLongPref("sp_notification_permission_request");
		}else{
			return 0L;
		}
	}

	/**
	 * Text variant of the offer dialog. After 100 ms on handler7 it reuses cloudDialog, shows the
	 * offer's style-1 message with confirm and cancel, and records the showing.
	 */
	public final void showCloudInfoDialog(final XmCloudInformation xmClouldInfo, final DialogOkListener okListener, final DialogCancelListener cancelListener) {
		Logger2.h("FragmentDeviceListV3", "showCloudInformationDialog:");
		handler7.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (FragmentDeviceListV3.accessCloudInfoDialog(FragmentDeviceListV3.this) == null) {
					FragmentDeviceListV3.assignCloudInfoDialog(FragmentDeviceListV3.this,
							new PwInfoDialog(FragmentDeviceListV3.getHostActivity28(FragmentDeviceListV3.this)));
				}
				FragmentDeviceListV3.accessCloudInfoDialog(FragmentDeviceListV3.this).setTitle(R.string.dialog_title);
				FragmentDeviceListV3.accessCloudInfoDialog(FragmentDeviceListV3.this).setContentText(xmClouldInfo.getStyle_1_msg());
				FragmentDeviceListV3.accessCloudInfoDialog(FragmentDeviceListV3.this).setOkTextRes(R.string.confirm, okListener);
				FragmentDeviceListV3.accessCloudInfoDialog(FragmentDeviceListV3.this).setCancelTextRes(R.string.cancel, cancelListener);
				FragmentDeviceListV3.accessCloudInfoDialog(FragmentDeviceListV3.this).show();
				FragmentDeviceListV3.recordCloudInfoShown(FragmentDeviceListV3.this, xmClouldInfo);
			}
		}, 100);
	}

	/**
	 * Opens the 4G plan purchase for a device on a worker thread. Server parameters come from
	 * devParamMap or a fresh query, and camera parameters from cardParamMap or, when online, a
	 * direct read. When both exist and IMSI or CGSN differ while the device is offline, it stops
	 * with an offline toast. Missing camera data is sent as an empty IMSI and CGSN.
	 */
	public final void gotoCloudPurchase(final MdXmDevice device) {
		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				FragmentDeviceListV3.getLoadingActivity(FragmentDeviceListV3.this).showLoading();
				XmDevice xmDevice = device.getDevInfo();
				Xm4GDeviceParam xm4GDeviceParam = (Xm4GDeviceParam) FragmentDeviceListV3.getDeviceParamMap(FragmentDeviceListV3.this)
						.get(xmDevice.getmUuid());
				Xm4GDeviceParam xm4GDeviceCardParam = (Xm4GDeviceParam) FragmentDeviceListV3.getCardParamMap(FragmentDeviceListV3.this)
						.get(xmDevice.getmUuid());

				if (xm4GDeviceParam == null) {
					List<MdXmDevice> tempMdXmDeviceList = new ArrayList<>();
					tempMdXmDeviceList.add(device);
					Map<String, Xm4GDeviceParam> map = CloudStoreUtil.query4GDeviceParams(
							FragmentDeviceListV3.getHostActivity2(FragmentDeviceListV3.this), tempMdXmDeviceList);
					xm4GDeviceParam = map.get(xmDevice.getmUuid());
					if (xm4GDeviceParam != null) {
						FragmentDeviceListV3 fragment = FragmentDeviceListV3.this;
						// putDeviceParam merges the fresh answer into devParamMap for this one
						// UUID.
						FragmentDeviceListV3.putDeviceParam(fragment, FragmentDeviceListV3.getDeviceParamMap(fragment), map, xmDevice.getmUuid());
					}
				}

				if (xm4GDeviceCardParam == null && device.isOnline()) {
					xm4GDeviceCardParam = FragmentDeviceListV3.getXmSystem5(FragmentDeviceListV3.this).
							xmGetInfoManager(device.getDevInfo().getmCameraId()).
							XmGet4gDeviceParams(FragmentDeviceListV3.getXmSystem3(FragmentDeviceListV3.this).xmGetCurAccount().getmUserId());
				}

				if (xm4GDeviceParam != null && xm4GDeviceCardParam != null) {
					// equals is called on the server's values, so both the IMSI and the CGSN from
					// the server are expected to be non-null here.
					if ((!xm4GDeviceParam.getImsi().equals(xm4GDeviceCardParam.getImsi())
							|| !xm4GDeviceParam.getCgsn().equals(xm4GDeviceCardParam.getCgsn()))
							&& !device.isOnline()) {
						ToastHelper.showShortResource(FragmentDeviceListV3.getHostActivity22(FragmentDeviceListV3.this),R.string.offline);
						FragmentDeviceListV3.getHostActivity26(FragmentDeviceListV3.this).dismissLoading();
						return;
					}
				}

				if (xm4GDeviceCardParam == null) {
					xm4GDeviceCardParam = new Xm4GDeviceParam();
					xm4GDeviceCardParam.setImsi("");
					xm4GDeviceCardParam.setCgsn("");
				}

				FragmentDeviceListV3.getHostActivity30(FragmentDeviceListV3.this).dismissLoading();
				Intent intent = new Intent(FragmentDeviceListV3.getHostActivity32(FragmentDeviceListV3.this), ActivityCloudStoragePurchase.class);
				intent.putExtra("device_camera_id", device.getDevInfo().getmCameraId());
				intent.putExtra("sp_key_cloud_sign", 0);
				intent.putExtra("Mall_4G", true);
				intent.putExtra("IMSI", xm4GDeviceCardParam.getImsi());
				intent.putExtra("CGSN", xm4GDeviceCardParam.getCgsn());
				intent.putExtra("OnLine", device.isOnline());
				FragmentDeviceListV3.getHostActivity36(FragmentDeviceListV3.this).startActivity(intent);
				FragmentDeviceListV3.getHostActivity41(FragmentDeviceListV3.this).applyEnterTransition();
			}
		});
	}

	/**
	 * 显示解绑对话框
	 * 
	 * @param cameraId
	 */
	public final void showUnbindDialog(final int cameraId) {
		// Owner type 1 gets the stop-sharing text and, on OK, removes this user from the share;
		// any other owner type is unbound on OK.
		int resource = R.string.continue_to_unbind_the_camera;

		// The device is read again inside the OK handler, so a device removed while the dialog was
		// open is then ignored.
		MdXmDevice device  = deviceManager.getDeviceByCameraId(cameraId);
		if (device.getDevInfo().getmOwnerType() == 1) {
			resource = R.string.present_camera_will_be_relieve_share;
		}
		mDeviceUnbindDialog = activity.createPwDialog(
				R.string.dialog_title, resource, null, null, new DialogOkListener() {
					@Override
					public void onClick() {
						DebugLogger.g("==mDeviceUnbindDialog== ");
						MdXmDevice device = FragmentDeviceListV3.getDeviceStatusHelper(FragmentDeviceListV3.this).getDeviceByCameraId(cameraId);
						if (device == null) return;
						if (device.getDevInfo().getmOwnerType() == 1) {//Share device
							FragmentDeviceListV3 fragment = FragmentDeviceListV3.this;
							FragmentDeviceListV3.updateCameraState(fragment, cameraId, fragment.account.getmUserId());
						} else {
							DebugLogger.c("serverCode","DeviceUnBind: 2");
							FragmentDeviceListV3.onDeviceChanged(FragmentDeviceListV3.this, device.getDevInfo());
						}
					}
				}, null);
		mDeviceUnbindDialog.show();
	}

	/**
	 * 进入绑定设备流程
	 */
	public final void startBindDevice() {
		// Starts the manual bind flow without a next step; any result posts
		// RESULT_BIND_MANUAL_NEXT.
		RequestBindBase request = new RequestBindBase(0, 1);
		request.setNeedNext(false);
		BizActivityUtil.startBindManualDetail((BaseActivity) getActivity(), request, new BaseActivity.ActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                BizActivityUtil.postBindResult(EnumResult.RESULT_BIND_MANUAL_NEXT);
            }
        });
	}

	/**
	 * Type 100 shows the server's title and text with upgrade, resume and don't-remind buttons,
	 * and the last one also saves the offered version as ignored. Type 101 shows the fixed upgrade
	 * tip with the same buttons but saves nothing. Resume calls updateDeviceItem, which shows the
	 * copy-account dialog. Any other type shows an empty dialog.
	 */
	public final void showUpgradeDialog(final DeviceEntry entry, final int type)
	{
		PwInfoDialog pwI = new PwInfoDialog(activity);
		deviceInfoDialog = pwI;
		if( type == 100)
		{
			pwI.hideCancelButton();
			deviceInfoDialog.setTitleText(entry.title).setContentText(entry.content);
			deviceInfoDialog.setOkTextRes(R.string.goto_upgrade, new DialogOkListener() {
				@Override
				public void onClick() {
					FragmentDeviceListV3.startUpgrade(FragmentDeviceListV3.this, entry.device);
				}
			});
			deviceInfoDialog.addButtonRes(R.string.resume_play, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FragmentDeviceListV3.updateDeviceItem(FragmentDeviceListV3.this, entry.device, 2);
				}
			});
			deviceInfoDialog.addButtonRes(R.string.upgrade_app_nomore, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FragmentDeviceListV3.accessDeviceInfoDialog(FragmentDeviceListV3.this).dismiss();
					FragmentDeviceListV3.getDeviceStatusHelper(FragmentDeviceListV3.this).onDeviceReconnect(entry.device.getDevInfo().getmCameraId());
					FragmentDeviceListV3.saveUpgradeIgnored(FragmentDeviceListV3.this, entry.device);
				}
			});
		}
		else if( type == 101)
		{
			pwI.hideCancelButton();
			deviceInfoDialog.setContentTextRes(R.string.upgrade_ipc_tip);
			deviceInfoDialog.setOkTextRes(R.string.confirm, new DialogOkListener() {
				@Override
				public void onClick() {
					FragmentDeviceListV3.startUpgrade(FragmentDeviceListV3.this, entry.device);
				}
			});
			deviceInfoDialog.addButtonRes(R.string.resume_play, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FragmentDeviceListV3.updateDeviceItem(FragmentDeviceListV3.this, entry.device, 2);
				}
			});
			deviceInfoDialog.addButtonRes(R.string.upgrade_app_nomore, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FragmentDeviceListV3.accessDeviceInfoDialog(FragmentDeviceListV3.this).dismiss();
					FragmentDeviceListV3.getDeviceStatusHelper(FragmentDeviceListV3.this).onDeviceReconnect(entry.device.getDevInfo().getmCameraId());
				}
			});
		}
		deviceInfoDialog.show();
	}

	/**
	 * Clears the app's pending bind state, checks the add-device permission and opens the
	 * device-type chooser. On any return the monitor refreshes and the rows are rebuilt after 1 s.
	 * Result 101 or 1 also refreshes 4G data and rebuilds the rows right away.
	 */
	public final void addDevice() {
		app.setBindFlag(false);
		app.setBindDevice(null);
		// 添加前检测权限
		if(!xmSystem.xmCheckAccountPermisstion(XmPermissonAction.Account_AddDev)) {
			ToastHelper.showShortResource(getActivity(), R.string.you_do_not_have_this_permission);
			return;
		}

		BizActivityUtil.startChooseDeviceType(activity, new BaseActivity.ActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
				FragmentDeviceListV3.accessHandler(FragmentDeviceListV3.this).postDelayed(new Runnable() {
					@Override
					public void run() {
						if( FragmentDeviceListV3.getDeviceStatusHelper(FragmentDeviceListV3.this) != null )
						{
							DebugLogger.c("FragmentDeviceListV3","onReceive mMonitor.refresh(): 6");
							FragmentDeviceListV3.getDeviceStatusHelper(FragmentDeviceListV3.this).refresh();
						}
						FragmentDeviceListV3.reloadAfterAdd(FragmentDeviceListV3.this);
					}
				},1000);
				if (resultCode != 101 && resultCode != 1) {
					return;
				}
				FragmentDeviceListV3.fetchDeviceList(FragmentDeviceListV3.this);
				FragmentDeviceListV3.refreshDeviceItems(FragmentDeviceListV3.this);

            }
        });
	}
    /**
     * Set in onCreate from the account. Local login searches the LAN, shows the quit text instead
     * of the add button, and skips the re-login and refresh-failed dialogs.
     */
    public boolean isLocalLogin;
    /**
     * Message 101 carries a DeviceEntry in obj and the dialog type in arg1; the handler shows the
     * upgrade dialog for it.
     */
    private static final int MSG_DEVICE_LIST_REFRESH = 101;

    /**
     * Tells the user that no AP password is set. The settings button connects to the camera over
     * the LAN, guarded by a 10 s timeout message 115, and opens AP settings on success.
     * apSettingCameraId is recorded when the dialog shows.
     */
    public final void showApPasswordDialog(final XmDevice device) {
        if (apPasswordDialog == null) {
            apPasswordDialog = new PwInfoDialog(activity);
        }
        apPasswordDialog.setTitle(R.string.dialog_title);
        apPasswordDialog.setContentTextRes(R.string.you_has_not_set_ap_psw);
        apPasswordDialog.setCancelTextRes(R.string.cancel, null);
        apPasswordDialog.setOkTextRes(R.string.app_setting, new DialogOkListener() {
            @Override
            public void onClick() {
                XmMgrBaseConnect connect = new XmMgrBaseConnect(2, device.getmIpcIp(), device.getmIpcTcpPort(), device.getmCameraId());
                getLoadingActivity(FragmentDeviceListV3.this).showLoading();
                // 超时判定
                getMainHandler(FragmentDeviceListV3.this).sendEmptyMessageDelayed(115, 10 * 1000);
                FragmentDeviceListV3.getLanXmSystem(FragmentDeviceListV3.this).xmSetLanMgrConnect(connect, new OnXmSimpleListener() {
                    @Override
                    public void onErr(XmErrInfo err) {
                        // Each callback removes 115 first, so the timeout toast appears only when
                        // neither callback arrives within 10 s.
                        getMainHandler(FragmentDeviceListV3.this).removeMessages(115);

                        getErrorActivity(FragmentDeviceListV3.this).dismissLoading();
                        ToastHelper.showShortResource(getActivity(), R.string.communication_failed);
                    }

                    @Override
                    public void onSuc() {
                        getMainHandler(FragmentDeviceListV3.this).removeMessages(115);
                        getSuccessActivity(FragmentDeviceListV3.this).dismissLoading();

                        getHandler(FragmentDeviceListV3.this).post(new Runnable() {
                            @Override
                            public void run() {
                                Logger2.info("FragmentDeviceListV3", "isLocalLogin:" + isLocalLoginMode(FragmentDeviceListV3.this));
                                XmDevice xmDevice = device;
                                Intent intent = new Intent(getStarterActivity(FragmentDeviceListV3.this), DeviceApSettingActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putInt("device_camera_id", xmDevice.getmCameraId());
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        });
                    }
                });
            }
        });
        apPasswordDialog.show();

        apSettingCameraId = device.getmCameraId();
    }

    /**
     * The closing row is added to the stored cardItems list itself, not to a copy.
     */
    public final void refreshAdapterData() {
        List<DeviceFourGItem> list = getDeviceItems(this);
        // a non-empty list gets one more trailing entry
        if (list != null && !list.isEmpty()) {
            list.add(new DeviceFourGItem(null));
        }
        DebugLogger.debug("FragmentDeviceListV3", "onToDevSetting mAdapterDeviceList.replaceData: 3");
        deviceAdapter.replaceData(list);
    }

    /**
     * Opens the device cloud page; it returns with request code 102, which onActivityResult
     * answers with refreshCloudStateAll.
     */
    public final void gotoDevCloud(int cameraId) {
        Intent it = new Intent(getActivity(), DevCloudActivity.class);
        it.putExtra("device_camera_id", cameraId);
        startActivityForResult(it, 102);
        ActivityTransitionHelper.applyTransition(getActivity());
    }

    /**
     * Posted to the handler so it can be called from any thread. OK maps the country name back to
     * its code and relocates the server; cancel only closes.
     */
    public void showMustReLoginDialog(final String countryName) {
        Logger2.info("showMustReLoginDialog switchServer in FragmentDeviceListV3");
        handler.post(new Runnable() {
            @Override
            public void run() {
                PwInfoDialog dialog = new PwInfoDialog(getContext());
                dialog.setCancelable(false);
                dialog
                        .setContentTextRes(R.string.add_relocate_tip)
                        .setOkTextRes(R.string.login_again, new DialogOkListener() {
                            @Override
                            public void onClick() {
                                String countryCode = CountryList.getInstance().getCodeByCountryName(countryName);
                                FragmentDeviceListV3.relocateServer(FragmentDeviceListV3.this, countryCode);
                            }
                        })
                        .setCancelTextRes(R.string.cancel, new DialogCancelListener() {
                            @Override
                            public void onClick() {
                            }
                        });
                dialog.show();
            }
        });
    }

    /**
     * Opens purchase with request code 101 and remembers the camera in purchaseCameraId, which
     * onActivityResult needs to refresh it.
     */
    public final void gotoCloudPurchaseForInfo(int deviceCameraId, XmCloudInformation cloudInformation) {
        Intent it = new Intent(getActivity(), ActivityCloudStoragePurchase.class);
        it.putExtra("device_camera_id", deviceCameraId);
        it.putExtra("sp_key_cloud_sign", cloudInformation.getURL_set());
        startActivityForResult(it, 101);
        purchaseCameraId = deviceCameraId;
        ActivityTransitionHelper.applyTransition(getActivity());
    }

    /**
     * For a device on another server: OK sets NeedReLogin, saves the country mapped from the
     * device's server code, and connects to that device's server through relocateDevice.
     */
    public final void showServerChangeDialog(final MdXmDevice device) {
        Logger2.info("deviceListFra", "showServerChangeDialog switchServer");
        bindDialog = new PwInfoDialog(activity);
        bindDialog.setContentTextRes(R.string.if_you_want_to_play_the_camera_you_need_to_relogin);
        bindDialog.setOkTextRes(R.string.login_again, new DialogOkListener() {
            @Override
            public void onClick() {
                FragmentDeviceListV3.getHostActivity(FragmentDeviceListV3.this).getSharedPreferences("SHAREDPERENCES_NAME", 0).edit()
                        .putBoolean("NeedReLogin", true).commit();

                String countryCode;

                String serverCode = device.getDevInfo().getmServerCode();
                countryCode = NetConfigManager.getInstance().getCountryByServerCode(serverCode);
                Logger2.info("sysRelocate, getCountryCodeByServerCode countryCode: " + countryCode);
                CountryPrefs.setCurrentCountry(countryCode);
                Logger2.info("FragmentDeviceListV3", "set LoginActivity.NeedReLogin:true");
                FragmentDeviceListV3.reloginForDevice(FragmentDeviceListV3.this, device);
            }
        });
        bindDialog.setCancelTextRes(R.string.cancel, new DialogCancelListener() {
            @Override
            public void onClick() {
            }
        });
        bindDialog.show();
    }

    /**
     * echoShow true takes the URL set from the offer's update part, false from its cloud part; the
     * camera must have an entry in cloudResultMap.
     */
    public final void gotoCloudStoragePurchase(int deviceCameraId, boolean echoShow) {
        Intent it = new Intent(activity, ActivityCloudStoragePurchase.class);
        it.putExtra("device_camera_id", deviceCameraId);
        if (echoShow) {
            it.putExtra("sp_key_cloud_sign", cloudResultMap.get(deviceCameraId).getUpdate().getURL_set());
        } else {
            it.putExtra("sp_key_cloud_sign", cloudResultMap.get(deviceCameraId).getCloud().getURL_set());
        }
        it.putExtra("echoshow", echoShow);
        startActivity(it);
    }

    /**
     * Asks before playing over mobile data; continue calls updateDeviceItem for the device.
     */
    public final void showCellularPlayDialog(final MdXmDevice device) {
        cellularPlayDialog = new PwInfoDialog(activity);
        cellularPlayDialog.setContentTextRes(R.string.the_cellular_network_whether_to_continue_to_play);
        cellularPlayDialog.setOkTextRes(R.string.resume_play, new DialogOkListener() {
            @Override
            public void onClick() {
                if (device != null) {
                    FragmentDeviceListV3.updateDeviceItem(FragmentDeviceListV3.this, device, 1);
                }
            }
        });
        cellularPlayDialog.show();
    }

    /**
     * Started through the fragment field with request code 105, which onActivityResult handles as
     * a delete or a local redisplay.
     */
    public final void gotoDeviceSetting(MdXmDevice device) {
        Intent it = new Intent(getActivity(), DeviceSettingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("device_camera_id", device.getDevInfo().getmCameraId());
        it.putExtras(bundle);
        fragment.startActivityForResult(it, 105);
        ActivityTransitionHelper.applyTransition(getActivity());
    }

    /**
     * Replaces infoDialog with a new no-network notice that has no cancel button.
     */
    public final void showNoNetDialog() {
        infoDialog = new PwInfoDialog(activity);
        infoDialog.setContentTextRes(R.string.your_phone_have_no_net);
        infoDialog.hideCancelButton();
        infoDialog.setOkTextRes(R.string.confirm, new DialogOkListener() {
            @Override
            public void onClick() {
                if (FragmentDeviceListV3.getResetDialog(FragmentDeviceListV3.this).isShowing())
                    FragmentDeviceListV3.getResetDialog(FragmentDeviceListV3.this).dismiss();
            }
        });
        infoDialog.show();
    }

    /**
     * Returns false, so no drag reordering of rows is accepted.
     */
    public boolean onItemMove(int fromPosition, int toPosition) {
        return false;
    }

    /**
     * Passes the whole device as DEVICE_INFO, with INTENT_FROM_UPGRADE, so the settings page opens
     * for upgrading.
     */
    public final void gotoDeviceSettingForUpgrade(MdXmDevice device) {
        Intent it = new Intent(activity, DeviceSettingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("device_camera_id", device.getDevInfo().getmCameraId());
        bundle.putBoolean("INTENT_FROM_UPGRADE", true);
        bundle.putSerializable("DEVICE_INFO", device);
        it.putExtras(bundle);
        startActivity(it);
        ActivityTransitionHelper.applyTransition(getActivity());
    }

    /**
     * Off the camera Wi-Fi it logs out directly; on it, a reminder comes first and OK logs out.
     */
    public final void showWifiReminderDialog() {
        if (!isConnectedToApWifi()) {
            logout();
        } else {
            unbindDialog = activity.createPwDialog(R.string.reminder, R.string.do_not_connect_wifi_to_the_camera, null, null, new DialogOkListener() {
                @Override
                public void onClick() {
                    FragmentDeviceListV3.requestLogout(FragmentDeviceListV3.this);
                }
            }, null);
            unbindDialog.show();
        }
    }

    /**
     * A device without a schedule gets an empty one for its camera, with onlyGet 1 and no items.
     */
    public final void gotoDeviceSchedule(MdXmDevice device) {
        XmSchedule schedule = device.getDevInfo().getSchedule();
        if (schedule == null) {
            schedule = new XmSchedule();
            schedule.setCameraId(device.getDevInfo().getmCameraId());
            schedule.setOnlyGet(1);
            schedule.setItems(new ArrayList<>());
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("schedule", schedule);
        BizActivityUtil.startLowPowerSchedule(activity, bundle, new BaseActivity.ActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
            }
        });
    }

    /**
     * Created once and reused, and it cannot be cancelled. OK marks NeedReLogin, clears the
     * country, logs out of both services and leaves the screen. show is wrapped because showing a
     * dialog on a finished activity throws.
     */
    public final void showReLoginDialog() {
        DebugLogger.debug("showReLoginDialog the_mgr_connect_out_of_time isLocalLogin: " + isLocalLogin);
        if (isLocalLogin) {
            return;
        }

        if (reLoginDialog == null) {
            reLoginDialog = new PwInfoDialog(activity);
            reLoginDialog.setContentTextRes(R.string.the_mgr_connect_out_of_time);
            reLoginDialog.hideCancelButton();
            reLoginDialog.setOkTextRes(R.string.login_again, new DialogOkListener() {

                @Override
                public void onClick() {
                    getActivity().getSharedPreferences("SHAREDPERENCES_NAME", 0).edit()
                            .putBoolean("NeedReLogin", true).commit();
                    CountryPrefs.setCurrentCountry("");
                    FragmentDeviceListV3.getXmSystem(FragmentDeviceListV3.this).xmLogout();
                    FragmentDeviceListV3.getIotXmSystem(FragmentDeviceListV3.this).xmIotLogout();

                    FragmentDeviceListV3.getLogoutActivity(FragmentDeviceListV3.this).applyExitTransition();
                    FragmentDeviceListV3.getReloginActivity(FragmentDeviceListV3.this).showLoading();
                }
            });
            reLoginDialog.setCancelable(false);
        }
        if (!reLoginDialog.isShowing()) {
            try {
                reLoginDialog.show();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Passes the camera id under the key ID.
     */
    public final void gotoDevicePlay(MdXmDevice device) {
        Intent it = new Intent(getActivity(), V2DevicePlayActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("ID", device.getDevInfo().getmCameraId());
        it.putExtras(bundle);
        getActivity().startActivity(it);
        ActivityTransitionHelper.applyTransition(getActivity());
    }

    /**
     * A new dialog replaces one that exists but is no longer showing; a dialog still on screen is
     * left alone, so failures arriving together show one dialog. OK calls onLanSearchStarted on
     * the monitor.
     */
    public final void showRefreshFailedDialog() {
        if (isLocalLogin)
            return;
        DebugLogger.debug("FragmentDeviceListV3", "showRefreshFailedDialog refreshFailedDialog: " + refreshFailedDialog);

        if (refreshFailedDialog == null || !refreshFailedDialog.isShowing()) {
            DebugLogger.debug("FragmentDeviceListV3", "showRefreshFailedDialog: 3");
            refreshFailedDialog = new PwInfoDialog(activity);
            refreshFailedDialog.setContentTextRes(R.string.refresh_failed_try_again);
            refreshFailedDialog.hideCancelButton();
            refreshFailedDialog.setOkTextRes(R.string.confirm, new DialogOkListener() {
                @Override
                public void onClick() {
                    getDeviceStatusHelper(FragmentDeviceListV3.this).onLanSearchStarted();
                }
            });
            refreshFailedDialog.setCancelable(false);
            refreshFailedDialog.show();
        }
    }

    /**
     * Three fixed camera ids open the union picture page directly; all other cameras go through
     * GotoUnionActivity.
     */
    public final void gotoUnionPic(MdXmDevice device) {
        Intent it = null;
        if (device.getDevInfo().getmCameraId() == 533725 || device.getDevInfo().getmCameraId() == 535391 || device.getDevInfo().getmCameraId() == 535394) {
            it = new Intent(getActivity().getApplicationContext(), ShowUnionPicActivity.class);
            it.putExtra("FromID", GotoUnionActivity.class.getName());
        } else {
            it = new Intent(getActivity().getApplicationContext(), GotoUnionActivity.class);
        }

        it.putExtra("device_camera_id", device.getDevInfo().getmCameraId());
        startActivity(it);
        activity.applyEnterTransition();
    }

    public final void gotoCloudStorageEchoShow(int deviceCameraId) {
        Intent it = new Intent(getActivity(), ActivityCloudStoragePurchase.class);
        it.putExtra("device_camera_id", deviceCameraId);
        it.putExtra("echoshow", true);
        startActivity(it);
    }

    /**
     * Without an SDK identifier it goes straight to the echo-show purchase. Otherwise it shows the
     * platform user name with a copy button, which puts the name on the clipboard, and OK opens
     * the purchase page. The show call runs on the UI thread.
     */
    public final void showCopyAccountDialog(final int Id) {
        String AppTypePrefix = SdkConfig.getConfigString(getActivity(), "PW_CONFIG_SDK_IDENTIFIER_STRING");
        Logger2.info("FragmentDeviceListV3", "AppTypePrefix:" + AppTypePrefix);

        if (TextUtils.isEmpty(AppTypePrefix)) {
            gotoCloudStorageEchoShow(Id);
            return;
        } else {
            final String accountName = AppTypeUtil.toPlatformUsername(xmSystem.xmGetCurAccount().getmUsername());

            if (copyDialog == null) {
                copyDialog = new CopyTextDialog(getActivity(), accountName);
            }
            copyDialog.setTitleRes(R.string.dialog_title);
            copyDialog.setContentRes(R.string.if_you_are_binding_skills);
            copyDialog.setCopyText(accountName);

            copyDialog.setCopyListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClipboardManager clip = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    clip.setPrimaryClip(ClipData.newPlainText("Label", accountName));
                    ToastHelper.showLongResource(getActivity(), R.string.you_have_copied_the_account);
                }
            });
            copyDialog.setOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    FragmentDeviceListV3.openEchoShowPurchase(FragmentDeviceListV3.this, Id);
                    copyDialog.dismiss();
                }
            });
            copyDialog.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    copyDialog.dismiss();
                }
            });
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    copyDialog.show();
                }
            });
        }
    }

    /**
     * Sorts the adapter's list in place without notifying the adapter.
     */
    public final boolean sortDeviceList() {
        FragmentDeviceListV3.this.sortItems(deviceAdapter.getData());
        return true;
    }

    /**
     * Sets the camera's cloud offer style to 4 and saves that offer under the user id plus UUID,
     * then saves all offers keyed by UUID under the user id alone. Cameras the system no longer
     * knows are left out of the saved map.
     */
    public final void saveCloudResult(int cameraId) {
        if (cameraId != 0 && this.cloudResultMap != null && !this.cloudResultMap.isEmpty() && cloudResultMap.get(cameraId) != null) {
            XmCloudResult result = cloudResultMap.get(cameraId);
            FragmentDeviceListV3.this.cloudResultMap.get(cameraId).getCloud().setStyle(4);
            XmDevice xmDevice = xmSystem.xmFindDevice(cameraId);
            if (xmDevice != null) {
                String uuid = xmDevice.getmUuid();
                Gson gson = new Gson();
                if (StringUtils.isNotEmpty(uuid)) {
                    SharedPrefs.setString(ActivityStack.getInstance().getTopActivity(), "SP_KEY_QueryCloudInformation_Json" + XmSysManager.getInstance().xmGetCurAccount().getmUserId() + uuid, gson.toJson(result));
                }
            }

            Map<String, XmCloudResult> cacheMap = new HashMap<>();
            for (int id : FragmentDeviceListV3.this.cloudResultMap.keySet()) {
                DebugLogger.debug("FragmentDeviceListV3", "xmFindDevice: 112");
                if (xmSystem.xmFindDevice(id) != null) {
                    cacheMap.put(xmSystem.xmFindDevice(id).getmUuid(), FragmentDeviceListV3.this.cloudResultMap.get(id));
                }
            }
            Gson gson = new Gson();
            SharedPrefs.setString(ActivityStack.getInstance().getTopActivity(), "SP_KEY_QueryCloudInformation_Json" + XmSysManager.getInstance().xmGetCurAccount().getmUserId(), gson.toJson(cacheMap));
        }
    }

    /**
     * Wraps the device and texts in a DeviceEntry and sends message 101, with the dialog type in
     * arg1, to deviceHandler.
     */
    public final void sendDeviceMessage(MdXmDevice xmdDevice, int what, String title, String content) {
        DeviceEntry entry = new DeviceEntry();
        entry.device = xmdDevice;
        entry.title = title;
        entry.content = content;
        Message msg = deviceHandler.obtainMessage(MSG_DEVICE_LIST_REFRESH);
        msg.obj = entry;
        msg.arg1 = what;
        deviceHandler.sendMessage(msg);
    }

    /**
     * Copies the new state into the first list entry with the same camera id and keeps that entry
     * object; a device not in the list is ignored.
     */
    public final void updateCachedDevice(MdXmDevice device) {
        if (devices == null) {
            return;
        }
        for (MdXmDevice cached : devices) {
            if (cached.getDevInfo().getmCameraId() == device.getDevInfo().getmCameraId()) {
                cached.initWithDev(device);
                return;
            }
        }
    }

    /**
     * Update offer dialog: OK goes to ConfirmClickListener, and cancel marks the update part style
     * 4 without opening purchase.
     */
    public final void showCloudUpdateDialog(final int Id, XmCloudResult xmCloudResult) {
        showCloudInfoDialog(xmCloudResult.getUpdate(), new ConfirmClickListener(this, Id), new DialogCancelListener() {
            @Override
            public void onClick() {
                FragmentDeviceListV3.updateDeviceState(FragmentDeviceListV3.this, Id, true, false);
            }
        });
    }

    /**
     * Resets the card-change timer and starts it with the arguments 2000 and true; cardChangeTicks
     * is not cleared here.
     */
    public final void startRefreshTimer() {
        cardChangeTimer.reset();
        DebugLogger.debug("FragmentDeviceListV3", "XmTimer start 4: ");
        cardChangeTimer.start(2000L, true);
    }

    /**
     * Sets the pull-to-refresh handler; the spinner is stopped by delayed tasks, 1.5 s after a
     * pull in local login and 1 s otherwise.
     */
    public final void setPullRefreshListener() {

        DeviceListHelper.getRefreshLayout(viewHolder).setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {

            @Override
            public void onRefresh() {
                DebugLogger.debug("FragmentDeviceListV3", "onToDevSetting vRefreshLayout onRefresh: ");

                //下拉列表刷新，重新请求设备在线状态

                DebugLogger.debug("AAAAA V3DeviceListFragment->mDevicelistview->onRefresh");

                // In local login a pull refreshes the monitor only. Otherwise the pull count
                // grows. For example, pulls at 0 s and 4 s: the first finds count 1 and does a
                // soft refresh, and the second finds count 2 within 4000 < 10000 ms and forces a
                // full refresh, resetting the count to 0.
                if (FragmentDeviceListV3.isLocalLoginMode(FragmentDeviceListV3.this)) {
                    DebugLogger.debug("FragmentDeviceListV3", "onToDevSetting onRefresh startSearchDevInLan 4: ");
                    getDeviceStatusHelper(FragmentDeviceListV3.this).refresh();

                    getMainHandler(FragmentDeviceListV3.this).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DeviceListHelper.getRefreshLayout(viewHolder).setRefreshing(false);
                        }
                    }, 1500);
                } else {
                    if (getDeviceStatusHelper(FragmentDeviceListV3.this) != null) {
                        long currentTimeMillis = System.currentTimeMillis();
                        DebugLogger.debug("onRefresh currentTime: " + currentTimeMillis);
                        DebugLogger.debug("onRefresh lastRefreshByABSTime: " + FragmentDeviceListV3.getLastRefreshTime(FragmentDeviceListV3.this));

                        FragmentDeviceListV3.incrementLastSyncTime(FragmentDeviceListV3.this);
                        DebugLogger.debug("onRefresh continuousRefreshCount: " + FragmentDeviceListV3.getLastSyncTime(FragmentDeviceListV3.this));

                        // repeated pulls within 10 seconds force a full refresh
                        if ((currentTimeMillis - FragmentDeviceListV3.getLastRefreshTime(FragmentDeviceListV3.this)) < 10000 && FragmentDeviceListV3.getLastSyncTime(FragmentDeviceListV3.this) > 1) {
                            FragmentDeviceListV3.isRefreshing = true;
                            DebugLogger.debug("onRefresh forceRefresh");
                            FragmentDeviceListV3.setLastRefreshTime(FragmentDeviceListV3.this, System.currentTimeMillis());
                            FragmentDeviceListV3.setLastSyncTime(FragmentDeviceListV3.this, 0L);
                            getDeviceStatusHelper(FragmentDeviceListV3.this).refresh();
                        } else {
                            DebugLogger.debug("onRefresh not ForceRefresh");
                            FragmentDeviceListV3.setLastSyncTime(FragmentDeviceListV3.this, 1);
                            getDeviceStatusHelper(FragmentDeviceListV3.this).softRefresh();
                        }
                        // The last-pull time is set to this pull's start in both branches.
                        FragmentDeviceListV3.setLastRefreshTime(FragmentDeviceListV3.this, currentTimeMillis);

                        // Each pull also rebuilds the rows, refreshes 4G data at most every 5 s,
                        // and refreshes the cloud order states.
                        FragmentDeviceListV3.updateRefreshState(FragmentDeviceListV3.this);
                        FragmentDeviceListV3.fetchDeviceList(FragmentDeviceListV3.this);
                        FragmentDeviceListV3.startGetLowPowerDevice(FragmentDeviceListV3.this);
                    }

                    if (!isLocalLoginMode(FragmentDeviceListV3.this)) {
                        getMainHandler(FragmentDeviceListV3.this).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                DeviceListHelper.getRefreshLayout(viewHolder).setRefreshing(false);
                                DebugLogger.debug("startGetLowPowerDevice: 2");

                            }
                        }, 1000);
                    }
                }
            }

            @Override
            public void onPullDistanceChanged(int distance) {

            }

            @Override
            public void onPullStateChanged(boolean isPulling) {

            }
        });
    }

    // 设备list排序
    public final void sortItems(List<MultiItemEntity> deviceLs) {
        Collections.sort(deviceLs, new DeviceItemComparator());
    }

    /**
     * True as soon as one device is online; an empty list gives false.
     */
    public final boolean hasOnlineDevice(List<MdXmDevice> deviceList) {
        for (MdXmDevice dev : deviceList) {
            if (dev.isOnline()) {
                return true;
            }
        }
        return false;
    }
    /** sp取值为true代表显示过理, 默认为false*/
    private static final String sp_key_device_guide = "sp_key_device_guide";
    private static final String TAG = "FragmentDeviceListV3";
    /**
     * In AP mode the list uses the AP empty view with its rebind and guide links, and the share
     * guide is never shown.
     */
    public boolean apMode;
    /**
     * Camera id mapped to 0 for online owned devices, rebuilt by checkDevicesBuyCloudToday.
     */
    public Map<Integer, Integer> cameraIdMap;
    /**
     * Set when a search starts and on the start callback's success; cleared on its error or when a
     * device is found.
     */
    public boolean isSearchingLan = false;


    /**
     * Off the camera Wi-Fi it only redisplays the devices. On it, it marks the search running and
     * starts it, and results arrive through lanSearchDevListener.
     */
    public final void startSearchDevInLan() {
        DebugLogger.debug("FragmentDeviceListV3", "onToDevSetting startSearchDevInLan: ");
        Logger2.logWithTag(TAG, "===startSearchDevInLan===");
        if(!isConnectedToApWifi()){
            Logger2.logWithTag(TAG, "===startSearchDevInLan=== err2");
            DebugLogger.debug("FragmentDeviceListV3","onToDevSetting showLocalCacheDevices 2: ");
            refreshDeviceList();
            return;
        }
        isSearchingLan = true;
        DebugLogger.debug("FragmentDeviceListV3", "onToDevSetting xmBeginSearchDevInLan 1: ");
        binderManager.xmBeginSearchDevInLan(getActivity(), new OnXmSimpleListener(){
            @Override
            public void onSuc() {
                Logger2.logWithTag(TAG, "===startSearchDevInLan=== onSuc");

                FragmentDeviceListV3.setLanSearchResult(FragmentDeviceListV3.this, true);
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                Logger2.logWithTag(TAG,"===startSearchDevInLan=== XmErrInfo:" + xmErrInfo.errCode);
                FragmentDeviceListV3.setLanSearchResult(FragmentDeviceListV3.this, false);
                DebugLogger.debug("FragmentDeviceListV3","onToDevSetting showLocalCacheDevices 3: ");
            }
        });
    }
    /** 判断是否有设备升级力度，且该设备版本有未被忽略的版本信息*/
    public final boolean hasLocalUpgradeNotIgnored(MdXmDevice xmDevice) {
        int id = xmDevice.getDevInfo().getmCameraId();
        String version = xmDevice.getmHaveVersion();
        // The ignored version defaults to an empty string, so a device with a version that was
        // never ignored always counts as upgradeable.
        String lastIgnoredVersion = activity.getStringPref("ignore_upgrade_version_" + id, "");
        DebugLogger.log("checkHaveDeviceUpgradeFromLocal() dev:" + id + ",HaveVersion:" + version + ",lastIgnoreVersion:" + lastIgnoredVersion);
        //没有版本信息
        if (version == null) {
            return false;
        }
        //已被忽略
        return !version.equals(lastIgnoredVersion);
    }

    /**
     * 引导用户使用分享功能
     */
    public final void initGuide() {
        // The guard order is AP mode, the feature switch, an empty list, a missing adapter, the
        // flag already set in memory, and then the stored preference.
        if(apMode){
            return;
        }
        if (!MarketUtils.isFeatureFEnabled()){
            return;
        }
        if(devices == null || devices.size() <= 0){
            return;
        }
        if(deviceAdapter == null){
            return;
        }
        if(deviceGuideShown){
            return;
        }
        /** 检测有没有引导过*/
        deviceGuideShown = activity.getBoolPref(sp_key_device_guide, false);
        if(deviceGuideShown){
            return;
        }
        View itemView = null;
        /** 找到一个可用itemView, 否则为null*/
        for(int i=0; i<devices.size(); i++){
            // Picks the first device with share permission whose row root view has been laid out
            // with a non-zero size and is not a base-station device. The loop resets itemView when
            // a device fails, so null afterwards means no device qualified.
            MdXmDevice xmDevice = devices.get(i);
            int mCameraId = xmDevice.getDevInfo().getmCameraId();
            if(system.xmCheckPermisson(XmPermissonAction.Ctrl_Share,mCameraId)){
                itemView = deviceAdapter.getViewByPosition(i, R.id.dev_display_root);
                if(itemView != null && itemView.getMeasuredWidth() > 0 && itemView.getMeasuredHeight() > 0){
                    if(!xmDevice.getDevInfo().isBaseStationDevice()) {
                        //排除2合1底座
                        break;
                    }
                }
            }
            itemView = null;
        }
        if(itemView == null){
            return;
        }
        if(deviceGuideShown){
            return;
        }
        if(devices == null || devices.size() == 0){
            return;
        }
        if(!hasOnlineDevice(devices)){
            return;
        }
        ImageView vShare = itemView.findViewById(R.id.dev_share);
        if(vShare == null)
            return;

        // The share icon's bounds relative to the list must lie strictly inside it. An icon
        // touching the top or left edge, of zero size, or reaching past the list skips the guide.
        Rect locationShare = new HighLightHelper(getActivity()).getLocationInParent(DeviceListHelper.getListView(viewHolder), vShare);
        int listW = DeviceListHelper.getListView(viewHolder).getMeasuredWidth();
        int listH = DeviceListHelper.getListView(viewHolder).getMeasuredHeight();
        Logger2.logWithTag("initGuide","iv location="+locationShare+",listW="+listW+",listH="+listH);
        //排除特殊分辨率下的view位置不恰当的情况
        if(locationShare.top <= 0 || locationShare.left <= 0 || locationShare.top == locationShare.bottom
                || locationShare.left == locationShare.right || locationShare.right > listW || locationShare.bottom > listH){
            Logger2.logWithTag("initGuide","iv location invalid.");
            return;
        }
        try {
            HighLight highLight = activity.getHighLight();
            highLight.prepare();
            highLight.configure();
            highLight.anchor(activity.findViewById(R.id.main_root_container));
            highLight.intercept(true);
            highLight.setClickCallback(new HighLight.ClickCallback() {
                @Override
                public void onClick() {
                    deviceGuideShown = true;
                    //安装高亮成功则本次运行无需显示,不管点击知道引导还是点击灰色不再显示引导
                    FragmentDeviceListV3.getGuidePrefActivity(FragmentDeviceListV3.this).putBooleanPref(sp_key_device_guide, true);
                }
            });
            // In the upper half the up layout uses bottomMargin = real screen height - y - half
            // the icon height; for example 2000 - 300 - 40 = 1660. In the lower half the down
            // layout uses topMargin = y + icon height.
            if(locationShare.top < listH/2) {
                highLight.addHighLight(vShare, R.layout.highlight_listshare_guide_up, new HighLight.PositionCallback() {
                    @Override
                    public void onPosition(float x, float y, RectF bound, HighLight.TipMargin info) {
                        info.leftMargin = x;
                        float statusHeight = ScreenUtils.getRealHeight(FragmentDeviceListV3.getGuideHeightActivity(FragmentDeviceListV3.this));
                        float statusHeight2 = y;
                        info.bottomMargin = statusHeight - statusHeight2 - bound.height()/2;
                        Logger2.logWithTag(TAG,"getScreenInfo height:"+ScreenUtils.getScreenInfo(FragmentDeviceListV3.getScreenInfoLogActivity(FragmentDeviceListV3.this)).height);
                        DebugLogger.info("PwLog: ",TAG+"getScreenInfo height:"+ScreenUtils.getScreenInfo(FragmentDeviceListV3.getScreenInfoPwLogActivity(FragmentDeviceListV3.this)).height);
                        Logger2.logWithTag(TAG,"getRealHight height:"+ScreenUtils.getRealHeight(FragmentDeviceListV3.getRealHeightLogActivity(FragmentDeviceListV3.this)));
                        DebugLogger.info("PwLog: ",TAG+"getRealHight height:"+ScreenUtils.getRealHeight(FragmentDeviceListV3.getRealHeightPwLogActivity(FragmentDeviceListV3.this)));
                    }
                });
            }else{
                highLight.addHighLight(vShare, R.layout.highlight_listshare_guide_down, new HighLight.PositionCallback() {
                    @Override
                    public void onPosition(float x, float y, RectF bound, HighLight.TipMargin info) {
                        info.leftMargin = x;
                        info.topMargin = y + bound.height();
                    }
                });
            }
            highLight.show();
        } catch (StackOverflowError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 保存请求和请完成的时间  格式为("SP_KEY_QueryCloudInformation_Json" + AccountId >> mapJson, SP_KEY_LAST_SHOW_DIALOG_TIME-accountId >> parseLong)*/
    public final void saveCloudInformation(XmCloudInformation xmCloudInformation) {
        // A forced offer (priority 1) is set to 0 once shown, so getForcePopCameraId does not
        // force it again while this object stays in cloudResultMap.
        if (xmCloudInformation.getPriority() == 1) {
            xmCloudInformation.setPriority(0);
        }
        Map<String, XmCloudResult> cloudResultMap1 = new HashMap<>();
        for (Integer cameraId : cloudResultMap.keySet()) {
            int id = cameraId;
            DebugLogger.debug(TAG, "xmFindDevice: 112");
            if (system.xmFindDevice(id) != null) {
                cloudResultMap1.put(system.xmFindDevice(id).getmUuid(), cloudResultMap.get(cameraId));
            }
        }
        Gson gson = new Gson();
        SharedPrefs.setString(ActivityStack.getInstance().getTopActivity(), "SP_KEY_QueryCloudInformation_Json"
                + XmSysManager.getInstance().xmGetCurAccount().getmUserId(), gson.toJson(cloudResultMap1));
        // Stamps the last-dialog time that the interval check in showCloudAndValueAddDialog reads.
        SharedPrefs.setLong(ActivityStack.getInstance().getTopActivity().getApplicationContext(),
                String.format(Locale.getDefault(), "SP_KEY_LAST_SHOW_DIALOG_TIME-%d", account.getmUserId()), System.currentTimeMillis());
    }
    /**
     * 初始化设备列表视图
     * */
    public void initDeviceAdapter(){
        // On the first call deviceAdapter is still null, so buildViewDataList has no earlier rows
        // to copy lamp modes from.
        List<MultiItemEntity> viewDataList = buildViewDataList(devices);
        deviceAdapter = new AdapterDeviceList(activity, apMode, new ArrayList<MultiItemEntity>(viewDataList), connectionListener);
        AdapterBinder.bind(activity, DeviceListHelper.getListView(viewHolder), deviceAdapter);
        // AP mode gets the AP empty view with an underlined guide link. Other modes inflate the
        // ad-capable empty view and keep its holder for setEmptyH5Ad.
        if(apMode){
            deviceAdapter.setEmptyView(R.layout.layout_item_device_empty_ap);
            TextView guideText = deviceAdapter.getEmptyView().findViewById(R.id.tv_goto_apset_guid);
            Paint paint = guideText.getPaint();
            paint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
            paint.setAntiAlias(true); /** 去锯齿*/

            //Rebind btn
            deviceAdapter.getEmptyView().findViewById(R.id.btn_rebind).setOnClickListener(new ClickListener(){
                @Override
                public void onThrottleClick(View view) {
                    Logger2.log("[FragmentDeviceListV3]onThrottleClick btn_rebind.");
                    SettingsIntentUtil.openWifiSettingsFromFragment(FragmentDeviceListV3.getHostFragment(FragmentDeviceListV3.this));
                    FragmentDeviceListV3.getRebindActivity(FragmentDeviceListV3.this).applyEnterTransition();
                }
            });

            deviceAdapter.getEmptyView().findViewById(R.id.tv_goto_apset_guid).setOnClickListener(new ClickListener(){
                @Override
                public void onThrottleClick(View view) {
                    Logger2.log("[FragmentDeviceListV3]onThrottleClick tv_goto_apset_guid.");
                    FragmentDeviceListV3.reloadDevices(FragmentDeviceListV3.this);
                }
            });

        }else{
            int adLayoutRes = R.layout.layout_item_device_empty;
            View emptyView1 = LayoutInflater.from(activity)
                    .inflate(adLayoutRes, DeviceListHelper.getListView(viewHolder), false);
            deviceAdapter.setEmptyView(emptyView1);
            emptyViewHolder = new AdViewHolder(emptyView1);
        }
        DebugLogger.log("mAdapterDeviceList.notifyDataSetChanged() 3");
        deviceAdapter.notifyDataSetChanged();
        // Two seconds after setup the cloud-order check runs; filterDevicesAndQueryCloud returns
        // at once when the adapter has no rows.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                FragmentDeviceListV3.loadDevices(FragmentDeviceListV3.this);
            }
        }, 2000);
    }
    /**
     * Syncs the LAN camera's clock through its IP, then plays. On error it retries at once with
     * retry + 1 while retry is below 5, so starting at 0 there are at most six attempts before
     * loading is dismissed.
     */
    public final void syncLanIpcTimeAndPlay(final MdXmDevice dev, final int retry){
        system.xmGetInfoManager(dev.getDevInfo().getmCameraId())
                .xmSyncLanIPCTime(dev.getDevInfo().getmIpcIp(), new OnXmSimpleListener() {
            public void onSuc() {
                FragmentDeviceListV3.getSyncSuccessActivity(FragmentDeviceListV3.this).dismissLoading();
                DebugLogger.log("playDevice success on xmSyncLanIPCTime");
                FragmentDeviceListV3.startPlayDevice(FragmentDeviceListV3.this, dev);

            }

            public void onErr(XmErrInfo xmErrInfo){
                DebugLogger.log("playDevice onErr xmSyncLanIPCTime: "+xmErrInfo.toString());
                if(retry < 5){
                    FragmentDeviceListV3.retrySyncLanIpcTime(FragmentDeviceListV3.this, dev, retry + 1);
                }else{
                    FragmentDeviceListV3.getSyncRetryEndActivity(FragmentDeviceListV3.this).dismissLoading();
                }
            }
        });
    }

    /**
     * ap模式检查wifi连接.
     */
    public final boolean isConnectedToApWifi() {
        DebugLogger.log("[FragmentDeviceListV3]checkIsConApWifi() called, stack=[" + Logger2.stackTrace() + "].");
        // True only when the SSID starts with the fixed prefix checked below; an empty or null
        // SSID gives false.
        String ssid = netUtil.getSsid();
        DebugLogger.log("[FragmentDeviceListV3]checkIsConApWifi() ssid=[" + ssid + "].");
        if(TextUtils.isEmpty(ssid)){
            return false;
        }else if(ssid.startsWith("IPC365")){
            return true;
        }
        return false;
    }

    /**
     * mMonitor更新后，初始化界面并立即刷新.
     */
    public void initMonitor(){
        DebugLogger.debug(TAG, "initMonitor currentTimeMillis: " + System.currentTimeMillis());
        // With a monitor already held it only rebuilds the adapter. Otherwise it takes the
        // registered monitor, refreshes it, observes it and loads its device list; with no
        // registered monitor it still builds an empty adapter.
        if(deviceManager != null){
            initDeviceAdapter();
            return;
        }
        deviceManager = (DeviceManager2) MonitorRegistry.get("TAG_DEV_MONITOR");
        if(deviceManager != null){
            deviceManager.refresh();
        }
        DebugLogger.log("initMonitor mMonitor: " + deviceManager);
        if(deviceManager == null){
            initDeviceAdapter();
        } else {
            deviceManager.addObserver(devStateObserver);
            DebugLogger.debug(TAG, "initMonitor getMonitorDevs 1: ");
            devices = deviceManager.getDeviceList();
            DebugLogger.log("XmDeviceMonitor initMonitor getMonitorDevs mDevs: " + devices);
            initDeviceAdapter();
            if (devices != null) {
                DebugLogger.log("XmDeviceMonitor initMonitor getMonitorDevs mDevs.size(): " + devices.size());
                checkDevicesBuyCloudToday();
                refreshLedCtrlMode();
                DebugLogger.log("filterRefreshCloudAndValueAddedDevices 1");
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FragmentDeviceListV3.updateDeviceList(FragmentDeviceListV3.this);
                    }
                },1500);
            }

            // Waits up to 60 s, in 1 s steps, for devices to be set, then runs FwParamsTask for
            // each device's camera.
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    long startTime = System.currentTimeMillis();
                    while (FragmentDeviceListV3.getDeviceList(FragmentDeviceListV3.this) == null) {
                        if (System.currentTimeMillis() - startTime >= 60000) {
                            break;
                        }
                        try {
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (FragmentDeviceListV3.getDeviceList(FragmentDeviceListV3.this) != null) {
                        for (MdXmDevice device : (List<MdXmDevice>) FragmentDeviceListV3.getDeviceList(FragmentDeviceListV3.this)) {
                            int id = device.getDevInfo().getmCameraId();
                            FragmentDeviceListV3.refreshDeviceAt(FragmentDeviceListV3.this, id);
                        }
                    }
                }
            });
        }

        // Outside AP mode, message 103 starts a LAN search right away.
        if(!apMode){
            handler.sendEmptyMessage(103);
        }
    }
    /**
     * Connects the system to the server of this device's camera.
     */
    public final void relocateDevice(MdXmDevice dev) {
        activity.showLoading();
        Logger2.log("sysRelocate, device server code: " + dev.getDevInfo().getmServerCode());
        // Loading is dismissed here when the connect call returns false. After a true return, the
        // error or success callback dismisses it.
        boolean suc = system.xmConnectToDevServer(dev.getDevInfo().getmCameraId(), new OnXmSimpleListener() {
            public void onErr(XmErrInfo err) {
                activity.dismissLoading();
                FragmentDeviceListV3.getRelocateErrorActivity(FragmentDeviceListV3.this).handleRequestError(err.errId, err.errCode);
            }

            public void onSuc() {
                activity.dismissLoading();
            }
        });
        Logger2.logWithTag("qiehuanfuwuqi", "reconnect:" + suc);
        if (!suc) {
            activity.dismissLoading();
        }
    }

    /** The outcome of the notification permission check and the reason for it. */
    public interface ResultCallback<T, M> {
        void onResult(T result, M message);
    }

    /**
     * Reports true only when the user confirms on Android 13 or later and the runtime request is
     * made; every other outcome, including notifications already enabled, reports false. A stored
     * request time blocks the dialog until notifications are enabled, which clears it.
     * onActivityCreated asks for the phone-state permission next after false.
     */
    public final void checkNotificationPermission(@Nullable ValueCallback<Boolean> callback) {
        ResultCallback<Boolean, String> resultCallback = new ResultCallback<Boolean, String>() {
            @Override
            public void onResult(Boolean aBoolean, String s) {
                DebugLogger.log("[FragmentDeviceListV3][Push]checkNotificationPermission finished. msg=[" + s + "].");
                if (callback != null) {
                    callback.onResult(aBoolean);
                }
            }
        };
        Application app = activity.getApplication();
        boolean isNotificationPermissionGranted;
        if (VersionUtil.isAndroid13OrAbove()) {
            isNotificationPermissionGranted = ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
        } else {
            isNotificationPermissionGranted = NotificationManagerCompat.from(activity).areNotificationsEnabled();
        }
        if (isNotificationPermissionGranted) {
            // reset last notification request time
            resetNotificationPermissionRequest(app);
            resultCallback.onResult(false, "notification enabled");
            return;
        }
        // check notification permission request time
        long checkVersionTimeMillis = getNotificationRequestTime(app);
        if (checkVersionTimeMillis > 0) {
            String checkVersionTime = DateFormatter.format(checkVersionTimeMillis);
            resultCallback.onResult(false, "notification disabled, last request time=["+ checkVersionTime +"]");
            return;
        }
        // check show dialog
        synchronized (lock) {
            // The time is read again under lock and stored before the dialog shows, so of two
            // racing callers only one gets past this point.
            long checkVersionTimeMillis2 = getNotificationRequestTime(app);
            if (checkVersionTimeMillis2 > 0) {
                String checkVersionTime = DateFormatter.format(checkVersionTimeMillis2);
                resultCallback.onResult(false, "notification disabled, last request time=["+ checkVersionTime +"]");
                return;
            }
            saveNotificationPermissionTime(app, System.currentTimeMillis());
        }
        // show dialog
        PwInfoDialog infoDialog = new PwInfoDialog(activity);
        infoDialog.setContentTextRes(R.string.notification_permission_content);
        infoDialog.setOkTextRes(R.string.goto_set, new DialogOkListener(){
            @Override
            public void onClick() {
                if (VersionUtil.isAndroid13OrAbove()) {
                    if (FragmentDeviceListV3.getPermissionPopupHelper(FragmentDeviceListV3.this) == null) {
                        FragmentDeviceListV3.setPermissionPopupHelper(FragmentDeviceListV3.this, new PermissionPopupHelper());
                    }
                    FragmentDeviceListV3.getPermissionPopupHelper(FragmentDeviceListV3.this).showPopupAtView(FragmentDeviceListV3.getPermissionPopupActivity(FragmentDeviceListV3.this),
                            DeviceListHelper.getRootView(viewHolder),
                            "Notification");
                    // Request code 273 is answered in onRequestPermissionsResult, which closes the
                    // popup and then asks for READ_PHONE_STATE.
                    requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 273);
                    resultCallback.onResult(true, "dialog confirm click, request permission");
                } else {
                    SettingsIntentUtil.openAppNotificationSettings(FragmentDeviceListV3.getNotificationSettingsActivity(FragmentDeviceListV3.this));
                    resultCallback.onResult(false, "dialog confirm click, goto notification setting");
                }
            }
        });
        infoDialog.setCancelTextRes(R.string.cancel, new DialogCancelListener(){
            @Override
            public void onClick() {
                resultCallback.onResult(false, "dialog cancel click");
            }
        });
        infoDialog.show();
    }

    /**
     * Dismisses the phone-state popup and drops the helper, so the next request creates a fresh
     * one.
     */
    public final void closeAdPermissionHelper(){
        if(adPermissionHelper != null){
            DebugLogger.log("[FragmentDeviceListV3]closeAdPermissionHelper() call dismiss.");
            adPermissionHelper.dismissPopup();
            adPermissionHelper = null;
        }
    }

    /** 设备列表转为列表项, 有设备时在首位插入广告项*/
    public final ArrayList<MultiItemEntity> buildViewDataList(List<MdXmDevice> deviceList) {
        // A null or empty list gives no rows, and so no ad row either.
        if (deviceList == null || deviceList.isEmpty()) {
            LogUtil.i("[FragmentDeviceListV3]initViewDataList, deviceList is Empty!");
            return new ArrayList<>();
        }
        String deviceListJson = GsonUtils.toJson(deviceList);
        LogUtil.i("[FragmentDeviceListV3]initViewDataList before device size=[" + deviceList.size() + "], list=[" + deviceListJson + "].");

        ArrayList<MultiItemEntity> content = new ArrayList<>();
        for (int i = 0, len = deviceList.size(); i < len; i++) {
            MdXmDevice mdXmDevice = deviceList.get(i);
            // Low-power devices get no row in this list.
            if (mdXmDevice.getDevInfo().isLowPowerDevice()) {
                continue;
            }

            DeviceFourGItem item = new DeviceFourGItem(mdXmDevice);
            // The lamp mode read from the camera stays with its row when the list is rebuilt.
            DeviceFourGItem shown = deviceAdapter == null ? null : deviceAdapter.getDeviceItem(mdXmDevice.getDevInfo().getmCameraId());
            if (shown != null) {
                item.cachedCameraId = shown.cachedCameraId;
            }
            XmPreloadingActivation preloadingActivation = preloadingActivations.get(mdXmDevice.getDevInfo().getmCameraId());
            if (preloadingActivation != null) {
                item.setPreloadingActivation(preloadingActivation);
            }
            content.add(item);
        }
        // The device rows are sorted before the ad row is added, so the comparator never has to
        // place it. The position 1 ad goes first only when at least one device row exists.
        Collections.sort(content, new DeviceItemComparator());

        ArrayList<MultiItemEntity> result = new ArrayList<>();
        if (!content.isEmpty()) {
            H5AdConfig adConfig = viewModel.getAdConfig("1");
            H5AdInfo h5AdInfo = H5AdConfig.findH5AdInfo(adConfig);
            if (adConfig != null && h5AdInfo != null) {
                result.add(0, adConfig);

                LogUtil.i("[FragmentDeviceListV3]initViewDataList insert item=[" + h5AdInfo + "].");
            }
        }
        result.addAll(content);
        LogUtil.i("[FragmentDeviceListV3]initViewDataList end, device size=[" + content.size() + "], view size=[" + result.size() + "].");
        return result;
    }

    /**
     * Request code of the device cloud page, used by gotoDevCloud and requestCloudInfo.
     */
    private static final int ONTOWIFI = 102;
    /**
     * Request code 104; its result refreshes the lamp modes.
     */
    private static final int REQUEST_LED_CTRL_MODE = 104;
    /**
     * Request code 105 from device settings: result 1 unbinds the returned camera, and 1002
     * redisplays the list in local login.
     */
    private static final int REQUEST_DELETE_DEVICE = 105;
    /**
     * Sent as a message from onCreate when the view model is not initialized; the handler treats
     * 107 as the re-login dialog.
     */
    private static final int JUMP_TO_LOGIN_ACTIVITY = 107;
    /**
     * Popup shown while the notification request is open; closeNotificationPermissionHelper
     * dismisses and clears it.
     */
    public PermissionPopupHelper notificationPermissionHelper = null;// 购买引导的设备cameraId
    /**
     * Camera refreshed when request code 100 returns; 0 means nothing is pending.
     */
    public int pendingOrderCameraId;
    public InterstitialAdDelegate interstitialAdDelegate;
    public PwInfoDialog cloudDialog;

    /**
     * Runs after onViewCreated. It needs an account, creates netUtil, wires pull to refresh,
     * starts the monitor and, in local login, a LAN search. Cloud logins get delayed refreshes at
     * 200 ms and 3 s, then the notification and phone-state permission chain. The server tip popup
     * and the ad observer are set up last.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger2.info(TAG, "life: ===onActivityCreated===");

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

        initMonitor();

        if (isLocalLogin) {
            DebugLogger.debug(TAG, "onToDevSetting onActivityCreated startSearchDevInLan 1: ");
            // 搜索列表
            startSearchDevInLan();
        }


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
            checkNotificationPermission(new ValueCallback<Boolean>() {
                @Override
                public void onCallback(Boolean request) {
                    DebugLogger.log("[FragmentDeviceListV3]checkNotificationEnabled.onCallback() request=["
                            + request + "].");
                    if (request == null || !request) {
                        if (TextUtils.equals("othermarket", "othermarket")) {
                            Looper mainLooper = Looper.getMainLooper();
                            MessageQueue queue = mainLooper.getQueue();
                            // The phone-state request waits for an idle main queue, and returning
                            // false removes the idle handler after one run.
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
        initServerTipPopup();

        observeH5AdConfig(getViewLifecycleOwner());
    }

    /**
     * 100 and 101 refresh cloud states for the pending or purchase camera, and 101 refreshes only
     * the returned camera when one is given. 102 refreshes all cameras, 104 refreshes lamp modes,
     * 105 unbinds on result 1 or redisplays on 1002 in local login, and 107 adds a device on
     * RESULT_OK.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        DebugLogger.debug(TAG, "onActivityResult requestCode: " + requestCode + ", resultCode" + resultCode);
        int returnCameraId = 0;
        // KEY_RETURN_CAMERAID defaults to 0, which request 101 treats as refreshing every camera.
        if (data != null) {
            returnCameraId = data.getIntExtra("KEY_RETURN_CAMERAID", 0);
        }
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

    /**
     * Without an initialized view model it sends 107 and stops, leaving isLocalLogin false and
     * presenter unset.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.info(TAG, "life: ===onCreate===");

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
        presenter = DevicePresenterFactory.create(this.getContext(), regionCode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger2.info(TAG, "life: ===onCreateView===");
        return inflater.inflate(R.layout.fragment_devicelist_v3, container, false);
    }

    /**
     * Ads are destroyed before super.onDestroy. After it, the listeners, both timers, the monitor
     * observer, the scroll listener, the buy-cloud checks and the LAN listener are removed.
     */
    @Override
    public void onDestroy() {

        destroyAllAd();

        super.onDestroy();
        Logger2.info(TAG, "life: ===onDestroy===");
        unregisterListeners();

        if (xmTimer != null) {
            xmTimer.cancel();
        }

        if (cardChangeTimer != null) {
            cardChangeTimer.cancel();
        }

        if (deviceManager != null) {
            deviceManager.deleteObserver(devStateObserver);
        }
        // The null checks cover the early return in onViewCreated, which leaves these views and
        // listeners unset.
        if (viewHolder != null && DeviceListHelper.getDeviceList(viewHolder) != null && scrollListener != null) {
            DeviceListHelper.getDeviceList(viewHolder).getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        }

        if (cameraIdList != null) {
            for (Integer cameraId : cameraIdList) {
                system.xmGetInfoManager(cameraId).stopCheckIsBuyCloudToday();
            }
        }

        if (binderManager != null && lanSearchDevListener != null) {
            binderManager.xmRemoveLanSearchListener(lanSearchDevListener);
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

    /**
     * 273 is the notification request: its popup closes and the phone-state request follows. 274
     * is the phone-state request, and only its popup closes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        DebugLogger.log("[FragmentDeviceListV3]onRequestPermissionsResult() "
                + "requestCode=[0x" + Integer.toHexString(requestCode) + "], "
                + "permissions=[" + Arrays.toString(permissions) + "], "
                + "grantResults=[" + Arrays.toString(grantResults) + "]");

        if (requestCode == 273) {
            closeNotificationPermissionHelper();
            requestAdPermissions(getActivity());
            return;
        }

        if (requestCode == 274) {
            closeAdPermissionHelper();
        }
    }

    /**
     * A camera id stored by the cloud guide is refreshed once and then removed, so returning from
     * the guide updates that row.
     */
    @Override
    public void onResume() {
        Logger2.log("[FragmentDeviceListV3][Lifecycle]onResume() call.");
        if (isLocalLogin) {
            DebugLogger.log("[FragmentDeviceListV3]onResume() checkIsConApWifi=["
                    + isConnectedToApWifi() + "] inLocalLogin.");
        }

        if (nativeAdDelegate != null) {
            nativeAdDelegate.onResume();
        }

        super.onResume();

        final int cameraId = CloudGuidePrefs.getRefreshCameraId();
        if (cameraId != 0) {
            refreshCloudStateSingle(cameraId);
            CloudGuidePrefs.removeRefreshCameraId();
        }
    }

    /**
     * The offer dialog is tried on each start unless one of the two offer dialogs is already
     * showing.
     */
    @Override
    public void onStart() {
        super.onStart();
        Logger2.log("[FragmentDeviceListV3][Lifecycle]onStart()."
                + " cloudDialog " + (cloudDialog == null ? "null" : "not null") + ".");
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

    /**
     * Binds the views, sets the title and the add and quit visibility by account, then registers
     * the receivers, the scroll listener (only until the guide was shown) and the LAN search
     * listener.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger2.info(TAG, "life: ===onViewCreated===");

        account = system.xmGetCurAccount();
        if (account == null) {
            activity.finish();
            return;
        }

        viewHolder = new DeviceListHelper(view);
        activity.attachFragment(this);
        if (account.isDemo()) {
            DeviceListHelper.getTitleText(viewHolder).setText(R.string.demo_camera);
        } else {
            DeviceListHelper.getTitleText(viewHolder).setText(R.string.my_camera);
        }
        DeviceListHelper.getAddLayout(viewHolder).setVisibility(View.VISIBLE);

        if (isLocalLogin) {
            DeviceListHelper.getQuitText(viewHolder).setVisibility(View.VISIBLE);
            DeviceListHelper.getAddButton(viewHolder).setVisibility(View.GONE);
        } else {
            DeviceListHelper.getQuitText(viewHolder).setVisibility(View.GONE);
            DeviceListHelper.getAddButton(viewHolder).setVisibility(View.VISIBLE);
        }
        // The add button's word goes with its picture.
        view.findViewById(R.id.v2_tv_addword).setVisibility(DeviceListHelper.getAddButton(viewHolder).getVisibility());

        bindViewListeners();
        registerNetworkListeners();
        scrollListener = new ScrollChangeListener(); // 注册设备列表滑动监听
        // 设备引导 把引导界面显示在设备列表上
        if (!activity.getBoolPref("sp_key_device_guide", false)) {
            DeviceListHelper.getDeviceList(viewHolder).getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        }

        // 局域网设备搜索回调
        binderManager = system.xmGetExtraBinderManager();
        binderManager.xmAddLanSearchListener(lanSearchDevListener);
    }

    /**
     * Ads and custom ad info are requested once the UI is idle, after setup is done.
     */
    @Override
    public void onIdle() {
        super.onIdle();
        LogUtil.i("[FragmentDeviceListV3]onAfterUIInit() called.");
        loadNativeAd();
        loadInterstitialAd();
        viewModel.requestCustomAdInfo();
    }

    /**
     * Copies the alarm state to the first entry with the same camera id.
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
     * When checkCloudSupport answers 302, the camera's record location is set to mode 3; any other
     * answer, or an error, changes nothing.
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
     * Both presenter outcomes dismiss loading and open settings in upgrade mode. The codes 100 and
     * 101, with the uuid and url, go to handleUpgradeResult, which passes only the device on.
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

    public final void closeNotificationPermissionHelper() {
        if (notificationPermissionHelper != null) {
            DebugLogger.log("[FragmentDeviceListV3]closeNotificationPermissionHelper() call dismiss.");
            notificationPermissionHelper.dismissPopup();
            notificationPermissionHelper = null;
        }
    }

    /**
     * Cloud accounts only; each call replaces interstitialAdDelegate with a new delegate.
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
        interstitialAdDelegate.loadAd2(activity, userId);
    }

    /**
     * Counts devices whose cached cloud order has a provider and an end time, in seconds, not yet
     * passed, and stores the count for the user. For example, an end time of 1000 with the current
     * time at 999 s counts, and one of 998 does not.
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

            XmCloudeOrderInfo orderInfo = null;
            try {
                orderInfo = new Gson().fromJson(cloudOrderInfo, XmCloudeOrderInfo.class);
                DebugLogger.log("[FragmentDeviceListV3]updateUserCloudDeviceCount() mac=["
                        + mac + "], cloudOrder=[" + cloudOrderInfo + "].");
            } catch (Exception e) {
                DebugLogger.e("[FragmentDeviceListV3]updateUserCloudDeviceCount() parse fail, "
                        + "mac=[" + mac + "], str=[" + cloudOrderInfo + "].", e);
                // A cache entry that fails to parse is deleted, so it is not parsed again.
                CloudOrderCache.removeCloudOrderInfo(userId, cameraId);
            }

            if (orderInfo == null) {
                continue;
            }

            boolean hadCloudInfo = orderInfo.getCloud_provider_id() != 0;
            boolean isCloudValid = orderInfo.getOrder_end_time() >= System.currentTimeMillis() / 1000L;
            if (!hadCloudInfo || !isCloudValid) {
                continue;
            }

            count++;
        }
        DeviceCloudPrefs.setDeviceCloudUserInfo(activity, userId, count);
        Logger2.log("[FragmentDeviceListV3]updateUserCloudDeviceCount"
                + " user=[" + userId + "], count=[" + count + "].");
    }

    /**
     * Marks an offer as answered: when buying, the update part gets style 4; otherwise a cloud
     * part at style 1 becomes 3. The offer is saved per UUID and all offers per user, then the row
     * is refreshed. Camera id 0 does nothing, and showDate opens the purchase page first.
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
                if (isBuyCloud) {
                    xmCloudResult.getUpdate().setStyle(4);
                } else {
                    XmCloudInformation cloud = xmCloudResult.getCloud();
                    if (cloud.getStyle() == 1) {
                        cloud.setStyle(3);
                    }
                }

                XmDevice xmDevice = system.xmFindDevice(cameraId);
                if (xmDevice != null) { // 已存在该设备
                    String md5 = xmDevice.getmUuid();
                    Gson gson = new Gson();
                    if (StringUtils.isNotEmpty(md5)) {
                        SharedPrefs.setString(ActivityStack.getInstance().getTopActivity(), "SP_KEY_QueryCloudInformation_Json" +
                                XmSysManager.getInstance().xmGetCurAccount().getmUserId() + md5, gson.toJson(xmCloudResult));
                    }
                }

                Map<String, XmCloudResult> map1 = new HashMap<>();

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
        refreshCloudResultForCamera(cameraId);
    }
    /**
     * destroyAllAd releases this field and interstitialAd.
     */
    public NativeAdDelegate nativeAd;
    public InterstitialAdDelegate interstitialAd;
    /**
     * Merged server 4G parameters by UUID; mergeDevice4GParams locks this map while it writes
     * rows.
     */
    public volatile Map<String, Xm4GDeviceParam> fourGDeviceParams = new HashMap<>();

    //切换国家
    public final void showChangeCountryDialog() {
        // Shows the current country. OK adds a device directly when that country's server matches
        // the login server, and otherwise asks to log in again. The other button opens the country
        // chooser, whose result 101 goes to onCountrySelected. Back closes the dialog on key up.
        Logger2.logWithTag("FragmentDeviceListV3", "showChangeCountryDialog() called");
        alertDialog = new PwInfoDialog(getActivity());
        alertDialog.hideTitleLine();
        View view = LayoutInflater.from(activity).inflate(R.layout.item_text_stle1, null);
        final TextView textView = (TextView) view.findViewById(R.id.tv_content);
        final String countryCode = CountryPrefs.getCurrentCountry();
        CountryList.getInstance().loadCountries(activity);
        final String countryName = CountryList.getInstance().getCountryNameByCode(countryCode);
        textView.setText(ActivityStack.getInstance()
                .getTopActivity()
                .getResources()
                .getString(R.string.bind_device_in_this_country) + countryName);
        alertDialog.setContentView2(view);
        alertDialog.setOkTextRes(R.string.confirm, new DialogOkListener() {
            @Override public void onClick() {
                final String serverCode = FragmentDeviceListV3
                        .getXmSystemForRegion(FragmentDeviceListV3.this).xmGetServerCode();
                String deviceSevrverCode = NetConfigManager.getInstance()
                        .lookupServerCode(countryCode);
                if (deviceSevrverCode.equals(serverCode)) {
                    currentDeviceUid = countryCode;
                    FragmentDeviceListV3.callAddDevice(FragmentDeviceListV3.this);
                } else {
                    showMustReLoginDialog(
                            CountryList.getInstance().getCountryNameByCode(countryCode));
                }
            }
        });
        alertDialog.setCancelTextSize(15);
        alertDialog.setCancelTextRes(R.string.iot_change_region, new DialogCancelListener() {
            @Override public void onClick() {
                //跳转到国家选择界面
                LocationParams params = new LocationParams(false);
                BizActivityUtil.startCountryChoice(
                        FragmentDeviceListV3.getHostActivityForRegion(FragmentDeviceListV3.this), params,
                        new BaseActivity.ActivityResultListener() {
                            @Override
                            public void onActivityResult(int _requestCode, int _resultCode,
                                    Intent data) {
                                switch (_resultCode) {
                                    case 101:
                                        String newCountry =
                                                data.getStringExtra("countryCode");
                                        FragmentDeviceListV3.callCountrySelected(
                                                FragmentDeviceListV3.this, newCountry);
                                        break;
                                }
                            }
                        });
            }
        });
        alertDialog.setOkTextSize(15);
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent keyEvent) {
                if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    LogUtil.i("[FragmentDeviceListV3]onKey() KeyEvent.KEYCODE_BACK: keyEvent=["
                            + keyEvent + "].");
                    if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                        if (FragmentDeviceListV3.getAlertDialog(FragmentDeviceListV3.this).isShowing()) {
                            FragmentDeviceListV3.getAlertDialog(FragmentDeviceListV3.this).dismiss();
                            return true;
                        }
                    }
                }
                return false;
            }
        });

        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                FragmentDeviceListV3.getAlertDialog(FragmentDeviceListV3.this).show();
            }
        });
    }

    /**
     * Returns the first camera id whose UUID equals the given one, or 0 for no match or no list;
     * callers treat 0 as not found.
     */
    public final int getCameraIdByUuid(String uuid) {
        if (devices == null) {
            return 0;
        }
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).getDevInfo().getmUuid().equals(uuid)) {
                return devices.get(i).getDevInfo().getmCameraId();
            }
        }
        return 0;
    }

    /**
     * position is passed both to removeDevice and as the camera id of the thumbnail to delete; a
     * monitor that is not editable is left alone.
     */
    public final void onPageSelected(int position) {
        if (deviceManager instanceof EditableDeviceManager) {
            ((EditableDeviceManager) deviceManager).removeDevice(position);

            deleteCachedSnapshot(position);
        }
    }

    /**
     * A different server shows the re-login dialog, and the same server saves the country and adds
     * a device. Loading is shown and dismissed within this one call.
     */
    public final void onCountrySelected(String countryCodeNew) {
        activity.showLoading();
        Object[] args = new Object[1];
        final String newServerCode = NetConfigManager.getServerCodeForCountry(countryCodeNew);
        args[0] = newServerCode;
        Logger2.logFormat("compare servercode, current login servercode: %s, selected country server code: %s",
                xmSystem.xmGetServerCode(), args);
        if (!newServerCode.equals(xmSystem.xmGetServerCode())) {
            Logger2.log("selected country servercode not equals to current servercode, ===showMustReLoginDialog=======");
            //选中的国家与当前服务器不同，需要重新登录到该国家的服务器
            CountryList.getInstance().loadCountries(activity);
            showMustReLoginDialog(
                    CountryList.getInstance().getCountryNameByCode(countryCodeNew));
        } else {
            Logger2.log("selected country servercode equals to current servercode, go bind");
            //重置 国家选择
            CountryPrefs.setCurrentCountry(countryCodeNew);
            currentDeviceUid = countryCodeNew;
            addDevice();
        }

        activity.dismissLoading();
    }

    //删除设备
    public final void unbindDevice(XmDevice device) {
        if (device == null) {
            DebugLogger.log("[FragmentDeviceListV3]DeviceUnBind() fail, device = [" + device + "]");
            return;
        }
        int id = device.getmCameraId();
        DebugLogger.log("[FragmentDeviceListV3]DeviceUnBind() dev = [" + id + "]");
        activity.showLoading();
        String uuid = device.getmUuid();
        DebugLogger.log("DeviceUnBind  mCameraid:" + id + ",device.getmUuid:" + device.getmUuid());
        xmSystem.xmDeleteDevice(id, device.getmUuid(),
                new DeleteCameraListener(this, id, uuid, device));
    }

    /**
     * Removes the first match from devices and the first matching device row from the adapter,
     * skipping non-device rows, then runs the cloud-order check again.
     */
    public final void removeDeviceFromList(int deviceId) {
        LogUtil.i(
                "[FragmentDeviceListV3]deleteDeviceUI cameraId=[" + deviceId + "].");
        if (devices == null) {
            return;
        }

        for (Iterator<MdXmDevice> it = devices.iterator(); it.hasNext(); ) {
            MdXmDevice dev = it.next();
            if (dev.getDevInfo().getmCameraId() == deviceId) {
                it.remove();
                LogUtil.i(
                        "[FragmentDeviceListV3]deleteDeviceUI cameraId=[" + deviceId
                                + "] remove item from devs.");
                break;
            }
        }

        List<MultiItemEntity> adapterDataList = deviceAdapter.getData();
        for (int i = 0; i < adapterDataList.size(); i++) {
            MultiItemEntity item = ListUtil.getItem(adapterDataList, i);
            if (item instanceof DeviceFourGItem) {
                if (((DeviceFourGItem) item).device.getDevInfo().getmCameraId()
                        == deviceId) {
                    deviceAdapter.remove(i);
                    LogUtil.i(
                            "[FragmentDeviceListV3]deleteDeviceUI cameraId=[" + deviceId
                                    + "] remove item from adapter.");
                    break;
                }
            }
        }

        filterDevicesAndQueryCloud();
    }

    /**
     * Copies remote entries for the listed UUIDs into localMap. For example, "A,B" with only A
     * answered updates A and keeps B's old value. Every entry in localMap then becomes its row's
     * default parameter, and the list redraws on the UI thread. Both the method lock and the
     * fourGDeviceParams lock are held while writing.
     */
    public final synchronized void mergeDevice4GParams(Map<String, Xm4GDeviceParam> localMap,
            Map<String, Xm4GDeviceParam> remoteMap, String uuids) {
        DebugLogger.log("4GCardInfo merge4GDeviceParams oldMap: " + new Gson().toJson(localMap));
        DebugLogger.log("4GCardInfo merge4GDeviceParams newMap: " + new Gson().toJson(remoteMap));
        synchronized (fourGDeviceParams) {
            String[] uuidArray = uuids.split(",");
            for (int i = 0; i < uuidArray.length; i++) {
                if (remoteMap.get(uuidArray[i]) != null) {
                    String uuid = uuidArray[i];
                    localMap.put(uuid, remoteMap.get(uuid));
                }
            }
            for (String uuid : localMap.keySet()) {
                int cameraId = getCameraIdByUuid(uuid);
                if (cameraId == 0) {
                    continue;
                }
                DeviceFourGItem item = deviceAdapter.getDeviceItem(cameraId);
                if (item != null) {
                    item.setDefaultParam(localMap.get(uuid));
                }
            }
        }
        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                DebugLogger.log("mAdapterDeviceList.notifyDataSetChanged() 1");
                FragmentDeviceListV3.getDeviceAdapter(FragmentDeviceListV3.this).notifyDataSetChanged();
            }
        });
    }

    /**
     * Shows the dialog on the UI thread, so it can be called from a worker.
     */
    public final void showPasswordDialog(DialogOkListener listener) {
        final PwInfoDialog dialog = new PwInfoDialog(activity);
        dialog.setContentTextRes(R.string.content_manual_echo_show_default_psw);
        dialog.setOkTextRes(R.string.confirm, listener)
                .setCancelTextRes(R.string.cancel, new DialogCancelListener() {
                    @Override public void onClick() {
                    }
                });
        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                dialog.show();
            }
        });
    }

    /**
     * DeleteDeviceListener receives the result for devId.
     */
    public final void removeShareUser(int devId, int uid) {
        activity.showLoading();
        Logger2.logWithTag("AAAAA", "V3DeviceListFragment ===netTaskRemoveShareUser=== :" + devId + "," + uid);
        xmSystem.xmDeleteShareDevice(devId, uid,
                new DeleteDeviceListener(this, devId));
    }

    /**
     * Only the nativeAd and interstitialAd fields are released. Both are set to null, so a second
     * call does nothing.
     */
    public final void destroyAllAd() {
        LogUtil.i("[FragmentDeviceListV3]destroyAllAd() call.");
        if (null != interstitialAd) {
            interstitialAd.destroy2();
            interstitialAd = null;
        }

        if (null != nativeAd) {
            nativeAd.onDestroy();
            nativeAd = null;
        }
    }

    /**
     * checkStep resumes the chain: 0 checks mobile data first, 1 goes to the upgrade check, and 2
     * or more plays at once. Before that, no network shows a notice, another server asks for
     * re-login, and an offline device opens Wi-Fi settings when adHidden is set, or otherwise the
     * cloud page when its cloud state is 4 or more.
     */
    public final void onClickDevToPlay(MdXmDevice dev, int checkStep) {
        DebugLogger.log("=====onClickDevToPlay===== step:" + checkStep);
        if (dev == null) {
            return;
        }
        //检查网络
        if (!(netUtil.isWifiConnected() || netUtil.isMobileConnected())) {
            DebugLogger.logWithTag("FragmentDeviceListV3", "playDevice onClickDevToPlay showNetUnConnectNetDialog: ");
            showNoNetDialog();
            return;
        }
        //检查设备是否在通用服务器上
        DebugLogger.logWithTag("FragmentDeviceListV3", "playDevice onClickDevToPlay xmCheckDevIsCommonServer: 5");
        if (!xmSystem.xmCheckDevIsCommonServer(
                dev.getDevInfo().getmCameraId())) {
            DebugLogger.logWithTag("FragmentDeviceListV3", "playDevice onClickDevToPlay showServerChangeDialog: ");
            showServerChangeDialog(dev);
            return;
        }
        DebugLogger.logWithTag("FragmentDeviceListV3", "playDevice onClickDevToPlay dev.isOnline(): " + dev.isOnline());
        if (!dev.isOnline()) {
            if (adHidden) {
                SettingsIntentUtil.openWifiSettingsFromFragment(fragment);
            } else {
                int cameraId = dev.getDevInfo().getmCameraId();
                // An offline device needs a row here; its position field holds the cloud state set
                // by refreshCloudOrderStateSync.
                DeviceFourGItem item = deviceAdapter.getDeviceItem(cameraId);
                DebugLogger.logWithTag("FragmentDeviceListV3",
                        "playDevice onClickDevToPlay item.mCloudState: " + item.position);
                if (item.position >= 4) {
                    requestCloudInfo(cameraId);
                } else {
                    ToastHelper.showShortResource(activity, R.string.camera_is_not_online);
                }
            }
            return;
        }
        switch (checkStep) {
            case 0:
                DebugLogger.logWithTag("FragmentDeviceListV3", "playDevice onClickDevToPlay: PlayCheckStep_NoChecked");
                if (netUtil.isMobileConnected()) {
                    //移动数据下，弹框提示是否用流量看
                    showCellularPlayDialog(dev);
                    return;
                }
            case 1:
                //是否需要提示升级
                DebugLogger.logWithTag("FragmentDeviceListV3",
                        "playDevice onClickDevToPlay: PlayCheckStep_PlayInMobileNetChecked");
                if (!dev.isUnUpgradeRemind()) {
                    DebugLogger.log("=====CheckHaveDeviceUpgrade=====1");
                    //有本地升级包且没有屏蔽
                    if (hasLocalUpgradeNotIgnored(dev)) {
                        DebugLogger.log("=====CheckHaveDeviceUpgrade=====2");
                        //有版本号
                        if (StringUtils.isNotEmpty(dev.getmHaveVersion())) {
                            //显示升级对话框
                            checkDeviceUpgrade(dev);
                            return;
                        }
                    }
                }
            // No break above: when the upgrade check starts the method returns, otherwise
            // playback continues below.
            case 2:
                DebugLogger.logWithTag("FragmentDeviceListV3",
                        "playDevice onClickDevToPlay: PlayCheckStep_PlayIgnoreUpgradeChecked");
            default:
                break;
        }
        DebugLogger.logWithTag("FragmentDeviceListV3", "playDevice onClickDevToPlay playDevice(dev): ");
        playDevice(dev);
    }

    /**
     * Shows the copy-account dialog for the camera.
     */
    public final void refreshDeviceItem(int cameraId) {
        showCopyAccountDialog(cameraId);
    }

    /**
     * Owner type 3 goes over the LAN: it connects with a 10 s timeout message 115, then syncs the
     * time and plays. Other devices open the play page directly.
     */
    public final void playDevice(final MdXmDevice mdXmDevice) {
        if (mdXmDevice == null) {
            return;
        }
        if (!mdXmDevice.isOnline()) {
            ToastHelper.showShortResource(activity, R.string.camera_is_not_online);
            return;
        }
        //lan
        if (mdXmDevice.getDevInfo().getmOwnerType() == 3) {
            XmDevice device = mdXmDevice.getDevInfo();
            XmMgrBaseConnect connect = new XmMgrBaseConnect(
                    2, device.getmIpcIp(),
                    device.getmIpcTcpPort(), device.getmCameraId());
            DebugLogger.log("playDevice xmSetMgrConnect mgr: " + new Gson().toJson(connect));
            activity.showLoading();
            handler.sendEmptyMessageDelayed(115, 10000L);
            xmSystem.xmSetLanMgrConnect(connect, new OnXmSimpleListener() {
                @Override
                public void onErr(XmErrInfo xmErr) {
                    DebugLogger.log("playDevice onErr info: " + new Gson().toJson(xmErr));
                    FragmentDeviceListV3.getHandler(FragmentDeviceListV3.this).removeMessages(115);
                    FragmentDeviceListV3.getHostActivityForLan(FragmentDeviceListV3.this).dismissLoading();
                    ToastHelper.showShortResource(FragmentDeviceListV3.this.getActivity(), R.string.communication_failed);
                }

                @Override
                public void onSuc() {
                    FragmentDeviceListV3.getHandler(FragmentDeviceListV3.this).removeMessages(115);
                    FragmentDeviceListV3.playAfterConnect(FragmentDeviceListV3.this, mdXmDevice, 0);
                }
            });
        } else {
            gotoDevicePlay(mdXmDevice);
        }
    }

    /**
     * Collects owned rows without the 4G feature whose firmware supports cloud or is unknown, then
     * checks each for a valid saved order. If all have a provider, a non-zero end time and an end
     * not yet passed (end 100, now 99 counts), the no-cloud guide's popup count is reset to 0.
     */
    public final void filterDevicesAndQueryCloud() {
        if (deviceAdapter.getData().size() == 0) {
            return;
        }
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                List<MultiItemEntity> adapterDataList =
                        FragmentDeviceListV3.getDeviceAdapter(FragmentDeviceListV3.this).getData();
                List<MdXmDevice> devices = new ArrayList<>();
                DebugLogger.log("filterDevicesAndQueryCloud adapterDataList.size() 1: "
                        + adapterDataList.size());
                for (MultiItemEntity item : adapterDataList) {
                    if (!(item instanceof DeviceFourGItem)) {
                        continue;
                    }
                    MdXmDevice mdXmDevice = ((DeviceFourGItem) item).device;
                    int cameraId = mdXmDevice.getDevInfo().getmCameraId();
                    if (mdXmDevice.getDevInfo().isShared()
                                    || XmSysManager.getInstance().xmCheckFeature(XmFeatureAction.FEATURE_4G_Camera, cameraId)) {
                        Logger2.log("filterDevicesAndQueryCloud mdXmDevice(" + cameraId + ")  is shared or 4g device.");
                    } else {
                        IXmInfoManager xmInfoManager = XmSysManager.getInstance().xmGetInfoManager(cameraId);
                        if (xmInfoManager == null) {
                            devices.add(mdXmDevice);
                            continue;
                        }
                        String version = xmInfoManager.xmGetCameraVersion();
                        DebugLogger.log(
                                "filterDevicesAndQueryCloud cameraId: " + cameraId + ", name: "
                                        + mdXmDevice.getDevInfo().getmName() + ", version: "
                                        + version);
                        if (TextUtils.isEmpty(version)) {
                            devices.add(mdXmDevice);
                            continue;
                        }
                        int val = VersionCheckUtil.versionMinCloudIpc6;
                        DebugLogger.log("filterDevicesAndQueryCloud checkVersion: "
                                        + VersionCheckUtil.compareFirmwareVersion(val, version));
                        if (VersionCheckUtil.compareFirmwareVersion(val, version)) {
                            devices.add(mdXmDevice);
                        }
                    }
                }
                DebugLogger.log("filterDevicesAndQueryCloud devices.size() 2: " + devices
                        .size());
                if (devices.size() == 0) {
                    return;
                }
                boolean allDeviceHasCloud = true;
                for (MdXmDevice device : devices) {
                    IXmInfoManager iXmInfoManager =
                            FragmentDeviceListV3.getXmSystemForCloudOrder(FragmentDeviceListV3.this)
                                    .xmGetInfoManager(device.getDevInfo().getmCameraId());
                    // 设备信息管理器可能为空，此时视为没有云存储订单
                    String order = iXmInfoManager == null ? null : iXmInfoManager.xmGetCloudOrderFromSp();
                    Logger2.log(
                            "filterDevicesAndQueryCloud cameraId = " + device.getDevInfo()
                                    .getmCameraId() + ", order = " + order);
                    if (!TextUtils.isEmpty(order)) {
                        XmCloudeOrderInfo orderInfo = new Gson().fromJson(order,
                                XmCloudeOrderInfo.class);
                        int providerId = orderInfo.getCloud_provider_id();
                        int endTime = orderInfo.getOrder_end_time();
                        long currentTime = System.currentTimeMillis() / 1000;
                        if (providerId != 0 && endTime != 0 && currentTime <= endTime) {
                            continue;
                        }
                    }
                    allDeviceHasCloud = false;
                    break;
                }
                Logger2.log("allDeviceHasCloud = " + allDeviceHasCloud);
                if (allDeviceHasCloud) {
                    int userId = XmSysManager.getInstance().xmGetCurAccount().getmUserId();
                    CloudGuideLocalDataBean cloudGuideBean =
                            CloudGuidePrefs.getNoCloudGuideData(userId);
                    if (cloudGuideBean != null) {
                        Logger2.log("allDeviceHasCloud, reset popupCount");
                        cloudGuideBean.setPopupCount(0);
                        CloudGuidePrefs.setNoCloudGuideData(userId,
                                cloudGuideBean);
                    }
                }
            }
        });
    }

    /**
     * Queries one device's offers on the calling thread and merges them into cloudResultMap. With
     * a function B cloud offer it refreshes the row and shows that offer directly unless one was
     * already shown; otherwise the general offer picker decides.
     */
    public final void refreshCloudAndValueAdded(final MdXmDevice mdXmDevice,boolean isCloudRefreshDialogShowed) {
        int cameraId = mdXmDevice.getDevInfo().getmCameraId();
        DebugLogger.log("refreshCloudAndValueAdded(one device):开始进入新增设备后的刷新弹窗逻辑:deviceId=" + cameraId);

        List<MdXmDevice> devices = new ArrayList<>();
        devices.add(mdXmDevice);
        Map<Integer, XmCloudResult> resultMap = CloudStoreUtil.queryCloudInformation(getActivity(),xmSystem.xmGetServerCode(),false,"C-BG",devices);
        DebugLogger.log("filterRefreshCloudAndValueAddedDevices refreshCloudAndValueAdded(one device) resultMap: " + resultMap);
        if(cloudResultMap == null){
            cloudResultMap = resultMap;
        }else{
            cloudResultMap.putAll(resultMap);
        }
        if(!cloudResultMap.containsKey(cameraId)){
            DebugLogger.log("filterRefreshCloudAndValueAddedDevices refreshCloudAndValueAdded(one device) return:!resultMap.containsKey(device.getDevInfo().getmCameraId()) " + mdXmDevice.getDevInfo().getmCameraId());
            return;
        }
        XmCloudResult xmResult = cloudResultMap.get(cameraId);
        if(xmResult!=null && xmResult.getCloud()!=null && "B".equals(xmResult.getCloud().getFunction())){
            refreshCloudStateSingle(mdXmDevice.getDevInfo().getmCameraId());
            if(!isCloudRefreshDialogShowed){
                DebugLogger.log("filterRefreshCloudAndValueAddedDevices refreshCloudAndValueAdded(one device) 直接弹窗 ");
                showCloudDialog(mdXmDevice.getDevInfo().getmCameraId(),xmResult);
            }
        }else{
            DebugLogger.log("filterRefreshCloudAndValueAddedDevices refreshCloudAndValueAdded(one device) 需要根据逻辑来弹窗 ");
            refreshCloudStateSingle(mdXmDevice.getDevInfo().getmCameraId());
            showCloudAndValueAddDialog();
        }
    }

    /**
     * Keeps owned, online devices on the login server whose firmware supports cloud or is unknown,
     * and queries their offers on a worker thread.
     */
    public final void filterRefreshCloudAndValueAddedDevices() {
        DebugLogger.log("filterRefreshCloudAndValueAddedDevices mDevs: " + devices);
        if(devices!=null && !devices.isEmpty()){
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {

                    List<MdXmDevice> devs = new ArrayList<>();
                    DebugLogger.log("filterRefreshCloudAndValueAddedDevices mDevs.size() 1: "
                            + FragmentDeviceListV3.getDeviceList(FragmentDeviceListV3.this).size());
                    for (int i = 0; i < FragmentDeviceListV3.getDeviceList(FragmentDeviceListV3.this).size(); i++) {
                        MdXmDevice dev = (MdXmDevice) FragmentDeviceListV3.getDeviceList(FragmentDeviceListV3.this).get(i);
                        if (dev.getDevInfo().isShared()) {
                            Logger2.log("shared device");
                            continue;
                        }
                        if(!dev.isOnline()){
                            Logger2.log("offline device");
                            continue;
                        }
                        String serverCode = FragmentDeviceListV3.getXmSystemForRefresh(FragmentDeviceListV3.this).xmGetServerCode();
                        String deviceServerCode = dev.getDevInfo().getmServerCode();
                        DebugLogger.log("filterRefreshCloudAndValueAddedDevices serverCode: " + serverCode + ", deviceServerCode: " + deviceServerCode);
                        if (serverCode != null && serverCode.equals(deviceServerCode)) {
                            IXmInfoManager xmInfoManager = XmSysManager.getInstance().xmGetInfoManager(dev.getDevInfo().getmCameraId());
                            if(xmInfoManager == null){
                                devs.add(dev);
                                continue;
                            }
                            String version = xmInfoManager.xmGetCameraVersion();
                            DebugLogger.log(
                                    "filterRefreshCloudAndValueAddedDevices cameraId: " + dev.getDevInfo().getmCameraId() + ", name: "
                                            + dev.getDevInfo().getmName() + ", version: "
                                            + version);
                            if(TextUtils.isEmpty(version)){
                                devs.add(dev);
                                continue;
                            }
                            int val = VersionCheckUtil.versionMinCloudIpc6;
                            DebugLogger.log("filterRefreshCloudAndValueAddedDevices checkVersion: "
                                            + VersionCheckUtil.compareFirmwareVersion(val, version));
                            if(VersionCheckUtil.compareFirmwareVersion(val, version)){
                                devs.add(dev);
                            }
                        }
                    }
                    DebugLogger.log("filterRefreshCloudAndValueAddedDevices devices.size() 2: " + devs.size());
                    if (devs.size() == 0) {
                        return;
                    }

                    FragmentDeviceListV3.setDevicesToAdapter(FragmentDeviceListV3.this, devs);
                }
            });
        }
    }

    /* 请求云服务器刷新设备列表云服务信息 */
    public final void refreshCloudAndValueAddedDevices(List<MdXmDevice> listDevice) {
        // The offer query blocks the calling thread, and the callers shown run it from worker
        // threads. Afterwards all cloud states and rows are refreshed and one offer dialog may
        // show.
        Map<Integer, XmCloudResult> resultMap = CloudStoreUtil.queryCloudInformation(getActivity(),
                xmSystem.xmGetServerCode(), false, "C-BG", listDevice);
        DebugLogger.debug("filterRefreshCloudAndValueAddedDevices refreshCloudAndValueAdded resultMap: " + resultMap);
        if (cloudResultMap == null) {
            cloudResultMap = resultMap;
        } else {
            cloudResultMap.putAll(resultMap);
        }
        refreshCloudStateAll();
        refreshCloudQueryResults();
        showCloudAndValueAddDialog();
    }

    /* 延迟后逐个查询在线自有设备的当日云服务购买状态 */
    public final void checkDevicesBuyCloudToday() {
        // After 1 s it replaces both id maps with new ones, putting 0 for every online owned
        // device, and queries each such camera.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (FragmentDeviceListV3.getDeviceList(FragmentDeviceListV3.this) != null) {
                    cameraIdMap = new HashMap<>();
                    FragmentDeviceListV3.setDeviceStatusMap(FragmentDeviceListV3.this, new HashMap<>());
                    for (int i = 0; i < FragmentDeviceListV3.getDeviceList(FragmentDeviceListV3.this).size(); i++) {
                        MdXmDevice device = (MdXmDevice) FragmentDeviceListV3.getDeviceList(FragmentDeviceListV3.this).get(i);
                        if (device.isOnline() && device.getDevInfo().getmOwnerType() == 0) {
                            cameraIdMap.put(device.getDevInfo().getmCameraId(), 0);
                            FragmentDeviceListV3.getDeviceStatusMap(FragmentDeviceListV3.this)
                                    .put(device.getDevInfo().getmCameraId(), 0);
                            DebugLogger.debugTag("serverCode", "frashDevicesInfo: checkIsBuyCloudToday");
                            FragmentDeviceListV3.queryBuyCloudToday(FragmentDeviceListV3.this,
                                    ((MdXmDevice) FragmentDeviceListV3.getDeviceList(FragmentDeviceListV3.this).get(i))
                                            .getDevInfo().getmCameraId());
                        } else {
                            DebugLogger.debug("!isOnline");
                        }
                    }
                }
            }
        });
    }

    /**
     * Shared devices are skipped. A known version below minVersion stops the refresh, while an
     * unknown version or a missing info manager lets it through.
     */
    public final void refreshCloudAndValueAddedOneDevice(final MdXmDevice mdXmDeviceByID, final boolean isNotity) {
        DebugLogger.debug("refreshCloudAndValueAddedOneDevice device: " + mdXmDeviceByID);
        if (mdXmDeviceByID.getDevInfo().isShared()) {
            return;
        }
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                IXmInfoManager infoManager = XmSystemImpl.getInstance().xmGetInfoManager(mdXmDeviceByID.getDevInfo().getmCameraId());
                if (infoManager != null) {
                    String version = infoManager.xmGetCameraVersion();
                    DebugLogger.debug("filterRefreshCloudAndValueAddedDevices"
                            + " cameraId: " + mdXmDeviceByID.getDevInfo().getmCameraId()
                            + ", name: " + mdXmDeviceByID.getDevInfo().getmName()
                            + ", version: " + version);
                    if (!TextUtils.isEmpty(version)) {
                        int minVersion = VersionCheckUtil.minVersion;
                        DebugLogger.debug("filterRefreshCloudAndValueAddedDevices checkVersion: "
                                + !VersionCheckUtil.compareFirmwareVersion(minVersion, version));
                        if (!VersionCheckUtil.compareFirmwareVersion(minVersion, version)) {
                            return;
                        }
                    }
                }
                FragmentDeviceListV3.updateDeviceAndState(FragmentDeviceListV3.this, mdXmDeviceByID, isNotity);
            }
        });
    }

    /**
     * Reacts to connectivity changes while the fragment's views exist. Registered in onViewCreated
     * and unregistered in onDestroy.
     */
    public class DeviceStateReceiver extends BroadcastReceiver {
        public DeviceStateReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            DebugLogger.debugTag("FragmentDeviceListV3", "OnNetWorkChangeReciever onReceive intent.getAction(): " + intent.getAction());
            // The two Wi-Fi actions arrive but change nothing; only CONNECTIVITY_ACTION is
            // handled, and only while netUtil reports Wi-Fi connected.
            if (intent.getAction().equals("android.net.wifi.STATE_CHANGE")) {
            } else if (intent.getAction().equals("android.net.wifi.WIFI_STATE_CHANGED")) {
            } else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                boolean wifiConnected = FragmentDeviceListV3.getNetUtil(FragmentDeviceListV3.this).isWifiConnected();
                Logger2.info("OnNetWorkChangeReciever onReceive mNetUtil.isWifiConnected=[" + wifiConnected + "].");
                if (wifiConnected) {
                    NetworkInfo mobNetInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    NetworkInfo wifiNetInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    // A network type counts as disconnected when missing or in the DISCONNECTED or
                    // UNKNOWN state. When both are disconnected, every device is marked offline
                    // and the no-network tip (105) shows.
                    boolean isWifiDisconnected = true;
                    if (wifiNetInfo != null
                            && wifiNetInfo.getState() != NetworkInfo.State.DISCONNECTED
                            && wifiNetInfo.getState() != NetworkInfo.State.UNKNOWN) {
                        isWifiDisconnected = false;
                    }
                    boolean isMobileDisconnected = true;
                    if (mobNetInfo != null
                            && mobNetInfo.getState() != NetworkInfo.State.DISCONNECTED
                            && mobNetInfo.getState() != NetworkInfo.State.UNKNOWN) {
                        isMobileDisconnected = false;
                    }
                    Logger2.infoFormat("FragmentDeviceListV3",
                            "OnNetWorkChangeReciever onReceive isWifiDisconnected: %b, isMobileDisconnected: %b",
                            isWifiDisconnected, isMobileDisconnected
                    );
                    if (isWifiDisconnected && isMobileDisconnected) {
                        Logger2.debug("OnNetWorkChangeReciever", "no network avaliable.");
                        if (FragmentDeviceListV3.getDeviceStatusHelper(FragmentDeviceListV3.this) != null) {
                            FragmentDeviceListV3.getDeviceStatusHelper(FragmentDeviceListV3.this).markAllOffline();
                        }
                        FragmentDeviceListV3.getHandler(FragmentDeviceListV3.this).sendEmptyMessage(105);
                    }
                    // With a connected network and devices listed, the devices are refreshed. The
                    // first such event also asks the monitor for a full refresh, once, through
                    // isDeviceLoaded.
                    if (mobNetInfo != null && mobNetInfo.isConnected()
                            || wifiNetInfo != null && wifiNetInfo.isConnected()
                    ) {   // network is avaliable.
                        if (FragmentDeviceListV3.getDeviceStatusHelper(FragmentDeviceListV3.this) != null
                                && FragmentDeviceListV3.getDeviceList(FragmentDeviceListV3.this) != null
                                && FragmentDeviceListV3.getDeviceList(FragmentDeviceListV3.this).size() > 0
                        ) {
                            FragmentDeviceListV3.getDeviceStatusHelper(FragmentDeviceListV3.this).refreshDevices();
                            if (FragmentDeviceListV3.isDeviceLoaded(FragmentDeviceListV3.this)) {
                                FragmentDeviceListV3.setDeviceLoaded(FragmentDeviceListV3.this, false);
                                DebugLogger.debugTag("FragmentDeviceListV3", "onReceive mMonitor.refresh(): 7");
                                if (FragmentDeviceListV3.getDeviceStatusHelper(FragmentDeviceListV3.this) instanceof DeviceMonitor) {
                                    FragmentDeviceListV3.getDeviceStatusHelper(FragmentDeviceListV3.this).onRefreshRequested();
                                } else {
                                    FragmentDeviceListV3.getDeviceStatusHelper(FragmentDeviceListV3.this).refresh();
                                }
                            }
                        }
                        // The manager tip shows when the manager is down and adHidden is false;
                        // otherwise it is hidden.
                        if (!FragmentDeviceListV3.getXmSystem(FragmentDeviceListV3.this).isXmMgrConnected()
                                && !FragmentDeviceListV3.isListenerRegistered(FragmentDeviceListV3.this)) {
                            DebugLogger.debug("MgrConnectStateChange ShowMgrDisconnect: 3");
                            FragmentDeviceListV3.getHandler(FragmentDeviceListV3.this).sendEmptyMessage(104);
                        } else {
                            FragmentDeviceListV3.getHandler(FragmentDeviceListV3.this).sendEmptyMessage(106);
                        }
                    }
                    // With adHidden set, a BSSID that differs from the stored one marks all
                    // devices offline and, on the camera Wi-Fi, refreshes them. The new BSSID is
                    // stored in localMac either way, and an empty stored value skips the offline
                    // marking.
                    if (FragmentDeviceListV3.isListenerRegistered(FragmentDeviceListV3.this)) {
                        DebugLogger.debugTag("FragmentDeviceListV3", "OnNetWorkChangeReciever onReceive mConncectWifiBSSID: "
                                + FragmentDeviceListV3.getServerCode(FragmentDeviceListV3.this));
                        DebugLogger.debugTag("FragmentDeviceListV3", "OnNetWorkChangeReciever onReceive mNetUtil.getWifiBSSID(): "
                                + FragmentDeviceListV3.getNetUtil(FragmentDeviceListV3.this).getWifiBSSID());
                        if (StringUtils.isNotEmpty(FragmentDeviceListV3.getServerCode(FragmentDeviceListV3.this))
                                && !FragmentDeviceListV3.getServerCode(FragmentDeviceListV3.this)
                                .equals(FragmentDeviceListV3.getNetUtil(FragmentDeviceListV3.this).getWifiBSSID())
                        ) {
                            FragmentDeviceListV3.getDeviceStatusHelper(FragmentDeviceListV3.this).markAllOffline();
                            if (FragmentDeviceListV3.checkServerReady(FragmentDeviceListV3.this)) {
                                DebugLogger.debugTag("FragmentDeviceListV3", "onToDevSetting refresh: 3");
                                DebugLogger.debugTag("FragmentDeviceListV3", "onReceive mMonitor.refresh(): 8");
                                if (FragmentDeviceListV3.getDeviceStatusHelper(FragmentDeviceListV3.this) instanceof DeviceMonitor) {
                                    ((DeviceMonitor) FragmentDeviceListV3.getDeviceStatusHelper(FragmentDeviceListV3.this)).onRefreshRequested();
                                } else {
                                    FragmentDeviceListV3.getDeviceStatusHelper(FragmentDeviceListV3.this).refresh();
                                }
                            }
                        }
                        FragmentDeviceListV3.setServerCode(FragmentDeviceListV3.this,
                                FragmentDeviceListV3.getNetUtil(FragmentDeviceListV3.this).getWifiBSSID());
                    }
                }
            }
        }
    }

    /**
     * Dispatches the numbered messages: 100 and 110 redraw and schedule 116; 101 shows the upgrade
     * dialog; 102 opens login; 103 starts a LAN search; 104 and 105 show tips and 106 hides them;
     * 107 shows the re-login dialog; 113 redraws; 115 reports a timeout; and 116 rebuilds the
     * rows.
     */
    public static class DeviceListHandler extends WeakHandler<FragmentDeviceListV3> {
        public DeviceListHandler(FragmentDeviceListV3 owner) {
            super(owner);
        }

        @Override
        public void onHandled(FragmentDeviceListV3 host, Message msg) {
            DebugLogger.debug("in XmDevListHandler safeHandleMessage: " + msg);
            switch (msg.what) {
                case 100:
                    DebugLogger.debug("mAdapterDeviceList.notifyDataSetChanged() 4 RefreshDevList");
                    FragmentDeviceListV3.getDeviceAdapter(host).notifyDataSetChanged();
                    scheduleRefresh();
                    break;
                case 101:
                    FragmentDeviceListV3.bindDeviceItem(host, (DeviceEntry) msg.obj, msg.arg1);
                    break;
                case 102:
                    if (host != null && host.getActivity() != null) {
                        Activity activity = host.getActivity();
                        Intent intent = new Intent(activity, LoginActivity.class);
                        activity.startActivity(intent);
                        ActivityTransitionHelper.applyTransition(activity);
                        activity.finish();
                    }
                    break;
                case 103:
                    FragmentDeviceListV3.checkNetWorkIpChange(host);
                    break;
                case 104: {
                    DebugLogger.debug("in XmDevListHandler :ShowMgrDisconnect");
                    synchronized (host.viewHolder) {
                        if (host.viewHolder != null
                                && DeviceListHelper.getNetOrMgrTipLayout(host.viewHolder) != null
                                && DeviceListHelper.getNetOrMgrTipText(host.viewHolder) != null) {
                            DebugLogger.debug("in XmDevListHandler :ShowMgrDisconnect set tip");
                            DeviceListHelper.getNetOrMgrTipLayout(host.viewHolder).setVisibility(View.VISIBLE);
                            DeviceListHelper.getNetOrMgrTipText(host.viewHolder)
                                    .setText(R.string.mgr_disconnected_reconnecting);
                        }
                    }
                    break;
                }
                // 105 and 106 use the view holder without a null check, so they are sent only
                // after onViewCreated has created it.
                case 105:
                    DeviceListHelper.getNetOrMgrTipLayout(host.viewHolder).setVisibility(View.VISIBLE);
                    DeviceListHelper.getNetOrMgrTipText(host.viewHolder).setText(R.string.your_phone_have_no_net);
                    break;
                case 106:
                    DeviceListHelper.getNetOrMgrTipLayout(host.viewHolder).setVisibility(View.GONE);
                    break;
                case 107:
                    FragmentDeviceListV3.updateDeviceCount(host);
                    break;
                case 110:
                    DebugLogger.debug("mAdapterDeviceList.notifyDataSetChanged() 5");
                    FragmentDeviceListV3.getDeviceAdapter(host).notifyDataSetChanged();
                    scheduleRefresh();
                    break;
                case 113:
                    DebugLogger.debug("mAdapterDeviceList.notifyDataSetChanged() 6");
                    FragmentDeviceListV3.getDeviceAdapter(host).notifyDataSetChanged();
                    break;
                case 115:
                    DebugLogger.debugTag("FragmentDeviceListV3", "onToDevSetting safeHandleMessage: HANDLER_TimeOut");
                    ToastHelper.showShortResource(ActivityStack.getInstance().getTopActivity(),
                            R.string.communication_failed);
                    FragmentDeviceListV3.onRequestTimeout(host);
                    break;
                case 116:
                    FragmentDeviceListV3.resetBlinkState(host);
                    break;
                default:
                    break;
            }
        }

        /**
         * Removing 116 first restarts the 5 s wait, so a burst of redraws rebuilds the rows only
         * once, 5 s after the last one.
         */
        public final void scheduleRefresh() {
            //延迟结束闪烁状态
            removeMessages(116);
            sendEmptyMessageDelayed(116, 5000L);
        }
    }

    /**
     * Looks up the fragment layout's views once. The four list getters all return the same
     * RecyclerView, and getAdLayout returns adContainerParent.
     */
    public static class DeviceListHelper {
        public View rootView;
        public RelativeLayout tabClick;
        public FrameLayout deleteLayout; //删除布局
        public AutoFitTextView deleteAllText;
        public AutoFitTextView titleText;
        public RelativeLayout addLayout;
        public TextView quitText;
        public ImageView addButton;
        public RelativeLayout netOrMgrTipLayout;
        public TextView netOrMgrTipText;//网络无连接 设备断开连接等提示
        public SuperSwipeRefreshLayout refreshLayout;
        public RecyclerView deviceList;
        public ImageView guideImage;
        public ViewGroup adContainerParent;  // 广告条容器布局
        public FrameLayout adContainer;     // 广告条容器

        public DeviceListHelper(View view) {
            rootView = view;
            tabClick      = view.findViewById(R.id.tab_click);
            deleteLayout  = view.findViewById(R.id.v2_tv_delete_layout);
            deleteAllText = view.findViewById(R.id.v2_tv_delete_all);
            titleText     = view.findViewById(R.id.v2_tv_title);
            addLayout = view.findViewById(R.id.v2_tv_addlayout);
            quitText  = view.findViewById(R.id.tv_quit);
            addButton = view.findViewById(R.id.v2_tv_addbtn);
            netOrMgrTipLayout = view.findViewById(R.id.rl_netormgr_tip);
            netOrMgrTipText = view.findViewById(R.id.tv_netormgr_tip);
            refreshLayout = view.findViewById(R.id.vRefreshLayout);
            deviceList = view.findViewById(R.id.vDeviceList);
            guideImage = view.findViewById(R.id.iv_guide);
            adContainerParent = view.findViewById(R.id.ad_container_parent);
            adContainer = view.findViewById(R.id.ad_container);
        }

        public static AutoFitTextView getTitleText(DeviceListHelper helper) {
            return helper.titleText;
        }

        public static RelativeLayout getAddLayout(DeviceListHelper helper) {
            return helper.addLayout;
        }

        public static ViewGroup getAdContainerParent(DeviceListHelper helper) {
            return helper.adContainerParent;
        }

        public static FrameLayout getAdContainer(DeviceListHelper helper) {
            return helper.adContainer;
        }

        public static TextView getQuitText(DeviceListHelper helper) {
            return helper.quitText;
        }

        public static View getRootView(DeviceListHelper helper) {
            return helper.rootView;
        }

        public static RelativeLayout getNetOrMgrTipLayout(DeviceListHelper helper) {
            return helper.netOrMgrTipLayout;
        }

        public static TextView getNetOrMgrTipText(DeviceListHelper helper) {
            return helper.netOrMgrTipText;
        }

        public static SuperSwipeRefreshLayout getRefreshLayout(DeviceListHelper helper) {
            return helper.refreshLayout;
        }

        public static ImageView getAddButton(DeviceListHelper helper) {
            return helper.addButton;
        }

        public static ImageView getGuideImage(DeviceListHelper helper) {
            return helper.guideImage;
        }

        public static RecyclerView getDeviceListView(DeviceListHelper helper) {
            return helper.deviceList;
        }

        public static RecyclerView getDeviceList(DeviceListHelper helper) {
            return helper.deviceList;
        }

        public static RecyclerView getListView(DeviceListHelper helper) {
            return helper.deviceList;
        }

        public static RecyclerView getRecyclerView(DeviceListHelper helper) {
            return helper.deviceList;
        }

        public static ViewGroup getAdLayout(DeviceListHelper helper) {
            return helper.adContainerParent;
        }
    }

    /**
     * Orders non-device rows first, then online before offline, then by name with an English
     * collator. For example offline "Alpha", online "Zed" and online "Bee" sort as Bee, Zed,
     * Alpha.
     */
    public static class DeviceItemComparator implements Comparator<MultiItemEntity> {
        public RuleBasedCollator cmp = null;

        public DeviceItemComparator() {
            cmp = (RuleBasedCollator) Collator.getInstance(Locale.ENGLISH);
        }

        @Override
        public int compare(MultiItemEntity object1, MultiItemEntity object2) {
            // Two non-device rows compare equal, and Collections.sort is stable, so their order is
            // kept.
            if (!(object1 instanceof DeviceFourGItem) && !(object2 instanceof DeviceFourGItem)) {
                return 0;
            } else if (!(object1 instanceof DeviceFourGItem)) {
                return -1;
            } else if (!(object2 instanceof DeviceFourGItem)) {
                return 1;
            }

            DeviceFourGItem item1 = (DeviceFourGItem) object1;
            DeviceFourGItem item2 = (DeviceFourGItem) object2;
            MdXmDevice d1 = item1.device;
            MdXmDevice d2 = item2.device;
            // The collator compares names by English collation rules rather than by raw character
            // codes.
            CollationKey kA = cmp.getCollationKey(d1.getDevInfo().getmName());
            CollationKey kB = cmp.getCollationKey(d2.getDevInfo().getmName());

            // 在线设备排在前面，同状态按名称排序
            if (!d1.isOnline() && d2.isOnline()) {
                return 1;
            } else if (d1.isOnline() && !d2.isOnline()) {
                return -1;
            } else if (d1.isOnline() && d2.isOnline()) {
                return cmp.compare(kA.getSourceString(), kB.getSourceString());
            } else if (!d1.isOnline() && !d1.isOnline()) {
                return cmp.compare(kA.getSourceString(), kB.getSourceString());
            }
            return 0;
        }
    }

    // Static accessors and forwards that the list's listener classes call by these names.
    public boolean waitingReset;
    public String resetUuid;

    public static Map<String, Boolean> accessCardChangeFlags(FragmentDeviceListV3 f) {
        return f.cardChangeFlags;
    }

    public static PwInfoDialog accessCloudInfoDialog(FragmentDeviceListV3 f) {
        return f.cloudDialog;
    }

    public static Map<Integer, XmCloudResult> accessCloudResultMap(FragmentDeviceListV3 f) {
        return f.cloudResultMap;
    }

    public static AdapterDeviceList accessDeviceAdapter(FragmentDeviceListV3 f) {
        return f.deviceAdapter;
    }

    public static PwInfoDialog accessDeviceInfoDialog(FragmentDeviceListV3 f) {
        return f.deviceInfoDialog;
    }

    public static List<MdXmDevice> accessDevices(FragmentDeviceListV3 f) {
        return f.devices;
    }

    public static Handler accessHandler(FragmentDeviceListV3 f) {
        return f.handler;
    }

    public static PwImageDialog accessImageDialog(FragmentDeviceListV3 f) {
        return f.imageDialog;
    }

    public static Handler accessMessageHandler(FragmentDeviceListV3 f) {
        return f.handler;
    }

    public static void accessRefreshCloudOrderStateSync(FragmentDeviceListV3 f, int cameraId, DeviceFourGItem item) {
        f.refreshCloudOrderStateSync(cameraId, item);
    }

    public static IXmSystem accessXmSystem14(FragmentDeviceListV3 f) {
        return f.system;
    }

    public static IXmSystem accessXmSystem15(FragmentDeviceListV3 f) {
        return f.system;
    }

    public static BaseActivity activityFor4GQuery(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity activityForAdClick(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity activityForUiUpdate(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static AdapterDeviceList adapterOf(FragmentDeviceListV3 f) {
        return f.deviceAdapter;
    }

    public static void applyLampControl(FragmentDeviceListV3 f, int cameraId, XmLampControl control, int mode) {
        f.setLedCtrlMode(cameraId, control, mode);
    }

    public static PwInfoDialog assignCloudInfoDialog(FragmentDeviceListV3 f, PwInfoDialog dialog) {
        return f.cloudDialog = dialog;
    }

    public static PwImageDialog assignImageDialog(FragmentDeviceListV3 f, PwImageDialog dialog) {
        return f.imageDialog = dialog;
    }

    public static void callAddDevice(FragmentDeviceListV3 f) {
        f.addDevice();
    }

    public static void callCountrySelected(FragmentDeviceListV3 f, String code) {
        f.onCountrySelected(code);
    }

    public static int cameraIdOfUuid(FragmentDeviceListV3 f, String uuid) {
        return f.getCameraIdByUuid(uuid);
    }

    public static void changePage(FragmentDeviceListV3 f, int position) {
        f.onPageSelected(position);
    }

    public static void checkCloudSupport(FragmentDeviceListV3 f, int cameraId) {
        f.refreshCloudOrderState(cameraId);
    }

    /**
     * Adds the camera to cameraIdList and looks it up; the timer and the buy-cloud checks reach
     * it.
     */
    public static void checkIsBuyCloudToday(FragmentDeviceListV3 f, int cameraId) {
        f.findDeviceById(cameraId);
    }

    public static boolean checkIsConApWifi(FragmentDeviceListV3 f) {
        return f.isConnectedToApWifi();
    }

    /**
     * Starts a LAN search; message 103 ends here.
     */
    public static void checkNetWorkIpChange(FragmentDeviceListV3 f) {
        f.startSearchDevInLan();
    }

    /**
     * Clears everything kept for the camera, as clearDeviceCache does.
     */
    public static void clearCameraRecord(FragmentDeviceListV3 f, int cameraId, String uuid) {
        f.clearDeviceData(cameraId, uuid);
    }

    public static void clearDeviceCache(FragmentDeviceListV3 f, int cameraId, String uuid) {
        f.clearDeviceData(cameraId, uuid);
    }

    public static Map<Integer, XmCloudResult> cloudResultsOf(FragmentDeviceListV3 f) {
        return f.cloudResultMap;
    }

    public static List<MdXmDevice> devicesOf(FragmentDeviceListV3 f) {
        return f.devices;
    }

    /**
     * Returns fourGDeviceParams, the merged server map.
     */
    public static Map<String, Xm4GDeviceParam> fourGCardInfoOf(FragmentDeviceListV3 f) {
        return f.fourGDeviceParams;
    }

    /**
     * Returns cardParamMap, filled from the cameras.
     */
    public static Map<String, Xm4GDeviceParam> fourGParamsFromIpcOf(FragmentDeviceListV3 f) {
        return f.cardParamMap;
    }

    /**
     * Runs freshCloudStateAll, as freshOnlineCloudState does.
     */
    public static void freshCloudState(FragmentDeviceListV3 f) {
        f.freshCloudStateAll();
    }

    public static void freshOnlineCloudState(FragmentDeviceListV3 f) {
        f.freshCloudStateAll();
    }

    public static BaseActivity getActivityForAlarmState(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getActivityForDeviceUpdate(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getActivityForListReplace(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getActivityForLocalRefresh(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getActivityForNameChange(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getActivityForRefreshFailed(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getActivityForUpdate(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static AdapterDeviceList getAdapter(FragmentDeviceListV3 f) {
        return f.deviceAdapter;
    }

    public static PwInfoDialog getAlertDialog(FragmentDeviceListV3 f) {
        return f.alertDialog;
    }

    public static BaseActivity getCameraDeleteActivity(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getCameraDeleteContext(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getCameraDeleteHost(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getCameraDeleteLoadingActivity(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getCameraDeleteLoadingSuccess(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static Map<String, Xm4GDeviceParam> getCardParamMap(FragmentDeviceListV3 f) {
        return f.cardParamMap;
    }

    public static BaseActivity getCloudOrderActivity(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getCloudOrderErrActivity(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static FragmentDeviceListV3 getCloudOrderErrHandler(FragmentDeviceListV3 f) {
        return f;
    }

    /**
     * Returns counter.
     */
    public static int getCloudOrderRetryCount(FragmentDeviceListV3 f) {
        return f.counter;
    }

    public static BaseActivity getCloudOrderToastContext(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static IXmSystem getCloudSupportXmSystem(FragmentDeviceListV3 f) {
        return f.system;
    }

    public static BaseActivity getContextFor4GCheck(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getContextForNetworkCheck(FragmentDeviceListV3 f) {
        return f.activity;
    }

    /**
     * Returns selectedCameraId.
     */
    public static int getCurrentCameraId(FragmentDeviceListV3 f) {
        return f.selectedCameraId;
    }

    public static BaseActivity getDeleteActivity(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getDeleteContext(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getDeleteLoadingActivity(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getDeleteSuccessActivity(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static List<MdXmDevice> getDeviceList(FragmentDeviceListV3 f) {
        return f.devices;
    }

    public static DeviceManager2 getDeviceManager(FragmentDeviceListV3 f) {
        return f.deviceManager;
    }

    public static Map<String, Xm4GDeviceParam> getDeviceParamMap(FragmentDeviceListV3 f) {
        return f.devParamMap;
    }

    public static List<MdXmDevice> getDevices(FragmentDeviceListV3 f) {
        return f.devices;
    }

    public static BaseActivity getDownloadErrActivity(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getDownloadSucActivity(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getEncryptContext(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static IXmSystem getEncryptXmSystem(FragmentDeviceListV3 f) {
        return f.system;
    }

    public static BaseActivity getEncryptionActivity(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getEncryptionActivityV2(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getEncryptionErrActivity(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getEncryptionErrActivityV2(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getEncryptionErrToastContext(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getEncryptionErrToastContextV2(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getEncryptionSucActivity(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getEncryptionSucActivityV2(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getEncryptionTipContext(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getEncryptionTipContextV2(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static IXmSystem getEncryptionXmSystem(FragmentDeviceListV3 f) {
        return f.system;
    }

    public static IXmSystem getEncryptionXmSystemV2(FragmentDeviceListV3 f) {
        return f.system;
    }

    public static BaseActivity getErrorActivity(FragmentDeviceListV3 f) {
        return f.activity;
    }

    /**
     * Post-increments returnedCount, so calls return 0, then 1, and so on.
     */
    public static int getFwParamsRetryCount(FragmentDeviceListV3 f) {
        return f.returnedCount++;
    }

    public static IXmSystem getFwParamsXmSystem(FragmentDeviceListV3 f) {
        return f.system;
    }

    public static BaseActivity getGuideHeightActivity(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getGuidePrefActivity(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static Handler getHandler2(FragmentDeviceListV3 f) {
        return f.handler;
    }

    public static BaseActivity getHostActivity(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getHostActivity1(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getHostActivity11(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getHostActivity14(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getHostActivity15(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getHostActivity16(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getHostActivity18(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getHostActivity2(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getHostActivity20(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getHostActivity21(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getHostActivity22(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getHostActivity24(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getHostActivity25(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getHostActivity26(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getHostActivity28(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getHostActivity29(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getHostActivity30(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getHostActivity31(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getHostActivity32(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getHostActivity35(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getHostActivity36(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getHostActivity39(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getHostActivity40(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getHostActivity41(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getHostActivity43(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getHostActivity47(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getHostActivity49(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getHostActivity51(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getHostActivity54(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getHostActivity55(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getHostActivity57(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getHostActivity6(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getHostActivity60(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getHostActivity64(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getHostActivity65(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getHostActivity69(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getHostActivity7(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getHostActivity70(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getHostActivity9(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getHostActivityForLan(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getHostActivityForRegion(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static FragmentDeviceListV3 getHostFragment(FragmentDeviceListV3 f) {
        return f;
    }

    public static IXmSystem getIotXmSystem(FragmentDeviceListV3 f) {
        return f.system;
    }

    public static BaseActivity getLampContext(FragmentDeviceListV3 f) {
        return f.activity;
    }

    /**
     * Returns deviceItems, the rows built from LAN search results.
     */
    public static ArrayList<DeviceFourGItem> getLanDeviceItems(FragmentDeviceListV3 f) {
        return f.deviceItems;
    }

    public static BaseActivity getLanLampErrActivity(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getLanLampSucActivity(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static IXmSystem getLanXmSystem(FragmentDeviceListV3 f) {
        return f.system;
    }

    /**
     * Returns apSettingCameraId.
     */
    public static int getLastApCameraId(FragmentDeviceListV3 f) {
        return f.apSettingCameraId;
    }

    public static long getLastRefreshTime(FragmentDeviceListV3 f) {
        return f.lastRefreshTime;
    }

    /**
     * Returns refreshCounter, the pull count.
     */
    public static int getLastSyncTime(FragmentDeviceListV3 f) {
        return f.refreshCounter;
    }

    public static IXmSystem getLedXmSystem(FragmentDeviceListV3 f) {
        return f.system;
    }

    public static BaseActivity getLoadingActivity(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getLogoutActivity(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static NetUtil getNetUtil(FragmentDeviceListV3 f) {
        return f.netUtil;
    }

    public static BaseActivity getNotOnlineContext(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getNotificationSettingsActivity(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getOfflineContext(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getOnlineLampErrActivity(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getOnlineLampSucActivity(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getPermissionContext(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getPermissionPopupActivity(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static PermissionPopupHelper getPermissionPopupHelper(FragmentDeviceListV3 f) {
        return f.notificationPermissionHelper;
    }

    public static BaseActivity getPreferenceHost(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getRealHeightLogActivity(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getRealHeightPwLogActivity(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getRebindActivity(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getRelocateErrorActivity(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getReloginActivity(FragmentDeviceListV3 f) {
        return f.activity;
    }

    /**
     * Returns confirmDialog.
     */
    public static PwInfoDialog getResetDialog(FragmentDeviceListV3 f) {
        return f.confirmDialog;
    }

    public static FragmentDeviceListV3 getResetHelper(FragmentDeviceListV3 f) {
        return f;
    }

    public static FragmentDeviceListV3 getRetryController(FragmentDeviceListV3 f) {
        return f;
    }

    public static Handler getRetryHandler(FragmentDeviceListV3 f) {
        return f.handler;
    }

    public static BaseActivity getScreenInfoLogActivity(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getScreenInfoPwLogActivity(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getSettingErrActivity(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static Handler getSettingHandler(FragmentDeviceListV3 f) {
        return f.handler;
    }

    public static BaseActivity getSettingSucActivity(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getShareContext(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static IXmSystem getSpOrderXmSystem(FragmentDeviceListV3 f) {
        return f.system;
    }

    public static BaseActivity getSuccessActivity(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getSyncRetryEndActivity(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getSyncSuccessActivity(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getUnsupportedActivity(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getUnsupportedToastContext(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getVersionErrActivity(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static FragmentDeviceListV3 getVersionErrHandler(FragmentDeviceListV3 f) {
        return f;
    }

    public static BaseActivity getVersionErrToastContext(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getWifiLampErrActivity(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getWifiLampSucActivity(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static IXmSystem getXmSystem(FragmentDeviceListV3 f) {
        return f.system;
    }

    public static IXmSystem getXmSystem13(FragmentDeviceListV3 f) {
        return f.system;
    }

    public static IXmSystem getXmSystem18(FragmentDeviceListV3 f) {
        return f.system;
    }

    public static IXmSystem getXmSystem21(FragmentDeviceListV3 f) {
        return f.system;
    }

    public static IXmSystem getXmSystem22(FragmentDeviceListV3 f) {
        return f.system;
    }

    public static IXmSystem getXmSystem26(FragmentDeviceListV3 f) {
        return f.system;
    }

    /**
     * Returns the activity field.
     */
    public static BaseActivity getXmSystem27(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static IXmSystem getXmSystem28(FragmentDeviceListV3 f) {
        return f.system;
    }

    public static IXmSystem getXmSystem3(FragmentDeviceListV3 f) {
        return f.system;
    }

    public static IXmSystem getXmSystem5(FragmentDeviceListV3 f) {
        return f.system;
    }

    public static IXmSystem getXmSystem7(FragmentDeviceListV3 f) {
        return f.system;
    }

    public static IXmSystem getXmSystemForAccount(FragmentDeviceListV3 f) {
        return f.system;
    }

    public static IXmSystem getXmSystemForCloudOrder(FragmentDeviceListV3 f) {
        return f.system;
    }

    public static IXmSystem getXmSystemForFeature(FragmentDeviceListV3 f) {
        return f.system;
    }

    public static IXmSystem getXmSystemForLan(FragmentDeviceListV3 f) {
        return f.system;
    }

    public static IXmSystem getXmSystemForPerm(FragmentDeviceListV3 f) {
        return f.system;
    }

    public static IXmSystem getXmSystemForRefresh(FragmentDeviceListV3 f) {
        return f.system;
    }

    public static IXmSystem getXmSystemForRegion(FragmentDeviceListV3 f) {
        return f.system;
    }

    public static IXmSystem getXmSystemForSchedulers(FragmentDeviceListV3 f) {
        return f.system;
    }

    public static IXmSystem getXmSystemForServerCode(FragmentDeviceListV3 f) {
        return f.system;
    }

    public static IXmSystem getXmSystemForUnion(FragmentDeviceListV3 f) {
        return f.system;
    }

    /**
     * Queries the server 4G data again through get4gCardInfo.
     */
    public static void handleCardChangedConfirm(FragmentDeviceListV3 f) {
        f.get4gCardInfo();
    }

    public static void handleViewClick(FragmentDeviceListV3 f) {
        f.addDevice();
    }

    public static void hideLoading(FragmentDeviceListV3 f) {
        f.activity.dismissLoading();
    }

    public static void incrementCloudOrderRetryCount(FragmentDeviceListV3 f) {
        f.counter++;
    }

    /**
     * Adds one pull to refreshCounter.
     */
    public static void incrementLastSyncTime(FragmentDeviceListV3 f) {
        f.refreshCounter++;
    }

    public static boolean isLocalLogin(FragmentDeviceListV3 f) {
        return f.isLocalLogin;
    }

    public static boolean isLocalLoginMode(FragmentDeviceListV3 f) {
        return f.isLocalLogin;
    }

    public static Handler messageHandlerOf(FragmentDeviceListV3 f) {
        return f.handler;
    }

    public static void onCloudGuideOpened(FragmentDeviceListV3 f, int cameraId) {
        f.gotoDevCloud(cameraId);
    }

    public static void onDeviceChanged(FragmentDeviceListV3 f, XmDevice device) {
        f.unbindDevice(device);
    }

    public static void onDeviceDeleted(FragmentDeviceListV3 f, int cameraId) {
        f.removeDeviceFromList(cameraId);
    }

    public static void onDeviceUpdated(FragmentDeviceListV3 f, MdXmDevice device) {
        f.updateCachedDevice(device);
    }

    public static void onRequestTimeout(FragmentDeviceListV3 f) {
        f.activity.dismissLoading();
    }

    /**
     * getDeviceByCameraId may give null, which playDevice ignores.
     */
    public static void openDevice(FragmentDeviceListV3 f, int cameraId) {
        f.playDevice(f.deviceManager.getDeviceByCameraId(cameraId));
    }

    public static void openDeviceOptions(FragmentDeviceListV3 f, MdXmDevice device, int type) {
        f.gotoDeviceSetting(device);
    }

    public static void openDeviceView(FragmentDeviceListV3 f, int cameraId) {
        f.playDevice(f.deviceManager.getDeviceByCameraId(cameraId));
    }

    public static void openEchoShowPurchase(FragmentDeviceListV3 f, int cameraId) {
        f.gotoCloudStorageEchoShow(cameraId);
    }

    public static void openLanDevice(FragmentDeviceListV3 f, XmDevice device) {
        f.playDevice(f.deviceManager.getDeviceByCameraId(device.getmCameraId()));
    }

    public static void openUnionPage(FragmentDeviceListV3 f, MdXmDevice device) {
        f.gotoUnionPic(device);
    }

    /**
     * Starts the time sync and play with the retry count given.
     */
    public static void playAfterConnect(FragmentDeviceListV3 f, MdXmDevice device, int retry) {
        f.syncLanIpcTimeAndPlay(device, retry);
    }

    public static void queryBuyCloudToday(FragmentDeviceListV3 f, int cameraId) {
        f.findDeviceById(cameraId);
    }

    public static void recordCloudInfoShown(FragmentDeviceListV3 f, XmCloudInformation info) {
        f.saveCloudInformation(info);
    }

    /**
     * Like the other forwards that call replaceData with buildViewDataList(devices), this rebuilds
     * every row from devices on the calling thread.
     */
    public static void refreshDeviceItems(FragmentDeviceListV3 f) {
        f.deviceAdapter.replaceData(f.buildViewDataList(f.devices));
    }

    public static void refreshDeviceState(FragmentDeviceListV3 f, MdXmDevice device) {
        f.updateAlarmState(device);
    }

    public static void refreshOneDeviceCloudInformation(FragmentDeviceListV3 f, MdXmDevice device, boolean notify) {
        f.refreshCloudAndValueAddedOneDevice(device, notify);
    }

    public static void reloadAfterAdd(FragmentDeviceListV3 f) {
        f.deviceAdapter.replaceData(f.buildViewDataList(f.devices));
    }

    public static void reloginForDevice(FragmentDeviceListV3 f, MdXmDevice device) {
        f.relocateDevice(device);
    }

    public static void removeDeviceItem(FragmentDeviceListV3 f, int cameraId) {
        f.removeDeviceFromList(cameraId);
    }

    public static void requestLogout(FragmentDeviceListV3 f) {
        f.logout();
    }

    public static void resetBlinkState(FragmentDeviceListV3 f) {
        f.deviceAdapter.replaceData(f.buildViewDataList(f.devices));
    }

    public static Handler retryHandlerOf(FragmentDeviceListV3 f) {
        return f.handler;
    }

    public static void retrySyncLanIpcTime(FragmentDeviceListV3 f, MdXmDevice device, int retry) {
        f.syncLanIpcTimeAndPlay(device, retry);
    }

    public static void saveUpgradeIgnored(FragmentDeviceListV3 f, MdXmDevice device) {
        f.ignoreUpgradeVersion(device);
    }

    public static void sendLampControl(FragmentDeviceListV3 f, int cameraId, XmLampControl control, int mode) {
        f.setLedCtrlMode(cameraId, control, mode);
    }

    public static Map<String, Xm4GDeviceParam> server4GParamsOf(FragmentDeviceListV3 f) {
        return f.devParamMap;
    }

    public static void setCloudOrderRetryCount(FragmentDeviceListV3 f, int count) {
        f.counter = count;
    }

    public static void setCurrentCameraId(FragmentDeviceListV3 f, int cameraId) {
        f.selectedCameraId = cameraId;
    }

    public static void setFourGCardInfo(FragmentDeviceListV3 f, Map<String, Xm4GDeviceParam> map) {
        f.fourGDeviceParams = map;
    }

    public static void setLanDeviceItems(FragmentDeviceListV3 f, ArrayList<DeviceFourGItem> items) {
        f.deviceItems = items;
    }

    public static void setLanDeviceLanAndTime(FragmentDeviceListV3 f, XmDevice device) {
        f.setDeviceTimezone(device);
    }

    public static void setLanSearchResult(FragmentDeviceListV3 f, boolean searching) {
        f.isSearchingLan = searching;
    }

    public static void setLanSearching(FragmentDeviceListV3 f, boolean searching) {
        f.isSearchingLan = searching;
    }

    public static void setLastRefreshTime(FragmentDeviceListV3 f, long time) {
        f.lastRefreshTime = time;
    }

    /**
     * Stores the count, narrowed to int.
     */
    public static void setLastSyncTime(FragmentDeviceListV3 f, long count) {
        f.refreshCounter = (int) count;
    }

    /**
     * Sets the static flag shared by all instances.
     */
    public static void setRefreshing(FragmentDeviceListV3 f, boolean refreshing) {
        isRefreshing = refreshing;
    }

    public static void showDefaultCloudDialog(FragmentDeviceListV3 f, XmCloudInformation info, DialogOkListener okListener, DialogCancelListener cancelListener) {
        f.showCloudInfoDialog(info, okListener, cancelListener);
    }

    public static void showDeviceGuide(FragmentDeviceListV3 f) {
        f.initGuide();
    }

    /**
     * Schedules the time-zone push for the device.
     */
    public static void showLanDevice(FragmentDeviceListV3 f, XmDevice device) {
        f.setDeviceTimezone(device);
    }

    public static void startDevicePlay(FragmentDeviceListV3 f, int cameraId) {
        f.playDevice(f.deviceManager.getDeviceByCameraId(cameraId));
    }

    public static void startGetLowPowerDevice(FragmentDeviceListV3 f) {
        f.refreshCameraInfo();
    }

    public static void startPlayDevice(FragmentDeviceListV3 f, MdXmDevice device) {
        f.gotoDevicePlay(device);
    }

    public static void startUpgrade(FragmentDeviceListV3 f, MdXmDevice device) {
        f.gotoDeviceSettingForUpgrade(device);
    }

    public static void updateCameraState(FragmentDeviceListV3 f, int cameraId, int userId) {
        f.removeShareUser(cameraId, userId);
    }

    public static void updateDeviceAlarmState(FragmentDeviceListV3 f, MdXmDevice device) {
        f.updateAlarmState(device);
    }

    /**
     * Shows the copy-account dialog for the device's camera.
     */
    public static void updateDeviceItem(FragmentDeviceListV3 f, MdXmDevice device, int type) {
        f.refreshDeviceItem(device.getDevInfo().getmCameraId());
    }

    public static void updateDeviceListUi(FragmentDeviceListV3 f) {
        f.deviceAdapter.replaceData(f.buildViewDataList(f.devices));
    }

    public static void updateDeviceState(FragmentDeviceListV3 f, int cameraId, boolean isBuyCloud, boolean showDate) {
        f.updateCloudState(cameraId, isBuyCloud, showDate);
    }

    public static void updateDeviceStatus(FragmentDeviceListV3 f, MdXmDevice device) {
        f.gotoDeviceSetting(device);
    }

    public static void updateLampControl(FragmentDeviceListV3 f, int cameraId, XmLampControl control, int mode) {
        f.setLedCtrlMode(cameraId, control, mode);
    }

    public static void updateRefreshState(FragmentDeviceListV3 f) {
        f.deviceAdapter.replaceData(f.buildViewDataList(f.devices));
    }

    public static IXmSystem xmSystemFor4GAccount(FragmentDeviceListV3 f) {
        return f.system;
    }

    public static IXmSystem xmSystemFor4GFeature(FragmentDeviceListV3 f) {
        return f.system;
    }

    public static IXmSystem xmSystemFor4GParam(FragmentDeviceListV3 f) {
        return f.system;
    }

    public static IXmSystem xmSystemFor4GRetryAccount(FragmentDeviceListV3 f) {
        return f.system;
    }

    public static IXmSystem xmSystemFor4GRetryParam(FragmentDeviceListV3 f) {
        return f.system;
    }

    public static IXmSystem xmSystemForLanLamp(FragmentDeviceListV3 f) {
        return f.system;
    }

    public static IXmSystem xmSystemForLedFeature(FragmentDeviceListV3 f) {
        return f.system;
    }

    public static IXmSystem xmSystemForLedQuery(FragmentDeviceListV3 f) {
        return f.system;
    }

    public static IXmSystem xmSystemForLedRetry(FragmentDeviceListV3 f) {
        return f.system;
    }

    public static IXmSystem xmSystemOf(FragmentDeviceListV3 f) {
        return f.system;
    }

    public void deleteCachedSnapshot(int cameraId) {
        deleteDeviceThumbnail(cameraId);
    }

    public void freshCloudQueryMsgAll() {
        freshCloudQureyMsg();
    }

    public void load4GCardInfo() {
        get4gCardInfo();
    }

    public void load4GCardInfoFromIPC() {
        get4gCardInfoFromIPC();
    }

    /**
     * Iterates a copy of devices, so a list swap by the observer does not change the loop.
     */
    public void queryCloudStateAll() {
        if (devices == null) {
            return;
        }
        for (MdXmDevice device : new ArrayList<>(devices)) {
            runCloudQueryTask(device.getDevInfo().getmCameraId());
        }
    }

    public void queryCloudStateSingle(int cameraId) {
        runCloudQueryTask(cameraId);
    }

    public void refreshCloudQueryResults() {
        freshCloudQureyMsg();
    }

    public void refreshCloudResultForCamera(int cameraId) {
        freshCloudQueryMsg(cameraId);
    }

    public void refreshCloudStateAll() {
        freshCloudStateAll();
    }

    public void refreshCloudStateSingle(int cameraId) {
        freshCloudStateSingle(cameraId);
    }

    /**
     * Shows the devices again; when the main screen has registered a new device monitor since
     * (it does per load), that one is taken up first.
     */
    public void refreshDeviceList() {
        // Compared by reference: a different registered monitor drops the old observer, and
        // deviceManager is cleared so initMonitor takes up the new one.
        Object registered = MonitorRegistry.get("TAG_DEV_MONITOR");
        if (registered != null && registered != deviceManager) {
            if (deviceManager != null) {
                deviceManager.deleteObserver(devStateObserver);
            }
            deviceManager = null;
            initMonitor();
            return;
        }
        if (deviceAdapter != null) {
            deviceAdapter.replaceData(buildViewDataList(devices));
        }
    }

    public void refreshLedCtrlMode() {
        freshLedCtrlMode();
    }

    public void registerNetworkListeners() {
        registerEventReceiver();
    }

    public void saveNotificationPermissionTime(Application application, long time) {
        saveNotificationRequestTime(application, time);
    }

    public void show4GCardChangedDialogFor(String uuid) {
        showDeviceCardChanged(uuid);
    }

    public void checkDevices() {
        checkDevicesBuyCloudToday();
    }

    public void handleDeviceAt(MdXmDevice device, int step) {
        onClickDevToPlay(device, step);
    }

    /**
     * Runs FwParamsTask for the camera on the executor.
     */
    public void loadCameraInfo(int cameraId) {
        TaskExecutor.execute(new FwParamsTask(this, cameraId));
    }

    public void loadLedControlForDevice(XmDevice device) {
        freshLedCtrlModeLan(device);
    }

    public void openDevice(MdXmDevice device) {
        playDevice(device);
    }

    public void refreshCloudAndValueAdded2(MdXmDevice device, boolean shown) {
        refreshCloudAndValueAdded(device, shown);
    }

    public void refreshDeviceState() {
        deviceAdapter.replaceData(buildViewDataList(devices));
    }

    public void scheduleTimezoneSync(XmDevice device) {
        setDeviceTimezone(device);
    }

    public void updateDevice(int cameraId, boolean isBuyCloud, boolean showDate) {
        updateCloudState(cameraId, isBuyCloud, showDate);
    }

    /**
     * Shows the copy-account dialog for cameraId.
     */
    public void updateDeviceStatus(int cameraId, int state) {
        refreshDeviceItem(cameraId);
    }

    public void updateUserCloudDeviceCount2() {
        updateUserCloudDeviceCount();
    }

    public void setWaiting(boolean waiting) {
        waitingReset = waiting;
    }

    public void setResetUuid(String uuid) {
        resetUuid = uuid;
    }

    /**
     * Shows the communication-failure toast for any error ids.
     */
    public void handleRequestError(long errId, long errCode) {
        ToastHelper.showShortResource(activity, R.string.communication_failed);
    }

    public static ArrayList<MultiItemEntity> buildMultiItemList(FragmentDeviceListV3 f, List<MdXmDevice> devices) {
        return f.buildViewDataList(devices);
    }

    public static void setDevices(FragmentDeviceListV3 f, List<MdXmDevice> devices) {
        f.devices = devices;
    }

    public static Handler getMainHandler(FragmentDeviceListV3 f) {
        return f.handler;
    }

    public static DeviceListViewModel getViewModel(FragmentDeviceListV3 f) {
        return f.viewModel;
    }

    public static void applyImageDialogAd(FragmentDeviceListV3 f, H5AdConfig config) {
        f.setImageDialogH5Ad(config);
    }

    public static void applyBottomAd(FragmentDeviceListV3 f, H5AdConfig config) {
        f.setEmptyH5Ad(config);
    }

    public static BaseActivity getBaseActivity53(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getStarterActivity(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getUpgradeResultActivity(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getUpgradeActivity(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static void handleAddClickHidden(FragmentDeviceListV3 f) {
        f.addDevice();
    }

    public static void handleAddClickShown(FragmentDeviceListV3 f) {
        f.showChangeCountryDialog();
    }

    /**
     * Opens settings in upgrade mode; only the device is passed on.
     */
    public static void handleUpgradeResult(FragmentDeviceListV3 f, MdXmDevice device, int result, String uuid, String url) {
        f.gotoDeviceSettingForUpgrade(device);
    }

    /**
     * Merges through mergeDevice4GParams, as putDeviceParam does.
     */
    public static void update4GCardInfo(FragmentDeviceListV3 f, Map<String, Xm4GDeviceParam> localMap, Map<String, Xm4GDeviceParam> remoteMap, String uuid) {
        f.mergeDevice4GParams(localMap, remoteMap, uuid);
    }

    public static void putDeviceParam(FragmentDeviceListV3 f, Map<String, Xm4GDeviceParam> localMap, Map<String, Xm4GDeviceParam> remoteMap, String uuid) {
        f.mergeDevice4GParams(localMap, remoteMap, uuid);
    }

    public static void showRefreshFailedDialog(FragmentDeviceListV3 f) {
        f.showRefreshFailedDialog();
    }

    /**
     * Requests the phone-state permission; see requestAdPermissions.
     */
    public static void showNotificationPermissionTip(FragmentDeviceListV3 f, Activity act) {
        f.requestAdPermissions(act);
    }

    public static void dismissLoading(FragmentDeviceListV3 f) {
        f.activity.dismissLoading();
    }

    public static BaseActivity getEncryptionContext(FragmentDeviceListV3 f) {
        return f.activity;
    }

    public static BaseActivity getSessionContext(FragmentDeviceListV3 f) {
        return f.activity;
    }

    /**
     * Returns app, which the ad click event uses as its builder's context.
     */
    public static PelrelioApplication applicationOf(FragmentDeviceListV3 f) {
        return f.app;
    }
}
