/*
 * Keeps the signed-in account's camera list in memory and in step with the device system, a
 * per-account JSON cache in shared preferences and the local device database, and tells observers
 * about every change. System events for add, delete, rename, online state, database rows and
 * manager connection arrive through the inner listener classes. They are moved to the main or UI
 * thread, then edit `devices` and `devices4g` and publish Response2 events. A refresh fetches
 * brief info from the server, drops devices that are gone, rebuilds each device and then polls
 * online state, sorting the list online-first by name. Alarm switch state is read and written per
 * device through its info manager. init2 must run before use, and release undoes its
 * registrations; both check `running`.
 */
package devicemonitor;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelrelio.R;
import com.pelrelio.activity.main.device.FragmentDeviceListV3;
import com.pelrelio.db.dao.idao.IDeviceDao;
import com.pelrelio.db.model.DbXmDevice;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.myutil.ActivityStack;
import com.nordaren.core.model.Xm4GDeviceParam;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.model.XmCombineAlarmInfo;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmDeviceBriefInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmInfoCacheState;
import com.nordaren.core.model.XmInvite;
import com.nordaren.core.model.XmRenameDev;
import com.nordaren.core.model.XmUserRightABS;
import com.nordaren.core.model.XmVersionFeature;
import com.nordaren.core.sys.XmSysManager;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.IXmSysEventDistributor;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnCacheStateChangedListener;
import com.nordaren.core.sysInterface.OnXm4gMgrConnectStateChangeListener;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmMgrConnectStateChangeListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.SerializeUtils;
import com.nordaren.utils.StringUtils;
import com.nordaren.utils.ToastHelper;

import app.util.AppTypeUtil;
import app.util.VersionCheckUtil;
import bus.EventSubscriber;
import bus.EventBus;
import listener.ActionListener;
import app.cloudstore.CloudStoreUtil;
import debuglog.DebugLogger;
import events.AlarmSwitchEvent;
import events.UpgradeStartEvent;
import events.UpgradeResultEvent;
import app.handler.HandlerThreadHelper;
import app.handler.Liveness;
import listener.DevAddListener;
import listener.DevDeleteListener;
import listener.DevOnlineStateListener;
import listener.DevRenameListener;
import listener.InviteListener;
import listener.InviteUpAckListener;
import listener.IotOnlineStateListener;
import logging.Logger2;
import app.settings.SharedPrefs;
import db.access.AccountDaoFactory;
import task.TaskExecutor;
import app.timer.CountTimer;
import app.threads.ThreadHelper;

import java.lang.reflect.Type;
import java.text.CollationKey;
import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * isActive returns `running`, which init2 sets and release clears, so the Liveness view of this
 * monitor follows that lifecycle.
 */
public class DeviceMonitor extends MonitorBase implements Liveness, DeviceManager2 {
    public static final Object INSTANCE_LOCK = new Object();
    /**
     * The live device list. Main-thread event handlers, background refresh tasks and sorts posted
     * to the UI thread all read and edit it. mergeDeviceState replaces the whole reference, so
     * code that keeps an older reference keeps editing a list that is no longer used.
     */
    public List<MdXmDevice> devices;
    /**
     * Entries whose camera id passes the FEATURE_4G_Camera check. refreshFromLocal and
     * getDeviceList rebuild it from scratch; addDevice and queryDeviceBriefs append to it or
     * replace entries in it. getRemoteDevices hands out a new list holding the same elements.
     */
    public List<MdXmDevice> devices4g = new ArrayList<>();
    public IXmSystem xmSystem;
    public IDeviceDao deviceDao;
    public Context context;
    /**
     * Guards init2 against registering twice and lets release skip unregistering when nothing was
     * registered.
     */
    public boolean running = false;
    public UpgradeCallback upgradeListener;
    /**
     * UpgradeTimer is started with a 1000 ms period, so 180 ticks raise the over-time flag about
     * three minutes after an upgrade starts.
     */
    public int upgradeTimeoutSeconds = 180;
    /**
     * Maps camera id to the UpgradeTimer started when that device began upgrading. The upgrade
     * result callbacks stop the timer and remove its entry.
     */
    public HashMap<Integer, CountTimer> alarmTimers = new HashMap<>();
    /**
     * Posts the delayed online and alarm retries. release sets it to null, and queryOnline checks
     * for null before it posts a retry.
     */
    public HandlerThreadHelper<DeviceMonitor> handler;
    public IXmSysEventDistributor sysEventDistributor;
    public int requestCodeBase = 19001;
    public int pendingUpdateCount = 0;
    /**
     * registerCacheListener adds this listener to each device's AlarmSwitch cache state, and
     * unregisterCacheListener removes it. When it is called, it asks for a forced alarm state
     * query (isActive true) without resetting the cache.
     */
    public OnCacheStateChangedListener cacheStateListener = new OnCacheStateChangedListener() {
        @Override
        public void onCacheStateChanged(int cacheState) {
            bindDeviceSetting(cacheState, null, false, true);
        }
    };
    /**
     * init2 registers this one object with the event distributor for online, delete, rename and
     * add events, and with the DAO for database changes. release removes the same registrations.
     */
    public DeviceEventListener devEventListener = new DeviceEventListener();
    public OnXmMgrConnectStateChangeListener mgrConnectListener = new MgrConnectListener();
    public OnXm4gMgrConnectStateChangeListener mgr4gListener = new Mgr4gConnectListener();
    public UpgradeEventSubscriber upgradeEventSubscriber = new UpgradeEventSubscriber();
    public InviteMsgListener inviteListener = new InviteMsgListener();


    /**
     * Besides forwarding events, it tracks the device that addDevice most recently added: its id,
     * the time it was added and an `updating` flag. handleDevOnlineChange uses these to treat that
     * device's first offline reports as provisional.
     */
    public class DeviceEventListener implements
            DevOnlineStateListener,
            DevRenameListener,
            DevDeleteListener,
            DevAddListener,
            IDeviceDao.OnDevDbChangeListener,
            IotOnlineStateListener {

        /**
         * Set by addDevice. handleDevOnlineChange clears it when the tracked device first reports
         * online, or when an offline report arrives more than 10 s after the add.
         */
        public boolean updating = false;
        public int lastCameraId = 0;
        public long lastUpdateTime = 0L;

        @Override
        public void onDevAdd(XmDevice xmDev) {
            // Every device event is moved onto the main thread, so that changes to devices happen
            // on one thread, in arrival order.
            ThreadHelper.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    addDevice(xmDev);
                }
            });
        }

        @Override
        public void onIotOnlineStateChanged(int devId, boolean b) {
            ThreadHelper.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    setDeviceOnline(devId, b);
                }
            });
        }

        @Override
        public void onDevRename(XmRenameDev xmRenameDev) {
            ThreadHelper.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    renameDevice(xmRenameDev);
                }
            });
        }

        @Override
        public void onDevDelete(int devId) {
            ThreadHelper.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleDevDelete(devId);
                }
            });
        }

        @Override
        public void onDevOnlineStateChanged(int cameraId, boolean flagOnline) {
            ThreadHelper.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleDevOnlineChange(cameraId, flagOnline);
                }
            });
        }

        /**
         * Database callbacks run through the top activity's runOnUiThread. That puts them on the
         * UI thread in line with the list edits that the main handler posts.
         */
        @Override
        public void onDbInsert(DbXmDevice dev) {
            ActivityStack.getInstance().getTopActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    applyDbInsert(dev);
                }
            });
        }

        @Override
        public void onDbDelete(DbXmDevice dev) {

        }

        @Override
        public void onDbUpdate(DbXmDevice dev) {
            ActivityStack.getInstance().getTopActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    applyDbUpdate(dev);
                }
            });
        }

        /**
         * Records the id and time first, so the online reports that follow for this device get the
         * provisional handling. A known id is rebuilt through toMdDevice, which takes version,
         * thumbnail, use frequency and screen flag from its database row. An unknown id is
         * appended with default values and, for a 4G camera, also added to devices4g. It then
         * publishes event code 0, starts online polling and registers the alarm cache listener.
         */
        public final void addDevice(XmDevice xmDevice) {
            updating = true;
            lastUpdateTime = System.currentTimeMillis();
            lastCameraId = xmDevice.getmCameraId();
            if (findDeviceById(xmDevice.getmCameraId()) != null) {
                //本地已有该设备则覆盖
                for (int i = 0; i < devices.size(); i++) {
                    if (devices.get(i).getDevInfo().getmCameraId() == xmDevice.getmCameraId()) {
                        devices.set(i, toMdDevice(context, xmDevice));
                        break;
                    } else if (i == devices.size() - 1) {
                        //最后一个元素都对比完了还没找到该设备则新增
                        devices.add(new MdXmDevice(xmDevice, false, "", "", 0, false));
                        break;
                    }
                }
            } else {
                //没有就直接新增
                devices.add(new MdXmDevice(xmDevice, false, "", "", 0, false));
                if (XmSysManager.getInstance().xmCheckFeature(XmFeatureAction.FEATURE_4G_Camera, xmDevice.getmCameraId())) {
                    devices4g.add(new MdXmDevice(xmDevice, false, "", "", 0, false));
                }
            }
            // Event code 0 carries the new camera id. notifyEventNow differs from notifyEvent only
            // in skipping the trace log.
            Response2 response = new Response2(0, xmDevice.getmCameraId());
            notifyEventNow(response);
            // A fresh DeviceQuery starts its retry count at 0, so the new device gets the full set
            // of online retries.
            queryOnline(new DeviceQuery(xmDevice));
            registerCacheListener(xmDevice.getmCameraId());
        }

        /**
         * Copies thumbnail path, use frequency and screen flag from the row onto the live entry.
         * Observers then get a deep copy, so a change they make does not reach the list. Rows for
         * ids not in the list are ignored.
         */
        public final void applyDbInsert(DbXmDevice db) {
            updateDeviceFromDb(db);
            MdXmDevice mdXmDevice = findDeviceById(db.getCameraId());
            if(mdXmDevice!=null){
                notifyDeviceObservers(SerializeUtils.deepCopy(mdXmDevice));
            }
        }

        /**
         * Same steps as applyDbInsert, for a changed row.
         */
        public final void applyDbUpdate(DbXmDevice db) {
            updateDeviceFromDb(db);
            MdXmDevice mdXmDevice = findDeviceById(db.getCameraId());
            if(mdXmDevice!=null){
                notifyDeviceObservers(SerializeUtils.deepCopy(mdXmDevice));
            }
        }

        /**
         * Removes the device from the list, drops its alarm cache listener, deletes it from the
         * per-account JSON cache and schedules the background modify-time check. It then publishes
         * event code 8 with the id under "deviceId", so observers can tell which device went away.
         */
        public final void handleDevDelete(int devId) {
            MdXmDevice device = findDeviceById(devId);
            if (device != null) {
                devices.remove(device);
            }
            if (devices4g != null) {
                devices4g.remove(device);
            }
            unregisterCacheListener(devId);
            removeDeviceFromCache(context, devId);
            checkAndSaveLastModifyTime();
            setChanged();
            Response2 event = new Response2(8);
            Bundle b = new Bundle();
            b.putInt("deviceId", devId);
            event.setExtras(b);
            notifyEvent(event);
        }

        /**
         * Applies an online report for one camera, sorts the list again, and publishes event code
         * 6 followed by the device itself. Reports for ids not in the list are logged and dropped.
         */
        public final void handleDevOnlineChange(int cameraId, boolean flagOnline) {
            Logger2.print("DeviceMonitor:handleDevOnlineChange cameraId: "+cameraId+", online: "+flagOnline);
            if (comparator == null) {
                comparator = new DeviceComparator();
            }
            MdXmDevice mdXmDevice = findDeviceById(cameraId);
            if (mdXmDevice == null) {
                Logger2.print("DeviceMonitor:handleDevOnlineChange cameraId: "+cameraId+" not found.");
                return;
            }

            // A report that matches the current state is dropped unless the device list screen is
            // refreshing, or the report is for the device that addDevice is still tracking.
            // Example: device online, report online, no refresh, not tracked → return.
            if (flagOnline == mdXmDevice.isOnline() && !FragmentDeviceListV3.isRefreshing && (!updating || cameraId != lastCameraId)) {
                return;
            }
            onlineStates.put(mdXmDevice.getDevInfo().getmCameraId(), false);
            // For the tracked device, an offline report within 10 s of addDevice does not change
            // state; instead online is queried again after 1 s. Past 10 s the tracking is cleared
            // and that report is dropped. The first online report also clears tracking and is then
            // applied. Example: added at t=0, offline at 4 s → query again at 5 s; offline at 12 s
            // → tracking reset and return.
            if (updating && cameraId == lastCameraId) {
                if (!flagOnline) {
                    long timeGap = System.currentTimeMillis() - lastUpdateTime;
                    if (timeGap > 10 * 1000) {
                        lastUpdateTime = 0;
                        updating = false;
                        lastCameraId = 0;
                        return;
                    }
                    //延迟再查询一次在线状态
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            queryOnline(new DeviceQuery(mdXmDevice.getDevInfo()));
                        }
                    }, 1000L);
                    return;
                }
                lastUpdateTime = 0;
                updating = false;
                lastCameraId = 0;
            }

            //TF卡格式化后两分钟内保持离线
            if (System.currentTimeMillis() - mdXmDevice.getmLastTfCardFormatTime() <= 120000L) {
                flagOnline = false;
            }
            mdXmDevice.setOnline(flagOnline);
            // Coming online refreshes alarm state with showProgress true, which resets the
            // AlarmSwitch cache, and isActive false. The query therefore runs only if the last
            // successful one is at least 60 s old.
            if (flagOnline) {
                bindDeviceSetting(cameraId, null, true, false);
            }
            for (int i = 0; i < devices.size(); i++) {
                Boolean deviceOnlineState = onlineStates.get(devices.get(i).getDevInfo().getmCameraId());
                if (deviceOnlineState != null && deviceOnlineState) {
                    break;
                }
            }
            // DeviceComparator puts online devices first and orders each group by name, so a
            // change in online state can move the device within the list.
            Collections.sort(devices, comparator);
            Response2 response = new Response2(6, mdXmDevice.getDevInfo().getmCameraId());
            notifyEvent(response);
            notifyDeviceObservers(mdXmDevice);
            Logger2.print("login workflow step8: handleDevOnlineChange end");
        }

        /**
         * Path for IoT online events. It sets the state directly, without the provisional
         * tracking, the format window or the Response2 event that handleDevOnlineChange uses; it
         * only sorts and notifies with the device.
         */
        public final void setDeviceOnline(int devId, boolean online){
            MdXmDevice mdXmDevice = findDeviceById(devId);
            if (mdXmDevice == null) {
                return;
            }
            if (comparator == null) {
                comparator = new DeviceComparator();
            }
            mdXmDevice.setOnline(online);
            Collections.sort(devices, comparator);
            notifyDeviceObservers(mdXmDevice);
        }

        /**
         * Changes the name in place on the device's XmDevice and publishes event code 9 with
         * "deviceId". The list is not sorted here, so name order holds again only after the next
         * sort.
         */
        public final void renameDevice(XmRenameDev xmRenameDev) {
            MdXmDevice mdDev = findDeviceById(xmRenameDev.getCameraId());
            if (mdDev != null) {
                mdDev.getDevInfo().setmName(xmRenameDev.getNewName());
                mdDev = findDeviceById(xmRenameDev.getCameraId());
                if (mdDev != null) {
                    Response2 response = new Response2(9);
                    Bundle b = new Bundle();
                    b.putInt("deviceId", xmRenameDev.getCameraId());
                    response.setExtras(b);
                    notifyEvent(response);
                }
            }
        }
    }

    /**
     * When the manager connects, online state is polled for every device. When it disconnects,
     * every device is marked offline, a sort is posted to the UI thread if an activity is on top,
     * and event code 3 is published. Because the sort is posted, observers can get the event
     * before the order changes.
     */
    public class MgrConnectListener implements OnXmMgrConnectStateChangeListener {
        @Override
        public void onChange(boolean connected) {
            if (connected) {
                Logger2.print("xmDeviceMonitor OnMgrStateLis connected, queryCurDevsOnline");
                queryOnlineDevices();
            } else {
                Logger2.print("OnMgrStateLis connectState offline in XmDeviceMonitor , set device offline.");
                for (MdXmDevice device : devices) {
                    device.setOnline(false);
                }
                if (comparator == null) {
                    comparator = new DeviceComparator();
                }
                Activity topActivity = ActivityStack.getInstance().getTopActivity();
                if (topActivity != null) {
                    topActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Collections.sort(devices, comparator);
                        }
                    });
                }
                Response2 response = new Response2(3);
                notifyEvent(response);
            }
        }
    }

    /**
     * Same steps as MgrConnectListener, for the 4G manager connection. Exceptions while marking
     * devices offline are caught and printed, and the top activity is used without a null check.
     */
    public class Mgr4gConnectListener implements OnXm4gMgrConnectStateChangeListener {
        @Override
        public void onChange(boolean connected) {
            if (connected) {
                queryOnlineDevices();
            } else {
                try {
                    for (MdXmDevice device : devices) {
                        device.setOnline(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (comparator == null) {
                    comparator = new DeviceComparator();
                }
                ActivityStack.getInstance().getTopActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Collections.sort(devices, comparator);
                    }
                });
                Response2 response = new Response2(3);
                notifyEvent(response);
            }
        }
    }

    /**
     * Online devices sort before offline ones; inside each group, names are ordered by an
     * English-locale collator. Example: online "Cam2", offline "Alpha", online "cam1" sort as
     * "cam1", "Cam2", "Alpha". Objects other than MdXmDevice fail the cast.
     */
    public static class DeviceComparator implements Comparator {
        public RuleBasedCollator collator = null;

        public DeviceComparator() {
            collator = (RuleBasedCollator) Collator.getInstance(Locale.ENGLISH);
        }

        @Override
        public int compare(Object obj1, Object obj2) {
            MdXmDevice per1 = (MdXmDevice) obj1;
            MdXmDevice per2 = (MdXmDevice) obj2;
            CollationKey key1 = collator.getCollationKey(per1.getDevInfo().getmName());
            CollationKey key2 = collator.getCollationKey(per2.getDevInfo().getmName());
            if ((!per1.isOnline()) && per2.isOnline()) {
                return 1;
            } else if (per1.isOnline() && !per2.isOnline()) {
                return -1;
            } else if (per1.isOnline() && per2.isOnline()) {
                return collator.compare(key1.getSourceString(), key2.getSourceString());
            } else if (!per1.isOnline() && !per2.isOnline()) {
                return collator.compare(key1.getSourceString(), key2.getSourceString());
            }
            return 0;
        }
    }

    /**
     * Created on first use by whichever handler sorts first; every sort uses this same instance.
     */
    public DeviceComparator comparator;

    /**
     * Works on a deep copy of the given list, so edits here do not touch the caller's objects.
     * Only the application context is kept, so no activity is held. init2 then registers the
     * listeners and timer, and the alarm cache listeners are registered in the background.
     */
    public DeviceMonitor(List<MdXmDevice> list, Context context) {
        this.devices = SerializeUtils.deepCopyList(list);
        this.context = context.getApplicationContext();
        Logger2.info("DevMonitor", "XmDeviceMonitor construct " + this.context);
        this.briefInfos = new ArrayList<>();
        init2();
        registerCacheListeners();
    }

    /**
     * Notifies with no argument, which means the whole list changed. Handlers that change a single
     * device use notifyDeviceObservers or notifyEvent with that device instead. Synchronized, so
     * each setChanged is paired with its own notifyObservers across threads.
     */
    public synchronized void notifyDevicesChanged() {
        long t = System.currentTimeMillis();
        Logger2.trace("AAAAAEEEEEE", "====mynotifyObservers====1 " + Logger2.stackInfo());
        setChanged();
        notifyObservers();
    }

    /**
     * Passes the changed device itself. Some callers pass the live entry and others a deep copy.
     */
    public final synchronized void notifyDeviceObservers(MdXmDevice mdXmDevice) {
        Logger2.trace("AAAAAEEEEEE", "====mynotifyObservers====2 " + Logger2.stackInfo());
        setChanged();
        notifyObservers(mdXmDevice);
    }

    /**
     * Every Response2 event goes through here. Observers tell the events apart by the code in the
     * constructor: 0 add, 3 disconnect, 4 refresh done with retries left, 5 alarm switch, 6
     * online, 8 delete, 9 rename.
     */
    public final synchronized void notifyEvent(Response2 response) {
        Logger2.trace("AAAAAEEEEEE", "====mynotifyObservers====3 " + Logger2.stackInfo());
        setChanged();
        notifyObservers(response);
    }

    /**
     * Same as notifyEvent.
     */
    public final void publishEvent(Response2 response) {
        notifyEvent(response);
    }

    public final synchronized void notifyEventNow(Response2 response) {
        setChanged();
        notifyObservers(response);
    }

    /**
     * Sends the code as a boxed Integer rather than a Response2. notifyDelayedUpdate uses it for
     * 10000.
     */
    public final synchronized void notifyEventCode(int code) {
        Logger2.trace("AAAAAEEEEEE", "====mynotifyObservers====3 " + Logger2.stackInfo());
        setChanged();
        notifyObservers(Integer.valueOf(code));
    }

    /**
     * Ends up in notifyEvent, which calls setChanged again, so observers are notified once.
     */
    public void postEvent(Response2 response) {
        setChanged();
        notifyEvent(response);
    }

    /**
     * Writes the list as JSON under a fixed prefix plus the current username, so each account has
     * its own cache. Nothing is written when no account is signed in.
     */
    public static void saveDeviceList(Context context, List<XmDevice> list) {
        String json = new Gson().toJson(list);
        if (XmSysManager.getInstance() != null) {
            if (XmSysManager.getInstance().xmGetCurAccount() != null) {
                SharedPrefs.setString(context, "ABS_LAST_MODIFY_DEVICE_LIST" + XmSysManager.getInstance().xmGetCurAccount().getmUsername(), json);
            }
        }
    }

    @Override
    public void refreshDevices() {
    }

    @Override
    public List<MdXmDevice> getDevices() {
        return devices;
    }

    /**
     * Returns a new list, so callers can add or remove without touching devices4g; the elements
     * are shared with it.
     */
    @Override
    public List<MdXmDevice> getRemoteDevices() {
        List<MdXmDevice> mdXmDevices = new ArrayList<>();
        if (devices4g == null || devices4g.isEmpty()) {
            return mdXmDevices;
        }
        mdXmDevices.addAll(devices4g);
        return mdXmDevices;
    }

    /**
     * Removes every devices4g entry with this id. The main list keeps the device.
     */
    @Override
    public void onCameraReset(int deviceId) {
        Iterator<MdXmDevice> iterator = devices4g.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getDevInfo().getmCameraId() == deviceId) {
                iterator.remove();
            }
        }
    }

    /**
     * Sets the 4G traffic query time on the first entry with this id; unknown ids are ignored.
     */
    @Override
    public void updateLastQueryTime(int deviceId, long time) {
        for (MdXmDevice device : devices) {
            if (device.getDevInfo().getmCameraId() == deviceId) {
                device.setLastQuery4GTrafficTime(time);
                break;
            }
        }
    }

    /**
     * Passes the server list, or the error, straight to the listener. It changes neither `devices`
     * nor the cache. The account's username goes through AppTypeUtil before the request.
     */
    @Override
    public void fetchDevices(OnXmListener<List<XmDevice>> listener) {
        xmSystem.checkAndSignInMgrForRefreshDevice();
        String platformUsername = AppTypeUtil.toPlatformUsername(xmSystem.xmGetCurAccount().getmUsername());
        xmSystem.xmGetDeviceListFromServer(platformUsername, new OnXmListener<List<XmDevice>>() {
            @Override
            public void onSuc(List<XmDevice> list) {
                if (listener != null) {
                    listener.onSuc(list);
                }
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                Gson gson = new Gson();
                String json = gson.toJson(xmErrInfo);
                if (listener != null) {
                    listener.onErr(xmErrInfo);
                }
            }
        });
    }

    /**
     * Same cleanup as handleDevDelete, without touching devices4g and without publishing an event.
     */
    public void removeDevice(int deviceId) {
        MdXmDevice device = findDeviceById(deviceId);
        if (device != null) {
            devices.remove(device);
        }
        unregisterCacheListener(deviceId);
        removeDeviceFromCache(context, deviceId);
        checkAndSaveLastModifyTime();
    }

    /**
     * 删除本地缓存列表中的设备
     */
    public static void removeDeviceFromCache(Context context, int deviceId) {
        List<XmDevice> lXmDeviceList = loadDeviceList(context);
        if (lXmDeviceList == null) {
            return;
        }

        Gson gson = new Gson();
        String json = gson.toJson(lXmDeviceList);

        for (int i = 0; i < lXmDeviceList.size(); i++) {
            if (lXmDeviceList.get(i).getmCameraId() == deviceId) {
                lXmDeviceList.remove(i);
                break;
            }
        }

        json = gson.toJson(lXmDeviceList);
        saveDeviceList(context, lXmDeviceList);
    }

    /**
     * 从本地缓存加载设备列表
     */
    public static List<XmDevice> loadDeviceList(Context context) {
        long loadTime0 = System.currentTimeMillis();
        XmAccount xmAccount = XmSysManager.getInstance().xmGetCurAccount();
        if (xmAccount == null) {
            return null;
        }
        String json = SharedPrefs.getString2(context, "ABS_LAST_MODIFY_DEVICE_LIST" + xmAccount.getmUsername());
        if (StringUtils.isNotEmpty(json)) {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic type List<XmDevice>, so Gson
            // builds XmDevice elements rather than plain maps.
            Type type = new TypeToken<List<XmDevice>>() {
            }.getType();
            List<XmDevice> lXmDeviceList = gson.fromJson(json, type);
            return lXmDeviceList;
        }
        return null;
    }

    /**
     * 转换为MdXmDevice对象集合
     */
    public static List<MdXmDevice> buildDeviceList(Context context, List<XmDevice> lXmDeviceList) {
        long loadTime0 = System.currentTimeMillis();
        List<MdXmDevice> dataList = new ArrayList<>();
        IDeviceDao deviceDao = AccountDaoFactory.getDeviceDao(context);
        XmAccount xmAccount = XmSysManager.getInstance().xmGetCurAccount();
        for (XmDevice device : lXmDeviceList) {
            for (int i = 0, count = dataList.size(); i < count; i++) {
                dataList.get(i).getDevInfo().getmCameraId();
                device.getmCameraId();
            }
            DbXmDevice devDao = deviceDao.queryByKey(xmAccount.getmUserId(), device.getmCameraId());
            // A missing row is created with an empty version and screen flag true. It is saved
            // unless the account is a demo account, so demo accounts get defaults every time.
            if (devDao == null) {
                //如果没有设备的缓存，在数据库里面插入一条记录
                devDao = new DbXmDevice(xmAccount.getmUserId(), device.getmCameraId(), "", 0);
                devDao.setScreenBand(true);
                if (!xmAccount.isDemo()) {
                    deviceDao.insertOrUpdate(devDao);
                }
            }
            dataList.add(new MdXmDevice(device, false, devDao.getDeviceVersion(), devDao.getTinyImgFilePath(), (int) devDao.getUseFreq(), devDao.isScreenBand()));
        }
        return dataList;
    }

    /**
     * 转换为MdXmDevice对象
     */
    public static MdXmDevice toMdDevice(Context context, XmDevice xmDevice) {
        IDeviceDao deviceDao = AccountDaoFactory.getDeviceDao(context);
        XmAccount xmAccount = XmSysManager.getInstance().xmGetCurAccount();
        if (xmAccount == null) {
            return null;
        }
        DbXmDevice devDao = deviceDao.queryByKey(xmAccount.getmUserId(), xmDevice.getmCameraId());
        if (devDao == null) {
            //如果没有设备的缓存，在数据库里面插入一条记录
            devDao = new DbXmDevice(xmAccount.getmUserId(), xmDevice.getmCameraId(), "", 0);
            devDao.setScreenBand(true);
            if (!xmAccount.isDemo()) {
                deviceDao.insertOrUpdate(devDao);
            }
        }
        MdXmDevice device = new MdXmDevice(xmDevice, false, devDao.getDeviceVersion(), devDao.getTinyImgFilePath(), (int) devDao.getUseFreq(), devDao.isScreenBand());
        return device;
    }

    /**
     * Returns a deep copy of the match, so callers cannot change the live entry. Use
     * findDeviceById to edit the list.
     */
    @Override
    public MdXmDevice getDeviceByCameraId(int devId) {
        if (devices == null) {
            return null;
        }
        MdXmDevice device = findDeviceById(devId);
        return SerializeUtils.deepCopy(device);
    }

    @Override
    public MdXmDevice getDeviceByUuid(String uuid) {
        if (devices == null) {
            return null;
        }
        MdXmDevice device = findDeviceByUuid(uuid);
        return SerializeUtils.deepCopy(device);
    }

    /**
     * Stores the format time, which handleDevOnlineChange uses to keep the device offline for 120
     * s. The device is marked offline now, a sort is posted to the UI thread and observers are
     * told the list changed.
     */
    @Override
    public void onTfCardFormatted(int deviceId, long timeStamp) {
        MdXmDevice device = findDeviceById(deviceId);
        if (device != null) {
            device.setmLastTfCardFormatTime(timeStamp);
            device.setOnline(false);
        }
        if (comparator == null) {
            comparator = new DeviceComparator();
        }
        ActivityStack.getInstance().getTopActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Collections.sort(devices, comparator);

            }
        });
        notifyDevicesChanged();
    }

    /**
     * Sets the no-upgrade-reminder flag on the device and tells observers the list changed;
     * unknown ids are ignored.
     */
    @Override
    public void onDeviceReconnect(int deviceId) {
        MdXmDevice device = findDeviceById(deviceId);
        if (device == null) {
            return;
        }
        device.setUnUpgradeRemind(true);
        notifyDevicesChanged();
    }

    /**
     * Notifies inside the loop, so a list of n devices gives observers n notifications.
     */
    @Override
    public void markAllOffline() {
        if (devices != null) {
            for (int i = 0; i < devices.size(); i++) {
                devices.get(i).setOnline(false);
                notifyDevicesChanged();
            }
        }
    }

    /**
     * Passing -1 refreshes from the server without storing a modify time, because refreshBriefInfo
     * stores it only when it is ≥ 0.
     */
    @Override
    public void refresh() {
        refreshBriefInfo(-1);
    }

    /**
     * After a brief query round that had errors, holds only the entries whose fetch failed.
     * onLanSearchStarted retries exactly these entries.
     */
    public List<XmDeviceBriefInfo> briefInfos;

    /**
     * Retries the entries that failed in the last round. Online state is then polled and observers
     * notified when the round succeeds, or when an error comes back. A round that still has
     * failures puts them back into briefInfos.
     */
    @Override
    public void onLanSearchStarted() {
        unregisterAllCacheListeners();
        xmSystem.checkAndSignInMgrForRefreshDevice();
        AppTypeUtil.toPlatformUsername(xmSystem.xmGetCurAccount().getmUsername());
        queryDeviceBriefs(briefInfos, new OnXmListener<Boolean>() {

            @Override
            public void onSuc(Boolean result) {
                if (result) {
                    refreshDevicesAndNotify();
                }
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                refreshDevicesAndNotify();
            }
        });
    }

    /**
     * Runs checkAndRefresh on the task executor, because it signs in and reads preferences and
     * rights.
     */
    @Override
    public void onRefreshRequested() {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                checkAndRefresh();
            }
        });
    }

    /**
     * Chooses between a server refresh and the local cache. No rights info → local cache.
     * has_ipc_dev 0 → server refresh. Server modify time newer than the stored one → server
     * refresh, storing that time on success. Otherwise a non-empty list is kept as it is, and an
     * empty one is loaded from the cache. Example: stored 500, server 520 → refreshBriefInfo(520);
     * both 520 with three devices listed → nothing happens.
     */
    public void checkAndRefresh() {
        xmSystem.checkAndSignInMgrForRefreshDevice();
        XmUserRightABS xmUserRightABS = xmSystem.XmGetUserRightABS();
        if (xmUserRightABS == null) {
            refreshFromLocal();
            return;
        }
        if (xmUserRightABS.getHas_ipc_dev() == 0) {
            refreshBriefInfo(xmUserRightABS.getLast_modify_time());
            return;
        }
        int local = SharedPrefs.getInt2(context, "ABS_LAST_MODIFY_TIME" + xmSystem.xmGetCurAccount().getmUsername());
        if (xmUserRightABS.getLast_modify_time() > local) {
            refreshBriefInfo(xmUserRightABS.getLast_modify_time());
            return;
        }
        if (devices.size() > 0) {
            return;
        }
        refreshFromLocal();
    }

    /**
     * Fetches brief info for all devices, prunes devices that are gone on the UI thread, then
     * fetches each full device through queryDeviceBriefs. Only when every item succeeds is
     * modifyTime stored (if ≥ 0) and online polling started, which also registers the cache
     * listeners again. Alarm cache listeners are removed first. On the brief query's error path
     * they are registered again directly.
     */
    public void refreshBriefInfo(int modifyTime) {
        Logger2.info("mDevStateObserver", "unfocusAlarmStateChange: 2");
        unregisterAllCacheListeners();
        xmSystem.checkAndSignInMgrForRefreshDevice();
        String platformUsername = AppTypeUtil.toPlatformUsername(xmSystem.xmGetCurAccount().getmUsername());
        xmSystem.xmRefreshDeviceListBrief(platformUsername, new OnXmListener<List<XmDeviceBriefInfo>>() {
            @Override
            public void onSuc(List<XmDeviceBriefInfo> briefInfos) {
                ActivityStack.getInstance().getTopActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger2.info("checkCache", "checkCache: 1");
                        //移除不存在的
                        removeMissingDevices(briefInfos);
                    }
                });

                Logger2.info("refresh", "refresh: 1");
                queryDeviceBriefs(briefInfos, new OnXmListener<Boolean>() {
                    @Override
                    public void onSuc(Boolean result) {
                        if (result) {
                            if (modifyTime >= 0) {
                                SharedPrefs.setInt(context, "ABS_LAST_MODIFY_TIME" + xmSystem.xmGetCurAccount().getmUsername(), modifyTime);
                            }
                            refreshDevicesAndNotify();
                        }
                    }

                    @Override
                    public void onErr(XmErrInfo xmErrInfo) {
                        if (devices != null) {
                            registerCacheListeners();
                        }
                    }
                });
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                Gson gson = new Gson();
                String json = gson.toJson(xmErrInfo);
                // Error codes 1200 and 1202 send code 10000 through notifyDelayedUpdate. Any other
                // error still polls online state for the current list, so observers get fresh
                // status even though the list itself was not refreshed.
                if (xmErrInfo.errCode == 1200 || xmErrInfo.errCode == 1202) {
                    notifyDelayedUpdate();
                } else {
                    if (devices != null) {
                        refreshDevicesAndNotify();
                    }
                }
            }
        });
    }

    /**
     * Rebuilds the list from the JSON cache and carries runtime state over from the current
     * entries with the same id. It then rebuilds devices4g, polls online state and notifies once
     * all queries are sent. Without a cache, devices4g is still cleared but the list is left as it
     * is.
     */
    public final void refreshFromLocal() {
        Logger2.info("serverCode", "refreshFromLocal: ");
        List<XmDevice> lXmDevice = loadDeviceList(context);
        devices4g.clear();
        if (lXmDevice != null) {
            List<MdXmDevice> mList = buildDeviceList(context, lXmDevice);
            mergeDeviceState(mList);
            for (MdXmDevice mdXmDevice : mList) {
                if (XmSysManager.getInstance().xmCheckFeature(XmFeatureAction.FEATURE_4G_Camera, mdXmDevice.getDevInfo().getmCameraId())) {
                    devices4g.add(mdXmDevice);
                }
            }

            queryOnlineDevicesAsync(new OnXmListener<Boolean>() {
                @Override
                public void onSuc(Boolean obj) {
                    notifyDevicesChanged();
                }

                @Override
                public void onErr(XmErrInfo err) {
                }
            });

        }
    }

    /**
     * Drops every list entry and every cached entry whose id is not in briefList; an empty
     * briefList clears both. The index steps back after each removal so the next item is not
     * skipped. Example: ids [1,2,3], brief [1,3] → 2 removed at i=1, i becomes 0, then the loop
     * checks 3 at i=1. Without a cache, only the list is pruned.
     */
    public final void removeMissingDevices(List<XmDeviceBriefInfo> briefList) {
        for (int i = 0; i < devices.size(); i++) {
            if (!containsDevice(briefList, devices.get(i).getDevInfo().getmCameraId())) {
                devices.remove(i);
                i--;
            }
        }
        List<XmDevice> cachedList = loadDeviceList(context);
        if (cachedList == null) {
            return;
        }
        for (int i = 0; i < cachedList.size(); i++) {
            if (!containsDevice(briefList, cachedList.get(i).getmCameraId())) {
                cachedList.remove(i);
                i--;
            }
        }
        saveDeviceList(context, cachedList);
    }

    /**
     * For each new entry, copies the runtime fields from the current entry with the same id:
     * upgrade flags, alarm state, version, image path, online, use frequency and format time.
     * Image path, version and use frequency from the old entry override the values just read from
     * the database. New ids keep their defaults. `devices` then points to the new list.
     */
    public final void mergeDeviceState(List<MdXmDevice> list) {
        long t = System.currentTimeMillis();
        if (devices != null) {
            for (int i = 0; i < list.size(); i++) {
                MdXmDevice dev = list.get(i);
                for (int j = 0; j < devices.size(); j++) {
                    MdXmDevice original = devices.get(j);
                    if (dev.getDevInfo().getmCameraId() == original.getDevInfo().getmCameraId()) {
                        dev.setUpgrading(original.isUpgrading());
                        dev.setScreenBand(original.isScreenBand());
                        dev.setmAlarmState(original.getmAlarmState());
                        dev.setUpgradeTimeOverThree(original.isUpgradeTimeOverThree());
                        dev.setUnUpgradeRemind(original.isUnUpgradeRemind());
                        dev.setmHaveVersion(original.getmHaveVersion());
                        dev.setmImgPath(original.getmImgPath());
                        dev.setmVersion(original.getmVersion());
                        dev.setOnline(original.isOnline());
                        dev.setmUseFreq(original.getmUseFreq());
                        dev.setmLastTfCardFormatTime(original.getmLastTfCardFormatTime());
                    }
                }
            }
        }
        devices = list;
    }

    /**
     * Linear search by camera id. Called once per device during pruning, so pruning costs list
     * size times brief size.
     */
    public final boolean containsDevice(List<XmDeviceBriefInfo> briefInfos, int deviceId) {
        for (XmDeviceBriefInfo briefInfo : briefInfos) {
            if (briefInfo.getmCameraId() == deviceId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies the three database-backed display fields onto the live entry; ids not in the list are
     * ignored.
     */
    public final void updateDeviceFromDb(DbXmDevice dbXmDevice) {
        MdXmDevice mdXmDevice = findDeviceById(dbXmDevice.getCameraId());
        if (mdXmDevice != null) {
            mdXmDevice.setmImgPath(dbXmDevice.getTinyImgFilePath());
            mdXmDevice.setmUseFreq((int) dbXmDevice.getUseFreq());
            mdXmDevice.setScreenBand(dbXmDevice.isScreenBand());
        }
    }

    /**
     * A failed or finished upgrade clears both upgrade flags, notifies, posts an
     * UpgradeResultEvent, and stops and removes the device's timer. Devices not in the list are
     * skipped entirely, timer included.
     */
    public class UpgradeCallback implements InviteUpAckListener {

        @Override
        public void onUpgradeProgress(int i, int i1) {

        }

        @Override
        public void onUpgradeFail(int devId, int errCode) {
            MdXmDevice mdXmDevice = findDeviceById(devId);
            if (mdXmDevice != null) {
                mdXmDevice.setUpgrading(false);
                mdXmDevice.setUpgradeTimeOverThree(false);
                notifyDevicesChanged();
                UpgradeResultEvent event = new UpgradeResultEvent();
                event.setSuccess(false);
                EventBus.getInstance().post(event);
                ToastHelper.showShortResource(context.getApplicationContext(), R.string.upgrade_failure);
                if (alarmTimers.get(devId) != null) {
                    CountTimer timer = alarmTimers.get(devId);
                    timer.stop();
                    alarmTimers.remove(devId);
                }
            }
        }

        @Override
        public void onUpgradeFinished(int devId) {
            MdXmDevice mdXmDevice = findDeviceById(devId);
            if (mdXmDevice != null) {
                // Clearing the available version means the device no longer offers the version it
                // just installed.
                mdXmDevice.setmHaveVersion(null);
                mdXmDevice.setUpgrading(false);
                mdXmDevice.setUpgradeTimeOverThree(false);
                notifyDevicesChanged();
                UpgradeResultEvent event = new UpgradeResultEvent();
                event.setSuccess(true);
                EventBus.getInstance().post(event);
                //升级成功后将cache清空
                if (xmSystem != null) {
                    IXmInfoManager manager = xmSystem.xmGetInfoManager(devId);
                    if (manager != null) {
                        manager.xmResetCacheStates();
                    }
                }
                if (alarmTimers.get(devId) != null) {
                    CountTimer timer = alarmTimers.get(devId);
                    timer.stop();
                    alarmTimers.remove(devId);
                }
            }
        }

    }

    /**
     * Handles only start events whose action equals the start-upgrading string. The device's
     * upgrading flag is set from the event. A new UpgradeTimer with a 1000 ms period then replaces
     * any earlier map entry for that id. The timer is started even when the device is not in the
     * list.
     */
    public class UpgradeEventSubscriber {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(UpgradeStartEvent event) {
            if (event.getAction().equals("com.pelrelio.camera.start.upgrading")) {
                int camdeviceId = event.getCameraId();
                boolean upgrade = event.isUpgrading();
                MdXmDevice mdXmDevice = findDeviceById(camdeviceId);
                if (mdXmDevice != null) {
                    mdXmDevice.setUpgrading(upgrade);
                    notifyDevicesChanged();
                }
                if (alarmTimers.get(camdeviceId) != null) {
                    alarmTimers.remove(camdeviceId);
                }
                UpgradeTimer timer = new UpgradeTimer();
                timer.setDeviceId(camdeviceId);
                alarmTimers.put(camdeviceId, timer);
                timer.start(1000L, true);
            }
        }
    }

    /**
     * Records the software version offered in an invite on the device and notifies. Empty versions
     * and unknown devices are ignored.
     */
    public class InviteMsgListener implements InviteListener {

        @Override
        public void onInvite(XmInvite xmInvite) {
            int devId = xmInvite.getmDeviceId();
            String version = xmInvite.getmSoftwareVersion();
            Logger2.debug("PwLog", "[XmDeviceMonitor]onInvite dev:" + devId + " version:" + version);
            MdXmDevice mdDev = findDeviceById(devId);
            Logger2.info("PwLog", "[XmDeviceMonitor]onInvite mdDev: " + mdDev);
            if (mdDev != null && !TextUtils.isEmpty(version)) {
                mdDev.setmHaveVersion(version);
                notifyDevicesChanged();
            }
        }
    }

    /**
     * Counts ticks in elapsedSeconds. From tick upgradeTimeoutSeconds onward it sets the device's
     * over-time flag on every tick, and hasFinished makes sure it notifies only once. Example:
     * tick 180 sets the flag and notifies; tick 181 sets it again without notifying.
     */
    public class UpgradeTimer extends CountTimer {
        public int devId;
        public int elapsedSeconds;
        public boolean hasFinished;

        public UpgradeTimer() {
            super(true, "MonitorUpgradeTimer");
        }

        @Override
        public void onTick() {
            elapsedSeconds++;
            if (elapsedSeconds >= upgradeTimeoutSeconds) {
                MdXmDevice mdXmDevice = findDeviceById(devId);
                if (mdXmDevice != null) {
                    mdXmDevice.setUpgradeTimeOverThree(true);
                }
                if (!hasFinished) {
                    notifyDevicesChanged();
                    hasFinished = true;
                }
            }
        }

        public void setDeviceId(int devId) {
            this.devId = devId;
        }
    }

    /**
     * Carries queryCount across the delayed queryOnline retries for one device. A new DeviceQuery
     * starts again from 0.
     */
    public class DeviceQuery {
        public int queryCount;
        public XmDevice xmDevice;

        public DeviceQuery(XmDevice xmDevice) {
            this.xmDevice = xmDevice;
        }
    }

    /**
     * On a background task, raises the stored modify time to the server's when the server's is
     * larger; it never lowers it. A later checkAndRefresh then finds no newer server time and does
     * not refetch. No rights info → nothing is stored.
     */
    public final void checkAndSaveLastModifyTime() {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                int local = SharedPrefs.getInt2(context, "ABS_LAST_MODIFY_TIME" + xmSystem.xmGetCurAccount().getmUsername());
                XmUserRightABS xmUserRightABS = XmSysManager.getInstance().XmGetUserRightABS();
                if (xmUserRightABS == null) {
                    return;
                }
                int server = xmUserRightABS.getLast_modify_time();
                if (server > local) {
                    SharedPrefs.setInt(context, "ABS_LAST_MODIFY_TIME" + XmSysManager.getInstance().xmGetCurAccount().getmUsername(), server);
                }
            }
        });
    }

    /**
     * The callback runs as soon as the online queries are sent, so listeners are registered again
     * and observers notified before the answers arrive.
     */
    public final void refreshDevicesAndNotify() {
        queryOnlineDevicesAsync(new OnXmListener<Boolean>() {
            @Override
            public void onSuc(Boolean obj) {
                registerCacheListeners();
                notifyDevicesChanged();
            }

            @Override
            public void onErr(XmErrInfo err) {
            }
        });
    }

    /**
     * Sends the queries without a callback. Returns false only when there is no list.
     */
    public final boolean queryOnlineDevices() {
        return queryOnlineDevicesAsync(null);
    }

    /**
     * On a background task, calls queryOnline once per device; each call may schedule its own
     * retries on `handler`. It posts a sort to the UI thread, then calls callback.onSuc(true) at
     * once. That can happen before any answer arrives or before the sort runs. Returns false only
     * when the list is null.
     */
    public final boolean queryOnlineDevicesAsync(OnXmListener<Boolean> callback) {
        long t0 = System.currentTimeMillis();
        if (devices == null) {
            return false;
        }
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                int size = devices.size();
                DeviceQuery query;
                for (int i = 0; i < devices.size(); i++) {
                    query = new DeviceQuery(devices.get(i).getDevInfo());
                    queryOnline(query);
                }
                if (comparator == null) {
                    comparator = new DeviceComparator();
                }
                ActivityStack.getInstance().getTopActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Collections.sort(devices, comparator);
                        } catch (Exception e) {
                            DebugLogger.log(e.getStackTrace().toString());
                        }
                    }
                });
                if (callback != null) {
                    callback.onSuc(true);
                }
            }
        });
        return true;
    }

    /**
     * Asks the device system whether one camera is online and retries every 2 s on `handler` while
     * it is offline. Returns false without counting when the manager is not connected. Returns
     * true only when this call finds the device online. Example: offline at 0, 2, 4 and 6 s; the
     * fifth call at 8 s reaches queryCount 5 and stops.
     */
    public final boolean queryOnline(DeviceQuery deviceQuery) {
        DebugLogger.log("queryOnline camereId: "+deviceQuery.xmDevice.getmCameraId()+", uuid: "+deviceQuery.xmDevice.getmUuid()+", name: "+deviceQuery.xmDevice.getmName());
        Logger2.debug("MgrConnect", "-----mSystem.isXmMgrConnected()---== " + xmSystem.isXmMgrConnected());
        xmSystem.checkAndSignInMgrForRefreshDevice();
        if (!xmSystem.isXmMgrConnected()) {
            Logger2.debug("PwLog", "----- queryOnline, mMgrConnectState: false ----- ");
            return false;
        }
        deviceQuery.queryCount++;

        if (deviceQuery.queryCount >= 5) {
            onlineStates.put(deviceQuery.xmDevice.getmCameraId(), false);
            return false;
        }
        // onlineStates holds true for an id whose latest query started or found it online. It
        // holds false once the device answered offline, hit the retry limit or failed the 4G check
        // below.
        onlineStates.put(deviceQuery.xmDevice.getmCameraId(), true);

        // For 4G cameras, the locally held IMSI and CGSN are compared with the copy in the cloud
        // store. A mismatch marks onlineStates false, but the online query below still runs and
        // decides the return value.
        if (XmSysManager.getInstance().xmCheckFeature(XmFeatureAction.FEATURE_4G_Camera, deviceQuery.xmDevice.getmCameraId())) {
            Xm4GDeviceParam deviceParam = XmSysManager.getInstance().xmGetInfoManager(deviceQuery.xmDevice.getmCameraId()).XmGet4gDeviceParamsLocal(XmSysManager.getInstance().xmGetCurAccount().getmUserId());
            //与云端存储的4G信息比较
            Xm4GDeviceParam deviceParamStore = CloudStoreUtil.get4GDeviceParam(context, deviceQuery.xmDevice.getmUuid());
            if (deviceParam != null && deviceParamStore != null) {
                if (!Objects.equals(deviceParam.getImsi(), deviceParamStore.getImsi()) || !Objects.equals(deviceParam.getCgsn(), deviceParamStore.getCgsn())) {
                    onlineStates.put(deviceQuery.xmDevice.getmCameraId(), false);
                }
            }
        }
        if (xmSystem.xmGetOnlineState(deviceQuery.xmDevice.getmCameraId())) {
            return true;
        } else {
            onlineStates.put(deviceQuery.xmDevice.getmCameraId(), false);
            Handler threadHandler = handler;
            if (threadHandler == null) {
                return false;
            }
            threadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    queryOnline(deviceQuery);
                }
            }, 2000L);
        }
        return false;
    }

    public HashMap<Integer, Boolean> onlineStates = new HashMap<>();
    /**
     * Set by release. queryAlarmState and bindDeviceCallback return at once once it is set.
     */
    public boolean destroyed = false;

    /**
     * Fetches each brief entry as a full device. Every answer is handled on the UI thread and
     * counted in briefReceivedCount. On success the device is written to the JSON cache and the
     * database, rebuilt, merged into the list and the 4G list, and passed to observers.
     * callback.onErr runs once for each failed item, right away. When the count reaches the number
     * of entries, the callback gets onSuc(true) if nothing failed; otherwise the failed entries go
     * into briefInfos and event code 4 is published.
     */
    public final void queryDeviceBriefs(final List<XmDeviceBriefInfo> briefInfos, OnXmListener<Boolean> callback) {
        int size = briefInfos.size();
        briefReceivedCount = 0;
        final List<XmDeviceBriefInfo> retryBrief = new ArrayList<>();
        xmSystem.xmGetDeviceByTypeSynchronized(briefInfos, new OnXmListener<XmDevice>() {
            @Override
            public void onSuc(XmDevice xmDevice) {
                if (XmSysManager.getInstance().xmGetCurAccount() == null) {
                    Logger2.debug("Error", "XmSystem.getInstance().xmGetCurAccount() is null. Causes maybe when refreshing, user logout.");
                    return;
                }

                ActivityStack.getInstance().getTopActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        saveDeviceToCache(context, xmDevice);
                        insertDeviceIfMissing(context,xmDevice);
                        MdXmDevice mdDev = toMdDevice(context, xmDevice);
                        if(mdDev!=null){
                            // upsertDevice keeps the live entry's online, alarm and upgrade state,
                            // and replaces only identity and database-backed fields.
                            int index = upsertDevice(mdDev);
                            notifyObservers(mdDev);
                            if (XmSysManager.getInstance().xmCheckFeature(XmFeatureAction.FEATURE_4G_Camera, xmDevice.getmCameraId())) {
                                boolean found = false;
                                for (int i = 0; i < devices4g.size(); i++) {
                                    if (devices4g.get(i).getDevInfo() != null
                                            && devices4g.get(i).getDevInfo().getmCameraId() == xmDevice.getmCameraId()) {
                                        //存在则替换数据
                                        devices4g.set(i, mdDev);
                                        found = true;
                                    }
                                }
                                //如果列表里找不到
                                if (!found) {
                                    //新增
                                    devices4g.add(mdDev);
                                }
                            }
                            briefReceivedCount++;
                            // Example: three entries, one of them fails → after the third answer,
                            // briefInfos holds the failed entry and event 4 is published instead
                            // of onSuc.
                            if (briefReceivedCount == briefInfos.size()) {
                                // This success branch ends the device list screen's refreshing
                                // mode once every answer is in.
                                if (FragmentDeviceListV3.isRefreshing) {
                                    FragmentDeviceListV3.isRefreshing = false;
                                }
                                if (retryBrief.size() == 0) {
                                    callback.onSuc(true);
                                    return;
                                }
                                DeviceMonitor.this.briefInfos.clear();
                                DeviceMonitor.this.briefInfos.addAll(retryBrief);
                                notifyRefreshDone();
                            }
                        }
                    }
                });
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                Gson gson = new Gson();
                String json = gson.toJson(xmErrInfo);
                callback.onErr(xmErrInfo);
                ActivityStack.getInstance().getTopActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The same two error codes send code 10000 here as in refreshBriefInfo.
                        if (xmErrInfo.errCode == 1200 || xmErrInfo.errCode == 1202) {
                            notifyDelayedUpdate();
                        }
                        Object o = xmErrInfo.getObject();
                        // Only errors carrying their brief entry can be queued again; any other
                        // error is counted without being queued.
                        if (o instanceof XmDeviceBriefInfo) {
                            retryBrief.add((XmDeviceBriefInfo) o);
                        }
                        briefReceivedCount++;
                        if (briefReceivedCount == briefInfos.size()) {
                            DeviceMonitor.this.briefInfos.clear();
                            DeviceMonitor.this.briefInfos.addAll(retryBrief);

                            notifyRefreshDone();
                        }
                    }
                });
            }
        });
    }

    /**
     * Shared counter for the current brief round. It is reset to 0 each time queryDeviceBriefs
     * starts.
     */
    public int briefReceivedCount = 0;

    /**
     * Event code 4 signals that a round ended with entries left in briefInfos.
     */
    private void notifyRefreshDone() {
        notifyEvent(new Response2(4));
    }

    /**
     * Sends code 10000 as a bare Integer, so observers must check for Integer as well as
     * Response2.
     */
    public final void notifyDelayedUpdate() {
        notifyEventCode(10000);
    }

    /**
     * Creates the database row with the same defaults and demo rule as toMdDevice, without
     * building a list entry.
     */
    public static void insertDeviceIfMissing(Context context, XmDevice xmDevice) {
        IDeviceDao deviceDao = AccountDaoFactory.getDeviceDao(context);
        XmAccount xmAccount = XmSysManager.getInstance().xmGetCurAccount();
        if (xmAccount == null) {
            return;
        }
        DbXmDevice devDao = deviceDao.queryByKey(xmAccount.getmUserId(), xmDevice.getmCameraId());
        if (devDao == null) {
            //如果没有设备的缓存，在数据库里面插入一条记录
            devDao = new DbXmDevice(xmAccount.getmUserId(), xmDevice.getmCameraId(), "", 0);
            devDao.setScreenBand(true);
            if (!xmAccount.isDemo()) {
                deviceDao.insertOrUpdate(devDao);
            }
        }
    }

    /**
     * Replaces the cached entry with the same id, or appends the device when none matches, and
     * saves the list. The append happens only after the last entry has been compared. An empty or
     * missing cache starts a new list with this device.
     */
    public final void saveDeviceToCache(Context context, XmDevice xmDevice) {
        List<XmDevice> list = loadDeviceList(context);
        if (list == null) {
            list = new ArrayList<XmDevice>();
        }
        if (list.size() != 0) {
            //有存在的就替换
            for (int i = 0; i < list.size(); i++) {
                XmDevice element = list.get(i);
                if (xmDevice.getmCameraId() == element.getmCameraId()) {
                    list.set(i, xmDevice);
                    break;
                }
                //没有对应id的就添加
                if (i == list.size() - 1) {
                    list.add(xmDevice);
                    break;
                }
            }
        } else {
            //没有元素就直接添加
            list.add(xmDevice);
        }
        saveDeviceList(context, list);
    }

    /**
     * Updates the entry with the same id in place through copyDeviceState, or appends the new
     * entry. Returns the list size after the change, not the position of the entry. Example: three
     * devices, new id → appended, returns 4.
     */
    public final int upsertDevice(MdXmDevice mdXmDevice) {
        if (devices.size() != 0) {
            //有存在的就替换
            for (int i = 0; i < devices.size(); i++) {
                MdXmDevice element = devices.get(i);
                if (element.getDevInfo().getmCameraId() == mdXmDevice.getDevInfo().getmCameraId()) {
                    copyDeviceState(element, mdXmDevice);
                    break;
                }
                //没有对应id的就添加
                if (i == devices.size() - 1) {
                    devices.add(mdXmDevice);
                    break;
                }
            }
        } else {
            //没有元素就直接添加
            devices.add(mdXmDevice);
        }
        return devices.size();
    }

    /**
     * Copies only identity and database-backed fields; online, alarm and upgrade fields stay as
     * they were. Entries with different ids are left unchanged.
     */
    public void copyDeviceState(MdXmDevice oldMdDev, MdXmDevice newMdDev) {
        if (oldMdDev.getDevInfo().getmCameraId() != newMdDev.getDevInfo().getmCameraId()) {
            return;
        }
        oldMdDev.setDevInfo(newMdDev.getDevInfo());
        oldMdDev.setmVersion(newMdDev.getmVersion());
        oldMdDev.setmImgPath(newMdDev.getmImgPath());
        oldMdDev.setmUseFreq(newMdDev.getmUseFreq());
        oldMdDev.setScreenBand(newMdDev.isScreenBand());
    }

    /**
     * Returns the live entry rather than a copy, so callers that set fields on it change the list
     * directly. Linear search; null when the list is null or the id is absent.
     */
    @Deprecated
    public final MdXmDevice findDeviceById(int devId) {
        if (devices != null) {
            for (int i = 0; i < devices.size(); i++) {
                MdXmDevice mdXmDevice = devices.get(i);
                if (mdXmDevice.getDevInfo().getmCameraId() == devId) {
                    return mdXmDevice;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first live entry whose uuid equals the argument, or null.
     */
    @Deprecated
    public final MdXmDevice findDeviceByUuid(String uuid) {
        if (devices != null) {
            for (int i = 0; i < devices.size(); i++) {
                MdXmDevice mdXmDevice = devices.get(i);
                if (mdXmDevice.getDevInfo().getmUuid().equals(uuid)) {
                    return mdXmDevice;
                }
            }
        }
        return null;
    }

    /**
     * refreshTimer runs this every 120 s. It removes the alarm cache listeners, polls online state
     * for the current list and registers the listeners again; it does not fetch brief info from
     * the server.
     */
    public final void refreshBriefPeriodic() {
        DebugLogger.log("unfocusAlarmStateChange in refreshBrief2Min");
        unregisterAllCacheListeners();
        DebugLogger.log("queryCurDevsOnline in refreshBrief2Min");
        queryOnlineDevicesAsync(new OnXmListener<Boolean>() {
            @Override
            public void onSuc(Boolean obj) {
                registerCacheListeners();
            }

            @Override
            public void onErr(XmErrInfo err) {
            }
        });
    }

    public final Object devicesLock = new Object();

    /**
     * Reading has side effects: entries the device system no longer finds are removed from the
     * list, and devices4g is rebuilt on the way. The result is a deep copy taken under
     * devicesLock. A null or empty list returns a new empty list and leaves devices4g as it is.
     */
    @Override
    public List<MdXmDevice> getDeviceList() {
        List<MdXmDevice> result = new ArrayList<>();
        if (devices == null || devices.isEmpty()) {
            return result;
        } else {
            devices4g.clear();
            for (int i = 0; i < devices.size(); i++) {
                MdXmDevice mdDevice = devices.get(i);
                if (XmSysManager.getInstance().xmFindDevice(mdDevice.getDevInfo().getmCameraId()) == null) {
                    devices.remove(i);
                    i--;
                } else if (XmSysManager.getInstance().xmCheckFeature(XmFeatureAction.FEATURE_4G_Camera, mdDevice.getDevInfo().getmCameraId())) {
                    devices4g.add(mdDevice);
                }
            }
            synchronized (devicesLock) {
                List<MdXmDevice> temp = new ArrayList<>(devices);
                return SerializeUtils.deepCopyList(temp);
            }
        }

    }

    /**
     * Starts the alarm state query chain with failCount 0.
     */
    @Override
    public void bindDeviceSetting(int deviceId, ActionListener callback, boolean showProgress, boolean isActive) {
        queryAlarmState(deviceId, callback, showProgress, isActive, 0);
    }

    /**
     * Skips after release, for unknown ids and for devices with owner type 2. Unless isActive
     * forces it, it queries at most once per 60 s: last success at 10000 ms, now 65000 → gap 55000
     * < 60000, skipped. Firmware that passes the FireSmart check is read with
     * fetchSwitchAlarmState; other firmware goes to checkAlarmFeatureAndFetch. A failed version
     * check stores -1 and posts it.
     */
    public final void queryAlarmState(int devId, ActionListener callback, boolean showProgress, boolean isActive, int failCount) {
        Logger2.stackInfo();
        if (destroyed) {
            return;
        }
        MdXmDevice mdXmDevice = findDeviceById(devId);
        if (mdXmDevice == null || mdXmDevice.getDevInfo().getmOwnerType() == 2) {
            return;
        }
        if (isActive || System.currentTimeMillis() - mdXmDevice.getmLastAlarmstateQueryTime() >= 60000L) {
            IXmInfoManager infoManager = xmSystem.xmGetInfoManager(devId);
            // Resetting the AlarmSwitch cache state first makes the following read fetch the value
            // again rather than use a cached one.
            if (showProgress) {
                infoManager.xmResetCacheState(XmInfoCacheState.AlarmSwitch);
            }
            infoManager.xmCheckIsValidFeatureVersion(XmVersionFeature.Version_FireSmart, new OnXmListener<Boolean>() {
                @Override
                public void onSuc(Boolean rightVersion) {
                    if (rightVersion) {
                        fetchSwitchAlarmState(devId, callback, showProgress, isActive, failCount);
                    } else {
                        checkAlarmFeatureAndFetch(devId, callback, showProgress, isActive, failCount);
                    }
                }

                @Override
                public void onErr(XmErrInfo xmErrInfo) {
                    mdXmDevice.setmAlarmState(-1);
                    postAlarmSwitchChanged(mdXmDevice);
                    if (callback != null) {
                        callback.onError((int) xmErrInfo.errId, (int) xmErrInfo.errCode);
                    }
                }
            });
        }
    }

    /**
     * Reads the multi-mode switch. PIR devices whose firmware supports combined alarms use the
     * push flag: push → 0, otherwise 1. Other devices start at 1 and become 0 if mode[0] or
     * mode[1] is 1 or 2, or mode[3] is 1 or 2 on a FireSmart device. Example: modes [0,2,0,0,…] →
     * 0; [0,0,0,1,…] without FireSmart → 1. Missing info or modes → -1. The query time is stamped
     * whenever modes are present.
     */
    public final void fetchSwitchAlarmState(final int deviceId, final ActionListener callback, boolean showProgress, final boolean isActive, final int failCount) {
        final MdXmDevice mdXmDevice4 = findDeviceById(deviceId);
        final IXmInfoManager infoManager = xmSystem.xmGetInfoManager(deviceId);
        infoManager.xmGetSwitchAlarmState(new OnXmListener<XmAlarmInfo>() {
            @Override
            public void onSuc(XmAlarmInfo xmAlarmInfo) {
                if (xmAlarmInfo != null && xmAlarmInfo.getMode() != null) {
                    mdXmDevice4.setmAlarmState(1);
                    mdXmDevice4.setmLastAlarmstateQueryTime(System.currentTimeMillis());
                    boolean isPir = XmSysManager.getInstance().xmCheckFeature(XmFeatureAction.Feature_PIR,
                            mdXmDevice4.getDevInfo().getmCameraId());
                    boolean isCombineAlarm = VersionCheckUtil.isCallCombineAlarmSupported(VersionCheckUtil.versionCallCombineAlarm,
                            XmSysManager.getInstance().xmGetInfoManager(mdXmDevice4.getDevInfo().getmCameraId()).xmGetLocalCameraVersion());
                    if (isPir && isCombineAlarm) {
                        XmCombineAlarmInfo combineAlarmInfo = new XmCombineAlarmInfo(xmAlarmInfo);
                        if (combineAlarmInfo.isPush()) {
                            mdXmDevice4.setmAlarmState(0);
                        } else {
                            mdXmDevice4.setmAlarmState(1);
                        }
                    } else {
                        if (xmAlarmInfo.getMode()[0] == 1 || xmAlarmInfo.getMode()[0] == 2
                                || xmAlarmInfo.getMode()[1] == 1 || xmAlarmInfo.getMode()[1] == 2) {
                            mdXmDevice4.setmAlarmState(0);
                        }
                        if ((xmAlarmInfo.getMode()[3] == 1 || xmAlarmInfo.getMode()[3] == 2)
                                && xmSystem.xmCheckFeature(XmFeatureAction.Feature_FireSmart, deviceId)) {
                            mdXmDevice4.setmAlarmState(0);
                        }
                    }
                } else {
                    mdXmDevice4.setmAlarmState(-1);
                }
                postAlarmSwitchChanged(mdXmDevice4);
            }

            // Stores -1, posts it and reports to the callback. While the device is online it runs
            // queryAlarmState again after 3 s with failCount+1 and a null callback. Only failCount
            // 0 and 1 retry, so there are at most three attempts in all.
            @Override
            public void onErr(final XmErrInfo xmErrInfo) {
                mdXmDevice4.setmAlarmState(-1);
                postAlarmSwitchChanged(mdXmDevice4);
                if (callback != null) {
                    callback.onError((int) xmErrInfo.errId, (int) xmErrInfo.errCode);
                }
                //在线才重新获取
                if (mdXmDevice4.isOnline()) {
                    if (failCount < 2) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                queryAlarmState(deviceId, null, false, isActive, failCount + 1);
                            }
                        }, 3000L);
                    }
                }
            }
        });
    }

    /**
     * For firmware without FireSmart. If the PTZGuardAndAp check passes, the switch state is read
     * and mapped as in fetchSwitchAlarmState, with FireSmart checked only for mode[3]. The query
     * time is stamped only when modes decide the state, not on the combined-alarm path. If the
     * check fails, it falls back to the single on/off read in fetchAlarmSwitchState.
     */
    public final void checkAlarmFeatureAndFetch(final int deviceId, final ActionListener callback, boolean showProgress, final boolean isActive, final int failCount) {
        final MdXmDevice mdXmDevice4 = findDeviceById(deviceId);
        final IXmInfoManager infoManager = xmSystem.xmGetInfoManager(deviceId);
        infoManager.xmCheckIsValidFeatureVersion(XmVersionFeature.Version_PTZGuardAndAp,
                new OnXmListener<Boolean>() {
                    @Override
                    public void onSuc(Boolean rightVersion) {
                        if (rightVersion) {
                            infoManager.xmGetSwitchAlarmState(new OnXmListener<XmAlarmInfo>() {
                                @Override
                                public void onSuc(XmAlarmInfo xmAlarmInfo) {
                                    boolean isPir = XmSysManager.getInstance().xmCheckFeature(XmFeatureAction.Feature_PIR,
                                            mdXmDevice4.getDevInfo().getmCameraId());
                                    boolean isCombineAlarm = VersionCheckUtil.isCallCombineAlarmSupported(VersionCheckUtil.versionCallCombineAlarm,
                                            XmSysManager.getInstance().xmGetInfoManager(mdXmDevice4.getDevInfo().getmCameraId()).xmGetLocalCameraVersion());
                                    if (isPir && isCombineAlarm) {
                                        XmCombineAlarmInfo combineAlarmInfo = new XmCombineAlarmInfo(xmAlarmInfo);
                                        if (combineAlarmInfo.isPush()) {
                                            mdXmDevice4.setmAlarmState(0);
                                        } else {
                                            mdXmDevice4.setmAlarmState(1);
                                        }
                                    } else {
                                        if (xmAlarmInfo != null && xmAlarmInfo.getMode() != null) {
                                            if (xmAlarmInfo.getMode()[0] == 1 || xmAlarmInfo.getMode()[0] == 2
                                                    || xmAlarmInfo.getMode()[1] == 1 || xmAlarmInfo.getMode()[1] == 2) {
                                                mdXmDevice4.setmAlarmState(0);
                                                mdXmDevice4.setmLastAlarmstateQueryTime(System.currentTimeMillis());
                                            } else {
                                                if (xmAlarmInfo.getMode()[3] == 1 || xmAlarmInfo.getMode()[3] == 2) {
                                                    if (xmSystem.xmCheckFeature(XmFeatureAction.Feature_FireSmart, deviceId)) {
                                                        mdXmDevice4.setmAlarmState(0);
                                                        mdXmDevice4.setmLastAlarmstateQueryTime(System.currentTimeMillis());
                                                    } else {
                                                        mdXmDevice4.setmAlarmState(1);
                                                        mdXmDevice4.setmLastAlarmstateQueryTime(System.currentTimeMillis());
                                                    }
                                                } else {
                                                    mdXmDevice4.setmAlarmState(1);
                                                    mdXmDevice4.setmLastAlarmstateQueryTime(System.currentTimeMillis());
                                                }
                                            }
                                        } else {
                                            mdXmDevice4.setmAlarmState(-1);
                                        }
                                    }
                                    postAlarmSwitchChanged(mdXmDevice4);
                                }

                                @Override
                                public void onErr(XmErrInfo xmErrInfo) {
                                    mdXmDevice4.setmAlarmState(-1);
                                    postAlarmSwitchChanged(mdXmDevice4);
                                    if (callback != null) {
                                        callback.onError((int) xmErrInfo.errId, (int) xmErrInfo.errCode);
                                    }
                                    if (mdXmDevice4.isOnline()) {
                                        if (failCount < 2) {
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    queryAlarmState(deviceId, null, false, isActive, failCount + 1);
                                                }
                                            }, 3000L);
                                        }
                                    }
                                }
                            });
                        } else {
                            fetchAlarmSwitchState(deviceId, callback, showProgress, isActive, failCount);
                        }
                    }

                    @Override
                    public void onErr(XmErrInfo xmErrInfo) {
                        mdXmDevice4.setmAlarmState(-1);
                        postAlarmSwitchChanged(mdXmDevice4);
                        if (callback != null) {
                            callback.onError((int) xmErrInfo.errId, (int) xmErrInfo.errCode);
                        }
                    }
                });
    }

    /**
     * Single on/off read: a non-zero state stores 0 and zero stores 1, so the stored value is the
     * inverse of the device's state. Null info stores -1 without stamping the time. Errors follow
     * the same three-attempt retry while the device is online.
     */
    public final void fetchAlarmSwitchState(final int deviceId, final ActionListener callback, boolean showProgress, final boolean isActive, final int failCount) {
        final MdXmDevice mdXmDevice3 = findDeviceById(deviceId);
        IXmInfoManager infoManager = xmSystem.xmGetInfoManager(deviceId);
        infoManager.xmGetAlarmSwitchState(new OnXmListener<XmAlarmInfo>() {
            @Override
            public void onSuc(XmAlarmInfo xmAlarmInfo) {
                if (xmAlarmInfo == null) {
                    mdXmDevice3.setmAlarmState(-1);
                } else {
                    if (xmAlarmInfo.getState() != 0) {
                        mdXmDevice3.setmAlarmState(0);
                        mdXmDevice3.setmLastAlarmstateQueryTime(System.currentTimeMillis());
                    } else {
                        mdXmDevice3.setmAlarmState(1);
                        mdXmDevice3.setmLastAlarmstateQueryTime(System.currentTimeMillis());
                    }
                }
                postAlarmSwitchChanged(mdXmDevice3);
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                Logger2.debug("AlarmState", "##refreshAlarmState onErr cameraId:" + deviceId + " errcode:" + xmErrInfo.errCode);
                mdXmDevice3.setmAlarmState(-1);
                postAlarmSwitchChanged(mdXmDevice3);
                if (callback != null) {
                    callback.onError((int) xmErrInfo.errId, (int) xmErrInfo.errCode);
                }
                //在线才重新获取
                if (mdXmDevice3.isOnline()) {
                    if (failCount < 2) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                queryAlarmState(deviceId, null, false, isActive, failCount + 1);
                            }
                        }, 3000L);
                    }
                }
            }
        });
    }

    /**
     * Publishes event code 5 with a deep copy of the device under "alarmSwitchStateChanged", so
     * receivers get a snapshot of the state at this moment.
     */
    public final void postAlarmSwitchChanged(MdXmDevice device) {
        Bundle b = new Bundle();
        b.putSerializable("alarmSwitchStateChanged", SerializeUtils.deepCopy(device));
        Response2 event = new Response2(5, device.getDevInfo().getmCameraId());
        event.setExtras(b);
        notifyEvent(event);
    }

    /**
     * Writes the alarm switch. While the device's cache listener is unregistered, AlarmSwitch
     * cache changes for it do not reach cacheStateListener; each write path registers it again
     * when the write ends. FireSmart firmware uses setSwitchAlarmState and other firmware
     * applyAlarmSwitch. A failed version check only shows an error toast.
     */
    @Override
    public void bindDeviceCallback(int deviceId, boolean on, ActionListener callback) {
        if (destroyed) {
            return;
        }
        unregisterCacheListener(deviceId);
        MdXmDevice mdXmDevice = findDeviceById(deviceId);
        if (mdXmDevice != null) {
            xmSystem.xmGetInfoManager(deviceId).xmCheckIsValidFeatureVersion(XmVersionFeature.Version_FireSmart, new OnXmListener<Boolean>() {
                @Override
                public void onSuc(Boolean rightVersion) {
                    if (rightVersion) {
                        setSwitchAlarmState(deviceId, on, callback);
                    } else {
                        applyAlarmSwitch(deviceId, on, callback);
                    }
                }

                @Override
                public void onErr(XmErrInfo xmErrInfo) {
                    ToastHelper.showShortResource(context, R.string.operate_err);
                }
            });
        }
    }

    /**
     * Builds a 16-slot mode array in which every slot starts at 0. On sets mode[0] to 2; off sets
     * modes 0, 1 and 3 to 0. The 4 reserve slots are set to -1. On success, on stores 0 and off
     * stores 1. Error 600013 turns a stored 0 back into 1, shows a failure toast and posts the
     * state; other errors go only to the callback.
     */
    public final void setSwitchAlarmState(int deviceId, boolean on, ActionListener callback) {

        XmAlarmInfo info = new XmAlarmInfo();
        int[] modes = new int[16];
        int[] reserve = new int[4];
        if (on) {
            modes[0] = 2;
        } else {
            modes[0] = 0;
            modes[1] = 0;
            modes[3] = 0;
        }
        Arrays.fill(reserve, -1);
        info.setMode(modes);
        info.setReserve(reserve);
        IXmInfoManager infoManager = xmSystem.xmGetInfoManager(deviceId);
        MdXmDevice device = findDeviceById(deviceId);
        infoManager.xmSetSwitchAlarmState(info, new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                if (callback != null) {
                    callback.onError((int) xmErrInfo.errId, (int) xmErrInfo.errCode);
                }
                if (xmErrInfo.errCode == 600013) {
                    if (device.getmAlarmState() == 0) {
                        device.setmAlarmState(1);
                    }
                    ToastHelper.showShortResource(context, R.string.start_alert_failed);
                    postAlarmSwitchChanged(device);
                }
                registerCacheListener(deviceId);
            }

            @Override
            public void onSuc() {
                if (on) {
                    device.setmAlarmState(0);
                } else {
                    device.setmAlarmState(1);
                }
                ToastHelper.showShortResource(context, R.string.reconnect_camera_suc);
                postAlarmSwitchChanged(device);
                registerCacheListener(deviceId);
            }
        });
    }

    /**
     * Writes the single on/off switch: on sends state 1 and off sends 0, while success stores the
     * inverse (on → 0, off → 1), matching how fetchAlarmSwitchState reads. Error handling is the
     * same as in setSwitchAlarmState.
     */
    public final void setAlarmState(int deviceId, boolean on, ActionListener callback) {
        MdXmDevice device = findDeviceById(deviceId);
        IXmInfoManager infoManager = xmSystem.xmGetInfoManager(deviceId);
        int state = 0;
        if (on) {
            state = 1;
        }
        infoManager.xmSetAlarmSwitchState(new XmAlarmInfo(state), new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                Logger2.debug("AlarmState", "##setAlarmState onErr cameraId:" + deviceId + " errcode:" + xmErrInfo.errCode);
                if (callback != null) {
                    callback.onError((int) xmErrInfo.errId, (int) xmErrInfo.errCode);
                }
                if (xmErrInfo.errCode == 600013) {
                    if (device.getmAlarmState() == 0) {
                        device.setmAlarmState(1);
                    }
                    ToastHelper.showShortResource(context, R.string.start_alert_failed);
                    postAlarmSwitchChanged(device);
                }
                registerCacheListener(deviceId);
            }

            @Override
            public void onSuc() {
                Logger2.debug("AlarmState", "##setAlarmState onSuc cameraId:" + deviceId + " toState:" + on);
                if (on) {
                    device.setmAlarmState(0);
                } else {
                    device.setmAlarmState(1);
                }
                ToastHelper.showShortResource(context, R.string.reconnect_camera_suc);
                postAlarmSwitchChanged(device);
                registerCacheListener(deviceId);
            }
        });
    }

    /**
     * Firmware that passes the PTZGuardAndAp check gets the same mode array as
     * setSwitchAlarmState, but with no reserve array. Other firmware falls back to the on/off
     * setAlarmState.
     */
    public final void applyAlarmSwitch(int deviceId, boolean on, ActionListener callback) {
        MdXmDevice device = findDeviceById(deviceId);
        IXmInfoManager infoManager = xmSystem.xmGetInfoManager(deviceId);
        infoManager.xmCheckIsValidFeatureVersion(XmVersionFeature.Version_PTZGuardAndAp, new OnXmListener<Boolean>() {
            @Override
            public void onSuc(Boolean rightVersion) {
                if (rightVersion) {
                    XmAlarmInfo info = new XmAlarmInfo();
                    int[] modes = new int[16];
                    if (on) {
                        modes[0] = 2;
                    } else {
                        modes[0] = 0;
                        modes[1] = 0;
                        modes[3] = 0;
                    }
                    info.setMode(modes);
                    infoManager.xmSetSwitchAlarmState(info, new OnXmSimpleListener() {
                        @Override
                        public void onErr(XmErrInfo xmErrInfo) {
                            if (callback != null) {
                                callback.onError((int) xmErrInfo.errId, (int) xmErrInfo.errCode);
                            }
                            if (xmErrInfo.errCode == 600013) {
                                if (device.getmAlarmState() == 0) {
                                    device.setmAlarmState(1);
                                }
                                ToastHelper.showShortResource(context, R.string.start_alert_failed);
                                postAlarmSwitchChanged(device);
                            }
                            registerCacheListener(deviceId);
                        }

                        @Override
                        public void onSuc() {
                            if (on) {
                                device.setmAlarmState(0);
                            } else {
                                device.setmAlarmState(1);
                            }
                            ToastHelper.showShortResource(context, R.string.reconnect_camera_suc);
                            postAlarmSwitchChanged(device);
                            registerCacheListener(deviceId);
                        }
                    });
                } else {
                    setAlarmState(deviceId, on, callback);
                }
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                ToastHelper.showShortResource(context, R.string.operate_err);
            }
        });
    }

    /**
     * Looks the device up with getDeviceByCameraId, which deep-copies it, only to check that the
     * id is in the list. Ids that are not in the list are skipped.
     */
    public final void registerCacheListener(int deviceId) {
        MdXmDevice device = getDeviceByCameraId(deviceId);
        if (device != null) {
            IXmInfoManager infoManager = xmSystem.xmGetInfoManager(device.getDevInfo().getmCameraId());
            if (infoManager != null) {
                infoManager.xmRegisterCacheStateChangeListener(XmInfoCacheState.AlarmSwitch, cacheStateListener);
            }
        }
    }

    /**
     * Also returns without doing anything while xmSystem is still null.
     */
    public final void unregisterCacheListener(int deviceId) {
        MdXmDevice device = getDeviceByCameraId(deviceId);
        if (device != null && xmSystem != null) {
            IXmInfoManager infoManager = xmSystem.xmGetInfoManager(device.getDevInfo().getmCameraId());
            if (infoManager != null) {
                infoManager.xmUnregisterCacheStateChangeListener(XmInfoCacheState.AlarmSwitch, cacheStateListener);
            }
        }
    }

    /**
     * Runs on a background task, so it returns before any listener is removed. It walks whatever
     * `devices` refers to when the task runs.
     */
    public final void unregisterAllCacheListeners() {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (devices != null) {
                    for (int i = 0; i < devices.size(); i++) {
                        int devId = devices.get(i).getDevInfo().getmCameraId();
                        unregisterCacheListener(devId);
                    }
                }
            }
        });
    }

    /**
     * Also asynchronous. It does nothing while `devices` or xmSystem is null.
     */
    public final void registerCacheListeners() {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (devices != null && xmSystem != null) {
                    for (int i = 0; i < devices.size(); i++) {
                        registerCacheListener(devices.get(i).getDevInfo().getmCameraId());
                    }
                }
            }
        });
    }

    /**
     * Stops the periodic timer and sets `destroyed` before the `running` check, so alarm queries
     * stop even if init2 never ran. It then undoes init2's registrations, drops pending handler
     * callbacks, quits the handler's looper and clears the field, which queryOnline checks before
     * posting retries.
     */
    @Override
    public void release() {
        refreshTimer.stop();
        destroyed = true;
        if (running) {
            running = false;
            sysEventDistributor.unregisterOnDevOnlineStateListener(devEventListener);
            sysEventDistributor.unregisterOnDevDeleteListener(devEventListener);
            sysEventDistributor.unregisterOnDevRenameListener(devEventListener);
            sysEventDistributor.unregisterOnDevAddListener(devEventListener);
            sysEventDistributor.unregisterOnInviteUpAckListener(upgradeListener);
            deviceDao.unregisterOnDbChangeListener(devEventListener);
            xmSystem.unregisterOnMgrConnectChangeListener(mgrConnectListener);
            EventBus.getInstance().unregister(upgradeEventSubscriber);
            EventBus.getInstance().unregister(alarmSwitchSubscriber);
            sysEventDistributor.unregisterOnInviteListener(inviteListener);
            Handler threadHandler = handler;
            if (threadHandler != null) {
                threadHandler.removeCallbacksAndMessages(null);
                handler.getLooper().quit();
                handler = null;
            }
            unregisterAllCacheListeners();
        }
    }

    /**
     * Does nothing if already running. It gets the DAO and device system, registers the event,
     * invite, upgrade and bus listeners, creates the handler thread and starts refreshTimer with a
     * 120000 ms (two-minute) period. The constructor calls it, so a new monitor starts running at
     * once.
     */
    @Override
    public void init2() {
        if (running) {
            return;
        }
        running = true;
        deviceDao = AccountDaoFactory.getDeviceDao(context);
        xmSystem = XmSysManager.getInstance();
        upgradeListener = new UpgradeCallback();
        sysEventDistributor = xmSystem.xmGetSysEventDistributor();
        sysEventDistributor.registerOnDevOnlineStateListener(devEventListener);
        sysEventDistributor.registerOnDevDeleteListener(devEventListener);
        sysEventDistributor.registerOnDevRenameListener(devEventListener);
        sysEventDistributor.registerOnDevAddListener(devEventListener);
        deviceDao.registerOnDbChangeListener(devEventListener);
        xmSystem.registerOnMgrConnectChangeListener(mgrConnectListener);
        sysEventDistributor.registerOnInviteUpAckListener(upgradeListener);
        sysEventDistributor.registerOnInviteListener(inviteListener);
        Logger2.info("EventDistri", "=registerOnInviteListener==mInviteMsgLis " + inviteListener);
        EventBus.getInstance().register(upgradeEventSubscriber);
        EventBus.getInstance().register(alarmSwitchSubscriber);
        handler = HandlerThreadHelper.create(this);
        DebugLogger.log("mRefreshTimer start, refresh online state for each 2min");
        refreshTimer.start(120000L, true);
    }

    /**
     * Created with the monitor, started by init2 and stopped by release. Each tick runs
     * refreshBriefPeriodic.
     */
    public CountTimer refreshTimer = new CountTimer(true, "mRefreshTimer") {
        @Override
        public void onTick() {
            refreshBriefPeriodic();
        }
    };


    /**
     * Camera id 0 is ignored. Any other id gets a forced alarm state query without resetting the
     * cache, the same call that cacheStateListener makes.
     */
    public EventSubscriber alarmSwitchSubscriber = new EventSubscriber() {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(AlarmSwitchEvent event) {
            int cameraId = event.getCameraId();
            Logger2.debug("AlarmSwitchOnChange", "onReceive cameraId:" + cameraId);
            if (cameraId == 0) {
                return;
            }
            bindDeviceSetting(cameraId, null, false, true);
        }
    };

    @Override
    public boolean isActive() {
        return running;
    }
}
