/*
 * Sets up the process-wide application object. onCreate starts logging, crash handling, storage,
 * notifications, ads and statistics. In the main process it also wires the native system's event
 * distributor to listeners that store alarms, track login and push, and start the background
 * service. App-wide state lives in public fields of the single instance reached through
 * getInstance. The process observer writes the time the app went to the background, and
 * LifecycleCallbacks reads it to decide whether a returning activity opens the splash ad.
 */
package com.pelrelio.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.StrictMode;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import app.ad.delegate.BizAdManager;
import ads.AdPrefs;
import ads.AlarmPrefs;
import app.eventreport.BigDataEventReporter;
import app.eventreport.PwEventStatistic;
import statistic.EventStatistic;
import events.AlarmEvent;
import events.ConnectEvent;
import bus.EventBus;
import listener.AlarmListener;
import listener.InitedListener;
import listener.LogoutedListener;
import listener.LoginedListener;
import listener.MgrConnectTimeoutListener;
import listener.PswModifyListener;
import syslog.LogLineListener;
import debuglog.DebugLogger;
import app.log.LogManager;
import app.log.LogPaths;
import logging.Logger2;
import logging.XlogWriter;
import app.notify.NotificationChannels;
import app.push.PushManager2;
import app.calviza.util.log.LogUtil;
import privacy.PrivacyState;
import app.settings.SharedPrefs;
import app.io.FileUtils2;
import app.storage.StoragePaths;
import db.access.AccountDaoFactory;

import com.pelrelio.R;
import com.pelrelio.activity.OpenSelectActivity;
import com.pelrelio.activity.ad.SplashAdActivity;
import com.pelrelio.activity.login.LoginActivity;
import com.pelrelio.activity.login.V2GuideActivity;
import com.pelrelio.activity.login.V2SpalshActivity;
import com.pelrelio.activity.main.V2MainActivity;
import com.pelrelio.activity.push.ActivityPushHelper;
import com.pelrelio.biz.CrashReportHelper;
import com.pelrelio.db.dao.idao.IAlarmDao;
import com.pelrelio.db.dao.idao.INewAlarmDao;
import com.pelrelio.db.model.DbXmAlarm;
import com.pelrelio.db.model.DbXmNewAlarm;
import com.pelrelio.service.XmPersistentMsgDealService;
import com.un.componentax.utils.DeviceUtils;
import com.nordaren.core.biz.CloudOrderCache;
import com.nordaren.core.model.XmAlarm;
import com.nordaren.core.sys.XmSysManager;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.utils.CountryPrefs;
import com.nordaren.utils.ProcessUtils;
import com.nordaren.utils.ToastHelper;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.concurrent.Semaphore;

public class PelrelioApplication extends Application {

    public Context context;
    /**
     * getInstance returns null, and getAppContext throws, until onCreate has assigned this.
     */
    public static PelrelioApplication instance;
    public boolean ready;
    public String userToken;
    /**
     * Milliseconds since the epoch at which the process last went to the background. It is 0 when
     * the app is in the foreground or when LifecycleCallbacks has already consumed the value.
     */
    public long backgroundTime = 0;
    public String accountId;
    public String lastDeviceId;
    public NativeCrashListener nativeCrashListener = new NativeCrashListener();
    public AppEventListener eventListener = new AppEventListener();
    public AutoLoginListener deviceCenter;
    public PushAccountListener pushManager;
    public String lastSn;
    /**
     * Assigned in onAlarm for type-40 alarms, where it receives the alarm's camera id.
     */
    public int storageType;

    public Semaphore loadSemaphore = new Semaphore(1);


    /**
     * Created only in the main process, by initMainProcess. onAlarm posts all of its storage work
     * to this thread.
     */
    public HandlerThread alarmThread;
    public Handler alarmHandler;


    public static Context getAppContext(){
        return instance.context;
    }

    public static String getLogTag() {

           return "PwLog";
       }

    public static PelrelioApplication getInstance() {
        return instance;
    }

    /** The camera whose call push opened the app; 0 when none. */
    public int callCameraId;

    public int getCallCameraId() {
        return callCameraId;
    }

    /** Whether a device was bound in the add flow now running, and which one. */
    public boolean bindFlag;
    public com.nordaren.core.model.XmDevice bindDevice;

    public void setBindFlag(boolean bindFlag) {
        this.bindFlag = bindFlag;
    }

    public void setBindDevice(com.nordaren.core.model.XmDevice bindDevice) {
        this.bindDevice = bindDevice;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        ProcessUtils.isMainProcess(base, this.getPackageName());
        // Installed this early so that uncaught exceptions during the rest of start-up already
        // reach CrashHandler. instance is still null here, so preInitCrashReport cannot do this
        // yet.
        setupCrashHandler();
    }

    /**
     * Run before the crash reporter starts: the app's own handler is put in place first, so the
     * reporter hands each crash on to it.
     */
    public static void preInitCrashReport() {
        // Does nothing until onCreate has assigned instance.
        if (instance != null) {
            instance.setupCrashHandler();
        }
    }

    public void exitApp() {

        // Ends the process at once with status 0; no further activity or fragment callbacks run.
        System.exit(0);
    }

    public boolean isReady() {
        return ready;
    }

    public String getUserToken() {
        return userToken;
    }

    public long getBackgroundTime() {
        return backgroundTime;
    }

    public int getStorageType() {
        return storageType;
    }

    /**
     * Initialises the statistics library with the application and registers a BigDataEventReporter
     * with PwEventStatistic under the key BigDataEventReporter.
     */
    public final void initEventStatistic2(@NonNull Application appContext){
        LogUtil.i("[PelrelioApplication]initEventStatistic(), application=[" + appContext + "].");
        EventStatistic.init(appContext);
        final BigDataEventReporter dataEventReporter = new  BigDataEventReporter();
        PwEventStatistic.getInstance().registerReporter2("BigDataEventReporter", dataEventReporter);
    }

    /**
     * Only the main process gets the listeners, the alarm thread and the push setup; other
     * processes do nothing here. It relies on context and StoragePaths, which onCreate sets up
     * before calling it.
     */
    public void initMainProcess(String country) {

        //主进程
        if(ProcessUtils.isMainProcess(context, getPackageName())){

            setupAppLifecycleObserver2();
            registerActivityLifecycleCallbacks(new LifecycleCallbacks());

            String filePath = StoragePaths.getFilesDir() + File.separator + "applog.log";
            String filePath2 = StoragePaths.getFilesDir() + File.separator + "nordaren.log";
            // Both fixed log files are deleted on each main-process start.
            FileUtils2.deleteFilePath(filePath);
            FileUtils2.deleteFilePath(filePath2);
            IXmSystem xmSystem = XmSysManager.getInstance();
            {

                // Forwards each line from the native logger to LogUtil with a [SYSLOG] prefix.
                xmSystem.xmGetLoggerConfiger().setLogListener(new LogLineListener() {
                    @Override
                    public void onLog(String line) {
                        LogUtil.i("[SYSLOG]" + line);
                    }
                });
            }
            Logger2.info("initMainProcess setGl3Enabled=[true], market=[othermarket], samsung=[" + DeviceUtils.isSamsung() +  "].");
            xmSystem.setGl3Enabled(true);
            // eventListener is registered for six events: alarm, login, password change, logout,
            // init and connect timeout. Each handler forwards to this application instance or
            // posts on its EventBus.
            xmSystem.xmGetSysEventDistributor().registerOnAlarmListener(eventListener);

            // A dedicated thread writes the alarm rows, away from whichever thread calls onAlarm.
            alarmThread = new HandlerThread("AlarmHandleThread");
            alarmThread.start();
            alarmHandler = new Handler(alarmThread.getLooper());

            // On the init event the persistent message service is started; calling startService on
            // a service that is already running only delivers another start command.
            xmSystem.xmGetSysEventDistributor().registerOnInitedListener(new InitedListener() {
                @Override
                public void onInited() {
                    //保证xm后台服务启动
                   context.startService(new Intent(context, XmPersistentMsgDealService.class));

                }
            });


            xmSystem.xmGetSysEventDistributor().registerOnLoginedListener(eventListener);

            xmSystem.xmGetSysEventDistributor().registerOnPswModifyListener(eventListener);
            xmSystem.xmGetSysEventDistributor().registerOnLogoutedListener(eventListener);

            //自动登陆
            deviceCenter = new AutoLoginListener(context);
            //推送
            pushManager = new PushAccountListener(context);

            // Both helpers receive the application context and hook their own listeners only when
            // registerListeners is called.
            deviceCenter.registerListeners();
            pushManager.registerListeners();

            xmSystem.xmGetSysEventDistributor().registerOnInitedListener(eventListener);
            xmSystem.xmGetSysEventDistributor().registerOnMgrConnectTimeoutListener(eventListener);
            // NativeCrashListener only logs native crashes; unlike CrashHandler, it does not end
            // the process.
            xmSystem.xmGetSysEventDistributor().registerOnNativeCrashListener(nativeCrashListener);


            PushManager2.initPushCallbacks();
            PushManager2.initPlaceholder(this);
        }

    }

    /**
     * Needs alarmHandler, which exists only after initMainProcess has run in the main process. On
     * the alarm thread the alarm is copied into a DbXmAlarm and a reduced DbXmNewAlarm and stored
     * according to its type. The camera is then flagged as having new alarms and an AlarmEvent is
     * posted.
     */
    public void onAlarm(final XmAlarm alarm) {

        alarmHandler.post(new Runnable() {
            @Override
            public void run() {

                // For type 40, the camera id is stored as storageType before anything is saved.
                if (alarm.getmAlarmType() == 40){
                    PelrelioApplication.getInstance().setStorageType(alarm.getmCameraId());
                    DebugLogger.log("service onAlarm:" + alarm.getmCameraId());
                }

                DbXmAlarm dbXmAlarm = new DbXmAlarm();
                dbXmAlarm.setAlarmCode(alarm.getmAlarmCode());
                dbXmAlarm.setAlarmMode(alarm.getmAlarmMode());
                dbXmAlarm.setAlarmType(alarm.getmAlarmType());
                dbXmAlarm.setBeginTime(alarm.getmBeginTime());
                dbXmAlarm.setEndTime(alarm.getmEndTime());
                dbXmAlarm.setCameraId(alarm.getmCameraId());
                dbXmAlarm.setCcid(alarm.getmCcid());
                dbXmAlarm.setClientId(alarm.getmClientId());
                dbXmAlarm.setDeviceId(alarm.getmDeviceId());
                dbXmAlarm.setRecordId(alarm.getmRecordId());
                dbXmAlarm.setTfState(alarm.getmTfState());

                //新报警库
                DbXmNewAlarm dbXmNewAlarm = new DbXmNewAlarm();
                // The new-alarm row uses the client id as its user id and keeps only the camera,
                // the time range and the record id.
                dbXmNewAlarm.setUserId(dbXmAlarm.getClientId());
                dbXmNewAlarm.setCameraId(dbXmAlarm.getCameraId());
                dbXmNewAlarm.setBeginTime(dbXmAlarm.getBeginTime());
                dbXmNewAlarm.setEndTime(dbXmAlarm.getEndTime());
                dbXmNewAlarm.setRecordId(dbXmAlarm.getRecordId());

                IAlarmDao alarmDao = AccountDaoFactory.getAlarmDao(context);
                INewAlarmDao newAlarmDao = AccountDaoFactory.getNewAlarmDao(context);
                // Type 44 writes no row but still flags the camera and posts the event. Every
                // other type goes into the first table, and type 40 also goes into the new table
                // once per record id. A second type-40 alarm whose record id is already present is
                // written only to the first table.
                if (alarm.getmAlarmType() != 44) {
                    alarmDao.insert(dbXmAlarm);
                    if (alarm.getmAlarmType() == 40) {
                        List<DbXmNewAlarm> list = newAlarmDao.queryByRecord(dbXmNewAlarm.getRecordId());
                        if (list == null || list.isEmpty()) {
                            newAlarmDao.insert(dbXmNewAlarm);

                        }

                    }
                }
                AlarmPrefs.setAlarmHasNew(context, alarm.getmCameraId());

                AlarmEvent event = new AlarmEvent();
                event.setAlarm(dbXmAlarm);
                // The event carries the DbXmAlarm built above, even for type 44, which was never
                // stored.
                EventBus.getInstance().post(event);

            }
        });

    }


    @Override
    public void onCreate() {
        super.onCreate();

        // These two are assigned before anything else because initMainProcess, and the listeners
        // it installs, read context.
        instance = this;
        context = getApplicationContext();
        // On a device the utilcode library's manifest provider does this at start; without it the
        // library first looks the app up from whatever thread calls it, which fails off the main one.
        com.blankj.utilcode.util.Utils.init(this);

        //init xlog
        CountryPrefs.init(context);
        String logPrefix = "PwLog";
        XlogWriter.open(logPrefix, false, LogPaths.getXlogDir(this));

        CloudOrderCache.init(this);

        // A non-empty value enables the LogManager start and the privacy and ad block further
        // down.
        String curkeyCountryPolitical = SharedPrefs.getString2(context, "curkeyCountryPolitical");


        NotificationChannels.createChannels(getApplicationContext());

        ToastHelper.setLayoutId(R.layout.toast_default);
        // Has to run before initMainProcess, which builds its paths from StoragePaths.getFilesDir.
        StoragePaths.init(context);
        
        if (!TextUtils.isEmpty(curkeyCountryPolitical)) {
            LogManager.getInstance().start(this);
        }

        CrashReportHelper.initCrashReporter(this);

        // From Android P onward, processes cannot share a WebView data directory. Every process
        // other than the default one therefore gets its own suffix, and this must happen before
        // any WebView is created in it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = Application.getProcessName();
            if (!getPackageName().equals(processName)) { //判断不等于默认进程名称
                WebView.setDataDirectorySuffix(processName);
            }
        }

        initMainProcess(curkeyCountryPolitical);
        // An empty builder sets a VM policy with no detections or penalties, replacing whatever VM
        // policy was in force.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        // A non-empty stored value marks privacy as accepted before BizAdManager starts; the
        // callback only logs the outcome.
        if (!TextUtils.isEmpty(curkeyCountryPolitical)) {
            PrivacyState.setPrivacyAccepted(true);
            // The ad networks start once the privacy agreement has been accepted.
            BizAdManager.init(this, new callback.ResultCallback() {
                @Override
                public void onSuccess() {
                    LogUtil.i("[PelrelioApplication]ad init suc.");
                }

                @Override
                public void onFail(String errorId, String errorMethod) {
                    LogUtil.i("[PelrelioApplication]ad init fail, id=[" + errorId + "], msg=[" + errorMethod + "].");
                }
            });
        }

        // Runs in every process, unlike the body of initMainProcess.
        initEventStatistic2(this);
    }

    public void runOnNewThread(Runnable runnable) {
        // Each call starts a new thread; nothing here joins or limits them.
        new Thread(runnable).start();
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }


    /**
     * Replaces the process's default uncaught-exception handler. Each call, from attachBaseContext
     * or from preInitCrashReport, installs a fresh CrashHandler over whatever handler was set in
     * between.
     */
    public final void setupCrashHandler() {

        CrashHandler handler = new CrashHandler();
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }


    public void setLastDeviceId(String lastDeviceId) {
        this.lastDeviceId = lastDeviceId;
    }

    public void setLastSn(String lastSn) {
        this.lastSn = lastSn;
    }

    public void setStorageType(int type) {
        storageType = type;
    }


    public final void setupAppLifecycleObserver2() {

        LogUtil.i("[PelrelioApplication]setupAppLifecycleObserver() called.");
        // ProcessLifecycleOwner reports the app as a whole: onStop fires after the last activity
        // stops, and onResume fires when the first one resumes.
        final Lifecycle lifecycle = ProcessLifecycleOwner.get().getLifecycle();
        lifecycle.addObserver(new DefaultLifecycleObserver() {

            @Override
            public void onPause(@NonNull LifecycleOwner owner) {
                DefaultLifecycleObserver.super.onPause(owner);
                LogUtil.i("[PelrelioApplication][Lifecycle]Application:onPause(): owner=[" + owner + "].");
            }

            @Override
            public void onResume(@NonNull LifecycleOwner owner) {
                DefaultLifecycleObserver.super.onResume(owner);
                LogUtil.i("[PelrelioApplication][Lifecycle]Application:onResume(): owner=[" + owner + "].");
                // The app is back in the foreground, so no background time remains pending.
                backgroundTime = 0;
            }

            @Override
            public void onStart(@NonNull LifecycleOwner owner) {
                DefaultLifecycleObserver.super.onStart(owner);
                LogUtil.i("[PelrelioApplication][Lifecycle]onStart(): owner=[" + owner + "].");
            }

            @Override
            public void onStop(@NonNull LifecycleOwner owner) {
                DefaultLifecycleObserver.super.onStop(owner);
                // Recorded for LifecycleCallbacks, which compares it with the current time when
                // the next activity starts.
                backgroundTime = System.currentTimeMillis();
                LogUtil.i("[PelrelioApplication][Lifecycle]Application:onStop(): owner=[" + owner + "], time=[" + backgroundTime + "].");
            }
        });

    }


    /**
     * Writes the stack trace, the platform SDK level and the device model to DebugLogger and
     * prints the trace. It then ends the process through exitApp; the exception is not passed on
     * to any earlier handler.
     */
    public class CrashHandler implements Thread.UncaughtExceptionHandler {

        public CrashHandler() {

        }

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            ex.printStackTrace(printWriter);
            String versionCode = Build.VERSION.SDK_INT + "\n";
            String model = Build.MODEL + "\n";
            String info = writer.toString();
            DebugLogger.log("---" + "exception" + "---" + "{} " + "user is:" + "version code is " + versionCode + "Model is " + model + info);
            ex.printStackTrace();

            exitApp();
        }
    }

    public class AppEventListener implements  PswModifyListener, LogoutedListener, LoginedListener, InitedListener, AlarmListener, MgrConnectTimeoutListener
    {



        @Override
        public void onLogouted(String userId, String info) {
            Logger2.infoWithTag("ActivityLife", "--------relocate---onLogouted---1------" + info);

        }

        @Override
        public void onPswModify(String account) {
            Logger2.info("onPswModified: " + account);
        }

        /**
         * Each call posts a new ConnectEvent on the app's EventBus.
         */
        @Override
        public void onConnected()
        {
            EventBus.getInstance().post(new ConnectEvent());
        }

        @Override
        public void onInited() {

        }

        @Override
        public void onAlarm(XmAlarm alarm)
        {
            PelrelioApplication.this.onAlarm(alarm);
        }

        @Override
        public void onLogined(String userId, String account) {
            // Stores the account argument, not userId, as accountId.
            accountId = account;
        }
    }

    public class NativeCrashListener implements listener.NativeCrashListener
    {
        @Override
        public void onNativeCrash(String errMsg)
        {
            Logger2.d("Crash", "----" + errMsg);
            DebugLogger.log("--native crash catch-- " + errMsg);
        }
    }

    /**
     * Decides, as each activity starts, whether to put SplashAdActivity in front after the app
     * comes back from the background.
     */
    public class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        /**
         * Cleared when a LoginActivity is created and set from BizAdManager.isAdEnabled when a
         * V2MainActivity is created; creating any other activity leaves it unchanged.
         */
        public boolean canOpenScreenAd = false;

        public LifecycleCallbacks() {
        }

        /**
         * Each check returns early: no pending background time, ads not allowed to load, 60000 ms
         * or less in the background, or an ad shown within the last 60000 ms. Example: background
         * at t, start at t+90000 and last ad at t-300000 give diff 90000 and diff2 390000, so the
         * ad opens.
         */
        public final void handleOpenSplashAd2(@NonNull Activity activity, long backgroundTime) {

            if (backgroundTime == 0) {
                LogUtil.d("[PelrelioApplication]handleOpenSplashAd() cancel, not from background. activity=[" + activity + "].");
                return;
            }

            final Context appContext = getApplicationContext();
            if (!BizAdManager.isLoadAdEnabled2(appContext)) {
                LogUtil.i("[PelrelioApplication]handleOpenSplashAd() cancel, isLoadAdEnabled=false. activity=[" + activity + "].");
                return;
            }

            final long nowTime = System.currentTimeMillis();
            final long diff = Math.abs(nowTime - backgroundTime);
            if (diff <= 60 * 1000) {
                LogUtil.i("[PelrelioApplication]handleOpenSplashAd() cancel, in background time too short. activity=[" + activity + "], diff=[" + diff + "ms].");
                return;
            }

            final long lastDisplayAdTime = AdPrefs.getSplashAdLastDisplayTime(appContext);
            final long diff2 = Math.abs(nowTime - lastDisplayAdTime);
            if (diff2 <= 60 * 1000) {
                LogUtil.i("[PelrelioApplication]handleOpenSplashAd() cancel, last display ad time too short. activity=[" + activity + "], diff=[" + diff2 + "ms], lastDisplayTime=[" + lastDisplayAdTime + "].");
                return;
            }

            boolean toSplashAd = false;
            // None of these five activities triggers the ad, whichever checks above have passed.
            if (!(activity instanceof OpenSelectActivity)) {
                if (!(activity instanceof V2SpalshActivity)) {
                    if (!(activity instanceof SplashAdActivity)) {
                        if (!(activity instanceof V2GuideActivity)) {
                            if (!(activity instanceof ActivityPushHelper)) {
                                final Intent intent = new Intent(activity, SplashAdActivity.class);
                                // The activity is started from the application context, so
                                // NEW_TASK is required. CLEAR_TASK also removes the task's
                                // existing activities, leaving the ad screen as the only one.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                PelrelioApplication.this.startActivity(intent);
                                toSplashAd = true;
                            }
                        }
                    }
                }
            }

            LogUtil.i("[PelrelioApplication]handleOpenSplashAd() toSplashAd=[" + toSplashAd + "], activity=[" + activity + "], diff=[" + diff2 + "ms], lastDisplayTime=[" + lastDisplayAdTime + "], backgroundTime=[" + backgroundTime + "].");
        }

        @Override
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

            if (activity instanceof LoginActivity) {
                canOpenScreenAd = false;
            } else if (activity instanceof V2MainActivity) {
                canOpenScreenAd = BizAdManager.isAdEnabled(activity);
            }

            DebugLogger.log("[Lifecycle]" + activity.getClass().getSimpleName() + ":onActivityCreated(). canOpenScreenAd=[" + canOpenScreenAd + "].");
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
            DebugLogger.log("[Lifecycle]" + activity.getClass().getSimpleName() + ":onActivityDestroyed().");
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
            DebugLogger.log("[Lifecycle]" + activity.getClass().getSimpleName() + ":onActivityPaused().");
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
            DebugLogger.log("[Lifecycle]" + activity.getClass().getSimpleName() + ":onActivityResumed().");

        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            DebugLogger.log("[Lifecycle]" + activity.getClass().getSimpleName() + ":onActivitySaveInstanceState().");
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
            DebugLogger.log("[Lifecycle]" + activity.getClass().getSimpleName() + ":onActivityStarted(), canOpenScreenAd=[" + canOpenScreenAd + "].");

            // The pending background time is read and cleared together, so only the first activity
            // started after a return can open the ad. The value is cleared even when no ad check
            // runs.
            final long temp = PelrelioApplication.this.backgroundTime;
            PelrelioApplication.this.backgroundTime = 0;

            // Only BaseActivity subclasses trigger the check, and only while canOpenScreenAd is
            // true.
            if (canOpenScreenAd && (activity instanceof BaseActivity)) {
                handleOpenSplashAd2(activity, temp);
            }

        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
            DebugLogger.log("[Lifecycle]" + activity.getClass().getSimpleName() + ":onActivityStopped().");

        }
    }

    /** Set by a device's settings before the reset screen opens: reset mode and the device's uuid. */
    public boolean addResetMode;
    public String resetDeviceUuid;

    public void setAddResetMode(boolean addResetMode) {
        this.addResetMode = addResetMode;
    }

    public void setResetDeviceUuid(String resetDeviceUuid) {
        this.resetDeviceUuid = resetDeviceUuid;
    }
}
