/*
 * Runs one download through to installation. start either sends an already complete file to
 * checkInstallState or launches a DownloadRunner, pause flags that runner, and resume just calls
 * start again. The runner reports back through notifyStart, notifyProgress and notifyFinish, which
 * set the numeric state on info and forward to the listener. After a finish, checkInstallState
 * opens an installed app, installs a readable archive, or falls back to downloading again.
 */
package cj.mobile.download;

import android.content.pm.PackageInfo;
import android.text.TextUtils;

import java.io.File;

/**
 * @description: 任务的开始 暂停 恢复
 */
public final class DownloadInstallTask extends DownloadTask {

    public DownloadRunner runner;


    /**
     * Reads an integer from semicolon-joined key:value pairs and returns the first match, so
     * "speed:120;cost:3000" with field "cost" gives 3000. Pairs without exactly one colon are
     * skipped. Empty input, no match, or a value Integer.parseInt rejects all give 0.
     */
    public static long parseField(String saveFile, String field) {
        if (TextUtils.isEmpty(saveFile)) {
            return 0;
        }
        String[] arr = saveFile.split(";");
        if (arr == null || arr.length == 0) {
            return 0;
        }
        try {
            for (int i = 0; i < arr.length; i++) {
                String[] arr2 = arr[i].split(":");
                if (arr2.length == 2) {
                    if (field.equals(arr2[0])) {
                        return Integer.parseInt(arr2[1]);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    private void checkInstallState() {
        if (info != null && "3".equals(info.installFlag)) {
            return;
        }
        // The installed-package lookup comes first, so an app already on the device is opened
        // rather than installed again. Only when it is absent does the archive at filePath choose
        // between installing (state 6) and downloading anew (state 0).
        if (PackageUtils.getInstalledPackage(AppContext.getContext(), info.packageName) != null) {
            // 已安装
            info.setState(7);
            openApp();
        } else {
            PackageInfo apkPackageInfo = PackageUtils.getArchivePackageInfo(AppContext.getContext(), filePath);
            if (apkPackageInfo != null) {
                // 未安装
                info.setState(6);
                // 安装应用
                installApk();
                // 删除本地文件
                PackageUtils.removeApk(AppContext.getContext(), filePath);
                AppContext.getExecutors().executor.execute(
                        new DownloadTask.InstallRunnable(this));
            } else {
                // 去下载
                info.setState(0);
                startDownload();
            }
        }
    }

    /**
     * 开始
     */
    @Override
    public final void start() {
        super.start();
        // 估计已下载完成了
        if (isFileReady()) {
            if (TextUtils.isEmpty(filePath)) {
                filePath = FileUtils2.getDownloadDir() + '/' + info.getFileName();
            }
            checkInstallState();
            return;
        }
        // State 1 (started) or 2 (downloading) means already running, so repeated start or resume
        // calls don't launch a second runner.
        if (info.getState() != 1 && info.getState() != 2) {
            final String dir = FileUtils2.getDownloadDir();
            info.saveDir = dir;
            info.setState(1);
            if (TextUtils.isEmpty(filePath))
                filePath = FileUtils2.getDownloadDir() + '/' + info.getFileName();
            runner = new DownloadRunner(this.info, new RunnerCallback(this, dir));
            runner.start();
        }
    }

    @Override
    public final void pause() {
        // Does nothing when the task is already paused (state 3) or when start never created a
        // runner. The listener is told with byUser false.
        if (info.getState() == 3 || runner == null) {
            return;
        }
        runner.paused = true;
        runner.running = false;
        info.setState(3);
        if (listener != null) {
            listener.onDownloadPause(info, false);
        }
    }

    @Override
    public final void resume() {
        start();
    }

    @Override
    public final DownloadTask prepare() {
        super.prepare();
        return this;
    }

    void notifyStart() {
        if (listener != null) {
            info.setState(1);
            listener.onDownloadStart(info);
        }
    }

    void notifyProgress(long current, long total) {
        if (listener != null) {
            info.setState(2);
            if (current > 0 && total > 0) {
                this.info.totalSize = total;
                // The percent uses long arithmetic, so current 512 of total 2048 gives 25. The
                // positivity check avoids dividing by zero, although state 2 is set even when
                // nothing is reported.
                this.info.progress = 100 * current / total;
                listener.onDownloadProgress(info, current, total);
            }
        }
    }

    void notifyFinish(String saveFile, String filePath) {
        if (listener != null) {
            // Here filePath is the directory the runner saved into, and saveFile is the key:value
            // string that parseField reads. The install check runs even when no package name could
            // be read, but only if a listener is set.
            String apkPath = filePath + File.separator + info.getFileName();
            PackageInfo apkPackageInfo = PackageUtils.getArchivePackageInfo(AppContext.getContext(), apkPath);
            String pkgName = apkPackageInfo != null ? apkPackageInfo.packageName : null;
            if (!TextUtils.isEmpty(pkgName)) {
                info.setState(5);
                info.packageName = pkgName;
                info.versionCode = PackageUtils.getVersionCode(AppContext.getContext(), apkPath);
                this.info.saveDir = apkPath;
                info.speed = parseField(saveFile, "speed");
                // 先拿到网速回调出去
                listener.onDownloadFinish(info, false, parseField(saveFile, "cost"), apkPath);
            }
            checkInstallState();
        }
    }

}
