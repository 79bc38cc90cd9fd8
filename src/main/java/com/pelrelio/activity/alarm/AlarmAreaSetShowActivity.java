/*
 * Lets the user draw a motion-detection area over a picture from one camera and writes that area
 * to the device. On creation it shows the camera's cached JPEG if one exists in the user's
 * directory; otherwise it starts a live stream. When the stream reports frames, it captures a
 * thumbnail, stops the stream and shows the still instead. The GL view reports the picture size,
 * which converts between picture coordinates and the screen-sized drag rectangle in both
 * directions. Pressing done copies the converted rectangle into the motion parameters and sends
 * them, or fetches parameters first when none were passed in. SDK callbacks are posted to
 * activityHandler or messageHandler before they touch the UI.
 */
package com.pelrelio.activity.alarm;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import app.handler.WeakHandler;
import app.storage.StoragePaths;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.db.dao.idao.IDeviceDao;
import com.pelrelio.db.model.DbXmDevice;
import com.pelrelio.myutil.IpUtils;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogOkListener;
import com.pelrelio.widget.dialog.LoadingDialog;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.pelrelio.widget.dragView.dragScaleView;
import com.pelrelio.widget.img.AreaSetButton;
import com.pelrelio.widget.img.AreaSetView;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmFwParams;
import com.nordaren.core.model.XmMotionParam;
import com.nordaren.core.model.XmNetTypeInfo;
import com.nordaren.core.model.XmSecurityEvent;
import com.nordaren.core.sysInterface.INordaRenCtrl;
import com.nordaren.core.sysInterface.IXmFilePlayCtrl;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.IXmRealplayCameraCtrl;
import com.nordaren.core.sysInterface.OnGetDetailStreamListener;
import com.nordaren.core.sysInterface.OnSecurityListener;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.core.sysInterface.OnXmStartResultListener;
import com.nordaren.core.view.decoderView.IXmGlView;
import com.nordaren.core.view.decoderView.OnGlRegionChangeListener;
import com.nordaren.core.view.decoderView.XmGlView;
import com.nordaren.utils.NetUtil;
import com.nordaren.utils.ToastHelper;

import listener.ActionListener;

import db.access.AccountDaoFactory;

import com.nordaren.utils.log.Logger;

import java.io.File;

@Deprecated
public class AlarmAreaSetShowActivity extends BaseActivity implements ActionListener, OnGetDetailStreamListener {
    public IDeviceDao deviceDao;
    public DbXmDevice dbDevice;
    public NetUtil netUtil;
    public IXmGlView glView;
    public XmDevice device;
    public IXmRealplayCameraCtrl realplayCtrl;
    public FrameLayout playContainer;
    public dragScaleView dragView;
    public AreaSetView areaSetView;
    public AreaSetButton doneButton;
    public RelativeLayout remindLayout;

    /**
     * Handle returned by xmStart on success; passed to xmStop by stopRealplay and by
     * requestThumbnail.
     */
    public int streamHandle;
    public int cameraId;
    /**
     * Six values: left, top, right and bottom in picture coordinates, then the picture width and
     * height. Only the drag listener fills them, so they stay zero until the picture size is known
     * and the rectangle moves.
     */
    public float[] regionFloats = new float[6];
    /**
     * Picture size from onGlRegionSize. It stays zero until the GL view reports it, and the drag
     * listener skips conversion while either value is zero.
     */
    public int regionWidth, regionHeight;
    /**
     * Display size in pixels, taken in onCreate. It is the scale the drag rectangle's coordinates
     * are measured against.
     */
    public int screenWidth, screenHeight;
    public int[] pairBuffer = new int[2];
    public IXmFilePlayCtrl filePlayCtrl;
    public boolean isAreaSetReady = false;
    /**
     * Set when the area editor is shown, either from the remind layout or from the next button.
     */
    public boolean isAreaSetMode = false;
    /**
     * Still-image playback handle; -1 until playAlarmJpg returns a positive value. It is passed to
     * stopJpg on back and on destroy.
     */
    public int alarmJpgHandle = -1;
    /**
     * Parameters passed in the "param" intent extra; may be null. requestMotionParams replaces
     * them with the device's current ones.
     */
    public XmMotionParam motionParam;
    public IXmInfoManager infoManager;

    /**
     * Never intercepts keys; every key goes through normal handling.
     */
    @Override
    public boolean shouldIntercept(int keyCode, int action) {
        return false;
    }

    /**
     * Several failure paths end up here, so still-image playback is stopped on each of them as
     * well as on a real back press.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        filePlayCtrl.stopJpg(alarmJpgHandle);
    }

    /**
     * Each security notification from the live controller opens or refreshes the password dialog
     * for that controller.
     */
    public OnSecurityListener securityListener = new OnSecurityListener() {
        @Override
        public void onSecurityNotify(final XmSecurityEvent event) {
            showPasswordDialog(realplayCtrl, event);
        }
    };
    public PwInfoDialog pwInfoDialog = null;

    public boolean isStartPending = false;
    /**
     * Set only by a back press on the loading dialog and cleared by checkDeviceAndStart. It is
     * read only when a start attempt fails, which is how the user ends the retry loop.
     */
    public boolean isLoadingCancelled = false;
    public LoadingCancelListener loadingListener = new LoadingCancelListener();

    /**
     * The order matters: controllers, listeners and the camera id (default 0 when
     * "device_camera_id" is missing) are set up before initView. The GL view must exist before any
     * still or live playback can target it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_area_set_show);
        XmAccount curAccount = xmSystem.xmGetCurAccount();
        if (curAccount == null) {
            finish();
            return;
        }
        // -----通用处理-----
        startWorkerHandler();
        setFullScreen(false);
        netUtil = new NetUtil(this);
        realplayCtrl = xmSystem.xmGetRealplayController();
        realplayCtrl.setOnGetDetailStreamListener(this);
        realplayCtrl.xmAddSecurityListener(securityListener);
        cameraId = getIntent().getIntExtra("device_camera_id", 0);
        deviceDao = AccountDaoFactory.createDeviceDao(this);
        XmAccount xmAccount = xmSystem.xmGetCurAccount();
        if (xmAccount == null) {
            finish();
            return;
        }
        dbDevice = deviceDao.queryByKey(xmAccount.getmUserId(), cameraId);
        motionParam = (XmMotionParam) getIntent().getSerializableExtra("param");
        infoManager = xmSystem.xmGetInfoManager(cameraId);
        filePlayCtrl = xmSystem.xmGetFilePlayController();
        filePlayCtrl.setCurCameraId(cameraId);
        device = xmSystem.xmFindDevice(cameraId);

        WindowManager wm = getWindowManager();
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
        initView();
        // A cached picture is shown at once without streaming. A non-positive result from
        // playAlarmJpg, or a missing file controller, falls back to the live stream.
        if (hasCachedJpg()) {
            if (filePlayCtrl != null) {
                String jpg = StoragePaths.getUserDir(xmSystem.xmGetCurAccount().getmUserId()) + File.separator + cameraId + ".jpg";
                int res = filePlayCtrl.playAlarmJpg(cameraId, glView, jpg);
                if (res <= 0) {
                    checkDeviceAndStart();
                } else {
                    alarmJpgHandle = res;
                }
            } else {
                checkDeviceAndStart();
            }
        } else {
            checkDeviceAndStart();
        }
        addResultListener(this);
    }

    /**
     * Checks the same path that requestThumbnail writes: <user dir>/<cameraId>.jpg. Returns false
     * when no account is logged in.
     */
    public final boolean hasCachedJpg() {
        XmAccount xmAccount = xmSystem.xmGetCurAccount();
        if (xmAccount == null) {
            return false;
        }
        String photoImgPath = StoragePaths.getUserDir(xmAccount.getmUserId()) + File.separator + cameraId + ".jpg";
        File file = new File(photoImgPath);
        if (file.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Binds the buttons, creates the GL view, and links the drag rectangle to regionFloats.
     */
    private void initView() {
        bindClickListener(R.id.back);
        bindClickListener(R.id.area_set_next);
        bindClickListener(R.id.btn_area_set_done);
        doneButton = findViewById(R.id.btn_area_set_done);
        areaSetView = findViewById(R.id.area_set_outview);
        remindLayout = findViewById(R.id.remind);
        // Tapping the hint does the same as the next button: it shows the area editor and hides
        // the hint.
        remindLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                areaSetView.setVisibility(View.VISIBLE);
                remindLayout.setVisibility(View.GONE);
                isAreaSetMode = true;
            }
        });
        playContainer = (FrameLayout) findViewById(R.id.play_container);
        // The GL view is created in code and added to the container. Its region listener is the
        // source of the picture size that every coordinate conversion needs.
        glView = new XmGlView(this, null);
        glView.setOnGlRegionChangeListener(regionListener);
        playContainer.addView((View) glView);

        if (motionParam != null) {
            int regionLeft0 = motionParam.getRegion()[0];
            int regionTop0 = motionParam.getRegion()[1];
            int regionRight0 = motionParam.getRegion()[2];
            int regionBottom0 = motionParam.getRegion()[3];
            int regionLeft1 = motionParam.getPanoranic()[0];
            int regionTop1 = motionParam.getPanoranic()[1];
            int regionRight1 = motionParam.getPanoranic()[2];
            int regionBottom1 = motionParam.getPanoranic()[3];
        }
        dragView = (dragScaleView) findViewById(R.id.dragView);
        // Scales screen pixels to picture units separately on each axis. Example: screen 1080x1920
        // and picture 1920x1080, with left=540 and top=960, give 540/1080*1920=960 and
        // 960/1920*1080=540.
        dragView.setLocationListener(new dragScaleView.RectChangeListener() {
            @Override
            public void onRectChanged(int left, int top, int right, int bottom) {
                if (regionHeight != 0 && regionWidth != 0) {
                    regionFloats[0] = left / (float) screenWidth * regionWidth;
                    regionFloats[1] = top / (float) screenHeight * regionHeight;
                    regionFloats[2] = right / (float) screenWidth * regionWidth;
                    regionFloats[3] = bottom / (float) screenHeight * regionHeight;

                    // The picture size is stored with the rectangle, so submitArea sends the frame
                    // the coordinates refer to.
                    regionFloats[4] = regionWidth;
                    regionFloats[5] = regionHeight;
                }
            }
        });
    }

    /**
     * Detaches from the shared controllers, then stops the stream and the still playback. After
     * that it releases the GL view and drops the drag listener, so no callback reaches a destroyed
     * activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (realplayCtrl != null) {
            realplayCtrl.setOnGetDetailStreamListener(null);
            realplayCtrl.xmRemoveSecurityListener(securityListener);
        }
        stopRealplay();
        if (null != filePlayCtrl) {
            if (filePlayCtrl.isJpgPlaying()) {
                filePlayCtrl.stopJpg(alarmJpgHandle);
            }
        }
        if (glView != null) {
            glView.clearImg();
            glView.onDestory();
        }
        if (dragView != null) {
            dragView.clearLocationListener();
        }
    }

    @Override
    public void onGetStream() {

    }

    public boolean isVerticalChecked = false;

    /**
     * The first report with fps other than 1 triggers exactly one thumbnail request for this
     * activity. isVerticalChecked blocks later ones. The vertical-screen feature check picks the
     * thumbnail orientation.
     */
    @Override
    public void onGetDetailStream(int state, int fps, int kps) {
        if (fps != 1) {
            if (!isVerticalChecked) {
                isVerticalChecked = true;
                boolean bRes = xmSystem.xmCheckFeature(XmFeatureAction.Feature_Vertical_Screen_H, cameraId);
                requestThumbnail(bRes);
            }
        }
    }

    /**
     * Back also calls finish and plays the exit transition. Next opens the editor, and done
     * submits the dragged area.
     */
    @Override
    public void onViewClicked(int resId) {
        if (resId == R.id.back) {
            onBackPressed();
            finish();
            applyExitTransition();
        } else if (resId == R.id.area_set_next) {
            areaSetView.setVisibility(View.VISIBLE);
            remindLayout.setVisibility(View.GONE);
            isAreaSetMode = true;
        } else if (resId == R.id.btn_area_set_done) {
            // 设置监控区域;
            submitArea();
        }
    }

    /**
     * Only the size callback is used; the origin and region-change callbacks do nothing.
     */
    public class GlRegionListener implements OnGlRegionChangeListener {
        @Override
        public void onGlOriginRegion() {
        }

        @Override
        public void onGlRegionChange(int state, int step, int maxstep, int[] src_region, int[] dst_region, float[]
                scalesrc, float[] scaledst) {
        }

        /**
         * Records the picture size, then places the stored region on screen as the starting
         * rectangle. This is the inverse of the drag listener's conversion. Example: region
         * [480,270,1440,810] with picture 1920x1080 and screen 1080x1920 gives 270, 480, 810,
         * 1440. The placement is posted to messageHandler because the callback comes from the GL
         * view.
         */
        @Override
        public void onGlRegionSize(int w, int h) {
            regionWidth = w;
            regionHeight = h;

            if (motionParam != null && dragView != null) {
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        int left = (int) (motionParam.getRegion()[0] / (float) regionWidth * screenWidth);
                        int top = (int) (motionParam.getRegion()[1] / (float) regionHeight * screenHeight);
                        int right = (int) (motionParam.getRegion()[2] / (float) regionWidth * screenWidth);
                        int bottom = (int) (motionParam.getRegion()[3] / (float) regionHeight * screenHeight);
                        // A region that starts at the origin and covers the full width is pulled
                        // in by 10 pixels on each side, so the rectangle's edges stay reachable.
                        // Example: [0,0,1920,1080] maps to 0,0,1080,1920 and becomes
                        // 10,10,1070,1910.
                        if (left == 0 && top == 0 && right >= screenWidth && bottom <= screenHeight) {
                            left += 10;
                            top += 10;
                            right -= 10;
                            bottom -= 10;
                        }
                        dragView.setSelectionRect(left, top, right, bottom);
                        // The done button appears only once a starting rectangle has been placed.
                        doneButton.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }

    /**
     * Writes motionParam to the device. On success it posts a toast, result code 100001 and
     * finish. On error, handleRequestError decides first, and a generic error toast appears only
     * when that method returns false.
     */
    private void setMotionParams() {
        infoManager.xmSetMotionParams(new OnXmSimpleListener() {
            @Override
            public void onSuc() {
                int regionLeft0 = motionParam.getRegion()[0];
                int regionTop0 = motionParam.getRegion()[1];
                int regionRight0 = motionParam.getRegion()[2];
                int regionBottom0 = motionParam.getRegion()[3];
                int regionLeft1 = motionParam.getRegion()[4];
                int regionTop1 = motionParam.getRegion()[5];

                int regionLeft2 = motionParam.getPanoranic()[0];
                int regionTop2 = motionParam.getPanoranic()[1];
                int regionRight2 = motionParam.getPanoranic()[2];
                int regionBottom2 = motionParam.getPanoranic()[3];
                activityHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.showShortResource(getContext(), R.string.reconnect_camera_suc);
                        setResult(100001);
                        finish();
                    }
                });
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                if (!handleRequestError(xmErrInfo.errId, xmErrInfo.errCode)) {
                    ToastHelper.showShortResource(AlarmAreaSetShowActivity.this, R.string.operate_err);
                    return;
                }
            }
        }, motionParam);
    }

    /**
     * Forwards pause and resume to the GL view so its rendering follows the activity lifecycle.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (glView != null) {
            glView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (glView != null) {
            glView.onResume();
        }
    }

    /**
     * Needs the device found in onCreate. It clears an earlier cancel and shows the loading
     * dialog, whose back press sets isLoadingCancelled, before the start attempt.
     */
    public final void checkDeviceAndStart() {
        if (device == null) {
            ToastHelper.showShortText(this, "设备不存在！");
            return;
        }
        isLoadingCancelled = false;
        showLoadingWithCallback(loadingListener);
        startRealCamera();
    }

    /**
     * Works out a network type before starting. It combines the local net type with a type derived
     * from the device's IP, taken from firmware parameter value1. Either lookup failing falls back
     * to 0x00. With no network at all, it closes the loading dialog and backs out.
     */
    public final void startRealCamera() {
        Logger.d("XmStartLife", "---realStartCamera-----");
        if (netUtil.isNetworkAvailable()) {
            xmSystem.xmGetLocalNetType(new OnXmListener<XmNetTypeInfo>() {
                @Override
                public void onSuc(final XmNetTypeInfo netTypeInfo) {
                    final int getNetType00 = netTypeInfo.getNet_type();
                    final IXmInfoManager infoManager = xmSystem.xmGetInfoManager(cameraId);
                    infoManager.xmGetFwParams(new OnXmListener<XmFwParams>() {
                        @Override
                        public void onSuc(XmFwParams fwParams) {
                            String host = IpUtils.longToIp(fwParams.getValue1());
                            int netTypeByIp = xmSystem.getNetTypeByIp(host);

                            // Both type values are merged by IpUtils.combineBytes into the single
                            // value xmStart expects.
                            final int realNetType = IpUtils.combineBytes(getNetType00, netTypeByIp);
                            activityHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    startRealplay(realNetType);
                                }
                            });
                        }

                        @Override
                        public void onErr(XmErrInfo xmErrInfo) {

                            activityHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    startRealplay(0x00);
                                }
                            });
                        }
                    });
                }

                @Override
                public void onErr(XmErrInfo xmErrInfo) {

                    activityHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            startRealplay(0x00);
                        }
                    });
                }
            });
        } else {
            closeLoadingDialog(loadingListener);
            onBackPressed();
            return;
        }
    }

    /**
     * The start time is recorded so that retries are spaced at least one second after the attempt
     * began.
     */
    public final void startRealplay(int netType) {
        final long start0 = System.currentTimeMillis();
        realplayCtrl.xmStart(glView, cameraId, netType, new OnXmStartResultListener() {
            @Override
            public void onStartSuc(boolean onlySound, int streamQty, int startHandle) {
                // The handle is kept for the xmStop calls. When the stream carries only sound,
                // audio playback is closed.
                streamHandle = startHandle;
                closeLoadingDialog(loadingListener);
                if (onlySound) {
                    realplayCtrl.closePlayAudio();
                }
            }

            @Override
            public void onStartErr(XmErrInfo xmErrInfo) {
                if (isLoadingCancelled) {
                    closeLoadingDialog(loadingListener);
                    onBackPressed();
                    return;
                }
                // Error code 12005 is shown with the camera-not-online message and ends the
                // attempts instead of retrying.
                if (xmErrInfo.errCode == 12005L) {
                    ToastHelper.showShortResource(getContext(), R.string.camera_is_not_online);
                    closeLoadingDialog(loadingListener);
                    onBackPressed();
                    return;
                }
                final Runnable reconnect = new Runnable() {
                    @Override
                    public void run() {
                        startRealCamera();
                    }
                };
                // Any other error restarts from the network-type lookup. Example: a failure 300 ms
                // after start retries after 700 ms; a failure after 1500 ms retries immediately.
                // The loop continues until the loading dialog is cancelled or 12005 arrives.
                long end = System.currentTimeMillis();
                if (end - start0 < 1000) {
                    workerHandler.postDelayed(reconnect, 1000 - (end - start0));
                } else {
                    workerHandler.post(reconnect);
                }
            }
        });
    }

    /**
     * Stops only when the controller reports it is playing, using the handle from the last
     * successful start.
     */
    private void stopRealplay() {
        if (realplayCtrl != null && realplayCtrl.isPlaying()) {
            realplayCtrl.xmStop(streamHandle);
        }
    }

    /**
     * The first isShowing check avoids posting while a dialog is already up. The check repeats
     * inside the runnable because the dialog can appear before it runs. The dialog is built once
     * and reused. OK passes the typed text to the controller as the password, and cancel backs out
     * of the activity.
     */
    public final void showPasswordDialog(final INordaRenCtrl ctrl, final XmSecurityEvent securityEvent) {
        if (null != pwInfoDialog) {
            if (pwInfoDialog.isShowing()) return;
        }

        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != pwInfoDialog) {
                    if (pwInfoDialog.isShowing()) return;
                } else {
                    pwInfoDialog = new PwInfoDialog(getContext());
                    pwInfoDialog.setOkTextRes(R.string.confirm, new DialogOkListener() {
                        @Override
                        public void onClick() {
                            final String psw = pwInfoDialog.getInputText();
                            ctrl.setSecurityPsw(psw);
                        }
                    });
                    pwInfoDialog.setCancelable(false);
                    pwInfoDialog.setCancelTextRes(R.string.cancel, new DialogCancelListener() {
                        @Override
                        public void onClick() {
                            AlarmAreaSetShowActivity.this.onBackPressed();
                        }
                    });
                }

                // Each show starts with empty input. Event types 2, 3 and 4 each set their own
                // hint string, and type 0 dismisses the dialog instead. Any other type shows the
                // dialog with its previous hint.
                pwInfoDialog.setInputText("");
                if (securityEvent.getmEventType() == 2) {
                    pwInfoDialog.setInputWithHintRes(true, R.string.play_file_default_psw_err);
                } else if (securityEvent.getmEventType() == 3) {
                    pwInfoDialog.setInputWithHintRes(true, R.string.device_encryption_enter_psw);
                } else if (securityEvent.getmEventType() == 4) {
                    pwInfoDialog.setInputWithHintRes(true, R.string.incorrect_password);
                } else if (securityEvent.getmEventType() == 0) {
                    pwInfoDialog.dismiss();
                    return;
                }
                pwInfoDialog.show();
            }
        });

    }

    /**
     * Used when no parameters were passed in. It stores the device's current parameters and passes
     * them straight to setMotionParams.
     */
    public final void requestMotionParams() {
        infoManager.xmGetMotionParams(new OnXmListener<XmMotionParam>() {
            @Override
            public void onSuc(XmMotionParam xmMotionParam) {
                AlarmAreaSetShowActivity.this.motionParam = xmMotionParam;
                setMotionParams();
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                handleRequestError(xmErrInfo.errId, xmErrInfo.errCode);
            }
        });
    }

    /**
     * Back on the loading dialog only raises the flag; the next start failure acts on it.
     */
    public class LoadingCancelListener implements LoadingDialog.BackListener {

        @Override
        public void onBack(LoadingDialog dialog) {
            isLoadingCancelled = true;
        }
    }


    /**
     * Does nothing unless live playback is running and an account exists. It asks the controller
     * to save <cameraId>_thumbail.jpg and <cameraId>.jpg in the user directory.
     */
    public final void requestThumbnail(boolean isVertical) {
        if (!realplayCtrl.isPlaying()) {
            return;
        }
        XmAccount xmAccount = xmSystem.xmGetCurAccount();
        if (xmAccount == null) {
            return;
        }
        final String userDirPath = StoragePaths.getUserDir(xmAccount.getmUserId());
        realplayCtrl.xmThumbnail(userDirPath, cameraId + "_thumbail.jpg",
                cameraId + ".jpg", isVertical, new OnXmListener<String>() {
                    @Override
                    public void onSuc(final String s) {
                        final String jpg = userDirPath + File.separator + cameraId + ".jpg";
                        File file = new File(jpg);
                        // Once the picture exists, the live stream is stopped and the still is
                        // shown in the same GL view. A non-positive playAlarmJpg result backs out
                        // of the activity.
                        if (file.exists()) {
                            // 单画面播放时暂停实时画面
                            if (realplayCtrl.isPlaying()) {
                                realplayCtrl.xmStop(streamHandle);
                            }
                            int res = filePlayCtrl.playAlarmJpg(cameraId, glView, jpg);
                            Logger.d("Thumbnail", "---playJpg bres--- " + alarmJpgHandle);
                            if (res <= 0) {
                                onBackPressed();
                                return;
                            } else {
                                alarmJpgHandle = res;
                            }
                            // 保存缓存
                            if (dbDevice != null) {
                                XmAccount xmAccount = xmSystem.xmGetCurAccount();
                                if (xmAccount == null) {
                                    return;
                                }
                                dbDevice = deviceDao.queryByKey(xmAccount.getmUserId(), cameraId);
                                if (dbDevice == null) {
                                    dbDevice = new DbXmDevice(xmAccount.getmUserId(), cameraId, "", 1);
                                    dbDevice.setScreenBand(true);
                                }
                                dbDevice.setTinyImgFilePath(s);
                                deviceDao.insertOrUpdate(dbDevice);
                            }
                        }
                    }

                    @Override
                    public void onErr(XmErrInfo xmErrInfo) {
                    }
                });
    }

    /**
     * Truncates each of the six values toward zero; for example, 959.7 becomes 959. The last two
     * panoramic values are set to zero and the first two are kept. Without passed-in parameters,
     * the device's are fetched instead.
     */
    public final void submitArea() {
        int[] area = new int[6];
        for (int i = 0; i < regionFloats.length; i++) {
            area[i] = (int) regionFloats[i];
        }
        if (motionParam != null) {
            motionParam.setRegion(area);
            motionParam.setPanoranic(motionParam.getPanoranic()[0], motionParam.getPanoranic()[1], 0, 0);

            setMotionParams();
        } else {
            requestMotionParams();
        }
    }

    /**
     * Holds the activity through WeakHandler and adds nothing to message handling. The class uses
     * it only for post().
     */
    public class ActivityHandler extends WeakHandler<AlarmAreaSetShowActivity> {

        public ActivityHandler(AlarmAreaSetShowActivity ref) {
            super(ref);
        }

        @Override
        public void onHandled(AlarmAreaSetShowActivity ref, Message msg) {
            super.onHandled(ref, msg);

        }

    }

    /**
     * Field initializers run before onCreate, so both objects exist when initView and the SDK
     * callbacks use them.
     */
    public GlRegionListener regionListener = new GlRegionListener();
    public ActivityHandler activityHandler = new ActivityHandler(this);
}
