/*
 * Two-button confirmation dialog. bindViews wraps the decor view in DialogViews and wires both
 * buttons. Each button runs its optional listener and then dismisses the dialog.
 */
package com.pelrelio.widget.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelrelio.R;

public class AppointWakeUpDialog extends PwDialog {

    public DialogCancelListener cancelListener;
    public DialogOkListener okListener;
    /**
     * Assigned in bindViews, which runs inside the superclass constructor; an initializer on this
     * field would overwrite it afterwards.
     */
    public DialogViews views;

    @Override
    public void bindViews() {
        views = new DialogViews(getWindow().getDecorView());
        // Listeners are read at click time, so they can be assigned after construction; when one
        // is null the click only dismisses.
        DialogViews.getCancelButton(views).setOnClickListener(v -> {
            if (cancelListener != null) {
                cancelListener.onClick();
            }
            dismiss();
        });
        DialogViews.getOkButton(views).setOnClickListener(v -> {
            if (okListener != null) {
                okListener.onClick();
            }
            dismiss();
        });
    }

    protected AppointWakeUpDialog() {
        super(null, 0, 0);
    }

    public static class DialogViews {

        public TextView title;
        public Button cancelButton;
        public Button okButton;

        public static Button getCancelButton(DialogViews debounceClickViews) {
            return debounceClickViews.cancelButton;
        }

        public static Button getOkButton(DialogViews debounceClickViews) {
            return debounceClickViews.okButton;
        }

        /**
         * Views are found by id inside the given view; an id absent from the layout leaves its
         * field null.
         */
        public DialogViews(View view) {
            title = view.findViewById(R.id.tv_title);
            cancelButton = view.findViewById(R.id.vCancel);
            okButton = view.findViewById(R.id.vOk);
        }
    }
}
