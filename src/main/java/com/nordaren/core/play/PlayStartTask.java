/*
 * Carries out one live-play start on a worker thread, reading and writing the owning controller's
 * play state directly. It looks up the device, locks the camera on a separate thread and waits for
 * it, then asks the native layer to start the stream for the given network type. On success it
 * applies the default and any cached custom security passwords, forces the HD stream and reports
 * the play id. On each failure it clears the playing flags, detaches the display, releases the
 * play semaphore, passes the network type to the error counter and reports the error. The
 * controller takes the semaphore and sets the processing flag before submitting this task, so
 * every exit path here releases that permit exactly once.
 */
package com.nordaren.core.play;

import android.text.TextUtils;

import app.calviza.util.log.LogUtil;

import com.google.gson.Gson;
import com.xm.logger_lib.LogAction;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmStreamMode;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.sys.XmSysManager;
import com.nordaren.core.sysInterface.OnXmStartResultListener;

import java.util.concurrent.atomic.AtomicBoolean;

import app.util.DefaultPasswordUtil;

import report.KeyValue;

public class PlayStartTask implements Runnable {
    public final XmRealplayController owner;
    public final int cameraId;
    public final int netType;
    public final OnXmStartResultListener listener;

    public PlayStartTask(XmRealplayController owner, int cameraId, int netType, OnXmStartResultListener listener) {
        this.owner = owner;
        this.cameraId = cameraId;
        this.netType = netType;
        this.listener = listener;
    }

    @Override
    public void run() {
        owner.mLogger.debug("==@xmStart=task exec== mCurPlayId:{} cameraId:{}", owner.mCurPlayId, cameraId);
        owner.checkPanoEx();
        XmDevice device = owner.mSys.xmFindDevice(cameraId);
        // A device missing from the system list ends the start here; the camera has not been
        // locked yet on this path, so nothing needs unlocking.
        if (device == null) {
            owner.mIsPlaying = false;
            owner.detachDisplayView();
            owner.mIsPlayProcessing = false;
            owner.mPlaySem.release();
            owner.addErrCount(netType);
            listener.onStartErr(new XmErrInfo(112L, 50001L, "device not exist"));
            owner.mGlView = null;
            owner.mStartTask = null;
            return;

        }
        // The flag starts false, so anything other than a completed, successful native lock leads
        // to the lock-error branch below.
        AtomicBoolean ret = new AtomicBoolean(false);
        Thread thread = new LockCameraThread(this, ret);
        thread.start();
        try {
            thread.join();
        } catch (Exception e) {

        }
        owner.mLogger.log("==@xmStart=native_xmLockCamera exec==");

        if (ret.get() == false) {//锁设备错误
            owner.mIsPlaying = false;
            owner.detachDisplayView();
            owner.mIsPlayProcessing = false;
            owner.mPlaySem.release();
            owner.addErrCount(netType);
            listener.onStartErr(XmSysManager.getInstance().xmGetErrInfo());
            owner.mGlView = null;
            owner.mStartTask = null;
            return;
        }
        report.LogReporter.report(LogAction.Realplay, new KeyValue("log", "#lockCamera suc"));
        // A null result means the native start failed; the camera is already locked at that point,
        // so that branch unlocks it before reporting.
        XmSysDataDef.XmDeviceStartedInfo info = owner.native_xmStart(device.getmDevPara(), netType);
        if (info != null) {

            LogUtil.i("Public IP xmStartPlay native_xmStart DefaultPsw1 info: " + new Gson().toJson(info));
            new Gson().toJson(info);
            owner.mCameraId = cameraId;


            LogUtil.i("Public IP xmStartPlay DefaultPsw1 device: " + owner.mSys.xmFindDevice(owner.mCameraId));

            // Two default passwords are derived from the account name and the device and applied
            // as the default pair; a cached custom password for the camera, when present, is then
            // set as the non-default password.
            String password1 = DefaultPasswordUtil.buildDefaultPswByUuid(owner.mSys.xmGetCurAccount().getmUsername(), owner.mSys.xmFindDevice(owner.mCameraId));
            String password2 = DefaultPasswordUtil.buildDefaultPswByCameraId(owner.mSys.xmGetCurAccount().getmUsername(), owner.mSys.xmFindDevice(owner.mCameraId));
            owner.setSecurity(password1, password2, true);

            //设置自定义密码
            String customPsw = SecurityPswCache.getCustomPsw(owner.mCameraId);
            owner.mLogger.log("@xmStart ==DefaultSecurityPsw " + "***" + " mCustomPsw:" + (TextUtils.isEmpty(customPsw) ? "" : "***"));

            if (!TextUtils.isEmpty(customPsw)) {
                owner.setSecurity(customPsw, "", false);
            }

            report.LogReporter.report(LogAction.Realplay, new KeyValue("log", "#native_xmStart suc"));
            LogUtil.i("mIsPlaying = true");
            // Every new stream starts in HD with the adaptive sample window reset, so the
            // controller's rate averaging begins from fresh samples.
            owner.mIsPlaying = true;
            owner.native_xmSwitchStream(XmStreamMode.ModeHd.value);
            owner.mRealStreamMode = XmStreamMode.ModeHd;
            owner.notifyStreamModeChange();
            owner.mStreamCalcuTime = 0;
            owner.mTotalRate = 0;

            owner.mLogger.warn("---XmRealplayController 　native_xmStart---mCameraId:{} cameraId:{},net:{} playid:{}",
                    owner.mCameraId, cameraId, info.playNetType, owner.mCurPlayId);
            if (owner.mGlView != null) {
                owner.mGlView.setOnPtzCtrlListener(owner);
            }
            // The permit taken in xmStartPlay is released before the listener runs, so a listener
            // can call xmStop straight away without waiting on it.
            owner.mIsPlayProcessing = false;
            owner.mPlaySem.release();
            // The first argument is true when the native side played over a nonzero network type;
            // the play id passed here is the one xmStop expects.
            listener.onStartSuc(info.playNetType != 0, info.playCameraId, owner.mCurPlayId);
        } else {
            LogUtil.i("Public IP xmStartPlay native_xmStart DefaultPsw1 info: null");
            XmErrInfo err = XmSysManager.getInstance().xmGetErrInfo();
            owner.mLogger.log("@xmStart native_xmStart fai== " + err.toString());

            owner.mIsPlaying = false;
            owner.native_xmUnlockCamera();
            owner.detachDisplayView();

            owner.mIsPlayProcessing = false;
            owner.mPlaySem.release();
            owner.addErrCount(netType);
            listener.onStartErr(err);
            owner.mGlView = null;
        }
        // Clearing the future lets the next xmStartPlay pass its task-running guard; the two
        // earlier failure branches clear it before returning.
        owner.mStartTask = null;
    }
}
