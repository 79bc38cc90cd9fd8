/*
 * Runs the wait after a setup QR code has been shown. A background thread polls the system once a
 * second for a device id looked up by a hash of the user id and network name. Meanwhile a timer
 * counts down 50 one-second ticks on a reversed round progress bar. When an id appears and
 * bindDevice returns true, the poll loop stops the timer and exits. If the countdown reaches zero
 * first, the handler sets the shared stopped flag, which ends polling, and shows a failure toast.
 * The poll thread, the timer and the main thread all read or write stopped, progress and iotUuid.
 */
package com.pelrelio.activity.addDevice.scan_bind;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelrelio.R;
import com.pelrelio.activity.addDevice.BindState;
import com.pelrelio.activity.addDevice.WizardStep;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.progressbar.PwRoundProgressBar;
import com.nordaren.core.model.XmBindInfo;
import com.nordaren.core.model.XmIotBindState;
import com.nordaren.utils.StringUtils;
import com.nordaren.utils.ToastHelper;

import app.devicenet.Md5Util;
import logging.Logger2;
import app.timer.CountTimer;

import java.lang.ref.WeakReference;

public class AddDeviceByQRCodeFragment extends BaseFragment {
    public BindState bindHost;
    public WizardStep navigator;

    /**
     * Static, and holds the fragment only through a weak reference, so a queued message does not
     * keep a destroyed fragment alive.
     */
    public static class QRCodeHandler extends Handler {
        public WeakReference<AddDeviceByQRCodeFragment> fragmentRef;

        public QRCodeHandler(AddDeviceByQRCodeFragment fragment) {
            super();
            fragmentRef = new WeakReference<AddDeviceByQRCodeFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 3 carries the remaining progress in arg1
                case 3: {
                    fragmentRef.get().progressBar.setProgress(msg.arg1);
                }
                break;
                // 8 means the countdown ended without a device registering: polling stops and
                // the failure is shown
                case 8: {
                    AddDeviceByQRCodeFragment fragment = fragmentRef.get();
                    if (fragment != null) {
                        fragment.stopped = true;
                        ToastHelper.showShortResource(fragment.activity, R.string.add_device_failured);
                    }
                }
                break;
                default:
                    break;
            }
        }

    }

    /**
     * Ticks once per second after start(1000, true) and turns the elapsed count into a remaining
     * count for the bar.
     */
    public class ProgressTimer extends CountTimer {

        public ProgressTimer() {
            super(true, "QRCodeSetTimer");

            progress = 0;
        }

        @Override
        public void onTick() {
            progress++;
            Message progressMsg = progressHandler.obtainMessage();
            progressMsg.what = 3;
            // The bar shows what is left, not what has passed: after the 10th tick it receives 50
            // - 10 = 40.
            progressMsg.arg1 = total_progress - progress;
            progressHandler.sendMessage(progressMsg);
            // On the 50th tick the timer stops itself, and message 8 ends polling through the
            // stopped flag.
            if (progress >= total_progress) {
                timer.stop();
                //扫描失败
                progressHandler.sendEmptyMessage(8);
            }
        }

    }

    public CountTimer timer;
    public PwRoundProgressBar progressBar;
    private final int total_progress = 50;
    public int progress;
    public String iotUuid = "";
    /**
     * The poll loop checks this before each query, so setting it ends polling within about one
     * sleep interval.
     */
    public boolean stopped = false;

    public Handler progressHandler = new QRCodeHandler(AddDeviceByQRCodeFragment.this);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host activity must implement both BindState and WizardStep. If a cast fails, the
        // exception is only printed and the field stays null, which makes later calls through it
        // fail.
        try {
            bindHost = (BindState) activity;
            navigator = (WizardStep) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_add_device_config_and_search, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((ImageButton) view.findViewById(R.id.btn_bar_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigator.last();
            }
        });

        AutoFitTextView tvTitle = (AutoFitTextView) view.findViewById(R.id.tv_bar_title);
        tvTitle.setText(R.string.add_scan_qr);

        progressBar = (PwRoundProgressBar) findView(R.id.add_device_config_progress);
        // Max and starting progress are both total_progress, so the bar starts full and counts
        // down as the timer ticks.
        progressBar.setMax(total_progress);
        progressBar.setProgress(total_progress);
        progressBar.setReverse(true);
        // Polling and the countdown start together. Whichever finishes first stops the other,
        // through stopTimer or through the stopped flag.
        UuidPollThread pollThread = new UuidPollThread();
        pollThread.start();
        timer = new ProgressTimer();
        timer.start(1000, true);
    }

    /**
     * Resets progress to 0 so the tick count starts fresh if a timer is run again.
     */
    public void stopTimer() {
        stopped = true;
        progress = 0;
        timer.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the poll thread's loop, so it stops querying after the fragment is gone.
        stopped = true;
        timer.stop();
    }

    /**
     * Returns false only when no bind state could be fetched or the bind call returned null, so
     * the caller keeps polling. States 2 and others show a toast but still return true, so polling
     * stops in those cases as well.
     */
    private boolean bindDevice(String iotUuid) {
        boolean canBind = false;
        XmIotBindState state = system.xmGetIotBindState(iotUuid);
        if (state == null) {
            return false;
        }
        // States 0 and 1 are the only ones that lead to a bind call.
        if (state.getBindState() == 0 || state.getBindState() == 1) {
            canBind = true;
        } else if (state.getBindState() == 2) {
            ToastHelper.showShortText(activity, "devise is already bind by others!");
            canBind = false;
        } else {
            canBind = false;
            ToastHelper.showShortText(activity, "bind fail!");
        }

        if (canBind) {
            Logger2.log("AddDeviceByQRCodeFragmentTAG", "bindIOTDevice bindState:" + state.getBindState());
            //绑定
            if (system.xmBindIotDevice(this.iotUuid, iotUuid) == null) {
                return false;
            } else {
                //绑定成功
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyBound();
                    }
                });
            }
        }
        return true;
    }

    private void notifyBound() {
        navigator.onBound(iotUuid);
    }

    public class UuidPollThread extends Thread {
        @Override
        public void run() {
            XmBindInfo bindInfo = bindHost.getData();
            // The key is computed once. Each loop pass asks the system whether a device has
            // registered under it.
            String key = Md5Util.md5WithPrefix(bindInfo.userId, bindInfo.ssid);
            while (!stopped) {
                String iotUuid = system.xmGetIotUuidBykey(key);

                // An empty or missing id means no device yet, so the loop sleeps one second and
                // asks again.
                if (StringUtils.isNotEmpty(iotUuid)) {
                    AddDeviceByQRCodeFragment.this.iotUuid = iotUuid;
                    if (bindDevice(iotUuid)) {
                        stopTimer();
                        break;
                    }
                }
                try {
                    sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
