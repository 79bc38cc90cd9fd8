/*
 * Lets the signed-in user delete their account after re-entering the password and confirming a
 * code. requestVerifyCode sends the username and hashed password to VerifyAccount on a worker
 * thread. The returned code is drawn as a captcha image and kept in verifyCode for
 * showConfirmDialog to compare against the typed code. Confirming the dialog runs deleteAccount on
 * a TaskExecutor thread, which unbinds or unshares devices, deletes the server account, deletes
 * the cloud account, and then finishes with result 1001. Those steps make blocking calls and sleep
 * between them, which is why they run off the main thread.
 */
package com.pelrelio.activity.more;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.myutil.CaptchaGenerator;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogOkListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.xmCode;
import com.nordaren.core.model.xmDeleteAccount;
import com.nordaren.core.model.xmVerifyAccountREQ;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.AppInfoUtil;
import com.nordaren.utils.StringUtils;
import com.nordaren.utils.ToastHelper;

import java.io.File;
import java.util.List;

import app.util.AppTypeUtil;
import app.cloudstore.CloudStoreUtil;
import db.access.AccountDaoFactory;
import devicemonitor.DeviceMonitor;
import devicemonitor.MonitorRegistry;
import logging.Logger2;
import app.storage.StoragePaths;
import task.TaskExecutor;

public class DeleteAccountActivity extends BaseActivity {

    public EditText accountInput;

    public EditText passwordInput;

    public EditText verifyCodeInput;

    public Button getVerifyCodeButton;

    public Button deleteAccountButton;

    public LinearLayout verifyCodeLayout;

    public ImageView verifyCodeImage;

    /**
     * Stays null until a VerifyAccount call returns a code; while it is empty, the delete button
     * fetches a code instead of confirming.
     */
    public String verifyCode;

    public String username;

    public PwInfoDialog confirmDialog;

    /**
     * Tracks the eye toggle so each tap flips between hidden and visible password input.
     */
    public boolean passwordVisible = false;

    /**
     * Static and taking any view, so the same helper hides the keyboard for both input fields; a
     * missing input service is skipped.
     */
    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_account);
        XmAccount account = XmSystemImpl.getInstance().xmGetCurAccount();
        // With no signed-in account, the screen closes before any view is bound.
        if (account == null) {
            finish();
            return;
        }
        username = account.getmUsername();
        if (!StringUtils.isValid(username)) {
            finish();
        }
        initView();
    }

    private void initView() {
        setBarTitleRes(R.string.account_delete);
        accountInput = ((EditText) findViewById(R.id.et_account));
        accountInput.setText(username);
        // The account field shows the signed-in username and is disabled, so deletion always
        // targets the current account.
        accountInput.setEnabled(false);
        passwordInput = ((EditText) findViewById(R.id.et_password));
        verifyCodeInput = ((EditText) findViewById(R.id.et_verifycode));
        getVerifyCodeButton = ((Button) bindClickListener(R.id.btn_get_verifycode));
        deleteAccountButton = ((Button) bindClickListener(R.id.btn_delete_account));
        verifyCodeLayout = (LinearLayout) findViewById(R.id.ll_verify_code);
        verifyCodeImage = (ImageView) bindClickListener(R.id.img_get_verifycode);
        // An initial captcha is drawn from an empty string before any code exists.
        verifyCodeImage.setImageBitmap(CaptchaGenerator.getInstance().createCaptcha(""));
        bindClickListener(R.id.btn_bar_back);
        bindClickListener(R.id.cb_see_psw);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_bar_back) {
            onBackPressed();
        } else if (id == R.id.btn_get_verifycode) {
            hideKeyboard(passwordInput);
            hideKeyboard(verifyCodeInput);
            requestVerifyCode();
        } else if (id == R.id.img_get_verifycode) {
            hideKeyboard(passwordInput);
            hideKeyboard(verifyCodeInput);
            requestVerifyCode();
        } else if (id == R.id.btn_delete_account) {
            hideKeyboard(passwordInput);
            hideKeyboard(verifyCodeInput);
            // On the first press with no code, a code is fetched; the confirmation dialog is
            // reached only on a press after that.
            if (TextUtils.isEmpty(verifyCode)) {
                requestVerifyCode();
            } else {
                showConfirmDialog();
            }
        } else if (id == R.id.cb_see_psw) {//查看密碼
            // Each tap swaps both the icon and the input type; the field's text is kept.
            if (passwordVisible) {
                v.setBackground(getResources().getDrawable(R.drawable.unshowpsw));
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordVisible = false;
            } else if (!passwordVisible) {
                v.setBackground(getResources().getDrawable(R.drawable.showpsw));
                passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                passwordVisible = true;
            }
        }
    }

    public final void requestVerifyCode() {
        // An empty password is rejected before any network call is made.
        if (passwordInput.getText().toString().equals("")) {
            ToastHelper.showShortResource(this, R.string.pwd_null);
            return;
        }
        String pwd = passwordInput.getText().toString();
        final xmVerifyAccountREQ req = new xmVerifyAccountREQ();
        req.setUser_name(username);
        // Only the hash of the password is sent, and deleteAccountOnServer applies the same
        // AppInfoUtil.hash.
        req.setPass(AppInfoUtil.hash(pwd));
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Called on a worker thread; null is read as a wrong password.
                final xmCode result = XmSystemImpl.getInstance().VerifyAccount(req);
                if (result != null) {
                    // The result arrives on a worker thread, so the view updates are posted
                    // through messageHandler.
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Kept as a string for exact comparison with the typed text; a code of
                            // 4821 becomes "4821", is drawn into the image, and must be typed
                            // exactly.
                            verifyCode = String.valueOf(result.getCode());
                            verifyCodeImage.setImageBitmap(CaptchaGenerator.getInstance().createCaptcha(verifyCode));

                            // The fetch button is hidden and the code row shown, so later codes
                            // come from tapping the image.
                            getVerifyCodeButton.setVisibility(View.GONE);
                            verifyCodeLayout.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastHelper.showShortResource(DeleteAccountActivity.this, R.string.incorrect_password);
                        }
                    });
                }
            }
        });
    }

    // 弹出确定删除对话框
    public final void showConfirmDialog() {
        if (passwordInput.getText().toString().equals("")) {
            ToastHelper.showShortResource(this, R.string.pwd_null);
            return;
        }
        // Passwords shorter than 6 characters are rejected with the same message as an empty one.
        if (passwordInput.getText().toString().length() < 6) {
            ToastHelper.showShortResource(this, R.string.pwd_null);
            return;
        }
        if (verifyCodeInput.getText().toString().equals("")) {
            ToastHelper.showShortResource(this, R.string.enter_verification_code);
            return;
        }
        // Compared with the most recently fetched code; fetching a new one replaces the value that
        // must match.
        if (!verifyCodeInput.getText().toString().equals(verifyCode)) {
            ToastHelper.showShortResource(this, R.string.verifycode_null);
            return;
        }
        // The dialog is built once and reused, with its listeners bound only at that first
        // creation.
        if (confirmDialog == null) {
            confirmDialog = new PwInfoDialog(this);
            confirmDialog.setTitle(R.string.reminder);
            confirmDialog.setContentTextRes(R.string.delete_account_content);
            confirmDialog.setOkTextRes(R.string.confirm, new DialogOkListener() {
                @Override
                public void onClick() {
                    // deleteAccount sleeps and makes blocking server calls, so it is handed to
                    // TaskExecutor rather than run in the click callback.
                    TaskExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            deleteAccount();
                        }
                    });
                }
            });
            confirmDialog.setCancelTextRes(R.string.cancel, new DialogCancelListener() {
                @Override
                public void onClick() {
                    confirmDialog.dismiss();
                }
            });

        }
        confirmDialog.show();
    }

    public final void deleteAccount() {
        // The loading dialog's text is then moved through the stages: devices, account, cloud.
        showLoadingDialog(R.string.deleting_devices, false, R.string.cancel);
        // 解綁設備
        unbindDevices();

        updateLoadingProgress(R.string.deleting_account);
        // 刪除帳號
        if (!deleteAccountOnServer()) {
            dismissLoading();
            ToastHelper.showShortResource(this, R.string.delete_account_failed);
            return;
        }

        updateLoadingProgress(R.string.deleting_cloud);
        // 删除云帳號
        deleteCloudAccount(username);

        // Closes after 500 ms through messageHandler; result 1001 is what
        // DeleteAccountExplainActivity forwards to its own caller.
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
                ToastHelper.showShortResource(DeleteAccountActivity.this, R.string.delete_account_suc);
                setResult(1001);
                finish();
            }
        }, 500);
    }

    public final void deleteCloudAccount(String username) {
        //刪除雲平臺賬戶，失敗時再試一次
        Logger2.debug("newDeleteFun", "deleteAccountWithCloud");
        if (!CloudStoreUtil.deleteAccount(username, true)) {
            if (CloudStoreUtil.deleteAccount(username, true)) {
            }
        }
        // The 1 s pause happens whether or not either cloud deletion attempt succeeded.
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return;
    }

    public final boolean deleteAccountOnServer() {
        Logger2.debug("newDeleteFun", "deleteAccountWithUsername");
        String verifyCode = this.verifyCodeInput.getText().toString();
        xmDeleteAccount deleteReq = new xmDeleteAccount();
        deleteReq.setUserName(this.username);
        // The code sent is hash(platformUsername + hash(password) + typedCode); for typed code
        // "1234", the string hashed is toPlatformUsername(username) + hash(password) + "1234". The
        // typed code was already checked against verifyCode in showConfirmDialog.
        String paramString = AppTypeUtil.toPlatformUsername(this.username) + AppInfoUtil.hash(this.passwordInput.getText().toString()) + verifyCode;
        String req = AppInfoUtil.hash(paramString);
        deleteReq.setCode(req);
        // The server's boolean is returned only after a further 1 s pause.
        boolean status = XmSystemImpl.getInstance().xmDeleteAccount(deleteReq);
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return status;
    }

    public final void unbindDevices() {
        // 刪除綁定的設備
        Logger2.debug("newDeleteFun", "unBindDevices1");
        // Uses the same registry key as BuyCloudListActivity; with no monitor, unbinding is
        // skipped but the final pause still runs.
        DeviceMonitor deviceMonitor = (DeviceMonitor) MonitorRegistry.get("TAG_DEV_MONITOR");
        Logger2.debug("newDeleteFun", "unBindDevices2");
        if (deviceMonitor != null) {
            List<MdXmDevice> deviceList = deviceMonitor.getDeviceList();
            Logger2.debug("newDeleteFun", "unBindDevices3");
            if (deviceList != null && deviceList.size() > 0) {
                Logger2.debug("newDeleteFun", "unBindDevices4");
                for (final MdXmDevice device : deviceList) {
                    // Owned devices are deleted and cleaned locally on success, while shared
                    // devices are unshared for the current user ID. A device with both flags goes
                    // through both calls.
                    if (device.getDevInfo().isOwner()) {
                        xmSystem.xmDeleteDevice(device.getDevInfo().getmCameraId(), device.getDevInfo().getmUuid(), new OnXmSimpleListener() {
                            @Override
                            public void onSuc() {
                                cleanupDeviceData(device.getDevInfo().getmCameraId(), device.getDevInfo().getmUuid());
                            }

                            @Override
                            public void onErr(XmErrInfo errInfo) {
                                long errCode = errInfo.errCode;
                            }
                        });
                    }
                    if (device.getDevInfo().isShared()) {
                        xmSystem.xmDeleteShareDevice(device.getDevInfo().getmCameraId(), xmSystem.xmGetCurAccount().getmUserId(), new OnXmSimpleListener() {
                            @Override
                            public void onSuc() {
                            }

                            @Override
                            public void onErr(XmErrInfo errInfo) {
                                long errCode = errInfo.errCode;
                            }
                        });
                    }
                    try {
                        // A 1 s pause after each device plus 1 s at the end, so three devices add
                        // about 4 s of sleeping.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        Logger2.debug("newDeleteFun", "unBindDevices5");
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes local traces of one deleted device: the cover image, its time-zone preference, the
     * global brightness preference, the cached info manager, the database rows for this user, and
     * the stored cloud information.
     */
    public final void cleanupDeviceData(int cameraId, String deviceUuid) {
        // 刪除封面
        deleteCachedImage(cameraId);
        // 刪除時區/亮度設置
        putBooleanPref("TimeZone" + xmSystem.xmGetCurAccount().getmUserId() + "_" + cameraId, false);
        // The key joins the user ID and camera ID; user 7 with camera 42 gives "TimeZone7_42".
        removePref("TimeZone" + xmSystem.xmGetCurAccount().getmUserId() + "_" + cameraId);
        // This key has no camera ID in it, so it is cleared once for every deleted device.
        removePref("ManualModeBrightness");

        // 移除設備緩存
        xmSystem.reMoveInfoManager(cameraId);
        // 從數據庫刪除
        AccountDaoFactory.getInstance(getApplicationContext()).removeByDeviceId(xmSystem.xmGetCurAccount().getmUserId(), cameraId);
        CloudStoreUtil.removeCloudInformation(this, cameraId, deviceUuid);
    }

    public final void deleteCachedImage(int uid) {
        // For uid 42 the path is the capture directory for this username and uid, followed by
        // "/42.jpg"; a missing file is simply skipped.
        String sb = StoragePaths.getDeviceCaptureDir(
                this.username,
                uid) + File.separator +
                uid + ".jpg";
        File pic = new File(sb);
        if (pic.exists()) {
            pic.delete();
        }
    }
}
