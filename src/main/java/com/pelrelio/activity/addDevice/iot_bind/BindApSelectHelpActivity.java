/*
 * Help screen with troubleshooting steps for finding and joining the device's Wi-Fi. onCreate
 * reads the device label from the "deviceTypeKey" extra, then initViews puts that label into each
 * formatted hint and wires the back button.
 */
package com.pelrelio.activity.addDevice.iot_bind;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;

public class BindApSelectHelpActivity extends BaseActivity {

    public TextView tvStepFaq, tvCannotFindWifi, tvStep1, tvStep1_1, tvStep2, tvRebootPhone;
public String deviceType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ap_select_help);
      // The label comes from the fragment's help link, which sets this key to the name it picked
      // for the device type.
      deviceType =  getIntent().getExtras().getString("deviceTypeKey");
        initViews();
    }

    private void initViews() {
        setBarTitleRes(R.string.having_trouble);
        View btnBack = findViewById(R.id.btn_bar_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tvStepFaq = findViewById(R.id.tv_step_faq);
        tvCannotFindWifi = findViewById(R.id.tv_cannot_find_wifi);
        tvStep1 = findViewById(R.id.tv_step1);
        tvStep1_1 = findViewById(R.id.tv_step1_1);
        tvStep2 = findViewById(R.id.tv_step2);
        tvRebootPhone = findViewById(R.id.tv_reboot_phone);

        tvStepFaq.setText(String.format(getResources().getString(R.string.have_trouble_when_install_the_camera),deviceType));
        tvCannotFindWifi.setText(String.format(getResources().getString(R.string.can_not_find_the_ap_wifi_in_list),deviceType));
        tvStep1.setText(String.format(getResources().getString(R.string.check_your_camera_wifi_info),deviceType));
        // This format string takes two arguments, and both receive the same device label.
        tvStep1_1.setText(String.format(getResources().getString(R.string.make_sure_the_camera_is_put_near_the_wifi),deviceType,deviceType));
        tvStep2.setText(String.format(getResources().getString(R.string.if_you_not_find_the_ap_wifi_again_you_need_reset_your_camera),deviceType));
        // Only the final reboot hint is shown without the device label.
        tvRebootPhone.setText(getResources().getString(R.string.if_failed_again_you_need_reboot_your_phone));
    }
}
