/*
 * Holds a content text and two button rows, one horizontal and one vertical, each with a cancel
 * and an OK button. bindViews looks up the views and routes all four buttons to onClick. The
 * dialog keeps no listeners, so whichever button is tapped, it only dismisses.
 */
package com.pelrelio.widget.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrelio.R;

public class PwIosInfoDialog extends PwDialog implements View.OnClickListener {
    public TextView contentView;
    public Button cancelHorizontalButton;
    public Button okHorizontalButton;
    public LinearLayout horizontalButtons;
    public LinearLayout verticalButtons;
    public Button cancelVerticalButton;
    public Button okVerticalButton;

    /**
     * Passes a null context and zero style and layout ids to PwDialog.
     */
    @SuppressWarnings("unused")
    protected PwIosInfoDialog() {
        super(null, 0, 0);
    }

    @Override
    public void bindViews() {
        contentView = (TextView) findViewById(R.id.dialog_content);
        verticalButtons = (LinearLayout) findViewById(R.id.btn_vertical);
        horizontalButtons = (LinearLayout) findViewById(R.id.btn_horizontal);
        cancelHorizontalButton = (Button) findViewById(R.id.dialog_cancel_horizontal);
        cancelHorizontalButton.setOnClickListener(this);
        okHorizontalButton = (Button) findViewById(R.id.dialog_ok_horizontal);
        okHorizontalButton.setOnClickListener(this);
        cancelVerticalButton = (Button) findViewById(R.id.dialog_cancel_vertical);
        cancelVerticalButton.setOnClickListener(this);
        okVerticalButton = (Button) findViewById(R.id.dialog_ok_vertical);
        okVerticalButton.setOnClickListener(this);
    }

    /**
     * Every branch is empty, so each of the four ids, and any other view, reaches dismiss.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.dialog_ok_horizontal) {

        } else if (id == R.id.dialog_cancel_horizontal) {

        } else if (id == R.id.dialog_ok_vertical) {

        } else if (id == R.id.dialog_cancel_vertical) {

        }
        dismiss();
    }
}
