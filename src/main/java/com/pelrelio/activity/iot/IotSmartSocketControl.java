/*
 * Controls one smart socket: the camera id and name come from CameraInfoParams in the launch
 * extras, and the full socket state is loaded in the background. The on/off display is driven by
 * the switchOn field, which also sets the content background color and status text. There are two
 * toggle paths: the switch widget updates the view at once and sends the new state in the
 * background, while the switch image flips switchOn first, sends it, and redraws afterwards. The
 * more button opens the settings screen as iotType 1, then applies a returned name or passes a
 * delete result up.
 */
package com.pelrelio.activity.iot;

import app.camera.params.CameraInfoParams;
import app.camera.params.IotDeviceParams;
import app.camera.params.IotTypeParams;
import app.state.DeviceNameState;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.activity.interaction.BizActivityUtil;
import com.pelrelio.activity.interaction.result.EnumResult;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.widget.switchbtn.PwSwitch;
import com.nordaren.core.model.xmDeviceSocketState;
import com.nordaren.core.sys.XmSysManager;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.utils.ToastHelper;

public class IotSmartSocketControl extends BaseActivity {
    public CameraInfoParams socketParams;
    /**
     * Set by loadSocketState; the more button reads the device version from it, which needs the
     * load to have succeeded.
     */
    public xmDeviceSocketState socketState;

    public PwSwitch switchButton;
    public LinearLayout contentLayout;

    /**
     * Starts true until the load applies the real state; the image toggle's background send reads
     * the value flipped in onPreExecute.
     */
    public boolean switchOn = true;

    public ImageView switchImage;
    public ImageView setTimeImage;

    public TextView switchStatusText;

    /**
     * bindClickListener routes each view's clicks to onClick, and its results are cast to the view
     * types the layout declares.
     */
    private void initView() {
        setBarTitleWithBack(socketParams.cameraName);
        findViewById(R.id.vTitleAll).setBackgroundColor(getResources().getColor(R.color.color_iot_trans_background));
        bindClickListener(R.id.btn_bar_back);
        bindClickListener(R.id.vMore);
        switchImage = (ImageView) bindClickListener(R.id.img_switch);
        setTimeImage = (ImageView) bindClickListener(R.id.img_set_time);
        switchStatusText = (TextView) bindClickListener(R.id.tv_switch);
        switchButton = (PwSwitch) bindClickListener(R.id.btn_switch);
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        // The switchOn field and views are updated here, and the device is set on a background
        // thread.
        switchButton.setOnStateChangeListener(new PwSwitch.OnStateChangeListener() {
            @Override
            public void onStateChanged(final boolean open) {
                // 更改开关状态
                applySwitchState(IotSmartSocketControl.this, open);
                // Nothing runs after the send; the view was already updated before it started.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    public Void doInBackground(Void... params) {
                        XmSysManager.getInstance().xmSetIOTSocketOpenState(socketParams.cameraId, open ? 1 : 0);
                        return null;
                    }
                }.execute();
            }
        });
    }

    /**
     * A null state shows a toast and closes the screen, so the rest of the screen only works with
     * a loaded state.
     */
    private void loadSocketState() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            public void onPreExecute() {
                showLoading();
            }

            @Override
            public Void doInBackground(Void... params) {
                socketState = getSystem(IotSmartSocketControl.this).xmGetIOTSocketAllState(socketParams.cameraId);
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                dismissLoading();
                if (socketState == null) {
                    ToastHelper.showShortResource(getControlContext(IotSmartSocketControl.this), R.string.iot_get_fail);
                    finish();
                } else {
                    applySwitchState(IotSmartSocketControl.this, socketState.isOpen());
                }
            }
        }.execute();
    }

    /**
     * Also writes switchOn, so the field and the display stay in step; e.g. false gives the gray
     * background and the off text.
     */
    public final void updateSwitchView(boolean on) {
        switchOn = on;
        if (!on) {
            contentLayout.setBackgroundColor(getResources().getColor(R.color.color_gray));
            switchStatusText.setText(R.string.alarm_switch_off);
        } else {
            // The on state uses a fixed color literal, while the off state uses a color resource.
            contentLayout.setBackgroundColor(Color.parseColor("#007AFF"));
            switchStatusText.setText(R.string.alarm_switch_on);
        }
    }

    public static void applyTitle(IotSmartSocketControl v, String s) {
        v.setBarTitleWithBack(s);
    }

    public static boolean isSwitchOn(IotSmartSocketControl v) {
        return v.switchOn;
    }

    /**
     * Returns the value just assigned.
     */
    public static boolean setSwitchOnState(IotSmartSocketControl v, boolean isChecked) {
        return v.switchOn = isChecked;
    }

    public static void applySwitchState(IotSmartSocketControl v, boolean isOn) {
        v.updateSwitchView(isOn);
    }

    public static Context getControlContext(IotSmartSocketControl v) {
        return v.getContext();
    }

    public static IXmSystem getSystem(IotSmartSocketControl v) {
        return v.xmSystem;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iot_smart_socket_control);
        socketParams = new CameraInfoParams();
        socketParams.fromBundle(getIntent().getExtras());
        // A missing or zero camera id is treated as invalid and the screen is finished.
        if (socketParams.cameraId == 0)
            finish();
        initView();
        loadSocketState();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bar_back: {
                onBackPressed();
            }
            break;
            case R.id.vMore: {
                // Passing type 1 makes the settings screen hide its schedule rows, and the version
                // comes from the loaded socketState.
                BizActivityUtil.startLampSetting(this, new IotDeviceParams(socketParams.cameraId, 1,
                        socketState.getDevice_version(), socketParams.cameraName, socketParams.mac), new ActivityResultListener() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        // The returned name is applied whatever the result code, before the delete
                        // check.
                        if (data != null) {
                            DeviceNameState deviceNameState = new DeviceNameState();
                            deviceNameState.restoreFromBundle(data.getExtras());
                            if (deviceNameState.deviceName != null) {
                                socketParams.cameraName = deviceNameState.deviceName;
                                applyTitle(IotSmartSocketControl.this, socketParams.cameraName);
                            }
                        }
                        // The delete code is passed on so that the screen that opened this one
                        // also sees the deletion.
                        if (resultCode == BizActivityUtil.ordinalOf(EnumResult.RESULT_LAMP_DELETE)) {
                            setResult(BizActivityUtil.ordinalOf(EnumResult.RESULT_LAMP_DELETE));
                            finish();
                        }
                    }
                });
            }
            break;
            // The flip happens in onPreExecute on the UI thread, before the background send reads
            // switchOn; the view is redrawn only after the send returns.
            case R.id.img_switch: {//切换开关
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    public void onPreExecute() {
                        setSwitchOnState(IotSmartSocketControl.this, !isSwitchOn(IotSmartSocketControl.this));
                        showLoading();
                    }

                    @Override
                    public Void doInBackground(Void... params) {
                        XmSysManager.getInstance().xmSetIOTSocketOpenState(socketParams.cameraId, isSwitchOn(IotSmartSocketControl.this) ? 1 : 0);
                        return null;
                    }

                    @Override
                    public void onPostExecute(Void aVoid) {
                        dismissLoading();
                        applySwitchState(IotSmartSocketControl.this, isSwitchOn(IotSmartSocketControl.this));
                    }
                }.execute();
            }
            break;
            case R.id.img_set_time: {
                // Opens the schedulers screen as type 1; its result is ignored.
                BizActivityUtil.startLampSchedulers(this, new IotTypeParams(socketParams.cameraId, 1),
                        new ActivityResultListener() {
                            @Override
                            public void onActivityResult(int requestCode, int resultCode, Intent data) {

                            }
                        });
            }
        }
    }
}
