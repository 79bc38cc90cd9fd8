/*
 * Guides the user through joining the device's own access-point Wi-Fi, then checks that the device
 * can be bound, as one step of the add-device wizard. Each resume hands connectThread to
 * TaskExecutor. It probes port 23456 on the Wi-Fi gateway once a second and, once that answers,
 * hands off to checkThread. checkThread reads the device parameters from the gateway, stores the
 * MAC id and ap_adding_ver in the shared bind data, and then either advances the wizard or shows a
 * dialog, based on the firmware digit and apModeType. The lifecycle callbacks, click handlers and
 * both runnables share threadState, isPaused, retryCount and maxRetry, while ApHandler carries
 * their show and hide loading requests as messages. In mode 1 a connectivity receiver also opens
 * BindProcessActivity as soon as the phone joins a known device SSID.
 */
package com.pelrelio.activity.addDevice.iot_bind;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.devicenet.DeviceSsidChecker;
import app.handler.WeakHandler;

import com.pelrelio.R;
import com.pelrelio.activity.addDevice.BindState;
import com.pelrelio.activity.addDevice.WizardStep;
import com.pelrelio.activity.interaction.SettingsIntentUtil;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.myutil.ActivityStack;
import com.pelrelio.myutil.IpUtils;
import com.pelrelio.myutil.net_device.WifiUtil;
import com.pelrelio.widget.dialog.DialogOkListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.nordaren.core.model.XmDevParamsFromAp;
import com.nordaren.core.sys.XmSysManager;
import com.nordaren.utils.NetUtil;

import task.TaskExecutor;
import logging.Logger2;

public class BindApSelect2Fragment extends BaseFragment {

    /**
     * Host activity viewed as BindState; gives the bind request that selects the mode and device
     * type, and the data object that receives uuid and ap_adding_ver.
     */
    public BindState bindData;
    public NetUtil netUtil;
    public PwInfoDialog pwInfoDialog;
    /**
     * Same host activity viewed as WizardStep; last() and next() move the wizard back or forward.
     */
    public WizardStep bindListener;
    public ViewHolder viewHolder;
    public String deviceType;
    public int deviceImageRes;
    public final String logTag = "PwLog";
    public ApConnectReceiver apConnectReceiver;//热点模式监听
    public int apModeType;//热点模式类型：普通热点模式为1，显示密码模式为2
    /**
     * Initial poll budget: on the first resume each runnable may try up to 9999 times, one second
     * apart, until paused.
     */
    private final int MAX_RETRY_DEF = 9999;
    public int maxRetry = MAX_RETRY_DEF;
    /**
     * Shared by both runnables; connectThread counts from wherever onResume left it, and
     * checkThread restarts it at 0 for its own budget.
     */
    public int retryCount = 0;
    /**
     * Set by onPause and read by the worker loops, so polling stops and no failure dialog appears
     * while the user is in Settings or elsewhere.
     */
    public boolean isPaused = false;
    /**
     * Starts as THREAD_START on attach, becomes THREAD_PAUSE when Settings is opened and
     * THREAD_TO_HELP_TYPE when help is opened, and ends as THREAD_CLEAR once polling has begun or
     * the wizard has advanced; connectThread does nothing in the last two states.
     */
    public int threadState = 0;
    private static final int THREAD_START = 1;
    private static final int THREAD_PAUSE = 2;
    private static final int THREAD_CLEAR = 3;
    private static final int THREAD_TO_HELP_TYPE = 4;


    /**
     * Lets the background runnables request UI changes by message code instead of touching views
     * directly.
     */
    public ApHandler apModeHandler = new ApHandler(this);

    private static final int CMD_START_WEB = 100;
    private static final int CMD_STOP_WEB = 101;

    public class ApHandler extends WeakHandler<BindApSelect2Fragment> {
        public ApHandler(BindApSelect2Fragment ui) {
            super(ui);
        }

        @Override
        public void onHandled(BindApSelect2Fragment ui, Message msg) {
            // CMD_START_WEB shows the loading indicator and CMD_STOP_WEB hides it; other codes are
            // ignored.
            switch (msg.what) {
                case CMD_START_WEB:
                    ui.navigateToSettingsNow();
                    break;
                case CMD_STOP_WEB:
                    ui.hideLoadingNow();
                    break;
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement both BindState and WizardStep; a failed cast is
            // only printed.
            this.bindData = (BindState) activity;
            this.bindListener = (WizardStep) activity;
            // bindWay 1 selects plain hotspot mode (1) and 6 selects password mode (2); any other
            // value leaves apModeType at 0, so onResume starts no polling and no receiver is
            // registered.
            if (bindData.getBindRequest().bindWay == 1) {
                apModeType = 1;
            } else if (bindData.getBindRequest().bindWay == 6) {
                apModeType = 2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        threadState = THREAD_START;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ap_select, container, false);
    }

    @Override
    public void onDestroy() {
        try {
            // Only mode 1 registers the receiver, and the receiver may already have unregistered
            // itself in onReceive; unregistering twice throws IllegalArgumentException on Android,
            // which the catch absorbs.
            if (apModeType == 1 && apConnectReceiver != null) {
                this.activity.unregisterReceiver(apConnectReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.isPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Coming back from a pause shrinks the budget to 8 attempts, about 8 seconds of probing,
        // and restarts the count.
        if (isPaused) {
            isPaused = false;
            maxRetry = 8;
            retryCount = 0;
        }
        // Mode 1 probes only when the phone is already on a recognised device SSID, while mode 2
        // probes on every resume; in both cases threadState decides whether the runnable does any
        // work.
        if (apModeType == 1) {
            String ssid = netUtil.getWifiSsid();
            if (DeviceSsidChecker.isKnownDeviceSsid(ssid)) {
                Logger2.logEvent("ApConnectReceiver", "ssid:" + ssid);
                TaskExecutor.execute(connectThread);
            }
        } else if (apModeType == 2) {
            TaskExecutor.execute(connectThread);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.viewHolder = new ViewHolder();
        this.viewHolder.bindViews(view);
        netUtil = new NetUtil(activity);

        Logger2.logLine("TAG", "onViewCreated_threadState: " + threadState);
        initStepTexts();
        bindClickListeners();
        Logger2.logFormat("bindApSelect2Fragment mApModeType: %d", apModeType);
        // The receiver exists only in mode 1, matching the condition onDestroy uses to unregister
        // it.
        if (apModeType == 1) {
            apConnectReceiver = new ApConnectReceiver();
            WifiUtil.registerWifiReceiver(activity, apConnectReceiver);
        }
    }


    //初始化各种说明文字
    @SuppressLint("StringFormatMatches")
    private void initStepTexts() {
        viewHolder.tvTitle.setText(R.string.select_device_wifi);
        viewHolder.tvHelp.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        viewHolder.tvHelp.getPaint().setAntiAlias(true);
        deviceType = "";
        Logger2.logLine("deviceType", "mIBindData.getRequestBindBase().deviceType: " + bindData.getBindRequest().deviceType);
        // deviceType 0 to 4 each pick a label and an illustration, for example 3 gives the
        // base-station text and image; any other value falls back to the camera pair.
        if ( bindData.getBindRequest().deviceType==0) {
            deviceType = ActivityStack.getInstance().getTopActivity().getResources().getString(R.string.camera);
            deviceImageRes = R.drawable.wifi_conect_ap_ipc;
        } else if (bindData.getBindRequest().deviceType==1) {
            deviceType = ActivityStack.getInstance().getTopActivity().getResources().getString(R.string.lamp);
            deviceImageRes = R.drawable.wifi_conect_ap_iot;
        } else if (bindData.getBindRequest().deviceType==2) {
            deviceType = ActivityStack.getInstance().getTopActivity().getResources().getString(R.string.socket);
            deviceImageRes = R.drawable.wifi_conect_ap_iot;
        } else if (bindData.getBindRequest().deviceType==3) {
            deviceType = ActivityStack.getInstance().getTopActivity().getResources().getString(R.string.smart_base_station);
            deviceImageRes = R.drawable.wifi_conect_ap_base_station;
            Logger2.logLine("deviceType", "BASE_STATION step1_img_id: " + deviceImageRes);
        } else if (bindData.getBindRequest().deviceType == 4) {
            deviceType = ActivityStack.getInstance().getTopActivity().getResources().getString(R.string.smart_battery_ipc);
            deviceImageRes = R.drawable.wifi_conect_ap_battery_ipc;
            Logger2.logLine("deviceType", "BASE_STATION step1_img_id: " + deviceImageRes);
        } else {//IPC
            deviceType = ActivityStack.getInstance().getTopActivity().getResources().getString(R.string.camera);
            deviceImageRes = R.drawable.wifi_conect_ap_ipc;
        }
        Logger2.logLine("deviceType", "step1_img_id: " + deviceImageRes);
        // The chosen label fills each step's format string, while step 2 takes the app name
        // instead.
        viewHolder.tvConnectWifi.setText(String.format(ActivityStack.getInstance().getTopActivity().getString(R.string.connect_to_your_camera_wifi), deviceType));
        viewHolder.tvStep1.setText("1." + String.format(ActivityStack.getInstance().getTopActivity().getResources().getString(R.string.step1_open_phone_setting_and_connect_to_camera_wifi), deviceType));
        viewHolder.tvStep2.setText("2." + String.format(ActivityStack.getInstance().getTopActivity().getResources().getString(R.string.step2_connected_suc_and_go_back_app), getResources().getString(R.string.app_name)));
        viewHolder.imgStep1.setImageResource(deviceImageRes);
    }

    private void bindClickListeners() {
        viewHolder.btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindListener.last();
            }
        });
        viewHolder.btnGoSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting THREAD_PAUSE makes the connectThread run on return show the loading
                // indicator through CMD_START_WEB before it starts probing.
                SettingsIntentUtil.openWifiSettingsFromFragment(fragment);
                activity.applyEnterTransition();
                threadState = THREAD_PAUSE;
            }
        });

        viewHolder.tvHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BindApSelectHelpActivity.class);
                intent.putExtra("deviceTypeKey", deviceType);
                startActivity(intent);
                activity.applyEnterTransition();
                // THREAD_TO_HELP_TYPE makes connectThread return at once on this and later
                // resumes, until the Settings button sets THREAD_PAUSE again.
                threadState = THREAD_TO_HELP_TYPE;

            }
        });
    }

    /**
     * Reached only through CMD_START_WEB; it only shows the loading indicator.
     */
    public final void navigateToSettingsNow() {
        activity.showLoading();
    }

    public final void checkWifiAndPromptNow() {

        // Called after connectThread gives up, so the prompt depends on whether the phone is on
        // mobile data or on some other network.
        int wifiType = WifiUtil.getNetworkType(activity);

        //2：当前使用移动数据
        if (wifiType == 2) {
            showMobileDataDialog();
        } else {
            showMessageDialog(R.string.go_to_connect_ap_wifi);
        }
    }

    public final void showMobileDataDialog() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final PwInfoDialog a = new PwInfoDialog(activity);
                a.hideTitleLine();
                View contentView = LayoutInflater.from(activity).inflate(R.layout.item_textview, null);
                TextView tvContent = contentView.findViewById(R.id.tv_content);
                tvContent.setText(R.string.can_not_connect_ap_please_close_mobile_data);
                a.setContentView2(contentView);
                a.hideCancelButton();
                a.setOkTextSize(15);
                a.setOkTextRes(R.string.confirm, new DialogOkListener() {
                    @Override
                    public void onClick() {
                        a.dismiss();
                    }
                });
                a.show();
            }
        });
    }

    //判断是否能与设备连接
    public final boolean isApServerReachableNow() {

        // The device is addressed through the current Wi-Fi gateway taken from DHCP as an int;
        // getApInfo derives the address the same way, so the two must stay aligned.
        WifiManager wifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();

        int intIp = dhcpInfo.gateway;
        //基站
        if (bindData.getBindRequest().deviceType==3) {
            // Base stations (deviceType 3) are contacted at the address IpUtils.toLastOctetTwoInt
            // derives from the gateway rather than at the gateway itself.
            intIp = IpUtils.toLastOctetTwoInt(dhcpInfo.gateway);
        }

        Logger2.logLine(logTag, "checkConnectApServer intIp: " + intIp);
        return XmSysManager.getInstance().XmCheckConnectIPCServer(intIp, 23456);
    }

    public final XmDevParamsFromAp getApInfo() {
        WifiManager wifi = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifi.getDhcpInfo();
        int intIp = dhcpInfo.gateway;
        if (bindData.getBindRequest().deviceType==3) {
            intIp = IpUtils.toLastOctetTwoInt(dhcpInfo.gateway);
        }
        // A null result means the device gave no parameters, which checkThread treats as a failed
        // attempt and retries.
        XmDevParamsFromAp param = XmSysManager.getInstance().XmGetIpcMacAndDevTypeNew(intIp);
        return param;
    }

    //热点模式下，检测能否连接设备的线程
    public Thread connectThread = new Thread(new Runnable() {

        @Override
        public void run() {
            // Help mode or an earlier run that already cleared the state turns this run into a
            // no-op, so repeated resumes do not start overlapping probe loops.
            if (threadState != THREAD_CLEAR && threadState != THREAD_TO_HELP_TYPE) {
                // Both branches move to THREAD_CLEAR, so only the first run after attaching or
                // after visiting Settings proceeds.
                if (threadState == THREAD_PAUSE) {
                    apModeHandler.sendEmptyMessage(CMD_START_WEB);
                    threadState = THREAD_CLEAR;
                }
                if (threadState == THREAD_START) {
                    threadState = THREAD_CLEAR;
                }
                // Example: after a Settings round trip maxRetry is 8, so with no answer the loop
                // makes 8 probes with a 1-second sleep after each and then falls through.
                while (!isPaused && retryCount < maxRetry) {
                    boolean isReachable = isApServerReachableNow();
                    if (isReachable && !isPaused) {
                        // Returning here skips CMD_STOP_WEB, so the loading indicator stays up
                        // while checkThread works.
                        TaskExecutor.execute(checkThread);
                        return;
                    }
                    retryCount++;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Reached when the budget runs out or the fragment pauses; the loading indicator
                // is hidden in both cases, but the prompt appears only while the fragment is still
                // in front.
                apModeHandler.sendEmptyMessage(CMD_STOP_WEB);

                if (!isPaused) {
                    checkWifiAndPromptNow();
                }
            }
        }
    });

    //获取设备参数并判断能否绑定的线程
    public Thread checkThread = new Thread(new Runnable() {

        @Override
        public void run() {
            // Restarting the count gives parameter fetching its own full budget after the
            // reachability loop.
            retryCount = 0;
            if (threadState == THREAD_PAUSE) {
                apModeHandler.sendEmptyMessage(CMD_START_WEB);
                threadState = THREAD_CLEAR;
            }
            while (!isPaused && retryCount < maxRetry) {
                XmDevParamsFromAp param = getApInfo();
                if (param != null) {
                    Logger2.logLine("BindApSelect2Fragment", "isConnectedSmartApMode param: " + param.toString());
                    // The device's MAC id becomes the uuid carried forward in the bind data.
                    bindData.getData().uuid = param.getMac_id();
                    bindData.getData().ap_adding_ver = param.getAp_adding_ver();
                    boolean canBind = checkFirmwareVersion(param.getVersion());

                    // Firmware 5 or higher advances in mode 2 but only produces a dialog in mode
                    // 1; older or unreadable firmware advances in mode 1 and shows a cannot-bind
                    // dialog in mode 2.
                    if (canBind) {
                        if (apModeType == 2) {
                            apModeHandler.sendEmptyMessage(CMD_STOP_WEB);
                            proceedToBind();
                        } else if (apModeType == 1) {
                            showMessageDialog(R.string.ap_mode_can_not_bind_smart_ap_ipc);
                        }
                    } else {
                        proceedIfSmartModeNow();
                        if (apModeType == 2) {
                            showCannotBindApDialogNow();
                        }
                    }
                    apModeHandler.sendEmptyMessage(CMD_STOP_WEB);

                    return;
                } else {
                    // retryCount rises after each null, so the fourth null in a row (count 3)
                    // hides the loading indicator; mode 1 then advances without parameters, and
                    // mode 2 keeps retrying until maxRetry.
                    if (retryCount > 2) {
                        apModeHandler.sendEmptyMessage(CMD_STOP_WEB);
                        if (apModeType == 1) {
                            proceedToBind();
                            return;
                        }

                    }
                }

                retryCount++;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Only an unpaused fragment whose parameter fetch ran out of retries reaches this
            // dialog.
            if (!isPaused) {
                showCannotBindApDialogNow();
            }
        }
    });

    public void proceedToBind() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.dismissLoading();
                bindListener.next();
                // Clearing the state stops a later resume from restarting the probe loop after the
                // wizard has moved on.
                threadState = THREAD_CLEAR;
            }
        });

    }

    public final void proceedIfSmartModeNow() {
        if (apModeType == 1) {
            proceedToBind();
        }
    }

    public final void hideLoadingNow() {
        activity.dismissLoading();
    }

    public final void showCannotBindApDialogNow() {
        showMessageDialog(R.string.smart_ap_mode_can_not_bind_ap_ipc);
    }

    /**
     * Runs on the UI thread because both worker runnables call it.
     */
    public final void showMessageDialog(final int message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // While a dialog from this method is still open, new requests are dropped, so
                // repeated failures do not stack dialogs.
                if (pwInfoDialog != null && pwInfoDialog.isShowing()) {
                    return;
                }
                pwInfoDialog = new PwInfoDialog(activity);
                pwInfoDialog.setTitle(R.string.dialog_title);
                pwInfoDialog.setContentTextRes(message);
                pwInfoDialog.hideCancelButton();
                pwInfoDialog.setOkTextRes(R.string.confirm, new DialogOkListener() {
                    @Override
                    public void onClick() {
                        pwInfoDialog.dismiss();

                    }
                });
                pwInfoDialog.show();
            }
        });
    }

    /**
     * Only the single character after the first 'v' or 'V' is read, or the first character when
     * there is none, and it must parse to at least 5. For example "V5.2" gives 5 and returns true,
     * "3.1" gives 3 and returns false, and a non-digit character is caught and returns false.
     */
    public final boolean checkFirmwareVersion(String version) {
        boolean isCanBind;
        if (!TextUtils.isEmpty(version)) {
            String ver = "";
            if (version.toLowerCase().contains("v")) {
                ver = version.substring(version.toLowerCase().indexOf("v") + 1,
                        version.toLowerCase().indexOf("v") + 2);
                Logger2.logEvent("BindApSelect2Fragment", "ver:" + ver);
            } else {
                ver = version.substring(0, 1);
            }
            try {
                int firmwareVer = Integer.parseInt(ver);
                isCanBind = firmwareVer >= 5;
            } catch (Exception e) {
                e.printStackTrace();
                isCanBind = false;
            }
        } else {
            isCanBind = false;
        }
        return isCanBind;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger2.logLine("BindApSelect2Fragment","onActivityResult:BindAp");

    }

    //热点模式--WiFi监听器
    public class ApConnectReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger2.logEvent("BindApSelectFragment2 ApConnectReceiver", "action:" + action);
            // Reacts only to connectivity changes, and then only when the Wi-Fi network is
            // connected to a recognised device SSID.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                boolean ss = networkInfo.isConnected();
                if (networkInfo.isConnected()) {
                    String ssid = netUtil.getWifiSsid();
                    boolean isKnown = DeviceSsidChecker.isKnownDeviceSsid(ssid);
                    if (isKnown) {
                        Logger2.logEvent("ApConnectReceiver", "ssid:" + ssid);
                        // The receiver unregisters itself first, so a single join launches
                        // BindProcessActivity once.
                        context.unregisterReceiver(this);
                        Intent i = new Intent(activity, BindProcessActivity.class);
                        // CLEAR_TOP together with SINGLE_TOP reuses an existing
                        // BindProcessActivity in the task and closes the activities above it.
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        activity.startActivity(i);

                    }
                }
            }
        }
    }

    public class ViewHolder {
        public TextView tvTitle;
        public TextView tvConnectWifi;
        public TextView tvStep1;
        public TextView tvStep2;
        public ImageButton btnBack;
        public Button btnGoSetting;
        public TextView tvHelp;
        public ImageView imgStep1;

        public void bindViews(View view) {
            tvTitle = view.findViewById(R.id.tv_bar_title);
            tvConnectWifi = view.findViewById(R.id.tv_connect_to_your_wifi);
            tvStep1 = view.findViewById(R.id.tv_step1);
            tvStep2 = view.findViewById(R.id.tv_step2);
            btnBack = view.findViewById(R.id.btn_bar_back);
            btnGoSetting = view.findViewById(R.id.btn_go_setting);
            tvHelp = view.findViewById(R.id.tv_help);
            imgStep1 = view.findViewById(R.id.img_step1);
        }
    }
}
