/*
 * Screen shown after Wi-Fi configuration of a camera fails. It needs a current account; without
 * one it closes at once. The retry button is labelled "try again" when the QR scan found fewer
 * than two add types, and "try another way" otherwise. Pressing it starts the choose-way flow with
 * "Ao" recorded as the last failed way, then closes this screen. The manual link opens the
 * wireless-mode page and keeps this screen open underneath. The back key closes the screen with
 * result 1.
 */
package com.pelrelio.activity.addDevice.addbywifi;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.activity.addDevice.scan_bind.ScanningQRCodeActivity2;
import com.pelrelio.activity.interaction.BizActivityUtil;
import com.pelrelio.activity.interaction.request.RequestBindBase;
import com.pelrelio.activity.more.ActivityManual;
import com.pelrelio.base.BaseActivity;

public class AddDeviceConfigFailuredActivity extends BaseActivity implements View.OnClickListener {

    public LinearLayout tip5gLayout;

    private void init() {
        setContentView(R.layout.activity_add_device_config_failured);

        setBarTitleRes(R.string.add_device_set_camera);
        Button trytimeBtn = (Button) findViewById(R.id.add_device_config_err_tryagain);
        trytimeBtn.setOnClickListener(this);

        // With a null list the label is "try other way"; a size of 0 or 1 gives "try again". For
        // example, two scanned add types give "try other way".
        if (ScanningQRCodeActivity2.scanAddTypes != null && ScanningQRCodeActivity2.scanAddTypes.size() < 2) {
            trytimeBtn.setText(R.string.add_fail_try_again);
        } else {
            trytimeBtn.setText(R.string.try_other_way);
        }
        tip5gLayout = findViewById(R.id.tip_5g);
        // bindClickListener returns the view it wired, so the cast reuses it to underline the link
        // and colour it.
        TextView manual = (TextView) bindClickListener(R.id.tv_more);
        manual.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        manual.setTextColor(getResources().getColor(R.color.color_btn_ios));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_device_config_err_tryagain:
                //点击了重新进入配置
                RequestBindBase request = new RequestBindBase(0);
                // Marks which way failed last on the request, so the choose-way screen receives
                // that along with the request.
                request.setFailedWayAtLast("Ao");
                BizActivityUtil.startChooseWay(hostActivity, request, new ActivityResultListener() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        // Only result 1 from the choose-way flow ends this screen from the
                        // listener.
                        if (resultCode == 1) {
                            AddDeviceConfigFailuredActivity.this.finish();
                        }
                    }
                });
                // This screen closes right after starting the choose-way flow. It does not wait
                // for the result.
                finish();
                break;

            case R.id.btn_bar_back:
                finish();
                applyExitTransition();
                break;
            case R.id.tv_more:
                Intent intent = new Intent(this, ActivityManual.class);
                intent.putExtra("index", "Wireless_mode");
                startActivity(intent);
                applyEnterTransition();
                // Returns instead of breaking, so the shared finish below is skipped and this
                // screen stays under the manual.
                return;
        }
        // Reached by the retry and bar-back cases, which both leave this screen.
        finish();
        applyExitTransition();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a logged-in account the screen closes before its layout is set.
        if (xmSystem.xmGetCurAccount() == null) {
            finish();
            return;
        }
        init();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Result 1 tells the caller the user backed out of the failure screen.
                setResult(1);
                finish();
                applyExitTransition();
                break;
        }
        // Every key-up is reported as handled, so keys other than back are consumed with no
        // action.
        return true;
    }

}
