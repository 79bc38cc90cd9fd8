/*
 * Holds the process-wide ad SDK state in a lazily created singleton and drives its one-time
 * startup. init stores the caller's context and config, checks and splits the app id, and sets up
 * networking, the device profile and system helpers. startServices then applies personalization,
 * loads settings, switches services and tracking on, and hands the heavier module setup to a
 * background pool. A shared static flag marks completion. Later init calls only repeat the success
 * callback, and setPersonalizedAdvertisingOn pushes a change only once startup has finished. A
 * successful start reports and stores an init event with timing, custom data and settings.
 */
package com.milavex.sdk;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.milavex.sdk.api.AdError;
import com.milavex.sdk.api.MilaVexSdkConfig;
import com.milavex.sdk.api.InitCallback;
import com.milavex.sdk.base.models.point.PointAd;
import com.milavex.sdk.share.common.track.AdTracker;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class MilaVexSdk {

    @SuppressLint({"StaticFieldLeak"})
    private static volatile MilaVexSdk instance = null;

    /**
     * Set true only at the very end of a successful init, and never reset. Because it is static
     * and public, it describes startup for the whole process.
     */
    public static final AtomicBoolean sHasInit = new AtomicBoolean(false);

    private String createdTime = "2025-10-10 14:11:17";
    private MilaVexSdkConfig sdkConfig;
    private Context context;
    private String wxAppId;// 保存微信APPID

    /**
     * Defaults to on. It is applied to PersonalizationManager at startup and reported inverted as
     * is_p in the init event.
     */
    private boolean personalizedAdvertisingOn = true;

    /**
     * The first null check skips the lock on the common path, and the second check inside the lock
     * stops two racing threads from each creating an instance.
     */
    public static MilaVexSdk getInstance() {
        if (instance == null) {
            synchronized (MilaVexSdk.class) {
                if (instance == null) {
                    instance = new MilaVexSdk();
                }
            }
        }

        return instance;
    }

    public static String getVersionName() {
        return "4.2.3.2";
    }


    /**
     * Runs on a pool thread queued by startServices. Exceptions are swallowed there, so a failure
     * here never reaches the init callbacks.
     */
    private void initModules() {
        TraceLog.initBase();
        TraceLog.initCache();
        TraceLog.initUpload();

        TraceLog.initLog();
        ImageLoader2.getInstance(getContext()).init();
        StartupTasks.getInstance().run();
    }

    /**
     * The install service is enabled only when the add-app position setting equals 1. Errors are
     * only logged, so init carries on.
     */
    private void initAppInstallService() {
        try {
            ServiceRegistry.setEnabled("appinstall_service", Environment2.getInstance().getAddAppPosition() == 1);
        } catch (Throwable t) {
            SdkLogger.error("initAppInstallService fail", t);
        }
    }

    private void initDownloadService() {
        try {
            ServiceRegistry.setEnabled("download_service", true);
        } catch (Throwable t) {
            SdkLogger.error("initDownloadService fail", t);
        }
    }

    /**
     * Fires both after a fresh start and on every repeat init once the flag is set. A null
     * callback is skipped.
     */
    private void notifyInitSuccess() {
        SdkLogger.debug("initSuccBack " + sdkConfig.initCallback);

        InitCallback initCallback = sdkConfig.initCallback;
        if (initCallback != null) {
            initCallback.onSuccess();
        }
    }

    /**
     * The collector is started and given the reporter only when tracking is enabled. Otherwise
     * nothing is started here.
     */
    private static void initTracking() {
        // 初始化统计
        if (Environment2.getInstance().isTrackingEnabled()) {
            StatsCollector.getInstance().start();
            StatsCollector.getInstance().setReporter(AdEventReporter::report);
        }
    }

    /**
     * Settings are loaded before the service switches and the tracking check, which read
     * Environment2 values.
     */
    private void startServices() {
        PersonalizationManager.getInstance().update(isPersonalizedAdvertisingOn(), true);

        Environment2.getInstance().loadSettings();

        initDownloadService();
        initAppInstallService();
        initTracking();

        com.milavex.sdk.share.common.track.TrackDispatcher.getInstance().setListener(new com.milavex.sdk.share.common.track.TrackDispatcher.Listener() {
            @Override
            public void onApiResponse(AdTracker tracker, ApiResponse2 apiResponse) {
            }

            @Override
            public void onTrackEvent(AdTracker tracker, TrackEvent trackEvent) {
            }
        });
        com.milavex.sdk.share.common.track.TrackDispatcher.getInstance().start();

        // Module setup is queued rather than run here, so init reports success before these
        // modules finish.
        TaskExecutor.ThreadPoolHolder.get().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    runInitModules(MilaVexSdk.this);
                } catch (Exception ignore) {
                }
            }
        });
    }

    public static void runInitModules(MilaVexSdk sdk) {
        sdk.initModules();
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();

        try {
            if (instance != null && instance.context != null) {
                MemoryUtils.release(instance.context);
                SdkLogger.debug("MilaVexSdk cleanup completed");
            }
        } catch (Throwable e) {
            SdkLogger.error("MilaVexSdk cleanup error: ", e);
        }
    }

    //获取appid
    public String getAppId() {
        // Returns an empty string, not null, before init has stored a config.
        if (sdkConfig != null) {
            return sdkConfig.appId;
        }
        return "";
    }

    public Context getContext() {
        // Hands out the application context rather than the stored one. Returns null before init.
        return context != null ? context.getApplicationContext() : null;
    }

    //获取自定义数据
    public Map<String, Object> getCustomData() {
        // Returns null before init, and trackInitEvent checks for that.
        if (sdkConfig != null) {
            return sdkConfig.customData;
        }
        return null;
    }

    public MilaVexSdkConfig getSdkConfig() {
        return sdkConfig;
    }

    public HashMap<String, Object> getSdkInfo() {
        // The oaid key is always present, even when its value is empty. The aid and imei keys are
        // added only when non-empty.
        HashMap<String, Object> result = new HashMap<>();
        result.put("oaid", DeviceProfile.getInstance().getOaid());
        if (!TextUtils.isEmpty(DeviceProfile.getInstance().getAndroidId())) {
            result.put("aid", DeviceProfile.getInstance().getAndroidId());
        }
        if (!TextUtils.isEmpty(DeviceProfile.getInstance().getImei())) {
            result.put("imei", DeviceProfile.getInstance().getImei());
        }
        return result;
    }

    public String getWXAppId() {
        return wxAppId;
    }

    /**
     * sdk初始化，必须初始化后，sdk才可以正常使用
     *
     */
    public synchronized void init(Context context, MilaVexSdkConfig sdkConfig) {
        Objects.toString(sHasInit);
        Objects.toString(sdkConfig);

        final long t = System.currentTimeMillis();
        try {
            // Context and config are replaced before the already-initialised check, so a repeat
            // call still changes what the getters return and which callback fires.
            this.sdkConfig = sdkConfig;
            this.context = context;

            if (sHasInit.get()) {
                notifyInitSuccess();
                return;
            }

            if (context == null || sdkConfig == null) {
                throw new RuntimeException("init context or config is null");
            }
            SdkLogger.debug("==== enter MilaVexSdk init method ======");

            // Init stops here only when a callback is set to receive the failure.
            if (TextUtils.isEmpty(this.sdkConfig.appId)) {
                InitCallback initCallback = this.sdkConfig.initCallback;
                if (initCallback != null) {
                    initCallback.onFail(AdError.ERROR_AD_INIT_FAIL.getErrorCode(), "appId为空");
                    return;
                }
            }

            String appId = this.sdkConfig.appId;
            // Only the first two underscore-separated parts are used. For example, "123_abc" gives
            // appId "123" and channelId "abc", while "1_b_c" gives "1" and "b".
            String[] strings = appId.split("_");
            if (strings.length > 1) {
                sdkConfig.appId = appId.split("_")[0];
                sdkConfig.channelId = appId.split("_")[1];
            }

            if (!TextUtils.isEmpty(this.sdkConfig.userId)) {
                DeviceProfile.setUserId(this.sdkConfig.userId);
            }

            // These steps run in a fixed order before startServices. A throw anywhere jumps to the
            // catch and leaves sHasInit false, so init can be called again.
            Bootstrap.prepare();
            AppContext.init(this.context, "milavex");
            initDependencies(this.context);

            NetworkConfig.init();
            DeviceProfile.getInstance().init(this.context);
            XmSysManager.init((Application) context.getApplicationContext());

            startServices();

            sHasInit.set(true);

            // Elapsed milliseconds cover only the synchronous steps, not the queued module setup.
            long l = System.currentTimeMillis() - t;
            trackInitEvent(l);
            notifyInitSuccess();
        } catch (Throwable e) {
            // Any throwable, including the null-argument exception above, is passed to onFail with
            // its message, then logged and reported.
            if (sdkConfig != null && sdkConfig.initCallback != null) {
                SdkLogger.debug("invoke init callback failed");
                sdkConfig.initCallback.onFail(AdError.ERROR_AD_INIT_FAIL.getErrorCode(), e.getMessage());
            }

            SdkLogger.error("init exception", e);
            AdEventReporter.reportError(e);
        }
    }

    /**
     * 广告SDK是否被初始化。
     *
     * @return ture-已初始化；false-未初始化。
     */
    public boolean isInit() {
        return sHasInit.get();
    }

    public boolean isPersonalizedAdvertisingOn() {
        return personalizedAdvertisingOn;
    }

    /**
     * The new value is always stored. It is pushed to PersonalizationManager only after init, and
     * only when it differs. Before init, startServices applies the stored value.
     */
    public void setPersonalizedAdvertisingOn(boolean flag) {
        boolean change = personalizedAdvertisingOn != flag;
        personalizedAdvertisingOn = flag;

        if (sHasInit.get()) {
            if (change) {
                PersonalizationManager.getInstance().update(flag, true);
            }
        }
    }

    public void setWXAppId(String appId) {
        this.wxAppId = appId;
    }


    private void trackInitEvent(long time) {
        PointAd pointAd = new PointAd();
        pointAd.setAc_type("100");
        pointAd.setCategory("init");
        pointAd.setLoadTs(time);


        HashMap<String, String> options = new HashMap<>();
        try {
            Map<String, Object> customData = getCustomData();
            // Custom data is serialised to JSON as c_data only when the map is non-empty. A
            // serialisation error is logged and the event is still sent.
            if (customData != null && !customData.isEmpty()) {
                String s = JsonUtils.toJson(customData);
                if (!TextUtils.isEmpty(s)) {
                    options.put("c_data", s);
                    pointAd.setOptions(options);
                }
            }
        } catch (Throwable e) {
            SdkLogger.error("trackInitEvent", e);
            AdEventReporter.reportError(e);
        }

        // The flag is inverted: on gives "0" and off gives "1".
        options.put("is_p", isPersonalizedAdvertisingOn() ? "0" : "1");
        options.put("is_new", Environment2.getInstance().getIsNew() + "");
        pointAd.setOptions(options);

        try {
            JSONObject extObj = new JSONObject();
            // A failure building this JSON leaves the event without ext_string but still reported.
            extObj.put("app_label", context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());

            // The https key is added only when the network config is not HTTP-only. Otherwise the
            // key is absent rather than 0.
            if (!NetworkConfig.isHttpOnly()) {
                extObj.put("https", 1);
            }

            extObj.put("showDialog", Environment2.getInstance().getShowDialog() + "");
            extObj.put("addapp_pos", Environment2.getInstance().getAddAppPosition() + "");
            pointAd.setExt_string(extObj.toString());
        } catch (Exception e) {
            SdkLogger.error("trackInitEvent", e);
            AdEventReporter.reportError(e);
        }

        // The event is sent through the reporter and then kept in the local point database.
        AdEventReporter.report(pointAd);
        pointAd.insertPointDB();
    }


    /**
     * Both handlers from Environment2 are registered with RequestQueues before the network queue
     * for the caller's context is obtained.
     */
    private static void initDependencies(Context context) {
        RequestQueues.init(Environment2.getAppContext());
        RequestQueues.register(Environment2.getInstance().getRequestHandler());
        RequestQueues.register(Environment2.getInstance().getCommonHandler());
        RequestQueues.init(context);
        RequestQueues.getNetworkQueue(context);
    }

}
