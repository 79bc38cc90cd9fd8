/*
 * Offers three lamp timer modes as tappable rows: custom, always open and always close. Tapping a
 * row calls selectMode, which records the mode number and shows only that row's check image. The
 * custom begin/end section is visible only in custom mode. The title bar gets a visible "done"
 * button, and the begin and end texts are bound as click targets.
 */
package com.pelrelio.activity.device;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myview.AutoFitTextView;

public class DeviceLampSettingTimerActivity extends BaseActivity {
    public RelativeLayout customLayoutRow;
    public RelativeLayout alwaysOpenLayout;
    public RelativeLayout alwaysCloseLayout;
    public ImageView customImage;
    public ImageView alwaysOpenImage;
    public ImageView alwaysCloseImage;
    public LinearLayout customLayout;
    public FrameLayout customFrame;
    public TextView beginText;
    public TextView endText;
    public AutoFitTextView doneButton;

    /**
     * 0 means no row has been chosen yet. selectMode sets it to 1 for custom, 2 for always open
     * and 3 for always close.
     */
    public int mode = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_lamp_setting_timer);
        initView();
    }

    private void initView() {
        setBarTitleRes(R.string.ipc_led_ctrl_set_time_title);
        // bindClickListener returns the bound view, which is cast to its layout type here and for
        // the rows and texts below.
        doneButton = (AutoFitTextView) bindClickListener(R.id.btn_common_title_next);
        doneButton.setText(R.string.done);
        doneButton.setVisibility(View.VISIBLE);
        bindClickListener(R.id.btn_bar_back);
        customLayoutRow = (RelativeLayout) bindClickListener(R.id.rl_custom);
        alwaysOpenLayout = (RelativeLayout) bindClickListener(R.id.rl_always_open);
        alwaysCloseLayout = (RelativeLayout) bindClickListener(R.id.rl_always_close);

        customImage = (ImageView) findViewById(R.id.img_custom);
        alwaysOpenImage = (ImageView) findViewById(R.id.img_always_open);
        alwaysCloseImage = (ImageView) findViewById(R.id.img_always_close);
        customLayout = (LinearLayout) findViewById(R.id.ll_custom);
        customFrame = (FrameLayout) findViewById(R.id.fl_custom);

        beginText = (TextView) bindClickListener(R.id.tv_begin);
        endText = (TextView) bindClickListener(R.id.tv_end);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bar_back:
                onBackPressed();
                break;
            case R.id.rl_custom:
                selectMode(1);
                break;
            case R.id.rl_always_open:
                selectMode(2);
                break;
            case R.id.rl_always_close:
                selectMode(3);
                break;
        }
    }

    /**
     * Each branch sets all five views, so the result does not depend on the previous mode. The
     * custom section uses GONE so it takes no space, while the unselected check images use
     * INVISIBLE so the rows keep their size. A value outside 1 to 3 is stored in mode but changes
     * no view.
     */
    public final void selectMode(int i) {
        mode = i;
        if (i == 1){
            customLayout.setVisibility(View.VISIBLE);
            customFrame.setVisibility(View.VISIBLE);
            customImage.setVisibility(View.VISIBLE);
            alwaysOpenImage.setVisibility(View.INVISIBLE);
            alwaysCloseImage.setVisibility(View.INVISIBLE);
        }
        if (i == 2){
            customLayout.setVisibility(View.GONE);
            customFrame.setVisibility(View.GONE);
            customImage.setVisibility(View.INVISIBLE);
            alwaysOpenImage.setVisibility(View.VISIBLE);
            alwaysCloseImage.setVisibility(View.INVISIBLE);
        }
        if (i == 3){
            customLayout.setVisibility(View.GONE);
            customFrame.setVisibility(View.GONE);
            customImage.setVisibility(View.INVISIBLE);
            alwaysOpenImage.setVisibility(View.INVISIBLE);
            alwaysCloseImage.setVisibility(View.VISIBLE);
        }
    }
}
