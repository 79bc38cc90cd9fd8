/*
 * Drives the Wi-Fi provisioning wait screen. Once the view exists, it reads the phone's Wi-Fi IP,
 * packs that IP and the password into a payload, and starts three worker threads alongside a
 * countdown timer. One thread broadcasts UDP packets whose lengths carry the encoded data, one
 * sends a periodic message through the system interface, and one polls for a device uuid and binds
 * it to the user. Every loop shares the stopped flag set by stopConfig, so the workers and the
 * timer wind down together on success, timeout, confirmed back press or destroy. Timer ticks reach
 * the UI as MainHandler messages 1000 (remaining count) and 1001 (timeout dialog).
 */
package com.pelrelio.activity.addDevice.iot_bind;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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

import com.pelrelio.R;
import com.pelrelio.activity.addDevice.BindState;
import com.pelrelio.activity.addDevice.WizardStep;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogOkListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.pelrelio.widget.progressbar.PwRoundProgressBar;
import com.nordaren.core.model.XmBindInfo;
import com.nordaren.core.model.XmIotBindState;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.utils.NetUtil;
import com.nordaren.utils.StringUtils;
import com.nordaren.utils.ToastHelper;

import logging.Logger2;
import app.devicenet.Md5Util;
import app.timer.CountTimer;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * iot模式下通过airkiss广播配网，并轮询设备是否已经配网
 */
public class BindSmartConfigStartFragment extends BaseFragment {
    /**
     * Holds the inflated views and small progress and prompt helpers. bindViews must run first,
     * since every other method dereferences the looked-up views.
     */
    public static class ViewHolder {
        public static final int layoutRes = R.layout.iot_frag_smart_bind_wait;

        public RelativeLayout titleLayout;
        public ImageButton backButton;
        public ImageView titleIcon;
        public AutoFitTextView titleText;
        public ImageButton moreButton;

        public PwRoundProgressBar progressBar;
        public TextView promptText;//文字信息

        public void bindViews(View root) {
            titleLayout = root.findViewById(R.id.vTitleAll);
            backButton = root.findViewById(R.id.btn_bar_back);
            titleIcon = root.findViewById(R.id.iv_title_icon);
            titleText = root.findViewById(R.id.tv_bar_title);
            moreButton = root.findViewById(R.id.vMore);
            progressBar = root.findViewById(R.id.vProgress);
            promptText = root.findViewById(R.id.vPrompt);
        }

        /**
         * Starts the bar full and in reverse mode, so the timer's later setProgress calls with the
         * remaining count make it drain toward zero.
         */
        public void setProgressMax(int max){
            progressBar.setMax(max);
            progressBar.setProgress(max);
            progressBar.setReverse(true);
        }

        public void showWaitingPrompt(){
            promptText.setText(R.string.wait_for_device_connect);
        }

        /**
         * Used at start and again by stopConfig to put the bar back to full and restore the
         * waiting prompt.
         */
        public void initProgress(int progressMax) {
            setProgressMax(progressMax);
            promptText.setText(R.string.wait_for_device_connect);
        }
    }
    public ViewHolder viewHolder;

    /**
     * Serves both as the bar maximum and as the number of timer ticks before the timeout dialog;
     * with 100, the 100th tick triggers message 1001.
     */
    public int progressMax = 100;

    /**
     * Written on the timer's tick and reset by stopConfig, startConfig and the timer constructor;
     * the count shown is progressMax minus this value.
     */
    public int elapsedSeconds = 0;
    /**
     * Created at field initialisation, so it uses the Looper of the thread that constructs the
     * fragment; worker messages and posted runnables run there.
     */
    public MainHandler handler4 = new MainHandler(this);
    public ElapsedTimer timer;

    public BindState dataSource;//配网信息
    public WizardStep callback;
    public XmBindInfo bindInfo;

    /**
     * Shared stop flag read by all three worker loops and by the timer. It is set only by
     * stopConfig and cleared in startConfig before the threads start.
     */
    public boolean stopped;
    /**
     * Kept on the fragment so that a later BroadcastThread closes the previous socket before
     * opening its own.
     */
    public DatagramSocket socket;
    public NetUtil netUtil;

    /**
     * Stays 0 when Wi-Fi is not connected or no connection info is returned, and is then encoded
     * as six bytes equal to baseCode.
     */
    public int ipAddress;      //手机ip

    public String deviceUuid;//扫描到的设备id
    /**
     * Offset added to both header bytes and every IP byte. Because it is static and shared by
     * buildAirkissData and encodeIpAddress, changing it shifts the whole encoding.
     */
    public static int baseCode = 48; //airkiss baseCode

    //airkiss广播工作线程
    public BroadcastThread broadcastThread;
    //拉取设备uuid的工作线程
    public UuidPollThread uuidThread;

    public AirkissMsgThread airkissThread;

    /**
     * 轮询设备uuid，获取到后绑定设备
     */
    public class UuidPollThread extends Thread {

        /**
         * 每隔一秒获取，获取到了并处理绑定后就关闭配网
         */
        @Override
        public void run() {
            // The poll key is derived from the user id and SSID, so the same pair always queries
            // the same key.
            XmBindInfo bindInfo = dataSource.getData();
            String secret = Md5Util.md5WithPrefix(bindInfo.userId, bindInfo.ssid);
            while (!stopped) {
                String uuid = system.xmGetIotUuidBykey(secret);
                if (StringUtils.isNotEmpty(uuid)) { //获取到了uuid
                    deviceUuid = uuid;
                    // bindIotDevice returns false only when no bind state is available or the bind
                    // call yields null. Any other outcome, including the toasts for an
                    // already-bound or failed device, counts as handled and ends configuration.
                    if(bindIotDevice(uuid)){//绑定该uuid到userId账户
                        stopConfig();
                        return;
                    }
                }
                // This sleep also runs after an unhandled uuid, so a transient failure is retried
                // one second later.
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Bind states 0 and 1 lead to a bind attempt; state 2 and any other value only show a toast.
     * Example: state 1 with a non-null bind result posts onDeviceBound and returns true, while
     * state 2 shows the already-bound toast and still returns true.
     */
    private boolean bindIotDevice(String uuid){
        XmIotBindState iotBindState = system.xmGetIotBindState(uuid);
        if(iotBindState == null) return false;
        iotBindState.getBindState();
        int bindState = iotBindState.getBindState();
        if(bindState == 0 || bindState == 1){
            Logger2.info("BindSmartConfigStartFragmentTAG","bindIOTDevice bindState:"
                    + iotBindState.getBindState());
            // The poll thread set deviceUuid to uuid just before calling here, so both arguments
            // carry the same value.
            if(system.xmBindIotDevice(deviceUuid, uuid) == null){
                return false;
            }
            // Posting through handler4 moves callback.onBound off the polling thread and onto the
            // handler's thread.
            handler4.post(new Runnable() {
                @Override
                public void run() {
                    onDeviceBound();
                }
            });
        }else if(iotBindState.getBindState() == 2){
            //Check the device is not bind by other user;
            ToastHelper.showShortText(activity,"devise is already bind by others!");
        }else{
            iotBindState.getBindState();
            ToastHelper.showShortText(activity,"bind fail!");
        }
        return true;
    }

    private void onDeviceBound() {
        callback.onBound(deviceUuid);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the activity lacks BindState, both fields stay null; if it lacks only WizardStep,
            // only callback stays null. The exception is printed, not rethrown.
            dataSource = (BindState) activity;
            callback = (WizardStep) activity;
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
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(ViewHolder.layoutRes, container, false);
    }

    @Override
    public void onDestroy() {
        // Ends the worker loops and the timer so they stop sending once the fragment is gone.
        stopConfig();
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewHolder = new ViewHolder();
        viewHolder.bindViews(view);
        viewHolder.initProgress(progressMax);
        viewHolder.promptText.setText(R.string.wait_for_device_connect);
        viewHolder.moreButton.setVisibility(View.INVISIBLE);
        viewHolder.titleText.setText(R.string.add_device_set_camera);
        bindQuitListener();

        timer = new ElapsedTimer();
        netUtil = new NetUtil(activity);

        bindInfo = dataSource.getData();

        // Reads the phone's Wi-Fi IP before startConfig, because buildAirkissData encodes it into
        // the payload.
        Context appCtx = activity.getApplicationContext();
        ConnectivityManager conMan = (ConnectivityManager) appCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mWifi.isConnected()) {
            WifiManager wifiMan = (WifiManager) appCtx.getSystemService(Context.WIFI_SERVICE);
            android.net.wifi.WifiInfo wifiInfo = wifiMan.getConnectionInfo();
            if(wifiInfo != null){
                ipAddress = wifiInfo.getIpAddress();
            }
        }
        // Must come last: startConfig uses timer, viewHolder, bindInfo and ipAddress, all of which
        // are set above.
        startConfig();
    }

    /**
     * 监听点击按钮事件
     */
    private void bindQuitListener() {
        viewHolder.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PwInfoDialog dlg = new PwInfoDialog(BindSmartConfigStartFragment.this.getContext());
                dlg.setContentTextRes(R.string.sure_to_quit_the_distribution_network);
                // Cancel only dismisses the dialog; configuration keeps running.
                dlg.setCancelTextRes(R.string.cancel, new DialogCancelListener() {
                    @Override
                    public void onClick() {

                    }
                });
                dlg.setOkTextRes(R.string.confirm, new DialogOkListener() {
                    @Override
                    public void onClick() {
                        // Stops first so the worker threads and timer end before the activity
                        // closes.
                        stopConfig();
                        activity.finish();
                    }
                });
                dlg.show();
            }
        });
    }

    public static BindSmartConfigStartFragment newInstance() {
        return new BindSmartConfigStartFragment();
    }

    /**
     * 显示配网超时，提示改用AP方式重试
     */
    private void showRetryDialogAndStop() {
        // Stops the workers before the dialog appears, so nothing keeps broadcasting while the
        // user decides.
        stopConfig();
        PwInfoDialog dlg = new PwInfoDialog(activity);
        dlg.setContentTextRes(R.string.iot_retry_with_ap);
        dlg.setCancelTextRes(R.string.cancel, new DialogCancelListener() {
            @Override
            public void onClick() {
                activity.finish();
                activity.applyExitTransition();
            }
        });
        dlg.setOkTextRes(R.string.confirm, new DialogOkListener() {
            @Override
            public void onClick() {
                // Result code 3 lets the caller tell the confirm choice apart from the cancel
                // path, which finishes without setting a result.
                activity.setResult(3);
                activity.finish();
                activity.applyExitTransition();
            }
        });
        dlg.show();
    }

    /**
     * Holds the fragment weakly so queued messages do not keep it alive.
     */
    public static class MainHandler extends Handler {
        public WeakReference<BindSmartConfigStartFragment> fragmentRef;

        public MainHandler(BindSmartConfigStartFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Drops messages once the fragment is collected or no longer visible, so a late tick
            // cannot touch a torn-down view or open a dialog.
            if (fragmentRef.get() == null || !fragmentRef.get().isVisible()) { return; }
            int what = msg.what;
            switch (what) {
                case 1000: {
                    PwRoundProgressBar pb = fragmentRef.get().viewHolder.progressBar;
                    // arg1 is the remaining tick count computed in ElapsedTimer.onTick.
                    int leftSeconds = msg.arg1;
                    pb.setProgress(leftSeconds);
                }
                break;

                case 1001: {
                    fragmentRef.get().showRetryDialogAndStop();
                }
                break;
            }
        }
    }

    public class ElapsedTimer extends CountTimer {
        public ElapsedTimer() {
            super(true, "BindSmartConfigStartSetTimer");
            // Resets the shared counter when onViewCreated creates the timer.
            elapsedSeconds = 0;
        }

        @Override
        public void onTick() {
            // Covers ticks that arrive after stopConfig: the timer stops itself without posting
            // anything.
            if(stopped){
                timer.stop();
                return;
            }
            int total = progressMax;
            ++elapsedSeconds;
            Message msg = handler4.obtainMessage();
            msg.what = 1000;
            // Example: with progressMax 100, the 30th tick sends arg1 = 70.
            msg.arg1 = total - elapsedSeconds;
            handler4.sendMessage(msg);

            // On the 100th tick, the remaining count of 0 is sent first and the timeout message
            // follows it.
            if(elapsedSeconds >= total) {
                timer.stop();
                elapsedSeconds = 0;
                handler4.sendEmptyMessage(1001);
            }
        }
    }

    public void startConfig() {
        // Resets the count so that a restart counts down from the full progressMax.
        elapsedSeconds = 0;
        timer.start(1000, true);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                viewHolder.showWaitingPrompt();
            }
        });
        int[] packetLengths = buildAirkissData();
        Logger2.info("1234567", "airkiss data count: " + packetLengths.length);

        // Cleared before the threads start, so none of their loops exits at its first check.
        stopped = false;
        broadcastThread = new BroadcastThread(packetLengths);
        broadcastThread.start();
        uuidThread = new UuidPollThread();
        airkissThread = new AirkissMsgThread();
        uuidThread.start();
        airkissThread.start();
    }

    /**
     * 不断发送airkiss UDP数据，直到配网停止
     */
    public class AirkissMsgThread extends Thread {
        @Override
        public void run() {
            String currentOauthToken = bindInfo.mgrIp;
            int userId = bindInfo.userId;
            String domain = bindInfo.domain;
            // Sends once per second until stopped, rereading mgrIp, userId and domain from
            // bindInfo on each pass.
            while(!stopped){
                IXmSystem system1 = system;
                XmBindInfo bindInfo1 = bindInfo;
                system1.xmSendAirkissUDPMsgToIotDevice("", bindInfo1.mgrIp, bindInfo1.userId, bindInfo1.domain);
                try{
                    Thread.sleep(1000);
                }catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void stopConfig() {
        // Each worker sees the flag only at its next loop check, not immediately: after a sleep
        // for the two one-second loops, or after the current packet for the broadcaster.
        stopped = true;
        elapsedSeconds = 0;
        timer.stop();
        // Routed to the UI thread because stopConfig is called from worker threads as well as from
        // UI callbacks.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                viewHolder.initProgress(progressMax);
            }
        });
    }

    //数据格式：类型字节 + 长度字节 + 6字节编码后的ip + 密码
    public int[] buildAirkissData(){
        String ssid = bindInfo.ssid;
        String pw = bindInfo.password;

        // getBytes uses the platform default charset; password and ssid must both be non-null or
        // these calls throw.
        byte[] pwBytes = bindInfo.password.getBytes();
        byte[] encodeIpAddress = encodeIpAddress(ipAddress);
        // Layout is two header bytes, six IP bytes, then the password. Example: password "abc"
        // gives length 11, so byte 0 is 49 and byte 1 is 59.
        byte[] msgPayload = new byte[encodeIpAddress.length + pwBytes.length + 2];
        msgPayload[0] = (byte) (baseCode + 1);
        msgPayload[1] = (byte) (msgPayload.length + baseCode);
        for (int i = 0, j = 2; i < encodeIpAddress.length; i++, j++) {
            msgPayload[j] = encodeIpAddress[i];
        }
        for (int i = 0, j = encodeIpAddress.length + 2; i < pwBytes.length; i++, j++) {
            msgPayload[j] = pwBytes[i];
        }
        // BroadcastThread uses the returned ints as packet lengths, so each must fit its 512-byte
        // buffer.
        int[] airkissData = system.xmGenAirKissData(msgPayload, bindInfo.ssid.getBytes());
        return airkissData;
    }

    public class BroadcastThread extends Thread {
        public int[] packetLengths;
        /**
         * DatagramPacket.setLength throws IllegalArgumentException for any length beyond this
         * buffer's size.
         */
        public final byte[] packetBuffer = new byte[512];

        public BroadcastThread(int[] packetLengths) {
            this.packetLengths = packetLengths;
        }

        @Override
        public void run() {
            // With no lengths there is nothing to send, so the thread exits without opening a
            // socket.
            if (packetLengths == null || packetLengths.length == 0) {
                return;
            }

            // Closes any socket left by an earlier BroadcastThread before replacing the shared
            // field.
            if (socket != null) {
                try {
                    socket.close();
                } catch (Exception ignore) {
                }
            }

            try {
                socket = new DatagramSocket();
                socket.setBroadcast(true);// 控制启用或者禁用此套接字上的 SO_BROADCAST 选项
            } catch (SocketException e) {
                e.printStackTrace();
                stopConfig();
                return;
            }

            DatagramPacket packet4;
            try {
                // Uses the limited broadcast address on port 10000. The buffer content is never
                // filled; only the packet length changes between sends.
                packet4 = new DatagramPacket(packetBuffer, 0, InetAddress.getByName("255.255.255.255"), 10000);
            } catch (UnknownHostException e) {
                e.printStackTrace();
                stopConfig();
                return;
            }
            // The whole length sequence repeats until stopped, giving the device repeated chances
            // to receive it.
            while (!stopped) {
                // 数据通过广播包的长度传递
                for (int i = 0; i < packetLengths.length; ++i) {
                    try{
                        packet4.setLength(packetLengths[i]);
                        socket.send(packet4);
                        // Waits 4 ms between packets.
                        Thread.sleep(4);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        stopConfig();
                        return;
                    }catch (IOException e) {
                        e.printStackTrace();
                        // An IOException abandons the current pass, and the outer loop restarts
                        // the sequence from the first length.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Splits the 32 bits into five 6-bit groups from the top plus the lowest 2 bits, each offset
     * by baseCode. Example: 7 encodes as 48, 48, 48, 48, 49, 51.
     */
    public byte[] encodeIpAddress(int ipAddress) {
        byte[] encoded = new byte[6];
        // 前5字节每字节取ip的6位，最后1字节取最低2位
        for (int i = 0; i < encoded.length - 1; i++) {
            // i runs from 0 to 4, giving shifts of 26, 20, 14, 8 and 2; masking with 63 keeps six
            // bits per byte.
            encoded[i] = (byte) (((ipAddress >>> (32 - (i+1) * 6)) & 63) + baseCode);
        }
        encoded[encoded.length - 1] = (byte) ((ipAddress & 3) + baseCode);

        return encoded;
    }
}
