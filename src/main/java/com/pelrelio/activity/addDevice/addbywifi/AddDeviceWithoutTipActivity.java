/*
 * Shows one setup hint screen whose text and next step depend on the "fromkey" extra, which is
 * either "AP" or "WIFI". onCreate first checks for a current account, then registers a logout
 * listener, reads the mode and calls init to set up the views. The next button starts either the
 * AP setup screen or the user tip screen, with request code 200. When that screen ends with a
 * closing result, this screen returns 101 and closes too. A logout closes the screen, and
 * onDestroy removes the listener.
 */
package com.pelrelio.activity.addDevice.addbywifi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.activity.addDevice.AddLanDeviceSetApActivity;
import com.pelrelio.base.BaseActivity;
import com.nordaren.utils.StringUtils;

import listener.LogoutedListener;

public class AddDeviceWithoutTipActivity extends BaseActivity implements View.OnClickListener {

    public Button nextButton;
    public String connectMode;

    /**
     * On logout the back press is posted through messageHandler rather than run inside the
     * callback.
     */
    public LogoutedListener logoutListener = new LogoutedListener() {
        @Override
        public void onLogouted(String first, String second) {
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    onBackPressed();
                }
            });
        }
    };

    private void init() {
        setBarTitleRes(R.string.add_camera);
        nextButton = (Button) findViewById(R.id.btn_next);
        // An empty mode closes the screen and skips the rest of init, so the next button never
        // gets a listener and the later equals calls never run.
        if (!StringUtils.isNotEmpty(connectMode)){
            onBackPressed();
            return;
        }
        // AP mode hides the red-light hint and swaps in the AP reset text. Any other mode keeps
        // the layout's text.
        if(connectMode.equals("AP")) {
            TextView redLightTv = (TextView) findViewById(R.id.tv_redlight);
            redLightTv.setVisibility(View.GONE);
            TextView resetTv = (TextView) findViewById(R.id.tv_reset);
            resetTv.setText(getResources().getString(R.string.poke_camera_reset_ap));
            nextButton.setText(getResources().getString(R.string.next));
        }
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = null;
                // A mode other than "AP" or "WIFI" leaves intent null, so tapping next does
                // nothing.
                if(connectMode.equals("AP")) {
                    intent = new Intent(AddDeviceWithoutTipActivity.this, AddLanDeviceSetApActivity.class);
                } else if(connectMode.equals("WIFI")){
                    intent = new Intent(AddDeviceWithoutTipActivity.this, AddDeviceUserTipClose.class);
                }
                if(intent != null) {
                    // onActivityResult ignores the request code, so only the result code decides
                    // whether this screen closes.
                    startActivityForResult(intent, 200);
                    applyEnterTransition();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_bar_back){
            onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device_without_tip);
        // Without an account the screen finishes before the listener is registered or the mode is
        // read.
        if (xmSystem.xmGetCurAccount() == null) {
            finish();
            return;
        }
        xmSystem.xmGetSysEventDistributor().registerOnLogoutedListener(logoutListener);
        connectMode = getIntent().getStringExtra("fromkey");
        init();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any of these result codes ends this step of the flow
        if(resultCode == 1 || resultCode ==2 || resultCode ==5 || resultCode ==101) {
            // All four closing codes are passed up as 101, so the calling screen only has to check
            // for one code.
            setResult(101);
            onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This also runs when onCreate returned early without registering, and any exception from
        // unregistering is dropped.
        try {
            xmSystem.xmGetSysEventDistributor().unregisterOnLogoutedListener(logoutListener);
        } catch (Exception e) {
        }
    }
}
