/*
 * Scans QR codes to start adding a device. On create it asks for the camera permission; once the
 * permission is granted, it starts the ZXing view and turns the flashlight on after a short delay.
 * A scanned text starting with "p:" is parsed into a device type and a list of add types, then
 * mapped to a RequestBindBase for the manual bind flow, usually after a GPS check. Every other
 * text opens ScanFailedActivity. The result codes from the bind flows are translated into 1 or 101
 * before this screen finishes. The static scanAddTypes list and the flashlightOn flag are the
 * state shared between callbacks.
 */
package com.pelrelio.activity.addDevice.scan_bind;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pelrelio.R;
import com.pelrelio.activity.interaction.InteractionRequests;
import com.pelrelio.activity.interaction.request.RequestBindBase;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.model.XmQRcodeParseInfo;
import com.pelrelio.myview.AutoFitTextView;
import app.gps.GpsCheckCallback;
import app.gps.GpsCheckHelper;
import listener.ClickListener;
import com.pelrelio.widget.qrcode.core.QRCodeView;
import com.pelrelio.widget.qrcode.zxing.ZXingView;
import com.nordaren.utils.log.Logger;

import java.util.List;

@Deprecated
public class ScanningQRCodeActivity extends BaseActivity implements QRCodeView.ScanResultListener {
    private ViewHolder viewHolder;
    Camera camera;

    /**
     * Time of the last back-key press, used by handleBackPress to require a second press within
     * 2000 ms before finishing.
     */
    private long lastBackTime = 0;
    /**
     * Kept so startScanFailed can hand the raw scanned text to the failure screen.
     */
    private String scanResult = "";
    /**
     * Changes only when a posted flashlight runnable actually runs, so a read between posting and
     * running still sees the old state.
     */
    private boolean flashlightOn = false;

    private QRCodeView qrCodeView;
    /**
     * Static so other screens can read the add types from the latest scan. It is reset to null at
     * each onCreate and on both manual buttons, so a list from an earlier scan is not reused.
     */
    public static List<String> scanAddTypes;//扫描到的添加方式列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanning_qrcode);

        // Must follow setContentView, because the holder looks its views up in the inflated decor
        // view.
        viewHolder = new ViewHolder(getWindow().getDecorView());
        scanAddTypes = null;

        initView();
        initEvent();
        // Comes last because it may start the camera at once, which needs the qrCodeView that
        // initView assigns.
        requestCameraPermission();
    }

    private void initEvent() {

        viewHolder.addWiredText.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                //关闭闪光灯
                closeFlashlight(0);
                scanAddTypes = null;

                // Uses the same arguments that goBind receives for a "Tv" code whose first add
                // type starts with "Aw".
                RequestBindBase rb = new RequestBindBase(0, 2);
                Log.i("PwLog", "initEvent mViewHolder.vAddWired.setOnClickListener, goBindManual");

                InteractionRequests.goBindManual(hostActivity, rb, new ActivityResultListener() {
                    @Override
                    public void onResult(int requestCode, int resultCode, Intent data) {
                        Logger.debug("ActionsQRScanActivity", "requestCode:" + requestCode + ", resultCode:" + resultCode);
                        // Result 1 is passed through, and 101 and 2 both become 101. Any other
                        // code leaves the scanner open.
                        if (resultCode == 1) {
                            ScanningQRCodeActivity.this.setResult(1);
                            ScanningQRCodeActivity.this.finish();
                            ScanningQRCodeActivity.this.playBackTransition();
                        } else if (resultCode == 101) {
                            ScanningQRCodeActivity.this.setResult(101);
                            ScanningQRCodeActivity.this.finish();
                            ScanningQRCodeActivity.this.playBackTransition();

                        } else if (resultCode == 2) {
                            ScanningQRCodeActivity.this.setResult(101);
                            ScanningQRCodeActivity.this.finish();
                            ScanningQRCodeActivity.this.playBackTransition();

                        }
                    }
                });

            }
        });

        viewHolder.chooseOtherText.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                //关闭闪光灯
                closeFlashlight(0);
                scanAddTypes = null;
                RequestBindBase rb = new RequestBindBase(0);
                InteractionRequests.goChooseDevice(hostActivity, rb, new ActivityResultListener() {
                    @Override
                    public void onResult(int requestCode, int resultCode, Intent data) {
                        Logger.debug("ActionsQRScanActivity", "requestCode:" + requestCode + ", resultCode:" + resultCode);
                        // Only result 1 closes the scanner here, and no back transition is played.
                        if (resultCode == 1) {
                            ScanningQRCodeActivity.this.setResult(1);
                            ScanningQRCodeActivity.this.finish();
                        }

                    }
                });
            }
        });
        viewHolder.lightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug("flashlightIsOpen", "flashlightIsOpen:" + flashlightOn);
                // Toggles using the flag, so a tap that lands before an earlier delayed runnable
                // has run acts on the stale state.
                if (flashlightOn) {
                    closeFlashlight(0);
                } else {
                    openFlashlight(0);
                }
            }
        });
    }

    private void initView() {
        setBarTitle(R.string.scan_title);
        registerClickView(R.id.btn_bar_back);
        qrCodeView = (ZXingView) findViewById(R.id.zxingview);
        qrCodeView.setDelegate(this);
    }

    @Override
    protected void onRestart() {
        // The flag is cleared because onStop already closed the light. Spotting restarts after 100
        // ms, but the flashlight is not reopened on restart.
        flashlightOn = false;
        if (qrCodeView != null) {
            qrCodeView.showScanRect();
            qrCodeView.startSpotDelay(100);
        }
        super.onRestart();
    }

    @Override
    protected void onStart() {
        if (qrCodeView != null) {
            qrCodeView.showScanRect();
        }
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        // The camera is stopped whenever the screen leaves view. The light is closed through the
        // handler with no delay, but only if the flag says it is on.
        if (qrCodeView != null) {
            qrCodeView.stopCamera();
            if (flashlightOn) {
                closeFlashlight(0);
            }
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (qrCodeView != null) {
            qrCodeView.stopCamera();
            qrCodeView.onDestroy();
        }
        if (camera != null) {
            camera.release();
        }
    }

    @Override
    public void onScanResult(String result) {
        Logger.debug("ActionsQRScanActivity", "result:" + result);
        scanResult = result;
        if (!result.startsWith("p:")) {
            startScanFailed();
            return;
        }
        XmQRcodeParseInfo xmQRcodeParseInfo = XmQRcodeParseInfo.ParseFromString(result);
        scanAddTypes = xmQRcodeParseInfo.getmAddTypeList();

        if (xmQRcodeParseInfo.getmDeviceType().equals("Tv")) {

            if (xmQRcodeParseInfo.getmAddTypeList().get(0).startsWith("Aw")) {
                goBind(0, 2);
            } else {
                int AddTpyeIndex = 0;
                if (xmQRcodeParseInfo.getmAddTypeList().get(0).startsWith("Aa")) {
                    AddTpyeIndex = 1;
                } else if (xmQRcodeParseInfo.getmAddTypeList().get(0).startsWith("Ab")) {
                    AddTpyeIndex = 6;
                }

                final int addType = AddTpyeIndex;
                // Binding waits for the GPS check; cancel does nothing, so the screen stays as it
                // is.
                GpsCheckHelper.checkGpsEnabled(hostActivity, new GpsCheckCallback() {
                    @Override
                    public void next() {
                        goBind(0, addType);
                    }

                    @Override
                    public void cancel() {
                    }
                });
            }


        } else if (xmQRcodeParseInfo.getmDeviceType().equals("Ts")) {
            startScanFailed();
        } else if (xmQRcodeParseInfo.getmDeviceType().equals("Tl")) {
            int AddTpyeIndex = 0;
            if (xmQRcodeParseInfo.getmAddTypeList().get(0).startsWith("Aa")) {
                AddTpyeIndex = 1;
            }
            final int addType = AddTpyeIndex;

            GpsCheckHelper.checkGpsEnabled(hostActivity, new GpsCheckCallback() {
                @Override
                public void next() {
                    goBind(3, addType);
                }

                @Override
                public void cancel() {
                }
            });
        } else if (xmQRcodeParseInfo.getmDeviceType().equals("Tp")) {
            int AddTpyeIndex = 0;
            if (xmQRcodeParseInfo.getmAddTypeList().get(0).startsWith("Aa")) {
                AddTpyeIndex = 1;
            }
            final int addType = AddTpyeIndex;

            GpsCheckHelper.checkGpsEnabled(hostActivity, new GpsCheckCallback() {
                @Override
                public void next() {
                    goBind(1, addType);
                }

                @Override
                public void cancel() {
                }
            });
        } else {
            startScanFailed();
        }
    }

    private void startScanFailed() {
        // The raw text travels under the "Scan_Result" extra, and request code 100 identifies the
        // result on return.
        Intent intent = new Intent(ScanningQRCodeActivity.this, ScanFailedActivity.class);
        intent.putExtra("Scan_Result", scanResult);
        startActivityForResult(intent, 100);
    }

    /**
     * Remaps the scan-level type before building the request: 3 becomes 1, 1 becomes 2, 0 stays 0,
     * and any other value becomes -1. Example: a "Tl" code passes 3 and is sent as device type 1.
     */
    public void goBind(int deviceType, int addType) {
        if (deviceType == 3)
            deviceType = 1;
        else if (deviceType == 1)
            deviceType = 2;
        else if (deviceType == 0)
            deviceType = 0;
        else
            deviceType = -1;

        RequestBindBase rb = new RequestBindBase(
                deviceType, addType);
        Log.i("PwLog", "goBind in ScanningQRCodeActivity, goBindManual");
        InteractionRequests.goBindManual(hostActivity, rb, new ActivityResultListener() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {
                Logger.debug("ActionsQRScanActivity", "requestCode:" + requestCode + ", resultCode:" + resultCode);
                // These are two separate ifs rather than an else chain, but the codes do not
                // overlap, so at most one branch runs.
                if (resultCode == 1) {
                    ScanningQRCodeActivity.this.setResult(1);
                    finish();
                    ScanningQRCodeActivity.this.playBackTransition();
                }
                if (resultCode == 101 || resultCode == 2) {
                    ScanningQRCodeActivity.this.setResult(101);
                    ScanningQRCodeActivity.this.finish();
                    ScanningQRCodeActivity.this.playBackTransition();

                }
            }
        });
    }

    @Override
    public void onOpenCameraError() {
        Logger.error("ActionsQRScanActivity", "open camera error!");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code 100 matches requestCameraPermission. On grant, the camera starts,
        // spotting begins after 100 ms and the light after 200 ms. Unlike the already-granted
        // path, no zoom is set here.
        if (requestCode == 100) {
            // An empty result counts as denied; a denied camera closes the screen,
            // since scanning needs it.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                finish();
            } else {
                qrCodeView.startCamera();
                qrCodeView.startSpotDelay(100);
                openFlashlight(200);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void requestCameraPermission() {
        String[] perms = {Manifest.permission.CAMERA};
        // If the permission is already held, the camera starts directly with zoom 5, and the same
        // spot and light delays apply.
        if (ContextCompat.checkSelfPermission(this, perms[0]) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, perms, 100);
        } else {
            qrCodeView.startCamera();
            qrCodeView.setCameraZoom(5);
            qrCodeView.startSpotDelay(100);
            openFlashlight(200);

        }
    }

    private void openFlashlight(int delayTime) {
        // Runs on uiHandler after delayTime ms, so the light, the label and the flag all change
        // together on the main thread.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                qrCodeView.openFlashlight();
                viewHolder.lightText.setText(R.string.close_camera_light);
                flashlightOn = true;
            }
        }, delayTime);

    }

    private void closeFlashlight(int delayTime) {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                qrCodeView.closeFlashlight();
                viewHolder.lightText.setText(R.string.open_camera_light);
                flashlightOn = false;
            }
        }, delayTime);


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed. A first press only records the time, and a second press
        // within 2000 ms finishes the screen. Example: presses at 0 ms and 1500 ms close it, while
        // presses at 0 ms and 2500 ms only record the second time.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void handleBackPress() {
        if ((System.currentTimeMillis() - lastBackTime) > 2000) {
            lastBackTime = System.currentTimeMillis();
        } else {
            Logger.error("ActionsQRScanActivity", "exit application");
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bar_back: {
                // The toolbar back button calls onBackPressed directly, so it does not go through
                // the double-press rule in handleBackPress.
                onBackPressed();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Looks up each view by id once per onCreate, from the decor view passed in.
     */
    private class ViewHolder {
        private ZXingView zxingView;
        private ImageButton backButton;
        private FrameLayout rightContainer;
        private AutoFitTextView titleNext;
        private AutoFitTextView titleText;
        private TextView addWiredText;
        private TextView chooseOtherText;
        private LinearLayout lightLayout;
        private TextView lightText;

        public ViewHolder(View view) {
            zxingView = (ZXingView) view.findViewById(R.id.zxingview);
            backButton = (ImageButton) view.findViewById(R.id.btn_bar_back);
            rightContainer = (FrameLayout) view.findViewById(R.id.tv_bar_right_container);
            titleNext = (AutoFitTextView) view.findViewById(R.id.btn_common_title_next);
            titleText = (AutoFitTextView) view.findViewById(R.id.tv_bar_title);
            addWiredText = (TextView) view.findViewById(R.id.vAddWired);
            chooseOtherText = (TextView) view.findViewById(R.id.vChooseOther);
            lightLayout = (LinearLayout) view.findViewById(R.id.ll_light);
            lightText = (TextView) view.findViewById(R.id.tv_openlight);
        }
    }
}
