/*
 * Centered dialog built on PwDialog. The super constructor sets the text_copy layout and binds all
 * six views before this constructor body runs, so the setters work as soon as construction ends.
 * The constructor then sizes the window, disables outside-touch cancel and stores the text.
 * Buttons get no behaviour of their own; callers attach it through the listener setters.
 */
package com.pelrelio.widget.dialog;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.pelrelio.R;

public class CopyTextDialog extends PwDialog {

    public TextView title;
    public TextView content;
    public TextView copyText;
    public TextView copyButton;
    public Button cancelButton;
    public Button okButton;

    public String text;

    public CopyTextDialog(Context context, String text) {
        super(context, R.style.PwDialog, R.layout.text_copy);

        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        Context applicationContext = context.getApplicationContext();
        DisplayMetrics metrics = applicationContext.getResources().getDisplayMetrics();
        // Width is 80% of the display width, truncated by the int cast; for example, 1080 px gives
        // 864 px, and 1081 px gives 864.8, which becomes 864.
        lp.width = (int) (metrics.widthPixels * 0.8);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        setCanceledOnTouchOutside(false);
        // Stored only after bindViews has already run in the super constructor, so bindViews
        // cannot see this value.
        this.text = text;
    }

    @Override
    public void bindViews() {
        title = findViewById(R.id.tv_title);
        content = findViewById(R.id.tv_content);
        copyText = findViewById(R.id.tv_copy);
        copyButton = findViewById(R.id.btn_copy);
        cancelButton = findViewById(R.id.btn_cancel);
        okButton = findViewById(R.id.btn_ok);
    }

    public void setContentRes(int resId) {
        this.content.setText(resId);
    }

    public void setCopyText(String code) {
        copyText.setText(code);
    }

    public void setTitleRes(int resId) {
        title.setText(resId);
    }

    /**
     * Replaces the button's listener outright; nothing here dismisses the dialog, so a listener
     * that should close it must call dismiss itself.
     */
    public void setCancelListener(View.OnClickListener listener){
        cancelButton.setOnClickListener(listener);
    }

    public void setCopyListener(View.OnClickListener listener){
        copyButton.setOnClickListener(listener);
    }

    public void setOkListener(View.OnClickListener listener) {
        okButton.setOnClickListener(listener);
    }
}
