/*
 * Lets the user choose a camera's time zone from the fixed list in AppConstants.timeZoneNames.
 * onCreate asks the device for its current zone type and marks that index in checkedStates. The
 * list is built only after message 0 reaches the handler. Tapping rows keeps exactly one entry
 * checked, and the title-bar done button sends the checked index to the device. On success,
 * message 1 returns that index to the caller with result code 101 and closes the screen.
 */
package com.pelrelio.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelrelio.R;
import com.pelrelio.base.AppConstants;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myview.AutoFitTextView;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmTimezone;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.ToastHelper;

import listener.ActionListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import logging.Logger2;
import app.ui.LanguageAdapter;

/**
 * 功能：时区
 */

public class DeviceTimeZoneSettingActivity extends BaseActivity implements ActionListener {
    private ListView listView;
    private int cameraId;
    private String[] zoneNames;
    /**
     * One flag per entry of zoneNames, in the same order. At most one is true, and its index is
     * the zone type sent to the device.
     */
    private ArrayList<Boolean> checkedStates;
    private LanguageAdapter adapter;
    private TimeZoneSettingHandler handler;
    private String cameraVersion = "";


    /**
     * Holds the activity only through a weak reference, so a message still queued does not keep a
     * closed screen in memory. The handler is created in onCreate, so its messages run on the main
     * thread.
     */
    private static class TimeZoneSettingHandler extends Handler {
        WeakReference<DeviceTimeZoneSettingActivity> activityRef;

        public TimeZoneSettingHandler(DeviceTimeZoneSettingActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // Drops the message once the activity is collected, which lets handleMessage call
            // activityRef.get() without a null check.
            if (activityRef.get() == null)
                return;
            super.dispatchMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    //时区数据已获取，初始化界面
                    activityRef.get().setupViews();
                    break;
                case 1:
                    //设置成功，返回所选时区
                    int finalPosition = ((Integer) msg.obj).intValue();
                    Intent intent = new Intent(activityRef.get(), DeviceTimeZoneWithLnaguageActivity.class);
                    intent.putExtra("RESULTCODE_TIMEZONE_VALUE", finalPosition);
                    // Result code 101 is what DeviceTimeZoneWithLnaguageActivity.onActivityResult
                    // checks before it reads RESULTCODE_TIMEZONE_VALUE.
                    activityRef.get().setResult(101, intent);
                    activityRef.get().finish();
                    activityRef.get().applyExitTransition();
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_lan_setting);
        // With no logged-in account the screen closes before any device request is made.
        if (xmSystem.xmGetCurAccount() == null) {
            finish();

            return;
        }
        cameraVersion = getIntent().getStringExtra("device_camera_version");
        cameraId = getIntent().getIntExtra("device_camera_id", 0);
        addResultListener(this);
        // The handler must exist before init(), because the device callback posts to it.
        handler = new TimeZoneSettingHandler(this);
        zoneNames = AppConstants.timeZoneNames;
        checkedStates = new ArrayList<>();
        init();
    }

    private void init() {
        xmSystem.xmGetInfoManager(cameraId).xmGetTimezoneType(new OnXmListener<XmTimezone>() {
            @Override
            public void onSuc(XmTimezone info) {
                // Builds the flags from the device's zone type. For example, zone type 3 with five
                // names gives false, false, false, true, false. A zone type outside the list
                // leaves every flag false.
                for (int i = 0; i < zoneNames.length; ++i) {
                    if (i == info.getZoneType()) {
                        checkedStates.add(i, true);
                    } else {
                        checkedStates.add(i, false);
                    }
                }
                // The views are set up only after the flags are filled, so the adapter never shows
                // an empty or partial list.
                Message msg = handler.obtainMessage(0);
                handler.sendMessage(msg);
            }

            @Override
            public void onErr(XmErrInfo info) {
                // On failure setupViews is never called, so the list and the done button stay
                // unset.
                handleRequestError(info.errId, info.errCode);
            }
        });
    }

    @Override
    public boolean handleEvent(int eventType, int errId) {
        return false;
    }

    private void setupViews() {
        setBarTitleRes(R.string.timezone);
        AutoFitTextView titleText = ((AutoFitTextView) findViewById(R.id.btn_common_title_next));
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(getResources().getString(R.string.done));
        titleText.setOnClickListener(this);
        bindClickListener(R.id.btn_bar_back);
        listView = (ListView) findViewById(R.id.lv_setting);
        adapter = new LanguageAdapter(zoneNames, checkedStates, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Single selection: tapping row 2 sets index 2 to true and clears every other
                // index.
                for (int i = 0; i < checkedStates.size(); ++i) {
                    if (position == i) {
                        checkedStates.set(i, true);
                    } else {
                        checkedStates.set(i, false);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bar_back:
                finish();
                this.applyExitTransition();
                break;
            case R.id.btn_common_title_next:
                saveTimeZone();
                break;
        }
    }

    private void saveTimeZone() {
        int finalPosition = 0;
        // Takes the last checked index. If nothing is checked (the device zone was out of range
        // and no row was tapped), the result stays 0.
        for (int i = 0; i < checkedStates.size(); ++i) {
            if (checkedStates.get(i)) {
                finalPosition = i;
            }
        }
        Logger2.log("AAAAAfinalPosition", "finalPosition:" + finalPosition);
        final int position = finalPosition;
        xmSystem.xmGetInfoManager(cameraId).xmSetTimezoneType(new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo info) {
                boolean handled = handleRequestError(info.errId, info.errCode);
                Logger2.log("AAAAAfinalPosition", "info:" + info.errCode);
                // Shows the generic toast only when the shared error handling did not deal with
                // the error.
                if (!handled) {
                    ToastHelper.showShortResource(DeviceTimeZoneSettingActivity.this, R.string.operate_err);
                }
            }

            @Override
            public void onSuc() {
                Message msg = handler.obtainMessage(1);
                // Passes the chosen index to the handler's case 1, which returns it to the caller.
                msg.obj = position;
                handler.sendMessage(msg);
            }
        }, new XmTimezone(finalPosition));
    }
}
