/*
 * Loading dialog with a rotating image, an optional message and an optional cancel area. A message
 * resource or cancel listener set before creation is kept in a field, and initViews applies it
 * from onCreate. Values set after creation go straight to the views. The back key is reported to
 * an optional BackListener, and SingleBackListener forwards only the first report.
 */
package com.pelrelio.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrelio.R;

public class LoadingDialog extends Dialog {

    public Context context;

    public TextView messageView;
    public ImageView loadingImage;
    public int messageRes;
    public RelativeLayout cancelLayout;

    public View.OnClickListener cancelClickListener;

    public LoadingDialog(Context context, int tratsStyle) {
        super(context, tratsStyle);
        this.context = context;
    }

    /**
     * Clears both the visible cancel area and the stored pending listener, so a listener given
     * before creation is not applied later.
     */
    public void hideCancelButton() {
        if (null != cancelLayout) {
            cancelLayout.setVisibility(View.GONE);
            cancelLayout.setOnClickListener(null);
        }
        cancelClickListener = null;
    }

    /**
     * Before onCreate the listener is only stored for initViews. After onCreate the area is shown
     * at once and the stored field is left unchanged.
     */
    public void showCancelButton(View.OnClickListener listener) {
        if (cancelLayout == null) {
            cancelClickListener = listener;
        } else {
            cancelLayout.setVisibility(View.VISIBLE);
            cancelLayout.setOnClickListener(listener);
        }
    }

    public final void initViews() {
        messageView = findViewById(R.id.tv_load_hint);
        loadingImage = (ImageView) findViewById(R.id.img_load_pic);

        cancelLayout = (RelativeLayout) findViewById(R.id.btn_cancel_loading);
        // Hidden by default and made visible only when a cancel listener was stored before
        // creation.
        cancelLayout.setVisibility(View.GONE);

        if (cancelClickListener != null) {
            cancelLayout.setVisibility(View.VISIBLE);
            cancelLayout.setOnClickListener(cancelClickListener);
        }

        startRotation();
        // messageRes is applied only if one was set; a string given through setMessage(String)
        // before onCreate is lost.
        if (messageRes != 0)
            messageView.setText(messageRes);
    }

    /**
     * Keeps the id so initViews can apply it if the views do not exist yet.
     */
    public void setMessage(int id) {
        this.messageRes = id;
        if (messageView != null)
            messageView.setText(id);
    }

    public void setMessageRes(int id) {
        setMessage(id);
    }

    public void setMessage(String message) {
        if (messageView != null)
            messageView.setText(message);
    }

    public void setBackListener(BackListener backListener) {
        this.backListener = backListener;
    }

    public final void startRotation() {
        // Loads a fresh rotation on each call and starts it on the image, replacing any animation
        // already running there.
        Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.dialog_rotate);
        loadingImage.startAnimation(operatingAnim);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading); // 自定义布局和样式
        initViews();
    }

    public BackListener backListener;


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (backListener != null) {
                // The listener runs before the default handling in super, so it is told of the
                // back key whether or not the dialog then cancels.
                backListener.onBack(this);
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void show() {
        // On the first show the views are not built yet, and the rotation starts from initViews
        // during onCreate. On later shows it is restarted here.
        if (loadingImage != null) {
            startRotation();
        }
        super.show();
    }

    public interface BackListener {

        void onBack(LoadingDialog dialog);
    }

    public static abstract class SingleBackListener implements BackListener {

        /**
         * Never reset, so one instance forwards a single back press for its whole life; reacting
         * again needs a new instance.
         */
        public boolean fired = false;

        @Override
        public void onBack(LoadingDialog dialog) {
            if (fired) {
                return;
            }
            fired = true;
            onBackOnce(dialog);
        }

        public abstract void onBackOnce(LoadingDialog dialog);
    }
}
