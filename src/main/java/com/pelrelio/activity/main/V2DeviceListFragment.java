/*
 * Shows the signed-in account's cameras in a pull-to-refresh list and turns list actions into
 * screens, dialogs and device commands. A DeviceMonitor taken from MonitorRegistry owns the device
 * list. devicesObserver, the network receiver, the manager listeners and many background callbacks
 * reach the views by sending messages to RefreshHandler. That handler builds the DeviceListAdapter
 * on its first refresh message and afterwards pushes device, cloud-state and LED-mode updates into
 * it. Per-camera cloud state, LED mode, firmware parameters and preloading offers are gathered in
 * TaskExecutor tasks and device callbacks into maps that the adapter reads. Setup happens across
 * lifecycle callbacks in a fixed order: onCreateView reads local mode, onViewCreated injects views
 * and registers listeners, and onActivityCreated builds the list, the monitor link and the popup.
 * onDestroy undoes the registrations and stops the per-camera checks.
 */
package com.pelrelio.activity.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelrelio.R;
import com.pelrelio.activity.addDevice.AddDeviceChoiceWayActivity;
import com.pelrelio.activity.addDevice.AddDevice_ChoiceTypeActivity;
import com.pelrelio.activity.addDevice.ResetDeviceActivity;
import com.pelrelio.activity.device.DevCloudActivity;
import com.pelrelio.activity.device.DeviceAlarmTypeSettingActivity;
import com.pelrelio.activity.device.DeviceLampSettingActivity;
import com.pelrelio.activity.device.DeviceSettingActivity;
import com.pelrelio.activity.device.ShareDeviceActivity;
import com.pelrelio.activity.iot.IotActivityLauncher;
import app.camera.params.CameraInfoParams;
import com.pelrelio.activity.interaction.result.EnumResult;
import app.state.DeviceNameState;
import com.pelrelio.activity.login.LoginActivity;
import com.pelrelio.activity.more.ActivityCloudStoragePurchase;
import com.pelrelio.activity.photo.GotoUnionActivity;
import com.pelrelio.activity.photo.ShowUnionPicActivity;
import com.pelrelio.activity.play.V2DevicePlayActivity;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.base.GuideConfig;
import com.pelrelio.base.callback.CallbackHandler;
import com.pelrelio.cloud.activate.ActivateCallback;
import com.pelrelio.cloud.activate.ActivateResult;
import com.pelrelio.cloud.activate.CloudActivator;
import com.pelrelio.cloud.activate.CloudRemindPrefs;
import com.pelrelio.model.CameraItem;
import com.pelrelio.model.PreloadingInfo;
import com.pelrelio.monitor.DeviceMonitor;
import com.pelrelio.monitor.LocalDeviceMonitor;
import com.pelrelio.monitor.MonitorRegistry;
import com.pelrelio.monitor.RemoteDeviceMonitor;
import com.pelrelio.myutil.anim.ActivityAnim;
import logging.Logger2;
import com.pelrelio.myutil.path.PathUtil;
import com.pelrelio.myutil.preload.prefs.PreloadingPrefs;
import com.pelrelio.upgrade.VersionChecker;
import com.pelrelio.upgrade.VersionCheckerFactory;
import com.pelrelio.widget.HighLight.HighLight;
import com.pelrelio.widget.dialog.AlertDialogView;
import com.pelrelio.widget.dialog.NegativeListener;
import com.pelrelio.widget.dialog.PositiveListener;
import com.pelrelio.widget.pullSwipeMenuListview.PullToRefreshSwipeMenuListView;
import com.nordaren.core.model.XmCloudeOrderInfo;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmFwParams;
import com.nordaren.core.model.XmLampControl;
import com.nordaren.core.model.XmMgrBaseConnect;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.model.XmTFCard;
import com.nordaren.core.model.XmVersionFeature;
import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmMgrConnectStateChangeListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.core.util.UserNameEncoder;
import com.nordaren.core.util.VersionUtil;
import com.nordaren.utils.ConnectionHelper;
import com.nordaren.utils.HttpUtil;
import com.nordaren.utils.KeyUtil;
import com.nordaren.utils.ScreenUtil;
import com.nordaren.utils.StringUtil;
import com.nordaren.utils.ToastUtil;
import com.nordaren.utils.handler.WeakRefHandler;
import com.nordaren.utils.log.AppLogger;
import task.TaskExecutor;
import com.nordaren.utils.timer.RepeatTask;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields of this class are written both on the main thread and from TaskExecutor tasks and device
 * callbacks. Each view change is routed through handler or contentView.post rather than made
 * directly from those callbacks.
 */
@Deprecated
public class V2DeviceListFragment extends BaseFragment implements View.OnClickListener, CallbackHandler {

    @ViewInject(R.id.v2_tv_title)
    private TextView titleView;

    @ViewInject(R.id.device_list)
    private PullToRefreshSwipeMenuListView deviceListView;

    @ViewInject(R.id.lay_camera_none)
    private LinearLayout noCameraLayout;

    @ViewInject(R.id.v2_tv_addlayout)
    private RelativeLayout addLayout;

    @ViewInject(R.id.rl_netormgr_tip)
    private RelativeLayout netTipLayout;

    @ViewInject(R.id.tv_netormgr_tip)
    private TextView netTipText;

    /**
     * Created only in onActivityCreated, after the manager listeners are already registered in
     * onViewCreated. This is why those listeners check it for null before they use it.
     */
    private ConnectionHelper connectionHelper;
    /**
     * Stays null until RefreshHandler handles its first MSG_REFRESH_CAMERA, which builds the
     * adapter and attaches it to the list. The field is package-visible so the static handler can
     * set it through inst.
     */
    DeviceListAdapter deviceAdapter;
    /**
     * Found in onViewCreated. updateEmptyView shows and hides it together with noCameraLayout.
     */
    private ImageView guideImage;

    /**
     * The list returned by the monitor. The same reference goes to the adapter,
     * removeDeviceFromList removes items from it in place, and devicesObserver replaces it when
     * the monitor reports a change that is not a single CameraItem. Background tasks read it by
     * index, so they see whichever list is current when they run.
     */
    private List<CameraItem> devices;
    /**
     * Set at most once, by initMonitor from MonitorRegistry. It stays null if nothing is
     * registered under MONITOR_TAG, which is why most callers check it first.
     */
    private DeviceMonitor deviceMonitor;
    /**
     * Built once in initServerTipPopup and only shown or hidden afterwards by
     * toggleServerTipPopup.
     */
    private PopupWindow serverTipPopup;

    private AlertDialogView upgradeDialog;
    private AlertDialogView serverChangeDialog;
    private AlertDialogView cellularDialog;
    private AlertDialogView noNetDialog;

    /**
     * Camera ids whose preloading lookup in launchCloudTask returned a usable, non-refused answer.
     * checkPreloadingActivation skips these ids, so each camera is asked again on every check
     * until one such answer arrives. Items are added from a plain background thread.
     */
    Set<Integer> preloadedCameraIds = new HashSet<>();

    /**
     * Reused by showCloudStorageDialog: a new dialog is built only when none exists or the last
     * one is no longer showing.
     */
    AlertDialogView remindDialog;

    /**
     * Built in onCreate for the login country and used by checkDeviceUpgrade.
     */
    private VersionChecker versionChecker;

    private Matrix transformMatrix = new Matrix();
    /**
     * True when the current account is local. Local mode discovers devices by search instead of
     * through the manager connections, so registerListeners skips the manager listeners and
     * initMonitor wires a search listener.
     */
    private boolean isLocalMode;
    /**
     * Starts true and is set back to true when each local search finishes. The network receiver
     * clears it when it starts a search on regaining a network, so one regain starts at most one
     * search until the next finish.
     */
    private boolean firstRefresh = true;
    /**
     * True from a local search's start until its finish. While it is set, pull-to-refresh does
     * nothing and the receiver starts no new search.
     */
    private boolean isRefreshing;
    /**
     * Holds the Wi-Fi SSID seen on the last connectivity broadcast, not an account. In local mode
     * a change of SSID restarts the device search.
     */
    private String lastAccount;
    private AlertDialogView unbindDialog;
    /**
     * Shared by all cameras and incremented on every fetchFwParams call, first calls included. An
     * error is retried only while the total stays below 3, so once three or more cameras have been
     * fetched, no error is retried.
     */
    private int fwRetryCount = 0;
    private GuideScrollListener scrollListener;
    /**
     * Static, so once any instance records the guide as shown, no fragment in the same process
     * tries again. After a process restart the flag is false, and showShareGuide falls back to the
     * stored preference.
     */
    static boolean guideShown = false;
    /**
     * Set only while guideRunnable is inside showShareGuide, so that scroll callbacks raised
     * during that call do not queue another attempt.
     */
    private boolean guideRunning = false;
    /**
     * Posted by GuideScrollListener after scrolling settles. It runs showShareGuide on the
     * handler's thread.
     */
    private Runnable guideRunnable = new Runnable() {
        @Override
        public void run() {
            guideRunning = true;
            showShareGuide();
            guideRunning = false;
        }
    };

    /**
     * Built once and reused, so repeated timeout notices show the same dialog instead of stacking
     * new ones.
     */
    private AlertDialogView mgrTimeoutDialog;

    private int requestCount = 0;
    private int requestLimit = 100;
    private int checkIndex = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty login country falls back to "CN" before the upgrade checker is created. For
        // example, an empty string gives a checker built for "CN".
        String country = xmManager.xmGetUserLoginCountry();
        country = TextUtils.isEmpty(country) ? "CN" : country;
        versionChecker = VersionCheckerFactory.create(getContext(), country);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Local mode is read this early because onViewCreated calls registerListeners, which
        // depends on it, before onActivityCreated reads it again. With no current account the flag
        // keeps its default of false.
        if (xmManager.xmGetCurAccount() != null) {
            isLocalMode = xmManager.xmGetCurAccount().isLocal();
        }
        return inflater.inflate(R.layout.fragment_v2_devicelist, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // Injection must happen before anything below, since titleView, addLayout and
        // deviceListView are null until this call.
        ViewUtils.inject(this, v);

        // Without an account the fragment finishes its host and returns before registering
        // anything. onDestroy still runs unregisterListeners, which is why its receiver removal is
        // wrapped in a try.
        if (xmManager.xmGetCurAccount() == null) {
            hostActivity.finish();
            return;
        }

        hostActivity.attachFragment(this);
        guideImage = (ImageView) findView(R.id.iv_guide);
        addLayout.setVisibility(View.VISIBLE);
        addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the reset-mode flag and UUID that onReset sets, so the add flow always
                // starts as a fresh add rather than a reset.
                addDeviceState.setFlag(false);
                addDeviceState.setUuid(null);
                if (!xmManager.xmCheckAccountPermisstion(XmPermissonAction.Account_AddDev)) {
                    ToastUtil.show(getActivity(), R.string.you_do_not_have_this_permission);
                    return;
                }
                // When IoT is enabled, the type picker is started for REQUEST_ADD, and
                // onActivityResult refreshes the list one second after it returns. The other path
                // starts the add flow without a request code, so returning from it triggers no
                // refresh here.
                if (XmSystem.getInstance().xmIotIsEnable()) {
                    Intent intent = new Intent(hostActivity, AddDevice_ChoiceTypeActivity.class);
                    startActivityForResult(intent, REQUEST_ADD);
                    ActivityAnim.enter(getActivity());
                } else {
                    Intent intent = new Intent(hostActivity, AddDeviceChoiceWayActivity.class);
                    startActivity(intent);
                    ActivityAnim.enter(getActivity());
                }
            }
        });

        if (xmManager.xmGetCurAccount().isDemo()) {
            titleView.setText(R.string.demo_camera);
        } else {
            titleView.setText(R.string.my_camera);
        }

        registerListeners();
        scrollListener = new GuideScrollListener();

        // The scroll listener is attached only while the guide preference is unset. The HighLight
        // callback in showShareGuide sets that preference, and the listener is removed in
        // onDestroy.
        if (!hostActivity.getBooleanPreference("sp_key_device_guide", false)) {
            deviceListView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Checked again because finishing the host in onViewCreated does not stop this callback
        // from running.
        if (xmManager.xmGetCurAccount() == null) {
            hostActivity.finish();
            return;
        }
        isLocalMode = xmManager.xmGetCurAccount().isLocal();

        connectionHelper = new ConnectionHelper(getActivity());
        // Seeds the last-seen SSID so the first connectivity broadcast has a value to compare
        // against in local mode.
        lastAccount = connectionHelper.getWifiSsid();

        // initListView runs before initMonitor so the list view already has its refresh and menu
        // listeners when initMonitor sends the first MSG_REFRESH_CAMERA, which sets the adapter.
        initListView();
        initMonitor();
        // The popup is built last. Only the server-tip action of the adapter shows it, so it needs
        // the host activity but no list data.
        initServerTipPopup();

        Logger2.log("------------devicelistFragment onActivityCreated ");


    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver and the manager listeners first, so no broadcast or connection
        // change arrives while the rest of the teardown runs.
        unregisterListeners();
        if (cloudGuideTask != null) {
            cloudGuideTask.cancel();
        }
        // Detaching the observer stops the monitor from calling into this fragment after it is
        // destroyed. The monitor itself lives on in the registry.
        if (deviceMonitor != null) {
            deviceMonitor.deleteObserver(devicesObserver);
        }

        // Removes the guide scroll listener, which was attached to the list view's tree observer
        // only while the guide preference was unset.
        if (deviceListView != null && scrollListener != null) {
            deviceListView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        }

        // Stops the daily cloud check for each recorded id. An id recorded more than once, for
        // example by initDeviceStateMaps and again by cloudGuideTask, is stopped once per
        // occurrence.
        if (checkedCameraIds != null) {
            for (int cameraId : checkedCameraIds) {
                xmManager.xmGetInfoManager(cameraId).stopCheckIsBuyCloudToday();
            }
        }
    }

    class GuideScrollListener implements ViewTreeObserver.OnScrollChangedListener {

        /**
         * Debounces scrolling. Each scroll event cancels the pending guide attempt and schedules a
         * new one 100 ms later, so showShareGuide runs only after 100 ms without scrolling. For
         * example, events at 0, 40 and 90 ms give a single attempt at 190 ms.
         */
        @Override
        public void onScrollChanged() {
            Logger2.v("ScrollChange", "===onScrollChanged=== " + guideRunning);
            if (!guideRunning && !guideShown && !hostActivity.getBooleanPreference("sp_key_device_guide", false)) {
                handler.removeCallbacks(guideRunnable);
                handler.postDelayed(guideRunnable, 100);
            }
        }
    }

    /**
     * Returns true as soon as one item is online and not an IoT device. An empty list returns
     * false.
     */
    private boolean hasOnlineNonIot(List<CameraItem> items) {
        for (CameraItem item : items) {
            if (!item.getDevice().isIotDevice() && item.isOnline()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the share-button guide at most once. It needs a remote, guide-enabled account, a
     * non-empty list with an adapter, a measured list row for a device the user may share, an
     * online non-IoT device anywhere in the list, and a share icon lying fully inside the list.
     * Any failed condition simply returns, and the next settled scroll tries again.
     */
    private void showShareGuide() {
        if (isLocalMode || !GuideConfig.isGuideEnabled()) {
            return;
        }

        if (devices == null || devices.size() <= 0) {
            return;
        }

        if (deviceAdapter == null) {
            return;
        }

        if (guideShown) {
            return;
        }

        // The static flag is refreshed from the stored preference, since a new process starts with
        // the flag false even when the guide was already seen.
        guideShown = hostActivity.getBooleanPreference("sp_key_device_guide", false);
        if (guideShown) {
            return;
        }
        // first shareable item that has already been measured
        View listItemView = null;
        for (int i = 0; i < devices.size(); i++) {
            CameraItem info = devices.get(i);
            if (!xmManager.xmCheckPermisson(XmPermissonAction.Ctrl_Share, info.getDevice().getmCameraId())) {
                continue;
            }
            listItemView = deviceAdapter.getItemView(i);
            // Rows not yet bound or measured report zero size and are skipped. If no shareable row
            // has a size, the method returns and waits for a later scroll.
            if (listItemView != null && listItemView.getMeasuredWidth() > 0 && listItemView.getMeasuredHeight() > 0) {
                break;
            }
            listItemView = null;
        }
        if (listItemView == null) {
            return;
        }

        if (guideShown) {
            return;
        }

        if (devices == null || devices.size() == 0) {
            return;
        }

        // This check covers the whole list, not the chosen row, so the chosen row itself may be
        // offline or an IoT device.
        if (!hasOnlineNonIot(devices)) {
            return;
        }


        // A row layout without the share icon ends the attempt quietly.
        ImageView shareImageView = (ImageView) listItemView.findViewById(R.id.dev_share);
        if (shareImageView == null) {
            return;
        }
        com.pelrelio.widget.HighLight.b_2 listScrollHelper = new com.pelrelio.widget.HighLight.b_2(getActivity());
        // The helper gives the share icon's rectangle, which the test below compares against the
        // list's measured size.
        Rect itemRect = listScrollHelper.a(deviceListView, shareImageView);
        int listWidth = deviceListView.getMeasuredWidth();
        int listHeight = deviceListView.getMeasuredHeight();
        // The icon must lie wholly inside the list. For example, with a list 1080 by 1600 and an
        // icon whose bottom is at 1650, the guide is skipped until the user scrolls the row fully
        // into view. A top or left edge at 0 or less is also rejected.
        if (itemRect.top <= 0 || itemRect.left <= 0 || itemRect.right > listWidth
                || itemRect.bottom > listHeight) {
            return;
        }

        try {
            HighLight highLight = hostActivity.createHighLight();
            highLight.c();
            highLight.d();
            highLight.a(hostActivity.findViewById(R.id.main_root_container));
            highLight.a(true);
            // The callback records the guide as shown in both the static flag and the preference.
            // After that, neither the scroll listener nor a new process tries to show it again.
            highLight.a(new HighLight.d() {
                @Override
                public void a() {
                    guideShown = true;
                    hostActivity.putBooleanPreference("sp_key_device_guide", true);
                }
            });
            // Picks the guide layout by which half of the list holds the icon. With a list 1600
            // high, an icon top of 500 is below 800 and uses the "up" layout, while a top of 1000
            // uses the "down" layout.
            if (itemRect.top < listHeight / 2) {
                highLight.a(shareImageView, R.layout.highlight_listshare_guide_up, new HighLight.e() {
                    @Override
                    public void a(float viewRadius, float rectLeft,
                                  RectF rectF, HighLight.a_2 marginInfo) {
                        marginInfo.c = viewRadius;
                        marginInfo.a = ScreenUtil.getScreenSize(hostActivity).height - rectLeft - rectF.height() / 2;
                    }
                });
            } else {
                highLight.a(shareImageView, R.layout.highlight_listshare_guide_down, new HighLight.e() {
                    @Override
                    public void a(float viewRadius, float rectLeft,
                                  RectF rectF, HighLight.a_2 marginInfo) {
                        marginInfo.c = viewRadius;
                        marginInfo.d = rectF.height() + rectLeft;
                    }
                });
            }

            highLight.b();
        } catch (StackOverflowError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Mirrors registerListeners: the manager listeners are removed only when not in local mode,
     * and the network receiver is removed in every case.
     */
    private void unregisterListeners() {
        if (!isLocalMode) {
            xmManager.unregisterOnMgrConnectChangeListener(mgrConnectStateListener);
            xmManager.unregisterOnIotMgrConnectChangeListener(iotConnectStateListener);
        }
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that was never
            // registered, which happens when onViewCreated returned early for a missing account.
            // The exception is ignored.
            hostActivity.unregisterReceiver(networkReceiver);
        } catch (Exception e) {

        }
    }

    /**
     * The receiver is registered for two Wi-Fi actions and the connectivity action, but
     * NetworkChangeReceiver acts only on the connectivity action.
     */
    private void registerListeners() {
        if (!isLocalMode) {
            xmManager.registerOnMgrConnectChangeListener(mgrConnectStateListener);
            xmManager.registerOnIotMgrConnectChangeListener(iotConnectStateListener);
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        hostActivity.registerReceiver(networkReceiver, intentFilter);
    }

    /**
     * Connects to the shared monitor. It attaches the observer, takes the current list, starts the
     * LED, firmware and cloud refreshes, and in local mode drives the search indicator. Only the
     * first call does any work.
     */
    public void initMonitor() {
        // A monitor that is already set makes the call return at once, so the observer is never
        // added twice.
        if (deviceMonitor == null) {
            deviceMonitor = (DeviceMonitor) MonitorRegistry.get(MONITOR_TAG);
        } else {
            return;
        }
        if (deviceMonitor != null) {
            // The observer is attached before the list is read, so a change the monitor publishes
            // after this point still reaches devicesObserver.
            deviceMonitor.addObserver(devicesObserver);
            devices = deviceMonitor.getMonitorDevs();
            Logger2.d("AAAAAEEEEE", "===========mMonitor.getMonitorDevs()==========="
                    + (devices != null ? devices.size() : 0));
            // The state maps and LED modes can only be built from an existing list. When the list
            // is still null, the background task below waits for it instead.
            if (devices != null) {
                initDeviceStateMaps();
                freshLedCtrlMode();
            }
            // Polls once a second for up to 60 s until devices is non-null, which devicesObserver
            // sets when the monitor reports, then fetches firmware parameters for every camera. If
            // 60 s pass without a list, nothing is fetched.
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    long time = System.currentTimeMillis();
                    while (devices == null && System.currentTimeMillis() - time < 60 * 1000) {
                        try {
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (devices != null) {
                        for (Iterator<CameraItem> iterator = devices.iterator(); iterator.hasNext(); ) {
                            CameraItem value = iterator.next();
                            final int cameraId = value.getDevice().getmCameraId();
                            fetchFwParams(cameraId);
                        }
                    }
                }
            });

            Logger2.log("------------devicelistFragment getMonitor " + (devices != null ? devices.size() : 0));
            // Sent even when devices is null. The adapter is then built around a null list, and a
            // later MSG_REFRESH_CAMERA hands it the real list through setDevices.
            handler.sendEmptyMessage(MSG_REFRESH_CAMERA);
            // The cloud refresh waits two seconds. Because freshCloudState drops calls within 5 s
            // of its last run, a refresh started in the meantime, for example by the observer,
            // makes this one a no-op.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshDevices();
                }
            }, 2000);
        } else {
            Logger2.log("------------devicelistFragment mMonitor==null ");
        }

        if (isLocalMode) {
            // Only a LocalDeviceMonitor gets a search listener. A local-mode monitor of another
            // type leaves the empty view untouched here.
            if (deviceMonitor instanceof LocalDeviceMonitor) {
                ((LocalDeviceMonitor) deviceMonitor).setSearchListener(new LocalDeviceMonitor.SearchListener() {
                    @Override
                    public void onSearchStart() {
                        if (deviceListView != null) {
                            // Search callbacks are moved onto the UI thread through contentView
                            // before the flags and the list view are touched.
                            contentView.post(new Runnable() {
                                @Override
                                public void run() {
                                    isRefreshing = true;
                                    deviceListView.b();
                                }
                            });
                        }
                    }

                    @Override
                    public void onSearchFinish() {
                        if (deviceListView != null) {
                            contentView.post(new Runnable() {
                                @Override
                                public void run() {
                                    isRefreshing = false;
                                    // Re-arming firstRefresh lets the next connectivity broadcast
                                    // with a network start one more search.
                                    firstRefresh = true;
                                    deviceListView.a();
                                    handler.sendEmptyMessage(MSG_UPDATE_EMPTY_LAYOUT);
                                }
                            });
                        }
                    }
                });
                // A search starts only for a non-empty list that is not already being searched.
                // Otherwise the empty view is updated at once, since no search-finish callback
                // will do it.
                if (!isRefreshing && devices != null && devices.size() > 0) {
                    deviceMonitor.startSearch();
                } else {
                    handler.sendEmptyMessage(MSG_UPDATE_EMPTY_LAYOUT);
                }
            }
        } else {
            handler.sendEmptyMessage(MSG_UPDATE_EMPTY_LAYOUT);
        }

    }

    /**
     * Read by onActivityResult for REQUEST_ORDER, where 0 means no camera is pending.
     */
    private int orderCameraId;
    /**
     * Set by checkCloudOrderAndOpen when it starts the purchase guide, so that onActivityResult
     * knows which camera to recheck on return.
     */
    private int purchaseGuideCameraId;

    /**
     * Asks for confirmation before removing a camera. Local accounts only drop it from the local
     * monitor. A device whose owner type is 1 gets a different message and is removed as a share
     * of the current user. Any other device is unbound from the server. The item is looked up
     * again when the user confirms, and a camera that vanished meanwhile is ignored.
     */
    private void showUnbindDialog(final int mCameraId) {
        int title = R.string.dialog_title;
        int info = R.string.continue_to_unbind_the_camera;
        if (deviceMonitor.getDevice(mCameraId).getDevice().getmOwnerType() == 1) {
            info = R.string.present_camera_will_be_relieve_share;
        }
        unbindDialog = hostActivity.createAlertDialog(title, info, null, null, new PositiveListener() {
            @Override
            public void onClick() {
                Logger2.d("AAAAAEEEEE", "==mDeviceUnbindDialog== ");
                if (isLocalMode) {
                    deleteMonitoredDevice(mCameraId);
                } else {
                    CameraItem cameraItem = deviceMonitor.getDevice(mCameraId);
                    if (cameraItem != null) {
                        if (cameraItem.getDevice().getmOwnerType() == 1) {
                            removeShareUser(mCameraId, xmManager.xmGetCurAccount().getmUserId());
                        } else {
                            unbindDevice(mCameraId);
                        }
                    }
                }
            }
        }, null);
        unbindDialog.show();
    }

    private void fetchFwParams(final int cameraId) {
        // The counter grows before each request, including first requests, and is never reset
        // here. With cameras A and B, the first calls bring it to 2; if A then fails, the retry
        // raises it to 3, and any later failure is not retried.
        fwRetryCount++;
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs the request on a TaskExecutor thread. Errors call fetchFwParams again,
                // which schedules another task.
                xmManager.xmGetInfoManager(cameraId).xmGetFwParams(new OnXmListener() {
                    @Override
                    public void onSuc(Object data) {
                        onFwParams((XmFwParams) data);
                    }

                    @Override
                    public void onErr(XmErrInfo data) {
                        if (fwRetryCount < 3) {
                            fetchFwParams(cameraId);
                        }
                    }

                    public void onFwParams(XmFwParams data) {
                    }
                });
            }
        });
    }

    /**
     * Removes the current user's share of a camera. On success the camera leaves both the shown
     * list and a remote monitor's own records; on failure the host's server-error handler runs
     * first, and the generic toast appears only if it declines.
     */
    private void removeShareUser(final int cameraId, int userId) {
        hostActivity.showLoading();
        Logger2.d("AAAAA", "V2DeviceListFragment ===netTaskRemoveShareUser=== :" + cameraId + "," + userId);
        xmManager.xmDeleteShareDevice(cameraId, userId, new OnXmSimpleListener() {
            @Override
            public void onSuc() {
                hostActivity.hideLoading();
                removeDeviceFromList(cameraId);
                // Only a RemoteDeviceMonitor keeps its own removable record. For other monitor
                // types, only the shown list changes.
                if (deviceMonitor instanceof RemoteDeviceMonitor) {
                    ((RemoteDeviceMonitor) deviceMonitor).removeDevice(cameraId);
                }
            }

            @Override
            public void onErr(XmErrInfo errInfo) {
                hostActivity.hideLoading();
                if (!hostActivity.handleServerError(errInfo.errId, errInfo.errCode)) {
                    ToastUtil.show(hostActivity, R.string.operate_err);
                }
            }
        });
    }

    /**
     * Removes the first item whose camera id matches and asks the handler to rebind the adapter. A
     * null list or an unknown id changes nothing.
     */
    private void removeDeviceFromList(int cameraId) {
        if (devices != null) {
            Iterator<CameraItem> iterator = devices.iterator();
            while (iterator.hasNext()) {
                CameraItem item = iterator.next();
                if (item.getDevice().getmCameraId() == cameraId) {
                    // The item is removed through the list rather than the iterator, so the loop
                    // must break at once; calling next() afterwards would throw
                    // ConcurrentModificationException.
                    devices.remove(item);
                    handler.sendEmptyMessage(MSG_REFRESH_CAMERA);
                    break;
                }
            }
        }
    }

    /**
     * Only a LocalDeviceMonitor can drop a device here. With another monitor type, neither the
     * device nor its image is removed.
     */
    private void deleteMonitoredDevice(int cameraId) {
        if (deviceMonitor instanceof LocalDeviceMonitor) {
            ((LocalDeviceMonitor) deviceMonitor).removeDevice(cameraId);
            deleteDeviceImage(cameraId);

        }
    }

    /**
     * Deletes the stored snapshot at <image dir for user>/<id>.jpg, for example ".../42.jpg" for
     * camera 42. A missing file is ignored.
     */
    private void deleteDeviceImage(int cameraId) {
        String imageUrl = PathUtil.getDeviceImageDir(xmManager.xmGetCurAccount().getmUsername(), cameraId) + File.separator + cameraId + ".jpg";
        File file = new File(imageUrl);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Unbinds a camera from the account. IoT devices are deleted synchronously and lose their
     * saved IoT config. Other devices are deleted on the server, then lose their snapshot,
     * time-zone preference and info manager. The loading spinner is hidden on every path,
     * including an unknown camera id.
     */
    private void unbindDevice(final int cameraId) {
        hostActivity.showLoading();
        final XmDevice dev = xmManager.xmFindDevice(cameraId);
        Logger2.d("AAAAAEEEEE", "==DeviceUnBind==:" + (dev != null ? dev.getmUuid() : null));
        if (dev == null) {
            hostActivity.hideLoading();
            return;
        }
        if (dev.isIotDevice()) {
            // The IoT delete reports success as a boolean, so the spinner is hidden right after
            // both branches rather than in a callback.
            if (xmManager.xmDeleteIotDevice(dev.getmUuid())) {
                Logger2.d("AAAAAEEEEE", "===xmDeleteIotDevice=== suc");
                // The IoT config is stored per camera under the camera id as a string key, for
                // example "42".
                hostActivity.getSharedPreferences("SP_IOT_CONFIG", 0).edit().remove(String.valueOf(cameraId)).apply();
                removeDeviceFromList(cameraId);
            } else {
                Logger2.d("AAAAAEEEEE", "===xmDeleteIotDevice=== fail");
                ToastUtil.show(hostActivity, R.string.delete_camera_failed);
            }

            hostActivity.hideLoading();
        } else {
            Logger2.d("AAAAAEEEEE", "DeviceUnBind  mCameraid:" +
                    cameraId + ",dev.getmUuid:" + dev.getmUuid());
            xmManager.xmDeleteDevice(cameraId, dev.getmUuid(), new OnXmSimpleListener() {
                @Override
                public void onSuc() {
                    Logger2.d("AAAAAEEEEE", "===onSuc===");
                    hostActivity.hideLoading();
                    deleteDeviceImage(cameraId);

                    // The time-zone key joins user and camera ids, for example "TimeZone7_42" for
                    // user 7 and camera 42. The key is written and then removed, so it does not
                    // remain stored.
                    hostActivity.putBooleanPreference("TimeZone"
                            + xmManager.xmGetCurAccount().getmUserId() + "_" + cameraId, false);
                    hostActivity.removePreference("TimeZone"
                            + xmManager.xmGetCurAccount().getmUserId() + "_" + cameraId);

                    // The camera's info manager is dropped before the list is updated, so later
                    // per-camera calls for this id start from a new manager.
                    xmManager.reMoveInfoManager(cameraId);
                    removeDeviceFromList(cameraId);
                }

                @Override
                public void onErr(XmErrInfo errInfo) {
                    hostActivity.hideLoading();
                    Logger2.d("AAAAAEEEEE", "err:" + errInfo.errCode);
                    if (!hostActivity.handleServerError(errInfo.errId, errInfo.errCode)) {
                        ToastUtil.show(hostActivity, R.string.delete_camera_failed);
                    }
                }
            });
        }
    }

    /**
     * initMonitor looks the monitor up under this key. When nothing is registered under it,
     * deviceMonitor stays null and the refresh, LED and cloud steps of initMonitor do not run.
     */
    private static final String MONITOR_TAG = "TAG_DEV_MONITOR";

    /**
     * A static handler keeps no implicit reference to the fragment. It reaches fields only through
     * the inst passed in by WeakRefHandler.
     */
    private static class RefreshHandler extends WeakRefHandler<V2DeviceListFragment> {

        private RefreshHandler(V2DeviceListFragment inst) {
            super(inst);
        }

        @Override
        public void handleRefMessage(V2DeviceListFragment inst, Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_CAMERA:
                    Logger2.d("V2DeviceListFragmentTAG", "XmDevListHandler RefreshDevList");
                    if (inst.deviceAdapter == null) {
                        // The first refresh message builds the adapter from the current list, the
                        // local-mode flag and the account user name, and gives it the action
                        // listener. Later messages only swap in the current list.
                        inst.deviceAdapter = new DeviceListAdapter(inst.getActivity(), inst.devices, inst.isLocalMode, inst.xmManager.xmGetCurAccount().getmUsername());
                        inst.deviceAdapter.setDeviceActionListener(inst.deviceActionListener);
                        inst.deviceListView.setAdapter(inst.deviceAdapter);
                    } else {
                        inst.deviceAdapter.setDevices(inst.devices);
                    }
                    break;
                case MSG_SHOW_UPGRADE_DIALOG:
                    // arg1 carries UPGRADE_WITH_INFO or UPGRADE_TIP_ONLY, which choose the dialog
                    // variant. obj carries the item and texts.
                    DeviceUpgradeInfo upgradeInfo = (DeviceUpgradeInfo) msg.obj;
                    inst.showUpgradeDialog(upgradeInfo, msg.arg1);
                    break;

                case MSG_RELOGIN:
                    // Starts login and finishes the host activity, provided the fragment is still
                    // attached to one.
                    if (inst != null && inst.getActivity() != null) {
                        Activity mainActivity = inst.getActivity();
                        mainActivity.startActivity(new Intent(mainActivity, LoginActivity.class));
                        ActivityAnim.enter(mainActivity);
                        mainActivity.finish();
                    }
                    break;

                case MSG_UPDATE_EMPTY_LAYOUT:
                    inst.updateEmptyView();
                    break;

                // The same banner shows either the manager-reconnecting text or the no-network
                // text. MSG_REFRESH_ALL_CONNECTED hides it.
                case MSG_REFRESH_MGR_DISCONNNECT:
                    inst.netTipLayout.setVisibility(View.VISIBLE);
                    inst.netTipText.setText(R.string.mgr_disconnected_reconnecting);
                    break;
                case MSG_REFRESH_NET_DISCONNNECT:
                    inst.netTipLayout.setVisibility(View.VISIBLE);
                    inst.netTipText.setText(R.string.your_phone_have_no_net);
                    break;
                case MSG_REFRESH_ALL_CONNECTED:
                    inst.netTipLayout.setVisibility(View.GONE);
                    break;

                case MSG_HANDLE_MGR_TIMEOUT:
                    inst.showMgrTimeoutDialog();
                    break;
                // Runs the preloading check on the handler's thread. Its one-minute throttle is
                // applied inside checkPreloadingActivation.
                case MSG_HANDLE_CHECK_PRELOADING:
                    inst.checkPreloadingActivation();
                    break;
                case MSG_REFRESH_CLOUD_DATA:
                    // Cloud messages assume the adapter already exists. MSG_REFRESH_CAMERA is sent
                    // before them in initMonitor.
                    inst.deviceAdapter.setCloudStates(inst.cloudStateMap);
                    break;
                case MSG_REFRESH_LEDCTRL_MODE:
                    Logger2.d("AAAAAEEEEE", "=====FreshLedCtrlMode=====");
                    // initMonitor starts the LED task before it sends MSG_REFRESH_CAMERA, so its
                    // first message can come before the adapter; each lamp answer sends it again.
                    if (inst.deviceAdapter != null) {
                        inst.deviceAdapter.setLedModes(inst.ledModeMap);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The what codes are distinct from each other. The UPGRADE_ values reuse 100 and 101 but
     * travel in arg1, and the REQUEST_ values are request codes for startActivityForResult, so the
     * overlaps never meet.
     */
    private static final int MSG_REFRESH_ALL_CONNECTED = 106;
    private static final int MSG_REFRESH_NET_DISCONNNECT = 105;
    private static final int MSG_REFRESH_MGR_DISCONNNECT = 104;
    private static final int MSG_RELOGIN = 102;
    private static final int MSG_UPDATE_EMPTY_LAYOUT = 103;
    private static final int MSG_REFRESH_CAMERA = 100;
    private static final int MSG_SHOW_UPGRADE_DIALOG = 101;
    private static final int MSG_REFRESH_CLOUD_DATA = 110;
    private static final int MSG_IOT_MGR_DISCONNECT = 111;
    private static final int MSG_IOT_MGR_CONNECTED = 112;
    private static final int MSG_REFRESH_LEDCTRL_MODE = 113;
    private static final int MSG_HANDLE_MGR_TIMEOUT = 107;
    private static final int MSG_HANDLE_CHECK_PRELOADING = 108;
    /**
     * Choose the dialog in showUpgradeDialog: the first shows the checker's title and text, the
     * second a fixed tip.
     */
    private static final int UPGRADE_WITH_INFO = 100;
    private static final int UPGRADE_TIP_ONLY = 101;
    /**
     * Request codes matched in onActivityResult. REQUEST_ORDER has a branch there, but no start
     * with it is made in this class.
     */
    private static final int NEED_GUIDE_REQUEST = 101;
    private static final int REQUEST_ORDER = 100;
    private static final int DEVICE_SETTING_REQUEST = 102;
    private static final int REQUEST_ADD = 103;
    private static final int REQUEST_LED_COMMON = 104;
    /**
     * Built during field initialisation, so messages can be sent from the first lifecycle callback
     * onward. RefreshHandler is the only place in this class where messages change views.
     */
    private Handler handler = new RefreshHandler(this);

    /**
     * Returns false for every request and result.
     */
    @Override
    public boolean handleResult(int requestCode, int resultCode) {
        return false;
    }

    /**
     * Reacts to connectivity changes. When both mobile and Wi-Fi are down, it pauses the monitor
     * and the manager. When either connects, it resumes monitoring and updates the banner. In
     * local mode it restarts the search when the Wi-Fi SSID changes.
     */
    private class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The first two tests exclude the Wi-Fi actions and the third requires the
            // connectivity action, so only CONNECTIVITY_ACTION broadcasts get past this check.
            if (!intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                    && !intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)
                    && intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo netInfobb = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // A network counts as up unless its info is null or its state is DISCONNECTED or
                // UNKNOWN. For example, a Wi-Fi state of CONNECTING leaves wifiDown false.
                boolean wifiDown = true;
                if (netInfobb != null) {
                    if (netInfobb != null && netInfobb.getState() != NetworkInfo.State.DISCONNECTED
                            && netInfobb.getState() != NetworkInfo.State.UNKNOWN) {
                        wifiDown = false;
                    }
                }
                boolean mobileDown = true;
                if (netInfo != null) {
                    if (netInfo != null && netInfo.getState() != NetworkInfo.State.DISCONNECTED
                            && netInfo.getState() != NetworkInfo.State.UNKNOWN) {
                        mobileDown = false;
                    }
                }
                // With no network at all, monitoring stops, the manager connection is dropped and
                // the no-network banner is shown.
                if (wifiDown && mobileDown) {
                    if (deviceMonitor != null) {
                        deviceMonitor.stopMonitor();
                    }
                    xmManager.xmMgrDisconnect();
                    handler.sendEmptyMessage(MSG_REFRESH_NET_DISCONNNECT);
                }
                // This test requires a fully connected network, which is stricter than the down
                // test above. A CONNECTING network therefore takes neither branch.
                if ((netInfo != null && netInfo.isConnected())
                        || (netInfobb != null && netInfobb.isConnected())) {
                    // Both deviceMonitor and its device list are checked, since the list is still
                    // null until the monitor has given one.
                    if (deviceMonitor != null && devices != null && devices.size() > 0) {
                        deviceMonitor.resumeMonitor();
                        // A search starts on reconnect only if one finished since the last such
                        // start and none is running. See firstRefresh.
                        if (firstRefresh && !isRefreshing) {
                            firstRefresh = false;
                            deviceMonitor.startSearch();
                        }
                    }
                    // Remote accounts still waiting for the manager get the reconnecting banner.
                    // Local accounts, or a connected manager, clear it.
                    if (!xmManager.isXmMgrConnected() && !isLocalMode) {
                        Logger2.d("AAAAAEEEEE", "=====ShowMgrDisconnect=====1");
                        handler.sendEmptyMessage(MSG_REFRESH_MGR_DISCONNNECT);
                    } else {
                        handler.sendEmptyMessage(MSG_REFRESH_ALL_CONNECTED);
                    }
                }
                // In local mode a change of SSID, for example moving from one Wi-Fi network to
                // another, stops monitoring and searches again. An empty previous SSID never
                // triggers this.
                if (isLocalMode && StringUtil.isNotEmpty(lastAccount)
                        && !lastAccount.equals(connectionHelper.getWifiSsid())) {
                    deviceMonitor.stopMonitor();
                    deviceMonitor.startSearch();
                }
                // Recorded after every connectivity broadcast, so the next comparison uses the
                // latest SSID.
                lastAccount = connectionHelper.getWifiSsid();
            }
        }
    }

    private NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver();

    /**
     * Builds, but does not show, a full-width popup with the server-difference text. It is
     * focusable and closes on outside touch.
     */
    private void initServerTipPopup() {
        Logger2.d("v2DeviceListFrag", "initServerTipPop switchServer");
        View view = LayoutInflater.from(hostActivity).inflate(R.layout.result_popupwindow_layout, null);
        TextView tvResult = (TextView) view.findViewById(R.id.tv_result);
        tvResult.setGravity(Gravity.CENTER);
        tvResult.setText(R.string.server_differenet_tip);
        serverTipPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        serverTipPopup.setFocusable(true);
        serverTipPopup.setOutsideTouchable(true);
        serverTipPopup.update();
        // A background drawable, here fully transparent, lets the popup close on outside touches
        // on older Android versions.
        ColorDrawable dw = new ColorDrawable(0);
        serverTipPopup.setBackgroundDrawable(dw);
        // Dismissal restores the window alpha that toggleServerTipPopup dims to 0.7.
        serverTipPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams attributes = hostActivity.getWindow().getAttributes();
                attributes.alpha = 1f;
                hostActivity.getWindow().setAttributes(attributes);
            }
        });
    }

    /**
     * Shows the popup centered over the list with the window dimmed, or dismisses it if it is
     * already showing. Dismissal restores the alpha through the listener. A popup that was never
     * built is ignored.
     */
    private void toggleServerTipPopup() {
        if (serverTipPopup != null) {
            if (serverTipPopup.isShowing()) {
                serverTipPopup.dismiss();
            } else {
                WindowManager.LayoutParams attributes = hostActivity.getWindow().getAttributes();
                attributes.alpha = 0.7f;
                hostActivity.getWindow().setAttributes(attributes);
                serverTipPopup.showAtLocation(deviceListView, Gravity.CENTER, 0, 0);
            }

        }
    }

    /**
     * Offered when a camera is not on the common server. Confirming sets the NeedReLogin flag and
     * reconnects to the camera's server; cancelling does nothing.
     */
    private void showServerChangeDialog(final CameraItem item) {
        Logger2.d("deviceListFra", "showServerChangeDialog switchServer");
        serverChangeDialog = new AlertDialogView(hostActivity);
        serverChangeDialog.setMessage(R.string.if_you_want_to_play_the_camera_you_need_to_relogin);
        serverChangeDialog.setPositiveButton(R.string.login_again, new PositiveListener() {
            @Override
            public void onClick() {
                // commit writes synchronously, so the flag is stored before reconnectServer
                // starts.
                getActivity().getSharedPreferences("SHAREDPERENCES_NAME", 0).edit().putBoolean("NeedReLogin", true).commit();
                Logger2.d("V2DeviceListFragmentTAG",
                        "LoginActivity.NeedReLogin:" + getActivity().getSharedPreferences("SHAREDPERENCES_NAME", 0).getBoolean("NeedReLogin", false));
                reconnectServer(item);
            }
        });
        serverChangeDialog.setNegativeButton(R.string.cancel, new NegativeListener() {
            @Override
            public void onClick() {

            }
        });
        serverChangeDialog.show();
    }

    /**
     * Connects the manager to the server that hosts this camera, using the stored country. On
     * success the camera's server code is saved; on failure the host handles the error.
     */
    private void reconnectServer(final CameraItem item) {
        hostActivity.showLoading();
        String countryPolitical = hostActivity.getSharedPreferences("SHAREDPERENCES_NAME", 0).getString("keyCountryPolitical", "");
        Logger2.d("qiehuanfuwuqi", "countrypolitial:" + countryPolitical);
        // An empty stored country falls back to "CN", the same default onCreate uses.
        if (TextUtils.isEmpty(countryPolitical)) {
            countryPolitical = "CN";
        }
        Logger2.d("deviceListFra", "switchServer xmReLocateCountry onSuc " + item.getDevice().getmServerCode());
        // The loading spinner stays up while the connect is in progress. It is hidden here if no
        // attempt was started, else by the success or error callback.
        boolean trying = xmManager.xmConnectToDevServer(countryPolitical, item.getDevice().getmCameraId(), new OnXmSimpleListener() {
            @Override
            public void onSuc() {
                hostActivity.hideLoading();
                // Saved only after a successful connect, so a failed attempt leaves the previous
                // server code stored.
                saveServerCode(item);
            }

            @Override
            public void onErr(XmErrInfo errInfo) {
                hostActivity.hideLoading();
                hostActivity.handleServerError(errInfo.errId, errInfo.errCode);
            }
        });
        Logger2.d("qiehuanfuwuqi", "reconnect:" + trying);
        if (!trying) {
            hostActivity.hideLoading();
        }
    }

    /**
     * Stores one server code for the whole app. Each successful reconnect overwrites the previous
     * camera's code.
     */
    private void saveServerCode(CameraItem cameraItem) {
        hostActivity.putStringPreference("keyServerCodeDev", cameraItem.getDevice().getmServerCode());
    }

    /**
     * Built by initDeviceStateMaps. Each online device with owner type 0 gets the value 0 in both
     * maps.
     */
    private Map<Integer, Integer> secondaryStatusMap;
    Map<Integer, Integer> onlineStatusMap;

    /**
     * A new dialog is created on every call. Its only button dismisses it.
     */
    private void showNoNetDialog() {
        noNetDialog = new AlertDialogView(hostActivity);
        noNetDialog.setMessage(R.string.your_phone_have_no_net);
        noNetDialog.resetButtons();
        noNetDialog.setPositiveButton(R.string.confirm, new PositiveListener() {
            @Override
            public void onClick() {
                if (noNetDialog.isShowing()) {
                    noNetDialog.dismiss();
                }
            }
        });
        noNetDialog.show();
    }

    /**
     * Continuing resumes the play flow at step 1, which skips this cellular check and goes
     * straight to the upgrade check.
     */
    private void showCellularDialog(final CameraItem item) {
        cellularDialog = new AlertDialogView(hostActivity);
        cellularDialog.setMessage(R.string.the_cellular_network_whether_to_continue_to_play);
        cellularDialog.setPositiveButton(R.string.resume_play, new PositiveListener() {
            @Override
            public void onClick() {
                if (item != null) {
                    onClickDevToPlay(item, 1);
                }
            }
        });
        cellularDialog.show();
    }

    // 固件升级
    public void checkDeviceUpgrade(final CameraItem item) {
        // Asks the checker whether an update exists and hides the spinner when it answers. A found
        // update gives the dialog with the checker's texts; no update or a failure gives the
        // tip-only dialog, so the user always gets a dialog. The dialog is shown through the
        // handler.
        Logger2.d("AAAAAEEEEE", "=====CheckHaveDeviceUpgradeMSG=====");
        hostActivity.showLoading();
        versionChecker.check(new VersionChecker.Callback() {
            @Override
            public void onResult(boolean availableUpdate, String msg1, String msg2) {
                hostActivity.hideLoading();
                if (availableUpdate) {
                    sendUpgradeMessage(item, UPGRADE_WITH_INFO, msg1, msg2);
                } else {
                    sendUpgradeMessage(item, UPGRADE_TIP_ONLY, "", "");
                }
            }

            @Override
            public void onFail() {
                hostActivity.hideLoading();
                sendUpgradeMessage(item, UPGRADE_TIP_ONLY, "", "");
            }
        });
    }


    /**
     * Packs the item and texts into a DeviceUpgradeInfo and hands it to the handler, so that
     * showUpgradeDialog builds the dialog in the handler rather than in the checker's callback.
     */
    private void sendUpgradeMessage(CameraItem item, int resId, String msg1, String msg2) {
        DeviceUpgradeInfo info = new DeviceUpgradeInfo();
        info.item = item;
        info.title = msg1;
        info.message = msg2;
        Message msg = handler.obtainMessage(MSG_SHOW_UPGRADE_DIALOG);
        msg.obj = info;
        msg.arg1 = resId;
        handler.sendMessage(msg);
    }

    /**
     * Stamps the list's refresh header with the current time in "MM-dd HH:mm" form, for example
     * "03-07 14:05", on the handler's thread.
     */
    private void refreshTime() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
                if (deviceListView != null) {
                    deviceListView.setRefreshTime(df.format(new Date()));
                }
            }
        });
    }


    /**
     * Only refreshes cloud state, without the expiry check, and is subject to freshCloudState's 5
     * s throttle.
     */
    private void refreshDevices() {
        freshCloudState(false);
    }


    /**
     * Replaced with a new map at the start of each cloud refresh. Callbacks add to it under its
     * own lock and send MSG_REFRESH_CLOUD_DATA once it holds one entry for every device in the
     * list.
     */
    Map<Integer, Integer> cloudStateMap = new HashMap<Integer, Integer>();
    /**
     * Set when a cloud refresh starts and cleared by the callback that completes the map. A task
     * that is not yet done blocks new refreshes.
     */
    private TaskExecutor.Task cloudFreshTask = null;

    /**
     * Rebuilds the cloud state of every listed camera. Online cameras the user owns are asked for
     * their firmware version and then their cloud order; all others are asked for their cloud info
     * from the server. When checkExpiry is true, online owned cameras with a valid order also go
     * through checkCloudOrderExpiry.
     */
    private void freshCloudState(final boolean checkExpiry) {
        Logger2.d("AAAAAEEEEEE", "===freshCloudState===  " + Logger2.getCallerInfo());

        // Calls less than 5 s after the last accepted one return at once. For example, calls at 0
        // s and 3 s run only the first, while a call at 6 s passes this test. The time is recorded
        // before the running-task test, so even a call then blocked by a running task restarts the
        // 5 s window.
        if (System.currentTimeMillis() - lastCloudFreshTime < 5000) {
            return;
        }
        lastCloudFreshTime = System.currentTimeMillis();
        if (cloudFreshTask != null && !cloudFreshTask.isDone()) {
            Logger2.d("AAAAAEEEEE", "=====freshCloudState===== already run");
            return;
        }
        // cloud state per camera id: 0 version query failed, 1 no cloud, 2 cloud supported but never bought,
        // 3 bought before, 4 cloud provider set; the adapter is refreshed once every device has a state
        cloudStateMap = new HashMap<>();
        Logger2.d("AAAAAEEEEE", "mapCloudPoints.size:" + cloudStateMap.size());
        cloudFreshTask = TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (devices != null) {
                    for (int i = 0; i < devices.size(); i++) {
                        // This split decides which request sets the state. For example, an offline
                        // owned camera goes to the server cloud-info path below.
                        if (devices.get(i).isOnline() && devices.get(i).getDevice().isOwner()) {
                            final int index = i;
                            xmManager.xmGetInfoManager(devices.get(index).getDevice().getmCameraId()).xmGetCameraVersion(new OnXmListener() {
                                @Override
                                public void onSuc(Object data) {
                                    onVersion((String) data);
                                }

                                @Override
                                public void onErr(XmErrInfo errInfo) {
                                    // A failed version query gives state 0. Every answer checks
                                    // the map's size against the list, and the answer that makes
                                    // them equal is the one that clears the task and refreshes the
                                    // adapter. For example, with three devices, the third answer
                                    // triggers the refresh.
                                    synchronized (cloudStateMap) {
                                        cloudStateMap.put(
                                                devices.get(index).getDevice().getmCameraId(), 0);
                                        if (cloudStateMap.size() == devices.size()) {
                                            cloudFreshTask = null;
                                            handler.sendEmptyMessage(MSG_REFRESH_CLOUD_DATA);
                                        }
                                    }
                                }

                                public void onVersion(String version) {
                                    // Firmware older than the minimum cloud version gives state 1
                                    // without asking for the order.
                                    if (VersionUtil.isAtLeast(VersionUtil.MIN_CLOUD_VERSION, version)) {
                                        xmManager.xmGetInfoManager(devices.get(index).getDevice().getmCameraId()).xmGetCloudOrderIndo(new OnXmListener() {
                                            @Override
                                            public void onSuc(Object data) {
                                                onCloudOrder((XmCloudeOrderInfo) data);
                                            }

                                            @Override
                                            public void onErr(XmErrInfo xmErrInfo) {
                                                Logger2.d("AAAAAEEEEE", devices.get(index).getDevice().getmCameraId() + "  xmGetCloudOrderIndo.onErr:" + xmErrInfo.errCode);
                                                // A failed order query gives state 3 whether or not
                                                // an order is cached on the device, so the cache
                                                // check changes only nothing but the branch taken.
                                                if (StringUtil.isNotEmpty(xmManager.xmGetInfoManager(devices.get(index).getDevice().getmCameraId()).xmGetCloudOrderFromSp())) {
                                                    synchronized (cloudStateMap) {
                                                        cloudStateMap.put(
                                                                devices.get(index).getDevice().getmCameraId(), 3);
                                                        if (cloudStateMap.size() ==
                                                                devices.size()) {
                                                            cloudFreshTask = null;
                                                            handler.sendEmptyMessage(MSG_REFRESH_CLOUD_DATA);
                                                        }
                                                    }
                                                } else {
                                                    synchronized (cloudStateMap) {
                                                        cloudStateMap.put(
                                                                devices.get(index).getDevice().getmCameraId(), 3);
                                                        if (cloudStateMap.size() ==
                                                                devices.size()) {
                                                            cloudFreshTask = null;
                                                            handler.sendEmptyMessage(MSG_REFRESH_CLOUD_DATA);
                                                        }
                                                    }
                                                }
                                            }

                                            public void onCloudOrder(XmCloudeOrderInfo info) {
                                                Logger2.d("AAAAAEEEEE", devices.get(index).getDevice().getmCameraId() + "   info.getCloud_provider_id:" + info.getCloud_provider_id());
                                                synchronized (cloudStateMap) {
                                                    // A non-zero cloud provider gives state 4. Otherwise
                                                    // a cached order gives state 3, and no cached order
                                                    // gives state 2.
                                                    if (info.getCloud_provider_id() != 0) {
                                                        cloudStateMap.put(
                                                                devices.get(index).getDevice().getmCameraId(), 4);
                                                    } else {
                                                        Logger2.d("AAAAAEEEEE", "xmGetCloudOrderFromSp:" + xmManager.xmGetInfoManager(devices.get(index).getDevice().getmCameraId()).xmGetCloudOrderFromSp());
                                                        if (StringUtil.isNotEmpty(xmManager.xmGetInfoManager(devices.get(index).getDevice().getmCameraId()).xmGetCloudOrderFromSp())) {
                                                            Logger2.d("AAAAAEEEEE", "xmGetCloudOrderFromSp===SupportCloudAndBuyBefore");
                                                            cloudStateMap.put(
                                                                    devices.get(index).getDevice().getmCameraId(), 3);
                                                        } else {
                                                            Logger2.d("AAAAAEEEEE", "xmGetCloudOrderFromSp===SupportCloudAndNotBuy");

                                                            cloudStateMap.put(
                                                                    devices.get(index).getDevice().getmCameraId(), 2);
                                                        }

                                                    }
                                                    if (cloudStateMap.size() ==
                                                            devices.size()) {
                                                        Logger2.d("AAAAAEEEEE", "mHandler");
                                                        cloudFreshTask = null;
                                                        handler.sendEmptyMessage(MSG_REFRESH_CLOUD_DATA);
                                                    }
                                                }
                                                // The expiry check runs after the state is recorded
                                                // and outside the lock, only for refreshes started
                                                // with checkExpiry.
                                                if (checkExpiry) {
                                                    CameraItem item = devices.get(index);
                                                    checkCloudOrderExpiry(item, info);
                                                }
                                            }
                                        });
                                    } else {
                                        synchronized (cloudStateMap) {
                                            cloudStateMap.put(
                                                    devices.get(index).getDevice().getmCameraId(), 1);
                                            if (cloudStateMap.size() ==
                                                    devices.size()) {
                                                cloudFreshTask = null;
                                                handler.sendEmptyMessage(MSG_REFRESH_CLOUD_DATA);
                                            }
                                        }
                                    }
                                }
                            });
                        } else {
                            // Offline or not-owned cameras use the server-side cloud info. A
                            // failure gives state 1, and a provider id of 0 also gives state 1.
                            final int index = i;
                            CameraItem item = devices.get(index);
                            xmManager.xmGetInfoManager(item.getDevice().getmCameraId()).xmUpdateCloudInfoFromServer(new OnXmListener() {
                                @Override
                                public void onSuc(Object data) {
                                    onCloudOrder((XmCloudeOrderInfo) data);
                                }

                                @Override
                                public void onErr(XmErrInfo xmErrInfo) {
                                    synchronized (cloudStateMap) {
                                        cloudStateMap.put(
                                                devices.get(index).getDevice().getmCameraId(), 1);
                                        if (cloudStateMap.size() ==
                                                devices.size()) {
                                            cloudFreshTask = null;
                                            handler.sendEmptyMessage(MSG_REFRESH_CLOUD_DATA);
                                        }
                                    }
                                }

                                public void onCloudOrder(XmCloudeOrderInfo info) {
                                    // A non-zero provider gives state 4, as on the owned-camera
                                    // path.
                                    if (info.getCloud_provider_id() != 0) {
                                        synchronized (cloudStateMap) {
                                            cloudStateMap.put(
                                                    devices.get(index).getDevice().getmCameraId(), 4);
                                            if (cloudStateMap.size() ==
                                                    devices.size()) {
                                                cloudFreshTask = null;
                                                handler.sendEmptyMessage(MSG_REFRESH_CLOUD_DATA);
                                            }
                                        }
                                    } else {
                                        synchronized (cloudStateMap) {
                                            cloudStateMap.put(
                                                    devices.get(index).getDevice().getmCameraId(), 1);
                                            if (cloudStateMap.size() ==
                                                    devices.size()) {
                                                cloudFreshTask = null;
                                                handler.sendEmptyMessage(MSG_REFRESH_CLOUD_DATA);
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Time of the last accepted cloud refresh, compared with the current time in freshCloudState.
     */
    private long lastCloudFreshTime = 0;

    /**
     * Lamp mode per camera id, taken from lamp parameter 1. It is replaced at the start of each
     * LED refresh and written by device callbacks and the lamp-mode actions.
     */
    private Map<Integer, Integer> ledModeMap = new HashMap<Integer, Integer>();

    private long lastLedFreshTime = 0;

    /**
     * Set while the LED task runs. It is cleared when the dispatching task ends, not when the
     * device answers arrive.
     */
    private TaskExecutor.Task ledFreshTask = null;

    /**
     * Re-reads the lamp mode of every online, non-shared camera that has Feature_Lamp_D. Calls
     * less than 3 s after the last accepted one are dropped; for example, calls at 0 s and 2 s run
     * once.
     */
    private void freshLedCtrlMode() {
        Logger2.d("V2DeviceListFragmentTAG", "freshLedCtrlMode");
        if (System.currentTimeMillis() - lastLedFreshTime < 3000) {
            return;
        }
        lastLedFreshTime = System.currentTimeMillis();
        ledFreshTask = TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (devices != null) {
                    // The map is replaced and the adapter is sent the new empty map before any
                    // answer arrives, so modes from the previous refresh are cleared until each
                    // camera answers again.
                    ledModeMap = new HashMap<>();
                    handler.sendEmptyMessage(MSG_REFRESH_LEDCTRL_MODE);
                    for (int i = 0; i < devices.size(); i++) {
                        // Shared and offline cameras are skipped, so they have no entry and the
                        // adapter gets no mode for them.
                        if (devices.get(i).isOnline() && !devices.get(i).getDevice().isShared()) {
                            final int cameraId = devices.get(i).getDevice().getmCameraId();
                            Logger2.d("V2DeviceListFragmentTAG", "freshLedCtrlMode mac name:" + devices.get(i).getDevice().getmName());
                            if (xmManager.xmCheckFeature(XmFeatureAction.Feature_Lamp_D, cameraId)) {
                                Logger2.d("V2DeviceListFragmentTAG", "xmCheckFeature Feature_Lamp_D:" + devices.get(i).getDevice().getmName());
                                xmManager.xmGetInfoManager(cameraId).xmGetIPCledCommomparas(new OnXmListener() {
                                    @Override
                                    public void onSuc(Object data) {
                                        onLampControl((XmLampControl) data);
                                    }

                                    @Override
                                    public void onErr(XmErrInfo data) {
                                        handler.sendEmptyMessage(MSG_REFRESH_LEDCTRL_MODE);
                                        // A failure first resends the current map, then retries
                                        // the query with growing delays starting at 1 s.
                                        retryLedCommonParams(cameraId, 1000);
                                    }

                                    public void onLampControl(XmLampControl data) {
                                        Logger2.d("V2DeviceListFragmentTAG", "cameraId:" + cameraId + ", mapLedCtrlMode:" + data.getValue(1));
                                        // Stores lamp parameter 1 as the camera's mode and resends
                                        // the map, so each answer updates the adapter on its own.
                                        ledModeMap.put(cameraId, data.getValue(1));
                                        handler.sendEmptyMessage(MSG_REFRESH_LEDCTRL_MODE);
                                    }
                                });
                            }
                        }
                    }
                }
                ledFreshTask = null;
            }
        });
    }

    /**
     * Retries the lamp query after delay ms and doubles the delay after each failure. Delays of
     * 1000, 2000 and 4000 ms run; the next call with 8000 ms returns without querying, so a camera
     * gets at most three retries.
     */
    private void retryLedCommonParams(final int cameraId, final int delay) {
        Logger2.d("V2DeviceListFragmentTAG", "reGetIPCledCommomparas:" + cameraId + ", " + delay);
        if (delay > 4000) {
            return;
        }
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(delay);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                xmManager.xmGetInfoManager(cameraId).xmGetIPCledCommomparas(new OnXmListener() {
                    @Override
                    public void onSuc(Object data) {
                        onLampControl((XmLampControl) data);
                    }

                    @Override
                    public void onErr(XmErrInfo data) {
                        // The doubled delay is checked at the start of the next call, which ends
                        // the chain once it exceeds 4000.
                        retryLedCommonParams(cameraId, delay * 2);
                    }

                    public void onLampControl(XmLampControl data) {
                        ledModeMap.put(cameraId, data.getValue(1));
                        handler.sendEmptyMessage(MSG_REFRESH_LEDCTRL_MODE);
                    }
                });
            }
        });
    }

    /**
     * Shows the expiry reminder for one camera unless a reminder dialog is already showing. Cancel
     * and Confirm both record the time of this reminder, "not remind again" turns reminders off
     * for the camera, and Confirm also opens the purchase screen.
     */
    private void showCloudStorageDialog(final int deviceId, String info) {
        // While a reminder is visible, reminders for other cameras are dropped rather than queued.
        if(remindDialog == null || !remindDialog.isShowing()) {
            remindDialog = new AlertDialogView(hostActivity);
            remindDialog.resetButtons();
            remindDialog.setMessage(info);
            // The positive button is labeled cancel. It only records the reminder time, which
            // CloudRemindPrefs.canRemind later consults.
            remindDialog.setPositiveButton(R.string.cancel, new PositiveListener() {
                @Override
                public void onClick() {
                    CloudRemindPrefs.saveRemindTime(getContext(), deviceId, System.currentTimeMillis());
                }
            });
            remindDialog.addButton(R.string.not_remind_again, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CloudRemindPrefs.setNoRemind(getContext(), deviceId, true);
                    remindDialog.dismiss();
                }
            });
            remindDialog.addButton(R.string.confirm, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CloudRemindPrefs.saveRemindTime(getContext(), deviceId, System.currentTimeMillis());
                    //跳转到购买界面
                    Intent intent = new Intent(hostActivity, ActivityCloudStoragePurchase.class);
                    intent.putExtra("device_camera_id", deviceId);
                    // The purchase screen gets the camera id and the value 5 under
                    // "sp_key_cloud_sign".
                    intent.putExtra("sp_key_cloud_sign", 5);
                    startActivity(intent);
                    remindDialog.dismiss();
                }
            });
            remindDialog.show();
        }
    }

    /**
     * Time of the last accepted preloading check. checkPreloadingActivation compares it with a
     * one-minute window.
     */
    private long lastPreloadCheckTime = 0;

    /**
     * For an owned camera whose cloud order ends within seven days, asks CloudActivator for a
     * reminder, provided CloudRemindPrefs allows one. A longer remaining time turns reminders back
     * on. Null arguments, a null device, shared cameras and orders already ended do nothing.
     */
    private void checkCloudOrderExpiry(final CameraItem cameraItem, XmCloudeOrderInfo data) {
        if (cameraItem == null) {
            return;
        }
        if (data == null) {
            return;
        }

        final XmDevice xmDevice = cameraItem.getDevice();
        if (xmDevice == null) {
            return;
        }

        if (xmDevice.isShared()) {
            return;
        }
        // seconds left in the order; 604800 is seven days
        int rest = data.getOrder_end_time() - (int) (System.currentTimeMillis() / 1000);

        // For example, an order ending 3 days from now leaves rest at 259200 and passes the time
        // test. One ending in 10 days takes the else branch, and one already ended gives rest 0 or
        // less, which does nothing.
        if (rest < 604800 && rest > 0
                && CloudRemindPrefs.canRemind(getContext(), xmDevice.getmCameraId())
                && !CloudRemindPrefs.isNoRemind(getContext(), xmDevice.getmCameraId())
                && CloudRemindPrefs.isSupported(getContext(), xmDevice.getmCameraId())) {

            ActivateCallback callback = new ActivateCallback() {
                // Lets exactly one retry happen. The first failure of type 1 sees 1 > 0 and
                // retries with the flag set to true; the second sees 0 > 0 and stops.
                int retryCount = 1;

                @Override
                public void onRequestFailed(int resultType, final String content) {
                    if (resultType == 1 && retryCount-- > 0) {
                        CloudActivator.activate(
                                hostActivity.getApplicationContext(),
                                xmDevice.getmServerCode(),
                                xmDevice.getmCameraId(),
                                xmDevice.getmUuid(),
                                xmDevice.getmName(),
                                true, this);
                    }
                }

                @Override
                public void onResult(final ActivateResult result) {
                    // Code 0 stores result.value as an int, or -1 when it does not parse. Code 1
                    // shows the reminder text on the UI thread. Other codes are ignored.
                    if (result.code == 0) {
                        int result3 = -1;
                        try {
                            result3 = Integer.valueOf(result.value);
                        } catch (NumberFormatException e) {
                        }
                        CloudRemindPrefs.saveActivateResult(getContext(), xmDevice.getmCameraId(), result3);
                    } else if (result.code == 1) {
                        // The activator callback may run off the UI thread, so the dialog is built
                        // through runOnUiThread.
                        hostActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showCloudStorageDialog(xmDevice.getmCameraId(), result.message);
                            }
                        });
                    }
                }
            };

            CloudActivator.activate(
                    hostActivity.getApplicationContext(),
                    xmDevice.getmServerCode(),
                    xmDevice.getmCameraId(),
                    xmDevice.getmUuid(),
                    xmDevice.getmName(),
                    false, callback);


        } else if (rest >= 604800) {
            // Once the order again has seven days or more left, the no-remind flag is cleared so
            // that the next expiry can remind again.
            CloudRemindPrefs.setNoRemind(getContext(), xmDevice.getmCameraId(), false);
        }
    }

    /**
     * Looks for preloaded cloud offers on owned, online cameras. It runs at most once a minute,
     * skips cameras already answered, and asks only cameras whose firmware meets
     * Version_MinCloudIPCVersion6. The network lookup itself is done by launchCloudTask.
     */
    private void checkPreloadingActivation() {
        Logger2.d("Active_Preloading", "begin checkPreloadingActivation");
        if (devices == null) {
            return;
        }

        // Calls within 60 s of the last accepted check are dropped. For example, a pull-to-refresh
        // 30 s after the observer's check does nothing.
        if (System.currentTimeMillis() - lastPreloadCheckTime < 60 * 1000) {
            Logger2.d("Active_Preloading", "checkPreloadingActivation request too often");
            return;
        } else {
            lastPreloadCheckTime = System.currentTimeMillis();
        }

        for (final CameraItem item : devices) {
            // Only owner type 0 qualifies, so shared and other owner types are never offered
            // preloading.
            if (item.isOnline() && item.getDevice().getmOwnerType() == 0) {
                {
                    if (preloadedCameraIds.contains(item.getDevice().getmCameraId())) {
                        Logger2.d("Active_Preloading", "hasCheckedPreloadingSets:" + item.getDevice().getmUuid());
                        continue;
                    }
                }
                Logger2.d("Active_Preloading", "checkPreloadingActivation:" + item.getDevice().getmUuid());
                xmManager.xmGetInfoManager(item.getDevice().getmCameraId()).xmGetCameraVersionParall(new OnXmListener() {
                    @Override
                    public void onSuc(Object data) {
                        onVersion((String) data);
                    }

                    @Override
                    public void onErr(XmErrInfo data) {
                        Logger2.d("Active_Preloading", "xmGetCameraVersion onErr:" + data.discribe);
                    }

                    public void onVersion(String version) {
                        Logger2.d("Active_Preloading", "xmGetCameraVersion onSuc:" + version);
                        // Older firmware ends the check for this camera silently. The camera is
                        // not recorded, so it is asked again on the next check.
                        if (xmManager.xmGetInfoManager(item.getDevice().getmCameraId()).xmIsValidVersionFeature(XmVersionFeature.Version_MinCloudIPCVersion6, version)) {
                            Logger2.d("Active_Preloading", "xmIsValidVersionFeature");
                            launchCloudTask(item.getDevice().getmUuid(), item.getDevice().getmCameraId(),
                                    item.getDevice().getmServerCode());
                        }
                    }
                });
            }
        }
    }

    /**
     * Queries the preloading service for one camera on a new thread. A failed or refused answer is
     * retried once with the backup key. A usable answer marks the camera as checked, and an
     * available built-in offer is parsed into PreloadingInfo and shown on the UI thread.
     */
    private void launchCloudTask(final String mac, final int cameraId, final String serverCode) {
        Logger2.d("Active_Preloading", "getPreloadingActivationByMac:" + mac);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url;
                // The endpoint depends on the camera's server code, compared without regard to
                // case.
                if (serverCode.toLowerCase().equals("sh")) {
                    url = "https://paycn.cloudpay.example:20001/Buildin/Bd_GetBuildinInfo";
                } else {
                    url = "https://payen.cloudpay.example/Buildin/Bd_GetBuildinInfo";
                }
                String param = String
                        .format("mac=%1$s&key=%2$s&name=%3$s&id=%4$s&region=%5$s&lan=%6$s&app_id=%7$s",
                                mac,
                                KeyUtil.getKey(),
                                UserNameEncoder.encode(xmManager.xmGetCurAccount().getmUsername()),
                                "" + cameraId);
                Logger2.d("AAAAAEEEEE", "getPreloadingActivationByMac  mac:" + mac);
                // The POST waits at most 4000 ms. An empty body or the literal refusal text counts
                // as failure.
                String content = HttpUtil.post(url, param, 4000);
                if (TextUtils.isEmpty(content) || content.equals("Permission denied")) {
                    content = String
                            .format("mac=%1$s&key=%2$s&name=%3$s&id=%4$s&region=%5$s&lan=%6$s&app_id=%7$s",
                                    mac,
                                    KeyUtil.getBackupKey(),
                                    UserNameEncoder.encode(xmManager.xmGetCurAccount().getmUsername()),
                                    "" + cameraId);
                    content = HttpUtil.post(url, content, 4000);
                }
                // The camera is marked as checked for any non-empty, non-refused reply, even one
                // that carries no offer, so it is not queried again during this fragment's life.
                if (!TextUtils.isEmpty(content) && !content.equals("Permission denied")) {
                    preloadedCameraIds.add(cameraId);
                    Logger2.d("Active_Preloading", mac + " content:" + content);
                    try {
                        JSONObject result = new JSONObject(content);
                        // An offer is shown only when result is "success", attribute is "buildin"
                        // and state is "available". Any other combination is only logged, and a
                        // missing key throws JSONException, which is logged.
                        if (result.getString("result").equals("success")) {
                            if (result.getString("attribute").equals("buildin")
                                    && result.getString("state").equals("available")) {
                                JSONObject preloadingInfo = result.getJSONObject("reason");
                                final PreloadingInfo info = new PreloadingInfo();
                                info.setMac(mac);
                                info.setCameraId(cameraId);
                                info.setId(preloadingInfo.getInt("id"));
                                info.setRegion(preloadingInfo.getString("region"));
                                info.setCycle(preloadingInfo.getInt("cycle"));
                                info.setStorageMode(preloadingInfo.getString("storagemode"));
                                info.setRate(preloadingInfo.getInt("rate"));
                                info.setServiceTime(preloadingInfo.getInt("servicetime"));
                                Logger2.d("Active_Preloading", "before showManulPreloadingActivationByMac");
                                hostActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showPreloadingActivation(info, serverCode, mac, cameraId);
                                    }
                                });
                            } else {
                                Logger2.log("getPreloadingActivationByMac. content:" + content);
                            }
                        } else {
                            Logger2.log("getPreloadingActivationByMac. content:" + content);
                        }
                    } catch (JSONException e) {
                        Logger2.log("getPreloadingActivationByMac JSONException!");
                        e.printStackTrace();
                    }
                } else {
                    Logger2.log("getPreloadingActivationByMac err!");

                    Logger2.d("AAAAAEEEEE", mac + " content:Permission denied");
                }
            }
        }).start();
    }

    /**
     * Shows the offer dialog when PreloadingPrefs allows it for this offer id at the current time.
     * Cancel records the cancel time and marks the offer canceled, which feeds the next shouldShow
     * decision. Activation hands off to activatePreloading.
     */
    private void showPreloadingActivation(final PreloadingInfo info, final String serverCode,
                                          final String mac,
                                          final int cameraId) {

        final int mPreloadingId = info.getId();
        if (PreloadingPrefs.shouldShow(
                hostActivity,
                mPreloadingId,
                System.currentTimeMillis())) {
            Logger2.d("AAAAAEEEEE", "showPreloadingActivationByMac mac:" + info.getMac());
            Logger2.d("V2DeviceListFragmentTAG", "countryCode:" + xmManager.xmGetUserLoginCountry());
            final AlertDialogView dialog = new AlertDialogView(hostActivity);
            dialog.setTitle(R.string.preloading_activation_title);
            dialog.setNegativeButton(R.string.cancel, new NegativeListener() {
                @Override
                public void onClick() {
                    PreloadingPrefs.saveCancelTime(
                            hostActivity,
                            mPreloadingId,
                            System.currentTimeMillis());
                    PreloadingPrefs.markCanceled(hostActivity,
                            mPreloadingId);
                }
            });
            dialog.setPositiveButton(R.string.activation, new PositiveListener() {
                @Override
                public void onClick() {
                    activatePreloading(serverCode, mac, cameraId);
                }
            });

            // 设置内容区域为自定义View
            FrameLayout fl = (FrameLayout) dialog.findViewById(R.id.fl_content);
            // The dialog's content frame is emptied before the offer view is added, so the offer
            // details replace the dialog's own content.
            fl.removeAllViews();
            View contentView = LayoutInflater.from(hostActivity).inflate(
                    R.layout.item_preloading_activation, null);
            ((TextView) contentView.findViewById(R.id.tv_mac)).setText(info
                    .getMac());
            ((TextView) contentView.findViewById(R.id.tv_storagemode))
                    .setText(info.getStorageMode().equals("E") ? R.string.event_storage
                            : R.string.continuous_storage);
            ((TextView) contentView.findViewById(R.id.tv_cycle)).setText(""
                    + info.getCycle());
            ((TextView) contentView.findViewById(R.id.tv_servicetime))
                    .setText("" + info.getServiceTime() * 31);
            // The view shows storage mode "E" as event storage and any other value as continuous
            // storage. The service time is shown multiplied by 31, so a servicetime of 12 displays
            // as 372.
            fl.addView(contentView);
            dialog.show();
        }
    }

    /**
     * Activates preloaded cloud service for the MAC on a TaskExecutor thread. The spinner is
     * hidden on both outcomes, and success refreshes cloud states, subject to the 5 s throttle.
     */
    private void activatePreloading(final String serverCode, final String mac, final int cameraId) {
        hostActivity.showLoading();
        TaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                xmManager.xmIsSupportCloudServer(mac, new OnXmSimpleListener() {
                    @Override
                    public void onSuc() {
                        hostActivity.hideLoading();
                        refreshDevices();
                    }

                    @Override
                    public void onErr(XmErrInfo errInfo) {
                        hostActivity.hideLoading();
                    }
                });
            }
        });
    }

    /**
     * Configures the list for pull-to-refresh only, with the swipe menu handled by
     * MenuItemClickHandler. Local mode also enables the searching display.
     */
    private void initListView() {
        if (isLocalMode) {
            deviceListView.setmEnableSearching(true);
        }
        deviceListView.setPullLoadEnable(false);
        deviceListView.setPullRefreshEnable(true);
        deviceListView.setOnMenuItemClickListener(new MenuItemClickHandler());

        // The refresh handler does nothing while a local search runs. Otherwise it refreshes the
        // monitor, cloud states, LED modes and the preloading check, each behind its own throttle.
        // Remote mode then calls deviceListView.a() after one second, while local mode leaves that
        // to onSearchFinish.
        deviceListView.setXListViewListener(new PullToRefreshSwipeMenuListView.a_2() {
            @Override
            public void a() {
                Logger2.d("V2DeviceListFragmentTAG", "onRefresh");
                if (isRefreshing) {
                    return;
                }
                if (deviceMonitor != null) {
                    deviceMonitor.refresh();
                    refreshDevices();
                    freshLedCtrlMode();
                    handler.sendEmptyMessage(MSG_HANDLE_CHECK_PRELOADING);
                }
                if (!isLocalMode) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            deviceListView.a();
                        }
                    }, 1000);
                }
            }

            @Override
            public void b() {

            }
        });
    }


    /**
     * After a one-second pause on a TaskExecutor thread, builds fresh status maps for online
     * devices with owner type 0 and records each of them in checkedCameraIds. Devices not online
     * at that moment are left out.
     */
    private void initDeviceStateMaps() {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (devices != null) {
                    onlineStatusMap = new HashMap<>();
                    secondaryStatusMap = new HashMap<>();
                    for (int i = 0; i < devices.size(); i++) {
                        if (devices.get(i).isOnline() && devices.get(i).getDevice().getmOwnerType() == 0) {
                            onlineStatusMap.put(devices.get(i).getDevice().getmCameraId(), 0);
                            secondaryStatusMap.put(devices.get(i).getDevice().getmCameraId(), 0);
                            addCheckedCamera(devices.get(i).getDevice().getmCameraId());
                        } else {
                            Logger2.d("AAAAAEEEEE", "!isOnline");
                        }
                    }
                }
            }
        });
    }

    /**
     * Camera ids whose daily cloud check onDestroy stops. Ids are appended without checking for
     * duplicates.
     */
    private List<Integer> checkedCameraIds = new ArrayList<>();

    /**
     * Appends the id, so the same camera can be recorded several times. xmFindDevice must know the
     * camera, since its result is used without a null check.
     */
    private void addCheckedCamera(final int cameraId) {
        checkedCameraIds.add(cameraId);
        Logger2.d("AAAAAEEEEE", "checkIsBuyCloudToday:" + cameraId);
        if (xmManager.xmFindDevice(cameraId).getmOwnerType() != 0) {

        }
    }

    /**
     * Opens the union page for a camera. The three listed camera ids go to ShowUnionPicActivity,
     * tagged with GotoUnionActivity's class name as "FromID"; every other camera goes to
     * GotoUnionActivity.
     */
    private void openUnionPage(CameraItem cameraItem) {
        Intent intent;
        if (cameraItem.getDevice().getmCameraId() != 533725
                && cameraItem.getDevice().getmCameraId() != 535391
                && cameraItem.getDevice().getmCameraId() != 535394) {
            intent = new Intent(getActivity()
                    .getApplicationContext(), GotoUnionActivity.class);
        } else {
            intent = new Intent(getActivity()
                    .getApplicationContext(), ShowUnionPicActivity.class);
            intent.putExtra("FromID", GotoUnionActivity.class
                    .getName());
        }
        intent.putExtra("device_camera_id", cameraItem
                .getDevice().getmCameraId());
        startActivity(intent);
        hostActivity.playTransition();
    }


    /**
     * Used for offline cameras. Asks the server for the camera's cloud info and opens the cloud
     * screen for result DEVICE_SETTING_REQUEST only when the provider id is above 0. Otherwise,
     * and on error, it shows the not-online toast.
     */
    private void openCloudOrder(final int cameraId) {
        hostActivity.showLoading();
        xmManager.xmGetInfoManager(cameraId).xmUpdateCloudInfoFromServer(new OnXmListener() {

            @Override
            public void onSuc(Object data) {
                onCloudOrder((XmCloudeOrderInfo) data);
            }

            @Override
            public void onErr(XmErrInfo errInfo) {
                hostActivity.hideLoading();
                ToastUtil.showLong(hostActivity, R.string.camera_is_not_online);
            }

            public void onCloudOrder(XmCloudeOrderInfo info) {
                hostActivity.hideLoading();
                if (info.getCloud_provider_id() > 0) {
                    Intent intent = new Intent(getActivity(), DevCloudActivity.class);
                    intent.putExtra("device_camera_id", cameraId);
                    startActivityForResult(intent, DEVICE_SETTING_REQUEST);
                    ActivityAnim.enter(getActivity());
                } else {
                    ToastUtil.showLong(hostActivity, R.string.camera_is_not_online);
                }
            }
        });


    }

    /**
     * Counts order-query retries in checkCloudOrderAndOpen. It is shared by all cameras and reset
     * to 0 only when the retries run out.
     */
    private int orderRetryCount = 0;


    /**
     * Used for online cameras. Checks the firmware version, then the cloud order. A provider or a
     * cached order leads to the cloud screen; neither leads to the purchase guide; old firmware
     * gets an unsupported toast. Each order failure repeats the whole check, version query
     * included.
     */
    private void checkCloudOrderAndOpen(final int cameraId) {
        hostActivity.showLoading();
        xmManager.xmGetInfoManager(cameraId).xmGetCameraVersion(new OnXmListener() {
            @Override
            public void onSuc(Object data) {
                onVersion((String) data);
            }

            @Override
            public void onErr(XmErrInfo errInfo) {
                hostActivity.hideLoading();
                hostActivity.handleServerError(errInfo.errId, errInfo.errCode);
                ToastUtil.show(hostActivity, R.string.connect_timeout);
            }

            public void onVersion(String version) {

                if (VersionUtil.isAtLeast(VersionUtil.MIN_CLOUD_VERSION, version)) {
                    xmManager.xmGetInfoManager(cameraId).xmGetCloudOrderIndo(new OnXmListener() {
                        @Override
                        public void onSuc(Object data) {
                            onCloudOrder((XmCloudeOrderInfo) data);
                        }

                        @Override
                        public void onErr(XmErrInfo errInfo) {
                            // Allows two retries 500 ms apart. For example, three failures in a
                            // row give the first call and two retries, after which the counter is
                            // reset and the timeout toast shows. showLoading is called again on
                            // each retry, so the spinner stays up throughout.
                            if (orderRetryCount < 2) {
                                orderRetryCount++;
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        checkCloudOrderAndOpen(cameraId);
                                    }
                                }, 500);
                            } else {
                                orderRetryCount = 0;
                                hostActivity.hideLoading();
                                hostActivity.handleServerError(errInfo.errId, errInfo.errCode);
                                ToastUtil.show(hostActivity, R.string.connect_timeout);
                            }
                        }

                        public void onCloudOrder(XmCloudeOrderInfo info) {
                            hostActivity.hideLoading();
                            if (info.getCloud_provider_id() != 0) {
                                Intent intent = new Intent(getActivity(), DevCloudActivity.class);
                                intent.putExtra("device_camera_id", cameraId);
                                startActivityForResult(intent, DEVICE_SETTING_REQUEST);
                                ActivityAnim.enter(getActivity());
                            } else {
                                // With no order cached on the device, the purchase screen opens in
                                // guide mode, and the camera id is kept so that onActivityResult
                                // can recheck it.
                                if (!StringUtil.isNotEmpty(xmManager.xmGetInfoManager(cameraId).xmGetCloudOrderFromSp())) {
                                    Logger2.d("AAAAAEEEEE", "==============NeedGuideTag==================");
                                    Intent intent = new Intent(getActivity(), ActivityCloudStoragePurchase.class);
                                    intent.putExtra("device_camera_id", cameraId);
                                    intent.putExtra("needGuide", true);
                                    startActivityForResult(intent, NEED_GUIDE_REQUEST);
                                    purchaseGuideCameraId = cameraId;
                                    ActivityAnim.enter(getActivity());
                                } else {
                                    Intent intent = new Intent(getActivity(), DevCloudActivity.class);
                                    intent.putExtra("device_camera_id", cameraId);
                                    startActivityForResult(intent, DEVICE_SETTING_REQUEST);
                                    ActivityAnim.enter(getActivity());
                                }
                            }
                        }
                    });
                } else {
                    hostActivity.hideLoading();
                    ToastUtil.show(hostActivity, R.string.this_device_does_not_support_this_feature);
                }
            }
        });
    }

    /**
     * One instance handed to the adapter when RefreshHandler creates it, and also called directly
     * by openDeviceOrIot to delete IoT devices.
     */
    private DeviceListAdapter.OnDeviceActionListener deviceActionListener = new DeviceActionListener();

    /**
     * Handles the per-row actions coming from the adapter. Most actions check the account's
     * permission for the camera first; devices with owner type 3 skip that check and instead set a
     * manager connection to the device's own IP and TCP port before opening anything.
     */
    private class DeviceActionListener implements DeviceListAdapter.OnDeviceActionListener {

        /**
         * Opens the union page for an online camera. Owner type 3 first connects to the device and
         * opens the page only if that succeeds; offline cameras get a toast. A null list does
         * nothing.
         */
        @Override
        public void onUnion(final CameraItem item) {
            if (devices == null) {
                return;
            }
            if (item.getDevice().getmOwnerType() != 3) {
                if (!xmManager.xmCheckPermisson(XmPermissonAction.Ctrl_360Union, item.getDevice().getmCameraId())) {
                    ToastUtil.show(getActivity(), R.string.you_do_not_have_this_permission);
                    return;
                }
            }
            if (item.isOnline()) {
                if (item.getDevice().getmOwnerType() == 3) {
                    XmDevice xmDevice = item.getDevice();
                    XmMgrBaseConnect mgrConnect = new XmMgrBaseConnect(2, xmDevice.getmIpcIp(), xmDevice.getmIpcTcpPort(), xmDevice.getmCameraId());
                    hostActivity.showLoading();
                    xmManager.xmSetMgrConnect(mgrConnect, new OnXmSimpleListener() {
                        @Override
                        public void onSuc() {
                            hostActivity.hideLoading();
                            openUnionPage(item);
                        }

                        @Override
                        public void onErr(XmErrInfo errInfo) {
                            hostActivity.hideLoading();
                            ToastUtil.show(getActivity(), R.string.communication_failed);
                        }
                    });
                } else {
                    openUnionPage(item);
                }
            } else {
                ToastUtil.show(hostActivity, R.string.camera_is_not_online);
            }
        }

        @Override
        public void onDelete(int cameraId) {
            // A camera the monitor no longer knows is removed from the shown list, and the monitor
            // is refreshed. A known camera needs delete permission, except for owner type 3,
            // before the confirmation dialog appears.
            CameraItem cameraItem = deviceMonitor.getDevice(cameraId);
            if (cameraItem == null) {
                removeDeviceFromList(cameraId);
                if (deviceMonitor != null) {
                    deviceMonitor.refresh();
                }
            } else {
                if (deviceMonitor.getDevice(cameraId).getDevice().getmOwnerType() != 3) {
                    if (!xmManager.xmCheckPermisson(XmPermissonAction.Ctrl_DeleteDevice, cameraId)) {
                        ToastUtil.show(getActivity(), R.string.you_do_not_have_this_permission);
                        return;
                    }
                }
                showUnbindDialog(cameraId);
            }
        }

        /**
         * Opens the share screen with the camera id and UUID after the share-permission check. A
         * null list does nothing.
         */
        @Override
        public void onShare(int cameraId, String uuid) {
            Logger2.d("AAAAAAAAAA", "onDevShare   cameraid:" + cameraId + ",uuid:" + uuid);
            if (devices == null) {
                return;
            }
            if (!xmManager.xmCheckPermisson(XmPermissonAction.Ctrl_Share, cameraId)) {
                ToastUtil.show(getActivity(), R.string.you_do_not_have_this_permission);
                return;
            }

            Intent intent = new Intent(getActivity().getApplicationContext(), ShareDeviceActivity.class);
            intent.putExtra("cameraid", cameraId);
            intent.putExtra("uuid", uuid);
            startActivity(intent);
            hostActivity.playTransition();
        }

        /**
         * Opens device settings for an online camera. Owner type 3 connects first and opens
         * settings only after a successful connect; offline cameras get a toast.
         */
        @Override
        public void onSetting(final CameraItem item) {
            Logger2.d("V2DeviceListFragmentTAG", "onToDevSetting");
            if (devices == null) {
                return;
            }
            if (item.getDevice().getmOwnerType() != 3) {
                if (!xmManager.xmCheckPermisson(XmPermissonAction.Device_setActions, item.getDevice().getmCameraId())) {
                    ToastUtil.show(getActivity(), R.string.you_do_not_have_this_permission);
                    return;
                }
            }
            if (item.isOnline()) {
                if (item.getDevice().getmOwnerType() == 3) {
                    XmDevice xmDevice = item.getDevice();
                    XmMgrBaseConnect mgrConnect = new XmMgrBaseConnect(2, xmDevice.getmIpcIp(), xmDevice.getmIpcTcpPort(), xmDevice.getmCameraId());
                    hostActivity.showLoading();
                    xmManager.xmSetMgrConnect(mgrConnect, new OnXmSimpleListener() {
                        @Override
                        public void onSuc() {
                            hostActivity.hideLoading();
                            // The connect callback is not assumed to run on the UI thread, so the
                            // settings screen is opened through contentView.post.
                            contentView.post(new Runnable() {
                                @Override
                                public void run() {
                                    openDeviceSettings(item);
                                }
                            });

                        }

                        @Override
                        public void onErr(XmErrInfo errInfo) {
                            hostActivity.hideLoading();
                            ToastUtil.show(getActivity(), R.string.communication_failed);
                        }
                    });
                } else {
                    openDeviceSettings(item);
                }
            } else {
                ToastUtil.show(hostActivity, R.string.camera_is_not_online);
            }
        }

        /**
         * Step 0 starts the full play flow, including the network, server, online, cellular and
         * upgrade checks.
         */
        @Override
        public void onPlay(CameraItem item) {
            onClickDevToPlay(item, 0);
        }

        /**
         * Handles the alarm action by the camera's alarm state. Offline cameras and owner type 1
         * get a toast. State -1 and state 0 call the monitor's openAlarmService with different
         * flags. State 1 reads the TF cards and the firmware version before opening alarm
         * settings. Any other state does nothing.
         */
        @Override
        public void onAlarm(CameraItem item) {
            final CameraItem finalItem = item;
            FragmentActivity activity = getActivity();
            // The host's callback handler is passed to the monitor only when the host is a
            // BaseActivity; otherwise null is passed.
            CallbackHandler sucClose = null;
            if (activity instanceof BaseActivity) {
                BaseActivity baseActivity = (BaseActivity) activity;
                sucClose = baseActivity.getCallbackHandler();
            }
            if (!finalItem.isOnline()) {
                ToastUtil.show(getActivity(), R.string.camera_is_not_online);
            } else if (finalItem.getDevice().getmOwnerType() == 1) { // 如果是分享来的设备
                ToastUtil.showLong(hostActivity, R.string.you_do_not_have_this_permission);
            } else if (finalItem.getAlarmState() == -1) {
                if (deviceMonitor != null) {
                    deviceMonitor.openAlarmService(finalItem.getDevice().getmCameraId(), sucClose, true, true);
                }
            } else if (finalItem.getAlarmState() == 0) {
                if (deviceMonitor != null) {
                    deviceMonitor.openAlarmService(finalItem.getDevice().getmCameraId(), false, sucClose);
                }
            } else if (finalItem.getAlarmState() == 1) {
                // The spinner stays up across both queries and is hidden by whichever of them ends
                // the flow.
                hostActivity.showLoading();
                xmManager.xmGetInfoManager(finalItem.getDevice().getmCameraId()).xmGetTFCard(new OnXmListener() {

                    @Override
                    public void onSuc(Object data) {
                        onTFCards((List) data);
                    }

                    @Override
                    public void onErr(XmErrInfo errInfo) {
                        hostActivity.hideLoading();
                        hostActivity.handleServerError(errInfo.errId, errInfo.errCode);
                        ToastUtil.showLong(hostActivity, R.string.connect_timeout);
                    }

                    public void onTFCards(final List<XmTFCard> cards) {
                        xmManager.xmGetInfoManager(finalItem.getDevice().getmCameraId()).xmGetCameraVersion(new OnXmListener() {

                            @Override
                            public void onSuc(Object data) {
                                onVersion((String) data);
                            }

                            @Override
                            public void onErr(XmErrInfo errInfo) {
                                hostActivity.hideLoading();
                                ToastUtil.show(hostActivity, R.string.connect_timeout);
                            }

                            public void onVersion(String data) {
                                hostActivity.hideLoading();
                                // Newer firmware opens alarm settings whether or not a card is
                                // present. Older firmware needs at least one TF card; for example,
                                // an empty card list there shows the start-alert-failed toast.
                                if (xmManager.xmGetInfoManager(finalItem.getDevice().getmCameraId()).xmIsValidVersionFeature(XmVersionFeature.Version_MinCloudIPCVersion6, data)) {

                                    Intent alarmIntent = new Intent(getActivity(), DeviceAlarmTypeSettingActivity.class);
                                    alarmIntent.putExtra("device_camera_id", finalItem.getDevice().getmCameraId());
                                    ((BaseActivity) getActivity()).startActivity(alarmIntent);
                                    ((BaseActivity) getActivity()).playTransition();
                                } else {
                                    if (cards.size() == 0) {
                                        ToastUtil.show(hostActivity, R.string.start_alert_failed);
                                    } else {
                                        Intent alarmIntent = new Intent(getActivity(), DeviceAlarmTypeSettingActivity.class);
                                        alarmIntent.putExtra("device_camera_id", finalItem.getDevice().getmCameraId());
                                        ((BaseActivity) getActivity()).startActivity(alarmIntent);
                                        ((BaseActivity) getActivity()).playTransition();
                                    }
                                }

                            }

                        });

                    }
                });
            }
        }

        /**
         * Ignores the tapped view and toggles the single server-tip popup.
         */
        @Override
        public void onServerTip(View view) {
            toggleServerTipPopup();
        }

        /**
         * Opens the reset flow after the settings-permission check. The flag and UUID set here
         * tell that flow it is resetting this device; the add button clears them again.
         */
        @Override
        public void onReset(final CameraItem item) {
            if (!xmManager.xmCheckPermisson(XmPermissonAction.Device_setActions, item.getDevice().getmCameraId())) {
                ToastUtil.show(getActivity(), R.string.you_do_not_have_this_permission);
                return;
            }
            addDeviceState.setFlag(true);
            addDeviceState.setUuid(item.getDevice().getmUuid());
            final Intent intent = new Intent(getActivity(), ResetDeviceActivity.class);
            startActivity(intent);
            ActivityAnim.enter(getActivity());
        }

        /**
         * Shared cameras are refused. Offline cameras go through openCloudOrder and online ones
         * through checkCloudOrderAndOpen, since only an online camera can report its firmware
         * version.
         */
        @Override
        public void onCloud(final CameraItem item) {
            if (item.getDevice().isShared()) {
                ToastUtil.show(hostActivity, R.string.you_do_not_have_this_permission);
                return;
            }
            if (!item.isOnline()) {
                openCloudOrder(item.getDevice().getmCameraId());
            } else {
                checkCloudOrderAndOpen(item.getDevice().getmCameraId());
            }
        }

        /**
         * Opens lamp settings for result REQUEST_LED_COMMON, and onActivityResult then re-reads
         * LED modes. Owner type 1 is refused, and a row without a lamp gets a can-not-set toast.
         */
        @Override
        public void onLedSetting(final CameraItem item, boolean hasLed) {
            if (item.getDevice().getmOwnerType() == 1) { // 如果是分享来的设备
                ToastUtil.showLong(hostActivity, R.string.you_do_not_have_this_permission);
            }else if (!hasLed) {
                ToastUtil.show(getActivity(), R.string.can_not_set_led);
            } else {
                Logger2.d("V2DeviceListFragmentTAG", "onGoToLedCtrlSetting");
                Intent intent = new Intent(getActivity(), DeviceLampSettingActivity.class);
                intent.putExtra("device_camera_id", item.getDevice().getmCameraId());
                startActivityForResult(intent, REQUEST_LED_COMMON);
            }
        }

        /**
         * Sets lamp parameter 1 to 3. On success the local map is updated at once and resent to
         * the adapter, so the row changes without a full LED refresh. Owner type 1 is refused. The
         * host is cast to V2MainActivity for the spinner.
         */
        @Override
        public void onLampModeThree(final CameraItem item) {
            if (item.getDevice().getmOwnerType() == 1) { // 如果是分享来的设备
                ToastUtil.showLong(hostActivity, R.string.you_do_not_have_this_permission);
            }else {
                ((V2MainActivity) getActivity()).showLoading();
                XmLampControl data = new XmLampControl();
                data.addSingleLampPara(1, 3);
                xmManager.xmGetInfoManager(item.getDevice().getmCameraId()).xmSetIPCledCommomparas(data, new OnXmSimpleListener() {
                    @Override
                    public void onSuc() {
                        ((V2MainActivity) getActivity()).hideLoading();
                        ledModeMap.put(item.getDevice().getmCameraId(), 3);
                        ToastUtil.show(getActivity(), R.string.set_suc);
                        handler.sendEmptyMessage(MSG_REFRESH_LEDCTRL_MODE);
                    }

                    @Override
                    public void onErr(XmErrInfo errInfo) {
                        ToastUtil.show(getActivity(), R.string.set_fail);
                        ((V2MainActivity) getActivity()).hideLoading();

                    }
                });
            }
        }

        /**
         * Same as onLampModeThree, but sets lamp parameter 1 to 2.
         */
        @Override
        public void onLampModeTwo(final CameraItem item) {
            if (item.getDevice().getmOwnerType() == 1) { // 如果是分享来的设备
                ToastUtil.showLong(hostActivity, R.string.you_do_not_have_this_permission);
            }else {
                ((V2MainActivity) getActivity()).showLoading();
                XmLampControl data = new XmLampControl();
                data.addSingleLampPara(1, 2);
                xmManager.xmGetInfoManager(item.getDevice().getmCameraId()).xmSetIPCledCommomparas(data, new OnXmSimpleListener() {
                    @Override
                    public void onSuc() {
                        ((V2MainActivity) getActivity()).hideLoading();
                        ledModeMap.put(item.getDevice().getmCameraId(), 2);
                        ToastUtil.show(getActivity(), R.string.set_suc);
                        handler.sendEmptyMessage(MSG_REFRESH_LEDCTRL_MODE);
                    }

                    @Override
                    public void onErr(XmErrInfo errInfo) {
                        ToastUtil.show(getActivity(), R.string.set_fail);
                        ((V2MainActivity) getActivity()).hideLoading();

                    }
                });
            }
        }

        /**
         * Same as onLampModeThree, but sets lamp parameter 1 to 0.
         */
        @Override
        public void onLampModeZero(final CameraItem item) {
            if (item.getDevice().getmOwnerType() == 1) { // 如果是分享来的设备
                ToastUtil.showLong(hostActivity, R.string.you_do_not_have_this_permission);
            }else {
                ((V2MainActivity) getActivity()).showLoading();
                XmLampControl data = new XmLampControl();
                data.addSingleLampPara(1, 0);
                xmManager.xmGetInfoManager(item.getDevice().getmCameraId()).xmSetIPCledCommomparas(data, new OnXmSimpleListener() {
                    @Override
                    public void onSuc() {
                        ((V2MainActivity) getActivity()).hideLoading();
                        ledModeMap.put(item.getDevice().getmCameraId(), 0);
                        ToastUtil.show(getActivity(), R.string.set_suc);
                        handler.sendEmptyMessage(MSG_REFRESH_LEDCTRL_MODE);
                    }

                    @Override
                    public void onErr(XmErrInfo errInfo) {
                        ToastUtil.show(getActivity(), R.string.set_fail);
                        ((V2MainActivity) getActivity()).hideLoading();

                    }
                });
            }
        }

        /**
         * Same as onLampModeThree, but sets lamp parameter 1 to 1.
         */
        @Override
        public void onLampModeOne(final CameraItem item) {
            if (item.getDevice().getmOwnerType() == 1) { // 如果是分享来的设备
                ToastUtil.showLong(hostActivity, R.string.you_do_not_have_this_permission);
            }else {
                ((V2MainActivity) getActivity()).showLoading();
                XmLampControl data = new XmLampControl();
                data.addSingleLampPara(1, 1);
                xmManager.xmGetInfoManager(item.getDevice().getmCameraId()).xmSetIPCledCommomparas(data, new OnXmSimpleListener() {
                    @Override
                    public void onSuc() {
                        ((V2MainActivity) getActivity()).hideLoading();
                        ledModeMap.put(item.getDevice().getmCameraId(), 1);
                        ToastUtil.show(getActivity(), R.string.set_suc);
                        handler.sendEmptyMessage(MSG_REFRESH_LEDCTRL_MODE);
                    }

                    @Override
                    public void onErr(XmErrInfo errInfo) {
                        ToastUtil.show(getActivity(), R.string.set_fail);
                        ((V2MainActivity) getActivity()).hideLoading();

                    }
                });
            }
        }
    }

    /**
     * Carries the item and the checker's title and message from sendUpgradeMessage to
     * showUpgradeDialog through Message.obj.
     */
    private class DeviceUpgradeInfo {
        CameraItem item;
        String title;
        String message;
    }

    /**
     * Last step of the play flow. A null item does nothing and an offline one gets a toast. Owner
     * type 3 first sets a manager connection to the device, then opens it only after a successful
     * connect.
     */
    private void openDevice(final CameraItem item) {
        if (item == null) {
            return;
        }
        if (!item.isOnline()) {
            ToastUtil.show(getActivity(), R.string.offline);
            return;
        }
        if(item.getDevice().getmOwnerType() == 3) {
            XmDevice xmDevice = item.getDevice();
            XmMgrBaseConnect mgrConnect = new XmMgrBaseConnect(2, xmDevice.getmIpcIp(), xmDevice.getmIpcTcpPort(), xmDevice.getmCameraId());
            hostActivity.showLoading();
            xmManager.xmSetMgrConnect(mgrConnect, new OnXmSimpleListener() {
                @Override
                public void onSuc() {
                    hostActivity.hideLoading();
                    openDeviceOrIot(item);
                }

                @Override
                public void onErr(XmErrInfo errInfo) {
                    hostActivity.hideLoading();
                    ToastUtil.show(getActivity(), R.string.communication_failed);
                }
            });
        }else {
            openDeviceOrIot(item);
        }
    }

    /**
     * Opens an IoT device through IotActivityLauncher for IoT types 1 and 3; other IoT types open
     * nothing. Any other camera opens V2DevicePlayActivity with its id under "ID".
     */
    private void openDeviceOrIot(final CameraItem item) {
        if (item.getDevice().isIotDevice()) {
            final CameraInfoParams iotInfo = new CameraInfoParams();
            iotInfo.cameraId = item.getDevice().getmCameraId();
            iotInfo.cameraName = item.getDevice().getmName();
            iotInfo.mac = item.getDevice().getmUuid();
            int iotType = item.getDevice().getmIotType();
            // On return, a renamed device gets its new name in the row, and the lamp-delete result
            // removes the device through onDelete. Both IoT types handle their result the same
            // way.
            if (iotType == 1) {
                IotActivityLauncher.openTypeOneDevice(hostActivity, iotInfo, new BaseActivity.ActivityResultListener() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        if (data != null) {
                            DeviceNameState resultData = new DeviceNameState();
                            resultData.restoreFromBundle(data.getExtras());
                            if (resultData.deviceName != null) {
                                item.getDevice().setmName(resultData.deviceName);
                                deviceAdapter.notifyDataSetChanged();
                            }
                        }
                        if (resultCode == IotActivityLauncher.getResultCode(EnumResult.RESULT_LAMP_DELETE)) {
                            deviceActionListener.onDelete(iotInfo.cameraId);
                        }
                    }
                });
            } else if (iotType == 3) {
                IotActivityLauncher.openTypeThreeDevice(hostActivity, iotInfo, new BaseActivity.ActivityResultListener() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        if (data != null) {
                            DeviceNameState resultData = new DeviceNameState();
                            resultData.restoreFromBundle(data.getExtras());
                            if (resultData.deviceName != null) {
                                item.getDevice().setmName(resultData.deviceName);
                                deviceAdapter.notifyDataSetChanged();
                            }
                        }
                        if (resultCode == IotActivityLauncher.getResultCode(EnumResult.RESULT_LAMP_DELETE)) {
                            deviceActionListener.onDelete(iotInfo.cameraId);
                        }
                    }
                });
            }
        } else {
            // The play screen reads the camera id from the "ID" extra.
            Intent intent = new Intent(getActivity(), V2DevicePlayActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("ID", item.getDevice().getmCameraId());
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
            ActivityAnim.enter(getActivity());
        }
    }

    /**
     * When the task reports done, every listed camera is recorded in checkedCameraIds. It is
     * cancelled in onDestroy.
     */
    RepeatTask cloudGuideTask = new RepeatTask(false) {
        @Override
        public void onDone() {
            if (devices != null) {
                for (int i = 0; i < devices.size(); i++) {
                    addCheckedCamera(devices.get(i).getDevice().getmCameraId());
                }
            }
        }
    };

    /**
     * Handles swipe-menu buttons: index 0 shares and index 1 opens settings. Each uses position as
     * a direct index into devices, so the list must still match the rows shown.
     */
    private class MenuItemClickHandler implements PullToRefreshSwipeMenuListView.d {

        @Override
        public void a(final int position, com.pelrelio.widget.pullSwipeMenuListview.a_2 menu, final int index) {
            switch (index) {
                case 0:
                    if (devices != null) {
                        // Same permission check and share screen as onShare, with the UUID taken
                        // from the list item.
                        if (!xmManager.xmCheckPermisson(XmPermissonAction.Ctrl_Share, devices.get(position).getDevice().getmCameraId())) {
                            ToastUtil.show(getActivity(), R.string.you_do_not_have_this_permission);
                            return;
                        }
                        Intent sharingIntent = new Intent(getActivity().getApplicationContext(), ShareDeviceActivity.class);
                        sharingIntent.putExtra("cameraid", devices.get(position).getDevice().getmCameraId());
                        sharingIntent.putExtra("uuid", devices.get(position).getDevice().getmUuid());
                        startActivity(sharingIntent);
                        hostActivity.playTransition();
                    }
                    break;
                case 1:
                    if (devices != null) {
                        if (!xmManager.xmCheckPermisson(XmPermissonAction.Device_setActions, devices.get(position).getDevice().getmCameraId())) {
                            ToastUtil.show(getActivity(), R.string.you_do_not_have_this_permission);
                            return;
                        }

                        // Unlike onSetting, this path does no owner-type-3 connect. It requires
                        // settings permission for every owner type and opens settings directly for
                        // an online camera.
                        if (devices.get(position).isOnline()) {
                            openDeviceSettings(devices.get(position));
                        } else {
                            ToastUtil.show(hostActivity, R.string.camera_is_not_online);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Opens device settings with the camera id under "device_camera_id", without a request code,
     * so returning triggers no refresh.
     */
    private void openDeviceSettings(CameraItem item) {
        Intent intent = new Intent(getActivity(), DeviceSettingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("device_camera_id", item.getDevice().getmCameraId());
        intent.putExtras(bundle);
        startActivity(intent);
        ActivityAnim.enter(getActivity());
    }

    /**
     * Stores the item's announced new version as ignored, so hasNewVersion returns false for that
     * version.
     */
    private void ignoreUpgrade(CameraItem item) {
        saveIgnoredVersion(item.getDevice().getmCameraId(), item.getNewVersion());
    }

    /**
     * The preference key holds the camera id, for example "ignore_upgrade_version_42" for camera
     * 42.
     */
    private void saveIgnoredVersion(int cameraId, String version) {
        hostActivity.putStringPreference("ignore_upgrade_version_" + cameraId, version);
    }

    /**
     * True when the item reports a new version that differs from the version last ignored for this
     * camera. For example, new "2.2" with ignored "2.1" gives true, and new "2.1" with ignored
     * "2.1" gives false. A null new version gives false; with nothing ignored, the stored default
     * "" makes any non-null version count as new.
     */
    private boolean hasNewVersion(CameraItem item) {
        int cameraId = item.getDevice().getmCameraId();
        String cameraVersion = item.getNewVersion();

        String lastIgnoreVersion = hostActivity.getStringPreference("ignore_upgrade_version_" + cameraId, "");
        Logger2.d("AAAAAEEEEE", cameraId + ",HaveVersion:" + cameraVersion + ",lastIgnoreVersion:" + lastIgnoreVersion);
        if (cameraVersion == null) {
            return false;
        }
        return !cameraVersion.equals(lastIgnoreVersion);
    }

    /**
     * Play flow with re-entry points. Step 0 checks cellular data and then upgrades, step 1 skips
     * the cellular prompt, and step 2 (from the upgrade dialog) skips both checks. Every step
     * first requires a network, a camera on the common server and an online camera, in that order.
     */
    private void onClickDevToPlay(final CameraItem item, int step) {
        Logger2.d("AAAAAEEEEE", "=====onClickDevToPlay===== step:" + step);
        if (item == null) {
            return;
        }
        if (!connectionHelper.isWifiConnected() && !connectionHelper.isMobileConnected()) {
            showNoNetDialog();
            return;
        }
        if (!xmManager.xmCheckDevIsCommonServer(item.getDevice().getmCameraId())) {
            showServerChangeDialog(item);
            return;
        }
        if (!item.isOnline()) {
            ToastUtil.show(getActivity(), R.string.offline);
            return;
        }

        // The cellular prompt and the upgrade dialog both call back into this method with a higher
        // step, so the user is never asked the same question twice in one attempt.
        switch (step) {
            case 0:
                if (connectionHelper.isMobileConnected()) {
                    showCellularDialog(item);
                    return;
                }
                // falls through to the upgrade check
            case 1:
                // An upgrade dialog is offered only for a non-IoT camera not yet upgrade-checked
                // that announces a non-empty new version not ignored by the user. The dialog then
                // takes over, and play resumes only through its buttons.
                if (!item.isUpgradeChecked()) {
                    Logger2.d("AAAAAEEEEE", "=====CheckHaveDeviceUpgrade=====1");
                    if (hasNewVersion(item)) {
                        Logger2.d("AAAAAEEEEE", "=====CheckHaveDeviceUpgrade=====2");
                        if (StringUtil.isNotEmpty(item.getNewVersion())) {
                            if (!item.getDevice().isIotDevice()) {
                                checkDeviceUpgrade(item);
                                return;
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
        // Steps past the checks, and unknown steps, go straight to opening the device.
        openDevice(item);
    }

    /**
     * Builds a fresh dialog for the chosen variant. Both variants offer going to upgrade settings,
     * resuming play at step 2, or ignoring. Any other messageId shows an empty dialog.
     */
    private void showUpgradeDialog(final DeviceUpgradeInfo info, int messageId) {
        upgradeDialog = new AlertDialogView(hostActivity);
        if (messageId == UPGRADE_WITH_INFO) {
            upgradeDialog.resetButtons();
            upgradeDialog.setTitleText(info.title).setMessage(info.message);

            upgradeDialog.setPositiveButton(R.string.goto_upgrade, new PositiveListener() {
                @Override
                public void onClick() {
                    openUpgradeSettings(info.item);
                }
            });

            upgradeDialog.addButton(R.string.resume_play, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickDevToPlay(info.item, 2);
                }
            });

            // Ignoring with details marks the camera in the monitor and stores the version, so
            // this version is not offered again after a restart.
            upgradeDialog.addButton(R.string.upgrade_app_nomore, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    upgradeDialog.dismiss();
                    deviceMonitor.setUpgradeIgnored(info.item.getDevice().getmCameraId());
                    ignoreUpgrade(info.item);
                }
            });
        } else if (messageId == UPGRADE_TIP_ONLY) {
            upgradeDialog.resetButtons();
            upgradeDialog.setMessage(R.string.upgrade_ipc_tip);

            upgradeDialog.setPositiveButton(R.string.confirm, new PositiveListener() {
                @Override
                public void onClick() {
                    openUpgradeSettings(info.item);
                }
            });

            upgradeDialog.addButton(R.string.resume_play, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickDevToPlay(info.item, 2);
                }
            });

            // The tip-only variant has no version text to store, so ignoring here only marks the
            // camera in the monitor.
            upgradeDialog.addButton(R.string.upgrade_app_nomore, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    upgradeDialog.dismiss();
                    deviceMonitor.setUpgradeIgnored(info.item.getDevice().getmCameraId());
                }
            });
        }
        upgradeDialog.show();
    }

    /**
     * Opens device settings in upgrade mode and passes the whole CameraItem under "DEVICE_INFO",
     * which requires the item to be serializable.
     */
    private void openUpgradeSettings(CameraItem item) {
        Intent intent = new Intent(hostActivity, DeviceSettingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("device_camera_id", item.getDevice().getmCameraId());
        bundle.putBoolean("INTENT_FROM_UPGRADE", true);
        bundle.putSerializable("DEVICE_INFO", item);
        intent.putExtras(bundle);
        startActivity(intent);
        ActivityAnim.enter(getActivity());
    }

    /**
     * A null or empty list shows the empty layout and the guide image. Any item hides both.
     */
    private void updateEmptyView() {
        if (devices == null || devices.size() == 0) {
            noCameraLayout.setVisibility(View.VISIBLE);
            guideImage.setVisibility(View.VISIBLE);
        } else {
            noCameraLayout.setVisibility(View.GONE);
            guideImage.setVisibility(View.GONE);
        }
    }

    /**
     * Receives monitor notifications. The value 10000 shows the manager-timeout dialog. Any other
     * value refreshes the empty view, the adapter and the refresh time, then either merges a
     * single changed CameraItem or takes the monitor's whole list anew.
     */
    private Observer devicesObserver = new Observer() {
        @Override
        public void update(Observable observable, Object o) {
            if (observable == null) {
                return;
            }
            // The timeout value is handled on its own and triggers no list refresh.
            if (o != null && o instanceof Integer && (Integer) o == 10000) {
                handler.sendEmptyMessage(MSG_HANDLE_MGR_TIMEOUT);
            } else {
                handler.sendEmptyMessage(MSG_UPDATE_EMPTY_LAYOUT);
                handler.sendEmptyMessage(MSG_REFRESH_CAMERA);
                refreshTime();
                // A camera that reports online triggers a cloud refresh with the expiry check and
                // a preloading check, both subject to their throttles.
                if (o != null && o instanceof CameraItem) {
                    CameraItem cameraItem2Update = (CameraItem) o;
                    updateDevice(cameraItem2Update);
                    if (cameraItem2Update.isOnline()) {
                        freshCloudState(true);
                        handler.sendEmptyMessage(MSG_HANDLE_CHECK_PRELOADING);
                    }

                } else {
                    // Any notification that is not a CameraItem, null included, re-reads the
                    // monitor's list. This is how devices first becomes non-null when initMonitor
                    // found no list.
                    devices = ((DeviceMonitor) observable).getMonitorDevs();
                }
            }

        }
    };

    /**
     * Copies the notified item's data into the first listed item with the same camera id. An
     * unknown id or a null list changes nothing.
     */
    private void updateDevice(CameraItem cameraItem2Update) {
        if (devices == null) {
            return;
        }
        Iterator<CameraItem> iterator = devices.iterator();
        while (iterator.hasNext()) {
            CameraItem cameraItem = iterator.next();
            if (cameraItem.getDevice().getmCameraId() == cameraItem2Update.getDevice().getmCameraId()) {
                cameraItem.update(cameraItem2Update);
                break;
            }
        }
    }

    /**
     * Shows the manager-reconnecting banner one second after a disconnect, and only while the
     * phone has a network. A reconnect cancels a pending banner and clears the shown one. For
     * example, a disconnect followed by a reconnect 500 ms later never shows the banner.
     */
    private OnXmMgrConnectStateChangeListener mgrConnectStateListener = new OnXmMgrConnectStateChangeListener() {
        @Override
        public void onChange(boolean connected) {
            if (!connected) {
                if (connectionHelper != null && connectionHelper.isNetworkConnected()) {
                    handler.sendEmptyMessageDelayed(MSG_REFRESH_MGR_DISCONNNECT, 1000);
                }
            } else {
                handler.removeMessages(MSG_REFRESH_MGR_DISCONNNECT);
                handler.sendEmptyMessage(MSG_REFRESH_ALL_CONNECTED);
            }
        }
    };

    /**
     * Like mgrConnectStateListener, but for the IoT manager. It sends its messages without delay
     * and reports a loss only while the phone has a network.
     */
    private OnXmMgrConnectStateChangeListener iotConnectStateListener = new OnXmMgrConnectStateChangeListener() {
        @Override
        public void onChange(boolean connected) {
            if (!connected) {
                if (connectionHelper != null && connectionHelper.isNetworkConnected()) {
                    handler.sendEmptyMessage(MSG_IOT_MGR_DISCONNECT);
                }
            } else {
                handler.sendEmptyMessage(MSG_IOT_MGR_CONNECTED);
            }
        }
    };

    /**
     * Tells the user the manager connection timed out. The dialog cannot be cancelled, and its
     * only button stores NeedReLogin, logs out of both managers and clears the host's task while
     * the spinner shows.
     */
    private void showMgrTimeoutDialog() {
        if (mgrTimeoutDialog == null) {
            mgrTimeoutDialog = new AlertDialogView(hostActivity);
            mgrTimeoutDialog.setMessage(R.string.the_mgr_connect_out_of_time);
            mgrTimeoutDialog.resetButtons();
            mgrTimeoutDialog.setPositiveButton(R.string.login_again, new PositiveListener() {
                @Override
                public void onClick() {
                    getActivity().getSharedPreferences("SHAREDPERENCES_NAME", 0).edit().putBoolean("NeedReLogin", true).commit();
                    Logger2.d("V2DeviceListFragmentTAG",
                            "LoginActivity.NeedReLogin:" + getActivity().getSharedPreferences("SHAREDPERENCES_NAME", 0).getBoolean("NeedReLogin", false));
                    xmManager.xmLogout();
                    xmManager.xmIotLogout();
                    hostActivity.clearTask();
                    hostActivity.showLoading();
                }
            });
            mgrTimeoutDialog.setCancelable(false);
        }
        mgrTimeoutDialog.show();
    }

    /**
     * Refreshes after child screens return. Order and purchase-guide returns record the camera and
     * refresh cloud states if an id was kept. Settings returns refresh cloud states. Adding a
     * device refreshes the monitor, cloud states and LED modes after one second. Lamp settings
     * re-read LED modes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger2.d("AAAAAEEEEEE", "===onActivityResult===" + requestCode + ",," + resultCode);
        if (requestCode == REQUEST_ORDER) {
            if (orderCameraId != 0) {
                Logger2.d("AAAAAEEEEE", "REQUEST_ORDER:100,request_cameraid:" + orderCameraId);
                addCheckedCamera(orderCameraId);
                refreshDevices();
            }
        } else if (requestCode == NEED_GUIDE_REQUEST) {
            if (purchaseGuideCameraId != 0) {
                Logger2.d("AAAAAEEEEE", "REQUEST_Purchase_Guide:101,purchase_guide_cameraid:" + purchaseGuideCameraId);
                addCheckedCamera(purchaseGuideCameraId);
                refreshDevices();
            }
        } else if (requestCode == DEVICE_SETTING_REQUEST) {
            refreshDevices();
        } else if (requestCode == REQUEST_ADD) {
            // The one-second delay gives the new device time to appear before the monitor is
            // refreshed. freshLedCtrlMode is still subject to its 3 s throttle.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (deviceMonitor != null) {
                        deviceMonitor.refresh();
                    }
                    refreshDevices();
                    freshLedCtrlMode();
                }
            }, 1000);
        } else if (requestCode == REQUEST_LED_COMMON) {
            freshLedCtrlMode();
        }
    }
}
