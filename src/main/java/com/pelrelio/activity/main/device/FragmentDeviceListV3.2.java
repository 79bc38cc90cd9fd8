/*
 * Fragment state for a device list: the account, the devices, the dialogs and the 4G card
 * bookkeeping. A repeating timer compares the 4G card parameters each device reported
 * (cardParamMap) with the server's copy, records every uid whose IMSI or CGSN differs in
 * cardChangeFlags, then asks for the card-changed dialog. registerEventReceiver routes manager
 * connection changes and Wi-Fi or connectivity broadcasts to this fragment's listeners.
 * setDeviceTimezone pushes the phone's time zone to one camera from a background thread.
 */
package com.pelrelio.activity.main.device;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.PopupWindow;
import com.google.gson.Gson;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.myutil.DateTimeUtils;
import com.pelrelio.widget.dialog.PwImageDialog;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.nordaren.core.model.Xm4GDeviceParam;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmTimezone;
import com.nordaren.core.sysInterface.IXmExtraBinderManager;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.NetUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import task.TaskExecutor;
import listener.ActionListener;
import debuglog.DebugLogger;
import app.timer.CountTimer;

public class FragmentDeviceListV3 extends BaseFragment
        implements View.OnClickListener, ActionListener {
    /**
     * Static, so the value is shared by every instance of this fragment, not kept per screen.
     */
    public static boolean isRefreshing = false;
    public boolean isDeviceLoaded = true;
    public boolean adHidden;
    public static boolean deviceGuideShown = false;
    public long lastRefreshTime = 0;
    public int apSettingCameraId;
    public String localMac;
    public XmAccount account;
    public List<MdXmDevice> devices;
    public IXmExtraBinderManager binderManager;
    public int counter = 0;
    public int purchaseCameraId;

    public ArrayList<DeviceFourGItem> cardItems;
    public int loadedCount;
    public PopupWindow moreMenuPopup;
    public DeviceListHelper helper;
    public NetUtil netUtil;
    public long lastCheckTime = 0;

    /**
     * Static like isRefreshing, so it survives across fragment instances.
     */
    public static String currentDeviceUid = "";
    public PwInfoDialog deviceInfoDialog;
    public PwInfoDialog apPasswordDialog;
    public PwInfoDialog reLoginDialog;
    public PwInfoDialog bindDialog;
    public PwInfoDialog unbindDialog;
    public PwInfoDialog infoDialog;
    public PwInfoDialog infoDialog2;
    public PwInfoDialog alertDialog;
    public PwInfoDialog refreshFailedDialog;
    public PwInfoDialog cellularPlayDialog;
    public PwInfoDialog shareDialog;
    public PwImageDialog imageDialog;
    public ScrollChangeListener scrollListener;
    /**
     * Keyed by device uid and walked by cardChangeTimer. Volatile covers only the field reference:
     * swapping in a whole new map is visible to other threads, but the HashMap contents are not
     * synchronized.
     */
    public volatile Map<String, Xm4GDeviceParam> cardParamMap = new HashMap<>();
    public DeviceStateReceiver deviceStateReceiver = new DeviceStateReceiver();
    public Handler deviceListHandler = new DeviceListHandler(this);

    public Map<Integer, Integer> cardInfoMap;

    public boolean isCardTimerRunning = false;
    public long lastCardCheckTime = 0;

    /**
     * Counts timer runs so the 4G comparison does not repeat forever.
     */
    public int cardChangeTicks = 0;

    /**
     * A uid is present once its card change has been detected. The value put here is FALSE, and
     * the null check in the timer keeps each uid from being recorded twice.
     */
    public Map<String, Boolean> cardChangeFlags = new HashMap<>();

    // Compares the 4G card info reported by the devices with the server's and marks devices whose card changed.
    public CountTimer cardChangeTimer = new CountTimer(false, "DeviceList4GCardChangeTimer") {
        @Override
        public void doInTask() {
            DebugLogger.log("4GCardChangeTimer  doInTask");
            // Starting from 0, runs that see 0 through 15 raise the count to 16, and the next run
            // sees 16 > 15 and calls stop. The comparison below still executes in that same run.
            if (cardChangeTicks > 15) {
                FragmentDeviceListV3.this.cardChangeTimer.stop();
            } else {
                cardChangeTicks++;
            }
            // Both the device-reported map and the server map must exist. The server map is read
            // through the outer instance on every access.
            if (cardParamMap != null
                    && FragmentDeviceListV3.server4GParamsOf(FragmentDeviceListV3.this) != null) {
                DebugLogger.log("4GCardInfo doInTask m4GDevInfoFromIPC: " + new Gson().toJson(cardParamMap));
                DebugLogger.log("4GCardInfo doInTask m4GDevInfoFromServer: "
                        + new Gson().toJson(FragmentDeviceListV3.server4GParamsOf(FragmentDeviceListV3.this)));
                // Nested scan over both key sets, so the cost is the product of their sizes. A
                // pair counts only when the uids are equal.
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
                // Called after every comparison pass, including passes that recorded no new uid.
                show4GCardChangedDialog();
            }
        }
    };

    private void registerEventReceiver() {
        xmSystem.registerOnMgrConnectChangeListener(connectStateListener);
        IntentFilter filter = new IntentFilter();
        // These three actions cover Wi-Fi link state, general connectivity and the Wi-Fi radio
        // being switched on or off.
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // The flag-taking registerReceiver overload is used from Android O. The early return keeps
        // the receiver from also being registered by the plain call below.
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
                    // The 4000 ms wait runs on the executor thread, not the caller's. An interrupt
                    // during the sleep skips the time zone update and lands in the catch.
                    Thread.sleep(4000L);
                    // The zone type is derived from the phone's current time zone, matched against
                    // XmTimezone.TimeZoneArrays.
                    int zoneType = DateTimeUtils.getTimeZoneType(XmTimezone.TimeZoneArrays);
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
}
