/*
 * Scans a QR code through an embedded capture fragment and routes the decoded text by its
 * device-type field to a manual bind screen, a 4G bind screen or a scan-failed screen. Results
 * from the bind screens are mapped onto this activity's own result before it finishes. bindRequest
 * is built once in onCreate from the intent extras, and its commonIntReserve decides how the wired
 * and "choose other" buttons behave. A light sensor reads ambient light once and switches the
 * flashlight on in the dark. The flashlight flag itself only changes when the fragment reports the
 * light state.
 */
package com.pelrelio.activity.addDevice.scan_bind;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.activity.interaction.BizActivityUtil;
import com.pelrelio.activity.interaction.request.RequestBindBase;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.model.XmQRcodeParseInfo;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogOkListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.pelrelio.widget.lib_zxing.fragment.CaptureFragment;
import com.pelrelio.widget.qrcode.zxing.ZXingView;
import com.nordaren.utils.ToastHelper;

import scan.AnalyzeCallback;

import app.gps.GpsCheckCallback;
import app.gps.GpsCheckHelper;
import logging.Logger2;
import listener.ClickListener;

import java.util.ArrayList;
import java.util.List;

public class ScanningQRCodeActivity2 extends BaseActivity {
    /**
     * Static, so it outlives any one instance; set from each "p:" QR code before branching and
     * reset to null in onCreate and on the wired, choose-other and manual-input paths so a list
     * from an earlier scan does not linger.
     */
    public static List<String> scanAddTypes;
    public RequestBindBase bindRequest;
    public ScanViewHolder viewHolder;
    /**
     * Written only inside the posted light-state callbacks, never by the calls that open or close
     * the light, so it tracks what the fragment reports rather than what was requested.
     */
    public boolean flashlightOn = false;//闪光灯是否开启
    public SensorManager sensorManager;
    public Sensor lightSensor;
    public SensorEventListener sensorListener;
    public CaptureFragment captureFragment;

    /**
     * Raw text of the latest scan, sent to the failure screen as "Scan_Result"; it stays "" until
     * the first result arrives, so onAnalyzeFailed forwards "" or the previous text.
     */
    public String scanResult = "";

    /**
     * Receives decoded text from captureFragment and picks a bind path from the parsed device type
     * and the prefix of the first add type.
     */
    public AnalyzeCallback analyzeCallback = new AnalyzeCallback() {
        @Override
        public void onAnalyzeResult(Bitmap bitmap, String result) {
            Logger2.debug("AnalyzeCallback", "result:" + result);
            scanResult = result;
            // Only text starting with "p:" is parsed; any other text, for example a plain URL,
            // goes directly to the failure screen.
            if (!result.startsWith("p:")) {
                showScanFailedDefault();
                return;
            }
            XmQRcodeParseInfo qr = XmQRcodeParseInfo.ParseFromString(result);
            // Stored before the type check, so even the Ts and unknown-type branches leave this
            // list set.
            scanAddTypes = qr.getmAddTypeList();
            int addType = 0;
            // For Tv the first add type decides addType: "Aw" binds at once with addType 2 and
            // skips the GPS check, "Aa" gives 1, "Ab" gives 6, any other prefix keeps 0. get(0)
            // needs a non-empty list.
            if (qr.getmDeviceType().equals("Tv")) {
                if (qr.getmAddTypeList().get(0).startsWith("Aw")) {
                    startBind(0, 2);
                    return;
                } else if (qr.getmAddTypeList().get(0).startsWith("Aa")) {
                    addType = 1;
                } else if (qr.getmAddTypeList().get(0).startsWith("Ab")) {
                    addType = 6;
                }
                // Copied into an effectively final local because the anonymous callback below can
                // only capture such variables.
                int finalAddType = addType;
                GpsCheckHelper.checkGpsEnabled(hostActivity, new GpsCheckCallback() {
                    @Override
                    public void cancel() {
                        // Restarts the preview so scanning can go on after the user declines the
                        // GPS prompt.
                        captureFragment.restartPreview();
                    }

                    @Override
                    public void next() {
                        Logger2.debug("goBind", "=====goBind=====");
                        startBind(0, finalAddType);
                    }
                });
            } else if (qr.getmDeviceType().equals("Ts")) {
                // Ts codes parse correctly but are sent to the failure screen like unreadable
                // ones.
                showScanFailedDefault();
            } else if (qr.getmDeviceType().equals("Tl")) {
                // Tl knows only the "Aa" prefix (addType 1, otherwise 0) and binds with deviceType
                // 3, which startBind maps to bindType 1.
                if (qr.getmAddTypeList().get(0).startsWith("Aa")) {
                    addType = 1;
                }

                int finalAddType1 = addType;
                GpsCheckHelper.checkGpsEnabled(hostActivity, new GpsCheckCallback() {
                    @Override
                    public void cancel() {

                    }

                    @Override
                    public void next() {
                        startBind(3, finalAddType1);
                    }
                });
            } else if (qr.getmDeviceType().equals("Tp")) {
                // Tp follows the same prefix rule but binds with deviceType 1, mapped to bindType
                // 2.
                if (qr.getmAddTypeList().get(0).startsWith("Aa")) {
                    addType = 1;
                }

                int finalAddType2 = addType;
                GpsCheckHelper.checkGpsEnabled(hostActivity, new GpsCheckCallback() {
                    @Override
                    public void cancel() {

                    }

                    @Override
                    public void next() {
                        startBind(1, finalAddType2);
                    }
                });
            } else if (qr.getmDeviceType().equals("T4")) {
                Logger2.debug("4G", "DeviceType:" + qr.getmDeviceType() + ", model:" + qr.getmDeviceModel());
                // For T4 the model must start with "N"; the rest, e.g. "Nabc" gives "abc", is
                // turned into an upper-cased uuid. With no "N" or an empty uuid nothing happens:
                // no bind screen and no failure screen.
                if (qr.getmDeviceModel().startsWith("N")) {
                    String mac = qr.getmDeviceModel().substring(1);
                    String uuid = xmSystem.XmAnalysis4GUuid(mac).toUpperCase();
                    if (!TextUtils.isEmpty(uuid)) {
                        bindDevice(uuid);
                    }
                }
            } else {
                showScanFailedDefault();
            }

        }

        @Override
        public void onAnalyzeFailed() {
            Logger2.debug("AnalyzeCallback", "onAnalyzeFailed");
            showScanFailedDefault();
        }
    };


    /**
     * Looks up the title bar, buttons, flashlight toggle and scanner view once from the decor
     * view; it must be created after setContentView so the ids resolve.
     */
    public class ScanViewHolder {
        public ImageButton backButton;
        public FrameLayout rightContainer;
        public AutoFitTextView titleNextButton;
        public AutoFitTextView titleView;
        public TextView addWiredView;
        public TextView chooseOtherView;
        public LinearLayout lightLayout;
        public TextView lightTextView;
        public ZXingView zxingView;


        public ScanViewHolder(final View rootView) {
            zxingView = (ZXingView) rootView.findViewById(R.id.zxingview);
            backButton = (ImageButton) rootView.findViewById(R.id.btn_bar_back);
            rightContainer = (FrameLayout) rootView.findViewById(R.id.tv_bar_right_container);
            titleNextButton = (AutoFitTextView) rootView.findViewById(R.id.btn_common_title_next);
            titleView = (AutoFitTextView) rootView.findViewById(R.id.tv_bar_title);
            addWiredView = (TextView) rootView.findViewById(R.id.vAddWired);
            chooseOtherView = (TextView) rootView.findViewById(R.id.vChooseOther);
            lightLayout = (LinearLayout) rootView.findViewById(R.id.ll_light);
            lightTextView = (TextView) rootView.findViewById(R.id.tv_openlight);


        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_qr_code2);

        bindRequest = new RequestBindBase();
        // Without extras commonIntReserve becomes 1; with extras whose deviceType is 5 it becomes
        // 2; otherwise it keeps what loadFromBundle set. initListeners reads it to choose the
        // button behaviour.
        if (getIntent().getExtras() == null) {
            bindRequest.setCommonIntReserve(1);
        } else {
            bindRequest.loadFromBundle(getIntent().getExtras());
            if (bindRequest.deviceType == 5) {
                bindRequest.setCommonIntReserve(2);
            }
        }

        viewHolder = new ScanViewHolder(getWindow().getDecorView());
        ScanningQRCodeActivity2.scanAddTypes = null;
        initTitleBar();
        initListeners();
    }


    private void initListeners() {
        viewHolder.backButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                onBackPressed();
            }
        });
        viewHolder.addWiredView.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                turnOffFlashlight();
                ScanningQRCodeActivity2.scanAddTypes = null;
                // Reuses the launch request, forcing deviceType 0 only when the screen was opened
                // without extras, and marks bindWay 2.
                if (bindRequest.commonIntReserve == 1) {
                    bindRequest.deviceType = 0;
                }
                bindRequest.bindWay = 2;
                BizActivityUtil.startBindManual(hostActivity, bindRequest, new ActivityResultListener() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        Logger2.debug("ScanningQRCodeTAG", "requestCode:" + requestCode + ", resultCode:" + resultCode);
                        // Codes 2 and 101 both become 101, 1 passes through; any other code leaves
                        // this screen open.
                        switch (resultCode) {
                            case 2:
                            case 101:
                                setResult(101);
                                finish();
                                applyExitTransition();
                                break;
                            case 1:
                                setResult(1);
                                finish();
                                applyExitTransition();
                                break;
                        }
                    }
                });


            }
        });

        // The choose-other behaviour is fixed once here: mode 2 asks for a typed id, every other
        // mode opens the choose-way screen.
        if (bindRequest.commonIntReserve == 2) {
            viewHolder.chooseOtherView.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    scanAddTypes = null;
                    showInputMacDialog();
                }
            });
        } else {
            viewHolder.chooseOtherView.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    turnOffFlashlight();
                    scanAddTypes = null;
                    // A fresh request with 0 is used, so the launch extras in bindRequest are not
                    // passed on this path.
                    RequestBindBase request = new RequestBindBase(0);
                    Logger2.log("ScanningQRCodeActivity2 vChooseOther request");
                    BizActivityUtil.startChooseWay(hostActivity, request, new ActivityResultListener() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                            Logger2.log("ScanningQRCodeActivity2 vChooseOther requestCode:" + requestCode + ", resultCode:" + resultCode);
                            // Only result 1 closes this screen; other codes return the user to
                            // scanning.
                            if (resultCode == 1) {
                                setResult(1);
                                finish();
                            }
                        }
                    });
                }
            });
        }

        viewHolder.lightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger2.debug("flashlightIsOpen", "flashlightIsOpen:" + flashlightOn);
                // When the flag is false restartCapture opens the light; the label and flag change
                // later, when the fragment calls onLightOn or onLightOff.
                if (flashlightOn) {
                    turnOffFlashlight();
                } else {
                    restartCapture();
                }

            }
        });

        // 扫描二维码
        captureFragment = new CaptureFragment();
        captureFragment.setAnalyzeCallback(analyzeCallback);

        // The analyze callback is set before the transaction commits, so the fragment has it by
        // the time it starts decoding.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_zxing_container, captureFragment).commit();

        captureFragment.setCameraInitCallback(new CaptureFragment.CameraInitCallback() {
            @Override
            public void onError(Exception e) {
                Logger2.debug("CameraInitCallBack", "Exception");
            }


        });

        captureFragment.setLightStateListener(new CaptureFragment.LightStateListener() {
            @Override
            public void onLightOff() {
                // Posted through messageHandler, so the label and flag are updated by that handler
                // instead of on the fragment's calling thread.
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        viewHolder.lightTextView.setText(R.string.open_camera_light);
                        ScanningQRCodeActivity2.this.flashlightOn = false;
                    }
                });
            }

            @Override
            public void onLightOn() {
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        viewHolder.lightTextView.setText(R.string.close_camera_light);
                        ScanningQRCodeActivity2.this.flashlightOn = true;
                    }
                });
            }
        });

        sensorManager = (SensorManager) getContext().getSystemService(this.SENSOR_SERVICE);
        lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        // One-shot ambient light check that decides whether to switch the flashlight on
        // automatically.
        sensorListener = new SensorEventListener() {

            List<Float> samples = new ArrayList<>();

            @Override
            public void onSensorChanged(SensorEvent event) {
                Logger2.debug("SensorEventListener", "onSensorChanged:" + event.values[0]);
                float thisInt = event.values[0];
                // The first two readings are only stored; the third triggers the check but is not
                // counted. E.g. readings 50 and 90 average 70, which is below 80 lux, so the light
                // opens.
                if (samples.size() >= 2) {
                    float adv = 0;
                    for (Float lastInt : samples) {
                        adv += lastInt;
                    }
                    adv /= 2;

                    Logger2.debug("SensorEventListener", "adv:" + adv);

                    if (adv < 80) {
                        captureFragment.openFlashlight();
                    }
                    // Unregistering here makes the check run only once per registration.
                    sensorManager.unregisterListener(this);
                } else {
                    samples.add(thisInt);
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }
        };

        // Devices without a light sensor never get the automatic flashlight.
        if (lightSensor != null) {
            sensorManager.registerListener(sensorListener, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }

    }

    public final void turnOffFlashlight() {
        captureFragment.closeFlashlight();
    }

    /**
     * Maps the scan's device type to a bind type: 3→1, 1→2, 0→0, any other →-1. It builds a new
     * request, so launch extras are not carried over.
     */
    public void startBind(int deviceType, int addType) {
        int bindType = -1;
        if (deviceType == 3) {
            bindType = 1;
        } else if (deviceType == 1) {
            bindType = 2;
        } else if (deviceType == 0) {
            bindType = 0;
        }

        RequestBindBase request = new RequestBindBase(bindType, addType);
        Logger2.log("goBind, goBindManual");

        BizActivityUtil.startBindManual(hostActivity, request, new ActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                Logger2.debug("ScanningQRCodeTAG", "requestCode:" + requestCode + ", resultCode:" + resultCode);
                if (resultCode == 1) {
                    setResult(1);
                    finish();
                    applyExitTransition();
                }
                // As on the wired path, codes 101 and 2 both finish with 101, and code 1 finishes
                // with 1.
                if (resultCode == 101 || resultCode == 2) {
                    setResult(101);
                    finish();
                    applyExitTransition();
                }
            }
        });
    }

    /**
     * Unlike startBind this reuses bindRequest, so the launch extras travel with the uuid in
     * commonStrReserve. Results 1 and 3 are passed back unchanged and close this screen.
     */
    public final void bindDevice(String uuid) {
        bindRequest.setCommonStrReserve(uuid);
        BizActivityUtil.start4GBindActivity(hostActivity, bindRequest, new ActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (resultCode == 1) {
                    setResult(1);
                    finish();
                }
                if (resultCode == 3) {
                    setResult(3);
                    finish();
                }
            }
        });
    }

    public final void initTitleBar() {
        setBarTitleRes(R.string.scan_title);
        bindClickListener(R.id.btn_bar_back);
        bindRequest.toString();

    }


    /**
     * Only switches the flashlight on; flashlightOn changes once onLightOn reports it.
     */
    public final void restartCapture() {
        captureFragment.openFlashlight();
    }


    /**
     * 输入摄像机唯一id的dialog
     */
    public final void showInputMacDialog() {
        // The input is limited to 16 characters and upper-cased; only exactly 16 characters that
        // give a non-empty uuid reach bindDevice. Anything else shows a hint toast and leaves the
        // dialog open.
        final PwInfoDialog dialog = new PwInfoDialog(this);
        dialog.setTitle(R.string.input_camera_mac);
        dialog.setInputFull(true, hostActivity.getResources().getString(R.string.input_camera_mac), 16, false, null, null);
        dialog.setOkTextRes(R.string.confirm, new DialogOkListener() {
            @Override
            public void onClick() {
                String mac = dialog.getInputText().toUpperCase();
                if (mac.length() == 16) {
                    String uuid = xmSystem.XmAnalysis4GUuid(mac);
                    if (!TextUtils.isEmpty(uuid)) {
                        uuid = uuid.toUpperCase();
                        bindDevice(uuid);
                        return;
                    }
                }
                ToastHelper.showShortResource(ScanningQRCodeActivity2.this, R.string.str_input_hint);
            }
        });
        dialog.setCancelTextRes(R.string.cancel, new DialogCancelListener() {

            @Override
            public void onClick() {
                dialog.dismiss();
            }
        });
        // Shown via runOnUiThread so the dialog is displayed on the UI thread whichever thread
        // this method is called from.
        runOnUiThread(new Runnable() {
            public void run() {
                dialog.show();
            }
        });
    }


    @Override
    public void onStop() {

        // Drops the listener if fewer than three readings arrived. Registration happens only in
        // onCreate, so the automatic check does not run again after the activity restarts.
        if (sensorManager != null && sensorListener != null) {
            sensorManager.unregisterListener(sensorListener);
        }

        super.onStop();
    }

    public final void showScanFailedDefault() {
        showScanFailed("");
    }

    /**
     * Opens the failure screen with request code 100, passing the last raw scan text and an app
     * name, which is "" on the default path.
     */
    public final void showScanFailed(String appName) {
        Intent intent = new Intent(ScanningQRCodeActivity2.this, ScanFailedActivity.class);
        intent.putExtra("Scan_Result", scanResult);
        intent.putExtra("appname", appName);
        startActivityForResult(intent, 100);
    }


}
