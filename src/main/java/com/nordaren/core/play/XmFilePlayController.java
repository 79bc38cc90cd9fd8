/*
 * Drives playback of local recordings, cloud recordings and JPEG images through native methods,
 * along with file and JPEG decryption and the security password those need. Each kind of playback
 * has its own boolean flag, a one-permit semaphore and a current play id taken from a static
 * counter; a stop call succeeds only with the id that the matching play call returned. For cloud
 * playback, playCloudFile stores the ordered remote file list. The native read callback installed
 * by registerFileReadListener posts download tasks to a handler thread running
 * CloudDownloadHandler. That handler fetches credentials, downloads the file, retries failures
 * after one second, and resumes or skips ahead in playback. The check methods try once, install a
 * default or custom password depending on the native error code, and try exactly once more.
 */
package com.nordaren.core.play;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;

import app.handler.HandlerThreadHelper;
import app.calviza.util.log.LogUtil;
import app.util.DefaultPasswordUtil;
import logging.Logger2;

import com.nordaren.core.model.XmCloudCredentialInfo;
import com.nordaren.core.model.XmCloudFileInfo;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFileReadEvent;
import com.nordaren.core.model.XmJpgCheckAck;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.sys.XmSysManager;
import com.nordaren.core.sysInterface.IXmFilePlayCtrl;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnCloudFileDownLoadListener;
import com.nordaren.core.sysInterface.OnJpgDecodedListener;
import com.nordaren.core.sysInterface.OnXmFileReadListener;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmRecordEventListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.core.view.decoderView.IXmGlView;
import com.nordaren.core.view.decoderView.XmMediaDecoder;
import com.nordaren.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;


public class XmFilePlayController extends XmBaseRecordController
        implements IXmFilePlayCtrl {
    private static int PlayFileId = 1;
    /**
     * Shared by all instances and pre-incremented on each successful cloud start, so starting from
     * 1 the first returned id is 2; the id therefore never equals the failure value -1 or the
     * rejected value 0.
     */
    private static int PlayCloudFileId = 1;
    /**
     * Used as Message.what values; CloudDownloadHandler.handleMessage branches on them, and any
     * other value falls through with no action.
     */
    private static final int TASK_NEXT_CLOUDFILE_NOT_EXIST = 1; // 执行下载下一个文件任务
    private static final int TASK_DOWN_WHEN_ONE_FILE_PLAYOVER = 2; // 执行下载一个文件的任务
    /**
     * Bundle keys for download messages: the bare file name, which is parsed for its start time,
     * and the full local path the download is written to.
     */
    private static final String SOURCE_FILE_NAME = "source_file_name";
    private static final String SAVE_PATH = "save_path";

    /**
     * Holds the last password passed to setSecurity with isdefaultpsw false; the check methods
     * reapply it on error 100003, and read event type 8 empties it.
     */
    private String mCustomPsw;
    /**
     * Output path of the last startDecryptionFile call; finishDecryptionFile deletes this file
     * when the native finish fails.
     */
    private String mDecryptionFile;
    /**
     * Created lazily by the first multi-file playCloudFile call and reused afterwards; each such
     * call refreshes its index path and credentials.
     */
    private CloudDownloadHandler mExecCallback;
    private HandlerThreadHelper<XmFilePlayController> mExecHandler;

    /**
     * One permit; stopFile takes it and gives it straight back, so a stop waits until no other
     * holder has the permit.
     */
    private Semaphore mPlayFileSem = new Semaphore(1);
    private boolean isFilePlaying = false;
    private boolean isCloudFilePlaying = false;
    /**
     * One permit held by playCloudFile across the native start; stopCloudFile acquires and
     * releases it before stopping.
     */
    private Semaphore mCloudPlayFileSem = new Semaphore(1);
    /**
     * Shared JPEG id counter, pre-incremented on each successful start, so the first id handed out
     * is 2.
     */
    private static int PlayJpgId = 1;
    private boolean isJpgPlaying = false;

    /**
     * One permit held by playAlarmJpg across the native JPEG start.
     */
    private Semaphore mPlayJpgSem = new Semaphore(1);
    /**
     * Static, so decryptionJpg calls are serialized across every controller instance, not just
     * within one.
     */
    private static final Object JpgDecrptLck = new Object();
    /**
     * Notified from the download handler when a missing next cloud file starts downloading and
     * when it finishes.
     */
    OnCloudFileDownLoadListener mCdownLis;
    /**
     * Remote files of the current cloud session in play order; findNextCloudFile locks on it while
     * scanning, and stopCloudFile empties it.
     */
    private List<XmRemoteFile> mCloudFiles = new ArrayList<>();

    protected IXmSystem mSys = XmSysManager.getInstance();
    /**
     * Camera used by playOneCloudFile and by every credential request and download in
     * CloudDownloadHandler; set through setCurCameraId.
     */
    int mCameraId;
    /**
     * Id returned by the last successful start, or -1 after a failed start; the stop methods
     * compare the caller's id against these.
     */
    private int mCurPlayfileId = 0;
    private int mCurCloudPlayfileId = 0;
    private int mCurPlayJpgId = 0;

    private OnJpgDecodedListener mOnJpgDecodedListener;

    /**
     * Caller listeners that the native read callback forwards events to; registerFileReadListener
     * adds to it, and unregisterFileReadListener detaches the native callback once it is empty.
     */
    private ArrayList<OnXmFileReadListener> mListener =
            new ArrayList<OnXmFileReadListener>();
    /**
     * True from a successful startDecryptionFile until finishDecryptionFile; while true,
     * startDecryptionFile refuses a second job.
     */
    private boolean mIsDecryptioning = false;

    /**
     * Private, so instances can only be created from inside this class.
     */
    private XmFilePlayController() {

    }

    /**
     * Linear scan for an exact path match that returns the path of the following entry. For the
     * list a, b, c it returns c for b, and returns an empty string for c or for a path that is not
     * in the list. With duplicate paths, the first match that has a successor wins.
     */
    private String findNextCloudFile(String curFilePath) {
        synchronized (mCloudFiles) {
            for (int series = 0; series < mCloudFiles.size(); series++) {
                if (mCloudFiles.get(series).getFilePath().equals(curFilePath)) {
                    // Same as series + 1 < size, so a match on the last entry yields nothing and
                    // the scan goes on.
                    if ((series + 1) <= mCloudFiles.size() - 1) {
                        return mCloudFiles.get(series + 1).getFilePath();
                    }
                }
            }
        }
        return "";
    }

    /**
     * Returns an empty string on the first attempt (retryCount 0). On retries it returns one of
     * two fixed resolver addresses, picked by whether the logged-in country code lower-cases to
     * "cn".
     */
    final String getDns(int retryCount) {
        String dns = "";

        if (retryCount > 0) {
            if (XmSysManager.getInstance()
                    .xmGetUserLoginCountry()
                    .toLowerCase()
                    .equals("cn")) {
                dns = "114.114.114.114";
            } else {
                dns = "8.8.8.8";
            }

        }
        return dns;
    }

    /**
     * Parses a start time from a name with five underscore-separated parts shaped like
     * prefix_YYYYMMDD_HH_MM_SS.ext. Any other part count returns null, which makes the download
     * handler skip the task. Non-numeric fields throw NumberFormatException, and a date part
     * shorter than eight characters throws StringIndexOutOfBoundsException.
     */
    private Time getTimeFromFileName(String fileName) {
        Time t = new Time();
        String[] strs = fileName.split("_");
        if (strs.length == 5) {
            String date = strs[1];
            String year = date.substring(0, 4);
            String mon = date.substring(4, 6);
            String day = date.substring(6, 8);
            String hour = strs[2];
            String min = strs[3];
            // The seconds part still carries the extension, so only the text before the first dot
            // is kept.
            String second = strs[4].split("\\.")[0];

            // Time.set takes second, minute, hour, day, month, year in that order; the month is
            // 0-based, hence the minus one (a "07" month becomes 6).
            t.set(
                    Integer.valueOf(second).intValue(),
                    Integer.valueOf(min).intValue(),
                    Integer.valueOf(hour).intValue(),
                    Integer.valueOf(day).intValue(),
                    Integer.valueOf(mon).intValue() - 1,
                    Integer.valueOf(year).intValue());

            return t;
        }
        return null;
    }

    /**
     * Posts the task immediately to the handler thread. mExecHandler exists only after a
     * multi-file playCloudFile call, so this must not run before one.
     */
    private void sendDownCloudMessage(int taskType, String sourceFileName, String savePath) {
        Message downMsg = new Message();
        downMsg.what = taskType;
        Bundle data = new Bundle();
        data.putString(SOURCE_FILE_NAME, sourceFileName);
        data.putString(SAVE_PATH, savePath);
        downMsg.setData(data);
        mExecHandler.sendMessage(downMsg);
    }

    /**
     * The last argument goes straight to sendMessageDelayed, which counts milliseconds; every
     * caller passes 1000, giving a one-second retry delay.
     */
    final void sendDownCloudMessageDelay(int taskType, String sourceFileName, String savePath,
                                         int mSeconds) {
        Message downMsg = new Message();
        downMsg.what = taskType;
        Bundle data = new Bundle();
        data.putString(SOURCE_FILE_NAME, sourceFileName);
        data.putString(SAVE_PATH, savePath);
        downMsg.setData(data);
        mExecHandler.sendMessageDelayed(downMsg, mSeconds);
    }

    /**
     * Maps a native result code onto a small type: negative gives -1, 0 gives 0, 100001 or 100002
     * gives 1, 100003 or 100004 gives 2, and any other positive code gives -1.
     */
    private int transSecurityTypeFromErrCode(int errcode) {
        if (errcode < 0) {
            return -1;
        }

        if (errcode == 0) {
            return 0;
        }
        if (errcode == 100001 || errcode == 100002) {
            return 1;
        }
        if (errcode == 100004 || errcode == 100003) {
            return 2;
        }
        return -1;
    }

    /**
     * Checks the JPEG. On failure it logs, looks up the device only when cameraId is positive, and
     * stores the native error code in the ack. For 100001 or 100002 it installs a default password
     * derived from the ack's security version, a seed string and the device. For 100003 it
     * installs mCustomPsw, if one is set. It then checks once more. Any other code, or 100003
     * without a custom password, returns the first ack unchanged.
     */
    @Override
    public XmJpgCheckAck checkAlarmJpg(int cameraId, String filename) {
        XmJpgCheckAck decriptAck = null;

        decriptAck = native_checkJpg(filename);
        if (decriptAck.isCheckRet()) {
            return decriptAck;
        }

        mLogger.error(
                "@checkJpg cameradId:{} filename:{} checkRes:{} err:{}",
                cameraId,
                filename,
                decriptAck.getSecurityVersion(),
                mSys.xmGetErrInfo().toString());

        XmDevice device = null;
        if (cameraId > 0) {
            device = mSys.xmFindDevice(cameraId);
        }

        XmErrInfo xmErrInfo = mSys.xmGetErrInfo();
        // Recorded before any early return, so the caller can read why the first check failed even
        // when no second attempt is made.
        decriptAck.setDecriptErrCode((int)xmErrInfo.errCode);
        if (xmErrInfo.errCode == 100001 || xmErrInfo.errCode == 100002) {
            String seUdid = null;
            // 设置固定密码
            if (TextUtils.isEmpty(this.mDefaultSetedPsw)) {
                // The seed is the current account's user name unless mDefaultSetedPsw has been
                // set, in which case that string is used instead.
                seUdid = mSys.xmGetCurAccount().getmUsername();
            } else {
                seUdid = this.mDefaultSetedPsw;
            }

            setSecurity(
                    DefaultPasswordUtil.buildDefaultPswByType(
                            decriptAck.getSecurityVersion(), seUdid, device),
                    DefaultPasswordUtil.buildDefaultPswByCameraId(seUdid, device),
                    true);
        } else if (xmErrInfo.errCode == 100003 && !TextUtils.isEmpty(mCustomPsw)) {
            // Passing false stores the password again as mCustomPsw and tells the native layer it
            // is not a default password.
            setSecurity(mCustomPsw, "", false);
        } else {
            return decriptAck;
        }

        // Second and final attempt; no further password is tried after this.
        decriptAck = native_checkJpg(filename);
        if (decriptAck.isCheckRet()) {
            return decriptAck;
        }
        xmErrInfo = mSys.xmGetErrInfo();
        decriptAck.setDecriptErrCode((int)xmErrInfo.errCode);
        mLogger.log(
                "@checkJpg2 filename:"
                        + filename
                        + " checkRes "
                        + decriptAck.getSecurityVersion()
                        + " "
                        + xmErrInfo.toString());

        return decriptAck;
    }

    @Override
    public XmJpgCheckAck checkJpg(String filename) {
        // A camera id of -1 skips the device lookup, so default passwords are built with a null
        // device.
        return checkAlarmJpg(-1, filename);
    }

    /**
     * Same two-step pattern as checkAlarmJpg but for a recorded file. It returns 0 on success and
     * otherwise the native error code, cast from long to int. The default password always uses
     * security type 0 and no device.
     */
    @Override
    public int checkSecurityFile(String filename) {
        boolean bres;

        bres = native_checkFile(filename);
        mLogger.log("@checkSecurityFile filename:" + filename + " bres " + bres + " " + mSys.xmGetErrInfo().toString());
        if (bres) {
            return 0;
        }

        XmErrInfo xmErrInfo = mSys.xmGetErrInfo();
        if (xmErrInfo.errCode == 100001 || xmErrInfo.errCode == 100002) {
            String seUdid = null;
            //设置固定密码
            if (TextUtils.isEmpty(this.mDefaultSetedPsw)) {
                seUdid = mSys.xmGetCurAccount().getmUsername();
            } else {
                seUdid = this.mDefaultSetedPsw;
            }
            setSecurity(
                    DefaultPasswordUtil.buildDefaultPswByType(
                            0, seUdid, null),
                    DefaultPasswordUtil.buildDefaultPswByCameraId(seUdid, null),
                    true);
        } else if (xmErrInfo.errCode == 100003 && !TextUtils.isEmpty(mCustomPsw)) {
            // Unlike the JPEG path, the custom password is sent flagged as default here, so
            // mCustomPsw is left unchanged.
            setSecurity(mCustomPsw, "", true);
        } else {
            return (int)xmErrInfo.errCode;
        }

        bres = native_checkFile(filename);
        if (bres) {
            return 0;
        }
        xmErrInfo = mSys.xmGetErrInfo();
        mLogger.log(
                "@checkSecurityFile filename:"
                        + filename
                        + " bres "
                        + bres
                        + " "
                        + xmErrInfo.toString());
        return (int)xmErrInfo.errCode;
    }

    @Override
    public void clearSecurityPsw() {
        native_clearSecurity();
    }

    @Override
    public boolean decryptionJpg(String fromFilename, String toFilename) {
        // The whole native call and its logging run under the static lock, so two decryptions
        // never overlap, even from different instances.
        synchronized (JpgDecrptLck) {
            boolean b = native_decryptionJpg(fromFilename, toFilename);
            if (!b) {
                mLogger.error(
                        "@decryptionJpg error:{} filename:{} toFilename:{}",
                        mSys.xmGetErrInfo(),
                        fromFilename,
                        toFilename);
                return b;
            }

            mLogger.info("@decryptionJpg filename:{} toFilename:{}", fromFilename, toFilename);

            return b;
        }
    }

    /**
     * Ends the decryption that startDecryptionFile began. If the native finish reports failure,
     * the partial output file is deleted. The decrypting flag is cleared in either case, so a new
     * decryption may start afterwards.
     */
    @Override
    public boolean finishDecryptionFile() {
        boolean b = native_finishdecryptionfile();

        mLogger.log("@finishDecryptionFile 　native_finishdecryptionfile：" + b);
        if (!b && !TextUtils.isEmpty(mDecryptionFile)) {
            File file = new File(mDecryptionFile);
            if (file.exists()) {
                file.delete();
            }
        }
        mIsDecryptioning = false;

        return b;
    }

    @Override
    public int getFileSecurityType(String fileName) {
        // The second argument selects the check kind: 1 here for recorded files and 0 in
        // getJpgSecurityType; the raw code is then mapped by transSecurityTypeFromErrCode.
        int chkType = native_getSecurityType(fileName, 1);

        int secType = transSecurityTypeFromErrCode(chkType);
        if (secType == -1) {
            mLogger.log("@getFileSecurityType filename:" + fileName + " retType " + chkType);
        }

        return secType;
    }

    @Override
    public int getJpgSecurityType(String fileName) {
        int chkType = native_getSecurityType(fileName, 0);

        int secType = transSecurityTypeFromErrCode(chkType);
        if (secType == -1) {
            mLogger.log("@getJpgSecurityType filename:" + fileName + " retType " + chkType);
        }

        return secType;
    }

    @Override
    public boolean isCloudFileplaying() {
        return isCloudFilePlaying;
    }

    @Override
    public boolean isDecrypting() {
        return mIsDecryptioning;
    }

    @Override
    public boolean isFileplaying() {
        return isFilePlaying;
    }

    @Override
    public boolean isJpgPlaying() {
        return isJpgPlaying;
    }

    @Override
    public boolean jumpToNextCFile() {
        // Makes the native cloud player move past its current file; the download handler calls
        // this after running out of retries for a missing file.
        return native_jumptoNextCfile();
    }

    @Override
    public void onJpgDecoded(Bitmap bitmap) {
        // Bitmaps are dropped when no listener is registered.
        if (mOnJpgDecodedListener != null) {
            mOnJpgDecodedListener.onJpgDecoded(bitmap);
        }
    }

    @Override
    public boolean pause() {
        return native_pausePlay();
    }

    @Override
    public boolean pauseCloud() {
        return native_pauseCloudFile();
    }

    /**
     * Synchronized, and refuses with -1 if the file does not exist, a JPEG is already shown, or
     * the password check still fails after its retry. Otherwise it attaches the view as a JPEG
     * decoder and starts native playback under the semaphore. It returns a new id on success or -1
     * on failure. Only the returned id will later be accepted by stopJpg.
     */
    @Override
    public synchronized int playAlarmJpg(
            int cameraId, IXmGlView fvPlay, String filename) {
        mLogger.log("@playJpg filename:" + filename + "  callpos:" + Logger2.getCaller());

        File jpgFile = new File(filename);
        if (!jpgFile.exists()) {
            mLogger.log("@playJpg !file.exists");
            return -1;
        }

        if (this.isJpgPlaying) {
            mLogger.log("@playJpg isJpgPlaying:" + this.isJpgPlaying);
            return -1;
        }

        XmJpgCheckAck jpgCheckAck = checkAlarmJpg(cameraId, filename);
        if (!jpgCheckAck.isCheckRet()) {
            mLogger.log("playFile 　checkJpg err! errcode " + jpgCheckAck.getDecriptErrCode());
            return -1;
        }

        try {
            mPlayJpgSem.acquire();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The flag is raised before the native call, so isJpgPlaying already reads true while the
        // start is in progress.
        this.isJpgPlaying = true;
        attachDisplayView(fvPlay, XmMediaDecoder.DecoderType.JpegDecoder, filename);
        boolean b = native_playJpg(filename);
        mLogger.info("PlayJpg filesize:{},res:{}", jpgFile.length(), b);
        if (!b) {
            isJpgPlaying = false;
            detachDisplayView();
            // A failed start leaves -1 as the current id, which stopJpg rejects because ids must
            // be positive.
            mCurPlayJpgId = -1;
            mPlayJpgSem.release();
        } else {
            isJpgPlaying = true;
            mCurPlayJpgId = ++PlayJpgId;
            mPlayJpgSem.release();
        }

        return mCurPlayJpgId;
    }

    /**
     * Synchronized start of cloud playback. A single-file request plays the first file's path with
     * no time range (-1, -1). Otherwise it plays the index path over the span from the first
     * file's start to the last file's end, and sets up the download handler that fetches missing
     * files. It returns a new positive id, or -1 when already playing, when the semaphore cannot
     * be taken within three seconds, or when the native start fails.
     */
    @Override
    public synchronized int playCloudFile(IXmGlView glview, XmCloudFileInfo fileInfo) {
        String filename;
        boolean bres = false;
        if (isCloudFileplaying()) {
            // Caches error 500000 with the native layer before refusing, so later error queries
            // report it.
            mApi.native_cacheErrData(0,
                    500000,
                    "illegal state!!");
            mLogger.log(
                    "@playFile mIsDecryptioning || isFileplaying() mIsDecryptioning:"
                            + mIsDecryptioning
                            + " isFileplaying "
                            + isFileplaying());
            return -1;
        }

        long beginSec = -1;
        long endSec = -1;
        // The remote files replace any earlier ones left in the list. An empty file list makes
        // get(0) below throw.
        mCloudFiles.clear();
        mCloudFiles.addAll(fileInfo.getXmRemoteFiles());
        // The owner account is bound to the camera before playback, using the current account's
        // user name.
        setOwnerAccount(fileInfo.getCameraId(), mSys.xmGetCurAccount().getmUsername());

        if (fileInfo.isJustPlayOneFile()) {
            filename = mCloudFiles.get(0).getFilePath();
        } else {
            // The callback and handler thread are created once and reused by later calls; the
            // handler is never created on the single-file path.
            if (mExecCallback == null) {
                mExecCallback = new CloudDownloadHandler(0);
            }
            if (mExecHandler == null) {
                mExecHandler = HandlerThreadHelper.create(this, mExecCallback);
            }

            mExecCallback.setIndexPath(fileInfo.getIndexPath());
            mExecCallback.setCredentialInfo(fileInfo.getmCredentialInfo());
            filename = fileInfo.getIndexPath();
            // toMillis(false) does not ignore daylight saving; the integer division truncates to
            // whole seconds, so 1,700,000,000,999 ms becomes 1,700,000,000 s.
            long st =
                    fileInfo.getXmRemoteFiles().get(0).getStartTime().toMillis(false) / 1000;
            long et =
                    fileInfo.getXmRemoteFiles()
                            .get(fileInfo.getXmRemoteFiles().size() - 1)
                            .getEndTime()
                            .toMillis(false)
                            / 1000;
            beginSec = st;
            endSec = et;
        }
        bres = false;
        try {
            // Waits at most three seconds for the permit; both a timeout and an interrupt leave
            // bres false and end the call with -1.
            bres = this.mCloudPlayFileSem.tryAcquire(3000L, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!bres) {
            mLogger.log("@playFile 　mPlayFileSem acquire err!");
            return -1;
        }

        // The state is checked again after the permit is taken, and the permit is released before
        // returning.
        if (isCloudFileplaying()) {
            mCloudPlayFileSem.release();
            mLogger.log("@playFile 　isFilePlaying　err ret!!");
            return -1;
        }

        // Raised before the native start so isCloudFileplaying is already true while it runs; a
        // failure lowers it again and detaches the view.
        isCloudFilePlaying = true;
        this.attachDisplayView(glview, XmMediaDecoder.DecoderType.VedioAndAudioDecoder, filename);
        bres = native_playCloudFile(filename, beginSec, endSec);
        mLogger.info("@playFile filename:{},res:{}", filename, bres);
        if (!bres) {
            isCloudFilePlaying = false;
            this.detachDisplayView();
            mCurCloudPlayfileId = -1;
        } else {
            isCloudFilePlaying = true;
            // Pre-increment of the shared counter; the id is unique per successful start for the
            // process lifetime.
            mCurCloudPlayfileId = ++PlayCloudFileId;
        }

        mCloudPlayFileSem.release();
        return mCurCloudPlayfileId;
    }

    @Override
    public synchronized int playJpg(IXmGlView fvPlay, String filename) {
        return playAlarmJpg(-1, fvPlay, filename);
    }

    @Override
    public int playOneCloudFile(IXmGlView view, String filename) {
        XmRemoteFile mXmRemoteFile = new XmRemoteFile();
        mXmRemoteFile.setFilePath(filename);
        List<XmRemoteFile> cloudFileList = new ArrayList<>();
        cloudFileList.add(mXmRemoteFile);
        XmCloudFileInfo xmCloudFileInfo = new XmCloudFileInfo();
        xmCloudFileInfo.setXmRemoteFiles(cloudFileList);
        xmCloudFileInfo.setJustPlayOneFile(true);
        xmCloudFileInfo.setCameraId(mCameraId);
        return playCloudFile(view, xmCloudFileInfo);
    }

    @Override
    public void registerFileReadListener(OnXmFileReadListener listener) {
        if (mListener != null) {
            mListener.add(listener);
        }

        native_setFileReadLisener(new OnXmFileReadListener() {
            @Override
            public void onFileReadEvent(XmFileReadEvent xmFileReadEvent) {
                Logger2.debug("Cloud play back onFileReadEvent", "" + xmFileReadEvent.getmEventType());
                if (xmFileReadEvent.getmEventType() == 5) {
                    // Built like the check methods' default password, but always from the account
                    // user name, type 0 and no device, ignoring mDefaultSetedPsw.
                    String defaultPsw =
                            DefaultPasswordUtil.buildDefaultPswByType(
                                    0, mSys.xmGetCurAccount().getmUsername(), null);
                    String seUdid = DefaultPasswordUtil.buildDefaultPswByCameraId(mSys.xmGetCurAccount().getmUsername(), null);
                    setSecurity(defaultPsw, seUdid, true);
                    return;
                } else if (xmFileReadEvent.getmEventType() == 8) {
                    mCustomPsw = "";
                } else if (xmFileReadEvent.getmEventType() == 11) {
                    Logger2.debug("Cloud play back", "onFileReadEvent: EventTypeCloudFileNextNotExit");
                    // Playback is paused so it can wait for the download; the handler resumes it
                    // after success or after giving up.
                    pauseCloud();
                    File file = new File(xmFileReadEvent.getmNotExitFileName());
                    Logger2.debug("Cloud play back", "onFileReadEvent: EventTypeCloudFileNextNotExit TASK_NEXT_CLOUDFILE_NOT_EXIST nextFilePath:" + xmFileReadEvent.getmNotExitFileName());
                    // The bare name feeds time parsing and the remote path, while the full path is
                    // where the download is saved.
                    sendDownCloudMessage(TASK_NEXT_CLOUDFILE_NOT_EXIST, file.getName(), xmFileReadEvent.getmNotExitFileName());
                    // Also prefetches the file after the missing one, but only when it is in the
                    // list and not already on disk.
                    String nextFilePath = findNextCloudFile(xmFileReadEvent.getmNotExitFileName());
                    Logger2.debug("Cloud play back", "onFileReadEvent: EventTypeCloudFileNextNotExit TASK_DOWN_WHEN_ONE_FILE_PLAYOVER nextFilePath:" + nextFilePath);
                    if (StringUtils.isNotEmpty(nextFilePath)) {
                        File f1 = new File(nextFilePath);
                        if (!f1.exists()) {
                            sendDownCloudMessage(TASK_DOWN_WHEN_ONE_FILE_PLAYOVER, f1.getName(), nextFilePath);
                        }
                    }
                } else if (xmFileReadEvent.getmEventType() == 13
                        && StringUtils.isNotEmpty(xmFileReadEvent.getmNextExitFileName())) {
                    // Looks up the successor of the reported file so it can be fetched before
                    // playback reaches it.
                    String nextFilePath = findNextCloudFile(xmFileReadEvent.getmNextExitFileName());
                    if (StringUtils.isNotEmpty(nextFilePath)) {
                        File f1 = new File(nextFilePath);
                        if (!f1.exists()) {
                            sendDownCloudMessage(TASK_DOWN_WHEN_ONE_FILE_PLAYOVER, f1.getName(), nextFilePath);
                        }
                    }
                }

                if (mListener != null) {
                    for (OnXmFileReadListener fileListener : mListener) {
                        fileListener.onFileReadEvent(xmFileReadEvent);
                    }
                }
            }
        });
    }

    @Override
    public void registerOnCloudFileDownListener(OnCloudFileDownLoadListener downLis) {
        // Only one download listener is kept; a later call replaces the earlier one.
        mCdownLis = downLis;
    }

    /**
     * 设置jpg解码监听
     *
     * @param l 解码监听
     */
    @Override
    public void registerOnJpgDecodedListener(OnJpgDecodedListener l) {
        mOnJpgDecodedListener = l;
    }

    @Override
    public boolean resume() {
        return native_resumePlay();
    }

    @Override
    public boolean resumeCloud() {
        return native_resumeCloudFile();
    }

    @Override
    public void setCurCameraId(int cameraId) {
        this.mCameraId = cameraId;
    }

    @Override
    public boolean setOwnerAccount(int cameraId, String owner) {
        return super.setOwnerAccount(cameraId, owner);
    }

    @Override
    public boolean setRecordListener(OnXmRecordEventListener l) {
        return native_setRecordListener(l);
    }

    /**
     * Only a non-default password is kept as mCustomPsw, so the check methods can reapply it when
     * the native layer reports 100003.
     */
    @Override
    public boolean setSecurity(String securitypsw, String OwnerAccount, boolean isdefaultpsw) {
        if (!isdefaultpsw) {
            mCustomPsw = securitypsw;
        }
        mLogger.info("@setSecurity file isdefault:{}", isdefaultpsw);
        return native_setSecurity(securitypsw, OwnerAccount, isdefaultpsw);
    }

    @Override
    public boolean startDecryptionFile(String fromFilename, String toFilename) {
        // Refuses while another decryption or file playback is running, caching error 500000
        // first.
        if (mIsDecryptioning || this.isFileplaying()) {
            mApi.native_cacheErrData(0,
                    500000,
                    "illegal state!!");
            mLogger.log(
                    "@startDecryptionFile 　mIsDecryptioning："
                            + mIsDecryptioning
                            + " isFileplaying "
                            + isFileplaying());
            return false;
        }

        // The target path is stored before the native start, so a later failed finish can find and
        // delete it.
        mDecryptionFile = toFilename;
        boolean b = native_decryptionfile(fromFilename, toFilename);
        if (b) {
            // The flag is set only when the native start succeeds, so a failed start does not
            // block the next one.
            mIsDecryptioning = true;
        }

        mLogger.log("@startDecryptionFile 　native_decryptionfile：" + b);
        return b;
    }

    @Override
    public boolean startRecord(String recFileSavePath, boolean isEnablePcm) {
        return native_startMP4Record(recFileSavePath, isEnablePcm);
    }

    @Override
    public synchronized boolean stopCloudFile(int playid) {
        if (!isCloudFileplaying()) {
            mLogger.log("@stopFile !isFilePlaying");
            return true;
        }

        if (playid != mCurCloudPlayfileId || playid <= 0) {
            mLogger.log(
                    "@stopFile playid!=mCurPlayJpgId||playid<=0 playid:"
                            + playid
                            + " mCurPlayfileId:"
                            + mCurPlayfileId
                            + " "
                            + playid);
            return false;
        }

        try {
            // Acquired and released straight away: the stop waits until the start path no longer
            // holds the permit, and then does not hold it itself.
            this.mCloudPlayFileSem.acquire();
        } catch (Exception e) {
            e.printStackTrace();
            mLogger.log("@stopFile InterruptedException==");
        }

        mCloudPlayFileSem.release();
        setGlViewEnable(false);
        boolean b = native_stopCloudFile();
        if (b) {
            detachDisplayView();
            mDefaultSetedPsw = "";
            isCloudFilePlaying = false;
        } else {
            setGlViewEnable(true);
        }

        mLogger.debug("@stopFile res:{}", b);
        // The session's file list is emptied even when the native stop fails.
        mCloudFiles.clear();
        return b;
    }

    @Override
    public synchronized boolean stopFile(int playid) {
        boolean b;
        if (!isFilePlaying) {
            mLogger.log("@stopFile !isFilePlaying");
            return true;
        }

        if (playid != mCurPlayfileId || playid <= 0) {
            mLogger.log(
                    "@stopFile playid!=mCurPlayJpgId||playid<=0 playid:"
                            + playid
                            + " mCurPlayfileId:"
                            + mCurPlayfileId
                            + " "
                            + playid);
            return false;
        }

        try {
            this.mPlayFileSem.acquire();
        } catch (Exception e) {
            e.printStackTrace();
            mLogger.log("@stopFile InterruptedException==");
        }

        mPlayFileSem.release();
        setGlViewEnable(false);
        b = native_stop_playfile();
        if (b) {
            detachDisplayView();
            mDefaultSetedPsw = "";
            isFilePlaying = false;
        } else {
            setGlViewEnable(true);
        }

        mLogger.debug("@stopFile res:{}", b);
        return b;
    }

    @Override
    public synchronized boolean stopJpg(int playid) {
        boolean b;
        if (!isJpgPlaying) {
            mLogger.log("@stopJpg !isJpgPlaying");
            return true;
        }

        if (playid != mCurPlayJpgId || playid <= 0) {
            mLogger.log(
                    "@stopJpg playid!=mCurPlayJpgId||playid<=0 playid:"
                            + playid
                            + " mCurPlayJpgId:"
                            + mCurPlayJpgId
                            + " "
                            + playid);
            return false;
        }

        // The wait is capped at 2 seconds, so the stop proceeds even without the permit; only a
        // permit that was taken is released.
        boolean hasPermit = false;
        try {
            hasPermit = this.mPlayJpgSem.tryAcquire(2000L, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
            mLogger.log("==stopJpg InterruptedException==");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (hasPermit)
            mPlayJpgSem.release();
        setGlViewEnable(false);
        this.detachDisplayView();
        b = native_stopJpg();
        if (b) {
            mDefaultSetedPsw = "";
            isJpgPlaying = false;
        }

        mLogger.debug("@stopJpg res:{}", b);

        return b;
    }

    @Override
    public long stopRecord() {
        // Returns the native layer's long result for the stopped MP4 recording.
        return native_stopMP4Record();
    }

    @Override
    public void unregisterFileReadListener(OnXmFileReadListener l) {
        // Removing a listener that was never added changes nothing.
        if (mListener != null) {
            mListener.remove(l);
            // The native callback is detached only once no listeners remain.
            if (mListener.isEmpty()) {
                native_setFileReadLisener(null);
            }
        }
    }

    /** 移除监听 */
    @Override
    public void unregisterOnCloudFileDownListener() {
        // Drops the single download listener, so the handler stops sending download notifications.
        if (mCdownLis != null) {
            mCdownLis = null;
        }
    }

    @Override
    public void unregisterOnJpgDecodedListener(OnJpgDecodedListener l) {
        // Clears only when the same instance is passed; another listener's registration is left in
        // place.
        if (mOnJpgDecodedListener == l) {
            mOnJpgDecodedListener = null;
        }
    }

    @Override
    public boolean xmCapture(String fileName, boolean blockUntilFinish, boolean highQuality) {
        if (this.isCloudFilePlaying) {
            return this.native_cloud_capture(fileName, blockUntilFinish, highQuality);
        }
        return this.native_capture(fileName, blockUntilFinish);
    }

    private native boolean native_capture(String filename, boolean bfullscreen);

    private native boolean native_checkFile(String filename);

    private native XmJpgCheckAck native_checkJpg(String fullname);

    private native boolean native_clearSecurity();

    private native boolean native_cloud_capture(
            String fileName, boolean blockUntilFinish, boolean highQuality);

    private native boolean native_decryptionJpg(String fromFilename, String toFilename);

    private native boolean native_decryptionfile(String fromFilename, String toFilename);

    private native boolean native_finishdecryptionfile();

    /**
     * bcheckType is 1 for recorded files and 0 for JPEGs, per getFileSecurityType and
     * getJpgSecurityType.
     */
    private native int native_getSecurityType(String fullname, int bcheckType);

    private native boolean native_jumptoNextCfile();

    private native boolean native_pauseCloudFile();

    private native boolean native_pausePlay();

    /**
     * Receives -1 for both bounds when a single file is played; otherwise it gets seconds since
     * the epoch.
     */
    private native boolean native_playCloudFile(String filename, long beginSec, long endSec);

    private native boolean native_playJpg(String filename);

    private native boolean native_resumeCloudFile();

    private native boolean native_resumePlay();

    /**
     * Passing null detaches the callback, as unregisterFileReadListener does once its list
     * empties.
     */
    private native boolean native_setFileReadLisener(OnXmFileReadListener l);

    private native boolean native_setRecordListener(OnXmRecordEventListener l);

    private native boolean native_setSecurity(
            String securityPsw, String OwnerAccount, boolean isdefaultpsw);

    private native boolean native_startMP4Record(String filename, boolean isEnablePcm);

    private native boolean native_startRecord(String filename);

    private native boolean native_stopCloudFile();

    private native boolean native_stopJpg();

    private native long native_stopMP4Record();

    private native long native_stopRecord();

    private native boolean native_stop_playfile();

    /**
     * Runs on the handler thread created in playCloudFile. One retryCount is shared by both task
     * types and by every queued message, and it is reset after any success, give-up or code 60001.
     */
    public class CloudDownloadHandler
            implements HandlerThreadHelper.HandlerCallback<XmFilePlayController> {
        /**
         * The count is compared before it is incremented, so one file gets a first attempt plus
         * five retries. Failures at counts 0 through 4 reschedule; the failure at count 5 resets
         * the count instead.
         */
        public final int maxRetryCount = 5;
        public int taskType;
        public XmCloudCredentialInfo credentialInfo;
        public String indexPath;
        public int retryCount;

        public CloudDownloadHandler(int taskType) {
            this.taskType = taskType;
        }

        public static int getRetryCount(CloudDownloadHandler handler) {
            return handler.retryCount;
        }

        /**
         * Returns the count before incrementing it, like a postfix ++.
         */
        public static int getAndIncrementRetryCount(CloudDownloadHandler handler) {
            return handler.retryCount++;
        }

        public void resetRetryCount() {
            this.retryCount = 0;
        }

        @Override
        public boolean handleMessage(XmFilePlayController playController, Message msg) {
            String destFileName;
            int what = msg.what;
            if (what != TASK_NEXT_CLOUDFILE_NOT_EXIST) {
                if (what == TASK_DOWN_WHEN_ONE_FILE_PLAYOVER) {
                    // 文件播放完成
                    Bundle bundle = msg.getData();
                    String fileName = bundle.getString(SOURCE_FILE_NAME);
                    String savePath = bundle.getString(SAVE_PATH);
                    Time startTime = getTimeFromFileName(fileName);
                    if (startTime != null) {
                        LogUtil.i("TASK_NEXT_CLOUDFILE_NOT_EXIST===toTime===" + startTime);
                        // The remote path joins segments 0 and 4 of the name from
                        // StringUtils.getPathSegment with the name itself, separated by slashes.
                        destFileName =
                                StringUtils.getPathSegment(fileName, 0)
                                        + "/"
                                        + StringUtils.getPathSegment(fileName, 4)
                                        + "/"
                                        + fileName;
                        LogUtil.i("=====TASK_DOWN_WHEN_ONE_FILE_PLAYOVER=====");
                        // Credentials are requested for the start time parsed from the name; the
                        // download itself only starts in onSuc.
                        mSys.xmGetInfoManager(mCameraId)
                                .xmGetCloudCredentialInfo(
                                        new OnXmListener<XmCloudCredentialInfo>() {
                                            @Override
                                            public void onErr(XmErrInfo error) {
                                                // A failed credential request reschedules the same
                                                // task one second later until the retry limit, then
                                                // resets the count and gives up; nothing is resumed
                                                // because playback was not paused for a prefetch.
                                                if (CloudDownloadHandler.getRetryCount(CloudDownloadHandler.this) < CloudDownloadHandler.this.maxRetryCount) {
                                                    sendDownCloudMessageDelay(TASK_DOWN_WHEN_ONE_FILE_PLAYOVER,
                                                            fileName,
                                                            savePath,
                                                            1000);
                                                    CloudDownloadHandler.getAndIncrementRetryCount(CloudDownloadHandler.this);
                                                } else {
                                                    CloudDownloadHandler.this.resetRetryCount();
                                                }
                                            }

                                            @Override
                                            public void onSuc(XmCloudCredentialInfo xmCloudCredentialInfo) {
                                                mSys.xmDownloadCloudVideo(mCameraId,
                                                        xmCloudCredentialInfo,
                                                        destFileName,
                                                        savePath,
                                                        true,
                                                        getDns(CloudDownloadHandler.getRetryCount(CloudDownloadHandler.this)),
                                                        new OnXmSimpleListener() {
                                                            @Override
                                                            public void onErr(XmErrInfo xmErrInfo) {
                                                                LogUtil.i("=====TASK_DOWN_WHEN_ONE_FILE_PLAYOVER=====info.errCode" + xmErrInfo.errCode);
                                                                // Code 60001 ends the prefetch without any retry.
                                                                if (xmErrInfo.errCode == 60001L) {
                                                                    CloudDownloadHandler.this.resetRetryCount();
                                                                } else {
                                                                    if (CloudDownloadHandler.getRetryCount(CloudDownloadHandler.this) < CloudDownloadHandler.this.maxRetryCount) {
                                                                        sendDownCloudMessageDelay(TASK_DOWN_WHEN_ONE_FILE_PLAYOVER,
                                                                                fileName,
                                                                                savePath,
                                                                                1000);
                                                                        CloudDownloadHandler.getAndIncrementRetryCount(CloudDownloadHandler.this);
                                                                    } else {
                                                                        CloudDownloadHandler.this.resetRetryCount();
                                                                    }
                                                                }
                                                            }

                                                            @Override
                                                            public void onSuc() {
                                                                CloudDownloadHandler.this.resetRetryCount();
                                                            }
                                                        });
                                            }
                                        },
                                        startTime);
                    }
                }
            } else {
                // Notifies before any network work, so the listener hears about the download even
                // if the name later fails to parse.
                if (playController.mCdownLis != null) {
                    mCdownLis.onNextFileDownloading();
                }

                Bundle bundle = msg.getData();
                String fileName = bundle.getString(SOURCE_FILE_NAME);
                String savePath = bundle.getString(SAVE_PATH);
                Time startTime = getTimeFromFileName(fileName);
                if (startTime != null) {
                    LogUtil.i("TASK_NEXT_CLOUDFILE_NOT_EXIST===toTime===" + startTime);
                    destFileName =
                            StringUtils.getPathSegment(fileName, 0)
                                    + "/"
                                    + StringUtils.getPathSegment(fileName, 4)
                                    + "/"
                                    + fileName;
                    mSys.xmGetInfoManager(mCameraId)
                            .xmGetCloudCredentialInfo(
                                    new OnXmListener<XmCloudCredentialInfo>() {
                                        @Override
                                        public void onErr(XmErrInfo error) {
                                            LogUtil.i("xmGetCloudCredentialInfo===onErr===");
                                            if (CloudDownloadHandler.getRetryCount(CloudDownloadHandler.this) < CloudDownloadHandler.this.maxRetryCount) {
                                                sendDownCloudMessageDelay(TASK_NEXT_CLOUDFILE_NOT_EXIST,
                                                        fileName, savePath, 1000);
                                                CloudDownloadHandler.getAndIncrementRetryCount(CloudDownloadHandler.this);
                                            } else {
                                                // After the last failed credential request, the
                                                // missing file is skipped and paused playback
                                                // resumes, so playback does not stay paused.
                                                playController.jumpToNextCFile();
                                                playController.resumeCloud();
                                                CloudDownloadHandler.this.resetRetryCount();
                                            }
                                        }

                                        @Override
                                        public void onSuc(XmCloudCredentialInfo xmCloudCredentialInfo) {
                                            LogUtil.i("xmGetCloudCredentialInfo===onSuc===" + xmCloudCredentialInfo.getEffective_video_start_time() + "," + xmCloudCredentialInfo.getEffective_video_end_time());
                                            mSys.xmDownloadCloudVideo(mCameraId,
                                                    xmCloudCredentialInfo,
                                                    destFileName,
                                                    savePath,
                                                    true,
                                                    getDns(CloudDownloadHandler.getRetryCount(CloudDownloadHandler.this)),
                                                    new OnXmSimpleListener() {
                                                        @Override
                                                        public void onErr(XmErrInfo xmErrInfo) {
                                                            // Code 60001 is handled the same way as a successful
                                                            // download: playback resumes, the listener is told,
                                                            // and the count resets.
                                                            if (xmErrInfo.errCode == 60001L) {
                                                                playController.resumeCloud();
                                                                if (mCdownLis != null) {
                                                                    mCdownLis.onNextFileDownLoadSuc();
                                                                }

                                                                CloudDownloadHandler.this.resetRetryCount();
                                                            } else {
                                                                if (CloudDownloadHandler.getRetryCount(CloudDownloadHandler.this) < CloudDownloadHandler.this.maxRetryCount) {
                                                                    sendDownCloudMessageDelay(TASK_NEXT_CLOUDFILE_NOT_EXIST,
                                                                            fileName, savePath, 1000);
                                                                    CloudDownloadHandler.getAndIncrementRetryCount(CloudDownloadHandler.this);
                                                                } else {
                                                                    // After the last failed download, the player skips
                                                                    // the missing file and resumes instead of retrying
                                                                    // again.
                                                                    playController.jumpToNextCFile();
                                                                    playController.resumeCloud();
                                                                    CloudDownloadHandler.this.resetRetryCount();
                                                                }
                                                            }
                                                        }

                                                        @Override
                                                        public void onSuc() {
                                                            // Playback paused by the read callback resumes only
                                                            // after the file is on disk.
                                                            playController.resumeCloud();
                                                            if (mCdownLis != null) {
                                                                mCdownLis.onNextFileDownLoadSuc();
                                                            }
                                                            CloudDownloadHandler.this.resetRetryCount();
                                                        }
                                                    });
                                        }
                                    },
                                    startTime);
                }
            }
            // Always false, whatever the task.
            return false;
        }

        public void setCredentialInfo(XmCloudCredentialInfo credentialInfo) {
            this.credentialInfo = credentialInfo;
        }

        public void setIndexPath(String indexPath) {
            this.indexPath = indexPath;
        }
    }
}
