/*
 * Drives a device list screen. It gets devices from a monitor looked up in a registry, turns them
 * into sorted list items with an optional ad entry on top, and binds them to an adapter whose
 * empty view differs between AP mode and normal mode. Delayed and background work goes through a
 * handler and a task executor, which call back into the fragment through static helpers to reload
 * or refresh devices. Around the list it runs side flows: a one-time share guide drawn as a
 * highlight overlay, LAN search while on the device's Wi-Fi, LAN time sync with retries before
 * playback, server reconnection, saving cloud results, and a notification permission prompt.
 * Preferences record whether the guide was shown, ignored upgrade versions, cloud results and the
 * last permission request time.
 */
package com.pelrelio.activity.main.device;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import app.calviza.util.log.LogUtil;

import com.blankj.utilcode.util.f_2;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.Gson;
import com.pelrelio.R;
import com.pelrelio.activity.interaction.SettingsIntentUtil;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.base.MarketUtils;
import com.pelrelio.biz.PermissionPopupHelper;
import com.pelrelio.entity.web.H5AdConfig;
import com.pelrelio.entity.web.H5AdInfo;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.model.XmPreloadingActivation;
import com.pelrelio.myutil.ActivityStack;
import com.pelrelio.myutil.VersionUtil;
import com.pelrelio.widget.HighLight.HighLight;
import com.pelrelio.widget.HighLight.HighLightHelper;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogOkListener;
import com.pelrelio.widget.dialog.PwImageDialog;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmCloudInformation;
import com.nordaren.core.model.XmCloudResult;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.sys.XmSysManager;
import com.nordaren.core.sysInterface.IXmExtraBinderManager;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.NetUtil;
import com.nordaren.utils.ScreenUtils;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import adapterutil.AdapterBinder;
import callback.ResultCallback;
import callback.ValueCallback;
import devicemonitor.DeviceMonitor;
import devicemonitor.MonitorRegistry;
import logging.Logger2;
import fragmentevent.FragmentEventListener;
import debuglog.DebugLogger;
import notification.NotificationChecker;
import app.settings.SharedPrefs;
import task.TaskExecutor;
import listener.ClickListener;
import timeformat.DateFormatter;

public class FragmentDeviceListV3 extends BaseFragment implements View.OnClickListener, FragmentEventListener {
    /** sp取值为true代表显示过理, 默认为false*/
    private static final String sp_key_device_guide = "sp_key_device_guide";
    private static final String TAG = "FragmentDeviceListV3";
    /**
     * Static, so it is shared by every instance in the process. initGuide sets it from the
     * preference and the guide's click callback sets it to true, so once the guide has been shown
     * or dismissed it is not offered again in this run.
     */
    public static boolean deviceGuideShown;
    /**
     * Monitor for checkNotificationPermission, so that two concurrent callers cannot both pass the
     * request-time check and both show the dialog.
     */
    public final Object lock = new Object();
    public boolean apMode;
    public IXmExtraBinderManager binderManager;
    public XmAccount account;
    public List<MdXmDevice> devices;
    public DeviceMonitor deviceManager;
    public PwImageDialog imageDialog;
    /**
     * Keyed by camera id, like cloudResultMap and preloadingActivations; saveCloudInformation
     * re-keys cloudResultMap by device uuid before saving.
     */
    public Map<Integer, Integer> cameraIdMap;
    public Map<Integer, XmCloudResult> cloudResultMap;
    public NetUtil netUtil;
    public AdapterDeviceList deviceAdapter;
    public PwInfoDialog apPasswordDialog;
    public PermissionPopupHelper adPermissionHelper = null;
    public DeviceListViewModel viewModel = null;
    public DeviceListHelper viewHolder;
    /** 广告与占位符*/
    public AdViewHolder emptyViewHolder = null;

    public DeviceItemListener connectionListener = new DeviceListCallback(this);
    /**
     * Runs the delayed reload and update tasks posted by initDeviceAdapter and initMonitor, and
     * receives message 103 outside AP mode.
     */
    public Handler handler = new DeviceListHandler(this, null);
    /**
     * Read by buildViewDataList, which attaches the entry for a device's camera id to that
     * device's list item when one exists.
     */
    public Map<Integer, XmPreloadingActivation> preloadingActivations = new HashMap<>();
    public boolean isSearchingLan = false;
    /**
     * Looks up the empty-view widgets once, when the view is inflated. If the inflated layout
     * lacks one of these ids, findViewById leaves that field null.
     */
    public static class AdViewHolder {
        public final View rootView;

        /** 广告view*/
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
     * Needs the phone to be on the device's access-point Wi-Fi. Otherwise it falls back to
     * refreshing the list and does not set isSearchingLan.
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
        // Set before the search starts, so the flag is already true while the asynchronous search
        // runs. The outcome is reported through setLanSearchResult, with true on success and false
        // on error.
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
        // The ignored version is stored per camera id under "ignore_upgrade_version_" plus the id,
        // with "" as the default. For example, a device with version "2.1" and stored "2.0"
        // returns true, and with stored "2.1" it returns false.
        int id = xmDevice.getDevInfo().getmCameraId();
        String version = xmDevice.getmHaveVersion();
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
        // Each early return leaves the guide unshown without touching the preference, so a later
        // call can try again once the list is ready.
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
        // The guide is only shown when at least one device in the list is online.
        if(!hasOnlineDevice(devices)){
            return;
        }
        ImageView vShare = itemView.findViewById(R.id.dev_share);
        if(vShare == null)
            return;

        // The share icon's rectangle is measured relative to the list view, so it can be compared
        // with the list's own width and height below.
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
        // Failures while building the overlay, including a StackOverflowError, are printed and
        // swallowed, so the guide can fail without crashing the screen.
        try {
            HighLight highLight = activity.getHighLight();
            highLight.prepare();
            highLight.configure();
            highLight.anchor(activity.findViewById(R.id.main_root_container));
            highLight.intercept(true);
            highLight.setClickCallback(new HighLight.ClickCallback() {
                @Override
                public void onClick() {
                    // Both the static flag and the preference are set on any click that closes the
                    // overlay, so the guide is not shown again in this run or later ones.
                    deviceGuideShown = true;
                    //安装高亮成功则本次运行无需显示,不管点击知道引导还是点击灰色不再显示引导
                    FragmentDeviceListV3.getGuidePrefActivity(FragmentDeviceListV3.this).putBooleanPref(sp_key_device_guide, true);
                }
            });
            // If the icon sits in the upper half of the list, the "up" layout is anchored by a
            // bottom margin. Otherwise the "down" layout is placed just below the icon.
            if(locationShare.top < listH/2) {
                highLight.addHighLight(vShare, R.layout.highlight_listshare_guide_up, new HighLight.PositionCallback() {
                    @Override
                    public void onPosition(float x, float y, RectF bound, HighLight.TipMargin info) {
                        info.leftMargin = x;
                        float statusHeight = ScreenUtils.getRealHeight(FragmentDeviceListV3.getGuideHeightActivity(FragmentDeviceListV3.this));
                        float statusHeight2 = y;
                        // The margin is measured up from the bottom of the real screen to the
                        // icon's vertical centre. For example, a real height of 2400, y of 500 and
                        // bound height of 100 give 2400 - 500 - 50 = 1850.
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
                        // Puts the tip's top edge at the icon's bottom, for example y 500 plus
                        // height 100 gives 600.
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
        // Only the passed object is changed: priority 1 is lowered to 0 and any other value is
        // left as is.
        if (xmCloudInformation.getPriority() == 1) {
            xmCloudInformation.setPriority(0);
        }
        Map<String, XmCloudResult> cloudResultMap1 = new HashMap<>();
        // Devices that the system no longer finds are dropped. The rest are re-keyed from camera
        // id to uuid, so the stored JSON is keyed by uuid.
        for (Integer cameraId : cloudResultMap.keySet()) {
            int id = cameraId;
            DebugLogger.debug(TAG, "xmFindDevice: 112");
            if (system.xmFindDevice(id) != null) {
                cloudResultMap1.put(system.xmFindDevice(id).getmUuid(), cloudResultMap.get(cameraId));
            }
        }
        Gson gson = new Gson();
        // Both values are stored per user id: the JSON under the current account taken from the
        // system manager, and the save timestamp under the fragment's account field.
        SharedPrefs.setString(ActivityStack.getInstance().getTopActivity(), "SP_KEY_QueryCloudInformation_Json"
                + XmSysManager.getInstance().xmGetCurAccount().getmUserId(), gson.toJson(cloudResultMap1));
        SharedPrefs.setLong(ActivityStack.getInstance().getTopActivity().getApplicationContext(),
                String.format(Locale.getDefault(), "SP_KEY_LAST_SHOW_DIALOG_TIME-%d", account.getmUserId()), System.currentTimeMillis());
    }
    /**
     * 初始化设备列表视图
     * */
    public void initDeviceAdapter(){
        // The adapter receives a copy of the built list, so later edits to the adapter's data do
        // not touch the returned list.
        List<MultiItemEntity> viewDataList = buildViewDataList(devices);
        deviceAdapter = new AdapterDeviceList(activity, apMode, new ArrayList<MultiItemEntity>(viewDataList), connectionListener);
        AdapterBinder.bind(activity, DeviceListHelper.getListView(viewHolder), deviceAdapter);
        if(apMode){
            // In AP mode the empty view carries two actions: rebind opens Wi-Fi settings so the
            // user can join the device's network, and the underlined guide text triggers a device
            // reload.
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
            // Inflated with the list as parent but not attached, so the layout params resolve
            // correctly while the adapter owns the view. The holder keeps references to its ad and
            // help widgets.
            View emptyView1 = LayoutInflater.from(activity)
                    .inflate(adLayoutRes, DeviceListHelper.getListView(viewHolder), false);
            deviceAdapter.setEmptyView(emptyView1);
            emptyViewHolder = new AdViewHolder(emptyView1);
        }
        DebugLogger.log("mAdapterDeviceList.notifyDataSetChanged() 3");
        deviceAdapter.notifyDataSetChanged();
        // After the adapter is bound, a device load runs 2 seconds later on the handler. Each call
        // to this method posts another one.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                FragmentDeviceListV3.loadDevices(FragmentDeviceListV3.this);
            }
        }, 2000);
    }
    /**
     * Syncs the device's clock over the LAN and starts playback on success. The retry count begins
     * at the caller's value and goes up by one per failure while it is below 5. Starting from 0,
     * that gives up to six attempts, and the loading indicator is dismissed after the attempt made
     * with retry 5 fails.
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
        // The check only looks at the current SSID. It is true when the SSID starts with a fixed
        // prefix and false when it is null, empty or anything else.
        DebugLogger.log("[FragmentDeviceListV3]checkIsConApWifi() called, stack=[" + Logger2.stackTrace() + "].");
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
        // On later calls, once deviceManager is set, it only rebuilds the adapter. It does not
        // register the observer again or start the background refresh.
        DebugLogger.debug(TAG, "initMonitor currentTimeMillis: " + System.currentTimeMillis());
        if(deviceManager != null){
            initDeviceAdapter();
            return;
        }
        deviceManager = (DeviceMonitor) MonitorRegistry.get("TAG_DEV_MONITOR");
        if(deviceManager != null){
            // The monitor is refreshed and observed before its list is read, so the adapter is
            // built from its current devices. If no monitor is registered, the adapter is built
            // from whatever devices holds at that point.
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
            // The cloud check, LED mode refresh and 1.5-second delayed list update run only when
            // the monitor returned a list.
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

            // Off the main thread, polls the device list once a second for up to 60 seconds until
            // it is non-null. If a list appears in time, each device is then refreshed by its
            // camera id.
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

        if(!apMode){
            handler.sendEmptyMessage(103);
        }
    }
    /**
     * Loading is shown before the connect call. If the call reports that it did not start, loading
     * is dismissed at once. Otherwise errors go to the activity's request-error handling, which
     * receives the error id and code.
     */
    public final void relocateDevice(MdXmDevice dev) {
        activity.showLoading();
        Logger2.log("sysRelocate, device server code: " + dev.getDevInfo().getmServerCode());
        boolean suc = system.xmConnectToDevServer(dev.getDevInfo().getmCameraId(), new OnXmSimpleListener() {
            public void onErr(XmErrInfo err) {
                FragmentDeviceListV3.getRelocateErrorActivity(FragmentDeviceListV3.this).handleRequestError(err.errId, err.errCode);
            }

            public void onSuc() {
            }
        });
        Logger2.logWithTag("qiehuanfuwuqi", "reconnect:" + suc);
        if (!suc) {
            activity.dismissLoading();
        }
    }

    /**
     * Reports through the optional callback whether a system permission request was started. It is
     * true only when the dialog is confirmed on Android 13 and above, and false in every other
     * outcome, including when notifications are already allowed.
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
            isNotificationPermissionGranted = NotificationChecker.isEnabled(activity);
        }
        // Granting clears the stored request time, so if notifications are later turned off the
        // prompt can be shown again.
        if (isNotificationPermissionGranted) {
            // reset last notification request time
            resetNotificationPermissionRequest(app);
            resultCallback.onResult(false, "notification enabled");
            return;
        }
        // check notification permission request time
        long checkVersionTimeMillis = getNotificationRequestTime(app);
        // A stored time greater than zero means the user was already asked, so the dialog is not
        // shown again.
        if (checkVersionTimeMillis > 0) {
            String checkVersionTime = DateFormatter.format(checkVersionTimeMillis);
            resultCallback.onResult(false, "notification disabled, last request time=["+ checkVersionTime +"]");
            return;
        }
        // check show dialog
        synchronized (lock) {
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
                    // The helper is created on first use and reused. It shows a popup over the
                    // root view while the system permission request, tagged with request code 273,
                    // is in progress.
                    if (FragmentDeviceListV3.getPermissionPopupHelper(FragmentDeviceListV3.this) == null) {
                        FragmentDeviceListV3.setPermissionPopupHelper(FragmentDeviceListV3.this, new PermissionPopupHelper());
                    }
                    FragmentDeviceListV3.getPermissionPopupHelper(FragmentDeviceListV3.this).showPopupAtView(FragmentDeviceListV3.getPermissionPopupActivity(FragmentDeviceListV3.this),
                            DeviceListHelper.getRootView(viewHolder),
                            "Notification");
                    requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 273);
                    resultCallback.onResult(true, "dialog confirm click, request permission");
                } else {
                    // Below Android 13 there is no runtime permission for notifications, so the
                    // user is sent to the app's notification settings.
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
     * Clearing the field makes repeated calls do nothing until a new helper is set.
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
        // A null or empty input gives an empty list, so no ad item is added and the adapter shows
        // its empty view.
        if (deviceList == null || deviceList.isEmpty()) {
            LogUtil.i("[FragmentDeviceListV3]initViewDataList, deviceList is Empty!");
            return new ArrayList<>();
        }
        String deviceListJson = f_2.h(deviceList);
        LogUtil.i("[FragmentDeviceListV3]initViewDataList before device size=[" + deviceList.size() + "], list=[" + deviceListJson + "].");

        ArrayList<MultiItemEntity> content = new ArrayList<>();
        for (int i = 0, len = deviceList.size(); i < len; i++) {
            MdXmDevice mdXmDevice = deviceList.get(i);
            // Low-power devices are left out of this list completely.
            if (mdXmDevice.getDevInfo().isLowPowerDevice()) {
                continue;
            }

            DeviceFourGItem item = new DeviceFourGItem(mdXmDevice);
            XmPreloadingActivation preloadingActivation = preloadingActivations.get(mdXmDevice.getDevInfo().getmCameraId());
            if (preloadingActivation != null) {
                item.setPreloadingActivation(preloadingActivation);
            }
            content.add(item);
        }
        // Sorting comes before the ad item is inserted, so the ad stays first and is not sorted
        // with the devices.
        Collections.sort(content, new DeviceItemComparator());

        ArrayList<MultiItemEntity> result = new ArrayList<>();
        // The ad goes in only when at least one device item remains and both the config and its ad
        // info exist. For example, three devices with one low-power device give two items, plus
        // the ad, for a list size of three.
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

}
