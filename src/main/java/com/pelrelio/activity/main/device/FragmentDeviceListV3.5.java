/*
 * Keeps a device list screen in step with per-camera data: cloud results, LED lamp mode and 4G
 * card parameters are stored on list items, then the adapter is told to redraw. Slow SDK and
 * network queries run on TaskExecutor, and results return to the UI through runOnUiThread, a
 * message handler or the adapter's notify calls. Three ad slots (empty-state banner, top list
 * entry, image dialog) are filled from an H5AdConfig, and each slot reports a display event when
 * shown. LED mode is read for each online, unshared camera with up to three retries, and it is
 * written back through the SDK info manager.
 */
package com.pelrelio.activity.main.device;

import android.app.Application;
import android.view.View;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import ads.AdPrefs;
import app.calviza.util.log.LogUtil;
import collections.ListUtil;
import com.pelrelio.R;
import com.pelrelio.activity.main.V2MainActivity;
import com.pelrelio.activity.web.WebViewActivity;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.entity.web.H5AdConfig;
import com.pelrelio.entity.web.H5AdInfo;
import com.pelrelio.entity.web.LogEventEntity;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.myutil.picasso.Picasso;
import com.pelrelio.widget.dialog.PwImageDialog;
import com.nordaren.core.model.Xm4GDeviceParam;
import com.nordaren.core.model.XmCloudResult;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmLampControl;
import com.nordaren.core.model.XmMgrBaseConnect;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.ToastHelper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import listener.ClickListener;
import debuglog.DebugLogger;
import listener.ActionListener;
import app.eventreport.LogEventBuilder;
import app.eventreport.PwEventStatistic;
import task.TaskExecutor;
import fourg.FourGCardUtil;
import logging.Logger2;

/**
 * Acts as its own click and action listener, and shares its maps and lists with the background
 * tasks and SDK callbacks below, which reach them through static accessors.
 */
public class FragmentDeviceListV3 extends BaseFragment implements View.OnClickListener, ActionListener {
    public DeviceListHelper viewHolder;
    public AdapterDeviceList deviceAdapter;
    /**
     * Cloud results keyed by camera id; freshCloudQueryMsg reads this map and does nothing while
     * it is null or empty.
     */
    public Map<Integer, XmCloudResult> cloudResultMap;
    public PwImageDialog imageDialog;
    public List<MdXmDevice> devices;
    public Map<Integer, Integer> cameraValueMap;
    public Map<Integer, Integer> cameraCountMap;
    public DeviceListViewModel viewModel = null;
    public EmptyViewHolder emptyViewHolder = null;
    /**
     * Raised by one for each CloudStateQueryTask submitted by runCloudQueryTask.
     */
    public int cloudQueryTaskCount = 0;
    /**
     * Sets the refreshing state to true, runs refreshAll, then sets it to false within a single
     * run, so the state is reset as soon as refreshAll returns.
     */
    public Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            FragmentDeviceListV3.setRefreshing(FragmentDeviceListV3.this, true);
            FragmentDeviceListV3.refreshAll(FragmentDeviceListV3.this);
            FragmentDeviceListV3.setRefreshing(FragmentDeviceListV3.this, false);
        }
    };
    // uuid -> whether the 4G card change dialog was already handled
    public Map<String, Boolean> cardChangeDialogShown = new HashMap<>();

    /**
     * The preference key carries the camera id, so camera 17 is stored under
     * "ignore_upgrade_version_17", and a later call for the same camera overwrites the earlier
     * version.
     */
    public final void saveIgnoreUpgradeVersion(int cameraId, String version) {
        activity.putPrefString("ignore_upgrade_version_" + cameraId, version);
    }

    /**
     * Synchronized on the fragment. When the map holds entries, it posts work to the UI thread
     * that copies this camera's result onto its list item and redraws only that row; a null or
     * empty map leaves the list untouched.
     */
    public final synchronized void freshCloudQueryMsg(int cameraId) {
        Logger2.log("FragmentDeviceListV3",
                new StringBuilder().append("freshCloudQureyMsg(int) mCloudResultMap: ")
                .append(cloudResultMap == null ? "null" : "size = " + cloudResultMap.size()).toString());
        // Reads the field once, so the null check and the empty check test the same map.
        Map<Integer, XmCloudResult> results = cloudResultMap;
        if (results != null && !results.isEmpty()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The lookup runs when the UI task executes, so a camera removed from the
                    // adapter in the meantime gives null and is skipped.
                    DeviceItem item = FragmentDeviceListV3.adapterOf(FragmentDeviceListV3.this).getItemByCameraId(cameraId);
                    DebugLogger.log("freshCloudQureyMsg(int) cameraId: " + cameraId + ", item: " + item);
                    if (item != null) {
                        DebugLogger.log("freshCloudQureyMsg(int) mCloudResultMap.get(cameraId): "
                                + FragmentDeviceListV3.cloudResultsOf(FragmentDeviceListV3.this).get(cameraId));
                        // If the map has no entry for this camera id, the item's cloud result is
                        // set to null.
                        item.setCloudResult((XmCloudResult) FragmentDeviceListV3.cloudResultsOf(FragmentDeviceListV3.this).get(cameraId));
                        // The position is looked up after the result is set, so notifyItemChanged
                        // rebinds the row with the new value.
                        int position = FragmentDeviceListV3.adapterOf(FragmentDeviceListV3.this).positionOf(item);
                        FragmentDeviceListV3.adapterOf(FragmentDeviceListV3.this).notifyItemChanged(position);
                    }
                }
            });
            return;
        }
    }

    /**
     * Records the device's current version string as the one to ignore for its camera id.
     */
    public final void ignoreUpgradeVersion(MdXmDevice device) {
        saveIgnoreUpgradeVersion(device.getDevInfo().getmCameraId(), device.getmHaveVersion());
    }

    /**
     * Logs the caller's stack, then runs the all-camera query and then the all-camera refresh, in
     * that order.
     */
    public final void freshCloudStateAll() {
        DebugLogger.log("[FragmentDeviceListV3][Cloud]freshCloudStateAll() called, stack=[" + Logger2.stackTrace() + "].");
        queryCloudStateAll();
        freshCloudQueryMsgAll();
    }

    /**
     * Checks run in order: with no empty-state holder, nothing changes. With no ad info, the ad
     * layout is hidden (8 is View.GONE). Otherwise the ad layout is shown (0 is View.VISIBLE), the
     * tip layout is hidden, the image and click handler are attached, and a display event is
     * reported.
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
            emptyViewHolder.vAdLayout.setVisibility(8);
            return;
        }
        LogUtil.i("[FragmentDeviceListV3]setEmptyH5Ad config=[" + config + "].");
        emptyViewHolder.vAdLayout.setVisibility(0);
        emptyViewHolder.vTipLayout.setVisibility(8);
        String image = h5AdInfo.getImage();
        // With no image URL, the image view keeps whatever it showed before.
        if (image != null) {
            Picasso.with(getContext()).load(image).into(emptyViewHolder.vImage);
        }
        // The handler captures this call's h5AdInfo, so a later call replaces both the listener
        // and the ad it refers to.
        emptyViewHolder.vImage.setOnClickListener(new ClickListener() {
            @Override
            public void onThrottleClick(View view) {
                LogUtil.i("[FragmentDeviceListV3]onThrottleClick() mDeviceEmptyViewHolder.vImage. h5AdInfo=["
                        + String.valueOf(h5AdInfo) + "].");
                String redirect = h5AdInfo.getRedirect();
                // With no redirect, no page opens, but the click event is still reported.
                if (redirect != null) {
                    WebViewActivity.start(FragmentDeviceListV3.activityForAdClick(FragmentDeviceListV3.this), redirect);
                }
                LogEventEntity clickEntity = new LogEventBuilder(FragmentDeviceListV3.applicationOf(FragmentDeviceListV3.this))
                        .put("pw_ad_type", "\u65e0\u8bbe\u5907\u5e7f\u544a")
                        .put("pw_ad_page", "\u8bbe\u5907\u5217\u8868\u9875").put("pw_ad_id", h5AdInfo.getCid())
                        .build("pw_ad_click", System.currentTimeMillis());
                PwEventStatistic.getInstance().report(clickEntity.getEventType(), clickEntity);
            }
        });
        // Reported each time this method reaches this point, so repeated calls report repeated
        // displays.
        LogEventEntity entity = new LogEventBuilder(application).put("pw_ad_type", "\u65e0\u8bbe\u5907\u5e7f\u544a")
                .put("pw_ad_page", "\u8bbe\u5907\u5217\u8868\u9875").put("pw_ad_id", h5AdInfo.getCid()).putBoolean("pw_result", true)
                .build("pw_ad_display", System.currentTimeMillis());
        PwEventStatistic.getInstance().report(entity.getEventType(), entity);
    }

    /**
     * Single-camera form of freshCloudStateAll: queries one camera, then copies that camera's
     * stored result onto its list item.
     */
    public final void freshCloudStateSingle(int cameraId) {
        DebugLogger.log("[FragmentDeviceListV3][Cloud]freshCloudStateSingle() called, stack=[" + Logger2.stackTrace() + "].");
        queryCloudStateSingle(cameraId);
        freshCloudQueryMsg(cameraId);
    }

    /**
     * Frequency cap per user and ad position. Example: with a 30-minute interval and a last show
     * 29.5 minutes ago, 1770000 ms / 60000 is 29 by integer division, 29 <= 30, so it cancels; at
     * 31 minutes it shows. An interval of 0 or less turns the cap off.
     */
    public final void setImageDialogH5Ad(H5AdConfig config) {
        H5AdInfo info = H5AdConfig.findH5AdInfo(config);
        if (info == null) {
            LogUtil.i("[FragmentDeviceListV3]setImageDialogH5Ad cancel, h5AdInfo is null. config=[" + config + "].");
            return;
        }
        // viewModel must already be set here, or this line throws.
        int userId = viewModel.getUserId();
        long currentTimeMillis = System.currentTimeMillis();
        String adPosition = config.getAdPosition();
        long lastShowTime = AdPrefs.getLastShowTime(application, userId, adPosition);
        int intervalMinutesInt = info.getIntervalMinutesInt();
        // Math.abs measures distance in either direction, so a stored time 10 minutes in the
        // future also counts as 10 minutes and can block the dialog.
        long minutesSince = Math.abs(currentTimeMillis - lastShowTime) / 60000L;
        if (intervalMinutesInt > 0 && minutesSince <= intervalMinutesInt) {
            LogUtil.i("[FragmentDeviceListV3]setImageDialogH5Ad cancel, last=[" + lastShowTime + "], intervalMinutes=["
                    + intervalMinutesInt + "], config=[" + config + "].");
            return;
        }
        LogUtil.i("[FragmentDeviceListV3]setImageDialogH5Ad last=[" + lastShowTime + "], intervalMinutes=[" + intervalMinutesInt
                + "], data=[" + info + "].");
        FragmentManager childFragmentManager = getChildFragmentManager();
        // While a dialog with this tag is attached to the child fragment manager, no second one is
        // shown and the last show time stays unchanged.
        Fragment fragment = childFragmentManager.findFragmentByTag("H5_AD_IMAGE_DIALOG");
        if (fragment != null) {
            LogUtil.i("[FragmentDeviceListV3]setImageDialogH5Ad cancel, existed=[" + fragment + "].");
            return;
        }
        DialogFragment dialog = H5AdImageDialog.newInstance(config);
        dialog.show(childFragmentManager, "H5_AD_IMAGE_DIALOG");
        // The time is saved only after show, so the interval counts from this showing.
        AdPrefs.setLastShowTime(application, userId, adPosition, System.currentTimeMillis());
        LogUtil.i("[FragmentDeviceListV3]setImageDialogH5Ad dialog show, dialog=[" + dialog + "].");
        LogEventEntity entity = new LogEventBuilder(application).put("pw_ad_type", "\u56fe\u7247\u5f39\u7a97\u5e7f\u544a")
                .put("pw_ad_page", "\u8bbe\u5907\u5217\u8868\u9875").put("pw_ad_id", info.getCid()).putBoolean("pw_result", true)
                .build("pw_ad_display", System.currentTimeMillis());
        PwEventStatistic.getInstance().report(entity.getEventType(), entity);
    }

    /**
     * The counter is raised before the task is submitted, so it counts submissions, not finished
     * queries.
     */
    public final void runCloudQueryTask(int cameraId) {
        cloudQueryTaskCount++;
        TaskExecutor.execute(new CloudStateQueryTask(this, cameraId));
    }

    /**
     * Sends the lamp control to the camera. On error it shows the failure toast and closes the
     * progress. On success it closes the progress, stores the passed ledMode, not a value read
     * back from the camera, on the item, shows the success toast and sends message 113. Both
     * callbacks cast the host activity to V2MainActivity.
     */
    public final void setLedCtrlMode(int cameraId, XmLampControl control, int ledMode) {
        xmSystem.xmGetInfoManager(cameraId).xmSetIPCledCommomparas(control, new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo info) {
                ToastHelper.showToast(FragmentDeviceListV3.this.getActivity(), R.string.set_fail);
                ((V2MainActivity) FragmentDeviceListV3.this.getActivity()).closeProgress();
            }

            @Override
            public void onSuc() {
                ((V2MainActivity) FragmentDeviceListV3.this.getActivity()).closeProgress();
                DeviceItem item = FragmentDeviceListV3.adapterOf(FragmentDeviceListV3.this).getItemByCameraId(cameraId);
                // If the camera has left the list, this returns after closing the progress, with
                // no success toast and no message.
                if (item == null) {
                    return;
                }
                item.ledCtrlMode = ledMode;
                ToastHelper.showToast(FragmentDeviceListV3.this.getActivity(), R.string.set_suc);
                FragmentDeviceListV3.messageHandlerOf(FragmentDeviceListV3.this).sendEmptyMessage(113);
            }
        });
    }

    /**
     * LAN path: it goes on only when the camera has a list item and the lamp feature. It opens a
     * LAN connection built from the device's IP, TCP port and camera id, and only after that
     * succeeds does it query the lamp parameters into LedModeQueryListener. A connect error shows
     * a toast and runs no query.
     */
    public final void freshLedCtrlModeLan(XmDevice device) {
        DeviceItem item = deviceAdapter.getItemByCameraId(device.getmCameraId());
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
     * Returns without saving when the fragment's activity reference is null; otherwise it stores
     * the time under the notification-request preference key.
     */
    public final void saveNotificationRequestTime(Application application, long time) {
        BaseActivity activity = this.activity;
        if (activity == null) {
            return;
        }
        activity.putPrefLong("sp_notification_permission_request", time);
    }

    /**
     * Runs on the executor. It sends message 113 once before the loop, then starts one lamp-mode
     * query for each device that is online, not shared, present in the adapter and supports the
     * lamp feature. Each query gets its own listener and retry counter.
     */
    public final void freshLedCtrlMode() {
        Logger2.log("FragmentDeviceListV3", "freshLedCtrlMode " + Logger2.stackTrace());
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (FragmentDeviceListV3.devicesOf(FragmentDeviceListV3.this) != null) {
                    FragmentDeviceListV3.messageHandlerOf(FragmentDeviceListV3.this).sendEmptyMessage(113);
                    // The device list is read again through the accessor on every pass, so the
                    // bound follows the list's current size.
                    for (int i = 0; i < FragmentDeviceListV3.devicesOf(FragmentDeviceListV3.this).size(); i++) {
                        if (((MdXmDevice) FragmentDeviceListV3.devicesOf(FragmentDeviceListV3.this).get(i)).isOnline()
                                && !((MdXmDevice) FragmentDeviceListV3.devicesOf(FragmentDeviceListV3.this).get(i))
                                .getDevInfo().isShared()) {
                            int cameraId = ((MdXmDevice) FragmentDeviceListV3.devicesOf(FragmentDeviceListV3.this).get(i))
                                    .getDevInfo().getmCameraId();
                            DeviceItem item = FragmentDeviceListV3.adapterOf(FragmentDeviceListV3.this)
                                    .getItemByCameraId(cameraId);
                            if (item != null) {
                                DebugLogger.logTagged("FragmentDeviceListV3", "onSuc: xmCheckFeature 8");
                                if (FragmentDeviceListV3.xmSystemForLedFeature(FragmentDeviceListV3.this)
                                        .xmCheckFeature(XmFeatureAction.Feature_Lamp_D, cameraId)) {
                                    OnXmListener listener = new OnXmListener<XmLampControl>() {
                                        // retries left after a failed query
                                        public int retryCount = 3;
                                        // Holds the listener itself so the delayed retry reuses
                                        // this instance and its counter; inside the Runnable, this
                                        // would refer to the Runnable.
                                        public OnXmListener self = this;

                                        @Override
                                        public void onSuc(XmLampControl control) {
                                            Logger2.log("FragmentDeviceListV3",
                                                    "xmGetIPCledCommomparas mLedCtrlMode:" + control.getValue(1));
                                            // The value at index 1 of the lamp control is taken as
                                            // the item's LED mode.
                                            item.ledCtrlMode = control.getValue(1);
                                            FragmentDeviceListV3.messageHandlerOf(FragmentDeviceListV3.this).sendEmptyMessage(113);
                                        }

                                        @Override
                                        public void onErr(XmErrInfo info) {
                                            // Sent on every error, including the last one after
                                            // retries run out, so the list updates even when no
                                            // mode arrives.
                                            FragmentDeviceListV3.messageHandlerOf(FragmentDeviceListV3.this).sendEmptyMessage(113);
                                            if (retryCount-- > 0) {
                                                // Each retry waits 1000 ms before it queries the
                                                // same camera again.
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
     * Collects the devices that report the 4G feature and joins their uuids with commas: uuids A,
     * B and C give "A,B,C", one uuid gives "A" with no trailing comma, and none gives "" and an
     * empty list, which are still passed to query4gCardInfo. A null or empty device list does
     * nothing.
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
                // The comma is added after every uuid except the last.
                if (i != uuids.size() - 1) {
                    uuidList = uuidList + ",";
                }
            }
            DebugLogger.log("get4gCardInfo() devices.size(): " + fourGDevices.size());
            query4gCardInfo(uuidList, fourGDevices);
        }
    }

    /**
     * The config goes in at index 0 only when ad info is found and the adapter holds at least one
     * entry, so a list without devices gets no top ad. The list then scrolls to the top and a
     * display event is reported.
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
            LogEventEntity entity = new LogEventBuilder(application).put("pw_ad_type", "\u9876\u90e8\u5e7f\u544a")
                    .put("pw_ad_page", "\u8bbe\u5907\u5217\u8868\u9875").put("pw_ad_id", info.getCid()).putBoolean("pw_result", true)
                    .build("pw_ad_display", System.currentTimeMillis());
            PwEventStatistic.getInstance().report(entity.getEventType(), entity);
            return;
        }
        LogUtil.i("[FragmentDeviceListV3]setTopH5Ad ignore item=[" + config + "].");
    }

    /**
     * On the executor, it queries 4G parameters for the given devices, creates the card-info map
     * the first time it is needed, then passes that map, the new results and the uuid string to
     * update4GCardInfo.
     */
    public final void query4gCardInfo(String uuids, List<MdXmDevice> fourGDevices) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Xm4GDeviceParam> map = FourGCardUtil.query4GParams(FragmentDeviceListV3.activityFor4GQuery(FragmentDeviceListV3.this), fourGDevices);
                // Created on first use here, so update4GCardInfo always receives a map.
                if (FragmentDeviceListV3.fourGCardInfoOf(FragmentDeviceListV3.this) == null) {
                    FragmentDeviceListV3.setFourGCardInfo(FragmentDeviceListV3.this, new HashMap<>());
                }
                FragmentDeviceListV3 fragment = FragmentDeviceListV3.this;
                FragmentDeviceListV3.update4GCardInfo(fragment, FragmentDeviceListV3.fourGCardInfoOf(fragment), map, uuids);
            }
        });
    }

    /**
     * Opens at most one dialog per call. It walks the keys in the map's iteration order, which
     * HashMap does not fix, and stops at the first uuid mapped to false; for {a: true, b: false}
     * it picks b. If every key is true or the map is empty, uuid becomes "" and the method
     * returns.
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
     * On the executor, it fetches parameters for each 4G camera using the current account's user
     * id, retrying once after 2 s when the result is null. Each result is stored by uuid under the
     * map's lock. Every stored entry is then applied to its list item, and the whole adapter is
     * redrawn on the UI thread.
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
                                    // Blocks the executor thread for 2 s for each camera whose
                                    // first fetch returns null; three such cameras add about 6 s.
                                    Thread.sleep(2000L);
                                } catch (InterruptedException ex) {
                                    // An interrupt is only printed, and the second fetch runs at
                                    // once.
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
                                // Locks the map object, so this put and the later key walk do not
                                // interleave with other code that takes the same lock.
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
                    // Walks every uuid in the map, including entries stored by earlier runs, and
                    // not only the ones found in this pass.
                    synchronized (FragmentDeviceListV3.fourGParamsFromIpcOf(FragmentDeviceListV3.this)) {
                        for (String uuid : (Set<String>) FragmentDeviceListV3.fourGParamsFromIpcOf(FragmentDeviceListV3.this).keySet()) {
                            int cameraId = FragmentDeviceListV3.cameraIdOfUuid(FragmentDeviceListV3.this, uuid);
                            // A camera id of 0 from cameraIdOfUuid is skipped, and no item is
                            // looked up for it.
                            if (cameraId == 0) {
                                continue;
                            }
                            DeviceItem item = FragmentDeviceListV3.adapterOf(FragmentDeviceListV3.this)
                                    .getItemByCameraId(cameraId);
                            if (item != null) {
                                item.set4GParam((Xm4GDeviceParam) FragmentDeviceListV3.fourGParamsFromIpcOf(FragmentDeviceListV3.this).get(uuid));
                            }
                        }
                    }
                    // Redraws the whole list, because any number of items may have received 4G
                    // parameters in this pass.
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
}
