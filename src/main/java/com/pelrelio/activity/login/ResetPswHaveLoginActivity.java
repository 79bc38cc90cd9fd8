/*
 * Lets a signed-in user change their password by entering the old password, a new one and a
 * confirmation. onCreate closes the screen unless there is a current account with a username; it
 * then calls initView, which wires three text watchers. Each watcher sets one length flag and
 * enables the submit button only when all three flags are true. A submit click runs checkInput,
 * which compares the fields, and then submitResetPsw, which sends the old and new passwords to the
 * account manager. On success the user is logged out of both the system manager and the IoT
 * session and the screen closes; on failure a toast reports the error.
 */
package com.pelrelio.activity.login;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.widget.editview.PasswordText;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sys.XmSysManager;
import com.nordaren.core.sysInterface.IXmAccountManager;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.StringUtils;
import com.nordaren.utils.ToastHelper;

public class ResetPswHaveLoginActivity extends BaseActivity implements listener.ActionListener {

    /**
     * Taken from the current account in onCreate; it is the account name sent with the reset
     * request.
     */
    public String username;

    /**
     * Shared show/hide state for all three fields, flipped by the eye icon; it starts hidden.
     */
    public boolean pswVisible = false;
    public ImageView eyeImage;
    public PasswordText newPswText;
    public PasswordText confirmPswText;
    public PasswordText oldPswText;
    public Button submitButton;
    /**
     * Each flag is true when its field holds at least six characters. Each watcher sets only its
     * own flag and reads the other two as they were last left, so all three start false and submit
     * stays disabled until every field has been typed into.
     */
    public boolean newPswValid, confirmPswValid, oldPswValid;
    /**
     * Fetched in onCreate and used by submitResetPsw to send the reset request.
     */
    public IXmAccountManager accountManager;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_psw_have_login);
        // Without a signed-in account there is nothing to change, so the screen closes before any
        // view is bound or the listener is registered.
        if(xmSystem.xmGetCurAccount() ==null){
            finish();
            return;
        }
        username = xmSystem.xmGetCurAccount().getmUsername();
        if (username == null) {
            finish();
            return;
        }
        accountManager = xmSystem.xmGetAccountManager();
        initView();

        // Reached only after both account checks pass, so an activity that finished early
        // registers no result listener.
        addResultListener(this);
    }

    private void initView() {
        setBarTitleRes(R.string.modify_password);
        bindClickListener(R.id.btn_bar_back);
        newPswText = (PasswordText) findViewById(R.id.et_reset_psw);
        confirmPswText = (PasswordText) findViewById(R.id.et_reset_psw_re);
        oldPswText = (PasswordText) findViewById(R.id.et_reset_input_old_psw);
        submitButton = (Button) bindClickListener(R.id.btn_reset_mod);
        // Submit starts disabled; the watchers below switch it on once all three fields are long
        // enough.
        submitButton.setClickable(false);

        // All three fields start masked, matching pswVisible being false.
        newPswText.setPswVisible(false);
        confirmPswText.setPswVisible(false);
        oldPswText.setPswVisible(false);

        pswVisible = false;
        eyeImage = (ImageView) findViewById(R.id.cb_see_psw_img);
        // Toggles masking for all three fields together: visible uses the visible icon tinted with
        // the primary color, and hidden restores the plain icon and removes the tint.
        eyeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pswVisible) {
                    eyeImage.setColorFilter(null);
                    eyeImage.setImageResource(R.drawable.login_psw_invisible);
                    pswVisible = false;
                } else {
                    eyeImage.setImageResource(R.drawable.login_psw_visible);
                    eyeImage.setColorFilter(getResources()
                            .getColor(R.color.color_primary));
                    pswVisible = true;
                }
                newPswText.setPswVisible(pswVisible);
                confirmPswText.setPswVisible(pswVisible);
                oldPswText.setPswVisible(pswVisible);
            }
        });

        newPswText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Six characters is the minimum: typing a fifth character keeps the flag false,
                // the sixth makes it true, and deleting back to five clears it again.
                if (s.length() >= 6) {
                    newPswValid = true;
                } else {
                    newPswValid = false;
                }
                // The button is enabled with the active background only when all three flags hold;
                // otherwise it is disabled with the disabled background, so its look follows its
                // clickability.
                if (newPswValid && confirmPswValid && oldPswValid) {
                    submitButton.setClickable(true);
                    submitButton.setBackground(getResources().getDrawable(
                            R.drawable.sel_v2_button));
                } else {
                    submitButton.setClickable(false);
                    submitButton.setBackground(getResources().getDrawable(
                            R.drawable.sel_v2_button_disable));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Same rule as the new-password watcher, but it updates the old-password flag.
        oldPswText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (s.length() >= 6) {
                    oldPswValid = true;
                } else {
                    oldPswValid = false;
                }
                if (newPswValid && confirmPswValid && oldPswValid) {
                    submitButton.setClickable(true);
                    submitButton.setBackground(getResources().getDrawable(
                            R.drawable.sel_v2_button));
                } else {
                    submitButton.setClickable(false);
                    submitButton.setBackground(getResources().getDrawable(
                            R.drawable.sel_v2_button_disable));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Same rule again for the confirmation field.
        confirmPswText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (s.length() >= 6) {
                    confirmPswValid = true;
                } else {
                    confirmPswValid = false;
                }
                if (newPswValid && confirmPswValid && oldPswValid) {
                    submitButton.setClickable(true);
                    submitButton.setBackground(getResources().getDrawable(
                            R.drawable.sel_v2_button));
                } else {
                    submitButton.setClickable(false);
                    submitButton.setBackground(getResources().getDrawable(
                            R.drawable.sel_v2_button_disable));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onViewClicked(int viewId) {
        switch (viewId) {
            case R.id.btn_bar_back:
                onBackPressed();
                break;
            case R.id.btn_reset_mod:
                // Submission happens only if checkInput accepts the fields; otherwise checkInput
                // has already shown a toast.
                if (checkInput()) {
                    submitResetPsw();
                }
                break;
        }
    }

    /**
     * 检测输入
     */
    private boolean checkInput() {
        // The keyboard is hidden for all three fields before any check, so it closes even when
        // validation fails.
        hideKeyboard(newPswText);
        hideKeyboard(confirmPswText);
        hideKeyboard(oldPswText);
        String newPsw = newPswText.getText().toString();
        String confirmPsw = confirmPswText.getText().toString();
        String oldPsw = oldPswText.getText().toString();
        // 检查密码是否一致
        if (!StringUtils.isEqual(newPsw, confirmPsw)) {
            ToastHelper.showShortText(getContext(),
                    getString(R.string.the_password_does_not_match));
            return false;
        } else if (StringUtils.isEqual(newPsw, oldPsw)) {
            ToastHelper.showShortText(getContext(),
                    getString(R.string.modify_psw_old_not_eq_new));
            return false;
        }
        // Reaching here means new equals confirmation and differs from old.
        return true;
    }

    public final void submitResetPsw() {
        // Shows loading before the asynchronous request; onErr dismisses it.
        showLoading();
        // The text is read again at send time.
        accountManager.xmResetPswByOldPsw(username, oldPswText.getText().toString(), newPswText.getText().toString(), new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo info) {
                dismissLoading();
                // If handleRequestError reports the error as handled, the generic failure toast is
                // skipped.
                if (handleRequestError(info.errId, info.errCode))
                    return;
                ToastHelper.showShortResource(ResetPswHaveLoginActivity.this, R.string.operate_err);
            }
            @Override
            public void onSuc() {
                String newPswStr = newPswText.getText().toString();
                ToastHelper.showShortResource(getContext(), R.string.modify_psw_success);
                // After a successful change the user is signed out of both the system manager and
                // the IoT session before the screen closes.
                XmSysManager.getInstance().xmLogout();
                xmSystem.xmIotLogout();
                finish();
                applyExitTransition();
            }
        });
    }

    /**
     * 响应网络错误
     */
    @Override
    public boolean handleErrorCode(int requestId, int errorCode) {
        // Returns true only for the two codes it shows a toast for; any other code returns false
        // so the caller can fall back to its own handling.
        switch (errorCode) {
            case 102: //用户不存在时响应
                ToastHelper.showShortResource(this, R.string.the_account_is_not_exist);
                break;
            case 104: //密码错误时响应
                ToastHelper.showShortResource(this, R.string.incorrect_password);
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Static so it works with any view; it uses the view's window token to drop the soft keyboard
     * and does nothing if the input method service is unavailable.
     */
    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


}
