package com.renbezo.core;

import android.content.Context;

import java.util.List;

public final class PluginInstaller implements PluginService {
    Context mContext;

    public PluginInstaller(Context context) {
        this.mContext = context;
    }

    private void dispatchPlugins(PluginConfig pluginConfig, PluginLoader.PluginInstallListener pluginInstallListener) {
        if (pluginConfig == null) {
            return;
        }
        List<PluginEntry> list = pluginConfig.plugins;
        if (list == null || list.isEmpty()) {
            return;
        }
        PluginBatchInstaller.install(this.mContext, pluginConfig.plugins, new PluginBatchCallback(this, pluginInstallListener));
    }

    private static Context getContext(PluginInstaller pluginInstaller) {
        return pluginInstaller.mContext;
    }

    private PluginService self() {
        return this;
    }

    @Override
    public final void onInit() {
    }

    @Override
    public final void loadInBackground(PluginLoader.PluginInstallListener pluginInstallListener) {
        Context context = this.mContext;
        if (context != null) {
            new Thread(new PluginConfigTask(context, pluginInstallListener)).start();
        }
    }

    @Override
    public final void loadPlugins(PluginConfig pluginConfig, PluginLoader.PluginInstallListener pluginInstallListener) {
        if (pluginConfig != null) {
            PluginConfig saved = ConfigManager.getSavedConfig();
            if (saved != null) {
                long version = pluginConfig.version;
                // Only a newer config replaces the stored one
                if (version > 0 && version > saved.version) {
                    ConfigManager.saveConfig(pluginConfig);
                }
            } else {
                ConfigManager.saveConfig(pluginConfig);
            }
            List<PluginEntry> list = pluginConfig.plugins;
            if (list == null || list.isEmpty()) {
                return;
            }
            PluginBatchInstaller.install(this.mContext, pluginConfig.plugins, new PluginBatchCallback(this, pluginInstallListener));
        }
    }

    private static boolean hasPlugins(PluginConfig pluginConfig) {
        if (pluginConfig == null) {
            return false;
        }
        List<PluginEntry> list = pluginConfig.plugins;
        return list != null && !list.isEmpty();
    }

    @Override
    public final boolean loadClass(String str, ResultCallback<Class<?>> callback) {
        return PluginLoader.loadClass(str, callback);
    }
}
