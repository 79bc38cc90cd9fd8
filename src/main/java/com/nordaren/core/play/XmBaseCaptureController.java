/*
 * Takes a snapshot in the background and saves it as a JPEG file. The public xmCapture refuses to
 * start while an earlier capture task is unfinished. It then checks free space and directories,
 * builds a ".jpg" pathname and submits a task that calls the subclass's abstract
 * xmCapture(pathname, b, b2). The task deletes any result under 2048 bytes and reports the system
 * error info; otherwise it passes the pathname to onSuc. mCaptureTask is shared between the caller
 * thread and the task, and the task clears it at the end.
 */
package com.nordaren.core.play;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sys.XmSysManager;
import com.nordaren.core.sysInterface.INordaRenCaptureCtrl;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.FileUtils2;
import com.nordaren.utils.TraceLog;

import java.io.File;

import task.TaskExecutor;

public abstract class XmBaseCaptureController extends XmBasePlayController implements INordaRenCaptureCtrl {
    /**
     * Future of the capture in progress. While it is non-null and not done, new requests are
     * rejected with code 500001.
     */
    TaskExecutor.TaskFuture mCaptureTask;

    @Override
    public boolean xmCapture(final String path, final String filename, final boolean b, final OnXmListener<String> listener, final boolean b2) {
        // Read once into a local so the null check and isDone test the same object even if the
        // task clears the field meanwhile.
        final TaskExecutor.TaskFuture captureTask = this.mCaptureTask;
        if (captureTask != null && !captureTask.isDone()) {
            listener.onErr(new XmErrInfo(0x99L, 500001, "task already running"));
            return false;
        }
        // Both checks must pass. Otherwise control drops to the error path below, which caches
        // error 600010 and returns false.
        if (FileUtils2.hasEnoughSpace(path, 1) && FileUtils2.createParentDirs(path, false)) {
            final String buildJpgFilePathname = this.buildJpgFilePathname(path, filename);
            if (buildJpgFilePathname == null) {
                this.mLogger.log("@xmCapture buildJpgFilePathname err\uff0c pathname null.");
                listener.onErr(new XmErrInfo(0L, 12L, ""));
            } else {
                // The future is stored before run can clear it. The listener is called inside run,
                // so a capture started from the callback still sees this task as running.
                this.mCaptureTask = TaskExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        TraceLog.trace("xmCapture thread");
                        if (xmCapture(buildJpgFilePathname, b, b2)) {
                            final File file = new File(buildJpgFilePathname);
                            // A file under 2048 bytes counts as a failed capture. The error comes
                            // from XmSysManager, not a fixed code.
                            if (file.length() < 2048L) {
                                mLogger.log("@xmCapture file.length err " + file.length());
                                file.delete();
                                listener.onErr(XmSysManager.getInstance().xmGetErrInfo());
                            } else {
                                listener.onSuc(buildJpgFilePathname);
                            }
                        } else {
                            mLogger.log("@xmCapture capture err " + XmSysManager.getInstance().xmGetErrInfo().errCode);
                            listener.onErr(XmSysManager.getInstance().xmGetErrInfo());
                        }
                        mCaptureTask = null;
                    }
                });
            }
            // True means the request was handled here; the outcome reaches the listener later, on
            // the task thread.
            return true;
        }
        // The error is cached natively before mSys.xmGetErrInfo is read for the listener.
        this.mApi.native_cacheErrData(0, 600010, "have no enough memory in your phone or error path!!");
        listener.onErr(this.mSys.xmGetErrInfo());
        this.mLogger.log("@xmCapture XmErrInfo.ERR_NO_HAVE_NO_MEMERY");
        return false;
    }

    public abstract boolean xmCapture(final String pathname, final boolean b, final boolean b2);

    /**
     * Returns null if the directory neither exists nor can be created. For dir "/sdcard/pics" and
     * filename "a", the result is "/sdcard/pics/a.jpg". For "/sdcard/pics/" and "a.jpg", no second
     * separator or suffix is added, giving the same result.
     */
    public String buildJpgFilePathname(final String dir, final String filename) {
        final File file = new File(dir);
        if (!file.exists() && !file.mkdirs()) {
            return null;
        }
        final String jpgName = !filename.endsWith(".jpg") ? filename + ".jpg" : filename;
        final String fileSeparator = File.separator;
        return (!dir.endsWith(fileSeparator) ? dir + fileSeparator : dir) + jpgName;
    }
}
