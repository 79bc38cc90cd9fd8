/*
 * Shows a device's value-added service screen. onCreate reads the camera id from the launching
 * intent and binds the views. Tapping the echo-show row opens the cloud storage purchase screen
 * for that camera with an echoshow flag set, and the back button leaves.
 */
package com.pelrelio.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.activity.more.ActivityCloudStoragePurchase;
import com.pelrelio.base.BaseActivity;

/**
 * 功能描述：设备增值服务页面
 */
@Deprecated
public class DeviceValuedActivity extends BaseActivity {

    public LinearLayout echoShowLayout;

    /** 执行Activity的时候显示的摄像机id */
    public int deviceCameraId;

    public LinearLayout echoShowEffectiveTimeLayout;// 到期时间
    public TextView echoShowOpenText;// 开启
    public TextView effectiveTimeText; // 到期时间

    private void initViews() {
        setBarTitleRes(R.string.value_added_service);
        bindClickListener(R.id.btn_bar_back);

        // onClick handles taps on this row, matched by its view id.
        echoShowLayout = (LinearLayout) bindClickListener(R.id.ll_echo_show);
        echoShowEffectiveTimeLayout = (LinearLayout) findViewById(R.id.ll_echo_show_effective_time);
        echoShowOpenText = (TextView) findViewById(R.id.tv_echo_show_open);
        effectiveTimeText = (TextView) findViewById(R.id.tv_effective_time);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_bar_back) {
            onBackPressed();
        }
        else if (id == R.id.ll_echo_show) {
            Intent intent = new Intent(this, ActivityCloudStoragePurchase.class);
            // Forwards the camera id unchanged, so it is 0 when the launching intent carried none.
            intent.putExtra("device_camera_id", deviceCameraId);
            intent.putExtra("echoshow", true);
            // Uses request code 1000, but onActivityResult has an empty body, so whatever the
            // purchase screen returns is ignored.
            startActivityForResult(intent, 1000);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_valued);
        deviceCameraId = getIntent().getIntExtra("device_camera_id", 0);
        // Must run after setContentView, because findViewById returns null until the layout is
        // inflated.
        initViews();

    }

}
