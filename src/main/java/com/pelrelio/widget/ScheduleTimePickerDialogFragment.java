/*
 * A dialog with a 24-hour TimePicker that reports the chosen time to its host as minutes since
 * midnight. newInstance sets the layout through setLayoutArgs and adds a caller-supplied type to
 * the same bundle. onAttach casts the host to SizeChangeListener, and onCreate reads the type
 * back, using -1 when it is missing. onCreateDialog lets the base class inflate contentView, finds
 * the views through TimePickerViews and wires OK and Cancel. OK passes the type and the minutes to
 * the listener, then dismisses.
 */
package com.pelrelio.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.pelrelio.R;

import java.util.Calendar;

import app.permission2.SizeChangeListener;

public class ScheduleTimePickerDialogFragment extends PopupDialogFragment {
    public TimePickerViews views;
    public int timeType;
    public SizeChangeListener listener;

    public static DialogFragment newInstance(int timeType) {
        ScheduleTimePickerDialogFragment fragment = new ScheduleTimePickerDialogFragment();
        fragment.setLayoutArgs(R.layout.time_pick, Gravity.CENTER);
        // This must follow setLayoutArgs, which creates the bundle; before that getArguments would
        // return null.
        fragment.getArguments().putInt("arg_type", timeType);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement SizeChangeListener for OK to report a time; otherwise the
            // cast exception is swallowed and listener stays null.
            listener = (SizeChangeListener) context;
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Bundle args = getArguments();
            timeType = args.getInt("arg_type", -1);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        views = new TimePickerViews(contentView);
        TimePickerViews.getTimePicker(views).setIs24HourView(true);
        // The picker starts at the current hour; the minute is left at the picker's own value.
        TimePickerViews.getTimePicker(views).setCurrentHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));

        TimePickerViews.getOkButton(views).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing focus commits a value still being typed into the picker before it is
                // read.
                TimePickerViews.getTimePicker(views).clearFocus();
                // For example, 14:30 gives 14 * 60 + 30 = 870; results range from 0 to 1439.
                int minutes = TimePickerViews.getTimePicker(views).getCurrentHour() * 60
                        + TimePickerViews.getTimePicker(views).getCurrentMinute();
                // The listener gets the type from the arguments together with the minutes before
                // the dialog is dismissed.
                listener.onSizeChanged(timeType, minutes);
                dismiss();
            }
        });
        TimePickerViews.getCancelButton(views).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TimePickerViews.getClip(views).setBackgroundShape(R.drawable.bg_corners);

        return dialog;
    }

    /**
     * Holds the child views looked up once from the inflated root; the static getters only return
     * those fields.
     */
    public static class TimePickerViews {
        public TextView title;
        public TimePicker timePicker;
        public Button cancelButton, okButton;
        public ClipViewGroup clip;

        public TimePickerViews(View root) {
            title = root.findViewById(R.id.tv_title);
            timePicker = root.findViewById(R.id.vTimePicker);
            cancelButton = root.findViewById(R.id.vCancel);
            okButton = root.findViewById(R.id.vOk);
            clip = root.findViewById(R.id.vClip);
        }

        public static TimePicker getTimePicker(TimePickerViews views) {
            return views.timePicker;
        }

        public static Button getOkButton(TimePickerViews views) {
            return views.okButton;
        }

        public static Button getCancelButton(TimePickerViews views) {
            return views.cancelButton;
        }

        public static ClipViewGroup getClip(TimePickerViews views) {
            return views.clip;
        }

    }
}
