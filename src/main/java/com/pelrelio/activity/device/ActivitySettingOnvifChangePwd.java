/*
 * Lets the user set a new ONVIF password for one camera, chosen by the camera id read from the
 * launching intent. The confirm handler first checks the two typed passwords on the device. It
 * then sends the password through XmSysManager's per-camera info manager inside a TaskExecutor
 * task and comes back with runOnUiThread to report the result. ChangePwdViews is built once from
 * the inflated layout, and the handlers reach the widgets through its static getters.
 */
package com.pelrelio.activity.device;

import app.camera.params.CameraInfoParams;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.editview.PasswordText;
import com.nordaren.core.sys.XmSysManager;
import com.nordaren.utils.ToastHelper;

import task.TaskExecutor;

import listener.ClickListener;

public class ActivitySettingOnvifChangePwd extends BaseActivity {

    /**
     * Filled from the intent extras in onCreate; its cameraId picks the device the new password is
     * sent to.
     */
    public CameraInfoParams launchParams;
    public ChangePwdViews views;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        launchParams = new CameraInfoParams();
        launchParams.fromBundle(getIntent().getExtras());
        setContentView(R.layout.activity_setting_onvif_change_pwd);
        // Must come after setContentView, because the lookups in ChangePwdViews search the decor
        // view for ids from this layout and return null before it is inflated.
        views = new ChangePwdViews(getWindow().getDecorView());

        //TITLE
        ChangePwdViews.getTitle(views).setText(R.string.change_onvif_pwd);
        // The user name is fixed text appended to the localized label; only the password is sent
        // to the device.
        ChangePwdViews.getUser(views).setText(getResources().getString(R.string.user) + ":admin");
        //LISTENER
        ChangePwdViews.getBackButton(views).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                finish();
                applyExitTransition();
            }
        });
        ChangePwdViews.getConfirm(views).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                final String pwd = ChangePwdViews.getPwd0(views).getText().toString();
                final String confirmPwd = ChangePwdViews.getPwd1(views).getText().toString();
                // The checks run in order. Fewer than six characters fails first, so an empty
                // field and a short one both show the pwd_null message. Only a password that is
                // long enough is compared with the confirmation, and that comparison is exact and
                // case-sensitive.
                if (pwd.length() < 6) {
                    ToastHelper.showShortResource(hostActivity, R.string.pwd_null);
                } else if (!pwd.equals(confirmPwd)) {
                    ToastHelper.showShortResource(hostActivity, R.string.the_password_does_not_match);
                } else {
                    // The loading indicator stays up until the posted result runnable calls
                    // dismissLoading, on both success and failure.
                    showLoading();
                    TaskExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // The call returns its boolean result directly, so it runs inside the
                            // task; pwd is the final local captured when the button was pressed.
                            final boolean success=XmSysManager.getInstance().xmGetInfoManager(launchParams.cameraId).XmSetDeviceOnvifPassword(pwd);
                            // View and toast work is posted back with runOnUiThread so that it
                            // runs on the main thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissLoading();
                                    // Only a success closes the screen; on failure the typed
                                    // passwords stay in the fields for another try.
                                    if(success){
                                        ToastHelper.showShortResource(hostActivity, R.string.reset_psw_success);
                                        finish();
                                        applyExitTransition();
                                    } else{
                                        ToastHelper.showShortResource(hostActivity, R.string.set_fail);
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });
    }
    /**
     * Resolves each view once by id from the root passed in, and the static getters return those
     * cached references. Each cast expects the layout to declare the id with that widget type.
     */
    public static class ChangePwdViews {
        public ImageButton backButton;
        public FrameLayout rightContainer;
        public AutoFitTextView titleNext;
        public AutoFitTextView title;
        public TextView UserView;
        public PasswordText Pwd0View, Pwd1View;
        public TextView ConfirmView;
        public ChangePwdViews(View root) {
            backButton = (ImageButton) root.findViewById(R.id.btn_bar_back);
            rightContainer = (FrameLayout) root.findViewById(R.id.tv_bar_right_container);
            titleNext = (AutoFitTextView) root.findViewById(R.id.btn_common_title_next);
            title = (AutoFitTextView) root.findViewById(R.id.tv_bar_title);
            UserView = (TextView) root.findViewById(R.id.vUser);
            Pwd0View = (PasswordText) root.findViewById(R.id.vPwd0);
            Pwd1View = (PasswordText) root.findViewById(R.id.vPwd1);
            ConfirmView = (TextView) root.findViewById(R.id.vConfirm);
        }

        public static AutoFitTextView getTitle(ChangePwdViews views) {
            return views.title;
        }

        public static TextView getUser(ChangePwdViews views) {
            return views.UserView;
        }

        public static ImageButton getBackButton(ChangePwdViews views) {
            return views.backButton;
        }

        public static PasswordText getPwd0(ChangePwdViews views) {
            return views.Pwd0View;
        }

        public static PasswordText getPwd1(ChangePwdViews views) {
            return views.Pwd1View;
        }

        public static TextView getConfirm(ChangePwdViews views) {
            return views.ConfirmView;
        }
    }
}
