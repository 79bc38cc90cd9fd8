package com.pelrelio.widget.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

/**
 * A month calendar: a title with previous and next arrows, a row of week-day names and the days of
 * the month. Tapping a day selects it; with the today limit on, days after today cannot be chosen.
 * The arrows only report the tap; the listener moves the month with changeMonth.
 */
public class CustomCalendarView extends LinearLayout {

    public interface OnCalendarListener {
        void onTimeSelect(int position, String timeText);

        void onDayChange(Calendar newDay);

        void onNext();

        void onPrevious();

        void onDaySelect(Calendar selectDay);
    }

    public interface OnCalendarClickListener {
        void onDayClick(Calendar day);

        void onPrevMonth();

        void onDateSelected(Calendar selected);

        void onTitleClick(int index, String title);

        void onNextMonth();
    }

    public interface CalendarViewListener {
        void onDateSelected(Calendar day);

        void onDayClicked(int type, String dayString);

        void onMonthChanged(Calendar month);

        void onPreviousMonth();

        void onNextMonth();
    }

    public interface DateChangeListener {
        void onDayClick(Calendar c);

        void onPrevMonth();

        void onDateSelected(Calendar c);

        void onWeekChanged(int position, String week);

        void onNextMonth();
    }

    /** What the view reports, whichever listener form was set. */
    public interface Events {
        void previous();

        void next();

        void select(Calendar day);
    }

    public final Calendar month = Calendar.getInstance();
    public Calendar selectDay;
    public boolean todayLimit;
    public Events events;
    public final TextView titleView;
    public final LinearLayout weekRow;
    public final LinearLayout daysView;

    public CustomCalendarView(Context context, Calendar day) {
        // The cast is needed because a bare null would match both this constructor and the
        // Calendar one.
        this(context, (AttributeSet) null);
        setSelectDay(day);
    }

    public CustomCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout header = new LinearLayout(context);
        TextView prev = cell("<");
        TextView next = cell(">");
        titleView = cell("");
        header.addView(prev, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 5));
        header.addView(next, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(header);
        weekRow = new LinearLayout(context);
        addView(weekRow);
        daysView = new LinearLayout(context);
        daysView.setOrientation(VERTICAL);
        addView(daysView);
        prev.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (events != null) events.previous();
            }
        });
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (events != null) events.next();
            }
        });
        // month always holds the 1st of the shown month, because render takes the leading blanks
        // from its weekday.
        month.set(Calendar.DAY_OF_MONTH, 1);
        render();
    }

    public TextView cell(String text) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        // This is 8 dp in pixels, for example 16 px at density 2.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        tv.setPadding(0, pad, 0, pad);
        tv.setTextColor(Color.DKGRAY);
        return tv;
    }

    /**
     * The grid puts Sunday in column 0, so the labels line up only if the list has seven entries
     * starting with Sunday.
     */
    public void setWeekStr(List<String> weekStr) {
        weekRow.removeAllViews();
        for (String s : weekStr) {
            weekRow.addView(cell(s), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setSelectDay(Calendar day) {
        // The day is cloned so later changes by the caller do not move the selection.
        selectDay = day == null ? null : (Calendar) day.clone();
        if (day != null) {
            // Selecting a day also jumps the shown month to that day's month.
            month.setTimeInMillis(day.getTimeInMillis());
            month.set(Calendar.DAY_OF_MONTH, 1);
        }
        render();
    }

    public void setTodayLimit(boolean limit) {
        todayLimit = limit;
        render();
    }

    /** Moves the shown month by the given number of months. */
    public void changeMonth(int delta) {
        // Calendar.add carries into the year, so January with -1 becomes December of the year
        // before. Day 1 exists in every month, so it is never clamped.
        month.add(Calendar.MONTH, delta);
        render();
    }

    public void monthChange(int delta) {
        changeMonth(delta);
    }

    public void shiftMonth(int delta) {
        changeMonth(delta);
    }

    public void render() {
        // MONTH is 0-based, so MONTH 2 is shown as 03.
        titleView.setText(String.format("%04d-%02d", month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1));
        daysView.removeAllViews();
        Calendar today = Calendar.getInstance();
        Calendar day = (Calendar) month.clone();
        // This counts the blank cells before the 1st. Calendar.SUNDAY is 1, so a 1st on Wednesday
        // (4) gives 3 blanks.
        int lead = day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = day.getActualMaximum(Calendar.DAY_OF_MONTH);
        LinearLayout row = null;
        // For example, 3 blanks and 31 days make 34 cells: rows start at 0, 7, 14, 21 and 28, and
        // the last row holds 6 cells.
        for (int i = 0; i < lead + days; i++) {
            if (i % 7 == 0) {
                row = new LinearLayout(getContext());
                daysView.addView(row);
            }
            TextView tv = cell(i < lead ? "" : String.valueOf(i - lead + 1));
            row.addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            if (i < lead) {
                continue;
            }
            final Calendar c = (Calendar) month.clone();
            c.set(Calendar.DAY_OF_MONTH, i - lead + 1);
            // month keeps a time of day, so c can be later than now on today's date. The sameDay
            // check keeps today selectable.
            boolean future = c.after(today) && !sameDay(c, today);
            // Later days are greyed out and get no click listener, so they cannot be chosen.
            if (todayLimit && future) {
                tv.setTextColor(Color.LTGRAY);
                continue;
            }
            if (selectDay != null && sameDay(c, selectDay)) {
                tv.setTextColor(Color.WHITE);
                tv.setBackgroundColor(0xFF2196F3);
            }
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The old highlight goes away because render rebuilds every cell from
                    // selectDay.
                    selectDay = c;
                    render();
                    // The listener is called after the redraw, so it already sees the new
                    // selection drawn.
                    if (events != null) events.select(c);
                }
            });
        }
    }

    /**
     * This compares the calendar date only; the time of day is ignored.
     */
    public static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Each overload replaces events, so only the most recently set listener of any form is called.
     */
    public void setOnClickListener(final OnCalendarListener l) {
        events = new Events() {
            public void previous() { l.onPrevious(); }
            public void next() { l.onNext(); }
            // Both methods receive the same Calendar object.
            public void select(Calendar d) { l.onDayChange(d); l.onDaySelect(d); }
        };
    }

    public void setOnClickListener(final OnCalendarClickListener l) {
        events = new Events() {
            public void previous() { l.onPrevMonth(); }
            public void next() { l.onNextMonth(); }
            public void select(Calendar d) { l.onDayClick(d); l.onDateSelected(d); }
        };
    }

    public void setOnClickListener(final CalendarViewListener l) {
        events = new Events() {
            // The month change is reported after onPreviousMonth, so a move made there with
            // changeMonth is already applied. The view's own month object is passed, not a copy.
            public void previous() { l.onPreviousMonth(); l.onMonthChanged(month); }
            public void next() { l.onNextMonth(); l.onMonthChanged(month); }
            public void select(Calendar d) { l.onDateSelected(d); }
        };
    }

    public void setOnClickListener(final DateChangeListener l) {
        events = new Events() {
            public void previous() { l.onPrevMonth(); }
            public void next() { l.onNextMonth(); }
            public void select(Calendar d) { l.onDayClick(d); l.onDateSelected(d); }
        };
    }
}
