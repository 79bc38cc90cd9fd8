package com.renbezo.core;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.content.res.b_2;

import dalvik.system.DexClassLoader;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class PluginManager {
    public static final HashMap<String, LoadedPlugin> loadedPluginsByUrl = new HashMap<>();
    public static final HashMap<String, LoadedPlugin> loadedPluginsByName = new HashMap<>();
    private static final Map<String, Class<?>> classCache = new HashMap();
    private static final ThreadPoolExecutor executor = new BoundedExecutor(TimeUnit.SECONDS, new ArrayBlockingQueue(30), new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public final Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "ClassSearcher-" + this.threadNumber.getAndIncrement());
            thread.setDaemon(true);
            return thread;
        }
    }, new ThreadPoolExecutor.DiscardOldestPolicy());
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface PluginInstallCallback {
        void onInstalled(String version, String detail);

        boolean filterPlugin(String path);

        boolean interceptLoader(DexClassLoader loader);

        void onFailed(String version, String detail);
    }

    private static final class BoundedExecutor extends ThreadPoolExecutor implements AutoCloseable {
        public BoundedExecutor(TimeUnit timeUnit, BlockingQueue<Runnable> blockingQueue, ThreadFactory threadFactory, RejectedExecutionHandler rejectedExecutionHandler) {
            super(4, 8, 30, timeUnit, blockingQueue, threadFactory, rejectedExecutionHandler);
        }

        @Override
        public final void beforeExecute(Thread thread, Runnable runnable) {
            super.beforeExecute(thread, runnable);
            allowCoreThreadTimeOut(true);
        }

        @Override
        public void close() {
            b_2.a(this);
        }
    }

    private static String sha256Of(String str) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            FileInputStream fileInputStream = new FileInputStream(str);
            byte[] bArr = new byte[1024];
            while (true) {
                int read = fileInputStream.read(bArr);
                if (read == -1) {
                    break;
                }
                messageDigest.update(bArr, 0, read);
            }
            fileInputStream.close();
            byte[] digest = messageDigest.digest();
            StringBuilder sb = new StringBuilder();
            int length = digest.length;
            for (int i = 0; i < length; i++) {
                sb.append(String.format("%02x", Byte.valueOf(digest[i])));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException unused) {
            return "";
        }
    }

    public static boolean loadPluginClass(String str, LoadCallback<Class<?>> callback) {
        PluginSettings lli;
        System.currentTimeMillis();
        if (TextUtils.isEmpty(str) && callback != null) {
            callback.onLoad(null);
            return false;
        }
        Class<?> cls;
        synchronized (classCache) {
            cls = classCache.get(str);
        }
        if (cls == null) {
            AtomicBoolean atomicBoolean = new AtomicBoolean(false);
            // Search the loaded plugins off the calling thread and report on the main thread
            executor.execute(new Runnable() {
                @Override
                public final void run() {
                    Class cls2 = null;
                    try {
                        ArrayList arrayList = new ArrayList();
                        synchronized (PluginManager.loadedPluginsByUrl) {
                            arrayList.addAll(PluginManager.loadedPluginsByUrl.values());
                        }
                        Iterator it = arrayList.iterator();
                        while (true) {
                            if (!it.hasNext()) {
                                break;
                            }
                            ClassLoader classLoader = ((LoadedPlugin) it.next()).classLoader;
                            if (classLoader != null) {
                                try {
                                    cls2 = classLoader.loadClass(str);
                                    if (cls2 != null) {
                                        synchronized (PluginManager.getClassCache()) {
                                            PluginManager.getClassCache().put(str, cls2);
                                        }
                                        break;
                                    }
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    try {
                        final Class cls3 = cls2;
                        PluginManager.getMainHandler().post(new Runnable() {
                            @Override
                            public final void run() {
                                LoadCallback target = callback;
                                if (target != null) {
                                    target.onLoad(cls3);
                                }
                            }
                        });
                        atomicBoolean.set(true);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
            long max = Math.max(0L, 0L);
            if (max == 0 && (lli = PluginSettings.fromJson(SdkPreferences.getInstance().read("PL_PLUGIN_CONFIG", ""))) != null && lli.valid && lli.blockTime > 0) {
                max = lli.blockTime;
            }
            // Optionally block the caller until the search finishes or the configured time runs out
            if (max > 0) {
                if (max > 50) {
                    long currentTimeMillis = System.currentTimeMillis();
                    while (System.currentTimeMillis() - currentTimeMillis < max && System.currentTimeMillis() - currentTimeMillis >= 0) {
                        try {
                            Thread.sleep(50L);
                            synchronized (classCache) {
                                if (atomicBoolean.get()) {
                                    return false;
                                }
                            }
                        } catch (Throwable unused2) {
                        }
                    }
                    return false;
                }
                try {
                    Thread.sleep(max);
                } catch (Throwable unused3) {
                }
            }
        } else if (callback != null) {
            callback.onLoad(cls);
            return true;
        }
        return false;
    }

    public static String getFileHash(String str) {
        return sha256Of(str);
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static Map getClassCache() {
        return classCache;
    }

    public static void installPlugin(final Context context, final PluginInfo info, final PluginInstallCallback callback) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public final void run() {
                try {
                    String str = info.name;
                    long version = info.version;
                    String str2 = info.path;
                    synchronized (PluginManager.loadedPluginsByUrl) {
                        if (PluginManager.loadedPluginsByUrl.containsKey(str2)) {
                            PluginInfo previous = PluginManager.loadedPluginsByUrl.get(str2).info;
                            if (previous != null) {
                                // Keep the loaded plugin unless this one is newer
                                if (version <= previous.version) {
                                    return;
                                }
                                PluginManager.loadedPluginsByUrl.remove(previous.path);
                                PluginManager.loadedPluginsByName.remove(previous.name);
                                synchronized (PluginManager.getClassCache()) {
                                    PluginManager.getClassCache().clear();
                                }
                            }
                        }
                    }
                    String hash = PluginManager.getFileHash(str2);
                    if (TextUtils.isEmpty(hash)) {
                        PluginInstallCallback pluginInstallCallback2 = callback;
                        if (pluginInstallCallback2 == null) {
                            return;
                        }
                        pluginInstallCallback2.onFailed("", "");
                        return;
                    }
                    if (hash.equals(info.sha256)) {
                        DexClassLoader dexClassLoader = new DexClassLoader(str2, context.getDir("dex", 0).getAbsolutePath(), context.getDir("plugin", 0).getAbsolutePath(), context.getClassLoader());
                        PluginInstallCallback pluginInstallCallback3 = callback;
                        if (pluginInstallCallback3 != null && pluginInstallCallback3.interceptLoader(dexClassLoader)) {
                            PluginInstallCallback pluginInstallCallback4 = callback;
                            if (pluginInstallCallback4 == null) {
                                return;
                            }
                            pluginInstallCallback4.onFailed(String.valueOf(info.version), info.failureInfo);
                            return;
                        }
                        Resources resources = null;
                        try {
                            AssetManager assetManager = (AssetManager) AssetManager.class.newInstance();
                            assetManager.getClass().getMethod("addAssetPath", String.class).invoke(assetManager, str2);
                            Resources resources2 = context.getResources();
                            resources = new Resources(assetManager, resources2.getDisplayMetrics(), resources2.getConfiguration());
                        } catch (Throwable unused) {
                        }
                        LoadedPlugin loadedPlugin = new LoadedPlugin(dexClassLoader, resources, info);
                        synchronized (PluginManager.loadedPluginsByUrl) {
                            PluginManager.loadedPluginsByUrl.put(str2, loadedPlugin);
                        }
                        synchronized (PluginManager.loadedPluginsByName) {
                            PluginManager.loadedPluginsByName.put(str, loadedPlugin);
                        }
                        PluginInstallCallback pluginInstallCallback5 = callback;
                        if (pluginInstallCallback5 != null) {
                            pluginInstallCallback5.onInstalled(String.valueOf(info.version), info.successInfo);
                            return;
                        }
                        return;
                    }
                    PluginInstallCallback pluginInstallCallback6 = callback;
                    if (pluginInstallCallback6 == null) {
                        return;
                    }
                    pluginInstallCallback6.onFailed("", "");
                } catch (Throwable unused2) {
                    PluginInstallCallback pluginInstallCallback7 = callback;
                    if (pluginInstallCallback7 != null) {
                        pluginInstallCallback7.onFailed(String.valueOf(info.version), info.failureInfo);
                    }
                }
            }
        });
    }
}
