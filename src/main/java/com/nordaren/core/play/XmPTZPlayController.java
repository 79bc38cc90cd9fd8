/*
 * Runs a pan-tilt capture that moves a camera through a row of positions, captures a picture at
 * each one and feeds the pixels to a native stitching library, which later reports the finished
 * panorama. startPTZ creates a handler thread whose PtzTaskHandler runs one step per message:
 * start the live preview, wait for security clearance, start the native union and calibrate, then
 * loop through get-point, go-to-point and capture until the sub-pictures are in. Capture and
 * security results arrive on other threads and are handed back through fetchLock, fetchCond and
 * the isImageFetching flag, which the wait step blocks on. Most steps retry up to five times, then
 * save themselves in mLastMessage and report a pause that contineAtLastErrorStep can resume.
 * stopPTZ stops the preview, then on a background task cancels and joins the step thread before
 * stopping the native union and clearing passwords.
 */
package com.nordaren.core.play;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import app.calviza.util.log.LogUtil;

import com.nordaren.core.global.SdkConfigHolder;
import com.nordaren.core.model.Xm3DPoint;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmPanoEx;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.model.XmPtzMode;
import com.nordaren.core.model.XmSecurityEvent;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.sys.PanoramaSource;
import com.nordaren.core.sys.XmSysManager;
import com.nordaren.core.sysInterface.IXmPTZPlayCtrl;
import com.nordaren.core.sysInterface.IXmRealplayCameraCtrl;
import com.nordaren.core.sysInterface.OnPTZProcessListener;
import com.nordaren.core.sysInterface.OnSecurityListener;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.core.sysInterface.OnXmStartResultListener;
import com.nordaren.core.view.decoderView.IXmGlView;
import com.nordaren.core.view.decoderView.DecoderGlView;
import com.nordaren.core.view.decoderView.DecoderRenderer;
import com.nordaren.utils.NetUtil;
import com.nordaren.utils.FileUtils2;
import com.nordaren.utils.ThreadLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import app.handler.HandlerThreadHelper;
import logging.Logger2;
import app.util.DefaultPasswordUtil;
import task.TaskExecutor;
import app.timer.CountTimer;

/**
 * Receives stitching-state callbacks from the native layer; startPTZ registers this object through
 * native_setPTZStatusListener and the stop task clears it with null.
 */
public class XmPTZPlayController extends XmBasePlayController implements IXmPTZPlayCtrl, XmSysDataDef.OnXmPTZUnionStateListener {
    /**
     * False between an xmCapture call and either of its callbacks; stopPTZ reads it to decide
     * whether a late capture error must be ignored.
     */
    boolean captureTaskCompleted;

    /**
     * Step codes carried in Message.what on the exec handler. Within a step, arg1 counts
     * consecutive failures and arg2 names the step that queued it, which TASK_CAPTURE and
     * TASK_WAITLASTPIC use to tell a first visit from a return.
     */
    private static final int TASK_STARTPTZ = 1;
    private static final int TASK_CALIBRATE = 2;
    private static final int TASK_GETPOINT = 3;
    private static final int TASK_TOPOINT = 4;
    private static final int TASK_CAPTURE = 5;
    private static final int TASK_WAITLASTPIC = 6;
    private static final int TASK_STARTREALPLAY = 7;
    private static final int TASK_HandleCaptureSuc = 8;
    private static final int TASK_HandleCaptureErr = 9;
    /**
     * Failure limit per step: when arg1 reaches 5 the retry helpers stop resending, save the step
     * in mLastMessage and report a pause.
     */
    private static final int MaxQueryIPCCount = 5;
    /**
     * Used both as the CountTimer length in beginImgTimer and as the timeout of each single wait
     * in TASK_WAITLASTPIC.
     */
    private static final int MaxFetchImgTime = 5000;//最大时间未获取到有效画面
    /**
     * Single handler thread that runs every step in order; startPTZ creates it for each run and
     * cleanExec quits and joins it, leaving the field null.
     */
    private HandlerThreadHelper<XmPTZPlayController> mExecHandler;
    private HandlerThreadHelper<XmPTZPlayController> mDecodeHandler;
    /**
     * Callback for mExecHandler; it holds all per-run state, so each new run starts from zeroed
     * counters and empty points.
     */
    private PtzTaskHandler mExecCallback;

    /**
     * Byte count of the last read of a captured file; jpgdata and jpgTail are filled by the
     * capture success path and read by the decode thread started in TASK_HandleCaptureSuc.
     */
    int jpgDataLength;
    byte[] jpgTail;

    byte jpgdata[];
    ReentrantLock lock = new ReentrantLock();
    Condition cond = lock.newCondition();
    int indexGet = 0;
    boolean isCapture = false;
    int testcameraId = 119442;
    /**
     * Player id from onStartSuc, passed to xmStop when PTZ stops.
     */
    private int mPlayerId = 0;

    /**
     * Drives the capture sequence on mExecHandler's thread and also receives native sub-picture
     * callbacks. fetchLock and fetchCond guard isImageFetching and isImageFetchSuc, which the
     * callbacks, the timeout timer and the decode thread clear while TASK_WAITLASTPIC waits on
     * them.
     */
    public class PtzTaskHandler implements HandlerThreadHelper.HandlerCallback<XmPTZPlayController>, XmSysDataDef.OnXmPTZImageDownloadListener {
        public int cameraId;
        /**
         * Breadcrumb trail of steps, written to the logger whenever a step hits its retry limit or
         * the capture finishes.
         */
        public StringBuilder traceLog;
        public ReentrantLock fetchLock;
        public Condition fetchCond;
        public boolean isImageFetching;//是否正在获取下级图片
        public boolean isImageFetchSuc;//图片获取成功
        /**
         * Armed for 5000 ms after a last-picture request; on timeout it ends a still-pending fetch
         * as failed and wakes waiters.
         */
        public CountTimer imgFetchTimer;
        public int subCount;//一系列任务步骤中子图获取的数量，及总共抓取图数量
        public boolean isCancelled;
        /**
         * Points reached by successful gotopoint calls, in order; subCount indexes into it to pick
         * the current capture position and the sample file name.
         */
        public List<Xm3DPoint> points;
        /**
         * pointGotoCount and needCapIndex rise together on every successful gotopoint; the first
         * decides whether TASK_CAPTURE must wait first, the second sets how many sub-pictures
         * TASK_WAITLASTPIC expects.
         */
        public int pointGotoCount;//点已抵达
        public int needCapIndex;//需要抓拍的下级图总数量
        /**
         * Counts preview start failures; after 10 retries it resets to 0 and the run pauses.
         */
        public int retryCount = 0;
        /**
         * With 21, getNextPoint spaces the x positions 16 apart, from 20 to 340.
         */
        public int captureCount = 21;//需要子图总数量
        /**
         * Set when a security event interrupts fetching; securityHandled turns true once the app
         * supplies a password or owner account through setSecurityPsw or setOwnerAccount, which
         * lets TASK_WAITLASTPIC retry the blocked picture.
         */
        public boolean hasSecurityEvent;
        public boolean securityHandled;

        /**
         * Runs on a native callback thread. Decodes the JPEG, hands its ARGB pixels and tail bytes
         * to the native stitcher and, under fetchLock, ends the fetch and wakes TASK_WAITLASTPIC.
         * isImageFetchSuc stays false when decoding fails or the stitcher returns a negative
         * value.
         */
        @Override//抓拍下级图成功
        public void onPTZImageDownloadSuc(byte[] data, byte[] tail) {
            imgFetchTimer.stopTimer();
            fetchLock.lock();
            try {
                isImageFetching = false;
                isImageFetchSuc = false;
                Logger2.debug("ProcessPTZ", "==>onPTZImageDownloadSuc ImgFetchSuc");
                traceLog.append("==>ImgFetchSuc");
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                Logger2.debug("PTZSecurtiy", "==onPTZImageDownloadSuc " + bitmap + " " + data + " " + data.length);
                if (bitmap != null) {
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    int[] colors = new int[width * height];
                    bitmap.getPixels(colors, 0, width, 0, 0, width, height);
                    // A negative result rejects the picture; 2 marks it accepted but not counted,
                    // so subCount and the listener are skipped and only the fetch is marked
                    // successful.
                    int ret = native_inputSubPictureArgb(colors, width, height, tail);
                    Logger2.debug("PTZSecurtiy", "native_inputSubPictureArgb " + ret);
                    if (ret >= 0) {
                        if (ret != 2) {
                            if (mPTZProcessLis != null) {
                                mPTZProcessLis.onGetPTZSubPicture(bitmap, data);
                            }
                            subCount++;
                        }
                        isImageFetchSuc = true;
                        mLogger.logf("@ptz-----onPTZImageDownloadSuc  {}", subCount);

                        if (SampleCollect) {
                            String path = SampleCollectPath;// 存放照片的文件夹
                            File file = new File(path);
                            if (!file.exists()) {
                                file.mkdirs();// 创建文件夹
                            }
                            // Names the file from the point just counted, y padded to 2 digits and
                            // x to 3 with an underscore between, so y 0 and x 36 give 00_036.jpg;
                            // a file that already exists under that name is left untouched.
                            String fileName = padNumber(points.get(subCount - 1).getY(), 2) + "_" + padNumber(points.get(subCount - 1).getX(), 3) + ".jpg";// 照片命名

                            File aprimoreFile = new File(path + "/" + fileName);
                            if (!aprimoreFile.exists()) {
                                try {
                                    aprimoreFile.createNewFile();
                                    FileOutputStream outStream = new FileOutputStream(aprimoreFile, true);
                                    outStream.write(data, 0, data.length);
                                    outStream.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                // Signals even when decoding or stitching failed, so a waiting TASK_WAITLASTPIC
                // rechecks isImageFetching instead of sleeping out its timeout.
                fetchCond.signalAll();
            } finally {
                fetchLock.unlock();
            }
        }

        /**
         * A failure arriving after the timer or another callback already ended the fetch is only
         * logged, so it does not overwrite the outcome already recorded.
         */
        @Override//抓拍下级图失败
        public void onPTZImageDownloadFai() {
            imgFetchTimer.stopTimer();
            fetchLock.lock();
            // The lock is taken before this check and released by hand on the early return; the
            // try below covers the rest.
            if (!isImageFetching) {
                Logger2.debug("ProcessPTZ", "==>onPTZImageDownloadFai ImgFetchFaiButOutTime");
                traceLog.append("==>ImgFetchFaiButOutTime");
                fetchLock.unlock();
                return;
            }
            try {
                isImageFetching = false;
                isImageFetchSuc = false;
                Logger2.debug("ProcessPTZ", "==>onPTZImageDownloadFai ImgFetchFai");
                traceLog.append("==>ImgFetchFai");
                fetchCond.signalAll();
            } finally {
                fetchLock.unlock();
            }
        }

        /**
         * Left-pads the decimal form of num with zeros up to total characters; longer strings come
         * back unchanged. padNumber(7, 3) gives 007 and padNumber(1234, 3) gives 1234; a minus
         * sign counts toward the length.
         */
        public final String padNumber(int num, int total) {
            String num_str = num + "";
            int count = num_str.length();
            while (count < total) {
                num_str = "0" + num_str;
                count++;
            }
            return num_str;
        }

        /**
         * Captures the point at index subCount into SampleCollectPath as "<y 2 digits><x 3
         * digits>.jpg". For example, y 0 and x 36 give "00036.jpg". The caller must make sure
         * subCount < points.size(). attempt is the count of failed tries so far, carried into the
         * retry that a capture error queues.
         */
        public boolean captureCurrentPoint(final int attempt) {
            String path = SampleCollectPath;// 存放照片的文件夹
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();// 创建文件夹
            }
            int size = points.size();
            String str = points.get(subCount) + "";
            int x = points.get(subCount).getX();
            int y = points.get(subCount).getY();
            String fileName = padNumber(points.get(subCount).getY(), 2) + padNumber(points.get(subCount).getX(), 3) + ".jpg";// 照片命名

            File picFile = new File(path + File.separator + fileName);

            // Marks a capture in flight before the request; both callbacks set it back to true and
            // decrement captureTaskNum.
            captureTaskCompleted = false;
            captureTaskNum++;
            // The request is asynchronous: success reads the saved file and queues
            // TASK_HandleCaptureSuc when the handler still exists, failure queues
            // TASK_HandleCaptureErr carrying attempt as arg1 unless ignoreCaptureError is set.
            boolean ret = mRealplayCameraCtrl.xmCapture(path, fileName, points.get(subCount).getX(), points.get(subCount).getY(), points.get(subCount).getZ(), new OnXmListener<String>() {
                @Override
                public void onSuc(String s) {
                    captureTaskNum--;
                    // subCount advances here, before any decoding, so the next getNextPoint
                    // already yields the following position.
                    subCount++;
                    isImageFetchSuc = true;

                    // The file is read in one call into a fixed-size buffer; the decode thread
                    // later passes the whole buffer length to the decoder, not jpgDataLength.
                    jpgdata = new byte[999999];
                    try {
                        FileInputStream imageInFile = new FileInputStream(picFile);
                        jpgDataLength = imageInFile.read(jpgdata);
                        int len = jpgDataLength;
                        imageInFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    HandlerThreadHelper<XmPTZPlayController> handler = mExecHandler;
                    if (handler != null) {
                        handler.sendEmptyMessage(TASK_HandleCaptureSuc);
                    }
                    captureTaskCompleted = true;
                }

                @Override
                public void onErr(XmErrInfo xmErrInfo) {
                    captureTaskCompleted = true;
                    captureTaskNum--;
                    String errDescript = xmErrInfo.discribe;
                    // stopPTZ sets ignoreCaptureError while a capture is pending, so a failure
                    // reported after stopping queues no retry.
                    if (!ignoreCaptureError) {
                        mExecHandler.sendMessage(mExecHandler.obtainMessage(TASK_HandleCaptureErr, attempt, 0));
                    } else {
                        ignoreCaptureError = true;
                    }
                }
            });
            return ret;
        }

        /**
         * Marks a fetch pending; TASK_WAITLASTPIC blocks while isImageFetching is true until a
         * callback, the timer or the decode thread clears it.
         */
        public final void startImageFetch() {
            isImageFetching = true;
            isImageFetchSuc = false;
        }

        /**
         * Ends a fetch as if successful; the refused-request path in TASK_WAITLASTPIC sets
         * isImageFetchSuc back to false right after.
         */
        public final void finishImageFetch() {
            isImageFetching = false;
            isImageFetchSuc = true;
        }

        /**
         * Arms the timeout for the picture just requested; the success, failure and security
         * callbacks each stop it first.
         */
        public final void beginImgTimer() {
            Logger2.debug("ProcessPTZ", "==>beginImgTimer");
            imgFetchTimer.startTimer(MaxFetchImgTime, false);
        }

        /**
         * Starts with no fetch pending and isImageFetchSuc true, so the first TASK_WAITLASTPIC
         * does not block.
         */
        public PtzTaskHandler(int cameraId) {
            traceLog = new StringBuilder();
            traceLog.append("@PTZBegin");
            this.cameraId = cameraId;
            isImageFetching = false;
            isImageFetchSuc = true;
            fetchLock = new ReentrantLock();
            fetchCond = fetchLock.newCondition();
            // Timer callback: acts only if the fetch is still pending, so a callback that got
            // there first wins and the timeout does nothing.
            imgFetchTimer = new CountTimer(true, "PTZPlayOutTimer") {
                @Override
                public void onTimeout() {
                    fetchLock.lock();
                    try {
                        if (isImageFetching) {
                            isImageFetching = false;
                            isImageFetchSuc = false;
                            traceLog.append("==>ImgFetchOutTime");
                            Logger2.debug("ProcessPTZ", "--ImgFetchOutTime");
                            fetchCond.signalAll();
                        }
                    } finally {
                        fetchLock.unlock();
                    }
                }
            };
            subCount = 0;
            points = new ArrayList<>();
            isCancelled = false;
            pointGotoCount = 0;
            needCapIndex = 0;
            hasSecurityEvent = false;
            securityHandled = false;
        }

        /**
         * Builds the next pan position from subCount alone, with y and z at 0: 320 units are
         * spread over captureCount - 1 steps from 20, so with 21 captures subCount 0 gives 20, 5
         * gives 100 and 20 gives 340. It returns the same position until a capture succeeds and
         * raises subCount.
         */
        public final Xm3DPoint getNextPoint() {
            Xm3DPoint point = new Xm3DPoint();
            int x = (int) (subCount * 320.0 / (captureCount - 1)) + 20;
            point.setX(x);
            point.setY(0);
            point.setZ(0);
            return point;
        }

        /**
         * Each call runs one step and posts at most one follow-up through next, sent at the end
         * only when its what was set and the run is not cancelled; retry helpers and async
         * callbacks post their own messages instead.
         */
        @Override
        public boolean handleMessage(XmPTZPlayController c, Message msg) {
            // Clearing the queue first keeps one step chain alive: any pending retry or delayed
            // poll is dropped when a step runs.
            mExecHandler.removeCallbacksAndMessages(null);
            // what is 0 here, so a step that leaves next untouched, such as TASK_CAPTURE, queues
            // nothing and waits for a callback to continue.
            Message next = mExecHandler.obtainMessage();
            switch (msg.what) {
                // Starts the live preview of the camera first; its callbacks post the next step,
                // so this case leaves next empty.
                case TASK_STARTREALPLAY: {
                    if (mRealplayCameraCtrl == null) {
                        mRealplayCameraCtrl = XmSysManager.getInstance().xmGetRealplayController();
                        // Registered only inside this null check, so repeated start retries do not
                        // add the listener again; stopPTZ removes it.
                        mRealplayCameraCtrl.xmAddSecurityListener(myOnSecurityPTZRealLis);
                    }
                    boolean vertical = XmSysManager.getInstance().xmCheckFeature(XmFeatureAction.Feature_Vertical_Screen_H, cameraId);
                    mRealplayCameraCtrl.setPtzNeedRotate(false);
                    mRealplayCameraCtrl.xmStart(null, mCameraId, 0, new OnXmStartResultListener() {
                        @Override
                        public void onStartErr(XmErrInfo xmErrInfo) {
                            String err = xmErrInfo.discribe;
                            // Up to 10 immediate retries; the 11th failure resets the count and
                            // pauses the run through notifyErrPause without touching mLastMessage.
                            if (retryCount < 10) {
                                retryCount++;
                                mExecHandler.sendEmptyMessage(TASK_STARTREALPLAY);
                                return;
                            } else {
                                retryCount = 0;
                                notifyErrPause(500008);
                                return;
                            }
                        }

                        @Override
                        public void onStartSuc(boolean seek, int playertype, int playerId) {
                            mPlayerId = playerId;
                            // Lens-rotate cameras get XmSetLensRotate(2) before stitching starts;
                            // the same feature selects the rotate variant in startUnion.
                            if (mSys.xmCheckFeature(XmFeatureAction.FEATURE_Lens_Rotate_Camera, mCameraId)) {
                                mSys.xmGetInfoManager(mCameraId).XmSetLensRotate(2);
                            }
                            mExecHandler.sendEmptyMessage(TASK_STARTPTZ);
                        }
                    });
                    break;
                }
                case TASK_STARTPTZ: {
                    // Polls every second while isSecurity is true; startPTZ sets it and only the
                    // preview security listener clears it, on an event of type 0.
                    if (isSecurity) {
                        mExecHandler.sendEmptyMessageDelayed(TASK_STARTPTZ, 1000);
                    } else {
                        Logger2.print("pingjie ProcessPTZ", "--TASK_STARTPTZ isSecurity: " + isSecurity);
                        mIsPtzStarted = true;

                        // Default passwords are derived from the account username and the device,
                        // then a custom password cached for this camera, if there is one, is
                        // applied on top as non-default.
                        String password = mSys.xmGetCurAccount().getmUsername();
                        String securityPsw = DefaultPasswordUtil.buildDefaultPswByUuid(password, mSys.xmFindDevice(mCameraId));
                        String subPsw = DefaultPasswordUtil.buildDefaultPswByCameraId(mSys.xmGetCurAccount().getmUsername(), mSys.xmFindDevice(mCameraId));
                        setSecurity(securityPsw, subPsw, true);

                        //如果有自定义密码则用自定义密码设置回去
                        if (!TextUtils.isEmpty(SecurityPswCache.get(mCameraId))) {
                            setSecurity(SecurityPswCache.get(mCameraId), "", false);
                        }

                        //锁定机芯白天黑夜切换
                        native_ipc_lock_switch_day_night(mCameraId);

                        // mStartPtzLock is shared with the stop task, so mIsPtzStarted is read and
                        // changed together with the native start and stop calls.
                        synchronized (mStartPtzLock) {
                            XmPanoEx[] pano;
                            // Without a panorama source an empty array is passed rather than null.
                            if (mXmPanoExQuery == null) {
                                pano = new XmPanoEx[0];
                            } else {
                                pano = mXmPanoExQuery.getPanoramas();
                            }
                            //标记多线程访问全景SDK地方
                            Logger2.print("AAAAA", "");
                            boolean startRet = startUnion(mCameraId,
                                    mPTZPath, pano, mPtzMode.value,
                                    mIsHighDynamic);
                            if (startRet) {
                                Logger2.debug("ProcessPTZ", "--native_startUnion " + startRet);
                                next.what = TASK_CALIBRATE;
                                next.arg1 = 0;
                                next.arg2 = TASK_STARTPTZ;
                                mIsPtzStarted = true;
                            } else {
                                mIsPtzStarted = false;
                                // arg1 is raised on the received message; maxQueryCountDeal copies
                                // it and resends at once, so failures at arg1 0 to 3 retry and the
                                // fifth makes arg1 5, saves the step and pauses.
                                msg.arg1++;
                                if (!isCancelled && maxQueryCountDeal(msg)) {
                                    //被IPC拒绝5次则暂停执行
                                    traceLog.append("==>TASK_STARTPTZCountMax");
                                    mLogger.log(traceLog.toString());
                                }
                            }
                        }
                    }
                    break;
                }
                case TASK_CALIBRATE: {
                    Logger2.print("pingjie ProcessPTZ_test", "--native_ipc_calibrate begin ");
                    //校准
                    boolean calibrateRet = native_ipc_calibrate(mCameraId, 1);
                    Logger2.debug("ProcessPTZ_test", "--native_ipc_calibrate " + calibrateRet + " " + mSys.xmGetErrInfo().errCode);
                    if (calibrateRet) {
                        next.what = TASK_GETPOINT;
                        next.arg1 = 0;
                        next.arg2 = TASK_CALIBRATE;
                    } else {
                        msg.arg1++;
                        //3S之后重试
                        if (!isCancelled && maxQueryCountDealDelay(msg, 3000)) {
                            //被IPC拒绝5次则暂停执行
                            traceLog.append("==>TASK_CALIBRATECountMax");
                            mLogger.log(traceLog.toString());
                        }
                    }
                    break;
                }
                case TASK_GETPOINT: {
                    Logger2.print("pingjie ProcessPTZ", "--TASK_GETPOINT");
                    // Turns the next position into a TASK_TOPOINT message carrying the point in
                    // obj.
                    Xm3DPoint point = getNextPoint();
                    if (point == null) {
                        Logger2.debug("ProcessPTZ", "--point == null");
                        traceLog.append("==>PointGetOver");
                        next.what = TASK_WAITLASTPIC;
                        next.arg1 = 0;
                        next.arg2 = TASK_GETPOINT;
                    } else {
                        Logger2.debug("ProcessPTZ", "--point suc");
                        traceLog.append("==>NextPoint");
                        next.what = TASK_TOPOINT;
                        next.obj = point;
                        next.arg1 = 0;
                        next.arg2 = TASK_GETPOINT;
                    }
                    break;
                }
                case TASK_TOPOINT: {
                    traceLog.append("==>gotopoint");
                    Logger2.print("pingjie ProcessPTZ", "--TASK_TOPOINT");
                    Xm3DPoint point = (Xm3DPoint) msg.obj;
                    Logger2.print("pingjie ProcessPTZ", "===native_ipc_gotopoint=== begin");
                    //旋转到指定位置
                    boolean gotoPointRet = native_ipc_gotopoint(cameraId, point);
                    Logger2.print("pingjie ProcessPTZ", "===native_ipc_gotopoint=== end");
                    if (gotoPointRet) {
                        Logger2.debug("ProcessPTZ", "--gotopoint suc x:" + point.getX() + " y:" + point.getY() + " pointz:" + point.getZ());
                        points.add(point);
                        needCapIndex++;
                        pointGotoCount++;
                        next.what = TASK_CAPTURE;
                        next.arg1 = 0;
                        next.arg2 = TASK_TOPOINT;
                    } else {
                        Logger2.debug("ProcessPTZ", "--gotopoint err");
                        msg.arg1++;
                        if (!isCancelled && maxQueryCountDeal(msg)) {
                            //被IPC拒绝5次则暂停执行
                            traceLog.append("==>ToPointCountMax");
                            mLogger.log(traceLog.toString());
                        }
                    }
                    break;
                }
                case TASK_CAPTURE: {
                    Logger2.debug("ProcessPTZ", "--TASK_CAPTURE");
                    traceLog.append("==>capture");
                    fetchLock.lock();
                    Logger2.debug("ProcessPTZ", "-TASK_CAPTURE-TASK_WAITLASTPIC isImageFetching:" + isImageFetching + " isImageFetchSuc " + isImageFetchSuc);
                    // From the second point on, a first visit detours through TASK_WAITLASTPIC,
                    // which comes back here with arg2 set to TASK_WAITLASTPIC once the previous
                    // sub-picture is in; the first point captures directly.
                    if (pointGotoCount > 1 && msg.arg2 != TASK_WAITLASTPIC) {
                        next.what = TASK_WAITLASTPIC;
                        next.arg1 = 0;
                        next.arg2 = TASK_CAPTURE;
                        fetchLock.unlock();
                        break;
                    }
                    fetchLock.unlock();
                    //监听获取抓拍回调
                    native_ipc_setCaptureListener(this);
                    startImageFetch();

                    //传入图片获取路径
                    if (subCount < captureCount) {
                        captureCurrentPoint(msg.arg1);
                    } else {
                        Logger2.print("ProcessPTZ", "mSubCountL" + subCount + " mCaptureCount:" + captureCount);

                        Xm3DPoint point = new Xm3DPoint();
                        point.setX(180);
                        point.setY(0);
                        point.setZ(0);
                        //旋转到指定位置
                        native_ipc_gotopoint(cameraId, point);
                    }


                    break;
                }
                case TASK_WAITLASTPIC: {
                    traceLog.append("==>waitlastpic");
                    Logger2.debug("ProcessPTZ", "--TASK_WAITLASTPIC ");
                    fetchLock.lock();
                    try {
                        // Blocks this thread until the pending fetch ends or the run is cancelled,
                        // each wait lasting up to 5000 ms; the loop keeps waiting as long as the
                        // flag stays set.
                        while (isImageFetching && !isCancelled) {
                            try {
                                Logger2.debug("ProcessPTZ", "--TASK_WAITLASTPIC await");
                                fetchCond.await(MaxFetchImgTime, TimeUnit.MILLISECONDS);
                                Logger2.debug("ProcessPTZ", "--TASK_WAITLASTPIC await over fetching:" + isImageFetching + " suc:" + isImageFetchSuc);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } finally {
                        fetchLock.unlock();
                    }
                    // While a security event is unhandled, the same step is requeued every 500 ms
                    // and nothing else runs; once handled, the blocked picture is retried through
                    // native_trans_lastSecuritiedPic.
                    if (hasSecurityEvent) {
                        if (!securityHandled) {
                            if (!isCancelled) {
                                next = mExecHandler.obtainMessage();
                                next.copyFrom(msg);
                                mExecHandler.sendMessageDelayed(next, 500);
                            }
                            return true;
                        } else {
                            int ret = native_trans_lastSecuritiedPic();
                            // A positive result means the picture is still blocked: 100001 to
                            // 100004 are reported as event types 1 to 4 and other values as they
                            // are, and the flags are reset so the step waits for the app again.
                            // Zero or less clears the event and lets the count check below run.
                            if (ret > 0) {
                                isImageFetching = false;
                                isImageFetchSuc = false;
                                hasSecurityEvent = true;
                                securityHandled = false;
                                if (mPTZProcessLis != null) {
                                    int resaon = 1;
                                    if (ret == 100004) {
                                        resaon = 4;
                                    } else if (ret == 100003) {
                                        resaon = 3;
                                    } else if (ret == 100002) {
                                        resaon = 2;
                                    } else if (ret == 100001) {
                                        resaon = 1;
                                    } else {
                                        resaon = ret;
                                    }
                                    XmSecurityEvent event = new XmSecurityEvent();
                                    event.setmEventType(resaon);
                                    mPTZProcessLis.onSecurityEventCb(event);
                                    ret = resaon;
                                }

                                Logger2.debug("PTZSecurtiy", "==TASK_WAITLASTPIC=native_trans_lastSecuritiedPic " + ret + " " + isCancelled);
                                if (!isCancelled) {
                                    next = mExecHandler.obtainMessage();
                                    next.copyFrom(msg);
                                    mExecHandler.sendMessageDelayed(next, 500);
                                }
                                return true;
                            } else {
                                hasSecurityEvent = false;
                                securityHandled = false;
                            }
                        }
                    }
                    // Compares counted sub-pictures with points reached. Coming from TASK_CAPTURE
                    // the current point is not captured yet, so one fewer is needed: after the
                    // third gotopoint needCapIndex is 3 and two must be counted.
                    int need_sub_count = needCapIndex - 1;
                    if (msg.arg2 == TASK_GETPOINT) {
                        need_sub_count = needCapIndex;
                    }
                    Logger2.debug("ProcessPTZ", "--TASK_WAITLASTPIC waitIndex:" + need_sub_count + "mNeedCapIndex:" + needCapIndex + "mSubCount:" + subCount);
                    // Too few: asks the camera for its last picture, arms the timeout and
                    // re-enters this step with arg1 raised; checkMaxQueryCount pauses after five
                    // rounds without resending.
                    if (subCount < need_sub_count) {
                        boolean max = checkMaxQueryCount(msg);
                        Logger2.debug("ProcessPTZ", "--TASK_WAITLASTPIC bmax:" + max);
                        if (max) {
                            break;
                        }
                        startImageFetch();
                        Logger2.debug("ProcessPTZ", "--TASK_WAITLASTPIC native_ipc_getLastPicture before");
                        boolean getPicRet = native_ipc_getLastPicture(cameraId);
                        Logger2.debug("ProcessPTZ", "--TASK_WAITLASTPIC native_ipc_getLastPicture over " + getPicRet);
                        if (getPicRet) {
                            Logger2.debug("ProcessPTZ", "--TASK_WAITLASTPIC msg resend " + msg.what + " " + msg.arg1);
                            beginImgTimer();
                            msg.arg1++;
                            Message resend = mExecHandler.obtainMessage();
                            resend.copyFrom(msg);
                            mExecHandler.sendMessage(resend);
                        } else {
                            // A refused request ends the fetch as failed and goes through the
                            // normal retry limit.
                            finishImageFetch();
                            isImageFetchSuc = false;
                            msg.arg1++;
                            if (!isCancelled && maxQueryCountDeal(msg)) {
                                traceLog.append("==>getLastPictureCountMax");
                                mLogger.log(traceLog.toString());
                            }
                        }
                    } else {
                        Logger2.debug("ProcessPTZ", "--TASK_WAITLASTPIC CaptureOver ");
                        // Enough pictures: either the whole capture is over, when this step came
                        // from TASK_GETPOINT, or the capture that waited here may now go ahead.
                        if (msg.arg2 == TASK_GETPOINT) {
                            Logger2.debug("ProcessPTZ", "--TASK_WAITLASTPIC CaptureOver ");
                            traceLog.append("==>CaptureOver");
                            mLogger.log(traceLog.toString());
                        } else if (msg.arg2 == TASK_CAPTURE) {
                            Logger2.debug("ProcessPTZ", "--TASK_WAITLASTPIC suc");
                            next.what = TASK_CAPTURE;
                            next.arg1 = 0;
                            next.arg2 = TASK_WAITLASTPIC;
                        }
                    }
                    break;
                }
                case TASK_HandleCaptureSuc: {

                    Logger2.print("TASK_HandleCaptureSuc", "pingjie ProcessPTZ TASK_HandleCaptureSuc begin mSubCount" + subCount);
                    // Decoding and stitching input run on a separate thread while the chain moves
                    // straight on to TASK_GETPOINT; the next TASK_CAPTURE waits for this thread
                    // through isImageFetching in TASK_WAITLASTPIC.
                    new Thread() {
                        @Override
                        public void run() {
                            // Reports subCount, already raised by the capture callback, as the
                            // progress position.
                            PtzTaskHandler.this.onPTZImageDownloadPos(subCount);
                            try {
                                imgFetchTimer.stopTimer();
                                fetchLock.lock();
                                isImageFetching = false;
                                isImageFetchSuc = false;
                                Bitmap bitmap = BitmapFactory.decodeByteArray(jpgdata, 0, jpgdata.length);
                                if (bitmap != null) {
                                    Logger2.print("TASK_HandleCaptureSuc", "pingjie ProcessPTZ width:" + bitmap.getWidth() + " height:" + bitmap.getHeight());

                                    int width = bitmap.getWidth();
                                    int height = bitmap.getHeight();
                                    int[] colors = new int[width * height];
                                    bitmap.getPixels(colors, 0, width, 0, 0, width, height);
                                    // The tail bytes come from the preview controller and go to
                                    // the stitcher with the pixels, as the native download path
                                    // passes its own tail.
                                    jpgTail = mRealplayCameraCtrl.xmGetJpgTail();
                                    Logger2.print("TASK_HandleCaptureSuc", "pingjie ProcessPTZ mRealplayCameraCtrl.xmGetJpgTail " + jpgTail.length + ":" + jpgTail);


                                    Logger2.print("TASK_HandleCaptureSuc", "pingjie ProcessPTZ native_inputSubPictureArgb " + native_inputSubPictureArgb(colors, width, height, jpgTail));

                                }

                                if (mPTZProcessLis != null) {
                                    Logger2.print("TASK_HandleCaptureSuc", "pingjie ProcessPTZ TASK_HandleCaptureSuc onGetPTZSubPicture");
                                    mPTZProcessLis.onGetPTZSubPicture(bitmap, jpgdata);
                                    // isImageFetchSuc becomes true here only when a listener is
                                    // registered; otherwise the fetch ends with it false.
                                    isImageFetchSuc = true;
                                }
                                fetchCond.signalAll();
                            } finally {
                                fetchLock.unlock();
                            }
                            Logger2.debug("ProcessPTZ", "--native_ipc_capture suc");
                        }
                    }.start();
                    next.what = TASK_GETPOINT;

                    break;
                }

                case TASK_HandleCaptureErr: {
                    // Turns a capture failure into a retry of TASK_CAPTURE marked as coming from
                    // TASK_WAITLASTPIC, so it skips the wait detour; arg1 carries the attempt
                    // count passed through captureCurrentPoint and pauses the run at five.
                    msg.what = TASK_CAPTURE;
                    msg.arg2 = TASK_WAITLASTPIC;
                    msg.arg1++;
                    if (!isCancelled && maxQueryCountDeal(msg)) {
                        traceLog.append("==>captureCountMax");
                        mLogger.log(traceLog.toString());
                    }
                    break;
                }
                default:
                    break;
            }
            if (next.what > 0 && !isCancelled) {
                mExecHandler.sendMessage(next);
            }
            return true;
        }

        @Override
        public void onPTZImageDownloadPos(int pos) {
            if (mPTZProcessLis != null) {
                mPTZProcessLis.onGetPTZPos(pos);
            }
        }

        @Override
        public void onPTZImageSecurityErr(XmSecurityEvent mXmSecurityEvent) {
            imgFetchTimer.stopTimer();
            fetchLock.lock();
            Logger2.debug("PTZSecurtiy", "==onPTZImageSecurityErr " + mXmSecurityEvent.getmEventType());
            try {
                if (mXmSecurityEvent.getmEventType() == 1 || mXmSecurityEvent.getmEventType() == 2) {
                    String password;
                    // An empty mDefaultSetedPsw falls back to the account username as the base for
                    // the derived passwords.
                    if (TextUtils.isEmpty(mDefaultSetedPsw)) {
                        password = mSys.xmGetCurAccount().getmUsername();
                    } else {
                        password = mDefaultSetedPsw;
                    }
                    int mSecurityVersion = mXmSecurityEvent.getmSecurityVersion();
                    String securityPsw = DefaultPasswordUtil.buildDefaultPswByType(mSecurityVersion, password, mSys.xmFindDevice(mCameraId));
                    String subPsw = DefaultPasswordUtil.buildDefaultPswByCameraId(password, mSys.xmFindDevice(mCameraId));
                    setSecurity(securityPsw, subPsw, true);
                    int ret = native_trans_lastSecuritiedPic();
                    Logger2.debug("PTZSecurtiy", "==native_trans_lastSecuritiedPic " + ret);
                    // Returning inside try still releases fetchLock through finally; these returns
                    // skip signalAll, so a waiter notices only on its next timed wake-up.
                    if (ret == 0) {
                        return;
                    } else if (ret < 0) {
                        isImageFetching = false;
                        isImageFetchSuc = false;
                        hasSecurityEvent = false;
                        return;
                    }
                } else {
                    if (mXmSecurityEvent.getmEventType() == 4) {
                        SecurityPswCache.put(mCameraId, "");
                    }
                }
                // Marks the run blocked on security; TASK_WAITLASTPIC keeps polling until
                // securityHandled is set.
                isImageFetching = false;
                isImageFetchSuc = false;
                hasSecurityEvent = true;
                securityHandled = false;
                if (mPTZProcessLis != null) {
                    mPTZProcessLis.onSecurityEventCb(mXmSecurityEvent);
                }
                fetchCond.signalAll();
            } finally {
                fetchLock.unlock();
            }
        }
    }

    /**
     * Bridges into the native PTZ stitching library; the two listener setters register this
     * controller and the task handler for callbacks and are given null by the stop task.
     */
    private native boolean native_setPTZStatusListener(XmSysDataDef.OnXmPTZUnionStateListener l);

    /**
     * rotate is true only through startUnionThreeAxisCamera, for cameras with the lens-rotate
     * feature.
     */
    private native boolean native_startUnion(int camerid, String path, XmPanoEx[] listPanoEx, int ptzmode, boolean highDynamic, boolean rotate);

    private native boolean native_stopUnion();

    private native boolean native_ipc_getLastPicture(int cameraid);

    private native boolean native_ipc_setCaptureListener(XmSysDataDef.OnXmPTZImageDownloadListener l);

    private native boolean native_set_security(
            String userpassword,
            String safepassword,
            boolean isdefault);

    private native boolean native_ipc_gotopoint(int cameraid, Xm3DPoint point);

    private native boolean native_ipc_calibrate(int cameraid, int type);

    private native boolean native_playUnionPicture(String path);

    private native boolean native_ipc_lock_switch_day_night(int cameraid);

    private native boolean native_ipc_unlock_switch_day_night(int cameraid);

    private native void native_setLocalConn(boolean isLocal);

    /**
     * Callers treat a negative result as rejected and 2 as accepted without counting the picture.
     */
    private native int native_inputSubPictureArgb(int[] colors, int width, int height, byte[] jpgTail);

    /**
     * Callers treat a positive result as still blocked; in the security callback zero leaves the
     * fetch pending and a negative value ends it.
     */
    private native int native_trans_lastSecuritiedPic();

    /**
     * Set by startPTZ and reset to -1 by the stop task; gotopoint and getLastPicture use the task
     * handler's own copy instead.
     */
    private int mCameraId;

    private boolean isPTZInLocal;
    private String mPTZPath;
    private boolean mIsPTZing;
    /**
     * Gate for TASK_STARTPTZ, changed by myOnSecurityPTZRealLis.
     */
    boolean isSecurity = true;
    IXmRealplayCameraCtrl mRealplayCameraCtrl;
    DecoderRenderer mRender;
    private OnPTZProcessListener mPTZProcessLis;
    private boolean mIsHighDynamic;
    /**
     * Copy of the step that hit its retry limit, with arg1 reset to 0, resent by
     * contineAtLastErrorStep.
     */
    private Message mLastMessage;
    private XmPtzMode mPtzMode;
    /**
     * Set by stopPTZ while a capture is pending so its late error is dropped; startPTZ clears it.
     */
    boolean ignoreCaptureError = false;
    /**
     * Future of the current stop task; a second stopPTZ while it runs is refused.
     */
    private TaskExecutor.TaskFuture mStopTask;
    /**
     * Number of xmCapture requests still awaiting a callback.
     */
    int captureTaskNum = 0;
    /**
     * True when setPtzSubPicSavePath turned sample collection on; stopPTZ then turns it off again.
     */
    boolean isSetSubByUser = false;

    public void setXmPanoExQuery(PanoramaSource xmPanoExQuery) {
        mXmPanoExQuery = xmPanoExQuery;
    }

    private PanoramaSource mXmPanoExQuery;
    /**
     * When on, sub-pictures and the stitched result are also saved into SampleCollectPath, which
     * startPTZ empties first.
     */
    boolean SampleCollect = false;
    String SampleCollectPath = Environment.getExternalStorageDirectory() + File.separator + "PtzSamplePics";


    /**
     * The constructor is private, so instances are created only from inside this class.
     */
    private XmPTZPlayController() {
    }

    //是否需要局域网
    private boolean checkPTZLocalNecessary() {
        // Returns false when the phone is on a network whose SSID starts with the hard-coded
        // access-point prefix; otherwise true unless the current account is local, and true when
        // there is no account.
        Context context = SdkConfigHolder.appContext;
        if (context != null) {
            NetUtil util = new NetUtil(context);
            String ssid = util.getWifiSsid();
            if (ssid.startsWith("IPC365_AP-")) {
                return false;
            }
        }
        XmAccount account = mSys.xmGetCurAccount();
        if (account != null) {
            return !account.isLocal();
        }
        return true;
    }

    @Override
    public boolean startPTZ(int cameraId, String path, XmPtzMode ptzMode, boolean highDynamic) {
        isSecurity = true;
        if (!mSys.xmCheckFeature(XmFeatureAction.Feature_360union, cameraId)) {
            if (mPTZProcessLis != null) {
                mPTZProcessLis.onPTZError(new XmErrInfo(156, 40003, "device not this feature"));
            }
            return false;
        }
        if (!mSys.xmCheckPermisson(XmPermissonAction.Ctrl_360Union, cameraId)) {
            if (mPTZProcessLis != null) {
                mPTZProcessLis.onPTZError(new XmErrInfo(156, 40002, "permisson denied"));
            }
            return false;
        }
        else if (!FileUtils2.hasEnoughSpace(path, 10) ||
                !FileUtils2.createParentDirs(path, true)) {
            mApi.native_cacheErrData(0, 600010, "have no enough memory in your phone or error path!!");
            return false;
        } else if (isPTZPlaying()) {
            if (mPTZProcessLis != null) {
                mPTZProcessLis.onPTZError(new XmErrInfo(156, 500009, "ptz already running"));
            }
            return false;
        }

        //如果摄像头id不大于0则返回false
        if (cameraId <= 0) {
            return false;
        }
        //判断app传入的文件路径是否存在
        File file = new File(path);
        // Only the parent directory is ensured here; the path itself is later passed to
        // native_startUnion and reported back in onPTZPicUnionOver.
        if (!file.exists()) {

            File dirFile = file.getParentFile();
            if (!(dirFile.exists()) && !(dirFile.mkdirs())) {
                mLogger.log("startPTZ mkdirs err:" + dirFile.getAbsolutePath());
                if (mPTZProcessLis != null) {
                    mPTZProcessLis.onPTZError(new XmErrInfo(156, 500007, "please give a useful path!!"));
                }
                return false;
            }
        }
        mDefaultSetedPsw = "";
        ignoreCaptureError = false;
        mCameraId = cameraId;
        mPTZPath = path;
        mPtzMode = ptzMode;
        mIsHighDynamic = highDynamic;
        mIsPtzStarted = false;
        // Registers for stitching callbacks before the step thread exists, so no step runs without
        // them.
        native_setPTZStatusListener(this);
        // A new callback and handler thread per run, so counters, points and security flags start
        // from zero.
        mExecCallback = new PtzTaskHandler(mCameraId);
        mExecHandler = HandlerThreadHelper.create(this, mExecCallback);
        mIsPTZing = true;
        native_setLocalConn(false);
        isPTZInLocal = false;
        mExecHandler.sendEmptyMessage(TASK_STARTREALPLAY);
        mLogger.log("@startPTZ suc cameraid:" + mCameraId + " path " + mPTZPath);
        if (SampleCollect) {
            FileUtils2.deleteRecursively(SampleCollectPath);
        }
        return true;
    }

    private boolean startUnion(int camerid, String path, XmPanoEx[] listPanoEx, int ptzmode, boolean highDynamic) {
        // Selects the rotate flag by the lens-rotate feature; other arguments pass through
        // unchanged.
        return XmSysManager.getInstance().xmCheckFeature(XmFeatureAction.FEATURE_Lens_Rotate_Camera, camerid) ?
                startUnionThreeAxisCamera(camerid, path, listPanoEx, ptzmode, highDynamic) :
                native_startUnion(camerid,
                        path, listPanoEx, ptzmode,
                        highDynamic, false
                );
    }

    // 翻转云台拼图启动
    private boolean startUnionThreeAxisCamera(int camerid, String path, XmPanoEx[] listPanoEx, int ptzmode, boolean highDynamic) {
        return native_startUnion(camerid, path, listPanoEx, ptzmode, highDynamic, true);
    }

    private boolean checkMaxQueryCount(Message msg) {
        // Same limit check as maxQueryCountDeal but never resends, for a caller that posts its own
        // retry; returns true after pausing.
        Handler hander = mExecHandler;
        Message next = hander.obtainMessage();
        next.copyFrom(msg);
        if (msg.arg1 >= MaxQueryIPCCount) {//被IPC拒绝5次则暂停执行
            Logger2.debug("ProcessPTZ", "--msg.arg1 >= MaxQueryIPCCount err " + msg.what + " " + msg.arg1);
            next.arg1 = 0;
            mLastMessage = next;
            notifyErrPause(500008);
            return true;
        }
        return false;
    }

    private boolean maxQueryCountDeal(Message msg) {
        // Expects arg1 already raised by the caller. Below 5 it posts a copy at once and returns
        // false; at 5 or more it stores a copy with arg1 reset in mLastMessage, reports the pause
        // and returns true so the caller logs its trace. A copy is needed because the looper
        // recycles the received message after handleMessage returns.
        Handler hander = mExecHandler;
        Message next = hander.obtainMessage();
        next.copyFrom(msg);
        if (msg.arg1 >= MaxQueryIPCCount) {//被IPC拒绝5次则暂停执行
            Logger2.debug("ProcessPTZ", "--msg.arg1 >= MaxQueryIPCCount err " + msg.what + " " + msg.arg1);
            next.arg1 = 0;
            mLastMessage = next;
            notifyErrPause(500008);
            return true;
        } else {
            Logger2.debug("ProcessPTZ", "--maxQueryCountDeal err " + msg.what + " " + msg.arg1);
            hander.sendMessage(next);
            return false;
        }
    }

    private boolean maxQueryCountDealDelay(Message msg, long delayMs) {
        // Delayed variant of maxQueryCountDeal, used by calibration.
        Handler hander = mExecHandler;
        Message next = hander.obtainMessage();
        next.copyFrom(msg);
        if (msg.arg1 >= MaxQueryIPCCount) {//被IPC拒绝5次则暂停执行
            Logger2.debug("ProcessPTZ", "--msg.arg1 >= MaxQueryIPCCount err " + msg.what + " " + msg.arg1);
            next.arg1 = 0;
            mLastMessage = next;
            notifyErrPause(500008);
            return true;
        } else {
            Logger2.debug("ProcessPTZ", "--maxQueryCountDeal err " + msg.what + " " + msg.arg1);
            hander.sendMessageDelayed(next, delayMs);
            return false;
        }
    }


    @Override
    public void onPTZNoNextPoint() {

    }

    @Override
    public void unregisterOnPTZProcessListener(OnPTZProcessListener l) {
        // Clears the listener only when the given one is current, so unregistering an old listener
        // does not remove a newer one.
        if (mPTZProcessLis == l) {
            mPTZProcessLis = null;
        }
    }

    @Override
    public void registerOnPTZProcessListener(OnPTZProcessListener l) {
        mPTZProcessLis = l;
    }

    @Override
    public boolean stopPTZ(final OnXmSimpleListener callback) {
        // Unlocks the day and night switch that TASK_STARTPTZ locked for the capture.
        native_ipc_unlock_switch_day_night(mCameraId);
        if (!captureTaskCompleted) {
            ignoreCaptureError = true;
        }


        // The preview is stopped on the caller's thread before the duplicate-stop check, so this
        // happens even when the stop is then refused.
        if (mRealplayCameraCtrl != null) {
            mRealplayCameraCtrl.xmRemoveSecurityListener(myOnSecurityPTZRealLis);
            mRealplayCameraCtrl.xmStop(mPlayerId);
            mRealplayCameraCtrl = null;
        }


        if (mStopTask != null && !mStopTask.isDone()) {
            if (callback != null) {
                callback.onErr(new XmErrInfo(156, 500001, "task already running"));
            }
            return false;
        }
        if (isSetSubByUser) {
            isSetSubByUser = false;
            SampleCollect = false;
        }

        // Teardown runs on a task executor because cleanExec joins the step thread, which may be
        // blocked waiting in TASK_WAITLASTPIC.
        mStopTask = TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ThreadLog.logThread("stopPTZ thread");
                mLogger.log("@stopPTZ exec");
                // The step thread is stopped first, so no step calls into the native union after
                // native_stopUnion below.
                cleanExec();
                mLogger.log("@stopPTZ cleanExec over");
                cleanDecode();
                mLogger.log("@stopPTZ cleanDecode over");
                native_setPTZStatusListener(null);
                native_ipc_setCaptureListener(null);
                synchronized (mStartPtzLock) {
                    if (mIsPtzStarted) {
                        native_stopUnion();
                        mIsPtzStarted = false;
                    }
                }

                // Clears the non-default password on the native side; the per-camera cache is kept
                // for the next run.
                native_set_security(
                        "",
                        "",
                        false);
                mIsPTZing = false;
                mLogger.log("@stopPTZ suc cameraid:" + mCameraId + " path " + mPTZPath);
                // startPTZ sets these again; onPTZPicUnionOver skips reporting while the path is
                // empty.
                mCameraId = -1;
                mPTZPath = "";
                if (callback != null) {
                    callback.onSuc();
                }
            }
        });
        return true;
    }

    @Override
    public boolean setSecurity(String security, String ssid, boolean isDefault) {
        Logger2.debug("SetSecurity", "=ptzctrl===setSecurity " + isDefault);
        if (!isDefault) {
            SecurityPswCache.put(mCameraId, security);
        }
        mLogger.logf("@setSecurity ptz isdefault:{}", isDefault);
        return native_set_security(
                security, ssid,
                isDefault);
    }

    @Override
    public void clearSecurityPsw() {
        native_set_security("", "", true);
        native_set_security("", "", false);
    }


    @Override
    public boolean setSecurityPsw(final String psw) {
        if (mExecCallback != null) {
            mExecCallback.securityHandled = true;
        }
        return super.setSecurityPsw(psw);
    }


    @Override
    public boolean setOwnerAccount(int cameraId, String me) {
        if (mExecCallback != null) {
            mExecCallback.securityHandled = true;
        }
        return super.setOwnerAccount(cameraId, me);
    }

    @Override
    public boolean setRealPlaySecurityPsw(String psw) {
        if (mRealplayCameraCtrl != null) {
            return mRealplayCameraCtrl.setSecurityPsw(psw);
        }
        return false;

    }

    @Override
    public boolean setRealPlayOwnerAccount(int realplayCamId, String me) {
        if (mRealplayCameraCtrl != null) {
            return mRealplayCameraCtrl.setOwnerAccount(realplayCamId, me);
        }
        return false;

    }

    private void cleanDecode() {

    }


    private void cleanExec() {
        // Cancels in order: drop queued steps, stop the timeout, flag cancel so the wait loop and
        // the final send in handleMessage stop, then quit the looper and wait for its thread. Both
        // fields are null afterwards, which contineAtLastErrorStep checks.
        if (mExecHandler != null) {
            mExecHandler.removeCallbacksAndMessages(null);
            mExecCallback.imgFetchTimer.stopTimer();
            mExecCallback.isCancelled = true;
            mExecHandler.getLooper().quit();
            try {
                mExecHandler.getLooper().getThread().join();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mExecCallback = null;
            mExecHandler = null;
        }

    }

    /**
     * True between a successful native union start and native_stopUnion; guarded by mStartPtzLock.
     */
    private boolean mIsPtzStarted = false;
    private final Object mStartPtzLock = new Object();

    @Override
    public void onPTZPicUnionOver() {
        Logger2.print("AAAAA", "===onPTZPicUnionOver===");
        LogUtil.i("GetUnion XmPTZPlayController onPTZPicUnionOver");

        if (mPTZProcessLis != null && !TextUtils.isEmpty(mPTZPath)) {
            Logger2.debug("Union", "onPTZPicUnionOver " + mPTZPath);
            LogUtil.i("GetUnion XmPTZPlayController mPTZPath: " + mPTZPath);
            mPTZProcessLis.onUnionOver(mPTZPath);
            if (SampleCollect) {

                FileUtils2.copyFile(mPTZPath, SampleCollectPath + File.separator + "PTZ.jpg");
            }

        }

        mLogger.log("@ptz-----onPTZPicUnionOver");
    }

    @Override
    public void onPTZPicInputOver() {
        if (mPTZProcessLis != null) {
            Logger2.debug("Union", "onPictureFetchOver ");
            mPTZProcessLis.onPictureFetchOver();
        }
        mLogger.log("@ptz-----onPTZPicInputOver");
    }

    @Override
    public boolean isCaptureTaskCompleted() {
        return captureTaskCompleted;
    }

    @Override
    public boolean isPTZPlaying() {
        return mIsPTZing;
    }

    @Override
    public void setPtzSubPicSavePath(String dir) {

        isSetSubByUser = true;
        SampleCollect = true;
        SampleCollectPath = dir;


    }


    @Override
    public boolean contineAtLastErrorStep() {
        if (mLastMessage == null || mExecHandler == null || mExecCallback == null
                || mExecCallback.isCancelled) {
            return false;
        }
        if (mExecCallback != null) {
            mExecCallback.traceLog.append("==>contineWork");
        }
        mExecHandler.sendMessage(mLastMessage);
        return true;
    }

    /**
     * Only reports the pause; the chain has stopped posting by now, and the run resumes through
     * contineAtLastErrorStep or ends through stopPTZ.
     */
    private void notifyErrPause(int errCode) {
        LogUtil.i("===notifyErrPause=== from :" + Logger2.getCaller());
        if (mPTZProcessLis != null) {
            mPTZProcessLis.onPTZError(new XmErrInfo(156, errCode, "ptz occur error,please stop or continue!"));
        }
    }

    @Override
    public boolean playUnionPicture(IXmGlView glView, String pictureFile) {
        if (!new File(pictureFile).exists()) {
            return false;
        }
        boolean playResult = false;
        boolean nativeResult = native_playUnionPicture(pictureFile);
        if (nativeResult) {
            if (glView instanceof DecoderGlView) {
                DecoderRenderer render = ((DecoderGlView) glView).getRender();
                if (render != null) {
                    playResult = render.playMixPTZJpg(pictureFile);
                }
            }
        }
        if (playResult) {
            mLogger.log("playUnionPicture  ptzPath:" + pictureFile);
        }
        return playResult;
    }

    /**
     * Listener on the preview session: event type 0 clears isSecurity and lets TASK_STARTPTZ go
     * ahead; any other type sets it again and is forwarded to the PTZ listener.
     */
    private OnSecurityListener myOnSecurityPTZRealLis = new OnSecurityListener() {
        @Override
        public void onSecurityNotify(XmSecurityEvent xmSecurityEvent) {
            xmSecurityEvent.getmEventType();
            if (xmSecurityEvent.getmEventType() == 0) {
                isSecurity = false;
            } else {
                isSecurity = true;
            }
            if (mPTZProcessLis != null) {
                if (isSecurity) {
                    mPTZProcessLis.onSecurityEventCb(xmSecurityEvent);
                }
            }
        }
    };
}
