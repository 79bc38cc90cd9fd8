/*
 * Drives a camera's recording timeline by loading one day of recording spans and turning timeline
 * gestures into playback requests on a PlaybackController. A day's spans come either from the TF
 * card (camera version check, then index parsing) or from cloud storage (credential, index
 * download, local parse). The spans are merged into TimeSpan entries and drawn on the timeline
 * view. isPlaybackMode selects the cloud path when true and the TF path when false; storeState,
 * storeSwitched, storeSelectType and PlayStorePrefs decide which path is used at start-up and when
 * a store button is tapped. timeSpans, dayFilesCache, isWaitingToday and isPlayBackPending are
 * shared between UI callbacks, the minute timer and TaskExecutor tasks. uiHandler message 100
 * re-syncs playback to the timeline centre once loading settles, and the static accessors at the
 * end expose fields to listener classes.
 */
package com.pelrelio.activity.play;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pelrelio.R;
import com.pelrelio.activity.more.ActivityCloudStoragePurchase;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.myutil.ActivityStack;
import com.pelrelio.myutil.CloudStorageUtils;
import com.pelrelio.myutil.DateTimeUtils;
import com.pelrelio.myutil.DnsUtils;
import com.pelrelio.myutil.StringUtils;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.HighLight.HighLight;
import com.pelrelio.widget.calendarview.CustomCalendarView;
import com.pelrelio.widget.dialog.DialogOkListener;
import com.pelrelio.widget.dialog.LoadingDialog;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.nordaren.core.model.XmAlarmFile;
import com.nordaren.core.model.XmAllNetTfIndexFile;
import com.nordaren.core.model.XmCloudCredentialInfo;
import com.nordaren.core.model.XmCloudFileInfo;
import com.nordaren.core.model.XmCloudInfo;
import com.nordaren.core.model.XmCloudeOrderInfo;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFileReadEvent;
import com.nordaren.core.model.XmNetTfIndexFileInfo;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmRemotePlayOver;
import com.nordaren.core.sys.XmSysManager;
import com.nordaren.core.sysInterface.IXmFilePlayCtrl;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnCloudFileDownLoadListener;
import com.nordaren.core.sysInterface.OnXmFileReadListener;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.core.view.decoderView.IXmGlView;
import com.nordaren.utils.ScreenUtils;
import com.nordaren.utils.StrUtils;
import com.nordaren.utils.TimeDebug;
import com.nordaren.utils.ToastHelper;

import datedebug.DateDebug;
import debuglog.DebugLogger;
import app.util.VersionCheckUtil;
import listener.NetTfIndexFileInfoListener;
import listener.PlaybackCompleteListener;
import logging.Logger2;
import devicemonitor.DeviceManager2;
import devicemonitor.MonitorRegistry;
import ads.PlayStorePrefs;
import app.storage.StoragePaths;
import task.TaskExecutor;
import timeline.NoFileListener;
import timeline.NoSignListener;
import timeline.OnCtrlLifeListener;
import timeline.OnDrawFinishListener;
import timeline.OnFirstRectDrawnListener;
import timeline.OnInitFinishListener;
import timeline.OnPlaybackListener;
import timeline.OnRealTimeListener;
import timeline.OnScrollToTimeEndListener;
import timeline.TimeRange;
import timeline.TimelineListener;
import app.timer.CountTimer;
import transition.ActivityTransitionHelper;
import app.handler.WeakHandler;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Semaphore;

public class XmTimeLineFragment extends BaseFragment implements OnPlaybackListener, OnRealTimeListener, NoSignListener, NoFileListener, OnCtrlLifeListener, OnScrollToTimeEndListener, OnXmFileReadListener, OnCloudFileDownLoadListener, PlaybackCompleteListener {

    // 按开始时间排序
    public class RemoteFileTimeComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            XmRemoteFile p1 = (XmRemoteFile) o1;
            XmRemoteFile p2 = (XmRemoteFile) o2;
            // The difference is kept in a long and mapped to -1, 0 or 1 rather than cast to int,
            // so spans far apart cannot wrap around. For example, files starting at 10:00 and
            // 09:59 give 60000 and return 1. The raw Comparator casts both arguments, so a list
            // holding anything but XmRemoteFile throws ClassCastException while sorting.
            long result = p1.getStartTime().toMillis(false) - p2.getStartTime().toMillis(false);
            if (result > 0) {
                return 1;
            }
            if (result < 0) {
                return -1;
            }
            return 0;
        }
    }

    /**
     * One entry of the playback index: a start and end time plus the file to play when that
     * stretch is chosen. For spans merged in toTimeSpans, remoteFile is the last file folded in,
     * while startTime stays at the first file's start.
     */
    public class TimeSpan {
        public Time startTime, endTime;
        public XmRemoteFile remoteFile;

        public TimeSpan() {
        }

        public TimeSpan(Time startTime, Time endTime, XmRemoteFile remoteFile) {
            this.startTime = startTime;
            this.endTime = endTime;
            this.remoteFile = remoteFile;
        }
    }

    /**
     * One dialog instance shared by showNoTfCardUseCloud and showNoTfCardSuggestBuy. A new one is
     * built only when none is currently showing, so repeated taps never stack prompts.
     */
    public PwInfoDialog infoDialog;
    /**
     * Used for the Ctrl_Playback permission checks in onFirstRectDrawn and onNoFileAt; other calls
     * go through the inherited system field.
     */
    public IXmSystem xmSystem = XmSysManager.getInstance();

    /**
     * Typed through the TimelineListener interface but cast to View in onFirstRectDrawn to read
     * its measured width, so the bound widget must be both.
     */
    public TimelineListener timelineView;
    public TextView timeText;
    public View rootView;
    public TimeSelectPopup activityHelper;

    //当前时间
    public long selectedTimeSec;

    public int cameraId;
    public XmDevice device;
    /**
     * True selects the cloud path and false the TF path; switchToCloudStore and switchToTfStore
     * set it. seekAndPlay and onDatePicked overwrite it when alarmType is 1 or 2, and
     * setCloudLoaded stores the inverse of its argument.
     */
    public boolean isPlaybackMode;
    /**
     * Read from the "alarm_type" fragment argument and 0 when that is missing. A value of 1 forces
     * cloud mode and 2 forces TF mode, and any non-zero value lets onEnterNosignZone start
     * loading.
     */
    public int alarmType = 0;
    /**
     * Filled by initStoreState from the device monitor. seekAndPlay loads TF spans only while this
     * is true; otherwise it shows a toast and closes the screen.
     */
    public boolean deviceOnline;
    public XmCloudeOrderInfo cloudOrderInfo;// 云存服务

    /**
     * Set true by the TF switch and by the owner-type-3 and order checks, and false by the cloud
     * switch; isSharedDevice() decides sharing from the device owner type, not from this field.
     */
    public boolean sharedDevice;

    /**
     * Starts true. The first message 100 handled in cloud mode only clears it and returns, so the
     * first resync after a cloud load is skipped.
     */
    public boolean allowTimeUpdate = true;
    public boolean guideShown = false;

    /**
     * Raised by onCtrlStart while the user drags the timeline and cleared by onCtrlEnd or
     * onTimeChanged. While it is set, onFileReadEvent type 13 does not move the timeline.
     */
    public boolean isSeeking = false;
    public boolean fromCloudPlayBack = false;
    public boolean fromV2DevicePlay = false;
    /**
     * Passed to checkCameraVersion from initStoreState and handed on to VersionCheckListener.
     */
    public int sequence = 0;
    /**
     * Set once message 101 has been handled, so downIndexAndDraw stops scheduling further 101
     * seeks for later days.
     */
    public boolean cloudFilePending = false;
    /**
     * Set once message 102 has played the pushed cloud file, so downIndexAndDraw does not post 102
     * again.
     */
    public boolean playedPushCloudOnce = false;
    public boolean playedTfFileOnce = false;
    /**
     * Main message handler for deferred playback. Message 100 resyncs playback to the timeline
     * centre. Messages 101 and 102 seek the cloud list to the Time in msg.obj for the
     * cloud-playback and device-play entries, and 103 plays a TF file at that Time. Many methods
     * call removeCallbacksAndMessages(null) on it before posting, so only the newest deferred
     * action survives; retries that must survive are posted on handler10 instead.
     */
    public Handler uiHandler = new WeakHandler<XmTimeLineFragment>(this) {
        @Override
        public void onHandled(XmTimeLineFragment that, Message msg) {
            int s = msg.what;
            switch (s) {
                case 100: {
                    // In cloud mode the very first resync is swallowed here; every later one
                    // proceeds.
                    if (allowTimeUpdate && isPlaybackMode) {
                        allowTimeUpdate = false;
                        break;
                    }
                    // The centre time is read before the checks so the resync targets where the
                    // user left the timeline.
                    Time curTime = timelineView.getCenterTime();
                    system.xmGetRealplayController().isPlaying();
                    // The three checks below skip the resync whenever live view, remote playback
                    // or cloud file playback is already running, so a resync never interrupts
                    // active playback.
                    if (system.xmGetRealplayController().isPlaying()) {
                        break;//判断实时监控是否在播放
                    }
                    boolean isplaying = system.xmGetPlaybackController().isPlaying();
                    if (isplaying) {
                        break;//判断远程回放是否在播放
                    }

                    IXmFilePlayCtrl fileplayCtrl = system.xmGetFilePlayController();
                    boolean isCloudFileplaying = fileplayCtrl.isCloudFileplaying();
                    if (isCloudFileplaying) {
                        break;//判断云录是否在播放
                    }
                    // Cloud mode seeks into the sorted cloud file list. TF mode looks up the TF
                    // file under the centre and starts it at a percentage offset.
                    if (isPlaybackMode) {
                        curTime.toString();
                        seekToTime(curTime);
                    } else {
                        curTime.toString();
                        playTfFileAtPosition(null, null, curTime.toMillis(false));
                    }
                }
                break;
                // Posted by downIndexAndDraw for the cloud-playback entry with the last file's
                // start. cloudFilePending then blocks further postings for later days.
                case 101:
                    if (fromCloudPlayBack) {
                        cloudFilePending = true;
                        Time value = (Time) msg.obj;
                        seekToTime(value);
                    }
                    break;
                case 102: // 播放推送的云录
                    // Posted by downIndexAndDraw for the device-play entry with the start of the
                    // day's last cloud file.
                    if (fromV2DevicePlay) {
                        playedPushCloudOnce = true;
                        Time value = (Time) msg.obj;
                        seekToTime(value);
                    }
                    break;
                case 103: // 播放TF卡录像
                    if (fromV2DevicePlay) {
                        playedTfFileOnce = true;
                        Time value = (Time) msg.obj;
                        long t = value.toMillis(false);
                        playTfFileAtPosition(null, null, value.toMillis(false));
                    }
                    break;

            }
        }
    };
    /**
     * True while a remote-playback request from the launching intent (NeedPlayBack) is still to be
     * served. It is cleared once a day's spans are drawn in addTimeRect or downIndexAndDraw. While
     * it is set, stopCamera and onEnterRealplay leave the controller alone, and
     * playRemoteFile(null) does not return to live view.
     */
    public boolean isPlayBackPending;
    /**
     * Fixed copy of the NeedPlayBack extra that is never cleared, so onScrollToTimeEnd keeps
     * skipping refreshStoreSelect for the whole screen's life.
     */
    public boolean needPlayBackIntent;
    /**
     * Message code 101 is posted for the cloud-playback entry; uiHandler handles it with
     * seekToTime.
     */
    public final int msgTfPlay = 101;
    /**
     * Message code 102 is posted for the device-play entry; uiHandler also handles it with
     * seekToTime.
     */
    public final int msgCloudPlay = 102;
    /**
     * Supplied from outside through setPlaybackController. Most callers check it for null, but
     * selectFileAtTime, seekToTime and the cloud-playback branch of onEnterRealplay call it
     * directly, so it must be set before those run.
     */
    public PlaybackController mXmPlaybackController;
    /**
     * Remote-playback window from the RemoteBeginTime and RemoteEndTime extras, in milliseconds.
     * Both are 0 when the extras are absent.
     */
    public long remoteBeginMs;
    public long remoteEndMs;
    /**
     * Once setTimelineUpdating(true) starts it with a 60000 ms period, each tick moves the
     * timeline centre forward one minute. Each tick also sets isWaitingToday so the next cloud
     * load of today bypasses the cache. A tick after the fragment is detached stops the timer
     * instead.
     */
    public CountTimer timer = new CountTimer(false, "TimeLineFragmentXmTimer") {
        @Override
        public void onTick() {
            // The tick runs on the timer's own thread; this is also why isWaitingToday is
            // volatile.
            Thread.currentThread().setName("TimerLine");
            Logger2.trace();
            if (!isDetached()) {
                isWaitingToday = true;
                timelineView.addCenterTime(60000L);
                return;
            }
            stop();
        }
    };
    /**
     * A single permit shared by onEnterNosignZone and initStoreState, so a scroll-triggered load
     * and store setup never run together. Callers that fail to acquire it retry after 1 s.
     */
    public Semaphore lock = new Semaphore(1);
    /**
     * Stored through setCloudCredentialInfo. downloadCloudFile dereferences it at once, so it must
     * be set before any cloud index download starts.
     */
    public XmCloudCredentialInfo cloudCredentialInfo;
    /**
     * Read and changed only through the static retry accessors.
     */
    public int credentialRetryCount;
    /**
     * Counts failed cloud index downloads. downloadCloudFile allows two retries and resets the
     * count to 0 on success or when it gives up.
     */
    public int cloudRetryCount;
    /**
     * Written only through setSearchCenterTime.
     */
    public Time savedTime;

    /**
     * Must run before anything touches the views; onViewCreated calls it first. Each lookup casts
     * to the widget type the layout is expected to declare.
     */
    public void bindViews(View root) {
        timelineView = (TimelineListener) root.findViewById(R.id.play_timeline);
        timeText = (TextView) root.findViewById(R.id.tv_time);
        storeLocationLayout = (LinearLayout) root.findViewById(R.id.vStoreLocationSelect);
        tfStoreText = (AutoFitTextView) root.findViewById(R.id.vStoreTf);
        cloudStoreText = (AutoFitTextView) root.findViewById(R.id.vStoreCloud);

    }

    public LinearLayout storeLocationLayout;

    /** 存储位置选择相关 **/
    public AutoFitTextView tfStoreText;
    public AutoFitTextView cloudStoreText;

    /**
     * Last storage status code from CloudStorageUtils, written on the UI thread in
     * refreshStoreSelect. The store-button handlers in bindStoreSelectors branch on it.
     */
    public int storeState;

    /**
     * Requests from the NeedPlayCloud and NeedPlayTfCard extras. updateStoreSelect honours each at
     * most once and then clears it.
     */
    public boolean needPlayCloud = false;
    public boolean needPlayTfCard = false;
    /**
     * Set when the loading dialog is backed out of and cleared when cloud playback is started in
     * playCloudFiles.
     */
    public boolean isSeekingFlag;
    /**
     * From the from_alarm extra. initStoreState then only colours the timeline for the current
     * mode and skips the camera version check.
     */
    public boolean fromAlarm = false;
    public boolean firstRectPending = true;
    public boolean firstShow = true;

    /**
     * While true, seekAndPlay in cloud mode loads the day of the given begin time rather than the
     * timeline centre, and loadCloudDay fires a resync for a cached day. It is cleared when a
     * cloud download ends either way or a cached day is served.
     */
    public boolean seekOnResume = false;
    public boolean hasSeekTime = false;

    /**
     * Plain WeakHandler for posted runnables. None of the methods here clear it, so the lock
     * retries and delayed loads posted on it survive the uiHandler clear-outs.
     */
    public WeakHandler<XmTimeLineFragment> handler10 = new WeakHandler<XmTimeLineFragment>(this);
    /**
     * -1 means no store has been chosen, 0 TF and 1 cloud. The NeedPlayCloud extra also sets it to
     * 1, which makes initStoreState force cloud mode and skip the version check.
     */
    public int storeSelectType = -1;
    public boolean isCreated = false;
    public boolean seekBeforeInitialized = false;
    public Time remoteplayBeginTime = null;
    public Time remoteplayEndTime = null;
    /**
     * A day requested while loadTask is still running. Only the latest request is kept, and it is
     * replayed through setRetryTime once the running task body finishes.
     */
    public Time pendingSeekTime = null;

    /**
     * Becomes true the first time updateStoreSelect picks a store. After that the status code only
     * shows or hides the selector, and onEnterNosignZone is allowed to load.
     */
    public boolean storeSwitched;

    public int alarmTypeCount = 0;
    // 合并告警录像段的最大时长（秒）
    public int maxMergeSeconds = 600;
    // 按日期缓存的云录文件
    public HashMap<String, List<XmRemoteFile>> dayFilesCache = new HashMap<>();
    /**
     * At most one cloud-day load task runs at a time; loadCloudDay parks further requests in
     * pendingSeekTime.
     */
    public TaskExecutor.Task loadTask = null;
    /**
     * At most one seek task runs at a time; startSeekTask drops requests that arrive while it is
     * running.
     */
    public TaskExecutor.Task seekTask = null;
    /**
     * Marks that today's cloud spans must be drawn again. Volatile because the timer thread writes
     * it. While true, loadCloudDay reloads today even if it is cached, and downIndexAndDraw draws
     * today through the today path and then clears it.
     */
    public volatile boolean isWaitingToday = false;
    public int playIndex = 0;
    public LoadingCancelListener loadingCancelListener = new LoadingCancelListener();
    /**
     * One entry per recording file seen so far, across every loaded day, with duplicates of the
     * same start and end skipped. findFileAt, findFileAtTime and filesAfter scan it. All access
     * synchronizes on the list itself, and the store switches clear it.
     */
    public List<TimeSpan> timeSpans = new ArrayList<>();

    /**
     * Registered in onCreate and removed in onDestroy. Packets for other cameras and all but the
     * final packet are ignored; the completed index is handed to the TF parser only in TF mode.
     */
    public NetTfIndexFileInfoListener netTfIndexListener = new NetTfIndexFileInfoListener() {
        @Override
        public void onCallback(XmNetTfIndexFileInfo info) {
            if (info == null) {
                DebugLogger.log("[PwLog]OnXmNetTfIndexFileInfoListener onCallback() indexFileInfo is null.");
                return;
            }
            Logger2.debug("[PwLog]OnXmNetTfIndexFileInfoListener packet=" + info.getCurrentPacketNum());
            // 所有分包都收到后才解析索引
            if (info.getDevice_id() == cameraId && info.getCurrentPacketNum() == info.getTotalPacketNum()) {
                Logger2.debug("[PwLog]OnXmNetTfIndexFileInfoListener is receive all packet=[" + info.getTotalPacketNum()
                        + "], dayTime=[" + info.getDayTime() + "].");
                XmAllNetTfIndexFile allNetTfIndexFile = new XmAllNetTfIndexFile();
                allNetTfIndexFile.setDevice_id(info.getDevice_id());
                allNetTfIndexFile.setUser_id(info.getUser_id());
                allNetTfIndexFile.setDayTime(info.getDayTime());
                allNetTfIndexFile.setFileIndexPath(info.getFileIndexPath());
                if (!isPlaybackMode) {
                    parseTfIndexFile(allNetTfIndexFile);
                }
            }
        }
    };

    /**
     * Asks the camera for its firmware version and opens the purchase screen only when
     * VersionCheckUtil reports it at least versionMinCloudIpc6. Otherwise, or when the request
     * fails, it shows a toast. Loading is dismissed on every outcome. The purchase screen is
     * started for result with request code 101 and the camera id is kept in pendingCameraId.
     */
    private void showCloudPurchase(final int cameraId) {
        activity.showLoading();
        system.xmGetInfoManager(cameraId).xmGetCameraVersion(new OnXmListener<String>() {
            @Override
            public void onSuc(String version) {
                boolean isMoreAvailable = VersionCheckUtil.compareFirmwareVersion(VersionCheckUtil.versionMinCloudIpc6, version);
                if (isMoreAvailable) {
                    activity.dismissLoading();
                    Intent intent = new Intent(getActivity(), ActivityCloudStoragePurchase.class);
                    intent.putExtra("device_camera_id", cameraId);
                    intent.putExtra("needGuide", true);
                    startActivityForResult(intent, 101);
                    pendingCameraId = cameraId;
                    ActivityTransitionHelper.applyEnter(getActivity());
                } else {
                    activity.dismissLoading();
                    ToastHelper.showShortResource(activity, R.string.this_device_does_not_support_this_feature);
                    return;
                }
            }

            @Override
            public void onErr(XmErrInfo errInfo) {
                activity.dismissLoading();
                activity.handleRequestError(errInfo.errId, errInfo.errCode);
                ToastHelper.showShortResource(activity, R.string.connect_timeout);
            }
        });
    }

    public int pendingCameraId;


    /**
     * Retries a cloud index download one second later with the same arguments except the path. It
     * is posted on uiHandler, so a later removeCallbacksAndMessages(null) cancels the retry.
     */
    public final void downloadCloudFileRetry(final String indexFileName, final String localIndexFileName, final String storeInfo, final Time beginTime, final Time endTime, final Time curTime, final String path) {
        Logger2.trace();
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                downloadCloudFile(indexFileName, localIndexFileName, storeInfo, beginTime, endTime, curTime, path);
            }
        }, 1000);
    }

    /**
     * Reruns seekAndPlay for the given range after one second by delegating to seekAtRetry.
     */
    public final void seekToNowRetry(final Time beginTime, final Time endTime) {
        Logger2.trace();
        seekAtRetry(beginTime, endTime, 1000);
    }

    /**
     * 延迟搜索
     *
     * @param beginTime
     * @param endTime
     * @param delayTime
     */
    public final void seekAtRetry(final Time beginTime, final Time endTime, long delayTime) {
        // Posted on uiHandler, so any later clear-out of that handler cancels this retry.
        Logger2.trace();
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                seekAndPlay(beginTime, endTime);
            }
        }, delayTime);
    }

    /**
     * Reruns prepareCloudDay for the given day one second later; loadCloudDay uses it to replay a
     * parked day request.
     */
    public final void setRetryTime(final Time time) {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                prepareCloudDay(time);
            }
        }, 1000);
    }

    /**
     * 显示选中时间
     */
    public final void showSelectedTime() {
        // Called when the timeline finishes its initial layout. It shows the time row and syncs
        // both the label and selectedTimeSec to the centre time.
        Logger2.trace();
        rootView.findViewById(R.id.rv_selectTime).setVisibility(View.VISIBLE);
        long centerTimeMs = timelineView.getCenterTime().toMillis(false);
        timeText.setText(DateTimeUtils.formatDate(centerTimeMs));
        selectedTimeSec = centerTimeMs / 1000;
    }


    public boolean isPlayBack2() {
        return isPlayBackPending;
    }

    /**
     * Resolves the device lazily from the camera id when none is cached. It reports shared only
     * for owner type 1, and an unknown camera counts as not shared.
     */
    public final boolean isSharedDevice() {
        if (null == device) {
            device = system.xmFindDevice(cameraId);
        }

        if (device == null) {
            return false;
        }

        int ownerType = device.getmOwnerType();
        if (ownerType == 1) { // 别人分享的设备
            return true;
        }
        return false;
    }

    /**
     * Skips ahead within or past the current file. Example: current file 10:00–10:05 with the
     * centre at 10:01 is longer than a minute and ends more than a minute after the centre, so a
     * copy starting at 10:02 and ending at 10:05 is played. Otherwise the next file is played, and
     * with none left playRemoteFile returns to live view. Returns false only when no current file
     * is known.
     */
    public boolean seekToAlarmFile() {
        Logger2.trace();
        if (currentRemoteFile != null) {
            long centerTimeMs = timelineView.getCenterTime().toMillis(false);
            DateDebug.format(centerTimeMs);
            DateDebug.format(currentRemoteFile.getStartTimeLong());
            DateDebug.format(currentRemoteFile.getEndTimeLong());
            if (currentRemoteFile.getEndTimeLong() - currentRemoteFile.getStartTimeLong() > 60 * 1000 && currentRemoteFile.getEndTimeLong() - centerTimeMs > 60 * 1000) {

                long timm = centerTimeMs + 60 * 1000;
                DateDebug.format(timm);
                Time t = new Time();
                t.set(timm);
                XmRemoteFile tmpFile = new XmRemoteFile(currentRemoteFile.getFileName(), currentRemoteFile.getFilePath(), t, currentRemoteFile.getEndTime(), currentRemoteFile.getStartTimeLong(), currentRemoteFile.getEndTimeLong(), currentRemoteFile.getFileSize());
                playRemoteFile(tmpFile, false);
            } else {
                XmRemoteFile temFile = findNextFile(currentRemoteFile);
                playRemoteFile(temFile, false);
            }
            return true;
        }
        return false;
    }

    /**
     * 选中日期后跳转到该日期
     *
     * @param timeInSeconds
     */
    public final void onDatePicked(long timeInSeconds) {
        // alarmType 1 or 2 pins the mode exactly as seekAndPlay does, so the day is loaded from
        // the matching store.
        if (alarmType == 1) {
            isPlaybackMode = true;
        } else if (alarmType == 2) {
            isPlaybackMode = false;
        }
        activity.showLoading();
        // Dropping all queued uiHandler work keeps resyncs and retries aimed at the previous day
        // from firing after the jump.
        uiHandler.removeCallbacksAndMessages(null);//清空Handler
        final Time beginTime = new Time();
        beginTime.set(timeInSeconds * 1000L);
        // The end is 23:59:59 of the picked date, and the timeline centres on its midnight.
        final Time endTime = endOfDay(beginTime);
        timelineView.scrollToCenterTime(beginTime);//设置中心点的时间
        // seekOnResume makes the cloud path load the picked day instead of the old centre time.
        seekOnResume = true;
        hasSeekTime = true;
        stopCamera();
        // Cloud loads start at once. TF loads are posted 400 ms later on handler10, which the
        // uiHandler clear above does not touch.
        if (isPlaybackMode) {
            seekAndPlay(beginTime, endTime);
        } else {
            handler10.postDelayed(new Runnable() {
                @Override
                public void run() {
                    seekAndPlay(beginTime, endTime);
                }
            }, 400);
        }
    }

    //云文件解析

    public final List<XmRemoteFile> toRemoteFiles(List<XmCloudInfo> cloudInfos) {
        // Converts parsed cloud index entries into playable files. Entries without a path or with
        // an alarm type below 100 are dropped. Begin and end times in seconds become milliseconds,
        // so 1,700,000,000 s becomes 1,700,000,000,000 ms. A null input yields an empty list,
        // never null.
        Logger2.trace();
        List<XmRemoteFile> files = new ArrayList<>();
        if (cloudInfos == null) {
            return files;
        }
        for (int i = 0; i < cloudInfos.size(); i++) {
            if (TextUtils.isEmpty(cloudInfos.get(i).getCloudFilePath())) {
                continue;
            }
            int types = cloudInfos.get(i).getAlarmType();
            if (types < 100) {
                continue;
            }
            Time mTime = new Time();
            mTime.set(cloudInfos.get(i).getBegintime() * 1000L);
            Time mTime2 = new Time();
            mTime2.set(cloudInfos.get(i).getEndtime() * 1000L);
            XmRemoteFile mFile = new XmRemoteFile();
            mFile.setStartTime(mTime);
            mFile.setEndTime(mTime2);
            // The file name is the last path segment; the full path is kept as well for later
            // index lookups in playCloudFiles.
            mFile.setFileName(new File(cloudInfos.get(i).getCloudFilePath()).getName());
            mFile.setFilePath(cloudInfos.get(i).getCloudFilePath());
            mFile.setFileSize(0);
            files.add(mFile);
        }
        return files;
    }

    /**
     * 解析tf卡索引文件
     */
    public final void parseTfIndexFile(XmAllNetTfIndexFile allNetTfIndexFile) {
        // Parsing is delegated to the system; TfIndexListener receives the result together with
        // the index record it came from.
        DebugLogger.log("TimeLineFragment parseTfIndexFile=" + allNetTfIndexFile);
        system.xmParseAllNetTfIndexFile(allNetTfIndexFile, new TfIndexListener(this, allNetTfIndexFile));
    }

    /**
     * 添加录像时间段 TF卡
     *
     * @param beginTime - [in] 当前日期0点时间
     * @param endTime   - [in] 当前日期24点时间
     * @param cloudInfo - [in] 录像文件
     */
    public final List<TimeRange> addTimeRect(Time beginTime, Time endTime, List<XmRemoteFile> cloudInfo) {
        // Merges the files into spans and builds one timeline range per span. It widens the draw
        // window so every span fits, then draws the ranges as TF spans. A null file list draws an
        // empty day over the given window.
        if (cloudInfo != null && cloudInfo.size() > 0) {
            DateDebug.format(cloudInfo.get(0).getStartTimeLong());
            DateDebug.format(cloudInfo.get(0).getEndTimeLong());
        }
        List<TimeRange> rangeList = new ArrayList<>();
        long searchBeginTime = beginTime.toMillis(false);
        long searchEndTime = endTime.toMillis(false);
        if (cloudInfo != null) {
            List<TimeSpan> cloudTimeSpans = toTimeSpans(cloudInfo);
            // A pending remote-playback request is served once here, on the first draw after the
            // request.
            if (isPlayBackPending) {
                isPlayBackPending = false;
                Time remoteBegintTime = new Time();
                remoteBegintTime.set(remoteBeginMs);
                // With no files, a toast is shown and a window of 12 h either side of the centre
                // is loaded, which is 43,200,000 ms each way and still fits an int. The view then
                // returns to live.
                if (cloudInfo.size() == 0) {
                    ToastHelper.showLongResource(activity, R.string.recoed_searching_result_none);
                    // 没有录像时，搜索中心时间前后12小时
                    Time mBeginTimeSel = new Time();
                    Time mEndTimeSel = new Time();
                    long cutTime2 = timelineView.getCenterTime().toMillis(false);
                    mBeginTimeSel.set(cutTime2 - 12 * 3600 * 1000);
                    mEndTimeSel.set(cutTime2 + 12 * 3600 * 1000);
                    seekAndPlay(mBeginTimeSel, mEndTimeSel);
                    onEnterRealplay();
                } else {
                    // With files, the timeline centres on the requested start and the file
                    // containing it starts at the matching percentage.
                    timelineView.scrollToCenterTime(remoteBegintTime);
                    selectFileAtTime(cloudInfo, remoteBegintTime);
                }
            }

            for (TimeSpan span : cloudTimeSpans) {
                // Spans whose start or end falls in the year 1970 are kept off the timeline and
                // out of the draw window.
                if (span.startTime.year != 1970 && span.endTime.year != 1970) {
                    rangeList.add(new TimeRange(span.startTime, span.endTime));
                    // Example: a day window of 00:00–23:59:59 with a span of 23:50 to 00:10 the
                    // next day stretches the window's end to 00:10.
                    if (searchBeginTime > span.startTime.toMillis(false)) {
                        searchBeginTime = span.startTime.toMillis(false);
                    }
                    if (searchEndTime < span.endTime.toMillis(false)) {
                        searchEndTime = span.endTime.toMillis(false);
                    }
                }
            }
        }
        Time searchBeginTime2 = new Time();
        searchBeginTime2.set(searchBeginTime);
        Time searchEndTime2 = new Time();
        searchEndTime2.set(searchEndTime);

        Logger2.info("TFandCloudDebugA", "addTimeRect1:" + rangeList.size() + ";" + " beginTime " + searchBeginTime2.hour + ":" + searchBeginTime2.minute + ":" + searchBeginTime2.second + "; endTime " + searchEndTime2.hour + ":" + searchEndTime2.minute + ":" + searchEndTime2.second);
        rangeList.size();
        timelineView.addTimeRects(rangeList, searchBeginTime2, searchEndTime2);
        return rangeList;
    }

    /**
     * 添加云录时间段
     *
     * @param beginTime
     * @param endTime
     * @param cloudInfos
     * @return
     */
    public final List<TimeRange> addCloudTimeRect(Time beginTime, Time endTime, List<XmRemoteFile> cloudInfos) {
        // Draws a day's cloud spans without widening the window. Expired files are already removed
        // by toTimeSpans in cloud mode, and a null list clears the day to no spans.
        List<TimeRange> rangeList = new ArrayList<>();
        if (cloudInfos != null) {
            List<TimeSpan> timeSpans = toTimeSpans(cloudInfos);
            for (TimeSpan span : timeSpans) {
                rangeList.add(new TimeRange(span.startTime, span.endTime));
            }
        }
        Logger2.info("TFandCloudDebugA", "addCloudTimeRect:" + rangeList.size() + ";" + " beginTime " + beginTime.hour + ":" + beginTime.minute + ":" + beginTime.second + "; endTime " + endTime.hour + ":" + endTime.minute + ":" + endTime.second);
        timelineView.addCloudTimeRects(rangeList, beginTime, endTime);
        return rangeList;

    }


    /**
     * Same as addCloudTimeRect but drawn through the timeline's today-specific method, which
     * downIndexAndDraw uses when the timer has marked today for redraw.
     */
    public final List<TimeRange> addTodayCloudTimeRect(Time beginTime, Time endTime, List<XmRemoteFile>
            cloudInfos) {
        List<TimeRange> rangeList = new ArrayList<>();
        if (cloudInfos != null) {
            List<TimeSpan> timeSpans = toTimeSpans(cloudInfos);
            cloudInfos.size();
            timeSpans.size();
            for (TimeSpan span : timeSpans) {
                rangeList.add(new TimeRange(span.startTime, span.endTime));
            }
        }
        Logger2.info("TFandCloudDebugA", "addCloudTimeRectToday1:" + rangeList.size() + ";" + " beginTime " + beginTime.hour + ":" + beginTime.minute + ":" + beginTime.second + "; endTime " + endTime.hour + ":" + endTime.minute + ":" + endTime.second);
        rangeList.size();
        timelineView.addTodayCloudTimeRects(rangeList, beginTime, endTime);
        return rangeList;

    }

    /**
     * 新增定时、移动侦测等告警录像点
     *
     * @param beginTime
     * @param endTime
     * @param cloudInfos
     * @return
     */
    public final List<TimeRange> addIndexAlarmTimeRect2(Time beginTime, Time endTime, List<XmCloudInfo> cloudInfos) {
        // Draws alarm markers from parsed cloud index entries. Only alarm types above 100 are
        // kept, and in cloud mode entries older than the order's viewable days are dropped. The
        // window is widened to cover every kept entry.
        List<TimeRange> rangeList = new ArrayList<>();
        long searchBeginTime = beginTime.toMillis(false);
        long searchEndTime = endTime.toMillis(false);

        // 云存服务可查看天数之前的录像不显示
        long expiredTime;
        XmCloudeOrderInfo cloudOrderInfo = this.cloudOrderInfo;

        if (cloudOrderInfo != null) {
            // The order config must hold at least two fields separated by '|' with a whole number
            // in the second, otherwise this line throws. Example: 7 days gives an expiry of now
            // minus 604,800,000 ms.
            long videoDays = Long.valueOf(cloudOrderInfo.getConfig().split("\\|")[1]);
            expiredTime = System.currentTimeMillis() - videoDays * (24 * 60 * 60 * 1000L);
            cloudOrderInfo.getConfig();
            cloudOrderInfo.getOrder_start_time();
        } else {
            expiredTime = 0L;
        }

        if (cloudInfos != null) {
            for (XmCloudInfo info : cloudInfos) {

                int alarmType = info.getAlarmType();

                Logger2.info("PwLog", "alarmType:" + alarmType);
                if (alarmType == 100) {
                    continue;
                }
                if (alarmType < 100) {
                    continue;
                }

                long fileBeginSecs = info.getBegintime();
                long fileEndSecs = info.getEndtime();

                // 过滤可查询文件范围
                if (fileEndSecs * 1000L < expiredTime) {
                    continue;
                }
                Time startTime = new Time();
                startTime.set(fileBeginSecs * 1000L);
                Time endT = new Time();
                endT.set(fileEndSecs * 1000L);
                rangeList.add(new TimeRange(startTime, endT));
                if (searchBeginTime > fileBeginSecs * 1000L) {
                    searchBeginTime = fileBeginSecs * 1000L;
                }
                if (searchEndTime < fileEndSecs * 1000L) {
                    searchEndTime = fileEndSecs * 1000L;
                }

            }
        }
        Time searchBeginTime2 = new Time();
        searchBeginTime2.set(searchBeginTime);
        Time searchEndTime2 = new Time();
        searchEndTime2.set(searchEndTime);

        Logger2.info("TFandCloudDebugA", "addIndexAlarmTimeRect2:" + rangeList.size() + ";" + " beginTime " + searchBeginTime2.hour + ":" + searchBeginTime2.minute + ":" + searchBeginTime2.second + "; " +
                "endTime " + searchEndTime2.hour + ":" + searchEndTime2.minute + ":" + searchEndTime2.second);
        rangeList.size();

        timelineView.addAlarmTimeRects(rangeList, searchBeginTime2, searchEndTime2);
        return rangeList;
    }

    /**
     * 添加定时、移动侦测等告警录像点
     *
     * @param start
     * @param end
     * @param mAlarms
     * @return
     */
    public final List<TimeRange> addIndexAlarmTimeRect(Time start, Time end, List<XmAlarmFile> mAlarms) {
        // TF alarm markers. Unlike addIndexAlarmTimeRect2, no expiry is applied and only alarm
        // type 100 is skipped; every other type, including lower ones, is drawn.
        List<TimeRange> rangeList = new ArrayList<>();

        long searchBeginTime = start.toMillis(false);
        long searchEndTime = end.toMillis(false);
        if (mAlarms != null) {
            for (XmAlarmFile info : mAlarms) {
                int alarmType = info.getAlarm_type();
                if (alarmType == 100) {
                    continue;
                }

                long fileBeginSecs = info.getStartTime();
                long endTime = info.getEndTime();
                Time startTime = new Time();
                startTime.set(fileBeginSecs * 1000l);
                Time endT = new Time();
                endT.set(endTime * 1000l);
                rangeList.add(new TimeRange(startTime, endT));
                if (searchBeginTime > fileBeginSecs * 1000l) {
                    searchBeginTime = fileBeginSecs * 1000l;
                }
                if (searchEndTime < endTime * 1000l) {
                    searchEndTime = endTime * 1000l;
                }

            }
        }
        Time searchBeginTime2 = new Time();
        searchBeginTime2.set(searchBeginTime);
        Time searchEndTime2 = new Time();
        searchEndTime2.set(searchEndTime);
        Logger2.info("TFandCloudDebugA", "addIndexAlarmTimeRect1:" + rangeList.size() + ";" + " beginTime H:" + searchBeginTime2.hour + " m:" + searchBeginTime2.minute + " s:" + searchBeginTime2.second + "; endTime H:" + searchEndTime2.hour + " m:" + searchEndTime2.minute + " s:" + searchEndTime2.second);
        rangeList.size();

        timelineView.addAlarmTimeRects(rangeList, searchBeginTime2, searchEndTime2);
        return rangeList;
    }

    /**
     * 选择包含指定时间的文件并按进度播放
     *
     * @param cloudInfo
     * @param curTime
     */
    public void selectFileAtTime(List<XmRemoteFile> cloudInfo, Time curTime) {
        // Finds the file containing curTime and starts it at the matching percentage. Example:
        // file 10:00–10:10 and time 10:03 give 30. If several files contain the time, the last one
        // wins. If none does, the first file starts at 0. An empty list plays nothing. The
        // controller must already be set.
        int resultIndex = 0;
        int resultPosition = 0;
        if (!cloudInfo.isEmpty()) {
            for (int i = 0; i < cloudInfo.size(); i++) {
                long curTimeMs = curTime.toMillis(false);
                if (curTimeMs >= cloudInfo.get(i).getStartTime().toMillis(false) && curTimeMs <= cloudInfo.get(i).getEndTime().toMillis(false)) {
                    resultPosition = (int) (1.0f * (curTimeMs - cloudInfo.get(i).getStartTime().toMillis(false)) / (cloudInfo.get(i).getEndTime().toMillis(false) - cloudInfo.get(i).getStartTime().toMillis(false)) * 100);
                    resultIndex = i;
                }

            }
            currentRemoteFile = cloudInfo.get(resultIndex);
            DateDebug.format(currentRemoteFile.getStartTimeLong());
            DateDebug.format(currentRemoteFile.getEndTimeLong());
            mXmPlaybackController.playFileAt(cloudInfo.get(resultIndex), resultPosition);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger2.trace();
        super.onCreate(savedInstanceState);
        XmSysManager.getInstance().xmGetSysEventDistributor().registerOnPlaybackCompleteListener(this);
        XmSysManager.getInstance().xmGetSysEventDistributor().registerOnNetTfIndexFileInfoListener(netTfIndexListener);
        isCreated = true;
        try {
            alarmType = getArguments().getInt("alarm_type");
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View stubRoot = inflater.inflate(R.layout.fragment_timeline, container, false);
        return stubRoot;
    }

    /**
     * Sizes the store selector to the timeline scale height and rebinds both buttons for the
     * current storeState. Each call replaces the previous click listeners.
     */
    public final void bindStoreSelectors() {
        ViewGroup.LayoutParams params = storeLocationLayout.getLayoutParams();
        params.height = timelineView.getScaleHeight();
        storeLocationLayout.setLayoutParams(params);

        cloudStoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cloud button: states 102 and 105 open the purchase flow. States 103 and 106
                // switch to cloud unless cloud (1) is already the saved location. Any other state
                // does nothing.
                switch (storeState) {
                    case 102:
                        showCloudPurchase(cameraId);
                        return;
                    case 103:
                        if (PlayStorePrefs.getPlayLastStoreLocation(activity, cameraId) == 1) {
                            break;
                        }
                        switchToCloudStore();
                        return;
                    case 105:
                        showCloudPurchase(cameraId);
                        return;
                    case 106:
                        if (PlayStorePrefs.getPlayLastStoreLocation(activity, cameraId) == 1) {
                            break;
                        }
                        switchToCloudStore();
                        return;
                    default:
                        break;
                }
            }
        });
        tfStoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TF button: states 102 and 103 switch to TF unless TF (0) is already the saved
                // location. State 105 suggests buying cloud, 106 says to use cloud, and other
                // states do nothing.
                switch (storeState) {
                    case 102:
                        if (PlayStorePrefs.getPlayLastStoreLocation(activity, cameraId) == 0) {
                            break;
                        }
                        switchToTfStore();
                        return;
                    case 103:
                        if (PlayStorePrefs.getPlayLastStoreLocation(activity, cameraId) == 0) {
                            break;
                        }
                        switchToTfStore();
                        return;
                    case 105:
                        showNoTfCardSuggestBuy();
                        return;
                    case 106:
                        showNoTfCardUseCloud();
                        return;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Must be called before onViewCreated, which uses the id to find the device and bind the file
     * play controller.
     */
    public void setCameraId(int camId) {
        Logger2.trace();
        cameraId = camId;
    }

    /**
     * Saves cloud as the camera's store, clears every known span and the drawn timeline, and
     * colours it green before loading today from the cloud. seekOnResume is set so seekAndPlay
     * loads today's start instead of the current centre.
     */
    public final void switchToCloudStore() {
        PlayStorePrefs.setPlayLastStoreLocation(activity, cameraId, 1);

        isPlaybackMode = true;
        sharedDevice = false;
        updateStoreColors();
        storeSelectType = 1;
        seekOnResume = true;
        isWaitingToday = true;
        timeSpans.clear();

        timelineView.clearAll();
        timelineView.setSignColor(ContextCompat.getColor(ActivityStack.getInstance().getTopActivity(), R.color.color_green));
        activity.showLoading();
        seekToNow();

    }

    /**
     * Saves TF as the camera's store, clears every known span and the drawn timeline, and loads
     * today's full range from the card. That load happens only while the device is online.
     */
    public final void switchToTfStore() {
        PlayStorePrefs.setPlayLastStoreLocation(activity, cameraId, 0);
        isPlaybackMode = false;
        sharedDevice = true;
        updateStoreColors();
        storeSelectType = 0;
        isWaitingToday = true;
        timeSpans.clear();

        Time beginTime = startOfDay(System.currentTimeMillis());
        Time endTime = endOfDay(beginTime);
        timelineView.clearAll();
        timelineView.setSignColor(Color.argb(153, 99, 184, 255));
        activity.showLoading();

        seekAndPlay(beginTime, endTime);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState){
        Logger2.trace();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity){
        Logger2.trace();
        super.onAttach(activity);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Opening the date picker requires the playback permission; without it only a toast is
        // shown.
        if(v.getId() == R.id.vSelectTime){
            if (!system.xmCheckPermisson(XmPermissonAction.Ctrl_Playback, cameraId)) {
                ToastHelper.showShortResource(activity, R.string.you_do_not_have_this_permission);
                return;
            }
            showDatePicker();
        }
    }

    @Override
    public void onDestroy() {
        Logger2.trace();
        super.onDestroy();

        // Matches the registrations in onCreate and onViewCreated, so events stop reaching a
        // destroyed fragment.
        XmSysManager.getInstance().xmGetSysEventDistributor().unregisterOnPlaybackCompleteListener(this);
        XmSysManager.getInstance().xmGetSysEventDistributor().unregisterOnNetTfIndexFileInfoListener(netTfIndexListener);
        if (filePlayController != null) {
            filePlayController.unregisterFileReadListener(this);
            filePlayController.unregisterOnCloudFileDownListener();
        }
    }

    @Override
    public void onDetach(){
        Logger2.trace();
        super.onDetach();
    }

    @Override
    public void onFileReadEvent(XmFileReadEvent e) {
        DebugLogger.log("onFileReadEvent" + e.getmEventType());
        switch (e.getmEventType()) {
            case 10:
                stopCloudFile2();
                final Time temTime = parseFileNameTime(e.getmLastFileName());
                onNoFileAt(temTime);
                break;
            case 13:
                if (isSeeking) {
                    return;
                }
                final Time temTime2 = parseFileNameTime(e.getmNextExitFileName());
                // 限制时间轴刷新频率
                if ((System.currentTimeMillis() - lastFileEventTime) >= 100) {
                    lastFileEventTime = System.currentTimeMillis();
                    handler10.post(new Runnable() {
                        @Override
                        public void run() {
                            timelineView.scrollToCenterTime(temTime2);
                        }
                    });
                }

                break;
        }
    }

    /**
     * Time of the last timeline scroll triggered by onFileReadEvent, used for its 100 ms throttle.
     */
    public long lastFileEventTime = 0L;

    /**
     * cloud文件下载完成
     */
    @Override
    public void onNextFileDownLoadSuc() {
        // Gives timeline touch back to the user and closes loading once the next cloud file has
        // arrived.
        Logger2.trace();
        setTouchable(true);
        activity.dismissLoading();
    }

    /**
     * Cloud文件下载中
     */
    @Override
    public void onNextFileDownloading() {
        Logger2.trace();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views are bound first because every listener registered below uses timelineView.
        bindViews(view);

        device = system.xmFindDevice(cameraId);
        rootView = view;
        timelineView.setOnEnterNosignZoneListener(this);
        timelineView.setOnEnterRealTimeListener(this);
        timelineView.setOnEnterPlaybackListener(this);
        timelineView.setOnEnterNoFilePointListener(this);
        timelineView.setOnCtrlLifeListener(this);
        timelineView.setOnScrollToTimeEndListener(this);
        timelineView.setOnInitTimeFinishListener(new OnInitFinishListener() {
            @Override
            public void onInitFinish() {
                Logger2.trace();
                showSelectedTime();
            }
        });
        timelineView.setCannotGotoColor(ContextCompat.getColor(ActivityStack.getInstance().getTopActivity(), R.color.color_primary_translucent));
        activityHelper = new TimeSelectPopup((BaseActivity) getActivity());

        //绘制完成后回调
        timelineView.setOnDrawFinishListener(new OnDrawFinishListener() {
            @Override
            public void onDrawFinish() {
                Logger2.trace();
                timelineView.setOnDrawFinishListener((OnDrawFinishListener) null);
                if (cameraId < 0) {
                    return;
                }

                if (!isSharedDevice()) { // 自己的设备才获取
                    refreshCloudOrder();
                    initStoreState();
                }
            }
        });

        // Shows the drag guide once ever, tracked by the TimelineGuide preference, and only with
        // playback permission. The first span must lie fully on screen and last at least 10
        // minutes. Returns true only when the guide is scheduled.
        timelineView.setOnFirstTimeRectDrawedListener(new OnFirstRectDrawnListener() {
            @Override
            public boolean onFirstRectDrawn(final RectF firstRect, TimeRange mRect) {
                Logger2.trace();
                if (!xmSystem.xmCheckPermisson(XmPermissonAction.Ctrl_Playback, cameraId)) {
                    return false; // 没有权限就不需要引导
                }
                if (firstRectPending) {
                    firstRectPending = false;
                }
                float x = firstRect.left;
                if (firstRect.left > 0 && firstRect.right <= ((View) timelineView).getMeasuredWidth()) {
                    // 第一个时间段长度至少10分钟才需要引导
                    if (mRect.end.toMillis(false) - mRect.begin.toMillis(false) >= 10 * 60 * 1000) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                BaseActivity baseActivity = (BaseActivity) getActivity();

                                // 时间轴引导只显示一次
                                if (!guideShown && !baseActivity.getBoolPref("TimelineGuide", false)) {
                                    baseActivity.putBooleanPref("TimelineGuide", true);
                                    guideShown = true;

                                    HighLight highLight = baseActivity.getHighLight();
                                    final int w = ScreenUtils.getScreenSize(activity).width;
                                    // The guide bubble goes to whichever half the span's centre is
                                    // in. Example: on a 1080 px screen a span centred at 400 px
                                    // gets the left layout, with its right margin set to 1080
                                    // minus offsetX minus half the span width.
                                    if (firstRect.left + firstRect.width() / 2 <= w / 2) {
                                        highLight.anchor(baseActivity.findViewById(R.id.play_root_container)).addHighLight(R.id.play_timeline, firstRect,
                                                R.layout.hight_timeline_guide_left, new HighLight.OnPosCallback() {
                                                    @Override
                                                    public void getPos(float offsetX, float offsetY, RectF widgetRect, HighLight.MarginInfo rect) {
                                                        rect.rightMargin = w - offsetX - widgetRect.width() / 2;
                                                        rect.topMargin = offsetY + widgetRect.height();
                                                    }
                                                });
                                    } else {
                                        highLight.anchor(baseActivity.findViewById(R.id.play_root_container)).addHighLight(R.id.play_timeline, firstRect,
                                                R.layout.hight_timeline_guide_right, new HighLight.OnPosCallback() {
                                                    @Override
                                                    public void getPos(float offsetX, float offsetY, RectF widgetRect, HighLight.MarginInfo rect) {
                                                        rect.leftMargin = offsetX + widgetRect.width() / 2;
                                                        rect.topMargin = offsetY + widgetRect.height();
                                                    }
                                                });
                                    }
                                    highLight.show();
                                }
                            }
                        });
                        return true;
                    }
                }
                return false;
            }

        });

        Intent intent = getActivity().getIntent();
        // Missing extras fall back to their defaults; any exception reading the intent is only
        // printed.
        try {
            remoteBeginMs = intent.getLongExtra("RemoteBeginTime", 0L);
            remoteEndMs = intent.getLongExtra("RemoteEndTime", 0L);
            if (intent.getBooleanExtra("NeedPlayCloud", false)) {
                storeSelectType = 1;
            }
            fromCloudPlayBack = intent.getBooleanExtra("CloudPlayBackActivity", false);
            fromV2DevicePlay = intent.getBooleanExtra("V2DevicePlayActivity", false);
            needPlayCloud = intent.getBooleanExtra("NeedPlayCloud", false);
            needPlayTfCard = intent.getBooleanExtra("NeedPlayTfCard", false);
            isPlayBackPending = intent.getBooleanExtra("NeedPlayBack", false);
            needPlayBackIntent = isPlayBackPending;
            fromAlarm = intent.getBooleanExtra("from_alarm", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The controller is created once, bound to this camera, and receives file read and
        // download events until onDestroy.
        if (filePlayController == null) {
            filePlayController = system.xmGetFilePlayController();
            filePlayController.setCurCameraId(cameraId);
        }

        filePlayController.registerFileReadListener(this);
        filePlayController.registerOnCloudFileDownListener(this);

        resetWorkHandler();

        findClickableView(R.id.vSelectTime);

    }

    /**
     * Asks the controller to refresh its list unless a remote-playback request is still pending.
     */
    public void stopCamera() {
        Logger2.info("PwLog", "stopCamera");
        if (mXmPlaybackController != null && !isPlayBackPending) {
            mXmPlaybackController.onListRefresh();
        }
    }

    /**
     * 进入实时监控
     */
    @Override
    public void onEnterRealplay() {
        Logger2.info("PwLog", "onEnterRealplay");
        // The cloud-playback entry always returns to live view, even while a remote request is
        // pending, and skips the store refresh.
        if (fromCloudPlayBack) {
            timelineView.backToRealTime();
            mXmPlaybackController.enterRealplay();
            return;
        }
        if (mXmPlaybackController != null && !isPlayBackPending) {
            timelineView.backToRealTime();
            mXmPlaybackController.enterRealplay();
        }
        // In cloud mode today is reloaded so the live end of the timeline has current spans.
        if (isPlaybackMode) {
            seekToNow();
        }
        refreshStoreSelect();

    }

    @Override
    public void onScrollToTimeEnd(Time centerTime) {
        // Refreshes the store selector after a scroll ends, unless the screen was opened for
        // remote playback.
        if (!needPlayBackIntent) {
            refreshStoreSelect();
        }
    }

    @Override
    public void onEnterPlayback(TimeRange range, long timeMs) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
        // The seek runs on a TaskExecutor thread. It is ignored when a previous seek is still
        // running.
        startSeekTask(range.begin, range.end, timeMs);
    }

    @Override
    public void onEnterNosignZone(final Time beginTime, final Time endTime) {
        TimeDebug.print(beginTime);
        TimeDebug.print(endTime);
        Logger2.trace();
        TimeDebug.print(beginTime);
        TimeDebug.print(endTime);
        if (!lock.tryAcquire()) {
            handler10.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onEnterNosignZone(beginTime, endTime);
                }
            }, 1000);
            return;
        }
        if (system.xmGetCurAccount().isLocal() || fromCloudPlayBack || alarmType != 0 || storeSwitched) {
            seekAndPlay(beginTime, endTime);
        }
        lock.release();
    }

    /**
     * 播放完成后的回调
     *
     * @param file
     */
    @Override
    public void onPlayOver(XmRemotePlayOver file) {
        if (file.getmCameraId() == cameraId) {
            if (currentRemoteFile != null) {
                XmRemoteFile nextFile = findNextFile(currentRemoteFile);
                playRemoteFile(nextFile, true);
            }
        }
    }

    @Override
    public void onCtrlStart() {
        Logger2.trace();
        isSeeking = true;
        if (mXmPlaybackController != null) {
            mXmPlaybackController.onListStart();
        }
        uiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 指定时间没有录像时，播放其后的下一个文件
     *
     * @param time
     */
    @Override
    public void onNoFileAt(Time time) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
        Objects.toString(time);

        if ((!xmSystem.xmCheckPermisson(XmPermissonAction.Ctrl_Playback, cameraId))) {
            if (isSharedDevice()) {
                ToastHelper.showShortResource(activity, R.string.you_do_not_have_this_permission);
            }
            uiHandler.removeCallbacksAndMessages(null);

            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resetTimeline();
                    onEnterRealplay();
                }
            }, 1000);

            return;
        }
        XmRemoteFile targetFile = null;

        if (time != null) {
            Logger2.info("PwLog", "findNextRemoteFile :" + time.toMillis(false));
            Logger2.info("PwLog", "CenterTime onNoFile findNextRemoteFile :" + DateDebug.format(time.toMillis(false)));
            targetFile = findFileAt(time.toMillis(false));
        }
        // Clearing first means quick repeated gaps leave only the last requested file to play.
        uiHandler.removeCallbacksAndMessages(null);
        final XmRemoteFile finalTargetFile = targetFile;
        //回放录像
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playRemoteFile(finalTargetFile, false);
            }
        }, 1000);
    }

    @Override
    public void onTimeChanged(final Time timeDevice) {
        isSeeking = false;
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                long timeMillis = timeDevice.toMillis(false);
                timeText.setText(DateTimeUtils.formatDate(timeMillis));
                selectedTimeSec = timeMillis / 1000;
            }
        });
    }

    @Override
    public void onCtrlEnd() {
        Logger2.trace();
        isSeeking = false;
        if (isSharedDevice()) {
            ToastHelper.showShortResource(activity, R.string.you_do_not_have_this_permission);

            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    timelineView.backToRealTime();
                }
            }, 1000);
            return;
        }
        stopCamera();
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                long timeMillis = timelineView.getCenterTime().toMillis(false);
                timeText.setText(DateTimeUtils.formatDate(timeMillis));
                selectedTimeSec = timeMillis / 1000;
            }
        });
    }

    /**
     * Checks that the downloaded index file exists, then has the system parse the index store for
     * entries between the day's bounds in seconds. The entries are turned into files and the day
     * is cached under its compact date key. Cloud spans and alarm markers are drawn, and any
     * pending playback is started. A missing index or a null parse result caches an empty list and
     * draws an empty day, so loadCloudDay treats that day as loaded.
     */
    public final void downIndexAndDraw(String downloadIndex, String saveFilePath, Time beginTime, Time endTime) {
        if (new File(downloadIndex).exists()) {
            long t1 = System.currentTimeMillis();

            String timeBegin = DateTimeUtils.formatDateTime(beginTime.toMillis(false));
            String timeEnd = DateTimeUtils.formatDateTime(endTime.toMillis(false));

            List<XmCloudInfo> cloudInfos = system.parseCloudFileByIndex(saveFilePath, beginTime.toMillis(false) / 1000, endTime.toMillis(false) / 1000);
            long t3 = System.currentTimeMillis();

            if (cloudInfos != null) {
                cloudInfos.size();
                Logger2.info("PwLog", "QQQQQ downIndexSucToDraw cloudInfos:" + cloudInfos.size());
                List<XmRemoteFile> remoteFiles = toRemoteFiles(cloudInfos);

                if (remoteFiles != null) {
                    String dateKey = DateTimeUtils.formatDateCompact(beginTime.toMillis(false));
                    dayFilesCache.put(dateKey, remoteFiles);
                    remoteFiles.size();

                    // Device-play entry: the day is drawn normally, and if playback of the pushed
                    // file has not happened yet, message 102 is posted for one second later with
                    // the last file's start.
                    if (fromV2DevicePlay) {
                        addCloudTimeRect(beginTime, endTime, remoteFiles);
                        addIndexAlarmTimeRect2(beginTime, endTime, cloudInfos);
                        if (remoteFiles.size() > 0) {
                            DebugLogger.log("downIndexSucToDraw: isPlayedPushCloudFileOnce: " + playedPushCloudOnce);
                            if (!playedPushCloudOnce) { // 推送云录文件播放
                                Message message = uiHandler.obtainMessage();
                                message.what = msgCloudPlay;
                                message.obj = remoteFiles.get(remoteFiles.size() - 1).getStartTime();
                                uiHandler.sendMessageDelayed(message, 1000);
                            }
                        }

                    } else if (isWaitingToday && DateTimeUtils.formatDateCompact(beginTime.toMillis(false)).equals(DateTimeUtils.formatDateCompact(System.currentTimeMillis()))) {
                        isWaitingToday = false;

                        addTodayCloudTimeRect(beginTime, endTime, remoteFiles);
                        addIndexAlarmTimeRect2(beginTime, endTime, cloudInfos);

                    } else {
                        long t7 = System.currentTimeMillis();
                        addCloudTimeRect(beginTime, endTime, remoteFiles);
                        addIndexAlarmTimeRect2(beginTime, endTime, cloudInfos);

                        // Cloud-playback entry: message 101 seeks to the last file's start one
                        // second later, and stops once cloudFilePending is set.
                        if (fromCloudPlayBack && remoteFiles.size() > 0 && !cloudFilePending) {
                            Message message = uiHandler.obtainMessage();
                            message.what = msgTfPlay;
                            message.obj = remoteFiles.get(remoteFiles.size() - 1).getStartTime();
                            uiHandler.sendMessageDelayed(message, 1000);
                        }

                        long t9 = System.currentTimeMillis();
                    }

                    // Serves a pending remote-playback request once. With no files it searches 12
                    // h either side of the centre and returns to live; otherwise it centres on and
                    // seeks to the requested start.
                    if (isPlayBackPending) {
                        isPlayBackPending = false;
                        long rmtBeginSec = beginTime.toMillis(false) / 1000;
                        long rmtEndSec = endTime.toMillis(false) / 1000;
                        TimeDebug.printSeconds(rmtBeginSec);
                        TimeDebug.printSeconds(rmtEndSec);
                        if (remoteFiles.size() == 0) {
                            ToastHelper.showLongResource(activity, R.string.recoed_searching_result_none);
                            // 没有录像时，搜索中心时间前后12小时
                            Time mBeginTimeSel = new Time();
                            Time mEndTimeSel = new Time();
                            long cutTime2 = timelineView.getCenterTime().toMillis(false);
                            mBeginTimeSel.set(cutTime2 - 12 * 3600 * 1000);
                            mEndTimeSel.set(cutTime2 + 12 * 3600 * 1000);
                            seekAndPlay(mBeginTimeSel, mEndTimeSel);
                            onEnterRealplay();
                        } else {
                            Time remoteBegintTime = new Time();
                            remoteBegintTime.set(remoteBeginMs);
                            timelineView.scrollToCenterTime(remoteBegintTime);

                            seekToTime(remoteBegintTime);
                        }
                    }
                } else {
                    String dateKey = DateTimeUtils.formatDateCompact(beginTime.toMillis(false));
                    dayFilesCache.put(dateKey, new ArrayList<XmRemoteFile>());

                    addCloudTimeRect(beginTime, endTime, null);

                    addIndexAlarmTimeRect2(beginTime, endTime, null);
                }

            } else {
                String dateKey = DateTimeUtils.formatDateCompact(beginTime.toMillis(false));
                dayFilesCache.put(dateKey, new ArrayList<XmRemoteFile>());

                addCloudTimeRect(beginTime, endTime, null);

                addIndexAlarmTimeRect2(beginTime, endTime, null);
            }

        } else // index file is none;
        {

            String dateKey = DateTimeUtils.formatDateCompact(beginTime.toMillis(false));
            dayFilesCache.put(dateKey, new ArrayList<XmRemoteFile>());

            addCloudTimeRect(beginTime, endTime, null);

            addIndexAlarmTimeRect2(beginTime, endTime, null);
        }


        if (null == (dayFilesCache.get(DateTimeUtils.formatDateCompact(beginTime.toMillis(false))))) {
            dayFilesCache.remove(DateTimeUtils.formatDateCompact(beginTime.toMillis(false)));
        }

    }


    /**
     * 停止云录播放
     */
    public boolean stopCloudFile2() {
        // Stops cloud playback only when some is running, using the id from playCloudFiles.
        // Returns false when there is no controller or nothing to stop.
        Logger2.trace();
        if (filePlayController == null) {
            return false;
        }
        if (filePlayController.isCloudFileplaying()) {
            return filePlayController.stopCloudFile(fileplayId);
        }
        return false;
    }

    public IXmFilePlayCtrl filePlayController;
    /**
     * Id returned by playCloudFile; stopCloudFile2 and playCloudFiles pass it back to stop that
     * playback.
     */
    public int fileplayId;

    /**
     * Downloads a day's cloud index using the stored credential. The remote name is the index
     * name, a slash, then the name StringUtils builds from it. Error 60001 is handled like
     * success, so the local index is drawn if present. Other errors retry up to twice, each one
     * second later, and switch DNS first for codes 6 and 7. The third failure resets the counter
     * and reports failure.
     */
    public final void downloadCloudFile(final String indexFileName, final String localIndexFileName, final String storeInfo, final Time beginTime, final Time endTime, final Time curTime, String path) {
        cloudCredentialInfo.getCredential_lose_time();
        cloudCredentialInfo.getEffective_video_start_time();
        cloudCredentialInfo.getEffective_video_end_time();
        cloudCredentialInfo.getDevice_id();
        Logger2.info("PwLog", "==credentialInfo== lose_time:" + cloudCredentialInfo.getCredential_lose_time()
                + ",start_time:" + cloudCredentialInfo.getEffective_video_start_time()
                + ",end_time:" + cloudCredentialInfo.getEffective_video_end_time()
                + ",Device_id:" + cloudCredentialInfo.getDevice_id());

        String cloudFileName = indexFileName + "/" + StringUtils.buildIndexFileName(indexFileName);
        Logger2.info("PwLog", "QQQQQ mCameraId:" + cameraId + ", credentialInfo:" + cloudCredentialInfo.getCloud_provider_id() + ", cloudFileName:" + cloudFileName + ", indexPath:" + localIndexFileName);

        cloudCredentialInfo.getCloud_provider_id();
        system.xmDowncloudFile(cameraId, cloudCredentialInfo, cloudFileName, localIndexFileName, path, new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo errInfo) {
                long dns = errInfo.errCode;
                Logger2.info("PwLog", "QQQQQ xmDowncloudFile is onErr!===============================" + errInfo.errCode);

                if (errInfo.errCode == 60001) {
                    onCloudDownloadDone(localIndexFileName, storeInfo, beginTime, endTime);
                    return;
                }
                if (cloudRetryCount < 2) {
                    cloudRetryCount++;
                    if (errInfo.errCode == 6 || errInfo.errCode == 7) {
                        DnsUtils.switchDnsServer(activity, system.xmGetUserLoginCountry());
                    }
                    // Each retry passes the current DNS server as the path, so a switch made just
                    // above takes effect.
                    downloadCloudFileRetry(indexFileName, localIndexFileName, storeInfo, beginTime, endTime, curTime, DnsUtils.getDnsServer(activity, system.xmGetUserLoginCountry()));
                    return;
                }
                cloudRetryCount = 0;
                onCloudDownloadFail(localIndexFileName, storeInfo, beginTime, endTime);
            }

            @Override
            public void onSuc() {
                cloudRetryCount = 0;
                onCloudDownloadDone(localIndexFileName, storeInfo, beginTime, endTime);
            }
        });
    }

    /**
     * No cache entry is written, so the day is fetched again next time. A resync is still queued
     * one second later so playback follows the centre.
     */
    public final void onCloudDownloadFail(String localIndexFileName, String storeInfo, Time beginTime, Time endTime) {
        if (seekOnResume) {
            seekOnResume = false;
        }
        if (isWaitingToday && DateTimeUtils.formatDateCompact(beginTime.toMillis(false)).equals(DateTimeUtils.formatDateCompact(System.currentTimeMillis()))) {
            isWaitingToday = false;
        }
        uiHandler.removeMessages(100);
        uiHandler.sendEmptyMessageDelayed(100, 1000);
        activity.dismissLoading();
    }

    /**
     * Draws and caches the day, then queues a resync one second later; it replaces any queued
     * resync so only one fires.
     */
    public final void onCloudDownloadDone(String localIndexFileName, String storeInfo, Time beginTime, Time endTime) {
        if (seekOnResume) {
            seekOnResume = false;
        }
        downIndexAndDraw(localIndexFileName, storeInfo, beginTime, endTime);
        uiHandler.removeMessages(100);
        uiHandler.sendEmptyMessageDelayed(100, 1000);
        activity.dismissLoading();
    }

    /**
     * Fetches a cloud credential for curTime. CloudCredentialCallback receives every argument
     * needed to go on to the download.
     */
    public final void requestCloudCredential(String indexFileName, String localIndexFileName, String storeInfo, Time beginTime, Time endTime, Time curTime, boolean refresh) {
        Logger2.trace();
        Logger2.info("PwLog", "TESTcloud =====getCloudCredentialInfoBeforeDown=====:" + curTime.toString() + ",int:" + (int) (curTime.toMillis(false) / 1000L));
        system.xmGetInfoManager(cameraId).xmGetCloudCredentialInfo(new CloudCredentialCallback(this, indexFileName, localIndexFileName, storeInfo, beginTime, endTime, curTime), curTime, refresh);
    }

    /**
     * true starts the minute timer that advances the centre; false stops it.
     */
    public void setTimelineUpdating(boolean enable) {
        Logger2.info("PwLog", "setTimelineCenterTimeUpdate :" + enable + ", " + Logger2.trace());
        if (enable) {
            timer.start(60000L, true);
            return;
        }
        timer.stop();
    }

    /**
     * Marks today for redraw and loads today from midnight to 23:59:59.
     */
    public final void seekToNow() {
        isWaitingToday = true;
        Time beginTime = startOfDay(System.currentTimeMillis());
        seekAndPlay(beginTime, endOfDay(beginTime));
    }

    /**
     * Entry point for loading a range in the current mode. Cloud mode loads one whole day, so
     * endTime is not used there. Shared devices get an empty day in either mode. TF mode needs the
     * device online; offline, a toast is shown and the screen closes after 2 s.
     */
    public final void seekAndPlay(Time beginTime, Time endTime) {
        TimeDebug.print(beginTime);
        TimeDebug.print(endTime);
        Logger2.trace();
        if (alarmType == 1) {
            isPlaybackMode = true;
        } else if (alarmType == 2) {
            isPlaybackMode = false;
        }
        if (isPlaybackMode) {
            new Time();
            // Unless a specific day was asked for, cloud mode loads the day under the timeline
            // centre.
            if (!seekOnResume) {
                beginTime = timelineView.getCenterTime();
            }
            if (isSharedDevice()) {
                Time centerTime = timelineView.getCenterTime();
                Time dayBegin = new Time();
                Time dayEnd = new Time();
                dayBegin.set(0, 0, 0, centerTime.monthDay, centerTime.month, centerTime.year);
                dayEnd.set(59, 59, 23, centerTime.monthDay, centerTime.month, centerTime.year);
                addCloudTimeRect(dayBegin, dayEnd, null);
                addIndexAlarmTimeRect2(dayBegin, dayEnd, null);
                activity.dismissLoading();
                return;
            }
            prepareCloudDay(beginTime);
            return;
        }
        if (deviceOnline) {
            if (system.xmFindDevice(cameraId) != null) {
                if (isSharedDevice()) {
                    addTimeRect(beginTime, endTime, null);
                    addIndexAlarmTimeRect(beginTime, endTime, null);
                    activity.dismissLoading();
                    return;
                }
                // A pending remote request searches 4 h (14,400,000 ms) either side of the
                // requested window.
                if (isPlayBackPending) {
                    // 远程回放时搜索前后4小时
                    Time searchBegin = new Time();
                    Time searchEnd = new Time();
                    Time remoteBegin = new Time();
                    searchBegin.set(remoteBeginMs - 14400000L);
                    searchEnd.set(remoteEndMs + 14400000L);
                    remoteBegin.set(remoteBeginMs);
                    loadTfRange(searchBegin, searchEnd);
                    return;
                }
                loadTfRange(beginTime, endTime);
            }
            return;
        }
        activity.dismissLoading();
        ToastHelper.showShortResource(activity, R.string.camera_is_not_online);
        handler10.postDelayed(new Runnable() {
            @Override
            public void run() {
                getActivity().onBackPressed();
            }
        }, 2000L);
    }

    /**
     * Returns false and does nothing while an earlier seek is still running. Otherwise the seek
     * runs off the UI thread: cloud mode seeks to the time, and TF mode starts the file under it
     * at a percentage.
     */
    public boolean startSeekTask(final Time beginTime, final Time endTime, final long timeMs) {
        TaskExecutor.Task task = seekTask;
        if (task != null && !task.isDone()) {
            return false;
        }
        seekTask = TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                if (isPlaybackMode) {
                    Time time = new Time();
                    time.set(timeMs);
                    seekToTime(time);
                } else {
                    playTfFileAtPosition(beginTime, endTime, timeMs);
                }
                seekTask = null;
            }
        });
        return true;
    }

    /**
     * Plays the span containing curTime together with every span starting at or after its end,
     * sorted by start. With no such span it falls back to onNoFileAt, which plays the next file
     * after the time.
     */
    public void seekToTime(Time curTime) {
        XmRemoteFile curFile = findFileAtTime(curTime);
        Objects.toString(curFile);
        if (curFile != null) {
            List<XmRemoteFile> files = filesAfter(curFile);
            if (timeComparator != null) {
                Collections.sort(files, timeComparator);
                mXmPlaybackController.playCloudFiles(files);
            }
        } else {
            onNoFileAt(curTime);
        }
    }

    public void setPlaybackController(PlaybackController controller) {
        Logger2.trace();
        mXmPlaybackController = controller;
    }

    public void setTouchable(boolean touchable) {
        Logger2.trace();
        if (timelineView != null)
            timelineView.setTouchable(touchable);
    }

    /**
     * 获取云存订单信息
     */
    public final void refreshCloudOrder() {
        // Keeps the order whenever it names a cloud provider, which enables the expiry filters. An
        // owned device with provider 0 and an order start of -1 is switched to TF mode instead.
        // Errors leave everything as it was.
        system.xmGetInfoManager(cameraId).xmUpdateCloudInfoFromServer(new OnXmListener<XmCloudeOrderInfo>() {
            @Override
            public void onErr(XmErrInfo errInfo) {
                long errcode = errInfo.errCode;
            }

            @Override
            public void onSuc(XmCloudeOrderInfo info) {
                int cloudProviderID = info.getCloud_provider_id();
                Logger2.error("AAAAAEEEEEE","TESTcloud XmCloudeOrderInfo:"+info.getCloud_provider_id()+","+info.getOrder_start_time()+","+info.getOrder_end_time());
                if(0!=info.getCloud_provider_id()){
                    cloudOrderInfo = info;
                    return;
                }
                XmDevice device = system.xmFindDevice(cameraId);
                if(null != device && 0 == device.getmOwnerType() && -1 == info.getOrder_start_time()){
                    sharedDevice = true;
                    isPlaybackMode = false;
                }
            }
        });
    }

    /**
     * Hides the store selector for the cloud-playback entry, shared devices and local accounts.
     * Otherwise it asks for the storage status asynchronously and applies it on the UI thread; an
     * error leaves the selector unchanged.
     */
    public final void refreshStoreSelect() {
        if (fromCloudPlayBack){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    storeLocationLayout.setVisibility(View.GONE);
                }
            });
            return;
        }

        // 共享的设备不支持云存和自存
        if (isSharedDevice()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    storeLocationLayout.setVisibility(View.GONE);
                }
            });

            return;
        }

        // 本地设备
        boolean isLocal = system.xmGetCurAccount().isLocal();
        if (isLocal) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    storeLocationLayout.setVisibility(View.GONE);
                }
            });

            return;
        }

        CloudStorageUtils.getStorageStatusCodeAsync(cameraId, new OnXmListener<Integer>() {
            @Override
            public void onSuc(final Integer statusCode) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        storeState = statusCode;
                        updateStoreSelect(statusCode);
                    }
                });
            }

            @Override
            public void onErr(XmErrInfo errInfo) {
            }
        });
    }

    /**
     * Maps a storage status code to a store and selector visibility. A store is switched
     * automatically only once per screen because of storeSwitched. Requests from the launching
     * intent are checked first and consumed once.
     */
    public final void updateStoreSelect(int statusCode) {
        Resources resources = null;
        if (ActivityStack.getInstance().getTopActivity() != null) {
            resources = ActivityStack.getInstance().getTopActivity().getResources();
        }
        // A NeedPlayCloud request is honoured only for statuses 106 or 103, and a NeedPlayTfCard
        // request only for 103, 102 or 101; other statuses fall through to the default mapping.
        if (needPlayCloud && (statusCode == 106 || statusCode == 103)) {
            if (!storeSwitched) {
                storeSwitched = true;
                DebugLogger.log("updateStoreSelect: switchCloud");
                switchToCloudStore();
            }
            if (storeLocationLayout.getVisibility() == View.GONE) {
                storeLocationLayout.setVisibility(View.VISIBLE);
            }
            needPlayCloud = false;
            bindStoreSelectors();
            return;
        }

        if (needPlayTfCard && (statusCode == 103 || statusCode == 102 || statusCode == 101)) {
            if (!storeSwitched) {
                storeSwitched = true;
                DebugLogger.log("updateStoreSelect: switchTFCard");
                switchToTfStore();
            }
            if (storeLocationLayout.getVisibility() == View.GONE) {
                storeLocationLayout.setVisibility(View.VISIBLE);
            }
            needPlayTfCard = false;
            bindStoreSelectors();
            return;
        }

        DebugLogger.log("updateStoreSelect: state=" + statusCode);

        // Default mapping: 101 picks TF and hides the selector, 102 picks TF and shows it. 103
        // picks the saved store and shows it. 104 loads with no store chosen and hides it, 105
        // does the same but shows it, and 106 picks cloud and shows it. Any other code changes
        // nothing.
        switch (statusCode) {
            case 101: {
                if (!storeSwitched) {
                    storeSwitched = true;
                    switchToTfStore();
                }
                storeLocationLayout.setVisibility(View.GONE);
            }
            break;
            case 102: {
                if (!storeSwitched) {
                    storeSwitched = true;
                    switchToTfStore();
                }
                storeLocationLayout.setVisibility(View.VISIBLE);
                bindStoreSelectors();
            }
            break;
            case 103: {
                // The saved location 1 means cloud; any other saved value, including none, falls
                // back to TF.
                if (PlayStorePrefs.getPlayLastStoreLocation(activity, cameraId) == 1) {
                    if (!storeSwitched) {
                        storeSwitched = true;
                        switchToCloudStore();
                    }
                } else {
                    if (!storeSwitched) {
                        storeSwitched = true;
                        switchToTfStore();
                    }
                }
                storeLocationLayout.setVisibility(View.VISIBLE);
                bindStoreSelectors();
            }
            break;
            case 104: {
                if (!storeSwitched) {
                    storeSwitched = true;
                    switchToNoStore();
                }
                storeLocationLayout.setVisibility(View.GONE);
            }
            break;
            case 105: {
                if (resources != null) {
                    cloudStoreText.setBackgroundColor(resources.getColor(R.color.color_transparent));
                    tfStoreText.setBackgroundColor(resources.getColor(R.color.color_transparent));
                }
                if (!storeSwitched) {
                    storeSwitched = true;
                    switchToNoStore();
                }
                storeLocationLayout.setVisibility(View.VISIBLE);
                bindStoreSelectors();
            }
            break;
            case 106: {
                if (!storeSwitched) {
                    storeSwitched = true;
                    switchToCloudStore();
                }
                storeLocationLayout.setVisibility(View.VISIBLE);
                bindStoreSelectors();
            }
            break;
            default:
                break;
        }
    }

    /**
     * Non-cancelable notice that uses the shared infoDialog; a second call while it is showing
     * does nothing. Its OK action runs no code here.
     */
    public final void showNoTfCardUseCloud() {
        Dialog dialog = infoDialog;
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        (infoDialog = new PwInfoDialog(activity)).setContentTextRes(R.string.no_tf_card_use_cloud);
        infoDialog.hideCancelButton();
        infoDialog.setOkTextRes(R.string.confirm, new DialogOkListener() {
            @Override
            public void onClick() {
            }
        });
        infoDialog.setCancelable(false);
        infoDialog.show();
    }

    /**
     * Like showNoTfCardUseCloud, but OK leads to the cloud purchase flow through the firmware
     * check.
     */
    public final void showNoTfCardSuggestBuy() {
        Dialog dialog = infoDialog;
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        (infoDialog = new PwInfoDialog(activity)).setContentTextRes(R.string.no_tf_card_suggest_buy_cloud);
        infoDialog.hideCancelButton();
        infoDialog.setOkTextRes(R.string.confirm, new DialogOkListener() {
            @Override
            public void onClick() {
                showCloudPurchase(cameraId);
            }
        });
        infoDialog.setCancelable(false);
        infoDialog.show();
    }

    /**
     * Highlights the button of the active store with the primary colour and clears the other.
     * Nothing changes while the fragment is not added.
     */
    public final void updateStoreColors() {
        isAdded();
        isDetached();
        if (isAdded()) {
            if (!isPlaybackMode) { // 自存被选择
                cloudStoreText.setBackgroundColor(ContextCompat.getColor(ActivityStack.getInstance().getTopActivity(), R.color.color_transparent));
                tfStoreText.setBackgroundColor(ContextCompat.getColor(ActivityStack.getInstance().getTopActivity(), R.color.color_primary));
                return;
            }
            // 云存被选择
            cloudStoreText.setBackgroundColor(ContextCompat.getColor(ActivityStack.getInstance().getTopActivity(), R.color.color_primary));
            tfStoreText.setBackgroundColor(ContextCompat.getColor(ActivityStack.getInstance().getTopActivity(), R.color.color_transparent));
        }
    }

    /**
     * Clears spans and the drawn timeline and reloads today without changing isPlaybackMode, so
     * the load follows whichever mode is already set.
     */
    public final void switchToNoStore() {
        isWaitingToday = true;
        timeSpans.clear();
        Time beginTime = startOfDay(System.currentTimeMillis());
        Time endTime = endOfDay(beginTime);

        timelineView.clearAll();
        activity.showLoading();
        seekAndPlay(beginTime, endTime);
    }

    /**
     * Decides the start-up store on the UI side. Online state comes from the device monitor when
     * it knows the camera. Owner type 3 forces TF mode, storeSelectType 1 forces cloud, and an
     * alarm entry only recolours the timeline. Otherwise the camera version check continues the
     * decision. Every early return releases the shared permit.
     */
    public final void initStoreState() {
        Logger2.trace();
        if (!lock.tryAcquire()) {
            handler10.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initStoreState();
                }
            }, 1000L);
            return;
        }
        DeviceManager2 manager = (DeviceManager2) MonitorRegistry.get("TAG_DEV_MONITOR");
        if (manager != null) {
            MdXmDevice mdDevice = manager.findDevice(cameraId);
            if (mdDevice != null) {
                if (!mdDevice.isOnline()) {
                    deviceOnline = false;
                } else {
                    deviceOnline = true;
                }
            }
        }
        XmDevice xmDevice = system.xmFindDevice(cameraId);
        if (xmDevice != null && xmDevice.getmOwnerType() == 3) {
            sharedDevice = true;
            isPlaybackMode = false;
            lock.release();
            return;
        }
        if (storeSelectType == 1) {
            isPlaybackMode = true;
            handler10.post(new Runnable() {
                @Override
                public void run() {
                    timelineView.setSignColor(ContextCompat.getColor(ActivityStack.getInstance().getTopActivity(), R.color.color_green));
                }
            });
            lock.release();
            return;
        }
        if (fromAlarm) {
            if (isPlaybackMode) {
                handler10.post(new Runnable() {
                    @Override
                    public void run() {
                        timelineView.setSignColor(ContextCompat.getColor(ActivityStack.getInstance().getTopActivity(), R.color.color_green));
                    }
                });
            } else {
                handler10.post(new Runnable() {
                    @Override
                    public void run() {
                        timelineView.setSignColor(Color.argb(153, 99, 184, 255));
                    }
                });
            }
            lock.release();
            return;
        }
        checkCameraVersion(sequence);
    }

    /**
     * The sequence number travels with VersionCheckListener so its reply can be tied to this
     * request.
     */
    public final void checkCameraVersion(int seq) {
        system.xmGetInfoManager(cameraId).xmGetCameraVersion(new VersionCheckListener(this, seq));
    }

    /**
     * Opens the calendar on the day of selectedTimeSec; at 0 that is the 1970 epoch day.
     */
    public final void showDatePicker() {
        Date date = new Date(selectedTimeSec * 1000L);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        showCalendar(calendar);
    }

    /**
     * Shows a full-width, wrap-content calendar popup with localized weekday names, anchored at
     * the top 300 px down. Choosing a date closes it and jumps to that day in seconds through
     * onDatePicked. Month arrows page the calendar by one month.
     */
    public final void showCalendar(Calendar calendar) {
        Resources resources = ActivityStack.getInstance().getTopActivity().getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        final CustomCalendarView calendarView = new CustomCalendarView(getContext(), calendar);
        List<String> weekStrs = new ArrayList<>();
        weekStrs.add(resources.getString(R.string.sunday));
        weekStrs.add(resources.getString(R.string.monday));
        weekStrs.add(resources.getString(R.string.tuesday));
        weekStrs.add(resources.getString(R.string.wednesday));
        weekStrs.add(resources.getString(R.string.thursday));
        weekStrs.add(resources.getString(R.string.friday));
        weekStrs.add(resources.getString(R.string.saturday));
        calendarView.setWeekStr(weekStrs);
        final PopupWindow popupWindow = new PopupWindow(calendarView, displayMetrics.widthPixels, -2);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(ActivityStack.getInstance().getTopActivity(),
                R.color.color_white)));
        calendarView.setOnClickListener(new CustomCalendarView.OnCalendarClickListener() {
            @Override
            public void onDayClick(Calendar day) {
            }

            @Override
            public void onPrevMonth() {
                calendarView.changeMonth(-1);
            }

            @Override
            public void onDateSelected(Calendar selected) {
                popupWindow.dismiss();
                long timeInSeconds = selected.getTimeInMillis() / 1000L;
                onDatePicked(timeInSeconds);
            }

            @Override
            public void onTitleClick(int index, String title) {
            }

            @Override
            public void onNextMonth() {
                calendarView.changeMonth(1);
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        popupWindow.showAtLocation(timeText, 48, 0, 300);
    }

    /**
     * Clears the timeline tip text; safe to call before views are bound.
     */
    public void clearTip() {
        if (timelineView != null) {
            timelineView.setTipStr("");
        }
    }

    public void showTip(int resId) {
        timelineView.setTipStr(resId);
    }

    /**
     * Backing out of the loading dialog stops cloud playback, reruns the live-view entry and
     * scrolls the timeline back to real time on the next loop.
     */
    public class LoadingCancelListener implements LoadingDialog.BackListener {

        @Override
        public void onBack(LoadingDialog dialog) {
            Logger2.trace();
            isSeekingFlag = true;
            stopCloudFile2();
            onEnterRealplay();
            handler10.post(new Runnable() {
                @Override
                public void run() {
                    Logger2.trace();
                    timelineView.backToRealTime();
                }
            });
        }
    }

    /**
     * 按开始时间排序
     */
    public RemoteFileTimeComparator timeComparator = new RemoteFileTimeComparator();

    /**
     * 当前文件及其后的所有文件
     *
     * @param curFile
     * @return
     */
    public final List<XmRemoteFile> filesAfter(XmRemoteFile curFile) {
        List<XmRemoteFile> files = new ArrayList<>();
        if (curFile != null && curFile.getFilePath() != null && !curFile.getFilePath().isEmpty()) {
            files.add(curFile);
        }
        long curEndMs = curFile.getEndTime().toMillis(false);
        synchronized (timeSpans) {
            for (int i = 0; i < timeSpans.size(); i++) {
                if (timeSpans.get(i).startTime.toMillis(false) >= curEndMs) {
                    files.add(timeSpans.get(i).remoteFile);
                }
            }
        }
        return files;
    }

    /**
     * 合并连续的录像文件为时间段，并记录到全部时间段中
     */
    public final List<TimeSpan> toTimeSpans(List<XmRemoteFile> files) {
        // Merges files into display spans and records each file in timeSpans. A file joins the
        // previous span when the previous file's end lies inside it. Example: 10:00–10:05 and
        // 10:05–10:10 become one span 10:00–10:10, while a file at 10:12 starts a new one. In
        // cloud mode files ending before the order's viewable window are skipped. The files must
        // be in start order for merging to work.
        List<TimeSpan> spans;
        synchronized (timeSpans) {
            spans = new ArrayList<>();
            long expiredTime;
            XmCloudeOrderInfo orderInfo = cloudOrderInfo;
            if (orderInfo != null) {
                long videoDays = Long.valueOf(orderInfo.getConfig().split("\\|")[1]);
                expiredTime = System.currentTimeMillis() - videoDays * 86400000L;
                cloudOrderInfo.getConfig();
                cloudOrderInfo.getOrder_start_time();
            } else {
                expiredTime = 0L;
            }
            files.size();
            XmRemoteFile lastFile = null;
            for (int i = 0; i < files.size(); i++) {
                if (!isPlaybackMode || files.get(i).getEndTimeLong() >= expiredTime) {
                    if (lastFile == null) {
                        TimeSpan span = new TimeSpan();
                        span.startTime = files.get(i).getStartTime();
                        span.endTime = files.get(i).getEndTime();
                        span.remoteFile = files.get(i);
                        spans.add(span);
                        timeSpans.size();
                        if (timeSpans.size() == 0) {
                            timeSpans.add(span);
                        } else {
                            // The loop stops at the first entry with the same start and end.
                            // Reaching the last entry without a match appends the span, and the
                            // loop then meets the new entry and ends, so duplicates from reloading
                            // a day are skipped.
                            for (int j = 0; j < timeSpans.size() && (files.get(i).getStartTimeLong()
                                    != timeSpans.get(j).remoteFile.getStartTimeLong()
                                    || files.get(i).getEndTimeLong() != timeSpans.get(j).remoteFile.getEndTimeLong()); j++) {
                                if (j == timeSpans.size() - 1) {
                                    timeSpans.add(span);
                                }
                            }
                        }
                    } else {
                        if (lastFile.getEndTimeLong() >= files.get(i).getStartTimeLong()
                                && lastFile.getEndTimeLong() <= files.get(i).getEndTimeLong()) {
                            // 与上一段相连，合并
                            TimeSpan span = new TimeSpan();
                            span.startTime = spans.get(spans.size() - 1).startTime;
                            spans.remove(spans.size() - 1);
                            span.endTime = files.get(i).getEndTime();
                            span.remoteFile = files.get(i);
                            spans.add(span);
                        } else {
                            TimeSpan span = new TimeSpan();
                            span.startTime = files.get(i).getStartTime();
                            span.endTime = files.get(i).getEndTime();
                            span.remoteFile = files.get(i);
                            spans.add(span);
                        }
                        if (timeSpans.size() == 0) {
                            timeSpans.add(new TimeSpan(files.get(i).getStartTime(), files.get(i).getEndTime(), files.get(i)));
                        } else {
                            for (int j = 0; j < timeSpans.size() && (files.get(i).getStartTimeLong()
                                    != timeSpans.get(j).remoteFile.getStartTimeLong()
                                    || files.get(i).getEndTimeLong() != timeSpans.get(j).remoteFile.getEndTimeLong()); j++) {
                                if (j == timeSpans.size() - 1) {
                                    timeSpans.add(new TimeSpan(files.get(i).getStartTime(), files.get(i).getEndTime(),
                                            files.get(i)));
                                }
                            }
                        }
                    }
                    lastFile = files.get(i);
                }
            }
        }
        return spans;
    }

    /**
     * Detaches this fragment from the timeline's callbacks so later gestures no longer reach it;
     * the scroll-end listener stays attached.
     */
    public void clearTimelineListeners() {
        Logger2.trace();
        if (timelineView != null) {
            timelineView.setOnEnterNosignZoneListener(null);
            timelineView.setOnEnterRealTimeListener(null);
            timelineView.setOnEnterPlaybackListener(null);
            timelineView.setOnEnterNoFilePointListener(null);
            timelineView.setOnCtrlLifeListener(null);
        }
    }

    public void resetTimeline() {
        timelineView.backToRealTime();
    }

    //查找指定时间之后最近的远程文件
    public final XmRemoteFile findFileAt(long timeMs) {
        Time time = new Time();
        if (isPlaybackMode) {
            time.set(timeMs);
        } else {
            time.set(timeMs - 2 * 1000);
        }
        int last = -1;
        Time lastTime = null;
        synchronized (timeSpans) {
            for (int i = 0; i < timeSpans.size(); i++) {
                Time startTime = timeSpans.get(i).startTime;
                if (startTime.after(time)) {
                    if (lastTime == null || startTime.before(lastTime)) {
                        last = i;
                        lastTime = startTime;
                    }
                }
            }
            if (last != -1) {
                return timeSpans.get(last).remoteFile;
            }
        }
        return null;
    }

    // 查找包含指定时间的文件
    public final XmRemoteFile findFileAtTime(Time time) {
        // Returns the first span whose start and end both enclose the time, ends included. Spans
        // are scanned in insertion order, so with overlaps the earliest added wins.
        timeSpans.size();
        synchronized (timeSpans) {
            for (TimeSpan span : timeSpans) {
                long fileBegin = span.startTime.toMillis(false);
                long fileEnd = span.endTime.toMillis(false);
                long curTime = time.toMillis(false);

                if ((fileBegin <= curTime) && (fileEnd >= curTime)) {
                    return span.remoteFile;
                }
            }
        }
        return null;
    }

    /**
     * Next file is the one starting after this file's end, as found by findFileAt.
     */
    public final XmRemoteFile findNextFile(XmRemoteFile file) {
        return findFileAt(file.getEndTimeLong());
    }

    /**
     * File the TF paths last started; onPlayOver and seekToAlarmFile continue from it.
     */
    public XmRemoteFile currentRemoteFile = null;

    /**
     * 播放远程文件
     *
     * @param file
     * @param isAutoPlay
     */
    public final void playRemoteFile(final XmRemoteFile file, boolean isAutoPlay) {
        if (file != null) {
            file.getFileName();
        }
        // A null file while no remote request is pending means the list has been played out, so
        // live view resumes. With a request pending, a null file plays nothing.
        if (file == null && !isPlayBackPending) {
            // 所有远程文件播放完毕，恢复实时音视频状态
            onEnterRealplay();
            return;
        }
        if (file == null) {
            return;
        }

        if (mXmPlaybackController!= null) {
            // In TF mode the timeline is centred on the file's start and a resync is queued one
            // second later.
            if (!isPlaybackMode) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Logger2.info("PwLog", "mTimelineVeiw.ScrollToCenterTime(file.getStartTime())" + file.getStartTime());
                        DateDebug.format(file.getStartTimeLong());
                        DateDebug.format(timelineView.getCenterTime().toMillis(false));
                        timelineView.scrollToCenterTime(file.getStartTime());
                        Logger2.info("PwLog", "isPlayBack():" + isPlayBack2());
                    }
                });
                uiHandler.removeMessages(100);
                uiHandler.sendEmptyMessageDelayed(100, 1000);
            }
            // Auto-play in TF mode hands the file to playNextFile at 0, while cloud mode plays the
            // file and every later span in order. Only the manual TF branch records
            // currentRemoteFile.
            if (isAutoPlay) {
                if (!isPlaybackMode) {
                    mXmPlaybackController.playNextFile(file, 0);
                } else {
                    List<XmRemoteFile> files = filesAfter(file);
                    if (timeComparator != null) {
                        Collections.sort(files, timeComparator);
                        mXmPlaybackController.playCloudFiles(files);
                    }
                }
            } else {//非自动播放
                if (isPlaybackMode) {
                    List<XmRemoteFile> files = filesAfter(file);
                    if (timeComparator != null) {
                        Collections.sort(files, timeComparator);
                        mXmPlaybackController.playCloudFiles(files);
                    }
                } else {
                    currentRemoteFile = file;
                    DateDebug.format(currentRemoteFile.getStartTimeLong());
                    DateDebug.format(currentRemoteFile.getEndTimeLong());
                    mXmPlaybackController.playFileAt(file, 0);
                }
            }
        }
    }

    /**
     * 播放tf卡文件
     *
     * @param beginTime
     * @param endTime
     * @param currentTime
     */
    public void playTfFileAtPosition(Time beginTime, Time endTime, long currentTime) {
        DateDebug.format(currentTime);
        Logger2.info("PwLog", "===playTFFileBackAtPositionTime===,mCenterTimeMs:" + currentTime);
        Time ctrTime = new Time();
        ctrTime.set(currentTime);
        XmRemoteFile tfFile = findFileAtTime(ctrTime);
        if (tfFile == null || mXmPlaybackController == null) {
            onNoFileAt(ctrTime);
            return;
        }
        long timeDiff = tfFile.getEndTime().toMillis(false) - tfFile.getStartTime().toMillis(false);

        int progressPercent = (int) (1.0f * (currentTime - tfFile.getStartTime().toMillis(false)) / timeDiff * 100);
        if (progressPercent < 0) {
            progressPercent = 0;
        }
        if (progressPercent > 100) {
            progressPercent = 100;
        }
        Logger2.info("PwLog", "===playTFFileBackAtPositionTime===,file:" + tfFile.getStartTime() + "," + tfFile.getEndTime() + ",,,pos:" + progressPercent);
        mXmPlaybackController.playFileAt(tfFile, progressPercent);
        currentRemoteFile = tfFile;
        DateDebug.format(currentRemoteFile.getStartTimeLong());
        DateDebug.format(currentRemoteFile.getEndTimeLong());
    }

    /**
     * Hides the store selector on the UI thread; used once cloud playback has started.
     */
    public void hideStoreLayout() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                storeLocationLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fetches a credential for the first file's start and starts cloud playback of the whole list
     * on the given view. An empty list, a failed credential request or a missing first path
     * reports an error. Any running cloud playback is stopped first. The index path is the first
     * file's path with its name removed. Only a positive playback id counts as success.
     */
    public void playCloudFiles(final List<XmRemoteFile> files, final IXmGlView view, final int channelId, final OnXmSimpleListener listener) {
        Logger2.trace();
        if (files == null || files.size() <= 0) {
            XmErrInfo errInfo = new XmErrInfo();
            listener.onErr(errInfo);
            return;
        }
        system.xmGetInfoManager(channelId).xmGetCloudCredentialInfo(new OnXmListener<XmCloudCredentialInfo>() {
            @Override
            public void onErr(XmErrInfo errInfo) {
                XmErrInfo errInfo2 = new XmErrInfo();
                listener.onErr(errInfo2);
            }

            @Override
            public void onSuc(XmCloudCredentialInfo o) {
                hideStoreLayout();
                Logger2.info("AAAAAEEEEEE","TESTcloud ==credentialInfo== video_start_time:"+o.getEffective_video_start_time()+",video_end_time:"+o.getEffective_video_end_time()+",mFiles.get(0).getStartTime:"+files.get(0).getStartTime());
                isSeekingFlag = false;
                if (filePlayController == null) {
                    filePlayController = system.xmGetFilePlayController();
                    filePlayController.setCurCameraId(channelId);
                }
                boolean stopFailed = false;
                if (filePlayController.isCloudFileplaying()) {
                    stopFailed = !filePlayController.stopCloudFile(fileplayId);
                }
                if (stopFailed) {
                    XmErrInfo errInfo = new XmErrInfo();
                    listener.onErr(errInfo);
                }

                XmCloudFileInfo cloudFileInfo = new XmCloudFileInfo();
                cloudFileInfo.setXmRemoteFiles(files);
                cloudFileInfo.setJustPlayOneFile(false);

                XmRemoteFile xmRemoteFile = files.get(0);
                if (xmRemoteFile.getFilePath() == null) {
                    XmErrInfo errInfo = new XmErrInfo();
                    listener.onErr(errInfo);
                    return;
                }
                File file = new File(xmRemoteFile.getFilePath());
                String indexFileName = xmRemoteFile.getFilePath().replaceAll(file.getName(), "");
                cloudFileInfo.setIndexPath(indexFileName);

                cloudFileInfo.setCameraId(channelId);
                cloudFileInfo.setmCredentialInfo(o);
                fileplayId = filePlayController.playCloudFile(view, cloudFileInfo);

                if (fileplayId > 0) {
                    Logger2.info("AAAAASSSSS","TESTcloud fileplayId:"+fileplayId+",XmCloudFileInfo:"+o.toString());
                    listener.onSuc();
                }

            }
        }, files.get(0).getStartTime());

    }

    /**
     * Merges alarm files and converts them to remote files with times in milliseconds; the results
     * carry no name or path.
     */
    public final List<XmRemoteFile> alarmFilesToRemoteFiles(List<XmAlarmFile> alarmFiles) {
        List<XmAlarmFile> merged = mergeAlarmFiles(alarmFiles);
        List<XmRemoteFile> files = new ArrayList<>();
        for (int i = 0; i < merged.size(); i++) {
            XmAlarmFile alarmFile = merged.get(i);
            XmRemoteFile remoteFile = new XmRemoteFile();
            Time startTime = new Time();
            Time endTime = new Time();
            startTime.set(alarmFile.getStartTime() * 1000L);
            endTime.set(alarmFile.getEndTime() * 1000L);
            remoteFile.setStartTime(startTime);
            remoteFile.setEndTime(endTime);
            files.add(remoteFile);
        }
        return files;
    }

    // 合并首尾相接的告警文件，单段不超过maxMergeSeconds
    public final List<XmAlarmFile> mergeAlarmFiles(List<XmAlarmFile> alarmFiles) {
        // A start time of 0 marks current as still empty. A file extends current only when it
        // starts exactly where current ends and current is shorter than maxMergeSeconds. Example
        // with 600: 1000–1300 and 1300–1600 merge to 1000–1600, and 1600–1900 then starts a new
        // entry because 600 s is reached. An empty input returns one entry with start and end 0.
        List<XmAlarmFile> merged = new ArrayList<>();
        XmAlarmFile current = new XmAlarmFile();
        for (int i = 0; i < alarmFiles.size(); i++) {
            if (current.getStartTime() == 0) {
                current.setStartTime(alarmFiles.get(i).getStartTime());
                current.setEndTime(alarmFiles.get(i).getEndTime());
            } else if (current.getEndTime() - current.getStartTime() >= maxMergeSeconds) {
                merged.add(current);
                current = new XmAlarmFile();
                current.setStartTime(alarmFiles.get(i).getStartTime());
                current.setEndTime(alarmFiles.get(i).getEndTime());
            } else if (current.getEndTime() == alarmFiles.get(i).getStartTime()) {
                current.setEndTime(alarmFiles.get(i).getEndTime());
            } else {
                merged.add(current);
                current = new XmAlarmFile();
                current.setStartTime(alarmFiles.get(i).getStartTime());
                current.setEndTime(alarmFiles.get(i).getEndTime());
            }
        }
        merged.add(current);
        return merged;
    }

    /**
     * Reads a time from the file name through StrUtils.cutString(name, 5) and DateTimeUtils. A
     * ParseException gives null, which onNoFileAt treats as having no time.
     */
    public final Time parseFileNameTime(String filePath) {
        Logger2.trace();
        String timeStr = StrUtils.cutString(new File(filePath).getName(), 5);
        try {
            long timeMs = DateTimeUtils.parseDateTimeToSeconds(timeStr) * 1000L;
            Time time = new Time();
            time.set(timeMs);
            return time;
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A pending remote request overwrites the caller's Time with the requested start, centres the
     * timeline on it and loads that day 1.6 s later; otherwise the day loads at once.
     */
    public final void prepareCloudDay(final Time time) {
        if (isPlayBackPending) {
            activity.showLoading();
            time.set(remoteBeginMs);
            timelineView.scrollToCenterTime(time);
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadCloudDay(time);
                }
            }, 1600L);
            return;
        }
        loadCloudDay(time);
    }

    /**
     * Loads one day of cloud spans. Today while marked for redraw is always fetched again. Any
     * other cached day is served from dayFilesCache without a request, with a resync when
     * seekOnResume is set. While a load task is running, the day is parked in pendingSeekTime.
     */
    public final void loadCloudDay(final Time time) {
        if (DateTimeUtils.formatDateCompact(time.toMillis(false)).equals(DateTimeUtils.formatDateCompact(System.currentTimeMillis())) && isWaitingToday) {
            activity.dismissLoading();
        } else if (dayFilesCache.containsKey(DateTimeUtils.formatDateCompact(time.toMillis(false)))) {
            if (seekOnResume) {
                activity.dismissLoading();
                seekOnResume = false;
                uiHandler.removeMessages(100);
                uiHandler.sendEmptyMessageDelayed(100, 1000L);
                return;
            }
            DateTimeUtils.formatDateCompact(time.toMillis(false));
            activity.dismissLoading();
            return;
        }
        TaskExecutor.Task task = loadTask;
        if (task != null && !task.isDone()) {
            pendingSeekTime = time;
            return;
        }
        loadTask = TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                Time dayBegin = new Time();
                Time dayEnd = new Time();
                // The compact date key names both the cache entry and the index files, so every
                // load of the same date shares them.
                String dateKey = DateTimeUtils.formatDateCompact(time.toMillis(false));
                dayBegin.set(0, 0, 0, time.monthDay, time.month, time.year);
                dayEnd.set(59, 59, 23, time.monthDay, time.month, time.year);
                String indexName = StringUtils.buildIndexFileName(dateKey);
                // If no index name can be built for the date, no request is sent and the day stays
                // undrawn.
                if (!TextUtils.isEmpty(indexName)) {
                    String indexDir = StoragePaths.getCloudIndexDir(system.xmGetCurAccount().getmUsername(),
                            cameraId, dateKey) + File.separator;
                    String indexPath = indexDir + indexName;
                    requestCloudCredential(dateKey, indexPath, indexDir, dayBegin, dayEnd, time, false);
                }
                // The parked day is replayed one second after this task body finishes, which is
                // after the credential request has been sent but before the download ends.
                if (pendingSeekTime != null) {
                    setRetryTime(pendingSeekTime);
                    pendingSeekTime = null;
                }
                loadTask = null;
            }
        });
    }

    /**
     * A pending remote request centres the timeline on its start and queries the range one second
     * later; otherwise the query runs at once.
     */
    public final void loadTfRange(final Time beginTime, final Time endTime) {
        if (isPlayBackPending) {
            Time remoteBegin = new Time();
            remoteBegin.set(remoteBeginMs);
            timelineView.scrollToCenterTime(remoteBegin);
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    queryTfRange(beginTime, endTime);
                }
            }, 1000L);
            return;
        }
        queryTfRange(beginTime, endTime);
    }

    /**
     * The range query starts with the camera version; RemoteFileVersionListener continues with the
     * range.
     */
    public final void queryTfRange(Time beginTime, Time endTime) {
        TimeDebug.print(beginTime);
        TimeDebug.print(endTime);
        Logger2.trace();
        system.xmGetInfoManager(cameraId).xmGetCameraVersion(new RemoteFileVersionListener(this, beginTime, endTime));
    }

    /**
     * Local midnight of the given instant, built by setting the time fields on the same date.
     */
    public final Time startOfDay(long timeMs) {
        Time time = new Time();
        time.set(timeMs);
        time.set(0, 0, 0, time.monthDay, time.month, time.year);
        return time;
    }

    /**
     * 23:59:59 on the same calendar date; Time.set takes second, minute, hour, day, month and year
     * in that order.
     */
    public final Time endOfDay(Time time) {
        Time dayEnd = new Time();
        dayEnd.set(59, 59, 23, time.monthDay, time.month, time.year);
        return dayEnd;
    }

    /**
     * The fields below are read and written only through the static accessors that follow.
     */
    public int parseCount;
    public boolean searchFlag;
    public boolean searchPending;

    /**
     * Static accessors taking the fragment as an explicit argument, giving outside listener
     * classes access to its fields and helpers.
     */
    public static int getParseCount(XmTimeLineFragment instance) {
        return instance.parseCount;
    }

    public static void setParseCount(XmTimeLineFragment instance, int count) {
        instance.parseCount = count;
    }

    public static void incrementParseCount(XmTimeLineFragment instance) {
        instance.parseCount++;
    }

    /**
     * Each of the dialog-named getters returns the fragment's activity field, whatever the name
     * says.
     */
    public static BaseActivity getTfIndexDialog(XmTimeLineFragment instance) {
        return instance.activity;
    }

    public static BaseActivity getTfIndexErrorDialog(XmTimeLineFragment instance) {
        return instance.activity;
    }

    public static BaseActivity getContext(XmTimeLineFragment instance) {
        return instance.activity;
    }

    public static boolean isSearchFlag(XmTimeLineFragment instance) {
        return instance.searchFlag;
    }

    public static void setSearchFlag(XmTimeLineFragment instance, boolean flag) {
        instance.searchFlag = flag;
    }

    public static boolean isSearchPending(XmTimeLineFragment instance) {
        return instance.searchPending;
    }

    public static void setSearchPending(XmTimeLineFragment instance, boolean pending) {
        instance.searchPending = pending;
    }

    public static Handler getUiHandler(XmTimeLineFragment instance) {
        return instance.uiHandler;
    }

    /**
     * Returns uiHandler, not the storeState field.
     */
    public static Handler storeState(XmTimeLineFragment instance) {
        return instance.uiHandler;
    }

    public static Handler getHandler10(XmTimeLineFragment instance) {
        return instance.handler10;
    }

    /**
     * Current centre time of the timeline.
     */
    public static Time getCurrentTime(XmTimeLineFragment instance) {
        return instance.timelineView.getCenterTime();
    }

    /**
     * Returns the timeline widget itself.
     */
    public static TimelineListener getTimeSelectPopup(XmTimeLineFragment instance) {
        return instance.timelineView;
    }

    /**
     * Merges alarm files and converts them to remote files.
     */
    public static List<XmRemoteFile> buildTimeSpans(XmTimeLineFragment instance, List<XmAlarmFile> alarmFiles) {
        return instance.alarmFilesToRemoteFiles(alarmFiles);
    }

    public static List<TimeRange> addTimeRects(XmTimeLineFragment instance, Time beginTime, Time endTime, List<XmRemoteFile> files) {
        return instance.addTimeRect(beginTime, endTime, files);
    }

    /**
     * Draws alarm markers for TF alarm files and returns the drawn ranges.
     */
    public static List<TimeRange> addCloudTimeRects(XmTimeLineFragment instance, Time beginTime, Time endTime, List<XmAlarmFile> alarmFiles) {
        return instance.addIndexAlarmTimeRect(beginTime, endTime, alarmFiles);
    }

    /**
     * hasSeekTime is set by onDatePicked and is never cleared in this class.
     */
    public static boolean hasPendingSeek(XmTimeLineFragment instance) {
        return instance.hasSeekTime;
    }

    public static boolean hasCloudCredential(XmTimeLineFragment instance) {
        return instance.cloudCredentialInfo != null;
    }

    public static boolean isSeeking(XmTimeLineFragment instance) {
        return instance.isSeeking;
    }

    public static void setSeeking(XmTimeLineFragment instance, boolean seeking) {
        instance.isSeeking = seeking;
    }

    /**
     * selectedTimeSec converted back to milliseconds.
     */
    public static long getSeekTime(XmTimeLineFragment instance) {
        return instance.selectedTimeSec * 1000L;
    }

    public static Time getPendingBeginTime(XmTimeLineFragment instance) {
        return instance.remoteplayBeginTime;
    }

    public static void setPendingBeginTime(XmTimeLineFragment instance, Time time) {
        instance.remoteplayBeginTime = time;
    }

    public static Time getPendingEndTime(XmTimeLineFragment instance) {
        return instance.remoteplayEndTime;
    }

    public static void setPendingEndTime(XmTimeLineFragment instance, Time time) {
        instance.remoteplayEndTime = time;
    }

    public static void loadRemoteFiles(XmTimeLineFragment instance, Time beginTime, Time endTime) {
        instance.loadTfRange(beginTime, endTime);
    }

    public static void parseTfIndexFile(XmTimeLineFragment instance, XmAllNetTfIndexFile file) {
        instance.parseTfIndexFile(file);
    }

    public static int getRetryCount(XmTimeLineFragment instance) {
        return instance.credentialRetryCount;
    }

    public static void setRetryCount(XmTimeLineFragment instance, int count) {
        instance.credentialRetryCount = count;
    }

    public static void incrementRetryCount(XmTimeLineFragment instance) {
        instance.credentialRetryCount++;
    }

    public static XmCloudCredentialInfo getCloudCredentialInfo(XmTimeLineFragment instance) {
        return instance.cloudCredentialInfo;
    }

    public static void setCloudCredentialInfo(XmTimeLineFragment instance, XmCloudCredentialInfo info) {
        instance.cloudCredentialInfo = info;
    }

    /**
     * Starts a cloud index download with the given arguments.
     */
    public static void sequence(XmTimeLineFragment instance, String indexFileName, String localIndexFileName, String storeInfo, Time beginTime, Time endTime, Time curTime, String path) {
        instance.downloadCloudFile(indexFileName, localIndexFileName, storeInfo, beginTime, endTime, curTime, path);
    }

    /**
     * These getters all return the same inherited system object.
     */
    public static IXmSystem getVersionManager(XmTimeLineFragment instance) {
        return instance.system;
    }

    public static IXmSystem getRecordModeManager(XmTimeLineFragment instance) {
        return instance.system;
    }

    public static IXmSystem getCloudDeviceManager(XmTimeLineFragment instance) {
        return instance.system;
    }

    public static IXmSystem getDeviceManager(XmTimeLineFragment instance) {
        return instance.system;
    }

    public static int getCameraId(XmTimeLineFragment instance) {
        return instance.cameraId;
    }

    /**
     * Cloud data loaded means the timeline stays in TF (non-cloud) mode.
     */
    public static void setCloudLoaded(XmTimeLineFragment instance, boolean loaded) {
        instance.isPlaybackMode = !loaded;
    }

    public static void setWaitingToday(XmTimeLineFragment instance, boolean waiting) {
        instance.isWaitingToday = waiting;
    }

    public static int getCloudRetryCount(XmTimeLineFragment instance) {
        return instance.cloudRetryCount;
    }

    public static void setCloudRetryCount(XmTimeLineFragment instance, int count) {
        instance.cloudRetryCount = count;
    }

    public static void incrementCloudRetry(XmTimeLineFragment instance) {
        instance.cloudRetryCount++;
    }

    public static void checkCloudVersion(XmTimeLineFragment instance, int seq) {
        instance.checkCameraVersion(seq);
    }

    /**
     * Stores an order, which enables the expiry filters in toTimeSpans and addIndexAlarmTimeRect2.
     */
    public static void showCloudOrderInfo(XmTimeLineFragment instance, XmCloudeOrderInfo info) {
        instance.cloudOrderInfo = info;
    }

    /**
     * Read and written only through the static accessors; starts true.
     */
    public boolean canRetryRemoteQuery = true;
    public boolean wholeDayQuery;

    public static BaseActivity getLoadingDialog(XmTimeLineFragment instance) {
        return instance.activity;
    }

    public static BaseActivity getListLoadingDialog(XmTimeLineFragment instance) {
        return instance.activity;
    }

    public static BaseActivity getRetryLoadingDialog(XmTimeLineFragment instance) {
        return instance.activity;
    }

    public static BaseActivity getNoRecordDialog(XmTimeLineFragment instance) {
        return instance.activity;
    }

    public static BaseActivity getFailDialog(XmTimeLineFragment instance) {
        return instance.activity;
    }

    public static BaseActivity getTfLoadingDialog(XmTimeLineFragment instance) {
        return instance.activity;
    }

    public static BaseActivity getNoFileDialog(XmTimeLineFragment instance) {
        return instance.activity;
    }

    public static BaseActivity getCloudFailDialog(XmTimeLineFragment instance) {
        return instance.activity;
    }

    public static BaseActivity getSuccessDialog(XmTimeLineFragment instance) {
        return instance.activity;
    }

    public static IXmSystem getFileVersionManager(XmTimeLineFragment instance) {
        return instance.system;
    }

    public static IXmSystem getRemoteFileManager(XmTimeLineFragment instance) {
        return instance.system;
    }

    public static boolean canRetryRemoteQuery(XmTimeLineFragment instance) {
        return instance.canRetryRemoteQuery;
    }

    public static void setCanRetryRemoteQuery(XmTimeLineFragment instance, boolean canRetry) {
        instance.canRetryRemoteQuery = canRetry;
    }

    /**
     * Reruns seekAndPlay after the given delay on uiHandler, where a later clear-out cancels it.
     */
    public static void retryRemoteQuery(XmTimeLineFragment instance, Time beginTime, Time endTime, long delayTime) {
        instance.seekAtRetry(beginTime, endTime, delayTime);
    }

    public static boolean isWholeDayQuery(XmTimeLineFragment instance) {
        return instance.wholeDayQuery;
    }

    public static void setWholeDayQuery(XmTimeLineFragment instance, boolean wholeDay) {
        instance.wholeDayQuery = wholeDay;
    }

    /**
     * Stores the time into savedTime.
     */
    public static void setSearchCenterTime(XmTimeLineFragment instance, Time time) {
        instance.savedTime = time;
    }
}
