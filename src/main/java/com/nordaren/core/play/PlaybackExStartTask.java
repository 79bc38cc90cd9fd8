/*
 * Does the background half of xmStartPlaybackEx: it locks the camera, starts native playback of
 * the remote file at the given position, applies device passwords and reports to the listener. By
 * the time this runs, the controller has already taken the single mPlaySem permit and set
 * mIsPlayProcessing. Each of the three outcome branches clears that flag, returns the permit and
 * calls the listener once. The camera is locked on a PlaybackExLockThread that this task joins.
 * mStartTask is cleared at the end so the controller accepts the next start.
 */
package com.nordaren.core.play;

import android.text.TextUtils;

import com.xm.logger_lib.LogAction;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.sys.NetTypeQuery;
import com.nordaren.core.sys.XmSysManager;
import com.nordaren.core.sysInterface.OnXmListener;

import java.util.concurrent.atomic.AtomicBoolean;

import logging.Logger2;
import app.util.DefaultPasswordUtil;
import report.KeyValue;
import report.LogReporter;

public class PlaybackExStartTask implements Runnable {
    public final XmPlaybackController owner;
    public final int cameraId;
    public final XmRemoteFile file;
    public final int position;
    public final OnXmListener<Integer> listener;

    public PlaybackExStartTask(XmPlaybackController playbackController, int cameraId, XmRemoteFile file, int pos,
            OnXmListener<Integer> listener) {
        this.owner = playbackController;
        this.cameraId = cameraId;
        this.file = file;
        this.position = pos;
        this.listener = listener;
    }

    @Override
    public void run() {
        owner.mLogger.log("@xmStartPlayback　task exec===");
        owner.checkPanoEx();
        // Starts false, so a lock result that has not been stored when it is read counts as a lock
        // failure.
        final AtomicBoolean successLock = new AtomicBoolean(false);
        Thread myThread = new PlaybackExLockThread(this, successLock);
        myThread.start();
        try {
            // Blocks until the lock call returns; an exception from join is ignored and the flag
            // is read as it stands.
            myThread.join();
        } catch (Exception e) {
        }
        boolean bLock = successLock.get();
        owner.mLogger.log("@xmStartPlayback　native_xmLockCamera exec===");
        if (bLock) {
            LogReporter.report(LogAction.Playback, new KeyValue("log", "#native_xmLockCamera suc"));

            Logger2.info("XmTimeLineFragmentTAG2", "===playTFFileBackAtPositionTime===,file:"
                    + file.getStartTime() + "," + file.getEndTime() + ",,,pos:" + position);
            int nettype = NetTypeQuery.getDeviceNetType(cameraId);
            boolean bres = owner.native_xmStartPlayback(file, position, nettype);
            if (bres) {
                // Set before the password lookups below, because they find the device through
                // owner.mCameraId.
                owner.mCameraId = cameraId;

                String defaultPsw = DefaultPasswordUtil.buildDefaultPswByUuid(
                        owner.mSys.xmGetCurAccount().getmUsername(),
                        owner.mSys.xmFindDevice(owner.mCameraId));
                String oldPsw = DefaultPasswordUtil.buildDefaultPswByCameraId(owner.mSys.xmGetCurAccount().getmUsername(),
                        owner.mSys.xmFindDevice(owner.mCameraId));
                // The default password is applied first as a default one; a cached custom
                // password, if any, is then applied as non-default.
                owner.setSecurity(defaultPsw, oldPsw, true);

                String mCustomPsw = SecurityPswCache.getCustomPsw(owner.mCameraId);
                if ( !TextUtils.isEmpty(mCustomPsw) ) {
                    owner.setSecurity(mCustomPsw, "", false);
                }
                owner.mLogger.log("@xmStartPlayback ==DefaultSecurityPsw *** mCustomPsw:***");
                LogReporter.report(LogAction.Playback, new KeyValue("log", "#native_xmStartPlayback suc"));
                owner.mLogger.logWithArg("@xmStartPlayback suc---{}", cameraId);
                // State and permit are settled before onSuc, so a stop issued from the callback
                // can take the permit at once.
                owner.mIsPlaying = true;
                owner.mIsPlayProcessing = false;
                owner.mPlaySem.release();
                listener.onSuc(owner.mCurPlayId);
                owner.mLogger.log("@xmStartPlayback start over suc== ");
            } else {
                XmErrInfo err = XmSysManager.getInstance().xmGetErrInfo();
                owner.mLogger.log("@xmStartPlayback native_xmStart fai== " + err.toString());
                owner.mIsPlaying = false;
                // The camera was locked on this path, so it is unlocked before the view is
                // detached and the permit returned.
                owner.native_xmUnlockCamera();
                owner.detachDisplayView();
                owner.mIsPlayProcessing = false;
                owner.mPlaySem.release();
                listener.onErr(err);
                owner.mLogger.log("@xmStartPlayback start over fai== " + err.toString());
            }

        } else {
            // The lock was not taken, so only the view and the state are reset.
            owner.mIsPlaying = false;
            owner.detachDisplayView();
            owner.mIsPlayProcessing = false;
            owner.mPlaySem.release();
            listener.onErr(XmSysManager.getInstance().xmGetErrInfo());
            owner.mLogger.log("@xmStartPlayback lock camera error== ");
        }
        // Lets the controller's pending-task check pass for the next start.
        owner.mStartTask = null;

    }

}
