/*
 * Shows one item at a time from a list of media files, as a Glide preview in an ImageView over a
 * GL decoder view, and lets the user swipe to neighbouring items, play, share, delete, or enter a
 * password for a locked file. The list comes from saved state or from the media monitor for
 * mediaDay, and the position comes from the intent. Playback reaches the screen through two
 * listeners registered with the shared play controller, one for file-read events and one for
 * decoded JPEG bitmaps; each queues its view changes on handler. Changing item follows a fixed
 * order: loadCurrentMedia resets every view, then refreshPlayer stops any running file or JPEG and
 * shows the new item.
 */
package com.pelrelio.activity.photo;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.pelrelio.R;
import com.pelrelio.activity.login.V2SpalshActivity;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.EdgeToEdgeCompat;
import com.pelrelio.model.MdMediaInfo;
import com.pelrelio.myutil.ShareFileUtil;
import com.pelrelio.widget.ImageButton.XmImageButton;
import com.pelrelio.widget.dialog.DialogOkListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.pelrelio.widget.myScrollView.PwScrollView;
import com.pelrelio.widget.progressbar.PwLandProgressBar;
import com.nordaren.core.model.XmFileReadEvent;
import com.nordaren.core.sysInterface.IXmFilePlayCtrl;
import com.nordaren.core.sysInterface.OnJpgDecodedListener;
import com.nordaren.core.sysInterface.OnXmFileReadListener;
import com.nordaren.core.view.decoderView.OnGlModelEnableListener;
import com.nordaren.core.view.decoderView.OnImagePlayListener;
import com.nordaren.core.view.decoderView.XmGlView;
import com.nordaren.utils.ScreenUtil;
import com.nordaren.utils.ToastHelper;

import app.handler.WeakHandler;
import app.media.MediaFiles;
import devicemonitor.MediaMonitor;
import devicemonitor.MonitorRegistry;
import bus.EventBus;
import events.MediaEvent;
import uriutil.UriPathUtil;
import logging.Logger2;

import java.io.File;
import java.util.ArrayList;

/**
 * 媒体文件展示Activity
 */

public class MediaShowActivity extends BaseActivity {


    public RelativeLayout encryptionLayout;
    public PwScrollView scrollView;
    public XmGlView glView;
    public RelativeLayout.LayoutParams playContainerParams;
    public RelativeLayout.LayoutParams fullScreenParams;
    /**
     * Set when the play-control button, share or delete pauses the playing file, and cleared when
     * the button resumes it; it decides which way the next click goes.
     */
    public boolean paused = false;
    public ImageView imageView;
    /**
     * Width of scrollView, read once the window gains focus. The swipe thresholds in onTouchEvent
     * are fractions of it and are 0 before that.
     */
    public int screenWidth;
    /**
     * Read from the screen_band_switch preference in onCreate, defaulting to true, and passed to
     * glView.showBand after every orientation change.
     */
    public boolean bandEnabled = true;
    public String mediaDay;
    public int mediaPosition;
    public MediaMonitor mediaMonitor;
    public PwInfoDialog deleteDialog;
    /**
     * Handles passed to stopFile and stopJpg whenever playback is stopped; both start at -1.
     */
    public int fileHandle = -1;
    public int jpgHandle = -1;
    /**
     * Set when read events of types 5 to 8 pause a playing file to show a password panel; the next
     * type-0 event restores the controls and GL view, then clears it.
     */
    public boolean needRestore = false;
    public TextView totalSecondText;
    public ProgressBar playProgress;

    public RelativeLayout transLayout;
    public String decryptPath;
    public boolean reloadPending;
    /**
     * Set when a decoded JPEG comes back null; while it is set, onImagePlayed leaves the views
     * alone. resetView clears it for the next item.
     */
    public boolean jpgFailed = false;
    public EditText passwordEdit;
    public ImageButton encryptionDownButton;
    public ImageButton playControlButton;
    public ImageButton cancelTransButton;
    public FrameLayout rightContainer;
    public ImageButton decodeButton;
    /**
     * Next mode for glView.switchMode, taken modulo 5: starting at 1, successive clicks send modes
     * 1, 2, 3, 4, 0, 1 and so on.
     */
    public int switchModeIndex = 1;
    public ImageButton switchModeButton;
    public RelativeLayout playControlLayout;
    public RelativeLayout playContainer;
    public Animation fadeAnimation;
    public ImageButton playButton;
    public ArrayList<MdMediaInfo> mediaList;
    public TextView errorText;
    public RelativeLayout titleBar;
    public RelativeLayout shareLayout;
    public RelativeLayout deleteLayout;
    public IXmFilePlayCtrl playController;
    public VideoOpenListener videoClickListener = new VideoOpenListener();

    public float touchDownX;
    public MdMediaInfo currentMedia;


    public float touchLastX;
    public PwLandProgressBar transProgress;

    public FileReadListener fileReadListener = new FileReadListener();
    public JpgDecodedListener jpgDecodedListener = new JpgDecodedListener();


    /**
     * Listener callbacks and worker threads queue their view changes through this handler instead
     * of touching the views directly.
     */
    public PlayHandler handler = new PlayHandler(this);

    public class PlayHandler extends WeakHandler<MediaShowActivity> {

        public PlayHandler(MediaShowActivity activity) {
            super(activity);
        }

        @Override
        public void onHandled(MediaShowActivity activity, Message msg) {
            super.onHandled(activity, msg);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_v2_photo_image);
        // Without a current account, the activity is finished and the splash screen is started.
        if (xmSystem.xmGetCurAccount() == null) {
            finish();
            startActivityThenExit(V2SpalshActivity.class);
        }
        // Both listeners are registered once here and removed in onDestroy; swipes unregister and
        // re-register only the read listener around a change of item.
        playController = xmSystem.xmGetFilePlayController();
        if (playController != null) {
            playController.registerFileReadListener(fileReadListener);
            playController.registerOnJpgDecodedListener(jpgDecodedListener);
        }
        Intent intent = getIntent();
        mediaPosition = intent.getIntExtra("media_position", 0);
        mediaDay = intent.getStringExtra("media_day");
        // A list saved by onSaveInstanceState under mMediaList takes priority; otherwise the list
        // for mediaDay is fetched from the registered media monitor. If neither yields a list, no
        // views are built.
        if (savedInstanceState != null && savedInstanceState.getParcelableArrayList("mMediaList") != null) {
            mediaList = savedInstanceState.getParcelableArrayList("mMediaList");
        } else {
            mediaMonitor = (MediaMonitor) MonitorRegistry.get("TAG_Media_MONITOR");
            if (mediaMonitor != null) {
                mediaList = mediaMonitor.getMediaList(mediaDay);
            }
        }
        if (mediaList != null) {
            // media_position defaults to 0 and must be a valid index into mediaList.
            currentMedia = mediaList.get(mediaPosition);
            bandEnabled = preferences.getBoolean("screen_band_switch", true);
            initView();
        }
        Logger2.d("PLayVIew", "-onCreate=== " + hashCode());
    }


    private void initView() {
        // The title shows a 1-based position; for example, index 2 of 7 items reads 3/7.
        setBarTitleWithBack((mediaPosition + 1) + "/" + mediaList.size());
        bindClickListener(R.id.btn_bar_back);
        glView = new XmGlView(this, null);
        glView.showBand(bandEnabled);
        rightContainer = (FrameLayout) findViewById(R.id.tv_bar_right_container);
        encryptionDownButton = (ImageButton) bindClickListener(R.id.encryption_down);
        switchModeButton = new XmImageButton(this);
        encryptionLayout = (RelativeLayout) findViewById(R.id.rev_encryption_psw);
        bindClickListener(R.id.encryption_down);
        passwordEdit = (EditText) findViewById(R.id.ev_psw);
        switchModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                glView.switchMode(switchModeIndex % 5);
                switchModeIndex++;
            }
        });

        decodeButton = new XmImageButton(this);
        decodeButton.setBackground(null);
        decodeButton.setImageDrawable(this.getResources().getDrawable(R.drawable.decodetransform));
        decodeButton.setColorFilter(new PorterDuffColorFilter(this.getResources().getColor(R.color.color_text_privary), PorterDuff.Mode.SRC_IN));
        // Switches to the transfer view: hides the preview, GL view and play controls, removes
        // this button from the right container, and stops any playing file before clearing the GL
        // image.
        decodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        transLayout.setVisibility(View.VISIBLE);
                        imageView.setVisibility(View.INVISIBLE);
                        rightContainer.removeView(decodeButton);
                        glView.setVisibility(View.INVISIBLE);
                        playButton.setVisibility(View.GONE);
                        playControlLayout.setVisibility(View.GONE);

                        encryptionLayout.setVisibility(View.INVISIBLE);
                        errorText.setVisibility(View.INVISIBLE);
                        if (playController.isFileplaying()) {
                            playController.stopFile(fileHandle);
                            glView.clearImg();
                        }
                        stopPlaybackState();
                    }
                });
            }
        });
        // Shows the mode-switch button only while the GL view reports its model as enabled.
        glView.setOnGLModelEnableListener(new OnGlModelEnableListener() {
            @Override
            public void onGlModelEnable(boolean enable) {
                if (!enable) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            switchModeButton.setVisibility(View.INVISIBLE);
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            switchModeButton.setVisibility(View.VISIBLE);
                        }
                    });
                }

            }
        });

        // For a video, a played frame replaces the preview with the GL view. For an image, unless
        // the JPEG decode already failed, a failed play falls back to the GL view, while a
        // successful one shows the ImageView, stops the JPEG and clears the GL surface.
        glView.setOnPtzPlayListener(new OnImagePlayListener() {
            @Override
            public void onImagePlayed(final boolean playSucess) {
                if (currentMedia.isVideo()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            errorText.setVisibility(View.GONE);
                            imageView.setVisibility(View.INVISIBLE);
                            glView.setVisibility(View.VISIBLE);
                        }
                    });
                } else if (currentMedia.isImage()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!jpgFailed) {
                                if (!playSucess) {
                                    imageView.setVisibility(View.INVISIBLE);
                                    glView.setVisibility(View.VISIBLE);
                                } else {
                                    imageView.setVisibility(View.VISIBLE);
                                    playController.stopJpg(jpgHandle);
                                    glView.clearImg();
                                }
                            }
                        }
                    });
                }
            }

        });

        scrollView = (PwScrollView) findViewById(R.id.mParentScroll);
        titleBar = (RelativeLayout) findViewById(R.id.photo_image_titlebar);
        playContainer = (RelativeLayout) findViewById(R.id.play_container);
        playContainerParams = (RelativeLayout.LayoutParams) playContainer.getLayoutParams();
        // Called only after scrollView, titleBar, playContainer and its params are looked up,
        // because applyOrientation uses all of them as well as glView.
        applyOrientation(getResources().getConfiguration());
        playControlLayout = (RelativeLayout) findViewById(R.id.play_control);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the GL view fills the container, and the
        // mode button wraps its icon and is pinned 20 px from the bottom-right corner.
        playContainer.addView(glView, new RelativeLayout.LayoutParams(-1, -1));
        //添加图形切换按钮
        playContainer.addView(switchModeButton, new RelativeLayout.LayoutParams(-2, -2));
        RelativeLayout.LayoutParams modeBtnLayoutParams = (RelativeLayout.LayoutParams) switchModeButton.getLayoutParams();

        modeBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        modeBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        modeBtnLayoutParams.rightMargin = 20;
        modeBtnLayoutParams.bottomMargin = 20;
        switchModeButton.setLayoutParams(modeBtnLayoutParams);
        switchModeButton.setImageResource(R.drawable.switch_model);
        switchModeButton.setBackground(this.getResources().getDrawable(R.drawable.switch_model_background));
        switchModeButton.setColorFilter(new PorterDuffColorFilter(0xffffffff, PorterDuff.Mode.SRC_IN));
        switchModeButton.setPadding(10, 10, 10, 10);
        // Stays hidden until the GL listener reports the model as enabled.
        switchModeButton.setVisibility(View.GONE);


        imageView = new ImageView(getContext());
        fadeAnimation = new AlphaAnimation(0.1f, 1f);
        fadeAnimation.setDuration(1000);
        // Reuses glView's match-parent params, so the preview covers the GL view at the same size;
        // because it is added later, it draws on top.
        playContainer.addView(imageView, glView.getLayoutParams());

        playButton = new ImageButton(getContext());
        playButton.setBackground(this.getResources().getDrawable(R.drawable.btn_play));
        playContainer.addView(playButton, new RelativeLayout.LayoutParams(-2, -2));

        RelativeLayout.LayoutParams playLayoutParams = (RelativeLayout.LayoutParams) playButton.getLayoutParams();
        playLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        playButton.setLayoutParams(playLayoutParams);
        // Stays hidden until loadMedia shows it.
        playButton.setVisibility(View.INVISIBLE);

        errorText = (TextView) findViewById(R.id.tv_err);
        errorText.setVisibility(View.INVISIBLE);

        playControlButton = (ImageButton) findViewById(R.id.playcontrl_btn);
        playControlButton.setBackground(null);
        // Acts only while a file is playing: it toggles between resume and pause, swaps the icon,
        // and keeps paused in step with the controller.
        playControlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playController.isFileplaying()) {
                    if (paused) {
                        playControlButton.setImageResource(R.drawable.video_pause);
                        playControlButton.setColorFilter(getResources().getColor(R.color.color_primary));
                        playController.resume();
                        paused = false;
                    } else {
                        playControlButton.setImageResource(R.drawable.play_control);
                        playControlButton.setColorFilter(getResources().getColor(R.color.color_primary));
                        playController.pause();
                        paused = true;
                    }
                }
            }
        });
        playButton.setOnClickListener(videoClickListener);

        totalSecondText = (TextView) findViewById(R.id.total_second);
        playProgress = (ProgressBar) findViewById(R.id.play_progress);

        transProgress = (PwLandProgressBar) findViewById(R.id.trans_progress);
        transProgress.setTextVisible(true);
        transLayout = (RelativeLayout) findViewById(R.id.rev_trans);
        cancelTransButton = (ImageButton) findViewById(R.id.cancel_trans);

        // Cancels a transfer: resetView also stops any running decryption, then showUnlockedMedia
        // reloads the preview.
        cancelTransButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playController != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            resetView();
                            showUnlockedMedia();
                        }
                    });
                }
            }
        });

        shareLayout = (RelativeLayout) findViewById(R.id.imgbtn_share);
        shareLayout.setOnClickListener(this);
        deleteLayout = (RelativeLayout) findViewById(R.id.imgbtn_delete);
        deleteLayout.setOnClickListener(this);
        // loadCurrentMedia must run before refreshPlayer, because it sets currentMedia and resets
        // every view that refreshPlayer then shows.
        loadCurrentMedia();
        refreshPlayer();
    }

    @Override
    public void applyWindowInsets() {
        EdgeToEdgeCompat.applySystemInsets(findViewById(R.id.media_root), true, true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        applyOrientation(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * In landscape, the container fills the screen, the title bar hides, and the portrait sizing
     * listener is removed so it cannot resize the container again. In portrait, the title bar
     * returns and the pre-draw listener is re-armed, which re-applies the portrait height. Either
     * way, the band setting is re-applied.
     */
    public final void applyOrientation(Configuration cfg) {
        if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            fullScreenParams = new RelativeLayout.LayoutParams(-1, -1);
            titleBar.setVisibility(View.GONE);
            playContainer.getViewTreeObserver().removeOnPreDrawListener(this.preDrawListener);
            playContainer.setLayoutParams(fullScreenParams);
            // startScroll(-x, 0) scrolls by minus the current offset, which returns the scroll
            // view to 0; the swipe code uses the same call to snap back.
            scrollView.startScroll(-scrollView.getScrollerX(), 0);
            this.setFullScreen(false);
        } else if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT) {
            titleBar.setVisibility(View.VISIBLE);
            this.addPreDrawListener();
            this.setFullScreen(true);
        }
        glView.showBand(this.bandEnabled);
    }

    /**
     * 加载媒体
     *
     * @param decryptable 为 false 时不显示预览图
     */
    public final void loadMedia(boolean decryptable) {
        // The preview is the picture; the GL surface shows once a file plays (its read events),
        // so that a finger's swipe over the preview reaches onTouchEvent.
        glView.setVisibility(View.INVISIBLE);
        // The play button is shown for every item; tapping it opens the item's path through
        // videoClickListener.
        playButton.setVisibility(View.VISIBLE);
        playControlLayout.setVisibility(View.GONE);

        Uri uri = currentMedia.getUri();
        String file = UriPathUtil.getPath(getContext(), uri);
        if (uri != null) {
            if (!TextUtils.isEmpty(file) && file.contains("ptz")) {
                glView.setVisibility(View.INVISIBLE);
            }
            // Both Glide caches are skipped, so each call decodes the file from the URI again.
            Glide.with(getContext()).load(uri).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).apply(RequestOptions.skipMemoryCacheOf(true)).into(imageView);
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.INVISIBLE);
        }

        // When decryptable is false, the preview is hidden after loading, which leaves only the
        // play button visible.
        if (!decryptable) {
            imageView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the password panel with the default-password-error hint and wires the confirm button
     * to DecryptListener, whose task calls onEncryptionChanged(true, flag).
     */
    public final void showDefaultPswError(boolean needCancel, boolean flag) {
        encryptionDownButton.setOnClickListener(new DecryptListener(this, flag));
        errorText.setText(getResources().getString(R.string.file_locked));
        errorText.setVisibility(View.VISIBLE);
        passwordEdit.setHint(getResources().getString(R.string.play_file_default_psw_err));
        glView.setVisibility(View.INVISIBLE);
        playButton.setVisibility(View.INVISIBLE);
        imageView.setVisibility(View.INVISIBLE);
        encryptionLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the same panel but wires it to DecryptRetryListener, which leads to
     * onEncryptionChanged(false, flag). If needCancel is true the hint reads incorrect password;
     * otherwise it asks for a password.
     */
    public final void showLockedViewWithHint(boolean needCancel, boolean flag) {
        encryptionDownButton.setOnClickListener(new DecryptRetryListener(this, flag));
        errorText.setText(getResources().getString(R.string.file_locked));
        errorText.setVisibility(View.VISIBLE);
        glView.setVisibility(View.INVISIBLE);
        playButton.setVisibility(View.INVISIBLE);
        imageView.setVisibility(View.INVISIBLE);
        encryptionLayout.setVisibility(View.VISIBLE);
        if (needCancel) {
            passwordEdit.setHint(getResources().getString(R.string.incorrect_password));
        } else {
            passwordEdit.setHint(getResources().getString(R.string.device_encryption_enter_psw));
        }
    }

    /**
     * Queued on the handler so read-event callbacks can call it: stops the file, clears the GL
     * surface, resets the progress, brings back the preview and play button, and forces portrait.
     */
    public final void onPlayFinished() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                playProgress.setProgress(0);
                Logger2.d("PLayVIew", "-playFinish-stopFile-- " + this.hashCode());
                playController.stopFile(fileHandle);
                glView.clearImg();
                playControlLayout.setVisibility(View.INVISIBLE);
                playButton.setVisibility(View.VISIBLE);
                playProgress.setProgress(0);

                switchModeButton.setVisibility(View.INVISIBLE);

                imageView.setVisibility(View.VISIBLE);
                // showUnlockedMedia calls loadMedia(true), which hides the GL view again and
                // reloads the preview.
                showUnlockedMedia();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });
    }

    /**
     * Shows the playback error text, hides the controls and forces portrait.
     */
    public final void onPlayError() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                errorText.setText(getResources().getString(R.string.mp4_play_err));
                errorText.setVisibility(View.VISIBLE);
                playControlLayout.setVisibility(View.INVISIBLE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });
    }

    /**
     * Posts the current list, after any removal, together with the given transTime on the global
     * EventBus for its subscribers.
     */
    public final void publishMediaEvent(String transTime) {
        MediaEvent mediaEvent = new MediaEvent();
        mediaEvent.setMediaList(this.mediaList);
        mediaEvent.setTransTime(transTime);
        EventBus.getInstance().post(mediaEvent);
    }

    /**
     * Stops whatever the shared controller is playing, file or JPEG, clearing the GL image after
     * each, then picks the view for currentMedia. An item with no URI shows the not-exist error; a
     * video queues showUnlockedMedia; an image hides the preview now and queues showImageOnly.
     */
    public final void refreshPlayer() {

        if (playController != null) {
            if (playController.isFileplaying()) {
                Logger2.d("PLayVIew", "-stopFile-setPlayView-- " + this.hashCode());
                playController.stopFile(fileHandle);
                glView.clearImg();
            }
            if (playController.isJpgPlaying()) {
                playController.stopJpg(jpgHandle);
                glView.clearImg();
            }
            if (currentMedia.getUri() == null) {
                playButton.setVisibility(View.INVISIBLE);
                playControlLayout.setVisibility(View.GONE);
                imageView.setVisibility(View.INVISIBLE);
                showFileNotExist();
            } else {
                if (currentMedia.isVideo()) {
                    handler.post(new Runnable() {
                        public void run() {
                            showUnlockedMedia();
                        }
                    });
                }
                if (currentMedia.isImage()) {
                    imageView.setVisibility(View.INVISIBLE);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showImageOnly();
                        }
                    });
                }
                reloadPending = false;
            }
        }
    }

    /**
     * Takes the item at mediaPosition, starts an uncached Glide load into imageView, and resets
     * all views. resetView hides the image until refreshPlayer or a read event shows it again.
     */
    public final void loadCurrentMedia() {
        currentMedia = this.mediaList.get(this.mediaPosition);
        Glide.with(getContext()).load(currentMedia.getUri()).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).apply(RequestOptions.skipMemoryCacheOf(true)).into(imageView);
        resetView();
    }

    @Override
    public void onViewClicked(int viewId) {
        if (viewId == R.id.btn_bar_back) {
            onBackPressed();
        } else if (viewId == R.id.imgbtn_share) {
            // Before sharing or deleting, a playing file is paused and the button is switched to
            // its play icon.
            if (playController.isFileplaying()) {
                if (!paused) {
                    playControlButton.setImageResource(R.drawable.play_control);
                    playControlButton.setColorFilter(getResources().getColor(R.color.color_primary));
                    playController.pause();
                    paused = true;
                }
            }
            Uri uri = currentMedia.getUri();
            if (uri == null) {
                ToastHelper.showLongResource(this, R.string.operate_err);
                return;
            }
            // Records that sharing started, so onResume dismisses the loading dialog when the user
            // comes back.
            shareRequested = true;
            showLoading();
            ShareFileUtil.shareFile(this, uri);
            return;
        } else if (viewId == R.id.imgbtn_delete) {
            if (playController.isFileplaying()) {
                if (!paused) {
                    playControlButton.setImageResource(R.drawable.play_control);
                    playControlButton.setColorFilter(getResources().getColor(R.color.color_primary));
                    playController.pause();
                    paused = true;
                }
            }
            // On confirm, deletes the file through MediaFiles by id and MIME type, removes it from
            // mediaList, and publishes the shortened list with the removed item's transTime. It
            // then leaves the screen on a later handler turn.
            deleteDialog = createPwDialog(R.string.reminder, R.string.are_you_sure_you_want_to_delete_these_items, null, null, new DialogOkListener() {
                public void onClick() {
                    MediaFiles.deleteMedia(getContext(), currentMedia.getId(), currentMedia.getMimeType());
                    mediaList.remove(currentMedia);
                    publishMediaEvent(currentMedia.getTransTime());
                    deleteDialog.dismiss();
                    handler.post(new Runnable() {
                        public void run() {
                            onBackPressed();
                        }
                    });
                }
            }, null);
            deleteDialog.show();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // The GL view follows the activity lifecycle through onPause, onResume and onDestory.
        if (glView != null) {
            glView.onPause();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }


    @Override
    public void onResume() {
        super.onResume();
        if (shareRequested) {
            dismissLoading();
        }
        if (glView != null) {
            glView.onResume();
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus && scrollView != null) {
            // The swipe thresholds are taken from this width.
            screenWidth = scrollView.getWidth();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Saves the list so onCreate can restore it instead of querying the media monitor again;
        // the position is read from the intent again.
        bundle.putParcelableArrayList("mMediaList", mediaList);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onDestroy() {
        // Releases whatever the controller still holds for this screen (a playing file, a JPEG, a
        // decryption), then unregisters both listeners and detaches and destroys the GL view.
        super.onDestroy();
        if (playController != null) {
            if (playController.isFileplaying()) {
                Logger2.d("PLayVIew", "-onDestroy-stopFile-- " + this.hashCode());
                playController.stopFile(fileHandle);
                Logger2.d("FileSHow", "mPlayControl.isFileplaying 1");
            }
            if (playController.isJpgPlaying()) {
                playController.stopJpg(jpgHandle);
            }
            if (playController.isDecrypting()) {
                stopDecryptingFile();
            }
            playController.unregisterFileReadListener(fileReadListener);
            playController.unregisterOnJpgDecodedListener(jpgDecodedListener);
        }
        if (glView != null) {
            glView.setOnGLModelEnableListener(null);
            glView.onDestory();
        }
    }

    public final void stopPlaybackState() {
    }

    /**
     * Clearing layoutPending lets the pre-draw listener resize the container once more.
     */
    public final void addPreDrawListener() {
        layoutPending = false;

        playContainer.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }


    public final void showFileNotExist() {
        errorText.setText(getResources().getString(R.string.file_notexit));
        errorText.setVisibility(View.VISIBLE);
        playControlLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Clears the password panel and error text, then reloads the preview with the play button.
     */
    public final void showUnlockedMedia() {
        encryptionLayout.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);
        loadMedia(true);
    }


    /**
     * For images, only the preview is shown and the GL view stays hidden. Orientation is left
     * unspecified here, whereas resetView and the video paths force portrait.
     */
    public final void showImageOnly() {
        glView.setVisibility(View.INVISIBLE);
        Glide.with(getContext()).load(currentMedia.getUri()).apply(RequestOptions.skipMemoryCacheOf(true)).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(imageView);
        imageView.setVisibility(View.VISIBLE);
        encryptionLayout.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Returns the screen to a blank state before another item is shown. Decryption is stopped
     * first; then every layer is hidden, the progress bars, duration text and password field are
     * emptied, the right bar container is cleared, jpgFailed is reset and portrait is forced.
     */
    public final void resetView() {
        stopDecryptingFile();
        imageView.setVisibility(View.GONE);
        glView.setVisibility(View.INVISIBLE);
        switchModeButton.setVisibility(View.INVISIBLE);
        errorText.setVisibility(View.INVISIBLE);
        playButton.setVisibility(View.INVISIBLE);
        playControlLayout.setVisibility(View.GONE);
        playProgress.setProgress(0);
        totalSecondText.setText("");
        transProgress.setProgress(0);
        passwordEdit.setText("");
        encryptionLayout.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);
        transLayout.setVisibility(View.GONE);
        rightContainer.removeAllViews();
        jpgFailed = false;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * On a new thread, finishes the controller's decryption, then deletes the output at
     * decryptPath if transProgress is at most 90; for example, 90 deletes the file and 91 keeps
     * it. Type-4 read events set that progress.
     */
    public final void stopDecryptingFile() {
        if (playController != null && playController.isDecrypting()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    playController.finishDecryptionFile();
                    // 解密未完成时删除不完整的文件
                    if (transProgress.getProgress() <= 90) {
                        File file = new File(decryptPath);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
            }).start();
        }
    }


    public final boolean checkDecryptable() {
        return false;
    }

    public final boolean isDecryptable() {
        return checkDecryptable();
    }


    public final void onEncryptionChanged(boolean decryptClicked, boolean isDecryptEnabled) {
    }

    public class VideoOpenListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Opens the current item in the app's MP4 player, whatever its real type.
            Intent intent = new Intent(MediaShowActivity.this, PlayMp4FileActivity.class);
            // Reads the item at mediaPosition, which the swipe code keeps in step with
            // currentMedia.
            intent.putExtra("mp4_path", mediaList.get(mediaPosition).getPath());
            startActivity(intent);
        }

    }

    /**
     * A null bitmap sets jpgFailed, so onImagePlayed ignores later results, and shows the play
     * error; any other bitmap replaces the preview.
     */
    public class JpgDecodedListener implements OnJpgDecodedListener {

        @Override
        public void onJpgDecoded(final Bitmap bitmap) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (bitmap == null) {
                        jpgFailed = true;
                        onPlayError();
                    } else {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            });
        }

    }

    /**
     * Each read event is queued on the handler and dispatched by its numeric type. Several cases
     * post a second time, so their view changes land one handler turn later.
     */
    public class FileReadListener implements OnXmFileReadListener {

        @Override
        public void onFileReadEvent(final XmFileReadEvent event) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    switch (event.getmEventType()) {
                        // Type 0: if a file is playing while the password panel is up, the panel
                        // is hidden and the controls and GL view are shown. If playback was paused
                        // for a password and no decryption is running, the same views are restored
                        // and needRestore is cleared. Otherwise only the panel and error text are
                        // hidden.
                        case 0:
                            handler.post(new Runnable() {
                                public void run() {
                                    if (playController.isFileplaying() && encryptionLayout.getVisibility() == View.VISIBLE) {
                                        playControlLayout.setVisibility(View.VISIBLE);
                                        errorText.setVisibility(View.GONE);
                                        encryptionLayout.setVisibility(View.GONE);
                                        glView.setVisibility(View.VISIBLE);
                                        errorText.setVisibility(View.GONE);
                                    } else if (needRestore && !playController.isDecrypting()) {
                                        playControlLayout.setVisibility(View.VISIBLE);
                                        encryptionLayout.setVisibility(View.GONE);
                                        errorText.setVisibility(View.GONE);
                                        glView.setVisibility(View.VISIBLE);
                                        needRestore = false;
                                    } else {
                                        errorText.setVisibility(View.GONE);
                                        encryptionLayout.setVisibility(View.GONE);
                                    }
                                }
                            });
                            return;
                        // Type 1: with no file playing, isDecryptable runs on a worker thread
                        // behind a loading dialog and its result goes to loadMedia. With a video
                        // playing, onPlayFinished resets the screen.
                        case 1:
                            if (!playController.isFileplaying()) {
                                showLoading();
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        final boolean decryptable = isDecryptable();
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                dismissLoading();
                                                loadMedia(decryptable);
                                            }
                                        });
                                    }
                                }).start();
                                return;
                            }
                            if (currentMedia.isVideo()) {
                                onPlayFinished();
                                return;
                            }
                            return;
                        // Type 2: playback progress as a percentage. For example, 15000 of 60000
                        // ms gives rint(15 / 60 * 100) = 25; a current/total seconds label is also
                        // set.
                        case 2:
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    float nowSeconds = event.getCurMs();
                                    float totalSeconds = event.getTotalMs();
                                    // If the total is zero, the float division gives NaN or
                                    // Infinity, which the int cast turns into 0 or
                                    // Integer.MAX_VALUE.
                                    playProgress.setProgress((int) Math.rint((nowSeconds / 1000) / (totalSeconds / 1000) * 100));
                                    totalSecondText.setText(event.getCurMs() / 1000 + "/" + event.getTotalMs() / 1000 + "s");
                                }
                            });
                            return;
                        // Types 3 and 9 both show the playback error.
                        case 3:
                        case 9:
                            onPlayError();
                            return;
                        // Type 4: the same percentage, shown on the transfer bar;
                        // stopDecryptingFile reads this value to decide whether to keep the
                        // output.
                        case 4:
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    float nowSeconds = event.getCurMs();
                                    float totalSeconds = event.getTotalMs();
                                    transProgress.setProgress((int) Math.rint((nowSeconds / 1000) / (totalSeconds / 1000) * 100));
                                }
                            });
                            return;
                        // Types 5 and 6 act only when no password panel is showing. A playing file
                        // is paused behind the default-password panel, with needRestore set so
                        // that type 0 can bring it back. During decryption, the panel replaces the
                        // preview and play button instead.
                        case 5:
                        case 6:
                            if (encryptionLayout.getVisibility() != View.VISIBLE) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (playController.isFileplaying()) {
                                            showDefaultPswError(false, false);
                                            playControlLayout.setVisibility(View.INVISIBLE);
                                            glView.setVisibility(View.INVISIBLE);
                                            playController.pause();
                                            needRestore = true;
                                            return;
                                        } else if (playController.isDecrypting()) {
                                            showDefaultPswError(false, false);
                                            glView.setVisibility(View.INVISIBLE);
                                            imageView.setVisibility(View.GONE);
                                            playButton.setVisibility(View.GONE);
                                            return;
                                        }
                                    }
                                });
                                return;
                            }
                            return;
                        // Types 7 and 8 do the same with the enter-password panel from
                        // showLockedViewWithHint, then fall through to default.
                        case 7:
                        case 8:
                            if (encryptionLayout.getVisibility() != View.VISIBLE) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (playController.isFileplaying()) {
                                            showLockedViewWithHint(false, false);
                                            playControlLayout.setVisibility(View.INVISIBLE);
                                            glView.setVisibility(View.INVISIBLE);
                                            playController.pause();
                                            needRestore = true;
                                            return;
                                        } else if (playController.isDecrypting()) {
                                            showLockedViewWithHint(false, false);
                                            glView.setVisibility(View.INVISIBLE);
                                            imageView.setVisibility(View.GONE);
                                            playButton.setVisibility(View.GONE);
                                            return;
                                        }
                                    }
                                });
                            }
                        default:
                            return;
                    }

                }
            });
        }
    }

    /**
     * Runs once per addPreDrawListener, since layoutPending blocks later passes. It sets the
     * container height to 1.01 times the screen width; for example, 1080 px gives (int) 1090.8 =
     * 1090. Returning true lets the frame draw.
     */
    public ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            if (!layoutPending) {
                layoutPending = true;
                int width = playContainer.getMeasuredWidth();
                int height = (int) ((ScreenUtil.getScreenSize(getContext()).width) * 1.01f);
                playContainerParams.height = height;
                playContainer.setLayoutParams(playContainerParams);
            }
            return true;
        }
    };

    public boolean layoutPending = false;
    public boolean shareRequested = false;

    // 左右滑动切换上一个/下一个媒体
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // Both the start point and the last point are recorded: moves compare against the last
            // point, and thresholds are measured from the start.
            case MotionEvent.ACTION_DOWN:
                touchLastX = event.getX();
                touchDownX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Finger moving left: away from the last item, the view follows once the drag
                // passes 30 px. On the last item, it follows the finger until the drag exceeds a
                // third of screenWidth (360 px at 1080), then snaps back to 0.
                if (touchLastX > event.getX()) {
                    if (mediaPosition != mediaList.size() - 1) {
                        if (touchDownX - event.getX() > 30) {
                            scrollView.startScroll((int) (touchLastX - event.getX()), 0);
                        }
                    } else if (touchDownX - event.getX() > screenWidth / 3) {
                        this.scrollView.startScroll(-scrollView.getScrollerX(), 0);
                    } else {
                        scrollView.startScroll((int) (-(event.getX() - touchLastX)), 0);
                    }
                }
                // Finger moving right or holding still: the mirror case, with the first item as
                // the edge.
                if (touchLastX <= event.getX()) {
                    if (mediaPosition != 0) {
                        if (event.getX() - touchDownX > 30) {
                            scrollView.startScroll((int) (-(event.getX() - touchLastX)), 0);
                        }
                    } else if (event.getX() - touchDownX > screenWidth / 3) {
                        this.scrollView.startScroll(-scrollView.getScrollerX(), 0);
                    } else {
                        scrollView.startScroll((int) (-(event.getX() - touchLastX)), 0);
                    }
                }
                touchLastX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                // Release left of the start point: on the last item the view snaps back.
                // Elsewhere, a scroll offset beyond a fifth of screenWidth (216 px at 1080)
                // advances to the next item; anything less snaps back.
                if (touchDownX > event.getX()) {
                    if (mediaPosition == mediaList.size() - 1) {
                        this.scrollView.startScroll(-scrollView.getScrollerX(), 0);
                    } else if (Math.abs(scrollView.getScrollerX()) > screenWidth / 5) {
                        mediaPosition++;
                        scrollView.startScroll(screenWidth, 0);
                        this.scrollView.startScroll(-scrollView.getScrollerX() - screenWidth, 0);
                        this.scrollView.startScroll(-scrollView.getScrollerX(), 0);
                        setBarTitleWithBack((mediaPosition + 1) + "/" + mediaList.size());
                        // The read listener stays off while the new item loads. After 300 ms,
                        // refreshPlayer stops any running playback, and only then is the listener
                        // registered again.
                        playController.unregisterFileReadListener(fileReadListener);
                        loadCurrentMedia();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshPlayer();
                                playController.registerFileReadListener(fileReadListener);
                            }
                        }, 300);
                    } else {
                        this.scrollView.startScroll(-scrollView.getScrollerX(), 0);
                    }
                }

                // Release at or right of the start point: the mirror case that steps back, with
                // the first item as the edge. The two conditions are complementary, so exactly one
                // branch runs per release.
                if (touchDownX <= event.getX()) {
                    if (mediaPosition == 0) {
                        this.scrollView.startScroll(-scrollView.getScrollerX(), 0);
                    } else if (Math.abs(scrollView.getScrollerX()) > screenWidth / 5) {
                        mediaPosition--;
                        scrollView.startScroll(-screenWidth, 0);
                        this.scrollView.startScroll(-scrollView.getScrollerX() + screenWidth, 0);
                        this.scrollView.startScroll(-scrollView.getScrollerX(), 0);
                        setBarTitleWithBack((mediaPosition + 1) + "/" + mediaList.size());
                        playController.unregisterFileReadListener(fileReadListener);
                        loadCurrentMedia();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshPlayer();
                                playController.registerFileReadListener(fileReadListener);
                            }
                        }, 300);
                    } else {
                        this.scrollView.startScroll(-scrollView.getScrollerX(), 0);
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }
}
