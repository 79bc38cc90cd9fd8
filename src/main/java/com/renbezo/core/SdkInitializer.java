/*
 * Static entry point that lazily creates one SdkManager and passes it a single shared
 * SdkUpdateListener for both init and loadConfig. Every call that takes a Context also overwrites
 * ContextHolder.context. loadPlugin only delegates once a manager exists, so init or loadConfig
 * must run first. The listener compares a plugin's patch version with the SDK version code to
 * answer needsUpdate and interceptLoader, and reports installs and failures through
 * ReportDispatcher.
 */
package com.renbezo.core;

import android.content.Context;
import android.text.TextUtils;

import com.ptg.adsdk.lib.PtgAdSdk;
import com.ptg.adsdk.lib.PtgSDKConfig;
import com.ptg.adsdk.lib.helper.interfaces.PlConfigInterface;

import dalvik.system.DexClassLoader;

public final class SdkInitializer {

    /**
     * Created by the first getManager call and reused afterwards; loadPlugin reads it but never
     * creates it.
     */
    private static SdkManager manager;

    /**
     * 对外提供的更新监听
     */
    private static SdkUpdateListener updateListener = new SdkUpdateListener();

    private static void initContext(Context context) {
        getManager(context);
    }

    /**
     * 获取SDK统一管理类SdkManager
     *
     * @param context 全局上下文
     * @return SdkManager统一管理类负责管理SDK初始化, 插件加载等
     */
    private static SdkManager getManager(Context context) {
        // Assigned before the null check, so the latest context passed in is stored even when the
        // manager already exists.
        ContextHolder.context = context;
        if (manager == null) {
            manager = new SdkManager(context);
        }
        return manager;
    }

    /**
     * 初始化
     *
     * @param context 全局上下文
     */
    public static void init(Context context) {
        getManager(context).init(updateListener);
    }

    /**
     * 最新配置文件
     *
     * @param context 全局上下文
     * @param config  配置信息
     */
    public static void loadConfig(Context context, ConfigInfo config) {
        SdkManager manager = getManager(context);
        manager.loadConfig(config, updateListener);
    }

    /**
     * 加载模块
     *
     * @param pluginName 模块类名
     * @param callback   回调
     * @return 是否调用成功
     */
    public static boolean loadPlugin(String pluginName, PluginCallback callback) {
        if (manager != null) {
            return manager.loadPlugin(pluginName, callback);
        } else {
            // Without a manager, the callback still gets an answer: onLoad with null, and the
            // method returns false.
            callback.onLoad(null);
            return false;
        }
    }

    /**
     * 插件管理回调
     */
    public static final class SdkUpdateListener implements PluginManager.PluginInstallCallback {

        private SdkUpdateListener() {
        }

        @Override
        public void onInstalled(String pluginName, String patchVersion) {
            //刷新渠道工厂总数
            PtgAdSdk.getConfig().updateSdkInfo();
            //1. 修改上报接口
            ReportDispatcher.getInstance().setReportInterface(null);
            //2.上报模块更新消息
            ReportDispatcher.getInstance().reportPatchVersion(pluginName, patchVersion);
        }

        @Override
        public boolean needsUpdate(String patchVersion) {
            PtgSDKConfig config = PtgAdSdk.getConfig();
            String renbezoSdkVersionCode = config.getSdkVersionCode();
            // A null or empty SDK version code returns true without looking at patchVersion.
            if (!TextUtils.isEmpty(renbezoSdkVersionCode)) {
                // Equal strings return true before any parsing, so identical non-numeric versions
                // also return true.
                if (renbezoSdkVersionCode.equals(patchVersion)) {
                    return true;
                }
                try {
                    // Example: with SDK code "15", patch "12" gives 12 < 15 and returns true,
                    // while patch "20" returns false. A non-integer on either side, such as "1.2",
                    // makes parseInt throw, and the catch returns true.
                    int tmpPatchVersion = Integer.parseInt(patchVersion);
                    int sdkVersion = Integer.parseInt(renbezoSdkVersionCode);
                    if (tmpPatchVersion < sdkVersion) {
                        return true;
                    } else {
                        return false;
                    }
                } catch (Exception e) {
                    return true;
                }
            } else {
                return true;
            }
        }

        @Override
        public boolean interceptLoader(DexClassLoader loader) {
            try {
                // The loaded class must have a public no-argument constructor and implement
                // PlConfigInterface. If any step throws, the catch returns true.
                Class<?> updater = loader.loadClass(ClassLoaderUtil.getClassName("PlConfigManager"));
                if (updater != null) {
                    PlConfigInterface updaterService = (PlConfigInterface) updater.getConstructor().newInstance();
                    // The answer is needsUpdate applied to the patch version that the loaded
                    // plugin reports about itself.
                    return needsUpdate(updaterService.getPatchVersion());
                } else {
                    return false;
                }
            } catch (Exception e) {
                return true;
            }
        }

        @Override
        public void onFailed(String pluginName, String msg) {
            //上报模块更新失败消息
            ReportDispatcher.getInstance().reportPatchVersion(pluginName, msg);
        }
    }
}
