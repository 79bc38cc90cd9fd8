package com.pelrelio.activity.play;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Time;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;

import com.nordaren.core.model.Xm3DPoint;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmStreamMode;
import com.nordaren.core.sysInterface.INordaRenRecordCtrl;
import com.nordaren.core.sysInterface.IXmPlaybackCameraCtrl;
import com.nordaren.core.sysInterface.IXmRealplayCameraCtrl;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.core.sysInterface.OnXmStartResultListener;
import com.nordaren.core.view.decoderView.IXmGlView;
import com.nordaren.core.view.decoderView.OnPtzCtrlListener;
import com.nordaren.core.view.decoderView.XmGlView;
import com.nordaren.utils.ToastHelper;
import com.pelrelio.R;
import com.pelrelio.activity.photo.GotoUnionActivity;
import com.pelrelio.base.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.io.FileUtils2;
import app.media.MediaFiles;
import app.storage.StoragePaths;

/**
 * Live view of one camera (intent extra "ID"): the picture, the play controls (talk, snapshot,
 * record, sound, quality, light, panorama), pan-tilt arrows and zoom, and the timeline whose
 * recordings it plays back; going back to the present returns to live view. Opened from an alarm
 * (extras NeedPlayBack, RemoteBeginTime, alarm_type) it plays that alarm's recording instead.
 */
public class V2DevicePlayActivity extends BaseActivity implements PlaybackController {
    public int cameraId;
    public XmDevice device;
    public IXmRealplayCameraCtrl realplayCtrl;
    public IXmPlaybackCameraCtrl playbackCtrl;
    public IXmGlView glView;
    public XmPlayCtrlFragment playCtrlFragment;
    public XmTimeLineFragment timeLineFragment;
    public XmVolumDisplayFragment volumeFragment;
    public XmLightCtrlFragment lightFragment;
    public View lightContainer;
    /**
     * -1 means no handle yet. A handle is set only when its start succeeds.
     */
    public int livePlayId = -1;
    public int playbackId = -1;
    /**
     * Set while a snapshot is pending and cleared in both capture callbacks, so extra taps are
     * dropped meanwhile.
     */
    public boolean capturing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives 0, which must then match a device or the screen closes.
        cameraId = getIntent().getIntExtra("ID", 0);
        device = xmSystem.xmFindDevice(cameraId);
        // This returns before any field is set, so onDestroy finds realplayCtrl and glView null
        // and must check them.
        if (xmSystem.xmGetCurAccount() == null || device == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_play);
        setBarTitleWithBack(device.getmName());
        realplayCtrl = xmSystem.xmGetRealplayController();
        playbackCtrl = xmSystem.xmGetPlaybackController();
        glView = new XmGlView(this, null);
        // The device type is set before any stream is started into the view.
        glView.setDeviceType(device.getmDevType());
        ((FrameLayout) findViewById(R.id.play_playcontainer)).addView((View) glView, -1, -1);
        bindClickListener(R.id.btn_ptz_up);
        bindClickListener(R.id.btn_ptz_down);
        bindClickListener(R.id.btn_ptz_left);
        bindClickListener(R.id.btn_ptz_right);
        bindClickListener(R.id.btn_zoom_in);
        bindClickListener(R.id.btn_zoom_out);
        lightContainer = findViewById(R.id.play_light_container);
        // The fragments must exist before startLive, because the start callback calls
        // playCtrlFragment.initViews.
        setupFragments();
        // From an alarm the timeline plays the alarm's recording (its extras) instead.
        if (!getIntent().getBooleanExtra("NeedPlayBack", false)) {
            startLive();
        }
    }

    public final void setupFragments() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        playCtrlFragment = new XmPlayCtrlFragment();
        timeLineFragment = new XmTimeLineFragment();
        timeLineFragment.setArguments(getIntent().getExtras()); // its alarm_type: card or cloud
        volumeFragment = new XmVolumDisplayFragment();
        lightFragment = new XmLightCtrlFragment();
        lightFragment.setChannel(cameraId);
        playCtrlFragment.setCurrentCameraId(cameraId);
        timeLineFragment.setCameraId(cameraId);
        timeLineFragment.setPlaybackController(this);
        playCtrlFragment.setTalkVolumeListener(volumeFragment);
        playCtrlFragment.setCaptureListener(new OnCaptureListener() {
            @Override
            public void onCaptureRequested() {
                capture();
            }
        });
        playCtrlFragment.setRecordListener(new OnRecordListener() {
            @Override
            public void onRecordRequested() {
                record();
            }
        });
        playCtrlFragment.setUnionListener(new UnionListener() {
            @Override
            public void onUnionRequested() {
                // Live view, playback and the cloud file are all stopped before the panorama
                // screen opens.
                stopAll();
                Intent intent = new Intent(V2DevicePlayActivity.this, GotoUnionActivity.class);
                intent.putExtra("device_camera_id", cameraId);
                startActivity(intent);
            }
        });
        playCtrlFragment.setLightListener(new PlaybackCallback() {
            @Override
            public void onFinished() {
                // Each tap toggles the light panel between shown and gone.
                lightContainer.setVisibility(lightContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        playCtrlFragment.setTalkCallback(new PlayControlListener() {
            @Override
            public void onPlay() {
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onStop() {
            }

            @Override
            public void onResume() {
            }

            @Override
            public void onPlayError(XmErrInfo xmErrInfo) {
                if (xmErrInfo != null) {
                    handleRequestError(xmErrInfo.errId, xmErrInfo.errCode);
                }
            }
        });
        playCtrlFragment.setMenuListener(new StreamModeListener() {
            @Override
            public void onStreamChanged(XmStreamMode mode) {
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                handleRequestError(xmErrInfo.errId, xmErrInfo.errCode);
            }
        });
        // commitNow attaches the fragments synchronously, so they are in place before startLive or
        // any callback uses them.
        fragmentManager.beginTransaction()
                .add(R.id.play_ctrlcontainer, playCtrlFragment, "playctrl")
                .add(R.id.play_timelinecontainner, timeLineFragment, "TimeLine")
                .add(R.id.play_talk_volume, volumeFragment, "volume")
                .add(R.id.play_light_container, lightFragment, "light")
                .commitNow();
    }

    /**
     * Starts the live stream into the view; the controls are rebuilt for live play once it runs.
     */
    public final void startLive() {
        realplayCtrl.xmStart(glView, cameraId, new OnXmStartResultListener() {
            @Override
            public void onStartSuc(boolean onlySound, int streamQty, int startHandle) {
                // This handle is the one xmStop needs. The view work is posted to the UI thread
                // through uiHandler.
                livePlayId = startHandle;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        playCtrlFragment.initViews();
                    }
                });
            }

            @Override
            public void onStartErr(final XmErrInfo errInfo) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleRequestError(errInfo.errId, errInfo.errCode);
                    }
                });
            }
        });
    }

    public final void stopAll() {
        // Each controller is stopped with its own handle, and only if it is playing. The cloud
        // file is stopped in every case.
        if (realplayCtrl.isPlaying()) {
            realplayCtrl.xmStop(livePlayId);
        }
        if (playbackCtrl.isPlaying()) {
            playbackCtrl.xmStop(playbackId);
        }
        timeLineFragment.stopCloudFile2();
    }

    @Override
    public void onViewClicked(int id) {
        if (id == R.id.btn_bar_back) {
            onBackPressed();
        } else if (id == R.id.btn_ptz_up) {
            // y -1 moves up and y 1 moves down; x -1 moves left; z 1 zooms in.
            ptz(0, -1, 0);
        } else if (id == R.id.btn_ptz_down) {
            ptz(0, 1, 0);
        } else if (id == R.id.btn_ptz_left) {
            ptz(-1, 0, 0);
        } else if (id == R.id.btn_ptz_right) {
            ptz(1, 0, 0);
        } else if (id == R.id.btn_zoom_in) {
            ptz(0, 0, 1);
        } else if (id == R.id.btn_zoom_out) {
            ptz(0, 0, -1);
        }
    }

    /**
     * Moves the pan-tilt head by one step; z is the zoom step.
     */
    public final void ptz(int x, int y, int z) {
        ((OnPtzCtrlListener) realplayCtrl).onPTZMoveBy(new Xm3DPoint(x, y, z));
    }

    /**
     * The controller that plays now: live view, or the timeline's recording.
     */
    public final INordaRenRecordCtrl activeCtrl() {
        // The order is card playback, then cloud file, then live view. capture picks its
        // controller in the same order.
        if (playbackCtrl.isPlaying()) {
            return playbackCtrl;
        }
        if (xmSystem.xmGetFilePlayController().isCloudFileplaying()) {
            return xmSystem.xmGetFilePlayController();
        }
        return realplayCtrl;
    }

    public final void capture() {
        final XmAccount account = xmSystem.xmGetCurAccount();
        // A snapshot is dropped while another is pending or while no account is logged in.
        if (capturing || account == null) {
            return;
        }
        capturing = true;
        Time time = new Time();
        time.setToNow();
        // Time.month counts from 0, hence the +1. The fields are not zero-padded, so month 1, day
        // 5, hour 9 gives "1M5d9h". Names therefore do not sort by time.
        String fileName = time.year + "y" + (time.month + 1) + "M" + time.monthDay + "d" + time.hour + "h" + time.minute + "m" + time.second + "s" + ".jpg";
        OnXmListener<String> listener = new OnXmListener<String>() {
            @Override
            public void onSuc(String photoPath) {
                capturing = false;
                saveToAlbum(photoPath, Environment.DIRECTORY_PICTURES, account.getmUsername());
                ToastHelper.showShortResource(V2DevicePlayActivity.this, R.string.save_picture_success);
            }

            @Override
            public void onErr(XmErrInfo err) {
                capturing = false;
                // The generic failure toast appears only when handleRequestError did not handle
                // the error itself.
                if (!handleRequestError(err.errId, err.errCode)) {
                    ToastHelper.showShortResource(V2DevicePlayActivity.this, R.string.save_picture_failed);
                }
            }
        };
        String captureDir = StoragePaths.getCaptureDir(account.getmUsername());
        if (playbackCtrl.isPlaying()) {
            playbackCtrl.xmCapture(captureDir, fileName, false, listener, false);
        } else if (xmSystem.xmGetFilePlayController().isCloudFileplaying()) {
            xmSystem.xmGetFilePlayController().xmCapture(captureDir, fileName, false, listener, false);
        } else {
            realplayCtrl.xmCapture(captureDir, fileName, false, listener, false);
        }
    }

    /**
     * Starts recording what plays, or stops a running recording and puts the file in the album.
     */
    public final void record() {
        final XmAccount account = xmSystem.xmGetCurAccount();
        if (account == null) {
            return;
        }
        // The controller is chosen at tap time. Stopping works only if the same one is still the
        // active controller.
        INordaRenRecordCtrl ctrl = activeCtrl();
        if (ctrl.isRecording()) {
            ctrl.xmStopRecord(new OnXmListener<String>() {
                @Override
                public void onSuc(String path) {
                    saveToAlbum(path, Environment.DIRECTORY_MOVIES, account.getmUsername());
                    refreshRecordIcon();
                }

                @Override
                public void onErr(XmErrInfo err) {
                    handleRequestError(err.errId, err.errCode);
                    refreshRecordIcon();
                }
            });
        } else {
            // Locale.US keeps the digits ASCII whatever the device language. The pattern gives
            // names like "yyyy-MM-dd-HH-mm-ss.mp4".
            String recordName = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date()) + ".mp4";
            // A false return means recording did not start. The reason is read from xmGetErrInfo
            // right away, before another call can replace it.
            if (!ctrl.xmRecord(StoragePaths.getRecordDir(account.getmUsername()), recordName, false)) {
                XmErrInfo err = xmSystem.xmGetErrInfo();
                handleRequestError(err.errId, err.errCode);
            }
        }
    }

    /**
     * Posted because record's callbacks may not run on the UI thread.
     */
    public final void refreshRecordIcon() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                playCtrlFragment.updateRecordIcon();
            }
        });
    }

    /**
     * Copies a snapshot or recording into the shared album folder of the user, as the album reads
     * it, and deletes the private copy.
     */
    public final void saveToAlbum(String path, String directory, String userName) {
        // With DIRECTORY_PICTURES this gives "Pictures/_360eyes/<user>/", the folder per user.
        String sysPath = String.format("%s/%s/%s/", directory, "_360eyes", userName);
        Uri uri = MediaFiles.saveFile(this, path, sysPath);
        // The private file is deleted only when the save returned a Uri, so a failed save keeps
        // it.
        if (uri != null) {
            FileUtils2.deleteFilePath(path);
        }
    }

    @Override
    public void playFileAt(XmRemoteFile file, int startPos) {
        // Everything else is stopped first. The timeline stays untouchable until this start
        // answers, so seeks cannot overlap.
        stopAll();
        timeLineFragment.setTouchable(false);
        playbackCtrl.xmStartPlayback(glView, cameraId, file, startPos, new OnXmListener<Integer>() {
            @Override
            public void onSuc(Integer playId) {
                playbackId = playId;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        timeLineFragment.setTouchable(true);
                        timeLineFragment.showTip(R.string.playback);
                        playCtrlFragment.initViews();
                    }
                });
            }

            @Override
            public void onErr(final XmErrInfo errInfo) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        timeLineFragment.setTouchable(true);
                        handleRequestError(errInfo.errId, errInfo.errCode);
                    }
                });
            }
        });
    }

    @Override
    public void playNextFile(final XmRemoteFile file, final int startPos) {
        // This continues within the current playback handle. On error it restarts playback of the
        // same file at the same position.
        playbackCtrl.xmContinewPlayback(playbackId, file, startPos, new OnXmListener<Integer>() {
            @Override
            public void onSuc(Integer posTime) {
            }

            @Override
            public void onErr(XmErrInfo err) {
                playFileAt(file, startPos);
            }
        });
    }

    @Override
    public void playCloudFiles(List<XmRemoteFile> files) {
        // Live and card playback are stopped before the timeline plays the cloud files into the
        // same view.
        stopAll();
        timeLineFragment.playCloudFiles(files, glView, cameraId, new OnXmSimpleListener() {
            @Override
            public void onSuc() {
            }

            @Override
            public void onErr(XmErrInfo err) {
                handleRequestError(err.errId, err.errCode);
            }
        });
    }

    @Override
    public void enterRealplay() {
        // This does nothing while live view already runs. Otherwise the playback tip is cleared
        // and live view restarts.
        if (!realplayCtrl.isPlaying()) {
            stopAll();
            timeLineFragment.clearTip();
            startLive();
        }
    }

    @Override
    public void onListStart() {
    }

    @Override
    public void onListRefresh() {
        // A list reload stops only card playback; live view and the cloud file keep playing.
        if (playbackCtrl.isPlaying()) {
            playbackCtrl.xmStop(playbackId);
        }
    }

    @Override
    public boolean shouldIgnoreEvent(int sepId, int typeId) {
        return false;
    }

    @Override
    public void onDestroy() {
        // Null only when onCreate returned early, in which case there is nothing to stop.
        if (realplayCtrl != null) {
            stopAll();
        }
        if (glView != null) {
            // The view is released after the streams into it have stopped.
            glView.onDestory();
        }
        super.onDestroy();
    }
}
