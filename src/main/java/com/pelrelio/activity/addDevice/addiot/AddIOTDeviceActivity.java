/*
 * Pairs an IOT device with a Wi-Fi network. onCreate reads the ssid and password from the intent,
 * starts two worker threads and the smart link, and starts a countdown timer that drives a round
 * progress bar through MainHandler. The SmartLinkCallback methods record the found module's ip and
 * set the moduleFound and completed flags, which gate UdpSendThread and UuidPollThread. When a
 * uuid turns up, bindIotDevice checks its bind state, binds it and shows a rename dialog on the UI
 * thread. The shared stopped flag ends both loops and the timer, and the activity returns result 1
 * on success, 6 when the user quits and 7 on failure.
 */
package com.pelrelio.activity.addDevice.addiot;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.hiflying.smartlink.SmartLinkedModule;
import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogOkListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.pelrelio.widget.progressbar.PwRoundProgressBar;
import com.nordaren.core.model.XmIotBindState;
import com.nordaren.utils.StringUtils;
import com.nordaren.utils.ToastHelper;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import l3.SmartLinkCallback;
import l3.ISmartLinker;
import m3.SmartLinker;
import logging.Logger2;
import app.timer.CountTimer;

public class AddIOTDeviceActivity extends BaseActivity implements SmartLinkCallback {

    public ISmartLinker smartLinker;

    public ProgressTimer progressTimer;

    public UdpSendThread sendThread;

    public UuidPollThread uuidThread;

    public String ssid;

    public String psw;

    /**
     * Set by quitting, by timeout, by a found uuid or by onDestroy. Once it is true both worker
     * loops exit and the next timer tick stops the timer. Nothing here sets it back to false.
     */
    public boolean stopped;

    /**
     * Set by onCompleted and cleared by onTimeOut. Together with moduleFound it gates UDP sending
     * and uuid polling.
     */
    public boolean completed;

    public boolean moduleFound; //是否找到模块

    public String ip;

    public boolean sendThreadRunning;

    public boolean uuidThreadRunning;

    public int sendTimeout;

    /**
     * Raised by every sendUdpMsg call; UuidPollThread waits until it reaches 2 before its first
     * lookup.
     */
    public int sendCount = 0;

    public int userId;

    /**
     * Holds the activity only weakly, so queued messages do not keep it alive, and messages that
     * arrive after it is collected are dropped. Message 1000 sets the bar to arg1. Message 1001
     * means the countdown ran out, so it resets the button text to Start and shows the failure
     * dialog.
     */
    public static class MainHandler extends Handler {
        public WeakReference<AddIOTDeviceActivity> activityRef;

        public MainHandler(AddIOTDeviceActivity activity) {
            activityRef = new WeakReference<AddIOTDeviceActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AddIOTDeviceActivity w3AddIOTCameraActivity = activityRef.get();
            if (w3AddIOTCameraActivity != null) {
                switch (msg.what) {
                    case 1000:
                        w3AddIOTCameraActivity.progressBar.setProgress(msg.arg1);
                        break;
                    case 1001:
                        w3AddIOTCameraActivity.beginButton.setText("开始");
                        w3AddIOTCameraActivity.showAddFailedDialog();
                        break;
                }
            }
        }
    }

    /**
     * Created while the activity is constructed, so it is bound to that thread's looper;
     * bindIotDevice posts through it to leave the poll thread.
     */
    public MainHandler handler = new MainHandler(this);

    private void showExitDialog() {
        final PwInfoDialog dialog = new PwInfoDialog(this);
        dialog.setContentTextRes(R.string.add_device_config_back);
        dialog.setOkTextRes(R.string.add_device_quit, new DialogOkListener() {
            @Override
            public void onClick() {
                // Setting stopped before onBackPressed ends the worker loops, and result 6 tells
                // the caller the user abandoned setup.
                stopped = true;
                setResult(6);
                onBackPressed();
            }
        });
        dialog.setCancelTextRes(R.string.cancel, new DialogCancelListener() {
            @Override
            public void onClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Consuming the back key means leaving only happens through the dialog's quit button, which
     * calls onBackPressed directly.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    public Button beginButton;

    public TextView configTipView;
    public PwRoundProgressBar progressBar;

    /**
     * The bar starts at its maximum (maxProgress, 120) and the timer lowers it one step per tick.
     * The start button is hidden, but clicks on it still go through onClick.
     */
    private void initView() {
        ((TextView) findViewById(R.id.tv_bar_title)).setText("添加IOT设备");
        beginButton = (Button) bindClickListener(R.id.btn_begin);
        beginButton.setVisibility(View.GONE);
        bindClickListener(R.id.btn_bar_back);

        configTipView = (TextView) findViewById(R.id.add_device_config_tip);

        progressBar = (PwRoundProgressBar) findViewById(R.id.add_device_config_progress);
        progressBar.setMax(maxProgress);
        progressBar.setProgress(maxProgress);
        progressBar.setReverse(true);
    }

    /**
     * Produces lowercase hex. Each byte is masked with 0xFF to drop the sign, and one-digit values
     * are padded, so 0x0A becomes "0a" rather than "a" and the 16-byte digest gives 32 characters.
     * If MD5 or UTF-8 is unavailable it returns an empty string.
     */
    public static String md5Hex(String pwd) {
        try {
            MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(pwd.getBytes("UTF-8"));
            byte[] bb = mDigest.digest();
            StringBuffer md5StrBuff = new StringBuffer();

            for (int i = 0; i < bb.length; i++) {

                if (Integer.toHexString(0xFF & bb[i]).length() == 1) {
                    md5StrBuff.append("0").append(Integer.toHexString(0xFF & bb[i]));
                } else {
                    md5StrBuff.append(Integer.toHexString(0xFF & bb[i]));
                }
            }
            return md5StrBuff.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * Each tick advances elapsed and posts maxProgress - elapsed as message 1000. With maxProgress
     * 120, the first tick shows 119. The 120th tick shows 0, stops the timer, resets elapsed and
     * posts 1001 to report failure.
     */
    public class ProgressTimer extends CountTimer {
        public ProgressTimer() {
            super(true, "AddIOTSetTimer");
            elapsed = 0;
        }

        @Override
        public void onTick() {
            // The rest of this tick still runs after the stop, so one more progress update is
            // posted.
            if (stopped) {
                progressTimer.stop();
            }

            int maxProgress = AddIOTDeviceActivity.this.maxProgress;
            elapsed++;
            Message msg = handler.obtainMessage();
            msg.what = 1000;
            msg.arg1 = maxProgress - elapsed;
            handler.sendMessage(msg);

            if (elapsed >= maxProgress) {
                progressTimer.stop();
                elapsed = 0;
                handler.sendEmptyMessage(1001);
            }
        }
    }

    // Keeps sending the account info to the found module once the smart link has completed
    public class UdpSendThread extends Thread {
        /**
         * Loops until stopped. While the module is not found or the link is not completed, it
         * rechecks every 1 ms. Once both are true it sends one UDP message per second to the
         * module's ip, carrying maxTimeout, userId and regionCode.
         */
        @Override
        public void run() {
            sendThreadRunning = true;
            while (!stopped) {
                if (moduleFound && completed) {

                    sendUdpMsg(ip, maxTimeout, userId, regionCode);
                    try {
                        this.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        this.sleep(1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    // Polls for the device uuid registered under the key built from user id and ssid
    public class UuidPollThread extends Thread {
        @Override
        public void run() {
            uuidThreadRunning = true;

            while (!stopped) {
                // Needs the sender's two flags plus at least two sends, so two UDP messages have
                // gone out before the first lookup; lookups then repeat once a second.
                if (moduleFound && completed && sendCount >= 2) {
                    String key = makeKey(userId, ssid);
                    String iotUuid = xmSystem.xmGetIotUuidBykey(key);
                    new StringBuilder().append("xmGetIotUuidBykey:").append(iotUuid);
                    if (StringUtils.l(iotUuid)) {
                        // deviceUuid is set before bindIotDevice because that method and the
                        // rename dialog read it. Setting stopped then ends this loop, the sender
                        // loop and the timer.
                        deviceUuid = iotUuid;
                        bindIotDevice(iotUuid);
                        stopped = true;
                        break;
                    }
                }

                try {
                    this.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    public String iotPassword = "";

    public String regionCode = "";

    public String mac;

    public String moduleId;

    public String letterCaseMode;

    public String deviceUuid = "";

    /**
     * Must run before the worker threads start, since they read userId and regionCode; userId
     * comes from the current account. maxTimeout (10000) is the value sendUdpMsg receives.
     */
    public final void initConfig() {

        sendTimeout = 10000;
        iotPassword = "iot123456";
        maxTimeout = 10000;

        userId = xmSystem.xmGetCurAccount().getmUserId();
        regionCode = "sh";
    }

    /**
     * Result 7 marks failure. Reached from the end of the countdown (message 1001) and from
     * onTimeOut.
     */
    public final void showAddFailedDialog() {
        PwInfoDialog dialog = new PwInfoDialog(this);
        dialog.setContentTextRes(R.string.add_failed);
        dialog.hideCancelButton();
        dialog.setOkTextRes(R.string.confirm, new DialogOkListener() {
            @Override
            public void onClick() {
                setResult(7);
                onBackPressed();
                applyExitTransition();
            }
        });
        dialog.show();
    }

    public boolean running = false;

    /**
     * Counts the attempt before sending and ignores the returned flag, so failed sends still
     * advance the poll gate.
     */
    public final boolean sendUdpMsg(String ip, long timeout, long userId, String regionCode) {
        sendCount++;
        return xmSystem.xmSendUDPMsgToIotDevice(ip, timeout, userId, regionCode);
    }

    /**
     * Hashes the decimal userId joined directly to the ssid; userId 42 and ssid "home" hash the
     * string "42home".
     */
    public final String makeKey(int userId, String ssid) {
        return md5Hex("" + userId + ssid);
    }

    /**
     * The timer starts before the smartLinker calls, so the countdown runs even if they throw.
     * running is set only when both calls return, so after a throw the next btn_begin tap calls
     * startConfig again.
     */
    public final void startConfig() {

        beginButton.setText("暂停");
        progressTimer.start(1000, true);

        try {
            smartLinker.c(this);
            smartLinker.a(getApplicationContext(), psw, ssid);
            running = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the module's mac, ip and id. The ip becomes UdpSendThread's target, and moduleFound
     * opens its gate once completed is also set.
     */
    @Override
    public void g(SmartLinkedModule module) {
        moduleFound = true;
        mac = module.getMac();
        ip = module.getIp();
        moduleId = module.getId();
    }

    @Override
    public void onCompleted() {
        completed = true;
    }

    /**
     * Clears both gating flags and sets stopped, so neither thread sends or polls again, then
     * shows the failure dialog.
     */
    @Override
    public void onTimeOut() {
        moduleFound = false;
        completed = false;
        stopped = true;
        showAddFailedDialog();
    }

    /**
     * Button back to Start, countdown halted, smartLinker given null and stopped. The worker
     * threads keep looping, since stopped is left unchanged.
     */
    public final void stopConfig() {
        beginButton.setText("开始");
        progressTimer.stop();

        smartLinker.c(null);
        smartLinker.stop();

        running = false;
    }

    /**
     * btn_begin toggles between startConfig and stopConfig according to running.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bar_back:
                showExitDialog();
                break;
            case R.id.btn_begin:
                if (!running) {
                    startConfig();
                } else {
                    stopConfig();
                }
                break;

        }
    }

    /**
     * Prefills the input with the device uuid and sets up input limits with a length of 24 and a
     * character class of punctuation. Both buttons finish with result 1, so a completed bind
     * counts as success whether or not the device is renamed.
     */
    public final void showRenameDialog() {
        final PwInfoDialog dialog = new PwInfoDialog(this);
        dialog.setTitleTextRes(R.string.name_your_camera);
        dialog.setInputWithLimit(true, getResources().getString(R.string.do_not_support_the_special_characters), 24, null, "[~`!@#$%\\^&*\\(\\)_+=-\\?<>,.;:'\"\n"
                + "\t\\|\\\\/\\[\\]\\{\\}]");
        dialog.setInputText(deviceUuid);

        dialog.setOkTextRes(R.string.confirm, new DialogOkListener() {
            @Override
            public void onClick() {
                // Renames only when StringUtils.l accepts the input; the camera id for the rename
                // is looked up from deviceUuid.
                if (StringUtils.l(dialog.getInputText())) {

                    String nickName = dialog.getInputText();
                    xmSystem.xmRenameIotDevice(xmSystem.xmGetIotDeviceCameraId(deviceUuid), nickName);
                }
                setResult(1);
                finish();
                applyExitTransition();
            }
        });
        dialog.setCancelTextRes(R.string.cancel, new DialogCancelListener() {
            @Override
            public void onClick() {//不重命名
                setResult(1);
                finish();
                applyExitTransition();
            }
        });
        dialog.show();
    }

    /**
     * Called on the poll thread. Bind states 0 or 1 lead to binding. State 2, -1, any other value
     * or a null state show a toast and return without the rename dialog. The poll loop has already
     * set stopped, so no later lookup runs.
     */
    public final void bindIotDevice(String iotDeviceId) {

        XmIotBindState bindState = xmSystem.xmGetIotBindState(iotDeviceId);

        if (bindState == null) {
            ToastHelper.showShortText(this, "bind fail!");
            return;
        }

        if (bindState.getBindState() == 0 || bindState.getBindState() == 1) {
            // deviceUuid was set to iotDeviceId just before this call, so both arguments carry the
            // same uuid.
            xmSystem.xmBindIotDevice(deviceUuid, iotDeviceId);
        } else if (bindState.getBindState() == 2) {
            ToastHelper.showShortText(this, "devise is already bind by others!");
            return;
        } else if (bindState.getBindState() == -1) {
            ToastHelper.showShortText(this, "bind fail!");
            return;
        } else {
            ToastHelper.showShortText(this, "bind fail!");
            return;
        }

        // Posted through handler so the dialog is built on the UI thread rather than the poll
        // thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                showRenameDialog();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_iotdevice);

        Logger2.b("AddIOTDeviceActivityTAG", "=onCreate=");

        smartLinker = SmartLinker.o();

        if (getIntent() != null) {
            ssid = getIntent().getStringExtra("ssid");
            psw = getIntent().getStringExtra("psw");
            letterCaseMode = getIntent().getStringExtra("keyType");
        }

        // Order matters. initView creates the views that startConfig and the handler use, and
        // initConfig fills userId before the threads read it. The timer must exist before
        // startConfig starts it. The threads idle until the callbacks set their flags.
        initView();
        initConfig();
        progressTimer = new ProgressTimer();
        sendThread = new UdpSendThread();
        uuidThread = new UuidPollThread();
        sendThread.start();
        uuidThread.start();
        startConfig();
    }

    public int elapsed = 0;

    /**
     * Countdown length in ticks and the progress bar's maximum.
     */
    public int maxProgress = 120;

    public int maxTimeout;

    /**
     * Setting stopped ends both worker loops and stops the timer on its next tick; smartLinker is
     * given null as in stopConfig.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopped = true;

        smartLinker.c(null);
    }

}
