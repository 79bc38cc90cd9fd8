/*
 * A dialog for picking one day from a month calendar and returning it to the hosting activity.
 * newInstance stores the layout and gravity through setLayoutArgs, then adds the starting day to
 * the same arguments bundle. onAttach casts the host to DateSelectListener, and onCreate restores
 * the day or falls back to the current date. onCreateDialog lets PopupDialogFragment inflate the
 * layout, then uses CalendarViews to find the child views and wire them. Previous and next move
 * the shown month by one, and selecting a day dismisses the dialog and passes the day to the
 * listener with 0 as the first argument.
 */
package com.pelrelio.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import timeutil.CalendarUtils;

import com.pelrelio.R;
import com.pelrelio.myutil.ActivityStack;
import com.pelrelio.widget.calendarview.CustomCalendarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.permission2.DateSelectListener;

public class CalendarDialogFragment extends PopupDialogFragment {
    public CalendarViews views;
    public Calendar selectedDay;
    public DateSelectListener pickListener;

    public static DialogFragment newInstance(Calendar day) {
        CalendarDialogFragment fragment = new CalendarDialogFragment();
        fragment.setLayoutArgs(R.layout.calendar_pick, Gravity.CENTER);
        // setLayoutArgs must run first because it creates the arguments bundle; without it
        // getArguments would return null here.
        Bundle args = fragment.getArguments();
        args.putSerializable("arg_day", day);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement DateSelectListener for onDaySelect to deliver a date;
            // otherwise the cast exception is swallowed and pickListener stays null.
            pickListener = (DateSelectListener) context;
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate has already read the layout and gravity from this same bundle.
        if (getArguments() != null) {
            Bundle args = getArguments();
            selectedDay = (Calendar) args.getSerializable("arg_day");
        }
        if (selectedDay == null) {
            selectedDay = Calendar.getInstance();
            // With no day passed in, the current moment is used after CalendarUtils.clearTime is
            // applied to it.
            CalendarUtils.clearTime(selectedDay);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The base class inflates contentView here, so the view lookup on the next line must come
        // after this call.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        views = new CalendarViews(contentView);
        CalendarViews.getCancelButton(views).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalendarDialogFragment.this.dismiss();
            }
        });
        CalendarViews.getClip(views).setBackgroundShape(R.drawable.bg_corners);

        // The weekday labels are read from the top activity's resources and given to the calendar
        // as seven strings starting with Sunday.
        Context context = ActivityStack.getInstance().getTopActivity();
        Resources resources = context.getResources();
        List<String> weekStr = new ArrayList<>();
        weekStr.add(resources.getString(R.string.sunday));
        weekStr.add(resources.getString(R.string.monday));
        weekStr.add(resources.getString(R.string.tuesday));
        weekStr.add(resources.getString(R.string.wednesday));
        weekStr.add(resources.getString(R.string.thursday));
        weekStr.add(resources.getString(R.string.friday));
        weekStr.add(resources.getString(R.string.saturday));

        CalendarViews.getCalendarView(views).setWeekStr(weekStr);
        CalendarViews.getCalendarView(views).setSelectDay(selectedDay);
        CalendarViews.getCalendarView(views).setTodayLimit(true);

        CalendarViews.getCalendarView(views).setOnClickListener(new CustomCalendarView.OnCalendarListener() {
            @Override
            public void onTimeSelect(int position, String timeText) {
            }

            @Override
            public void onDayChange(Calendar newDay) {
            }

            @Override
            public void onNext() {
                // Next and previous move the shown month by +1 and -1 through changeMonth.
                CalendarViews.getCalendarView(views).changeMonth(1);
            }

            @Override
            public void onPrevious() {
                CalendarViews.getCalendarView(views).changeMonth(-1);
            }

            @Override
            public void onDaySelect(Calendar selectDay) {
                // The dialog is dismissed before the host hears about the selected day.
                CalendarDialogFragment.this.dismiss();
                pickListener.onDateSelected(0, selectDay);
            }
        });
        CalendarViews.getCancelButton(views).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalendarDialogFragment.this.dismiss();
            }
        });

        return dialog;
    }

    /**
     * Holds the child views looked up once from the inflated root; the static getters only return
     * those fields.
     */
    public static class CalendarViews {
        public TextView title;
        public CustomCalendarView calendarView;
        public Button cancelButton;
        public ClipViewGroup clip;

        public CalendarViews(View root) {
            clip = root.findViewById(R.id.vClip);
            title = root.findViewById(R.id.tv_title);
            calendarView = root.findViewById(R.id.vCalendarPicker);
            cancelButton = root.findViewById(R.id.vCancel);
        }

        public static ClipViewGroup getClip(CalendarViews views) {
            return views.clip;
        }

        public static CustomCalendarView getCalendarView(CalendarViews views) {
            return views.calendarView;
        }

        public static Button getCancelButton(CalendarViews views) {
            return views.cancelButton;
        }

    }

}
