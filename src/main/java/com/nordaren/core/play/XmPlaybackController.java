/*
 * Plays back recorded remote files for a camera through native calls, along with MP4 recording,
 * capture and device-password handling. A start runs permission, login and device checks, takes
 * the one-permit mPlaySem, assigns a new playback id, attaches the display view and hands the
 * lock-and-start work to PlaybackStartTask or PlaybackExStartTask. Those tasks release the permit
 * when they finish. mIsPlaying, mIsPlayProcessing, mCameraId and mCurPlayId are shared with the
 * tasks and tell whether a playback is active and which one it is. Continue and stop act only on
 * the current id and take the same permit, so they wait for a start in progress. Native security
 * events may reset device passwords before they reach the registered listener.
 */
package com.nordaren.core.play;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.xm.logger_lib.LogAction;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmSecurityEvent;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.sys.XmSysManager;
import com.nordaren.core.sysInterface.IXmPlaybackCameraCtrl;
import com.nordaren.core.sysInterface.OnSecurityListener;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmRecordEventListener;
import com.nordaren.core.view.decoderView.IXmGlView;
import com.nordaren.core.view.decoderView.XmMediaDecoder;

import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import logging.Logger2;
import app.util.DefaultPasswordUtil;
import report.KeyValue;
import report.LogReporter;
import task.TaskExecutor;

public class XmPlaybackController extends XmBaseRecordController implements IXmPlaybackCameraCtrl {
    /**
     * Set true by a start task once native playback has started; cleared by a successful stop and
     * by failed starts.
     */
    boolean mIsPlaying = false;
    /**
     * True from id assignment until the start task or its timeout callback ends; a new start is
     * refused while it is set.
     */
    boolean mIsPlayProcessing = false;
    /**
     * One permit shared by start, continue and stop; the holder owns the native playback state
     * until release, which for start and continue happens in the worker task.
     */
    Semaphore mPlaySem = new Semaphore(1);
    /**
     * Camera of the current playback; written by the start task only after the native start
     * succeeds, and reset to 0 by a successful stop.
     */
    int mCameraId;
    /**
     * -1 until the first start; continue and stop act only when given this id.
     */
    int mCurPlayId = -1;
    /**
     * Static, so ids keep counting across controller instances; the first start gets 0.
     */
    private static int GPlayIndex = -1;
    private OnXmRecordEventListener mRecordLis;
    /**
     * Pending continue task; the task sets it back to null at the end of its run.
     */
    private TaskExecutor.TaskFuture mContinueStartTask = null;

    @Override
    public boolean isPlayProcessing() {
        return mIsPlayProcessing;
    }

    @Override
    public boolean isPlaying() {
        return mIsPlaying;
    }

    @Override
    public boolean setRecordListener(OnXmRecordEventListener premLis) {
        return native_setRecordListener(premLis);
    }

    @Override
    public boolean startRecord(String pathName, boolean isOverlap) {
        return native_startMP4Record(pathName, isOverlap);
    }

    @Override
    public long stopRecord() {
        return native_stopMP4Record();
    }

    /**
     * Returns true once the start task has been submitted, and the real outcome arrives through
     * the listener; every false return has already reported an error. The permission, login and
     * device checks call listener without a null test, so it must not be null.
     */
    @Override
    public boolean xmStartPlayback(IXmGlView view, int cameraId, XmRemoteFile file, int pos,
            OnXmListener<Integer> listener) {
        mLogger.log("==@xmStartPlayback　in=== " + Logger2.getCallerInfo());

        // Refuses while an earlier start task is still pending, before any state is touched.
        if (null != mStartTask && !mStartTask.isDone()) {
            mLogger.log("==@xmStartPlayback　ERR_NO_TASK_ALREADY_RUNNING===");
            if (null != listener)
                listener.onErr(
                        new XmErrInfo(109L, 500001, "task already running"));
            return false;
        }

        if (!mSys.xmCheckPermisson(XmPermissonAction.Ctrl_Playback, cameraId)) {
            mLogger.log("==@xmStartPlayback　ERR_NO_PERMISSION_DENIED===");
            listener.onErr(
                    new XmErrInfo(109L, 40002L, ""));
            return false;
        }

        
        if (mSys.xmGetCurAccount() == null){
            mLogger.log("==@xmStart　have not login===");
            listener.onErr(new XmErrInfo(109L, 5000010L,
                    "you must login first!!"));
            return false;
        }
        
        // Local accounts skip the device lookup; other accounts must find the camera among their
        // devices.
        if (!mSys.xmGetCurAccount().isLocal()) {
            if (mSys.xmFindDevice(cameraId) == null) {
                mLogger.log("==@xmStartPlayback　ERR_NO_DEVICE_NOT_EXIST===");
                listener.onErr(new XmErrInfo(109L, 50001L, ""));
                return false;
            }
        }

        boolean ret = false;
        try {
            // Waits up to 3 seconds for a start, continue or stop that still holds the permit.
            ret = mPlaySem.tryAcquire(3000, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!ret) {
            mLogger.log("==@xmStartPlayback　ERR_NO_ILLEGAL_STATE===");
            if (null != listener)
                listener.onErr(new XmErrInfo(109L, 500000L,
                        "camera already playbacking"));
            return false;
        }

        // Having the permit does not mean idle: after a successful start the permit is back but
        // mIsPlaying is true, so the permit just taken is handed back here.
        if (mIsPlaying || mIsPlayProcessing) {
            mLogger.log("==@xmStartPlayback　camera already playbacking");
            if (null != listener)
                listener.onErr(
                        new XmErrInfo(109L, 500001, "camera already playbacking"));
            mPlaySem.release();
            return false;
        }

        // next playback id, wrapping around before overflow
        GPlayIndex++;
        mCurPlayId = GPlayIndex;
        // Example: with GPlayIndex at Integer.MAX_VALUE - 1 the id becomes Integer.MAX_VALUE and
        // the counter resets to 0, so the next start gets id 1.
        if (GPlayIndex == Integer.MAX_VALUE)
            GPlayIndex = 0;
        // From here the permit stays held, and the submitted task releases it on each of its
        // paths.
        mIsPlayProcessing = true;
        mLogger.logWithThreeArgs("@xmStartPlayback===cameraId:{} filename:{} mCurPlayId:{}", cameraId,
                file.getFileName(), mCurPlayId);

        // The shared AsyncTask pool is only read here, for the diagnostic log line.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;

        mLogger.log("@xmStartPlayback===   pool.execute --- pool isShutdown:" + pool.isShutdown()
                + " pool poolsize:" + pool.getCorePoolSize() + " pool activeCount:"
                + pool.getActiveCount() + " pool maxPoolsize:" + pool.getMaximumPoolSize()
                + " pool largestPoolsize:" + pool.getLargestPoolSize() + " cpu count:"
                + Runtime.getRuntime().availableProcessors());
        // Attached before the task runs, because the task's failure paths detach it again.
        attachDisplayView(view, XmMediaDecoder.DecoderType.VedioAndAudioDecoder, cameraId);
        // Stored in mStartTask so the pending-task check above sees it until the task clears it.
        mStartTask = TaskExecutor.submit(new PlaybackStartTask(this, cameraId, file, pos, listener),
                new TaskExecutor.TimeoutCallback() {
            // Runs when the task exceeds the limit of 15 given below, which the log message calls
            // seconds; it clears the processing flag and reports an error.
            public void onTimeout(TaskExecutor.TaskFuture f) {
                mIsPlayProcessing = false;
                if (listener != null) {
                    listener.onErr(new XmErrInfo(107L,
                            15000L, ""));
                    mLogger.log("######your pool put in too many task,playback task timeout,limit:15 second!!");
                }
            }
        }, 15);
        return true;
    }

    /**
     * Same checks, id assignment and state changes as xmStartPlayback; the only difference is that
     * PlaybackExStartTask does the lock and start.
     */
    public boolean xmStartPlaybackEx(IXmGlView view, int cameraId, XmRemoteFile file, int pos,
            OnXmListener<Integer> listener) {
        mLogger.log("==@xmStartPlayback　in=== " + Logger2.getCallerInfo());

        if (null != mStartTask && !mStartTask.isDone()) {
            mLogger.log("==@xmStartPlayback　ERR_NO_TASK_ALREADY_RUNNING===");
            if (null != listener)
                listener.onErr(
                        new XmErrInfo(109L, 500001, "task already running"));
            return false;
        }

        if (!mSys.xmCheckPermisson(XmPermissonAction.Ctrl_Playback, cameraId)) {
            mLogger.log("==@xmStartPlayback　ERR_NO_PERMISSION_DENIED===");
            listener.onErr(
                    new XmErrInfo(109L, 40002L, ""));
            return false;
        }

        if (mSys.xmGetCurAccount() == null) {
            mLogger.log("==@xmStart　have not login===");
            listener.onErr(new XmErrInfo(109L, 5000010L,
                    "you must login first!!"));
            return false;
        }

        if (!mSys.xmGetCurAccount().isLocal()) {
            if (mSys.xmFindDevice(cameraId) == null) {
                mLogger.log("==@xmStartPlayback　ERR_NO_DEVICE_NOT_EXIST===");
                listener.onErr(new XmErrInfo(109L, 50001L, ""));
                return false;
            }
        }

        boolean ret = false;
        try {
            ret = mPlaySem.tryAcquire(3000, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!ret) {
            mLogger.log("==@xmStartPlayback　ERR_NO_ILLEGAL_STATE===");
            if (null != listener)
                listener.onErr(new XmErrInfo(109L, 500000L,
                        "camera already playbacking"));
            return false;
        }

        if (mIsPlaying || mIsPlayProcessing) {
            mLogger.log("==@xmStartPlayback　camera already playbacking");
            if (null != listener)
                listener.onErr(
                        new XmErrInfo(109L, 500001, "camera already playbacking"));
            mPlaySem.release();
            return false;
        }

        // next playback id, wrapping around before overflow
        GPlayIndex++;
        mCurPlayId = GPlayIndex;
        if (GPlayIndex == Integer.MAX_VALUE)
            GPlayIndex = 0;
        mIsPlayProcessing = true;
        mLogger.logWithThreeArgs("@xmStartPlayback===cameraId:{} filename:{} mCurPlayId:{}", cameraId,
                file.getFileName(), mCurPlayId);

        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;

        mLogger.log("@xmStartPlayback===   pool.execute --- pool isShutdown:" + pool.isShutdown()
                + " pool poolsize:" + pool.getCorePoolSize() + " pool activeCount:"
                + pool.getActiveCount() + " pool maxPoolsize:" + pool.getMaximumPoolSize()
                + " pool largestPoolsize:" + pool.getLargestPoolSize() + " cpu count:"
                + Runtime.getRuntime().availableProcessors());
        attachDisplayView(view, XmMediaDecoder.DecoderType.VedioAndAudioDecoder, cameraId);
        // PlaybackExStartTask locks the camera through PlaybackExLockThread.
        mStartTask = TaskExecutor.submit(new PlaybackExStartTask(this, cameraId, file, pos, listener),
                new TaskExecutor.TimeoutCallback() {
            public void onTimeout(TaskExecutor.TaskFuture f) {
                mIsPlayProcessing = false;
                if (listener != null) {
                    listener.onErr(new XmErrInfo(107L,
                            15000L, ""));
                    mLogger.log("######your pool put in too many task,playback task timeout,limit:15 second!!");
                }
            }
        }, 15);
        return true;
    }


    /**
     * Switches the current session to another file or offset without unlocking the camera or
     * detaching the view: the task stops only the stream and then resumes it with the new file and
     * position. Returns true once the task is submitted, and the result comes through the
     * listener.
     */
    @Override
    public boolean xmContinewPlayback(int playId, XmRemoteFile file, int pos,
            OnXmListener<Integer> listener) {
        if (null != mContinueStartTask && !mContinueStartTask.isDone()) {
            mLogger.log("==@xmContinewPlayback　ERR_NO_TASK_ALREADY_RUNNING===");
            if (null != listener)
                listener.onErr(
                        new XmErrInfo(109L, 500001, "task already running"));
            return false;
        }
        // Only the current session can be continued; an id from a stopped or replaced session is
        // rejected.
        if (playId != mCurPlayId) {
            mLogger.log("==@xmContinewPlayback　playid!=mCurPlayId===");
            listener.onErr(new XmErrInfo(109L, 40004L, ""));
            return false;
        }

        // The camera is taken from mCameraId, the one the current playback started on, not from a
        // parameter.
        if (!mSys.xmCheckPermisson(XmPermissonAction.Ctrl_Playback, mCameraId)) {
            mLogger.log("==@xmContinewPlayback　ERR_NO_PERMISSION_DENIED===");
            listener.onErr(
                    new XmErrInfo(109L, 40002L, ""));
            return false;
        }

        if (mSys.xmGetCurAccount() == null){
            mLogger.log("==@xmContinewPlayback　have not login===");
            listener.onErr(new XmErrInfo(109L, 5000010L,
                    "you must login first!!"));
            return false;
        }
        
        if (!mSys.xmGetCurAccount().isLocal()) {
            if (mSys.xmFindDevice(mCameraId) == null) {
                mLogger.log("==@xmContinewPlayback　ERR_NO_DEVICE_NOT_EXIST===");
                listener.onErr(new XmErrInfo(109L, 50001L, ""));
                return false;
            }
        }

        boolean bres = false;
        try {
            // Taking the permit makes this wait for a start or stop in progress; the task returns
            // it on each of its paths.
            bres = mPlaySem.tryAcquire(3000, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!bres) {
            mLogger.log("==@xmContinewPlayback　ERR_NO_ILLEGAL_STATE===");
            if (null != listener)
                listener.onErr(new XmErrInfo(109L, 500000L,
                        "camera already playbacking"));
            return false;
        }

        mContinueStartTask = TaskExecutor.submit(new Runnable() {

            @Override
            public void run() {
                mLogger.log("@xmContinewPlayback　task exec===");
                // Stops the stream only, so the camera lock taken at start still holds for the
                // continued playback.
                boolean bres = native_justStopPlayback();
                if (bres) {
                    bres = native_continuePlayback(file, pos);
                    if (bres) {
                        mPlaySem.release();
                        listener.onSuc(mCurPlayId);
                        mLogger.log("@xmContinewPlayback start over suc== ");
                    } else {
                        XmErrInfo err = XmSysManager.getInstance().xmGetErrInfo();
                        mLogger.log("@xmContinewPlayback native_xmStart fai== " + err.toString());
                        mPlaySem.release();
                        listener.onErr(err);
                        mLogger.log("@xmContinewPlayback start over fai== " + err.toString());
                    }
                } else {
                    mPlaySem.release();
                    listener.onErr(XmSysManager.getInstance().xmGetErrInfo());
                    mLogger.log("@xmContinewPlayback lock camera error== ");
                }
                // Lets the next continue pass the pending-task check.
                mContinueStartTask = null;
            }
        }, new TaskExecutor.TimeoutCallback() {
            // Only reports the error; the playback flags are left as they were.
            public void onTimeout(TaskExecutor.TaskFuture f) {
                if (listener != null) {
                    listener.onErr(new XmErrInfo(107L,
                            15000L, ""));
                    mLogger.log("######your pool put in too many task,xmContinewPlayback task timeout,limit:15 second!!");
                }
            }
        }, 15);
        return true;
    }

    TaskExecutor.TaskFuture mStartTask = null;

    /**
     * Acts only on the current playback id. If the permit cannot be had within 10 seconds it
     * returns true without stopping anything. On success the camera is unlocked, native passwords
     * are cleared and the state is reset. If the native stop or the unlock fails, the view is
     * re-enabled and false is returned with mIsPlaying unchanged.
     */
    @Override
    public boolean xmStop(int playId) {
        LogReporter.report(LogAction.Playback, new KeyValue("playstop", ""));
        mLogger.logWithTwoArgs("＠xmStop　playback playid:{} mCurPlayId:{}", playId, mCurPlayId);
        if (mCurPlayId != playId) {
            return false;
        }
        boolean bres = false;
        boolean has = false;
        try {
            has = mPlaySem.tryAcquire(10000, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mLogger.logWithArg("＠xmStop　playback tryAcquire ret:{}", has);
        if (!has) {
            return true;
        }
        // The GL view is off during the native stop and is turned back on only if the stop or the
        // unlock fails.
        setGlViewEnable(false);
        bres = native_xmStopPlayback();
        mLogger.logWithArg("＠xmStop　native_xmStopPlayback bres:{}", bres);
        if (bres) {
            LogReporter.report(LogAction.Playback, new KeyValue("log", "#native_xmStop suc"));
            // Unlocking and clearing passwords happen only after the stream has stopped; the
            // unlock result becomes the return value.
            bres = native_xmUnlockCamera();
            native_xmSetSecurity("", "", false);
        }

        mLogger.logWithArg("＠xmStop　native_xmUnlockCamera bres:{}", bres);
        if (bres) {
            mDefaultSetedPsw = "";
            LogReporter.report(LogAction.Playback, new KeyValue("log", "#native_xmUnlockCamera suc"));
            LogReporter.report(LogAction.Playback, new KeyValue("stopsuc", ""));
            detachDisplayView();
            mLogger.logWithArg("---XmPlaybackController native_xmStopPlayback---{}", mCameraId);
            mIsPlaying = false;
            mCameraId = 0;
        }else{
            setGlViewEnable(true);
        }
        // Released on both outcomes so a later start or stop can proceed.
        mPlaySem.release();
        return bres;
    }

    @Override
    public boolean xmCapture(String filepath, boolean isScale, boolean isScale360to180) {
        mLogger.logWithArg("---XmPlaybackController xmCapture---pathname:{}", filepath);
        return native_capture(filepath, isScale, isScale360to180);
    }

    private OnSecurityListener mSecurityLis = null;

    /**
     * Replaces any earlier listener and installs a new native callback on each call. Event type 1
     * rebuilds the default password for the reported security version and is not passed on. Type 4
     * clears the cached custom password. Type 2 with version 0 rebuilds the passwords from
     * mDefaultSetedPsw, or from the account user name when that is empty. Type 4, type 2 and all
     * other types are then forwarded to the registered listener.
     */
    @Override
    public boolean xmAddSecurityListener(OnSecurityListener securityLis) {
        mSecurityLis = securityLis;
        native_setSecurityListener(new OnSecurityListener() {
            @Override
            public void onSecurityNotify(XmSecurityEvent xmSecurityEvent) {
                if (xmSecurityEvent.getmEventType() == 1) {
                    int version = xmSecurityEvent.getmSecurityVersion();
                    String newPsw = DefaultPasswordUtil.buildDefaultPswByType(version,
                            mSys.xmGetCurAccount().getmUsername(), mSys.xmFindDevice(mCameraId));
                    String oldPsw = DefaultPasswordUtil.buildDefaultPswByCameraId(
                            mSys.xmGetCurAccount().getmUsername(), mSys.xmFindDevice(mCameraId));
                    setSecurity(newPsw, oldPsw, true);
                    return;
                } else if (xmSecurityEvent.getmEventType() == 4) {
                    SecurityPswCache.setCustomPsw(mCameraId, "");
                }else if( xmSecurityEvent.getmEventType() == 2 ){
                    if(xmSecurityEvent.getmSecurityVersion()==0){
                        String userName;
                        // An empty mDefaultSetedPsw falls back to the logged-in account's user
                        // name as input for both passwords.
                        if(TextUtils.isEmpty(mDefaultSetedPsw)){
                            userName =mSys.xmGetCurAccount().getmUsername();
                        }else{
                            userName = mDefaultSetedPsw;
                        }
                        String newPsw = DefaultPasswordUtil.buildDefaultPswByType(xmSecurityEvent.getmSecurityVersion(),
                                userName, mSys.xmFindDevice(mCameraId));
                        String oldPsw = DefaultPasswordUtil.buildDefaultPswByCameraId(
                                userName, mSys.xmFindDevice(mCameraId));
                        setSecurity(newPsw, oldPsw, true);
                    }
                }

                if (null != mSecurityLis) {
                    mSecurityLis.onSecurityNotify(xmSecurityEvent);
                }
            }
        });
        return true;
    }

    /**
     * Clears the listener only if it is the registered instance; the native callback stays
     * installed and still handles type 1, 2 and 4 events. Always returns true.
     */
    @Override
    public boolean xmRemoveSecurityListener(OnSecurityListener securityLis) {
        if (securityLis == mSecurityLis) {
            mSecurityLis = null;
        }
        return true;
    }

    @Override
    public void xmSetPlaybackCachePosListener(XmSysDataDef.XmPlaybackPosCallback listener) {
        native_xmSetPlaybackPosCallback(listener);
    }

    /**
     * The first argument is the one cached, as the camera's custom password when isDefaultPsw is
     * false and through SecurityPswCache.put otherwise. All three arguments then go to native code
     * unchanged.
     */
    @Override
    public boolean setSecurity(String oldPsw, String newPsw, boolean isDefaultPsw) {
        Logger2.debug("SetSecurity", "=pbctrl===setSecurity ***, newpsw:***, "+isDefaultPsw);
        
        if ( !isDefaultPsw ) {
            SecurityPswCache.setCustomPsw(mCameraId, oldPsw);
        }else{
            SecurityPswCache.put(mCameraId, oldPsw);
        }
        mLogger.logWithTwoArgs("@setSecurity playback securitypsw:{} isdefault:{}", "***", isDefaultPsw);
        return native_xmSetSecurity(oldPsw, newPsw, isDefaultPsw);
    }

    /**
     * Clears both kinds of native password, the default one first; SecurityPswCache is not touched
     * here.
     */
    @Override
    public void clearSecurityPsw() {
        native_xmSetSecurity("", "", true);
        native_xmSetSecurity("", "", false);
    }

    private native boolean native_setRecordListener(OnXmRecordEventListener listener);

    private native boolean native_startMP4Record(String pathName, boolean isOverlap);// 开始录制

    private native long native_stopMP4Record();// 停止MP4录制

    public native void native_xmSetPlaybackPosCallback(XmSysDataDef.XmPlaybackPosCallback cb);

    private native boolean native_capture(String filepath, boolean isScale,
            boolean isScale360to180);// 抓拍

    /**
     * Public so the start tasks can call it; after a false result they read the details from
     * XmSysManager's xmGetErrInfo.
     */
    public native boolean native_xmStartPlayback(XmRemoteFile file, int pos, int nettype);

    /**
     * Public because the lock threads call it from their own thread.
     */
    public native boolean native_xmLockCamera(int cameraId);

    private native boolean native_continuePlayback(XmRemoteFile file, int pos);

    private native boolean native_xmSetSecurity(String psw, String newPsw, boolean isDefaultPsw);

    public native boolean native_xmStopPlayback();

    public native boolean native_xmUnlockCamera();

    private native void native_setSecurityListener(OnSecurityListener l);

    private native boolean native_justStopPlayback();

    private native long native_stopRecord();

    private native boolean native_startRecord(String pathName);

    /**
     * The only constructor is private, so no code outside this class can create an instance with
     * new.
     */
    private XmPlaybackController() {

    }
}
