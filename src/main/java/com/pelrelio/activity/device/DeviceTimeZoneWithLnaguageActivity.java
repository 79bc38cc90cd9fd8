/*
 * Shows a camera's current language and time zone and opens the screens that change them. onCreate
 * first checks a device feature version to choose the language code table and labels. Only then
 * does initView fetch the zone and language from the device. Each result goes to LanguageHandler:
 * message 0 updates the time-zone text and message 1 updates the language text. A row opens its
 * sub-screen only after its fetch has succeeded, and the chosen value comes back through
 * onActivityResult. The sync row compares the phone's zone index with the device's and offers to
 * push the phone's zone.
 */
package com.pelrelio.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.AppConstants;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myutil.DateTimeUtils;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogOkListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmLanguage;
import com.nordaren.core.model.XmTimezone;
import com.nordaren.core.model.XmVersionFeature;
import com.nordaren.core.sys.XmSysManager;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.ToastHelper;

import listener.ActionListener;

import java.lang.ref.WeakReference;

import logging.Logger2;

/**
 * 功能：设备语言和时区设置
 */

public class DeviceTimeZoneWithLnaguageActivity extends BaseActivity implements ActionListener {
    /**
     * Static, so it holds the dialog most recently created by any instance. The cancel listener
     * dismisses it through this field.
     */
    private static PwInfoDialog dialog;
    private int cameraId;
    private String[] zoneNames;
    private String[] languageNames;
    /**
     * Looked up by the same index as languageNames: the device code at languageCodes[i] is shown
     * as languageNames[i]. Both stay null until the version check succeeds.
     */
    private int[] languageCodes;
    private TextView languageText;
    private TextView timeZoneText;
    private LanguageHandler handler;
    /**
     * Serves as the request code for both sub-screens. onActivityResult tells their results apart
     * by result code instead.
     */
    private static final int LANGUAGE_SET_CODE = 0;
    private String cameraVersion = "";

    private boolean isLocal = false;
    /**
     * Set only when the matching device fetch succeeds; onClick opens a sub-screen only while its
     * flag is true.
     */
    private boolean languageEnabled = false;
    private boolean timeZoneEnabled = false;

    private static class LanguageHandler extends Handler {
        WeakReference<DeviceTimeZoneWithLnaguageActivity> activityRef;

        public LanguageHandler(DeviceTimeZoneWithLnaguageActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // Drops messages once the activity has been collected, so handleMessage can
            // dereference activityRef directly.
            if (activityRef.get() == null)
                return;
            super.dispatchMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    //时区
                    activityRef.get().timeZoneText.setText(msg.obj.toString());
                    break;
                case 1:
                    //语言
                    activityRef.get().languageText.setText(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_time_zone_with_lnaguage);
        if (xmSystem.xmGetCurAccount() == null) {
            finish();

            return;
        }
        handler = new LanguageHandler(this);
        cameraId = getIntent().getIntExtra("device_camera_id", 0);
        cameraVersion = getIntent().getStringExtra("device_camera_version");
        // The loading indicator stays up until the feature check answers, because the language
        // tables depend on it.
        showLoading();
        xmSystem.xmGetInfoManager(cameraId).xmCheckIsValidFeatureVersion(XmVersionFeature.Version_V31270, new OnXmListener<Boolean>() {
            @Override
            public void onSuc(Boolean valid) {
                dismissLoading();
                // Supported devices get the eight-entry label list with SupportLangType2; others
                // get the four-entry list with SupportLangType.
                if (valid) {
                    languageCodes = XmLanguage.SupportLangType2;
                    languageNames = new String[languageResIds.length];
                    for (int i = 0; i < languageResIds.length; i++) {
                        languageNames[i] = getString(languageResIds[i]);
                    }
                } else {
                    languageCodes = XmLanguage.SupportLangType;
                    languageNames = new String[shortLanguageResIds.length];
                    for (int i = 0; i < shortLanguageResIds.length; i++) {
                        languageNames[i] = getString(shortLanguageResIds[i]);
                    }
                }
                // initView runs only after the tables exist, because its language callback indexes
                // languageCodes and languageNames.
                initView();
            }

            @Override
            public void onErr(XmErrInfo info) {
                dismissLoading();
                // If the version check fails, the screen closes.
                DeviceTimeZoneWithLnaguageActivity.this.finish();
            }
        });
        try {
            // An exception here leaves isLocal false, so the account is treated as not local.
            isLocal = XmSysManager.getInstance().xmGetCurAccount().isLocal();
        } catch (Exception e) {
            e.printStackTrace();
        }
        TextView vLanTitle = (TextView) findViewById(R.id.vLanTitle);
        // This is a local lookup of the language text view, used only to colour it. The field of
        // the same name is assigned later in initView.
        TextView languageText = (TextView) findViewById(R.id.tv_dev_language);
        // Greyed for local accounts, which matches onClick refusing the language row when isLocal
        // is true.
        if (isLocal) {
            vLanTitle.setTextColor(getResources().getColor(R.color.color_primary_grey));
            languageText.setTextColor(getResources().getColor(R.color.color_primary_grey));//本地设备不可设置语言
        } else {
            vLanTitle.setTextColor(getResources().getColor(R.color.color_primary_black));
            languageText.setTextColor(getResources().getColor(R.color.color_primary_black));
        }
    }

    @Override
    public boolean handleEvent(int eventType, int errId) {
        return false;
    }

    private void initView() {
        bindClickListener(R.id.btn_bar_back);
        bindClickListener(R.id.lay_language);
        bindClickListener(R.id.lay_timez_zone);
        bindClickListener(R.id.lay_time_sync);
        setBarTitleWithBack(getResources().getString(R.string.langage_timezone));
        zoneNames = AppConstants.timeZoneNames;
        languageText = (TextView) findViewById(R.id.tv_dev_language);
        timeZoneText = (TextView) findViewById(R.id.tv_dev_time_zone);
        //时区
        xmSystem.xmGetInfoManager(cameraId).xmGetTimezoneType(new OnXmListener<XmTimezone>() {
            @Override
            public void onSuc(XmTimezone info) {
                timeZoneEnabled = true;
                Message msg = handler.obtainMessage(0);
                int position = info.getZoneType();
                // A zone type beyond the list falls back to the first zone name.
                if (position < zoneNames.length) {
                    msg.obj = zoneNames[position];
                } else {
                    msg.obj = AppConstants.timeZoneNames[0];
                }
                handler.sendMessage(msg);
            }

            @Override
            public void onErr(XmErrInfo info) {
                handleRequestError(info.errId, info.errCode);
            }
        });
        //语言
        xmSystem.xmGetInfoManager(cameraId).xmGetLanguage(new OnXmListener<XmLanguage>() {
            @Override
            public void onSuc(XmLanguage info) {
                Logger2.log("DeviceTimeZoneWithLnaguageActivityTAG", "info.getLangType():" + info.getLangType());
                languageEnabled = true;
                Message msg = handler.obtainMessage(1);
                // Defaults to the first label when no code matches. If codes repeat, the loop
                // keeps the last match.
                msg.obj = languageNames[0];
                for (int i = 0; i < languageCodes.length; ++i) {
                    if (languageCodes[i] == info.getLangType()) {
                        msg.obj = languageNames[i];
                    }
                }
                handler.sendMessage(msg);
            }

            @Override
            public void onErr(XmErrInfo info) {
                handleRequestError(info.errId, info.errCode);
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 100 comes from the language screen with a label index, and 101 from
        // DeviceTimeZoneSettingActivity with a zone index.
        if (resultCode == 100) {// 语言
            // languageNames is null until the version check succeeds, and zoneNames until initView
            // runs, so a result arriving earlier is ignored.
            if (data != null && languageNames != null) {
                int position = data.getIntExtra("RESULTCODE_LAN_VALUE_POSITION", 0);
                Logger2.log("DeviceTimeZoneWithLnaguageActivityTAG", "LanValuepOSITION:" + position);
                Message msg = handler.obtainMessage(1);
                msg.obj = languageNames[position];
                handler.sendMessage(msg);
            }
        } else if (resultCode == 101) {
            if (data != null && zoneNames != null) {
                int position = data.getIntExtra("RESULTCODE_TIMEZONE_VALUE", 0);
                Message msg = handler.obtainMessage(0);
                msg.obj = zoneNames[position];
                handler.sendMessage(msg);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private int[] shortLanguageResIds = new int[]{
            R.string.english,
            R.string.chinese,
            R.string.japanese,
            R.string.portuguese,
    };
    private int[] languageResIds = new int[]{
            R.string.english,
            R.string.chinese,
            R.string.spanish,
            R.string.japanese,
            R.string.french,
            R.string.german,
            R.string.portuguese,
            R.string.korean,
    };

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_bar_back:
                finish();
                this.applyExitTransition();
                break;
            case R.id.lay_language:
                if (languageEnabled && !isLocal) {
                    intent = new Intent(DeviceTimeZoneWithLnaguageActivity.this, DeviceLanSettingActivity.class);
                    intent.putExtra("device_camera_id", cameraId);
                    intent.putExtra("device_camera_version", cameraVersion);
                    startActivityForResult(intent, LANGUAGE_SET_CODE);
                    this.applyEnterTransition();
                }
                break;
            case R.id.lay_timez_zone:
                if (timeZoneEnabled) {
                    intent = new Intent(DeviceTimeZoneWithLnaguageActivity.this, DeviceTimeZoneSettingActivity.class);
                    intent.putExtra("device_camera_id", cameraId);
                    intent.putExtra("device_camera_version", cameraVersion);
                    // Uses the same request code as the language row. The two results are told
                    // apart by result code 100 or 101.
                    startActivityForResult(intent, LANGUAGE_SET_CODE);
                    this.applyEnterTransition();
                }
                break;
            case R.id.lay_time_sync:
                syncTimeZone();
                break;
        }
    }

    //同步设备时区，提示同步时区
    private void syncTimeZone() {
        xmSystem.xmGetInfoManager(cameraId).xmGetTimezoneType(new OnXmListener<XmTimezone>() {
            @Override
            public void onSuc(XmTimezone info) {
                // The phone's zone is found as an index into XmTimezone.TimeZoneArrays and
                // compared with the device's zone type. The dialog is shown only when the two
                // differ.
                int cameraTimezone = DateTimeUtils.getTimeZoneIndex(XmTimezone.TimeZoneArrays);
                if (cameraTimezone != info.getZoneType()) {
                    // Posted to the handler so the dialog is created on the main thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showTimeZoneDialog();
                        }
                    });
                } else {
                    ToastHelper.showLongResource(DeviceTimeZoneWithLnaguageActivity.this, R.string.current_timezone_is_same_with_local_timezone);
                }
            }

            @Override
            public void onErr(XmErrInfo info) {
            }
        });
    }

    private void showTimeZoneDialog() {
        dialog = new PwInfoDialog(this);
        // Not cancelable, so only the confirm or the cancel button closes the dialog.
        dialog.setCancelable(false);
        dialog.setTitleTextRes(R.string.dialog_title)
                .setContentTextRes(R.string.need_check_time_zone)
                .setOkTextRes(R.string.confirm, new DialogOkListener() {
                    @Override
                    public void onClick() {
                        // The phone's zone index is computed again at confirm time and sent to the
                        // device as a new XmTimezone.
                        int tz = DateTimeUtils.getTimeZoneIndex(XmTimezone.TimeZoneArrays);
                        final XmTimezone timezone = new XmTimezone();
                        timezone.setZoneType(tz);
                        xmSystem.xmGetInfoManager(cameraId).xmSetTimezoneType(new OnXmSimpleListener() {
                            @Override
                            public void onErr(XmErrInfo info) {
                                ToastHelper.showLongResource(DeviceTimeZoneWithLnaguageActivity.this, R.string.set_fail);
                            }

                            @Override
                            public void onSuc() {
                                ToastHelper.showLongResource(DeviceTimeZoneWithLnaguageActivity.this, R.string.set_suc);
                                int position = timezone.getZoneType();
                                Message msg = handler.obtainMessage(0);
                                // On success the shown zone name is updated through message 0,
                                // using the index that was sent.
                                msg.obj = zoneNames[position];
                                handler.sendMessage(msg);
                            }
                        }, timezone);
                        // Dismisses the dialog right after the request is sent, without waiting
                        // for the device to answer.
                        dialog.dismiss();
                    }
                }).setCancelTextRes(R.string.upgrade_app_nomore, new DialogCancelListener() {
            @Override
            public void onClick() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Uses the static field, which refers to the most recently created dialog.
                        dialog.dismiss();
                    }
                });
            }
        });
        dialog.show();
    }
}
