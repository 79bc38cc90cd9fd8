/*
 * Dialog showing a NumberPicker limited to 0..59 whose starting value arrives through fragment
 * arguments. OK hands the chosen number to the host's DurationListener and dismisses, while cancel
 * only dismisses. The layout is chosen with setLayoutArgs, and the inherited onCreateDialog
 * supplies contentView, so view lookup happens after that call.
 */
package com.pelrelio.activity.iot;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.pelrelio.R;
import com.pelrelio.widget.PopupDialogFragment;

public class NumPickerDialogFragment extends PopupDialogFragment {

    public DurationListener listener;
    public NumPickerViews pickerViews;

    public int initialNum = 0;

    public static DialogFragment newInstance(int init) {
        NumPickerDialogFragment df = new NumPickerDialogFragment();
        df.setLayoutArgs(R.layout.iot_num_pick, Gravity.CENTER);
        // Kept in the arguments bundle so the value survives fragment recreation; onCreate reads
        // it back under the same key.
        df.getArguments().putInt("arg_init_num", init);
        return df;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context is cast to DurationListener; if it does not implement it, the exception
        // is swallowed and listener stays null.
        try {
            listener = (DurationListener) context;
        } catch(Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, initialNum keeps its default of 0.
        if(getArguments() != null) {
            initialNum = getArguments().getInt("arg_init_num");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        // contentView is set up by the super call, so the views can only be looked up after it.
        pickerViews = new NumPickerViews(contentView);
        pickerViews.numPicker.setMinValue(0);
        pickerViews.numPicker.setMaxValue(59);
        // The range is set first, because setValue is applied against the picker's current bounds.
        pickerViews.numPicker.setValue(initialNum);
        pickerViews.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int num = pickerViews.numPicker.getValue();
                // Sends the picker value straight to the host with no conversion; the host decides
                // the unit.
                listener.onDurationPicked(num);
                dismiss();
            }
        });
        pickerViews.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return d;
    }

    public static class NumPickerViews {
        public TextView title;
        public NumberPicker numPicker;
        public Button cancelButton;
        public Button okButton;

        public NumPickerViews(View v) {
            title = (TextView) v.findViewById(R.id.tv_title);
            numPicker = (NumberPicker) v.findViewById(R.id.vNumPicker);
            cancelButton = (Button) v.findViewById(R.id.vCancel);
            okButton = (Button) v.findViewById(R.id.vOk);
        }
    }
}
