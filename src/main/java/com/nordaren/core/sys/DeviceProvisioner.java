/*
 * Drives device provisioning. Each public entry first checks the account's add-device permission,
 * then builds a key or input and starts background work on TaskExecutor. That work looks up a
 * device UUID from a byte key, binds a device through the account or over the LAN, reads the bind
 * state, keeps starting a native cycle broadcast, or plays configuration packets as sound. Before
 * starting, each entry checks that its task is not already running, using either a TaskFuture
 * field or the task's own flag, and reports results to the listener from the worker thread. All
 * UUID lookups share one UuidSearchTask, so only one lookup runs at a time. VoiceConfigTask queues
 * three encoded packets and rotates through them, replaying after each play ends until it is
 * cancelled.
 */
package com.nordaren.core.sys;

import android.content.Context;
import android.text.TextUtils;

import app.calviza.util.log.LogUtil;
import app.calviza.voice.StringEncoder;
import app.calviza.voice.encoder.DataEncoder;
import app.calviza.voice.encoder.VoicePlayer;
import app.calviza.voice.encoder.VoicePlayerListener;

import com.nordaren.core.global.SdkConfigHolder;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmLanBindInfo;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.model.XmSysDataDef.XmBroadcastInfo;
import com.nordaren.core.model.XmSysDataDef.XmIPCStatusCallback;
import com.nordaren.core.sysInterface.OnXmDetailListener;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.NetUtil;
import com.nordaren.utils.ThreadLog;

import logging.Logger2;
import task.TaskExecutor;
import app.netconfig.NetConfigManager;

import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.Queue;

public class DeviceProvisioner extends SysBase implements DeviceSearcher {
    public boolean started = false;
    /**
     * Future of the getDeviceDetail task. A new bind may start only while this is null or done,
     * and the task sets it back to null when it finishes.
     */
    public TaskExecutor.TaskFuture bindTask = null;
    /**
     * Future of the retry loop started by startBroadcastSearch. The loop sets it back to null on
     * exit, so the next start is not blocked.
     */
    public TaskExecutor.TaskFuture cycleBroadcastTask = null;
    /**
     * Future of the searchWithListener task. The task sets it back to null when it finishes.
     */
    public TaskExecutor.TaskFuture bindStateTask = null;
    public TaskExecutor.TaskFuture scheduledTask = null;
    /**
     * Future of the bindLan task. The task never clears it, so only isDone() lets a later bindLan
     * call through.
     */
    public TaskExecutor.TaskFuture lanBindTask = null;
    /**
     * Stop flag for the broadcast retry loop. isConnected() sets it, and startBroadcastSearch
     * resets it to false before each new loop.
     */
    public boolean cycleStopped = false;
    public Context context;
    /**
     * Single reusable lookup task shared by every UUID search entry. Its searching flag is what
     * rejects a second concurrent search.
     */
    public DeviceProvisioner.UuidSearchTask uuidSearcher = new DeviceProvisioner.UuidSearchTask();
    /**
     * Single reusable sound-playing task. sendBroadcast starts it, setSearchCallback cancels it,
     * and setSearchEnabled toggles its wait mode.
     */
    public DeviceProvisioner.VoiceConfigTask voiceConfigTask = new DeviceProvisioner.VoiceConfigTask();
    /**
     * Supplies the phone's current SSID, the network code for that SSID, and the MAC address used
     * when building keys and packets.
     */
    public NetUtil netUtil;
    public TaskExecutor.TaskFuture lanSearchTask = null;
    public TaskExecutor.TaskFuture configTask = null;

    public DeviceProvisioner(Context context) {
        this.context = context;
        this.netUtil = new NetUtil(context);
    }

    @Override
    public boolean startSearchByCode(final int baseStation, final String prefix, final String suffix, final OnXmListener<String> listener) {
        if (!this.mSys.xmCheckAccountPermisstion(XmPermissonAction.Account_AddDev)) {
            listener.onErr(new XmErrInfo(140L, 40002L, ""));
            return false;
        } else {
            if (!this.uuidSearcher.isSearching()) {
                this.uuidSearcher.reset();
                this.uuidSearcher.setSearchKey(this.buildSearchKeyBytes(baseStation, prefix, suffix), listener);
                TaskExecutor.submit(this.uuidSearcher);
                return true;
            }

            return false;
        }
    }

    /**
     * Concatenates the default-charset bytes of prefix, suffix and the decimal text of
     * baseStation, then adds one zero byte. Example: "AB", "CD", 7 gives the bytes of "ABCD7"
     * followed by 0, six bytes in total. A negative baseStation keeps its minus sign.
     */
    public final byte[] buildSearchKeyBytes(int baseStation, String prefix, String suffix) {
        byte[] prefixBytes = prefix.getBytes();
        byte[] suffixBytes = suffix.getBytes();
        byte[] baseBytes = ("" + baseStation).getBytes();
        byte[] result = new byte[prefixBytes.length + suffixBytes.length + baseBytes.length + 1];
        // The last slot holds the terminating zero. The three arraycopy calls only fill the slots
        // before it.
        result[prefixBytes.length + suffixBytes.length + baseBytes.length] = 0;
        System.arraycopy(prefixBytes, 0, result, 0, prefixBytes.length);
        System.arraycopy(suffixBytes, 0, result, prefixBytes.length, suffixBytes.length);
        System.arraycopy(baseBytes, 0, result, prefixBytes.length + suffixBytes.length, baseBytes.length);
        return result;
    }

    @Override
    public boolean getUuidBySsid(String ssid, final OnXmListener<String> listener) {
        if (!this.mSys.xmCheckAccountPermisstion(XmPermissonAction.Account_AddDev)) {
            listener.onErr(new XmErrInfo(140L, 40002L, ""));
            return false;
        } else {
            if (!this.uuidSearcher.isSearching()) {
                this.uuidSearcher.reset();
                this.uuidSearcher.setSearchKey(this.toNullTerminatedBytes(ssid), listener);
                TaskExecutor.submit(this.uuidSearcher);
                return true;
            }

            return false;
        }
    }

    /**
     * Copies the default-charset bytes of value into an array one longer, leaving the last byte 0.
     * For example, "abc" gives 4 bytes and "" gives a single zero byte. A null value throws
     * NullPointerException from getBytes().
     */
    public final byte[] toNullTerminatedBytes(String value) {
        byte[] raw = value.getBytes();
        byte[] result = new byte[raw.length + 1];
        result[raw.length] = 0;
        System.arraycopy(raw, 0, result, 0, raw.length);
        return result;
    }

    /**
     * Key used by searchBroadcast. It joins the broadcast info's raw ssidBytes, the phone's
     * current SSID from netUtil, the decimal userid (for example 42 becomes "42"), and a trailing
     * zero byte.
     */
    public final byte[] buildSsidKeyBytes(XmBroadcastInfo info) {
        byte[] ssidBytes = info.ssidBytes;
        byte[] netBytes = this.netUtil.getSsid().getBytes();
        byte[] userBytes = ("" + info.userid).getBytes();
        byte[] result = new byte[ssidBytes.length + netBytes.length + userBytes.length + 1];
        result[ssidBytes.length + netBytes.length + userBytes.length] = 0;
        System.arraycopy(ssidBytes, 0, result, 0, ssidBytes.length);
        System.arraycopy(netBytes, 0, result, ssidBytes.length, netBytes.length);
        System.arraycopy(userBytes, 0, result, ssidBytes.length + netBytes.length, userBytes.length);
        return result;
    }

    @Override
    public boolean getUuidByBaseStation(String ssid, int baseStation, final OnXmListener<String> listener) {
        if (!this.mSys.xmCheckAccountPermisstion(XmPermissonAction.Account_AddDev)) {
            listener.onErr(new XmErrInfo(140L, 40002L, ""));
            return false;
        } else {
            this.mLogger.info("@xmStartGetUuidByLanKey mIsRunning:{}", this.uuidSearcher.isSearching());
            if (!this.uuidSearcher.isSearching()) {
                this.uuidSearcher.reset();
                this.uuidSearcher.setSearchKey(this.buildSearchKeyByIndex(ssid, baseStation), listener);
                TaskExecutor.submit(this.uuidSearcher);
                return true;
            }

            return false;
        }
    }

    /**
     * Joins the SSID bytes and the decimal base station, then adds a zero byte. For example, "net"
     * and 12 give "net12" plus 0, six bytes.
     */
    public final byte[] buildSearchKeyByIndex(String ssid, int baseStation) {
        byte[] ssidBytes = ssid.getBytes();
        byte[] baseBytes = ("" + baseStation).getBytes();
        byte[] result = new byte[ssidBytes.length + baseBytes.length + 1];
        result[ssidBytes.length + baseBytes.length] = 0;
        System.arraycopy(ssidBytes, 0, result, 0, ssidBytes.length);
        System.arraycopy(baseBytes, 0, result, ssidBytes.length, baseBytes.length);
        return result;
    }

    @Override
    public boolean getUuidByKey(String prefix, String ssid, OnXmListener<String> listener) {
        if (!this.mSys.xmCheckAccountPermisstion(XmPermissonAction.Account_AddDev)) {
            listener.onErr(new XmErrInfo(140L, 40002L, ""));
            return false;
        } else {
            this.mLogger.info("@xmStartGetUuidByKEY mIsRunning:{}", this.uuidSearcher.isSearching());
            if (!this.uuidSearcher.isSearching()) {
                this.uuidSearcher.reset();
                this.uuidSearcher.setSearchKey(this.buildSearchKeyByKeys(prefix, ssid), listener);
                TaskExecutor.submit(this.uuidSearcher);
                return true;
            }

            return false;
        }
    }

    /**
     * Unlike the zero-terminated builders, this returns the bytes of a fixed literal followed by
     * prefix and ssid, with no trailing zero. For example, prefix "P" and ssid "S" give "boyunPS",
     * seven bytes. The key is logged in full.
     */
    public final byte[] buildSearchKeyByKeys(String prefix, String ssid) {
        String key = "boyun" + prefix + ssid;
        this.mLogger.log("@buildSearchKeyByKeys :" + key);
        return key.getBytes();
    }

    @Override
    public boolean getUuidByBroadcast(String prefix, XmBroadcastInfo broadcastInfo, OnXmListener<String> listener) {
        if (!this.mSys.xmCheckAccountPermisstion(XmPermissonAction.Account_AddDev)) {
            listener.onErr(new XmErrInfo(140L, 40002L, ""));
            return false;
        } else {
            this.mLogger.info("@xmStartGetUuidByLanKey mIsRunning:{}", this.uuidSearcher.isSearching());
            if (!this.uuidSearcher.isSearching()) {
                this.uuidSearcher.reset();
                this.uuidSearcher.setSearchKey(this.buildSearchKeyByLanKey(prefix, broadcastInfo), listener);
                TaskExecutor.submit(this.uuidSearcher);
                return true;
            }

            return false;
        }
    }

    /**
     * Builds prefix plus the decimal userid as default-charset bytes, with no terminator. For
     * example, "X" and 5 give "X5".
     */
    public final byte[] buildSearchKeyByLanKey(String prefix, XmBroadcastInfo broadcastInfo) {
        String key = prefix + broadcastInfo.userid;
        this.mLogger.log("@buildSearchKeyByLanKey :" + key);
        return key.getBytes();
    }

    @Override
    public boolean bindLan(final String uuid, final String mac, final String password, final XmBroadcastInfo broadcastInfo, final OnXmListener<XmLanBindInfo> listener) {
        if (this.lanBindTask == null || this.lanBindTask.isDone()) {
            this.lanBindTask = TaskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    ThreadLog.log("xmStartBindLanIpc thread");
                    XmLanBindInfo lanBindInfo = DeviceProvisioner.this.mApi.native_xmBindLanIpc(uuid, mac, password, broadcastInfo);
                    if (lanBindInfo == null) {
                        listener.onErr(DeviceProvisioner.this.mSys.xmGetErrInfo());
                    } else {
                        listener.onSuc(lanBindInfo);
                    }

                }
            });
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean getDeviceDetail(final String uuid, final String password, final OnXmDetailListener<XmDevice, String> listener) {
        if (!this.mSys.xmCheckAccountPermisstion(XmPermissonAction.Account_AddDev)) {
            listener.onErr(uuid, new XmErrInfo(147L, 40002L, ""));
            return false;
        } else if (this.bindTask == null || this.bindTask.isDone()) {
            this.bindTask = TaskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    ThreadLog.log("xmBindDevice thread");
                    Logger2.d("BindFunc", "===step1===");

                    // The compatibility check returns a Boolean. Only an explicit false rejects
                    // the bind, and null is treated as a pass.
                    Boolean isBindAble = NetConfigManager.getInstance().checkCompatible(uuid, SdkConfigHolder.identifierString);
                    Logger2.d("BindFunc", "===step1.1=== " + isBindAble);
                    XmDevice device;
                    if (isBindAble != null && !isBindAble) {
                        listener.onErr(uuid, new XmErrInfo(147L, 500010L, "Binding check error!!!"));
                        DeviceProvisioner.this.mLogger.error("Binding check error!!! uuid:{} prefix:{}", uuid, SdkConfigHolder.identifierString);
                        DeviceProvisioner.this.bindTask = null;
                    } else {
                        Logger2.d("BindFunc", "===step2=== uuid:" + uuid);
                        device = DeviceProvisioner.this.mApi.native_xmBindDevice(uuid, password);
                        Logger2.d("BindFunc", "===step3 === " + device);
                        if (device == null) {
                            DeviceProvisioner.this.mLogger.info("native_xmBindDevice err errcode:{}", DeviceProvisioner.this.mSys.xmGetErrInfo().errCode);
                            listener.onErr(uuid, DeviceProvisioner.this.mSys.xmGetErrInfo());
                        } else {
                            // Before anyone sees the device, its type is derived from the net
                            // config and the device's parameter string, and its manager IP is
                            // copied from the current account.
                            device.setmDevType(NetConfigManager.getDevTypeId(NetConfigManager.getInstance().getConfig(), device.getmDevPara()));
                            device.setmMgrIp(DeviceProvisioner.this.mSys.xmGetCurAccount().getmMgrIp());
                            DeviceProvisioner.this.mLogger.info("native_xmBindDevice suc mac:{}", device.getmUuid());
                            // The device is registered with the system singleton before the
                            // listener's onSuc runs.
                            XmSystemImpl.getInstance().onDeviceAdded(device);
                            listener.onSuc(device);
                        }
                    }
                    // Clearing the field here lets a new getDeviceDetail call start at once,
                    // without waiting for the future to report done.
                    DeviceProvisioner.this.bindTask = null;
                }
            });
            return true;
        } else {
            return false;
        }
    }

    @Override
    public synchronized boolean startBroadcastSearch(XmBroadcastInfo broadcastInfo) {
        if (!this.mSys.xmCheckAccountPermisstion(XmPermissonAction.Account_AddDev)) {
            return false;
        } else {
            if (this.cycleBroadcastTask == null || this.cycleBroadcastTask.isDone()) {
                this.cycleStopped = false;
                System.currentTimeMillis();
                this.cycleBroadcastTask = TaskExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        ThreadLog.log("xmStartCycleBroadcast thread");

                        // A true return ends the loop at once. After a false return the loop
                        // sleeps 100 ms and only then checks cycleStopped, so a stop request takes
                        // effect after at most one more attempt.
                        while (!DeviceProvisioner.this.mApi.native_xmStartCycleBroadcast(broadcastInfo)) {
                            try {
                                Thread.sleep(100L);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (DeviceProvisioner.this.cycleStopped) {
                                break;
                            }
                        }

                        DeviceProvisioner.this.cycleBroadcastTask = null;
                    }
                });
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public boolean addIpcStatusCallback(XmIPCStatusCallback callback) {
        // Hands the callback to the native registration and returns its result. release() is the
        // matching unregister.
        return this.mApi.native_xmRegisterIPCStatusCb(callback);
    }

    @Override
    public boolean searchBroadcast(XmBroadcastInfo xmBroadcastInfo, OnXmListener<String> listener) {
        if (!this.mSys.xmCheckAccountPermisstion(XmPermissonAction.Account_AddDev)) {
            listener.onErr(new XmErrInfo(140L, 40002L, ""));
            return false;
        } else {
            this.mLogger.info("@xmStartGetUuidBySsid mIsRunning:{}", this.uuidSearcher.isSearching());
            if (!this.uuidSearcher.isSearching()) {
                this.uuidSearcher.reset();
                this.uuidSearcher.setSearchKey(this.buildSsidKeyBytes(xmBroadcastInfo), listener);
                TaskExecutor.submit(this.uuidSearcher);
                return true;
            }

            return false;
        }
    }

    @Override
    public boolean setSendEnabled(boolean enabled) {
        return this.mApi.native_xmPauseCycleBroadcast(enabled);
    }

    @Override
    public synchronized boolean sendBroadcast(XmBroadcastInfo broadcastInfo) {
        if (!this.mSys.xmCheckAccountPermisstion(XmPermissonAction.Account_AddDev)) {
            return false;
        }
        if (!this.voiceConfigTask.running) {
            this.voiceConfigTask.reset();
            this.voiceConfigTask.start(broadcastInfo);
            this.voiceConfigTask.running = true;
            TaskExecutor.submit(this.voiceConfigTask);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void setPaused(boolean paused) {
        if (this.uuidSearcher.isSearching()) {
            this.uuidSearcher.setSearchPaused(paused);
        }

    }

    @Override
    public void setSearchCallback(ReadyListener readyListener) {
        if (this.voiceConfigTask.running) {
            this.voiceConfigTask.cancel(readyListener);
        }

    }

    @Override
    public void setSearchEnabled(boolean enabled) {
        if (this.voiceConfigTask.running) {
            this.voiceConfigTask.setWaitingForStart(enabled);
        }

    }

    @Override
    public void stopSearch() {
        if (this.uuidSearcher.isSearching()) {
            this.uuidSearcher.stopAndWait();
        }

    }

    @Override
    public boolean searchWithListener(final String uuid, final SearchListener listener) {
        if (!this.mSys.xmCheckAccountPermisstion(XmPermissonAction.Account_AddDev)) {
            listener.onErr(new XmErrInfo(138L, 40002L, ""));
            return false;
        } else if (this.bindStateTask != null && !this.bindStateTask.isDone()) {
            listener.onErr(new XmErrInfo(138L, 500001L, "task already running!!"));
            return false;
        } else {
            this.bindStateTask = TaskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    ThreadLog.log("xmGetBindState thread");
                    Integer bindState = DeviceProvisioner.this.mApi.native_xmGetDevBindState(uuid);
                    DeviceProvisioner.this.mLogger.info("@xmGetBindState\u3000native_xmGetDevBindStatestate\uff1a{}-----", bindState);
                    if (bindState == null) {
                        listener.onErr(DeviceProvisioner.this.mSys.xmGetErrInfo());
                    } else if (bindState == 0) {
                        listener.onStart();
                    } else if (bindState == 1) {
                        listener.onFinish();
                    } else if (bindState == 2) {
                        listener.onCancel();
                    }

                    DeviceProvisioner.this.bindStateTask = null;
                }
            });
            return true;
        }
    }

    @Override
    public void release() {
        this.mApi.native_xmUnregisterIPCStatusCb();
    }

    @Override
    public boolean isRunning() {
        return this.mApi.native_xmStopBindLanIpc();
    }

    @Override
    public boolean isConnected() {
        this.cycleStopped = true;
        return this.mApi.native_xmStopCycleBroadcast();
    }

    /**
     * The loop does not end on success. It queries once per second and reports every result, onSuc
     * or onErr, until stopAndWait() or another caller sets stopped.
     */
    public class UuidSearchTask implements Runnable {
        /**
         * Passed unchanged to the native UUID query on every iteration.
         */
        public byte[] searchKey;
        public OnXmListener<String> searchCallback;
        public boolean paused = false;
        public boolean stopped = false;
        /**
         * Set true by reset() before submit and set false only when run() exits. isSearching()
         * reads it to reject overlapping searches.
         */
        public boolean searching = false;
        public final Object lock = new Object();

        public UuidSearchTask() {
        }

        public synchronized boolean isSearching() {
            return this.searching;
        }

        /**
         * Marks the task as searching before it is submitted, so the caller's isSearching() check
         * blocks further starts immediately.
         */
        public synchronized void reset() {
            this.paused = false;
            this.stopped = false;
            this.searching = true;
        }

        /**
         * wait() releases this monitor, which lets run() enter its synchronized exit block and
         * call notifyAll. If no search is active, this returns right away.
         */
        public synchronized void stopAndWait() {
            this.stopped = true;
            if (this.searching) {
                try {
                    this.wait();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        /**
         * Must be called before submit. run() reads both fields without setting them.
         */
        public synchronized void setSearchKey(byte[] key, OnXmListener<String> listener) {
            this.searchKey = key;
            this.searchCallback = listener;
        }

        public synchronized void setSearchPaused(boolean paused) {
            this.paused = paused;
        }

        @Override
        public void run() {
            ThreadLog.log("XmSearchFromUuidRunnable thread");

            try {
                LogUtil.i("XmSearchFromUuidRunnable sleep 15*1000");
                // Every search waits 15 seconds before the first query. searching is already true
                // during this wait, because reset() sets it before the task is submitted.
                Thread.sleep(15000L);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Converts the key with the default charset. A trailing zero byte shows up as a NUL
            // character in the log.
            DeviceProvisioner.this.mLogger.info("@xmStartGetUuidBySsid run begin mKey:{}---", new String(this.searchKey));

            // Each pass either sleeps 100 ms while paused, or sleeps 1 s, queries the native layer
            // once and reports the result. stopped is checked only between passes.
            while (!this.stopped) {
                if (!this.paused) {
                    // searching is set by reset() before submit and is set again here. stopAndWait()
                    // waits only if this flag is already true.
                    this.searching = true;
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    String uuid = DeviceProvisioner.this.mApi.native_xmGetUuidBySsid(this.searchKey);
                    Logger2.log("123456", "XmSearchFromUuidRunnable;key=" + this.searchKey + ";uuid=" + uuid);
                    LogUtil.i("native_xmGetUuidBySsid uuid: " + uuid);
                    // TextUtils.isEmpty treats both null and "" as no UUID. Either one is reported
                    // as onErr with the system's current error info.
                    if (TextUtils.isEmpty(uuid)) {
                        DeviceProvisioner.this.mLogger.info("---{}---", "xmStartGetUuidBySsid run uuid onErr");
                        LogUtil.i("native_xmGetUuidBySsid mSys.xmGetErrInfo(): " + DeviceProvisioner.this.mSys.xmGetErrInfo());
                        this.searchCallback.onErr(DeviceProvisioner.this.mSys.xmGetErrInfo());
                    } else {
                        DeviceProvisioner.this.mLogger.info("---{}---", "xmStartGetUuidBySsid run uuid onSuccess " + uuid);
                        LogUtil.i("native_xmGetUuidBySsid: onSuccess");
                        this.searchCallback.onSuc(uuid);
                    }
                } else {
                    try {
                        Thread.sleep(100L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            DeviceProvisioner.this.mLogger.info("---{}---", "xmStartGetUuidBySsid run exit ");
            // Done under this monitor so that a thread blocked in stopAndWait() wakes up. Clearing
            // searching lets the next search start.
            synchronized (this) {
                this.searching = false;
                this.notifyAll();
            }
        }
    }

    /**
     * Plays the queued packets as sound. PlayerListener callbacks update the flags, and run()
     * polls them every 200 ms to decide whether to replay.
     */
    public class VoiceConfigTask implements Runnable {
        public XmBroadcastInfo config;
        /**
         * Holds the three encoded packets. The head is the next one to play, and onPlayStart moves
         * the head to the tail.
         */
        public Queue<String> pkgQueue = new LinkedList<>();
        public VoicePlayer player;
        public DeviceProvisioner.VoiceConfigTask.PlayerListener playerListener;
        /**
         * Set only by cancel(). Its onReady is called once the play loop exits.
         */
        public ReadyListener completionCallback;
        /**
         * While true, a finished play becomes a pending replay instead of an automatic retry.
         */
        public boolean waitingForStart = false;
        public boolean stopRequested = false;
        /**
         * Set by onPlayEnd in wait mode. run() plays the head packet once, as soon as
         * waitingForStart is false.
         */
        public boolean replayPending = false;
        /**
         * Set by onPlayEnd about 2 s after a play ends. run() keeps calling play on the head every
         * 300 ms or so until onPlayStart clears it.
         */
        public boolean retryPending = false;
        public boolean running = false;
        /**
         * True from onPlayStart until onPlayEnd. It keeps the run loop alive after a stop request
         * until the current play finishes.
         */
        public boolean playing = false;

        /**
         * Builds three packets in order: SSID, credentials and MAC. The SSID packet starts with
         * the hex text of 26 ("1a") when lengthOffset is positive, otherwise 19 ("13"). Each
         * packet is encoded by DataEncoder and queued in that order.
         */
        public final void buildConfigPackets(XmBroadcastInfo broadcastInfo) {
            String ssid = DeviceProvisioner.this.netUtil.getSsid();
            long networkCode = DeviceProvisioner.this.netUtil.getNetworkCode(ssid);
            StringBuilder ssidPkg = new StringBuilder();
            if (broadcastInfo.lengthOffset > 0) {
                ssidPkg.append(Integer.toHexString(26));
            } else {
                ssidPkg.append(Integer.toHexString(19));
            }

            ssidPkg.append(broadcastInfo.ssid);
            StringBuilder credentialPkg = new StringBuilder();
            credentialPkg.append(Integer.toHexString(34));
            // Each numeric field becomes exactly eight lowercase hex digits. For example, 10
            // becomes "0000000a".
            credentialPkg.append(this.toHexString(this.toBytes4(networkCode)));
            credentialPkg.append(this.toHexString(this.toBytes4(broadcastInfo.mgrIp)));
            credentialPkg.append(broadcastInfo.serverAddr);
            credentialPkg.append(broadcastInfo.language);
            credentialPkg.append(this.toHexString(this.toBytes4(broadcastInfo.userid)));
            credentialPkg.append(broadcastInfo.psw);
            StringBuilder macPkg = new StringBuilder();
            macPkg.append(Integer.toHexString(51));
            String mac = DeviceProvisioner.this.netUtil.getMacAddress();
            // A MAC such as "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff". A null MAC becomes an
            // empty string, so the packet holds only its prefix.
            if (mac != null) {
                mac = mac.replace(":", "");
            } else {
                mac = "";
            }

            macPkg.append(mac);
            // Installs the encoder on DataEncoder before the three encodeString calls. It uses
            // UTF-8 and falls back to the default charset if UTF-8 is unavailable.
            DataEncoder.setStringEncoder(new StringEncoder() {
                @Override
                public byte[] string2Bytes(String data) {
                    byte[] array = null;

                    try {
                        array = data.getBytes("UTF-8");
                    } catch (UnsupportedEncodingException e) {
                    }

                    if (array == null) {
                        array = data.getBytes();
                    }

                    return array;
                }

                @Override
                public String bytes2String(byte[] bytes, int offset, int length) {
                    String data = null;

                    try {
                        data = new String(bytes, offset, length, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                    }

                    if (data == null) {
                        data = new String(bytes, offset, length);
                    }

                    return data;
                }
            });
            String ssidEncoded = DataEncoder.encodeString(ssidPkg.toString());
            String credsEncoded = DataEncoder.encodeString(credentialPkg.toString());
            String macEncoded = DataEncoder.encodeString(macPkg.toString());
            this.pkgQueue.offer(ssidEncoded);
            this.pkgQueue.offer(credsEncoded);
            this.pkgQueue.offer(macEncoded);
        }

        // Big-endian 4-byte representation of the low 32 bits.
        public final byte[] toBytes4(long iSource) {
            // For example, 305419896 (0x12345678) gives the bytes 0x12, 0x34, 0x56, 0x78. Bits
            // above 32 are dropped.
            byte[] bLocalArr = new byte[]{(byte) ((int) ((iSource & 4278190080L) >> 24 & 255L)), (byte) ((int) ((iSource & 16711680L) >> 16 & 255L)), (byte) ((int) ((iSource & 65280L) >> 8 & 255L)), (byte) ((int) (iSource & 255L))};
            return bLocalArr;
        }

        /**
         * Emits two lowercase hex digits per byte. For example, {0x0a, 0xff} gives "0aff", and an
         * empty array gives "".
         */
        public final String toHexString(byte[] bytes) {
            String hexString = "";

            for (int i = 0; i < bytes.length; ++i) {
                // Masking with 255 maps a signed byte into the range 0 to 255, so -1 prints as
                // "ff" instead of a sign-extended value.
                String thisNode = Integer.toHexString(bytes[i] & 255);
                if (thisNode.length() == 1) {
                    thisNode = "0" + thisNode;
                }

                hexString = hexString + thisNode;
            }

            return hexString;
        }

        /**
         * Requires player to exist, which start() guarantees. Stopping the player lets onPlayEnd
         * clear playing, and then the run loop can exit and call the stored listener.
         */
        public void cancel(ReadyListener listener) {
            this.completionCallback = listener;
            this.stopRequested = true;
            this.player.stop();
        }

        public void setWaitingForStart(boolean waiting) {
            this.waitingForStart = waiting;
        }

        /**
         * Clears every flag, including running. sendBroadcast sets running back to true after
         * start().
         */
        public void reset() {
            this.waitingForStart = false;
            this.stopRequested = false;
            this.replayPending = false;
            this.retryPending = false;
            this.running = false;
            this.playing = false;
        }

        /**
         * Clearing the queue makes run() rebuild the packets from the current network and the
         * given broadcast info.
         */
        public void start(XmBroadcastInfo broadcastInfo) {
            this.config = broadcastInfo;
            this.pkgQueue.clear();
            this.initPlayer();
        }

        /**
         * Creates a fresh player and listener on each start. It sets 19 frequencies from 4000 to
         * 6700 in steps of 150 (4000 + 18 × 150 = 6700).
         */
        public final void initPlayer() {
            this.player = new VoicePlayer();
            this.playerListener = new DeviceProvisioner.VoiceConfigTask.PlayerListener();
            this.player.setListener(this.playerListener);
            int[] voiceFreqs = new int[19];

            for (int i = 0; i < 19; ++i) {
                voiceFreqs[i] = 4000 + i * 150;
            }

            this.player.setFreqs(voiceFreqs);
        }

        @Override
        public void run() {
            ThreadLog.log("XmVoicePlayRunnable thread");
            this.running = true;
            System.currentTimeMillis();
            if (this.pkgQueue.isEmpty()) {
                this.buildConfigPackets(this.config);
                Logger2.d("StrConf", "-------makeConfigStr----- " + this.config.ssid + " " + this.pkgQueue.size() + ", mPkgQueue.peek:" + (String) this.pkgQueue.peek());
            }

            if (this.pkgQueue.isEmpty()) {
                this.buildConfigPackets(this.config);
                Logger2.d("StrConf", "-------makeConfigStr----- " + this.config.ssid + " " + this.pkgQueue.size() + ", mPkgQueue.peek:");
            }

            String data = (String) this.pkgQueue.peek();
            this.player.play(data);

            // Keeps looping until a stop has been requested and no play is in progress.
            while (!this.stopRequested || this.playing) {
                if (this.replayPending && !this.waitingForStart) {
                    this.replayPending = false;
                    this.player.play((String) this.pkgQueue.peek());
                }

                if (this.retryPending) {
                    try {
                        Thread.sleep(100L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    this.player.play((String) this.pkgQueue.peek());
                }

                try {
                    Thread.sleep(200L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // running is cleared before onReady, so a new sendBroadcast made from inside the
            // callback is accepted.
            this.running = false;
            ReadyListener completionCallback = this.completionCallback;
            if (completionCallback != null) {
                completionCallback.onReady();
            }

        }

        public class PlayerListener implements VoicePlayerListener {
            @Override
            public void onPlayStart(VoicePlayer voiceFSKPlayer) {
                // Marks a play as in progress and clears retryPending, which stops run() from
                // re-issuing play for this packet.
                VoiceConfigTask.this.playing = true;
                VoiceConfigTask.this.retryPending = false;
                // Rotate the packet queue so the next play picks the following packet.
                String packet = (String) VoiceConfigTask.this.pkgQueue.poll();
                VoiceConfigTask.this.pkgQueue.offer(packet);
            }

            @Override
            public void onPlayEnd(VoicePlayer voiceFSKPlayer) {
                VoiceConfigTask.this.playing = false;
                if (!VoiceConfigTask.this.stopRequested) {
                    if (VoiceConfigTask.this.waitingForStart) {
                        VoiceConfigTask.this.replayPending = true;
                    } else {
                        try {
                            Thread.sleep(2000L);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        VoiceConfigTask.this.retryPending = true;
                    }
                }

            }
        }
    }
}
