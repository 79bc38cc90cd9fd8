/*
 * Lets the user pick default or custom encryption for a newly added camera, sends that choice
 * through the camera's info manager, and then offers a rename dialog before the screen closes.
 * onCreate builds an XmEncryption at level 1, reads the XmDevice from the intent and fetches the
 * info manager for its camera id. The two option rows switch the level between 1 and 2 and show or
 * hide the password fields. The finish button calls saveEncryption, whose success posts
 * showRenameDialog. The dialog's buttons lead to renameDevice or straight to saveAndFinish, and
 * SDK callbacks reach the UI only through messageHandler posts.
 */
package com.pelrelio.activity.addDevice;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogOkListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.pelrelio.widget.editview.PasswordText;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmEncryption;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.StringUtils;
import com.nordaren.utils.ToastHelper;

/**
 * 设置设备加密方式
 */
public class AddDeviceSetPswActivity extends BaseActivity {
	/**
	 * Read from the "xmdevice" intent extra in onCreate; its camera id selects the info manager
	 * used by both the encryption call and the rename call.
	 */
	public XmDevice device;
	public IXmInfoManager infoManager;
	/**
	 * Level 1 is the default choice and level 2 is the custom password; type is set to 0 once in
	 * onCreate and is not changed afterwards.
	 */
	public XmEncryption encryption;
    public ImageView defaultCheckIcon;
    public ImageView customCheckIcon;
    public LinearLayout pswLayout;
    /**
     * Tracks whether both password fields show plain text; it starts false to match the masked
     * state that initView sets.
     */
    public boolean pswVisible;
    public ImageView showPswIcon;
    /**
     * Created on the first showRenameDialog call and reused afterwards, so its listeners are
     * attached only once.
     */
    public PwInfoDialog renameDialog;
    public PasswordText pswEdit;
    public PasswordText repswEdit;
    private void initView(){
        setBarTitleRes(R.string.select_encryption);
        bindClickListener(R.id.btn_finish);
        ImageButton backButton=(ImageButton)findViewById(R.id.btn_bar_back);
        backButton.setVisibility(View.GONE);
        bindClickListener(R.id.rev_default_encryption);
        bindClickListener(R.id.rev_custome_encryption);
        defaultCheckIcon=(ImageView)findViewById(R.id.iv_default_encryption_check);
        customCheckIcon=(ImageView)findViewById(R.id.iv_custome_encryption_check);
        pswLayout=(LinearLayout)findViewById(R.id.rv_setPsw);
        pswEdit = (PasswordText) findViewById(R.id.ev_psw);
        repswEdit = (PasswordText) findViewById(R.id.ev_repsw);
        showPswIcon=(ImageView)findViewById(R.id.cb_see_psw_img);
        // The screen opens with default encryption selected: both fields are masked, the custom
        // password area is hidden and only the default check icon is shown.
        pswEdit.setPswVisible(false);
        repswEdit.setPswVisible(false);
        pswLayout.setVisibility(View.GONE);
        defaultCheckIcon.setVisibility(View.VISIBLE);
        customCheckIcon.setVisibility(View.GONE);
        // Both fields are toggled together, so the password and its repeat always share one
        // visibility, and the eye icon is swapped to match.
        showPswIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(pswVisible){
                    showPswIcon.setImageResource(R.drawable.unshowpsw);
                    pswVisible=false;
                    pswEdit.setPswVisible(false);
                    repswEdit.setPswVisible(false);
                }else if(!pswVisible){
                    showPswIcon.setImageResource(R.drawable.showpsw);
                    pswVisible=true;
                    pswEdit.setPswVisible(true);
                    repswEdit.setPswVisible(true);
                }
            }
        });
    }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_device_set_psw);
        // Without a logged-in account there is no username to send as the default password, so the
        // screen closes before any state is built.
        if(xmSystem.xmGetCurAccount()==null){
            finish();
            return;
        }
		encryption = new XmEncryption();
		encryption.setLevel(1);
		encryption.setType(0);
		initView();
		device=(XmDevice)getIntent().getSerializableExtra("xmdevice");
        // Fetched once here for saveEncryption, which returns early if it is null; renameDevice
        // looks up its own manager for the same camera id.
        infoManager=  xmSystem.xmGetInfoManager(device.getmCameraId());
	}
	@Override
	public void onViewClicked(int id) {
		if (id == R.id.btn_finish) {
			saveEncryption();
			return;
		}
        if(id==R.id.rev_default_encryption){
            // Choosing an option only changes the level and the visible controls; nothing is sent
            // to the device until the finish button is pressed.
            pswLayout.setVisibility(View.GONE);
            defaultCheckIcon.setVisibility(View.VISIBLE);
            customCheckIcon.setVisibility(View.INVISIBLE);
            encryption.setLevel(1);
            return;
        }
        if(id==R.id.rev_custome_encryption){
            pswLayout.setVisibility(View.VISIBLE);
            defaultCheckIcon.setVisibility(View.INVISIBLE);
            customCheckIcon.setVisibility(View.VISIBLE);
            encryption.setLevel(2);
            return;
        }
	}
	/**
	 * Closes the screen only when a device was loaded; with a null device it does nothing.
	 */
	public final void saveAndFinish() {
        Gson gson=new Gson();
        String str=gson.toJson(device);
		if (device != null) {
			applyEnterTransition();
			finish();
		}
	}
    public final void renameDevice(){
        showLoading();
        IXmInfoManager infoManager= xmSystem.xmGetInfoManager(device.getmCameraId());
        // The OK handler calls this method only with a non-empty name, and the dialog caps the
        // input at 24 characters.
        final String name=renameDialog.getInputText();
        infoManager.xmModifyDeviceName(name, new OnXmSimpleListener() {
            @Override
            public void onErr(final XmErrInfo ErrInfo) {
                dismissLoading();
                boolean invalid=handleRequestError(ErrInfo.errId,ErrInfo.errCode);
                if(!invalid){
                    ToastHelper.showShortResource(getContext(), R.string.rename_dev_fail);
                }
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        saveAndFinish();
                    }
                });

            }
            @Override
            public void onSuc() {
                dismissLoading();
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        saveAndFinish();
                    }
                });
            }
        });
    }
	/**
	 * Saves the selected encryption level, then moves on to the rename dialog unless the SDK
	 * reports an error that handleRequestError does not deal with.
	 */
	public final void saveEncryption() {
		if (encryption == null || infoManager == null) {
			return;
		}
		// Level 2 sends the typed password, but only after both fields pass
		// StringUtils.isValidPassword and match; level 1 sends the current account's username; any
		// other level sends the empty string.
		String randomPsw = "";
        if(encryption.getLevel()==2){
            if(!StringUtils.isValidPassword(pswEdit.getText().toString())
                    ||!StringUtils.isValidPassword(repswEdit.getText().toString())){
                ToastHelper.showLongResource(this, R.string.psw_format_error);
                return;
            }
            // Format is checked before equality, so two identical but invalid entries get the
            // format toast rather than the mismatch toast.
            if(!pswEdit.getText().toString().equals(repswEdit.getText().toString())){
                ToastHelper.showLongResource(this, R.string.the_password_does_not_match);
                return;
            }
            randomPsw=pswEdit.getEditableText().toString();
        }else

		if (encryption.getLevel() == 1) {
			randomPsw = xmSystem.xmGetCurAccount().getmUsername();
		}
		showLoading();
		infoManager.xmSetEncryptionInfo(encryption, "", randomPsw,
				new OnXmSimpleListener() {
					@Override
					public void onSuc() {
						dismissLoading();
						messageHandler.post(new Runnable() {
							@Override
							public void run() {
								showRenameDialog();
							}
						});
					}

					@Override
					public void onErr(XmErrInfo ErrInfo) {
						// As in renameDevice, an error that handleRequestError does not deal with
						// gets the failure toast, and the user stays on this screen so the setting
						// can be sent again.
						boolean handled=handleRequestError(ErrInfo.errId,ErrInfo.errCode);
						dismissLoading();
						if(!handled){
							ToastHelper.showShortResource(getContext(), R.string.set_fail);
							return;
						}
						// A handled error still moves on to the rename dialog, the same as
						// success.
						messageHandler.post(new Runnable() {
							@Override
							public void run() {
								showRenameDialog();
							}
						});
					}
				});
	}
    public final void showRenameDialog(){
        if(renameDialog==null){
            renameDialog=new PwInfoDialog(this);
            renameDialog.setTitleTextRes(R.string.name_your_camera);
            renameDialog.setCanceledOnTouchOutside(false);
            // Input is limited to 24 characters and is given the special-character message
            // together with a pattern listing those characters.
            renameDialog.setInputWithLimit(true,getResources().getString(R.string.do_not_support_the_special_characters),24,null,"[~`!@#$%\\^&*\\(\\)_+=-\\?<>,.;:'\"\n"+"\t\\|\\\\/\\[\\]\\{\\}]")
                    .setContentTextRes(R.string.continue_to_unbind_the_camera).
                    setCancelTextRes(R.string.cancel,new DialogCancelListener() {
                        @Override
                        public void onClick() {
                            saveAndFinish();
                        }
                    }).setOkButton(null,new DialogOkListener() {
                @Override
                public void onClick() {
                    // An empty name skips the SDK call and closes the screen, the same as Cancel.
                    if (!StringUtils.isNotEmpty(renameDialog.getInputText())){
                        saveAndFinish();
                    }else {
                        renameDevice();
                    }
                }
            });
        }
        // Any exception thrown by show is printed and swallowed, leaving the screen open without
        // the dialog.
        try{
            renameDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
