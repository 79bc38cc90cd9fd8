/*
 * Keeps the device-list screen in step with devices, network and cloud services. Cloud results
 * merge into a shared map before the refresh and dialog steps run. Background tasks check purchase
 * status and firmware version before updating a device. A connectivity receiver marks devices
 * offline or refreshes them, and posts numbered messages to a weakly held handler that redraws the
 * list, shows or hides the network tip and ends the blink state. View holders, a scroll listener
 * that schedules the guide overlay, and a comparator that sorts devices online-first then by name
 * support the screen.
 */
package com.pelrelio.activity.main.device;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.pelrelio.R;
import com.pelrelio.activity.login.LoginActivity;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.myutil.ActivityStack;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.pullrefreshview.SuperSwipeRefreshLayout;
import com.nordaren.core.model.XmCloudResult;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.utils.StringUtils;
import com.nordaren.utils.ToastHelper;
import java.text.CollationKey;
import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.cloudstore.CloudStoreUtil;
import debuglog.DebugLogger;
import app.handler.WeakHandler;
import listener.ActionListener;
import logging.Logger2;
import devicemonitor.DeviceMonitor;
import task.TaskExecutor;
import transition.ActivityTransitionHelper;
import app.util.VersionCheckUtil;

/**
 * 设备列表主页面
 */
public class FragmentDeviceListV3 extends BaseFragment implements View.OnClickListener, ActionListener {
    public static boolean isRefreshing;
    //设备引导使用
    public static boolean deviceGuideShown;
    /**
     * Holds the views of the list screen; handler cases 104 to 106 reach the tip layout and tip
     * text through it.
     */
    public DeviceListHelper viewHolder;
    /**
     * Cloud service results keyed by integer; it is null until the first
     * refreshCloudAndValueAddedDevices call, and that call's result becomes the map itself.
     */
    public Map<Integer, XmCloudResult> cloudResultMap;
    /**
     * Rebuilt on each checkDevicesBuyCloudToday run, mapping the camera id of each online,
     * owner-type-0 device to 0.
     */
    public Map<Integer, Integer> cameraIdMap;
    public final Object lock = new Object();
    public int counter = 0;

    /* 请求云服务器刷新设备列表云服务信息 */
    public final void refreshCloudAndValueAddedDevices(List<MdXmDevice> listDevice) {
        // One query covers the whole list passed in, and its result is merged into the cache
        // below.
        Map<Integer, XmCloudResult> resultMap = CloudStoreUtil.queryCloudInformation(getActivity(),
                xmSystem.xmGetServerCode(), false, "C-BG", listDevice);
        DebugLogger.debug("filterRefreshCloudAndValueAddedDevices refreshCloudAndValueAdded resultMap: " + resultMap);
        // Later batches are merged with putAll, so a key in the new batch replaces the cached
        // entry and keys missing from it stay. Example: cache {1, 2} plus batch {2', 3} gives {1,
        // 2', 3}.
        if (cloudResultMap == null) {
            cloudResultMap = resultMap;
        } else {
            cloudResultMap.putAll(resultMap);
        }
        // These three steps run only after the merge, so the cache already holds this batch when
        // they start.
        refreshCloudStateAll();
        refreshCloudQueryResults();
        showCloudAndValueAddDialog();
    }

    /* 延迟后逐个查询在线自有设备的当日云服务购买状态 */
    public final void checkDevicesBuyCloudToday() {
        // The work runs through TaskExecutor and waits one second first. An interrupt during the
        // wait is caught and printed, and the check still goes ahead.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // With no device list the whole pass is skipped and both maps keep their previous
                // contents.
                if (FragmentDeviceListV3.getDeviceList(FragmentDeviceListV3.this) != null) {
                    // Both maps get fresh HashMaps on every run, so a device that went offline or
                    // changed owner since the last run drops out.
                    cameraIdMap = new HashMap<>();
                    FragmentDeviceListV3.setDeviceStatusMap(FragmentDeviceListV3.this, new HashMap<>());
                    for (int i = 0; i < FragmentDeviceListV3.getDeviceList(FragmentDeviceListV3.this).size(); i++) {
                        MdXmDevice device = (MdXmDevice) FragmentDeviceListV3.getDeviceList(FragmentDeviceListV3.this).get(i);
                        // Only online devices with owner type 0 are queried; the rest are only
                        // logged. Example: an online owner-0 device, an online owner-1 device and
                        // an offline device give one map entry and one query.
                        if (device.isOnline() && device.getDevInfo().getmOwnerType() == 0) {
                            cameraIdMap.put(device.getDevInfo().getmCameraId(), 0);
                            FragmentDeviceListV3.getDeviceStatusMap(FragmentDeviceListV3.this)
                                    .put(device.getDevInfo().getmCameraId(), 0);
                            DebugLogger.debugTag("serverCode", "frashDevicesInfo: checkIsBuyCloudToday");
                            // One purchase query is sent per qualifying device, in list order, and
                            // it re-reads element i for the camera id.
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
     * Shared devices return at once. For any other device a background task checks the firmware
     * version and then calls updateDeviceAndState, passing isNotity through.
     */
    public final void refreshCloudAndValueAddedOneDevice(final MdXmDevice mdXmDeviceByID, final boolean isNotity) {
        DebugLogger.debug("refreshCloudAndValueAddedOneDevice device: " + mdXmDeviceByID);
        if (mdXmDeviceByID.getDevInfo().isShared()) {
            return;
        }
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // When no info manager exists, or the version string is empty, the version test is
                // skipped and the update still runs.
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
                        // When compareFirmwareVersion returns false for the minimum version and
                        // this version, the task returns and the device is not updated.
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
     * Carried in msg.obj of handler message 101 and bound to the list through bindDeviceItem, with
     * msg.arg1 as the second argument.
     */
    public class DeviceEntry {
        public MdXmDevice device;
        public String title;
        public String content;

        public DeviceEntry() {}
    }

    /**
     * Looks up the ad and help views once, by id, inside the given root view.
     */
    public static class AdViewHolder {
        public final View rootView;
        public ConstraintLayout adLayout;
        public AppCompatImageView adImage;
        public AppCompatImageView closeButton;
        public LinearLayout helpButton;
        public TextView helpText;

        public AdViewHolder(@NonNull View view) {
            rootView = view;
            adLayout = view.findViewById(R.id.h5_ad_layout);
            adImage = view.findViewById(R.id.vImage);
            closeButton = view.findViewById(R.id.vClose);
            helpButton = view.findViewById(R.id.btn_video_help);
            helpText = view.findViewById(R.id.tv_video_help);
        }
    }

    /**
     * Only CONNECTIVITY_ACTION leads to any work; the two Wi-Fi actions match their branches and
     * do nothing.
     */
    public class DeviceStateReceiver extends BroadcastReceiver {
        public DeviceStateReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            DebugLogger.debugTag("FragmentDeviceListV3", "OnNetWorkChangeReciever onReceive intent.getAction(): " + intent.getAction());
            if (intent.getAction().equals("android.net.wifi.STATE_CHANGE")) {
            } else if (intent.getAction().equals("android.net.wifi.WIFI_STATE_CHANGED")) {
            } else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // All of the handling below runs only when the net helper reports Wi-Fi as
                // connected.
                boolean wifiConnected = FragmentDeviceListV3.getNetUtil(FragmentDeviceListV3.this).isWifiConnected();
                Logger2.info("OnNetWorkChangeReciever onReceive mNetUtil.isWifiConnected=[" + wifiConnected + "].");
                if (wifiConnected) {
                    NetworkInfo mobNetInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    NetworkInfo wifiNetInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    // A network counts as down when its info is null or its state is DISCONNECTED
                    // or UNKNOWN. Any other state, such as CONNECTING, counts as up here.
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
                    // With both networks down, every device is marked offline and message 105
                    // shows the no-network tip.
                    if (isWifiDisconnected && isMobileDisconnected) {
                        Logger2.debug("OnNetWorkChangeReciever", "no network avaliable.");
                        if (FragmentDeviceListV3.getDeviceStatusHelper(FragmentDeviceListV3.this) != null) {
                            FragmentDeviceListV3.getDeviceStatusHelper(FragmentDeviceListV3.this).markAllOffline();
                        }
                        FragmentDeviceListV3.getHandler(FragmentDeviceListV3.this).sendEmptyMessage(105);
                    }
                    // isConnected is a stricter test than the state test above. && binds tighter
                    // than ||, so either network being connected is enough.
                    if (mobNetInfo != null && mobNetInfo.isConnected()
                            || wifiNetInfo != null && wifiNetInfo.isConnected()
                    ) {   // network is avaliable.
                        // Devices are refreshed only when the status helper exists and the list
                        // holds at least one device.
                        if (FragmentDeviceListV3.getDeviceStatusHelper(FragmentDeviceListV3.this) != null
                                && FragmentDeviceListV3.getDeviceList(FragmentDeviceListV3.this) != null
                                && FragmentDeviceListV3.getDeviceList(FragmentDeviceListV3.this).size() > 0
                        ) {
                            FragmentDeviceListV3.getDeviceStatusHelper(FragmentDeviceListV3.this).refreshDevices();
                            // The loaded flag is cleared before the refresh, so later broadcasts
                            // skip the full refresh until the flag is set again. A DeviceMonitor
                            // gets onRefreshRequested; any other helper gets refresh.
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
                        // When the manager is not connected and the listener is not registered,
                        // message 104 shows the disconnect tip; otherwise message 106 hides the
                        // tip.
                        if (!FragmentDeviceListV3.getXmSystem(FragmentDeviceListV3.this).isXmMgrConnected()
                                && !FragmentDeviceListV3.isListenerRegistered(FragmentDeviceListV3.this)) {
                            DebugLogger.debug("MgrConnectStateChange ShowMgrDisconnect: 3");
                            FragmentDeviceListV3.getHandler(FragmentDeviceListV3.this).sendEmptyMessage(104);
                        } else {
                            FragmentDeviceListV3.getHandler(FragmentDeviceListV3.this).sendEmptyMessage(106);
                        }
                    }
                    if (FragmentDeviceListV3.isListenerRegistered(FragmentDeviceListV3.this)) {
                        DebugLogger.debugTag("FragmentDeviceListV3", "OnNetWorkChangeReciever onReceive mConncectWifiBSSID: "
                                + FragmentDeviceListV3.getServerCode(FragmentDeviceListV3.this));
                        DebugLogger.debugTag("FragmentDeviceListV3", "OnNetWorkChangeReciever onReceive mNetUtil.getWifiBSSID(): "
                                + FragmentDeviceListV3.getNetUtil(FragmentDeviceListV3.this).getWifiBSSID());
                        // A stored code that is not empty and differs from the current BSSID means
                        // the Wi-Fi network changed. Every device is then marked offline, and
                        // refreshed if the server is ready.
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
                        // The stored value is replaced with the current BSSID each time, so a
                        // switch is acted on once. Example: stored A, now B leads to offline plus
                        // refresh and stores B; the next broadcast on B changes nothing.
                        FragmentDeviceListV3.setServerCode(FragmentDeviceListV3.this,
                                FragmentDeviceListV3.getNetUtil(FragmentDeviceListV3.this).getWifiBSSID());
                    }
                }
            }
        }
    }

    /**
     * Holds the fragment weakly and hands it to onHandled as host, so messages can be posted from
     * background threads and from the receiver while the UI work runs here.
     */
    public static class DeviceListHandler extends WeakHandler<FragmentDeviceListV3> {
        public DeviceListHandler(FragmentDeviceListV3 owner) {
            super(owner);
        }

        @Override
        public void onHandled(FragmentDeviceListV3 host, Message msg) {
            DebugLogger.debug("in XmDevListHandler safeHandleMessage: " + msg);
            switch (msg.what) {
                // Codes 100 and 110 redraw the whole list and restart the five-second blink timer;
                // 113 redraws without touching the timer.
                case 100:
                    DebugLogger.debug("mAdapterDeviceList.notifyDataSetChanged() 4 RefreshDevList");
                    FragmentDeviceListV3.getDeviceAdapter(host).notifyDataSetChanged();
                    scheduleRefresh();
                    break;
                case 101:
                    FragmentDeviceListV3.bindDeviceItem(host, (DeviceEntry) msg.obj, msg.arg1);
                    break;
                case 102:
                    // Opens the login screen, applies the transition and finishes the current
                    // activity. It does nothing once the fragment is detached.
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
                    // Locks on the view holder and sets the reconnecting text only when the tip
                    // layout and tip text both exist.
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
                // Code 105 shows the tip with the no-network text; code 106 hides the tip.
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
                // The toast goes to the top activity from ActivityStack rather than to the host's
                // activity, and then the host's timeout handling runs.
                case 115:
                    DebugLogger.debugTag("FragmentDeviceListV3", "onToDevSetting safeHandleMessage: HANDLER_TimeOut");
                    ToastHelper.showShortResource(ActivityStack.getInstance().getTopActivity(),
                            R.string.communication_failed);
                    FragmentDeviceListV3.onRequestTimeout(host);
                    break;
                case 116:
                    // Message 116 is only sent through scheduleRefresh in this handler, so it ends
                    // the blink state five seconds after the last redraw.
                    FragmentDeviceListV3.resetBlinkState(host);
                    break;
                default:
                    break;
            }
        }

        public final void scheduleRefresh() {
            //延迟结束闪烁状态
            removeMessages(116);
            sendEmptyMessageDelayed(116, 5000L);
        }
    }

    /**
     * Finds every view of the list screen once, in the constructor. The static getters just return
     * the stored fields and are used by the handler and the fragment.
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
    }

    /**
     * A burst of scroll events yields one guide run, because any pending runnable is removed
     * before a new one is posted 100 ms later.
     */
    public class ScrollChangeListener implements ViewTreeObserver.OnScrollChangedListener {
        @Override
        public void onScrollChanged() {
            Logger2.debug("ScrollChange", "===onScrollChanged===" + " " + FragmentDeviceListV3.isGuideShowing(FragmentDeviceListV3.this));
            // 设备页面是滚动状态时展示设备引导蒙层
            if (!FragmentDeviceListV3.isGuideShowing(FragmentDeviceListV3.this) && !FragmentDeviceListV3.deviceGuideShown
                    && !FragmentDeviceListV3.getBaseActivity(FragmentDeviceListV3.this).getBoolPref("sp_key_device_guide", false)
                    && FragmentDeviceListV3.this.getUserVisibleHint()) {
                FragmentDeviceListV3.getHandler(FragmentDeviceListV3.this)
                        .removeCallbacks(FragmentDeviceListV3.getGuideRunnable(FragmentDeviceListV3.this));
                FragmentDeviceListV3.getHandler(FragmentDeviceListV3.this)
                        .postDelayed(FragmentDeviceListV3.getGuideRunnable(FragmentDeviceListV3.this), 100L);
            }
        }
    }

    /**
     * Entries that are not DeviceFourGItem sort before device items. Two such entries compare as
     * equal, so a stable sort keeps their order.
     */
    public static class DeviceItemComparator implements Comparator<MultiItemEntity> {
        public RuleBasedCollator cmp = null;

        public DeviceItemComparator() {
            // The English-locale collator is cast to RuleBasedCollator so it can build collation
            // keys.
            cmp = (RuleBasedCollator) Collator.getInstance(Locale.ENGLISH);
        }

        @Override
        public int compare(MultiItemEntity object1, MultiItemEntity object2) {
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
            // Keys are built from device names, but only their source strings, the names
            // themselves, are compared below.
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
}
