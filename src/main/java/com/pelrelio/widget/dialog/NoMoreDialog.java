/*
 * Confirmation dialog with a title, prompt, checkbox and two buttons. bindViews looks the views up
 * in the decor view and wires each button to run its optional listener and then dismiss.
 */
package com.pelrelio.widget.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelrelio.R;

public class NoMoreDialog extends PwDialog {

    /**
     * Listeners are read at click time, so they may be set after construction; a null listener
     * means the click only dismisses.
     */
    public DialogCancelListener cancelListener;
    public DialogOkListener okListener;
    /**
     * Assigned in bindViews during the superclass constructor; an initializer on this field would
     * overwrite it afterwards.
     */
    public NoMoreViews views;

    @Override
    public void bindViews() {
        views = new NoMoreViews(getWindow().getDecorView());
        NoMoreViews.getCancelButton(views).setOnClickListener(v -> {
            if (cancelListener != null) {
                cancelListener.onClick();
            }
            dismiss();
        });
        NoMoreViews.getOkButton(views).setOnClickListener(v -> {
            if (okListener != null) {
                okListener.onClick();
            }
            dismiss();
        });
    }

    protected NoMoreDialog() {
        super(null, 0, 0);
    }

    public static class NoMoreViews {

        public TextView title;
        public TextView prompt;
        public CheckBox check;
        public Button cancelButton;
        public Button okButton;

        public static Button getCancelButton(NoMoreViews debounceClickViews) {
            return debounceClickViews.cancelButton;
        }

        public static Button getOkButton(NoMoreViews debounceClickViews) {
            return debounceClickViews.okButton;
        }

        /**
         * The checkbox is only looked up here; callers can read its state through the views field.
         */
        public NoMoreViews(View view) {
            title = view.findViewById(R.id.tv_title);
            prompt = view.findViewById(R.id.vPrompt);
            check = view.findViewById(R.id.vCheck);
            cancelButton = view.findViewById(R.id.vCancel);
            okButton = view.findViewById(R.id.vOk);
        }
    }
}
