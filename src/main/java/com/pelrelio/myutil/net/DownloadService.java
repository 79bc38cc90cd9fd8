/*
 * Runs a single file download on a background thread and reports it to the rest of the app through
 * broadcasts. Each start command carries a "flag" extra (start, pause, resume or stop) and a
 * "url". The first command builds the thread and the downloader, and later commands drive them.
 * The listener gets the downloader's callbacks and moves the shared integer state that
 * startDownload and the thread check before they launch. Progress, failure and success go out as
 * broadcasts with fixed action names.
 */
package com.pelrelio.myutil.net;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import download.DownloadListener;
import download.FileDownloader;

import app.storage.StoragePaths;

import java.io.File;

public class DownloadService extends Service {
    /**
     * Set in onCreate, so it points to the service created last.
     */
    public static DownloadService instance;
    /**
     * 0 means idle, 1 running (set by onStart and onResume), 2 set by onPause, and 3 means
     * progress reached 100.
     */
    private int state;
    private int progress = 0;

    public DownloadListener listener = new DownloadListener() {
        private int total;
        // One Intent is reused for every broadcast, so extras put earlier stay on it.
        private Intent intent = new Intent();

        @Override
        public void onProgress(int size) {
            // Progress is broadcast only in state 1, so nothing is sent while paused or after 100
            // percent.
            if (state == 1) {
                // Float division keeps the fraction before scaling; for example, size 512 of total
                // 2048 gives 0.25 * 100 = 25.
                progress = (int) (((float) size / (float) total) * 100);
                intent.setAction("my_download_progress");
                intent.putExtra("progress", progress);
                sendBroadcast(intent);
                // Moving to state 3 stops any further progress broadcasts.
                if (progress == 100)
                    state = 3;
            }
        }

        @Override
        public void onStart(int total) {
            // Kept as the denominator for every later onProgress call.
            this.total = total;
            state = 1;
        }

        @Override
        public void onCancel() {
            // Back to state 0, so a later start command can launch again.
            progress = 0;
            state = 0;
        }

        @Override
        public void onFail() {
            intent.setAction("my_download_fail");
            sendBroadcast(intent);
            // State 0 lets a new start command retry the download.
            state = 0;
        }

        @Override
        public void onPause() {
            state = 2;
        }

        @Override
        public void onResume() {
            state = 1;
        }

        @Override
        public void onSuccess(File file) {
            intent.setAction("my_download_success");
            intent.putExtra("progress", 100);
            intent.putExtra("file", file);
            sendBroadcast(intent);
        }

    };
    public String url;
    /**
     * Runs the blocking download call off the main thread.
     */
    public class DownloadThread extends Thread {
        @Override
        public void run() {
            // A paused thread (state 2) keeps its state; idle or finished states become running.
            if (state == 0 || state == 3)
                state = 1;
            downloader.download();
        }
    }

    public FileDownloader downloader;
    public DownloadThread downloadThread;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused; the service is driven only by start commands.
        return null;
    }

    @Override
    public void onCreate() {
        //创建服务时调用该方法
        instance = this;
        state = 0;
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        //销毁时调用该方法
        try {
            state = 0;
            // Waits for the download thread to end before the service is torn down.
            downloadThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        downloadThread = null;
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //Service每次被启动都会执行该方法
        if (intent == null)
            return super.onStartCommand(intent, flags, startId);
        String tag = intent.getExtras().getString("flag");
        url = intent.getExtras().getString("url");
        String app_name = intent.getExtras().getString("appname");
        // The thread and downloader are built once and reused. The downloader keeps the url of the
        // first command; later url extras only change the field.
        if (downloadThread == null)
        downloadThread = new DownloadThread();
        if (downloader == null) {
            downloader = new FileDownloader(this, url, StoragePaths.getApkDownloadDir(), "newVersion.apk");
        }
        // Set again on every command, so the downloader always reports to this service's listener.
        downloader.setListener(listener);
        if (tag.equals("start")) {
            startDownload();
        } else if (tag.equals("pause")) {
            downloader.pause();
        } else if (tag.equals("resume")) {
           downloader.resume();
        } else if (tag.equals("stop")) {
            downloader.cancel();
            // Stopping the service leads to onDestroy, which joins the thread.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public final void startDownload() {
        // Starts only from idle (0) or from 2; any other state ignores the request.
        if (state != 0&&state!=2) return;
        // A Thread can be started only once, so a finished one is replaced. After a failure, for
        // example, the state is 0 and the old thread is dead, so a fresh thread is made.
        if (downloadThread != null && !downloadThread.isAlive())
            downloadThread = new DownloadThread();
        downloadThread.start();
    }

}
