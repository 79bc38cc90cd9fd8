/*
 * Shows a guide image from a local file in a dialog fragment and keeps per-account counters in
 * CloudGuidePrefs. showAfterDelay moves state from idle to pending and attaches an observer to the
 * host activity. When a non-null value reaches the observer, it shows the fragment, marks it shown
 * and records the popup. dismissGuide returns the state to idle from pending or shown. It is
 * reached from the close and check buttons, a missing image file, a failed load or a missing
 * context. Every change to state after construction happens inside synchronized (lock).
 */
package com.pelrelio.widget.dialog;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;

import app.display.DensityUtils;
import app.display.DisplayUtils;
import app.settings.CloudGuidePrefs;
import viewutil.ViewCornerUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pelrelio.R;
import com.pelrelio.model.CloudGuideLocalDataBean;
import com.un.utilax.livedata.LiveDataSetDirect;
import com.nordaren.core.sys.XmSysManager;

import logging.Logger2;

import java.io.File;

public class DialogCloud extends DialogFragment {
    @Nullable
    public String imagePath;
    @Nullable
    public View.OnClickListener checkListener;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_page_dialog_cloud, container, false);

        Dialog dialog = getDialog();
        if (dialog != null) {
            // Requested while the view is being built because window features must be set before
            // the dialog receives its content.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        if (getContext() != null) {
            View finalRootView = rootView;
            // Rounds the root view's corners by 16 dp, converted to pixels for this context.
            ViewCornerUtils.setCornerRadius(finalRootView, DensityUtils.dpToPx(getContext(), 16));
        }

        // Read once when the view is created; every counter saved by the handlers below goes under
        // this id, even if the current account changes before a click.
        int userId = XmSysManager.getInstance().xmGetCurAccount().getmUserId();

        ImageView cloudGuideImage = rootView.findViewById(R.id.ivCloudGuide);
        ImageView closeButton = rootView.findViewById(R.id.ivClose);
        TextView checkCloudButton = rootView.findViewById(R.id.tvCheck);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read-modify-write of the stored bean: a missing entry starts from a fresh bean,
                // the close count rises by one, and the whole bean is written back under the same
                // id.
                CloudGuideLocalDataBean localDataBean = CloudGuidePrefs.getNoCloudGuideData(userId);
                if(null == localDataBean){
                    localDataBean = new CloudGuideLocalDataBean();
                }
                localDataBean.setClickCloseDialogBtnCount(localDataBean.getClickCloseDialogBtnCount()+1);

                Logger2.info("[showGuideDialog]DialogCloud: save localDataBean to sp:"+ localDataBean.toString()+". userId = "+userId);

                CloudGuidePrefs.setNoCloudGuideData(userId, localDataBean);

                dismissGuide();
            }
        });

        checkCloudButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's listener runs first, before the counter update and the dismissal.
                if (checkListener != null) {
                    checkListener.onClick(v);
                }

                CloudGuideLocalDataBean localDataBean = CloudGuidePrefs.getNoCloudGuideData(userId);
                if(null == localDataBean){
                    localDataBean = new CloudGuideLocalDataBean();
                }
                //点击了检查云存储按钮
                localDataBean.setClickCheckCloudBtnCount(localDataBean.getClickCheckCloudBtnCount()+1);

                Logger2.info("[showGuideDialog]DialogCloud:save localDataBean to sp:"+ localDataBean.toString()+". userId = "+userId);

                CloudGuidePrefs.setNoCloudGuideData(userId, localDataBean);

                dismissGuide();
            }
        });

        // After recreation the setter is not called again, so the path saved in
        // onSaveInstanceState is restored from the bundle; a path already set on this instance
        // takes priority.
        if (imagePath == null && savedInstanceState != null) {
            imagePath = savedInstanceState.getString(KEY_IMAGE_PATH);
        }

        File imgFile = new File(imagePath);
        // A missing file dismisses the guide straight away and returns the inflated view without
        // starting a load or counting a failure.
        if (!imgFile.exists()) {
            Logger2.error("[showGuideDialog]DialogCloud image file not exists");
            dismissGuide();
            return rootView;
        }

        if (getContext() != null) {
            Glide.with(getContext())
                    .load(imgFile)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Logs the error, counts the failure against the account, then
                            // dismisses; returning false leaves Glide's own failure handling for
                            // the target in place.
                            if (e != null) {
                                Logger2.error("[showGuideDialog]DialogCloud onLoadFailed() e = " + e.getMessage());
                            } else {
                                Logger2.error("[showGuideDialog]DialogCloud onLoadFailed()");
                            }

                            CloudGuideLocalDataBean localDataBean = CloudGuidePrefs.getNoCloudGuideData(userId);
                            if(null == localDataBean){
                                localDataBean = new CloudGuideLocalDataBean();
                            }
                            //加载图片失败次数
                            localDataBean.setLoadImageFailedCount(localDataBean.getLoadImageFailedCount()+1);

                            Logger2.info("[showGuideDialog]DialogCloud save localDataBean to sp:"+ localDataBean.toString()+". userId = "+userId);

                            CloudGuidePrefs.setNoCloudGuideData(userId, localDataBean);

                            dismissGuide();
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Returning false lets Glide place the drawable into the image view as
                            // usual.
                            return false;
                        }
                    })
                    .into(cloudGuideImage);
        } else {
            // No context means no load can start, so the guide is dismissed instead.
            Logger2.error("[showGuideDialog]DialogCloud getContext() == null");
            dismissGuide();
        }

        return rootView;
    }

    /**
     * Bundle key shared by onSaveInstanceState and the restore step in onCreateView.
     */
    private static final String KEY_IMAGE_PATH = "imagePath";

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_IMAGE_PATH, imagePath);
    }

    @Override
    public void onStart() {
        super.onStart();

        //设置背景色透明
        if (null != this.getDialog()) {
            Window window = this.getDialog().getWindow();

            // Neither outside taps nor the back key cancel this dialog; it is closed through
            // dismissGuide.
            this.getDialog().setCanceledOnTouchOutside(false);
            this.getDialog().setCancelable(false);

            window.setBackgroundDrawableResource(android.R.color.transparent);

            if (getActivity() != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                // Width is 80% of the activity's display width, truncated to whole pixels; for
                // example, 1080 px gives 864 px. Height wraps the content.
                params.width = (int) (DisplayUtils.getDisplayMetrics(getActivity().getWindowManager()).widthPixels * 0.8);
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(params);
            }
        }
    }

    public void dismissGuide() {
        // Posting to the main looper lets callers request dismissal from any thread, including
        // image-load callbacks. The lock keeps it ordered with the show path.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    // From shown: the observer is detached, the fragment is dismissed allowing
                    // state loss, and state returns to idle even when the dismissal throws.
                    if (state == stateShown) {
                        liveData.removeObservers(hostActivity);
                        hostActivity = null;
                        try {
                            dismissAllowingStateLoss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        state = stateIdle;
                    } else if (state == statePending) {
                        liveData.removeObservers(hostActivity);
                        hostActivity = null;
                        state = stateIdle;
                    }
                }
            }
        });
    }

    /**
     * Works on the account current at call time, not the id captured in onCreateView. The time is
     * stored in whole seconds through integer division; for example, 2500 ms gives 2.
     */
    public final void recordPopup() {
        int userId = XmSysManager.getInstance().xmGetCurAccount().getmUserId();
        CloudGuideLocalDataBean localDataBean  = CloudGuidePrefs.getNoCloudGuideData(userId);
        if(null == localDataBean){
            localDataBean = new CloudGuideLocalDataBean();
        }
        // 是否加载成功过
        localDataBean.setIsLastPopupSuccess("true");
        //上一次弹出时间
        localDataBean.setLastPopupTime(System.currentTimeMillis() / 1000L);
        //弹出次数
        localDataBean.setPopupCount(localDataBean.getPopupCount() + 1);

        Logger2.info("[showGuideDialog] save localDataBean to sp:"+localDataBean.toString()+". userId = "+userId);
        CloudGuidePrefs.setNoCloudGuideData(userId, localDataBean);
    }

    public static DialogCloud newInstance() {
        Logger2.info("[showGuideDialog]DialogCloud newInstance()");
        return new DialogCloud();
    }

    /**
     * Chaining setter. The path is read in onCreateView, so it must be set before the view is
     * created.
     */
    public DialogCloud setImagePath(String imagePath) {
        this.imagePath = imagePath;
        Logger2.info("[showGuideDialog]DialogCloud setImagePath() imagePath = " + imagePath);
        return this;
    }

    /**
     * Read at click time, so it can be set at any point before the check button is pressed.
     */
    public DialogCloud setCheckListener(@Nullable View.OnClickListener checkListener) {
        this.checkListener = checkListener;
        return this;
    }

    /**
     * Set when a show is scheduled so the observer can reach the fragment manager and dismissGuide
     * can detach the observer; cleared back to null on dismissal.
     */
    public FragmentActivity hostActivity;

    // 0: idle, 1: waiting for the observer to show, 2: shown
    public final int stateIdle = 0;
    public final int statePending = 1;
    public final int stateShown = 2;

    /**
     * Read and written only inside synchronized (lock) blocks.
     */
    public int state = stateIdle;

    /**
     * Carries the show signal: the observer ignores null values and shows the dialog on a non-null
     * one.
     */
    public LiveDataSetDirect<Object> liveData = new LiveDataSetDirect<>();

    public final Object lock = new Object();

    public void showAfterDelay(final FragmentActivity activity, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    // Only an idle dialog can be scheduled; a call made while pending or shown is
                    // dropped when its delay ends.
                    if (state == stateIdle) {
                        // Resetting to null before observing means any value the observer receives
                        // on attaching is one it ignores. Only the object posted next leads to the
                        // show.
                        liveData.setValue(null);
                        hostActivity = activity;
                        liveData.observe(activity, observer);
                        liveData.postValue(new Object());
                        state = statePending;
                    }
                }
            }
        }, delayMillis);
    }

    public Observer<Object> observer = new Observer<Object>() {
        @Override
        public void onChanged(Object o) {
            // Null values come from the reset in showAfterDelay and never show the dialog.
            if (o == null) {
                return;
            }
            synchronized (lock) {
                // The state check drops a signal that arrives after dismissGuide has already
                // returned the dialog to idle.
                if (state == statePending) {
                    FragmentTransaction transaction = hostActivity.getSupportFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.anim.translate_enter_from_left,
                            R.anim.translate_exit_to_left);
                    // Shown through a transaction so the slide-in and slide-out animations apply;
                    // the tag is empty.
                    show(transaction, "");
                    state = stateShown;
                    Logger2.info("[showGuideDialog]DialogCloud show()");
                    //记录上一次弹出的状态
                    recordPopup();
                }
            }
        }
    };

}
