/*
 * Screen that asks the user to join the camera's own access-point Wi-Fi before adding it over the
 * LAN. Next reads the phone's current SSID through NetUtil. If it starts with "IPC365_AP-", it
 * opens AddDeviceByWiredTipActivity with the "add_by_ap" flag, using request code 101. Otherwise
 * it shows a dialog that leads to the system Wi-Fi settings. When that child screen reports result
 * 101, this screen passes 101 on to its own caller and closes.
 */
package com.pelrelio.activity.addDevice;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.pelrelio.R;
import com.pelrelio.activity.addDevice.addbywired.AddDeviceByWiredTipActivity;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.widget.dialog.DialogOkListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.nordaren.utils.NetUtil;

public class AddLanDeviceSetApActivity extends BaseActivity {

    public NetUtil netUtil;

    private void initView() {
        setBarTitleRes(R.string.network_configuration);
        bindClickListener(R.id.btn_bar_back);
        bindClickListener(R.id.btn_next);
    }

    @Override
    public void onViewClicked(int id) {
        if (id == R.id.btn_bar_back) {
            onBackPressed();
        } else if (id == R.id.btn_next) {
            onNextClicked();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the request code and the result code must be 101. Any other result leaves this
        // screen open, so the user can try again.
        if (requestCode == 101 && resultCode == 101) {
            setResult(101);
            onBackPressed();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_lan_device_set_ap);
        // Created before any click can happen, so onNextClicked normally finds it set; its null
        // check only skips the step if it is missing.
        netUtil = new NetUtil(this);
        initView();
    }

    public final void onNextClicked() {
        if (null != netUtil) {
            // The SSID prefix is the only check of whether the phone is on the camera's access
            // point. Any other network, including none, leads to the settings dialog.
            if (netUtil.getWifiSsid().startsWith("IPC365_AP-")) {
                goToAddByApTip();
            } else {
                showChangeApDialog();
            }
        }
    }

    public final void goToAddByApTip() {
        Intent scanIntent = new Intent(this, AddDeviceByWiredTipActivity.class);
        scanIntent.putExtra("add_by_ap", true);
        // The request code 101 matches the check in onActivityResult, which passes result 101 on
        // to the caller.
        startActivityForResult(scanIntent, 101);
        applyEnterTransition();
    }

    public PwInfoDialog pwInfoDialog;

    public final void showChangeApDialog() {
        // The dialog is built once and kept in the field. Later presses of Next only show it
        // again.
        if (null == pwInfoDialog) {
            pwInfoDialog = new PwInfoDialog(this);
            pwInfoDialog.setCancelable(false);
            pwInfoDialog
                    .setContentTextRes(R.string.change_ap)
                    .setOkTextRes(R.string.go_to_settings, new DialogOkListener() {
                        @Override
                        public void onClick() {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_WIFI_SETTINGS);
                            startActivity(intent);
                            applyEnterTransition();
                        }
                    });
        }
        pwInfoDialog.show();
    }
}
