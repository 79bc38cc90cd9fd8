/*
 * Keeps an in-memory list of LAN devices with owner type 3, mirrored in the device DAO, and tracks
 * which ones are online. init2 loads the stored rows, registers the LAN search and DB listeners,
 * starts a search and schedules the refresh timer. Each refresh marks every device offline and
 * starts a new search. Each device found comes back through lanSearchListener into
 * updateExistingDevice, which copies its network data, marks it online, re-sorts and notifies
 * observers. searchTimer ends each search a set time after it starts. The static lock guards the
 * devices list for the lookups and mutations that use it.
 */
package devicemonitor;

import android.content.Context;
import android.text.TextUtils;

import app.handler.Liveness;

import com.pelrelio.db.dao.idao.IDeviceDao;
import com.pelrelio.db.model.DbXmDevice;
import com.pelrelio.model.MdXmDevice;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sys.XmSysManager;
import com.nordaren.core.sysInterface.IXmExtraBinderManager;
import com.nordaren.core.sysInterface.IXmOnLanSearchDevListener;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.NetUtil;

import db.access.AccountDaoFactory;
import listener.ActionListener;
import logging.Logger2;
import app.timer.CountTimer;

import java.text.CollationKey;
import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class LanDeviceMonitor extends MonitorBase implements Liveness,EditableDeviceManager {
    /**
     * Static, so every LanDeviceMonitor instance shares this one monitor object for the devices
     * list.
     */
    public static final Object lock=new Object();
    /**
     * Delay in milliseconds given to refreshTimer in init2: 120000 ms is two minutes.
     */
    long refreshIntervalTimeMillis = 120000;
    /**
     * Length of each LAN search: searchTimer runs this many milliseconds, 5000 ms being five
     * seconds, after a search starts and then calls endSearch.
     */
    long searchPeriodMillis = 5000;
    public Context context;
    public List<MdXmDevice> devices = new ArrayList();
    public IDeviceDao deviceDao;
    public boolean initialized;



    public DeviceComparator comparator;
    /**
     * Called for each device the LAN search reports; updateExistingDevice only touches entries
     * already in the list, so search results never add new devices.
     */
    public IXmOnLanSearchDevListener lanSearchListener= new IXmOnLanSearchDevListener() {
        @Override
        public void onSearchedLanDev(XmDevice xmDevice) {
            updateExistingDevice(xmDevice);
        }
    };



    public DbChangeObserver dbChangeListener = new DbChangeObserver();
    public IXmExtraBinderManager extraBinderManager;
    public NetUtil netUtil;
    /**
     * Scheduled in init2 with refreshIntervalTimeMillis; when it fires, it runs refresh, which
     * starts a new online check.
     */
    public CountTimer refreshTimer = new CountTimer(true, "LanMonitorRefreshTimer") {
        @Override
        public void onTrigger() {
            LanDeviceMonitor.this.refresh();
        }
    };
    /**
     * Started or restarted after each search begins, and calls endSearch when it fires;
     * stopLanSearch and release stop it.
     */
    public CountTimer searchTimer = new CountTimer(false, "LanMonitorSearchDevTimer") {
        @Override
        public void onTrigger() {
            LanDeviceMonitor.this.endSearch();
        }
    };
    public IXmSystem xmSystem;

    @Override
    public void refreshDevices() {
        refresh();
    }

    @Override
    public List<MdXmDevice> getDevices() {
        return devices;
    }

    @Override
    public List<MdXmDevice> getRemoteDevices() {
        return null;
    }

    @Override
    public void fetchDevices(OnXmListener<List<XmDevice>> listener) {

    }

    /**
     * Returns null when the list is null, else the first entry whose stored uuid equals the
     * argument.
     */
    @Override
    public MdXmDevice getDeviceByUuid(String uuid) {
        if (this.devices == null) {
            return null;
        }
        return findDeviceByUuid(uuid);
    }



    @Override
    public void onCameraReset(int cameraId) {

    }

    /**
     * Drops the in-memory entry under the lock, then removes the DB row found by owner type 3 and
     * the device's uuid; an unknown camera id returns before either step.
     */
    @Override
    public void removeDevice(int cameraId) {
        MdXmDevice deletedDevice = findDeviceByCameraId(cameraId);
        if (deletedDevice == null) {
            return;
        }
        synchronized (lock) {
            this.devices.remove(deletedDevice);
        }
        DbXmDevice deviceInDb = this.deviceDao.queryByOwnerTypeAndUuid(3, deletedDevice.getDevInfo().getmUuid());
        List<DbXmDevice> devs = new ArrayList();
        devs.add(deviceInDb);
        this.deviceDao.Remove(devs);
    }

    /**
     * Records the format time and marks the device offline; updateExistingDevice keeps it offline
     * for 120000 ms after this time, even if a search finds it. Observers are notified even when
     * no device matches.
     */
    @Override
    public void onTfCardFormatted(int cameraId, long time) {
        MdXmDevice device = findDeviceByCameraId(cameraId);
        if (device != null) {
            device.setmLastTfCardFormatTime(time);
            device.setOnline(false);
        }
        notifyDevicesChanged();
    }

    @Override
    public void onDeviceReconnect(int cameraId) {

    }

    /**
     * Sets the query time on the first entry with the given camera id and stops; an unknown id
     * changes nothing.
     */
    @Override
    public void updateLastQueryTime(int cameraId, long time) {
        for (MdXmDevice device : this.devices) {
            if (device.getDevInfo().getmCameraId() == cameraId) {
                device.setLastQuery4GTrafficTime(time);
                return;
            }
        }
    }

    @Override
    public void onLanSearchStarted() {

    }

    /**
     * A device with a known uuid is only refreshed in place. An unknown one is built from its
     * stored DB row when there is one (keeping version, thumbnail, use frequency and screen band),
     * or from defaults otherwise. It is then saved, appended and the list re-sorted.
     */
    @Override
    public void addDevice(final XmDevice addedDevice) {
        if (!updateExistingDevice(addedDevice)) {
            MdXmDevice device = createDeviceFromDb(addedDevice);
            if (device == null) {
                device = new MdXmDevice(addedDevice, true, "", "", 0, false);
            }
            saveDevice(addedDevice);
            synchronized (lock) {
                this.devices.add(device);
            }
            // Created lazily here and in updateExistingDevice, whichever runs first.
            if (comparator == null) {
                comparator = new DeviceComparator();
            }
            synchronized (lock) {
                Collections.sort(devices, comparator);
            }
            // Time sync needs the device's LAN IP, so a device with an empty IP skips it; sync
            // errors are ignored.
            if (addedDevice != null && !TextUtils.isEmpty(addedDevice.getmIpcIp())) {
                this.xmSystem.xmGetInfoManager(addedDevice.getmCameraId())
                        .xmSyncLanIPCTime(addedDevice.getmIpcIp(), new OnXmSimpleListener() {
                            @Override
                            public void onErr(XmErrInfo xmErrInfo) {

                            }

                            @Override
                            public void onSuc() {
                                Logger2.d("LanAdded","===sync time suc!!======");
                            }
                        });
            }
        }
    }

    @Override
    public void onRefreshRequested() {
        refresh();
    }

    /**
     * Linear scan under the lock that returns the first entry with this camera id, or null; it
     * behaves like findDeviceByCameraId.
     */
    @Override
    public MdXmDevice getDeviceByCameraId(int cameraId) {
        devices.size();
        synchronized (lock) {
            for (int i = 0; i < this.devices.size(); i++) {
                if (((MdXmDevice) this.devices.get(i)).getDevInfo().getmCameraId() == cameraId) {
                    return (MdXmDevice) this.devices.get(i);
                }
            }
            return null;
        }
    }

    /**
     * The timer is stopped first so that it cannot fire later and call endSearch a second time
     * after this direct call.
     */
    @Override
    public void stopLanSearch() {
        searchTimer.stop();
        endSearch();
    }

    @Override
    public void renameDevice(int cameraId, String newName) {
        final MdXmDevice deviceToRename = findDeviceByCameraId(cameraId);
        if(deviceToRename==null)return;
        deviceToRename.getDevInfo().setmName(newName);
        DbXmDevice deviceInDb =this.deviceDao.queryByOwnerTypeAndUuid(3,deviceToRename.getDevInfo().getmUuid());
        if(deviceInDb!=null){
            deviceInDb.setName(newName);
        }
        //更新内存中的设备列表，已经更新好了内存的设备列表，只需要告知观察者列表已更新
        this.deviceDao.insertOrUpdate(deviceInDb);
        notifyDevicesChanged();
    }

    @Override
    public void bindDeviceSetting(int cameraId, ActionListener listener, boolean info, boolean isChandles) {

    }

    /**
     * Marks every device offline and notifies while still holding the lock; observers that take
     * the lock on another thread would wait for this call to finish.
     */
    @Override
    public void markAllOffline() {
        synchronized (lock) {
            if (this.devices != null) {
                for (MdXmDevice device : this.devices) {
                    device.setOnline(false);
                }
                notifyDevicesChanged();
            }
        }
    }

    /**
     * Refresh proceeds only when no LAN search is running. It clears every online flag and starts
     * a search; devices the search finds are marked online again in updateExistingDevice.
     * Observers are not notified here, only when a device is found.
     */
    @Override
    public void refresh() {
        extraBinderManager.xmIsLanSearching();

        if (extraBinderManager.xmIsLanSearching()) {
            return;
        }
        synchronized (lock) {
            for (MdXmDevice device : this.devices) {
                device.setOnline(false);
            }
        }
        startLanSearch();
    }

    @Override
    public boolean isActive() {
        return this.initialized;
    }

    @Override
    public List<MdXmDevice> getDeviceList() {
        this.devices.size();
        return this.devices;
    }

    @Override
    public void bindDeviceCallback(int cameraId, boolean setManual, ActionListener listener) {

    }

    // Online devices come first, then devices are ordered by name.
    public class DeviceComparator implements Comparator {
        public RuleBasedCollator collator = null;

        /**
         * Orders online devices before offline ones, and devices in the same state by name with
         * the English collator. Example: online "Garage" against offline "Attic" gives -1, so
         * Garage comes first. Two online devices "attic" and "Garage" compare by collator, and a
         * sorts before G. The collation keys are built only to get their source strings back for
         * the comparison.
         */
        @Override
        public int compare(Object o1, Object o2) {
            MdXmDevice mdXmDevice1 = (MdXmDevice) o1;
            MdXmDevice mdXmDevice2 = (MdXmDevice) o2;
            CollationKey c1 = collator.getCollationKey(((MdXmDevice) o1).getDevInfo().getmName());
            CollationKey c2 = collator.getCollationKey(((MdXmDevice) o2).getDevInfo().getmName());
            if (!mdXmDevice1.isOnline() && mdXmDevice2.isOnline()) {
                return 1;
            }
            if (mdXmDevice1.isOnline() && !mdXmDevice2.isOnline()) {
                return -1;
            }
            if (mdXmDevice1.isOnline() && mdXmDevice2.isOnline()) {
                return collator.compare(c1.getSourceString(), c2.getSourceString());
            }
            if (mdXmDevice1.isOnline() || mdXmDevice1.isOnline()) {
                return 0;
            }
            return collator.compare(c1.getSourceString(), c2.getSourceString());
        }

        /**
         * Collator.getInstance returns a RuleBasedCollator for this locale, which the cast relies
         * on.
         */
        public DeviceComparator() {
            collator = (RuleBasedCollator) Collator.getInstance(java.util.Locale.ENGLISH);
        }
    }

    /**
     * Field assignment order matters: init2 runs last and uses deviceDao, extraBinderManager and
     * context, so they must be set before it. The application context is stored rather than the
     * one passed in.
     */
    public LanDeviceMonitor(Context context) {
        this.deviceDao = AccountDaoFactory.getDeviceDao(context.getApplicationContext());
        this.xmSystem = XmSysManager.getInstance();
        extraBinderManager=xmSystem.xmGetExtraBinderManager();
        this.context = context.getApplicationContext();
        netUtil = new NetUtil(context);
        init2();
    }

    /**
     * Observable only notifies after setChanged, so both calls are needed for observers' update to
     * run.
     */
    public synchronized void notifyDevicesChanged() {
        setChanged();
        notifyObservers();
    }

    private MdXmDevice findDeviceByCameraId(int cameraId) {
        synchronized (lock) {
            for (MdXmDevice device : this.devices) {
                if (device.getDevInfo().getmCameraId() == cameraId) {
                    return device;
                }
            }
            return null;
        }
    }

    private MdXmDevice findDeviceByUuid(String uuid) {
        synchronized (lock) {
            for (MdXmDevice device : this.devices) {
                if (device.getDevInfo().getmUuid().equals(uuid)) {
                    return device;
                }
            }
            return null;
        }
    }

    /**
     * Matches a device by uuid and owner type 3. It persists the new data only when the network
     * details differ, then copies camera id, IP, gateway, port, subnet mask and the current server
     * code into the in-memory entry. Returns true on a match, false when no entry matches, so
     * addDevice knows whether to create one.
     */
    public final boolean updateExistingDevice(XmDevice newDevice) {
        synchronized (lock) {
            for (MdXmDevice device : this.devices) {
                if (device.getDevInfo().getmUuid().equals(newDevice.getmUuid())
                        && device.getDevInfo().getmOwnerType() == 3) {
                    // Writing to the DB only on change avoids a save on every search hit for a
                    // device that has not moved.
                    if (!isSameNetwork(newDevice, device)) {
                        saveDevice(newDevice);
                    }
                    device.getDevInfo().getmCameraId();
                    this.xmSystem.xmGetServerCode();
                    XmDevice dDevice = device.getDevInfo();
                    dDevice.setmCameraId(newDevice.getmCameraId());
                    dDevice.setmIpcIp(newDevice.getmIpcIp());
                    dDevice.setmIpcGateWay(newDevice.getmIpcGateWay());
                    dDevice.setmIpcTcpPort(newDevice.getmIpcTcpPort());
                    dDevice.setmServerCode(this.xmSystem.xmGetServerCode());
                    dDevice.setmIpcSubMask(newDevice.getmIpcSubMask());
                    device.getDevInfo().getmUuid();
                    device.setOnline(true);
                    // Example: a card formatted at time T and found at T+60000 gives 60000 <=
                    // 120000, so the device stays offline; found at T+130000 it stays online.
                    if (System.currentTimeMillis() - device.getmLastTfCardFormatTime() <= 120000) {
                        device.setOnline(false);
                    }
                    if (this.comparator == null) {
                        this.comparator = new DeviceComparator();
                    }
                    // Re-sorting is needed because the online flag just changed and the comparator
                    // puts online devices first.
                    Collections.sort(this.devices, this.comparator);
                    notifyDevicesChanged();
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Returns null when no row with owner type 3 and this uuid exists; the use frequency is cast
     * from the stored value to int.
     */
    public final MdXmDevice createDeviceFromDb(XmDevice newDevice) {
        DbXmDevice deviceInDb = this.deviceDao.queryByOwnerTypeAndUuid(3, newDevice.getmUuid());
        if (deviceInDb != null) {
            return new MdXmDevice(newDevice, false, deviceInDb.getDeviceVersion(), deviceInDb.getTinyImgFilePath(), (int) deviceInDb.getUseFreq(), deviceInDb.isScreenBand());
        }
        return null;
    }

    /**
     * Updates the row for owner type 3 and this uuid, or creates one when none exists. A new row
     * gets the current account's user id, or -1 when there is no account. The copied owner type is
     * the device's own, which may differ from 3.
     */
    public final void saveDevice(XmDevice newDevice) {
        DbXmDevice deviceInDb = this.deviceDao.queryByOwnerTypeAndUuid(3, newDevice.getmUuid());
        XmAccount curAccount = this.xmSystem.xmGetCurAccount();
        if (deviceInDb == null) {
            deviceInDb = new DbXmDevice(curAccount == null ? -1 : curAccount.getmUserId(), newDevice.getmCameraId(), "", 0);
        }
        deviceInDb.setUuid(newDevice.getmUuid());
        deviceInDb.setIpcIp(newDevice.getmIpcIp());
        deviceInDb.setIpcGateWay(newDevice.getmIpcGateWay());
        deviceInDb.setIpcTcpPort(newDevice.getmIpcTcpPort());
        deviceInDb.setIpcSubMask(newDevice.getmIpcSubMask());
        deviceInDb.setOwnerType(newDevice.getmOwnerType());
        deviceInDb.setDevType(newDevice.getmDevType());
        deviceInDb.setmDevPara(newDevice.getmDevPara());
        deviceInDb.setName(newDevice.getmName());
        this.deviceDao.insertOrUpdate(deviceInDb);
    }

    /**
     * Compares IP, subnet mask, TCP port and gateway, and returns false at the first difference.
     * Example: same IP, mask and gateway but port 34567 against 34568 returns false. The stored
     * IP, mask and gateway strings must be non-null because equals is called on them.
     */
    public final boolean isSameNetwork(XmDevice newInfo, MdXmDevice oldInfo) {
        if (!oldInfo.getDevInfo().getmIpcIp().equals(newInfo.getmIpcIp())) {
            return false;
        }
        if (!oldInfo.getDevInfo().getmIpcSubMask().equals(newInfo.getmIpcSubMask())) {
            return false;
        }
        if (oldInfo.getDevInfo().getmIpcTcpPort() != newInfo.getmIpcTcpPort()) {
            return false;
        }
        if (!oldInfo.getDevInfo().getmIpcGateWay().equals(newInfo.getmIpcGateWay())) {
            return false;
        }
        return true;
    }

    /**
     * Returns without searching when the list is null. Either search outcome restarts searchTimer,
     * so the search always ends searchPeriodMillis after the latest result.
     */
    public final void startLanSearch() {
        Objects.toString(devices);
        if (this.devices == null) {
            return;
        }
        extraBinderManager.xmBeginSearchDevInLan(this.context, new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                LanDeviceMonitor.this.restartSearchTimer();
            }

            @Override
            public void onSuc() {
                LanDeviceMonitor.this.restartSearchTimer();
            }
        });
    }

    /**
     * Stopping before starting makes the timer count the full period from now, even if an earlier
     * countdown was running.
     */
    public final void restartSearchTimer() {
        this.searchTimer.stop();
        this.searchTimer.start(this.searchPeriodMillis);
    }

    /**
     * Result of ending the search is ignored.
     */
    public final void endSearch() {
        extraBinderManager.xmEndSearchDev(new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
            }

            @Override
            public void onSuc() {
            }
        });
    }

    /**
     * Keeps display fields of in-memory devices in step with DB inserts and updates. Deletes are
     * ignored; removeDevice already drops the in-memory entry itself.
     */
    public class DbChangeObserver implements IDeviceDao.OnDevDbChangeListener {
        public DbChangeObserver() {
        }

        public void onDbDelete(DbXmDevice newObj) {
        }

        public void onDbUpdate(DbXmDevice newObj) {
            updateDeviceFromDb(newObj);
        }

        public void onDbInsert(DbXmDevice newObj) {
            updateDeviceFromDb(newObj);
        }
    }

    /**
     * Copies thumbnail path, use frequency and screen band onto the device with the same camera
     * id, without notifying observers; rows with no matching device are skipped.
     */
    private void updateDeviceFromDb(DbXmDevice deviceInDb) {
        MdXmDevice device = findDeviceByCameraId(deviceInDb.getCameraId());
        if (device != null) {
            device.setmImgPath(deviceInDb.getTinyImgFilePath());
            device.setmUseFreq((int) deviceInDb.getUseFreq());
            device.setScreenBand(deviceInDb.isScreenBand());
        }
    }

    /**
     * Undoes init2: it stops both timers and ends any running search. It then clears initialized
     * so that isActive returns false, and removes the LAN search and DB listeners registered in
     * init2.
     */
    @Override
    public void release() {
        super.release();
        this.refreshTimer.stop();
        endSearch();
        this.searchTimer.stop();
        this.initialized = false;
        this.extraBinderManager.xmRemoveLanSearchListener(this.lanSearchListener);
        this.deviceDao.unregisterOnDbChangeListener(this.dbChangeListener);
    }

    /**
     * Loads the stored LAN devices, then registers listeners and starts the first search and the
     * refresh timer; the constructor calls this, so it runs once per instance unless called again.
     */
    @Override
    public void init2() {
        super.init2();
        List<DbXmDevice> lanDevices = this.deviceDao.queryByOwnerType(3);
        Logger2.d("LanMonitor", "queryByOwnerType:" + lanDevices);
        if (lanDevices != null) {
            for (DbXmDevice deviceInDb : lanDevices) {
                //创建设备信息
                XmDevice devInfo=new XmDevice();
                devInfo.setmOwnerType(3);
                devInfo.setmIpcIp(deviceInDb.getIpcIp());
                devInfo.setmIpcGateWay(deviceInDb.getIpcGateWay());
                devInfo.setmIpcSubMask(deviceInDb.getIpcSubMask());
                devInfo.setmIpcTcpPort(deviceInDb.getIpcTcpPort());
                devInfo.setmDevType(deviceInDb.getDevType());
                devInfo.setmUuid(deviceInDb.getUuid());
                // The name is set from the uuid here and replaced by the stored name two lines
                // below, so the stored name is what remains.
                devInfo.setmName(deviceInDb.getUuid());
                devInfo.setmCameraId(deviceInDb.getCameraId());
                devInfo.setmName(deviceInDb.getName());
                MdXmDevice device = new MdXmDevice(devInfo, false, deviceInDb.getDeviceVersion(), deviceInDb.getTinyImgFilePath(), (int) deviceInDb.getUseFreq(), deviceInDb.isScreenBand());
                synchronized (lock) {
                    this.devices.add(device);
                }
                Logger2.d("LanMonitor", "-XmLanDeviceMonitor-onInit " + deviceInDb.getCameraId() + " uuid " + deviceInDb.getUuid() + " " + deviceInDb.getTinyImgFilePath() + " name " + deviceInDb.getName());
            }
        }
        // Set before the first search so that isActive reports true as soon as loading is done.
        this.initialized = true;
        extraBinderManager.xmAddLanSearchListener(lanSearchListener);
        // The first search starts searchTimer without stopping it first, unlike
        // restartSearchTimer; either outcome ends the search after searchPeriodMillis.
        extraBinderManager.xmBeginSearchDevInLan(this.context, new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                LanDeviceMonitor.this.searchTimer.start(LanDeviceMonitor.this.searchPeriodMillis);
            }

            @Override
            public void onSuc() {
                LanDeviceMonitor.this.searchTimer.start(LanDeviceMonitor.this.searchPeriodMillis);
            }
        });
        this.deviceDao.registerOnDbChangeListener(this.dbChangeListener);
        // From here on refresh repeats the offline-then-search cycle through refreshTimer.
        this.refreshTimer.schedule(this.refreshIntervalTimeMillis, true);
    }
}
