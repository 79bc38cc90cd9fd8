/*
 * Plays a camera's recordings in one GL view placed inside the player container. A device-side
 * file plays through the playback controller, and cloud files play through the file-play
 * controller. onCreate picks a layout from the camera's features, fetches both controllers, stops
 * any other playback, builds the views, the control fragment and the timeline fragment, and then
 * registers listeners; onDestroy undoes this and stops play. The timeline fragment calls back into
 * playFileAt, playNextFile and playCloudFiles, which share the one-permit playLock and the
 * stopRequested and finishing flags, so one start runs at a time and none begins once exit has
 * begun. Security and file-read events drive a password panel, stream details drive a lock icon
 * and a scrolling tip, and stream-rate samples are averaged for display. Recording and capture go
 * to whichever controller is playing, and the results are copied into shared media folders.
 */
package com.pelrelio.activity.play;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelrelio.R;
import com.pelrelio.activity.addDevice.WifiStateBroadcastReciever;
import com.pelrelio.activity.photo.GotoUnionActivity;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.db.dao.idao.IDeviceDao;
import com.pelrelio.db.model.DbXmDevice;
import com.pelrelio.myutil.ImmersiveUtils;
import com.pelrelio.myutil.permission.PermissionUtil;
import com.pelrelio.widget.dialog.DialogOkListener;
import com.pelrelio.widget.dialog.LoadingDialog;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.pelrelio.widget.editview.AutoScrollTextView;
import com.xm.logger_lib.LogAction;
import com.nordaren.core.event.XmSysEvent;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmFileReadEvent;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmRenameDev;
import com.nordaren.core.model.XmSecurityEvent;
import com.nordaren.core.model.XmStreamMode;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.sysInterface.INordaRenCtrl;
import com.nordaren.core.sysInterface.INordaRenRecordCtrl;
import com.nordaren.core.sysInterface.IXmFilePlayCtrl;
import com.nordaren.core.sysInterface.IXmPlaybackCameraCtrl;
import com.nordaren.core.sysInterface.IXmSecurityPlayCtrl;
import com.nordaren.core.sysInterface.IXmSysEventDistributor;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnGetDetailStreamListener;
import com.nordaren.core.sysInterface.OnSecurityListener;
import com.nordaren.core.sysInterface.OnStreamRateListener;
import com.nordaren.core.sysInterface.OnXmFileReadListener;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmRecordEventListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.core.view.decoderView.IXmGlView;
import com.nordaren.core.view.decoderView.OnGlLensRotateChangeListener;
import com.nordaren.core.view.decoderView.OnGlModelEnableListener;
import com.nordaren.core.view.decoderView.StreamRateTimer;
import com.nordaren.core.view.decoderView.XmGlView;
import com.nordaren.utils.NetUtil;
import com.nordaren.utils.StringUtils;
import com.nordaren.utils.AppHelper;
import com.nordaren.utils.ToastHelper;

import listener.ActionListener;
import bus.EventBus;
import db.access.AccountDaoFactory;
import events.CaptureEvent;
import app.handler.WeakHandler;
import app.io.FileUtils2;
import logging.Logger2;
import app.media.MediaFiles;
import report.KeyValue;
import report.LogReporter;
import app.storage.StoragePaths;
import listener.DebugListener;
import listener.DevDeleteListener;
import listener.DevRenameListener;
import listener.FFmpegDecodeErrListener;
import listener.PlayDisconnectListener;
import listener.RealPlayWanToLanListener;
import app.timer.CountTimer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.Semaphore;

public class CloudPlayBackActivity extends BaseActivity implements ActionListener, PlaybackController, OnStreamRateListener, XmSysDataDef.XmPlaybackPosCallback, DebugListener, OnXmRecordEventListener, OnGetDetailStreamListener, OnGlLensRotateChangeListener {
    /**
     * Set once by decodeSlowListener and never cleared here. While it is true, every title update
     * (message 102, a rename, a playback position) is skipped, so the decode warning stays in the
     * title bar.
     */
    public boolean decodeSlow = false;
    /**
     * Stored row for this camera. onCreate makes a fresh one with an empty name when none is
     * stored, and dbChangeListener replaces it on updates. getPlaybackDeviceName reads its name
     * for owner type 3.
     */
    public DbXmDevice dbDevice;
    public XmDevice device;
    public IDeviceDao deviceDao;
    public ImageView exitFullscreenIcon;

    public FragmentManager fragmentManager;
    public ImageView fullscreenIcon;
    public IXmGlView glView;

    public FrameLayout lpShowLayout;
    public TextView mainStreamRateView;
    public TextView audioStreamRateView;
    /**
     * playbackCtrl plays device-side files addressed by playId, and filePlayCtrl plays cloud
     * files. Record, capture and stop each check which one is active, and they check in different
     * orders in different methods.
     */
    public IXmPlaybackCameraCtrl playbackCtrl;
    public IXmFilePlayCtrl filePlayCtrl;

    public FrameLayout playContainer,playContainerOuter, ctrlContainer, timelineContainer;
    public int cameraId;
    /**
     * Stays -1 until the static setPlayId stores a value; stopPlayer and playNextFile pass it back
     * to the playback controller.
     */
    public int playId = -1;
    public RelativeLayout titleBar;
    public FrameLayout captureLayout;
    public FrameLayout modelLayout;
    public PwInfoDialog wifiChangeDialog;
    public PwInfoDialog storagePermissionDialog;
    /**
     * The portrait params are captured from the outer container in initView, before any rotation
     * happens. onConfigurationChanged restores them on return to portrait, while the landscape
     * params are rebuilt each time.
     */
    public RelativeLayout.LayoutParams portraitLayoutParams;
    public RelativeLayout.LayoutParams landscapeLayoutParams;
    public String wifiName;
    public WifiStateBroadcastReciever wifiReceiver;
    public NetUtil netUtil;

    /**
     * Read once in onCreate from the screen_band_switch preference, which defaults to true;
     * applyScreenBand passes it to the GL view.
     */
    public boolean screenBand;
    public ViewGroup securityInputLayout;
    public EditText securityInput;
    public ImageButton securityConfirmButton;
    public ImageButton modelSwitchButton;
    public LinearLayout mainStreamRateLayout;
    public XmAccount currentAccount;
    /**
     * Set by every security or file-read event and cleared only by event type 0. While it is set,
     * a record request stops any running recording instead of starting one.
     */
    public boolean encryptionPending = false;

    public XmPlayCtrlFragment playCtrlFragment;
    public XmTimeLineFragment timeLineFragment;

    public ImageView titleIcon;

    public EncryptionTimer encryptionTimer;
    public boolean securityTipShown;

    public FrameLayout encryptionTipLayout;
    public PlayRootFrameLayout rootContainer;

    /**
     * Last angle from OnLensRotate. A value of 270 makes both recording and capture use the
     * vertical-screen flag on lens-rotate cameras.
     */
    public float lensAngle;

    public AutoScrollTextView encryptionText;

    /**
     * Starts at 1 and grows by one on each switch; sWitchModelFunction takes it modulo 5.
     */
    public int modelIndex=1;

    /**
     * True for the two vertical-layout camera kinds chosen in onCreate. It turns the fullscreen
     * button into hiding the controls and selects the GL view's time offset.
     */
    public boolean verticalScreen=true;
    public boolean lensRotateCamera=false;

    /**
     * Set just before a start in playFileAt and playCloudFiles; onGetDetailStream clears it when a
     * stream of type 0 reports.
     */
    public boolean playStarting = false;
    /**
     * Ring buffers holding the last three video and audio rate samples. rateIndex is the next slot
     * to write, and rateSampleCount counts samples since the last reset so that the first averages
     * divide by fewer than three.
     */
    public long[] rxRates = new long[3];
    public long[] txRates = new long[3];
    public int rateSampleCount = 0;
    public int rateIndex = 0;
    public boolean capturing = false;
    /**
     * One permit shared by playFileAt, playNextFile and playCloudFiles. Each takes it with
     * tryAcquire, so a second start while one is in flight is dropped, not queued.
     */
    public Semaphore playLock = new Semaphore(1);
    public int retryCount = 0;
    /**
     * Set by the loading dialog's back key and by exitPlayer. All three start paths refuse while
     * it is set, and playFileAt clears it only after passing that check.
     */
    public boolean stopRequested = false;
    /**
     * Set only by exitPlayer; from then on every start path refuses.
     */
    public boolean finishing = false;

    /**
     * Drives the encryption tip banner. Each tick is posted to messageHandler; the second tick
     * starts the text scrolling, and the eleventh stops it, hides the banner and stops the timer.
     */
    public class EncryptionTimer extends CountTimer {
        public int tickCount;

        public EncryptionTimer() {
            super(true, "CloudPlayBackEncryptionTimer");
        }

        @Override
        public void onTick() {

            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    tickCount++;
                    if (tickCount==2) {
                        encryptionText.startScroll();
                    }
                    if (tickCount > 10) {
                        encryptionText.stopScroll();
                        encryptionTipLayout.setVisibility(View.GONE);
                        stop();
                    }
                }
            });
        }

    }

    /**
     * Reacts to Wi-Fi changes reported by wifiReceiver by posting the wifi-change dialog, whose
     * confirm button exits playback.
     */
    public class WifiListener implements WifiStateBroadcastReciever.WifiStateListener {


        @Override
        public void onWifiEnableChanged(boolean enable) {
            // The event flag alone does not trigger the dialog; it shows only when netUtil also
            // reports Wi-Fi as disabled.
            if (!enable && !netUtil.isWifiEnabled()) {
                Logger2.debug("onWifiEnableChanged", "onWifiEnableChanged");
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showWifiChangeDialog();
                    }
                });
            }
        }

        @Override
        public void onWifiConnectivityChanged(boolean isConnect) {
            String ssid = netUtil.getSsid();
            // wifiName holds the SSID seen at onCreate or at the last change, so a change of
            // reported SSID shows the dialog. The posted task stores the new SSID, so a repeat
            // event for the same network does not show it again.
            if (!ssid.equals(wifiName)) {
                Logger2.debug("onWifiConnectivityChanged", "==onWifiEnableChanged changewifi");
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        wifiName = netUtil.getSsid();
                        showWifiChangeDialog();
                    }
                });
            }
        }
    }

    /**
     * Handles a union request from the control fragment: exitPlayer(true) stops play and then
     * opens GotoUnionActivity for this camera instead of simply closing.
     */
    public class ShowTipListener implements UnionListener {
        public ShowTipListener() {
        }

        @Override
        public void onUnionRequested() {

            exitPlayer(true);

        }
    }

    /**
     * Toggles recording on whichever controller is active, checking cloud file play before device
     * playback. When neither is playing, or no account is signed in, nothing happens.
     */
    public class RecordListener implements OnRecordListener {

        public RecordListener() {
        }

        @Override
        public void onRecordRequested() {
            INordaRenRecordCtrl ctrl;
            // bNeedDrivers becomes true for vertical-screen cameras, or for lens-rotate cameras
            // whose last reported angle is 270, and is passed on to xmRecord.
            boolean bNeedDrivers = xmSystem.xmCheckFeature(XmFeatureAction.Feature_Vertical_Screen_H, cameraId);
            if (xmSystem.xmCheckFeature(XmFeatureAction.FEATURE_Lens_Rotate_Camera,cameraId)&&
                    lensAngle==270){
                bNeedDrivers=true;
            }
            // While a password is pending, no new recording starts; any recording on either
            // controller is stopped instead.
            if (encryptionPending) {
                stopRecordIfStarted(playbackCtrl);
                stopRecordIfStarted(filePlayCtrl);
                return;
            }

            XmAccount account = xmSystem.xmGetCurAccount();
            if (account != null) {
                // Locale.US keeps the year-month-day-hour-minute-second file name in ASCII digits
                // whatever the device locale is.
                String recordName = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date()) + ".mp4";
                if (filePlayCtrl.isCloudFileplaying()) {
                    ctrl = filePlayCtrl;
                    if (ctrl.isRecording()) {
                        stopRecordIfStarted(ctrl);
                    } else if (!filePlayCtrl.xmRecord(StoragePaths.getRecordDir(account.getmUsername()), recordName, bNeedDrivers)) {
                        // The system's last error is read only when xmRecord returns false, and it
                        // is routed to handleRequestError like other request failures.
                        XmErrInfo err = xmSystem.xmGetErrInfo();
                        handleRequestError(err.errId, err.errCode);
                    }
                } else if (playbackCtrl.isPlaying()) {
                    ctrl = playbackCtrl;
                    if (ctrl.isRecording()) {
                        stopRecordIfStarted(ctrl);
                    } else if (!playbackCtrl.xmRecord(StoragePaths.getRecordDir(account.getmUsername()), recordName, bNeedDrivers)) {
                        XmErrInfo err = xmSystem.xmGetErrInfo();
                        handleRequestError(err.errId, err.errCode);
                    }
                }
            }
        }
    }

    public class CaptureListener implements OnCaptureListener {

        public CaptureListener() {
        }

        @Override
        public void onCaptureRequested() {
            Logger2.debug("OnCapture","------OnCapture-------------");
            CloudPlayBackActivity.this.onCaptureRequested();
        }
    }

    /**
     * Menu callback for stream mode changes. Each listed mode shows its matching toast and any
     * other mode is ignored; errors go to the shared handleRequestError.
     */
    public class StreamModeListener implements com.pelrelio.activity.play.StreamModeListener {
        public StreamModeListener() {
        }

        @Override
        public void onStreamChanged(XmStreamMode streamMode) {
            switch (streamMode) {
                case ModeAdapter:
                    ToastHelper.showShortResource(getContext(), R.string.ap_mode);
                    return;
                case ModeFluency:
                    ToastHelper.showShortResource(getContext(), R.string.sd_mode);
                    return;
                case ModeHd:
                    ToastHelper.showShortResource(getContext(), R.string.hd_mode);
                    return;
                case ModeFluency_DR:
                    ToastHelper.showShortResource(getContext(), R.string.definition_smooth_model);
                    return;
                case ModelUltraHD_DR:
                    ToastHelper.showShortResource(getContext(), R.string.definition_uhd);
                    return;
                case ModeFhd:
                ToastHelper.showShortResource(getContext(), R.string.str_definition_fhd);
                return;
                case Mode2K:
                    ToastHelper.showShortResource(getContext(), R.string.str_definition_2k);
                    return;
                case Mode3MP:
                    ToastHelper.showShortResource(getContext(), R.string.str_definition_3mp);
                    return;
                default:
                    return;
            }
        }

        @Override
        public void onErr(XmErrInfo errInfo) {
            handleRequestError(errInfo.errId, errInfo.errCode);
        }
    }

    /**
     * Handles the three message codes this activity sends; the activity arrives as a parameter of
     * onHandled and is not stored as a field here.
     */
    public static class PlayHandler extends WeakHandler<CloudPlayBackActivity> {
        public PlayHandler(CloudPlayBackActivity cloudPlayBackActivity) {
            super(cloudPlayBackActivity);
        }

        @Override
        public void onHandled(CloudPlayBackActivity activity, Message message) {
            switch (message.what) {
                // lock to portrait
                case 100:
                    activity.setRequestedOrientation(1);
                    return;
                // follow the sensor again
                case 101:
                    activity.setRequestedOrientation(-1);
                    return;
                // refresh title and controls
                case 102:
                    // When the decode warning holds the title, the title is left alone, but the
                    // control fragment's views are rebuilt either way.
                    if (!activity.decodeSlow) {
                        activity.setBarTitleWithBack(activity.getPlaybackDeviceName());
                    }
                    activity.playCtrlFragment.initViews();
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * A single object that serves the delete, rename, disconnect and WAN-to-LAN callbacks.
     * registerListeners registers it and unregisterListeners removes it.
     */
    public class DeviceEventListener implements DevRenameListener, DevDeleteListener, PlayDisconnectListener, RealPlayWanToLanListener {

        public DeviceEventListener() {
        }

        @Override
        public void onPlayDisconnect() {
            // touchTime is the time since the root container was last touched. Above 299000, about
            // five minutes, a disconnect ends playback; below it, the player is only stopped so
            // the user can pick a new position.
            long touchTime = System.currentTimeMillis() - rootContainer.getLastTouchTime();
            LogReporter.reportDetail(LogAction.Playback, new KeyValue("log", "#onDisconnect stream"));
            LogReporter.reportDetail(LogAction.Realplay, new KeyValue("log", "#onDisconnect stream"));
            if (CloudPlayBackActivity.this.isActivityDestroyed()) {
                exitPlayback();
            } else if (touchTime > 299000) {
                Logger2.debug("Disconnect", "==========Disconnect====onBackPress===");
                exitPlayback();
            } else {
                playbackCtrl.isPlaying();
                playbackCtrl.isPlayProcessing();
                // The stop is skipped while the timeline is seeking. Otherwise the timeline is
                // made untouchable before the player stops.
                if (playbackCtrl.isPlaying() && !timeLineFragment.isSeeking) {
                    timeLineFragment.setTouchable(false);
                    CloudPlayBackActivity.this.stopPlayer();
                }
            }
        }

        /**
         * The new name is written to the shared device only when the renamed camera is this one.
         */
        @Override
        public void onDevRename(XmRenameDev xmRenameDev) {
            if (xmRenameDev.getCameraId() == cameraId) {
                device.setmName(xmRenameDev.getNewName());
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!decodeSlow) {
                            setBarTitleWithBack(getPlaybackDeviceName());
                        }
                    }
                });
            }
        }

        @Override
        public void onDevDelete(int delCameraId) {
            // Deleting this camera elsewhere ends playback; deletes of other cameras are ignored.
            if (delCameraId == cameraId) {
                exitPlayback();
            }
        }

        @Override
        public void onChange() {
            // On a WAN-to-LAN switch the playback audio is closed, and message 102 refreshes the
            // title and the control views.
            playbackCtrl.closePlayAudio();
            uiHandler.sendEmptyMessage(102);
            LogReporter.reportDetail(LogAction.Realplay, new KeyValue("local", "true"));
        }
    }

    /**
     * The back key on the loading dialog only sets stopRequested. A start already under way is not
     * cancelled here, but every later start path refuses.
     */
    public class BackKeyListener implements LoadingDialog.BackListener {
        public BackKeyListener() {
        }

        @Override
        public void onBack(LoadingDialog loadingDialog) {
            Logger2.debug("PlayIpc","====deviceplayActivity==onBackKeyPress==");
            stopRequested = true;
        }
    }
    /**
     * Besides the 100 to 102 messages, this handler also runs posted UI tasks such as rate text
     * updates, password hints and the encryption lock icon.
     */
    public Handler uiHandler = new PlayHandler(this);

    public DeviceEventListener deviceEventListener = new DeviceEventListener();
    public BackKeyListener backKeyListener = new BackKeyListener();

    /**
     * Synchronized on the activity, shared with playFileAt. Any running recording is stopped
     * before its stream, so the recording is finalized first. The timeline stops updating only
     * when the stop actually succeeded. It returns early when onCreate finished before the
     * controllers were obtained.
     */
    private synchronized void stopPlayer() {
        boolean b;
         if (playbackCtrl == null) {
        return;
        }
        if (this.playbackCtrl.isPlaying()) {
            stopRecordIfStarted(playbackCtrl);
            b = this.playbackCtrl.xmStop(this.playId);
            LogReporter.reportEvent(LogAction.Playback, b);
            if (b) {
                this.timeLineFragment.setTimelineUpdating(false);
            }
        }


        // Cloud file play is stopped through the timeline fragment. The timeline stops updating
        // only when that stop reports success.
        if (filePlayCtrl.isCloudFileplaying()) {
            stopRecordIfStarted(filePlayCtrl);
            if (this.timeLineFragment != null && this.timeLineFragment.stopCloudFile2()) {
                this.timeLineFragment.setTimelineUpdating(false);
            }
        }

        // Every stopPlayer call sends message 100, whether or not anything was playing, which
        // locks the orientation to portrait.
        this.uiHandler.sendEmptyMessage(100);
        if (this.timeLineFragment != null) {
            this.timeLineFragment.clearTip();
        }
        // The counters are reset on the caller's thread while the zero text is posted, so the next
        // rate sample starts a fresh average.
        resetStreamRates();
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                mainStreamRateView.setText("0kB/s");
                audioStreamRateView.setText("0kB/s");
                if (securityInputLayout != null) {
                    securityInputLayout.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * Keeps the screen in step with the device table. Deleting this camera exits, an update
     * replaces dbDevice and reapplies the band setting once the GL view exists, and inserts are
     * ignored.
     */
    public IDeviceDao.OnDevDbChangeListener dbChangeListener = new IDeviceDao.OnDevDbChangeListener() {
        @Override
        public void onDbDelete(DbXmDevice dbDevice) {
            if (dbDevice.getCameraId() == cameraId) {
                exitPlayback();
            }
        }

        @Override
        public void onDbInsert(DbXmDevice dbDevice) {

        }

        @Override
        public void onDbUpdate(DbXmDevice dbDevice) {
            if (dbDevice.getCameraId() == cameraId) {
                if (glView != null) {
                    CloudPlayBackActivity.this.dbDevice = dbDevice;
                    applyScreenBand();
                }
            }
        }

    };

    /**
     * Runs on every global layout of the player container. adjustPlayerLayout sets new params only
     * when they differ, which stops the layout it requests from looping.
     */
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            adjustPlayerLayout();
        }
    };


    /**
     * Security events from device playback. Passing false means type 2 events arriving here always
     * prompt with the default-password hint.
     */
    public OnSecurityListener securityListener = new OnSecurityListener() {
        @Override
        public void onSecurityNotify(XmSecurityEvent xmSecurityEvent) {
            handleSecurityEvent(playbackCtrl,xmSecurityEvent,false);
        }
    };

    /**
     * Cloud file read events feed the same password panel through handleFileReadEvent.
     */
    public OnXmFileReadListener fileReadListener = new OnXmFileReadListener() {
        @Override
        public void onFileReadEvent(XmFileReadEvent xmFileReadEvent) {
            handleFileReadEvent(filePlayCtrl, xmFileReadEvent);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentAccount = xmSystem.xmGetCurAccount();
        // The camera id comes from the ID extra, defaulting to 0. The feature checks below use it
        // before the account has been checked.
        cameraId = getIntent().getIntExtra("ID", 0);

        // Picks one of three layouts. Vertical-screen cameras and lens-rotate cameras share the
        // vertical layout, and the latter also set lensRotateCamera; every other camera uses the
        // cloud playback layout. Each branch starts locked to portrait, and when system
        // auto-rotate is on, message 101 releases that lock after 2000 ms.
        if (xmSystem.xmCheckFeature(XmFeatureAction.Feature_Vertical_Screen_H, cameraId)) {
            setRequestedOrientation(1);
            getWindow().setFlags(1024, 1024);
            setContentView(R.layout.activity_play_vertical);
            if (isScreenRotate(this)) {
                uiHandler.sendEmptyMessageDelayed(101, 2000);
            }

            verticalScreen = true;
        } else if (xmSystem.xmCheckFeature(XmFeatureAction.FEATURE_Lens_Rotate_Camera,cameraId)){
            setRequestedOrientation(1);
            getWindow().setFlags(1024, 1024);
            setContentView(R.layout.activity_play_vertical);
            if (isScreenRotate(this)) {
                uiHandler.sendEmptyMessageDelayed(101, 2000);
            }

            verticalScreen = true;
            lensRotateCamera=true;
        } else {
            setContentView(R.layout.activity_cloud_play_back);
            setRequestedOrientation(1);

            if (isScreenRotate(this)) {
                uiHandler.sendEmptyMessageDelayed(101, 2000);
            }
            verticalScreen = false;
        }

        // Without an account the activity closes before any receiver, view or controller is set
        // up. onDestroy then finds playbackCtrl and glView null and skips their clean-up.
        if (currentAccount == null) {
            Logger2.debug("relocate","----mCurAccount==null--- ");
            finish();
            return;
        }
        wifiReceiver = new WifiStateBroadcastReciever(this);
        wifiReceiver.setListener(new WifiListener());
        Logger2.debug("StopReal", " onCreateonCreate " + hashCode());
        Logger2.debug("PlayBug", "-----### playactivity oncreate");
        startWorkerHandler();
        netUtil = new NetUtil(this);
        wifiName = netUtil.getSsid();
        // bindViews has to run before initView, which adds the GL view to playContainer and reads
        // playContainerOuter's params.
        bindViews();
        screenBand = this.preferences.getBoolean("screen_band_switch", true);
        device = xmSystem.xmFindDevice(cameraId);

        deviceDao = AccountDaoFactory.createDeviceDao(this);
        currentAccount = xmSystem.xmGetCurAccount();
        // The account is read again, and the camera must also be found in the system device list;
        // otherwise the activity closes.
        if (currentAccount == null || device == null) {
            Logger2.debug("relocate","----mCurAccount==null--- mCameraId:"+cameraId);
            finish();
            return;
        }

        dbDevice = deviceDao.queryByKey(currentAccount.getmUserId(), cameraId);
        // With no stored row, a fresh DbXmDevice with an empty name and the band switched on is
        // used, so dbDevice is not null past this point.
        if (dbDevice == null) {
            dbDevice = new DbXmDevice(currentAccount.getmUserId(), cameraId, "", 1);
            dbDevice.setScreenBand(true);
        }

        fragmentManager = getSupportFragmentManager();
        // Both controllers are fetched before stopOtherPlayback, initView and registerListeners,
        // all of which use them.
        this.playbackCtrl = xmSystem.xmGetPlaybackController();
        this.filePlayCtrl = xmSystem.xmGetFilePlayController();
        this.filePlayCtrl.setCurCameraId(cameraId);
        hashCode();
        Objects.toString(savedInstanceState);
        playbackCtrl.isPlaying();
        // Any running realplay, or failing that any playback, is stopped using the playid extra (0
        // when absent) before this screen starts its own.
        stopOtherPlayback();
        initView();
        setupFragments();
        addResultListener(this);
        registerListeners();
        unbindPermissionTarget(this);
        // applyScreenBand and setPTZPanoEnable need glView, which initView created above.
        applyScreenBand();
        keepScreenOn();
        glView.setPTZPanoEnable(false);
        ToastHelper.showLongResource(this, R.string.scroll_time_to_play);


    }

    /**
     * Registers on the system event distributor, both controllers, the stream-rate timer and the
     * device table. The rate timer is also started here and is destroyed in onDestroy.
     * filePlayCtrl's record and detail-stream listeners are removed in onDestroy, not in
     * unregisterListeners.
     */
    public final void registerListeners() {
        IXmSysEventDistributor eventDistributor= xmSystem.xmGetSysEventDistributor();
        eventDistributor.registerOnDevDeleteListener(deviceEventListener);
        eventDistributor.registerOnDevRenameListener(deviceEventListener);
        eventDistributor.registerOnPlayDisconnectListener(deviceEventListener);
        eventDistributor.registerOnDebugListener(this);
        eventDistributor.registerOnRealPlayWanToLanListener(this.deviceEventListener);
        eventDistributor.registerOnXmFFmpegDecodeErrListener(this.decodeSlowListener);
        this.playbackCtrl.xmSetPlaybackCachePosListener(this);
        this.playbackCtrl.setOnGetDetailStreamListener(this);
        this.filePlayCtrl.setOnGetDetailStreamListener(this);
        StreamRateTimer.getInstance().addRateListener(this);
        StreamRateTimer.getInstance().startTimer();
        this.playbackCtrl.reigsterOnXmRecordEventListener(this);
        this.filePlayCtrl.reigsterOnXmRecordEventListener(this);
        deviceDao.registerOnDbChangeListener(dbChangeListener);
        playbackCtrl.xmAddSecurityListener(securityListener);
        filePlayCtrl.registerFileReadListener(fileReadListener);
    }

    public final void unregisterListeners() {
        IXmSysEventDistributor eventDistributor = xmSystem.xmGetSysEventDistributor();
        eventDistributor.unregisterOnDevDeleteListener(this.deviceEventListener);
        eventDistributor.unregisterOnDevRenameListener(this.deviceEventListener);
        eventDistributor.unregisterOnPlayDisconnectListener(this.deviceEventListener);
        eventDistributor.unregisterRealPlayWanToLanListener(this.deviceEventListener);
        eventDistributor.unregisterOnXmFFmpegDecodeErrListener(this.decodeSlowListener);
        eventDistributor.unregisterOnDebugListener(this);
        // Controller and table listeners are removed only when those objects exist, since onCreate
        // can finish before fetching them.
        if (playbackCtrl != null) {
            this.playbackCtrl.xmSetPlaybackCachePosListener(null);
            this.playbackCtrl.unregisterOnXmRecordEventListener(this);
            playbackCtrl.xmRemoveSecurityListener(securityListener);
            this.playbackCtrl.setOnGetDetailStreamListener(null);
        }

        if (filePlayCtrl != null) {
            filePlayCtrl.unregisterFileReadListener(fileReadListener);
        }
        if (deviceDao != null) {
            deviceDao.unregisterOnDbChangeListener(dbChangeListener);
        }
    }

    /**
     * Result of one capture. Both outcomes clear capturing. On success the photo is copied into
     * Pictures/_360eyes/<savePath>/ through MediaFiles, the temporary file is deleted and a
     * CaptureEvent carries the new uri.
     */
    public class CaptureResultListener implements OnXmListener<String> {
        public String savePath;

        public CaptureResultListener(String path) {
            this.savePath = path;
        }

        @Override
        public void onSuc(String photoPath) {
            capturing = false;
            ToastHelper.showShortResource(getContext(), R.string.save_picture_success);
            String sysPath = String.format("%s/%s/%s/", Environment.DIRECTORY_PICTURES, "_360eyes", this.savePath);
            Uri uri = MediaFiles.saveFile(getContext(), photoPath, sysPath);
            FileUtils2.deleteFilePath(photoPath);
            EventBus.getDefault().post(new CaptureEvent(uri));
        }

        @Override
        public void onErr(XmErrInfo err) {
            capturing = false;
            // A failure toast shows only when handleRequestError did not handle the error and the
            // code is not 500001.
            if (!handleRequestError(err.errId, err.errCode) && err.errCode != 500001L) {
                ToastHelper.showShortResource(getContext(), R.string.save_picture_failed);
            }
        }
    }

    /**
     * Sets finishing and stopRequested first, so no start path begins during the exit. It detaches
     * the timeline listeners, shows the loading dialog and posts the stop to workerHandler; finish
     * runs there after stopPlayer returns.
     */
    public final void exitPlayer(final boolean jumpToUnionRequested) {
        finishing = true;
        stopRequested = true;
        if (timeLineFragment != null) {
            timeLineFragment.clearTimelineListeners();
        }
        showLoading();
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                Logger2.debug("StopReal", " cameraStop onBackPress " + hashCode());
                stopPlayer();
                dismissLoading();
                // For a union request, the new activity is started from messageHandler before this
                // one finishes, with the camera id in the device_camera_id extra.
                if (jumpToUnionRequested) {
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(CloudPlayBackActivity.this, GotoUnionActivity.class);
                            intent.putExtra("device_camera_id", cameraId);
                            startActivity(intent);
                            finish();
                            applyEnterTransition();
                        }
                    });
                } else {
                    finish();
                    applyExitTransition();
                }
            }
        });
    }

    /**
     * Called with playLock held. When playback is already running, or there is no network, it
     * closes the loading dialog and releases the permit without starting, and the no-network
     * branch also exits. Otherwise xmStartPlayback gets a PlayListener with the file, position and
     * start time, and the permit is not released in this method.
     */
    public final void startPlaybackFile(XmRemoteFile xmFile, int startPos) {
        long startTime = System.currentTimeMillis();
        if (playbackCtrl.isPlaying()) {
            closeLoadingDialog(backKeyListener);
            LogReporter.reportEvent(LogAction.Playback,true,new KeyValue("log", "#mPlaybackCtrl.isPlaying!! end play"));
            playLock.release();
        } else if (!netUtil.isNetworkAvailable()) {
            closeLoadingDialog(backKeyListener);
            ToastHelper.showShortResource(getContext(), R.string.your_phone_have_no_net);
            LogReporter.reportEvent(LogAction.Playback,true,new KeyValue("log", "#no network valid!! end play"));
            exitPlayback();
            playLock.release();
        } else {
            this.playbackCtrl.xmStartPlayback(glView, cameraId, xmFile, startPos, new PlayListener(this,xmFile,startPos,startTime));
        }
    }


    @Override
    public void onViewClicked(int id) {
        super.onViewClicked(id);
        switch (id) {
        case R.id.btn_bar_back:
            exitPlayback();
            return;
        case R.id.img_fullscreen:
            // Vertical layouts hide the controls in place instead of rotating. Other layouts
            // request landscape, resize the GL view for it and, with auto-rotate on, hand the
            // orientation back to the sensor after 2000 ms through message 101.
            if(verticalScreen){
                hideControls();
            } else {
                setRequestedOrientation(0);
                setFullscreenLayout(true);
                if (isScreenRotate(this)) {
                    Logger2.info("CloudPlayBackActivity","isScreenAutoRotate:true");
                    uiHandler.sendEmptyMessageDelayed(101, 2000);
                }
            }

            return;
        case R.id.img_exitfull:
            setRequestedOrientation(1);
            setFullscreenLayout(false);
            if (isScreenRotate(this)) {
                uiHandler.sendEmptyMessageDelayed(101, 2000);
            }
            return;
        case R.id.play_capture_ly:
        case R.id.btn_land_play_capture:
            // Captures when storage permission is held. Without it, a dialog leads to the app
            // settings when AppHelper says to open settings; otherwise a runtime request with code
            // 100 is made.
            PermissionUtil.PermissionType permissionType = PermissionUtil.PermissionType.Storage;
            if (PermissionUtil.hasPermission(this, permissionType)) {
                onCaptureRequested();
                return;
            } else if (AppHelper.shouldOpenPermissionSettings()) {
                showStoragePermissionDialog();
                return;
            } else {
                requestPermission(this, permissionType, 100, true);
                return;
            }
        case R.id.play_model_ly:
        case R.id.btn_play_model_switch:
            Logger2.debug("Capture", "play_model_ly");
            // Each tap moves the GL view to the next of its five display modes.
            sWitchModelFunction(modelSwitchButton);
            return;
        case R.id.img_exit_full:
            showControls();
            return;
        default:
            return;
        }
    }

    /**
     * Reads the system accelerometer_rotation setting. Only a value of 1 counts as auto-rotate on,
     * and a missing setting counts as off.
     */
    public static boolean isScreenRotate(Context context) {
        boolean isRotate = false;
        int rotation = 0;
        try {
            rotation = android.provider.Settings.System.getInt(context.getContentResolver(),
                    "accelerometer_rotation");
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        if(rotation == 1) {
            isRotate = true;
        }
        return isRotate;
    }

    private void showStoragePermissionDialog() {
        // The dialog is built once and reused. Its only button opens the app settings screen, and
        // touching outside does not dismiss it.
        if (storagePermissionDialog == null) {
            storagePermissionDialog = new PwInfoDialog(this);
            storagePermissionDialog.setContentTextRes(R.string.permission_storage);
            storagePermissionDialog.setOkTextRes(R.string.go_to_settings,new DialogOkListener(){

                @Override
                public void onClick() {
                    AppHelper.openAppSettings(CloudPlayBackActivity.this);
                }


            });
            storagePermissionDialog.hideCancelButton();
            storagePermissionDialog.setCanceledOnTouchOutside(false);

        }
        storagePermissionDialog.show();
    }

    public final void showWifiChangeDialog() {
        // The same build-once pattern; the single confirm button exits playback.
        if (wifiChangeDialog == null) {
            wifiChangeDialog = new PwInfoDialog(this);
            wifiChangeDialog.hideCancelButton();
            wifiChangeDialog.setCanceledOnTouchOutside(false);
            wifiChangeDialog.setContentTextRes(R.string.wifi_state_change_when_play);
            wifiChangeDialog.setOkTextRes(R.string.confirm, new DialogOkListener() {

                @Override
                public void onClick() {
                    exitPlayback();
                }
            });
        }
        wifiChangeDialog.show();
    }

    /**
     * Creates the GL view for this camera's device type and wires the click targets. It then adds
     * the GL view to playContainer at full size, together with the layout listener that keeps its
     * shape.
     */
    private void initView() {
        setBarTitleWithBack(getPlaybackDeviceName());
        lpShowLayout = (FrameLayout) findViewById(R.id.fl_lp_show);
        fullscreenIcon = (ImageView) bindClickListener(R.id.img_fullscreen);
        exitFullscreenIcon = (ImageView) bindClickListener(R.id.img_exitfull);
        glView = new XmGlView(this, null);
        glView.setDeviceType(xmSystem.xmFindDevice(cameraId).getmDevType());
        bindClickListener(R.id.btn_play_model_switch);
        bindClickListener(R.id.play_model_ly);
        bindClickListener(R.id.btn_calibrate);
        bindClickListener(R.id.btn_ptzangel);
        bindClickListener(R.id.ipc_calibrate_ly);
        bindClickListener(R.id.btn_light);
        bindClickListener(R.id.img_exit_full);
        if(verticalScreen) {
            bindClickListener(R.id.btn_hide_icon).setVisibility(View.GONE);
        }

        // The model switch control shows only while the GL view reports the model as available;
        // the visibility change is posted to uiHandler.
        glView.setOnGLModelEnableListener(new OnGlModelEnableListener() {
            @Override
            public void onGlModelEnable(final boolean enable) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (enable) {
                            modelLayout.setVisibility(View.VISIBLE);
                        } else {
                            modelLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }
        });
        // hardware acceleration for the GL view
        getWindow().setFlags(16777216, 16777216);

        // Passing -1 for both sizes means MATCH_PARENT, so the GL view fills the container until
        // adjustPlayerLayout narrows it.
        playContainer.addView((View) glView, -1, -1);
        playContainer.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        // The container's current params are saved for returning to portrait before any rotation
        // replaces them.
        portraitLayoutParams = (RelativeLayout.LayoutParams) playContainerOuter.getLayoutParams();
        landscapeLayoutParams = new RelativeLayout.LayoutParams(-1, -1);


        this.bindClickListener(R.id.play_capture_ly);
        this.bindClickListener(R.id.btn_land_play_capture);
        if(verticalScreen) {
            glView.setTimeOffinchY("0.43");
        } else {
            glView.setTimeOffinchY("0.15");
        }
        // Lens angle updates are listened for only on lens-rotate cameras; on other cameras
        // lensAngle keeps its initial 0.
        if (xmSystem.xmCheckFeature(XmFeatureAction.FEATURE_Lens_Rotate_Camera,cameraId)) {
            glView.setOnGlLensRotateChangeListener(this);
        } else {
            glView.setOnGlLensRotateChangeListener(null);
        }

    }

    /**
     * At most one of the two controllers is stopped: realplay is checked first, and playback only
     * when realplay is idle.
     */
    public final void stopOtherPlayback() {
        INordaRenCtrl cameraCtrl = xmSystem.xmGetRealplayController();
        if (cameraCtrl.isPlaying()) {
            Logger2.debug("checkIsOnRealPlay", "realplay:" +getIntent().getIntExtra("playid",0));
            cameraCtrl.xmStop(getIntent().getIntExtra("playid",0));
        } else if (this.playbackCtrl.isPlaying()) {
            Logger2.debug("checkIsOnRealPlay", "playback:" +getIntent().getIntExtra("playid",0));
            this.playbackCtrl.xmStop(getIntent().getIntExtra("playid",0));
        }
    }

    /**
     * Fragments are looked up by tag, so ones restored by the fragment manager are reused, and
     * only missing ones are added in one transaction. The setters after commit act on the fragment
     * objects directly and attach the camera id, this activity as the playback controller, and the
     * four control listeners.
     */
    public final void setupFragments() {
        FragmentTransaction tran = fragmentManager.beginTransaction();
        playCtrlFragment = (XmPlayCtrlFragment) fragmentManager.findFragmentByTag("playctrl");
        if (playCtrlFragment == null) {
            playCtrlFragment = new XmPlayCtrlFragment();
            tran.add(R.id.play_ctrlcontainer, playCtrlFragment, "playctrl");
        }
        timeLineFragment = (XmTimeLineFragment) fragmentManager.findFragmentByTag("TimeLine");
        if (timeLineFragment == null) {
            timeLineFragment = new XmTimeLineFragment();
            tran.add(R.id.play_timelinecontainner, timeLineFragment, "TimeLine");
        }
        tran.commit();
        timeLineFragment.setCameraId(cameraId);
        playCtrlFragment.setCurrentCameraId(cameraId);
        timeLineFragment.setPlaybackController(this);
        playCtrlFragment.setMenuListener(new StreamModeListener());
        playCtrlFragment.setCaptureListener(new CaptureListener());
        playCtrlFragment.setRecordListener(new RecordListener());
        playCtrlFragment.setUnionListener(new ShowTipListener());

    }


    private void bindViews() {
        playContainerOuter = (FrameLayout) findViewById(R.id.play_playcontainer_outer);
        playContainer = (FrameLayout) findViewById(R.id.play_playcontainer);
        ctrlContainer = (FrameLayout) findViewById(R.id.play_ctrlcontainer);
        timelineContainer = (FrameLayout) findViewById(R.id.play_timelinecontainner);
        mainStreamRateView = (TextView) findViewById(R.id.tv_main_streamrate);
        audioStreamRateView = (TextView) findViewById(R.id.tv_audio_main_streamrate);
        titleBar = (RelativeLayout) findViewById(R.id.play_titlebar);
        captureLayout = (FrameLayout) findViewById(R.id.play_capture_ly);
        modelLayout = (FrameLayout) findViewById(R.id.play_model_ly);
        securityConfirmButton = (ImageButton) findViewById(R.id.security_psw_sure);
        securityInput = (EditText) findViewById(R.id.play_security_input);
        securityInputLayout = (ViewGroup) findViewById(R.id.play_security_input_layout);
        titleIcon = (ImageView) findViewById(R.id.iv_title_icon);
        rootContainer = (PlayRootFrameLayout) findViewById(R.id.play_root_container);
        encryptionTipLayout = (FrameLayout) findViewById(R.id.fm_encryptionTip);
        encryptionText = (AutoScrollTextView) findViewById(R.id.tv_encryption);
    	this.modelSwitchButton = (ImageButton) findViewById(R.id.btn_play_model_switch);
    	mainStreamRateLayout = (LinearLayout)findViewById(R.id.fl_main_streamrate);
    }

    /**
     * With modelIndex starting at 1, the modes passed go 1, 2, 3, 4, 0, 1 and so on.
     */
    public void sWitchModelFunction(View v) {
        glView.switchMode(modelIndex%5);
        ++modelIndex;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (glView != null) {
            glView.onResume();
        }

    }

    /**
     * Reverses hideControls and also turns PTZ panorama off on the GL view.
     */
    public final void showControls() {
        this.titleBar.setVisibility(View.VISIBLE);
        this.timelineContainer.setVisibility(View.VISIBLE);
        this.ctrlContainer.setVisibility(View.VISIBLE);
        this.captureLayout.setVisibility(View.GONE);
        findViewById(R.id.ll_control_icons_left).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_control_icons_right).setVisibility(View.VISIBLE);
        findViewById(R.id.img_exit_full).setVisibility(View.GONE);
        this.fullscreenIcon.setVisibility(View.VISIBLE);
        glView.setPTZPanoEnable(false);
    }

    /**
     * Used in vertical layouts instead of rotating. The bars and side icons go, and the capture
     * layout and the exit button show.
     */
    public final void hideControls() {
        this.titleBar.setVisibility(View.GONE);
        this.timelineContainer.setVisibility(View.GONE);
        this.ctrlContainer.setVisibility(View.GONE);
        this.captureLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.ll_control_icons_left).setVisibility(View.GONE);
        findViewById(R.id.ll_control_icons_right).setVisibility(View.GONE);
        findViewById(R.id.img_exit_full).setVisibility(View.VISIBLE);
        this.fullscreenIcon.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Returns true for every key, so none reaches the default handling; the back key exits through
     * exitPlayback.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitPlayback();
        }
        return true;
    }

    public final void exitPlayback() {
        exitPlayer(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (glView != null) {
            glView.onPause();
        }

    }

    /**
     * Listeners are removed before stopPlayer, so no registered callback arrives during or after
     * the stop. stopPlayer returns at once when onCreate ended before the controllers were
     * fetched.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        hashCode();
        unregisterListeners();
        Logger2.debug("StopReal", " cameraStop onDestroy " + hashCode());
        stopPlayer();
        if (glView != null) {
            playContainer.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            glView.onDestory();
        }
        if (playbackCtrl != null) {
            playbackCtrl.xmRemoveSecurityListener(securityListener);
        }
        if (filePlayCtrl != null) {
            filePlayCtrl.unregisterFileReadListener(fileReadListener);
            this.filePlayCtrl.setOnGetDetailStreamListener(null);
            this.filePlayCtrl.unregisterOnXmRecordEventListener(this);
        }
        if (this.encryptionTimer != null) {
            this.encryptionTimer.stop();
        }
        StreamRateTimer.destroyInstance();
        releasePermissionTarget(this);
        Logger2.debug("PlayBug", "-----### playactivity ondestory");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Landscape hides the bars and controls, shows the exit icon and the landscape overlay,
        // and stretches the outer container with fresh MATCH_PARENT params. Portrait restores the
        // saved portrait params. Immersive mode is skipped for lens-rotate cameras. The band is
        // reapplied after super.
        int orientation = newConfig.orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {         //横屏
            if(!lensRotateCamera) {
                ImmersiveUtils.setImmersiveMode(this);
            }
            exitFullscreenIcon.setVisibility(View.VISIBLE);
            lpShowLayout.setVisibility(View.VISIBLE);
            this.fullscreenIcon.setVisibility(View.GONE);
            this.titleBar.setVisibility(View.GONE);
            this.timelineContainer.setVisibility(View.GONE);
            this.ctrlContainer.setVisibility(View.GONE);

            landscapeLayoutParams = new RelativeLayout.LayoutParams(-1, -1);
            playContainerOuter.setLayoutParams(landscapeLayoutParams);

            setFullScreen(false);
            this.captureLayout.setVisibility(View.VISIBLE);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {

            if(!lensRotateCamera) {
                ImmersiveUtils.clearImmersiveMode(this);
            }
            exitFullscreenIcon.setVisibility(View.GONE);
            lpShowLayout.setVisibility(View.GONE);
            this.fullscreenIcon.setVisibility(View.VISIBLE);
            this.titleBar.setVisibility(View.VISIBLE);
            this.timelineContainer.setVisibility(View.VISIBLE);
            this.ctrlContainer.setVisibility(View.VISIBLE);
            playContainerOuter.setLayoutParams(portraitLayoutParams);

            setFullScreen(true);
            this.captureLayout.setVisibility(View.GONE);
        }

        super.onConfigurationChanged(newConfig);
        applyScreenBand();
    }

    public final void applyScreenBand() {
        glView.showBand(screenBand);
    }

    /**
     * Synchronized on the activity, the same lock as stopPlayer. A start needs no destroy, exit or
     * back request, a connected manager and no playback already processing, then the playback
     * permission and a free playLock permit. It stops current play, clears stopRequested, shows
     * the loading dialog, resets retryCount, reports the start and hands over to startPlaybackFile
     * holding the permit.
     */
    @Override
    public void playFileAt(XmRemoteFile xmRemoteFile, int startPos) {
        synchronized (CloudPlayBackActivity.this) {
            if ((!CloudPlayBackActivity.this.destroyed && !CloudPlayBackActivity.this.finishing) && !CloudPlayBackActivity.this.stopRequested && xmSystem.isXmMgrConnected() && !playbackCtrl.isPlayProcessing()) {
                // Without the permission only a toast shows; the permit is not touched.
                if (!xmSystem.xmCheckPermisson(XmPermissonAction.Ctrl_Playback, cameraId)) {
                    ToastHelper.showShortResource(CloudPlayBackActivity.this, R.string.you_do_not_have_this_permission);
                } else if (playLock.tryAcquire()) {
                    timeLineFragment.setTouchable(false);
                    stopPlayer();
                    CloudPlayBackActivity.this.stopRequested = false;
                    showLoadingWithCallback(backKeyListener);
                    CloudPlayBackActivity.this.retryCount = 0;
                    if (CloudPlayBackActivity.this.device != null) {
                        LogReporter.reportStart(LogAction.Playback, new KeyValue("cameraid", "" + CloudPlayBackActivity.this.device.getmCameraId()), new KeyValue("mac", "" + CloudPlayBackActivity.this.device.getmUuid()), new KeyValue("name", "" + CloudPlayBackActivity.this.device.getmName()), new KeyValue("filename", xmRemoteFile.getFileName()), new KeyValue("filelen", "" + xmRemoteFile.getFileSize()), new KeyValue("playpos", "" + startPos), new KeyValue("username", CloudPlayBackActivity.this.currentAccount == null ? "" : CloudPlayBackActivity.this.currentAccount.getmUsername()), new KeyValue("userid", CloudPlayBackActivity.this.currentAccount == null ? "-1" : "" + CloudPlayBackActivity.this.currentAccount.getmUserId()), new KeyValue("countryCode", xmSystem.xmGetUserLoginCountry()));
                    }
                    playStarting = true;
                    startPlaybackFile(xmRemoteFile, startPos);
                }
            }
        }
    }

    @Override
    public void onListStart() {
    }

    @Override
    public void enterRealplay() {
        // Leaving for realplay stops only a cloud file recording; device playback recording is
        // left running.
        stopRecordIfStarted(filePlayCtrl);
    }

    @Override
    public void onListRefresh() {
        // A list refresh stops whatever is playing.
        stopPlayer();
    }

    @Override
    public boolean shouldIgnoreEvent(int sepId, int typeId) {
        return false;
    }

    /**
     * Continues on the current playId instead of restarting. Both callbacks release the permit,
     * make the timeline touchable again and dismiss the loading dialog.
     */
    @Override
    public void playNextFile(final XmRemoteFile xmFile, final int startPos) {
        // This path is not synchronized, unlike playFileAt. It relies only on the playLock
        // permit to keep two starts apart.
        if ((!CloudPlayBackActivity.this.destroyed && !CloudPlayBackActivity.this.finishing) && !CloudPlayBackActivity.this.stopRequested && xmSystem.isXmMgrConnected() && !playbackCtrl.isPlayProcessing()) {
            if (!xmSystem.xmCheckPermisson(XmPermissonAction.Ctrl_Playback, cameraId)) {
                ToastHelper.showShortResource(CloudPlayBackActivity.this, R.string.you_do_not_have_this_permission);
            } else if (playLock.tryAcquire()) {
                timeLineFragment.setTouchable(false);
                showLoadingWithCallback(backKeyListener);
                Logger2.debug("ContinuePlayback", "==xmContinewPlayback begin======");
                playbackCtrl.xmContinewPlayback(playId, xmFile, startPos, new OnXmListener<Integer>() {
                    @Override
                    public void onSuc(Integer posTime) {
                        Logger2.debug("ContinuePlayback", "==xmContinewPlayback onSuc:" + posTime);
                        playLock.release();
                        timeLineFragment.setTouchable(true);
                        dismissLoading();
                    }

                    @Override
                    public void onErr(XmErrInfo err) {
                        Logger2.debug("ContinuePlayback", "==xmContinewPlayback onErr:" + err.errCode);
                        playLock.release();
                        timeLineFragment.setTouchable(true);
                        dismissLoading();
                        // On error it falls back to a full restart through playFileAt. The
                        // permit was released just above, so that call can take it again.
                        playFileAt(xmFile, startPos);
                    }
                });
            }
        }
    }

    @Override
    public void playCloudFiles(List<XmRemoteFile> remoteFiles) {
        // tryAcquire is the last operand, so the permit is taken only once every other check has
        // passed, and nothing needs releasing on refusal. The timeline fragment starts the cloud
        // list on this GL view, and both callbacks release the permit.
        if ((!CloudPlayBackActivity.this.destroyed && !CloudPlayBackActivity.this.finishing) && !CloudPlayBackActivity.this.stopRequested && xmSystem.isXmMgrConnected() && !playbackCtrl.isPlayProcessing() && playLock.tryAcquire()) {
            stopPlayer();
            if (device != null) {
                LogReporter.reportStart(LogAction.CloudPlayback, new KeyValue("cameraid", "" + device.getmCameraId()), new KeyValue("mac", "" + device.getmUuid()), new KeyValue("name", "" + device.getmName()), new KeyValue("filelen", "" + remoteFiles.size()), new KeyValue("username", currentAccount == null ? "" : currentAccount.getmUsername()), new KeyValue("userid", CloudPlayBackActivity.this.currentAccount == null ? "-1" : "" + CloudPlayBackActivity.this.currentAccount.getmUserId()), new KeyValue("countryCode", xmSystem.xmGetUserLoginCountry()));
            }
            playStarting = true;
            timeLineFragment.playCloudFiles(remoteFiles, glView, cameraId, new OnXmSimpleListener() {
                @Override
                public void onSuc() {
                    // On success, message 102 refreshes the title and controls, and the
                    // stream-rate row is hidden.
                    uiHandler.sendEmptyMessage(102);
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mainStreamRateLayout.setVisibility(View.INVISIBLE);
                        }
                    });
                    playLock.release();
                }

                @Override
                public void onErr(XmErrInfo err) {
                    playLock.release();
                }
            });
        }
    }

    @Override
    public void onDebugEvent(XmSysEvent.XmSysDebugEventInfo xmSysDebugEventInfo) {
    }

    /**
     * capturing blocks overlapping captures. It is cleared in CaptureResultListener, or at once
     * when neither controller is playing.
     */
    public final void onCaptureRequested() {
        PermissionUtil.PermissionType permissionType = PermissionUtil.PermissionType.Storage;
        if (PermissionUtil.hasPermission(this, permissionType)) {
            // A second request while one capture is outstanding is ignored.
            if (!capturing) {
                boolean verticalScreenCapture;
                Time time = new Time();
                time.setToNow();
                // Time.month counts from 0, hence the +1. Fields are not zero-padded, so five
                // minutes past the hour shows as 5m, not 05m.
                String fileName = time.year + "y" + (time.month + 1) + "M" + time.monthDay + "d" + time.hour + "h" + time.minute + "m" + time.second + "s" + ".jpg";
                XmAccount curAccount = xmSystem.xmGetCurAccount();
                if (curAccount != null) {
                    String userName = curAccount.getmUsername();
                    String captureDir = StoragePaths.getCaptureDir(userName);
                    verticalScreenCapture = xmSystem.xmCheckFeature(XmFeatureAction.Feature_Vertical_Screen_H, cameraId);

                    // Lens-rotate cameras turned to 270 capture with the vertical-screen flag, the
                    // same rule as recording.
                    if(xmSystem.xmCheckFeature(XmFeatureAction.FEATURE_Lens_Rotate_Camera,cameraId) ){
                        if(lensAngle==270){
                            verticalScreenCapture=true;
                        }

                    }

                    int supportHDLevel = device.getSupportHDLevel();
                    // needCaptureHd is true only for support levels 1 and 2.
                    boolean needCaptureHd = supportHDLevel == 2 || supportHDLevel == 1;
                    capturing = true;
                    Logger2.debug("PlaySem", "------mRealplayCtrl.isPlaying()6--------");
                    if (playbackCtrl.isPlaying()) {
                        playbackCtrl.xmCapture(captureDir, fileName, verticalScreenCapture, new CaptureResultListener(userName), needCaptureHd);
                    } else if (filePlayCtrl.isCloudFileplaying()) {
                        filePlayCtrl.xmCapture(captureDir, fileName, verticalScreenCapture, new CaptureResultListener(userName), needCaptureHd);
                    } else {
                        capturing = false;
                    }
                }
            }
        } else {
            requestPermission(this, permissionType, 109, true);
        }
    }

    /**
     * Averages the last three samples. Starting after a reset with video samples 30, 60 and 90,
     * the shown values are 30, then 90/2 = 45, then 180/3 = 60; a fourth sample of 120 replaces
     * slot 0, giving 270/3 = 90. Integer division drops any remainder.
     */
    @Override
    public void onStreamRate(final long rate, final long audioRate) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // keep the last samples and show their average
                rxRates[rateIndex] = rate;
                txRates[rateIndex] = audioRate;
                rateIndex++;
                rateSampleCount++;
                long totalRxRate = 0;
                long totalTxRate = 0;
                int maxIndex = rxRates.length;
                for (int i = 0; i < rxRates.length; i++) {
                    totalRxRate += rxRates[i];
                    totalTxRate += txRates[i];
                }
                // Until three samples have arrived, the empty slots are still 0, so the sum is
                // divided by the number of samples instead of by three.
                if(rateSampleCount<=rxRates.length) {
                    maxIndex = rateSampleCount;
                }
                totalRxRate/= maxIndex;
                totalTxRate/= maxIndex;
                if (rateIndex >= rxRates.length) {
                    rateIndex = 0;
                }

                mainStreamRateView.setText(totalRxRate +" kB/s");
                audioStreamRateView.setText(totalTxRate +" kB/s");
            }
        });
    }

    @Override
    public void onGetStream() {
    }

    /**
     * A negative position restores the device name in the title; otherwise the title shows the
     * position as a percentage, for example 42 becomes "42%". Both are skipped once decoding is
     * too slow.
     */
    @Override
    public void onPlaybackPos(final int pos) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!decodeSlow) {
                    if (pos < 0) {
                        setBarTitleWithBack(getPlaybackDeviceName());
                        return;
                    }
                    setBarTitleWithBack(pos + "%");
                }
            }
        });
    }

    public void resetStreamRates() {
        for (int i = 0; i < rxRates.length; i++) {
            rxRates[i] = 0;
            txRates[i] = 0;
        }
        rateSampleCount = 0;
        rateIndex = 0;
    }


    /**
     * The icon is set up only when not already visible, so repeated stream reports do not reload
     * it. It is tinted white with SRC_IN.
     */
    public final void showEncryptionLock() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (titleIcon.getVisibility() != View.VISIBLE) {
                    titleIcon.setVisibility(View.VISIBLE);
                    titleIcon.setImageResource(R.drawable.encryption_lock);
                    titleIcon.setColorFilter(getResources().getColor(R.color.color_white), PorterDuff.Mode.SRC_IN);
                }
            }
        });
    }

    public final void hideEncryptionLock() {
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                if (titleIcon.getVisibility() == View.VISIBLE) {
                    titleIcon.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * securityTipShown is set inside the posted task. After that task has run, later calls do
     * nothing, so the banner and its timer are shown once per activity.
     */
    public final void startEncryptionTimer() {
        if (!securityTipShown) {
            this.messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    encryptionText.prepareScroll(getWindowManager());
                    securityTipShown = true;
                    encryptionTipLayout.setVisibility(View.VISIBLE);
                    encryptionTimer = new EncryptionTimer();
                    encryptionTimer.start(1000, true);
                }
            });
        }
    }

    /**
     * Maps security event types to the password panel. Types 2, 3 and 4 open it with their own
     * hint, and type 2 uses a decryption-failure hint only when mine is true and the account is
     * not local. If the panel is already open, only the hint changes, and only when it differs
     * from the current one. Type 0 clears encryptionPending and hides the panel.
     */
    public final void handleSecurityEvent(INordaRenCtrl ctrl,XmSecurityEvent securityEvent, boolean mine) {
        encryptionPending = true;
        int resId = 0;
        if (securityEvent.getmEventType() == 2) {
            if (securityInputLayout.getVisibility() != 0) {
                final boolean fMine = mine;
                final INordaRenCtrl fctrl=ctrl;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (fMine && !currentAccount.isLocal()) {
                            showSecurityInput(fctrl, R.string.decryption_fail, true);
                        } else {
                            showSecurityInput(fctrl, R.string.play_file_default_psw_err, true);
                        }
                    }
                });
            } else if (!securityInput.getHint().equals(getString(R.string.play_file_default_psw_err))) {
                if (mine && !currentAccount.isLocal()) {
                    resId = R.string.decryption_fail;
                } else {
                    resId = R.string.play_file_default_psw_err;
                }
            }
        } else if (securityEvent.getmEventType() == 3) {
            if (securityInputLayout.getVisibility() != View.VISIBLE) {
                final INordaRenCtrl fctrl=ctrl;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showSecurityInput(fctrl,R.string.device_encryption_enter_psw, false);
                    }
                });
            } else if (!securityInput.getHint().equals(getString(R.string.device_encryption_enter_psw))) {
                resId = R.string.device_encryption_enter_psw;
            }
        } else if (securityEvent.getmEventType() == 4) {
            if (securityInputLayout.getVisibility() != View.VISIBLE) {
                final INordaRenCtrl fctrl=ctrl;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showSecurityInput(fctrl, R.string.incorrect_password, false);
                    }
                });
            } else if (!securityInput.getHint().equals(getString(R.string.incorrect_password))) {
                resId = R.string.incorrect_password;
            }
        } else if (securityEvent.getmEventType() == 0) {
            // Only type 0 clears encryptionPending; every other type leaves it set by the first
            // line.
            encryptionPending = false;
            if (securityInputLayout.getVisibility() == View.VISIBLE) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (securityInputLayout != null) {
                            securityInputLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }
        // resId stays 0 when the panel was closed and a posted task opened it, or when the hint
        // already matched.
        if (resId != 0) {
            showPasswordHint(resId);
        }
    }

    /**
     * Mirrors handleSecurityEvent for cloud file reads, with event types 6, 7, 8 and 0. Type 6
     * chooses its hint from whether the account is local alone, with no owner flag.
     */
    public final void handleFileReadEvent(IXmFilePlayCtrl ctrl, XmFileReadEvent fileReadEvent) {
        int resId = 0;
        encryptionPending = true;
        if (fileReadEvent.getmEventType() == 6) {
            if (securityInputLayout.getVisibility() != 0) {

                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!currentAccount.isLocal()) {
                            showSecurityInput(ctrl, R.string.decryption_fail, true);
                        } else {
                            showSecurityInput(ctrl, R.string.play_file_default_psw_err, true);
                        }
                    }
                });
            } else if (!securityInput.getHint().equals(getString(R.string.play_file_default_psw_err))) {
                if (!currentAccount.isLocal()) {
                    resId = R.string.decryption_fail;
                } else {
                    resId = R.string.play_file_default_psw_err;
                }
            }
        } else if (fileReadEvent.getmEventType() == 7) {
            if (securityInputLayout.getVisibility() != View.VISIBLE) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showSecurityInput(ctrl, R.string.device_encryption_enter_psw, false);
                    }
                });
            } else if (!securityInput.getHint().equals(getString(R.string.device_encryption_enter_psw))) {
                resId = R.string.device_encryption_enter_psw;
            }
        } else if (fileReadEvent.getmEventType() == 8) {
            if (securityInputLayout.getVisibility() != View.VISIBLE) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showSecurityInput(ctrl, R.string.incorrect_password, false);
                    }
                });
            } else if (!securityInput.getHint().equals(getString(R.string.incorrect_password))) {
                resId = R.string.incorrect_password;
            }
        } else if (fileReadEvent.getmEventType() == 0) {
            encryptionPending = false;
            if (securityInputLayout.getVisibility() == View.VISIBLE) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (securityInputLayout != null) {
                            securityInputLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }
        if (resId != 0) {
            showPasswordHint(resId);
        }
    }

    public final void showPasswordHint(final int resId) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                securityInput.setHint(resId);
            }
        });
    }

    public final boolean isValidPassword(String psw) {
        return StringUtils.isValidPassword(psw);
    }

    /**
     * Called through uiHandler by both event handlers. Each call replaces the confirm listener, so
     * the controller and owner flag of the latest event win. An invalid password keeps the panel
     * open with a toast. A valid one goes to setOwnerAccount with the camera id for owner prompts,
     * or to setSecurityPsw otherwise, and then the keyboard and panel are hidden.
     */
    public final void showSecurityInput(final IXmSecurityPlayCtrl ctrl, int errorRes, final boolean owner) {
        securityInputLayout.setVisibility(View.VISIBLE);
        securityInput.setHint(errorRes);
        securityInput.setText("");
        this.securityConfirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String psw = securityInput.getText().toString();
                if (!isValidPassword(psw)) {
                    ToastHelper.showShortResource(getContext(), R.string.psw_format_error);
                    return;
                }
                if (!owner) {
                    ctrl.setSecurityPsw(psw);
                } else {
                    ctrl.setOwnerAccount(cameraId, psw);
                }

                hideKeyboardFor(securityInput);
                securityInputLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Sizes the GL view inside the outer container. In landscape, or when the container is square,
     * taller than wide, or at least twice as wide as tall, it fills the width; otherwise its width
     * becomes height minus 1. Example: 1080 by 600 gives 599, while 1080 by 500 gives MATCH_PARENT
     * since 1080 >= 1000. The params are set only when gravity, width or height changed, and any
     * exception leaves the layout as it was.
     */
    public final void adjustPlayerLayout() {
        int width = 0;
        if (playContainer.getWidth() > 0 && playContainer.getHeight() > 0) {
            try {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ((View) glView).getLayoutParams();
                int gravity = lp.gravity;
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE || playContainerOuter.getWidth() <= playContainerOuter.getHeight() || playContainerOuter.getWidth() >= playContainerOuter.getHeight() * 2) {
                    width = -1;
                } else {
                    width = playContainerOuter.getHeight() - 1;
                }
                if (!(17 == lp.gravity && width == lp.width && -1 == lp.height)) {
                    lp.gravity = 17;
                    lp.width = width;
                    lp.height = -1;
                    ((View) glView).setLayoutParams(lp);
                    playContainerOuter.requestLayout();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Same rule as adjustPlayerLayout, but the caller's flag replaces the current configuration
     * check. onViewClicked calls it right after requesting landscape, before that rotation has
     * been applied.
     */
    public final void setFullscreenLayout(boolean isLanscape) {
        int width = 0;
        if (playContainer.getWidth() > 0 && playContainer.getHeight() > 0) {
            try {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ((View) glView).getLayoutParams();
                int gravity = lp.gravity;
                if (isLanscape || playContainerOuter.getWidth() <= playContainerOuter.getHeight() || playContainerOuter.getWidth() >= playContainerOuter.getHeight() * 2) {
                    width = -1;
                } else {
                    width = playContainerOuter.getHeight() - 1;
                }
                if (!(17 == lp.gravity && width == lp.width && -1 == lp.height)) {
                    lp.gravity = 17;
                    lp.width = width;
                    lp.height = -1;
                    ((View) glView).setLayoutParams(lp);
                    playContainerOuter.requestLayout();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Owner type 3 takes the stored row's name. Owner type 1 cuts the name at its first '@', so
     * "cam@x" shows "cam", while a name with no '@' or one starting with '@' is kept whole. Other
     * owner types use the raw name, and a missing device gives "".
     */
    public final String getPlaybackDeviceName() {
        if (device != null) {
            if (device.getmOwnerType() != 3) {
                String name = device.getmName();
                int i;
                if (device.getmOwnerType() == 1) {
                    // shared devices show the name without the part from '@' on
                    for (i = 0; i < name.length(); i++) {
                        if (name.charAt(i) == '@') {
                            break;
                        }
                    }
                    if (i == name.length()) {
                        i = 0;
                    }
                    if (i != 0) {
                        name = name.substring(0, i);
                    }
                }
                return name;
            } else if (this.dbDevice != null) {
                return dbDevice.getName();
            }
        }
        return "";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 returning result 1001 or 1002 exits playback; every result still reaches
        // super.
        if (requestCode == 1) {
            if (resultCode == 1001) {
                exitPlayback();
            } else if (resultCode == 1002) {
                exitPlayback();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void postNetworkEvent() {
        super.postNetworkEvent();
        Logger2.debug("PlayAc","======");
        // After the base handling, a network event backs out through onBackPressed.
        onBackPressed();
    }

    /**
     * Does nothing when the controller is not recording. Otherwise it shows loading and stops the
     * recording. On success the file is copied into Movies/_360eyes/<username>/ and the temporary
     * file is deleted; if the copy throws, the uri stays null and the CaptureEvent is still
     * posted. On failure, code 600012, when not handled elsewhere, gives the too-short toast and a
     * refresh of the record icon.
     */
    public final void stopRecordIfStarted(INordaRenRecordCtrl ctrl) {
        Logger2.debug("RecordFormat","------stopRecordIfStarted----  "+ctrl.isRecording());
        if (ctrl.isRecording()) {
            showLoading();
            ctrl.xmStopRecord(new OnXmListener<String>() {
                @Override
                public void onErr(XmErrInfo err) {
                    dismissLoading();
                    if (!handleRequestError(err.errId, err.errCode) && err.errCode == 600012L) {
                        ToastHelper.showShortResource(CloudPlayBackActivity.this, R.string.recording_time_is_too_short);

                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                playCtrlFragment.updateRecordIcon();
                            }
                        });

                    }
                }

                @Override
                public void onSuc(final String filePath) {
                    dismissLoading();
                    ToastHelper.showShortResource(CloudPlayBackActivity.this, R.string.save_video_success);
                    Uri uri = null;
                    try {
                        String sysPath = String.format("%s/%s/%s/", Environment.DIRECTORY_MOVIES, "_360eyes", xmSystem.xmGetCurAccount().getmUsername());
                        if (FileUtils2.fileExists(filePath)) {
                            uri = MediaFiles.saveFile(getApplicationContext(), filePath, sysPath);
                            FileUtils2.deleteFilePath(filePath);
                        }
                    } catch (Exception e) {
                    }
                    final Uri structuralUri = uri;
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new CaptureEvent(structuralUri));
                            playCtrlFragment.updateRecordIcon();
                        }
                    });
                }
            });
        }
    }


    /**
     * Acts only on the first decode error. It sets decodeSlow and replaces the title with a small
     * red warning, which the title updates elsewhere then leave in place.
     */
    public FFmpegDecodeErrListener decodeSlowListener = new FFmpegDecodeErrListener() {
        @Override
        public void onDecodeError(int iErrCode, int sysErrCode) {
            if (!decodeSlow) {
                decodeSlow = true;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        TextView title = (TextView) findViewById(R.id.tv_bar_title);
                        title.setTextSize(12);
                        title.setText(R.string.decode_too_slow);
                        title.setTextColor(Color.RED);
                    }
                });
            }
        }
    };

    /**
     * A record format change stops only a device playback recording, not a cloud file one.
     */
    @Override
    public void onRecordFormatChange() {
        Logger2.debug("RecordFormat","------onRecordFormatChange----");
        stopRecordIfStarted(playbackCtrl);
    }

    @Override
    public void OnLensRotate(float angle) {
        lensAngle=angle;
    }

    /**
     * A type 0 stream report ends the playStarting phase. errMsg 0 hides the lock icon; 1 or 2
     * show it and start the tip banner; other values change nothing.
     */
    @Override
    public void onGetDetailStream(int streamType, int errMsg, int sErrCode) {
        if (streamType == 0 && playStarting) {
            playStarting = false;
        }
        switch (errMsg) {
            case 0:
                hideEncryptionLock();
                return;
            case 1:
            case 2:
                showEncryptionLock();
                startEncryptionTimer();
                return;
            default:
                return;
        }
    }

    /**
     * Static accessors over this activity's fields and methods for code outside the class. Each
     * pair of same-purpose getters returns the same field.
     */
    public static boolean isPlayCancelled(CloudPlayBackActivity instance) {
        return instance.stopRequested;
    }

    public static boolean isStopRequested(CloudPlayBackActivity instance) {
        return instance.stopRequested;
    }

    public static boolean isFinishing(CloudPlayBackActivity instance) {
        return instance.finishing;
    }

    public static IXmPlaybackCameraCtrl getPlaybackCtrl(CloudPlayBackActivity instance) {
        return instance.playbackCtrl;
    }

    public static BackKeyListener getBackKeyListener(CloudPlayBackActivity instance) {
        return instance.backKeyListener;
    }

    public static XmTimeLineFragment getTimeLineFragment(CloudPlayBackActivity instance) {
        return instance.timeLineFragment;
    }

    public static Handler getUiHandler(CloudPlayBackActivity instance) {
        return instance.uiHandler;
    }

    public static Handler getQueueHandler(CloudPlayBackActivity instance) {
        return instance.workerHandler;
    }

    public static Handler getQueueHandler2(CloudPlayBackActivity instance) {
        return instance.workerHandler;
    }

    public static void setPlayId(CloudPlayBackActivity instance, int playId) {
        instance.playId = playId;
    }

    public static IXmSystem getXmSystem5(CloudPlayBackActivity instance) {
        return instance.xmSystem;
    }

    public static IXmSystem getXmSystem6(CloudPlayBackActivity instance) {
        return instance.xmSystem;
    }

    public static IXmSystem getXmSystem7(CloudPlayBackActivity instance) {
        return instance.xmSystem;
    }

    public static Context getHostContext5(CloudPlayBackActivity instance) {
        return instance;
    }

    public static Context getHostContext6(CloudPlayBackActivity instance) {
        return instance;
    }

    public static void finishPlayback(CloudPlayBackActivity instance) {
        instance.exitPlayback();
    }

    /**
     * retryCount is reset to 0 by playFileAt and raised by nextRetryCount.
     */
    public static int getRetryCount(CloudPlayBackActivity instance) {
        return instance.retryCount;
    }

    public static void nextRetryCount(CloudPlayBackActivity instance) {
        instance.retryCount++;
    }

    /**
     * Goes straight to startPlaybackFile, so the caller must already hold playLock.
     */
    public static void startPlaybackOf(CloudPlayBackActivity instance, XmRemoteFile file, int startPos) {
        instance.startPlaybackFile(file, startPos);
    }

    public static LinearLayout getStreamRateLayout(CloudPlayBackActivity instance) {
        return instance.mainStreamRateLayout;
    }
}
