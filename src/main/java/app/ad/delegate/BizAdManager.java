/*
 * Configures and starts the ad SDK stack and decides whether ads may be loaded. init checks that
 * ads are enabled and returns early if already initialized. Otherwise it registers every network's
 * privacy controller through initSdks, then starts ATSDK and reports the outcome through the
 * ResultCallback. The static flags initialized and initStarted are process-wide state: initialized
 * becomes true only in the ATSDK success callback, and isLoadAdEnabled2 reads it before checking
 * login, cloud-device count and the user's ad opt-out. initSdks runs before ATSDK.init, so each
 * adapter's controller and the global settings are already registered when the mediation SDK
 * starts.
 */
package app.ad.delegate;

import android.app.Application;
import android.content.Context;
import android.location.Location;

import androidx.annotation.NonNull;

import app.calviza.util.log.LogUtil;

import ads.AdPrefs;
import ads.DeviceCloudPrefs;
import ads.LoginPrefs;

import callback.ResultCallback;

import cj.mobile.CJMobileAd;

import com.ad.taku.adgainadapter.MilaVexInitManager;
import com.seldenix.ssp.ad.api.SAAllianceAdSdk;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.ATSDKInitListener;
import com.anythink.network.baidu.BaiduATCustomController;
import com.anythink.network.baidu.BaiduATInitManager;
import com.anythink.network.beizi.BzATInitManager;
import com.anythink.network.ks.KSATCustomController;
import com.anythink.network.ks.KSATInitManager;
import com.anythink.network.meishu.MsATInitManager;
import com.anythink.network.octopus.ZyATInitManager;
import com.anythink.network.qumeng.QMATInitManager;
import com.anythink.network.toutiao.TTATInitManager;
import com.baidu.mobads.sdk.api.BDAdConfig;
import com.beizi.fusion.BeiZiCustomController;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.kc.openset.config.OSETSDK;
import com.kc.openset.config.controller.OSETCustomController;
import com.kwad.sdk.api.KsCustomController;
import com.meishu.sdk.core.MSAdConfig;
import com.octopus.ad.OctopusAdSdkController;
import com.qq.e.ads.dfa.GDTAppDialogClickListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.qumeng.advlib.core.QMCustomControl;
import com.pelrelio.base.MarketUtils;
import com.pelrelio.model.XmLoginExtraInfo;
import com.calrizo.toponadaptertianmu.CalrizoATCustomController;
import com.calrizo.toponadaptertianmu.CalrizoATInitManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 广告SDK的初始化与配置
 */
public class BizAdManager {
    /**
     * Set true after ATSDK.init is called and reset to false on init failure; volatile so a write
     * from an SDK callback is visible to other threads.
     */
    public static volatile boolean initStarted;
    /**
     * Stored by init before the ad-enabled check, so it is set even when ads are disabled and init
     * fails with 10001.
     */
    public static Application application;
    /**
     * Becomes true only in the ATSDK success listener; init and isLoadAdEnabled2 both read it
     * through isInitialized.
     */
    public static volatile boolean initialized = false;

    /**
     * Returns its argument so the call can be used inline as an expression; no other side effect.
     */
    public static boolean setInitialized(boolean isInitialized) {
        initialized = isInitialized;
        return isInitialized;
    }

    /**
     * Same pattern as setInitialized: writes the volatile flag and echoes the value back.
     */
    public static boolean setInitStarted(boolean started) {
        initStarted = started;
        return started;
    }

    /**
     * Global settings are applied first, then each network's controller. isDebug reaches only
     * setupCalrizoSdk, and application reaches only setupCjSdk.
     */
    public static void initSdks(@NonNull Application application, boolean isDebug) {
        // 1.设置各SDK的全局配置
        setupGlobalSettings();
        // 2.初始化各SDK
        // (1)oset
        setupOsetSdk();
        // (2)tianmushuzi/ADmobile
        setupCalrizoSdk(isDebug);
        // (3)kuaishoutuiguang/kuaishou
        setupKuaishouSdk();
        setupTouTiaoSdk();
        setupBaiduSdk();
        setupQumengSdk();
        setupCjSdk(application);
        setupMeishuSdk();
        // (4)youtui
        setupYoutuiSdk();

        //(5)beizi
        setupBeiziSdk();
        //(6)octopus
        setupOctopusSdk();
        //(7)milavex
        setupMilavexSdk2();

        // Lists the device-identifier keys that ATSDK is told not to upload, in line with the
        // per-network controllers below that deny or return null for the same kinds of data.
        ATSDK.deniedUploadDeviceInfo("android_id", "mcc", "mnc", "gaid", "mac", "imei", "wifi_name", "imsi");
    }

    /**
     * 初始化广告SDK
     */
    public static void init(@NonNull Application application, @NonNull ResultCallback callback) {
        // Fails fast with NullPointerException instead of letting a null reach the SDKs or the
        // callback later.
        Objects.requireNonNull(application);
        Objects.requireNonNull(callback);

        BizAdManager.application = application;
        // When ads are disabled, init ends here with code 10001 and no SDK setup runs.
        if (!isAdEnabled(application)) {
            callback.onFail("10001", "Ad not enabled.");
            return;
        }
        // Only the initialized flag is checked, so a call after a successful init reports success
        // at once without re-running setup.
        if (isInitialized()) {
            callback.onSuccess();
            return;
        }

        // 广告开启,才初始化,减少耗时
        initSdks(application, false);

        ATSDK.setNetworkLogDebug(false);
        // The two listener methods are the only places the flags change after setup. Failure
        // clears both flags, so a later init call repeats the whole setup.
        ATSDK.init(application, "YOUR_TOPON_APP_ID", "YOUR_TOPON_APP_KEY", null, new ATSDKInitListener() {
            @Override
            public void onSuccess() {
                LogUtil.i("[BizAdUtil]initAd() suc.");
                // Set before ATSDK.start and the caller's callback, so isLoadAdEnabled2 already
                // sees true when the caller reacts to onSuccess.
                setInitialized(true);

                ATSDK.start();
                // Requested only after a successful init; the click listener ignores the button
                // index it receives.
                GDTAdSdk.getGDTAdManger().showOpenOrInstallAppDialog(new GDTAppDialogClickListener() {
                    @Override
                    public void onButtonClick(int i) {

                    }
                });

                callback.onSuccess();
            }

            @Override
            public void onFail(String msg) {
                LogUtil.i("[BizAdUtil]initAd() fail. msg=[" + msg + "].");
                setInitialized(false);
                // Clearing initStarted lets the next init call start over. Code 10002 separates an
                // SDK failure from the disabled case 10001.
                setInitStarted(false);

                callback.onFail("10002", msg);
            }
        });
        setInitStarted(true);
    }

    /**
     * 广告SDK是否已经初始化
     */
    public static boolean isInitialized() {
        // Plain volatile read with no locking; callers see the latest value written by the
        // listener.
        return initialized;
    }

    /**
     * 广告是否允许
     *
     * @return true-允许,false-不允许
     */
    public static boolean isAdEnabled(Context context) {
        // 其他市场版本允许广告
        if (MarketUtils.isOtherMarket("othermarket")) {
            // Ads are allowed only when MarketUtils.isOtherMarket reports true for the
            // "othermarket" argument; the context parameter is not consulted.
            return true;
        }
        MarketUtils.isGooglePlay("othermarket");
        // Every other case returns false, whatever isGooglePlay reports.
        return false;
    }

    /**
     * 是否要加载广告,没还初始化或开启了"免广告",则不加载
     */
    public static boolean isLoadAdEnabled2(Context context) {
        // Checks stop at the first reason to skip ads, in this order: not initialized, no login,
        // cloud devices owned, user opt-out.
        if (!isInitialized()) {
            LogUtil.i("[BizAdUtil]isLoadAdEnabled return false, ad not init success.");
            return false;
        }
        XmLoginExtraInfo xmLoginInfo = LoginPrefs.getLoginExtraInfo(context);
        // A missing login record is treated as user id 0, the same as being logged out.
        int userId = xmLoginInfo != null ? xmLoginInfo.getUserId() : 0;
        // 未登录,免广告
        if (userId == 0) {
            LogUtil.i("[BizAdUtil]isLoadAdEnabled() return false, userId=0.");
            return false;
        }
        // 当前用户拥有云端设备,免广告.
        int deviceCloudCount = DeviceCloudPrefs.getDeviceCloudUserInfo(context, userId);
        // Any count above zero suppresses ads. For example, a user with 1 cloud device gets false,
        // while a user with 0 goes on to the opt-out check.
        if (deviceCloudCount > 0) {
            LogUtil.i("[BizAdUtil]isLoadAdEnabled() return false, userId=["
                    + userId + "], cloudDeviceCount=[" + deviceCloudCount + "].");
            return false;
        }
        // The opt-out is read from AdPrefs with only the context, not keyed by userId in this
        // call.
        boolean userDisabled = AdPrefs.isAdUserClosed(context);
        if (userDisabled) {
            LogUtil.i("[BizAdUtil]isLoadAdEnabled() return false, userId=["
                    + userId + "], userDisabled=[" + userDisabled + "].");
            return false;
        }

        LogUtil.i("[BizAdUtil]isLoadAdEnabled() return true, userId=[" + userId + "].");
        return true;
    }

    /**
     * 配置天目SDK的隐私控制
     */
    public static void setupCalrizoSdk(final boolean isDebug) {
        LogUtil.i("[BizAdUtil]setupAdMobileSdk.");

        // The controller reports privacy consent as granted. Location, phone state and Wi-Fi are
        // denied, and every identifier getter returns null.
        CalrizoATInitManager.getInstance().setTMATCustomController(new CalrizoATCustomController() {
            @Override
            public boolean isDebug() {
                // Captured from initSdks; init always passes false here.
                return isDebug;
            }

            @Override
            public boolean isAgreePrivacyStrategy() {
                return true;
            }

            @Override
            public boolean isCanUseLocation() {
                return false;
            }

            @Override
            public boolean isCanUsePhoneState() {
                return false;
            }

            @Override
            public String getImei() {
                return null;
            }

            @Override
            public boolean isCanUseWifiState() {
                return false;
            }

            @Override
            public String getMac() {
                return null;
            }

            @Override
            public String getOaid() {
                return null;
            }

            @Override
            public String geAndroidId() {
                return null;
            }
        });
    }

    public static void setupOsetSdk() {
        LogUtil.i("[BizAdUtil]setupAdSetSdk, OSETSDK versionName="
                + OSETSDK.getInstance().getVersionName()
                + ", versionCode=" + OSETSDK.getInstance().getVersionCode());

        // Denies location, phone state, MAC, storage, network state and installed-package access.
        // Identifier getters return an empty string rather than null, and OAID and sensor use
        // defer to the base class defaults.
        OSETSDK.getInstance().setCustomController(new OSETCustomController() {

            @Override
            public boolean canReadLocation() {
                return false;
            }

            @Override
            public Location getLocation() {
                return null;
            }

            @Override
            public boolean canUseOaid() {
                // 是否使用oaid
                return super.canUseOaid();
            }

            @Override
            public boolean canUseSensor() {
                return super.canUseSensor();
            }

            @Override
            public boolean canUsePhoneState() {
                return false;
            }

            @Override
            public String getImei() {
                return "";
            }

            @Override
            public boolean canUseMacAddress() {
                return false;
            }

            @Override
            public String getMacAddress() {
                return "";
            }

            @Override
            public boolean canUseStoragePermission() {
                // 读取存储权限
                return false;
            }

            @Override
            public String getAndroidId() {
                return "";
            }

            @Override
            public boolean canUseNetworkState() {
                return false;
            }

            @Override
            public boolean canReadInstalledPackages() {
                return false;
            }

            @Override
            public List<String> getInstalledPackages() {
                // Returns null, not an empty list, alongside canReadInstalledPackages returning
                // false.
                return null;
            }
        });
    }

    /**
     * 输出AdGain SDK的版本
     */
    public static void setupMilavexSdk2() {
        // Only logs the adapter's network version; no controller is registered for this network.
        LogUtil.i("[BizAdUtil]setupMilavexSdk() called, version="
                + MilaVexInitManager.getInstance().getNetworkVersion());
    }

    public static void setupBaiduSdk() {

        // Both extra parameters are passed as the string "false". The builder must be registered
        // before ATSDK.init so these extras are in place when that network starts.
        BDAdConfig.Builder builder = new BDAdConfig.Builder();
        builder.putExtraParam("pk_change_rc", "false");
        builder.putExtraParam("mi_market_rc", "false");
        BaiduATInitManager.getInstance().setBDAdConfigBuilder(builder);

        // Every permission query returns false except getPermissionOAID, which returns true.
        BaiduATInitManager.getInstance().setBaiduATCustomController(new BaiduATCustomController() {
            @Override
            public boolean getPermissionDeviceInfo() {
                return false;
            }

            @Override
            public boolean getPermissionLocation() {
                return false;
            }

            @Override
            public boolean getPermissionReadDeviceID() {
                return false;
            }

            @Override
            public boolean getPermissionAppList() {
                return false;
            }

            @Override
            public boolean getPermissionOAID() {
                return true;
            }

            @Override
            public boolean getPermissionAppUpdate() {
                return false;
            }

            @Override
            public boolean getPermissionStorage() {
                return false;
            }

            @Override
            public boolean getPermissionRunningApp() {
                return false;
            }
        });
    }

    public static void setupBeiziSdk() {
        LogUtil.i("[BizAdUtil]setupBeiziSdk.");
        // Allows OAID only. Location, phone state, Wi-Fi, GAID, Android ID and app list are
        // denied, and the sensor decision is left to the base class.
        BzATInitManager.getInstance().setBeiZiCustomController(new BeiZiCustomController() {

            @Override
            public boolean isCanUseLocation() {
                return false;
            }

            @Override
            public boolean forbidSensor() {
                return super.forbidSensor();
            }

            @Override
            public boolean isCanUsePhoneState() {
                return false;
            }

            @Override
            public boolean isCanUseOaid() {
                // 允许使用oaid
                return true;
            }

            @Override
            public boolean isCanUseWifiState() {
                return false;
            }

            @Override
            public boolean isCanUseGaid() {
                return false;
            }

            @Override
            public boolean isCanUseAndroidId() {
                return false;
            }

            @Override
            public boolean isCanUseAppList() {
                return false;
            }
        });
    }

    public static void setupTouTiaoSdk() {
        // Overrides four queries, all returning false; any query not overridden keeps
        // TTCustomController's defaults.
        TTATInitManager.getInstance().setTtCustomController(new TTCustomController() {

            @Override
            public boolean alist() {
                return false;
            }

            @Override
            public boolean isCanUseLocation() {
                return false;
            }

            @Override
            public boolean isCanUsePhoneState() {
                return false;
            }

            @Override
            public boolean isCanUseWifiState() {
                return false;
            }
        });
    }

    /**
     * 初始化GameleySdk
     */
    public static void setupYoutuiSdk() {
        // Only logs the SDK version; nothing is configured for this network here.
        LogUtil.i("[BizAdUtil]setupGameleySdk, version=" + SAAllianceAdSdk.getYouTuiADNSDKVersion());
    }

    /**
     * 初始化快手SDK
     */
    public static void setupKuaishouSdk() {
        LogUtil.i("[BizAdUtil]setupKuaishouSdk.");

        KSATInitManager.getInstance().setKSATCustomController(new KSATCustomController() {
            @Override
            public KsCustomController getKsCustomeController() {
                // A new KsCustomController is built on every call to this getter. It denies
                // location, phone state, MAC and installed packages and leaves other queries at
                // their defaults.
                return new KsCustomController() {

                    @Override
                    public boolean canReadLocation() {
                        return false;
                    }

                    @Override
                    public boolean canUsePhoneState() {
                        return false;
                    }

                    @Override
                    public boolean canUseMacAddress() {
                        return false;
                    }

                    @Override
                    public boolean canReadInstalledPackages() {
                        return false;
                    }
                };
            }
        });
    }

    /**
     * Unlike the other setups, configures CJMobileAd through static calls with the Application
     * instead of a mediation init manager. Privacy compliance is passed true and app-list access
     * is turned off.
     */
    public static void setupCjSdk(Application app) {
        //隐私合规处理
        CJMobileAd.privacyCompliance(app, true);
        //是否允许获取手机应用列表信息
        CJMobileAd.isCanUseAppList(false);
    }

    public static void setupMeishuSdk() {
        LogUtil.i("[BizAdUtil]setupMeishuSdk.");
        // Denies every permission query it overrides and returns null for MAC and Android ID.
        // getDevImei and getOaid fall through to the base class values.
        MsATInitManager.getInstance().setCustomController(new MSAdConfig.CustomController() {
            @Override
            public boolean isCsjUsePhoneState() {
                //穿山甲是否获取ReadPhoneState中的deviceid
                return false;
            }

            @Override
            public boolean isCanUsePermissionRecordAudio() {
                return false;
            }

            @Override
            public String getDevImei() {
                return super.getDevImei();
            }

            @Override
            public boolean isCanUseImsi() {
                return false;
            }

            @Override
            public String getMacAddress() {
                return null;
            }

            @Override
            public String getAndroidId() {
                return null;
            }

            @Override
            public boolean isCanUseLocation() {
                return false;
            }


            @Override
            public boolean isCanUsePhoneState() {
                return false;
            }

            @Override
            public boolean isCanUseWifiState() {
                return false;
            }

            @Override
            public boolean isCanUseAndroidId() {
                return false;
            }

            @Override
            public boolean canUseMacAddress() {
                return false;
            }

            @Override
            public boolean canReadInstalledPackages() {
                return false;
            }

            @Override
            public boolean canUseNetworkState() {
                return false;
            }

            @Override
            public String getOaid() {
                return super.getOaid();
            }

            @Override
            public boolean canUseStoragePermission() {
                return false;
            }
        });
    }

    public static void setupOctopusSdk() {
        LogUtil.i("[BizAdUtil]setupOctopusSdk.");
        // Only phone state is denied explicitly; OAID and IMEI come from OctopusAdSdkController's
        // defaults.
        ZyATInitManager.getInstance().setOctopusAdSdkController(new OctopusAdSdkController() {
            @Override
            public boolean isCanUseOaid() {
                return super.isCanUseOaid();
            }

            @Override
            public boolean isCanUsePhoneState() {
                return false;
            }

            @Override
            public String getImei() {
                return super.getImei();
            }
        });
    }

    public static void setupQumengSdk() {
        // Denies phone state, app list and Android ID; any other query keeps QMCustomControl's
        // defaults.
        QMATInitManager.getInstance().setQMCustomControl(new QMCustomControl() {
            @Override
            public boolean isCanUsePhoneState() {
                return false;
            }

            @Override
            public boolean isCanUseAppList() {
                return false;
            }

            @Override
            public boolean isCanUseAndroidId() {
                return false;
            }
        });
    }

    /**
     * 设置各SDK的全局配置
     */
    public static void setupGlobalSettings() {
        // 设置Gdt的全局配置
        Map<String, Boolean> map = new HashMap<>();
        // The map is built fresh on each call and handed to GlobalSetting.setConvOptimizeInfo as
        // is. This runs first in initSdks, ahead of the per-network setups.
        map.put("hieib", false);
        GlobalSetting.setConvOptimizeInfo(map);

        // 禁止收集应用安装状态
        GlobalSetting.setEnableCollectAppInstallStatus(false);
    }
}
