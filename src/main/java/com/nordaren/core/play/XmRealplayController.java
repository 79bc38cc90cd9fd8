/*
 * Drives live playback of one camera through native calls, plus the capture, recording, PTZ and
 * stream-quality controls used while it plays. A start picks a network route, checks its guards,
 * takes the single-permit play semaphore and hands the rest to a PlayStartTask on a timed
 * executor. That task shares this object's package-visible fields and releases the permit, and
 * xmStop takes it again, so a stop waits up to ten seconds for a start in progress. While playing
 * in adaptive mode, stream-rate samples are averaged in windows of ten and can drop the stream
 * from HD to fluency. Security events from the native layer may trigger a fresh default password
 * or clear the cached custom password, and all but one event type are forwarded to a registered
 * listener.
 */
package com.nordaren.core.play;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.text.TextUtils;

import app.calviza.util.log.LogUtil;

import com.xm.logger_lib.LogAction;
import com.nordaren.core.model.Xm3DPoint;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmEncryption;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.model.XmSecurityEvent;
import com.nordaren.core.model.XmStreamMode;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.sys.XmSysManager;
import com.nordaren.core.sys.NetTypeQuery;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.IXmRealplayCameraCtrl;
import com.nordaren.core.sysInterface.OnSecurityListener;
import com.nordaren.core.sysInterface.OnStreamModeChangeListener;
import com.nordaren.core.sysInterface.OnStreamRateListener;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmRecordEventListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.core.sysInterface.OnXmStartResultListener;
import com.nordaren.core.view.decoderView.IXmGlView;
import com.nordaren.core.view.decoderView.OnPtzCtrlListener;
import com.nordaren.core.view.decoderView.XmMediaDecoder;
import com.nordaren.utils.FileUtils2;
import com.nordaren.utils.BitmapUtils;
import com.nordaren.utils.ThreadLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import logging.Logger2;

import app.util.DefaultPasswordUtil;
import app.util.VersionCheckUtil;

import task.TaskExecutor;

public class XmRealplayController extends XmBaseRecordController implements IXmRealplayCameraCtrl, OnStreamRateListener, OnPtzCtrlListener {
    /**
     * Threshold for the average of summed stream-rate samples over one window; an HD stream
     * averaging below it is switched to fluency.
     */
    public static final int MinQualitySpeed = 40;
    /**
     * Number of rate samples collected before the average is checked and the window is reset.
     */
    private static final int MaxCalcuTime = 10;
    /**
     * Static, so play ids keep rising across instances in the process; it starts at -1 so the
     * first pre-increment yields id 0.
     */
    private static int GPlayIndex = -1;
    private final String TAG = "PwLog";
    /**
     * Display view for the current start; PlayStartTask clears it on failure and xmStop clears it
     * before stopping.
     */
    IXmGlView mGlView = null;
    /**
     * Mode actually requested from the native layer, which can differ from mStreamMode: adaptive
     * selection is played as HD and may later drop to fluency.
     */
    XmStreamMode mRealStreamMode;
    /**
     * Future of the start in flight; while it is set and not done, xmStartPlay refuses a new
     * start.
     */
    TaskExecutor.TaskFuture mStartTask;
    TaskExecutor.TaskFuture mThumbnailTask;
    TaskExecutor.TaskFuture mPingCaptureTask;
    /**
     * Running sample count and rate sum for the current adaptive window, both reset to zero at the
     * end of each window and on each successful start.
     */
    int mStreamCalcuTime;
    long mTotalRate;
    /**
     * mIsPlaying is set only after a successful native start, while mIsPlayProcessing covers the
     * gap from accepting a start until PlayStartTask finishes or times out.
     */
    boolean mIsPlaying = false;
    boolean mIsPlayProcessing = false;
    /**
     * Single permit that serialises start and stop: held from xmStartPlay until PlayStartTask
     * ends, and by xmStop for the length of a stop.
     */
    Semaphore mPlaySem = new Semaphore(1);
    /**
     * Id of the latest accepted start, -1 before any; xmStop acts only when given this exact id.
     */
    int mCurPlayId = -1;
    int mCameraId;
    private XmStreamMode mStreamMode;
    private List<OnStreamModeChangeListener> mStreamModelistener;
    private OnSecurityListener mSecurityLis;
    /**
     * Counts start failures on nonzero network types; once past five it can switch off the
     * SanWangTong route.
     */
    private int swtPlayFailCount;

    /**
     * Starts in adaptive stream mode with an empty listener list, no security listener and a zero
     * failure count.
     */
    private XmRealplayController() {
        swtPlayFailCount = 0;
        mStreamCalcuTime = 0;
        mTotalRate = 0;
        mStreamMode = XmStreamMode.ModeAdapter;
        mStartTask = null;
        mStreamModelistener = new ArrayList<>();
        mSecurityLis = null;
    }

    /**
     * A netType of 0 is not counted at all, so failures on that route never reach the threshold.
     */
    final void addErrCount(int netType) {
        if (netType > 0) {
            swtPlayFailCount++;
            Logger2.info("Public_IP", "Public IP addErrCount swtPlayFailCount: " + swtPlayFailCount);
            // With the count starting at zero, the sixth counted failure is the first to reach
            // this check; cameras with the 4G feature leave the route flag unchanged.
            if (swtPlayFailCount > 5 && !XmSysManager.getInstance().xmCheckFeature(XmFeatureAction.FEATURE_4G_Camera, mCameraId)) {
                Logger2.info("Public_IP", "Public IP addErrCount setIsNeedPlayBySanWangTong(false)");
                XmSysManager.getInstance().setIsNeedPlayBySanWangTong(false);
            }
        }
    }

    /**
     * Only remote accounts with a known device get the change; the encryption info is set to level
     * 1, type 0, with an empty string and the UUID-based default password as the two password
     * arguments.
     */
    private void changeSupportDevSecurity(IXmInfoManager infoManager) {
        mLogger.info("@changeTargetDevToDefaultSecurity mCameraId:{}", mCameraId);
        XmDevice xmDevice = mSys.xmFindDevice(mCameraId);
        XmAccount xmAccount = mSys.xmGetCurAccount();
        if (xmDevice != null && !xmAccount.isLocal()) {
            XmEncryption target = new XmEncryption();
            target.setLevel(1);
            target.setType(0);
            // Both callbacks are empty, so the outcome of the encryption change is not reported
            // anywhere.
            infoManager.xmSetEncryptionInfo(target, "", DefaultPasswordUtil.buildDefaultPswByUuid(xmAccount.getmUsername(), xmDevice), new OnXmSimpleListener() {
                        @Override
                        public void onSuc() {

                        }

                        @Override
                        public void onErr(XmErrInfo err) {

                        }
                    });
        }
    }

    /**
     * Asks the camera for its firmware version and applies the default encryption only when the
     * version comparison returns false.
     */
    private void changeTargetDevToDefaultSecurity() {

        // A camera id of 0 or below means no camera is active, for instance after a successful
        // xmStop resets it to 0.
        if (mCameraId <= 0) {
            return;
        }
        IXmInfoManager infoManager = mSys.xmGetInfoManager(mCameraId);
        infoManager.xmGetCameraVersion(new OnXmListener<String>() {
            @Override
            public void onSuc(String s) {
                if (VersionCheckUtil.compareFirmwareVersion(VersionCheckUtil.versionEncryption, s)) {
                } else {
                    changeSupportDevSecurity(infoManager);
                }
            }

            @Override
            public void onErr(XmErrInfo error) {

            }
        });


    }

    /**
     * Works only while playing with adaptive mode selected. Each call adds one sample; on the
     * tenth the integer average is checked, and an HD stream is switched to fluency when it is
     * below 40. For example, a total of 399 averages 39 and switches, while 400 averages 40 and
     * stays HD. The window is cleared whether or not a switch happens, and this path never raises
     * the mode back to HD.
     */
    private void onStreamCalcu(long rate) {
        if (mStreamMode == XmStreamMode.ModeAdapter && mIsPlaying) {
            int count = ++mStreamCalcuTime;
            long totalRate = mTotalRate = mTotalRate + rate;
            if (count == XmRealplayController.MaxCalcuTime) {


                if (mRealStreamMode == XmStreamMode.ModeHd) {

                    // mStreamMode stays at adaptive here and no listener is notified, so only the
                    // real native mode changes.
                    if (totalRate / XmRealplayController.MaxCalcuTime < XmRealplayController.MinQualitySpeed) {
                        XmStreamMode newmode = XmStreamMode.ModeFluency;

                        native_xmSwitchStream(newmode.value);
                        mRealStreamMode = newmode;
                    }
                }

                mStreamCalcuTime = 0;
                mTotalRate = 0;
            }
        }
    }

    /**
     * Checks run in a fixed order: pending start task, no logged-in account, unknown device for a
     * remote account, busy semaphore, then the playing flags. Each early rejection reports an
     * error and passes netType to the error counter; only the last check has already taken the
     * permit and must give it back.
     */
    private void xmStartPlay(IXmGlView glview, int cameraId, int swtNetType, OnXmStartResultListener startlis) {

        LogUtil.i("Public IP XmRealPlayController swtNetType:" + swtNetType);

        final int netType = swtNetType;
        final OnXmStartResultListener listener = startlis;

        mLogger.log("pingjie ==@xmStart　in===");
        // A start whose future is not done is still running, so a second one is refused without
        // touching the semaphore.
        if (mStartTask != null && !mStartTask.isDone()) {
            mLogger.log("pingjie ==@xmStart　ERR_NO_TASK_ALREADY_RUNNING===");
            if (listener != null) {
                addErrCount(netType);
                listener.onStartErr(new XmErrInfo(112L, 500001L, "task already running"));
            }
            return;
        }

        if (mSys.xmGetCurAccount() == null) {
            mLogger.log("pingjie ==@xmStart　have not login===");
            addErrCount(netType);
            listener.onStartErr(new XmErrInfo(109L, 5000010L, "you must login first!!"));
            return;
        }

        if (!mSys.xmGetCurAccount().isLocal() && mSys.xmFindDevice(cameraId) == null) {
            mLogger.log("pingjie ==@xmStart　ERR_NO_DEVICE_NOT_EXIST===");
            addErrCount(netType);
            listener.onStartErr(new XmErrInfo(109L, 50001L, ""));
            return;
        }

        boolean bsemacquire = false;
        try {
            // Waits up to three seconds for the permit, which a running start or stop may hold; an
            // interrupted wait counts as not acquired.
            bsemacquire = mPlaySem.tryAcquire(3000L, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!bsemacquire) {//非空闲状态
            mLogger.log("pingjie ==@xmStart　ERR_NO_ILLEGAL_STATE===");
            if (listener != null) {
                addErrCount(netType);
                listener.onStartErr(new XmErrInfo(112L, 500000L, "camera already playing"));
            }
            return;
        }

        // The permit was obtained, but a session is already active or starting, so it is returned
        // before reporting the error.
        if (mIsPlaying || mIsPlayProcessing) {
            mLogger.log("=pingjie =@xmStart　camera already playing===");
            if (listener != null) {
                addErrCount(netType);
                listener.onStartErr(new XmErrInfo(112L, 500001L, "camera already playing"));
            }
            mPlaySem.release();
            return;
        }

        // Ids are handed out before the wrap check, so an id equal to Integer.MAX_VALUE is used
        // once; the counter is then reset to 0, and the next start gets 1.
        ++GPlayIndex;
        mCurPlayId = GPlayIndex;
        if (GPlayIndex == Integer.MAX_VALUE) {
            GPlayIndex = 0;
        }
        // The processing flag and the permit now stay held until PlayStartTask finishes or the
        // timeout fires.
        mIsPlayProcessing = true;
        mGlView = glview;

        mLogger.debug("pingjie ==@xmStart===　mCurPlayId:{} cameraId:{}", mCurPlayId, cameraId);

        // The pool is read only to log its state; the task itself goes to TaskExecutor.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        mLogger.log("pingjie ==@xmStart=== " + "  pool.execute --- pool " +
                "isShutdown:" + pool.isShutdown() +
                " pool poolsize:" + pool.getCorePoolSize() +
                " pool activeCount:" + pool.getActiveCount() +
                " pool maxPoolsize:" + pool.getMaximumPoolSize() +
                " pool largestPoolsize:" + pool.getLargestPoolSize() +
                " cpu count:" + Runtime.getRuntime().availableProcessors());

        // Without a view the native real-stream callback is turned off; with one it is turned on
        // and a video-and-audio decoder is attached for the camera.
        if (mGlView == null) {
            native_xmResetRealStreamCallBack(false);
        } else {
            native_xmResetRealStreamCallBack(true);
            attachDisplayView(glview, XmMediaDecoder.DecoderType.VedioAndAudioDecoder, cameraId);
        }
        // The final argument is the timeout, which the timeout log message gives as 15 seconds.
        mStartTask = TaskExecutor.submitWithTimeout(
                new PlayStartTask(this, cameraId, netType, listener),
                new TaskExecutor.TimeoutListener() {

                    @Override
                    public void onTimeout(TaskExecutor.TaskFuture mTaskLooping) {
                        // The timeout clears the processing flag and reports error code 15000; the
                        // permit is not released here.
                        mIsPlayProcessing = false;

                        mLogger.log("######your pool put in too many task,realplay task timeout,limit:15 second!!");
                        if (listener != null) {
                            addErrCount(netType);
                            listener.onStartErr(new XmErrInfo(112L, 15000L, ""));
                        }
                    }
                },

                15);
    }

    /**
     * Clears both the default and the non-default password slots on the native side.
     */
    @Override
    public void clearSecurityPsw() {
        native_xmSetSecurity("", "", true);
        native_xmSetSecurity("", "", false);
    }

    @Override
    public XmStreamMode getStreamMode() {
        return mStreamMode;
    }

    @Override
    public boolean isPlayProcessing() {
        return mIsPlayProcessing;
    }

    @Override
    public boolean isPlaying() {
        return this.mIsPlaying;
    }

    /**
     * Listeners receive mStreamMode, the selected mode, not the real native mode, so an adaptive
     * drop to fluency is not reported through here.
     */
    public void notifyStreamModeChange() {
        for (Iterator iterator = this.mStreamModelistener.iterator(); iterator.hasNext(); ) {
            OnStreamModeChangeListener lis = (OnStreamModeChangeListener) iterator.next();
            lis.onStreamModeChange(mStreamMode);
        }

    }

    /**
     * An all-zero detail report triggers the firmware check that may switch the camera to default
     * encryption before the base class handles it.
     */
    @Override
    public void onGetDetailStream(int recodeSpeed, int qxdpi, int qydpi) {
        if (recodeSpeed == 0 && qxdpi == 0 && qydpi == 0) {
            changeTargetDevToDefaultSecurity();
        }
        super.onGetDetailStream(recodeSpeed, qxdpi, qydpi);
    }

    /**
     * The native move runs on a TaskExecutor thread rather than the caller's; it is skipped when
     * no camera is active.
     */
    @Override
    public void onPTZMoveBy(final Xm3DPoint point) {

        LogUtil.i("realPlay===onPTZMoveBy=== "+ Logger2.describe());

        TaskExecutor.post(new Runnable() {
            @Override
            public void run() {
                ThreadLog.log("onPTZMoveBy thread");
                if (mCameraId > 0) {
                    Logger2.debug("PtzCtrl", "onPTZMoveBy " + point.getX() + " " + point.getY());
                    native_ipc_moveByPoint(mCameraId, point);
                }
            }
        });
    }

    /**
     * Same off-thread posting and active-camera check as onPTZMoveBy, but moving to an absolute
     * point.
     */
    @Override
    public void onPTZMoveTo(final Xm3DPoint point) {

        LogUtil.i("realPlay===onPTZMoveTo=== "+ Logger2.describe());

        TaskExecutor.post(new Runnable() {
            @Override
            public void run() {

                ThreadLog.log("onPTZMoveTo thread");
                if (mCameraId > 0) {
                    native_ipc_moveToPoint(mCameraId, point);
                }
            }
        });
    }

    @Override
    public void onPTZVideo(Xm3DPoint point) {
    }

    /**
     * The two counters are summed into one sample for the adaptive window.
     */
    @Override
    public void onStreamRate(long cc0, long cc1) {
        onStreamCalcu(cc0 + cc1);
    }

    /**
     * Null is ignored, but the same listener can be added twice and is then notified twice per
     * change.
     */
    @Override
    public void registerOnStreamModeChangeListener(OnStreamModeChangeListener streamModeChangeListener) {
        if (streamModeChangeListener != null) {
            mStreamModelistener.add(streamModeChangeListener);
        }
    }

    @Override
    public void setPtzNeedRotate(boolean en) {
        native_setPztNeedRotate(en);
    }

    @Override
    public boolean setRecordListener(OnXmRecordEventListener lis) {
        return native_setRecordListener(lis);
    }

    /**
     * Only a non-default password is cached per camera, so PlayStartTask can apply it again on the
     * next start.
     */
    @Override
    public boolean setSecurity(String secPsw, String subPsw, boolean isDefault) {
        Logger2.debug("SetSecurity", "======setSecurity " + "***" + " isdefault " + isDefault);
        if (!isDefault) {
            SecurityPswCache.setCustomPsw(mCameraId, secPsw);
        }
        mLogger.debug("@setSecurity realplay securitypsw:{} isdefault:{}", "***", isDefault);
        return native_xmSetSecurity(secPsw, subPsw, isDefault);
    }

    @Override
    public boolean startRecord(String filePathname, boolean needSysRecord) {
        return this.native_startMP4Record(filePathname, needSysRecord);
    }

    @Override
    public long stopRecord() {

        return this.native_stopMP4Record();
    }

    @Override
    public void unregisterOnStreamModeChangeListener(OnStreamModeChangeListener streamModeChangeListener) {
        if (streamModeChangeListener != null) {
            mStreamModelistener.remove(streamModeChangeListener);
        }
    }

    /**
     * Only one outer listener is kept, and a new call replaces it. The native wrapper handles
     * three event types itself: type 1 rebuilds and applies the default password pair and is not
     * forwarded; type 4 clears the cached custom password; type 2 rebuilds the default pair from
     * the event's security version. Types 2 and 4 and every other type go on to the stored
     * listener.
     */
    @Override
    public boolean xmAddSecurityListener(OnSecurityListener listener) {
        mSecurityLis = listener;
        native_setSecurityListener(new OnSecurityListener() {
            @Override
            public void onSecurityNotify(XmSecurityEvent xmSecurityEvent) {
                LogUtil.i("XmSecurityEvent event: " + xmSecurityEvent);

                if (xmSecurityEvent.getmEventType() == 1) {
                    String userName = mSys.xmGetCurAccount().getmUsername();
                    String defaultSecurityPsw = DefaultPasswordUtil.buildDefaultPswByUuid(userName, mSys.xmFindDevice((mCameraId)));
                    String pwd5 = DefaultPasswordUtil.buildDefaultPswByCameraId(mSys.xmGetCurAccount().getmUsername(), mSys.xmFindDevice(mCameraId));
                    setSecurity(defaultSecurityPsw, pwd5, true);
                    // the default-password event is handled here and not passed on
                    return;
                } else if (xmSecurityEvent.getmEventType() == 4) {
                    SecurityPswCache.setCustomPsw(mCameraId, "");
                } else if (xmSecurityEvent.getmEventType() == 2) {
                    mLogger.log("=onSecurityNotify==DefaultPswError==");
                    // mDefaultSetedPsw, when non-empty, takes the place of the account name when
                    // the passwords are derived.
                    String username = TextUtils.isEmpty(mDefaultSetedPsw) ? mSys.xmGetCurAccount().getmUsername() : mDefaultSetedPsw;
                    String typePsw = DefaultPasswordUtil.buildDefaultPswByType(xmSecurityEvent.getmSecurityVersion(), username, mSys.xmFindDevice(mCameraId));
                    String cameraPsw = DefaultPasswordUtil.buildDefaultPswByCameraId(username, mSys.xmFindDevice(mCameraId));
                    setSecurity(typePsw, cameraPsw, true);
                }

                if (mSecurityLis != null) {
                    mSecurityLis.onSecurityNotify(xmSecurityEvent);
                }
            }
        });
        return true;
    }

    @Override
    public boolean xmCapture(String pathname, boolean rotate, boolean bdis) {
        mLogger.debug("---XmRealplayController xmCapture---pathname:{}, rotate:{}", pathname, rotate);
        return native_capture(pathname, rotate, bdis);
    }

    @Override
    public byte[] xmGetJpgTail() {
        return native_getJpgTail();
    }

    /**
     * The swtNetType argument is not used; the three-argument overload chooses the network type
     * itself.
     */
    @Override
    public boolean xmStart(IXmGlView glView, int cameraId, int swtNetType, OnXmStartResultListener listener) {

        LogUtil.i("xmStart mRealplayCtrl.xmStart: 2");

        return xmStart(glView, cameraId, listener);
    }


    /**
     * Returns false when the id is not the current play id, when the permit cannot be obtained
     * within ten seconds, or when the native stop or unlock fails. Returns true when nothing is
     * playing or the stop completes. Every path that takes the permit gives it back before
     * returning.
     */
    @Override
    public boolean xmStop(int playID) {
        report.LogReporter.report(LogAction.Realplay, new report.KeyValue("playstop", ""));
        mLogger.debug("@xmStop begin playid:{}　mCurPlayId:{}", playID, mCurPlayId);
        if (mCurPlayId != playID) {
            return false;
        }

        // The PTZ listener and view are dropped before waiting for the permit, even if the stop
        // later fails.
        if (mGlView != null) {
            mGlView.setOnPtzCtrlListener(null);
            mGlView = null;
        }

        boolean bsemacquire = false;
        try {
            bsemacquire = mPlaySem.tryAcquire(10000L, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mLogger.debug("@xmStop mPlaySem.tryAcquire　over bsemacquire:{} mIsPlaying:{}", bsemacquire, mIsPlaying);
        if (!bsemacquire) {
            return false;
        }

        if (mIsPlaying == false) {
            mPlaySem.release();
            return true;
        }

        // Rendering is paused during the native stop and turned back on only if the stop or unlock
        // fails.
        setGlViewEnable(false);
        boolean result = this.native_xmStop();

        if (result) {
            mDefaultSetedPsw = "";
            report.LogReporter.report(LogAction.Realplay, new report.KeyValue("log", "#native_xmStop suc"));
            mLogger.debug("---XmRealplayController native_xmStop::native_xmUnlockCamera---{} playid:{}", mCameraId, playID);
            // The unlock runs only after a successful native stop; the non-default security slot
            // is then cleared, while the cached custom password stays stored for the next start.
            result = this.native_xmUnlockCamera();
            native_xmSetSecurity("", "", false);
        }
        if (result) {
            report.LogReporter.report(LogAction.Realplay, new report.KeyValue("log", "#native_xmUnlockCamera suc"));
            report.LogReporter.report(LogAction.Realplay, new report.KeyValue("stopsuc", ""));

            detachDisplayView();
            mLogger.debug("---XmRealplayController native_xmStop---{} playid:{}", mCameraId, playID);
            mIsPlaying = false;
            // A camera id of 0 makes the PTZ handlers and the default-encryption check skip until
            // the next start.
            mCameraId = 0;
        } else {
            setGlViewEnable(true);
            mLogger.log("---XmRealplayController native_xmStop error----");
        }

        mPlaySem.release();

        return result;
    }

    /**
     * Returns true once the switch is queued or when the mode is already selected; the actual
     * result arrives through the listener. A missing permission reports error 40002 and returns
     * false.
     */
    @Override
    public boolean xmSwitchStream(final XmStreamMode newMode, final OnXmSimpleListener lis) {
        if (!mSys.xmCheckPermisson(XmPermissonAction.Ctrl_SwitchStream, mCameraId)) {
            lis.onErr(new XmErrInfo(114L, 40002L, ""));
            return false;
        }
        // Reselecting the current mode reports success without any native call.
        if (mStreamMode == newMode) {
            lis.onSuc();
            return true;
        }

        TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                ThreadLog.log("xmSwitchStream thread");
                XmStreamMode netStreamMode = newMode;
                // Adaptive mode is played as HD, so the adaptive window begins from HD and may
                // later drop to fluency.
                if (newMode == XmStreamMode.ModeAdapter) {
                    netStreamMode = XmStreamMode.ModeHd;
                }


                if (native_xmSwitchStream(netStreamMode.value)) {
                    mStreamMode = newMode;
                    mRealStreamMode = netStreamMode;
                    notifyStreamModeChange();
                    lis.onSuc();
                } else {
                    lis.onErr(XmSysManager.getInstance().xmGetErrInfo());
                }
            }
        });

        return true;
    }

    /**
     * Captures a frame to the path built from tag, then writes a thumbnail 128 pixels wide to the
     * path built from fileTag. The height is the image aspect value times 128, falling back to 1
     * (128 by 128) when that value is 0 or -1; for example 0.5625 gives 72. Only one thumbnail
     * runs at a time, and a null capture path is reported as error 12 while still returning true.
     */
    @Override
    public boolean xmThumbnail(final String path, final String fileTag, final String tag, final boolean icoVer, final OnXmListener<String> lis) {
        if (mThumbnailTask != null && !mThumbnailTask.isDone()) {
            lis.onErr(new XmErrInfo(153L, 500001L, "task already running"));
            return false;
        }

        final String pathname = buildJpgFilePathname(path, tag);
        if (pathname == null) {
            lis.onErr(new XmErrInfo(0L, 12L, ""));
            return true;
        }

        mThumbnailTask = TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                ThreadLog.log("xmThumbnail thread");
                mLogger.info("---XmRealplayController xmThumbnail---pathname:{}", pathname);
                boolean bres = native_capture(pathname, 0, icoVer);

                Logger2.info("xmThumbnail", "bres:" + bres);
                if (bres) {
                    // An existing output file is deleted first, so a failed save cannot leave an
                    // older thumbnail behind.
                    String outname = buildJpgFilePathname(path, fileTag);
                    File outfile = new File(outname);
                    if (outfile.exists()) {
                        outfile.delete();
                    }

                    Bitmap bmp = BitmapUtils.decodeSampledBitmap(pathname, 128, 128);
                    float fH = BitmapUtils.getImageAspectRatio(pathname);
                    if (fH == -1 || fH == 0) {
                        fH = (float) 1.0;
                    }
                    // When the capture cannot be decoded, the raw capture file is deleted and
                    // error 13 is reported; a failed save reports the same code.
                    if (bmp == null) {
                        new File(pathname).delete();
                        lis.onErr(new XmErrInfo(0L, 13L, ""));
                    } else if (BitmapUtils.saveBmp(ThumbnailUtils.extractThumbnail(bmp, 128,
                            (int) (fH * 128)), outname) == null) {
                        lis.onErr(new XmErrInfo(0L, 13L, ""));
                    } else {
                        lis.onSuc(outname);
                    }
                } else {
                    lis.onErr(XmSysManager.getInstance().xmGetErrInfo());
                }
                // Cleared at the end of every run, which reopens the guard for the next thumbnail.
                mThumbnailTask = null;
            }
        });


        return true;
    }

    /**
     * Synchronous capture that the asynchronous xmCapture overload runs on its worker thread.
     */
    public boolean xmCapture(String pathname, int format, int quality, int flag) {
        mLogger.info("---XmRealplayController xmCapture---pathname:{}", pathname);
        return native_capture(pathname, format, quality, flag);
    }

    /**
     * Always returns true; the outcome is delivered only through the listener.
     */
    @Override
    public boolean xmStart(IXmGlView glview, int cameraId, OnXmStartResultListener listener) {
        final int camID = cameraId;
        final OnXmStartResultListener lis = listener;

        long time = System.currentTimeMillis();
        new SimpleDateFormat("yy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(time));

        // The SanWangTong route is used for cameras with the 4G feature, for logins outside CN, or
        // while the route flag is set, a flag that addErrCount can switch off.
        if (XmSysManager.getInstance().xmCheckFeature(XmFeatureAction.FEATURE_4G_Camera, cameraId)
                || !("CN".equals(XmSysManager.getInstance().xmGetUserLoginCountry()))
                || XmSysManager.getInstance().isNeedPlayBySanWangTong()
        ) {


            Logger2.info("Public_IP", "Public IP xmStartPlay with 三网通");
            // The network type is looked up asynchronously; a lookup failure is counted as a
            // netType 1 failure before it is reported.
            NetTypeQuery.getSwtNetType(cameraId, new OnXmListener<Integer>() {
                @Override
                public void onErr(XmErrInfo error) {
                    addErrCount(1);
                    lis.onStartErr(error);
                    Logger2.info("Public_IP", "Public IP xmStart xmGetSwtNetType ERR ");
                }

                @Override
                public void onSuc(final Integer nettype) {
                    Logger2.info("Public_IP", "Public IP xmStart with SWT NetType = " + nettype);
                    xmStartPlay(glview, camID, nettype, lis);
                }
            });
        } else {

            Logger2.info("Public_IP", "Public IP xmStart with tencent NetType = " + 0);
            Logger2.trace("PwLog", "Public IP xmStart with tencent NetType = " + 0);
            // netType 0 is the one route that addErrCount does not count.
            xmStartPlay(glview, camID, 0, lis);

        }
        return true;
    }

    /**
     * Checks free space and the parent directories, builds the JPEG path, and runs the capture on
     * TaskExecutor, reporting through the listener. A capture under 2048 bytes is treated as a
     * failure: the file is deleted and the error is reported.
     */
    @Override
    public boolean xmCapture(String path, String fileTag, int format, int quality, int flag, OnXmListener<String> lis) {
        if (this.mPingCaptureTask != null && this.mPingCaptureTask.isDone() == false) {
            lis.onErr(new XmErrInfo(153L, 500001L, "task already running"));
            return false;
        }

        final String pathname;
        boolean enoughspace = FileUtils2.hasEnoughSpace(path, 1);
        if (enoughspace == false || !FileUtils2.createParentDirs(path, false)) {
            // The error is cached on the native side first, so xmGetErrInfo returns it to the
            // listener on the next line.
            mApi.native_cacheErrData(0, 600010, "have no enough memory in your phone or error path!!");
            lis.onErr(mSys.xmGetErrInfo());
            mLogger.log("@xmCapture XmErrInfo.ERR_NO_HAVE_NO_MEMERY");
            return false;
        }
        pathname = this.buildJpgFilePathname(path, fileTag);
        if (pathname == null) {
            mLogger.log("@xmCapture buildJpgFilePathname err, pathname is null");
            lis.onErr(new XmErrInfo(0L, 12L, ""));
            return false;
        }

        TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                ThreadLog.log("xmCapture thread");
                boolean bres = xmCapture(pathname, format, quality, flag);

                mPingCaptureTask = null;

                if (bres) {
                    File file = new File(pathname);
                    if (file.length() < 2048) {
                        mLogger.log("@xmCapture file.length err " + file.length());
                        file.delete();
                        lis.onErr(XmSysManager.getInstance().xmGetErrInfo());
                    } else {
                        lis.onSuc(pathname);
                    }
                } else {
                    mLogger.log("@xmCapture capture err " + XmSysManager.getInstance().xmGetErrInfo().errCode);
                    lis.onErr(XmSysManager.getInstance().xmGetErrInfo());
                }


            }
        });
        mPingCaptureTask = null;
        return true;
    }

    private native boolean native_capture(String pathname, int format, int jpgQuality, int requestSize);

    private native boolean native_capture(String pathname, int jpgQuality, boolean ico);

    private native boolean native_capture(String pathname, boolean preIcoBmp);

    private native boolean native_capture(String pathname, boolean preIcoBmp, boolean jpg);

    private native boolean native_ipc_moveByPoint(int cameraId, Xm3DPoint point);

    private native boolean native_ipc_moveToPoint(int cameraId, Xm3DPoint point);

    private native void native_setPztNeedRotate(boolean needRotate);

    private native boolean native_setRecordListener(OnXmRecordEventListener listener);

    private native void native_setSecurityListener(OnSecurityListener listener);

    private native boolean native_startMP4Record(String filePathname, boolean needSysRecord);

    private native boolean native_startRecord(String filePathname);

    private native long native_stopMP4Record();

    private native long native_stopRecord();

    private native boolean native_xmSetSecurity(String secPsw, String subPsw, boolean isDefault);

    /**
     * Package-visible so PlayStartTask can call it; a null result is treated as a failed start,
     * with the reason then read from xmGetErrInfo.
     */
    final native XmSysDataDef.XmDeviceStartedInfo native_xmStart(String devPara, int netType);

    private native boolean native_xmStop();

    /**
     * Used by PlayStartTask to force HD, by the adaptive averaging and by xmSwitchStream; the
     * argument is an XmStreamMode value.
     */
    final native boolean native_xmSwitchStream(int streamMode);

    public native byte[] native_getJpgTail();

    /**
     * Public because LockCameraThread calls it through the task's owner reference.
     */
    public native boolean native_xmLockCamera(int cameraId);

    public native boolean native_xmResetRealStreamCallBack(boolean enable);

    public native boolean native_xmUnlockCamera();

    /**
     * Clears the stored listener only when it is the one passed in; the native wrapper stays
     * installed, so types 1, 2 and 4 are still handled internally.
     */
    @Override
    public boolean xmRemoveSecurityListener(OnSecurityListener listener) {

        if (listener == mSecurityLis) {
            mSecurityLis = null;
        }

        return true;
    }
}
