/*
 * Drives the device-list screen: it holds the account's devices, their list adapter and several
 * per-camera maps, and works out a cloud-order state for each listed camera. Background work
 * (TaskExecutor tasks, a raw thread, SDK listener callbacks) writes results into adapter items. It
 * then tells the UI either by sending empty message 110 to deviceHandler or by posting
 * notifyDataSetChanged through runOnUiThread. The same fragment also clears a removed device's
 * local files and prefs, logs out off the UI thread, loads a native ad for online accounts and
 * asks for READ_PHONE_STATE at most once until the grant is seen. Many static helpers expose its
 * members so the anonymous inner classes can reach them.
 */
package com.pelrelio.activity.main.device;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.View;
import androidx.core.content.ContextCompat;

import app.calviza.util.log.LogUtil;
import ads.AdPrefs;
import cache.DeviceCache;
import com.google.gson.Gson;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.base.PelrelioApplication;
import com.pelrelio.biz.PermissionPopupHelper;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.model.XmPreloadingActivation;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogOkListener;
import com.pelrelio.widget.dialog.PwImageDialog;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.nordaren.core.model.Xm4GDeviceParam;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmCloudInformation;
import com.nordaren.core.model.XmCloudResult;
import com.nordaren.core.model.XmCloudeOrderInfo;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmParamPushToken;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.NetUtil;
import com.nordaren.utils.StringUtils;
import db.access.AccountDaoFactory;
import date.DateUtil;
import debuglog.DebugLogger;
import listener.ActionListener;
import devicemonitor.DeviceManager2;
import logging.Logger2;
import app.ad.delegate.NativeAdDelegate;
import app.storage.StoragePaths;
import task.TaskExecutor;
import app.util.VersionCheckUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Fragment for the device list; it acts as the click listener for its views and as an
 * ActionListener, and inherits activity, application, system, uiHandler and workHandler from
 * BaseFragment, which the static helpers below return.
 */
public class FragmentDeviceListV3 extends BaseFragment
        implements View.OnClickListener, ActionListener {

    /* 为 true 时始终隐藏引导图 */
    public boolean adHidden;

    /**
     * List position last stored through setCurrentPosition; nothing in this class reads it
     * directly.
     */
    public int currentPosition;

    /* UI 控件集合，持有所有视图引用 */
    public DeviceListHelper viewHolder;

    /* 设备列表适配器 */
    public AdapterDeviceList deviceAdapter;

    /* 当前登录账户信息 */
    public XmAccount account;

    /**
     * Click state shared with helper classes through accessClickState and setClickState.
     */
    public int clickState;

    /* 原生广告 */
    public NativeAdDelegate nativeAdDelegate;

    /* 云查询结果：key = cameraId */
    public Map<Integer, XmCloudResult> cloudResultMap;

    public PwImageDialog imageDialog;

    public PwInfoDialog infoDialog;

    public NetUtil netUtil;

    /* 设备列表 */
    public List<MdXmDevice> devices;

    public Map<Integer, Integer> cameraStatusMap;

    /**
     * Source of the remote devices that refresh4GOnlineStatus copies into adapter items.
     */
    public DeviceManager2 deviceManager;

    public Map<Integer, Integer> cameraFlagMap;

    public final Object lock = new Object();

    /* 4G 设备参数：key = UUID */
    public volatile Map<String, Xm4GDeviceParam> fourGParams = new HashMap<>();

    /**
     * Null until setPermissionPopupHelper assigns one, so readers of accessPermissionPopupHelper
     * must handle null.
     */
    public PermissionPopupHelper permissionPopupHelper = null;

    /**
     * Popup helper for the phone-state request, created lazily by requestAdPermissions on its
     * first popup and reused afterwards.
     */
    public PermissionPopupHelper adPermissionHelper = null;

    /**
     * Starts null; accessViewModel returns whatever has been assigned, possibly still null.
     */
    public DeviceListViewModel viewModel = null;

    public int loadState = 0;

    /**
     * Built with this fragment; refreshCloudOrderStateSync callbacks send empty message 110 here
     * after changing an item's position, and accessMessageHandler exposes it to other code.
     */
    public Handler deviceHandler = new DeviceListHandler(this, null);

    public Map<Integer, XmPreloadingActivation> preloadingActivations = new HashMap<>();

    /**
     * Zero means no refresh time recorded yet.
     */
    public long lastRefreshTime = 0L;

    /**
     * Zero means no check time recorded yet.
     */
    public long lastCheckTime = 0L;

    /* 防重复刷新时间戳，单位毫秒 */
    public long lastCardCheckTime = 0L;

    /* 4G 变更缓存 */
    public Map<String, Boolean> cardChangeFlags = new HashMap<>();

    /**
     * Static helpers like this one each return or set one fragment member, or forward to a private
     * method, so anonymous Runnables and listeners can use them through FragmentDeviceListV3.this;
     * the numbered variants return the same field.
     */
    public static BaseActivity accessActivity1(FragmentDeviceListV3 fragment) {
        return fragment.activity;
    }

    public static BaseActivity accessActivity2(FragmentDeviceListV3 fragment) {
        return fragment.activity;
    }

    /**
     * Forwards to showCloudDialog with the given order information and dialog listeners.
     */
    public static void accessShowCloudDialog(FragmentDeviceListV3 fragment, XmCloudInformation information,
            DialogOkListener okListener, DialogCancelListener cancelListener) {
        fragment.showCloudDialog(information, okListener, cancelListener);
    }

    /**
     * Returns the value it assigns, so a caller can store and use the position in one expression.
     */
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

    /**
     * Hides the host activity's loading indicator, such as the one logout shows before its thread
     * starts.
     */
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
     * Loads a native ad into the helper's ad layout and container, but only for an account that is
     * neither local nor demo.
     */
    private void loadNativeAd() {
        // Reads the current account from the system rather than the account field, so the check
        // reflects the latest login.
        XmAccount account = system.xmGetCurAccount();
        if (account == null) {
            LogUtil.i("[FragmentDeviceListV3]loadNativeAd() cancel, account is null.");
            return;
        }
        // Local and demo accounts fall through to the cancel log at the end and get no ad
        // delegate.
        if (!account.isLocal() && !account.isDemo()) {
            int userId = account.getmUserId();
            LogUtil.i("[FragmentDeviceListV3]loadNativeAd() called, userId=[" + userId + "].");
            // Each call builds a new delegate and replaces any earlier reference; the constructor
            // argument 3 is passed as given.
            nativeAdDelegate = new NativeAdDelegate(3);
            nativeAdDelegate.load(activity, DeviceListHelper.getAdLayout(viewHolder),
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
     * Forwards to openDevice for callers outside this class.
     */
    public static void accessOpenDevice(FragmentDeviceListV3 fragment, MdXmDevice device) {
        fragment.openDevice(device);
    }

    /**
     * 清理设备相关的本地缓存与配置。
     */
    private void clearDeviceData(int cameraId, String uuid) {
        // Removes the thumbnail first; it builds the path from the account field's username and
        // the camera id.
        deleteDeviceThumbnail(cameraId);
        // Pref key joins user id and camera id, e.g. user 12 and camera 5 give "TimeZone12_5".
        activity.putBooleanPref("TimeZone" + account.getmUserId() + "_" + cameraId, false);
        activity.removePref("TimeZone" + account.getmUserId() + "_" + cameraId);
        // This key has no camera or user part, so clearing any one device resets it for every
        // device.
        activity.removePref("ManualModeBrightness");
        system.reMoveInfoManager(cameraId);
        // Deletes the device's rows for the system's current user id, which comes from
        // xmGetCurAccount rather than the account field.
        AccountDaoFactory.get(activity.getApplicationContext())
                .removeByDeviceId(system.xmGetCurAccount().getmUserId(), cameraId);
        // The cache is cleared by both camera id and uuid, so callers must pass the device's
        // matching pair.
        DeviceCache.clearDevice(activity, cameraId, uuid);
    }

    /**
     * 清除推送 token 并在后台线程登出。
     */
    private void logout() {
        // Shows loading on the calling thread; the work below runs on a new thread, and the
        // loading is not dismissed in this method.
        activity.showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The account is read inside the worker thread; when it is null the push-token
                // step is skipped but both logouts still run.
                XmAccount account = FragmentDeviceListV3.accessXmSystem5(FragmentDeviceListV3.this).xmGetCurAccount();
                if (account != null) {
                    String username = account.getmUsername();
                    // Clears the push token by sending an empty token string with the same
                    // username and token type, before the session is ended.
                    FragmentDeviceListV3.accessXmSystem7(FragmentDeviceListV3.this)
                            .XmSetPushToken(new XmParamPushToken(username, account.getmTokenType(), ""));
                }
                // The account logout runs before the IoT logout, and both run in sequence on this
                // worker thread.
                FragmentDeviceListV3.accessXmSystem8(FragmentDeviceListV3.this).xmLogout();
                FragmentDeviceListV3.accessXmSystem11(FragmentDeviceListV3.this).xmIotLogout();
                // onLogoutFinished is called from the worker thread, not the UI thread, so the
                // activity must switch threads for any view work.
                FragmentDeviceListV3.accessActivity27(FragmentDeviceListV3.this).onLogoutFinished();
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

    /**
     * Returns the UI-thread handler inherited from BaseFragment.
     */
    public static Handler accessUiHandler(FragmentDeviceListV3 fragment) {
        return fragment.uiHandler;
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
        // Path is the device picture directory plus "<cameraId>.jpg", e.g. camera 5 gives
        // ".../5.jpg" under that user's directory.
        String path = StoragePaths.getDevicePicDir(account.getmUsername(), cameraId) + File.separator + cameraId + ".jpg";
        File file = new File(path);
        // A missing file is a no-op, and the result of delete is not checked.
        if (file.exists()) {
            file.delete();
        }
    }

    public static DeviceListViewModel accessViewModel(FragmentDeviceListV3 fragment) {
        return fragment.viewModel;
    }

    /**
     * Forwards both boolean flags unchanged to updateDevice.
     */
    public static void accessUpdateDevice(FragmentDeviceListV3 fragment, int cameraId, boolean first, boolean second) {
        fragment.updateDevice(cameraId, first, second);
    }

    public static PermissionPopupHelper accessPermissionPopupHelper(FragmentDeviceListV3 fragment) {
        return fragment.permissionPopupHelper;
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
        fragment.updateDeviceList();
    }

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
        fragment.permissionPopupHelper = helper;
        return helper;
    }

    public static BaseActivity accessActivity30(FragmentDeviceListV3 fragment) {
        return fragment.activity;
    }

    public static BaseActivity accessActivity31(FragmentDeviceListV3 fragment) {
        return fragment.activity;
    }

    /**
     * Lets other classes start the background logout in this fragment.
     */
    public static void accessLogout(FragmentDeviceListV3 fragment) {
        fragment.logout();
    }

    public static void accessHandleDeviceAt(FragmentDeviceListV3 fragment, MdXmDevice device, int position) {
        fragment.handleDeviceAt(device, position);
    }

    public static PelrelioApplication accessApplication2(FragmentDeviceListV3 fragment) {
        return fragment.application;
    }

    /**
     * Returns the live volatile map reference itself, so callers see and change the fragment's own
     * map.
     */
    public static Map accessFourGParams(FragmentDeviceListV3 fragment) {
        return fragment.fourGParams;
    }

    public static void accessUpdateDeviceStatus(FragmentDeviceListV3 fragment, int first, int second) {
        fragment.updateDeviceStatus(first, second);
    }

    public static BaseActivity accessActivity32(FragmentDeviceListV3 fragment) {
        return fragment.activity;
    }

    public static void accessRefreshDeviceState(FragmentDeviceListV3 fragment) {
        fragment.refreshDeviceState();
    }

    public static IXmSystem accessXmSystem13(FragmentDeviceListV3 fragment) {
        return fragment.system;
    }

    public static void accessCheckDevices(FragmentDeviceListV3 fragment) {
        fragment.checkDevices();
    }

    public static PelrelioApplication accessApplication3(FragmentDeviceListV3 fragment) {
        return fragment.application;
    }

    /**
     * Swaps the whole map reference; because the field is volatile, other threads reading it see
     * the new map.
     */
    public static Map setFourGParams(FragmentDeviceListV3 fragment, Map map) {
        fragment.fourGParams = map;
        return map;
    }

    public static void accessHandleXmDevice(FragmentDeviceListV3 fragment, XmDevice device) {
        fragment.handleXmDevice(device);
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

    public static AdapterDeviceList accessDeviceAdapter(FragmentDeviceListV3 fragment) {
        return fragment.deviceAdapter;
    }

    public static List accessDevices(FragmentDeviceListV3 fragment) {
        return fragment.devices;
    }

    /**
     * Lets inner tasks run the cloud-order lookup for one camera and its adapter item.
     */
    public static void accessRefreshCloudOrderStateSync(FragmentDeviceListV3 fragment, int cameraId,
            DeviceFourGItem item) {
        fragment.refreshCloudOrderStateSync(cameraId, item);
    }

    /**
     * Exposes deviceHandler, the target of the message-110 updates.
     */
    public static Handler accessMessageHandler(FragmentDeviceListV3 fragment) {
        return fragment.deviceHandler;
    }

    public static IXmSystem accessXmSystem14(FragmentDeviceListV3 fragment) {
        return fragment.system;
    }

    public static IXmSystem accessXmSystem15(FragmentDeviceListV3 fragment) {
        return fragment.system;
    }

    public static Map accessCloudResultMap(FragmentDeviceListV3 fragment) {
        return fragment.cloudResultMap;
    }

    /**
     * 5 秒内不重复刷新 4G 卡信息。
     */
    public final void refreshThrottled() {
        // Skips the call when less than 5000 ms has passed since the last run, e.g. runs at 10000
        // and 15000 but not at 13000, because 3000 is under 5000 while 5000 is not.
        long now = System.currentTimeMillis();
        if (now - lastCardCheckTime < 5000L) return;
        // The timestamp is saved before the loads start, so calls inside the window are skipped
        // even if the loads fail.
        lastCardCheckTime = now;
        // The IPC-side card info is requested first, then load4GCardInfo runs.
        load4GCardInfoFromIPC();
        load4GCardInfo();
    }

    /**
     * 根据设备列表是否为空切换引导图的显示。
     */
    public final void updateAdVisibility() {
        // The guide image shows when the device list is null or empty and hides otherwise.
        if (devices == null || devices.size() == 0) {
            DeviceListHelper.getGuideImage(viewHolder).setVisibility(View.VISIBLE);
        } else {
            DeviceListHelper.getGuideImage(viewHolder).setVisibility(View.GONE);
        }
        // Checked last so adHidden wins: with it set the guide image stays hidden even for an
        // empty list.
        if(adHidden){
            DeviceListHelper.getGuideImage(viewHolder).setVisibility(View.GONE);
        }

    }

    /**
     * 将设备管理器中的设备写回列表项并刷新。
     */
    public final void refresh4GOnlineStatus() {
        // For each remote device the manager holds, points the matching adapter item at that
        // device object.
        Logger2.debug("FragmentDeviceListV3", "fresh4GOnlineStatus====begin==========");
        for (MdXmDevice mdXmDevice : deviceManager.getRemoteDevices()) {
            int cameraId = mdXmDevice.getDevInfo().getmCameraId();
            // Matches by camera id; devices with no adapter item are skipped.
            DeviceFourGItem deviceFourGItem = deviceAdapter.getDeviceItem(cameraId);
            Logger2.debug("FragmentDeviceListV3", "mdXmDevice .online==============" + mdXmDevice.isOnline());
            if (deviceFourGItem == null) {
                continue;
            }
            // Replaces the item's device reference, so the item shows the manager's object,
            // including its online flag.
            deviceFourGItem.device = mdXmDevice;
            // One notifyDataSetChanged is posted to the UI thread per matched device, not one per
            // loop.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FragmentDeviceListV3.accessDeviceAdapter(FragmentDeviceListV3.this).notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Requests a cloud-order refresh for every listed device on a TaskExecutor thread; returns at
     * once when the list is null.
     */
    public final void refreshCameraInfo() {
        if (devices == null) {
            return;
        }
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The list is read through the accessor on each step, so size and entries come
                // from the current devices field.
                for (int i = 0; i < FragmentDeviceListV3.accessDevices(FragmentDeviceListV3.this).size(); i++) {
                    MdXmDevice mdXmDevice = (MdXmDevice) FragmentDeviceListV3.accessDevices(FragmentDeviceListV3.this).get(i);
                    // Null devices and devices without info are skipped.
                    if(mdXmDevice!=null){
                        XmDevice xmDevice = mdXmDevice.getDevInfo();
                        if(xmDevice!=null){
                            int cameraId = xmDevice.getmCameraId();
                            DeviceFourGItem deviceFourGItem = FragmentDeviceListV3.accessDeviceAdapter(FragmentDeviceListV3.this)
                                    .getDeviceItem(cameraId);
                            // A camera with no adapter item passes null here, and
                            // refreshCloudOrderStateSync logs and returns for it.
                            FragmentDeviceListV3.accessRefreshCloudOrderStateSync(FragmentDeviceListV3.this, cameraId,
                                    deviceFourGItem);
                        }

                    }

                }
            }
        });
    }

    /**
     * Only the uuid key is used; an entry is removed and logged only when it maps to a non-null
     * value.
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
        // Does nothing while the device list is null.
        if (devices == null) {
            return;
        }
        // Logs the caller's stack trace to show where the refresh was requested.
        Logger2.info("[FragmentDeviceListV3]freshCloudOrderState stack=" + Logger2.stackTrace());
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The adapter lookup runs on the executor thread, after which the synchronous path
                // below runs there too.
                DeviceFourGItem item = FragmentDeviceListV3.accessDeviceAdapter(FragmentDeviceListV3.this)
                        .getDeviceItem(cameraId);
                FragmentDeviceListV3.accessRefreshCloudOrderStateSync(FragmentDeviceListV3.this, cameraId, item);
            }
        });

    }

    /**
     * Removes the stored notification-permission-request pref; does nothing when the fragment has
     * no activity.
     */
    public final void resetNotificationPermissionRequest(Application application) {
        BaseActivity activity = this.activity;
        if (activity == null) {
            return;
        }
        activity.removePref("sp_notification_permission_request");
    }

    /**
     * Sets item's position through SDK callbacks: online devices get 0 on a version error, 1 if
     * the firmware check fails, 4 for a nonzero provider id, else 2 or 3 by whether an order is
     * stored locally. Offline devices get 4 or 1. Each update is followed by message 110. The
     * method returns before the callbacks run.
     */
    public final void refreshCloudOrderStateSync(final int cameraId, final DeviceFourGItem item) {
        // A null item, device or devInfo is logged and ends the call without changing anything.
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
        // Shared (non-owner) devices are skipped, so their item position is left as it was.
        if (isOwner == false) {
            Logger2.info("[FragmentDeviceListV3][Cloud]freshCloudOrderStateSync cancel, xmDevice is shared. cameraId=[" + cameraId + "].");
            return;
        }
        // Online status picks the path: online devices are checked by firmware version first,
        // offline ones query the server directly.
        boolean isOnline = xmDevice.isOnline();

        if (isOnline) {
            //获取版本
            OnXmListener<String> xmListener = new OnXmListener<String>() {
                @Override
                public void onSuc(final String s) {
                    // Compares the reported version s against the minimum cloud version constant;
                    // a false result sets position 1 without any order query.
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
                                // A nonzero provider id means state 4 whatever is stored locally.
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
                                // Error code 500001 returns without touching the item or the
                                // handler, so the item keeps its previous position; a null error
                                // falls through to state 3.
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
                    // The error is turned into JSON only for the log line; a null error is written
                    // as "null".
                    String s = new Gson().toJson(xmErrInfo);
                    Logger2.error("[FragmentDeviceListV3][Cloud]freshCloudOrderStateSync fail, xmGetCameraVersionParall error. mac=[" +
                            uuid + "], err=[" + s + "].");
                    // A failed version query sets position 0, unlike the offline error, which sets
                    // 1.
                    item.setPosition(0);
                    FragmentDeviceListV3.accessMessageHandler(FragmentDeviceListV3.this).sendEmptyMessage(110);
                }
            };
            // Starts the version query; the nested order query runs only from its success
            // callback.
            system.xmGetInfoManager(cameraId).xmGetCameraVersionParall(xmListener);

        } else {
            //离线状态
            OnXmListener<XmCloudeOrderInfo> xmListener = new OnXmListener<XmCloudeOrderInfo>() {
                @Override
                public void onSuc(XmCloudeOrderInfo xmCloudeOrderInfo) {
                    Logger2.error("[FragmentDeviceListV3][Cloud]freshCloudOrderStateSync suc, xmUpdateCloudInfoFromServerByOfflineDev suc. mac=[" +
                            uuid + "], order=[" + xmCloudeOrderInfo + "].");
                    int state = -1;

                    // Offline devices skip the local-order check: a nonzero provider id gives 4,
                    // otherwise 1.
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
            // Starts the server query for an offline device; results arrive in the listener above.
            system.xmGetInfoManager(cameraId).xmUpdateCloudInfoFromServerByOfflineDev(xmListener);
        }
    }

    /**
     * Asks for READ_PHONE_STATE at most once: it stops when the fragment is detached or the
     * activity is unusable, and when the permission is granted it clears the saved request time.
     */
    public final void requestAdPermissions(Activity activity) {
        if (isAdded() == false) {
            DebugLogger.info("[FragmentDeviceListV3]requestAdPermissions() cancel, fragment is not added.");
            return;
        }
        // The passed activity, not the field, is checked for null, finishing or destroyed before
        // any pref or popup use.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            DebugLogger.info("[FragmentDeviceListV3]requestAdPermissions() cancel, activity not valid. " +
                    "activity=[" + activity + "].");
            return;
        }
        String permission = "android.permission.READ_PHONE_STATE";
        int result = ContextCompat.checkSelfPermission(activity, permission);
        if (result == PackageManager.PERMISSION_GRANTED) {
            DebugLogger.info("[FragmentDeviceListV3]requestAdPermissions() permission granted.");
            // Clearing the stored time on grant means a later revoke makes the next call ask
            // again, since the time then reads 0.
            AdPrefs.clearAdPermissionsRequestTime(activity);
            return;
        }
        long lastRequestTime = AdPrefs.getAdPermissionsRequestTime(activity);
        // Any nonzero saved time means a request was already made, so the permission is not asked
        // for again until the time is cleared.
        if (lastRequestTime != 0) {
            DebugLogger.info("[FragmentDeviceListV3]requestAdPermissions() permission denied, " +
                    "last request time=[" + DateUtil.formatDate(lastRequestTime) + "].");
            return;
        }
        // The time is saved before the popup and request, so a dismissed or denied dialog still
        // counts as the one request.
        AdPrefs.setAdPermissionsRequestTime(activity, System.currentTimeMillis());
        if (adPermissionHelper == null) {
            adPermissionHelper = new PermissionPopupHelper();
        }
        // The explanation popup is shown over the root view at the same time as the system dialog.
        adPermissionHelper.showPopupAtView(activity, DeviceListHelper.getRootView(viewHolder), "ReadPhoneState");
        String[] perms = {permission};
        // Uses the fragment's requestPermissions, so the result comes back to this fragment with
        // request code 274.
        requestPermissions(perms, 274);
        DebugLogger.info("[FragmentDeviceListV3]requestAdPermissions() permission request.");
    }

    /**
     * Copies each stored cloud result onto the adapter item for its camera id on the UI thread,
     * then refreshes the list once.
     */
    public final synchronized void freshCloudQureyMsg() {
        DebugLogger.debug("FragmentDeviceListV3", "freshCloudQureyMsg() "
                + "freshCloudQureyMsg: " + (cloudResultMap == null ? "null" : "size = " + cloudResultMap.size()));
        // A null or empty map returns without posting anything to the UI thread.
        if ((cloudResultMap == null) || (cloudResultMap.isEmpty())) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (Integer cameraId : (Set<Integer>) FragmentDeviceListV3.accessCloudResultMap(FragmentDeviceListV3.this).keySet()) {
                    // The key is unboxed for the int adapter lookup, while the map read below uses
                    // the boxed key.
                    int id = cameraId;
                    DeviceFourGItem item = FragmentDeviceListV3.accessDeviceAdapter(FragmentDeviceListV3.this).getDeviceItem(id);
                    DebugLogger.info("freshCloudQureyMsg() cameraId: " + id + ", item: " + item);
                    // Camera ids with no adapter item are skipped; their results stay in the map.
                    if (item != null) {
                        DebugLogger.info("freshCloudQureyMsg() cameraId: " + id);
                        item.setCloudResult((XmCloudResult) FragmentDeviceListV3.accessCloudResultMap(FragmentDeviceListV3.this)
                                .get(cameraId));
                    }
                }
                DebugLogger.info("freshCloudQureyMsg() mAdapterDeviceList.notifyDataSetChanged() 8");
                // One notifyDataSetChanged after the loop covers every item updated above.
                FragmentDeviceListV3.accessDeviceAdapter(FragmentDeviceListV3.this).notifyDataSetChanged();
            }
        });
    }

}
