/*
 * Runs a panorama sweep on one camera through the PTZ controller and shows its progress as a grid
 * of thumbnails. onCreate registers ptzListener, builds a grid of 21, 30 or 45 slots chosen by
 * unionType, and starts the sweep in the matching mode. Each sub-picture callback fills the slot
 * at index, advances index and the progress bar, and position callbacks mark the current slot
 * ready. When the joined picture arrives, it is copied to the capture directory and the gallery,
 * the grid fades out, and the result screen opens. Every exit path stops a running sweep first,
 * and an error dialog can resume it.
 */
package com.pelrelio.activity.photo;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelrelio.R;
import com.pelrelio.activity.play.V2DevicePlayActivity;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myutil.FileUtils2;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogOkListener;
import com.pelrelio.widget.dialog.LoadingDialog;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.pelrelio.widget.img.AreaSetButton;
import com.pelrelio.widget.progressbar.PwLandProgressBar;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmPtzMode;
import com.nordaren.core.model.XmSecurityEvent;
import com.nordaren.core.sysInterface.IXmPTZPlayCtrl;
import com.nordaren.core.sysInterface.OnPTZProcessListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.StringUtils;
import com.nordaren.utils.ToastHelper;

import picgrid.PicItem;
import picgrid.PicGridAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.media.MediaFiles;
import app.storage.StoragePaths;
import app.view.ZoomController;

import devicemonitor.DeviceManager2;
import devicemonitor.DeviceMonitor;
import devicemonitor.LanDeviceMonitor;
import devicemonitor.MonitorRegistry;

import bus.EventBus;
import events.CaptureEvent;
import logging.Logger2;

public class V2ShakeMashineActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Taken from xmSystem in onCreate; the listener is registered on it there and unregistered in
     * onDestroy.
     */
    public IXmPTZPlayCtrl ptzCtrl;

    /**
     * Next grid slot to fill; it rises by one for each sub-picture and also drives the progress
     * bar.
     */
    public int index = 0;
    public GridView gridView;
    /**
     * Width of one grid cell in pixels, computed once after the first layout pass.
     */
    public int itemWidth = 0;
    /**
     * One entry per slot; its size is fixed by fillPicList and later replaced in place, never
     * appended to.
     */
    public List<PicItem> picList;

    public PwInfoDialog securityPswDialog, unionErrorDialog, stillContinueDialog;
    public ImageView mosaicImage;
    public ZoomController mosaicHelper;
    public int cameraId;
    public AreaSetButton playButton;
    public PicGridAdapter picAdapter;
    public String picPath;
    public String logTag = V2ShakeMashineActivity.class.getSimpleName();
    public int unionType;
    /**
     * Slot counts for union types 101, 102 and 103; each also becomes the progress bar maximum.
     */
    public int smallPicCount = 21;
    public int midPicCount = 30;
    public int largePicCount = 45;
    public boolean wdrEnabled;
    public PwLandProgressBar progressBar;
    public RelativeLayout picLayout, titleLayout;
    /**
     * Set when the user chooses to resume after an error and cleared by the next sub-picture; it
     * picks which error dialog follows a repeated failure.
     */
    public boolean continueRequested = false;

    public V2ShakeMashineActivity.PtzListener ptzListener = new V2ShakeMashineActivity.PtzListener();



    @Override
    public void onDestroy() {
        // The sweep is stopped only if the controller reports it as playing, and the listener is
        // removed so later callbacks cannot reach this finished screen.
        super.onDestroy();
        if (ptzCtrl != null) {
            if(ptzCtrl.isPTZPlaying()) {
                ptzCtrl.stopPTZ(new OnXmSimpleListener() {
                    @Override
                    public void onSuc() {
                        dismissLoading();
                    }

                    @Override
                    public void onErr(XmErrInfo xmErrInfo) {
                    }
                });
            }
            if (ptzListener != null) {
                ptzCtrl.unregisterOnPTZProcessListener(ptzListener);
            }
        }
    }

    /**
     * Receives the sweep callbacks and turns them into grid, dialog and navigation updates; grid
     * changes are posted through messageHandler rather than done inline.
     */
    public class PtzListener implements OnPTZProcessListener {
        @Override
        public void onPictureFetchOver() {
            // This loading indicator stays up until onUnionOver dismisses it.
            showLoading();
        }

        @Override
        public void onGetPTZPos(int pos) {
            // Only the first position (or the first error) dismisses the loading shown by
            // startPtzPlayback; firstPosReceived keeps later calls from dismissing a later
            // indicator.
            if (!firstPosReceived) {
                firstPosReceived = true;
                dismissLoading();
            }

            // Guards against positions that arrive after every slot is filled, or when the list
            // was left empty by an unknown union type.
            if(index >= picList.size()){
                return;
            }
            // Updates the slot at the current index, which is the slot the next sub-picture will
            // fill.
            PicItem item = picList.get(index);
            item.setPosition(pos);
            item.setReady(true);
            picList.set(index, item);
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    picAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onGetPTZSubPicture(final Bitmap bmp, byte[] jpegBuf) {
            // A new sub-picture means the sweep is moving again, so a later error is treated as a
            // first failure.
            continueRequested = false;
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Clears the highlight on every filled slot so that only the newest thumbnail
                    // is selected.
                    for (int i = 0; i < index; i++) {
                        PicItem item = picList.get(i);
                        item.setSelected(false);
                    }
                    Matrix matrix = new Matrix();
                    // Scales the frame to 100 px wide while keeping its aspect ratio, e.g. a
                    // 640x480 frame gives 100/640 = 0.15625 and a 100x75 thumbnail.
                    float rebuildScale = 100f / bmp.getWidth();
                    matrix.preScale(rebuildScale, rebuildScale);
                    Bitmap rebuildBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
                    Drawable drawable = new BitmapDrawable(getResources(), rebuildBitmap);
                    PicItem item = new PicItem();
                    item.setImage(drawable);
                    item.setPlaceholder(true);
                    item.setSelected(true);
                    item.setReady(false);
                    // Replaces the placeholder at index, then index moves to the next slot; index
                    // is read and advanced on the posted runnable, so it runs in posting order.
                    picList.set(index, item);
                    index++;
                    picAdapter.notifyDataSetChanged();
                    // Progress equals the count of filled slots, against the max set in initView.
                    progressBar.setProgress(index);
                }
            });

        }

        @Override
        public void onPTZError(XmErrInfo error) {
            if (!firstPosReceived) {
                firstPosReceived = true;
                dismissLoading();
            }
            // Every error goes through handleRequestError; only code 500008 also changes the grid
            // and offers a dialog.
            handleRequestError(error.errId, error.errCode);
            if (error.errCode == 500008) {
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        picAdapter.clearProgress();
                        // Resets the position of the slot that was about to be filled, if one
                        // remains.
                        if (index < picList.size()) {
                            PicItem item = picList.get(index);
                            item.setPosition(0);
                            picList.set(index, item);
                        }
                        // First failure offers to resume; a failure after the user already chose
                        // to resume, with no sub-picture in between, shows the final error dialog.
                        if(!continueRequested) {
                            showStillContinueDialog();
                        } else {
                            showUnionErrorDialog();
                        }
                    }
                });

            }
        }

        /**
         * Copies the joined picture to <capture dir>/<cameraId>ptz.jpg, replacing any earlier
         * copy, then adds it to the gallery under Pictures/_360eyes/<username>/ and posts a
         * CaptureEvent with the resulting Uri.
         */
        public final void saveSnapshot(){
            //保存到合适位置
            XmAccount xmAccount = xmSystem.xmGetCurAccount();
            // The file is named <cameraId>ptz.jpg, so camera 7 writes 7ptz.jpg in the user's
            // capture directory.
            String username = xmAccount.getmUsername();
            String targetPath = StoragePaths.getCaptureDir(username)
                    + File.separator + cameraId + "ptz" + ".jpg";
            final File targetFile = new File(targetPath);
            // An earlier copy for the same camera is deleted before the new one is copied in.
            if (targetFile.exists()) {
                targetFile.delete();
            }
            FileUtils2.copyFile(picPath, targetPath);
            // 保存到相册
            String subFolder = String.format(Locale.getDefault(), "%s/%s/%s/", Environment.DIRECTORY_PICTURES, "_360eyes", username);
            // The gallery copy goes under Pictures/_360eyes/<username>/ and its Uri is what the
            // CaptureEvent carries.
            Uri uri = MediaFiles.saveFile(getContext(), targetPath, subFolder);

            //通知图片已保存
            EventBus.getInstance().post(new CaptureEvent(uri));
        }

        @Override
        public void onSecurityEventCb(final XmSecurityEvent eventInfo) {
            // Posted so that the dialog is built and shown through messageHandler.
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    showSecurityPswDialog(eventInfo);
                }
            });
        }

        @Override
        public void onUnionOver(final String picPath) {
            Logger2.debug("AAAAA", "===onUnionOver===");
            // Closes the loading shown by onPictureFetchOver before the result is handled.
            dismissLoading();
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Whichever device monitor is registered is told that the device list changed;
                    // either of the two monitor types is handled.
                    DeviceManager2 deviceMonitor = (DeviceManager2) MonitorRegistry.get("TAG_DEV_MONITOR");
                    if(deviceMonitor instanceof DeviceMonitor){
                        ((DeviceMonitor)deviceMonitor).notifyDevicesChanged();
                    }else if(deviceMonitor instanceof LanDeviceMonitor){
                        ((LanDeviceMonitor)deviceMonitor).notifyDevicesChanged();
                    }
                    // The field picPath now holds the joined picture; saveSnapshot, the animation
                    // and the next screens all read it.
                    V2ShakeMashineActivity.this.picPath = picPath;
                    try {
                        saveSnapshot();
                    } catch (Exception e){

                    } finally {
                        // The animation, and so the move to the result screen, runs whether or not
                        // saving throws.
                        playDismissAnimation();
                    }
                }
            });
        }
    }

    public boolean firstPosReceived = false;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        handleConfigChange(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Turning to landscape leaves this screen for the result screen at once, passing the current
     * picPath.
     */
    private void handleConfigChange(Configuration newConfig) {
        int ori = newConfig.orientation;
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            openUnionPicActivity();
            setFullScreen(false);

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_v2_shake_mashine);
        XmAccount xmAccount = xmSystem.xmGetCurAccount();
        // Without a signed-in account there is nothing to sweep for, so the screen closes.
        if (xmAccount == null) {
            finish();
            return;
        }
        ptzCtrl = xmSystem.xmGetPTZPlayController();
        // Registered before the sweep starts so that no early callback is lost.
        ptzCtrl.registerOnPTZProcessListener(ptzListener);
        //获取传递信息
        Intent intent = getIntent();
        cameraId = intent.getIntExtra("device_camera_id", 0);
        unionType = getIntent().getIntExtra("shakemashine_union_type", 0);
        wdrEnabled = getIntent().getBooleanExtra("shakemashine_choose_wdr", false) ? true : true;
        // Must run before startPtzPlayback, because the callbacks read picList, picAdapter and
        // progressBar.
        initView();
        XmAccount xmAccount2 = xmSystem.xmGetCurAccount();
        if (xmAccount2 != null) {
            String ptzPath = StoragePaths.getPtzDir(xmAccount2.getmUsername());
            // The sub-picture save path is set before startPTZ so that the sweep uses the user's
            // PTZ directory.
            ptzCtrl.setPtzSubPicSavePath(ptzPath);
            startPtzPlayback();
            //keep screen on
            keepScreenOn();
        } else {
            finish();
        }
    }

    /**
     * Binds the views, sizes the slot list and progress bar from unionType, and sets up the grid
     * adapter and its item width.
     */
    private void initView() {
        setBarTitleRes(R.string.union_style_choolse);
        bindClickListener(R.id.btn_bar_back);
        bindClickListener(R.id.goto_play);
        bindClickListener(R.id.show_back_btn);
        titleLayout = (RelativeLayout) findViewById(R.id.maintitle);
        gridView = (GridView) findViewById(R.id.grid_img);
        progressBar = (PwLandProgressBar) findViewById(R.id.progress);
        playButton = (AreaSetButton) findViewById(R.id.goto_play);
        playButton.setText(getResources().getString(R.string.realTime));
        picLayout = (RelativeLayout) findViewById(R.id.show_pic_layout);

        picList = new ArrayList<>();

        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.color.color_white);
        Drawable drawable = new BitmapDrawable(getResources(), bmp);
        // A unionType other than 101, 102 or 103 leaves picList empty and the progress max unset.
        switch (unionType) {
            case 101:
                fillPicList(drawable, smallPicCount);
                progressBar.setMax(smallPicCount);
                gridView.setNumColumns(3);
                break;
            case 102:
                fillPicList(drawable, midPicCount);
                progressBar.setMax(midPicCount);
                gridView.setNumColumns(3);
                break;
            case 103:
                fillPicList(drawable, largePicCount);
                progressBar.setMax(largePicCount);
                gridView.setNumColumns(3);
                break;
        }

        mosaicImage = (ImageView) findViewById(R.id.play_mosaic_pic);
        picAdapter = new PicGridAdapter(this, (ArrayList) picList);

        //Tell the adapter whether the camera has a vertical screen or a rotated lens
        {
            // result becomes true when the vertical-screen feature check passes or the camera has
            // the lens-rotate feature; the adapter is told either way.
            boolean result = false;
            if (xmSystem.xmCheckFeature(XmFeatureAction.Feature_Vertical_Screen_H, cameraId)) {
                boolean isVerticalScreen = xmSystem.xmCheckFeature(XmFeatureAction.Feature_Vertical_Screen_H, cameraId);
                result = isVerticalScreen;
            }

            if (xmSystem.xmCheckFeature(XmFeatureAction.FEATURE_Lens_Rotate_Camera, cameraId)) {
                result = true;
            }
            picAdapter.setRotated(result);
        }
        gridView.setAdapter(picAdapter);
        gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs once after the grid is first laid out, when its real width is known.
                int spaceSize = getResources().getDimensionPixelOffset(R.dimen.space_size); //间距（像素）
                int width = gridView.getWidth(); //获取gridView的总宽度
                // Three columns share the width minus two gaps, e.g. width 1080 and spacing 12
                // gives (1080 - 24) / 3 = 352 px.
                itemWidth = (width - spaceSize * 2) / 3; //计算item的宽度
                gridView.setHorizontalSpacing(spaceSize);
                gridView.setVerticalSpacing(spaceSize);
                picAdapter.setItemWidth(itemWidth); //传递item的宽度给adapter
                // Removing the listener stops later layouts from recomputing the width.
                gridView.getViewTreeObserver().removeOnGlobalLayoutListener(this); //避免回调二次
            }
        });
    }

    @Override
    public void onViewClicked(int viewId) {
        // Both back buttons go through stopPtzAndExit, so a running sweep is stopped before
        // leaving.
        if (viewId == R.id.btn_bar_back) {
            stopPtzAndExit();
        } else if (viewId == R.id.show_back_btn) {
            stopPtzAndExit();
        } else if (viewId == R.id.goto_play) {
            openPlayActivity();
        }
    }

    /**
     * Fades the grid out with a decelerating curve, shows the joined picture in mosaicImage as the
     * fade starts, and opens the result screen when it ends.
     */
    public final void playDismissAnimation() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_dismiss);
        AnimationSet setinop = new AnimationSet(true);
        Interpolator inInter = new DecelerateInterpolator(2.0f);
        setinop.setInterpolator(inInter);
        setinop.addAnimation(animation);
        setinop.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Decoded from picPath, which onUnionOver set just before this animation starts.
                Bitmap bd = BitmapFactory.decodeFile(picPath);
                mosaicImage.setImageDrawable(new BitmapDrawable(getResources(), bd));
                mosaicHelper = new ZoomController(mosaicImage);
                // The zoom controller lets the user zoom the joined picture up to 8x.
                mosaicHelper.setMaxZoom(8f);
                mosaicHelper.update();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                openUnionPicActivity();

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        gridView.startAnimation(setinop);
    }

    /**
     * Hands camera id, this screen's class name, the picture path and the isFromAddFinish flag to
     * the result screen, then closes this one.
     */
    public final void openUnionPicActivity() {
        Intent intent = new Intent(V2ShakeMashineActivity.this, ShowUnionPicActivity.class);
        intent.putExtra("device_camera_id", cameraId);
        intent.putExtra("FromID", V2ShakeMashineActivity.class.getName());
        intent.putExtra("FromPath", picPath);
        // The flag given to this screen is passed on unchanged, defaulting to false.
        boolean isFormAddFinish = getIntent().getBooleanExtra("isFromAddFinish", false);
        intent.putExtra("isFromAddFinish", isFormAddFinish);
        startActivity(intent);
        finish();
        applyExitTransition();
    }

    /**
     * Opens live play for the same camera and closes this screen; picPath is null if the sweep has
     * not finished.
     */
    private void openPlayActivity() {
        Intent intent = new Intent(V2ShakeMashineActivity.this, V2DevicePlayActivity.class);
        intent.putExtra("device_camera_id", cameraId);
        intent.putExtra("FromID", V2ShakeMashineActivity.class.getName());
        intent.putExtra("FromPath", picPath);
        startActivity(intent);
        finish();
        applyExitTransition();
    }

    /**
     * If a sweep is playing, it shows loading, clears the grid progress and exits only after the
     * stop succeeds; on a failed stop the screen stays open.
     */
    public final void stopPtzAndExit() {
        if(ptzCtrl.isPTZPlaying()){
            showLoading();
            picAdapter.clearProgress();
            ptzCtrl.stopPTZ(new OnXmSimpleListener() {
                @Override
                public void onSuc() {
                    dismissLoading();
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                            applyExitTransition();
                        }
                    });

                }

                @Override
                public void onErr(XmErrInfo xmErrInfo) {
                    dismissLoading();
                }
            });
        } else {
            // With no sweep running, the exit is posted through messageHandler rather than done
            // inline.
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    finish();
                    applyExitTransition();
                }
            });
        }
    }

    /**
     * Appends picCount empty slots that all share the one drawable passed in.
     */
    public final void fillPicList(Drawable drawable, int picCount) {
        PicItem picItem = null;
        for (int i = 0; i < picCount; i++) {
            picItem = new PicItem();
            picItem.setImage(drawable);
            picItem.setPlaceholder(false);
            picItem.setSelected(false);
            picList.add(picItem);
        }
    }

    /**
     * Builds the password dialog once and reuses it; a call while it is showing does nothing, and
     * an event type of 0 returns before anything changes.
     */
    public final void showSecurityPswDialog(XmSecurityEvent eventInfo) {
        if (securityPswDialog == null) {
            securityPswDialog = new PwInfoDialog(getContext());
            securityPswDialog.setCancelable(false);
            securityPswDialog.setTitleTextRes(R.string.device_encryption_enter_psw);
            securityPswDialog.setPasswordMode(true);
            // Cancelling the password prompt stops the sweep and leaves the screen.
            securityPswDialog.setCancelTextRes(R.string.cancel, new DialogCancelListener() {
                @Override
                public void onClick() {
                    stopPtzAndExit();
                }
            });

        }
        if (securityPswDialog.isShowing()) {

        } else {
            if (eventInfo.getmEventType() != 0) {
                // Input from an earlier prompt is cleared before the dialog is set up again.
                securityPswDialog.clearInput();
            } else {
                return;
            }
            int t = eventInfo.getmEventType();
            switch (t) {
                case 0:
                    if (securityPswDialog.isShowing()) {
                        securityPswDialog.dismiss();
                    }
                    break;
                // Types 4 and 3 differ only in the hint; both send the entry through
                // setRealPlaySecurityPsw.
                case 4:
                    securityPswDialog.setInputWithHintRes(true, R.string.incorrect_password);
                    securityPswDialog.setPasswordMode(true);
                    securityPswDialog.setKeepOpenOnOk(true);
                    securityPswDialog.setOkTextRes(R.string.confirm, new DialogOkListener() {
                        @Override
                        public void onClick() {
                            String password = securityPswDialog.getInputText();

                            // A badly formatted entry only shows a toast, and the dialog stays
                            // open for another try.
                            if (!StringUtils.isValidFormat(password)) {
                                ToastHelper.showShortResource(V2ShakeMashineActivity.this, R.string.psw_format_error);
                                return;
                            } else {
                                if (ptzCtrl != null) {
                                    ptzCtrl.setRealPlaySecurityPsw(password);
                                }
                                securityPswDialog.dismiss();
                            }

                        }
                    });
                    break;
                case 3:
                    Logger2.debug("AAAAACCCCC", "EventSecurityNeedCustomPsw");
                    securityPswDialog.setInputWithHintRes(true, R.string.device_encryption_enter_psw);
                    securityPswDialog.setPasswordMode(true);
                    securityPswDialog.setKeepOpenOnOk(true);
                    securityPswDialog.setOkTextRes(R.string.confirm, new DialogOkListener() {
                        @Override
                        public void onClick() {
                            String password = securityPswDialog.getInputText();

                            if (!StringUtils.isValidFormat(password)) {
                                ToastHelper.showShortResource(V2ShakeMashineActivity.this, R.string.psw_format_error);
                                return;
                            } else {
                                if (ptzCtrl != null) {
                                    ptzCtrl.setRealPlaySecurityPsw(password);
                                }
                                securityPswDialog.dismiss();
                            }

                        }
                    });
                    break;
                // Types 1 and 2 send the entry with cameraId through setRealPlayOwnerAccount
                // instead.
                case 1:
                case 2:
                    securityPswDialog.setInputWithHintRes(true, R.string.play_file_default_psw_err);
                    securityPswDialog.setKeepOpenOnOk(true);
                    securityPswDialog.setOkTextRes(R.string.confirm, new DialogOkListener() {
                        @Override
                        public void onClick() {
                            String password = securityPswDialog.getInputText();
                            if (!StringUtils.isValidFormat(password)) {
                                ToastHelper.showShortResource(V2ShakeMashineActivity.this, R.string.psw_format_error);
                                return;
                            } else {
                                if (ptzCtrl != null) {
                                    ptzCtrl.setRealPlayOwnerAccount(cameraId, password);
                                }
                                securityPswDialog.dismiss();
                            }

                        }
                    });
                    break;
            }
            // Shown after each setup, so the OK handler always matches the latest event type.
            securityPswDialog.show();
        }
    }

    /**
     * Final error dialog with only an OK button; it cannot be cancelled, and OK stops the sweep
     * and exits.
     */
    public final void showUnionErrorDialog() {
        if (unionErrorDialog == null) {
            unionErrorDialog = new PwInfoDialog(V2ShakeMashineActivity.this);
            unionErrorDialog.setContentTextRes(R.string.joint_pic_progress_err);
            unionErrorDialog.setCancelable(false);
            unionErrorDialog.hideCancelButton();
            unionErrorDialog.setOkTextRes(R.string.try_at_next_time, new DialogOkListener() {
                @Override
                public void onClick() {
                    stopPtzAndExit();
                }
            });

        }
        unionErrorDialog.show();
    }

    /**
     * Offers a resume after the first failure; OK sets continueRequested, restarts the grid
     * animation and asks the controller to continue at the failed step, and cancel exits.
     */
    public final void showStillContinueDialog() {
        if (stillContinueDialog == null) {
            stillContinueDialog = new PwInfoDialog(V2ShakeMashineActivity.this);
            stillContinueDialog.setContentTextRes(R.string.joint_pic_progress_err);
            stillContinueDialog.setCancelable(false);
            stillContinueDialog.setOkTextRes(R.string.still_contine, new DialogOkListener() {
                @Override
                public void onClick() {
                    // With no controller there is nothing to resume, so the flag is left
                    // unchanged.
                    if(ptzCtrl == null) {
                        return;
                    }
                    continueRequested = true;
                    picAdapter.restartAnimation();
                    ptzCtrl.contineAtLastErrorStep();
                }
            });
            stillContinueDialog.setCancelTextRes(R.string.try_at_next_time, new DialogCancelListener() {
                @Override
                public void onClick() {
                    stopPtzAndExit();
                }
            });
        }
        stillContinueDialog.show();
    }

    /**
     * Starts the sweep in the mode for unionType, writing the joined picture to <device capture
     * dir>/<cameraId>.jpg, then shows a loading dialog whose back action stops the sweep.
     */
    public final void startPtzPlayback() {
        if (ptzCtrl != null) {
            XmAccount xmAccount = xmSystem.xmGetCurAccount();
            if (xmAccount == null) {
                return;
            }
            String username = xmAccount.getmUsername();
            String saveFile = StoragePaths.getDeviceCaptureDir(username, cameraId); //全景图像存放地址
            // A local path, apart from the picPath field, which is set only from onUnionOver;
            // camera 7 gives .../7.jpg.
            String picPath = saveFile + File.separator + cameraId + ".jpg";
            boolean result = false;
            // 101 maps to SmallPtz, 102 to MidPtz and 103 to LargePtz, with wdrEnabled passed as
            // the last argument.
            switch (unionType) {
                case 103:
                    if (wdrEnabled) {
                        result = ptzCtrl.startPTZ(cameraId, picPath, XmPtzMode.LargePtz, true);
                    } else {
                        result = ptzCtrl.startPTZ(cameraId, picPath, XmPtzMode.LargePtz, false);
                    }
                    break;
                case 102:
                    if (wdrEnabled) {
                        result = ptzCtrl.startPTZ(cameraId, picPath, XmPtzMode.MidPtz, true);
                    } else {
                        result = ptzCtrl.startPTZ(cameraId, picPath, XmPtzMode.MidPtz, false);
                    }
                    break;
                case 101:
                    if (wdrEnabled) {
                        result = ptzCtrl.startPTZ(cameraId, picPath, XmPtzMode.SmallPtz, true);
                    } else {
                        result = ptzCtrl.startPTZ(cameraId, picPath, XmPtzMode.SmallPtz, false);
                    }
                    break;
            }

            // A failed start reports the controller's last error and closes the screen; result
            // stays false for any other union type.
            if (!result) {
                XmErrInfo errInfo = xmSystem.xmGetErrInfo();
                handleRequestError(errInfo.errId, errInfo.errCode);
                finish();
            }
            final LoadingDialog.SingleBackListener singleBackListener = new LoadingDialog.SingleBackListener() {
                @Override
                public void onBackOnce(LoadingDialog ld) {
                    // A back press on the loading dialog stops a playing sweep and exits once the
                    // stop succeeds; if the stop fails, only the loading is dismissed.
                    if (ptzCtrl.isPTZPlaying()){
                        ptzCtrl.stopPTZ(new OnXmSimpleListener() {
                            @Override
                            public void onSuc() {
                                dismissLoading();
                                messageHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                        applyExitTransition();
                                    }
                                });
                            }

                            @Override
                            public void onErr(XmErrInfo xmErrInfo) {
                                xmErrInfo.toString();
                                dismissLoading();
                            }
                        });
                    }
                }
            };
            showLoadingWithCallback(singleBackListener);
        }
    }

    @Override
    public void onBackPressed() {
        // Back stops a running sweep and then exits.
        // If no sweep is playing, the screen exits directly.
        if(ptzCtrl.isPTZPlaying()){
            // Loading covers the wait for the stop callback.
            showLoading();
            ptzCtrl.stopPTZ(new OnXmSimpleListener() {
                @Override
                public void onSuc() {
                    dismissLoading();
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                            applyExitTransition();
                        }
                    });

                }

                @Override
                public void onErr(XmErrInfo xmErrInfo) {
                    // A failed stop keeps the screen open so the user can try again.
                    dismissLoading();
                }
            });
        } else {
            finish();
            applyExitTransition();
        }
    }
}
