/*
 * Manages the device list screen: choosing a region before binding, unbinding and removing share
 * users, routing a tapped device through a series of play checks, and background passes over the
 * list for cloud-storage state. The `devices` list and the `deviceAdapter` data hold the same
 * devices and are kept in step by removeDeviceFromList. xmSystem calls report back through
 * listener objects. Dialogs are always shown through runOnUiThread, so the methods that build them
 * can be called off the main thread. The two filter methods run on TaskExecutor and read the
 * adapter or device list from that worker thread.
 */
package com.pelrelio.activity.main.device;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import listener.ActionListener;
import app.ad.delegate.InterstitialAdDelegate;
import app.ad.delegate.NativeAdDelegate;
import app.calviza.util.log.LogUtil;
import app.cloudstore.CloudStoreUtil;
import collection.ListUtil;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.Gson;
import com.pelrelio.R;
import com.pelrelio.activity.interaction.BizActivityUtil;
import com.pelrelio.activity.interaction.SettingsIntentUtil;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.model.CloudGuideLocalDataBean;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.myutil.ActivityStack;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogOkListener;
import com.pelrelio.widget.dialog.PwImageDialog;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.nordaren.core.model.Xm4GDeviceParam;
import com.nordaren.core.model.XmCloudResult;
import com.nordaren.core.model.XmCloudeOrderInfo;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmMgrBaseConnect;
import com.nordaren.core.sys.XmSysManager;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.CountryPrefs;
import com.nordaren.utils.NetUtil;
import com.nordaren.utils.StringUtils;
import com.nordaren.utils.ToastHelper;
import debuglog.DebugLogger;
import devicemonitor.DeviceManager2;
import devicemonitor.EditableDeviceManager;
import app.camera.params.LocationParams;
import logging.Logger2;
import app.netconfig.NetConfigManager;
import app.settings.CloudGuidePrefs;
import app.settings.CountryList;
import task.TaskExecutor;
import app.util.VersionCheckUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FragmentDeviceListV3 extends BaseFragment
        implements View.OnClickListener, ActionListener {
    /**
     * Static, so it is shared by every instance. Both binding paths set it to the chosen country
     * code just before adding a device.
     */
    public static String bindCountryCode = "";
    public PwInfoDialog bindDialog;
    public boolean adHidden;
    public PwInfoDialog alertDialog;
    public AdapterDeviceList deviceAdapter;
    public NativeAdDelegate nativeAd;
    public InterstitialAdDelegate interstitialAd;
    /**
     * Keyed by camera id. It is taken as-is from the first single-device query and merged with
     * putAll on later ones, so a newer result for the same id replaces the older one.
     */
    public Map<Integer, XmCloudResult> cloudResultMap;
    public PwImageDialog imageDialog;
    public NetUtil netUtil;
    public List<MdXmDevice> devices;
    public DeviceManager2 deviceManager;
    /**
     * Also serves as the lock object in mergeDevice4GParams, besides the method's own lock on
     * this.
     */
    public volatile Map<String, Xm4GDeviceParam> fourGDeviceParams = new HashMap<>();
    public int pendingLoadCount = 0;
    /**
     * Message 115 on this handler is the ten-second timeout that playDevice posts before a LAN
     * connect; both connect callbacks remove it.
     */
    public Handler handler = new DeviceListHandler(this, null);

    //切换国家
    public final void showChangeCountryDialog() {
        Logger2.logWithTag("FragmentDeviceListV3", "showChangeCountryDialog() called");
        // A new dialog replaces the field on each call. The back-key listener and the show
        // runnable read the field, so they act on whichever dialog it holds at that moment.
        alertDialog = new PwInfoDialog(getActivity());
        alertDialog.hideTitleLine();
        View view = LayoutInflater.from(activity).inflate(R.layout.item_text_stle1, null);
        final TextView textView = (TextView) view.findViewById(R.id.tv_content);
        final String countryCode = CountryPrefs.getCurrentCountry();
        // The country list must be loaded before getCountryNameByCode can resolve a name;
        // onCountrySelected keeps the same order.
        CountryList.getInstance().loadCountries(activity);
        final String countryName = CountryList.getInstance().getCountryNameByCode(countryCode);
        textView.setText(ActivityStack.getInstance()
                .getTopActivity()
                .getResources()
                .getString(R.string.bind_device_in_this_country) + countryName);
        alertDialog.setContentView2(view);
        alertDialog.setOkTextRes(R.string.confirm, new DialogOkListener() {
            @Override public void onClick() {
                // Binding is allowed only when the chosen country maps to the server the account
                // is logged into. For example, if both yield the same code, the country is stored
                // in bindCountryCode and the device add starts; otherwise the user is asked to log
                // in again on that country's server.
                final String serverCode = FragmentDeviceListV3
                        .getXmSystemForRegion(FragmentDeviceListV3.this).xmGetServerCode();
                String deviceSevrverCode = NetConfigManager.getInstance()
                        .lookupServerCode(countryCode);
                if (deviceSevrverCode.equals(serverCode)) {
                    bindCountryCode = countryCode;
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
                                // Only result code 101 carries a chosen country; any other result,
                                // such as leaving the picker, is ignored.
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
                // Only the ACTION_UP half of a back press is consumed, and only while the dialog
                // is showing. Every other key, including the ACTION_DOWN of back, returns false so
                // the default handling still runs.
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
     * Linear search by UUID that returns the first match's camera id. Zero stands for "not found"
     * and is also returned when the list is null, so callers treat 0 as a missing device.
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
     * Does something only when the manager is an EditableDeviceManager. The device and its cached
     * snapshot are removed by the same position, so both must still refer to the same entry.
     */
    public final void onPageSelected(int position) {
        if (deviceManager instanceof EditableDeviceManager) {
            ((EditableDeviceManager) deviceManager).removeDevice(position);

            deleteCachedSnapshot(position);
        }
    }

    /**
     * Loading is shown and dismissed around this whole method, so it only covers the synchronous
     * part; the re-login dialog and addDevice carry on after it is dismissed.
     */
    public final void onCountrySelected(String countryCodeNew) {
        activity.showLoading();
        // The array only carries the new server code into the log format call.
        Object[] args = new Object[1];
        final String newServerCode = NetConfigManager.getServerCodeForCountry(countryCodeNew);
        args[0] = newServerCode;
        Logger2.logFormat("compare servercode, current login servercode: %s, selected country server code: %s",
                xmSystem.xmGetServerCode(), args);
        // A different server means the account must log in again there. With the same server,
        // unlike the dialog's confirm path, the choice is also saved as the current country before
        // binding.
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
            bindCountryCode = countryCodeNew;
            addDevice();
        }

        activity.dismissLoading();
    }

    //删除设备
    public final void unbindDevice(XmDevice device) {
        // A null device is only logged, and the method returns before the loading indicator
        // appears.
        if (device == null) {
            DebugLogger.log("[FragmentDeviceListV3]DeviceUnBind() fail, device = [" + device + "]");
            return;
        }
        int id = device.getmCameraId();
        DebugLogger.log("[FragmentDeviceListV3]DeviceUnBind() dev = [" + id + "]");
        activity.showLoading();
        String uuid = device.getmUuid();
        DebugLogger.log("DeviceUnBind  mCameraid:" + id + ",device.getmUuid:" + device.getmUuid());
        // The camera id, UUID and device are handed to DeleteCameraListener so its callback knows
        // which device the delete result belongs to.
        xmSystem.xmDeleteDevice(id, device.getmUuid(),
                new DeleteCameraListener(this, id, uuid, device));
    }

    /**
     * Removes only the first entry with this camera id, first from `devices` and then from the
     * adapter. It then re-runs the cloud check over the devices that remain.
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

        // Adapter items that are not DeviceFourGItem are skipped. The loop goes by index because
        // the adapter removes by position, and it breaks right after the removal so the shifted
        // indices are never read.
        List<MultiItemEntity> adapterDataList = deviceAdapter.getData();
        for (int i = 0; i < adapterDataList.size(); i++) {
            MultiItemEntity item = ListUtil.safeGet(adapterDataList, i);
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
     * `uuids` is a comma-separated list. Only UUIDs that have a non-null entry in remoteMap
     * overwrite localMap; all other localMap entries are kept. For example, with uuids "a,b" and
     * remoteMap holding only "a", localMap["a"] is replaced and "b" keeps its old value.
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
            // Every entry in localMap, not just the merged ones, is pushed to its adapter item.
            // UUIDs with no device in the list (camera id 0) and ids with no adapter item are
            // skipped.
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
        // The notify is posted outside the lock, so the redraw does not hold up other merges.
        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                DebugLogger.log("mAdapterDeviceList.notifyDataSetChanged() 1");
                FragmentDeviceListV3.getDeviceAdapter(FragmentDeviceListV3.this).notifyDataSetChanged();
            }
        });
    }

    /**
     * The caller's listener runs on confirm. The cancel listener is empty, so cancel only closes
     * the dialog as far as this code is concerned.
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
     * The delete result goes to DeleteDeviceListener along with the device id.
     */
    public final void removeShareUser(int devId, int uid) {
        activity.showLoading();
        Logger2.logWithTag("AAAAA", "V3DeviceListFragment ===netTaskRemoveShareUser=== :" + devId + "," + uid);
        xmSystem.xmDeleteShareDevice(devId, uid,
                new DeleteDeviceListener(this, devId));
    }

    /**
     * Each delegate is nulled after it is destroyed, so calling this again does nothing for
     * delegates that are already gone.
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
     * `checkStep` lets the caller re-enter after a prompt without asking again. 0 runs every
     * check, 1 skips the cellular prompt, and 2 or any other value skips the upgrade prompt as
     * well. The network, server and online checks run on every call, whatever the step.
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
            // An offline device either opens Wi-Fi settings, when adHidden is set, or has its
            // cloud info requested when the adapter item's cloudState is 4 or more. Otherwise the
            // user gets an offline toast. In all three cases the method returns without playing.
            if (adHidden) {
                SettingsIntentUtil.openWifiSettingsFromFragment(fragment);
            } else {
                int cameraId = dev.getDevInfo().getmCameraId();
                DeviceFourGItem item = deviceAdapter.getDeviceItem(cameraId);
                DebugLogger.logWithTag("FragmentDeviceListV3",
                        "playDevice onClickDevToPlay item.mCloudState: " + item.cloudState);
                if (item.cloudState >= 4) {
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
                // On Wi-Fi, case 0 falls straight through into the upgrade check of case 1.
                if (netUtil.isMobileConnected()) {
                    //移动数据下，弹框提示是否用流量看
                    showCellularPlayDialog(dev);
                    return;
                }
            case 1:
                //是否需要提示升级
                DebugLogger.logWithTag("FragmentDeviceListV3",
                        "playDevice onClickDevToPlay: PlayCheckStep_PlayInMobileNetChecked");
                // The upgrade dialog appears only when all three hold: reminders are not turned
                // off for the device, a local package exists and is not ignored, and the device
                // reports a non-empty version.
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
            // No break above: when the upgrade dialog is shown the method returns, otherwise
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
     * Only delegates to showCopyAccountDialog with the same camera id.
     */
    public final void refreshDeviceItem(int cameraId) {
        showCopyAccountDialog(cameraId);
    }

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
            // The timeout is posted before the connect starts, so a fast callback can always
            // remove it. If neither callback arrives within 10000 ms, message 115 is delivered
            // instead.
            handler.sendEmptyMessageDelayed(115, 10000L);
            xmSystem.xmSetLanMgrConnect(connect, new OnXmSimpleListener() {
                @Override
                public void onErr(XmErrInfo xmErr) {
                    DebugLogger.log("playDevice onErr info: " + new Gson().toJson(xmErr));
                    FragmentDeviceListV3.getHandler(FragmentDeviceListV3.this).removeMessages(115);
                    // On failure the loading indicator is dismissed here. On success it is left in
                    // place, and playback continues through playAfterConnect with 0.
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

    public final void filterDevicesAndQueryCloud() {
        // An empty adapter skips the background pass entirely. Otherwise the device scan and the
        // preference write happen on the TaskExecutor thread.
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
                    // Shared devices and devices with the 4G-camera feature are left out. A device
                    // is kept when it has no info manager or no known version, and otherwise only
                    // when compareFirmwareVersion accepts it against versionMinCloudIpc6.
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
                // The flag stays true only if every kept device has a stored order with a non-zero
                // provider, a non-zero end time and an end time not yet passed. The first device
                // that fails clears it and ends the loop.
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
                        // The end time is compared in seconds, so the millisecond clock is divided
                        // by 1000. For example, with an end time of 1000, a current time of 999 s
                        // still counts as covered and 1001 s does not.
                        long currentTime = System.currentTimeMillis() / 1000;
                        if (providerId != 0 && endTime != 0 && currentTime <= endTime) {
                            continue;
                        }
                    }
                    allDeviceHasCloud = false;
                    break;
                }
                Logger2.log("allDeviceHasCloud = " + allDeviceHasCloud);
                // When every kept device has cloud storage, the stored popup count for the current
                // user is reset to 0, and only if guide data already exists.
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
     * Queries cloud information for one device, passing the server code, false and "C-BG" to
     * queryCloudInformation. The result is merged into cloudResultMap before the lookup, so an
     * entry from an earlier query can satisfy it.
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
        // When the cloud function is "B", the single-device cloud dialog is shown unless the
        // caller says it was already shown. Any other result, including a null entry, always goes
        // to the combined cloud and value-added dialog. The device's cloud state is refreshed in
        // both branches.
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

    public final void filterRefreshCloudAndValueAddedDevices() {
        DebugLogger.log("filterRefreshCloudAndValueAddedDevices mDevs: " + devices);
        // The emptiness check reads the `devices` field directly, but the background loop reads
        // the list again through getDeviceList on every iteration.
        if(devices!=null && !devices.isEmpty()){
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {

                    List<MdXmDevice> devs = new ArrayList<>();
                    DebugLogger.log("filterRefreshCloudAndValueAddedDevices mDevs.size() 1: "
                            + FragmentDeviceListV3.getDeviceList(FragmentDeviceListV3.this).size());
                    for (int i = 0; i < FragmentDeviceListV3.getDeviceList(FragmentDeviceListV3.this).size(); i++) {
                        MdXmDevice dev = (MdXmDevice) FragmentDeviceListV3.getDeviceList(FragmentDeviceListV3.this).get(i);
                        // Shared and offline devices are skipped first. After that, only devices
                        // on the server the account is logged into are kept, so a null login
                        // server code excludes them all. Unlike filterDevicesAndQueryCloud, 4G
                        // devices are not filtered out here.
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
                            // The version rule matches filterDevicesAndQueryCloud: no info manager
                            // or an empty version keeps the device, and otherwise
                            // compareFirmwareVersion against versionMinCloudIpc6 decides.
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
                    // The adapter is updated only when at least one device passes, so an empty
                    // result leaves the current adapter contents untouched.
                    if (devs.size() == 0) {
                        return;
                    }

                    FragmentDeviceListV3.setDevicesToAdapter(FragmentDeviceListV3.this, devs);
                }
            });
        }
    }
}
