package com.pelrelio.activity.addDevice.scan_bind;

import app.camera.params.CameraSetupParams;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelrelio.R;
import com.pelrelio.activity.interaction.BizActivityUtil;
import com.pelrelio.base.BaseActivity;

/**
 * Shows a tip screen before the QR bind flow. The next button starts that flow, and this screen
 * closes with result 1 when the flow reports back with result 1 or 2. Any other result code leaves
 * this screen open so the user can go back or retry.
 */
public class AddDeviceByScanQRStepTipActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_device_by_scan_qrstep_tip);

        initViews();
    }

    private void initViews() {
        setBarTitleRes(R.string.add_scan_qr);
        bindClickListener(R.id.btn_bar_back);
        bindClickListener(R.id.vNext);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_bar_back) {
            onBackPressed();
        } else if (id == R.id.vNext) {
            // The camera setup parameters are passed as given. The listener maps both result codes
            // 1 and 2 to a single result of 1 for this screen's caller.
            BizActivityUtil.startBindProcess(
                    this, new CameraSetupParams(0, 0, 3),
                    new ActivityResultListener() {
                        @Override
                        public void onActivityResult(int requestCode,
                                                     int resultCode, Intent data) {
                            if (resultCode == 1) {
                                setResult(1);
                                finish();
                            } else if (resultCode == 2) {
                                setResult(1);
                                finish();
                            }
                        }
                    });
        }
    }
}
