package com.nordaren.core.sys;

import android.text.TextUtils;
import android.text.format.Time;

import androidx.annotation.NonNull;

import app.calviza.util.log.LogUtil;

import app.util.DefaultPasswordUtil;
import app.util.VersionCheckUtil;
import app.util.VersionSpUtil;

import com.google.gson.Gson;
import com.nordaren.core.biz.CloudOrderCache;
import com.nordaren.core.global.SdkConfigHolder;
import com.nordaren.core.model.Xm4GDeviceParam;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmAlarm;
import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.model.XmAllConfigInfo;
import com.nordaren.core.model.XmApPwdInfo;
import com.nordaren.core.model.XmCloudCredentialInfo;
import com.nordaren.core.model.XmCloudeOrderInfo;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmDeviceNetworkConfig;
import com.nordaren.core.model.XmEncryption;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmFwParams;
import com.nordaren.core.model.XmInfoCacheState;
import com.nordaren.core.model.XmInstallState;
import com.nordaren.core.model.XmIpcGuardInfo;
import com.nordaren.core.model.XmLampControl;
import com.nordaren.core.model.XmLanguage;
import com.nordaren.core.model.XmLedBright;
import com.nordaren.core.model.XmMotionParam;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.model.XmRecordStorageLocation;
import com.nordaren.core.model.XmRecordTime;
import com.nordaren.core.model.XmRtspSetting;
import com.nordaren.core.model.XmSetIpcGurad;
import com.nordaren.core.model.XmTFCard;
import com.nordaren.core.model.XmTimezone;
import com.nordaren.core.model.XmTrackState;
import com.nordaren.core.model.XmVersionFeature;
import com.nordaren.core.model.XmVersionFeatureIndependent;
import com.nordaren.core.model.XmVolume;
import com.nordaren.core.model.XmWifi;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnCacheStateChangedListener;
import com.nordaren.core.sysInterface.OnXmAlarmDownloadListener;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmNetConfigListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.core.sysInterface.OnXmVolumeSwitchListener;
import com.nordaren.utils.FileUtils2;
import com.nordaren.utils.StringUtils;
import com.nordaren.utils.ThreadLog;

import logging.Logger2;

import task.TaskExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class XmInfoManagerImpl extends CodeHolder implements IXmInfoManager {
    /**
     * Static, so one monitor is shared by every camera's manager. loadAllConfigIfNeeded holds it
     * while it checks allConfigLoading and queues into allConfigListeners, and the load job holds
     * it while draining that list, so those sections never interleave for any two cameras.
     */
    public static final Object allConfigLock = new Object();
    /**
     * Also static and shared across cameras. It guards mAllConfigLoaded and the batch of cache
     * assignments the load job makes on success, so a caller that sees mAllConfigLoaded true also
     * sees the replaced allConfigCache, volume maps and LED cache. Where a caller holds both
     * locks, allConfigLock is taken first.
     */
    public static final Object configCacheLock = new Object();
    /**
     * One permit shared by all instances. xmGetCloudCredentialInfoParall takes it before
     * submitting a credential request and the worker releases it right after the native call, so
     * only one such request across all cameras is in the native layer at a time.
     */
    public static Semaphore cloudCredentialSemaphore = new Semaphore(1);
    /**
     * Snapshot of the live caches taken by xmMemSates and read back by xmRecoverMemState and
     * xmRecoverMemStates. It is null until the first snapshot and again after xmClearMem, and in
     * that case both recover methods return false.
     */
    public MemStateCache memStateCache;
    /**
     * Filled by the first non-null XmGetDeviceOnvifState read or by a successful
     * XmSetDeviceOnvifState. xmResetCacheStates leaves it alone, so once it is set the getter no
     * longer asks the device.
     */
    public XmRtspSetting onvifSetting;
    /**
     * A single in-memory value whatever netType is passed: once either 4G getter has a value here,
     * both return it for any netType, while the copies written to VersionSpUtil are kept per
     * netType.
     */
    public Xm4GDeviceParam fourGParams;
    /**
     * Order returned by the last server publish in publishOrderToIpc, with expired orders already
     * zeroed; isSameCloudOrder compares it with remindedCloudOrder.
     */
    public XmCloudeOrderInfo publishedCloudOrder;
    /**
     * Order read back from the device by syncCloudOrderWithRetry after a publish, zeroed the same
     * way when it has expired.
     */
    public XmCloudeOrderInfo remindedCloudOrder;
    /**
     * Monitor held around native_xmGetWifi in the asynchronous version and Wi-Fi jobs and in the
     * blocking xmGetCameraVersionParall, so those reads of this camera run one after another.
     */
    public final Object wifiLock = new Object();
    /**
     * Each TaskFuture field marks one background operation as busy. A method treats null or
     * isDone() as idle, submits its job and stores the future here, and in most cases the job sets
     * the field back to null when it ends. A second call while busy usually gets an XmErrInfo with
     * 500001 and the message task already running.
     */
    public TaskExecutor.TaskFuture cloudOrderTask = null;
    public TaskExecutor.TaskFuture allConfigTask = null;
    /**
     * Callers waiting on the bulk configuration load now in flight. When the job ends, each gets
     * one onSuc or one onErr, and the list is then cleared; it is only touched while holding
     * allConfigLock.
     */
    public List<OnXmSimpleListener> allConfigListeners = new ArrayList<>();
    /**
     * True from the moment a bulk load is submitted until its listeners have been called. While it
     * is true, new callers queue instead of starting a second native_xmGetAllConfigInfo.
     */
    public boolean allConfigLoading = false;
    /**
     * Volume caches decoded by formatVolumesToMap: the on/off state of each tip sound, extra
     * switches such as FollowAlarm, and the numeric tip, intercom and mic volumes. Null means not
     * loaded. The bulk load, getVolumeStateInternal and getPTZTrackSwitchInternal each rebuild all
     * three maps together from one XmVolume.
     */
    public HashMap<XmVolume.TipVolumeType, Boolean> volumeSwitchCache = null;
    public HashMap<XmVolume.ExtraType, Boolean> extraSwitchCache = null;
    public HashMap<XmVolume.VolumeValueType, Integer> volumeValueCache = null;
    /**
     * LED mode and brightness. It is built from the bulk config's LED mode and brightness, or
     * replaced by the object returned from native_xmGetLmParam or native_xmGetBrightness.
     */
    public XmLedBright ledBrightCache = null;
    /**
     * Main cache of device settings. It starts as an empty object rather than null, so getters
     * call its getters directly, and a null field inside it means that one setting has not been
     * read yet. A successful bulk load and xmResetCacheStates each replace it wholesale.
     */
    public XmAllConfigInfo allConfigCache = new XmAllConfigInfo();
    /**
     * Set under configCacheLock when a bulk load succeeds; cleared by xmResetCacheStates and
     * restored from the snapshot by xmRecoverMemStates.
     */
    public boolean mAllConfigLoaded = false;
    /**
     * Count of failed bulk loads. From three onward, loadAllConfigIfNeeded answers with an error
     * at once and makes no native call, until xmResetCacheStates sets the count back to zero.
     */
    public int mGetAllConfigFailCount = 0;
    /**
     * Last cloud order read from the device or the server; an expired order is stored with its
     * provider id and times zeroed. The CloudOrder reset and xmResetCacheStates clear it.
     */
    public XmCloudeOrderInfo cloudOrderCache = null;
    /**
     * Last credential fetched by either xmGetCloudCredentialInfo variant; it is reused only while
     * the cache checks in those methods hold.
     */
    public XmCloudCredentialInfo cloudCredentialCache = null;
    /**
     * Lamp parameters last read from the device or last written to it successfully.
     */
    public XmLampControl lampControlCache = null;
    public TaskExecutor.TaskFuture volumeStateTask = null;
    public TaskExecutor.TaskFuture volumeSwitchTask = null;
    public TaskExecutor.TaskFuture syncTimeTask = null;
    public TaskExecutor.TaskFuture rebootTask = null;
    public TaskExecutor.TaskFuture calibrateTask = null;
    public TaskExecutor.TaskFuture reservedTask = null;
    public TaskExecutor.TaskFuture wifiTask = null;
    public TaskExecutor.TaskFuture formatTfCardTask = null;
    public TaskExecutor.TaskFuture tfCardTask = null;
    public TaskExecutor.TaskFuture timezoneTask = null;
    public TaskExecutor.TaskFuture setTimezoneTask = null;
    public TaskExecutor.TaskFuture languageTask = null;
    public TaskExecutor.TaskFuture setLanguageTask = null;
    public TaskExecutor.TaskFuture installStateTask = null;
    public TaskExecutor.TaskFuture setInstallStateTask = null;
    public TaskExecutor.TaskFuture motionParamTask = null;
    public TaskExecutor.TaskFuture setMotionParamTask = null;
    public TaskExecutor.TaskFuture modifyNameTask = null;
    public TaskExecutor.TaskFuture brightnessTask = null;
    public TaskExecutor.TaskFuture setBrightnessTask = null;
    public TaskExecutor.TaskFuture setBrightnessModeTask = null;
    public TaskExecutor.TaskFuture lmParamTask = null;
    public TaskExecutor.TaskFuture setLmParamTask = null;
    public TaskExecutor.TaskFuture recordTimeTask = null;
    public TaskExecutor.TaskFuture setRecordTimeTask = null;
    public TaskExecutor.TaskFuture upgradeTask = null;
    public TaskExecutor.TaskFuture stopUpgradeTask = null;
    public TaskExecutor.TaskFuture downloadPicTask = null;
    public TaskExecutor.TaskFuture alarmSwitchTask = null;
    public TaskExecutor.TaskFuture setAlarmSwitchTask = null;
    public TaskExecutor.TaskFuture switchAlarmTask = null;
    public TaskExecutor.TaskFuture setSwitchAlarmTask = null;
    public TaskExecutor.TaskFuture combineAlarmTask = null;
    public TaskExecutor.TaskFuture ptzTrackTask = null;
    public TaskExecutor.TaskFuture encryptionTask = null;
    public TaskExecutor.TaskFuture setEncryptionTask = null;
    public TaskExecutor.TaskFuture apPswTask = null;
    public TaskExecutor.TaskFuture ptzGuardQueryTask = null;
    public TaskExecutor.TaskFuture ptzGuardSetTask = null;
    public TaskExecutor.TaskFuture cameraVersionTask = null;
    public TaskExecutor.TaskFuture fwParamsTask = null;
    public TaskExecutor.TaskFuture credentialTask = null;
    public TaskExecutor.TaskFuture cloudStateTask = null;
    /**
     * Counts publishOrderWithRetry calls. Nothing in this class resets it, so an instance
     * publishes at most three times over its life.
     */
    public int publishRetryCount = 0;
    /**
     * Set when a read-back order matches the published one. Once true it stays true and stops the
     * publish retry chain.
     */
    public boolean orderReceived = false;
    /**
     * Single permit taken before a publish or a read-back of the cloud order and released in that
     * request's callback, so publish and read-back do not run at the same moment.
     */
    public Semaphore orderSemaphore = new Semaphore(1);
    public TaskExecutor.TaskFuture updateCloudTask = null;
    public TaskExecutor.TaskFuture publishOrderTask = null;
    public TaskExecutor.TaskFuture recordLocationSetTask = null;
    public TaskExecutor.TaskFuture recordLocationTask = null;
    public TaskExecutor.TaskFuture recordLocationModeTask = null;
    public TaskExecutor.TaskFuture trackStateTask = null;
    public TaskExecutor.TaskFuture setTrackStateTask = null;
    public TaskExecutor.TaskFuture ledCommonSetTask = null;
    public TaskExecutor.TaskFuture ledCommonTask = null;
    /**
     * Volatile because the buy-check worker reads both counters on every loop round while callers
     * of xmCheckIsBuyCloudToday write them from other threads. A call made while the loop runs
     * resets the count to zero and sets a new limit, which extends the running check.
     */
    public volatile int cloudCheckCount = 0;
    public volatile int cloudCheckDays = 0;
    public TaskExecutor.TaskFuture buyCheckTask = null;
    public TaskExecutor.TaskFuture updateCloudInfoTask = null;
    /**
     * Most recent order seen from any device or server query.
     * xmUpdateCloudInfoFromServerByOfflineDev and its Sync twin hand it out without making a
     * request whenever it is set.
     */
    public XmCloudeOrderInfo offlineOrderCache = null;
    public TaskExecutor.TaskFuture netConfigTask = null;
    public TaskExecutor.TaskFuture setNetConfigTask = null;
    public TaskExecutor.TaskFuture apInfoTask = null;
    /**
     * Camera id kept by this class itself. getCameraId, the 4G storage keys and some native calls
     * use it, while most native calls use the inherited code.
     */
    public int cameraId;
    /**
     * Listeners per cache state, added by xmRegisterCacheStateChangeListener and called by
     * notifyCacheStateChangedInternal. It is a plain HashMap of ArrayLists, read and written
     * without locks.
     */
    public HashMap<XmInfoCacheState, ArrayList<OnCacheStateChangedListener>> cacheStateListeners;

    /**
     * Holds a snapshot of the live caches. Each setter stores its argument and returns it. The map
     * accessors use raw HashMap types, so element types are not checked at compile time when maps
     * are stored here or assigned back to the typed fields.
     */
    public class MemStateCache {
        public HashMap<XmVolume.TipVolumeType, Boolean> volumeSwitchs = null;
        public HashMap<XmVolume.ExtraType, Boolean> extraSwitchs = null;
        public HashMap<XmVolume.VolumeValueType, Integer> volumeValues = null;
        public XmLedBright ledBright = null;
        public XmAllConfigInfo mAllConfigInfo = new XmAllConfigInfo();
        public boolean mAllConfigLoaded = false;
        public int mGetAllConfigFailCount = 0;

        public MemStateCache() {
        }

        public XmAllConfigInfo getAllConfig() {
            return this.mAllConfigInfo;
        }

        public XmAllConfigInfo setAllConfig(XmAllConfigInfo config) {
            this.mAllConfigInfo = config;
            return config;
        }

        public boolean isAllConfigLoaded() {
            return this.mAllConfigLoaded;
        }

        public boolean setAllConfigLoaded(boolean loaded) {
            this.mAllConfigLoaded = loaded;
            return loaded;
        }

        public int setFailCount(int count) {
            this.mGetAllConfigFailCount = count;
            return count;
        }

        public HashMap getVolumeSwitchs() {
            return this.volumeSwitchs;
        }

        public HashMap setVolumeSwitchs(HashMap HashMap) {
            this.volumeSwitchs = HashMap;
            return HashMap;
        }

        public HashMap getExtraSwitchs() {
            return this.extraSwitchs;
        }

        public HashMap setExtraSwitchs(HashMap HashMap) {
            this.extraSwitchs = HashMap;
            return HashMap;
        }

        public HashMap getVolumeValues() {
            return this.volumeValues;
        }

        public HashMap setVolumeValues(HashMap HashMap) {
            this.volumeValues = HashMap;
            return HashMap;
        }

        public XmLedBright getLedBright() {
            return this.ledBright;
        }

        public XmLedBright setLedBright(XmLedBright ledBright) {
            this.ledBright = ledBright;
            return ledBright;
        }
    }

    /**
     * Registers the camera id with the superclass and keeps its own copy. The listener map starts
     * empty, and every other cache starts null or empty, so the first getter call reaches the
     * device.
     */
    public XmInfoManagerImpl(int cameraId) {
        super(cameraId);
        this.cameraId = cameraId;
        this.cacheStateListeners = new HashMap<>();
    }

    /**
     * An order is valid while its end time, in seconds since the epoch, is at or after the current
     * second: with end time 1000, a check at second 1000 passes and a check at 1001 fails. A null
     * order is never valid.
     */
    public static boolean isCloudOrderValid(XmCloudeOrderInfo order) {
        if (order == null) {
            return false;
        }
        // The millisecond clock is divided by 1000 and truncated, so both sides of the comparison
        // are whole seconds.
        int currentTime = (int) (System.currentTimeMillis() / 1000);
        return order.getOrder_end_time() >= currentTime;
    }

    @Override
    public int getCameraId() {
        return this.cameraId;
    }

    /**
     * Blocking pass-through to the native layer on the caller's thread, with no task guard or
     * cache; the zoom, lens-rotation and ONVIF password setters below follow the same pattern.
     */
    @Override
    public boolean XmCallIpc(int callId) {
        return this.mApi.native_callIpc(this.cameraId, callId);
    }

    /**
     * Returns the in-memory value if there is one. Otherwise it reads the device on the caller's
     * thread, and when the device answers it keeps the result in memory and as JSON in
     * VersionSpUtil under the prefix followed by cameraId and netType, so camera 7 with netType 1
     * gives key Key_4G_Param71. A null answer is returned as it is and nothing is stored.
     */
    @Override
    public Xm4GDeviceParam XmGet4gDeviceParams(int netType) {
        Xm4GDeviceParam ret = null;
        if (this.fourGParams != null) {
            return this.fourGParams;
        }
        ret = this.mApi.native_xmGet4gDeviceParams(this.cameraId, netType);
        if (ret != null) {
            this.fourGParams = ret;
            Gson gson = new Gson();
            String param = gson.toJson(ret);
            VersionSpUtil.putString2("Key_4G_Param" + this.cameraId + netType, param);
        }
        return ret;
    }

    /**
     * Offline counterpart: the in-memory value first, then the JSON saved by XmGet4gDeviceParams
     * for this cameraId and netType; it returns null when neither exists. A value parsed from
     * storage is not put into fourGParams.
     */
    @Override
    public Xm4GDeviceParam XmGet4gDeviceParamsLocal(int netType) {
        if (this.fourGParams != null) {
            return this.fourGParams;
        }
        Xm4GDeviceParam ret = null;
        // Uses the same key layout as the writer, so only a value saved for this exact cameraId
        // and netType pair is found.
        String params = VersionSpUtil.getString("Key_4G_Param" + this.cameraId + netType);
        if (!TextUtils.isEmpty(params)) {
            Gson gson = new Gson();
            ret = gson.fromJson(params, Xm4GDeviceParam.class);
        }
        return ret;
    }

    /**
     * Same cache-then-device pattern on the caller's thread. A null answer is returned but not
     * cached, so the next call asks the device again.
     */
    @Override
    public XmRtspSetting XmGetDeviceOnvifState() {
        if (this.onvifSetting != null) {
            return this.onvifSetting;
        }
        XmRtspSetting setting = this.mApi.native_GetDeviceOnvifState(this.cameraId);
        if (setting != null) {
            this.onvifSetting = setting;
        }
        return setting;
    }

    @Override
    public boolean XmSetCamZoom(int value) {
        return this.mApi.native_xmSetCamZoom(this.cameraId, value);
    }

    @Override
    public boolean XmSetDeviceOnvifPassword(String pws) {
        return this.mApi.native_setDeviceOnvifPassword(this.cameraId, pws);
    }

    /**
     * Caches the passed object itself, and only when the device accepts it, so the getter
     * afterwards returns exactly what the caller sent.
     */
    @Override
    public boolean XmSetDeviceOnvifState(XmRtspSetting config) {
        boolean ret = this.mApi.native_SetDeviceOnvifState(this.cameraId, config);
        if (ret) {
            this.onvifSetting = config;
        }
        return ret;
    }

    @Override
    public boolean XmSetLensRotate(int value) {
        return this.mApi.native_xmSetLensRotate(this.cameraId, value);
    }

    /**
     * Drops only the snapshot; the live caches stay as they are, and the recover methods return
     * false until xmMemSates runs again.
     */
    @Override
    public void xmClearMem() {
        this.memStateCache = null;
    }

    // True when the order published to the IPC and the order read back agree.
    public final boolean isSameCloudOrder(XmDevice device) {
        // Provider id 0 on either side counts as a mismatch. Two expired orders, both zeroed,
        // therefore never compare as the same, and the retry loop keeps publishing up to its
        // limit.
        if (this.publishedCloudOrder == null || this.remindedCloudOrder == null || this.publishedCloudOrder.getCloud_provider_id() == 0 || this.remindedCloudOrder.getCloud_provider_id() == 0 || this.publishedCloudOrder.getCloud_provider_id() != this.remindedCloudOrder.getCloud_provider_id())
            return false;
        // With the providers equal, the end times must also match to the second.
        if (this.publishedCloudOrder.getOrder_end_time() != this.remindedCloudOrder.getOrder_end_time())
            return false;
        return true;
    }

    /**
     * Publishes the cloud order to the device and, until a read-back matches it, waits 2 s and
     * calls itself again. The count is checked before each attempt: calls 1 to 3 publish and the
     * fourth returns at once, giving at most three publishes and three pauses. It runs on the
     * updateCloudTask thread and blocks that thread during the pauses.
     */
    public final void publishOrderWithRetry(XmDevice device) {
        Logger2.getTrace();
        this.publishRetryCount++;
        if (this.publishRetryCount < 4) {
            publishOrderToIpc(device);

            // orderReceived is set from the read-back callback on another thread, so this check
            // sees a match only if that job has already finished; the 2 s pause gives it time
            // before the next round checks again.
            if (!this.orderReceived) {
                // An interrupt during the pause lands in the empty catch and ends the chain with
                // no further attempts.
                try {
                    Thread.sleep(2000);
                    publishOrderWithRetry(device);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Decodes one XmVolume into the three caller-owned maps. Each tip sound and the FollowAlarm
     * extra is a bit mask tested against getValues(): if a type's mType were 4 and the values were
     * 5, then 4 & 5 = 4 is above zero and the entry is true, while values of 3 give 0 and false.
     * The three numeric volumes are copied unchanged. Entries for these keys are overwritten and
     * any other entries are left alone.
     */
    public final void formatVolumesToMap(HashMap<XmVolume.TipVolumeType, Boolean> iMap, HashMap<XmVolume.VolumeValueType, Integer> vMap, HashMap<XmVolume.ExtraType, Boolean> eMap, XmVolume volume) {
        Logger2.debug("VolumCache", "===formatVolumesToMap===");
        boolean z = false;
        iMap.put(XmVolume.TipVolumeType.StreamType, Boolean.valueOf((XmVolume.TipVolumeType.StreamType.mType & volume.getValues()) > 0));
        iMap.put(XmVolume.TipVolumeType.Welcome, Boolean.valueOf((XmVolume.TipVolumeType.Welcome.mType & volume.getValues()) > 0));
        iMap.put(XmVolume.TipVolumeType.NetConnect, Boolean.valueOf((XmVolume.TipVolumeType.NetConnect.mType & volume.getValues()) > 0));
        iMap.put(XmVolume.TipVolumeType.DingDong, Boolean.valueOf((XmVolume.TipVolumeType.DingDong.mType & volume.getValues()) > 0));
        iMap.put(XmVolume.TipVolumeType.SsidInput, Boolean.valueOf((XmVolume.TipVolumeType.SsidInput.mType & volume.getValues()) > 0));
        iMap.put(XmVolume.TipVolumeType.PswErr, Boolean.valueOf((XmVolume.TipVolumeType.PswErr.mType & volume.getValues()) > 0));
        iMap.put(XmVolume.TipVolumeType.UpgradeStart, Boolean.valueOf((XmVolume.TipVolumeType.UpgradeStart.mType & volume.getValues()) > 0));
        iMap.put(XmVolume.TipVolumeType.NetConnectErr, Boolean.valueOf((XmVolume.TipVolumeType.NetConnectErr.mType & volume.getValues()) > 0));
        iMap.put(XmVolume.TipVolumeType.UpgradeSuc, Boolean.valueOf((XmVolume.TipVolumeType.UpgradeSuc.mType & volume.getValues()) > 0));
        iMap.put(XmVolume.TipVolumeType.DhcpErr, Boolean.valueOf((XmVolume.TipVolumeType.DhcpErr.mType & volume.getValues()) > 0));
        iMap.put(XmVolume.TipVolumeType.BreathLightState, Boolean.valueOf((XmVolume.TipVolumeType.BreathLightState.mType & volume.getValues()) > 0));
        HashMap<XmVolume.ExtraType, Boolean> hashMap = eMap;
        XmVolume.ExtraType extraType = XmVolume.ExtraType.FollowAlarm;
        if ((extraType.mType & volume.getValues()) > 0) {
            z = true;
        }
        hashMap.put(extraType, Boolean.valueOf(z));
        vMap.put(XmVolume.VolumeValueType.TipVolume, Integer.valueOf(volume.getTipvolume()));
        vMap.put(XmVolume.VolumeValueType.IntercomVolume, Integer.valueOf(volume.getIntercomvolume()));
        vMap.put(XmVolume.VolumeValueType.MicVolume, Integer.valueOf(volume.getMicvolume()));
    }

    /**
     * Calls every listener registered for this state with this.code, on the current thread, which
     * for setters is the TaskExecutor worker. A state with no list is ignored.
     */
    public final void notifyCacheStateChangedInternal(XmInfoCacheState state) {
        ArrayList<OnCacheStateChangedListener> list = this.cacheStateListeners.get(state);
        Objects.toString(list);
        if (list != null) {
            for (OnCacheStateChangedListener item : list) {
                item.onCacheStateChanged(this.code);
            }
        }
    }

    /**
     * Asks the server, through xmMakeSeverPublishOrderToIPC, to publish the current order to the
     * device, keeps what was published in publishedCloudOrder and then starts the device
     * read-back. orderSemaphore stops this and the read-back from running at the same time.
     */
    public final void publishOrderToIpc(final XmDevice device) {
        if (!this.orderSemaphore.tryAcquire()) {
            try {
                Thread.sleep(1000);
                publishOrderToIpc(device);
            } catch (Exception e) {
            }
        }
        xmMakeSeverPublishOrderToIPC(new OnXmListener<XmCloudeOrderInfo>() {
            @Override
            public void onSuc(XmCloudeOrderInfo order) {
                XmInfoManagerImpl.this.updateCloudTask = null;
                XmInfoManagerImpl.this.offlineOrderCache = order;
                int currentTime = (int) (System.currentTimeMillis() / 1000);
                // An order that ended before the current second is zeroed in place, so an expired
                // order can never pass isSameCloudOrder: with end time 1000 and now 1005, the
                // provider id and both times become 0.
                if (order.getOrder_end_time() < currentTime) {
                    order.setCloud_provider_id(0);
                    order.setOrder_start_time(0);
                    order.setOrder_end_time(0);
                }
                order.toString();
                XmInfoManagerImpl.this.publishedCloudOrder = order;
                // The permit is returned before the read-back starts because
                // syncCloudOrderWithRetry takes the same permit.
                XmInfoManagerImpl.this.orderSemaphore.release();
                XmInfoManagerImpl.this.syncCloudOrderWithRetry(device);
            }

            @Override
            public void onErr(XmErrInfo errInfo) {
                // On error nothing is read back; the retry loop in publishOrderWithRetry decides
                // whether to publish again.
                Objects.toString(errInfo);
                XmInfoManagerImpl.this.orderSemaphore.release();
                XmInfoManagerImpl.this.updateCloudTask = null;
            }
        });
    }

    /**
     * Reads the order back from the device through the asynchronous xmGetCloudOrderInfo, zeroes it
     * when expired as the publish step does, and sets orderReceived when it matches
     * publishedCloudOrder.
     */
    public final void syncCloudOrderWithRetry(final XmDevice device) {
        if (!this.orderSemaphore.tryAcquire()) {
            try {
                Thread.sleep(1000);
                syncCloudOrderWithRetry(device);
            } catch (Exception e) {
            }
        }
        xmGetCloudOrderInfo(new OnXmListener<XmCloudeOrderInfo>() {
            @Override
            public void onSuc(XmCloudeOrderInfo order) {
                XmInfoManagerImpl.this.offlineOrderCache = order;
                int currentTime = (int) (System.currentTimeMillis() / 1000);
                // Uses the same expiry rule as the publish step, so the two orders are compared
                // after the same treatment.
                if (order.getOrder_end_time() < currentTime) {
                    order.setCloud_provider_id(0);
                    order.setOrder_start_time(0);
                    order.setOrder_end_time(0);
                }
                order.toString();
                XmInfoManagerImpl.this.remindedCloudOrder = order;
                XmInfoManagerImpl.this.orderSemaphore.release();
                // Only a match sets the flag. A mismatch leaves it false, and the next retry round
                // publishes again.
                if (XmInfoManagerImpl.this.isSameCloudOrder(device)) {
                    XmInfoManagerImpl.this.orderReceived = true;
                }
            }

            @Override
            public void onErr(XmErrInfo errInfo) {
                XmInfoManagerImpl.this.orderSemaphore.release();
                Objects.toString(errInfo);
            }
        });
    }

    /**
     * Cancels the buy-check job with interruption and forgets it, so the next
     * xmCheckIsBuyCloudToday call can start a new one.
     */
    @Override
    public void stopCheckIsBuyCloudToday() {
        if (this.buyCheckTask != null) {
            this.buyCheckTask.cancel(true);
            this.buyCheckTask = null;
        }
    }

    /**
     * Starts a background check, repeated up to days times with 5 s pauses, of whether the
     * camera's cloud order began within the last day; if so, it switches recording storage to mode
     * 1 on the device and records the first purchase. It returns false without starting a job when
     * a check is already running (after restarting that check's count with the new days), when the
     * device is not found, or when its owner type is 3; it returns true once a job is submitted.
     */
    @Override
    @Deprecated
    public boolean xmCheckIsBuyCloudToday(final int days) {
        if (this.buyCheckTask != null && !this.buyCheckTask.isDone()) {
            this.cloudCheckCount = 0;
            this.cloudCheckDays = days;
            return false;
        }
        this.cloudCheckDays = days;
        XmDevice device = this.mSys.xmFindDevice(this.code);
        if (device == null)
            return false;

        if (device.getmOwnerType() == 3)
            return false;

        this.buyCheckTask = TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                XmInfoManagerImpl.this.cloudCheckCount = 0;
                while (XmInfoManagerImpl.this.cloudCheckCount < XmInfoManagerImpl.this.cloudCheckDays) {
                    XmInfoManagerImpl.this.cloudCheckCount++;

                    // A cached order is reused only while its end time is still in the future;
                    // otherwise, or with no cache, the device is asked on this worker thread.
                    XmCloudeOrderInfo order = null;
                    if (XmInfoManagerImpl.this.cloudOrderCache != null) {
                        int currentTime = (int) (System.currentTimeMillis() / 1000);
                        if (XmInfoManagerImpl.this.cloudOrderCache.getOrder_end_time() > currentTime) {
                            order = XmInfoManagerImpl.this.cloudOrderCache;
                        } else {
                            order = XmInfoManagerImpl.this.mApi.native_xmGetCloudOrderInfo(XmInfoManagerImpl.this.cameraId);
                        }
                    } else {
                        order = XmInfoManagerImpl.this.mApi.native_xmGetCloudOrderInfo(XmInfoManagerImpl.this.cameraId);
                    }

                    // A null order or provider id 0 falls through to the 5 s pause and another
                    // round; any non-zero provider ends the loop whether or not the purchase was
                    // today.
                    if (order != null) {
                        XmInfoManagerImpl.this.cloudOrderCache = order;
                        if (order.getCloud_provider_id() != 0) {
                            int currentTime = (int) (System.currentTimeMillis() / 1000);
                            // Bought today means the current second lies strictly between the
                            // order start and start plus 86400 s. With start 1,000,000, a check at
                            // 1,050,000 switches the storage location, while a check at 1,100,000
                            // just ends the loop.
                            if (currentTime > order.getOrder_start_time() && currentTime < order.getOrder_start_time() + 86400) {

                                XmRecordStorageLocation location = new XmRecordStorageLocation();
                                location.setMode(1);
                                XmInfoManagerImpl.this.mLogger.log("xmCheckIsBuyCloudToday set xmRecordStorageLocation MODE_CLOUD cameraId " + XmInfoManagerImpl.this.code);
                                XmInfoManagerImpl xmInfoManagerImpl = XmInfoManagerImpl.this;
                                // A failed write retries at once, without the pause below.
                                if (!xmInfoManagerImpl.mApi.native_xmSetRecordStorageLocation(xmInfoManagerImpl.code, location))
                                    continue;

                                // The first-purchase flag is keyed by the current user id and
                                // this.code, for example is_buy_first_34_12 for user 34 and code
                                // 12; xmIsFirstTimeBuyCloud reads a key of this form.
                                int userID = XmSysManager.getInstance().xmGetCurAccount().getmUserId();
                                VersionSpUtil.putBoolean2("is_buy_first_" + userID + "_" + XmInfoManagerImpl.this.code, true);
                                // The cached location is updated only after the device accepted
                                // the change.
                                XmInfoManagerImpl.this.allConfigCache.setLocation(location);
                                break;
                            }
                            break;
                        }
                    }
                    try {
                        Thread.sleep(5000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Clearing the field lets a later call start a fresh check.
                XmInfoManagerImpl.this.buyCheckTask = null;
            }
        });
        return true;
    }

    /**
     * Resolves the firmware version through xmGetCameraVersion and reports whether it meets
     * feature.value; errors pass straight through, and the return value is that of
     * xmGetCameraVersion. The listener may run on the caller's thread when the version is already
     * cached.
     */
    @Override
    public boolean xmCheckIsValidFeatureVersion(final XmVersionFeature feature, final OnXmListener<Boolean> listener) {
        return xmGetCameraVersion(new OnXmListener<String>() {
            @Override
            public void onSuc(String version) {
                listener.onSuc(VersionCheckUtil.compareFirmwareVersion(feature.value, version));
            }

            @Override
            public void onErr(XmErrInfo info) {
                listener.onErr(info);
            }
        });
    }

    /**
     * Looks up the firmware version in this order: the version in the cached Wi-Fi info, the
     * cached version string, then a background device read. While such a read is running, a second
     * caller gets the locally stored version if there is one, otherwise an error, and false is
     * returned; every other path returns true.
     */
    @Override
    public boolean xmGetCameraVersion(@NonNull final OnXmListener<String> listener) {
        // Looked up on the caller's thread and used only for the log text in the job.
        final XmDevice device = this.mSys.xmFindDevice(this.code);

        final XmWifi wifiInfo = this.allConfigCache.getWifi();
        if (wifiInfo != null) {
            listener.onSuc(wifiInfo.getVersion());

            return true;
        } else if (this.allConfigCache.getVersion() != null && !this.allConfigCache.getVersion().equals("")) {
            listener.onSuc(this.allConfigCache.getVersion());

            return true;

        } else if (this.cameraVersionTask == null || this.cameraVersionTask.isDone()) {

            this.cameraVersionTask = TaskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    ThreadLog.log("xmGetCameraVersion thread");

                    XmWifi wifiInfo = null;
                    System.currentTimeMillis();
                    synchronized (XmInfoManagerImpl.this.wifiLock) {
                        wifiInfo = XmInfoManagerImpl.this.mApi.native_xmGetWifi(XmInfoManagerImpl.this.code);
                    }
                    // No answer from the device: fall back to the version saved under
                    // camera_version_ plus code by an earlier successful read, and report an error
                    // only if nothing was saved.
                    if (wifiInfo == null) {
                        final String version = VersionSpUtil.getString("camera_version_" + XmInfoManagerImpl.this.code);
                        if (version.equals("")) {
                            String name = "";
                            String uuid = "";

                            if (device == null) {
                                name = "Not found the device";
                            } else {
                                name = device.getmName();
                            }

                            if (device == null) {
                                uuid = "Not found the device";
                            } else {
                                uuid = device.getmUuid();
                            }
                            Logger2.info("AAAAA", "xmGetCameraVersion native_xmGetWifi wifi == null mCameraId: " + XmInfoManagerImpl.this.code + ", name:  " + name + ", uuid: " + uuid);

                            XmErrInfo errInfo = XmInfoManagerImpl.this.mSys.xmGetErrInfo();
                            listener.onErr(errInfo);
                        } else {
                            Logger2.info("AAAAA", "xmGetCameraVersion =====getCameraVersionFromSP=====:" + version);

                            listener.onSuc(version);
                        }
                    } else {
                        Logger2.info("AAAAA", "xmGetCameraVersion =====getCameraVersionFromIPC=====:" + wifiInfo.getVersion() + ", name:  " + (device == null ? "Not found the device" : device.getmName()));
                        // A successful read refreshes the cached Wi-Fi info, the version string
                        // and the stored copy, so later calls are answered without the device.
                        XmInfoManagerImpl.this.allConfigCache.setWifi(wifiInfo);
                        XmInfoManagerImpl.this.allConfigCache.setVersion(wifiInfo.getVersion());
                        VersionSpUtil.putString2("camera_version_" + XmInfoManagerImpl.this.code, wifiInfo.getVersion());

                        listener.onSuc(wifiInfo.getVersion());
                    }
                    // Cleared after both outcomes so the next call can start a new read.
                    XmInfoManagerImpl.this.cameraVersionTask = null;
                }
            });
        } else {
            // While a read is running, this caller is answered from local data instead of waiting
            // for that read.
            Logger2.info("AAAAA", "xmGetCameraVersion mGetVersionTask task already running");
            String version1 = xmGetLocalCameraVersion();
            Logger2.info("XmInfoManager", "xmGetCameraVersion xmGetLocalCameraVersion version:" + version1);
            if (StringUtils.isNotEmpty(version1))
                listener.onSuc(version1);
            else
                listener.onErr(new XmErrInfo(182L, 500001L, "task already running"));
            return false;
        }

        return true;
    }

    /**
     * Same lookup as xmGetCameraVersion(listener), but without a busy guard or task field: every
     * cache miss submits its own job, so several device reads can be queued, and wifiLock makes
     * them run one after another. It always returns true.
     */
    @Override
    public boolean xmGetCameraVersionParall(@NonNull final OnXmListener<String> listener) {
        final XmDevice device = this.mSys.xmFindDevice(this.code);

        final XmWifi wifiInfo = this.allConfigCache.getWifi();
        if (wifiInfo != null) {
            listener.onSuc(wifiInfo.getVersion());

            return true;
        } else if (this.allConfigCache.getVersion() != null && !this.allConfigCache.getVersion().equals("")) {

            listener.onSuc(this.allConfigCache.getVersion());

            return true;

        } else {

            TaskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    ThreadLog.log("xmGetCameraVersionParall thread");

                    XmWifi wifiInfo = null;
                    System.currentTimeMillis();
                    synchronized (XmInfoManagerImpl.this.wifiLock) {
                        wifiInfo = XmInfoManagerImpl.this.mApi.native_xmGetWifi(XmInfoManagerImpl.this.code);
                    }
                    if (wifiInfo == null) {
                        String str = "camera_version_";
                        final String version = VersionSpUtil.getString(str + XmInfoManagerImpl.this.code);
                        if (version.equals("")) {
                            String uuid;
                            str = "";
                            String name = "";
                            if (device == null) {
                                name = "Not found the device";
                            } else {
                                name = device.getmName();
                            }

                            if (device == null) {
                                uuid = "Not found the device";
                            } else {
                                uuid = device.getmUuid();
                            }
                            Logger2.info(str, "xmGetCameraVersionParall native_xmGetWifi wifi == null mCameraId: " + XmInfoManagerImpl.this.code + ", name:, name:" + name + ", uuid:" + uuid);

                            XmErrInfo errInfo = XmInfoManagerImpl.this.mSys.xmGetErrInfo();
                            listener.onErr(errInfo);
                            return;
                        }
                        Logger2.info("AAAAA", "xmGetCameraVersionParall =====getCameraVersionFromSP=====:" + version);

                        listener.onSuc(version);
                    } else {
                        Logger2.info("AAAAA", "xmGetCameraVersionParall =====getCameraVersionFromIPC=====:" + wifiInfo.getVersion());
                        XmInfoManagerImpl.this.allConfigCache.setWifi(wifiInfo);
                        XmInfoManagerImpl.this.allConfigCache.setVersion(wifiInfo.getVersion());
                        VersionSpUtil.putString2("camera_version_" + XmInfoManagerImpl.this.code, wifiInfo.getVersion());

                        listener.onSuc(wifiInfo.getVersion());
                    }
                }
            });
        }

        return true;
    }

    /**
     * Blocking variant on the caller's thread: the cached Wi-Fi version, the cached version
     * string, a device read under wifiLock, then the stored version. It returns null when all of
     * these are empty, where xmGetCameraVersion() returns an empty string.
     */
    @Override
    public String xmGetCameraVersionParall() {
        this.mSys.xmFindDevice(this.code);
        XmWifi wifiInfo = this.allConfigCache.getWifi();
        if (wifiInfo != null) {
            return wifiInfo.getVersion();
        }
        String version = this.allConfigCache.getVersion();
        if (version != null && !version.equals("")) {
            return version;
        }
        XmWifi wifiInfo2;
        synchronized (this.wifiLock) {
            wifiInfo2 = this.mApi.native_xmGetWifi(this.code);
        }
        if (wifiInfo2 == null) {
            String spVersion = VersionSpUtil.getString("camera_version_" + this.code);
            if (spVersion.equals("")) {
                Logger2.info("AAAAA", "=====getCameraVersionFromSP=====ERR:" + this.code);
                this.mSys.xmGetErrInfo();
                return null;
            }
            Logger2.info("AAAAA", "=====getCameraVersionFromSP=====:" + spVersion);
            return spVersion;
        }
        Logger2.info("AAAAA", "=====getCameraVersionFromIPC=====:" + wifiInfo2.getVersion());
        this.allConfigCache.setWifi(wifiInfo2);
        this.allConfigCache.setVersion(wifiInfo2.getVersion());
        VersionSpUtil.putString2("camera_version_" + this.code, wifiInfo2.getVersion());
        return wifiInfo2.getVersion();
    }

    /**
     * Blocking lookup that tries the local sources first, through xmGetLocalCameraVersion, and
     * asks the device only when both are empty. A device answer refreshes the caches and the
     * stored copy; no answer gives an empty string.
     */
    @Override
    public String xmGetCameraVersion() {
        String version = xmGetLocalCameraVersion();
        if (!TextUtils.isEmpty(version)) {
            return version;
        }
        XmWifi wifiInfo = this.mApi.native_xmGetWifi(this.code);
        Gson gson = new Gson();
        gson.toJson(wifiInfo);
        if (wifiInfo == null)
            return "";

        version = wifiInfo.getVersion();
        this.allConfigCache.setWifi(wifiInfo);
        this.allConfigCache.setVersion(version);
        VersionSpUtil.putString2("camera_version_" + this.code, version);

        return version;
    }

    /**
     * Reads only the cached version string and the stored camera_version_ entry, not the device
     * and not the cached Wi-Fi object. It never returns null; an empty string means unknown.
     */
    @Override
    public String xmGetLocalCameraVersion() {
        if (this.allConfigCache.getVersion() != null && !this.allConfigCache.getVersion().equals("")) {
            return this.allConfigCache.getVersion();
        } else {
            String version = VersionSpUtil.getString("camera_version_" + this.code);
            if (!version.equals(""))
                return version;
        }
        return "";
    }

    /**
     * Starts publishOrderWithRetry on a worker unless updateCloudTask is still running, in which
     * case nothing is started.
     */
    @Override
    public boolean updateCloudInfoBackGround(final XmDevice device) {
        if (this.updateCloudTask == null || this.updateCloudTask.isDone()) {
            this.updateCloudTask = TaskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    XmInfoManagerImpl.this.publishOrderWithRetry(device);
                }
            });
            return false;
        }
        new XmErrInfo(144L, 500001L, "task already running");
        return false;
    }

    /**
     * The busy check comes before the cache check, so while a fetch is running even a cached
     * location is refused with an error. A successful fetch fills allConfigCache and stores the
     * mode as text under storage_location_mode_ plus code, which xmGetRecordStorageLocationMode
     * uses as its fallback.
     */
    @Override
    public boolean xmGetRecordStorageLocation(@NonNull final OnXmListener<XmRecordStorageLocation> listener) {
        if (this.recordLocationTask != null && !this.recordLocationTask.isDone()) {
            listener.onErr(new XmErrInfo(186L, 500001L, "task already running"));
            return false;
        } else if (this.allConfigCache.getLocation() != null) {
            listener.onSuc(this.allConfigCache.getLocation());
            return true;
        } else {
            this.recordLocationTask = TaskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    XmRecordStorageLocation location = XmInfoManagerImpl.this.mApi.native_xmGetRecordStorageLocation(XmInfoManagerImpl.this.code);
                    if (location != null) {

                        XmInfoManagerImpl.this.mLogger.log("@native_xmGetRecordStorageLocation success");
                        int uid = XmInfoManagerImpl.this.code;
                        int mode = location.getMode();

                        XmInfoManagerImpl.this.allConfigCache.setLocation(location);
                        listener.onSuc(location);
                        // The mode is stored as decimal text, such as 1, which the Mode variant
                        // parses back when the device does not answer.
                        VersionSpUtil.putString2("storage_location_mode_" + XmInfoManagerImpl.this.code, "" + location.getMode());
                    } else {
                        XmErrInfo errinfo = XmInfoManagerImpl.this.mSys.xmGetErrInfo();
                        listener.onErr(errinfo);
                        XmInfoManagerImpl.this.mLogger.debug("@native_xmGetRecordStorageLocation error errinfo:{}", errinfo.errCode);
                    }
                    XmInfoManagerImpl.this.recordLocationTask = null;
                }
            });
            return true;
        }
    }

    /**
     * Like xmGetRecordStorageLocation but reports only the mode. When the device does not answer,
     * it falls back to the stored mode text, so a stored 1 gives Integer 1, and only with nothing
     * stored is the error passed on. This variant does not write the stored mode itself.
     */
    @Override
    public boolean xmGetRecordStorageLocationMode(@NonNull final OnXmListener<Integer> listener) {
        if (this.recordLocationModeTask != null && !this.recordLocationModeTask.isDone()) {
            listener.onErr(new XmErrInfo(186L, 500001L, "task already running"));
            return false;
        } else if (this.allConfigCache.getLocation() != null) {
            listener.onSuc(Integer.valueOf(this.allConfigCache.getLocation().getMode()));
            return true;
        } else {
            this.recordLocationModeTask = TaskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    XmRecordStorageLocation location = XmInfoManagerImpl.this.mApi.native_xmGetRecordStorageLocation(XmInfoManagerImpl.this.code);
                    if (location != null) {
                        XmInfoManagerImpl.this.mLogger.log("@native_xmGetRecordStorageLocation success");
                        int uid = XmInfoManagerImpl.this.code;
                        int mode = location.getMode();

                        XmInfoManagerImpl.this.allConfigCache.setLocation(location);
                        listener.onSuc(Integer.valueOf(location.getMode()));
                    } else {
                        String mode2 = VersionSpUtil.getString("storage_location_mode_" + XmInfoManagerImpl.this.code);
                        if (!mode2.equals("")) {
                            listener.onSuc(Integer.valueOf(mode2));
                        } else {
                            XmErrInfo errinfo = XmInfoManagerImpl.this.mSys.xmGetErrInfo();
                            listener.onErr(errinfo);
                            XmInfoManagerImpl.this.mLogger.debug("@native_xmGetRecordStorageLocation error errinfo:{}", errinfo.errCode);
                        }
                    }
                    XmInfoManagerImpl.this.recordLocationModeTask = null;
                }
            });
            return true;
        }
    }

    /**
     * Unguarded variant: on a cache miss every call submits its own device read, and a successful
     * read caches the location and stores the mode as the guarded variant does.
     */
    @Override
    public boolean xmGetRecordStorageLocationParall(@NonNull final OnXmListener<XmRecordStorageLocation> listener) {
        if (this.allConfigCache.getLocation() != null) {
            listener.onSuc(this.allConfigCache.getLocation());
            return true;
        }
        TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                XmRecordStorageLocation location = XmInfoManagerImpl.this.mApi.native_xmGetRecordStorageLocation(XmInfoManagerImpl.this.code);
                if (location != null) {
                    XmInfoManagerImpl.this.mLogger.log("@native_xmGetRecordStorageLocation success");
                    int uid = XmInfoManagerImpl.this.code;
                    int mode = location.getMode();
                    XmInfoManagerImpl.this.allConfigCache.setLocation(location);
                    listener.onSuc(location);
                    VersionSpUtil.putString2("storage_location_mode_" + XmInfoManagerImpl.this.code, "" + location.getMode());
                    return;
                }
                XmErrInfo errinfo = XmInfoManagerImpl.this.mSys.xmGetErrInfo();
                listener.onErr(errinfo);
                XmInfoManagerImpl.this.mLogger.debug("@native_xmGetRecordStorageLocation error errinfo:{}", errinfo.errCode);
            }
        });
        return true;
    }

    /**
     * Answers from the cached TF card list when there is one; otherwise it makes one background
     * native read, guarded by tfCardTask, and hands that list to the listener.
     */
    public boolean getTfCardInternal(@NonNull final OnXmListener<List<XmTFCard>> listener) {
        if (this.allConfigCache.getTfCard() != null) {
            listener.onSuc(this.allConfigCache.getTfCard());
            Logger2.info("", "");
            return true;
        } else if (this.tfCardTask == null || this.tfCardTask.isDone()) {
            this.tfCardTask = TaskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    ThreadLog.log("xmGetTFCard thread");
                    XmInfoManagerImpl xmInfoManagerImpl = XmInfoManagerImpl.this;
                    List<XmTFCard> tf = xmInfoManagerImpl.mApi.native_xmGetTFCardInfo(xmInfoManagerImpl.code);
                    if (tf == null) {
                        listener.onErr(XmInfoManagerImpl.this.mSys.xmGetErrInfo());
                    } else {
                        XmInfoManagerImpl.this.allConfigCache.setTfCard(null);
                        listener.onSuc(tf);
                    }
                    XmInfoManagerImpl.this.tfCardTask = null;
                }
            });
            return true;
        } else {
            listener.onErr(new XmErrInfo(130L, 500001L, "task already running"));
            return false;
        }
    }

    /**
     * Returns the raw JSON saved by the cloud order readers, keyed by code and the current user
     * id, for example cloud_order_in_sp_12-34 for code 12 and user 34. It blocks only on local
     * storage, and the readers write that key only for orders with a non-zero provider id.
     */
    @Override
    public String xmGetCloudOrderFromSp() {
        int userId = XmSysManager.getInstance().xmGetCurAccount().getmUserId();
        return VersionSpUtil.getString("cloud_order_in_sp_" + this.code + "-" + userId);
    }

    /**
     * Serves a still valid cloudOrderCache at once when a listener is given. Otherwise it submits
     * an unguarded job that asks the server; on success that job refreshes cloudOrderCache and
     * offlineOrderCache and saves the JSON through CloudOrderCache for the current user. It always
     * returns true.
     */
    @Override
    public boolean xmGetCloudOrderFromServer(String rId, final OnXmListener<XmCloudeOrderInfo> listener) {
        if (this.cloudOrderCache != null && isCloudOrderValid(this.cloudOrderCache) && listener != null) {
            listener.onSuc(this.cloudOrderCache);
            return true;
        }
        TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                XmCloudeOrderInfo order = XmInfoManagerImpl.this.mApi.native_xmRemindCloudOrderToServer(XmInfoManagerImpl.this.getCameraId());
                if (order == null) {
                    if (listener != null)
                        listener.onErr(XmInfoManagerImpl.this.mSys.xmGetErrInfo());
                } else {
                    XmInfoManagerImpl.this.cloudOrderCache = order;
                    XmInfoManagerImpl.this.offlineOrderCache = order;
                    int userId = XmSysManager.getInstance().xmGetCurAccount().getmUserId();
                    String orderJsonString = order.toJsonString();
                    CloudOrderCache.saveCloudOrderInfo(userId, XmInfoManagerImpl.this.getCameraId(), orderJsonString);
                    if (listener != null)
                        listener.onSuc(order);
                }
            }
        });
        return true;
    }

    /**
     * Loads the whole configuration once per cache lifetime and shares one native call among
     * concurrent callers. Already loaded gives onSuc at once; three or more failures give onErr at
     * once; a load in flight means the listener joins allConfigListeners; otherwise the listener
     * is queued, allConfigLoading is set and a job is submitted. Every path returns true, and the
     * listener is called exactly once, possibly on the caller's thread.
     */
    public boolean loadAllConfigIfNeeded(@NonNull final OnXmSimpleListener listener) {
        synchronized (configCacheLock) {
            if (this.mAllConfigLoaded) {
                listener.onSuc();
                return true;
            } else if (this.mGetAllConfigFailCount >= 3) {
                listener.onErr(new XmErrInfo(0L, 11509L, "not support xmGetAllConfigInfo!"));
                return true;
            }
        }
        synchronized (allConfigLock) {
            // A load already in flight: join it rather than start another.
            if (this.allConfigLoading) {
                allConfigListeners.add(listener);
                return true;
            }
            // mAllConfigLoaded is checked again here because a load may have finished between the
            // first check and taking allConfigLock; without this second check that caller would
            // start a second, needless load.
            synchronized (configCacheLock) {
                if (this.mAllConfigLoaded) {
                    listener.onSuc();
                    return true;
                } else {
                    allConfigListeners.add(listener);
                }
            }
            this.allConfigLoading = true;
        }
        // The job takes the two locks one after the other, never nested, so it cannot deadlock
        // with a caller that holds allConfigLock while waiting for configCacheLock.
        this.allConfigTask = TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                Logger2.debug("AllConfig", "==native_xmGetAllConfigInfo begin ");
                // A single native read returns every setting, so three callers queued during it
                // all get their answer from this one call.
                XmAllConfigInfo config = XmInfoManagerImpl.this.mApi.native_xmGetAllConfigInfo(XmInfoManagerImpl.this.code);
                Logger2.debug("AllConfig", "==xmGetAllConfigInfo config: " + config);
                if (config != null) {
                    // All caches are replaced together under configCacheLock before any listener
                    // is called, so the *Internal getters they go on to call see the new values.
                    // The volume maps are rebuilt from the config's volume, and the LED cache from
                    // its LED mode and brightness.
                    synchronized (XmInfoManagerImpl.configCacheLock) {
                        XmInfoManagerImpl.this.allConfigCache = config;
                        XmInfoManagerImpl.this.mAllConfigLoaded = true;
                        XmInfoManagerImpl.this.volumeSwitchCache = new HashMap<>();
                        XmInfoManagerImpl.this.extraSwitchCache = new HashMap<>();
                        XmInfoManagerImpl.this.volumeValueCache = new HashMap<>();
                        XmInfoManagerImpl.this.formatVolumesToMap(XmInfoManagerImpl.this.volumeSwitchCache, XmInfoManagerImpl.this.volumeValueCache, XmInfoManagerImpl.this.extraSwitchCache, XmInfoManagerImpl.this.allConfigCache.getVolume());
                        XmInfoManagerImpl.this.ledBrightCache = new XmLedBright();
                        XmInfoManagerImpl.this.ledBrightCache.setMode(XmInfoManagerImpl.this.allConfigCache.getLedMode());
                        XmInfoManagerImpl.this.ledBrightCache.setValue(XmInfoManagerImpl.this.allConfigCache.getBrightness());
                    }
                    // Listeners run while allConfigLock is held. The monitor is reentrant and
                    // mAllConfigLoaded is already true, so a listener that calls
                    // loadAllConfigIfNeeded again takes the fast path instead of blocking.
                    synchronized (XmInfoManagerImpl.allConfigLock) {
                        for (OnXmSimpleListener item : XmInfoManagerImpl.this.allConfigListeners) {
                            item.onSuc();
                        }
                        XmInfoManagerImpl.this.allConfigListeners.clear();
                        XmInfoManagerImpl.this.allConfigLoading = false;
                    }
                } else {
                    Logger2.debug("AllConfig", "==xmGetAllConfigInfo 7");
                    synchronized (XmInfoManagerImpl.allConfigLock) {
                        // Each failure is counted, and the third makes later calls fail fast:
                        // after failures one, two and three, the fourth caller gets the error
                        // without a native call.
                        XmInfoManagerImpl.this.mGetAllConfigFailCount = XmInfoManagerImpl.this.mGetAllConfigFailCount + 1;
                        for (OnXmSimpleListener item : XmInfoManagerImpl.this.allConfigListeners) {
                            item.onErr(XmInfoManagerImpl.this.mSys.xmGetErrInfo());
                        }
                        XmInfoManagerImpl.this.allConfigListeners.clear();
                        XmInfoManagerImpl.this.allConfigLoading = false;
                    }
                }
                XmInfoManagerImpl.this.allConfigTask = null;
            }
        });
        return true;
    }

    /**
     * Writes any mix of tip-sound switches, extra switches and numeric volumes in one
     * native_xmSetVolume call. Permission is checked first, then the busy flag. With all three
     * maps null, or with none null and all empty, success is reported without touching the device.
     * On success the caches are updated and VolumSwitchs listeners are notified.
     */
    public final boolean setVolumeSwitchesInternal(@NonNull OnXmSimpleListener onXmSimpleListener, HashMap<XmVolume.VolumeValueType, Integer> vMap, HashMap<XmVolume.TipVolumeType, Boolean> iMap, HashMap<XmVolume.ExtraType, Boolean> eMap) {
        final HashMap<XmVolume.VolumeValueType, Integer> hashMap = vMap;
        final HashMap<XmVolume.TipVolumeType, Boolean> hashMap2 = iMap;
        final HashMap<XmVolume.ExtraType, Boolean> hashMap3 = eMap;
        final OnXmSimpleListener onXmSimpleListener2 = onXmSimpleListener;
        if (!this.mSys.xmCheckPermisson(XmPermissonAction.Set_VolumeSwitch, this.code)) {
            onXmSimpleListener2.onErr(new XmErrInfo(128L, 40002L, ""));
            return false;
        }
        TaskExecutor.TaskFuture taskFuture = this.volumeSwitchTask;
        if (taskFuture != null && !taskFuture.isDone()) {
            onXmSimpleListener2.onErr(new XmErrInfo(128L, 500001L, "task already running"));
            return false;
        } else if (hashMap == null && hashMap2 == null && hashMap3 == null) {
            onXmSimpleListener2.onSuc();
            return true;
        } else if (hashMap == null || hashMap.size() != 0 || hashMap2 == null || hashMap2.size() != 0 || hashMap3 == null || hashMap3.size() != 0) {
            this.volumeSwitchTask = TaskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    ThreadLog.log("xmSetVolumeSwitch thread");

                    // The request starts fully zeroed. options collects the mask of every key
                    // passed and values only the bits of switches turned on, so Welcome true with
                    // DingDong false gives options Welcome.mType | DingDong.mType and values
                    // Welcome.mType alone.
                    XmVolume volume = new XmVolume();
                    volume.setControl(0);
                    volume.setIntercomvolume(0);
                    volume.setMicvolume(0);
                    volume.setTipvolume(0);
                    volume.setOptions(0);
                    volume.setValues(0);
                    int values = 0;
                    int options = 0;
                    if (hashMap2 != null) {
                        for (Map.Entry<XmVolume.TipVolumeType, Boolean> entry : hashMap2.entrySet()) {
                            int type = entry.getKey().mType;
                            options = options | type;
                            if (entry.getValue().booleanValue()) {
                                values = values | type;
                            } else {
                                values = values & (~type);
                            }
                        }
                    }
                    // Extra switches such as FollowAlarm are folded into the same options and
                    // values words as the tip sounds.
                    if (hashMap3 != null) {
                        for (Map.Entry<XmVolume.ExtraType, Boolean> entry2 : hashMap3.entrySet()) {
                            int type2 = entry2.getKey().mType;
                            options = options | type2;
                            if (entry2.getValue().booleanValue()) {
                                values = values | type2;
                            } else {
                                values = values & (~type2);
                            }
                        }
                    }
                    if (hashMap != null) {
                        for (Map.Entry<XmVolume.VolumeValueType, Integer> entry3 : hashMap.entrySet()) {
                            XmVolume.VolumeValueType key = entry3.getKey();
                            int value = ((Integer) entry3.getValue()).intValue();
                            options = options | key.mType;
                            if (key == XmVolume.VolumeValueType.TipVolume) {
                                volume.setTipvolume(value);
                            } else if (key == XmVolume.VolumeValueType.IntercomVolume) {
                                volume.setIntercomvolume(value);
                            } else if (key == XmVolume.VolumeValueType.MicVolume) {
                                volume.setMicvolume(value);
                            }
                        }
                    }
                    volume.setOptions(options);
                    volume.setValues(values);
                    // A false return leaves every cache untouched, and the error comes from
                    // xmGetErrInfo.
                    if (!XmInfoManagerImpl.this.mApi.native_xmSetVolume(XmInfoManagerImpl.this.code, volume)) {
                        onXmSimpleListener2.onErr(XmInfoManagerImpl.this.mSys.xmGetErrInfo());
                    } else {
                        // The switch cache changes only for the keys that were sent and only when
                        // it is loaded; a null cache stays null, so the next read fetches the full
                        // state from the device.
                        if (XmInfoManagerImpl.this.volumeSwitchCache != null && hashMap2 != null) {
                            for (Map.Entry<XmVolume.TipVolumeType, Boolean> entry4 : hashMap2.entrySet()) {
                                XmVolume.TipVolumeType iKey = entry4.getKey();
                                XmInfoManagerImpl.this.volumeSwitchCache.put(iKey, hashMap2.get(iKey));
                            }
                        }
                        if (XmInfoManagerImpl.this.extraSwitchCache != null && hashMap3 != null) {
                            for (Map.Entry<XmVolume.ExtraType, Boolean> entry5 : XmInfoManagerImpl.this.extraSwitchCache.entrySet()) {
                                XmVolume.ExtraType eKey = entry5.getKey();
                                XmInfoManagerImpl.this.extraSwitchCache.put(eKey, hashMap3.get(eKey));
                            }
                        }
                        if (XmInfoManagerImpl.this.volumeValueCache != null && hashMap != null) {
                            for (Map.Entry<XmVolume.VolumeValueType, Integer> entry6 : hashMap.entrySet()) {
                                XmVolume.VolumeValueType vKey = entry6.getKey();
                                XmInfoManagerImpl.this.volumeValueCache.put(vKey, hashMap.get(vKey));
                            }
                        }
                        // Listeners are notified after the caches are updated, so they read the
                        // new state.
                        XmInfoManagerImpl.this.notifyCacheStateChangedInternal(XmInfoCacheState.VolumSwitchs);
                        onXmSimpleListener2.onSuc();
                    }
                    XmInfoManagerImpl.this.volumeSwitchTask = null;
                }
            });
            return true;
        } else {
            onXmSimpleListener2.onSuc();
            return true;
        }
    }

    /**
     * Checks the busy flag first, so even cached values are refused while a fetch runs. With
     * volumeSwitchCache loaded it answers at once from the switch and value maps; otherwise it
     * reads the device, rebuilds all three volume maps and stores the raw XmVolume in
     * allConfigCache.
     */
    public boolean getVolumeStateInternal(@NonNull final OnXmVolumeSwitchListener listener) {
        if (this.volumeStateTask == null || this.volumeStateTask.isDone()) {
            List<XmVolume.TipVolumeType> list = new ArrayList<>();
            if (this.volumeSwitchCache == null) {
                this.volumeStateTask = TaskExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        ThreadLog.log("xmGetVolumeState thread");

                        XmVolume volume = XmInfoManagerImpl.this.mApi.native_xmGetVolume(XmInfoManagerImpl.this.code);
                        if (volume == null) {
                            listener.onErr(XmInfoManagerImpl.this.mSys.xmGetErrInfo());
                        } else {
                            XmInfoManagerImpl.this.volumeSwitchCache = new HashMap<>();
                            XmInfoManagerImpl.this.volumeValueCache = new HashMap<>();
                            XmInfoManagerImpl.this.extraSwitchCache = new HashMap<>();
                            XmInfoManagerImpl.this.formatVolumesToMap(XmInfoManagerImpl.this.volumeSwitchCache, XmInfoManagerImpl.this.volumeValueCache, XmInfoManagerImpl.this.extraSwitchCache, volume);
                            // The raw XmVolume is kept in allConfigCache as well, next to the
                            // decoded maps.
                            XmInfoManagerImpl.this.allConfigCache.setVolume(volume);
                            listener.onSuc(XmInfoManagerImpl.this.volumeSwitchCache, XmInfoManagerImpl.this.volumeValueCache);
                        }
                        XmInfoManagerImpl.this.volumeStateTask = null;
                    }
                });
                return true;
            }
            listener.onSuc(this.volumeSwitchCache, this.volumeValueCache);
            return true;
        }
        listener.onErr(new XmErrInfo(127L, 500001L, "task already running"));
        return false;
    }

    /**
     * Permission, then the busy flag. After the device accepts the new name, the job reads the
     * Wi-Fi info for its firmware version; if that meets Version_V31270, the name is also sent
     * through native_Set2IPCDevName, retried once, and a second failure is only logged. Success is
     * reported and XmSystemImpl is told of the rename whether or not that extra step worked.
     */
    @Override
    public boolean xmModifyDeviceName(@NonNull String newName, @NonNull final OnXmSimpleListener listener) {
        if (!mSys.xmCheckPermisson(XmPermissonAction.Set_ModifyDeviceName, this.code)) {
            listener.onErr(new XmErrInfo(137L, 40002L, ""));
            return false;
        }

        final String rename = newName;
        if (this.modifyNameTask != null && !this.modifyNameTask.isDone()) {
            listener.onErr(new XmErrInfo(137L, 500001L, "task already running"));
            return false;
        } else {
            this.modifyNameTask = TaskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    ThreadLog.log("xmModifyDeviceName thread");

                    if (!XmInfoManagerImpl.this.mApi.native_xmModifyDevName(XmInfoManagerImpl.this.code, rename)) {
                        listener.onErr(XmInfoManagerImpl.this.mSys.xmGetErrInfo());
                    } else {
                        XmWifi mInfoManager = XmInfoManagerImpl.this.mApi.native_xmGetWifi(XmInfoManagerImpl.this.code);
                        if (mInfoManager != null) {
                            boolean mRet = VersionCheckUtil.compareFirmwareVersion(XmVersionFeature.Version_V31270.value, mInfoManager.getVersion());
                            if (mRet) {
                                boolean z = XmInfoManagerImpl.this.mApi.native_Set2IPCDevName(XmInfoManagerImpl.this.getCameraId(), rename);
                                if (!z) {
                                    boolean mRet2 = XmInfoManagerImpl.this.mApi.native_Set2IPCDevName(XmInfoManagerImpl.this.getCameraId(), rename);
                                    if (!mRet2) {
                                        LogUtil.i("native_Set2IPCDevName err!");
                                    }
                                }
                            }
                        } else {
                            LogUtil.i("native_xmGetWifi get wifi err! can not native_Set2IPCDevName!");
                        }
                        XmSystemImpl.getInstance().onDeviceRenamed(XmInfoManagerImpl.this.code, rename);
                        listener.onSuc();
                    }
                    XmInfoManagerImpl.this.modifyNameTask = null;
                }
            });
            return true;
        }
    }

    /**
     * Unlike most getters here, this one goes straight to the Wi-Fi cache or the device without a
     * bulk load.
     */
    @Override
    public boolean xmGetWifi(@NonNull OnXmListener<XmWifi> listener) {
        return getWifiInternal(listener);
    }

    /**
     * Both outcomes of the bulk load lead to getTimezoneInternal, which reads the device itself
     * when the zone is still unknown, so a failed bulk load does not stop the single read.
     */
    @Override
    public boolean xmGetTimezoneType(@NonNull final OnXmListener<XmTimezone> listener) {
        return loadAllConfigIfNeeded(new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo info) {
                XmInfoManagerImpl.this.getTimezoneInternal(listener);
            }

            @Override
            public void onSuc() {
                XmInfoManagerImpl.this.getTimezoneInternal(listener);
            }
        });
    }

    /**
     * Runs on the caller's thread: the cached zone type if present, otherwise a blocking device
     * read whose result is not cached and may be null.
     */
    @Override
    public XmTimezone xmGetTimeZoneTypeAsync() {
        if (this.allConfigCache.getZoneType() != null) {
            return new XmTimezone(this.allConfigCache.getZoneType().intValue());
        }
        return this.mApi.native_xmGetZonetype(this.code);
    }

    /**
     * Cached language first; otherwise one guarded background read that also fills the cache.
     */
    public boolean getLanguageInternal(@NonNull final OnXmListener<XmLanguage> listener) {
        if (this.allConfigCache.getLanguageType() != null) {
            listener.onSuc(new XmLanguage(this.allConfigCache.getLanguageType().intValue()));
            return true;
        } else if (this.languageTask == null || this.languageTask.isDone()) {
            this.languageTask = TaskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    ThreadLog.log("xmGetLanguage thread");
                    XmLanguage language = XmInfoManagerImpl.this.mApi.native_xmGetLangType(XmInfoManagerImpl.this.code);
                    if (language == null) {
                        listener.onErr(XmInfoManagerImpl.this.mSys.xmGetErrInfo());
                    } else {
                        XmInfoManagerImpl.this.allConfigCache.setLanguageType(language.getLangType());
                        listener.onSuc(language);
                    }
                    XmInfoManagerImpl.this.languageTask = null;
                }
            });
            return true;
        } else {
            listener.onErr(new XmErrInfo(133L, 500001L, "task already running"));
            return false;
        }
    }

    @Override
    public boolean xmGetLanguage(@NonNull final OnXmListener<XmLanguage> callback) {
        return loadAllConfigIfNeeded(new OnXmSimpleListener() {
            @Override
            public void onSuc() {
                XmInfoManagerImpl.this.getLanguageInternal(callback);
            }

            @Override
            public void onErr(XmErrInfo info) {
                XmInfoManagerImpl.this.getLanguageInternal(callback);
            }
        });
    }

    /**
     * Permission, then the busy flag. On success the cached language is updated and Language
     * listeners are notified before the caller's listener.
     */
    @Override
    public boolean xmSetLanguageType(@NonNull final OnXmSimpleListener listener, @NonNull final XmLanguage language) {
        if (!this.mSys.xmCheckPermisson(XmPermissonAction.Set_LanguageType, this.code)) {
            listener.onErr(new XmErrInfo(134L, 40002L, ""));
            return false;
        } else if (this.setLanguageTask == null || this.setLanguageTask.isDone()) {
            this.setLanguageTask = TaskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    ThreadLog.log("xmSetLanguageType thread");
                    if (!XmInfoManagerImpl.this.mApi.native_xmSetLangType(XmInfoManagerImpl.this.code, language.getLangType())) {
                        listener.onErr(XmInfoManagerImpl.this.mSys.xmGetErrInfo());
                    } else {
                        XmInfoManagerImpl.this.allConfigCache.setLanguageType(language.getLangType());
                        XmInfoManagerImpl.this.notifyCacheStateChangedInternal(XmInfoCacheState.Language);
                        listener.onSuc();
                    }
                    XmInfoManagerImpl.this.setLanguageTask = null;
                }
            });
            return true;
        } else {
            listener.onErr(new XmErrInfo(134L, 500001L, "task already running"));
            return false;
        }
    }

    /**
     * Cached install state first; otherwise a guarded device read. The native result is an
     * Integer, null meaning failure, and it is cached as it is.
     */
    public boolean getInstallStateInternal(@NonNull final OnXmListener<XmInstallState> listener) {
        if (this.allConfigCache.getInstallState() != null) {
            listener.onSuc(new XmInstallState(this.allConfigCache.getInstallState().intValue()));
            return true;
        } else if (this.installStateTask == null || this.installStateTask.isDone()) {
            this.installStateTask = TaskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    ThreadLog.log("xmGetInstallState thread");
                    Integer state = XmInfoManagerImpl.this.mApi.native_xmGetInstallState(XmInfoManagerImpl.this.code);
                    if (state == null) {
                        listener.onErr(XmInfoManagerImpl.this.mSys.xmGetErrInfo());
                    } else {
                        Logger2.debug("InstallState", "---XmInstallState " + state);
                        XmInfoManagerImpl.this.allConfigCache.setInstallState(state);
                        listener.onSuc(new XmInstallState(state.intValue()));
                    }
                    XmInfoManagerImpl.this.installStateTask = null;
                }
            });
            return true;
        } else {
            listener.onErr(new XmErrInfo(151L, 500001L, "task already running"));
            return false;
        }
    }

    @Override
    public boolean xmGetInstallState(@NonNull final OnXmListener<XmInstallState> callback) {
        return loadAllConfigIfNeeded(new OnXmSimpleListener() {
            @Override
            public void onSuc() {
                XmInfoManagerImpl.this.getInstallStateInternal(callback);
            }

            @Override
            public void onErr(XmErrInfo info) {
                XmInfoManagerImpl.this.getInstallStateInternal(callback);
            }
        });
    }

    /**
     * On success the cached install state takes the angle from the passed object, and InstallState
     * listeners are notified before the caller's listener.
     */
    @Override
    public boolean xmSetInstallState(@NonNull final OnXmSimpleListener listener, @NonNull final XmInstallState installState) {
        if (!this.mSys.xmCheckPermisson(XmPermissonAction.Set_LanguageType, this.code)) {
            listener.onErr(new XmErrInfo(150L, 40002L, ""));
            return false;
        }
        if (this.setInstallStateTask == null || this.setInstallStateTask.isDone()) {
            this.setInstallStateTask = TaskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    ThreadLog.log("xmSetInstallState thread");
                    if (!XmInfoManagerImpl.this.mApi.native_xmSetInstallState(XmInfoManagerImpl.this.code, installState.getmAngle())) {
                        listener.onErr(XmInfoManagerImpl.this.mSys.xmGetErrInfo());
                    } else {
                        XmInfoManagerImpl.this.allConfigCache.setInstallState(installState.getmAngle());
                        XmInfoManagerImpl.this.notifyCacheStateChangedInternal(XmInfoCacheState.InstallState);
                        listener.onSuc();
                    }
                    XmInfoManagerImpl.this.setInstallStateTask = null;
                }
            });
            return true;
        }
        listener.onErr(new XmErrInfo(150L, 500001L, "task already running"));
        return false;
    }

    /**
     * Creates the list for a state on first use. Duplicates are not filtered, so a listener
     * registered twice is called twice for each change.
     */
    @Override
    public void xmRegisterCacheStateChangeListener(XmInfoCacheState cacheState, OnCacheStateChangedListener listener) {
        ArrayList<OnCacheStateChangedListener> list = this.cacheStateListeners.get(cacheState);
        if (list == null) {
            list = new ArrayList<>();
            list.add(listener);
            this.cacheStateListeners.put(cacheState, list);
        } else {
            list.add(listener);
        }
    }

    /**
     * Removes one occurrence of the listener, as ArrayList.remove does; an unknown state or
     * listener is ignored.
     */
    @Override
    public void xmUnregisterCacheStateChangeListener(XmInfoCacheState cacheState, OnCacheStateChangedListener listener) {
        ArrayList<OnCacheStateChangedListener> list = this.cacheStateListeners.get(cacheState);
        if (list != null) {
            list.remove(listener);
        }
    }

    /**
     * Forgets one cached setting so that its next read goes to the device. Fields inside
     * allConfigCache are nulled while mAllConfigLoaded stays true, so no bulk reload happens:
     * after resetting Language, xmGetLanguage passes the bulk-load fast path and
     * getLanguageInternal then reads the device. ALL clears everything through xmResetCacheStates,
     * and unlisted states do nothing.
     */
    @Override
    public void xmResetCacheState(XmInfoCacheState state) {
        switch (state) {
            case VolumSwitchs:
                this.volumeSwitchCache = null;
                return;
            case VolumValues:
                this.volumeValueCache = null;
                return;
            case ExtraSwitchs:
                this.extraSwitchCache = null;
                return;
            case LedBright:
                this.ledBrightCache = null;
                return;
            case InstallState:
                this.allConfigCache.setInstallState((Integer) null);
                return;
            case WifiInfo:
                this.allConfigCache.setWifi((XmWifi) null);
                return;
            case Language:
                this.allConfigCache.setLanguageType((Integer) null);
                return;
            case Timezone:
                this.allConfigCache.setZoneType((Integer) null);
                return;
            case TfCardInfo:
                this.allConfigCache.setTfCard((List<XmTFCard>) null);
                return;
            case AlarmSwitch:
                this.allConfigCache.setAlarmSwitch((XmAlarmInfo) null);
                return;
            case MotionParam:
                this.allConfigCache.setMotionParam((XmMotionParam) null);
                return;
            case Encryption:
                this.allConfigCache.setEncryption((XmEncryption) null);
                return;
            case ALL:
                xmResetCacheStates();
                return;

            case CloudOrder:
                this.cloudOrderCache = null;
                return;

            default:
                return;
        }
    }

    /**
     * Forgets the bulk config, its loaded flag and failure count, the volume and LED caches and
     * the cloud order and credential caches, so the next bulk-loaded getter triggers a fresh
     * native_xmGetAllConfigInfo. The ONVIF, 4G, lamp and offline order caches and the snapshot are
     * kept.
     */
    @Override
    public void xmResetCacheStates() {
        this.allConfigCache = new XmAllConfigInfo();
        this.mAllConfigLoaded = false;
        this.mGetAllConfigFailCount = 0;
        this.volumeSwitchCache = null;
        this.extraSwitchCache = null;
        this.volumeValueCache = null;
        this.ledBrightCache = null;
        this.cloudOrderCache = null;
        this.cloudCredentialCache = null;
    }

    /**
     * Records the current cache references in memStateCache, creating it on first use. These are
     * the same objects the live caches hold, so later in-place changes such as setLanguageType on
     * allConfigCache also show in the snapshot; only objects that get replaced, as by a bulk load
     * or xmResetCacheStates, leave the snapshot holding the old values.
     */
    @Override
    public void xmMemSates() {
        if (this.memStateCache == null) {
            this.memStateCache = new MemStateCache();
        }
        MemStateCache memStateCache2 = this.memStateCache;
        memStateCache2.setAllConfig(this.allConfigCache);
        MemStateCache memStateCache3 = this.memStateCache;
        memStateCache3.setAllConfigLoaded(this.mAllConfigLoaded);
        MemStateCache memStateCache4 = this.memStateCache;
        memStateCache4.setFailCount(this.mGetAllConfigFailCount);
        MemStateCache memStateCache5 = this.memStateCache;
        memStateCache5.setVolumeSwitchs(this.volumeSwitchCache);
        MemStateCache memStateCache6 = this.memStateCache;
        memStateCache6.setExtraSwitchs(this.extraSwitchCache);
        MemStateCache memStateCache7 = this.memStateCache;
        memStateCache7.setVolumeValues(this.volumeValueCache);
        MemStateCache memStateCache8 = this.memStateCache;
        memStateCache8.setLedBright(this.ledBrightCache);
    }

    /**
     * Restores one state from the snapshot. The volume and LED states restore their own field,
     * while every state kept inside allConfigCache restores the whole snapshot config at once,
     * bringing its other settings back too. It returns false only when there is no snapshot.
     */
    @Override
    public boolean xmRecoverMemState(XmInfoCacheState state) {
        if (this.memStateCache == null) {
            return false;
        }
        switch (state) {
            case VolumSwitchs:
                this.volumeSwitchCache = this.memStateCache.getVolumeSwitchs();
                break;
            case VolumValues:
                this.volumeValueCache = this.memStateCache.getVolumeValues();
                break;
            case ExtraSwitchs:
                this.extraSwitchCache = this.memStateCache.getExtraSwitchs();
                break;
            case LedBright:
                this.ledBrightCache = this.memStateCache.getLedBright();
                break;
            case Language:
            case Timezone:
            case InstallState:
            case WifiInfo:
            case TfCardInfo:
            case AlarmSwitch:
            case MotionParam:
            case Encryption:
                this.allConfigCache = this.memStateCache.getAllConfig();
                break;

            case ALL:
                xmRecoverMemStates();
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * Restores every snapshot field including the loaded flag, but not the failure count, which
     * keeps its current value.
     */
    @Override
    public boolean xmRecoverMemStates() {
        if (this.memStateCache != null) {
            this.allConfigCache = this.memStateCache.getAllConfig();
            this.mAllConfigLoaded = this.memStateCache.isAllConfigLoaded();
            this.volumeSwitchCache = this.memStateCache.getVolumeSwitchs();
            this.extraSwitchCache = this.memStateCache.getExtraSwitchs();
            this.volumeValueCache = this.memStateCache.getVolumeValues();
            this.ledBrightCache = this.memStateCache.getLedBright();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Bulk load first; success or failure, the answer then comes from getBreathLightStateInternal.
     */
    @Override
    public boolean xmGetBreathLightState(final OnXmListener<Boolean> listener) {
        return loadAllConfigIfNeeded(new OnXmSimpleListener() {
            @Override
            public void onSuc() {
                XmInfoManagerImpl.this.getBreathLightStateInternal(listener);
            }

            @Override
            public void onErr(XmErrInfo info) {
                XmInfoManagerImpl.this.getBreathLightStateInternal(listener);
            }
        });
    }

    /**
     * Reads the BreathLightState entry of the switch cache, or loads the volume state and takes
     * that entry from the fresh map.
     */
    public boolean getBreathLightStateInternal(final OnXmListener<Boolean> listener) {
        if (this.volumeSwitchCache != null) {
            listener.onSuc(this.volumeSwitchCache.get(XmVolume.TipVolumeType.BreathLightState));
            return true;
        }
        return getVolumeStateInternal(new OnXmVolumeSwitchListener() {
            @Override
            public void onErr(XmErrInfo errInfo) {
                listener.onErr(errInfo);
            }

            @Override
            public void onSuc(HashMap<XmVolume.TipVolumeType, Boolean> iMap, HashMap<XmVolume.VolumeValueType, Integer> vMap) {
                listener.onSuc(iMap.get(XmVolume.TipVolumeType.BreathLightState));
            }
        });
    }

    /**
     * Sends only this one switch: options carries the BreathLightState mask, and values carries it
     * only when on is true.
     */
    @Override
    public boolean xmSetBreathLightState(OnXmSimpleListener listener, boolean on) {
        HashMap<XmVolume.TipVolumeType, Boolean> iMap = new HashMap<>();
        iMap.put(XmVolume.TipVolumeType.BreathLightState, Boolean.valueOf(on));
        return setTipVolumeSwitches(listener, iMap);
    }

    /**
     * Leaves the extra switches out of the request.
     */
    @Override
    public boolean xmSetVolumeSwitchAndValues(@NonNull OnXmSimpleListener onXmSimpleListener, HashMap<XmVolume.VolumeValueType, Integer> vMap, HashMap<XmVolume.TipVolumeType, Boolean> iMap) {
        return setVolumeSwitchesInternal(onXmSimpleListener, vMap, iMap, null);
    }

    /**
     * Sends only tip-sound switches; volumes and extra switches are left out.
     */
    public boolean setTipVolumeSwitches(@NonNull OnXmSimpleListener listener, @NonNull HashMap<XmVolume.TipVolumeType, Boolean> iMap) {
        return xmSetVolumeSwitchAndValues(listener, null, iMap);
    }

    /**
     * Served from the extra-switch cache when it holds FollowAlarm. Otherwise one guarded read
     * through native_ipc_getVolumeWithExtra rebuilds all three volume maps and the cached
     * XmVolume, as the plain volume read does.
     */
    public boolean getPTZTrackSwitchInternal(@NonNull final OnXmListener<Boolean> listener) {
        if (this.extraSwitchCache != null) {
            Boolean state = (Boolean) this.extraSwitchCache.get(XmVolume.ExtraType.FollowAlarm);
            if (state != null) {
                listener.onSuc(state);
                return true;
            }
        }
        if (this.ptzTrackTask == null || this.ptzTrackTask.isDone()) {
            this.ptzTrackTask = TaskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    XmVolume volume = XmInfoManagerImpl.this.mApi.native_ipc_getVolumeWithExtra(XmInfoManagerImpl.this.code);
                    if (volume == null) {
                        listener.onErr(XmInfoManagerImpl.this.mSys.xmGetErrInfo());
                    } else {
                        XmInfoManagerImpl.this.volumeSwitchCache = new HashMap<>();
                        XmInfoManagerImpl.this.volumeValueCache = new HashMap<>();
                        XmInfoManagerImpl.this.extraSwitchCache = new HashMap<>();
                        XmInfoManagerImpl.this.formatVolumesToMap(XmInfoManagerImpl.this.volumeSwitchCache, XmInfoManagerImpl.this.volumeValueCache, XmInfoManagerImpl.this.extraSwitchCache, volume);
                        XmInfoManagerImpl.this.allConfigCache.setVolume(volume);
                        listener.onSuc((Boolean) XmInfoManagerImpl.this.extraSwitchCache.get(XmVolume.ExtraType.FollowAlarm));
                    }
                    XmInfoManagerImpl.this.ptzTrackTask = null;
                }
            });
            return true;
        }
        listener.onErr(new XmErrInfo(174L, 500001L, "task already running"));
        return false;
    }

    /**
     * Sends only the FollowAlarm extra switch through the shared volume writer.
     */
    @Override
    public boolean xmSetPTZTrackSSwitchState(boolean on, @NonNull OnXmSimpleListener listener) {
        HashMap<XmVolume.ExtraType, Boolean> eMap = new HashMap<>();
        eMap.put(XmVolume.ExtraType.FollowAlarm, Boolean.valueOf(on));
        return setVolumeSwitchesInternal(listener, null, null, eMap);
    }

    /**
     * Unlike most bulk-loaded getters, a failed bulk load goes to the listener instead of falling
     * back to a single read.
     */
    @Override
    public boolean xmGetPTZTrackSwitchState(@NonNull OnXmListener<Boolean> listener) {
        final OnXmListener<Boolean> onXmListener = listener;
        return loadAllConfigIfNeeded(new OnXmSimpleListener() {
            @Override
            public void onSuc() {
                XmInfoManagerImpl.this.getPTZTrackSwitchInternal(onXmListener);
            }

            @Override
            public void onErr(XmErrInfo info) {
                onXmListener.onErr(info);
            }
        });
    }

    /**
     * Falls back to the single read whether or not the bulk load worked.
     */
    @Override
    public boolean xmGetMotionParams(@NonNull final OnXmListener<XmMotionParam> listener) {
        return loadAllConfigIfNeeded(new OnXmSimpleListener() {
            @Override
            public void onSuc() {
                XmInfoManagerImpl.this.getMotionParamsInternal(listener);
            }

            @Override
            public void onErr(XmErrInfo info) {
                XmInfoManagerImpl.this.getMotionParamsInternal(listener);
            }
        });
    }

    /**
     * Busy flag first, then the cached motion parameters, then a guarded device read that fills
     * the cache.
     */
    public boolean getMotionParamsInternal(@NonNull final OnXmListener<XmMotionParam> listener) {
        if (this.motionParamTask == null || this.motionParamTask.isDone()) {
            if (this.allConfigCache.getMotionParam() != null) {
                listener.onSuc(this.allConfigCache.getMotionParam());
                return true;
            }
            this.motionParamTask = TaskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    ThreadLog.log("xmGetMotionParams thread");
                    XmMotionParam param = XmInfoManagerImpl.this.mApi.native_xmGetMotionParam(XmInfoManagerImpl.this.code);
                    if (param == null) {
                        listener.onErr(XmInfoManagerImpl.this.mSys.xmGetErrInfo());
                    } else {
                        XmInfoManagerImpl.this.allConfigCache.setMotionParam(param);
                        listener.onSuc(param);
                    }
                    XmInfoManagerImpl.this.motionParamTask = null;
                }
            });
            return true;
        } else {
            listener.onErr(new XmErrInfo(155L, 500001L, "task already running"));
            return false;
        }
    }

    /**
     * Permission is checked against Set_AlarmConfig, then the busy flag. On success the passed
     * object becomes the cached value and MotionParam listeners are notified.
     */
    @Override
    public boolean xmSetMotionParams(@NonNull final OnXmSimpleListener listener, @NonNull final XmMotionParam motionParam) {
        if (!this.mSys.xmCheckPermisson(XmPermissonAction.Set_AlarmConfig, this.code)) {
            listener.onErr(new XmErrInfo(155L, 40002L, ""));
            return false;
        } else if (this.setMotionParamTask != null && !this.setMotionParamTask.isDone()) {
            listener.onErr(new XmErrInfo(155L, 500001L, "task already running"));
            return false;
        } else {
            Logger2.debug("TestXmMotionParam", "--xmSetMotionParams begin ");
            this.setMotionParamTask = TaskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    ThreadLog.log("xmSetMotionParams thread");
                    Logger2.debug("TestXmMotionParam", "--xmSetMotionParams run begin ");
                    boolean ret = XmInfoManagerImpl.this.mApi.native_xmSetMotionParam(XmInfoManagerImpl.this.code, motionParam);
                    Logger2.debug("TestXmMotionParam", "--xmSetMotionParams run after ");
                    if (ret) {
                        XmInfoManagerImpl.this.allConfigCache.setMotionParam(motionParam);
                        XmInfoManagerImpl.this.notifyCacheStateChangedInternal(XmInfoCacheState.MotionParam);
                        listener.onSuc();
                    } else {
                        listener.onErr(XmInfoManagerImpl.this.mSys.xmGetErrInfo());
                    }
                    XmInfoManagerImpl.this.setMotionParamTask = null;
                }
            });
            return true;
        }
    }

    /**
     * Like xmGetPTZTrackSwitchState, hands a failed bulk load to the listener instead of reading
     * the single value.
     */
    @Override
    public boolean xmGetEncryptionInfo(@NonNull final OnXmListener<XmEncryption> listener) {
        return loadAllConfigIfNeeded(new OnXmSimpleListener() {
            @Override
            public void onSuc() {
                XmInfoManagerImpl.this.getEncryptionInternal(listener);
            }

            @Override
            public void onErr(XmErrInfo info) {
                listener.onErr(info);
                Logger2.debug("AllConfig", "==xmGetAllConfigInfo:" + info.errCode);
            }
        });
    }

    /**
     * Permission, the busy flag, then the current account and the device, looked up on the
     * caller's thread; if either is missing the call fails with an illegal param error. For level
     * 1 the job ignores newPsw and sends a password built by DefaultPasswordUtil from the account
     * user name and the device. The passed XmEncryption is changed in place, with security version
     * 1, and cached on success.
     */
    @Override
    public boolean xmSetEncryptionInfo(XmEncryption encryption, String username, String newPsw, @NonNull final OnXmSimpleListener listener) {
        if (!this.mSys.xmCheckPermisson(XmPermissonAction.Set_Encryption, this.code)) {
            listener.onErr(new XmErrInfo(168L, 40002L, ""));
            return false;
        } else if (this.setEncryptionTask == null || this.setEncryptionTask.isDone()) {
            final XmEncryption xmEncryption = encryption;
            final String str = username;
            final String str2 = newPsw;
            final OnXmSimpleListener onXmSimpleListener = listener;
            final XmAccount account = this.mSys.xmGetCurAccount();
            final XmDevice device = this.mSys.xmFindDevice(this.code);
            if (account == null || device == null) {
                listener.onErr(new XmErrInfo(168L, 14000L, "illegal param"));
                return false;
            }
            this.setEncryptionTask = TaskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    String newPswTmp = str2;
                    if (xmEncryption.getLevel() == 1) {
                        newPswTmp = DefaultPasswordUtil.buildDefaultPswByCameraId(account.getmUsername(), device);
                    }
                    long time = System.currentTimeMillis();
                    xmEncryption.setSecurityVersion(1);
                    LogUtil.i("@native_xmSetEncryption LEVEL:{} " + xmEncryption.getLevel());
                    boolean ret = XmInfoManagerImpl.this.mApi.native_xmSetEncryption(XmInfoManagerImpl.this.code, xmEncryption, str, newPswTmp);
                    XmInfoManagerImpl.this.mLogger.warn("@native_xmSetEncryption LEVEL:{}", xmEncryption.getLevel());
                    if (!ret) {
                        XmErrInfo errinfo = XmInfoManagerImpl.this.mSys.xmGetErrInfo();
                        XmInfoManagerImpl.this.mLogger.warn("@native_xmSetEncryption error usertime:{} errinfo:{}", System.currentTimeMillis() - time, errinfo.errCode);
                        onXmSimpleListener.onErr(errinfo);
                    } else {
                        XmInfoManagerImpl.this.mLogger.debug("@native_xmSetEncryption success usertime:{}", System.currentTimeMillis() - time);
                        XmInfoManagerImpl.this.allConfigCache.setEncryption(xmEncryption);
                        onXmSimpleListener.onSuc();
                    }
                    XmInfoManagerImpl.this.setEncryptionTask = null;
                }
            });
            return true;
        } else {
            listener.onErr(new XmErrInfo(168L, 500001L, "task already running"));
            return false;
        }
    }

    /**
     * Cached encryption first; otherwise one guarded read through native_ipc_getEncryption that
     * fills the cache.
     */
    public boolean getEncryptionInternal(@NonNull final OnXmListener<XmEncryption> listener) {
        if (this.allConfigCache.getEncryption() != null) {
            this.mLogger.debug("@native_ipc_getEncryption 1 XmEncryption:{}", this.allConfigCache.getEncryption());
            listener.onSuc(this.allConfigCache.getEncryption());
            return true;
        } else if (this.encryptionTask == null || this.encryptionTask.isDone()) {
            this.encryptionTask = TaskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    XmEncryption encryption = XmInfoManagerImpl.this.mApi.native_ipc_getEncryption(XmInfoManagerImpl.this.code);
                    XmInfoManagerImpl.this.mLogger.debug("@native_ipc_getEncryption XmEncryption:{}", encryption);
                    if (encryption == null) {
                        listener.onErr(XmInfoManagerImpl.this.mSys.xmGetErrInfo());
                    } else {
                        XmInfoManagerImpl.this.allConfigCache.setEncryption(encryption);
                        listener.onSuc(encryption);
                    }
                    XmInfoManagerImpl.this.encryptionTask = null;
                }
            });
            return true;
        } else {
            listener.onErr(new XmErrInfo(172L, 500001L, "task already running"));
            return false;
        }
    }

    /**
     * When idle and a cached value exists, the listener gets it at once and again when the fresh
     * read finishes, so it can be called twice. When busy, only an error is given, even if a value
     * is cached.
     */
    @Override
    public boolean xmGetIPCledCommomparas(@NonNull final OnXmListener<XmLampControl> listener) {
        Logger2.info("XmInfoManager", "==xmGetIPCledCommomparas==");
        if (this.ledCommonTask == null || this.ledCommonTask.isDone()) {
            if (this.lampControlCache != null) {
                listener.onSuc(this.lampControlCache);
            }
            this.ledCommonTask = TaskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    XmLampControl control = XmInfoManagerImpl.this.mApi.native_GetIPCledCommomparas(XmInfoManagerImpl.this.getCameraId());
                    if (control != null) {
                        XmInfoManagerImpl.this.lampControlCache = control;
                        listener.onSuc(control);
                    } else {
                        listener.onErr(XmInfoManagerImpl.this.mSys.xmGetErrInfo());
                    }
                    XmInfoManagerImpl.this.ledCommonTask = null;
                }
            });
            return true;
        }
        listener.onErr(new XmErrInfo(193L, 500001L, "task already running"));
        return false;
    }

    /**
     * Guarded format; on success the cached TF card list is dropped so the next read asks the
     * device.
     */
    @Override
    public boolean xmFormatTfCard(@NonNull final OnXmSimpleListener listener) {
        if (this.formatTfCardTask == null || this.formatTfCardTask.isDone()) {
            this.formatTfCardTask = TaskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    ThreadLog.log("xmFormatTfCard thread");
                    if (!XmInfoManagerImpl.this.mApi.native_ipc_tfcardFormat(XmInfoManagerImpl.this.code)) {
                        listener.onErr(XmInfoManagerImpl.this.mSys.xmGetErrInfo());
                    } else {
                        XmInfoManagerImpl.this.allConfigCache.setTfCard((List<XmTFCard>) null);
                        listener.onSuc();
                    }
                    XmInfoManagerImpl.this.formatTfCardTask = null;
                }
            });
            return true;
        }
        listener.onErr(new XmErrInfo(171L, 500001L, "task already running"));
        return false;
    }

    /**
     * On success the passed object becomes the cached lamp parameters.
     */
    @Override
    public boolean xmSetIPCledCommomparas(XmLampControl control, @NonNull final OnXmSimpleListener listener) {
        if (this.ledCommonSetTask == null || this.ledCommonSetTask.isDone()) {
            final XmLampControl controlParam = control;
            this.ledCommonSetTask = TaskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    if (XmInfoManagerImpl.this.mApi.native_SetIPCledCommomparas(XmInfoManagerImpl.this.code, controlParam)) {
                        XmInfoManagerImpl.this.lampControlCache = controlParam;
                        listener.onSuc();
                    } else {
                        listener.onErr(XmInfoManagerImpl.this.mSys.xmGetErrInfo());
                    }
                    XmInfoManagerImpl.this.ledCommonSetTask = null;
                }
            });
            return true;
        }
        listener.onErr(new XmErrInfo(192L, 500001L, "task already running"));
        return false;
    }

    /**
     * Not cached: every idle call reads the device.
     */
    @Override
    public boolean xmGetDeviceNetConfig(final OnXmListener<XmDeviceNetworkConfig> listener) {
        if (this.netConfigTask == null || this.netConfigTask.isDone()) {
            this.netConfigTask = TaskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    XmDeviceNetworkConfig cfg = XmInfoManagerImpl.this.mApi.native_xmGetDeviceNetConfig(XmInfoManagerImpl.this.getCameraId());
                    if (cfg != null) {
                        listener.onSuc(cfg);
                    } else {
                        listener.onErr(XmInfoManagerImpl.this.mSys.xmGetErrInfo());
                    }
                    XmInfoManagerImpl.this.netConfigTask = null;
                }
            });
            return true;
        } else {
            listener.onErr(new XmErrInfo(194L, 500001L, "task already running"));
            return false;
        }
    }

    /**
     * Same pattern as the network config read; the result is not cached.
     */
    @Override
    public boolean xmGetDeviceApInfo(final OnXmListener<XmApPwdInfo> listener) {
        if (this.apInfoTask == null || this.apInfoTask.isDone()) {
            this.apInfoTask = TaskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    XmApPwdInfo xmApPwdInfo = XmInfoManagerImpl.this.mApi.native_getDeviceApInfo(XmInfoManagerImpl.this.code);
                    if (xmApPwdInfo != null) {
                        listener.onSuc(xmApPwdInfo);
                    } else {
                        listener.onErr(XmInfoManagerImpl.this.mSys.xmGetErrInfo());
                    }
                    XmInfoManagerImpl.this.apInfoTask = null;
                }
            });
            return true;
        } else {
            listener.onErr(new XmErrInfo(197L, 500001L, "task already running"));
            return false;
        }
    }

    /**
     * The busy flag is checked before the parameters, and both the Wi-Fi and Ethernet parts must
     * be present. The device reply must be non-null with isResult() true; otherwise the error
     * comes from xmGetErrInfo.
     */
    @Override
    public boolean xmSetDeviceNetConfig(final XmDeviceNetworkConfig cfg, final OnXmNetConfigListener listener) {
        if (this.setNetConfigTask == null || this.setNetConfigTask.isDone()) {
            if (cfg == null || cfg.getWifiInfo() == null || cfg.getEthInfo() == null) {
                listener.onErr(new XmErrInfo(-101L, -101L, "param error!"));
                return false;
            }
            this.setNetConfigTask = TaskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    XmDeviceNetworkConfig rsp = XmInfoManagerImpl.this.mApi.native_SetDeviceNetConfig(XmInfoManagerImpl.this.getCameraId(), cfg);
                    if (rsp == null) {
                        listener.onErr(XmInfoManagerImpl.this.mSys.xmGetErrInfo());
                    } else if (rsp.isResult()) {
                        listener.onSuc(rsp);
                    } else {
                        listener.onErr(XmInfoManagerImpl.this.mSys.xmGetErrInfo());
                    }
                    XmInfoManagerImpl.this.setNetConfigTask = null;
                }
            });
            return true;
        }
        listener.onErr(new XmErrInfo(195L, 500001L, "task already running"));
        return false;
    }

    /**
     * Falls back to getSwitchAlarmInternal after either bulk-load outcome.
     */
    @Override
    public boolean xmGetSwitchAlarmState(@NonNull final OnXmListener<XmAlarmInfo> listener) {
        return loadAllConfigIfNeeded(new OnXmSimpleListener() {
            @Override
            public void onSuc() {
                XmInfoManagerImpl.this.getSwitchAlarmInternal(listener);
            }

            @Override
            public void onErr(XmErrInfo info) {
                XmInfoManagerImpl.this.getSwitchAlarmInternal(listener);
            }
        });
    }

    /**
     * Permission, then the busy flag. The job stamps this.code and the current user id onto the
     * passed XmAlarmInfo before sending it, and on success that same object becomes the cached
     * alarm state and AlarmSwitch listeners are notified.
     */
    @Override
    public boolean xmSetSwitchAlarmState(XmAlarmInfo info, @NonNull final OnXmSimpleListener listener) {
        if (!this.mSys.xmCheckPermisson(XmPermissonAction.Set_AlarmConfig, this.code)) {
            listener.onErr(new XmErrInfo(136L, 40002L, ""));
            return false;
        }
        final XmAlarmInfo alarmInfo = info;
        if (this.setSwitchAlarmTask == null || this.setSwitchAlarmTask.isDone()) {
            this.setSwitchAlarmTask = TaskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    ThreadLog.log("xmSetSwitchAlarmState thread");
                    alarmInfo.setDeviceId(XmInfoManagerImpl.this.code);
                    alarmInfo.setUserId(XmSysManager.getInstance().xmGetCurAccount().getmUserId());
                    alarmInfo.toString();
                    if (!XmInfoManagerImpl.this.mApi.native_xmSetSwitchAlarm(XmInfoManagerImpl.this.code, alarmInfo)) {
                        listener.onErr(XmInfoManagerImpl.this.mSys.xmGetErrInfo());
                    } else {
                        XmInfoManagerImpl.this.allConfigCache.setAlarmSwitch(alarmInfo);
                        LogUtil.i("notifyCacheStateChange(AlarmSwitch) 1");
                        XmInfoManagerImpl.this.notifyCacheStateChangedInternal(XmInfoCacheState.AlarmSwitch);
                        listener.onSuc();
                    }
                    XmInfoManagerImpl.this.setSwitchAlarmTask = null;
                }
            });
            return true;
        }
        listener.onErr(new XmErrInfo(136L, 500001L, "task already running"));
        return false;
    }

    /**
     * Same native call and cache update as xmSetSwitchAlarmState but with its own task field, so
     * one call of each may run at the same time.
     */
    @Override
    public boolean xmSetCombineAlarmState(final XmAlarmInfo alarmInfo, @NonNull final OnXmSimpleListener listener) {
        if (!this.mSys.xmCheckPermisson(XmPermissonAction.Set_AlarmConfig, this.code)) {
            listener.onErr(new XmErrInfo(136L, 40002L, ""));
            return false;
        }
        if (this.combineAlarmTask != null && !this.combineAlarmTask.isDone()) {
            listener.onErr(new XmErrInfo(136L, 500001L, "task already running"));
            return false;
        }
        this.combineAlarmTask = TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                ThreadLog.log("xmSetCombineAlarmState thread");
                alarmInfo.setDeviceId(XmInfoManagerImpl.this.code);
                alarmInfo.setUserId(XmSysManager.getInstance().xmGetCurAccount().getmUserId());
                if (!XmInfoManagerImpl.this.mApi.native_xmSetSwitchAlarm(XmInfoManagerImpl.this.code, alarmInfo)) {
                    listener.onErr(XmInfoManagerImpl.this.mSys.xmGetErrInfo());
                } else {
                    XmInfoManagerImpl.this.allConfigCache.setAlarmSwitch(alarmInfo);
                    XmInfoManagerImpl.this.notifyCacheStateChangedInternal(XmInfoCacheState.AlarmSwitch);
                    listener.onSuc();
                }
                XmInfoManagerImpl.this.combineAlarmTask = null;
            }
        });
        return true;
    }

    /**
     * Writes through native_xmSetAlarmSwitch without stamping ids, into the same cached alarm slot
     * the switch-alarm setters use.
     */
    @Override
    public boolean xmSetAlarmSwitchState(final XmAlarmInfo alarmInfo, @NonNull final OnXmSimpleListener listener) {
        if (!this.mSys.xmCheckPermisson(XmPermissonAction.Set_AlarmConfig, this.code)) {
            listener.onErr(new XmErrInfo(136L, 40002L, ""));
            return false;
        }
        if (this.setAlarmSwitchTask != null && !this.setAlarmSwitchTask.isDone()) {
            listener.onErr(new XmErrInfo(136L, 500001L, "task already running"));
            return false;
        }
        this.setAlarmSwitchTask = TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                ThreadLog.log("xmSetAlarmSwitchState thread");
                if (!XmInfoManagerImpl.this.mApi.native_xmSetAlarmSwitch(XmInfoManagerImpl.this.code, alarmInfo)) {
                    listener.onErr(XmInfoManagerImpl.this.mSys.xmGetErrInfo());
                } else {
                    XmInfoManagerImpl.this.allConfigCache.setAlarmSwitch(alarmInfo);
                    LogUtil.i("notifyCacheStateChange(AlarmSwitch) 2");
                    XmInfoManagerImpl.this.notifyCacheStateChangedInternal(XmInfoCacheState.AlarmSwitch);
                    listener.onSuc();
                }
                XmInfoManagerImpl.this.setAlarmSwitchTask = null;
            }
        });
        return true;
    }

    /**
     * Falls back to getAlarmSwitchInternal after either bulk-load outcome.
     */
    @Override
    public boolean xmGetAlarmSwitchState(@NonNull final OnXmListener<XmAlarmInfo> listener) {
        return loadAllConfigIfNeeded(new OnXmSimpleListener() {
            @Override
            public void onSuc() {
                XmInfoManagerImpl.this.getAlarmSwitchInternal(listener);
            }

            @Override
            public void onErr(XmErrInfo info) {
                XmInfoManagerImpl.this.getAlarmSwitchInternal(listener);
            }
        });
    }

    /**
     * Cached alarm state first, which the switch-alarm getters share; otherwise a guarded read
     * through native_xmGetAlarmSwitch that fills it.
     */
    public boolean getAlarmSwitchInternal(@NonNull final OnXmListener<XmAlarmInfo> listener) {
        if (this.allConfigCache.getAlarmSwitch() != null) {
            listener.onSuc(this.allConfigCache.getAlarmSwitch());
            return true;
        } else if (this.alarmSwitchTask == null || this.alarmSwitchTask.isDone()) {
            this.alarmSwitchTask = TaskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    ThreadLog.log("xmGetAlarmSwitchState thread");
                    XmAlarmInfo info = XmInfoManagerImpl.this.mApi.native_xmGetAlarmSwitch(XmInfoManagerImpl.this.code);
                    if (info == null) {
                        listener.onErr(XmInfoManagerImpl.this.mSys.xmGetErrInfo());
                    } else {
                        XmInfoManagerImpl.this.allConfigCache.setAlarmSwitch(info);
                        listener.onSuc(info);
                    }
                    XmInfoManagerImpl.this.alarmSwitchTask = null;
                }
            });
            return true;
        } else {
            listener.onErr(new XmErrInfo(135L, 500001L, "task already running"));
            return false;
        }
    }

    /**
     * Falls back to getTfCardInternal after either bulk-load outcome.
     */
    @Override
    public boolean xmGetTFCard(@NonNull final OnXmListener<List<XmTFCard>> listener) {
        return loadAllConfigIfNeeded(new OnXmSimpleListener() {
            @Override
            public void onSuc() {
                XmInfoManagerImpl.this.getTfCardInternal(listener);
            }

            @Override
            public void onErr(XmErrInfo info) {
                XmInfoManagerImpl.this.getTfCardInternal(listener);
            }
        });
    }

    /**
     * Falls back to getVolumeStateInternal after either bulk-load outcome.
     */
    @Override
    public boolean xmGetVolumeState(@NonNull final OnXmVolumeSwitchListener listener) {
        return loadAllConfigIfNeeded(new OnXmSimpleListener() {
            @Override
            public void onSuc() {
                XmInfoManagerImpl.this.getVolumeStateInternal(listener);
            }

            @Override
            public void onErr(XmErrInfo info) {
                XmInfoManagerImpl.this.getVolumeStateInternal(listener);
            }
        });
    }

    /**
     * Busy flag first. A cached LED entry counts only when its values array is present, and then
     * the listener gets it at once. Otherwise a device read replaces ledBrightCache and copies its
     * mode, and values[0] when there is a values array, into allConfigCache.
     */
    public final boolean getLmParamInternal(final OnXmListener<XmLedBright> listener) {
        if (this.lmParamTask == null || this.lmParamTask.isDone()) {
            Objects.toString(this.ledBrightCache);
            if (this.ledBrightCache != null) {
                this.ledBrightCache.getValues();
            }
            if (this.ledBrightCache == null || this.ledBrightCache.getValues() == null) {
                this.lmParamTask = TaskExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        ThreadLog.log("xmGetLmParam thread");
                        XmLedBright bright = XmInfoManagerImpl.this.mApi.native_xmGetLmParam(XmInfoManagerImpl.this.code);
                        // A null result from native_xmGetLmParam is reported as an error.
                        if (bright == null) {
                            listener.onErr(XmInfoManagerImpl.this.mSys.xmGetErrInfo());
                            XmInfoManagerImpl.this.lmParamTask = null;
                            return;
                        }
                        Logger2.info("==Brightness==", "xmGetLmParamState_single bri:" + (bright.getValues() != null ? String.valueOf(bright.getValues()[0]) : "null") + "  " + Logger2.getTrace());
                        XmInfoManagerImpl.this.ledBrightCache = bright;
                        XmInfoManagerImpl.this.allConfigCache.setLedMode(XmInfoManagerImpl.this.ledBrightCache.getMode());
                        // values[0] is copied into the cached brightness only when the device
                        // returned a values array.
                        if (XmInfoManagerImpl.this.ledBrightCache.getValues() != null) {
                            XmInfoManagerImpl.this.allConfigCache.setBrightness(XmInfoManagerImpl.this.ledBrightCache.getValues()[0]);
                        }
                        listener.onSuc(bright);
                        XmInfoManagerImpl.this.lmParamTask = null;
                    }
                });
                return true;
            }
            int value = this.ledBrightCache.getValues()[0];
            listener.onSuc(this.ledBrightCache);
            return true;
        }
        listener.onErr(new XmErrInfo(179L, 500001L, "task already running"));
        return false;
    }

    /**
     * Either bulk-load outcome leads to getLmParamInternal.
     */
    @Override
    public boolean xmGetLmParam(@NonNull final OnXmListener<XmLedBright> callback) {
        return loadAllConfigIfNeeded(new OnXmSimpleListener() {
            @Override
            public void onSuc() {
                XmInfoManagerImpl.this.getLmParamInternal(callback);
            }

            @Override
            public void onErr(XmErrInfo info) {
                XmInfoManagerImpl.this.getLmParamInternal(callback);
            }
        });
    }

    /**
     * Permission, then the busy flag. On success, a loaded LED cache that has a values array takes
     * the sent value and values; with any loaded LED cache, the sent mode goes into allConfigCache
     * unless it is 100. LedBright listeners are notified on every success.
     */
    @Override
    public boolean xmSetLmParam(final XmLedBright ledBright, @NonNull final OnXmSimpleListener listener) {
        Logger2.info("==Brightness==", "xmSetLmParam toState:" + ledBright.getValues()[0] + "  " + Logger2.getTrace());
        LogUtil.i("AAAAA xmSetLmParam -----1");
        if (!this.mSys.xmCheckPermisson(XmPermissonAction.Set_Brightness, this.code)) {
            listener.onErr(new XmErrInfo(178L, 40002L, ""));
            return false;
        } else if (this.setLmParamTask == null || this.setLmParamTask.isDone()) {
            LogUtil.i("AAAAA xmSetLmParam -----2");
            this.setLmParamTask = TaskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    ThreadLog.log("xmSetLmParam thread");
                    LogUtil.i("AAAAA xmSetLmParam -----3 ");
                    boolean result = XmInfoManagerImpl.this.mApi.native_xmSetLmParam(XmInfoManagerImpl.this.code, ledBright);
                    LogUtil.i("AAAAA xmSetLmParam -----4 ");
                    if (!result) {
                        LogUtil.i("AAAAA xmSetLmParam -----5");
                        listener.onErr(XmInfoManagerImpl.this.mSys.xmGetErrInfo());
                    } else {
                        LogUtil.i("AAAAA xmSetLmParam -----6");
                        if (XmInfoManagerImpl.this.ledBrightCache != null) {
                            ledBright.getValues();
                            if (XmInfoManagerImpl.this.ledBrightCache.getValues() != null) {
                                int value = ledBright.getValues()[0];
                                XmInfoManagerImpl.this.ledBrightCache.setValue(ledBright.getValues()[0]);
                                XmInfoManagerImpl.this.ledBrightCache.setValues(ledBright.getValues());
                            }
                            LogUtil.i("AAAAA xmSetLmParam -----6.1");
                            if (ledBright.getMode() != 100) {
                                XmInfoManagerImpl.this.allConfigCache.setLedMode(ledBright.getMode());
                            }
                        }
                        LogUtil.i("AAAAA xmSetLmParam -----7");
                        XmInfoManagerImpl.this.notifyCacheStateChangedInternal(XmInfoCacheState.LedBright);
                        LogUtil.i("AAAAA xmSetLmParam -----8");
                        listener.onSuc();
                    }
                    XmInfoManagerImpl.this.setLmParamTask = null;
                }
            });
            return true;
        } else {
            listener.onErr(new XmErrInfo(178L, 500001L, "task already running"));
            return false;
        }
    }

    /**
     * Record time is never cached, so either way the single read goes to the device.
     */
    @Override
    public boolean xmGetRecordTime(@NonNull final OnXmListener<XmRecordTime> callback) {
        return loadAllConfigIfNeeded(new OnXmSimpleListener() {
            @Override
            public void onSuc() {
                XmInfoManagerImpl.this.getRecordTimeInternal(callback);
            }

            @Override
            public void onErr(XmErrInfo info) {
                XmInfoManagerImpl.this.getRecordTimeInternal(callback);
            }
        });
    }

    /**
     * Guarded device read; the result is not cached.
     */
    public final boolean getRecordTimeInternal(final OnXmListener<XmRecordTime> listener) {
        if (this.recordTimeTask == null || this.recordTimeTask.isDone()) {
            this.recordTimeTask = TaskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    ThreadLog.log("xmGetRecordTime thread");
                    XmRecordTime recordTime = XmInfoManagerImpl.this.mApi.native_xmGetRecrrdTime(XmInfoManagerImpl.this.code);
                    if (recordTime == null) {
                        listener.onErr(XmInfoManagerImpl.this.mSys.xmGetErrInfo());
                    } else {
                        listener.onSuc(recordTime);
                    }
                    XmInfoManagerImpl.this.recordTimeTask = null;
                }
            });
            return true;
        }
        listener.onErr(new XmErrInfo(181L, 500001L, "task already running"));
        return false;
    }

    /**
     * Busy flag, then permission, then the PTZGuard feature check; an unsupported feature fails at
     * once. Results are not cached.
     */
    @Override
    public boolean xmGetPtzGuard(@NonNull final OnXmListener<XmIpcGuardInfo> listener) {
        if (this.ptzGuardQueryTask == null || this.ptzGuardQueryTask.isDone()) {
            if (!this.mSys.xmCheckPermisson(XmPermissonAction.Ctrl_ptzguard, this.code)) {
                listener.onErr(new XmErrInfo(168L, 40002L, ""));
                return false;
            } else if (this.mSys.xmCheckFeature(XmFeatureAction.Feature_PTZGuard, this.code)) {
                this.ptzGuardQueryTask = TaskExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        XmIpcGuardInfo info = XmInfoManagerImpl.this.mApi.native_xmGetPtzGuardInfo(XmInfoManagerImpl.this.code);
                        if (info != null) {
                            XmInfoManagerImpl.this.mLogger.log("@native_xmSetPtzGuard success ");
                            listener.onSuc(info);
                        } else {
                            XmErrInfo errinfo = XmInfoManagerImpl.this.mSys.xmGetErrInfo();
                            XmInfoManagerImpl.this.mLogger.debug("@native_xmSetPtzGuard error errinfo:{}", errinfo.errCode);
                            listener.onErr(errinfo);
                        }
                        XmInfoManagerImpl.this.ptzGuardQueryTask = null;
                    }
                });
                return true;
            } else {
                listener.onErr(new XmErrInfo(175L, 40003L, ""));
                return false;
            }
        } else {
            listener.onErr(new XmErrInfo(168L, 500001L, "task already running"));
            return false;
        }
    }

    /**
     * Same three checks as the getter, in the order busy flag, permission, feature.
     */
    @Override
    public boolean xmSetPtzGuard(final XmSetIpcGurad guard, @NonNull final OnXmSimpleListener listener) {
        if (this.ptzGuardSetTask != null && !this.ptzGuardSetTask.isDone()) {
            listener.onErr(new XmErrInfo(168L, 500001L, "task already running"));
            return false;
        }
        if (!this.mSys.xmCheckPermisson(XmPermissonAction.Ctrl_ptzguard, this.code)) {
            listener.onErr(new XmErrInfo(168L, 40002L, ""));
            return false;
        }
        if (!this.mSys.xmCheckFeature(XmFeatureAction.Feature_PTZGuard, this.code)) {
            listener.onErr(new XmErrInfo(176L, 40003L, ""));
            return false;
        }
        this.ptzGuardSetTask = TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                guard.toString();
                if (!XmInfoManagerImpl.this.mApi.native_xmSetPtzGuard(XmInfoManagerImpl.this.code, guard)) {
                    XmErrInfo errinfo = XmInfoManagerImpl.this.mSys.xmGetErrInfo();
                    XmInfoManagerImpl.this.mLogger.debug("@native_xmSetPtzGuard error errinfo:{}", errinfo.errCode);
                    listener.onErr(errinfo);
                } else {
                    XmInfoManagerImpl.this.mLogger.log("@native_xmSetPtzGuard success ");
                    listener.onSuc();
                }
                XmInfoManagerImpl.this.ptzGuardSetTask = null;
            }
        });
        return true;
    }

    /**
     * Either bulk-load outcome leads to getBrightnessInternal.
     */
    @Override
    public boolean xmGetBrightness(@NonNull final OnXmListener<XmLedBright> callback) {
        return loadAllConfigIfNeeded(new OnXmSimpleListener() {
            @Override
            public void onSuc() {
                XmInfoManagerImpl.this.getBrightnessInternal(callback);
            }

            @Override
            public void onErr(XmErrInfo info) {
                XmInfoManagerImpl.this.getBrightnessInternal(callback);
            }
        });
    }

    /**
     * Busy flag, then any cached LED entry, then a guarded device read that caches the result and
     * copies its mode and getValue() into allConfigCache.
     */
    public final boolean getBrightnessInternal(@NonNull final OnXmListener<XmLedBright> listener) {
        if (this.brightnessTask == null || this.brightnessTask.isDone()) {
            if (this.ledBrightCache != null) {
                listener.onSuc(this.ledBrightCache);
                return true;
            }
            this.brightnessTask = TaskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    ThreadLog.log("xmGetBrightness thread");
                    XmLedBright bright = XmInfoManagerImpl.this.mApi.native_xmGetBrightness(XmInfoManagerImpl.this.code);
                    if (bright == null) {
                        listener.onErr(XmInfoManagerImpl.this.mSys.xmGetErrInfo());
                    } else {
                        XmInfoManagerImpl.this.ledBrightCache = bright;
                        XmInfoManagerImpl.this.allConfigCache.setLedMode(XmInfoManagerImpl.this.ledBrightCache.getMode());
                        XmInfoManagerImpl.this.allConfigCache.setBrightness(XmInfoManagerImpl.this.ledBrightCache.getValue());
                        listener.onSuc(bright);
                    }
                    XmInfoManagerImpl.this.brightnessTask = null;
                }
            });
            return true;
        }
        listener.onErr(new XmErrInfo(126L, 500001L, "task already running"));
        return false;
    }

    /**
     * Permission, then the busy flag. The job clamps the value to 0 to 100, so -5 is sent as 0 and
     * 130 as 100, and sends it with the cached LED mode, or mode 1 when nothing is cached. On
     * success a loaded cache takes the clamped value.
     */
    @Override
    public boolean xmSetBrightness(final int value, @NonNull final OnXmSimpleListener listener) {
        if (!this.mSys.xmCheckPermisson(XmPermissonAction.Set_Brightness, this.code)) {
            listener.onErr(new XmErrInfo(126L, 40002L, ""));
            return false;
        } else if (this.setBrightnessTask == null || this.setBrightnessTask.isDone()) {
            this.setBrightnessTask = TaskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    ThreadLog.log("xmSetBrightness thread");
                    int realValue = value;
                    if (realValue < 0) {
                        realValue = 0;
                    }
                    if (realValue > 100) {
                        realValue = 100;
                    }
                    if (!XmInfoManagerImpl.this.mApi.native_xmCtrlBright(XmInfoManagerImpl.this.code, realValue, XmInfoManagerImpl.this.ledBrightCache == null ? 1 : XmInfoManagerImpl.this.ledBrightCache.getMode())) {
                        listener.onErr(XmInfoManagerImpl.this.mSys.xmGetErrInfo());
                    } else {
                        if (XmInfoManagerImpl.this.ledBrightCache != null) {
                            XmInfoManagerImpl.this.ledBrightCache.setValue(realValue);
                            XmInfoManagerImpl.this.allConfigCache.setLedMode(XmInfoManagerImpl.this.ledBrightCache.getMode());
                        }
                        XmInfoManagerImpl.this.notifyCacheStateChangedInternal(XmInfoCacheState.LedBright);
                        listener.onSuc();
                    }
                    XmInfoManagerImpl.this.setBrightnessTask = null;
                }
            });
            return true;
        } else {
            listener.onErr(new XmErrInfo(126L, 500001L, "task already running"));
            return false;
        }
    }

    /**
     * Modes other than 0 and 1 become 1, so 2 is sent as 1, together with the cached brightness
     * value, or 0 with no cache. On success a loaded LED cache takes the new mode and copies it
     * into allConfigCache.
     */
    @Override
    public boolean xmSetBrightnessMode(final int mode, @NonNull final OnXmSimpleListener listener) {
        if (!this.mSys.xmCheckPermisson(XmPermissonAction.Set_Brightness, this.code)) {
            listener.onErr(new XmErrInfo(126L, 40002L, ""));
            return false;
        } else if (this.setBrightnessModeTask == null || this.setBrightnessModeTask.isDone()) {
            this.setBrightnessModeTask = TaskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    ThreadLog.log("xmSetBrightnessMode thread");
                    int realMode = mode;
                    if (!(realMode == 1 || realMode == 0)) {
                        realMode = 1;
                    }
                    if (!XmInfoManagerImpl.this.mApi.native_xmCtrlBright(XmInfoManagerImpl.this.code, XmInfoManagerImpl.this.ledBrightCache == null ? 0 : XmInfoManagerImpl.this.ledBrightCache.getValue(), realMode)) {
                        listener.onErr(XmInfoManagerImpl.this.mSys.xmGetErrInfo());
                    } else {
                        XmInfoManagerImpl.this.notifyCacheStateChangedInternal(XmInfoCacheState.LedBright);
                        listener.onSuc();
                        if (XmInfoManagerImpl.this.ledBrightCache != null) {
                            XmInfoManagerImpl.this.ledBrightCache.setMode(realMode);
                            XmInfoManagerImpl.this.allConfigCache.setLedMode(XmInfoManagerImpl.this.ledBrightCache.getMode());
                        }
                    }
                    XmInfoManagerImpl.this.setBrightnessModeTask = null;
                }
            });
            return true;
        } else {
            listener.onErr(new XmErrInfo(126L, 500001L, "task already running"));
            return false;
        }
    }

    /**
     * Guarded write; no cache is kept for record time.
     */
    @Override
    public boolean xmSetRecordTime(XmRecordTime xmRecordTime, @NonNull final OnXmSimpleListener listener) {
        if (this.setRecordTimeTask == null || this.setRecordTimeTask.isDone()) {
            final XmRecordTime recordTime = xmRecordTime;
            this.setRecordTimeTask = TaskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    ThreadLog.log("xmSetRecordTime thread");
                    if (!XmInfoManagerImpl.this.mApi.native_xmSetRecrrdTime(XmInfoManagerImpl.this.code, recordTime)) {
                        listener.onErr(XmInfoManagerImpl.this.mSys.xmGetErrInfo());
                    } else {
                        listener.onSuc();
                    }
                    XmInfoManagerImpl.this.setRecordTimeTask = null;
                }
            });
            return true;
        }
        listener.onErr(new XmErrInfo(180L, 500001L, "task already running"));
        return false;
    }

    /**
     * Permission, then the busy flag; hands the firmware file path to the device in one native
     * call.
     */
    @Override
    public boolean xmStartUpgrade(String mFwFile, @NonNull final OnXmSimpleListener listener) {
        if (!this.mSys.xmCheckPermisson(XmPermissonAction.Ctrl_Upgrade, this.code)) {
            listener.onErr(new XmErrInfo(148L, 40002L, ""));
            return false;
        }
        final String filename = mFwFile;
        if (this.upgradeTask == null || this.upgradeTask.isDone()) {
            this.upgradeTask = TaskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    ThreadLog.log("xmStartUpgrade thread");
                    if (!XmInfoManagerImpl.this.mApi.native_xmStartUpgrade(XmInfoManagerImpl.this.code, filename)) {
                        listener.onErr(XmInfoManagerImpl.this.mSys.xmGetErrInfo());
                    } else {
                        listener.onSuc();
                    }
                    XmInfoManagerImpl.this.upgradeTask = null;
                }
            });
            return true;
        }
        listener.onErr(new XmErrInfo(148L, 500001L, "task already running"));
        return false;
    }

    /**
     * Permission, then the busy flag; one native call with no cache involved.
     */
    @Override
    public boolean xmStopUpgrade(@NonNull final OnXmSimpleListener listener) {
        if (!this.mSys.xmCheckPermisson(XmPermissonAction.Ctrl_Upgrade, this.code)) {
            listener.onErr(new XmErrInfo(149L, 40002L, ""));
            return false;
        } else if (this.stopUpgradeTask == null || this.stopUpgradeTask.isDone()) {
            this.stopUpgradeTask = TaskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    ThreadLog.log("xmStopUpgrade thread");
                    if (!XmInfoManagerImpl.this.mApi.native_xmStopUpgrade(XmInfoManagerImpl.this.code)) {
                        listener.onErr(XmInfoManagerImpl.this.mSys.xmGetErrInfo());
                    } else {
                        listener.onSuc();
                    }
                    XmInfoManagerImpl.this.stopUpgradeTask = null;
                }
            });
            return true;
        } else {
            listener.onErr(new XmErrInfo(149L, 500001L, "task already running"));
            return false;
        }
    }

    /**
     * Cached firmware params first; otherwise a guarded device read. On failure the int stored
     * under camera_ipc_ip_ plus code is used as value1 with value2 -1, unless it is 0, which
     * counts as nothing stored; this substitute is not cached. On success the params are cached
     * and value1 is stored for that fallback.
     */
    @Override
    public boolean xmGetFwParams(@NonNull final OnXmListener<XmFwParams> listener) {
        if (this.allConfigCache.getFwParams() != null) {
            listener.onSuc(this.allConfigCache.getFwParams());
            return true;
        } else if (this.fwParamsTask == null || this.fwParamsTask.isDone()) {
            this.fwParamsTask = TaskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    ThreadLog.log("xmGetFwParams thread");
                    XmFwParams fwParams = XmInfoManagerImpl.this.mApi.native_xmGetFwParams(XmInfoManagerImpl.this.code);
                    if (fwParams == null) {
                        int ip = VersionSpUtil.getInt("camera_ipc_ip_" + XmInfoManagerImpl.this.code);
                        if (ip != 0) {
                            XmFwParams fwParams2 = new XmFwParams();
                            fwParams2.setValue1(ip);
                            fwParams2.setValue2(-1);
                            listener.onSuc(fwParams2);
                        } else {
                            listener.onErr(XmInfoManagerImpl.this.mSys.xmGetErrInfo());
                        }
                    } else {
                        listener.onSuc(fwParams);
                        XmInfoManagerImpl.this.allConfigCache.setFwParams(fwParams);
                        VersionSpUtil.putInt2("camera_ipc_ip_" + XmInfoManagerImpl.this.code, fwParams.getValue1());
                    }
                    XmInfoManagerImpl.this.fwParamsTask = null;
                }
            });
            return true;
        } else {
            Logger2.info("AAAAA", "mGetVersionTask task already running");
            listener.onErr(new XmErrInfo(183L, 500001L, "task already running"));
            return false;
        }
    }

    /**
     * Permission, then the busy flag; always calls the native calibration with 0 as its second
     * argument.
     */
    @Override
    public boolean xmIpcCalibrate(@NonNull final OnXmSimpleListener listener) {
        if (!this.mSys.xmCheckPermisson(XmPermissonAction.Ctrl_calibrate, this.code)) {
            listener.onErr(new XmErrInfo(163L, 40002L, ""));
            return false;
        } else if (this.calibrateTask == null || this.calibrateTask.isDone()) {
            this.calibrateTask = TaskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    ThreadLog.log("xmIpcCalibrate thread");
                    if (!XmInfoManagerImpl.this.mApi.native_ipc_calibrate(XmInfoManagerImpl.this.code, 0)) {
                        listener.onErr(XmInfoManagerImpl.this.mSys.xmGetErrInfo());
                    } else {
                        listener.onSuc();
                    }
                    XmInfoManagerImpl.this.calibrateTask = null;
                }
            });
            return true;
        } else {
            listener.onErr(new XmErrInfo(163L, 500001L, "task already running"));
            return false;
        }
    }

    /**
     * Permission, then the busy flag; one native call, no cache.
     */
    @Override
    public boolean xmIpcReboot(@NonNull final OnXmSimpleListener listener) {
        if (!this.mSys.xmCheckPermisson(XmPermissonAction.Ctrl_Reboot, this.code)) {
            listener.onErr(new XmErrInfo(164L, 40002L, ""));
            return false;
        } else if (this.rebootTask == null || this.rebootTask.isDone()) {
            this.rebootTask = TaskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    ThreadLog.log("xmIpcReboot thread");
                    if (!XmInfoManagerImpl.this.mApi.native_ipc_reboot(XmInfoManagerImpl.this.code)) {
                        listener.onErr(XmInfoManagerImpl.this.mSys.xmGetErrInfo());
                    } else {
                        listener.onSuc();
                    }
                    XmInfoManagerImpl.this.rebootTask = null;
                }
            });
            return true;
        } else {
            listener.onErr(new XmErrInfo(164L, 500001L, "task already running"));
            return false;
        }
    }

    /**
     * Targets the given LAN address instead of this camera's code.
     */
    @Override
    public boolean xmSyncLanIPCTime(final String lanip, final OnXmSimpleListener onXmSimpleListener) {
        if (this.syncTimeTask == null || this.syncTimeTask.isDone()) {
            this.syncTimeTask = TaskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    ThreadLog.log("xmIpcReboot thread");
                    if (!XmInfoManagerImpl.this.mApi.native_xmSyncLanIpcTime(lanip)) {
                        onXmSimpleListener.onErr(XmInfoManagerImpl.this.mSys.xmGetErrInfo());
                    } else {
                        onXmSimpleListener.onSuc();
                    }
                    XmInfoManagerImpl.this.syncTimeTask = null;
                }
            });
            return true;
        } else {
            onXmSimpleListener.onErr(new XmErrInfo(0L, 500001L, "task already running"));
            return false;
        }
    }

    /**
     * Busy flag, then a free-space and parent-directory check on the caller's thread. If that
     * check fails, an error is cached through native_cacheErrData and read back with xmGetErrInfo
     * for the listener.
     */
    @Override
    public boolean xmDownloadAlarmPic(@NonNull String path, @NonNull String name, @NonNull XmAlarm alarm, @NonNull final OnXmAlarmDownloadListener listener) {
        if (this.downloadPicTask == null || this.downloadPicTask.isDone()) {
            final String str = path;
            final String str2 = name;
            final XmAlarm xmAlarm = alarm;
            if (FileUtils2.hasEnoughSpace(str, 1) && FileUtils2.createParentDirs(str, false)) {
                this.downloadPicTask = TaskExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        ThreadLog.log("xmDownloadAlarmPic thread");
                        File dir = new File(str);
                        // Makes sure the target directory exists on the worker before the native
                        // download writes into it.
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        // The name gets a .jpg suffix unless it already ends with one: alarm_01
                        // becomes alarm_01.jpg, and shot.jpg stays as it is.
                        String fileName = !str2.endsWith(".jpg") ? str2 + ".jpg" : str2;
                        Integer res = XmInfoManagerImpl.this.mApi.native_xmDownloadAlarmPic(str + File.separator + fileName, xmAlarm, XmInfoManagerImpl.this.code);
                        XmInfoManagerImpl.this.mLogger.log("==native_xmDownloadAlarmPic,res:" + res);
                        // The native result maps to callbacks: null is an error, 0 onPicNotExist,
                        // 1 onSuccess, 2 onTfCardNotExist, and any other value an error.
                        if (res == null) {
                            listener.onErr(XmInfoManagerImpl.this.mSys.xmGetErrInfo());
                        } else if (res.intValue() == 0) {
                            listener.onPicNotExist();
                        } else if (res.intValue() == 1) {
                            listener.onSuccess();
                        } else if (res.intValue() == 2) {
                            listener.onTfCardNotExist();
                        } else {
                            listener.onErr(XmInfoManagerImpl.this.mSys.xmGetErrInfo());
                            XmInfoManagerImpl.this.mLogger.debug("--xmDownloadAlarmPic not expect value--{}", res);
                        }
                        XmInfoManagerImpl.this.downloadPicTask = null;
                    }
                });
                return true;
            }
            this.mApi.native_cacheErrData(0, 600010, "have no enough memory in your phone or error path!!");
            listener.onErr(this.mSys.xmGetErrInfo());
            return false;
        } else {
            listener.onErr(new XmErrInfo(121L, 500001L, "task already running"));
            return false;
        }
    }

    /**
     * Guarded write; on success the passed location is cached and its mode stored as text for
     * xmGetRecordStorageLocationMode.
     */
    @Override
    public boolean xmSetRecordStorageLocation(XmRecordStorageLocation location, OnXmSimpleListener listener) {
        final XmRecordStorageLocation xmRecordStorageLocation = location;
        final OnXmSimpleListener onXmSimpleListener = listener;
        if (this.recordLocationSetTask == null || this.recordLocationSetTask.isDone()) {
            this.recordLocationSetTask = TaskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    XmInfoManagerImpl.this.mLogger.log("@native_xmSetRecordStorageLocation success");
                    int uid = XmInfoManagerImpl.this.code;
                    int mode = xmRecordStorageLocation.getMode();
                    if (XmInfoManagerImpl.this.mApi.native_xmSetRecordStorageLocation(XmInfoManagerImpl.this.code, xmRecordStorageLocation)) {
                        XmInfoManagerImpl.this.allConfigCache.setLocation(xmRecordStorageLocation);
                        onXmSimpleListener.onSuc();
                        VersionSpUtil.putString2("storage_location_mode_" + XmInfoManagerImpl.this.code, "" + xmRecordStorageLocation.getMode());
                    } else {
                        XmErrInfo errinfo = XmInfoManagerImpl.this.mSys.xmGetErrInfo();
                        onXmSimpleListener.onErr(errinfo);
                        XmInfoManagerImpl.this.mLogger.debug("@native_xmSetRecordStorageLocation error errinfo:{}", errinfo.errCode);
                    }
                    XmInfoManagerImpl.this.recordLocationSetTask = null;
                }
            });
            return true;
        }
        onXmSimpleListener.onErr(new XmErrInfo(185L, 500001L, "task already running"));
        return false;
    }

    /**
     * Guarded device read; the result is not cached.
     */
    @Override
    public boolean xmGetTrackState(final OnXmListener<XmTrackState> listener) {
        if (this.trackStateTask != null && !this.trackStateTask.isDone()) {
            listener.onErr(new XmErrInfo(189L, 500001L, "task already running"));
            return false;
        }
        this.trackStateTask = TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                XmTrackState state = XmInfoManagerImpl.this.mApi.native_xmGetTrackState(XmInfoManagerImpl.this.code);
                if (state != null) {
                    listener.onSuc(state);
                } else {
                    listener.onErr(XmInfoManagerImpl.this.mSys.xmGetErrInfo());
                }
                XmInfoManagerImpl.this.trackStateTask = null;
            }
        });
        return true;
    }

    /**
     * Guarded write; no cache involved.
     */
    @Override
    public boolean xmSetTrackState(final OnXmSimpleListener listener, final XmTrackState trackState) {
        if (this.setTrackStateTask != null && !this.setTrackStateTask.isDone()) {
            listener.onErr(new XmErrInfo(190L, 500001L, "task already running"));
            return false;
        }
        this.setTrackStateTask = TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                if (XmInfoManagerImpl.this.mApi.native_xmSetTrackState(XmInfoManagerImpl.this.code, trackState)) {
                    listener.onSuc();
                } else {
                    listener.onErr(XmInfoManagerImpl.this.mSys.xmGetErrInfo());
                }
                XmInfoManagerImpl.this.setTrackStateTask = null;
            }
        });
        return true;
    }

    /**
     * Guarded write. On success with a listener, the cloud order cache is dropped so the next
     * order read asks the device.
     */
    @Override
    public boolean xmSetCloudState(final OnXmSimpleListener listener, final boolean state) {
        if (this.cloudStateTask != null && !this.cloudStateTask.isDone()) {
            listener.onErr(new XmErrInfo(144L, 500001L, "task already running"));
            return false;
        }
        this.cloudStateTask = TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                if (XmInfoManagerImpl.this.mApi.native_xmSetCloudState(XmInfoManagerImpl.this.code, state)) {
                    if (listener != null) {
                        XmInfoManagerImpl.this.xmResetCacheState(XmInfoCacheState.CloudOrder);
                        listener.onSuc();
                    }
                } else if (listener != null) {
                    listener.onErr(XmInfoManagerImpl.this.mSys.xmGetErrInfo());
                }
            }
        });
        return true;
    }

    /**
     * Blocking order read on the caller's thread. No answer gives a fresh empty XmCloudeOrderInfo,
     * never null. An answer is cached in both order caches, saved as JSON when its provider id is
     * non-zero, and zeroed when its end time is at or before the current second.
     */
    @Override
    public XmCloudeOrderInfo xmGetCloudOrderInfo() {
        XmCloudeOrderInfo cloudOrder = this.mApi.native_xmGetCloudOrderInfo(this.code);
        if (cloudOrder == null) {

            String str = "[XmInfoManager][Cloud]xmGetCloudOrderInfo() sync fail, info is null.";
            Logger2.warn(str);
            return new XmCloudeOrderInfo();
        }

        Logger2.warn("[XmInfoManager][Cloud]xmGetCloudOrderInfo suc, cameraId=[" + this.code + "], cloudOrder=[" + cloudOrder + "].");
        int userId = XmSysManager.getInstance().xmGetCurAccount().getmUserId();

        if (cloudOrder.getCloud_provider_id() != 0) {
            // Only orders with a provider are stored, so an answer with provider 0 leaves any
            // earlier stored order in place.
            VersionSpUtil.putString2("cloud_order_in_sp_" + this.code + "-" + userId, cloudOrder.toJsonString());
        }
        this.cloudOrderCache = cloudOrder;
        this.offlineOrderCache = cloudOrder;

        int currentTime = (int) (System.currentTimeMillis() / 1000);

        // Here an end time equal to the current second counts as expired. A real order, with
        // non-zero provider and end time, that has expired also has its bind-device time removed
        // through CloudGuideSpUtil before it is zeroed.
        if (this.cloudOrderCache.getOrder_end_time() <= currentTime) {
            if (cloudOrder.getCloud_provider_id() != 0 && cloudOrder.getOrder_end_time() != 0)
                CloudGuideSpUtil.deleteBindDeviceTime(SdkConfigHolder.getAppContext(), userId, this.code);
            this.cloudOrderCache.setCloud_provider_id(0);
            this.cloudOrderCache.setOrder_start_time(0);
            this.cloudOrderCache.setOrder_end_time(0);
        }
        return this.cloudOrderCache;
    }

    /**
     * Guarded background version. Besides the JSON under cloud_order_in_sp_, every answer is saved
     * through CloudOrderCache and then cached, and it is zeroed only when it ended before the
     * current second, so an end time equal to now still counts as valid here. The listener
     * receives the cached, possibly zeroed, object.
     */
    @Override
    public void xmGetCloudOrderInfo(final OnXmListener<XmCloudeOrderInfo> listener) {
        if (this.cloudOrderTask != null && !this.cloudOrderTask.isDone()) {
            String str = "[XmInfoManager][Cloud]xmGetCloudOrderInfo error, task already running. cameraId=[" + this.code + "].";
            Logger2.warn(str);

            listener.onErr(new XmErrInfo(191L, 500001L, "task already running"));
            return;
        }
        this.cloudOrderTask = TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                XmCloudeOrderInfo order = XmInfoManagerImpl.this.mApi.native_xmGetCloudOrderInfo(XmInfoManagerImpl.this.code);
                if (order == null) {
                    Logger2.warn("[XmInfoManager][Cloud]xmGetCloudOrderInfo fail, cloudOrder is null. cameraId=[" + XmInfoManagerImpl.this.code + "].");
                    if (listener != null)
                        listener.onErr(XmInfoManagerImpl.this.mSys.xmGetErrInfo());
                } else {
                    Logger2.warn("[XmInfoManager][Cloud]xmGetCloudOrderInfo suc, cameraId=[" + XmInfoManagerImpl.this.code + "], cloudOrder=[" + order + "].");

                    int userId = XmSysManager.getInstance().xmGetCurAccount().getmUserId();
                    String orderJsonString = order.toJsonString();
                    if (order.getCloud_provider_id() != 0) {
                        VersionSpUtil.putString2("cloud_order_in_sp_" + XmInfoManagerImpl.this.code + "-" + userId, orderJsonString);
                    }
                    // Saved even when the provider id is 0, unlike the VersionSpUtil copy just
                    // above.
                    CloudOrderCache.saveCloudOrderInfo(userId, XmInfoManagerImpl.this.cameraId, orderJsonString);
                    XmInfoManagerImpl.this.cloudOrderCache = order;
                    XmInfoManagerImpl.this.offlineOrderCache = order;
                    int currentTime = (int) (System.currentTimeMillis() / 1000);
                    if (XmInfoManagerImpl.this.cloudOrderCache.getOrder_end_time() < currentTime) {
                        if (order.getCloud_provider_id() != 0 && order.getOrder_end_time() != 0)
                            CloudGuideSpUtil.deleteBindDeviceTime(SdkConfigHolder.getAppContext(), userId, XmInfoManagerImpl.this.code);
                        XmInfoManagerImpl.this.cloudOrderCache.setCloud_provider_id(0);
                        XmInfoManagerImpl.this.cloudOrderCache.setOrder_start_time(0);
                        XmInfoManagerImpl.this.cloudOrderCache.setOrder_end_time(0);
                    }
                    if (listener != null)
                        listener.onSuc(XmInfoManagerImpl.this.cloudOrderCache);
                }
            }
        });
    }

    /**
     * Asks the server to publish the order to the device and passes back what it published. The
     * result is cached, stored and zeroed when expired only when a listener is given; without one
     * the answer is dropped. Returns false without calling the listener when a publish is already
     * running.
     */
    @Override
    public boolean xmMakeSeverPublishOrderToIPC(final OnXmListener<XmCloudeOrderInfo> listener) {
        if (this.publishOrderTask == null || this.publishOrderTask.isDone()) {
            this.publishOrderTask = TaskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    XmCloudeOrderInfo order = XmInfoManagerImpl.this.mApi.native_xmMakeSeverPublishOrderToIPC(XmInfoManagerImpl.this.getCameraId());
                    if (order == null) {

                        if (listener != null) {

                            listener.onErr(XmInfoManagerImpl.this.mSys.xmGetErrInfo());
                            return;
                        }
                    } else {
                        order.toString();
                        if (listener != null) {
                            XmInfoManagerImpl.this.offlineOrderCache = order;
                            if (order.getCloud_provider_id() != 0)
                                VersionSpUtil.putString2("cloud_order_in_sp_" + XmInfoManagerImpl.this.code + "-" + XmSysManager.getInstance().xmGetCurAccount().getmUserId(), order.toString());
                            int currentTime = (int) (System.currentTimeMillis() / 1000);
                            if (order.getOrder_end_time() < currentTime) {
                                if (order.getCloud_provider_id() != 0 && order.getOrder_end_time() != 0)
                                    CloudGuideSpUtil.deleteBindDeviceTime(SdkConfigHolder.getAppContext(), XmSysManager.getInstance().xmGetCurAccount().getmUserId(), XmInfoManagerImpl.this.code);
                                order.setCloud_provider_id(0);
                                order.setOrder_start_time(0);
                                order.setOrder_end_time(0);
                            }
                            listener.onSuc(order);
                        }
                    }
                }
            });
            return true;
        } else {
            new XmErrInfo(187L, 500001L, "task already running");
            return false;
        }
    }

    /**
     * Reads, on the caller's thread, the first-purchase flag that the buy check stores, keyed by
     * the current user and cameraId.
     */
    @Override
    public boolean xmIsFirstTimeBuyCloud() {
        return VersionSpUtil.getBoolean("is_buy_first_" + XmSysManager.getInstance().xmGetCurAccount().getmUserId() + "_" + this.cameraId);
    }

    /**
     * Blocking: the cached TF list if present, otherwise a native read on the caller's thread. A
     * null list or an empty one means no card.
     */
    @Override
    public boolean xmIsTFCardExist() {
        if (this.allConfigCache.getTfCard() != null) {
            return this.allConfigCache.getTfCard().size() > 0;
        }
        List<XmTFCard> mList = this.mApi.native_xmGetTFCardInfo(this.code);
        if (mList == null) {
            return false;
        }
        return mList.size() > 0;
    }

    /**
     * Pure comparison of the given version string against the feature's value; no device call.
     */
    @Override
    public boolean xmIsValidVersionFeature(XmVersionFeature xmVersionFeature, String sysVersion) {
        return VersionCheckUtil.compareFirmwareVersion(xmVersionFeature.value, sysVersion);
    }

    /**
     * Cached alarm state first; otherwise a background read through native_xmGetSwitchAlarm.
     * Unlike the other getters, a successful read also notifies AlarmSwitch listeners.
     */
    public final boolean getSwitchAlarmInternal(final OnXmListener<XmAlarmInfo> listener) {
        if (this.allConfigCache.getAlarmSwitch() != null) {
            listener.onSuc(this.allConfigCache.getAlarmSwitch());
            return true;
        }
        // No running-task guard.
        this.switchAlarmTask = TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                ThreadLog.log("xmGetSwitchAlarmState thread");
                XmAlarmInfo info = XmInfoManagerImpl.this.mApi.native_xmGetSwitchAlarm(XmInfoManagerImpl.this.code);
                if (info == null) {
                    listener.onErr(XmInfoManagerImpl.this.mSys.xmGetErrInfo());
                    XmInfoManagerImpl.this.switchAlarmTask = null;
                    return;
                }
                info.toString();
                XmInfoManagerImpl.this.allConfigCache.setAlarmSwitch(info);
                LogUtil.i("notifyCacheStateChange(AlarmSwitch) 3");
                XmInfoManagerImpl.this.notifyCacheStateChangedInternal(XmInfoCacheState.AlarmSwitch);
                listener.onSuc(info);
                XmInfoManagerImpl.this.switchAlarmTask = null;
            }
        });
        return true;
    }

    /**
     * The device must be known, or an error is returned. Base-station and low-power devices always
     * read the zone from the device, even when it is cached; other devices read it only when the
     * cache has no zone type. The read is guarded by timezoneTask and fills the cache.
     */
    public boolean getTimezoneInternal(@NonNull final OnXmListener<XmTimezone> listener) {
        if (this.mSys.xmFindDevice(this.code) == null) {
            listener.onErr(new XmErrInfo(131L, 500004L, "Not find the device"));
            return false;
        } else if ((XmSysManager.getInstance().xmFindDevice(this.code).isBaseStationDevice() || XmSysManager.getInstance().xmFindDevice(this.code).isLowPowerDevice()) || this.allConfigCache.getZoneType() == null) {
            if (this.timezoneTask == null || this.timezoneTask.isDone()) {
                this.timezoneTask = TaskExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        ThreadLog.log("xmGetTimezoneType thread");
                        XmTimezone zone = XmInfoManagerImpl.this.mApi.native_xmGetZonetype(XmInfoManagerImpl.this.code);
                        if (zone == null) {
                            listener.onErr(XmInfoManagerImpl.this.mSys.xmGetErrInfo());
                        } else {
                            XmInfoManagerImpl.this.allConfigCache.setZoneType(zone.getZoneType());
                            listener.onSuc(zone);
                        }
                        XmInfoManagerImpl.this.timezoneTask = null;
                    }
                });
                return true;
            }
            listener.onErr(new XmErrInfo(131L, 500001L, "task already running"));
            return false;
        } else {
            listener.onSuc(new XmTimezone(this.allConfigCache.getZoneType().intValue()));
            return true;
        }
    }

    /**
     * Permission, then the busy flag. The job sends the zone type together with the current time
     * in seconds from android.text.format.Time, and on success caches the zone type and notifies
     * Timezone listeners.
     */
    @Override
    public boolean xmSetTimezoneType(@NonNull final OnXmSimpleListener listener, @NonNull final XmTimezone timezone) {
        if (!this.mSys.xmCheckPermisson(XmPermissonAction.Set_TimezoneType, this.code)) {
            listener.onErr(new XmErrInfo(132L, 40002L, ""));
            return false;
        }
        if (this.setTimezoneTask != null && !this.setTimezoneTask.isDone()) {
            listener.onErr(new XmErrInfo(132L, 500001L, "task already running"));
            return false;
        }
        this.setTimezoneTask = TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                ThreadLog.log("xmSetTimezoneType thread");
                Time time = new Time();
                time.setToNow();
                if (!XmInfoManagerImpl.this.mApi.native_xmSetZonetype(XmInfoManagerImpl.this.code, timezone.getZoneType(), time.toMillis(true) / 1000L)) {
                    listener.onErr(XmInfoManagerImpl.this.mSys.xmGetErrInfo());
                } else {
                    XmInfoManagerImpl.this.allConfigCache.setZoneType(timezone.getZoneType());
                    XmInfoManagerImpl.this.notifyCacheStateChangedInternal(XmInfoCacheState.Timezone);
                    listener.onSuc();
                }
                XmInfoManagerImpl.this.setTimezoneTask = null;
            }
        });
        return true;
    }

    /**
     * Cached Wi-Fi info first; otherwise a guarded device read under wifiLock that caches the info
     * and stores its version for the version fallbacks.
     */
    public boolean getWifiInternal(@NonNull final OnXmListener<XmWifi> listener) {
        XmWifi bordInfo = this.allConfigCache.getWifi();
        if (bordInfo != null) {
            Logger2.info("AAAAA", "===xmGetWifi=== from cache");
            listener.onSuc(this.allConfigCache.getWifi());
            return true;
        } else if (this.wifiTask == null || this.wifiTask.isDone()) {
            this.wifiTask = TaskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    XmWifi wifiInfo;
                    ThreadLog.log("xmGetWifi thread");
                    long time = System.currentTimeMillis();
                    synchronized (XmInfoManagerImpl.this.wifiLock) {
                        wifiInfo = XmInfoManagerImpl.this.mApi.native_xmGetWifi(XmInfoManagerImpl.this.code);
                    }
                    if (wifiInfo == null) {
                        XmErrInfo errInfo = XmInfoManagerImpl.this.mSys.xmGetErrInfo();
                        XmInfoManagerImpl.this.mLogger.warn("@native_xmGetWifi error usertime:{} errinfo:{}", System.currentTimeMillis() - time, errInfo.errCode);
                        listener.onErr(errInfo);
                    } else {
                        new Gson().toJson(wifiInfo);
                        XmInfoManagerImpl.this.mLogger.debug("@native_xmGetWifi success usertime:{}", System.currentTimeMillis() - time);
                        XmInfoManagerImpl.this.allConfigCache.setWifi(wifiInfo);
                        VersionSpUtil.putString2("camera_version_" + XmInfoManagerImpl.this.code, wifiInfo.getVersion());
                        listener.onSuc(wifiInfo);
                    }
                    XmInfoManagerImpl.this.wifiTask = null;
                }
            });
            return true;
        } else {
            XmErrInfo errInfo = new XmErrInfo(129L, 500001L, "task already running");
            listener.onErr(errInfo);
            return false;
        }
    }

    /**
     * Pure check through VersionCheckUtil; no device call.
     */
    @Override
    public boolean xmCheckVersionFeatureIndependent(XmVersionFeatureIndependent mFeature, String sysVersion) {
        return VersionCheckUtil.isFeatureSupported(mFeature, sysVersion);
    }

    /**
     * Guarded write of the access-point password; nothing is cached.
     */
    @Override
    public boolean xmSetApPsw(final String psw, @NonNull final OnXmSimpleListener listener) {
        if (this.apPswTask == null || this.apPswTask.isDone()) {
            this.apPswTask = TaskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    if (XmInfoManagerImpl.this.mApi.native_xmSetApPsw(XmInfoManagerImpl.this.code, psw)) {
                        listener.onSuc();
                        XmInfoManagerImpl.this.mLogger.log("@native_xmSetApPsw error success");
                    } else {
                        XmErrInfo errInfo = XmInfoManagerImpl.this.mSys.xmGetErrInfo();
                        listener.onErr(errInfo);
                        XmInfoManagerImpl.this.mLogger.debug("@native_xmSetApPsw error errinfo:{}", errInfo.errCode);
                    }
                    XmInfoManagerImpl.this.apPswTask = null;
                }
            });
            return true;
        }
        listener.onErr(new XmErrInfo(177L, 500001L, "task already running"));
        return false;
    }

    /**
     * Non-forcing form: passes false, so a matching cached credential may be reused.
     */
    @Override
    public boolean xmGetCloudCredentialInfo(OnXmListener<XmCloudCredentialInfo> onXmListener, Time time) {
        return xmGetCloudCredentialInfo(onXmListener, time, false);
    }

    /**
     * Busy flag first. The cached credential is reused only when all of these hold: not forced, a
     * listener is given, its lose time is after now and before the end of its video window, and
     * the requested time lies strictly inside that window. With a window of 1000 to 5000, lose
     * time 4000 and now 2000, a request at 3000 is served from the cache and one at 5000 is
     * fetched. Otherwise a guarded job fetches for the requested second.
     */
    @Override
    public boolean xmGetCloudCredentialInfo(OnXmListener<XmCloudCredentialInfo> onXmListener, Time time, boolean z) {
        final OnXmListener<XmCloudCredentialInfo> iOnXmListener = onXmListener;
        final boolean z2 = z;
        final Time time2 = time;
        Logger2.info("XmInfoManager", "toTime.time:" + time2.toMillis(false));
        if (this.credentialTask != null && !this.credentialTask.isDone()) {
            onXmListener.onErr(new XmErrInfo(144L, 500001L, "task already running"));
            return false;
        }
        XmCloudCredentialInfo info = this.cloudCredentialCache;
        if (info != null && !z2 && info.getCredential_lose_time() > System.currentTimeMillis() / 1000
                && this.cloudCredentialCache.getCredential_lose_time() < this.cloudCredentialCache.getEffective_video_end_time()
                && time2.toMillis(false) / 1000 > this.cloudCredentialCache.getEffective_video_start_time()
                && time2.toMillis(false) / 1000 < this.cloudCredentialCache.getEffective_video_end_time() && iOnXmListener != null) {
            Logger2.info("XmInfoManager", "get CloudCredentialInfo from cache!");
            iOnXmListener.onSuc(this.cloudCredentialCache);
            return true;
        }
        this.credentialTask = TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                Logger2.info("XmInfoManager", "begin download CloudCredentialInfo!");
                // The requested time is sent as whole seconds, truncated to int.
                XmCloudCredentialInfo info = XmInfoManagerImpl.this.mApi.native_xmGetCloudCredentialInfo(XmInfoManagerImpl.this.code, (int) (time2.toMillis(false) / 1000));
                if (info == null) {
                    if (iOnXmListener != null)
                        iOnXmListener.onErr(XmInfoManagerImpl.this.mSys.xmGetErrInfo());
                } else if (iOnXmListener != null) {
                    iOnXmListener.onSuc(info);
                    XmInfoManagerImpl.this.cloudCredentialCache = info;
                }
            }
        });
        return true;
    }

    @Override
    public boolean xmGetCloudCredentialInfoParall(OnXmListener<XmCloudCredentialInfo> onXmListener, Time time) {
        return xmGetCloudCredentialInfoParall(onXmListener, time, false);
    }

    /**
     * Same cache rule as xmGetCloudCredentialInfo. On a miss the caller's thread blocks for the
     * shared permit before submitting; the job is not tracked in a task field, so several calls
     * can queue, with one native request at a time.
     */
    @Override
    public boolean xmGetCloudCredentialInfoParall(OnXmListener<XmCloudCredentialInfo> onXmListener, Time time, boolean z) {
        final OnXmListener<XmCloudCredentialInfo> iOnXmListener = onXmListener;
        final boolean z2 = z;
        final Time time2 = time;
        XmCloudCredentialInfo info = this.cloudCredentialCache;
        if (info != null && !z2 && info.getCredential_lose_time() > System.currentTimeMillis() / 1000
                && this.cloudCredentialCache.getCredential_lose_time() < this.cloudCredentialCache.getEffective_video_end_time()
                && time2.toMillis(false) / 1000 > this.cloudCredentialCache.getEffective_video_start_time()
                && time2.toMillis(false) / 1000 < this.cloudCredentialCache.getEffective_video_end_time() && iOnXmListener != null) {
            iOnXmListener.onSuc(this.cloudCredentialCache);
            return true;
        }
        // Waits up to 10 s for the shared permit across all cameras; on timeout the listener gets
        // an error and no request is made.
        boolean hasSem = false;
        try {
            hasSem = cloudCredentialSemaphore.tryAcquire(10, TimeUnit.SECONDS);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        if (!hasSem) {
            if (iOnXmListener != null)
                iOnXmListener.onErr(new XmErrInfo(188L, 60002L, "require down sem timeout"));
            return false;
        }
        TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                XmCloudCredentialInfo info = XmInfoManagerImpl.this.mApi.native_xmGetCloudCredentialInfo(XmInfoManagerImpl.this.code, (int) (time2.toMillis(false) / 1000));
                // Released once per request, matching the permit taken above.
                XmInfoManagerImpl.cloudCredentialSemaphore.release();
                if (info == null) {
                    if (iOnXmListener != null)
                        iOnXmListener.onErr(XmInfoManagerImpl.this.mSys.xmGetErrInfo());
                } else if (iOnXmListener != null) {
                    iOnXmListener.onSuc(info);
                    XmInfoManagerImpl.this.cloudCredentialCache = info;
                }
            }
        });
        return true;
    }

    /**
     * Blocking server query on the caller's thread. A non-null answer is saved through
     * CloudOrderCache but not put into the in-memory order caches.
     */
    @Override
    public XmCloudeOrderInfo xmGetCloudOrderFromServer() {
        XmCloudeOrderInfo cloudOrder = this.mApi.native_xmRemindCloudOrderToServer(getCameraId());
        if (cloudOrder != null) {
            int userId = XmSysManager.getInstance().xmGetCurAccount().getmUserId();
            String orderJsonString = cloudOrder.toJsonString();
            CloudOrderCache.saveCloudOrderInfo(userId, getCameraId(), orderJsonString);
        }
        return cloudOrder;
    }

    /**
     * Guarded server query. offlineOrderCache takes every answer. With a listener, the order's
     * toString() text is stored when its provider is non-zero, and an expired order has only its
     * provider id zeroed, with its times kept, before onSuc.
     */
    @Override
    public boolean xmUpdateCloudInfoFromServer(final OnXmListener<XmCloudeOrderInfo> listener) {
        Logger2.info("XmInfoManager", "===xmUpdateCloudInfoFromServer===" + this.code);
        if (this.updateCloudInfoTask == null || this.updateCloudInfoTask.isDone()) {
            this.updateCloudInfoTask = TaskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    XmCloudeOrderInfo order = XmInfoManagerImpl.this.mApi.native_xmRemindCloudOrderToServer(XmInfoManagerImpl.this.cameraId);
                    if (order == null) {
                        if (listener != null) {
                            Logger2.info("XmInfoManager", "xmUpdateCloudInfoFromServer xmGetErrInfo");
                            listener.onErr(XmInfoManagerImpl.this.mSys.xmGetErrInfo());
                            return;
                        }
                    } else {
                        XmInfoManagerImpl.this.offlineOrderCache = order;
                        if (listener != null) {
                            order.toString();
                            if (order.getCloud_provider_id() != 0)
                                VersionSpUtil.putString2("cloud_order_in_sp_" + XmInfoManagerImpl.this.code + "-" + XmSysManager.getInstance().xmGetCurAccount().getmUserId(), order.toString());
                            int currentTime = (int) (System.currentTimeMillis() / 1000);
                            if (order.getOrder_end_time() < currentTime) {
                                if (order.getCloud_provider_id() != 0 && order.getOrder_end_time() != 0)
                                    CloudGuideSpUtil.deleteBindDeviceTime(SdkConfigHolder.getAppContext(), XmSysManager.getInstance().xmGetCurAccount().getmUserId(), XmInfoManagerImpl.this.code);
                                order.setCloud_provider_id(0);
                            }
                            Logger2.info("XmInfoManager", "xmUpdateCloudInfoFromServer onSuc:" + order.getCloud_provider_id());
                            listener.onSuc(order);
                        }
                    }
                }
            });
            return true;
        }
        listener.onErr(new XmErrInfo(144L, 500001L, "task already running"));
        return false;
    }

    /**
     * Returns offlineOrderCache at once when it is set. Otherwise an unguarded job asks the
     * server: with no answer and a listener, a zeroed placeholder order is cached and reported as
     * success, so later calls reuse it; an answer is cached and saved through CloudOrderCache.
     */
    @Override
    public boolean xmUpdateCloudInfoFromServerByOfflineDev(final OnXmListener<XmCloudeOrderInfo> listener) {
        if (this.offlineOrderCache == null) {
            TaskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    XmCloudeOrderInfo order = XmInfoManagerImpl.this.mApi.native_xmRemindCloudOrderToServer(XmInfoManagerImpl.this.getCameraId());
                    String str = "[XmInfoManager][Cloud]xmUpdateCloudInfoFromServerByOfflineDev cameraId=[" + XmInfoManagerImpl.this.getCameraId() + "], cloudOrder=[" + order + "].";
                    Logger2.warn(str);
                    if (order == null) {
                        if (listener != null) {
                            XmInfoManagerImpl.this.offlineOrderCache = new XmCloudeOrderInfo();
                            XmInfoManagerImpl.this.offlineOrderCache.setCloud_provider_id(0);
                            XmInfoManagerImpl.this.offlineOrderCache.setOrder_start_time(0);
                            XmInfoManagerImpl.this.offlineOrderCache.setOrder_end_time(0);
                            listener.onSuc(XmInfoManagerImpl.this.offlineOrderCache);
                            return;
                        }
                        return;
                    }
                    XmInfoManagerImpl.this.offlineOrderCache = order;
                    int userId = XmSysManager.getInstance().xmGetCurAccount().getmUserId();
                    String orderJsonString = order.toJsonString();
                    CloudOrderCache.saveCloudOrderInfo(userId, XmInfoManagerImpl.this.getCameraId(), orderJsonString);
                    if (listener != null)
                        listener.onSuc(XmInfoManagerImpl.this.offlineOrderCache);
                }
            });
            return true;
        }

        String str = "[XmInfoManager][Cloud]xmUpdateCloudInfoFromServerByOfflineDev use local. cameraId=[" + getCameraId() + "], cloudOrder=[" + this.offlineOrderCache + "].";
        Logger2.warn(str);

        listener.onSuc(this.offlineOrderCache);
        return true;
    }

    /**
     * Same logic on the caller's thread, which blocks for the server query.
     */
    @Override
    public boolean xmUpdateCloudInfoFromServerByOfflineDevSync(final OnXmListener<XmCloudeOrderInfo> listener) {
        if (this.offlineOrderCache == null) {
            XmCloudeOrderInfo order = this.mApi.native_xmRemindCloudOrderToServer(getCameraId());
            String str = "[XmInfoManager][Cloud]xmUpdateCloudInfoFromServerByOfflineDev cameraId=[" + getCameraId() + "], cloudOrder=[" + order + "].";
            Logger2.warn(str);

            if (order == null) {
                if (listener != null) {
                    this.offlineOrderCache = new XmCloudeOrderInfo();
                    this.offlineOrderCache.setCloud_provider_id(0);
                    this.offlineOrderCache.setOrder_start_time(0);
                    this.offlineOrderCache.setOrder_end_time(0);
                    listener.onSuc(this.offlineOrderCache);
                }
            } else {
                this.offlineOrderCache = order;
                int userId = XmSysManager.getInstance().xmGetCurAccount().getmUserId();
                String orderJsonString = order.toJsonString();
                CloudOrderCache.saveCloudOrderInfo(userId, getCameraId(), orderJsonString);
                if (listener != null)
                    listener.onSuc(this.offlineOrderCache);
            }
            return true;
        }

        String str = "[XmInfoManager][Cloud]xmUpdateCloudInfoFromServerByOfflineDevSync use local. cameraId=[" + getCameraId() + "], cloudOrder=[" + this.offlineOrderCache + "].";
        Logger2.warn(str);

        listener.onSuc(this.offlineOrderCache);
        return true;
    }
}
