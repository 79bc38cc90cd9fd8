/*
 * Fragment behind the device list screen: it shows dialogs, opens the play, settings, schedule,
 * photo and cloud-storage screens for a chosen device, and drives pull-to-refresh. The dialog
 * fields are kept between calls, and some dialogs are built once and reused. cloudResultMap, keyed
 * by camera id, is shared by the cloud-purchase launchers and by saveCloudResult, which writes it
 * to shared preferences as JSON. The devices list is patched in place by updateCachedDevice, and
 * device updates reach deviceHandler as queued messages from sendDeviceMessage. The
 * pull-to-refresh listener keeps a pull counter and a last-pull time to choose between a soft
 * refresh and a forced one.
 */
package com.pelrelio.activity.main.device;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import app.util.AppTypeUtil;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.Gson;
import com.pelrelio.R;
import com.pelrelio.activity.device.DevCloudActivity;
import com.pelrelio.activity.device.DeviceApSettingActivity;
import com.pelrelio.activity.device.DeviceSettingActivity;
import com.pelrelio.activity.interaction.BizActivityUtil;
import com.pelrelio.activity.more.ActivityCloudStoragePurchase;
import com.pelrelio.activity.photo.GotoUnionActivity;
import com.pelrelio.activity.photo.ShowUnionPicActivity;
import com.pelrelio.activity.play.V2DevicePlayActivity;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.myutil.ActivityStack;
import com.pelrelio.widget.dialog.CopyTextDialog;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogOkListener;
import com.pelrelio.widget.dialog.PwImageDialog;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.pelrelio.widget.pullrefreshview.SuperSwipeRefreshLayout;
import com.nordaren.core.model.XmCloudInformation;
import com.nordaren.core.model.XmCloudResult;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmMgrBaseConnect;
import com.nordaren.core.model.XmSchedule;
import com.nordaren.core.sys.XmSysManager;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.CountryPrefs;
import com.nordaren.utils.SdkConfig;
import com.nordaren.utils.StringUtils;
import com.nordaren.utils.ToastHelper;
import debuglog.DebugLogger;
import devicemonitor.DeviceManager2;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import listener.ActionListener;
import logging.Logger2;
import app.netconfig.NetConfigManager;
import app.settings.CountryList;
import app.settings.SharedPrefs;
import transition.ActivityTransitionHelper;

public class FragmentDeviceListV3 extends BaseFragment implements View.OnClickListener,
        ActionListener {

    /**
     * Static, so it is shared by every instance of this fragment; the code here only sets it to
     * true, in the forced branch of the pull-to-refresh listener.
     */
    public static boolean isRefreshing;
    /**
     * bindDialog, cellularPlayDialog, infoDialog and unbindDialog are replaced by a new dialog on
     * each call, while apPasswordDialog, reLoginDialog and copyDialog are created once and reused.
     */
    public PwInfoDialog bindDialog;
    public PwInfoDialog cellularPlayDialog;
    public PwInfoDialog infoDialog;
    public PwInfoDialog reLoginDialog;
    public PwInfoDialog unbindDialog;
    public PwInfoDialog refreshFailedDialog;
    /**
     * Camera id of the last device the AP-password dialog was shown for, set whether or not the
     * user confirms.
     */
    public int apSettingCameraId;
    public PwInfoDialog apPasswordDialog;
    public boolean isLocalLogin;
    /**
     * Camera id of the device whose purchase screen was opened with request code 101 by
     * gotoCloudPurchaseForInfo.
     */
    public int purchaseCameraId;
    public DeviceListHelper viewHolder;
    public AdapterDeviceList deviceAdapter;
    public CopyTextDialog copyDialog;
    /**
     * Cloud query results by camera id; saveCloudResult changes and stores entries, and
     * gotoCloudStoragePurchase reads the URL from the entry for its id.
     */
    public Map<Integer, XmCloudResult> cloudResultMap;
    public PwImageDialog imageDialog;
    /**
     * Cached devices; updateCachedDevice overwrites a matching entry in place and never adds one.
     */
    public List<MdXmDevice> devices;
    public DeviceManager2 deviceManager;

    /**
     * Receives the MSG_DEVICE_LIST_REFRESH messages built by sendDeviceMessage, so device updates
     * are handled later on the handler's looper, not inside the caller.
     */
    public Handler deviceHandler = new DeviceListHandler(this);
    private static final int MSG_DEVICE_LIST_REFRESH = 101;

    public long lastRefreshTime = 0L;

    public int cardChangeTicks = 0;

    /**
     * Data carried in Message.obj by sendDeviceMessage; as a non-static inner class each instance
     * also holds a reference to the fragment.
     */
    public class DeviceEntry {
        public MdXmDevice device;
        public String title;
        public String content;

        public DeviceEntry() {
        }
    }

    /**
     * Resets the reused dialog's texts on each call; OK opens a LAN management connection and,
     * only on success, opens the AP settings screen for this device's camera id.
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
                // The connection target is taken from the device's IP, TCP port and camera id.
                XmMgrBaseConnect connect = new XmMgrBaseConnect(2, device.getmIpcIp(), device.getmIpcTcpPort(), device.getmCameraId());
                // The loading indicator stays up until one of the two callbacks below dismisses
                // it, or the delayed message fires.
                getLoadingActivity(FragmentDeviceListV3.this).showLoading();
                // 超时判定
                getMainHandler(FragmentDeviceListV3.this).sendEmptyMessageDelayed(115, 10 * 1000);
                FragmentDeviceListV3.getLanXmSystem(FragmentDeviceListV3.this).xmSetLanMgrConnect(connect, new OnXmSimpleListener() {
                    @Override
                    public void onErr(XmErrInfo err) {
                        // Removing the pending timeout first stops it from firing after the
                        // connection attempt has already settled; the success path does the same.
                        getMainHandler(FragmentDeviceListV3.this).removeMessages(115);

                        getErrorActivity(FragmentDeviceListV3.this).dismissLoading();
                        ToastHelper.showShortResource(getActivity(), R.string.communication_failed);
                    }

                    @Override
                    public void onSuc() {
                        getMainHandler(FragmentDeviceListV3.this).removeMessages(115);
                        getSuccessActivity(FragmentDeviceListV3.this).dismissLoading();

                        // The activity start is handed to the fragment's handler instead of
                        // running inside the listener callback.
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

        // Recorded after show(), so it holds this device even if the user cancels.
        apSettingCameraId = device.getmCameraId();
    }

    /**
     * Rebuilds the adapter from getDeviceItems; a non-empty list gets a DeviceListItem(null)
     * appended, so 3 devices become 4 entries, while an empty list is passed on unchanged.
     */
    public final void refreshAdapterData() {
        List<DeviceListItem> list = getDeviceItems();
        // a non-empty list gets one more trailing entry
        if (list != null && !list.isEmpty()) {
            list.add(new DeviceListItem(null));
        }
        DebugLogger.debug("FragmentDeviceListV3", "onToDevSetting mAdapterDeviceList.replaceData: 3");
        deviceAdapter.replaceData(list);
    }

    /**
     * Request code 102 identifies this screen's result when it returns to the fragment.
     */
    public final void gotoDevCloud(int cameraId) {
        Intent it = new Intent(getActivity(), DevCloudActivity.class);
        it.putExtra("device_camera_id", cameraId);
        startActivityForResult(it, 102);
        ActivityTransitionHelper.applyTransition(getActivity());
    }

    /**
     * The dialog is built inside a post to the handler, so callers need not be on the UI thread;
     * it cannot be dismissed by back press, and Cancel does nothing.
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
                                // The country name is mapped back to its code through CountryList
                                // before relocating the server.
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
     * Uses request code 101 and records purchaseCameraId after the start, so the result can be
     * matched to the device.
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
     * OK marks that a relogin is needed, switches the current country to the one that matches the
     * device's server code, then starts the relogin for this device.
     */
    public final void showServerChangeDialog(final MdXmDevice device) {
        Logger2.info("deviceListFra", "showServerChangeDialog switchServer");
        bindDialog = new PwInfoDialog(activity);
        bindDialog.setContentTextRes(R.string.if_you_want_to_play_the_camera_you_need_to_relogin);
        bindDialog.setOkTextRes(R.string.login_again, new DialogOkListener() {
            @Override
            public void onClick() {
                // commit() writes the flag synchronously, so it is stored before the relogin below
                // starts.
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
     * echoShow chooses the URL: true takes it from the result's update part, false from its cloud
     * part. cloudResultMap must hold an entry for deviceCameraId, or get returns null and the
     * chained call throws.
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
     * Only an OK listener is set; OK with a non-null device passes it to updateDeviceItem with
     * mode 1.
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
     * Started through the fragment reference with request code 105, so the result comes back to a
     * fragment rather than only to the host activity.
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
     * A single OK button; OK dismisses the dialog returned by getResetDialog if it is still
     * showing.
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
     * Returning false means no drag move is accepted, so items keep their order.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        return false;
    }

    /**
     * Besides the camera id, passes INTENT_FROM_UPGRADE and the whole device as a Serializable;
     * started without expecting a result.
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
     * Logs out at once when the phone is not on the camera's AP Wi-Fi; otherwise warns first and
     * logs out only when OK is pressed.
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
     * When the device has no schedule, a default one is sent: this camera id, onlyGet 1 and an
     * empty item list; the result listener ignores what comes back.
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
     * Does nothing in local-login mode. The dialog is built once and cannot be cancelled; OK sets
     * the relogin flag, logs out of both systems and shows loading while the exit transition runs.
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
        // The isShowing check keeps a second call from showing the same dialog again; any
        // exception from show() is caught and ignored.
        if (!reLoginDialog.isShowing()) {
            try {
                reLoginDialog.show();
            } catch (Exception e) {
            }
        }
    }

    /**
     * This screen reads the camera id under the key "ID", unlike the "device_camera_id" key used
     * by the other launchers.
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
     * Skipped in local-login mode; a new dialog is built only when none exists or the last one is
     * closed, so at most one is visible, and OK restarts the LAN search.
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

    public final void gotoUnionPic(MdXmDevice device) {
        Intent it = null;
        // These three camera ids open ShowUnionPicActivity with FromID set to GotoUnionActivity's
        // class name; every other id opens GotoUnionActivity directly.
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

    /**
     * Unlike gotoCloudStoragePurchase, no sign URL is passed, so this works without a
     * cloudResultMap entry.
     */
    public final void gotoCloudStorageEchoShow(int deviceCameraId) {
        Intent it = new Intent(getActivity(), ActivityCloudStoragePurchase.class);
        it.putExtra("device_camera_id", deviceCameraId);
        it.putExtra("echoshow", true);
        startActivity(it);
    }

    /**
     * With no SDK identifier configured it goes straight to the echo-show page; otherwise it first
     * shows the converted account name for the user to copy, and OK then opens the echo-show
     * purchase.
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
                // The dialog is created once with the first account name, and setCopyText below
                // refreshes the text on every call.
                copyDialog = new CopyTextDialog(getActivity(), accountName);
            }
            copyDialog.setTitleRes(R.string.dialog_title);
            copyDialog.setContentRes(R.string.if_you_are_binding_skills);
            copyDialog.setCopyText(accountName);

            copyDialog.setCopyListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClipboardManager clip = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    // The name is copied to the clipboard as plain text, with a toast to confirm.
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
            // show() runs through runOnUiThread, so this method can be called from a background
            // thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    copyDialog.show();
                }
            });
        }
    }

    /**
     * Sorts the adapter's backing list in place without notifying the adapter, and always returns
     * true.
     */
    public final boolean sortDeviceList() {
        FragmentDeviceListV3.this.sortItems(deviceAdapter.getData());
        return true;
    }

    public final void saveCloudResult(int cameraId) {
        // Runs only for a non-zero id that has an entry in a non-empty map; otherwise nothing is
        // changed or saved.
        if (cameraId != 0 && this.cloudResultMap != null && !this.cloudResultMap.isEmpty() && cloudResultMap.get(cameraId) != null) {
            XmCloudResult result = cloudResultMap.get(cameraId);
            // The entry's cloud style is set to 4 before serializing, so both JSON copies saved
            // below carry it.
            FragmentDeviceListV3.this.cloudResultMap.get(cameraId).getCloud().setStyle(4);
            XmDevice xmDevice = xmSystem.xmFindDevice(cameraId);
            if (xmDevice != null) {
                String uuid = xmDevice.getmUuid();
                Gson gson = new Gson();
                if (StringUtils.isNotEmpty(uuid)) {
                    // Per-device copy, keyed by prefix + user id + uuid; skipped when the device
                    // has an empty uuid.
                    SharedPrefs.setString(ActivityStack.getInstance().getTopActivity(), "SP_KEY_QueryCloudInformation_Json" + XmSysManager.getInstance().xmGetCurAccount().getmUserId() + uuid, gson.toJson(result));
                }
            }

            // Rebuilds the whole map keyed by uuid instead of camera id; ids with no known device
            // are left out, and two ids sharing a uuid keep only the later one.
            Map<String, XmCloudResult> cacheMap = new HashMap<>();
            for (int id : FragmentDeviceListV3.this.cloudResultMap.keySet()) {
                DebugLogger.debug("FragmentDeviceListV3", "xmFindDevice: 112");
                if (xmSystem.xmFindDevice(id) != null) {
                    cacheMap.put(xmSystem.xmFindDevice(id).getmUuid(), FragmentDeviceListV3.this.cloudResultMap.get(id));
                }
            }
            Gson gson = new Gson();
            // Whole-map copy, saved under prefix + user id with no uuid suffix.
            SharedPrefs.setString(ActivityStack.getInstance().getTopActivity(), "SP_KEY_QueryCloudInformation_Json" + XmSysManager.getInstance().xmGetCurAccount().getmUserId(), gson.toJson(cacheMap));
        }
    }

    /**
     * Packs device, title and content into a DeviceEntry, puts the caller's code in arg1 and
     * queues it; the handler processes it later, not before this method returns.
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
     * Matches on camera id and updates only the first match, through initWithDev; a device with no
     * match is not added.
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
     * Shows the update part of the cloud result; confirm goes to ConfirmClickListener for this id,
     * and cancel calls updateDeviceState with (true, false).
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
     * Resetting before start restarts any timer already running, so repeated calls do not stack;
     * the period is 2000 ms.
     */
    public final void startRefreshTimer() {
        cardChangeTimer.reset();
        DebugLogger.debug("FragmentDeviceListV3", "XmTimer start 4: ");
        cardChangeTimer.start(2000L, true);
    }

    /**
     * In local-login mode a pull runs a full refresh and hides the spinner after 1500 ms.
     * Otherwise it counts pulls: if the value read by getLastSyncTime is above 1 and the last pull
     * was under 10 s ago, it forces a full refresh; if not, it runs a soft one. Example: pulls at
     * 100 s, 105 s and 107 s give soft (count 1), forced (count 2, then reset to 0), then soft
     * (count 1).
     */
    public final void setPullRefreshListener() {

        DeviceListHelper.getRefreshLayout(viewHolder).setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {

            @Override
            public void onRefresh() {
                DebugLogger.debug("FragmentDeviceListV3", "onToDevSetting vRefreshLayout onRefresh: ");

                //下拉列表刷新，重新请求设备在线状态

                DebugLogger.debug("AAAAA V3DeviceListFragment->mDevicelistview->onRefresh");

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
                    // Without a status helper no refresh work is done, but the spinner below is
                    // still hidden after 1000 ms.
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
                            // This value is overwritten by the setLastRefreshTime call after the
                            // if/else, so the stored time is always the moment the pull began.
                            FragmentDeviceListV3.setLastRefreshTime(FragmentDeviceListV3.this, System.currentTimeMillis());
                            FragmentDeviceListV3.setLastSyncTime(FragmentDeviceListV3.this, 0L);
                            getDeviceStatusHelper(FragmentDeviceListV3.this).refresh();
                        } else {
                            DebugLogger.debug("onRefresh not ForceRefresh");
                            // Setting the count to 1 means the next pull within 10 s reaches 2 and
                            // is forced.
                            FragmentDeviceListV3.setLastSyncTime(FragmentDeviceListV3.this, 1);
                            getDeviceStatusHelper(FragmentDeviceListV3.this).softRefresh();
                        }
                        FragmentDeviceListV3.setLastRefreshTime(FragmentDeviceListV3.this, currentTimeMillis);

                        // These three calls run after both soft and forced refreshes.
                        FragmentDeviceListV3.updateRefreshState(FragmentDeviceListV3.this);
                        FragmentDeviceListV3.fetchDeviceList(FragmentDeviceListV3.this);
                        FragmentDeviceListV3.startGetLowPowerDevice(FragmentDeviceListV3.this);
                    }

                    // This condition is always true inside the else branch, so the spinner is
                    // hidden after 1000 ms on every online pull.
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
        // Collections.sort is stable and sorts in place, so the list must be modifiable; items the
        // comparator ranks equal keep their order.
        Collections.sort(deviceLs, new DeviceItemComparator());
    }

    /**
     * Returns at the first online device; an empty list gives false.
     */
    public final boolean hasOnlineDevice(List<MdXmDevice> deviceList) {
        for (MdXmDevice dev : deviceList) {
            if (dev.isOnline()) {
                return true;
            }
        }
        return false;
    }

}
