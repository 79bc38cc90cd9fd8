/*
 * Builds the row of camera control buttons shown with a video view and connects them to the live,
 * playback and file-play controllers taken from XmSysManager. onViewCreated fetches those
 * controllers, plus the talk manager and device for cameraId. initViews then inflates one control
 * page, picked by whether live play is running and by layoutType, hands it to a ViewPager, finds
 * the buttons inside it and attaches listeners. Taps go through onClick either to host listeners
 * or straight to the controllers. Holding the intercom button runs a push-to-talk sequence whose
 * results come back as TalkHandler messages.
 */
package com.pelrelio.activity.play;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.handler.WeakHandler;
import logging.Logger2;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.myutil.ActivityStack;
import com.pelrelio.myutil.permission.PermissionUtil;
import com.pelrelio.widget.ImageButton.XmImageButton;
import com.pelrelio.widget.dialog.DialogOkListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmStreamMode;
import com.nordaren.core.sys.XmSysManager;
import com.nordaren.core.sysInterface.IXmFilePlayCtrl;
import com.nordaren.core.sysInterface.IXmPlaybackCameraCtrl;
import com.nordaren.core.sysInterface.IXmRealplayCameraCtrl;
import com.nordaren.core.sysInterface.IXmTalkManager;
import com.nordaren.core.sysInterface.OnStreamModeChangeListener;
import com.nordaren.core.sysInterface.OnXmBeginTalkListener;
import com.nordaren.core.sysInterface.OnXmEndTalkListener;
import com.nordaren.core.sysInterface.OnXmTalkVolumListener;
import com.nordaren.utils.DataConvertUtils;
import com.nordaren.utils.AppHelper;

import java.util.ArrayList;
import java.util.List;

public class XmPlayCtrlFragment extends BaseFragment implements View.OnClickListener, OnStreamModeChangeListener {

    public ViewPager pager;
    public TextView intercomStateTip;
    public LinearLayout indicatorLayout;
    /**
     * A value of 1 selects the _lp layouts and anchors the stream popup on the stream button. Any
     * other value, including this default of 2, selects the standard layouts.
     */
    public int layoutType = 2;
    public XmImageButton streamButton;
    public ImageButton captureButton;
    public XmImageButton soundButton;
    public XmImageButton lightButton;
    public XmImageButton union360Button;
    public XmImageButton recordButton;

    /**
     * Turns talk manager callbacks and the delayed talk start into numbered messages that
     * TalkHandler.onHandled runs against this fragment.
     */
    public Handler handler = new TalkHandler(this);

    /**
     * The pages given to the pager. initPageViews swaps in new content in one step under a lock on
     * this list, and findViewInPages searches the pages in list order.
     */
    public List<View> pageViews = new ArrayList<>();
    public List<ImageView> pageIndicators = new ArrayList<>();
    public View rootView;
    public int cameraId;
    /**
     * Only updateSoundIcon writes this. After a talk ends it decides whether message 4 reopens or
     * closes play audio.
     */
    public boolean soundOpen = false;
    public XmImageButton intercomButton;
    /**
     * True while the intercom button is held. Message 5 starts talk only if this is still true, so
     * a release within the delay never opens talk.
     */
    public boolean talking = false;
    public IXmRealplayCameraCtrl realPlayController;
    public IXmPlaybackCameraCtrl playbackController;
    public IXmFilePlayCtrl filePlayController;
    public XmDevice device;
    public OnXmTalkVolumListener talkVolumeListener;
    public IXmTalkManager talkManager;
    public PwInfoDialog pwInfoDialog;
    public StreamModePopup streamPopup;
    public UnionListener unionListener;
    public OnCaptureListener captureListener;
    public OnRecordListener recordListener;
    public PlaybackCallback lightListener;
    public PlayControlListener talkCallback;
    /**
     * Kept so that a listener set before streamPopup exists can be applied when initViews builds
     * the popup.
     */
    public StreamModeListener menuListener;

    public XmPlayCtrlFragment() {
    }

    public XmPlayCtrlFragment(int layoutType) {
        this.layoutType = layoutType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates only the container that holds the pager and the indicator row. The control
        // pages themselves are inflated later by initPageViews.
        if (layoutType == 1) {
            return inflater.inflate(R.layout.fragment_playctrl_container_lp, container, false);
        }
        return inflater.inflate(R.layout.fragment_playctrl_container, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Must run before initViews(), which sets the adapter on pager and fills indicatorLayout.
     */
    private void initViews(View view) {
        pager = (ViewPager) view.findViewById(R.id.playctrls_containner);
        indicatorLayout = (LinearLayout) view.findViewById(R.id.ll_pager_cur_imgs);
    }

    /**
     * Always produces exactly one page. It is the live control page when realPlayController
     * reports playing, otherwise the playback page, each in its lp or standard form. The list is
     * built first and then swapped into pageViews, so pageViews is never left partly filled by
     * this method.
     */
    public final void initPageViews() {
        List<View> tempPageList = new ArrayList<>();
        if (realPlayController.isPlaying()) {
            if (layoutType == 1) {
                tempPageList.add(LayoutInflater.from(activity).inflate(R.layout.fragment_playctrl_lp, null, false));
            } else {
                tempPageList.add(LayoutInflater.from(activity).inflate(R.layout.fragment_playctrl, null, false));
            }
        } else {
            if (layoutType == 1) {
                tempPageList.add(LayoutInflater.from(activity).inflate(R.layout.fragment_playctrl_playback_lp, null, false));
            } else {
                tempPageList.add(LayoutInflater.from(activity).inflate(R.layout.fragment_playctrl_playback, null, false));
            }
        }
        synchronized (pageViews) {
            pageViews.clear();
            pageViews.addAll(tempPageList);
        }
    }

    /**
     * Creates count dots but attaches them only when count is above 1. With the single page from
     * initPageViews, both the row and pageIndicators stay empty. Each attached dot gets equal
     * weight and a 1 dp margin on each side. Clearing the list and the layout first lets this run
     * again without duplicating dots.
     */
    public final void initIndicators(int count) {
        pageIndicators.clear();
        indicatorLayout.removeAllViews();
        for (int i = 0; i < count; i++) {
            ImageView iv = new ImageView(activity);
            iv.setImageResource(R.drawable.point_grey);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            int spacing = DataConvertUtils.dpToPx(activity, 1.0f);
            params.setMargins(spacing, 0, spacing, 0);
            if (count > 1) {
                indicatorLayout.addView(iv, params);
                pageIndicators.add(iv);
            }
        }
    }

    /**
     * Paints the dot at pos orange and the rest grey. If pos is outside the list, or the list is
     * empty, every dot stays grey.
     */
    public final void setIndicatorSelected(int pos) {
        for (int i = 0; i < pageIndicators.size(); i++) {
            if (i == pos) {
                pageIndicators.get(i).setImageResource(R.drawable.point_orange);
            } else {
                pageIndicators.get(i).setImageResource(R.drawable.point_grey);
            }
        }
    }

    /**
     * Returns the first match in page order, or null when no page has that id. initViews treats
     * null as "button absent from this layout" and skips that button's setup, leaving its field
     * null.
     */
    public final View findViewInPages(int id) {
        for (int i = 0; i < pageViews.size(); i++) {
            View view = pageViews.get(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        rootView = view;
        // The controllers must be fetched before initViews(), because page choice, button icons
        // and the stream popup all query them.
        realPlayController = XmSysManager.getInstance().xmGetRealplayController();
        playbackController = XmSysManager.getInstance().xmGetPlaybackController();
        filePlayController = XmSysManager.getInstance().xmGetFilePlayController();
        // The file controller, talk manager and device are all bound to cameraId here, so
        // setCurrentCameraId has to be called before the view is created.
        filePlayController.setCurCameraId(cameraId);
        talkManager = XmSysManager.getInstance().xmGetTalkManager(cameraId);
        device = XmSysManager.getInstance().xmFindDevice(cameraId);
        initViews();
        // Registered once the buttons exist. onDestroyView unregisters it.
        realPlayController.registerOnStreamModeChangeListener(this);
    }

    /**
     * The order matters: pages must exist before indicators are counted, the adapter is built and
     * buttons are looked up. The adapter copies pageViews, so a later initPageViews reaches the
     * pager only by calling this method again.
     */
    public void initViews() {
        Logger2.info("RecordFormat", "-----initViewinitView----  " + realPlayController.isRecording() + " " + playbackController.isRecording());
        initPageViews();
        initIndicators(pageViews.size());
        setIndicatorSelected(0);
        // Looked up once. TalkHandler cases 1 and 3 write the press or release hint into it.
        intercomStateTip = (TextView) findViewInPages(R.id.intercom_state_tip);
        XmPlayctrlPageAdapter adapter = new XmPlayctrlPageAdapter(pageViews);
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(new XmOnPageListener());

        intercomButton = (XmImageButton) findViewInPages(R.id.btn_intercom);
        captureButton = (XmImageButton) findViewInPages(R.id.btn_capture);
        soundButton = (XmImageButton) findViewInPages(R.id.btn_sound);
        lightButton = (XmImageButton) findViewInPages(R.id.btn_light);
        streamButton = (XmImageButton) findViewInPages(R.id.btn_stream);
        recordButton = (XmImageButton) findViewInPages(R.id.btn_record);
        union360Button = (XmImageButton) findViewInPages(R.id.btn_union360);

        if (intercomButton != null) {
            intercomButton.setColorFilter(ContextCompat.getColor(ActivityStack.getInstance().getTopActivity(), R.color.color_primary_play_icon));
            // A touch listener is used instead of a click listener so that press and release can
            // start and stop talk separately.
            intercomButton.setOnTouchListener(new TouchListener());
        }
        if (lightButton != null) {
            lightButton.setColorFilter(ContextCompat.getColor(ActivityStack.getInstance().getTopActivity(), R.color.color_primary_play_icon));
            lightButton.setOnClickListener(this);
        }
        if (streamButton != null) {
            streamButton.setOnClickListener(this);
            // Shows the current mode immediately rather than waiting for the first change
            // callback.
            refreshStreamIcon();
        }
        if (captureButton != null) {
            captureButton.setColorFilter(ContextCompat.getColor(ActivityStack.getInstance().getTopActivity(), R.color.color_primary_play_icon));
            captureButton.setOnClickListener(this);
        }
        if (soundButton != null) {
            soundButton.setOnClickListener(this);
            updateSoundIcon();
        }
        if (null != recordButton) {
            recordButton.setColorFilter(ContextCompat.getColor(ActivityStack.getInstance().getTopActivity(), R.color.color_primary_play_icon));
            recordButton.setOnClickListener(this);
            updateRecordIcon();
        }
        if (union360Button != null) {
            union360Button.setOnClickListener(this);
        }
        // A new popup is built on each call, using the current account's user id and cameraId. The
        // stored menuListener is applied here because setMenuListener may have run before any
        // popup existed.
        streamPopup = new StreamModePopup((BaseActivity) getActivity(), system.xmGetCurAccount().getmUserId(), cameraId, system);
        if (null != menuListener)
            streamPopup.setCallback(menuListener);
    }

    /**
     * Returns -1 until initViews has created the popup; after that, whatever applyPlayMode
     * returns.
     */
    public int getStreamIndex() {
        return streamPopup != null ? streamPopup.applyPlayMode() : -1;
    }

    @Override
    public void onStreamModeChange(XmStreamMode mode) {
        // Posted through handler so that updateStreamIcon runs on that handler's looper rather
        // than on the caller's thread. The null check covers pages without a stream button.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (null != streamButton) {
                    updateStreamIcon(mode);
                }
            }
        });
    }

    /**
     * 判断是否有存储卡读写权限
     */
    public final boolean checkStoragePermission() {
        // Returns true only when storage access is already granted. Otherwise it either asks for
        // it or, when AppHelper says the system prompt should not be used, opens a dialog
        // leading to app settings, and returns false so the caller skips this tap.
        if (PermissionUtil.hasPermission(activity,
                PermissionUtil.PermissionType.Storage)) {
            return true;
        }
        if (AppHelper.shouldOpenPermissionSettings()) {
            showPermissionDialog(R.string.permission_storage);
        } else {
            activity.requestPermission(activity,
                    PermissionUtil.PermissionType.Storage, 100, true);
        }
        return false;
    }

    /**
     * 判断是否有麦克风权限
     */
    private boolean checkMicPermission() {
        // Follows the same flow as checkStoragePermission, but for the microphone. A false return
        // makes TouchListener skip scheduling talk, although the button still shows as pressed and
        // talking is set.
        if (PermissionUtil.hasPermission(activity,
                PermissionUtil.PermissionType.Micro)) {
            return true;
        }
        if (AppHelper.shouldOpenPermissionSettings()) {
            showPermissionDialog(R.string.permission_microphone);
        } else {
            activity.requestPermission(activity,
                    PermissionUtil.PermissionType.Micro, 100, true);
        }
        return false;
    }

    /**
     * Builds the dialog once and reuses it, changing only the message text, so repeated refusals
     * reuse one dialog. It shows only a settings button, and touches outside it do not dismiss it.
     */
    private void showPermissionDialog(int tipResourceId) {
        if (pwInfoDialog == null) {
            pwInfoDialog = new PwInfoDialog(activity);
            pwInfoDialog.setOkTextRes(R.string.go_to_settings, new DialogOkListener() {
                @Override
                public void onClick() {
                    AppHelper.openAppSettings(activity);
                }
            });
            pwInfoDialog.hideCancelButton();
            pwInfoDialog.setCanceledOnTouchOutside(false);
        }
        pwInfoDialog.setContentTextRes(tipResourceId);
        pwInfoDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity.unbindPermissionTarget(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        activity.releasePermissionTarget(this);
        // The null check covers a view destroyed before onViewCreated assigned the controller.
        if (realPlayController != null) {
            realPlayController.unregisterOnStreamModeChangeListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. Capture and record first require storage access; a failed check
        // drops the tap rather than retrying it after permission is granted.
        switch (v.getId()) {
            case R.id.btn_capture: {
                if (checkStoragePermission() && captureListener != null) {
                    captureListener.onCaptureRequested();
                }
                break;
            }
            case R.id.btn_light: {
                if (lightListener != null) {
                    lightListener.onFinished();
                }
                break;
            }
            case R.id.rev_record:
            case R.id.btn_record: {
                if (checkStoragePermission() && null != recordListener) {
                    Logger2.verbose("AAAAA", "case R.id.btn_record");
                    recordListener.onRecordRequested();
                    // The icon is refreshed right after the listener returns, so it shows
                    // recording only if the listener has already changed controller state
                    // synchronously.
                    updateRecordIcon();
                }
                break;
            }
            case R.id.btn_sound: {
                // Sound counts as on if any playing controller has audio open. All three
                // controllers are then toggled together, so they share one sound state. For
                // example, live play with audio open closes audio on live, playback and file play
                // alike.
                if ((realPlayController.isPlaying() && realPlayController.isPlayAudioOpen())
                        || (playbackController.isPlaying() && playbackController.isPlayAudioOpen())
                        || (filePlayController.isCloudFileplaying() && filePlayController.isPlayAudioOpen())) {
                    realPlayController.closePlayAudio();
                    playbackController.closePlayAudio();
                    filePlayController.closePlayAudio();
                } else {
                    realPlayController.openPlayAudio();
                    playbackController.openPlayAudio();
                    filePlayController.openPlayAudio();
                }
                updateSoundIcon();
                break;
            }
            case R.id.btn_stream: {
                // The quality popup opens only during live play. In the lp layout it is anchored
                // at the horizontal centre of the stream button; otherwise at the centre of the
                // whole control root.
                if (realPlayController.isPlaying()) {
                    if (layoutType == 1) {
                        streamPopup.showAbove(streamButton, streamButton.getWidth() / 2, 0);
                    } else {
                        streamPopup.showAbove(rootView, rootView.getWidth() / 2, 0);
                    }
                }
                break;
            }
            case R.id.btn_union360: {
                if (unionListener != null) {
                    unionListener.onUnionRequested();
                }
                break;
            }
        }
    }

    private boolean isTalking() {
        return talking;
    }

    private boolean setTalking(boolean talking) {
        this.talking = talking;
        return this.talking;
    }

    /**
     * Sends message 0 first so the host can show an opening state, then asks the talk manager to
     * begin. On success, live and playback audio are closed and message 1 is sent. A missing
     * permission or an open error sends message 2, with the error attached only for onOpenTalkErr.
     * A device that is already talking sends message 6.
     */
    private void startTalk() {
        handler.sendEmptyMessage(0);
        talkManager.xmBeginTalk(new OnXmBeginTalkListener() {
            @Override
            public void onAlreadyTalking() {

            }

            @Override
            public void onSuc() {
                // Drops any audio restore still pending from an earlier stopTalk, so a message 4
                // queued 1500 ms earlier cannot reopen audio after the close below.
                handler.removeMessages(4);
                if ((realPlayController.isPlaying() && realPlayController.isPlayAudioOpen())
                        || (playbackController.isPlaying() && playbackController.isPlayAudioOpen())) {
                    realPlayController.closePlayAudio();
                    playbackController.closePlayAudio();
                }
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onNoRecordPermission() {
                // Message 2 carries no obj here, so talkCallback.onPlayError receives null.
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onOpenTalkErr(XmErrInfo errObj) {
                Message msg = handler.obtainMessage(2);
                msg.obj = errObj;
                handler.sendMessage(msg);
            }

            @Override
            public void onIPCIsTalking() {
                Message msg = handler.obtainMessage(6);
                handler.sendMessage(msg);
            }
        }, new OnXmTalkVolumListener() {
            @Override
            public void onVolumeChange(int volum) {
                // Volume updates go straight to the listener from the talk manager callback,
                // without passing through handler.
                if (talkVolumeListener != null) {
                    talkVolumeListener.onVolumeChange(volum);
                }
            }
        });
    }

    /**
     * Every end result sends message 3 to restore the idle hint. Only success and close errors
     * queue message 4, after 1500 ms, to bring play audio back; onTalkClosing and onAlreadyClosed
     * do not.
     */
    private void stopTalk() {
        talkManager.xmEndTalk(new OnXmEndTalkListener() {
            @Override
            public void onTalkClosing() {
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onSuc() {
                handler.sendEmptyMessage(3);
                // soundOpen still holds its value from before the talk, because closing audio in
                // startTalk did not call updateSoundIcon.
                if (soundOpen) {
                    handler.sendEmptyMessageDelayed(4, 1500);
                }
            }

            @Override
            public void onAlreadyClosed() {
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onCloseTalkErr(XmErrInfo errInfo) {
                handler.sendEmptyMessage(3);
                if (soundOpen) {
                    handler.sendEmptyMessageDelayed(4, 1500);
                }
            }
        });
    }

    // Message codes: 0 talk opening, 1 talk opened, 2 talk error, 3 talk closed,
    // 4 restore play audio, 5 begin talk after press, 6 device already talking
    public static class TalkHandler extends WeakHandler<XmPlayCtrlFragment> {

        public TalkHandler(XmPlayCtrlFragment owner) {
            super(owner);
        }

        /**
         * Each code runs against the owning fragment passed in as ref. Cases 1 and 3 write
         * intercomStateTip only when talkCallback is set, because the write sits inside that
         * check.
         */
        @Override
        public void onHandled(XmPlayCtrlFragment ref, Message msg) {
            switch (msg.what) {
                // Talk states are mapped onto PlayControlListener methods: opening to onPlay,
                // opened to onPause, error to onPlayError, closed to onStop and device busy to
                // onResume.
                case 0: {
                    if (ref.talkCallback != null) {
                        ref.talkCallback.onPlay();
                    }
                    break;
                }
                case 1: {
                    if (ref.talkCallback != null) {
                        ref.talkCallback.onPause();
                        ref.intercomStateTip.setText(ActivityStack.getInstance().getTopActivity().getResources().getText(R.string.release_intercom));
                    }
                    break;
                }
                case 2: {

                    if (ref.talkCallback != null) {
                        ref.talkCallback.onPlayError((XmErrInfo) msg.obj);
                    }
                    break;
                }
                case 3: {
                    if (ref.talkCallback != null) {
                        ref.talkCallback.onStop();
                        ref.intercomStateTip.setText(ActivityStack.getInstance().getTopActivity().getResources().getText(R.string.press_intercom));
                    }
                    break;
                }
                // Opens or closes live and playback audio to match soundOpen. The file controller
                // is left untouched.
                case 4: {
                    if (ref.soundOpen) {
                        ref.realPlayController.openPlayAudio();
                        ref.playbackController.openPlayAudio();
                    } else {
                        ref.realPlayController.closePlayAudio();
                        ref.playbackController.closePlayAudio();
                    }
                    break;
                }

                // Arrives 300 ms after the press. If the finger was lifted in between, talking is
                // false and nothing starts.
                case 5: {
                    if (ref.isTalking()) {
                        ref.startTalk();
                    }
                    break;
                }
                case 6: {
                    if (ref.talkCallback != null) {
                        ref.talkCallback.onResume();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Keeps its own copy of the page list, so it goes on serving the pages it was built with. Each
     * page is a single view instance, added on instantiate and removed on destroy.
     * isViewFromObject compares identity because instantiateItem returns the view itself.
     */
    public class XmPlayctrlPageAdapter extends PagerAdapter {

        public List<View> pages;

        public XmPlayctrlPageAdapter(List<View> page) {
            pages = new ArrayList<>();
            pages.addAll(page);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // An out-of-range position is logged and ignored rather than thrown.
            try {
                container.removeView(pages.get(position));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = null;
            try {
                v = pages.get(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A failed lookup returns null without adding anything to the container.
            if (null != v)
                container.addView(v);
            return v;
        }
    }

    /**
     * Always returns true so the button receives the whole gesture, including UP and CANCEL. On
     * press it sets talking and, if microphone access is held, schedules message 5 after 300 ms.
     * On release it clears talking, cancels that pending start, and stops talk only if the manager
     * is opening or open. A tap shorter than 300 ms therefore never reaches the talk manager.
     */
    public class TouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    v.setPressed(true);
                    setTalking(true);
                    if (checkMicPermission()) {
                        handler.sendEmptyMessageDelayed(5, 300);
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    v.setPressed(false);
                    setTalking(false);
                    handler.removeMessages(5);
                    if (talkManager.getCurState() == IXmTalkManager.TalkState.Opened
                            || talkManager.getCurState() == IXmTalkManager.TalkState.Opening) {
                        stopTalk();
                    }
                    break;
                }
            }
            return true;
        }
    }

    public class XmOnPageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        /**
         * Keeps the dots in step with swiping. With one page there are no dots, so this changes
         * nothing.
         */
        @Override
        public void onPageSelected(int position) {
            setIndicatorSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }

    /**
     * Each recognised mode gets the same tint and its own drawable. Both fluency modes share the
     * SD icon, and a mode not in this chain leaves the icon unchanged.
     */
    public final void updateStreamIcon(XmStreamMode mode) {
        if (mode == XmStreamMode.ModeAdapter) {
            streamButton.setColorFilter(ContextCompat.getColor(ActivityStack.getInstance().getTopActivity(), R.color.color_primary_play_icon));
            streamButton.setImageResource(R.drawable.fluency_a);
        } else if (mode == XmStreamMode.ModeHd) {
            streamButton.setColorFilter(ContextCompat.getColor(ActivityStack.getInstance().getTopActivity(), R.color.color_primary_play_icon));
            streamButton.setImageResource(R.drawable.fluency_hd);
        } else if (mode == XmStreamMode.ModeFluency || mode == XmStreamMode.ModeFluency_DR) {
            streamButton.setColorFilter(ContextCompat.getColor(ActivityStack.getInstance().getTopActivity(), R.color.color_primary_play_icon));
            streamButton.setImageResource(R.drawable.fluency_sd);
        } else if (mode == XmStreamMode.ModeFhd) {
            streamButton.setColorFilter(ContextCompat.getColor(ActivityStack.getInstance().getTopActivity(), R.color.color_primary_play_icon));
            streamButton.setImageResource(R.drawable.fluency_fhd);
        } else if (mode == XmStreamMode.Mode2K) {
            streamButton.setColorFilter(ContextCompat.getColor(ActivityStack.getInstance().getTopActivity(), R.color.color_primary_play_icon));
            streamButton.setImageResource(R.drawable.fluency_2k);
        } else if (mode == XmStreamMode.Mode3MP) {
            streamButton.setColorFilter(ContextCompat.getColor(ActivityStack.getInstance().getTopActivity(), R.color.color_primary_play_icon));
            streamButton.setImageResource(R.drawable.fluency_3mp);
        } else if (mode == XmStreamMode.ModelUltraHD_DR) {
            streamButton.setColorFilter(ContextCompat.getColor(ActivityStack.getInstance().getTopActivity(), R.color.color_primary_play_icon));
            streamButton.setImageResource(R.drawable.fluency_uhd);
        }
    }

    public void refreshStreamIcon() {
        updateStreamIcon(realPlayController.getStreamMode());
    }

    /**
     * Uses the same any-playing-controller test as the sound button and is the only writer of
     * soundOpen. After any change to play audio, call this, or soundOpen keeps its old value.
     * soundButton must be non-null.
     */
    public void updateSoundIcon() {
        Logger2.log("-----updateSoundBtnSrc---isPlayAudioOpen: " + realPlayController.isPlayAudioOpen());
        if ((realPlayController.isPlaying() && realPlayController.isPlayAudioOpen())
                || (playbackController.isPlaying() && playbackController.isPlayAudioOpen())
                || (filePlayController.isCloudFileplaying() && filePlayController.isPlayAudioOpen())) {
            soundButton.setColorFilter(ContextCompat.getColor(ActivityStack.getInstance().getTopActivity(), R.color.color_primary_play_icon));
            soundOpen = true;
            soundButton.setImageResource(R.drawable.soundopen);
        } else {
            soundButton.setColorFilter(ContextCompat.getColor(ActivityStack.getInstance().getTopActivity(), R.color.color_primary_play_icon));
            soundOpen = false;
            soundButton.setImageResource(R.drawable.soundclose);
        }
    }

    /**
     * Recording on any of the three controllers shows the recording icon with its colour filter
     * cleared, so it keeps its own colours. The idle icon gets the play tint.
     */
    public void updateRecordIcon() {
        Logger2.debug("RecordFormat", "-----updateRecordBtnSrc----real:" + realPlayController.isRecording() + ",playback:" + playbackController.isRecording() + ",file:" + filePlayController.isRecording());
        if (realPlayController.isRecording() || playbackController.isRecording() || filePlayController.isRecording()) {
            recordButton.clearColorFilter();
            recordButton.setImageResource(R.drawable.recording);
            recordButton.invalidate();
        } else {
            Logger2.debug("RecordFormat", "-----R.drawable.record----  ");
            recordButton.setColorFilter(ContextCompat.getColor(ActivityStack.getInstance().getTopActivity(), R.color.color_primary_play_icon));
            recordButton.setImageResource(R.drawable.record);
            recordButton.invalidate();
        }
    }

    public void setLightListener(PlaybackCallback lightListener) {
        this.lightListener = lightListener;
    }

    /**
     * Applies the listener to an existing popup at once, and stores it so initViews can apply it
     * to a popup built later.
     */
    public void setMenuListener(StreamModeListener menuListener) {
        if (null != streamPopup) {
            streamPopup.setCallback(menuListener);
        }
        this.menuListener = menuListener;
    }

    public void setUnionListener(UnionListener unionListener) {
        this.unionListener = unionListener;
    }

    public void setCaptureListener(OnCaptureListener captureListener) {
        this.captureListener = captureListener;
    }

    public void setRecordListener(OnRecordListener recordListener) {
        this.recordListener = recordListener;
    }

    public void setTalkCallback(PlayControlListener pauseCallback) {
        this.talkCallback = pauseCallback;
    }

    public void setTalkVolumeListener(OnXmTalkVolumListener talkVolumeListener) {
        this.talkVolumeListener = talkVolumeListener;
    }

    /**
     * Changing the id after the view exists does not rebind talkManager, device, the file
     * controller or the stream popup.
     */
    public void setCurrentCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

}
