/*
 * Lets the user set a new access-point password for a camera, with two entry fields, a visibility
 * toggle and a confirm button. onCreate reads the camera id, gets the info manager for it, and
 * calls initView to bind the views and the confirm listener. On confirm, the two fields must match
 * and the new password must pass StringUtils.isPasswordValid; only then is it sent, with a loading
 * indicator shown. On success the screen closes, and on failure an error toast is shown. onClick
 * handles the back button and the toggle, which switches both fields together.
 */
package com.pelrelio.activity.device;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.widget.editview.PasswordText;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.StringUtils;
import com.nordaren.utils.ToastHelper;

//AP密码设置的
public class DeviceApSettingActivity extends BaseActivity {
    public int cameraId;
    public IXmInfoManager infoManager;
    public PasswordText newPswInput;
    public PasswordText confirmPswInput;
    public View showPswButton;
    /**
     * Starts false, which matches the unshowpsw icon set in initView; each toggle flips it and
     * swaps the icon.
     */
    public boolean passwordVisible;
    public Button confirmButton;
    public boolean passwordVisibleInit = false;

    private void initView() {
        setBarTitleRes(R.string.device_ap_psw);
        showPswButton = bindClickListener(R.id.btn_see_psw1);
        showPswButton.setBackground(getResources().getDrawable(R.drawable.unshowpsw));
        newPswInput = (PasswordText) findViewById(R.id.et_reset_psw);
        confirmPswInput = (PasswordText) findViewById(R.id.et_reset_psw_re);
        confirmButton = (Button) findViewById(R.id.btn_makesure);
        TextView info = (TextView) findViewById(R.id.tv_new_psw);
        // The label and the hint show the same length rule text.
        info.setText(R.string.consists_of_8_18_characters_or_numbers);
        newPswInput.setHint(getResources().getString(R.string.consists_of_8_18_characters_or_numbers));

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The match check runs first, so two different entries get the mismatch toast even
                // if both are badly formatted. Example: "abc" and "abd" produce the mismatch
                // message, not the format message.
                if (!newPswInput.getText().toString().equals(confirmPswInput.getText().toString())) {
                    ToastHelper.showLongResource(DeviceApSettingActivity.this, R.string.the_password_does_not_match);
                } else if (!StringUtils.isPasswordValid(newPswInput.getText().toString())) {
                    ToastHelper.showLongResource(DeviceApSettingActivity.this, R.string.psw_format_error);
                } else {
                    showLoading();
                    // The password sent is the new field's text; the confirm field is used only
                    // for the match check.
                    infoManager.xmSetApPsw(newPswInput.getText().toString(), new OnXmSimpleListener() {
                        @Override
                        public void onErr(XmErrInfo xmErrInfo) {
                            dismissLoading();
                            // The generic toast appears only when handleRequestError does not
                            // handle the error.
                            if (!handleRequestError(xmErrInfo.errId, xmErrInfo.errCode)) {
                                ToastHelper.showShortResource(DeviceApSettingActivity.this, R.string.operate_err);
                            }
                        }

                        @Override
                        public void onSuc() {
                            dismissLoading();
                            // Closes the screen the same way the back button does, with the exit
                            // transition applied after finish.
                            finish();
                            applyExitTransition();
                        }
                    });
                }
            }
        });
        bindClickListener(R.id.btn_bar_back);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, before the ids below are checked.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.btn_bar_back) {
            finish();
            applyExitTransition();
        } else if (id == R.id.btn_see_psw1) {
            // Both fields always switch input type together, so they stay either hidden or shown
            // as a pair.
            if (passwordVisible) {
                v.setBackground(ContextCompat.getDrawable(this, R.drawable.unshowpsw));
                newPswInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                confirmPswInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                passwordVisible = false;
            } else {
                v.setBackground(ContextCompat.getDrawable(this, R.drawable.showpsw));
                newPswInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                confirmPswInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                passwordVisible = true;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_ap_setting);
        // Defaults to 0 when the extra is missing; the value selects which device infoManager
        // talks to.
        cameraId = getIntent().getIntExtra("device_camera_id", 0);
        infoManager = xmSystem.xmGetInfoManager(cameraId);
        initView();
    }

}
