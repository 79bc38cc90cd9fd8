/*
 * Registers a new account in two steps. Tapping the get-code button or the captcha image checks
 * the name and both passwords and asks the server whether the name is taken. If the name is free,
 * it fetches a verification code that is drawn as a captcha image and kept in captchaCode. The
 * register button repeats the checks, requires the typed code to equal captchaCode and the
 * agreement box to be ticked, and then calls next. next hashes the password, creates the user and
 * returns name and password with result code 101. Server calls report through XmSysManager
 * listeners, and their view changes are posted to uiHandler.
 */
package com.pelrelio.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import account.AccountCache;
import com.google.gson.Gson;
import com.pelrelio.R;
import com.pelrelio.activity.interaction.BizActivityUtil;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myutil.CaptchaGenerator;
import com.pelrelio.myutil.DateTimeUtils;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogOkListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.xmAddUserREQ;
import com.nordaren.core.model.xmCode;
import com.nordaren.core.model.xmVerifycodeREQ;
import com.nordaren.core.sys.XmSysManager;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.AppInfoUtil;
import com.nordaren.utils.StringUtils;
import com.nordaren.utils.ToastHelper;

public class CustomRegisterActivity extends BaseActivity
{
  public EditText accountInput;
  public EditText passwordInput;
  public EditText confirmPasswordInput;
  public EditText verifyCodeInput;
  /**
   * Kept in step with the account field by its TextWatcher; the get-code paths read this field,
   * while the register path reads the field itself.
   */
  public String userName = "";
  public String pwsdsss = "", pwd2sss = "";
  /**
   * Empty until a code is fetched; because the register path rejects an empty typed code, the code
   * check cannot pass before a fetch.
   */
  public String captchaCode = "";
  public Button registerButton;
  public CheckBox agreeCheckBox;
  public Button verifyCodeButton;
  public ImageView captchaImage;
  private void initView() {
    setBarTitleRes(R.string.custom_register);
    accountInput = ((EditText)findViewById(R.id.et_account));
    passwordInput = ((EditText)findViewById(R.id.et_password1));
    confirmPasswordInput = ((EditText)findViewById(R.id.et_password2));
    verifyCodeInput = ((EditText)findViewById(R.id.et_verifycode));
    accountInput.addTextChangedListener(new TextWatcher() {
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
      
      public void onTextChanged(CharSequence s, int start, int before, int count) {}
      
      public void afterTextChanged(Editable s)
      {
        userName = accountInput.getText().toString();
      }
    });
    verifyCodeButton = ((Button)bindClickListener(R.id.btn_get_verifycode));
    registerButton = ((Button)findViewById(R.id.btn_custom_register));
    captchaImage = ((ImageView)bindClickListener(R.id.img_get_verifycode));
    // The first image is drawn from an empty string, before any server code exists.
    captchaImage.setImageBitmap(CaptchaGenerator.getInstance()
      .createCaptcha(""));
    
    CaptchaGenerator.getInstance().getCode();
    registerButton.setOnClickListener(this);
    // The colour only mirrors the agreement box; the button stays clickable either way, and a tap
    // with the box unticked leads to the agreement dialog.
    registerButton.setBackgroundColor(getResources().getColor(R.color.color_btn_disable));
    
    agreeCheckBox = ((CheckBox)findViewById(R.id.cb_agree));
    agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          registerButton.setBackgroundColor(getResources().getColor(R.color.color_secondary));
        } else {
          registerButton.setBackgroundColor(getResources().getColor(R.color.color_btn_disable));
        }
      }
      
    });
    TextView edtTxtAgreement = (TextView)bindClickListener(R.id.agreement);
    TextView edtTxtPrivacy = (TextView)bindClickListener(R.id.privacy);
    // Flag value 8 is Paint.UNDERLINE_TEXT_FLAG, so the agreement and privacy links are drawn
    // underlined.
    edtTxtAgreement.getPaint().setFlags(8);
    edtTxtPrivacy.getPaint().setFlags(8);
    
    bindClickListener(R.id.btn_bar_back);
    bindClickListener(R.id.cb_see_psw1);
    bindClickListener(R.id.cb_see_psw2);
  }
  
  public final void requestVerifyCode(final String username)
  {
    // matches needs the whole name to be digits, so "123456" is refused with a toast while
    // "abc123" goes on to the server.
    if (username.matches("[0-9]+")) {
      ToastHelper.showShortResource(this, R.string.psw_format_error);
    } else {
      showLoading();
      XmSysManager.getInstance().xmGetAccountManager().xmCheckAccountExist(username, new OnXmListener<Boolean>()
      {
        public void onSuc(Boolean aBoolean) {
          // true means the name is taken; only a free name leads to a code request.
          if (aBoolean.booleanValue()) {
            ToastHelper.showShortResource(getContext(), R.string.this_account_has_been_registered);
          } else
          {
            xmVerifycodeREQ verifycodeREQ = new xmVerifycodeREQ();
            verifycodeREQ.setUserName(username);
            // The code is fetched synchronously inside the listener; a null result leaves the
            // image, captchaCode and button as they were.
            final xmCode xmVerifycodeCode = XmSysManager.getInstance().getVerificationCode(verifycodeREQ);
            if (xmVerifycodeCode != null) {
              // View changes are posted to uiHandler so they run on the handler's thread rather
              // than in the listener callback.
              uiHandler.post(new Runnable()
              {
                public void run() {
                  captchaCode = String.valueOf(xmVerifycodeCode.getCode());
                  captchaImage.setImageBitmap(CaptchaGenerator.getInstance()
                    .createCaptcha(captchaCode));
                  // 8 is View.GONE, so after a successful fetch the captcha image is the remaining
                  // way to ask again.
                  verifyCodeButton.setVisibility(8);
                  CaptchaGenerator.getInstance().getCode();
                }
              });
            }
          }
          // Runs on both branches, so the loading indicator closes whether the name was taken or a
          // code was fetched.
          dismissLoading();
        }
        
        public void onErr(XmErrInfo xmErrInfo)
        {
          new Gson().toJson(xmErrInfo);
          dismissLoading();
        }
      });
    }
  }
  
  /**
   * Hides the soft keyboard for all four fields; their text is left as it is.
   */
  public final void clearInputs() {
    DateTimeUtils.hideKeyboard(passwordInput);
    DateTimeUtils.hideKeyboard(confirmPasswordInput);
    DateTimeUtils.hideKeyboard(accountInput);
    DateTimeUtils.hideKeyboard(verifyCodeInput);
  }
  
  public final void showAgreementDialog() {
    PwInfoDialog dialog = new PwInfoDialog(this);
    dialog.setContentTextRes(R.string.agree_to_the_user_agreement);
    dialog.setCancelTextRes(R.string.cancel, new DialogCancelListener()
    {
      public void onClick() {}
      
    });
    dialog.setOkTextRes(R.string.confirm, new DialogOkListener()
    {
      public void onClick() {
        // Ticking the box here continues the registration at once, and later register taps skip
        // this dialog.
        agreeCheckBox.setChecked(true);
        next();
      }
    });
    dialog.show();
  }
  
  private void next() {
    final xmAddUserREQ addUserREQ = new xmAddUserREQ();
    addUserREQ.setUserName(accountInput.getText().toString());
    
    // The name is cached before the server answers, so it is stored even when the account exists
    // or creation fails.
    AccountCache.put(accountInput.getText().toString());
    
    String token1 = AppInfoUtil.hash(passwordInput.getText().toString());
    // The server gets the password hash and a second hash over that hash with the typed code
    // appended: for password "secret1" and code "4821", code2 is hash(hash("secret1") + "4821").
    String token2 = AppInfoUtil.hash(token1 + verifyCodeInput.getText().toString());
    addUserREQ.setCode1(token1);
    addUserREQ.setCode2(token2);
    
    showLoading();
    XmSysManager.getInstance().xmGetAccountManager().xmCheckAccountExist(addUserREQ.getUserName(), new OnXmListener<Boolean>()
    {
      public void onSuc(Boolean aBoolean)
      {
        if (aBoolean.booleanValue()) {
          ToastHelper.showShortResource(getContext(), R.string.this_account_has_been_registered);
        } else {
          addUserREQ.getUserName();
          // addUser returns its outcome directly; the outcome is reported on uiHandler after a
          // 1000 ms delay.
          final boolean success = XmSysManager.getInstance().addUser(addUserREQ);
          
          uiHandler.postDelayed(new Runnable()
          {
            public void run() {
              dismissLoading();
              if (success) {
                ToastHelper.showShortResource(CustomRegisterActivity.this, R.string.successful_registration);
                // The login screen reads these two extras and signs in with the new account.
                setResult(101, new Intent().putExtra("INTENT_KEY_STRING", addUserREQ.getUserName())
                  .putExtra("INTENT_KEY_REGISTER_SUC_PASSWORD", passwordInput.getText().toString()));
                finish();
              } else {
                ToastHelper.showShortResource(CustomRegisterActivity.this, R.string.register_fail);
              }
              
            }
          }, 1000L);
        }
        // Called in every onSuc case; the delayed runnable calls dismissLoading again when it
        // reports the outcome.
        dismissLoading();
      }
      
      public void onErr(XmErrInfo xmErrInfo)
      {
        new Gson().toJson(xmErrInfo);
        dismissLoading();
      }
    });
  }
  

  public boolean isPwsShow = false;
  public boolean isPwsShow2 = false;
  
  @Override
  public void onClick(View view)
  {
    // Every click, including back and the password toggles, first hides the keyboard.
    clearInputs();
    int id = view.getId();
    if (id == R.id.btn_bar_back) {
      onBackPressed();
    } else if (id == R.id.agreement) {
      BizActivityUtil.openAgreementWeb(this, "provision");
    } else if (id == R.id.privacy) {
      BizActivityUtil.openAgreementWeb(this, "pravicy");
    } else if (id == R.id.btn_get_verifycode) {
      // Checks stop at the first failure: name at least 6 characters, then password at least 6,
      // then both passwords equal.
      if (!userName.equals("")) {
        if (userName.length() < 6) {
          ToastHelper.showShortResource(this, R.string.username_length_short); return;
        }
        
        if ((!StringUtils.isNotEmpty(passwordInput.getText().toString())) || (passwordInput.getText().toString().length() < 6))
        {
          ToastHelper.showShortResource(this, R.string.pwd_null); return;
        }
        
        if (!passwordInput.getText().toString().equals(confirmPasswordInput.getText().toString())) {
          ToastHelper.showShortResource(this, R.string.the_password_does_not_match); return;
        }
        
        requestVerifyCode(userName);
      } else {
        ToastHelper.showShortResource(this, R.string.username_length_short);
      }
    } else if (id == R.id.img_get_verifycode) {
      // Same checks as the button, except that an empty name is ignored without a toast.
      clearInputs();
      if (!userName.equals("")) {
        if (userName.length() < 6) {
          ToastHelper.showShortResource(this, R.string.username_length_short); return;
        }
        
        if ((!StringUtils.isNotEmpty(passwordInput.getText().toString())) || (passwordInput.getText().toString().length() < 6))
        {
          ToastHelper.showShortResource(this, R.string.pwd_null); return;
        }
        
        if (!passwordInput.getText().toString().equals(confirmPasswordInput.getText().toString())) {
          ToastHelper.showShortResource(this, R.string.the_password_does_not_match); return;
        }
        
        requestVerifyCode(userName);
      }
    } else if (id == R.id.btn_custom_register) {
      // Each check stops with its own toast, in this order: name present and at least 6 long, both
      // passwords present and equal, both at least 6 long, a code typed, and the code equal to
      // captchaCode.
      if (!StringUtils.isNotEmpty(accountInput.getText().toString())) {
        ToastHelper.showShortResource(this, R.string.username_length_short); return;
      }
      
      if (accountInput.getText().toString().length() < 6) {
        ToastHelper.showShortResource(this, R.string.username_length_short); return;
      }
      if ((!StringUtils.isNotEmpty(passwordInput.getText().toString())) || (!StringUtils.isNotEmpty(confirmPasswordInput.getText().toString())))
      {
        ToastHelper.showShortResource(this, R.string.pwd_null); return;
      }
      if (!passwordInput.getText().toString().equals(confirmPasswordInput.getText().toString()))
      {
        ToastHelper.showShortResource(this, R.string.the_password_does_not_match); return;
      }
      
      if ((passwordInput.getText().toString().length() < 6) || (confirmPasswordInput.getText().toString().length() < 6)) {
        ToastHelper.showShortResource(this, R.string.pwd_null); return;
      }
      
      if (!StringUtils.isNotEmpty(verifyCodeInput.getText().toString())) {
        ToastHelper.showShortResource(this, R.string.enter_verification_code); return;
      }
      
      verifyCodeInput.getText().toString();
      // Exact, case-sensitive comparison with the code from the last successful fetch.
      if (!verifyCodeInput.getText().toString().equals(captchaCode)) {
        ToastHelper.showShortResource(this, R.string.verifycode_null); return;
      }
      
      if (!agreeCheckBox.isChecked()) {
        showAgreementDialog();
      } else {
        next();
      }
    } else if (id == R.id.cb_see_psw1) {
      if (isPwsShow) {
        view.setBackground(getResources().getDrawable(R.drawable.unshowpsw));
        // 129 is a text field with the password variation, which masks the input; 144 is the
        // visible-password variation, which shows it. isPwsShow tracks the state so each tap flips
        // it.
        passwordInput.setInputType(129);
        isPwsShow = false;
      } else if (!isPwsShow) {
        view.setBackground(getResources().getDrawable(R.drawable.showpsw));
        passwordInput.setInputType(144);
        isPwsShow = true;
      }
    } else if (id == R.id.cb_see_psw2) {
      if (isPwsShow2) {
        view.setBackground(getResources().getDrawable(R.drawable.unshowpsw));
        // Same toggle for the confirmation field, tracked by isPwsShow2.
        confirmPasswordInput.setInputType(129);
        isPwsShow2 = false;
      } else if (!isPwsShow2) {
        view.setBackground(getResources().getDrawable(R.drawable.showpsw));
        confirmPasswordInput.setInputType(144);
        isPwsShow2 = true;
      }
    }
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_custom_register);
    initView();
  }
}
