package com.nordaren.core.sys;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.Surface;

import androidx.annotation.NonNull;

import app.feature.FeatureCheckDispatcher;
import app.netconfig.NetConfigManager;
import app.util.AppTypeUtil;

import com.nordaren.core.biz.BizConfig;
import com.nordaren.core.event.XmSysEventDistributor;
import com.nordaren.core.exception.AnotherUserLoginedException;
import com.nordaren.core.exception.InInitTimeException;
import com.nordaren.core.exception.NotInitException;
import com.nordaren.core.global.SdkConfigHolder;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmAlarmFile;
import com.nordaren.core.model.XmAllNetTfIndexFile;
import com.nordaren.core.model.XmApSearchWifiRecvInfo;
import com.nordaren.core.model.XmApSearchWifiReqInfo;
import com.nordaren.core.model.XmBaseStationLowPowerState;
import com.nordaren.core.model.XmBindInfo;
import com.nordaren.core.model.XmCloudCredentialInfo;
import com.nordaren.core.model.XmCloudInfo;
import com.nordaren.core.model.XmCloudResultCode;
import com.nordaren.core.model.XmDevParamsFromAp;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmDeviceBriefInfo;
import com.nordaren.core.model.XmDeviceLowPowerState;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmIotBindState;
import com.nordaren.core.model.XmIotControlModel;
import com.nordaren.core.model.XmIotDevice;
import com.nordaren.core.model.XmIotTimerSchedule;
import com.nordaren.core.model.XmIotTimerScheduleList;
import com.nordaren.core.model.XmIotUpgrade;
import com.nordaren.core.model.XmIotWakeupSchedule;
import com.nordaren.core.model.XmIpcIpParamRQ;
import com.nordaren.core.model.XmIpcIpParamRT;
import com.nordaren.core.model.XmMgrBaseConnect;
import com.nordaren.core.model.XmNetTypeInfo;
import com.nordaren.core.model.XmPanoEx;
import com.nordaren.core.model.XmParamPushToken;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.model.XmRtspSetting;
import com.nordaren.core.model.XmSchedule;
import com.nordaren.core.model.XmSharedUserInfo;
import com.nordaren.core.model.XmShmTime;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.model.XmUserRightABS;
import com.nordaren.core.model.xmAddUserREQ;
import com.nordaren.core.model.xmCode;
import com.nordaren.core.model.xmDeleteAccount;
import com.nordaren.core.model.xmDeviceSocketState;
import com.nordaren.core.model.xmIotTimeSchedule;
import com.nordaren.core.model.xmVerifyAccountREQ;
import com.nordaren.core.model.xmVerifycodeREQ;
import com.nordaren.core.sysInterface.IXmAccountManager;
import com.nordaren.core.sysInterface.IXmBinderManager;
import com.nordaren.core.sysInterface.IXmExtraBinderManager;
import com.nordaren.core.sysInterface.IXmFilePlayCtrl;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.IXmOnLanSearchDevListener;
import com.nordaren.core.sysInterface.IXmPTZPlayCtrl;
import com.nordaren.core.sysInterface.IXmPlaybackCameraCtrl;
import com.nordaren.core.sysInterface.IXmRealplayCameraCtrl;
import com.nordaren.core.sysInterface.IXmSysEventDistributor;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.IXmTalkManager;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmMgrConnectStateChangeListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.CountryPrefs;
import com.nordaren.utils.NetUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import config.SdkLogger;
import decoder.StreamInterceptDecoder;
import listener.MgrDisconnectListener;
import logging.LoggerConfig;

/**
 * The SDK: the app's Java layer over the native library (XmSysApi). It keeps the session (init,
 * account, device list, manager connection) and runs each native call that may block on a worker
 * thread, answering through the given listener. One instance, an XmSysManager, serves the app.
 */
public class XmSystemImpl implements IXmSystem, HolderProvider, PanoramaSource {
    /** Event ids that this layer posts on the distributor (see XmSysEventDistributor). */
    private static final int ID_CameraRenameEvent = 20013;
    private static final int ID_CameraDeleteEvent = 20014;
    private static final int ID_CameraAddEvent = 20015;
    private static final int ID_InitedEvent = 20016;

    private static final String SDK_VERSION = "1.0.0";
    private static final int SDK_VERSION_CODE = 1;
    /** Android, as the cloud order services take the OS type. */
    private static final int OS_TYPE_ANDROID = 1;
    /**
     * Port of the 4G manager. login4GMgr connects on it and getm4GMgrPort reports it.
     */
    private static final int MGR_PORT_4G = 8000;

    /**
     * Cached pool: each blocking native call gets a thread, reused when idle. There is no cap, so
     * slow calls run side by side rather than queue.
     */
    private static final ExecutorService worker = Executors.newCachedThreadPool();
    /**
     * Set once by getInstance. It always holds an XmSysManager.
     */
    private static XmSystemImpl instance;

    protected final XmSysApi mApi = XmSysApi.getInstance();
    private final SdkLogger logger = new SdkLogger();
    private final LoggerConfig loggerConfig = new LoggerConfig(logger);
    private XmSysEventDistributor distributor;

    /**
     * Application context once xmInitWithCountryCode has run. Null before that.
     */
    private Context context;
    private volatile boolean inited = false;
    /**
     * True only while the init task runs. checkLogin refuses logins during that time.
     */
    private volatile boolean initing = false;
    /**
     * Volatile because workers set it after a login while other threads read it. Readers copy it
     * to a local before checking and using it.
     */
    private volatile XmAccount curAccount;
    private volatile XmAccount iotAccount;
    /**
     * Region code picked at init, or later by xmReLocateCountry. Shares and the common-server
     * check compare against it.
     */
    private String serverCode = "";
    private int serverCodeConfigType = 0;
    /**
     * Guarded by its own monitor. Callers always get copies, never the list itself.
     */
    private final List<XmDevice> devices = new ArrayList<>();
    /**
     * This map's monitor also guards talkManagers.
     */
    private final Map<Integer, IXmInfoManager> infoManagers = new HashMap<>();
    private final Map<Integer, IXmTalkManager> talkManagers = new HashMap<>();
    private IXmAccountManager accountManager;
    private IXmBinderManager binderManager;
    private IXmExtraBinderManager extraBinderManager;
    private XmMgrMonitor mgrMonitor;
    private volatile boolean mgrConnected = false;
    private volatile boolean iotMgrConnected = false;
    private volatile boolean fourGMgrConnected = false;
    /**
     * Each list has its own monitor. Listeners are called on a copy, outside the lock.
     */
    private final List<OnXmMgrConnectStateChangeListener> mgrListeners = new ArrayList<>();
    private final List<OnXmMgrConnectStateChangeListener> iotMgrListeners = new ArrayList<>();
    private boolean needPlayBySanWangTong = false;
    private boolean gl3Enabled = false;
    /**
     * LinkedHashMap keeps the order of regionIpMap in the copies handed out.
     */
    private final Map<String, String> pingIpList = new LinkedHashMap<>();
    private Date pingIpEndTime;
    /**
     * Last remote file search. A new search is refused while this one is unfinished.
     */
    private Future<?> remoteFileTask;

    protected XmSystemImpl() {
    }

    public static synchronized XmSystemImpl getInstance() {
        if (instance == null) {
            instance = new XmSysManager();
        }
        return instance;
    }

    /**
     * Same object, typed as HolderProvider.
     */
    public static HolderProvider getInterfaceInstance() {
        return getInstance();
    }

    public static XmSysApi getSysApi(XmSystemImpl system) {
        return system.mApi;
    }

    /**
     * Stores the given task as remoteFileTask. Passing null lets the next search start at once.
     */
    public static void clearRemoteFileTask(XmSystemImpl system, Future<?> task) {
        system.remoteFileTask = task;
    }

    /**
     * getConfig and getLogger hand out the same logger.
     */
    @Override
    public SdkLogger getConfig() {
        return logger;
    }

    @Override
    public SdkLogger getLogger() {
        return logger;
    }

    /** Panorama lens settings from the cloud configuration, handed to the native side once known. */
    @Override
    public XmPanoEx[] getPanoramas() {
        // Null until the cloud config has an app context. Each non-null answer is also handed to
        // the native side again.
        NetConfigManager config = NetConfigManager.getInstance();
        XmPanoEx[] list = config.cloud.appContext == null ? null : config.cloud.getPanoExList();
        if (list != null) {
            mApi.native_xmPanoExInit(list);
        }
        return list;
    }

    /** Routes the native stream callbacks to the decoder of the player in front. */
    public void setActiveDecoder(StreamInterceptDecoder decoder) {
        mApi.native_xmSetStreamCb(decoder);
    }

    /** The logged-in account's name as the platform knows it, or "" when logged out. */
    public String getLoginedUsername() {
        // Reads the volatile once, so the null check and the return see the same account.
        XmAccount account = curAccount;
        return account == null || account.getmUsername() == null ? "" : account.getmUsername();
    }

    // ---------------------------------------------------------------- helpers

    private void run(Runnable r) {
        // Fire and forget: nothing waits on the worker, and its result goes only to listeners.
        worker.execute(r);
    }

    private XmErrInfo notLoggedIn() {
        // Built here; the native error state is not consulted.
        return new XmErrInfo(0, XmErrInfo.ERR_NO_HAVE_NOT_LOGIN, XmErrInfo.ERR_DISCRIBE_HAVE_NOT_LOGIN);
    }

    /**
     * Goes through the same distributor the native side reports to, so app listeners see both
     * kinds of event.
     */
    private void post(int eventId, Object data) {
        XmSysEventDistributor.EventInfo info = new XmSysEventDistributor.EventInfo();
        info.eventId = eventId;
        info.eventData = data;
        ((XmSysEventDistributor) xmGetSysEventDistributor()).postEvent(info);
    }

    /**
     * A null listener is allowed and ignored.
     */
    private static void suc(OnXmSimpleListener l) {
        if (l != null) {
            l.onSuc();
        }
    }

    /**
     * A null listener is allowed. Otherwise the native error info is read at the time of the call.
     */
    private void err(OnXmSimpleListener l) {
        if (l != null) {
            l.onErr(xmGetErrInfo());
        }
    }

    /** Runs a native call that answers true/false on a worker and tells the listener. */
    private boolean runSimple(final OnXmSimpleListener listener, final java.util.concurrent.Callable<Boolean> call) {
        run(new Runnable() {
            @Override
            public void run() {
                boolean ok;
                try {
                    ok = Boolean.TRUE.equals(call.call());
                } catch (Exception e) {
                    ok = false;
                }
                if (ok) {
                    suc(listener);
                } else {
                    err(listener);
                }
            }
        });
        return true;
    }

    /** Runs a native call that answers a value (null on failure) on a worker. */
    private <T> boolean runValue(final OnXmListener<T> listener, final java.util.concurrent.Callable<T> call) {
        run(new Runnable() {
            @Override
            public void run() {
                T value;
                try {
                    value = call.call();
                } catch (Exception e) {
                    value = null;
                }
                if (listener == null) {
                    return;
                }
                if (value != null) {
                    listener.onSuc(value);
                } else {
                    listener.onErr(xmGetErrInfo());
                }
            }
        });
        return true;
    }

    /**
     * Listeners hear only real changes: setting the same state twice calls nobody.
     */
    private void setMgrConnected(boolean connected) {
        List<OnXmMgrConnectStateChangeListener> copy;
        synchronized (mgrListeners) {
            if (mgrConnected == connected) {
                return;
            }
            mgrConnected = connected;
            // Copied under the lock and called outside it, so a listener may register or
            // unregister from onChange without a ConcurrentModificationException.
            copy = new ArrayList<>(mgrListeners);
        }
        for (OnXmMgrConnectStateChangeListener l : copy) {
            l.onChange(connected);
        }
    }

    private void setIotMgrConnected(boolean connected) {
        List<OnXmMgrConnectStateChangeListener> copy;
        synchronized (iotMgrListeners) {
            if (iotMgrConnected == connected) {
                return;
            }
            iotMgrConnected = connected;
            copy = new ArrayList<>(iotMgrListeners);
        }
        for (OnXmMgrConnectStateChangeListener l : copy) {
            l.onChange(connected);
        }
    }

    /**
     * Checks only the init state. initing is tested first, so a call during init gets
     * InInitTimeException rather than NotInitException.
     */
    private void checkLogin() throws NotInitException, InInitTimeException {
        if (initing) {
            throw new InInitTimeException("SDK is initialising");
        }
        if (!inited) {
            throw new NotInitException("SDK not initialised");
        }
    }

    /** Stores the account that a login returned and tells the app. */
    private void onLogined(XmAccount account, OnXmListener<XmAccount> listener) {
        // A null account from the native login means failure. The session stays as it was.
        if (account == null) {
            listener.onErr(xmGetErrInfo());
            return;
        }
        curAccount = account;
        // From its login on the session knows the account's devices, as the cloud lists them.
        List<XmDevice> list = account.isLocal() ? null : mApi.native_xmGetDeviceListFromNet();
        // A failed list fetch leaves an empty cache rather than the previous account's devices.
        cacheDevices(list != null ? list : new ArrayList<XmDevice>());
        // A local account has no manager, so the session counts as disconnected.
        setMgrConnected(!account.isLocal());
        // The login event, carrying the username, is posted before the listener hears of success.
        post(XmSysEventDistributor.ID_LoginEvent, account.getmUsername());
        listener.onSuc(account);
    }

    /**
     * Replaces the whole list under its lock, so readers never see it half filled.
     */
    private void cacheDevices(List<XmDevice> list) {
        synchronized (devices) {
            devices.clear();
            devices.addAll(list);
        }
    }

    /** Server code of the login country: the region whose manager servers serve it. */
    public static String serverCodeOf(String country) {
        // Locale.US keeps the upper-casing fixed. Under a Turkish default locale "it" would become
        // "İT" and miss "IT".
        String c = country == null ? "" : country.toUpperCase(Locale.US);
        // A null or empty country gives "" rather than a region.
        if (c.isEmpty()) {
            return "";
        }
        if (c.equals("CN") || c.equals("HK") || c.equals("MO") || c.equals("TW")) {
            return "sh";
        }
        if (c.equals("RU") || c.equals("BY") || c.equals("KZ") || c.equals("UA")) {
            return "ru";
        }
        if (Arrays.asList("BR", "AR", "CL", "CO", "PE", "VE", "UY", "PY", "BO", "EC").contains(c)) {
            return "sp";
        }
        if (Arrays.asList("SG", "MY", "TH", "VN", "ID", "PH", "IN", "JP", "KR", "AU", "NZ").contains(c)) {
            return "sg";
        }
        if (Arrays.asList("FR", "DE", "GB", "IT", "ES", "NL", "BE", "PT", "PL", "SE", "NO", "DK", "FI",
                "AT", "CH", "IE", "CZ", "GR", "HU", "RO", "TR").contains(c)) {
            return "fr";
        }
        // Every other non-empty code falls here. For example "US" and "ZA" both give "ca".
        return "ca";
    }

    // ---------------------------------------------------------------- init and session

    @Override
    public boolean isInited() {
        return inited;
    }

    @Override
    public void xmInitWithCountryCode(final Context ctx, final OnXmSimpleListener listener) {
        // Keeps the application context when there is one, so the worker does not hold on to an
        // Activity.
        this.context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        // Runs on every call, even once init has succeeded.
        app.util.VersionSpUtil.init(context);
        // A second call after success only reports success. It does not re-read the country.
        if (inited) {
            suc(listener);
            return;
        }
        // Set before the task is queued, so a login made right away gets InInitTimeException.
        initing = true;
        run(new Runnable() {
            @Override
            public void run() {
                SdkConfigHolder.setAppContext(context);
                SdkConfigHolder.loadIdentifier(context);
                String country = CountryPrefs.context == null ? "" : CountryPrefs.getCurrentCountry();
                SharedPreferences sp = context.getSharedPreferences("SHAREDPERENCES_NAME", Context.MODE_PRIVATE);
                String code = sp.getString("keycountry2servecode" + country, "");
                // A server code stored for the country wins. Otherwise the country decides, so
                // "DE" gives "fr".
                serverCode = TextUtils.isEmpty(code) ? serverCodeOf(country) : code;
                XmSysDataDef.XmInitInfo info = new XmSysDataDef.XmInitInfo();
                info.mAppContext = context;
                info.MgrIp = BizConfig.regionIpMap.get(serverCode);
                // Registered before native_xmInit, so events raised during init have a receiver.
                mApi.native_registeEventDistributor((XmSysEventDistributor) xmGetSysEventDistributor());
                boolean ok = mApi.native_xmInit(info);
                // Cleared before the result is checked. A failed init leaves both flags false, and
                // a later call may try again.
                initing = false;
                if (!ok) {
                    err(listener);
                    return;
                }
                // Set before the monitor starts and the event is posted, so listeners already see
                // isInited() true.
                inited = true;
                startMgrMonitor();
                post(ID_InitedEvent, null);
                suc(listener);
                // the cloud config (server table, ad config, ...) for the country, stored by CloudConfigManager
                if (CountryPrefs.context != null) {
                    NetConfigManager.getInstance().cloud.setLogger(logger);
                    NetConfigManager.getInstance().cloud.refreshConfig(context);
                }
            }
        });
    }

    /**
     * Synchronized and guarded by mgrMonitor, so the monitor and its listeners are set up once per
     * process.
     */
    private synchronized void startMgrMonitor() {
        if (mgrMonitor != null) {
            return;
        }
        ((XmSysEventDistributor) xmGetSysEventDistributor()).registerOnMgrDisconnectListener(new MgrDisconnectListener() {
            @Override
            public void onMgrDisconnect() {
                // A native disconnect goes through setMgrConnected, so it reaches the monitor
                // below only when the state actually changes.
                setMgrConnected(false);
            }
        });
        mgrMonitor = new XmMgrMonitor(context);
        registerOnMgrConnectChangeListener(new OnXmMgrConnectStateChangeListener() {
            @Override
            public void onChange(boolean connected) {
                // mgrMonitor is assigned before this listener is registered, so it is never null
                // here.
                mgrMonitor.onMgrConnectStateChanged(connected);
            }
        });
        mgrMonitor.registerNetReceiver();
    }

    @Override
    public boolean xmLogin(final String username, final String pwd, @NonNull final OnXmListener<XmAccount> listener)
            throws NotInitException, InInitTimeException, AnotherUserLoginedException {
        return login(username, pwd, null, 0, listener);
    }

    /** Account login on the cloud (the app's own accounts); the token is this phone's push token. */
    @Override
    public boolean xmAmazonLogin(String account, String password, String token, int tokenType, @NonNull OnXmListener<XmAccount> listener)
            throws NotInitException, InInitTimeException, AnotherUserLoginedException {
        return login(account, password, token, tokenType, listener);
    }

    /**
     * A different logged-in user makes this throw. The same user may log in again.
     */
    private boolean login(String username, final String pwd, final String token, final int tokenType, @NonNull final OnXmListener<XmAccount> listener)
            throws NotInitException, InInitTimeException, AnotherUserLoginedException {
        checkLogin();
        // Converted before comparing, so the check matches the platform form that curAccount
        // holds.
        final String platformName = AppTypeUtil.toPlatformUsername(username);
        XmAccount cur = curAccount;
        // TextUtils.equals treats two nulls as equal.
        if (cur != null && !TextUtils.equals(cur.getmUsername(), platformName)) {
            throw new AnotherUserLoginedException("logged in as " + cur.getmUsername());
        }
        run(new Runnable() {
            @Override
            public void run() {
                XmSysDataDef.XmLoginInfo info = new XmSysDataDef.XmLoginInfo();
                info.username = platformName;
                info.psw = pwd;
                info.token = token;
                info.mTokenType = tokenType;
                info.localeLang = AppTypeUtil.getLanguageCode(context);
                onLogined(mApi.native_xmLogin(info), listener);
            }
        });
        return true;
    }

    /**
     * Unlike the other logins, this one does not check for a logged-in account.
     */
    @Override
    public boolean xmLoginDemo(@NonNull final OnXmListener<XmAccount> listener) throws NotInitException, InInitTimeException {
        checkLogin();
        run(new Runnable() {
            @Override
            public void run() {
                onLogined(mApi.native_xmLoginDemoAccount(0), listener);
            }
        });
        return true;
    }

    @Override
    public boolean xmLoginThird(final int loginType, final String openId, final String token, @NonNull final OnXmListener<XmAccount> listener)
            throws NotInitException, InInitTimeException, AnotherUserLoginedException {
        // Any logged-in account blocks a third-party login, even the same user.
        checkLogin();
        if (curAccount != null) {
            throw new AnotherUserLoginedException("logged in as " + curAccount.getmUsername());
        }
        run(new Runnable() {
            @Override
            public void run() {
                XmSysDataDef.XmLoginInfo info = new XmSysDataDef.XmLoginInfo();
                // openId is sent unchanged, without toPlatformUsername.
                info.username = openId;
                info.token = token;
                info.thirdType = loginType;
                info.localeLang = AppTypeUtil.getLanguageCode(context);
                onLogined(mApi.native_xmLoginThird(info), listener);
            }
        });
        return true;
    }

    @Override
    public boolean xmLocalLogin(final OnXmListener<XmAccount> listener) throws NotInitException, InInitTimeException, AnotherUserLoginedException {
        // A local login may replace a local one. Any network account blocks it.
        checkLogin();
        if (curAccount != null && !curAccount.isLocal()) {
            throw new AnotherUserLoginedException("logged in as " + curAccount.getmUsername());
        }
        // Empty name and zero ids. isLocal makes onLogined skip the device fetch and leave the
        // manager disconnected.
        XmAccount account = new XmAccount("", "", 0, 0, 0);
        account.setLocal(true);
        // Runs on the caller's thread, so the listener is called before this returns. The listener
        // must not be null.
        onLogined(account, listener);
        return true;
    }

    @Override
    public boolean xmLogout() {
        XmAccount account = curAccount;
        // Returns false, with nothing cleared, when nobody is logged in.
        if (account == null) {
            return false;
        }
        // A local account skips the native logout and counts as success.
        boolean ok = account.isLocal() || mApi.native_xmLogout();
        // The session is cleared even when the native logout fails. Only the return value reports
        // that.
        curAccount = null;
        synchronized (devices) {
            devices.clear();
        }
        synchronized (infoManagers) {
            // Play managers go too. Ones a caller still holds are no longer tracked.
            infoManagers.clear();
            talkManagers.clear();
        }
        setMgrConnected(false);
        // Posted last, after the state is cleared, with the old username.
        post(XmSysEventDistributor.ID_LogoutEvent, account.getmUsername());
        return ok;
    }

    @Override
    public XmAccount xmGetCurAccount() {
        return curAccount;
    }

    @Override
    public String xmGetPlatformUIDForCurUsername() {
        return AppTypeUtil.toPlatformUsername(getLoginedUsername());
    }

    @Override
    public String xmGetUserLoginCountry() {
        return CountryPrefs.context == null ? "" : CountryPrefs.getCurrentCountry();
    }

    @Override
    public String xmGetServerCode() {
        return serverCode;
    }

    @Override
    public int xmGetServercodeConfigType() {
        return serverCodeConfigType;
    }

    @Override
    public boolean xmParseCountryCodeToServerCode(Context ctx, @NonNull final OnXmListener<String> listener) {
        // The country is read now, on the caller's thread. The lookup then runs on a worker.
        final String country = CountryPrefs.context == null ? "" : CountryPrefs.getCurrentCountry();
        return runValue(listener, new java.util.concurrent.Callable<String>() {
            @Override
            public String call() {
                // The cloud table wins when it is configured. Otherwise the built-in table
                // applies, so "BR" gives "sp".
                String code = NetConfigManager.getInstance().cloud.appContext == null ? "" : NetConfigManager.getServerCodeForCountry(country);
                if (TextUtils.isEmpty(code)) {
                    code = serverCodeOf(country);
                }
                // Empty becomes null, which runValue reports through onErr.
                return code.isEmpty() ? null : code;
            }
        });
    }

    @Override
    public boolean xmReLocateCountry(final OnXmListener<String> listener) {
        // Changes only serverCode for this run. Nothing is written to preferences, and the manager
        // address picked at init stays.
        return xmParseCountryCodeToServerCode(context, new OnXmListener<String>() {
            @Override
            public void onSuc(String code) {
                serverCode = code;
                listener.onSuc(code);
            }

            @Override
            public void onErr(XmErrInfo info) {
                listener.onErr(info);
            }
        });
    }

    @Override
    public String XmGetSessionId() {
        return mApi.native_xmGetSessionId();
    }

    @Override
    public XmErrInfo xmGetErrInfo() {
        // Never null: without native error data a generic ERR_EXCEPTION is built.
        XmErrInfo info = mApi.native_getErrData();
        return info != null ? info : new XmErrInfo(0, XmErrInfo.ERR_EXCEPTION, "unknown error");
    }

    @Override
    public String xmGetSDKVersion() {
        return SDK_VERSION;
    }

    @Override
    public int xmGetSDKVersionCode() {
        return SDK_VERSION_CODE;
    }

    @Override
    public int getOSType() {
        return OS_TYPE_ANDROID;
    }

    @Override
    public LoggerConfig xmGetLoggerConfiger() {
        return loggerConfig;
    }

    @Override
    public boolean isGl3Enabled() {
        return gl3Enabled;
    }

    @Override
    public void setGl3Enabled(boolean gl3Enabled) {
        this.gl3Enabled = gl3Enabled;
    }

    @Override
    public void setIsNeedPlayBySanWangTong(boolean need) {
        this.needPlayBySanWangTong = need;
    }

    @Override
    public boolean isNeedPlayBySanWangTong() {
        return needPlayBySanWangTong;
    }

    @Override
    public String getAppCommonConf(String key) {
        return mApi.native_getAppCommonConf(key);
    }

    @Override
    public String getPurchaseDevType(String key) {
        // Same lookup as getAppCommonConf.
        return mApi.native_getAppCommonConf(key);
    }

    @Override
    public String XmGetSolftDecoderModels() {
        String models = mApi.native_getAppCommonConf("soft_decoder_models");
        // A missing entry gives "" rather than null.
        return models == null ? "" : models;
    }

    @Override
    public void setSurface(Surface surface) {
        mApi.native_setSurface(surface);
    }

    @Override
    public boolean XmSetPushToken(XmParamPushToken pushTokenInfo) {
        return mApi.native_xmSetPushToken(pushTokenInfo);
    }

    @Override
    public String downloadCloudGuideImage(String url) {
        // Null when there is no context or URL, or when the download fails.
        if (context == null || TextUtils.isEmpty(url)) {
            return null;
        }
        String dir = new File(context.getFilesDir(), "cloudguide").getPath();
        // The text after the last '/' names the file. With no '/' in the URL, lastIndexOf gives -1
        // and the whole URL is the name.
        String name = url.substring(url.lastIndexOf('/') + 1);
        new File(dir).mkdirs();
        return mApi.native_downloadCloudGuideImage(url, dir, name) ? dir + File.separator + name : null;
    }

    @Override
    public void globalInitDynamoDBClient(String serviceURL) {
        // Only the service URL is given. The other two arguments are passed empty.
        mApi.nGlobalInitDynamoDBClient("", "", serviceURL);
    }

    // ---------------------------------------------------------------- managers

    @Override
    public IXmAccountManager xmGetAccountManager() {
        // Created lazily under this object's lock, one per process.
        synchronized (this) {
            if (accountManager == null) {
                accountManager = new AccountManagerImpl();
            }
            return accountManager;
        }
    }

    @Override
    public IXmBinderManager xmGetBinderManager() {
        synchronized (this) {
            if (binderManager == null) {
                // Captures the context at the first call, so the first call should come after
                // init.
                binderManager = new DeviceBindManager(new DeviceProvisioner(context));
            }
            return binderManager;
        }
    }

    @Override
    public IXmExtraBinderManager xmGetExtraBinderManager() {
        synchronized (this) {
            if (extraBinderManager == null) {
                extraBinderManager = new LanSearchManager();
                // In local mode the session's devices are the ones that the LAN search finds.
                extraBinderManager.xmAddLanSearchListener(new IXmOnLanSearchDevListener() {
                    @Override
                    public void onSearchedLanDev(XmDevice dev) {
                        // Only while a local account is logged in. Otherwise found devices are not
                        // added.
                        if (curAccount != null && curAccount.isLocal()) {
                            synchronized (devices) {
                                // Replaces an earlier entry with the same camera id. xmFindDevice
                                // takes the same monitor again, which Java allows. remove(null) is
                                // harmless when there was none.
                                devices.remove(xmFindDevice(dev.getmCameraId()));
                                devices.add(dev);
                            }
                        }
                    }
                });
            }
            return extraBinderManager;
        }
    }

    @Override
    public IXmRealplayCameraCtrl xmGetRealplayController() {
        // The native side supplies the controller on every call. Nothing is cached here.
        return mApi.native_xmGetRealplayController();
    }

    @Override
    public IXmPlaybackCameraCtrl xmGetPlaybackController() {
        return mApi.native_xmGetPlaybackController();
    }

    @Override
    public IXmFilePlayCtrl xmGetFilePlayController() {
        return mApi.native_xmGetFileplayController();
    }

    @Override
    public IXmPTZPlayCtrl xmGetPTZPlayController() {
        return mApi.native_xmGetPTZPlayController();
    }

    /**
     * One per play handle, kept until logout. The infoManagers lock guards this map too.
     */
    @Override
    public IXmTalkManager xmGetTalkManager(int xmPlayHandle) {
        synchronized (infoManagers) {
            IXmTalkManager m = talkManagers.get(xmPlayHandle);
            if (m == null) {
                m = new TalkManager(xmPlayHandle);
                talkManagers.put(xmPlayHandle, m);
            }
            return m;
        }
    }

    @Override
    public IXmInfoManager xmGetInfoManager(int xmPlayHandle) {
        synchronized (infoManagers) {
            IXmInfoManager m = infoManagers.get(xmPlayHandle);
            if (m == null) {
                m = new XmInfoManagerImpl(xmPlayHandle);
                infoManagers.put(xmPlayHandle, m);
            }
            return m;
        }
    }

    /**
     * Drops only the info manager. The talk manager for the handle stays.
     */
    @Override
    public void reMoveInfoManager(int xmPlayHandle) {
        synchronized (infoManagers) {
            infoManagers.remove(xmPlayHandle);
        }
    }

    /**
     * Lazy under this object's lock, so init, post and the native side all share one distributor.
     */
    @Override
    public synchronized IXmSysEventDistributor xmGetSysEventDistributor() {
        if (distributor == null) {
            distributor = new XmSysEventDistributor(logger);
        }
        return distributor;
    }

    // ---------------------------------------------------------------- manager (cloud) connection

    @Override
    public boolean isXmMgrConnected() {
        return mgrConnected;
    }

    @Override
    public boolean isXmIotMgrConnected() {
        return iotMgrConnected;
    }

    @Override
    public boolean isXm4GMgrConnected() {
        return fourGMgrConnected;
    }

    /**
     * Registering the same listener twice keeps one entry.
     */
    @Override
    public void registerOnMgrConnectChangeListener(@NonNull OnXmMgrConnectStateChangeListener l) {
        synchronized (mgrListeners) {
            if (!mgrListeners.contains(l)) {
                mgrListeners.add(l);
            }
        }
    }

    @Override
    public void unregisterOnMgrConnectChangeListener(@NonNull OnXmMgrConnectStateChangeListener l) {
        synchronized (mgrListeners) {
            mgrListeners.remove(l);
        }
    }

    @Override
    public void registerOnIotMgrConnectChangeListener(@NonNull OnXmMgrConnectStateChangeListener l) {
        synchronized (iotMgrListeners) {
            if (!iotMgrListeners.contains(l)) {
                iotMgrListeners.add(l);
            }
        }
    }

    @Override
    public void unregisterOnIotMgrConnectChangeListener(@NonNull OnXmMgrConnectStateChangeListener l) {
        synchronized (iotMgrListeners) {
            iotMgrListeners.remove(l);
        }
    }

    @Override
    public boolean xmMgrSigninOld(final OnXmSimpleListener listener) {
        // Fails at once, with a locally built error, when nobody is logged in. Otherwise true
        // means only that the call was queued.
        if (curAccount == null) {
            if (listener != null) {
                listener.onErr(notLoggedIn());
            }
            return false;
        }
        run(new Runnable() {
            @Override
            public void run() {
                if (mApi.native_xmMgrSignin()) {
                    // Marked connected before the listener hears, so isXmMgrConnected is already
                    // true in onSuc.
                    setMgrConnected(true);
                    suc(listener);
                } else {
                    err(listener);
                }
            }
        });
        return true;
    }

    @Override
    public boolean xmMgrSignin(OnXmSimpleListener listener) {
        return xmMgrSigninOld(listener);
    }

    @Override
    public boolean xmMgrDisconnect() {
        return xmMgrDisconnectInternal();
    }

    /** Drops the manager connection (the network is gone). */
    public boolean xmMgrDisconnectInternal() {
        // The state becomes disconnected whatever the native call returns.
        boolean ok = mApi.native_xmDisconnectMgr();
        setMgrConnected(false);
        return ok;
    }

    @Override
    public void checkAndSignInMgrForRefreshDevice() {
        XmAccount account = curAccount;
        // Only when disconnected and logged in with a network account. The outcome is dropped.
        if (!mgrConnected && account != null && !account.isLocal()) {
            xmMgrSigninOld(new EmptySimpleListener());
        }
    }

    @Override
    public String xmGetMgrIp() {
        XmAccount account = curAccount;
        // "" when logged out. Otherwise the account's int address as dotted text.
        return account == null ? "" : NetUtil.intToIp(account.getmMgrIp());
    }

    @Override
    public boolean xmSetLanMgrConnect(final XmMgrBaseConnect info, final OnXmSimpleListener listener) {
        // Unlike sign-in, this needs no logged-in account. Success marks the main manager
        // connected.
        run(new Runnable() {
            @Override
            public void run() {
                if (mApi.native_SetMgrConnect(info)) {
                    setMgrConnected(true);
                    suc(listener);
                } else {
                    err(listener);
                }
            }
        });
        return true;
    }

    @Override
    public boolean xmSetMgrDisConnect(final OnXmSimpleListener listener) {
        run(new Runnable() {
            @Override
            public void run() {
                if (mApi.native_SetMgrDisConnect()) {
                    setMgrConnected(false);
                    suc(listener);
                } else {
                    err(listener);
                }
            }
        });
        return true;
    }

    /**
     * Tracked in its own flag; no listener is told.
     */
    @Override
    public boolean xmSet4GMgrConnect(final XmMgrBaseConnect info, final OnXmSimpleListener listener) {
        run(new Runnable() {
            @Override
            public void run() {
                if (mApi.native_Set4GMgrConnect(info)) {
                    fourGMgrConnected = true;
                    suc(listener);
                } else {
                    err(listener);
                }
            }
        });
        return true;
    }

    @Override
    public boolean xmSet4GMgrDisConnect(final OnXmSimpleListener listener) {
        run(new Runnable() {
            @Override
            public void run() {
                // The 4G manager link is dropped with the 4G switch set to off.
                if (mApi.native_Switch4GMgr(0)) {
                    fourGMgrConnected = false;
                    suc(listener);
                } else {
                    err(listener);
                }
            }
        });
        return true;
    }

    @Override
    public int getm4GMgrPort() {
        return MGR_PORT_4G;
    }

    @Override
    public String get4GMgrIp() {
        return mApi.native_get4GMgrIp();
    }

    @Override
    public int getm4GMgrIp() {
        XmAccount account = curAccount;
        return account == null ? 0 : account.getm4GMgrIp();
    }

    @Override
    public void login4GMgr(List<XmDevice> list, OnXmSimpleListener listener) {
        // Connects only with a logged-in account that has its own 4G manager address and at least
        // one listed 4G device. Otherwise it reports success without connecting.
        XmAccount account = curAccount;
        boolean has4G = false;
        if (list != null) {
            for (XmDevice d : list) {
                // |= goes on through every device; one 4G device is enough.
                has4G |= xmCheckFeature(XmFeatureAction.FEATURE_4G_Camera, d.getmCameraId());
            }
        }
        if (account == null || !has4G || !account.hasSpecial4GMgrIp()) {
            suc(listener);
            return;
        }
        xmSet4GMgrConnect(new XmMgrBaseConnect(1, NetUtil.intToIp(account.getm4GMgrIp()), MGR_PORT_4G, 0), listener);
    }

    /**
     * Only the listener gets the result. fourGMgrConnected is not changed here, unlike in
     * xmSet4GMgrDisConnect.
     */
    @Override
    public void switch4GMgr(final int type, final OnXmSimpleListener listener) {
        runSimple(listener, new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mApi.native_Switch4GMgr(type);
            }
        });
    }

    @Override
    public int XmGeTSanWangTongServerIp(int xmPlayHandle) {
        return mApi.native_XmGeTSanWangTongServerIp(xmPlayHandle);
    }

    @Override
    public int getNetTypeByIp(String ipStr) {
        // Without the carrier database every address counts as the international network.
        return XmNetTypeInfo.NET_TYPE_WORLD;
    }

    /**
     * Answers at once, on the caller's thread.
     */
    @Override
    public boolean xmGetLocalNetType(@NonNull OnXmListener<XmNetTypeInfo> listener) {
        listener.onSuc(new XmNetTypeInfo(getNetTypeByIp(null)));
        return true;
    }

    @Override
    public Map<String, String> XmGetPingIpList() {
        synchronized (pingIpList) {
            // Filled once from regionIpMap, skipping empty addresses. Later calls return copies of
            // that first fill.
            if (pingIpList.isEmpty()) {
                for (Map.Entry<String, String> e : BizConfig.regionIpMap.entrySet()) {
                    if (!TextUtils.isEmpty(e.getValue())) {
                        pingIpList.put(e.getKey(), e.getValue());
                    }
                }
                // Set only on the first fill. Null until XmGetPingIpList is first called.
                pingIpEndTime = new Date();
            }
            return new LinkedHashMap<>(pingIpList);
        }
    }

    @Override
    public Date XmGetPingIpEndTime() {
        return pingIpEndTime;
    }

    @Override
    public String XmGetIPV4WithHostName(String host) {
        return mApi.native_getIPV4DNSWithHostName(host);
    }

    // ---------------------------------------------------------------- devices

    @Override
    public XmDevice xmFindDevice(int xmPlayHandle) {
        // Matches the camera id. The first match is returned, or null.
        synchronized (devices) {
            for (XmDevice d : devices) {
                if (d.getmCameraId() == xmPlayHandle) {
                    return d;
                }
            }
        }
        return null;
    }

    @Override
    public XmDevice findDevice(String uuid) {
        synchronized (devices) {
            for (XmDevice d : devices) {
                // TextUtils.equals lets a null uuid match a device whose uuid is null.
                if (TextUtils.equals(d.getmUuid(), uuid)) {
                    return d;
                }
            }
        }
        return null;
    }

    @Override
    public void updateMonitorDevParentId(XmDevice device) {
        // Copies only parentId onto the session's own entry with the same camera id. Unknown
        // devices are ignored.
        XmDevice d = device == null ? null : xmFindDevice(device.getmCameraId());
        if (d != null) {
            d.setParentId(device.getParentId());
        }
    }

    @Override
    public boolean xmGetDeviceList(@NonNull OnXmListener<List<XmDevice>> listener) {
        // Answers on the caller's thread from the cache. An empty list still counts as success.
        if (curAccount == null) {
            listener.onErr(notLoggedIn());
            return false;
        }
        synchronized (devices) {
            listener.onSuc(new ArrayList<>(devices));
        }
        return true;
    }

    @Override
    public boolean xmGetDeviceListFromServer(String userName, @NonNull final OnXmListener<List<XmDevice>> listener) {
        if (curAccount == null) {
            listener.onErr(notLoggedIn());
            return false;
        }
        return runValue(listener, new java.util.concurrent.Callable<List<XmDevice>>() {
            @Override
            public List<XmDevice> call() {
                List<XmDevice> list = mApi.native_xmGetDeviceListFromNet();
                if (list != null) {
                    // A successful fetch also replaces the session cache. A failed one leaves the
                    // cache as it was.
                    cacheDevices(list);
                    // The listener gets its own copy, so changing it does not touch the cache.
                    return new ArrayList<>(list);
                }
                return null;
            }
        });
    }

    @Override
    public boolean xmGetDeviceListFromCacheOrServer(String userName, @NonNull OnXmListener<List<XmDevice>> listener) {
        synchronized (devices) {
            // An empty cache counts as a miss, so an account with no devices always asks the
            // server.
            if (curAccount != null && !devices.isEmpty()) {
                listener.onSuc(new ArrayList<>(devices));
                return true;
            }
        }
        return xmGetDeviceListFromServer(userName, listener);
    }

    @Override
    public boolean xmGetDeviceListAfterLoginSucceed(String userName, @NonNull OnXmListener<List<XmDevice>> listener) {
        return xmGetDeviceListFromServer(userName, listener);
    }

    @Override
    public boolean xmRefreshDeviceListBrief(String tmpUserName, @NonNull OnXmListener<List<XmDeviceBriefInfo>> listener) {
        // The session id is taken now, on the caller's thread, before the fetch is queued.
        final String session = XmGetSessionId();
        return runValue(listener, new java.util.concurrent.Callable<List<XmDeviceBriefInfo>>() {
            @Override
            public List<XmDeviceBriefInfo> call() {
                return mApi.native_xmGetDeviceListFromNetBrief(session);
            }
        });
    }

    @Override
    public void xmGetDeviceByTypeSynchronized(List<XmDeviceBriefInfo> briefInfos, OnXmListener<XmDevice> listener) {
        // Blocks the caller during the fetch. onSuc may be called once for each matching brief, or
        // never.
        List<XmDevice> list = mApi.native_xmGetDeviceListFromNetABS(XmGetSessionId());
        if (list == null || briefInfos == null) {
            listener.onErr(xmGetErrInfo());
            return;
        }
        for (XmDeviceBriefInfo brief : briefInfos) {
            // A camera id listed twice in either list is reported more than once.
            for (XmDevice d : list) {
                if (d.getmCameraId() == brief.getmCameraId()) {
                    listener.onSuc(d);
                }
            }
        }
    }

    @Override
    public boolean xmGetDeviceByType(int deviceType, int deviceModel, OnXmListener<XmDevice> listener) {
        synchronized (devices) {
            for (XmDevice d : devices) {
                // Matches on device type alone. The first device in the list with that type wins.
                if (d.getmDevType() == deviceType) {
                    listener.onSuc(d);
                    return true;
                }
            }
        }
        // The error is built here, not read from the native side.
        listener.onErr(new XmErrInfo(0, XmErrInfo.ERR_EXCEPTION, "no such device"));
        return false;
    }

    @Override
    public boolean xmGetOnlineState(int xmPlayHandle) {
        return mApi.native_xmGetOnlineState(xmPlayHandle);
    }

    @Override
    public boolean xmGetOnlineState(final int xmPlayHandle, final OnXmSimpleListener listener) {
        return runSimple(listener, new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mApi.native_xmGetOnlineState(xmPlayHandle);
            }
        });
    }

    @Override
    public boolean xmConnectToDevServer(final int xmPlayHandle, final OnXmSimpleListener listener) {
        return runSimple(listener, new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mApi.native_xmCheckConnectIPCServer(xmPlayHandle, 5000);
            }
        });
    }

    @Override
    public boolean XmCheckConnectIPCServer(int deviceID, int serverType) {
        return mApi.native_xmCheckConnectIPCServer(deviceID, serverType);
    }

    @Override
    public boolean xmCheckDevIsCommonServer(int xmPlayHandle) {
        XmDevice d = xmFindDevice(xmPlayHandle);
        // A device without a server code counts as common. The comparison ignores case, so "SG"
        // matches "sg". Unknown devices give false.
        return d != null && (TextUtils.isEmpty(d.getmServerCode()) || d.getmServerCode().equalsIgnoreCase(serverCode));
    }

    @Override
    public boolean xmCheckFeature(XmFeatureAction xmFeatureAction, int xmPlayHandle) {
        return new FeatureCheckDispatcher().isFeatureSupported(xmFindDevice(xmPlayHandle), xmFeatureAction);
    }

    /**
     * Shared devices may be watched and played back, and removed from the list, which releases
     * the share; only the owner, or the phone that reaches a LAN device (owner type 3) directly,
     * may change them.
     */
    @Override
    public boolean xmCheckPermisson(XmPermissonAction action, int deviceId) {
        XmDevice d = xmFindDevice(deviceId);
        // With an unknown device or no login, nothing is allowed.
        if (d == null || curAccount == null) {
            return false;
        }
        if (d.getmOwnerType() == XmDevice.Owner || d.getmOwnerType() == 3) {
            return true;
        }
        // What a shared device allows: talk, stream switch, playback, file search and removal from
        // the list.
        return action == XmPermissonAction.Ctrl_Talk
                || action == XmPermissonAction.Ctrl_SwitchStream || action == XmPermissonAction.Ctrl_Playback
                || action == XmPermissonAction.Ctrl_SearchRemoteFile || action == XmPermissonAction.Ctrl_DeleteDevice;
    }

    /** A demo or local account may look but not add devices or change the account. */
    @Override
    public boolean xmCheckAccountPermisstion(XmPermissonAction action) {
        XmAccount account = curAccount;
        // Logged out: nothing is allowed.
        if (account == null) {
            return false;
        }
        if (account.isDemo() || account.isLocal()) {
            return action != XmPermissonAction.Account_AddDev && action != XmPermissonAction.Account_ModifyPsw
                    && action != XmPermissonAction.CloudFile_Buy;
        }
        return true;
    }

    @Override
    public XmUserRightABS XmGetUserRightABS() {
        return mApi.native_xmGetUserRightABS();
    }

    @Override
    public XmIpcIpParamRT XmSetDeviceIPParam(int xmPlayHandle, XmIpcIpParamRQ rq) {
        return mApi.native_SetDeviceIPParam(xmPlayHandle, rq);
    }

    @Override
    public XmRtspSetting XmGetDeviceOnvifState(int xmPlayHandle) {
        // Goes through the info manager for the handle and creates one if none exists.
        return xmGetInfoManager(xmPlayHandle).XmGetDeviceOnvifState();
    }

    @Override
    public boolean XmSetDeviceOnvifState(int xmPlayHandle, XmRtspSetting setting) {
        return xmGetInfoManager(xmPlayHandle).XmSetDeviceOnvifState(setting);
    }

    @Override
    public String XmAnalysis4GUuid(String ipAddress) {
        return mApi.native_xmAnalysis4GUuid(ipAddress);
    }

    @Override
    public String XmGet4gCameraScretKey(String uuid) {
        return mApi.native_xmGet4gCameraScretKey(uuid);
    }

    @Override
    public boolean xmGetRemoteDeviceListFromNet(int deviceId, Time start, Time stop, @NonNull OnXmListener<List<com.nordaren.core.model.XmRemoteFile>> listener) {
        // One search at a time for the whole process, whatever the device. A second one is refused
        // with ERR_NO_TASK_ALREADY_RUNNING.
        if (remoteFileTask != null && !remoteFileTask.isDone()) {
            listener.onErr(new XmErrInfo(0, XmErrInfo.ERR_NO_TASK_ALREADY_RUNNING, XmErrInfo.ERR_DISCRIBE_ALREADY_RUNNING));
            return false;
        }
        // Kept so the next call can see whether this search has finished.
        remoteFileTask = worker.submit(new RemoteFileListTask(this, deviceId, start, stop, listener));
        return true;
    }

    @Override
    public boolean xmShareDevice(final int deviceId, final String userName, final String permission, @NonNull OnXmListener<Integer> listener) {
        // The device name is read now, on the caller's thread. An unknown device sends "" as its
        // name, and the current serverCode goes with the request.
        final XmDevice d = xmFindDevice(deviceId);
        return runValue(listener, new java.util.concurrent.Callable<Integer>() {
            @Override
            public Integer call() {
                // The target user name is converted to the platform form first, as logins do.
                return mApi.native_xmShareDevice(deviceId, AppTypeUtil.toPlatformUsername(userName), d == null ? "" : d.getmName(), permission, serverCode);
            }
        });
    }

    @Override
    public boolean xmDeleteShareDevice(final int deviceId, final int authorizeid, @NonNull OnXmSimpleListener listener) {
        return runSimple(listener, new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mApi.native_xmDeleteShareDevice(deviceId, authorizeid);
            }
        });
    }

    @Override
    public boolean xmGetDeviceSharedUsers(final int deviceId, @NonNull OnXmListener<List<XmSharedUserInfo>> listener) {
        return runValue(listener, new java.util.concurrent.Callable<List<XmSharedUserInfo>>() {
            @Override
            public List<XmSharedUserInfo> call() {
                return mApi.native_xmGetDeviceSharedInfo(deviceId);
            }
        });
    }

    /** Removes a device that the native side deleted from the session and tells the app. */
    private void onDeviceDeleted(int deviceId) {
        // Called only after a native delete succeeds. The info manager for the id goes too, and
        // the event then carries the id.
        synchronized (devices) {
            XmDevice d = xmFindDevice(deviceId);
            if (d != null) {
                devices.remove(d);
            }
        }
        reMoveInfoManager(deviceId);
        post(ID_CameraDeleteEvent, deviceId);
    }

    @Override
    public boolean xmDeleteDevice(final int deviceId, final String uid, @NonNull final OnXmSimpleListener listener) {
        // The listener must not be null. It is called directly, not through suc or err.
        run(new Runnable() {
            @Override
            public void run() {
                if (mApi.native_xmDeleteDevice(deviceId, uid)) {
                    onDeviceDeleted(deviceId);
                    listener.onSuc();
                } else {
                    listener.onErr(xmGetErrInfo());
                }
            }
        });
        return true;
    }

    @Override
    public boolean xmDeleteBaseStationSubDevice(int deviceId, String uid) {
        // Runs and blocks on the caller's thread, with the same session cleanup as xmDeleteDevice.
        if (mApi.native_xmDeleteDevice(deviceId, uid)) {
            onDeviceDeleted(deviceId);
            return true;
        }
        return false;
    }

    /** Adds a newly bound device to the session and tells the app. */
    void onDeviceAdded(XmDevice device) {
        // Null is ignored. An entry with the same camera id is replaced, so binding a device again
        // does not list it twice.
        if (device == null) {
            return;
        }
        synchronized (devices) {
            XmDevice old = xmFindDevice(device.getmCameraId());
            if (old != null) {
                devices.remove(old);
            }
            devices.add(device);
        }
        post(ID_CameraAddEvent, device);
    }

    /** Renames a device of the session and tells the app. */
    void onDeviceRenamed(int cameraId, String name) {
        XmDevice d = xmFindDevice(cameraId);
        if (d != null) {
            d.setmName(name);
        }
        post(ID_CameraRenameEvent, new com.nordaren.core.model.XmRenameDev(cameraId, name));
    }

    @Override
    public XmDeviceLowPowerState XmLowPowerState(int deviceId) {
        return mApi.native_xmLowPowerState(deviceId);
    }

    @Override
    public XmDeviceLowPowerState XmLowPowerWakeUp(int deviceId) {
        return mApi.native_xmLowPowerWakeUp(deviceId);
    }

    @Override
    public XmDevParamsFromAp XmGetIpcMacAndDevType(int deviceId) {
        return mApi.native_xmGetIpcMacAndDevType(deviceId);
    }

    @Override
    public XmDevParamsFromAp XmGetIpcMacAndDevTypeNew(int deviceId) {
        return mApi.native_xmGetIpcMacAndDevTypeNew(deviceId);
    }

    @Override
    public XmBaseStationLowPowerState XmGetLowpowerReadonlyState(int deviceId) {
        return mApi.native_xmGetLowpowerReadonlyState(deviceId);
    }

    @Override
    public boolean XmSetLowPowerDeepSleep(int deviceId, boolean isDeepSleep) {
        return mApi.native_xmSetLowPowerDeepSleep(deviceId, isDeepSleep);
    }

    // ---------------------------------------------------------------- binding (AP / QR / air-kiss)

    @Override
    public int[] xmGenAirKissData(byte[] password, byte[] ssidBytes) {
        // The native call takes the ssid first, then the password, the reverse of this method's
        // order.
        return mApi.native_genAirKissBindData(ssidBytes, password);
    }

    @Override
    public boolean sendApBindInfo(XmBindInfo bindInfo) {
        return mApi.native_xmSendApBindInfo(bindInfo);
    }

    @Override
    public boolean sendIpcApBindInfo(XmBindInfo bindInfo) {
        return mApi.native_xmSendIpcApBindInfo(bindInfo);
    }

    @Override
    public boolean sendIpcApBindInfoNew(XmBindInfo bindInfo) {
        return mApi.native_xmSendIpcApBindInfoNew(bindInfo);
    }

    @Override
    public List<XmApSearchWifiRecvInfo> sendIpcAp2SearchWifi(XmApSearchWifiReqInfo searchInfo) {
        return mApi.native_xmSendIpcSearchWifiInfo(searchInfo);
    }

    @Override
    public String XmGetQRCodeStr(XmBindInfo bindInfo) {
        return mApi.native_getQRCodeStr(bindInfo);
    }

    // ---------------------------------------------------------------- records, index and cloud files

    @Override
    public List<XmCloudInfo> parseCloudFileByIndex(String indexPath, long start, long stop) {
        return mApi.native_xmParseCloudInfo(indexPath, start, stop);
    }

    @Override
    public boolean xmSearchTfIndexFile(final int deviceID, final XmShmTime start, final String indexPath, OnXmSimpleListener listener) {
        // Same call as xmSearchRemoteIndexFile.
        return xmSearchRemoteIndexFile(deviceID, start, indexPath, listener);
    }

    @Override
    public boolean xmSearchRemoteIndexFile(final int deviceID, final XmShmTime start, final String indexPath, OnXmSimpleListener listener) {
        return runSimple(listener, new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mApi.native_xmSearchRemoteIndexFile(deviceID, start, indexPath);
            }
        });
    }

    @Override
    public boolean xmParseTFIndexFile(final XmAllNetTfIndexFile indexFile, final String devName, OnXmListener<List<XmAlarmFile>> listener) {
        return runValue(listener, new java.util.concurrent.Callable<List<XmAlarmFile>>() {
            @Override
            public List<XmAlarmFile> call() {
                return mApi.native_xmParseTFIndexFile(indexFile, devName);
            }
        });
    }

    @Override
    public boolean xmParseAllNetTfIndexFileParall(XmAllNetTfIndexFile indexFile, OnXmListener<List<XmAlarmFile>> listener) {
        // Same as the serial parse; no parallel work is done here.
        return xmParseAllNetTfIndexFile(indexFile, listener);
    }

    @Override
    public boolean xmParseAllNetTfIndexFile(final XmAllNetTfIndexFile indexFile, OnXmListener<List<XmAlarmFile>> listener) {
        return runValue(listener, new java.util.concurrent.Callable<List<XmAlarmFile>>() {
            @Override
            public List<XmAlarmFile> call() {
                return mApi.native_xmParseAllNetTfIndexFile(indexFile);
            }
        });
    }

    @Override
    public boolean xmIsFullDayIndex(String content) {
        return mApi.native_xmIsFullDayIndex(content);
    }

    @Override
    public int xmSetIsFullDayIndex(String indexFile) {
        return mApi.native_xmSetIsFullDayIndex(indexFile);
    }

    @Override
    public boolean xmModifyCloudIndexFile(long startTime, long endTime, String isStart, long indexFilePath) {
        return mApi.native_xmCloudFileModify(startTime, endTime, isStart, indexFilePath);
    }

    private static boolean cloudOk(XmCloudResultCode code) {
        // Success needs both the transfer (curl) code and the service code to be 0. A null result
        // counts as failure.
        return code != null && code.getCurlCode() == 0 && code.getRetCode() == 0;
    }

    @Override
    public boolean xmUploadCloudIndexFile(final int deviceID, final XmCloudCredentialInfo c, final String sTaskID, final String indexFile,
                                          final String indexPath, OnXmSimpleListener listener) {
        return runSimple(listener, new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A null credential throws inside the worker, which runSimple reports as failure
                // rather than throwing to the caller.
                return cloudOk(mApi.native_xmCloudFileUpload(deviceID, indexFile, indexPath, "index", c.getFileBucketName(),
                        c.getSession_token(), c.getSecret_access_key(), "", "", "index", sTaskID));
            }
        });
    }

    @Override
    public boolean xmDownloadCloudVideo(final int deviceID, final XmCloudCredentialInfo c, final String sTaskID, final String indexFile,
                                        final boolean audio, final String localFileDir, OnXmSimpleListener listener) {
        return runSimple(listener, new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                // audio picks "video_audio" over "video".
                return cloudOk(mApi.native_xmCloudDownload(deviceID, indexFile, localFileDir, audio ? "video_audio" : "video",
                        c.getFileBucketName(), c.getSession_token(), c.getSecret_access_key(), "", "", "video", sTaskID));
            }
        });
    }

    @Override
    public boolean xmDowncloudFileParall(int deviceID, XmCloudCredentialInfo c, String sTaskID, String indexFile, String localFileDir, OnXmSimpleListener listener) {
        // Same as xmDowncloudFile.
        return xmDowncloudFile(deviceID, c, sTaskID, indexFile, localFileDir, listener);
    }

    @Override
    public boolean xmDowncloudFile(final int deviceID, final XmCloudCredentialInfo c, final String sTaskID, final String indexFile,
                                   final String localFileDir, OnXmSimpleListener listener) {
        return runSimple(listener, new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cloudOk(mApi.native_xmCloudDownload(deviceID, indexFile, localFileDir, "file", c.getFileBucketName(),
                        c.getSession_token(), c.getSecret_access_key(), "", "", "file", sTaskID));
            }
        });
    }

    // ---------------------------------------------------------------- account service calls

    @Override
    public boolean addUser(xmAddUserREQ req) {
        // These account calls block the caller on the native call.
        return mApi.native_addUser(req);
    }

    @Override
    public xmCode VerifyAccount(xmVerifyAccountREQ req) {
        return mApi.native_VerifyAccount(req);
    }

    @Override
    public xmCode getVerificationCode(xmVerifycodeREQ req) {
        return mApi.native_getVerificationCode(req);
    }

    @Override
    public boolean xmDeleteAccount(xmDeleteAccount req) {
        return mApi.native_deleteAccount(req);
    }

    @Override
    public boolean VerifyNetwork(xmVerifyAccountREQ req) {
        return mApi.native_VerifyNetwork(req);
    }

    // ---------------------------------------------------------------- IoT devices

    @Override
    public boolean xmIotIsEnable() {
        // Depends only on a successful IoT login, not on the main account.
        return iotAccount != null;
    }

    @Override
    public XmAccount xmIotGetAccount() {
        return iotAccount;
    }

    @Override
    public boolean xmIotLogin(final String username, final String password, final String serverCode, final int loginType, final OnXmListener listener) {
        // The listener must not be null. The serverCode parameter shadows the field and serves
        // this IoT login only.
        run(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                XmSysDataDef.XmLoginInfo info = new XmSysDataDef.XmLoginInfo();
                info.username = AppTypeUtil.toPlatformUsername(username);
                info.psw = password;
                info.thirdType = loginType;
                // Init runs before every login. A failed init skips the login and reports its
                // error.
                XmAccount account = mApi.native_xmIotInit(serverCode) ? mApi.native_xmIotLogin(info) : null;
                if (account == null) {
                    listener.onErr(xmGetErrInfo());
                } else {
                    // Logging in does not mark the IoT manager connected; xmIotMgrSignIn does
                    // that.
                    iotAccount = account;
                    listener.onSuc(account);
                }
            }
        });
        return true;
    }

    @Override
    public void xmIotLogout() {
        mApi.native_xmIotLogout(0);
        // Account and connection state are cleared whatever the native logout does.
        iotAccount = null;
        setIotMgrConnected(false);
    }

    @Override
    public void xmIotMgrSignIn(final OnXmSimpleListener listener) {
        // The result reaches only the listener, which may be null.
        run(new Runnable() {
            @Override
            public void run() {
                if (mApi.native_xmIotMgrSignIn()) {
                    setIotMgrConnected(true);
                    suc(listener);
                } else {
                    err(listener);
                }
            }
        });
    }

    @Override
    public boolean xmIotMgrSignOut() {
        boolean ok = mApi.native_xmIotMgrSignOut();
        // Marked disconnected whatever the native call returns.
        setIotMgrConnected(false);
        return ok;
    }

    @Override
    public XmIotDevice xmBindIotDevice(String uuid, String productKey) {
        return mApi.native_xmIotBindDevice(uuid, productKey);
    }

    @Override
    public boolean xmDeleteIotDevice(String uuid) {
        return mApi.native_xmIotDeleteDevice(uuid);
    }

    @Override
    public boolean xmIotResetNetMgrIp(String ip) {
        return mApi.native_xmIotResetNetMgrIp(ip);
    }

    @Override
    public String xmGetIotUuidBykey(String key) {
        return mApi.native_xmIotGetUuidByKey(key);
    }

    @Override
    public int xmGetIotDeviceCameraId(String uuid) {
        return mApi.native_xmIotGetCameraId(uuid);
    }

    @Override
    public boolean xmRenameIotDevice(int xmPlayHandle, String devName) {
        boolean ok = mApi.native_xmIotModifyDeviceName(xmPlayHandle, devName);
        // The session copy is renamed and the event posted only after native success.
        if (ok) {
            onDeviceRenamed(xmPlayHandle, devName);
        }
        return ok;
    }

    @Override
    public XmIotBindState xmGetIotBindState(String iotUuid) {
        return mApi.native_xmIotGetBindState(iotUuid);
    }

    @Override
    public boolean xmGetIotOnLineState(int xmPlayHandle) {
        return mApi.native_xmIotGetOnlineState(xmPlayHandle);
    }

    @Override
    public boolean xmStartIOTUpgrade(XmIotUpgrade upgrade) {
        return mApi.native_StartIOTUpgrade(upgrade);
    }

    @Override
    public boolean xmSendUDPMsgToIotDevice(String host, long port, long times, String url) {
        return mApi.native_xmSendUDPMsgToIotDevice(host, port, times, url);
    }

    @Override
    public boolean xmSendAirkissUDPMsgToIotDevice(String host, String port, long times, String url) {
        return mApi.native_sendAirkissUDPMsgToIotDevice(host, port, times, url);
    }

    @Override
    public boolean xmIotSetSocketState(XmIotControlModel m) {
        return mApi.native_xmIotSetSocketState(m);
    }

    @Override
    public boolean xmIotSetOpenState(XmIotControlModel m) {
        return mApi.native_xmIotSetOpenState(m);
    }

    @Override
    public boolean xmIotSetDeviceColor(XmIotControlModel m) {
        return mApi.native_xmIotSetDeviceColor(m);
    }

    @Override
    public boolean xmIotSetColorRun(XmIotControlModel m) {
        return mApi.native_xmIotSetColorRun(m);
    }

    @Override
    public boolean xmIotSetColorTemperatureInKelvin(XmIotControlModel m) {
        return mApi.native_xmIotSetColorTemperatureInKelvin(m);
    }

    @Override
    public boolean xmIotSetColorTemperatureBrightness(XmIotControlModel m) {
        return mApi.native_xmIotSetColorTemperatureBrightness(m);
    }

    @Override
    public XmIotControlModel xmIotGetAllConfig(XmIotControlModel m) {
        return mApi.native_xmIotGetAllConfig(m);
    }

    @Override
    public XmIotControlModel xmIotGetSocketState(XmIotControlModel m) {
        return mApi.native_xmIotGetSocketState(m);
    }

    @Override
    public XmIotControlModel xmIotGetDeviceColor(XmIotControlModel m) {
        return mApi.native_xmIotGetDeviceColor(m);
    }

    @Override
    public XmIotControlModel xmIotGetColorRun(XmIotControlModel m) {
        return mApi.native_xmIotGetColorRun(m);
    }

    @Override
    public XmIotControlModel xmIotGetOpenState(XmIotControlModel m) {
        return mApi.native_xmIotGetOpenState(m);
    }

    @Override
    public XmIotControlModel xmIotGetColorTemperatureInKelvin(XmIotControlModel m) {
        return mApi.native_xmIotGetColorTemperatureInKelvin(m);
    }

    @Override
    public boolean xmIotSetWakeupSchedule(XmIotWakeupSchedule s) {
        return mApi.native_xmIotSetWakeupSchedule(s);
    }

    @Override
    public XmIotWakeupSchedule xmIotGetWakeupSchedule(XmIotWakeupSchedule s) {
        return mApi.native_xmIotGetWakeupSchedule(s);
    }

    @Override
    public XmSchedule xmSchedule(XmSchedule s) {
        return mApi.native_XmSchedule(s);
    }

    @Override
    public boolean xmIotSetTimeSchedule(XmIotTimerSchedule s) {
        return mApi.native_xmIotSetTimeSchedule(s);
    }

    @Override
    public XmIotTimerScheduleList xmIotGetTimeSchedule(XmIotTimerSchedule s) {
        return mApi.native_xmIotGetTimeSchedule(s);
    }

    @Override
    public boolean xmIotDeleteTimeSchedule(XmIotTimerSchedule s) {
        return mApi.native_xmIotDeleteTimeSchedule(s);
    }

    @Override
    public xmDeviceSocketState xmGetIOTSocketAllState(int xmPlayHandle) {
        return mApi.native_GetIOTSocketAllState(xmPlayHandle);
    }

    @Override
    public List<xmIotTimeSchedule> xmGetIOTSocketTimerSchedules(int xmPlayHandle) {
        return mApi.native_GetIOTSocketTimerSchedules(xmPlayHandle);
    }

    @Override
    public boolean xmSetIOTSocketTimeSchedule(int xmPlayHandle, xmIotTimeSchedule schedule) {
        return mApi.native_SetIOTSocketTimeSchedule(xmPlayHandle, schedule);
    }

    @Override
    public boolean xmDeleteIOTSocketTimerSchedule(int xmPlayHandle, int scheduleId) {
        return mApi.native_DeleteIOTSocketTimerSchedule(xmPlayHandle, scheduleId);
    }

    @Override
    public boolean xmSetIOTSocketOpenState(int xmPlayHandle, int powerState) {
        return mApi.native_SetIOTSocketOpenState(xmPlayHandle, powerState);
    }
}
