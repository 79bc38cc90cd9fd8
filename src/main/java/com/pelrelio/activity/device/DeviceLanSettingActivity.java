/*
 * Lets the user choose the language of a camera's firmware. After the account check, onCreate
 * shows loading and asks whether the device supports the Version_V31270 feature. The answer
 * selects either the full set of eight names or the basic set of four, with the matching
 * XmLanguage type array; a failed check closes the screen. init then reads the camera's current
 * language, builds the rows and check states, and posts message 0 so LanguageHandler builds the
 * list. "Done" sends the checked language type to the camera, and on success message 1 returns the
 * row position to the caller with result code 100.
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
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myview.AutoFitTextView;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmLanguage;
import com.nordaren.core.model.XmVersionFeature;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.ToastHelper;

import listener.ActionListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.ui.LanguageAdapter;

public class DeviceLanSettingActivity extends BaseActivity implements ActionListener {
    public String[] langNames;
    public int[] langTypes;
    /**
     * init reads langNameTexts[i] for every index of this array, so the chosen name array must be
     * at least as long and list the same languages in the same order.
     */
    public int[] supportedLangTypes;
    // 所有语言资源ID
    public int[] fullLangResIds = new int[]{R.string.english, R.string.chinese, R.string.spanish, R.string.japanese, R.string.french, R.string.german, R.string.portuguese, R.string.korean};
    // 旧版本设备支持的语言资源ID
    public int[] basicLangResIds = new int[]{R.string.english, R.string.chinese, R.string.japanese, R.string.portuguese};
    public int cameraId;
    public String cameraVersion;
    public LanguageHandler handler;
    public ListView langListView;
    public LanguageAdapter langAdapter;

    public String[] langNameTexts;
    /**
     * One entry per row, and at most one is true after a tap. It is passed to LanguageAdapter, and
     * item clicks rewrite it before calling notifyDataSetChanged.
     */
    public ArrayList<Boolean> checkedStates;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_lan_setting);
        if (xmSystem.xmGetCurAccount() == null) {
            this.finish();
            return;
        }
        cameraId = getIntent().getIntExtra("device_camera_id", 0);
        cameraVersion = getIntent().getStringExtra("device_camera_version");
        addResultListener(this);
        handler = new LanguageHandler(this);
        // Created empty; init appends one entry for each supported language.
        checkedStates = new ArrayList<>();
        // Loading stays visible until the feature check answers, whether it succeeds or fails.
        showLoading();
        xmSystem.xmGetInfoManager(cameraId).xmCheckIsValidFeatureVersion(XmVersionFeature.Version_V31270, new OnXmListener<Boolean>() {
            @Override
            public void onSuc(Boolean result) {
                dismissLoading();
                if (result) {
                    supportedLangTypes = XmLanguage.SupportLangType2;
                    langNameTexts = new String[fullLangResIds.length];
                    for (int i = 0; i < fullLangResIds.length; i++) {
                        langNameTexts[i] = getString(fullLangResIds[i]);
                    }
                } else {
                    supportedLangTypes = XmLanguage.SupportLangType;
                    langNameTexts = new String[basicLangResIds.length];
                    for (int i = 0; i < basicLangResIds.length; i++) {
                        langNameTexts[i] = getString(basicLangResIds[i]);
                    }
                }
                // init runs only here, after supportedLangTypes and langNameTexts have both been
                // set, because it reads both.
                init();
            }

            @Override
            public void onErr(XmErrInfo err) {
                dismissLoading();
                // Without knowing which language set applies, the screen closes instead of showing
                // a list.
                finish();
            }
        });

    }

    private void init() {
        xmSystem.xmGetInfoManager(cameraId).xmGetLanguage(new OnXmListener<XmLanguage>() {
            @Override
            public void onSuc(XmLanguage value) {
                langNames = new String[supportedLangTypes.length];
                langTypes = new int[supportedLangTypes.length];
                for (int i = 0; i < supportedLangTypes.length; i++) {
                    langNames[i] = langNameTexts[i];
                    langTypes[i] = supportedLangTypes[i];
                }
                // Only the row whose type equals the camera's current type is checked. If none
                // matches, every entry is false and saveLanguage falls back to row 0.
                for (int i = 0; i < langNames.length; i++) {
                    if (langTypes[i] == value.getLangType()) {
                        checkedStates.add(true);
                    } else {
                        checkedStates.add(false);
                    }
                }
                // Building the list is handed to the handler as message 0, so initViews runs on
                // the handler's looper.
                Message msg = handler.obtainMessage(0);
                handler.sendMessage(msg);
            }

            @Override
            public void onErr(XmErrInfo err) {
                handleRequestError(err.errId, err.errCode);
            }
        });
    }

    /**
     * The weak reference lets dispatchMessage drop messages once the activity has been collected,
     * so handleMessage can call activityRef.get() without a null check.
     */
    public static class LanguageHandler extends Handler {

        public WeakReference<DeviceLanSettingActivity> activityRef;

        public LanguageHandler(DeviceLanSettingActivity content) {
            activityRef = new WeakReference<>(content);
        }

        @Override
        public void dispatchMessage(Message msg) {
            if (activityRef.get() == null) {
                return;
            }
            super.dispatchMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    activityRef.get().initViews();
                    break;
                case 1:
                    // The extra holds the list position, not the language type. For example,
                    // choosing the third row returns 2. Result code 100 and this intent go back to
                    // the activity that started this screen.
                    Intent intent = new Intent(activityRef.get(), DeviceTimeZoneWithLnaguageActivity.class);
                    intent.putExtra("RESULTCODE_LAN_VALUE_POSITION", (int) msg.obj);
                    activityRef.get().setResult(100, intent);
                    activityRef.get().finish();
                    activityRef.get().applyExitTransition();
                    break;
            }
        }
    }

    private void initViews() {
        setBarTitleRes(R.string.language_setting);
        // The shared title-bar button becomes "done" and routes to onClick, which calls
        // saveLanguage.
        AutoFitTextView textView = (AutoFitTextView) findViewById(R.id.btn_common_title_next);
        textView.setVisibility(View.VISIBLE);
        textView.setText(getResources().getString(R.string.done));
        textView.setOnClickListener(this);
        bindClickListener(R.id.btn_bar_back);
        langListView = (ListView) findViewById(R.id.lv_setting);
        langAdapter = new LanguageAdapter(langNames, checkedStates, DeviceLanSettingActivity.this);
        langListView.setAdapter(langAdapter);
        langListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every entry is rewritten, which keeps the selection to exactly one row, whatever
                // was checked before.
                for (int i = 0; i < checkedStates.size(); i++) {
                    if (position == i) {
                        checkedStates.set(i, true);
                    } else {
                        checkedStates.set(i, false);
                    }
                }
                langAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bar_back:
                finish();
                applyExitTransition();
                break;
            case R.id.btn_common_title_next:
                saveLanguage();
                break;
        }
    }

    public final void saveLanguage() {
        // The last checked index wins, and 0 is used when none is checked. The camera receives
        // langTypes[position], while the caller later receives position.
        int position = 0;
        for (int i = 0; i < checkedStates.size(); i++) {
            if (checkedStates.get(i)) {
                position = i;
            }
        }
        final int selectedPosition = position;
        xmSystem.xmGetInfoManager(cameraId).xmSetLanguageType(new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo err) {
                // When handleRequestError does not handle the error, a generic failure toast is
                // shown and the screen stays open.
                if (!handleRequestError(err.errId, err.errCode))
                    ToastHelper.showShortResource(DeviceLanSettingActivity.this, R.string.operate_err);
            }

            @Override
            public void onSuc() {
                // Message 1 carries the saved position in msg.obj, and the handler returns it to
                // the caller and closes the screen.
                Message msg = handler.obtainMessage(1);
                msg.obj = selectedPosition;
                handler.sendMessage(msg);
            }
        }, new XmLanguage(langTypes[position]));
    }

    @Override
    public boolean onResult(int id, int code) {
        // Returns false for every id and code.
        return false;
    }
}
