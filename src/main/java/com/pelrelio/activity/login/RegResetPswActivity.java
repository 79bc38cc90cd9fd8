package com.pelrelio.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.StringUtils;
import com.nordaren.utils.ToastHelper;

/**
 * Forgotten password: the account gets a verification code, and the code sets a new password. On
 * success the login screen gets the account and the new password back (result 101).
 */
public class RegResetPswActivity extends BaseActivity {
    public EditText accountInput;
    public EditText codeInput;
    public EditText passwordInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_psw);
        setBarTitleRes(R.string.modify_password);
        accountInput = findViewById(R.id.et_account);
        codeInput = findViewById(R.id.et_verifycode);
        passwordInput = findViewById(R.id.et_password1);
        bindClickListener(R.id.btn_get_verifycode);
        bindClickListener(R.id.btn_reset_mod);
    }

    @Override
    public void onViewClicked(int id) {
        // The account is read before the branch. Every button except back is therefore refused
        // while the trimmed account is empty, including reset.
        final String username = accountInput.getText().toString().trim();
        if (id == R.id.btn_bar_back) {
            onBackPressed();
        } else if (!StringUtils.isNotEmpty(username)) {
            ToastHelper.showShortResource(this, R.string.username_length_short);
        } else if (id == R.id.btn_get_verifycode) {
            showLoading();
            // A listener without an account marks the code request. Its success only hides the
            // loading view and keeps the screen open.
            xmSystem.xmGetAccountManager().xmGetVerifycode(username, new ResultListener(null, null));
        } else if (id == R.id.btn_reset_mod) {
            // The code and password are not trimmed, unlike the account, so spaces count toward
            // the 6-character minimum.
            String code = codeInput.getText().toString();
            String password = passwordInput.getText().toString();
            if (!StringUtils.isNotEmpty(code)) {
                ToastHelper.showShortResource(this, R.string.enter_verification_code);
            } else if (password.length() < 6) {
                ToastHelper.showShortResource(this, R.string.pwd_null);
            } else {
                showLoading();
                xmSystem.xmGetAccountManager().xmResetPswByVerifycode(username, code, password, new ResultListener(username, password));
            }
        }
    }

    /**
     * Answers of the account server; a reset (account given) ends the screen with the new login.
     */
    public class ResultListener implements OnXmSimpleListener {
        public String username;
        public String password;

        public ResultListener(String username, String password) {
            this.username = username;
            this.password = password;
        }

        @Override
        public void onErr(final XmErrInfo info) {
            // Server answers are moved to the UI thread before they touch the loading view or the
            // error dialog.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoading();
                    handleRequestError(info.errId, info.errCode);
                }
            });
        }

        @Override
        public void onSuc() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoading();
                    // A null account means the verification code was sent. Only a successful reset
                    // ends the screen.
                    if (username == null) {
                        return;
                    }
                    ToastHelper.showShortResource(RegResetPswActivity.this, R.string.reset_psw_success);
                    // Result 101 and these two extra keys must stay in step with the login screen
                    // that reads them.
                    setResult(101, new Intent().putExtra("INTENT_KEY_STRING", username)
                            .putExtra("INTENT_KEY_REGISTER_SUC_PASSWORD", password));
                    finish();
                }
            });
        }
    }
}
