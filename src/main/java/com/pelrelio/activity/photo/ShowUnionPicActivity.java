/*
 * Displays a union picture with an action button that leads to V2DevicePlayActivity. initView
 * picks the source from the FromID extra. From V2ShakeMashineActivity it shows the file at
 * FromPath, zoomable, with the button visible. From GotoUnionActivity it shows the bundled demo
 * asset with the button hidden. When isFromAddFinish is set, the button runs a Countdown that
 * opens the play screen on its own unless tapped first.
 */
package com.pelrelio.activity.photo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelrelio.R;
import com.pelrelio.activity.play.V2DevicePlayActivity;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.widget.img.AreaSetButton;

import java.io.IOException;
import java.io.InputStream;

import app.view.ZoomController;

import app.timer.CountTimer;

public class ShowUnionPicActivity extends BaseActivity {
    public String pathFromShake;
    public int cameraId;
    public String demoImageName = "ptz_pano_demo.jpg";// demo pic的名称
    /**
     * An inner class, so its ticks can reach actionButton, countdown and openPlayActivity. Each
     * tick posts to uiHandler, decrements remainingSeconds and shows the new value. Starting from
     * 5, the fifth tick shows 0, cancels the timer and opens the play screen about 100 ms later.
     */
    public class Countdown extends CountTimer {
        public int remainingSeconds = 5;

        public Countdown(boolean isUIThread) {
            super(isUIThread);
        }

        @Override
        public void onTick() {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    remainingSeconds--;
                    actionButton.setText(String.valueOf(remainingSeconds));
                    if (remainingSeconds < 1) {
                        countdown.cancel();
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                openPlayActivity();
                            }
                        }, 100);
                    }
                }
            });
        }
    }

    public ZoomController photoZoom;

    public RelativeLayout rootLayout;

    public AreaSetButton actionButton; //中间的按钮

    public ImageView problemPic;

    private void initView() {
        //流程中跳转过来的原最底部即设置的联动采用的按钮，仍保持原来的位置上显示，
        // 设置的按钮显示的文字根据是设置联动成功之后，还是联动设置结束跳转过来 可以显示的字符不同

        bindClickListener(R.id.show_back_btn);
        actionButton = (AreaSetButton) findViewById(R.id.goto_play);
        rootLayout = (RelativeLayout) findViewById(R.id.activity_show_problem_union_pic);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPlayActivity();
            }
        });
        actionButton.setText(getResources().getString(R.string.realTime));
        String srcActivity = getIntent().getStringExtra("FromID");
        problemPic = (ImageView) findViewById(R.id.problem_pic);
        if (srcActivity.equals(V2ShakeMashineActivity.class.getName())) {
            actionButton.setVisibility(View.VISIBLE);
            pathFromShake = getIntent().getStringExtra("FromPath");
            if (!TextUtils.isEmpty(pathFromShake)) {
                // The photo is decoded at full size and wrapped in a ZoomController that allows up
                // to 8x. An empty path leaves the image view unset.
                Bitmap bitmap = BitmapFactory.decodeFile(pathFromShake);
                problemPic.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
                photoZoom = new ZoomController(problemPic);
                photoZoom.setMaxScale(8.0F);
                photoZoom.update();
            }
        } else if (srcActivity.equals(GotoUnionActivity.class.getName())) {//跳转过来的流程
            actionButton.setVisibility(View.GONE);
            rootLayout.setBackgroundResource(R.color.color_primary_black);
            InputStream is = null;
            try {
                is = getAssets().open(demoImageName);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decoded at half width and height, as in GotoUnionActivity; the stream is closed
                // in the finally block.
                options.inSampleSize = 2;
                Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
                problemPic.setImageBitmap(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // With isFromAddFinish, the button shows the countdown in larger text. The first tap stops
        // the timer, restores the realTime label at size 15 and swaps in a listener that opens the
        // play screen. A second tap is therefore needed to leave.
        if (fromAddFinish) {
            actionButton.setText("5");
            actionButton.setTextSize(23);
            countdown.start(1000L, true);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    countdown.cancel();
                    actionButton.setText(getResources().getString(R.string.realTime));
                    actionButton.setTextSize(15);
                    actionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openPlayActivity();
                        }
                    });
                }
            });
        }
    }

    public Countdown countdown;
    // 打开播放页面
    public final void openPlayActivity() {
        // The camera id goes under the key ID, and FromID names V2ShakeMashineActivity whichever
        // screen opened this one. Finishing removes this screen from the back stack.
        Intent shakeIntent = new Intent(this, V2DevicePlayActivity.class);
        shakeIntent.putExtra("ID", cameraId);
        shakeIntent.putExtra("FromID", V2ShakeMashineActivity.class.getName());
        startActivity(shakeIntent);
        finish();
        applyExitTransition();
    }


    @Override
    public void onViewClicked(int viewId) {
        if (viewId == R.id.show_back_btn) {
            onBackPressed();
        }
    }

    public boolean fromAddFinish = false;//是否是从联动结束发现后跳转过来的

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_problem_union_pic);
        if (xmSystem.xmGetCurAccount() == null) {// 登出跳转
            finish();
            return;
        }
        // Defaults to 0 when the extra is missing and is passed on only as the ID extra of the
        // play screen.
        cameraId = getIntent().getIntExtra("device_camera_id", 0);
        setFullScreen(false);
        // Both fromAddFinish and countdown must be set before initView, which reads the flag and
        // may start the timer.
        fromAddFinish = getIntent().getBooleanExtra("isFromAddFinish", false);
        countdown = new Countdown(true);
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops the timer, so no further tick runs after the activity is destroyed.
        if (countdown != null) {
            countdown.cancel();
        }
        onBackPressed();
    }
}
