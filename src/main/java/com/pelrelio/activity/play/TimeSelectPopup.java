/*
 * A full-width popup for picking a date and a 24-hour time, with the choice echoed in a text label
 * as it changes. Construction inflates the layout, binds the views, seeds the pickers with the
 * current date and time and wires both buttons to dismiss. The chosen values stay in the fields.
 * TimeSelectCallback declares no methods, so nothing is passed out.
 */
package com.pelrelio.activity.play;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.pelrelio.R;

import java.util.Calendar;

public class TimeSelectPopup extends PopupWindow {
    private Context context;
    private View contentView;
    private DatePicker datePicker;
    private TimePicker timePicker;
    private Button cancelButton;
    private Button confirmButton;
    private TextView timeText;
    /**
     * month is zero-based as Calendar and DatePicker give it; one is added only for display.
     */
    private int year;
    private int minute;
    private int hour;
    private int day;
    private int month;

    public interface TimeSelectCallback {
    }

    /**
     * context is set after the delegated constructor has already built the views, which do not
     * need it.
     */
    @SuppressWarnings("deprecation")
    public TimeSelectPopup(Context context) {
        this(LayoutInflater.from(context).inflate(R.layout.popup_playback_timeselect, null),
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        this.context = context;
        this.setFocusable(true);
        this.setOutsideTouchable(true);
    }

    @SuppressWarnings("deprecation")
    public TimeSelectPopup(View contentView, int width, int height, boolean focus) {
        super(contentView, width, height, focus);
        this.contentView = contentView;
        initView();
    }

    private void initView() {
        bindViews(this.contentView);
        initPickers();
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Confirm does the same as cancel: it only dismisses.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * The label is written once from the current time, so it is filled before any picker event. A
     * Calendar month of 0 shows as 1.
     */
    private void initPickers() {
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        updateTimeText(year, month + 1, day, hour, minute);
        datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                TimeSelectPopup.this.year = year;
                TimeSelectPopup.this.month = monthOfYear;
                TimeSelectPopup.this.day = dayOfMonth;
                updateTimeText(year, monthOfYear + 1, dayOfMonth, hour, minute);
            }
        });
        timePicker.setIs24HourView(true);
        // Keeps the date fields from the date listener, so the label combines the latest date and
        // time picks.
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                hour = hourOfDay;
                TimeSelectPopup.this.minute = minute;
                updateTimeText(year, month + 1, day, hour, minute);
            }
        });
    }

    private void bindViews(View contentView) {
        datePicker = (DatePicker) contentView.findViewById(R.id.datePicker);
        timePicker = (TimePicker) contentView.findViewById(R.id.timePicker);
        cancelButton = (Button) contentView.findViewById(R.id.time_set_cancel);
        confirmButton = (Button) contentView.findViewById(R.id.time_set_sure);
        timeText = (TextView) contentView.findViewById(R.id.tv_time);
    }

    /**
     * Only hour and minute are zero-padded: month 3, day 7 at 9:05 shows as "-3-7 09:05" after the
     * year.
     */
    private void updateTimeText(int year, int month, int day, int hour, int minute) {
        String hourStr = String.valueOf(hour);
        String minuteStr = String.valueOf(minute);
        if (hour < 10) {
            hourStr = "0" + hourStr;
        }
        if (minute < 10) {
            minuteStr = "0" + minuteStr;
        }
        timeText.setText("请选择搜索的时间:" + year + "-" + month + "-" + day + " " + hourStr + ":" + minuteStr);
    }
}
