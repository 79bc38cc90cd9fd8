/*
 * Shows a camera's model name, firmware version, IP and MAC address, and either its Wi-Fi network
 * and signal or its 4G signal. onCreate closes the screen when there is no current account.
 * Otherwise it registers the result listener, reads the camera id, binds the views and requests
 * the camera's Wi-Fi info. A successful reply is posted as message 0 to WifiHandler, which parses
 * it and fills the views. Failures go to handleRequestError. Cameras with the 4G feature hide the
 * Wi-Fi row, and the RSSI from their 4G parameters picks the signal icon; other cameras show the
 * SSID and use wifiDb.
 */
package com.pelrelio.activity.device;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.nordaren.core.model.Xm4GDeviceParam;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmWifi;
import com.nordaren.core.sys.XmSysManager;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.StringUtils;

import listener.ActionListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import logging.Logger2;

public class DeviceInfoActivity extends BaseActivity implements ActionListener {

    public final String logTag = "PwLog";
    public TextView modelView;
    public RelativeLayout wifiConnectionLayout;
    public TextView wifiConnectionView;
    public TextView macAddressView;
    public TextView ipAddressView;
    public TextView signalIntensityTitleView;
    public TextView wifiIntensityView;
    public TextView systemVersionView;
    public WifiHandler handler;
    /**
     * Five icons at indices 0 to 4; both signal branches in handleMessage must produce an index
     * inside this range.
     */
    public static final int[] wifiIcons =
            {R.drawable.wifi1, R.drawable.wifi2, R.drawable.wifi3, R.drawable.wifi4, R.drawable.wifi5};

    /**
     * Taken from the "device_camera_id" extra, which falls back to 0 when it is missing; every
     * info-manager call on this screen is keyed by it.
     */
    public int cameraId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);
        // Returning here skips creating the handler and the request, so nothing later runs against
        // a missing account.
        if (xmSystem.xmGetCurAccount() == null) {
            this.finish();
            return;
        }
        handler = new WifiHandler(this);
        addResultListener(this);
        // Must be read before initViews, because initViews starts the request that uses cameraId.
        cameraId = getIntent().getIntExtra("device_camera_id", 0);
        initViews();
    }

    private void initViews() {
        setBarTitleRes(R.string.camera_information);
        bindClickListener(R.id.btn_bar_back);
        modelView = (TextView) findViewById(R.id.tv_dev_model);
        wifiConnectionLayout = (RelativeLayout) findViewById(R.id.rv_dev_connection_wifi);
        wifiConnectionView = (TextView) findViewById(R.id.tv_dev_connection_wifi);
        systemVersionView = (TextView) findViewById(R.id.tv_system_version);
        ipAddressView = (TextView) findViewById(R.id.tv_ip_address);
        macAddressView = (TextView) findViewById(R.id.tv_mac_address);
        signalIntensityTitleView = (TextView) findViewById(R.id.tv_signal_intensity_title);
        wifiIntensityView = (TextView) findViewById(R.id.tv_wifi_intension);
        // The request is started only after every view field is bound, because the handler writes
        // into all of them.
        xmGetWifiInfo();
    }

    private void xmGetWifiInfo() {
        xmSystem.xmGetInfoManager(cameraId).xmGetWifi(new OnXmListener<XmWifi>() {
            @Override
            public void onSuc(XmWifi obj) {
                new Gson().toJson(obj);
                // The XmWifi travels in msg.obj with what = 0, so the views are written on the
                // looper of the handler created in onCreate.
                Message msg = handler.obtainMessage(0);
                msg.obj = obj;
                handler.sendMessage(msg);
            }

            @Override
            public void onErr(XmErrInfo err) {
                // The screen stays as bound, and the error goes to the base class's shared
                // handling.
                handleRequestError(err.errId, err.errCode);
            }
        });
    }

    /**
     * activityRef is checked in dispatchMessage, so messages that arrive after the activity has
     * been collected are dropped before handleMessage runs.
     */
    public class WifiHandler extends Handler {
        public WeakReference<DeviceInfoActivity> activityRef;

        public WifiHandler(DeviceInfoActivity content) {
            activityRef = new WeakReference<>(content);
        }

        @Override
        public void dispatchMessage(Message msg) {
            if (activityRef.get() == null) {
                return;
            }
            super.dispatchMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The model name is the part of the version between '_' and '('
                    List<String> strVs = new ArrayList<>();
                    // test turns on after a '_' and off at '('. Because it is checked before the
                    // '_' test and cleared before the append, neither delimiter is copied. For
                    // example, "ab_XY12(3)" gives str "XY12" and strVs ["XY12"].
                    boolean test = false;
                    String str = "";
                    for (int i = 0; i < ((XmWifi) msg.obj).getVersion().length(); i++) {
                        if (((XmWifi) msg.obj).getVersion().charAt(i) == '(') {
                            if (test) {
                                strVs.add(str);
                            }
                            test = false;
                        }
                        if (test)
                            str = str + String.valueOf(((XmWifi) msg.obj).getVersion().charAt(i));
                        if (((XmWifi) msg.obj).getVersion().charAt(i) == '_') {
                            test = true;
                        }
                    }
                    DeviceInfoActivity deviceInfoActivity = activityRef.get();
                    // When no '_' is followed by a '(', strVs stays empty and the placeholder text
                    // is shown instead.
                    if (strVs.size() >= 1) {
                        deviceInfoActivity.modelView.setText(strVs.get(0));
                    } else {
                        deviceInfoActivity.modelView.setText("UnKown");
                    }

                    deviceInfoActivity.systemVersionView.setText(((XmWifi) msg.obj).getVersion());

                    // getLocalIp is an int, which getStringForIp turns into dotted form.
                    deviceInfoActivity.ipAddressView.setText(deviceInfoActivity.getStringForIp(((XmWifi) msg.obj).getLocalIp()).toString());
                    deviceInfoActivity.macAddressView.setText(((XmWifi) msg.obj).getMac());

                    if (XmSysManager.getInstance().xmCheckFeature(XmFeatureAction.FEATURE_4G_Camera, deviceInfoActivity.cameraId)){
                        deviceInfoActivity.wifiConnectionLayout.setVisibility(View.GONE);
                        // Fetched synchronously on the handler's thread for the current account's
                        // user id; the result may be null.
                        Xm4GDeviceParam param = XmSysManager.getInstance().xmGetInfoManager(deviceInfoActivity.cameraId)
                                .XmGet4gDeviceParams(XmSysManager.getInstance().xmGetCurAccount().getmUserId());
                        if (param != null) {
                            new Gson().toJson(param);
                            deviceInfoActivity.signalIntensityTitleView.setText(deviceInfoActivity.getString(R.string.the_4G_signal_intensity));
                            int rssi = param.getRSSI();
                            // RSSI 31 takes the top icon directly. Otherwise img = (rssi + 5) / 6
                            // - 1, clamped to 0..4. For example, rssi 20 gives 25 / 6 - 1 = 3,
                            // rssi 25 gives 4, and rssi 0 gives -1, which clamps to 0.
                            if (rssi == 31){
                                deviceInfoActivity.wifiIntensityView.setBackgroundResource(wifiIcons[4]);
                            }else{
                                int value = rssi + 5;
								int img = value / 6 - 1;
								img = img > 0 ? (img >= 4 ? 4 : img) : 0;
                                deviceInfoActivity.wifiIntensityView.setText("");
                                deviceInfoActivity.wifiIntensityView.setBackgroundResource(wifiIcons[img]);
                            }
                        }else{
                            Logger2.log("is4GEnable","param==null");
                            // Without parameters only the "-" text is set; the background icon is
                            // left as it was.
                            deviceInfoActivity.wifiIntensityView.setText("-");
                        }
                    }else{
                        deviceInfoActivity.wifiConnectionLayout.setVisibility(View.VISIBLE);
                        if (StringUtils.isNotEmpty(((XmWifi)msg.obj).getCurrentssid())){
                            deviceInfoActivity.wifiConnectionView.setText(((XmWifi)msg.obj).getCurrentssid());
                        }else{
                            deviceInfoActivity.wifiConnectionView.setText("-");
                        }
                        deviceInfoActivity.signalIntensityTitleView.setText(deviceInfoActivity.getString(R.string.wifi_intension));
                        // Zero means no reading. Otherwise wifiDb is a 1-based icon index, so 3
                        // selects wifiIcons[2], and only 1 to 5 stay within the array.
                        if (((XmWifi)msg.obj).getWifiDb() != 0){
                            deviceInfoActivity.wifiIntensityView.setText("");
                            deviceInfoActivity.wifiIntensityView.setBackgroundResource(wifiIcons[((XmWifi)msg.obj).getWifiDb() - 1]);
                        }else{
                            deviceInfoActivity.wifiIntensityView.setText("-");
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bar_back:
                // finish comes first so that applyExitTransition applies to this closing activity.
                finish();
                applyExitTransition();
                break;
        }
    }

    public final String getStringForIp(int i) {
        return (i & 0xff) + "." + ((i >> 8) & 0xff)
                + "." + ((i >> 16) & 0xff) + "." + (i >> 24 & 0xff);
    }

    @Override
    public boolean onResult(int id, int code) {
        // Returns false for every id and code.
        return false;
    }
}
