/*
 * Shows a help screen titled with the failed LAN search message, with a back button that closes it
 * with an exit transition.
 */
package com.pelrelio.activity.addDevice.addbywired;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;

/**
 * Help screen shown when a wired device cannot be found: what to check, and a way back.
 */
public class AddDeviceByWiredCannotSearchActivity extends BaseActivity {
    public ImageButton backButton;

    private void initView() {
        TextView title = findViewById(R.id.tv_bar_title);
        title.setText(R.string.tv_search_device_in_lan_fail);
        backButton = (ImageButton) findViewById(R.id.btn_bar_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                // The exit transition is applied right after the back press, so the screen leaves
                // with its closing animation.
                applyExitTransition();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device_by_wired_can_not_search);
        // Without a current account the screen finishes before any view is looked up.
        if (xmSystem.xmGetCurAccount() == null) {
            finish();
            return;
        }
        initView();
    }
}
