/*
 * Non-cancelable message dialog fragment with a title, a message, a confirm button and an optional
 * cancel button. Callers configure it through newInstance3 and the chaining setters before it is
 * shown. onCreateView inflates the layout and swallows the back and search keys. onViewCreated
 * finds the views and binds the confirm listener, and onActivityCreated then applies cancel
 * visibility, texts and the cancel handler. Changes made after those callbacks do not reach the
 * views.
 */
package com.pelrelio.widget.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.pelrelio.R;

import logging.Logger2;

public class PWDialogFragment extends DialogFragment {

    public boolean showCancel;

    public String title;
    public String message;
    public String cancelText;
    public String confirmText;

    public LinearLayout cancelLayout;
    public Button confirmButton;
    public Button cancelButton;

    public TextView titleView;
    public TextView messageView;

    public View.OnClickListener cancelClickListener;
    public View.OnClickListener confirmClickListener;

    /**
     * The flag goes into the arguments bundle so it survives recreation; onActivityCreated reads
     * it back.
     */
    public static PWDialogFragment newInstance3(boolean isShowCancel) {
        Logger2.info("newInstance() called with: isShowCancel = [" + isShowCancel + "]");
        PWDialogFragment pwDialogFragment = new PWDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("show_cancel", isShowCancel);
        pwDialogFragment.setArguments(bundle);
        return pwDialogFragment;
    }

    /**
     * onActivityCreated replaces showCancel with the argument value whenever arguments exist, so
     * on an instance made by newInstance3 the argument value is the one used.
     */
    public PWDialogFragment disableCancel() {
        this.showCancel = false;
        return this;
    }

    public PWDialogFragment setMessage(String message) {
        this.message = message;
        return this;
    }

    public PWDialogFragment setTitle(String title) {
        this.title = title;
        return this;
    }

    public PWDialogFragment setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        return this;
    }

    /**
     * Bound in onViewCreated, so it must be set before the view is created; a null listener leaves
     * the confirm button with no click action.
     */
    public PWDialogFragment setConfirmListener(View.OnClickListener confirmListener) {
        this.confirmClickListener = confirmListener;
        return this;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            showCancel = bundle.getBoolean("show_cancel");
        }

        // With no cancel listener given, the cancel button falls back to dismissing the dialog.
        if (showCancel) {
            cancelLayout.setVisibility(View.VISIBLE);

            if (null != cancelClickListener) {
                cancelButton.setOnClickListener(cancelClickListener);
            } else {
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PWDialogFragment.this.dismiss();
                    }
                });
            }
        } else {
            cancelLayout.setVisibility(View.GONE);
        }

        // A null field keeps whatever text the layout defines.
        if (null != message) {
            messageView.setText(message);
        }
        if (null != title) {
            titleView.setText(title);
        }

        // Cancel text is applied only when the cancel area is shown.
        if (showCancel) {
            if (null != cancelText) {
                cancelButton.setText(cancelText);
            }
        }

        if (null != confirmText) {
            confirmButton.setText(confirmText);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        //去掉默认白色背景和去掉alertdialog边框
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Looks up the platform title divider by name and makes it transparent if this dialog has
        // one.
        int dividerId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = dialog.findViewById(dividerId);
        if (divider != null) {
            divider.setBackgroundColor(Color.TRANSPARENT);
        }
        //加载自定义布局到dialog中
        View view = inflater.inflate(R.layout.pw_dialog_fragment, container, false);
        // Consumes the first back press (repeats excluded) and search key presses reaching this
        // view. Together with setCancelable(false), the user closes the dialog through its
        // buttons.
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //监听返回键
                if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
                    return true;
                }
                //监听搜索键
                else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                } else
                    return false;
            }
        });
        setCancelable(false);
        setStyle(STYLE_NORMAL, R.style.style_load_dialog);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        confirmButton = (Button) view.findViewById(R.id.confirm);
        confirmButton.setOnClickListener(confirmClickListener);
        cancelLayout = (LinearLayout) view.findViewById(R.id.ll_cancel);
        cancelButton = (Button) view.findViewById(R.id.cancel);
        titleView = (TextView) view.findViewById(R.id.title);
        messageView = (TextView) view.findViewById(R.id.message);
    }
}
