/*
 * Draws a horizontal time ruler onto a host View's canvas, mapping epoch milliseconds to x
 * positions around a center cursor. layout() sets the bounds and pixels-per-millisecond scale, and
 * the first call seeds the center at the current time. rebuildTicks regenerates the tick lists,
 * and the layout*Rects methods convert three lists of time ranges (time-sign, playback, no-sign)
 * into pixel spans that onDraw paints. scrollBy and zoom change centerTime or scale and then
 * recompute ticks and spans; checkPlayback chooses a listener by where the center lands. The lists
 * are guarded by static ReentrantLocks shared by every instance, mostly taken with tryLock
 * timeouts, so a busy lock skips that step instead of blocking.
 */
package com.nordaren.core.view.widget.timeline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.format.Time;
import android.util.TypedValue;
import android.view.View;

import app.handler.WeakHandler;
import timeline.NoFileListener;
import timeline.NoSignListener;
import timeline.OnPlaybackListener;
import timeline.OnRealTimeListener;
import timeline.TimeRange;
import logging.Logger2;
import app.calviza.util.log.LogUtil;
import task.TaskExecutor;
import timeutil.CalendarUtils;

import com.nordaren.utils.ThreadLog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class TimeScaleView {
    public final String tag = "PwLog";
    public View view;
    public Context context;
    public WeakHandler<TimeScaleView> handler;
    /**
     * Epoch milliseconds shown under centerX; every x coordinate in this class is derived relative
     * to it.
     */
    public long centerTime;
    /**
     * Wall-clock milliseconds last captured by setCenterTime or scrollBy; the boundary between
     * past ranges and the future region that RestoreRunnable scrolls back from.
     */
    public long nowTime;
    public int viewLeft, viewRight, viewTop, viewBottom;
    public int viewWidth, viewHeight;
    /**
     * Pixels per millisecond, set by updateScale as width / (3,600,000 * zoom); for a 1080 px view
     * at zoom 4 that is 0.000075, so the view spans 4 hours.
     */
    public float scale;
    /**
     * Number of hours the view width spans; zoom() keeps it within 1..48, and the tick interval
     * and major-tick stride are chosen from it.
     */
    public float zoom = 4;
    /**
     * X of the cursor line, set by layout to the horizontal middle of the bounds.
     */
    public float centerX;
    public Paint rulerPaint;
    public Paint tickPaint;
    public TextPaint labelPaint;
    public Paint timeSignPaint;
    public Paint playbackPaint;
    public Paint cursorPaint;
    public Paint cursorLinePaint;
    public Paint noSignLinePaint;

    /**
     * Static, so every TimeScaleView shares it; it guards the three tick lists that rebuildTicks
     * fills and onDraw reads.
     */
    public static final ReentrantLock tickLock = new ReentrantLock();
    public List<TimeTick> minorTicks = new ArrayList<>();
    public List<TimeTick> majorTicks = new ArrayList<>();
    /**
     * Midnight ticks only, also placed in majorTicks; getDayTicks hands out a copy.
     */
    public List<TimeTick> dayTicks = new ArrayList<>();

    public static final ReentrantLock timeSignLock = new ReentrantLock();
    public List<SignRect> timeSignRects = new ArrayList<>();

    public static final ReentrantLock playbackLock = new ReentrantLock();
    public List<SignRect> playbackRects = new ArrayList<>();

    public static final ReentrantLock noSignLock = new ReentrantLock();
    public List<SignRect> noSignRects = new Vector<>();

    /**
     * Shaded span between the cursor and the x of nowTime, set by scrollBy when the center is
     * ahead of now; left == 0 marks it as absent and onDraw then skips it.
     */
    public SignRect centerRect = new SignRect();

    public OnRealTimeListener realplayListener;
    public OnPlaybackListener playbackListener;
    public NoFileListener noFileListener;
    public NoSignListener noSignListener;

    /**
     * Set by setCenterTime; while false, layout seeds the center at the current time and adds the
     * initial open-start playback range.
     */
    public boolean initialized = false;

    /**
     * Only builds paints and the handler; no time or geometry is valid until layout() runs,
     * because scale stays 0 until then.
     */
    public TimeScaleView(Context context, View view) {
        this.view = view;
        this.context = context;
        handler = new WeakHandler<>(this);

        rulerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rulerPaint.setColor(Color.WHITE);
        rulerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        rulerPaint.setStrokeWidth(4);

        tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tickPaint.setColor(Color.argb(0xff, 0xbc, 0xbc, 0xbc));
        tickPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        tickPaint.setStrokeWidth(2);

        labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // 16 sp converted to pixels with the context's display metrics, so label size follows the
        // user's font scale.
        labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                16, this.context.getResources().getDisplayMetrics()));

        timeSignPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        timeSignPaint.setColor(Color.argb(0x99, 0x63, 0xb8, 0xff));
        timeSignPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        playbackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        playbackPaint.setColor(Color.argb(0x7d, 125, 125, 125));
        playbackPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cursorPaint.setColor(Color.argb(0x7d, 0xff, 160, 58));
        cursorPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        cursorLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cursorLinePaint.setColor(Color.argb(0xff, 0xbc, 0, 0));
        cursorLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        cursorLinePaint.setStrokeWidth(3);

        // No style is set here, so the Paint default applies; it is used only for drawLine, where
        // the stroke width matters.
        noSignLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        noSignLinePaint.setColor(Color.argb(0xff, 0xff, 165, 0));
        noSignLinePaint.setStrokeWidth(3);
    }

    /**
     * Marks the view initialized so later layout calls keep this center, and resets nowTime to the
     * same instant; only ticks are rebuilt here, so range spans keep their old x until the next
     * refresh().
     */
    public void setCenterTime(long timeMS) {
        initialized = true;
        centerTime = timeMS;
        CalendarUtils.validate(timeMS);
        nowTime = centerTime;

        rebuildTicks();
    }

    /**
     * Reports a stretch of time to the no-sign listener after normalising it: begin == 0 means an
     * open start and becomes end minus one day, a span of a day or more is cut to exactly one day
     * after begin, and a span under one minute is dropped; for example begin 1,000 and end 31,000
     * gives 30,000 ms and returns without a call, while the open-start path never applies the
     * one-minute check.
     */
    public final void notifyNoSignZone(long begin, long end) {

        if (noSignListener == null) {
            return;
        }

        if (begin == 0) {
            begin = end - 86400000L;
        } else {
            long len = end - begin;
            if (len >= 86400000L) {
                end = begin + 86400000L;
            } else if (len < 60 * 1000) {
                return;
            }
        }

        Time beginTime = new Time();
        Time endTime = new Time();
        beginTime.set(begin);
        endTime.set(end);
        LogUtil.i("XmScale notifyNoSignListener onEnterNoSignZone: 1");
        noSignListener.onEnterNosignZone(beginTime, endTime);
    }


    /**
     * Paints in layer order: major ticks with labels, minor ticks, playback spans, time-sign spans
     * over them, no-sign edge lines, the center shade, the cursor line, and finally the top and
     * bottom ruler lines so they sit above everything else. A layer whose lock is not obtained
     * within its timeout is simply missing from this frame.
     */
    public void onDraw(Canvas canvas) {

        // Half the ruler stroke width, so tick and marker lines start just below the top ruler
        // line instead of overdrawing it.
        float offset = rulerPaint.getStrokeWidth() / 2;

        try {
            // Only 50 ms of wait for ticks; an interrupt here or in the next two tryLock calls
            // jumps to the outer catch and skips the rest of the frame, including the cursor and
            // ruler lines.
            if (tickLock.tryLock(50, TimeUnit.MILLISECONDS)) {
                for (int i = 0; i < majorTicks.size(); ++i) {
                    TimeTick t = majorTicks.get(i);

                    // Major ticks are 27 px long and minor ones 15 px; each major label is centred
                    // on its tick x at the vertical middle of the view.
                    canvas.drawLine(t.x, viewTop + offset, t.x, viewTop + 27, tickPaint);
                    drawTimeLabel(canvas, t.time, (int) t.x, viewTop + (int) (viewHeight / 2));
                }

                for (int i = 0; i < minorTicks.size(); ++i) {
                    TimeTick t = minorTicks.get(i);
                    canvas.drawLine(t.x, viewTop + offset, t.x, viewTop + 15, tickPaint);
                }
                tickLock.unlock();
            }
            if (playbackLock.tryLock(200, TimeUnit.MILLISECONDS)) {
                drawRects(canvas, playbackRects, playbackPaint);
                playbackLock.unlock();
            }
            if (timeSignLock.tryLock(200, TimeUnit.MILLISECONDS)) {
                drawRects(canvas, timeSignRects, timeSignPaint);
                timeSignLock.unlock();
            }

            boolean locked = false;
            try {
                locked = noSignLock.tryLock(200, TimeUnit.MILLISECONDS);
            } catch (InterruptedException ignored) {
                // interrupted: the no-sign markers are skipped for this frame
            }
            if (locked) {

                for (SignRect s : noSignRects) {
                    // Spans entirely outside the bounds are skipped, and only the left edge of
                    // each no-sign span is drawn, as a full-height line.
                    if (s.right <= viewLeft || s.left >= viewRight) {
                        continue;
                    }
                    canvas.drawLine(s.left, viewTop + offset, s.left, viewBottom, noSignLinePaint);
                }

                noSignLock.unlock();
            }

            // The shade is drawn only when scrollBy has placed the center ahead of now; the
            // past-time branch resets left to 0.
            if (centerRect.left != 0) {
                canvas.drawRect(centerRect.left, viewTop + 2, centerRect.right, viewBottom - 2, cursorPaint);
            }
            canvas.drawLine(centerX, viewTop, centerX, viewBottom, cursorLinePaint);

            canvas.drawLine(viewLeft, viewTop, viewRight, viewTop, rulerPaint);
            canvas.drawLine(viewLeft, viewBottom, viewRight, viewBottom, rulerPaint);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inverse of the center mapping: with centerX 540 and scale 0.000075, x = 615 lies 75 /
     * 0.000075 = 1,000,000 ms after centerTime.
     */
    public final long xToTime(float x) {
        return centerTime + (long) ((x - centerX) / scale);
    }

    /**
     * Converts a duration to a pixel length; unlike xToTime it adds neither centerTime nor
     * centerX, so it is not a screen position.
     */
    public float timeToX(long timeMs) {
        return timeMs * scale;
    }

    /**
     * Stops the auto-scroll-back loop and blocks until its task finishes before applying the
     * scroll, so the background steps and this scroll do not both move centerTime; the loop exits
     * within one 20 ms sleep after the flag is seen. Any failure from get() is printed and the
     * scroll still happens.
     */
    public boolean scrollByAndWait(float distance) {
        mRestoreRunnable.setStopped(true);
        try {
            FutureTask task = mRestoreTask;
            if (task != null) {
                task.get();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return scrollBy(distance);
    }

    /**
     * Converts a pixel drag into milliseconds (dt = distance / scale; positive moves later) and
     * refreshes nowTime from the clock. The center may go at most 20 px worth of time past now:
     * beyond that it is clamped and false is returned. Between now and that limit the cursor shade
     * covers now..center, and in the past there is no shade. At scale 0.000075 the limit is 20 /
     * 0.000075 = 266,666 ms ahead of now.
     */
    public final boolean scrollBy(float distance) {
        long currentMs = System.currentTimeMillis();
        long dt = (long) (distance / scale);
        long newCenterTime = centerTime + dt;

        Time time = new Time();
        time.setToNow();
        nowTime = time.toMillis(false);

        long nowEndTime = nowTime + (long) (20 / scale);
        // Clamp case: centerTime is pinned to the limit and the shade extends 20 px on each side
        // of centerX; false tells the caller the scroll hit the end.
        if (newCenterTime >= nowEndTime) {
            centerTime = nowEndTime;
            CalendarUtils.validate(centerTime);
            rebuildTicks();
            // X of nowTime under the new center; a center 100,000 ms ahead at scale 0.000075 gives
            // centerX - 7.5.
            centerRect.left = (nowTime - centerTime) * scale + centerX;
            // Mirrors left around centerX, so the shade is symmetric about the cursor, 15 px wide
            // in the example above.
            centerRect.right = centerX + (centerX - centerRect.left);
            refresh();
            return false;
        } else if (newCenterTime < nowTime) {
            centerTime = newCenterTime;
            CalendarUtils.validate(centerTime);

            rebuildTicks();
            centerRect.left = 0;
            centerRect.right = 0;
        } else {
            centerTime = newCenterTime;
            CalendarUtils.validate(centerTime);

            rebuildTicks();
            centerRect.left = (nowTime - centerTime) * scale + centerX;
            centerRect.right = centerX + (centerX - centerRect.left);
        }

        refresh();
        return true;
    }

    /**
     * Pixel offset of timeMs from the center with 1,000 ms added before scaling; centerX is not
     * added, so the result is relative to the cursor.
     */
    public float timeToXWithOffset(long timeMs) {
        CalendarUtils.validate(timeMs);
        CalendarUtils.validate(centerTime);
        return (timeMs - centerTime + 1000) * scale;
    }

    /**
     * Divides the current hour span by value, so value > 1 zooms in and value < 1 zooms out, then
     * clamps to 1..48 hours. Tick stroke width follows: w = 2 / zoom, doubled when below 1, and
     * floored at 1; zoom 1 or 2 gives 2, zoom 3 gives 1.33, and zoom 4 or more gives 1.
     */
    public boolean zoom(float value) {
        zoom /= value;
        if (zoom < 1) {
            zoom = 1;
        } else if (zoom > 48) {
            zoom = 48;
        }

        float w = 2f / zoom;
        if (w < 1) {
            w *= 2;
            if (w < 1) {
                tickPaint.setStrokeWidth(1);
            } else {
                tickPaint.setStrokeWidth(w);
            }
        } else {
            tickPaint.setStrokeWidth(2);
        }

        // Scale must be updated first, because both rebuildTicks and refresh derive every x
        // position from it.
        updateScale();
        rebuildTicks();
        refresh();
        return true;
    }

    /**
     * Stores the bounds, then derives scale and centerX; on the first call before any
     * setCenterTime it centers on the current time and adds one playback range with no begin and
     * an end at now, so the whole past up to now is covered, then reports the previous day as a
     * no-sign zone.
     */
    public void layout(int l, int t, int r, int b) {
        viewLeft = l;
        viewTop = t;
        viewRight = r;
        viewBottom = b;
        viewWidth = r - l;
        viewHeight = b - t;

        updateScale();
        centerX = l + (float) viewWidth / 2;

        if (!initialized) {
            Time time = new Time();
            time.setToNow();
            setCenterTime(time.toMillis(false));

            SignRect signRect = new SignRect();
            // A null begin is read by the layout methods as time 0 with offset viewLeft, which
            // puts the left edge far off-screen to the left.
            signRect.record.begin = null;
            signRect.record.end = new Time();
            signRect.record.end.set(nowTime);

            playbackLock.lock();
            playbackRects.add(signRect);
            playbackLock.unlock();

            refresh();
            notifyNoSignZone(0, time.toMillis(false));
        }
    }

    public void setNoFileListener(NoFileListener l) {
        noFileListener = l;
    }

    public void setNoSignListener(NoSignListener l) {
        noSignListener = l;
    }

    public void setPlaybackListener(OnPlaybackListener l) {
        playbackListener = l;
    }

    public void setRealplayListener(OnRealTimeListener l) {
        realplayListener = l;
    }

    public void setCursorColor(int color) {
        cursorPaint.setColor(color);
    }

    public void setTimeSignColor(int color) {
        timeSignPaint.setColor(color);
    }

    public void setPlaybackRects(List<TimeRange> recs) {
        List<SignRect> rects = new ArrayList<>();
        // A null list keeps the existing rects. A non-null list replaces them under
        // playbackLock.
        if (recs != null) {
            for (TimeRange r : recs) {
                rects.add(new SignRect(r));
            }
        }
        playbackLock.lock();
        if (recs != null) {
            playbackRects.clear();
        }
        playbackRects.addAll(rects);
        playbackLock.unlock();
        // Spans are positioned after replacement so the next onDraw draws the new ranges at
        // current x values.
        layoutPlaybackRects();
    }

    /**
     * One tick: its screen x, its epoch time, and the broken-down Time used for the HH:mm label.
     */
    public static class TimeTick {
        public float x;
        public long timeMs;
        public Time time;

        public TimeTick(float x, long timeMs, Time time) {
            this.x = x;
            this.timeMs = timeMs;
            this.time = time;
        }
    }

    /**
     * Files one candidate tick into the lists. Times with non-zero seconds are dropped, whole
     * minutes that are not whole hours become minor, and whole hours become major on a stride
     * chosen by zoom (every hour below 6, every 2nd below 12, every 4th below 24, every 8th up to
     * 48) and minor otherwise. Midnight always goes to dayTicks and majorTicks. At zoom 8, 14:00
     * is major, while 15:00 and 15:06 are minor. Returns true even when the lock was busy and the
     * tick was dropped.
     */
    public final boolean addTick(long timeMs, float x) {

        try {
            if (!tickLock.tryLock(200, TimeUnit.MILLISECONDS)) {
                return true;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }

        boolean isMajor = false;
        Time time = new Time();
        try {
            // A failure to set the Time is only printed, and the tick is then classified from
            // whatever fields the Time holds.
            time.set(timeMs);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (time.second == 0) {
            if (time.minute == 0) {
                if (zoom < 6) {
                    isMajor = true;
                    majorTicks.add(new TimeTick(x, timeMs, time));
                } else if (zoom < 12) {
                    if (time.hour % 2 == 0) {
                        isMajor = true;
                        majorTicks.add(new TimeTick(x, timeMs, time));
                    }
                } else if (zoom < 24) {
                    if (time.hour % 4 == 0) {
                        isMajor = true;
                        majorTicks.add(new TimeTick(x, timeMs, time));
                    }
                } else if (zoom <= 48) {
                    if (time.hour % 8 == 0) {
                        isMajor = true;
                        majorTicks.add(new TimeTick(x, timeMs, time));
                    }
                }

                if (!isMajor) {
                    minorTicks.add(new TimeTick(x, timeMs, time));
                }

                // Midnight is forced into majorTicks even when the hour stride rejected it, so
                // every day boundary gets a label.
                if (time.hour == 0) {
                    dayTicks.add(new TimeTick(x, timeMs, time));
                    if (!isMajor) {
                        majorTicks.add(new TimeTick(x, timeMs, time));
                    }
                }
            } else {
                minorTicks.add(new TimeTick(x, timeMs, time));
            }
        }
        tickLock.unlock();

        return true;
    }

    /**
     * Two-digit form for labels: 7 becomes "07" and 12 stays "12".
     */
    public final String padTwoDigits(int val) {
        if (val <= 9) {
            return "0" + val;
        } else {
            return "" + val;
        }
    }

    /**
     * Formats an epoch time as yyyyMMdd in the default time zone; used only to compare calendar
     * days. A new SimpleDateFormat is built per call, so no formatter is shared between threads.
     */
    public final String formatDate(long time) {
        DateFormat sFormat = new SimpleDateFormat("yyyyMMdd");
        LogUtil.i("IntTransToDatetr: systime " + System.currentTimeMillis());
        LogUtil.i("IntTransToDatetr:time" + time);
        Date curDate = new Date(time);
        curDate.setTime(time);
        LogUtil.i("IntTransToDatetr: curDate:" + curDate);
        String str = sFormat.format(curDate);
        LogUtil.i("IntTransToDatetr: after format time:" + str);
        return str;
    }

    /**
     * When day is today, stored time-sign ranges from today's midnight on are removed first, so
     * today's list replaces earlier results instead of duplicating them; for any other day the
     * ranges are only appended. removeSignRectsOfDay takes timeSignLock itself, so it runs before
     * the lock is taken here.
     */
    public void addTimeSignRectsOfDay(Time day, List<TimeRange> recs) {

        if (formatDate(day.toMillis(false)).equals(formatDate(System.currentTimeMillis()))) {
            removeSignRectsOfDay(day);
        }

        List<SignRect> rects = new ArrayList<>();
        timeSignLock.lock();
        if (recs != null) {
            for (TimeRange r : recs) {
                rects.add(new SignRect(r));
            }
        }
        timeSignRects.addAll(rects);
        timeSignLock.unlock();
        LogUtil.i("mTimeSignRects.size3:" + timeSignRects.size());

        layoutTimeSignRects();
    }

    /**
     * Appends every range as-is, with no overlap handling; duplicates stay and are drawn twice.
     */
    public void addTimeSignRects(List<TimeRange> recs) {
        List<SignRect> rects = new ArrayList<>();
        timeSignLock.lock();
        if (recs != null) {
            for (TimeRange r : recs) {
                rects.add(new SignRect(r));
            }
        }
        timeSignRects.addAll(rects);
        timeSignLock.unlock();

        layoutTimeSignRects();
    }

    /**
     * A null or empty list leaves the stored markers untouched; the lock is released on that early
     * return as well.
     */
    public void addNoSignRects(List<TimeRange> recs) {
        noSignLock.lock();
        if (recs == null || recs.isEmpty()) {
            noSignLock.unlock();
            return;
        }

        List<SignRect> rects = new ArrayList<>();
        for (TimeRange r : recs) {
            rects.add(new SignRect(r));
        }
        noSignRects.addAll(rects);
        noSignLock.unlock();

        layoutNoSignRects();
    }

    /**
     * Overlaps are resolved in two passes: first within the incoming list by mergeOverlaps, then
     * against the stored spans by removeOverlappingSign under timeSignLock, which can trim the
     * incoming range, drop it, or delete stored spans it supersedes. Only survivors are appended.
     */
    public void addTimeSignRectsFiltered(List<TimeRange> recs) {
        List<SignRect> rects = new ArrayList<>();
        recs = mergeOverlaps(recs);
        timeSignLock.lock();
        if (recs != null) {
            for (TimeRange r : recs) {
                SignRect rect = new SignRect(r);
                if (!removeOverlappingSign(rect)) {
                    rects.add(rect);
                }
            }

        }

        timeSignRects.addAll(rects);

        timeSignLock.unlock();

        layoutTimeSignRects();
    }

    /**
     * The integer width divided by a float yields fractional pixels per millisecond; for 720 px at
     * zoom 2 it is 720 / 7,200,000 = 0.0001.
     */
    public final void updateScale() {
        scale = (viewRight - viewLeft) / (60 * 60 * 1000 * zoom);
    }

    /**
     * Maps each no-sign range to x using (t - centerTime) * scale + centerX; a null begin becomes
     * time 0 measured from viewLeft. Example: begin one hour before centerTime at scale 0.000075
     * and centerX 540 gives left = -270 + 540 = 270.
     */
    public final void layoutNoSignRects() {
        noSignLock.lock();
        for (SignRect s : noSignRects) {
            TimeRange r = s.record;
            Time beginTime = r.begin;
            long begin = beginTime == null ? 0 : beginTime.toMillis(false);
            float offset = r.begin == null ? viewLeft : centerX;
            s.left = (begin - centerTime) * scale + offset;

            Time endTime = r.end;
            long end = endTime.toMillis(false);
            offset = endTime == null ? viewRight : centerX;
            s.right = (end - centerTime) * scale + offset;
        }
        noSignLock.unlock();
    }

    /**
     * Clears the tick lists, then walks candidate times across the view at a step chosen by zoom:
     * 360,000 ms (6 min) below zoom 6, 12 min below 12, 24 min below 24, 48 min up to 48, and one
     * hour only for zoom above 48, which zoom() never leaves. At zoom 4 that is about 40
     * candidates. Each candidate goes through addTick, which decides whether it is kept.
     */
    public final boolean rebuildTicks() {

        try {
            if (tickLock.tryLock(200, TimeUnit.MILLISECONDS)) {
                minorTicks.clear();
                majorTicks.clear();
                dayTicks.clear();
                tickLock.unlock();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }

        long curTicktime = System.currentTimeMillis();

        long interval;

        if (zoom < 6) {
            interval = 60 * 60 * 100;
        } else if (zoom < 12) {
            interval = 60 * 60 * 200;
        } else if (zoom < 24) {
            interval = 60 * 60 * 400;
        } else if (zoom <= 48) {
            interval = 60 * 60 * 800;
        } else {
            interval = 60 * 60 * 1000;
        }

        // Time at viewLeft: half the width converted to milliseconds before the center.
        long firstTime = centerTime - (long) (viewWidth / (2.0F * scale));
        // Rounds up to the next multiple of interval strictly after firstTime: firstTime 1,000,000
        // with interval 360,000 leaves a remainder of 280,000, giving 1,080,000; an exact multiple
        // advances a full interval.
        long time = interval - (firstTime % interval) + firstTime;

        // Screen x of the first candidate; x and time then advance in lockstep until x reaches
        // viewRight.
        float tickOffset = viewLeft + (time - firstTime) * scale;
        while (tickOffset < viewRight) {
            addTick(time, tickOffset);
            tickOffset += interval * scale;
            time += interval;
        }

        return true;
    }

    /**
     * Same time-to-x mapping as layoutNoSignRects but for time-sign spans; if the lock is not
     * obtained within 300 ms the spans keep their previous x until the next call.
     */
    public final void layoutTimeSignRects() {
        boolean locked;
        try {
            locked = timeSignLock.tryLock(300, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
            return;
        }

        if (locked) {
            for (SignRect s : timeSignRects) {
                TimeRange r = s.record;
                Time beginTime = r.begin;
                long beginTime1 = beginTime == null ? 0 : beginTime.toMillis(false);
                float offset = r.begin == null ? viewLeft : centerX;
                s.left = (beginTime1 - centerTime) * scale + offset;

                Time endTime = r.end;
                long endTime1 = endTime.toMillis(false);
                offset = endTime == null ? viewRight : centerX;
                s.right = (endTime1 - centerTime) * scale + offset;
            }
            timeSignLock.unlock();
        }
    }

    /**
     * Recomputes x for all three range lists from the current centerTime and scale; it does not
     * invalidate the view, so the result shows on the next onDraw.
     */
    public final void refresh() {
        layoutTimeSignRects();
        layoutPlaybackRects();
        layoutNoSignRects();
    }

    public final void layoutPlaybackRects() {
        boolean locked;
        try {
            locked = playbackLock.tryLock(300, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
            return;
        }

        if (locked) {
            for (SignRect s : playbackRects) {
                TimeRange r = s.record;
                Time beginTime = r.begin;
                long beginTime1 = beginTime == null ? 0 : beginTime.toMillis(false);
                float offset = r.begin == null ? viewLeft : centerX;
                s.left = (beginTime1 - centerTime) * scale + offset;

                Time endTime = r.end;
                long endTime1 = endTime.toMillis(false);
                offset = endTime == null ? viewRight : centerX;
                s.right = (endTime1 - centerTime) * scale + offset;
            }
            playbackLock.unlock();
        }
    }

    /**
     * Each list is cleared only if its lock is obtained within 200 ms, so a busy list survives;
     * ticks and the cursor shade are not touched.
     */
    public void clearAll() {
        boolean locked = false;
        try {
            locked = timeSignLock.tryLock(200, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (locked) {
            timeSignRects.clear();
            timeSignLock.unlock();
        }
        locked = false;
        try {
            locked = playbackLock.tryLock(200, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (locked) {
            playbackRects.clear();
            playbackLock.unlock();
        }

        locked = false;
        try {
            locked = noSignLock.tryLock(200, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (locked) {
            noSignRects.clear();
            noSignLock.unlock();
        }
    }

    /**
     * Decides what the center now points at. Ahead of now, it enters real-time mode and starts the
     * scroll-back task. Otherwise a time-sign span under centerX starts playback of that range.
     * Failing that, it reports the visible playback segment as a no-sign zone and, when no
     * playback span contains the center, reports a missing file at centerTime.
     */
    public void checkPlayback() {
        if (centerTime > nowTime) {
            if (realplayListener != null) {
            	LogUtil.i("onEnterRealplay: 2");
                realplayListener.onEnterRealplay();
            }
            // The flag is cleared before submitting because scrollByAndWait leaves it set, which
            // would end the loop at once.
            mRestoreRunnable.setStopped(false);
            mRestoreTask = TaskExecutor.submit(mRestoreRunnable);
        } else {
            TimeRange selectedTimeRec = null;
            float pos = 0;
            timeSignLock.lock();
            // The loop does not break, so when spans overlap the last one containing centerX is
            // selected.
            for (int i = 0; i < timeSignRects.size(); ++i) {
                SignRect signRec = timeSignRects.get(i);
                if (centerX >= signRec.left && centerX <= signRec.right) {
                    // Fraction of the way through the range, only logged: begin 10:00, end 11:00
                    // and center 10:15 give 0.25.
                    pos = ((centerTime - (signRec.record.begin == null ? 0 : signRec.record.begin.toMillis(false))) * 1.0f) / (signRec.record.end.toMillis(false) - (signRec.record.begin == null ? 0 : signRec.record.begin.toMillis(false)));
                    selectedTimeRec = timeSignRects.get(i).record;

                    Logger2.log("AAAAAQQQQQ", "mCenterX:" + centerX + ",signRec.beginX:" + signRec.left
                            + ",signRec.endX:" + signRec.right + ",mCenterTimeMs:" + centerTime
                            + ",signRec.timeRect.BeginTime:" + (signRec.record.begin == null ? 0 : signRec.record.begin.toMillis(false))
                            + ",signRec.timeRect.EndTime:" + signRec.record.end.toMillis(false) + ",pos:" + pos);
                }
            }
            timeSignLock.unlock();
            Logger2.log("AAAAA", "XmScale -> mEnterPlaybackLis.onEnterPlayback ================");
            if (selectedTimeRec != null) {
                if (playbackListener != null) {
                    Logger2.log("AAAAA", "XmScale -> mEnterPlaybackLis.onEnterPlayback");
                    playbackListener.onEnterPlayback(selectedTimeRec, centerTime);

                }
            } else {
                Logger2.log("AAAAA", "XmScale -> mEnterPlaybackLis.onEnterPlayback ================");
                // is the center inside a playback range
                boolean locked = false;
                playbackLock.lock();
                // Here locked means the center lies inside some playback span; it decides the
                // no-file report below.
                for (int i = 0; i < playbackRects.size(); ++i) {
                    SignRect signRec = playbackRects.get(i);
                    if (centerX >= signRec.left && centerX <= signRec.right) {
                        locked = true;
                        break;
                    }
                }
                playbackLock.unlock();

                // find the visible playback segment
                long begin = -1, end = -1;
                playbackLock.lock();
                // The last playback span that overlaps the view wins; its begin and end are
                // clipped to the view edges before being reported.
                for (int i = 0; i < playbackRects.size(); ++i) {
                    if (playbackRects.get(i).left > viewRight || playbackRects.get(i).right < viewLeft) {
                        continue;
                    }
                    SignRect s = playbackRects.get(i);

                    Time b = s.record.begin;
                    begin = b == null ? 0 : b.toMillis(false);

                    Time e = s.record.end;
                    end = e == null ? 0 : e.toMillis(false);

                    // An open-start span running past the right edge reports the time at viewRight
                    // as its end instead of the stored end.
                    if (s.record.begin == null && s.right > viewRight) {
                        end = centerTime + (long) ((viewRight - centerX) / scale);
                    }

                    // A span covering the whole width reports the time at viewLeft as its begin.
                    if (s.left < viewLeft && s.right > viewRight) {
                        begin = xToTime(viewLeft);
                    }
                }
                playbackLock.unlock();

                if (begin != -1 && end != -1) {
                    notifyNoSignZone(begin, end);
                }

                if (!locked && noFileListener != null) {
                    Time time = new Time();
                    time.set(centerTime);
                    LogUtil.i("mEnterNoFilePointLis.onNoFileAt(time)");
                    LogUtil.i("CenterTime ctrlFinish onNoFile: 1");
                    noFileListener.onNoFileAt(time);
                }
            }
        }
    }

    /**
     * Removes every stored time-sign span whose begin is at or after local midnight of day,
     * including spans on later days, not only that day. The index steps back after each removal so
     * the element shifted into that slot is still checked. The first size log reads the list
     * outside the lock.
     */
    public final void removeSignRectsOfDay(Time day) {
        LogUtil.i("mTimeSignRects.size1:" + timeSignRects.size());
        Time time = new Time();
        // Time.set takes second, minute, hour, day of month, month, year, so this is 00:00:00 of
        // the given date.
        time.set(0, 0, 0, day.monthDay, day.month, day.year);
        timeSignLock.lock();

        for (int i = 0; i < timeSignRects.size(); i++) {
            if (timeSignRects.get(i).record.begin.toMillis(false) >= time.toMillis(false)) {
                timeSignRects.remove(i);
                i--;
            }
        }
        timeSignLock.unlock();
        LogUtil.i("mTimeSignRects.size2:" + timeSignRects.size());
    }

    /**
     * Draws HH:mm centred on (centerX, centerY); the centerX parameter is the tick x and hides the
     * field of the same name. The baseline is centerY + (bottom - top) / 2 - bottom, so with top
     * -40 and bottom 10 it is centerY + 15, which puts the text's vertical middle on centerY.
     */
    public final void drawTimeLabel(Canvas canvas, Time time, int centerX, int centerY) {
        String time1 = padTwoDigits(time.hour) + ":" + padTwoDigits(time.minute);

        float textWidth = labelPaint.measureText(time1);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = labelPaint.getFontMetrics();
        float baseline = centerY + (fm.bottom - fm.top) / 2 - fm.bottom;
        canvas.drawText(time1, (float) centerX, baseline, labelPaint);
    }

    /**
     * Spans fully outside the bounds are skipped; the rest are inset 2 px from top and bottom so
     * the ruler lines stay visible over them.
     */
    public final void drawRects(Canvas canvas, List<SignRect> rects, Paint paint) {
        for (SignRect r : rects) {
            if (r.right <= viewLeft || r.left >= viewRight) {
                continue;
            }
            RectF rect = new RectF(r.left, viewTop + 2, r.right, viewBottom - 2);
            canvas.drawRect(rect, paint);
        }
    }

    // Trims or drops ranges of the list that overlap another range of it
    public final List<TimeRange> mergeOverlaps(List<TimeRange> recs) {
        // Compares range i with each later range j, mutating the list and the ranges in place and
        // returning the same list. If i starts inside j: i ending within j drops i, the same start
        // with i longer drops j, otherwise i's begin moves to j's end. If j starts inside i: j
        // ending within i drops j, the same start with j longer drops i, otherwise i's end moves
        // to j's begin. Example: i = [10,20] and j = [15,30] make i [10,15].
        for (int i = 0; i < recs.size(); ++i) {
            TimeRange r1 = recs.get(i);
            for (int j = i + 1; j < recs.size(); ++j) {

                // Reread inside the inner loop; it is the same element as r1 and sees trims made
                // in earlier iterations.
                TimeRange r2 = recs.get(i);
                TimeRange r3 = recs.get(j);
                long begin1 = r2.begin == null ? 0 : r2.begin.toMillis(false);
                long begin2 = r3.begin == null ? 0 : r3.begin.toMillis(false);
                long end1 = r2.end.toMillis(false);
                long end2 = r3.end.toMillis(false);

                if (begin1 >= begin2 && begin1 < end2) {
                    if (end1 <= end2) {
                        // After removing i, the index steps back and the inner loop stops, so the
                        // range shifted into slot i is compared from its own start.
                        recs.remove(i);
                        i--;
                        break;
                    } else if (end1 > end2) {
                        if (begin1 == begin2) {
                            recs.remove(j);
                            j--;
                        } else {
                            r2.begin = new Time();
                            r2.begin.set(r3.end.toMillis(false));
                        }
                        continue;
                    }
                }

                if (begin2 >= begin1 && begin2 < end1) {
                    if (end2 <= end1) {
                        recs.remove(j);
                        j--;
                    } else if (end2 > end1) {
                        if (begin1 == begin2) {
                            recs.remove(i);
                            i--;
                            break;
                        } else {
                            r2.end = new Time();
                            r2.end.set(r3.begin.toMillis(false));
                        }
                    }
                }
            }
        }
        return recs;
    }

    // Resolves overlaps between a new rect and the stored ones; true when the new rect is already covered
    public final boolean removeOverlappingSign(SignRect ins) {
        // The caller holds timeSignLock, and stored spans are removed in place. If a stored span
        // starts inside the new one: ending within it deletes the stored span, the same start with
        // the stored span longer reports the new one as covered, otherwise the new end is cut to
        // the stored begin. If the new span starts inside a stored one: ending within it reports
        // covered, the same start with the new one longer deletes the stored span, otherwise the
        // new begin moves to the stored end. Example: stored [10,20] and new [15,30] make the new
        // span [20,30].
        try {
            for (int i = 0; i < timeSignRects.size(); ++i) {
                SignRect r1 = timeSignRects.get(i);
                long begin1 = r1.record.begin == null ? 0 : r1.record.begin.toMillis(false);
                long end1 = r1.record.end.toMillis(false);
                long begin2 = ins.record.begin == null ? 0 : ins.record.begin.toMillis(false);
                long end2 = ins.record.end.toMillis(false);

                if (begin1 >= begin2 && begin1 < end2) {
                    if (end1 <= end2) {
                        timeSignRects.remove(i);
                        i--;
                        continue;
                    } else if (end1 > end2) {
                        if (begin1 == begin2) {
                            return true;
                        } else {
                            ins.record.end = new Time();
                            ins.record.end.set(r1.record.begin.toMillis(false));
                            continue;
                        }
                    }
                }
                if (begin2 >= begin1 && begin2 < end1) {
                    if (end2 <= end1) {
                        return true;
                    } else if (end2 > end1) {
                        if (begin1 == begin2) {
                            timeSignRects.remove(i);
                            i--;
                            continue;
                        } else {
                            ins.record.begin = new Time();
                            ins.record.begin.set(r1.record.end.toMillis(false));
                            continue;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception is printed and false is returned, so the caller still adds the rect,
            // possibly partly trimmed.
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Pairs a time range with its pixel span; left and right are only valid after the matching
     * layout method has run for the current centerTime and scale.
     */
    public static class SignRect {
        public float left;
        public float right;
        public TimeRange record;

        public SignRect() {
            // The default record has null begin and end; layout assigns a real end before this
            // rect is added to any list.
            record = new TimeRange(null, null);
        }

        public SignRect(TimeRange rec) {
            record = rec;
        }
    }

    /**
     * Returns a new Time each call, so callers can change it without moving the view.
     */
    public Time getCenterTime() {
        Time time = new Time();
        time.set(centerTime);
        return time;
    }

    /**
     * A copy taken without tickLock; later tick rebuilds do not change the returned list.
     */
    public List<TimeTick> getDayTicks() {
        List<TimeTick> list = new ArrayList<>();
        list.addAll(dayTicks);
        return list;
    }

    /**
     * Returns the live list, not a copy; callers that iterate it should hold timeSignLock, since
     * other methods mutate it.
     */
    public List<SignRect> getTimeSignRects() {
        return timeSignRects;
    }
    /**
     * A single runnable reused for every scroll-back run; mRestoreTask holds the running
     * submission and is set back to null when the loop ends.
     */
    public RestoreRunnable mRestoreRunnable = new RestoreRunnable();
    public TaskExecutor.TaskFuture mRestoreTask;
    /**
     * Runs on a TaskExecutor thread while the center is ahead of nowTime and not stopped, posting
     * a 2 px backward scrollBy to the handler every 20 ms, so the moves happen on the handler's
     * thread. At scale 0.000075 each step is 26,666 ms, about 50 steps a second; scrollBy
     * refreshes nowTime, which the loop condition reads.
     */
    public class RestoreRunnable implements Runnable {

        public boolean mStopped;

        public void setStopped(boolean stopped) {
            this.mStopped = stopped;
        }

        @Override
        public void run() {

            ThreadLog.log("timeline mRestoreRunnable thread");

            while (centerTimeOf(TimeScaleView.this) > nowTimeOf(TimeScaleView.this) && !mStopped) {
                handlerOf(TimeScaleView.this).post(new Runnable() {

                    @Override
                    public void run() {
                        scrollRestore(TimeScaleView.this, -2);
                        viewOf(TimeScaleView.this).postInvalidate();
                    }
                });

                try {
                    Thread.sleep(20);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // Clearing the task lets scrollByAndWait skip the wait once the loop has ended on its
            // own.
            mRestoreTask = null;
        }

    }
    /**
     * Static accessors through which the inner RestoreRunnable reads the outer instance's fields
     * and calls scrollBy.
     */
    public static long centerTimeOf(TimeScaleView timeScaleView) {
        return timeScaleView.centerTime;
    }

    public static long nowTimeOf(TimeScaleView timeScaleView) {
        return timeScaleView.nowTime;
    }

    public static boolean scrollRestore(TimeScaleView timeScaleView, float distance) {
        return timeScaleView.scrollBy(distance);
    }

    public static View viewOf(TimeScaleView timeScaleView) {
        return timeScaleView.view;
    }

    public static WeakHandler handlerOf(TimeScaleView timeScaleView) {
        return timeScaleView.handler;
    }
}
