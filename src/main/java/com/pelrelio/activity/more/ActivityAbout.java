/*
 * Shows the About screen: a back button, a version label, contact text, a manual-contact row whose
 * text can be copied, and rows that open agreement pages or the permission settings screen.
 * onCreate closes the screen at once when xmGetCurAccount returns null. Otherwise it builds
 * regionConfig from the login country, inflates the layout and calls initView, which binds the
 * views and listeners. The row ids passed to bindClickListener are the same ids that onViewClicked
 * dispatches on, while the manual-contact row has its own throttled listener.
 */
package com.pelrelio.activity.more;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelrelio.R;
import com.pelrelio.activity.interaction.BizActivityUtil;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.widget.custom_view.CustomTitleBarView;
import com.nordaren.utils.AppInfoUtil;
import com.nordaren.utils.ToastHelper;

import presenter.DevicePresenter;
import presenter.DevicePresenterFactory;

import logging.Logger2;

import debuglog.DebugLogger;

import listener.ClickListener;

public class ActivityAbout extends BaseActivity {
    public LinearLayout manualServiceLayout;
    public TextView contactInfoView;
    public TextView appNameView;
    public TextView manualContactInfoView;
    public LinearLayout manualContactContainer;
    public TextView manualContactTypeView;
    public DevicePresenter regionConfig;

    /**
     * Text placed in contactInfoView once a current account exists.
     */
    public String emailAddress = "Email:support@vendor.example";
    public String companyAddress = "Main Street Springfield, ST 00000 \n" +
            "Tel: (000)-000-0000 \n" +
            "Fax: (000)-000-0001 \n" +
            "Email: support@shop.example \n" +
            "Copyright \u00a9 2019 Example Products Inc. All Rights Reserved";

    /**
     * Runs only after setContentView in onCreate, because every findViewById here reads the
     * activity_about layout.
     */
    private void initView() {
        CustomTitleBarView titleBar = (CustomTitleBarView) findViewById(R.id.title_bar);
        titleBar.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugLogger.log("[ActivityAbout]LeftBtnClickListener title_bar.");
                onBackPressed();
            }
        });

        bindClickListener(R.id.vUserAgreementLayout);
        bindClickListener(R.id.vPrivacyPoliciesLayout);

        bindClickListener(R.id.vPermissionSettingLayout);
        bindClickListener(R.id.vPersonalInfoListLayout);
        bindClickListener(R.id.vSharingInfoListLayout);

        contactInfoView = (TextView) findViewById(R.id.tv_contact_information);
        findViewById(R.id.tv_contact);
        // With no current account, only the title bar, the agreement rows and contactInfoView are
        // wired. The version, contact text and manual-contact row are left unset.
        if(xmSystem.xmGetCurAccount()==null){
            return;
        }

        appNameView = (TextView) findViewById(R.id.about_appname);
        // For version name 1.2 and version code 34, the label is the current_version format
        // applied to "v1.2", followed by "(34)".
        String nowversion = "v" + AppInfoUtil.getVersionName(this);
        Logger2.debug("Version", "---------nowversion " + nowversion);
        appNameView.setText(String.format(getString(R.string.current_version),
                nowversion)+"("+AppInfoUtil.getVersionCode(this)+")");
        String about_show = emailAddress;

        contactInfoView.setText(about_show);

        contactInfoView.setText(emailAddress);

        manualServiceLayout = (LinearLayout) this.findViewById(R.id.ll_manual_service);
        manualContactInfoView = (TextView) findViewById(R.id.tv_manual_contact_info);
        manualContactContainer = (LinearLayout) findViewById(R.id.ll_manual_contact_container);
        manualContactTypeView = (TextView) findViewById(R.id.tv_manual_contact_type);
        // The manual-service block is made visible here, so it only shows once the account check
        // above has passed.
        manualServiceLayout.setVisibility(View.VISIBLE);
        manualContactInfoView.setText("10000000000");
        manualContactTypeView.setText("微信:");

        View permissionSetting = findViewById(R.id.vPermissionSettingLayout);
        View personalInfo = findViewById(R.id.vPersonalInfoListLayout);
        View sharingInfo = findViewById(R.id.vSharingInfoListLayout);

        if (TextUtils.equals("othermarket", "othermarket")) {
            permissionSetting.setVisibility(View.VISIBLE);
            personalInfo.setVisibility(View.VISIBLE);
            sharingInfo.setVisibility(View.VISIBLE);
        } else {
            permissionSetting.setVisibility(View.GONE);
            personalInfo.setVisibility(View.GONE);
            sharingInfo.setVisibility(View.GONE);
        }

        // The copy handler reads manualContactInfoView at tap time, so whatever text is set above
        // is what reaches the clipboard.
        manualContactContainer.setOnClickListener(new ClickListener() {
            @Override
            public void onThrottleClick(View view) {
                ClipboardManager manager = ContextCompat.getSystemService(ActivityAbout.this, ClipboardManager.class);
                // When getSystemService returns no ClipboardManager, the tap only logs a warning:
                // nothing is copied and no toast is shown.
                if (manager == null) {
                    Logger2.warn("[ActivityAbout]onThrottleClick() mLlManualContactContainer. manager is null.");
                    return;
                }

                CharSequence text = manualContactInfoView.getText();
                ClipData clipData = ClipData.newPlainText("Label", text);
                manager.setPrimaryClip(clipData);
                Logger2.warn("[ActivityAbout]onThrottleClick() mLlManualContactContainer. copy=[" + text + "].");
                ToastHelper.showShortResource(ActivityAbout.this, R.string.copy_suc);
            }
        });
    }

    /**
     * Dispatches row taps by view id. Four rows open a web page through openAgreementWeb with a
     * fixed page key; the permission row starts ActivityPermissionSettings and then applies the
     * enter transition. Any other id is ignored.
     */
    @Override
    public void onViewClicked(int id) {
        if (id == R.id.vPrivacyPoliciesLayout) {
            DebugLogger.log("[ActivityAbout]onClick() vPrivacyPoliciesLayout.");
            BizActivityUtil.openAgreementWeb(hostActivity, "pravicy");
        } else if (id == R.id.vUserAgreementLayout) {
            DebugLogger.log("[ActivityAbout]onClick() vUserAgreementLayout.");
            BizActivityUtil.openAgreementWeb(hostActivity, "provision");
        } else if (R.id.vPermissionSettingLayout == id) {
            DebugLogger.log("[ActivityAbout]onClick() vPermissionSettingLayout.");
            startActivity(new Intent(this, ActivityPermissionSettings.class));
            applyEnterTransition();
        } else if (R.id.vPersonalInfoListLayout == id) {
            DebugLogger.log("[ActivityAbout]onClick() vPersonalInfoListLayout.");
            BizActivityUtil.openAgreementWeb(hostActivity, "PersonalInfo");
        } else if (R.id.vSharingInfoListLayout == id) {
            DebugLogger.log("[ActivityAbout]onClick() vSharingInfoListLayout.");
            BizActivityUtil.openAgreementWeb(hostActivity, "ThirdPartyInfo");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishing before setContentView means initView never runs for a signed-out user.
        if(xmSystem.xmGetCurAccount()==null){
            finish();
            return;
        }

        String countryCode = xmSystem.xmGetUserLoginCountry();
        // A null or empty login country falls back to "CN" before regionConfig is created.
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = "CN";
        }
        regionConfig = DevicePresenterFactory.create(this, countryCode);

        setContentView(R.layout.activity_about);
        initView();
    }
}
