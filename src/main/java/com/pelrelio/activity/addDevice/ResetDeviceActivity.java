/*
 * Screen shown before a camera reset. Next starts the choose-way flow with a new
 * RequestBindBase(0) through BizActivityUtil and waits for its result in a listener. Results 1 and
 * 101 are passed back to this screen's caller, and the screen closes with the exit transition. Any
 * other result leaves it open.
 */
package com.pelrelio.activity.addDevice;

import android.content.Intent;
import android.os.Bundle;

import com.pelrelio.R;
import com.pelrelio.activity.interaction.BizActivityUtil;
import com.pelrelio.activity.interaction.request.RequestBindBase;
import com.pelrelio.base.BaseActivity;

import logging.Logger2;

public class ResetDeviceActivity extends BaseActivity {

    private void initView() {
        setBarTitleRes(R.string.reset_camera);
        bindClickListener(R.id.btn_bar_back);
        bindClickListener(R.id.btn_next);
    }

    private void requestReset() {
        // The request is built with 0. Both this screen and the config-failure screen start the
        // choose-way flow this same way.
        RequestBindBase req = new RequestBindBase(0);
        BizActivityUtil.startChooseWay(hostActivity, req, new ActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                Logger2.trace("ResetDeviceActivityTAG", "requestCode:" + requestCode + ", resultCode:" + resultCode);
                // Only results 1 and 101 close the screen, and each is handed on unchanged, so the
                // caller can tell them apart. Other codes are only logged.
                switch (resultCode) {
                    case 1:
                        setResult(1);
                        finish();
                        applyExitTransition();
                        break;
                    case 101:
                        setResult(101);
                        finish();
                        applyExitTransition();
                        break;
                }
            }
        });
    }

    @Override
    public void onViewClicked(int id) {
        if (id == R.id.btn_bar_back) {
            onBackPressed();
        } else if (id == R.id.btn_next) {
            requestReset();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_device);
        initView();
    }
}
