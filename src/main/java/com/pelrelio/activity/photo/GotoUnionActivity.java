/*
 * Lets the user choose a union type and a WDR setting before opening V2ShakeMashineActivity for
 * one camera. Three buttons set unionType to 101, 102 or 103 through selectUnionType, the PwSwitch
 * stores its state in wdrChoice, and tapping the demo asset image opens ShowUnionPicActivity. The
 * finish button is gated on storage permission. When permission is granted it calls
 * openShakeMachine, which forwards cameraId, both choices and the isFromAddFinish flag, then
 * closes this screen.
 */
package com.pelrelio.activity.photo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.EdgeToEdgeCompat;
import com.pelrelio.myutil.permission.PermissionUtil;
import com.pelrelio.widget.dialog.DialogOkListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.pelrelio.widget.switchbtn.PwSwitch;
import com.nordaren.utils.AppHelper;

import java.io.IOException;
import java.io.InputStream;

import permission.PermissionResultListener;

public class GotoUnionActivity extends BaseActivity implements PermissionResultListener {
    public int cameraId;
    public PwInfoDialog permissionDialog;

    /**
     * Starts at 101, so openShakeMachine sends 101 even if no size button was tapped.
     */
    public int unionType = 101;//101  102 103 代表 小 中 大
    public boolean wdrChoice = false;
    public String demoImageName = "ptz_pano_demo.jpg";
    public PwSwitch wdrSwitch;//对应的宽动态的开关
    public Button smallButton;
    public Button middleButton;
    public Button fullButton;
    public ImageView problemImage;

    private void initView() {
        setBarTitleRes(R.string.union_style_choolse);
        smallButton = (Button) findViewById(R.id.btn_small);
        // The activity itself is the click listener for the size buttons, and onViewClicked
        // dispatches on their ids.
        smallButton.setOnClickListener(this);
        middleButton = (Button) findViewById(R.id.btn_middle);
        wdrSwitch = (PwSwitch) findViewById(R.id.wdr_switch);
        wdrSwitch.setOnStateChangeListener(new PwSwitch.OnStateChangeListener() {
            @Override
            public void onStateChanged(boolean on) {
                wdrChoice = on;
            }
        });
        problemImage = (ImageView) findViewById(R.id.img_problem_union);
        InputStream is = null;
        // The asset is decoded with inSampleSize 2, which halves each dimension: a 2000x1000 demo
        // image becomes a 1000x500 bitmap. If the asset cannot be opened, the stack trace is
        // printed and the view gets no background.
        try {
            is = getAssets().open(demoImageName);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;
            Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
            BitmapDrawable bd = new BitmapDrawable(bitmap);
            problemImage.setBackground(bd);
        } catch (IOException e) {
            e.printStackTrace();
        }
        problemImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(GotoUnionActivity.this, ShowUnionPicActivity.class);
                // FromID names this class, so ShowUnionPicActivity shows the demo asset and hides
                // its action button.
                intent.putExtra("FromID", GotoUnionActivity.class.getName());

                startActivity(intent);
                applyEnterTransition();
            }
        });
        middleButton.setOnClickListener(this);
        fullButton = (Button) findViewById(R.id.btn_large);
        fullButton.setOnClickListener(this);
        bindClickListener(R.id.btn_bar_back);
        bindClickListener(R.id.btn_finish);
    }

    /**
     * Highlights the chosen button with color_primary, greys the other two with color_btn_disable
     * and records its code. For example, btn_middle gives 102. Any id other than the three size
     * buttons changes nothing.
     */
    public final void selectUnionType(int viewId) {
        if (viewId == R.id.btn_small) {
            fullButton.setBackgroundColor(getResources().getColor(R.color.color_btn_disable));
            middleButton.setBackgroundColor(getResources().getColor(R.color.color_btn_disable));
            smallButton.setBackgroundColor(getResources().getColor(R.color.color_primary));
            unionType = 101;
        } else if (viewId == R.id.btn_middle) {
            fullButton.setBackgroundColor(getResources().getColor(R.color.color_btn_disable));
            smallButton.setBackgroundColor(getResources().getColor(R.color.color_btn_disable));
            middleButton.setBackgroundColor(getResources().getColor(R.color.color_primary));
            unionType = 102;
        } else if (viewId == R.id.btn_large) {
            middleButton.setBackgroundColor(getResources().getColor(R.color.color_btn_disable));
            smallButton.setBackgroundColor(getResources().getColor(R.color.color_btn_disable));
            fullButton.setBackgroundColor(getResources().getColor(R.color.color_primary));
            unionType = 103;
        }

    }

    @Override
    public void onViewClicked(int viewId) {
        if (viewId == R.id.btn_small) {
            selectUnionType(R.id.btn_small);

        } else if (viewId == R.id.btn_middle) {
            selectUnionType(R.id.btn_middle);

        } else if (viewId == R.id.btn_large) {
            selectUnionType(R.id.btn_large);
        } else if (viewId == R.id.btn_bar_back) {
            onBackPressed();
        } else if (viewId == R.id.btn_finish) {
            // Without storage permission, shouldOpenPermissionSettings decides between two paths:
            // the dialog that leads to app settings, or a runtime request with id 100.
            if (PermissionUtil.hasPermission(this, PermissionUtil.PermissionType.Storage)) {
                openShakeMachine();

            } else {
                if (AppHelper.shouldOpenPermissionSettings()) {
                    showPermissionDialog();
                } else {
                    requestPermission(this, PermissionUtil.PermissionType.Storage, 100, true);
                }
            }
        }
    }

    @Override
    public void onPermissionResult(boolean ok, int requestId) {
        // A granted request 100 only returns, so the user must tap finish again to proceed. A
        // denial, or any other request id, leaves the screen through onBackPressed.
        if (ok && requestId == 100) {// 存储的授权
            return;
        } else {
            onBackPressed();
        }
    }

    @Override
    public void applyWindowInsets() {
        EdgeToEdgeCompat.applySystemInsets(findViewById(R.id.activity_goto_union), true, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goto_union);
        // With no current account the activity finishes before reading extras or binding any
        // views.
        if (xmSystem.xmGetCurAccount() == null) {// 登出跳转
            finish();
            return;
        }
        unbindPermissionTarget(this);
        // Defaults to 0 when the extra is missing; the value is only passed on to
        // V2ShakeMashineActivity.
        cameraId = getIntent().getIntExtra("device_camera_id", 0);
        initView();
    }

    public final void showPermissionDialog() {
        // The dialog is built on the first call and reused afterwards. It has no cancel button and
        // ignores touches outside it, so its one button opens the app settings.
        if (permissionDialog == null) {
            permissionDialog = new PwInfoDialog(GotoUnionActivity.this);
            permissionDialog.setContentTextRes(R.string.permission_storage);
            permissionDialog.setOkTextRes(R.string.go_to_settings, new DialogOkListener() {
                @Override
                public void onClick() {
                    AppHelper.openAppSettings(GotoUnionActivity.this);
                }
            });
            permissionDialog.hideCancelButton();
            permissionDialog.setCanceledOnTouchOutside(false);
        }
        permissionDialog.show();
    }

    public final void openShakeMachine() {
        Intent shakeIntent = new Intent(GotoUnionActivity.this, V2ShakeMashineActivity.class);
        shakeIntent.putExtra("device_camera_id", cameraId);
        shakeIntent.putExtra("shakemashine_union_type", unionType);
        shakeIntent.putExtra("shakemashine_choose_wdr", wdrChoice);
        // The isFromAddFinish flag is read from this activity's own intent and passed through
        // unchanged, defaulting to false.
        shakeIntent.putExtra("isFromAddFinish", getIntent().getBooleanExtra("isFromAddFinish", false));
        startActivity(shakeIntent);
        // Finishing here means going back from the next screen does not return to this one.
        finish();
        applyEnterTransition();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePermissionTarget(this);
    }


}
