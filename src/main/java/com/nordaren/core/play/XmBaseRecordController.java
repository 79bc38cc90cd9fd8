/*
 * Adds MP4 recording on top of capture. xmRecord checks free space, derives the final file name,
 * records into a temporary "aa"-prefixed file in the same directory and sets the recording flag
 * only if the subclass starts successfully. xmStopRecord stops recording on a background task. A
 * stopRecord result of at least 40 has the temporary file copied to the final name and reported
 * through onSuc; a smaller result deletes it and reports an error. mIsRecording and mStopTask are
 * shared between the caller and that task. The record event listener is stored here and handed to
 * the subclass.
 */
package com.nordaren.core.play;

import com.nordaren.core.global.SdkConfigHolder;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.INordaRenRecordCtrl;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmRecordEventListener;
import com.nordaren.utils.FileUtils2;
import com.nordaren.utils.TraceLog;

import java.io.File;

import logging.Logger2;
import task.TaskExecutor;

public abstract class XmBaseRecordController extends XmBaseCaptureController implements INordaRenRecordCtrl {
    private String mRecordFilename;
    private OnXmRecordEventListener mRecordLis;
    private String mLastRecordPath;
    /**
     * Volatile because the stop task clears it on another thread while isRecording may be read
     * from any thread.
     */
    private volatile boolean mIsRecording = false;
    /**
     * Pending stop task. While it is unfinished, further stop requests fail with 500001; the task
     * clears it at the end.
     */
    private TaskExecutor.TaskFuture mStopTask = null;

    public abstract boolean setRecordListener(final OnXmRecordEventListener onXmRecordEventListener);

    @Override
    public boolean isRecording() {
        return this.mIsRecording;
    }

    @Override
    public boolean xmRecord(final String mRecordFilename, final String s, final boolean b) {
        // On failure, error 600010 is cached and false returned before any file names or flags
        // change.
        if (!FileUtils2.hasEnoughSpace(mRecordFilename, 30) || !FileUtils2.createParentDirs(mRecordFilename, false)) {
            this.mApi.native_cacheErrData(0, 600010, "have no enough memory in your phone or error path!!");
            return false;
        }
        String s2;
        if (!s.endsWith(".mp4"))
            s2 = s + ".mp4";
        else
            s2 = s;
        // Example: directory "/sdcard/rec" with name "clip" gives the final name
        // "/sdcard/rec/clip.mp4".
        this.mRecordFilename = mRecordFilename + File.separator + s2;
        this.mLastRecordPath = SdkConfigHolder.appContext.getCacheDir() + File.separator + "cacherecord.mp4";
        // Temporary recording file in the same directory, e.g. "/sdcard/rec/aaclip.mp4". It is the
        // file the subclass writes.
        this.mLastRecordPath = mRecordFilename + File.separator + "aa" + s2;
        final boolean startRecord = this.startRecord(this.mLastRecordPath, b);
        // The flag is set only when startRecord succeeds. After a failed start, xmStopRecord takes
        // the illegal-state path.
        if (startRecord)
            this.mIsRecording = true;
        return startRecord;
    }

    @Override
    public void xmStopRecord(final OnXmListener<String> onXmListener) {
        final TaskExecutor.TaskFuture stopTask = this.mStopTask;
        if (stopTask != null && !stopTask.isDone()) {
            if (onXmListener != null)
                onXmListener.onErr(new XmErrInfo(0x70L, 500001, "task already running"));
            return;
        } else if (!this.mIsRecording) {
            // On this path the listener may be null; inside the task it is dereferenced without a null check.
            if (onXmListener != null)
                onXmListener.onErr(new XmErrInfo(0L, 500000, "illegal state!!"));
            // Error 500000 is also cached natively, whether or not a listener was given.
            this.mApi.native_cacheErrData(0, 500000, "illegal state!!");
            return;
        } else {
            // Both paths are captured before submission, so an xmRecord call during the stop does
            // not change which files this task uses.
            final String lastRecordPath = this.mLastRecordPath;
            final String recordFilename = this.mRecordFilename;
            this.mStopTask = TaskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    TraceLog.trace("xmStopRecord thread");
                    final long stopRecord = XmBaseRecordController.this.stopRecord();
                    Logger2.d("RecordStop", "------------stopRecord " + stopRecord);
                    XmBaseRecordController.this.mLogger.logFormat("@xmStopRecord  res:{}", stopRecord);
                    final int n = 600012;
                    final File file = new File(lastRecordPath);
                    // Cleared before any outcome is reported, so the listener already sees
                    // isRecording false.
                    XmBaseRecordController.this.mIsRecording = false;
                    if (stopRecord > 0L) {
                        // Results 1 to 39 count as too short: the temporary file is deleted and
                        // error 600012 reported. For example, 25 fails while 40 goes on to the
                        // copy. Results of 0 or below take the same error path further down.
                        if (stopRecord < 40L) {
                            file.delete();
                            onXmListener.onErr(new XmErrInfo(0L, n, ""));
                        } else {
                            // The temporary file is copied to the requested name and then deleted,
                            // only if the copy succeeded.
                            final boolean copyFile = FileUtils2.copyFile(lastRecordPath, recordFilename);
                            if (copyFile)
                                file.delete();
                            // A failed copy keeps the temporary file and reports error 600010.
                            if (!copyFile)
                                onXmListener.onErr(new XmErrInfo(0L, 600010, "have no enough memory in your phone or error path!!"));
                            else {
                                onXmListener.onSuc(recordFilename);
                            }
                        }
                    } else {
                        file.delete();
                        onXmListener.onErr(new XmErrInfo(0L, n, ""));
                    }
                    // Cleared only after the listener has run, so a stop requested from inside the
                    // callback is still rejected as running.
                    XmBaseRecordController.this.mStopTask = null;
                }
            });
            return;
        }
    }

    @Override
    public boolean reigsterOnXmRecordEventListener(final OnXmRecordEventListener mRecordLis) {
        this.mRecordLis = mRecordLis;
        return this.setRecordListener(mRecordLis);
    }

    @Override
    public boolean unregisterOnXmRecordEventListener(final OnXmRecordEventListener onXmRecordEventListener) {
        // Only the currently stored instance is removed. Any other listener returns false and
        // leaves the registration unchanged.
        if (this.mRecordLis == onXmRecordEventListener) {
            this.mRecordLis = null;
            return this.setRecordListener(null);
        }
        return false;
    }

    public abstract boolean startRecord(final String p0, final boolean p1);

    public abstract long stopRecord();
}
