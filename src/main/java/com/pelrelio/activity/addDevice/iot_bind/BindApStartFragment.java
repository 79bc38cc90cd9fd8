/*
 * Runs the last step of access-point binding. It sends the wizard's bind info to the device, then
 * polls for the device's uuid once per second until it can bind it, while a one-second countdown
 * drives a progress ring. onViewCreated calls startBinding, which resets the shared stopped flag
 * and tick count, starts BindApTimerTask and launches BindApBindThread. The bind thread, the timer
 * and the UI thread all read the stopped flag, and stopBinding sets it, which ends both the
 * polling loop and the timer. Ticks and the timeout reach the UI as BindApStartHandler messages
 * 1000 and 1001, and a successful bind hands the uuid to the host's onBound.
 */
package com.pelrelio.activity.addDevice.iot_bind;

import android.app.Activity;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pelrelio.R;
import com.pelrelio.activity.addDevice.BindState;
import com.pelrelio.activity.addDevice.WizardStep;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.myutil.ActivityStack;
import com.pelrelio.myutil.IpUtils;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogOkListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.pelrelio.widget.progressbar.PwRoundProgressBar;
import com.nordaren.core.model.XmBindInfo;
import com.nordaren.core.model.XmIotBindState;
import com.nordaren.core.sys.XmSysManager;
import com.nordaren.utils.NetUtil;
import com.nordaren.utils.StringUtils;
import com.nordaren.utils.ToastHelper;

import app.devicenet.Md5Util;
import app.timer.CountTimer;

import java.lang.ref.WeakReference;

public class BindApStartFragment extends BaseFragment {
    private static final String ARG_SSID = "arg_ssid";
    /**
     * Uuid reported by the device for the bind key. The bind thread sets it before calling
     * bindIotDevice, and renameDevice later passes it to the host.
     */
    public String iotUuid;
    public String ssid;
    /**
     * Selects the bind address. Type 1 targets the Wi-Fi gateway on port 18002 and type 6 a fixed
     * address on port 19002. Any other value leaves the address already in the shared bind info
     * unchanged.
     */
    public int bindType;

    public BindState dataProvider;
    public WizardStep flowActivity;
    public BindApViewHolder viewHolder;
    /**
     * Built when the fragment is constructed. Handler's no-argument constructor ties it to the
     * constructing thread's looper, which is where progress and timeout messages are then handled.
     */
    public BindApStartHandler uiHandler = new BindApStartHandler(this);
    public BindApBindThread bindThread;
    public BindApTimerTask timerTask;

    /**
     * Length of the countdown in ticks, and also the progress ring's maximum. The timer ticks once
     * per second, so 120 ticks is two minutes.
     */
    public int timeoutSeconds = 120;
    /**
     * Ticks since the last start. It is zeroed by startBinding, by stopBinding and when the
     * countdown times out.
     */
    public int timerCount = 0;

    /**
     * Checked by the bind thread's loop and by every timer tick. Once it is true, polling ends
     * after the current sleep, and the next tick stops the timer.
     */
    public boolean stopped;

    public NetUtil netUtil;
    private static final String ARG_BindType = "ARG_BindType";

    /**
     * The arguments travel in a Bundle so they survive the fragment being recreated. onCreate
     * reads them back.
     */
    public static Fragment newInstance(String ssid, int bindType) {
        BindApStartFragment fragment = new BindApStartFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SSID, ssid);
        args.putInt(ARG_BindType, bindType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement both BindState, which supplies the bind info, and
            // WizardStep, which drives navigation. A failed cast is only printed, which leaves
            // that field and any field after it null.
            dataProvider = (BindState) activity;
            flowActivity = (WizardStep) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            ssid = args.getString(ARG_SSID);
            bindType = args.getInt(ARG_BindType);
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(BindApViewHolder.layoutRes, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewHolder = new BindApViewHolder();
        viewHolder.bindViews(view);
        // Starts the ring full at the timeout value before the first tick arrives.
        viewHolder.setupProgress(timeoutSeconds);
        viewHolder.moreButton.setVisibility(View.INVISIBLE);
        viewHolder.titleView.setText(R.string.add_device_set_camera);

        setupBackButton();

        timerTask = new BindApTimerTask();
        netUtil = new NetUtil(activity);

        // Binding starts only after viewHolder exists, because the timer and the bind thread both
        // update views through it.
        startBinding();
    }

    @Override
    public void onDestroy() {
        // Stops the timer and ends the polling loop so neither keeps running after the fragment is
        // gone.
        stopBinding();
        super.onDestroy();
    }

    private void showFailDialog() {
        PwInfoDialog dialog = new PwInfoDialog(activity);
        dialog.setContentTextRes(R.string.add_failed);

        dialog.setCancelTextRes(R.string.cancel, new DialogCancelListener() {
            @Override
            public void onClick() {
                // Cancel stops any remaining work and closes the wizard's activity.
                stopBinding();
                activity.finish();
            }
        });

        dialog.setOkTextRes(R.string.try_again, new DialogOkListener() {
            @Override
            public void onClick() {
                // Retry stops any remaining work and returns to the previous wizard step through
                // last().
                stopBinding();
                flowActivity.last();
            }
        });

        dialog.show();
    }

    private void renameDevice() {
        // Passes the bound uuid to the host, which asks for a device name and closes the wizard.
        flowActivity.onBound(iotUuid);
    }

    private void setupBackButton() {
        viewHolder.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PwInfoDialog dialog = new PwInfoDialog(getContext());
                dialog.setContentTextRes(R.string.sure_to_quit_the_distribution_network);
                // Cancel does nothing further, so binding keeps running.
                dialog.setCancelTextRes(R.string.cancel, new DialogCancelListener() {
                    @Override
                    public void onClick() {
                    }
                });

                dialog.setOkTextRes(R.string.confirm, new DialogOkListener() {
                    @Override
                    public void onClick() {
                        // Binding is stopped before finishing so the timer and the polling thread
                        // do not outlive the activity.
                        stopBinding();
                        activity.finish();
                        activity.applyExitTransition();
                    }
                });

                dialog.show();
            }
        });
    }

    public  void startBinding() {
        // Both values are reset before the thread starts, so a restarted bind neither leaves its
        // loop at once nor resumes an old count.
        stopped = false;
        timerCount = 0;
        // One tick per second, and each tick lowers the ring by one.
        timerTask.startTimer(1000L, true);
        bindThread = new BindApBindThread();
        bindThread.start();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                viewHolder.showWaitPrompt();
            }
        });
    }

    public final boolean bindIotDevice(String deviceSsid) {
        // The argument is the uuid found by the bind thread. The method returns false only when
        // the state lookup or the bind call yields null, which keeps the caller polling. Every
        // other outcome returns true and ends the loop, including the already-bound and failed
        // states, which only show a toast.
        XmIotBindState iotBindState = this.system.xmGetIotBindState(deviceSsid);
        if (iotBindState == null) {
            return false;
        }
        // States 0 and 1 allow the bind to go ahead. State 2 is reported as already bound by
        // another account.
        if ((iotBindState.getBindState() == 0) ||
                (iotBindState.getBindState() == 1)) {
            if (this.system.xmBindIotDevice(this.iotUuid, deviceSsid) == null) {
                return false;
            }

            // The naming step is posted to uiHandler because this method runs on the bind thread.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    renameDevice();
                }
            });
        } else if (iotBindState.getBindState() == 2) {
            ToastHelper.showShortText(activity, "devise is already bind by others!");
        } else {
            ToastHelper.showShortText(activity, "bind fail!");
        }
        return true;
    }

    public void stopBinding() {
        stopped = true;
        timerCount = 0;
        timerTask.stopTimer();
        // The progress reset is posted to the UI thread because stopBinding is also called from
        // the bind thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                viewHolder.setupProgress(timeoutSeconds);
            }
        });
    }

    public boolean isStopped() {
        return stopped;
    }

    public static class BindApStartHandler extends Handler {
        public WeakReference<BindApStartFragment> fragmentRef;

        public BindApStartHandler(BindApStartFragment fragment) {
            this.fragmentRef = new WeakReference<BindApStartFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // A message is dropped once the fragment has been collected or is no longer visible.
            // This keeps a late tick or timeout from touching a detached view.
            if (fragmentRef.get() == null || !fragmentRef.get().isVisible()) {
                return;
            }

            switch (msg.what) {
                // Message 1000 carries the remaining seconds in arg1. Message 1001 means the
                // countdown has run out.
                case 1000:
                    fragmentRef.get().viewHolder.progressBar.setProgress(msg.arg1);
                    break;

                case 1001:
                    fragmentRef.get().showFailDialog();
                    break;
            }
        }
    }

    public class BindApBindThread extends Thread {
        @Override
        public void run() {
            // Works on the same XmBindInfo object the host holds, so the address set here stays in
            // it.
            XmBindInfo bindInfo = dataProvider.getData();
            if (bindType == 1) {
                // For type 1, the bind IP is the DHCP gateway of the current Wi-Fi network,
                // converted to dotted form by IpUtils.
                WifiManager wifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
                bindInfo.bindIpInt = dhcpInfo.gateway;
                bindInfo.bindIp = IpUtils.intToIp(bindInfo.bindIpInt);
                bindInfo.bindPort = 18002;
            } else if (bindType == 6) {
                bindInfo.bindIpInt = IpUtils.ipToInt("192.168.10.254");
                bindInfo.bindIp = "192.168.10.254";
                bindInfo.bindPort = 19002;
            }
            String ip = bindInfo.bindIp;
            // The bind info is sent only once. If the send fails, binding stops and a dialog
            // offers only to leave.
            boolean isBind = XmSysManager.getInstance().sendApBindInfo(bindInfo);
            if (!isBind) {
                stopBinding();
                showConnectFailDialog();
                return;
            }
            // The key combines the user id with the SSID stored in the bind info. The polling
            // lookup uses it to find the device's uuid.
            String key = Md5Util.md5WithPrefix(bindInfo.userId, bindInfo.ssid);

            while (!isStopped()) {
                // 一直检测，直到检测到iotUuid了为止
                String curUuid = system.xmGetIotUuidBykey(key);
                // An empty result means no uuid is known yet for the key, so the loop sleeps a
                // second and asks again.
                if (StringUtils.isNotEmpty(curUuid)) {
                    iotUuid = curUuid;
                    // Only a true result ends the loop. A false result, meaning the lookup or the
                    // bind returned null, keeps polling with the same key.
                    if (bindIotDevice(curUuid)) {
                        stopBinding();
                        break;
                    }
                }

                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void showConnectFailDialog() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is skipped if the fragment is no longer visible when the runnable
                // runs.
                if (!BindApStartFragment.this.isVisible()) {
                    return;
                }
                PwInfoDialog dialog = new PwInfoDialog(activity);
                dialog.setTitleTextRes(R.string.dialog_title)
                        .setContentTextRes(R.string.iot_connect_fail)
                        .setOkButton(ActivityStack.getInstance().getTopActivity().getResources().getString(R.string.confirm), new DialogOkListener() {
                            @Override
                            public void onClick() {
                                stopBinding();
                                activity.finish();
                                activity.applyExitTransition();
                            }
                        });
                dialog.setProgressShown(false);
                dialog.show();
            }
        });

    }

    public class BindApTimerTask extends CountTimer {

        public BindApTimerTask() {
            // Only zeroes the shared count. The first tick comes after startBinding starts the
            // timer.
            super(true, "BindAPStartSetTimer");
            timerCount = 0;
        }

        @Override
        public void onTick() {

            // A tick that arrives after stopBinding stops the timer instead of advancing the ring.
            if (isStopped()) {
                timerTask.stopTimer();
                return;
            }

            int real_timeout = timeoutSeconds;
            timerCount++;

            Message msg = uiHandler.obtainMessage();
            msg.what = 1000;
            // Remaining seconds. With a 120 timeout, arg1 is 90 after 30 ticks; at tick 120 it is
            // 0 and the timeout branch below runs.
            msg.arg1 = real_timeout - timerCount;
            uiHandler.sendMessage(msg);

            if (timerCount >= real_timeout) {
                timerTask.stopTimer();
                timerCount = 0;
                // The timeout stops only the timer. The fail dialog's buttons are what call
                // stopBinding.
                uiHandler.sendEmptyMessage(1001);
            }
        }
    }

    public static class BindApViewHolder {
        public static final int layoutRes = R.layout.iot_ap_bind_wait;

        public RelativeLayout layout;
        public ImageButton backButton;
        public ImageView titleIcon;
        public AutoFitTextView titleView;
        public ImageButton moreButton;

        public PwRoundProgressBar progressBar;
        public TextView promptView;

        public void bindViews(View parent) {
            // Every view comes from the iot_ap_bind_wait layout. An id missing from it leaves its
            // field null.
            layout = (RelativeLayout) parent.findViewById(R.id.vTitleAll);
            backButton = (ImageButton) parent.findViewById(R.id.btn_bar_back);
            titleIcon = (ImageView) parent.findViewById(R.id.iv_title_icon);
            titleView = (AutoFitTextView) parent.findViewById(R.id.tv_bar_title);
            moreButton = (ImageButton) parent.findViewById(R.id.vMore);
            progressBar = (PwRoundProgressBar) parent.findViewById(R.id.vProgress);
            promptView = (TextView) parent.findViewById(R.id.vPrompt);
        }

        /**
         * Max and current progress are set to the same value so the ring starts full, and the bar
         * is switched to reversed for the countdown.
         */
        public  void setProgressMax(int max) {
            progressBar.setMax(max);
            progressBar.setProgress(max);
            progressBar.setReverse(true);
        }

        public void showWaitPrompt() {
            promptView.setText(R.string.wait_for_device_connect);
        }

        /**
         * Used at start and by stopBinding to restore the full ring and the waiting prompt.
         */
        public void setupProgress(int max) {
            setProgressMax(max);
            promptView.setText(R.string.wait_for_device_connect);
        }

    }
}
