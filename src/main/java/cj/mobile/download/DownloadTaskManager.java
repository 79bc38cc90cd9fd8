/*
 * Process-wide download hub reached through getInstance. It holds the preferences, config,
 * downloader, task list and listener registries. A network listener resumes parked pendingTasks
 * once the network type is anything other than -1. The dispatcher is meant to be the listener
 * tasks call: it fans each event out to every global listener, then to the URL listeners whose key
 * equals info.id, updates any notification builder registered under info.id, and sends exposure
 * reports for start and finish events. matches is a standalone predicate for pairing a
 * DownloadInfo with a filter.
 */
package cj.mobile.download;

import logging.Logger2;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.insightvision.openadsdk.download.IDownloadInfoFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadTaskManager {
    /**
     * volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    public static volatile DownloadTaskManager instance;
    /**
     * Minimum spacing, in milliseconds, between progress events passed on by the dispatcher.
     */
    public final int updateInterval = 300;
    public IDownloadInfoFilter filter;
    public List<DownloadTask> tasks = new Vector<>();
    /**
     * Each pair holds a download URL and a listener. A listener only hears events whose info.id
     * equals UrlUtils.toKey of that URL.
     */
    public final Vector<Pair<String, DownloadListener>> urlListeners = new Vector<>();
    public final Vector<DownloadListener> listeners = new Vector<>();
    /**
     * Builders are keyed by info.id, while the system notification id is info.id.hashCode(), so
     * post and cancel must both use that hash.
     */
    public final ConcurrentHashMap<String, NotificationCompat.Builder> notificationBuilders = new ConcurrentHashMap<>();
    public SharedPreferences prefs;
    public DownloadConfig config;
    /**
     * A single timestamp shared by every download, so progress from one download can suppress
     * another's within the same interval.
     */
    public long lastUpdateTime = 0;
    public Downloader downloader = null;
    /**
     * Tasks parked here wait for the network callback below. The set is synchronized, and the
     * callback also locks on it to take a consistent snapshot.
     */
    public final Set<DownloadTask> pendingTasks = Collections.synchronizedSet(new HashSet<>());

    public DownloadTaskManager() {
        if (prefs == null) {
            prefs = AppContext.getContext().getSharedPreferences("YoukuAdDownloadInfo", Context.MODE_PRIVATE);
        }
        downloader = new DefaultDownloader();
        config = DownloadConfig.getInstance();
        // 添加网络监听器
        NetworkUtils.Manager.getInstance(AppContext.getContext()).addNetworkChangeListener(new NetworkUtils.NetworkChangeListener() {
            @Override
            public void onNetworkChanged(int networkType) {
                if (Logger2.enabled)
                    Logger2.log("DownloadTaskManager", "onNetworkChanged: networkType = " + networkType);
                // 网络恢复后继续等待中的任务
                if (networkType != -1) {
                    // Every parked task is resumed on any network type other than -1 after being
                    // removed from the set, so a task that fails again must be re-added to be
                    // retried.
                    if (!pendingTasks.isEmpty()) {
                        // Take a snapshot under the set's lock so adds from other threads or from
                        // resume do not disturb the iteration and are kept for a later retry.
                        List<DownloadTask> snapshot;
                        synchronized (pendingTasks) {
                            snapshot = new ArrayList<>(pendingTasks);
                            pendingTasks.removeAll(snapshot);
                        }
                        for (DownloadTask task : snapshot) {
                            // resume is called outside the lock, so a task that parks itself again
                            // while resuming does not block other threads adding to the set.
                            task.resume();
                        }
                    }
                }
            }
        });
    }

    /**
     * The first check skips locking once the instance exists. The second, inside the class lock,
     * stops two racing threads from each building a manager.
     */
    public static DownloadTaskManager getInstance() {
        if (instance == null) {
            synchronized (DownloadTaskManager.class) {
                if (instance == null) {
                    instance = new DownloadTaskManager();
                }
            }
        }
        return instance;
    }

    /**
     * On API 26 and later the channel has to exist before notifications can be posted to it, and
     * creating an existing channel again has no effect. Older versions get the same channel id
     * string without any setup.
     */
    public static String ensureNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel nc = new NotificationChannel("ykadinstall", "\u4e0b\u8f7d\u901a\u77e5", NotificationManager.IMPORTANCE_LOW);
            NotificationManager nm = (NotificationManager) AppContext.getContext().getSystemService(NotificationManager.class);
            nm.createNotificationChannel(nc);
        }
        return "ykadinstall";
    }

    public static NotificationManagerCompat getNotificationManager() {
        return NotificationManagerCompat.from(AppContext.getContext());
    }

    /**
     * Only "downloadFinish" and "downloadStart" send anything. Every other type returns early, and
     * nothing is sent while filter is null. ExposeReporter.prepare runs before the URL list is
     * read from the filter.
     */
    private void reportExposure(String type) {
        if (filter != null) {
            List<String> urls = null;
            if ("downloadFinish".equals(type)) {
                ExposeReporter.prepare();
                urls = filter.getDownloadFinishedList();
                Logger2.log("ExposeManager", "reportDownloadFinishEvent ...");
            } else if ("downloadStart".equals(type)) {
                ExposeReporter.prepare();
                urls = filter.getDownloadStartList();
                Logger2.log("ExposeManager", "reportDownloadStartEvent ...");
            } else {
                return;
            }
            ExposeReporter.report(urls);
        }
    }

    Vector<DownloadListener> getListeners() {
        return listeners;
    }

    /**
     * Every callback delivers to all global listeners first and then to matching URL listeners. A
     * listener registered both ways therefore hears the event twice.
     */
    public DownloadListener dispatcher = new DownloadListener() {
        @Override
        public void onDownloadCreate(DownloadInfo info) {
            Objects.toString(info);
            for (DownloadListener listener : getListeners()) {
                listener.onDownloadCreate(info);
            }
            // 全局的不需要判断包名在不在
            for (Pair<String, DownloadListener> pair : getUrlListeners()) {
                final DownloadListener listener = pair.second;
                if (matchesPair(info, pair) && listener != null) {
                    listener.onDownloadCreate(info);
                }
            }
            reportExposure("downloadCreate");
        }

        @Override
        public void onDownloadStart(DownloadInfo info) {
            Objects.toString(info);
            for (DownloadListener listener : getListeners()) {
                listener.onDownloadStart(info);
            }
            for (Pair<String, DownloadListener> pair : getUrlListeners()) {
                final DownloadListener listener = pair.second;
                if (matchesPair(info, pair) && listener != null) {
                    listener.onDownloadStart(info);
                }
            }
            // A registered builder is switched to an indeterminate bar until real progress
            // arrives.
            NotificationCompat.Builder builder = notificationBuilders.get(info.id);
            if (builder != null) {
                builder.setProgress(0, 0, true);
                getNotificationManager().notify(info.id.hashCode(), builder.build());
            }
            reportExposure("downloadStart");
        }

        @Override
        public void onDownloadPause(DownloadInfo info, boolean byUser) {
            for (DownloadListener listener : getListeners()) {
                listener.onDownloadPause(info, byUser);
            }
            for (Pair<String, DownloadListener> pair : getUrlListeners()) {
                final DownloadListener listener = pair.second;
                if (matchesPair(info, pair) && listener != null) {
                    listener.onDownloadPause(info, byUser);
                }
            }
            reportExposure("downloadPause");
        }

        @Override
        public void onDownloadProgress(DownloadInfo info, long current, long total) {
            long time = System.currentTimeMillis();
            long interval = time - lastUpdateTime;
            // For example, with the last update at 1000 ms, an event at 1200 ms (gap 200) is
            // dropped, while one at 1300 ms passes. A dropped event reaches neither listeners nor
            // the notification.
            if (interval < updateInterval) {
                return;
            }
            lastUpdateTime = time;
            for (DownloadListener listener : getListeners()) {
                listener.onDownloadProgress(info, current, total);
            }
            for (Pair<String, DownloadListener> pair : getUrlListeners()) {
                final DownloadListener listener = pair.second;
                if (matchesPair(info, pair) && listener != null) {
                    listener.onDownloadProgress(info, current, total);
                }
            }
            NotificationCompat.Builder builder = notificationBuilders.get(info.id);
            if (builder != null) {
                // For example, current 750 of total 1000 shows 75%. The long product is taken
                // before dividing, so integer division does not round small ratios down to zero.
                int progress = (int) (current * 100L / total);
                builder.setProgress(100, progress, false).setContentText("已下载 " + progress + "%");
                getNotificationManager().notify(info.id.hashCode(), builder.build());
            }
        }

        @Override
        public void onDownloadInstallStart(DownloadInfo info) {
            for (DownloadListener listener : getListeners()) {
                listener.onDownloadInstallStart(info);
            }
            // 全局的不需要判断包名在不在
            for (Pair<String, DownloadListener> pair : getUrlListeners()) {
                final DownloadListener listener = pair.second;
                if (matchesPair(info, pair) && listener != null) {
                    listener.onDownloadInstallStart(info);
                }
            }
            reportExposure("downloadInstallStart");
        }

        @Override
        public void onDownloadInstalled(DownloadInfo info) {
            for (DownloadListener listener : getListeners()) {
                listener.onDownloadInstalled(info);
            }
            // 全局的不需要判断包名在不在
            for (Pair<String, DownloadListener> pair : getUrlListeners()) {
                final DownloadListener listener = pair.second;
                if (matchesPair(info, pair) && listener != null) {
                    listener.onDownloadInstalled(info);
                }
            }
            NotificationCompat.Builder builder = notificationBuilders.get(info.id);
            if (builder != null) {
                // Installing removes the download's notification, but its builder stays in the
                // map.
                getNotificationManager().cancel(info.id.hashCode());
            }
            reportExposure("downloadInstalled");
        }

        @Override
        public void onDownloadFinish(DownloadInfo info, boolean canceled, long cost, String saveFile) {
            Objects.toString(info);
            for (DownloadListener listener : getListeners()) {
                listener.onDownloadFinish(info, canceled, cost, saveFile);
            }
            for (Pair<String, DownloadListener> pair : getUrlListeners()) {
                final DownloadListener listener = pair.second;
                if (matchesPair(info, pair) && listener != null) {
                    listener.onDownloadFinish(info, canceled, cost, saveFile);
                }
            }
            NotificationCompat.Builder builder = notificationBuilders.get(info.id);
            // Canceled downloads keep their last notification state. A completed one is switched
            // on the shared executor to a tappable "done" notification that opens the installer.
            if (builder != null && !canceled) {
                AppContext.getExecutors().executor.execute(
                        new Runnable() {
                            @Override
                            public void run() {
                                // 升级安装...
                                String filePath = info.saveDir + File.separator + info.getFileName();
                                Intent intent = PackageUtils.createInstallIntent(AppContext.getContext(), filePath);
                                // 参数2为请求码，可根据业务需求设置
                                PendingIntent pi = PendingIntent.getActivity(AppContext.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                builder.setProgress(0, 0, false).setContentText("下载完成").setContentIntent(pi).setAutoCancel(true);
                                getNotificationManager().notify(info.id.hashCode(), builder.build());
                            }
                        }
                );
            }
            HashMap<String, String> map = new HashMap<>();
            if (info.speed > 0) {
                map.put("downloadSpeed", String.valueOf(info.speed));
            } else if (info.totalSize > 0 && cost > 0) {
                map.put("downloadSpeed", String.valueOf((info.totalSize * 1f / 1024) / (cost * 1f / 1000)));
            }
            reportExposure("downloadFinish");
        }

        // Compares the key derived from the pair's URL with info.id. Pairs with a null URL or null
        // listener never match.
        final boolean matchesPair(DownloadInfo info, Pair<String, DownloadListener> pair) {
            if (info != null && pair != null) {
                if (pair.first != null && pair.second != null) {
                    return UrlUtils.toKey(pair.first).equals(info.id);
                }
            }
            return false;
        }
    };

    Vector<Pair<String, DownloadListener>> getUrlListeners() {
        return urlListeners;
    }

    // 按包名、下载地址或下载地址的 key 匹配下载信息
    public static boolean matches(DownloadInfo info, IDownloadInfoFilter filter) {
        // Checks run in order: package name, exact URL, then whether the URL key contains info.id.
        if (info == null || filter == null) {
            return false;
        }
        final String filterPackageName = filter.getPackageName();
        final String filterDownloadKey = UrlUtils.toKey(filter.getDownloadUrl());
        // TextUtils.equals treats two nulls as equal, so a filter and an info that both lack a
        // package name match at this step.
        if (TextUtils.equals(filterPackageName, info.packageName)) {
            return true;
        }
        if (TextUtils.equals(info.url, filter.getDownloadUrl())) {
            return true;
        }
        // Containment rather than equality is tested, and an empty key skips this check entirely.
        if (!TextUtils.isEmpty(filterDownloadKey)) {
            if (info.id != null && filterDownloadKey.contains(info.id)) {
                return true;
            }
        }
        return false;
    }

}
