/*
 * Lets the user rename a device and choose between default stream encryption and a custom
 * password, sending each change through the device's info manager. onCreate needs a logged-in
 * account and a serialized device in the "xmdevice" extra. initViews then wires the widgets and
 * asynchronously loads the current encryption info, and that info drives selectEncryptionLevel.
 * The fields level, needsConfirm and pswPageShown are shared by the click handler,
 * selectEncryptionLevel, showSetPswView and confirmEncryptionChange. For the custom option, the
 * first confirm slides in the password page and the second validates and saves. After a save the
 * activity calls onBackPressed; on success it also returns result code 2 with the level under
 * "SETRESULT".
 */
package com.pelrelio.activity.device;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogOkListener;
import com.pelrelio.widget.editview.PasswordText;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmEncryption;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.StringUtils;
import com.nordaren.utils.ToastHelper;

import android.text.InputFilter.LengthFilter;

public class DeviceSettindPswActivity extends BaseActivity {
    /**
     * Null until the fetch in initViews succeeds; prepareEncryptionSave writes the chosen level
     * into it before it is sent back to the device.
     */
    public XmEncryption encryption;
    public RelativeLayout renameLayout;
    public EditText nameEdit;
    public RelativeLayout defaultEncryptionLayout, customEncryptionLayout,unencryptionLayout;
    public ImageView defaultEncryptionCheck, customEncryptionCheck,unencryptionCheck;
    public TextView defaultEncryptionTip, customEncryptionTip,unencryptionTip;
    public Button renameButton;
    public ImageView defaultEncryptionIcon, customEncryptionIcon,unencryptionIcon;
    public Button makeSureButton;
    public PasswordText pswInput, pswReInput;
    public int level;// 0不加密 1默认加密 2自定义
    /**
     * These are the passwords handed to xmSetEncryptionInfo; prepareEncryptionSave fills them, and
     * each of its three level cases leaves oldPassword empty.
     */
    public String password;
    public String oldPassword;
    public XmDevice device;
    public IXmInfoManager infoManager;
    /**
     * True while the name field is editable; the rename button flips it and sends the new name
     * when it goes back to false.
     */
    public boolean renaming = false;
    /**
     * When true, the confirm button opens the custom password page instead of saving. Choosing
     * level 2 or backing out of that page sets it; showing the page or choosing another level with
     * info loaded clears it.
     */
    public boolean needsConfirm;
    public boolean pswVisible = false;
    public ImageView seePswCheckbox;

    /**
     * 自定义密码界面与加密模式选择界面
     */
    public LinearLayout setPswLayout, selectModelLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_settind_psw);

        // Without a current account the page closes before any view is bound;
        // prepareEncryptionSave also reads this account for level 1.
        if (xmSystem.xmGetCurAccount() == null) {
            finish();
            return;
        }
        // The device's camera id selects the info manager used both to read and to write the
        // encryption settings.
        device = (XmDevice) getIntent().getSerializableExtra("xmdevice");
        if(device != null){
            infoManager = xmSystem.xmGetInfoManager(device.getmCameraId());
        }else{
            finish();
            applyExitTransition();
            return;
        }
        initViews();
    }

    /**
     * Help popup toggled by the button added to the title bar; it is built once in initViews and
     * reused.
     */
    public PopupWindow resultPopup;

    private void initViews() {
        bindClickListener(R.id.btn_bar_back);

        // The right side of the title bar is cleared and replaced by a 50 by 50 pixel button that
        // shows or hides the help popup.
        FrameLayout container = (FrameLayout) findViewById(R.id.tv_bar_right_container);
        container.removeAllViews();
        Button csBtn = new Button(DeviceSettindPswActivity.this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(50, 50);
        params.gravity = Gravity.CENTER;
        csBtn.setLayoutParams(params);
        csBtn.setBackgroundResource(R.drawable.another_server);
        container.addView(csBtn);
        csBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePopupWindow();
            }
        });
        makeSureButton = (Button) bindClickListener(R.id.btn_makesure);
        unencryptionLayout = (RelativeLayout) bindClickListener(R.id.rev_unencryption);
        defaultEncryptionLayout = (RelativeLayout) bindClickListener(R.id.rev_default_encryption);
        customEncryptionLayout = (RelativeLayout) bindClickListener(R.id.rev_custome_encryption);
        unencryptionCheck = (ImageView) findViewById(R.id.iv_check_unencryption);
        defaultEncryptionCheck = (ImageView) findViewById(R.id.iv_default_encryption_check);
        customEncryptionCheck = (ImageView) findViewById(R.id.iv_custome_encryption_check);
        unencryptionIcon = (ImageView) findViewById(R.id.iv_unencryption);
        defaultEncryptionIcon = (ImageView) findViewById(R.id.iv_default_encryption);
        customEncryptionIcon = (ImageView) findViewById(R.id.iv_custome_encryption);
        unencryptionTip = (TextView) findViewById(R.id.tv_unencryption_tip);
        defaultEncryptionTip = (TextView) findViewById(R.id.tv_defaultcryption_tip);
        customEncryptionTip = (TextView) findViewById(R.id.tv_customecryption_tip);
        setPswLayout = (LinearLayout) findViewById(R.id.lev_set_psw);
        selectModelLayout = (LinearLayout) findViewById(R.id.lv_select_model);
        pswInput = (PasswordText) findViewById(R.id.et_reset_psw);
        seePswCheckbox = (ImageView) bindClickListener(R.id.cb_see_psw);
        pswInput.setHint(getResources().getString(R.string.consists_of_6_18_characters_or_numbers));
        pswReInput = (PasswordText) findViewById(R.id.et_reset_psw_re);

        setBarTitleRes(R.string.stream_psw);

        renameLayout = (RelativeLayout)findViewById(R.id.lay_rename);
        nameEdit = (EditText)findViewById(R.id.tv_rename);
        XmDevice mDevice = device;
        if (mDevice != null) {
            nameEdit.setText(mDevice.getmName());
        }
        //点击其他地方，键盘消失
        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (hasFocus) {
                    imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
                } else {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });
        renameButton = (Button)findViewById(R.id.btn_device_rename);
        // The same button alternates between Modify and Done. Entering edit mode makes the field
        // focusable and puts the cursor at the end; leaving it locks the field again and sends the
        // new name.
        renameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (renaming) {
                    nameEdit.setFocusable(false);
                    nameEdit.setFocusableInTouchMode(false);
                    nameEdit.setBackground(null);
                    renameButton.setText(R.string.modify);
                    renaming = false;
                    renameDevice();
                } else {
                    nameEdit.setFocusable(true);
                    nameEdit.setFocusableInTouchMode(true);
                    nameEdit.setBackground(getResources().getDrawable(R.drawable.bg_edittext));
                    nameEdit.requestFocus();
                    //将光标移至文字末尾
                    nameEdit.setSelection(nameEdit.getText().toString().length());
                    renameButton.setText(R.string.done);
                    renaming = true;
                }
            }
        });

        initNameInput();

        // The page only becomes fully usable when this returns. Until this succeeds,
        // selectEncryptionLevel keeps the confirm button hidden.
        infoManager.xmGetEncryptionInfo(new OnXmListener<XmEncryption>() {
            @Override
            public void onSuc(XmEncryption info) {
                encryption = info;
                // The type is forced to 0 before the level is shown, and saveEncryption sets it to
                // 0 again before sending.
                encryption.setType(0);
                // For stored levels 0 and 1 the confirm button stays hidden because the chosen and
                // stored levels match; level 2 shows it.
                selectEncryptionLevel(encryption.getLevel());
            }

            @Override
            public void onErr(XmErrInfo error) {
                // On failure encryption stays null, so the rows can still be tapped but the
                // confirm button never appears.
                handleRequestError(error.errId,error.errCode);
            }
        });

        initResultPopup();

        // Each slide animation only makes its layout visible when it ends; showSetPswView and the
        // back handler already set visibility before starting them.
        slideInFromRightAnim = AnimationUtils.loadAnimation(DeviceSettindPswActivity.this, R.anim.slide_in_from_right);
        slideInFromRightAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setPswLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        slideInFromLeftAnim = AnimationUtils.loadAnimation(DeviceSettindPswActivity.this, R.anim.slide_in_from_left);
        slideInFromLeftAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                selectModelLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Sends the edited name to the device. A blank or all-space name is not sent; the field is
     * reset to the device's current name instead.
     */
    private void renameDevice() {
        if (nameEdit == null) {
            return;
        }
        String newName = nameEdit.getText().toString();
        //判断昵称是否全由空格组成
        if(!StringUtils.isNotBlank(newName))
        {
            nameEdit.setText(device.getmName().toString());
            return ;
        }
        showLoading();
        // The info manager is looked up again by the same camera id that produced infoManager.
        xmSystem.xmGetInfoManager(device.getmCameraId()).xmModifyDeviceName(nameEdit.getText().toString(),
                new OnXmSimpleListener() {
                    @Override
                    public void onSuc() {
                        // The loading indicator shown above is dismissed by either callback, so it
                        // never stays up after a reply.
                        dismissLoading();
                    }

                    @Override
                    public void onErr(XmErrInfo error) {
                        dismissLoading();
                        // The rename failure toast appears only when handleRequestError returns
                        // false.
                        if (!handleRequestError(error.errId,error.errCode)) {
                            ToastHelper.showShortResource(getContext(), R.string.rename_dev_fail);
                        }
                    }

                });

    }

    /**
     * Limits the name to 24 characters and strips the punctuation in stopChar as it is typed.
     */
    public final void initNameInput() {
        LengthFilter lengthFilter = new LengthFilter(24);
        InputFilter[] filters = {lengthFilter};
        nameEdit.setFilters(filters);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // 去除名称中的特殊字符，并保持光标位置
                String stopChar = "[~`!@#$%\\^&*\\(\\)_+=-\\?<>,.;:'\"\n\t\\|\\\\/\\[\\]\\{\\}]";
                if (!TextUtils.isEmpty(stopChar)) {
                    String curText = nameEdit.getText().toString();
                    String newText = StringUtils.removeMatches(curText, stopChar);
                    if (!curText.equals(newText)) {
                        int oldLen = curText.length();
                        int len = newText.length();
                        int diff = oldLen - len;
                        nameEdit.setText(newText);
                        // Keeps the cursor where the edit ended, minus what was stripped. Example:
                        // with "ab", typing "!" at 2 gives start 2, count 1, before 0, and diff 1,
                        // so the cursor goes to 2+1-1 = 2, right after "b".
                        nameEdit.setSelection(start + count - diff);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Builds the centered help popup once. Dismissing it by any route restores the window alpha
     * that togglePopupWindow dimmed.
     */
    public final void initResultPopup() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.result_popupwindow_layout, null);
        TextView tvResult = (TextView) contentView.findViewById(R.id.tv_result);
        tvResult.setGravity(Gravity.CENTER);
        tvResult.setText(R.string.set_psw_tip);
        resultPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        resultPopup.setFocusable(true);
        resultPopup.setOutsideTouchable(true);
        resultPopup.update();

        // A transparent background is set so that, with outside-touchable enabled, a tap outside
        // closes the popup and runs the dismiss listener.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        resultPopup.setBackgroundDrawable(dw);
        resultPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;

                getWindow().setAttributes(params);
            }
        });
    }

    /**
     * Hides the popup if it is showing. Otherwise it dims the activity to 0.7 alpha and shows the
     * popup centered, using the unencrypted row only to reach the window.
     */
    public final void togglePopupWindow() {
        if (resultPopup == null) {
            return;
        }
        if (resultPopup.isShowing()) {
            resultPopup.dismiss();
            return;
        }
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.7f;
        getWindow().setAttributes(params);
        resultPopup.showAtLocation(unencryptionLayout, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onViewClicked(int id) {
        switch (id) {
            case R.id.btn_bar_back:
                // Back from the password page returns to mode selection and sets needsConfirm
                // again, so the next confirm reopens the password page instead of saving. Back
                // from mode selection closes the activity.
                if (pswPageShown) {
                    makeSureButton.setText(getResources().getString(R.string.modify));
                    setPswLayout.setVisibility(View.GONE);
                    selectModelLayout.setVisibility(View.VISIBLE);
                    selectModelLayout.startAnimation(slideInFromLeftAnim);
                    pswPageShown = false;
                    needsConfirm = true;
                } else {
                    finish();
                    applyExitTransition();
                }
                break;
            case R.id.rev_unencryption:
                selectEncryptionLevel(0);
                break;
            case R.id.rev_default_encryption:
                selectEncryptionLevel(1);
                break;
            case R.id.rev_custome_encryption:
                selectEncryptionLevel(2);
                break;
            case R.id.btn_makesure:
                confirmEncryptionChange();
                break;
            // Switches both password fields together between hidden and visible input, and swaps
            // the icon to match; pswVisible records the current mode.
            case R.id.cb_see_psw:
                if(pswVisible){
                    seePswCheckbox.setBackground(getResources().getDrawable(R.drawable.unshowpsw));
                    pswInput.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    pswReInput.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    pswVisible=false;
                }else if(!pswVisible){
                    seePswCheckbox.setBackground(getResources().getDrawable(R.drawable.showpsw));
                    pswInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    pswReInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    pswVisible = true;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Highlights the chosen row and records the level to save. Levels 0 and 1 both highlight the
     * default row and store 1; level 2 highlights the custom row and stores 2. Any other value
     * only changes the button's visibility. Example: a device at level 2 and a tap on default
     * gives 1 != 2, so the button appears, needsConfirm is cleared and the next confirm saves
     * level 1.
     */
    public final void selectEncryptionLevel(int level) {
        // The confirm button is hidden while no info is loaded or the chosen level equals the
        // device's current level, except that level 2 shows it again further down once loaded.
        if (encryption == null || level == encryption.getLevel()) {
            makeSureButton.setVisibility(View.GONE);
        } else {
            makeSureButton.setVisibility(View.VISIBLE);
        }
        if (level == 1 || level == 0) {
            unencryptionCheck.setVisibility(View.GONE);
            defaultEncryptionCheck.setVisibility(View.VISIBLE);
            customEncryptionCheck.setVisibility(View.GONE);
            unencryptionIcon.setImageResource(R.drawable.alarm_next);
            defaultEncryptionIcon.setImageResource(R.drawable.alarm_down);
            customEncryptionIcon.setImageResource(R.drawable.alarm_next);
            unencryptionTip.setVisibility(View.GONE);
            defaultEncryptionTip.setVisibility(View.VISIBLE);
            customEncryptionTip.setVisibility(View.GONE);
            if (encryption != null) {
                // With info loaded, the next confirm saves directly instead of opening the
                // password page.
                needsConfirm = false;
                makeSureButton.setText(getResources().getString(R.string.modify_makesure));
            }
            this.level = 1;
        } else if (level == 2) {
            unencryptionCheck.setVisibility(View.GONE);
            defaultEncryptionCheck.setVisibility(View.GONE);
            customEncryptionCheck.setVisibility(View.VISIBLE);
            unencryptionIcon.setImageResource(R.drawable.alarm_next);
            defaultEncryptionIcon.setImageResource(R.drawable.alarm_next);
            customEncryptionIcon.setImageResource(R.drawable.alarm_down);
            unencryptionTip.setVisibility(View.GONE);
            defaultEncryptionTip.setVisibility(View.GONE);
            customEncryptionTip.setVisibility(View.VISIBLE);
            if (encryption != null) {
                // Level 2 always goes through the password page, so the button shows even when the
                // device is already at level 2, and it reads Modify.
                makeSureButton.setVisibility(View.VISIBLE);
                needsConfirm = true;
                makeSureButton.setText(getResources().getString(R.string.modify));
            }
            this.level = 2;
        }
    }

    public PwInfoDialog tipDialog;

    /**
     * On a confirm that still needs the password page, that page opens, after a one-time tip
     * unless the user chose not to be reminded. Otherwise the chosen level is validated and sent.
     */
    public final void confirmEncryptionChange() {
        if (needsConfirm) {
            if (getBoolPref("sp_key_set_custome_psw_tip_not_remind", false)) {
                showSetPswView();
            } else {
                showCustomPswTip();
            }
        } else {
            prepareEncryptionSave();
            saveEncryption();

        }
    }

    /**
     * The dialog is created once and reused. Both buttons open the password page, and the
     * not-remind button also stores the preference that skips this tip next time.
     */
    private void showCustomPswTip() {
        if (tipDialog == null) {
            tipDialog = new PwInfoDialog(this);
            tipDialog.setContentTextRes(R.string.set_custome_psw_tip)
                    .setOkButton(getResources().getString(R.string.confirm), new DialogOkListener() {
                        @Override
                        public void onClick() {
                            showSetPswView();
                        }
                    })
                    .setCancelText(getResources().getString(R.string.not_remind_again), new DialogCancelListener() {
                        @Override
                        public void onClick() {
                            putBooleanPref("sp_key_set_custome_psw_tip_not_remind", true);
                            showSetPswView();
                        }
                    })
            ;
        }
        tipDialog.show();
    }

    public Animation slideInFromRightAnim, slideInFromLeftAnim;
    // 是否显示了自定义密码的界面
    public boolean pswPageShown;

    /**
     * Swaps the selection view for the password page and clears needsConfirm, so the next confirm
     * validates and saves.
     */
    public final void showSetPswView() {
        setPswLayout.setVisibility(View.VISIBLE);
        setPswLayout.startAnimation(slideInFromRightAnim);
        selectModelLayout.setVisibility(View.GONE);
        pswPageShown = true;
        needsConfirm = false;
        makeSureButton.setText(getResources().getString(R.string.modify_makesure));
    }

    /**
     * Derives the password to send from the stored level and writes that level into encryption.
     * Level 0 sends an empty password and level 1 the current account's username. Level 2 sends
     * the typed password once it matches the repeat field and passes StringUtils.isValidPassword.
     * It returns false, after a toast, only on those two level 2 checks.
     */
    public final boolean prepareEncryptionSave() {
        switch (level) {
            case 0:
                oldPassword = "";
                password = "";
                encryption.setLevel(level);
                break;
            case 1:
                oldPassword = "";
                if (xmSystem.xmGetCurAccount() == null) {
                    finish();
                }
                password = xmSystem.xmGetCurAccount().getmUsername();
                encryption.setLevel(level);
                break;
            case 2:
                oldPassword = "";
                // The match check runs first. Example: "abc123" against "abc124" fails here and
                // the format check is never reached.
                if (!pswInput.getText().toString().equals(pswReInput.getText().toString())) {
                    ToastHelper.showLongResource(this, R.string.the_password_does_not_match);
                    return false;
                }
                if (!StringUtils.isValidPassword(pswInput.getText().toString())) {
                    ToastHelper.showLongResource(this, R.string.psw_format_error);
                    return false;
                }
                password = pswInput.getText().toString();
                encryption.setLevel(level);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Runs prepareEncryptionSave when info is loaded and stops if it fails, then sends the level
     * and passwords with type 0. Either callback then calls onBackPressed.
     */
    private void saveEncryption() {
        if (encryption != null) {
            if (!prepareEncryptionSave()) {
                return;
            }
        }
        showLoading();
        encryption.setType(0);
        infoManager.xmSetEncryptionInfo(encryption, oldPassword, password,
                new OnXmSimpleListener() {
                    @Override
                    public void onErr(XmErrInfo error) {
                        // The generic error toast appears only when handleRequestError returns
                        // false; the page is left afterwards in either case.
                        if (!handleRequestError(error.errId,error.errCode)) {
                            ToastHelper.showShortResource(DeviceSettindPswActivity.this, R.string.operate_err);
                        }
                        dismissLoading();
                        onBackPressed();
                    }

                    @Override
                    public void onSuc() {
                        dismissLoading();
                        ToastHelper.showShortResource(DeviceSettindPswActivity.this, R.string.reconnect_camera_suc);
                        Intent intent = new Intent(DeviceSettindPswActivity.this, DeviceSettingActivity.class);
                        // The level is read back from encryption, which prepareEncryptionSave
                        // updated before sending, so the caller receives the saved level with
                        // result code 2.
                        intent.putExtra("SETRESULT", encryption.getLevel());
                        setResult(2, intent);
                        onBackPressed();
                    }
                }
        );
    }
}
