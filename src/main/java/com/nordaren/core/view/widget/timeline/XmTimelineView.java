/*
 * A scrollable, zoomable timeline view that draws a time scale under a strip of date labels and
 * turns recorded time ranges into covered spans and the gaps between them. Range data goes through
 * the add*TimeRects methods: addRect merges the covered span into rects, the records go to the
 * TimeScaleView renderer, and getCurUnSignedRects hands the gaps back to it as playback rects.
 * Drags, flings and animated scrolls all end in sendScrollMessage, which runs messageCallback on
 * the calling thread to move the renderer and request a redraw. The scrolling, flinging and
 * touchable flags are written from the UI thread, scroll threads and the executor. CtrlTimer fires
 * 400 ms after a gesture settles and asks the renderer to check playback only when neither flag is
 * set.
 */
package com.nordaren.core.view.widget.timeline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import app.handler.HandlerThreadHelper;
import app.handler.WeakHandler;
import com.nordaren.utils.ThreadLog;
import task.TaskExecutor;
import logging.Logger2;
import app.timer.CountTimer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import timeline.NoSignListener;
import timeline.NoFileListener;
import timeline.OnPlaybackListener;
import timeline.OnRealTimeListener;
import timeline.OnFirstRectDrawnListener;
import timeline.OnInitFinishListener;
import timeline.OnScrollToTimeEndListener;
import timeline.OnDrawFinishListener;
import timeline.OnCtrlLifeListener;
import timeline.TimelineListener;
import timeline.TipLabel;
import timeline.TimeRange;

public class XmTimelineView extends View implements TimelineListener {

    /**
     * UI_MSG_SCROLL is the only what value messageCallback handles; the UI_INTENT_* values go in
     * arg1 and choose the branch.
     */
    private static final int UI_MSG_SCROLL = 1;
    private static final int UI_INTENT_SCROLL = 1;
    private static final int UI_INTENT_SCROLL_ANI = 2;
    private static final int UI_INTENT_FLING = 3;

    /**
     * Static, so every instance shares it; it guards creating and quitting looperHandler in
     * onWindowVisibilityChanged.
     */
    public static final Object signLock = new Object();
    /**
     * Static callback that receives the view as owner. The plain scroll branch reads the distance
     * from the bundle and clears tipText, so onDraw goes back to showing the center time. The
     * other two branches read arg2. In the fling branch a false result from scrollByAndWait sets
     * the fling velocity to 0, so FlingRunnable's next loop sees it below 100 and ends.
     */
    public static HandlerThreadHelper.HandlerCallback<XmTimelineView> messageCallback = new HandlerThreadHelper.HandlerCallback<XmTimelineView>() {
        @Override
        public boolean handleMessage(XmTimelineView owner, Message message) {
            switch (message.what) {
                case 1:
                    if (UI_INTENT_SCROLL == message.arg1) {
                        Bundle data = message.getData();
                        float distance = data.getFloat("distancexX");
                        getRenderer(owner).scrollByAndWait(distance);
                        setTipText(owner, "");
                        owner.postInvalidate();

                    } else if (UI_INTENT_SCROLL_ANI == message.arg1) {
                        float distance = message.arg2;
                        getRenderer(owner).scrollByAndWait(distance);
                        owner.postInvalidate();
                    } else if (UI_INTENT_FLING == message.arg1) {
                        float distance = message.arg2;
                        if (!getRenderer(owner).scrollByAndWait(distance)) {
                            FlingRunnable.updateFling(getFlingRunnable(owner), 0.0f);
                        }
                        owner.postInvalidate();
                    }
                    break;
            }
            return true;
        }
    };
    public OnDrawFinishListener drawFinishListener;
    public OnFirstRectDrawnListener firstRectListener;
    public NoSignListener noSignZoneListener;
    public TimelineGestureDetector touchController;
    public WeakHandler<XmTimelineView> messageHandler = new WeakHandler<>(this);
    /**
     * Null until the window becomes visible; sendScrollMessage drops every scroll while it is
     * null.
     */
    public HandlerThreadHelper<XmTimelineView> looperHandler = null;
    public boolean layoutReady = false;
    /**
     * Stays registered, so it runs on each global layout pass, not only the first. Setting
     * layoutReady lets onDraw begin reporting to firstRectListener.
     */
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            layoutReady = true;
            if (drawFinishListener != null) {
                long nt = System.currentTimeMillis();
                drawFinishListener.onDrawFinish();
            }
        }
    };
    public OnInitFinishListener initFinishListener;
    public Time centerTime = null;
    public OnCtrlLifeListener ctrlLifeListener;
    public OnScrollToTimeEndListener scrollEndListener;
    /**
     * The last submitted fling task; startFling and onDown stop it and block on get() before a new
     * gesture moves the scale.
     */
    public TaskExecutor.TaskFuture scrollFuture;
    /**
     * Counts calls to smoothScrollTo.
     */
    public int pendingScrolls;
    /**
     * Covered spans, kept in order of begin and merged by addRect. A null begin means an open
     * start and is compared as 0 ms; ends are dereferenced and must not be null.
     */
    public List<TimeRange> rects = new ArrayList<TimeRange>();
    /**
     * Shown in the center label instead of HH:mm when it is non-empty and no scroll is running.
     */
    public String tipText = "";
    public CtrlTimer ctrlTimer = new CtrlTimer(this);
    public boolean flinging = false;

    /**
     * Zoom since the current pinch began; onScaleBegin and onScaleEnd reset it to 1 so applyZoom
     * turns cumulative pinch factors into step ratios.
     */
    public float scaleFactor = 1;
    public FlingRunnable flingRunnable = new FlingRunnable();
    public boolean touchable = true;
    /**
     * getContext() is usable in these field initializers because Java runs them after the super
     * constructor has stored the context.
     */
    public TimeScaleView renderer = new TimeScaleView(getContext(), this);
    public boolean scrolling = false;
    public TipLabel tipLabel = new TipLabel(getContext(), Color.argb(125, 174, 174, 174));
    public TipLabel markLabel = new TipLabel(getContext(), Color.argb(125, 255, 255, 255));

    public XmTimelineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XmTimelineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initGestures(context);
    }

    /**
     * Builds the gaps around rects. There is a gap before the first span when its begin is known,
     * a gap between neighbours unless they touch to the second, and a gap from the last end to now
     * when that is more than a minute.
     */
    private List<TimeRange> getCurUnSignedRects() {
        List<TimeRange> rects = new ArrayList<TimeRange>();

        for (int i = 0; i < this.rects.size(); i++) {
            TimeRange rect = this.rects.get(i);

            if (i == 0) {
                if (rect.begin != null) {
                    TimeRange unsignedRect = new TimeRange(null, rect.begin);
                    rects.add(unsignedRect);
                }
            }
            if (i > 0) {
                // Both bounds are cut to whole seconds, and a missing previous end counts as 0.
                // Example: previous end 10:00:05.700 and next begin 10:00:06.200 give 10:00:05 and
                // 10:00:06, which are exactly 1000 ms apart, so no gap is added.
                long bef = 0, aft = 0;
                if (this.rects.get(i - 1).end != null) {
                    bef = this.rects.get(i - 1).end.toMillis(false) / 1000;
                    bef *= 1000;
                }
                if (rect.begin != null) {
                    aft = rect.begin.toMillis(false) / 1000;
                    aft *= 1000;
                }

                if (bef != aft
                        && bef + 1000 != aft) {
                    Time start = new Time();
                    Time end = new Time();

                    start.set(bef);
                    end.set(aft);

                    TimeRange unsignedRect = new TimeRange(start, end);

                    rects.add(unsignedRect);
                }

            }
            // With a single span, both the leading check at i == 0 and this trailing check run on
            // it.
            if (i == this.rects.size() - 1) {
                Time now = new Time();
                now.setToNow();
                if (now.toMillis(false) - rect.end.toMillis(false) > 60000L) {
                    TimeRange unsignedRect = new TimeRange(rect.end, now);
                    rects.add(unsignedRect);
                }
            }
        }

        return rects;
    }

    /**
     * Static accessors and setters so the static messageCallback and the inner classes reach the
     * view's state through an explicit owner.
     */
    public static TimeScaleView getRenderer(XmTimelineView owner) {
        return owner.renderer;
    }

    public static void postScrollMessage(XmTimelineView owner, int what, float distancexX) {
        owner.sendScrollMessage(what, distancexX);
    }

    public static String setTipText(XmTimelineView owner, String val) {
        return owner.tipText = val;
    }

    public static void flingBy(XmTimelineView owner, float v) {
        owner.startFling(v);
    }

    public static float setScaleFactor(XmTimelineView owner, float i) {
        return owner.scaleFactor = i;
    }

    public static void scaleBy(XmTimelineView owner, float i) {
        owner.applyZoom(i);
    }

    public static void refreshCenterRecord(XmTimelineView owner) {
        owner.refreshCenter();
    }

    public static OnScrollToTimeEndListener getScrollEndListener(XmTimelineView owner) {
        return owner.scrollEndListener;
    }

    public static FlingRunnable getFlingRunnable(XmTimelineView owner) {
        return owner.flingRunnable;
    }

    public static boolean isScrolling(XmTimelineView owner) {
        return owner.scrolling;
    }

    public static boolean setScrolling(XmTimelineView owner, boolean val) {
        return owner.scrolling = val;
    }

    public static boolean isFlinging(XmTimelineView owner) {
        return owner.flinging;
    }

    public static boolean setFlinging(XmTimelineView owner, boolean val) {
        return owner.flinging = val;
    }

    public static OnCtrlLifeListener getCtrlLifeListener(XmTimelineView owner) {
        return owner.ctrlLifeListener;
    }

    public static TaskExecutor.TaskFuture getScrollFuture(XmTimelineView owner) {
        return owner.scrollFuture;
    }

    /**
     * Stop before start so the 400 ms countdown begins again; each new gesture end pushes the
     * playback check back.
     */
    public void restartCtrlTimer() {
        ctrlTimer.stop();
        ctrlTimer.start(400);
    }

    /**
     * The renderer gets only the ratio to the previous factor. Example: pinch factors 1.2 then 1.5
     * call zoom(1.2) then zoom(1.25), a total of 1.5.
     */
    public final void applyZoom(float desiredFactor) {
        renderer.zoom(desiredFactor / scaleFactor);
        this.scaleFactor = desiredFactor;

        postInvalidate();
    }

    /**
     * Animates a scroll on a new thread and turns touch off until it ends. Under 1000 px there is
     * one step per 20 px over about dis ms: 600 px gives 30 steps of 20 px at 20 ms. Larger
     * distances use 5, 10 or 15 steps over 100, 200 or 400 ms. A distance under 20 px still gets
     * one step.
     */
    public final void smoothScrollTo(final float distance, final boolean gotoPosNow) {
        setTouchable(false);
        scrolling = true;
        pendingScrolls += 1;
        new Thread() {
            @Override
            public void run() {
                super.run();
                float dis = Math.abs(distance);
                int times;
                long sleepMs;

                if (dis < 1000) {
                    sleepMs = (long) (dis);
                    times = (int) ((float) (sleepMs) * 1f / (float) (20));

                    if (times == 0) {
                        times = 1;
                    }
                } else if (dis < 2000) {
                    sleepMs = 100;
                    times = 5;
                } else if (dis < 4000) {
                    sleepMs = 200;
                    times = 10;
                } else {
                    sleepMs = 400;
                    times = 15;
                }

                // Integer division happens first, so 400 ms over 15 steps gives frames of 26 ms.
                int frameMs = (int) (sleepMs / times * 1f);
                float incr = distance / times;
                float passed = 0;

                while (times > 0) {
                    --times;

                    long loopstart = System.currentTimeMillis();

                    // The step runs synchronously through sendScrollMessage, so its cost is
                    // measured and only the rest of the frame is slept.
                    postScrollMessage(XmTimelineView.this, UI_INTENT_SCROLL_ANI, incr);

                    long loopmill = System.currentTimeMillis() - loopstart;
                    long sleepmill = frameMs - loopmill;

                    if (sleepmill > 0) {
                        try {
                            Thread.sleep(sleepmill);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    passed += incr;
                }

                // With gotoPosNow, the current time is converted again after the animation and
                // scrolled by once more, so the scale lands on now even though time moved during
                // the animation. Otherwise a remainder over 1 px makes up float rounding in the
                // summed steps.
                if (gotoPosNow) {
                    Time now = new Time();
                    now.setToNow();

                    float pos = getRenderer(XmTimelineView.this).timeToXWithOffset(now.toMillis(false));
                    postScrollMessage(XmTimelineView.this, UI_INTENT_SCROLL_ANI, pos);
                } else if (Math.abs(distance - passed) > 1) {
                    postScrollMessage(XmTimelineView.this, UI_INTENT_SCROLL_ANI, distance - passed);
                }

                // These steps run on the worker thread, so refreshCenter's range callback and the
                // scroll end listener are called off the UI thread.
                refreshCenterRecord(XmTimelineView.this);
                scrolling = false;
                XmTimelineView.this.setTouchable(true);
                XmTimelineView.this.postInvalidate();

                if (scrollEndListener != null) {
                    getScrollEndListener(XmTimelineView.this).onScrollToTimeEnd(getRenderer(XmTimelineView.this).getCenterTime());
                }
            }
        }.start();
    }

    /**
     * The message is obtained from looperHandler only to carry the data; it is passed straight to
     * messageCallback instead of being queued. Callers on worker threads therefore block until the
     * scroll returns. Exceptions are printed and swallowed.
     */
    public final void sendScrollMessage(int intent, float distancexX) {
        try {
            if (looperHandler == null)
                return;

            Message message = looperHandler.obtainMessage(UI_MSG_SCROLL);
            // every message is handled as a plain scroll carrying its distance in the bundle
            message.arg1 = UI_INTENT_SCROLL;

            Bundle bundle = new Bundle();

            bundle.putFloat("distancexX", distancexX);
            message.setData(bundle);

            messageCallback.handleMessage(this, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pads 0 to 9 with a leading zero, so 7 gives "07" and 12 gives "12".
     */
    public final String twoDigits(int n) {
        return (n <= 9 ? "0" + n : "" + n);
    }

    /**
     * Takes the sign rect whose record ended closest to now. If that end is more than a minute
     * old, the span from there to now goes to notifyRangeSelected, which cuts it to at most 10
     * minutes. Nothing is done while rects is empty.
     */
    public final void refreshCenter() {
        if (rects.size() < 1) {
            return;
        }

        Time now = new Time();

        now.setToNow();

        List<TimeScaleView.SignRect> signRects = renderer.getTimeSignRects();

        if (signRects != null) {
            int closest = findClosestIndex(signRects);

            if (closest >= 0 && closest < signRects.size()) {
                TimeScaleView.SignRect sign = signRects.get(closest);

                if ((now.toMillis(false) - sign.record.end.toMillis(false)) > 60000L) {
                    notifyRangeSelected(sign.record.end.toMillis(false), now.toMillis(false));
                }
            }
        }
    }

    /**
     * Merges one covered span into rects. ind1 and inid2 are the last spans that contain the start
     * and the end, and rmList gathers spans lying strictly inside the new one. A null start
     * compares as 0; end must not be null.
     */
    public final void addRect(Time start, Time end) {
        long ms1 = start == null ? 0 : start.toMillis(false);
        long ms2 = end.toMillis(false);

        // The first span is added as is, with no merging.
        if (rects.size() == 0) {
            rects.add(new TimeRange(start, end));
            return;
        }

        int count = rects.size();
        List<TimeRange> rmList = new ArrayList<TimeRange>();

        int ind1 = -1;
        int inid2 = -1;

        for (int i = 0; i < count; i++) {
            if ((ms1 >= (rects.get(i).begin == null ? 0 : rects.get(i).begin.toMillis(false))) && (ms1 <= rects.get(i).end.toMillis(false))) {
                ind1 = i;
            }

            if ((ms2 >= (rects.get(i).begin == null ? 0 : rects.get(i).begin.toMillis(false))) && (ms2 <= rects.get(i).end.toMillis(false))) {
                inid2 = i;
            }

            if ((ms1 < (rects.get(i).begin == null ? 0 : rects.get(i).begin.toMillis(false))) && (ms2 > rects.get(i).end.toMillis(false))) {
                rmList.add(rects.get(i));
            }
        }

        // Only the start falls inside a span, so that span is extended to the new end. Spans in
        // rmList are still removed at the bottom.
        if (ind1 != -1 && inid2 == -1) {
            rects.get(ind1).end = end;
        } else if (ind1 == -1 && inid2 != -1) {
            rects.get(inid2).begin = start;
        } else if (ind1 == -1 || inid2 == -1) {
            rects.removeAll(rmList);

            TimeRange range = new TimeRange(start, end);
            int insertPos = -1;

            for (int i1 = 0; i1 < rects.size(); i1++) {
                long mstart = rects.get(i1).begin == null ? 0 : rects.get(i1).begin.toMillis(false);
                if (mstart < ms1) {
                    insertPos = i1;
                }
            }

            if (insertPos == -1) {
                rects.add(0, range);
            } else {
                rects.add(insertPos + 1, range);
            }

            return;
        } else if (ind1 != inid2) {
            rects.get(ind1).end = rects.get(inid2).end;
            rmList.add(rects.get(inid2));
        }

        rects.removeAll(rmList);
    }


    /**
     * Scrolls by the x value renderer.timeToX gives for ms, which has no offset, and skips the
     * final jump to now.
     */
    @Override
    public void addCenterTime(long ms) {
        Logger2.debug("AAAAA", "==========ScrollByCenterTime========== " + ms);

        float x = renderer.timeToX(ms);
        smoothScrollTo(x, false);
    }

    /**
     * addRect runs first so getCurUnSignedRects sees the merged span before the gaps are handed to
     * the renderer as playback rects.
     */
    @Override
    public void addCloudTimeRects(List<TimeRange> rects, Time start, Time end) {
        addRect(start, end);

        renderer.addTimeSignRectsFiltered(rects);
        renderer.setPlaybackRects(getCurUnSignedRects());
        this.postInvalidate();
    }

    /**
     * gotoPosNow is true, so after the animation the thread scrolls once more by the position of
     * the time it reads at that moment.
     */
    @Override
    public void backToRealTime() {
        Logger2.debug("AAAAA", "==========CenterScrollToCurTime==========");
        Time now = new Time();

        now.setToNow();

        float x = renderer.timeToXWithOffset(now.toMillis(false));
        smoothScrollTo(x, true);
    }

    @Override
    public void clearAll() {
        renderer.clearAll();
    }

    /**
     * Same order as addCloudTimeRects; only the renderer call that takes the records differs.
     */
    @Override
    public void addTodayCloudTimeRects(List<TimeRange> rects, Time start, Time end) {
        addRect(start, end);
        renderer.addTimeSignRectsOfDay(start, rects);
        renderer.setPlaybackRects(getCurUnSignedRects());
        this.postInvalidate();
    }

    @Override
    public void addAlarmTimeRects(List<TimeRange> rects, Time start, Time end) {
        // Alarm ranges go only to the renderer; rects and the gaps are left unchanged, and start
        // and end are not used.
        renderer.addNoSignRects(rects);
        this.postInvalidate();
    }

    @Override
    public void addTimeRects(List<TimeRange> rects, Time start, Time end) {
        addRect(start, end);
        renderer.addTimeSignRects(rects);
        renderer.setPlaybackRects(getCurUnSignedRects());
        this.postInvalidate();

    }

    /**
     * 定位到某一时间
     */
    @Override
    public synchronized void scrollToCenterTime(Time centerTime) {
        // The lock covers only working out the position and starting the animation thread; the
        // animation itself runs without it.
        float pos = renderer.timeToXWithOffset(centerTime.toMillis(false));
        smoothScrollTo(pos, false);
    }

    @Override
    public Time getCenterTime() {
        if (renderer != null) {
            return renderer.getCenterTime();
        }
        return null;
    }

    /**
     * The height left under the label strip, matching onDraw's y. Example: 80 px high gives a
     * strip of 22 and a scale of 58.
     */
    @Override
    public int getScaleHeight() {
        int height = getMeasuredHeight();

        return (int) (height - (int) (height / 3.5f));
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    /**
     * Draws two clipped areas. Below y = height/3.5 the renderer is laid out and drawn each frame.
     * Above it go the date labels at day ticks and the center label. initFinishListener is called
     * on every draw, not once.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        long begin = System.currentTimeMillis();

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        int y = (int) (height / 3.5f);

        canvas.save();
        canvas.clipRect(0, y, width, height);
        canvas.drawColor(Color.argb(1, 1, 1, 1));

        renderer.layout(0, y, width, height);
        renderer.onDraw(canvas);

        if (initFinishListener != null) {
            initFinishListener.onInitFinish();
        }

        canvas.restore();
        canvas.save();

        canvas.clipRect(0, 0, width, y);
        canvas.drawColor(Color.argb(0, 1, 1, 1));

        List<TimeScaleView.TimeTick> dayTicks = renderer.getDayTicks();
        if (dayTicks.size() > 0) {
            for (TimeScaleView.TimeTick tick : dayTicks) {
                if (tick != null) {
                    // Time.month counts from 0, so 5 March reads "3.5".
                    markLabel.setText((tick.time.month + 1) + "." + tick.time.monthDay);
                    markLabel.layout((int) tick.x, y, 0.5f, 0, 60, y);
                    markLabel.draw(canvas);
                }
            }
        }

        long drawday = System.currentTimeMillis() - begin;

        // During a scroll, and whenever tipText is empty, the label shows the renderer's center
        // time as HH:mm.
        if (!TextUtils.isEmpty(tipText) && (!scrolling)) {
            tipLabel.setText(tipText);
        } else {
            Time now = renderer.getCenterTime();
            tipLabel.setText(twoDigits(now.hour) + ":" + twoDigits(now.minute));
        }

        tipLabel.layout((int) (width / 2f), y, 0.5f, 0, 60, y);
        tipLabel.draw(canvas);
        canvas.restore();


        // Runs on every frame once layout is done. It reports the on-screen bounds of the sign
        // rect whose record ended closest to now, from y down to the bottom.
        if (firstRectListener != null && this.layoutReady) {
            List<TimeScaleView.SignRect> firstSignRects = renderer.getTimeSignRects();

            if (firstSignRects != null) {
                if (firstSignRects.size() > 0) {
                    int index = findClosestIndex(firstSignRects);

                    if (index >= 0 && index < firstSignRects.size()) {
                        TimeScaleView.SignRect firstSignRect = firstSignRects.get(index);

                        RectF rect = new RectF(firstSignRect.left, y, firstSignRect.right, height);
                        firstRectListener.onFirstRectDrawn(rect, firstSignRect.record);
                    }
                }
            }
        }

        long end = System.currentTimeMillis();
        long dur = end - begin;
    }

    /**
     * A wrap_content style AT_MOST spec is replaced by a 400×80 dp default in pixels; the spec
     * size is not used to cap it. At density 2 this gives 800×160 px. EXACTLY and UNSPECIFIED keep
     * the spec size.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int specModeW = MeasureSpec.getMode(widthMeasureSpec);
        final int specModeH = MeasureSpec.getMode(heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int defaultWidht = 400;
        int defaultHeight = 80;

        if (specModeW == MeasureSpec.AT_MOST) {
            widthSize = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, defaultWidht, getContext()
                            .getResources().getDisplayMetrics());
        }

        if (specModeH == MeasureSpec.AT_MOST) {
            heightSize = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, defaultHeight, getContext()
                            .getResources().getDisplayMetrics());
        }

        String log = "XmTimelineView onMeasure widSize:{wsize}, heiSize:{hsize}, widMode:{wmode},heiMode:{hmode}";

        log = log.replace("{wsize}", widthSize + "");
        log = log.replace("{wmode}", specModeW + "");

        log = log.replace("{hsize}", heightSize + "");
        log = log.replace("{hmode}", specModeH + "");

        Logger2.debug("TAG", log);

        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While smoothScrollTo runs, touchable is false; returning false passes the events on, and
        // no gesture reaches the detector.
        if (!touchable) {
            return false;
        }

        touchController.onTouchEvent(ev);
        return true;
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        synchronized (signLock) {
            // 8 and 4 are View.GONE and View.INVISIBLE. When the window is hidden the handler's
            // looper is quit and the field cleared, which turns sendScrollMessage into a no-op.
            // When it is visible, any old handler is replaced by a new one.
            if (8 == visibility || 4 == visibility) {
                if (looperHandler != null) {
                    looperHandler.getLooper().quit();
                    looperHandler = null;
                }
            } else {
                if (looperHandler != null) {
                    looperHandler.getLooper().quit();
                    looperHandler = null;
                }

                looperHandler = HandlerThreadHelper.create(this, messageCallback);
            }
        }
    }

    @Override
    public void postInvalidate() {
        super.postInvalidate();
    }

    @Override
    public void setCannotGotoColor(int color) {
        renderer.setCursorColor(color);
    }


    @Override
    public void setOnCtrlLifeListener(OnCtrlLifeListener lis) {
        this.ctrlLifeListener = lis;
    }

    @Override
    public void setOnDrawFinishListener(OnDrawFinishListener lis) {
        this.drawFinishListener = lis;
    }

    @Override
    public void setOnEnterNoFilePointListener(NoFileListener lis) {
        renderer.setNoFileListener(lis);
    }

    @Override
    public void setOnEnterNosignZoneListener(NoSignListener lis) {
        this.noSignZoneListener = lis;
        renderer.setNoSignListener(lis);
    }

    @Override
    public void setOnEnterPlaybackListener(final OnPlaybackListener lis) {
        // The wrapper forwards to lis and then redraws; lis must not be null.
        renderer.setPlaybackListener(new OnPlaybackListener() {
            @Override
            public void onEnterPlayback(TimeRange range, long startMs) {
                Logger2.debug("AAAAA", "XmTimelineView -> lis.onEnterPlayback");
                lis.onEnterPlayback(range, startMs);
                XmTimelineView.this.postInvalidate();
            }
        });
    }

    @Override
    public void setOnEnterRealTimeListener(final OnRealTimeListener lis) {
        renderer.setRealplayListener(new OnRealTimeListener() {
            @Override
            public void onEnterRealplay() {
                lis.onEnterRealplay();
                XmTimelineView.this.postInvalidate();
            }
        });
    }

    @Override
    public void setOnFirstTimeRectDrawedListener(OnFirstRectDrawnListener lis) {
        this.firstRectListener = lis;
    }

    @Override
    public void setOnInitTimeFinishListener(OnInitFinishListener lis) {
        this.initFinishListener = lis;
    }

    @Override
    public void setOnScrollToTimeEndListener(OnScrollToTimeEndListener lis) {
        this.scrollEndListener = lis;
    }

    @Override
    public void setSignColor(int color) {
        renderer.setTimeSignColor(color);

        this.postInvalidate();
    }

    public void setTipColor(int color) {
        tipLabel.setColor(color);
    }

    /**
     * Unlike the resource overload, this does not redraw; the text shows on the next draw.
     */
    @Override
    public void setTipStr(String str) {
        this.tipText = str;
    }

    @Override
    public void setTipStr(int resId) {
        this.tipText = getResources().getString(resId);
        this.postInvalidate();
    }

    @Override
    public void setTouchable(boolean enable) {
        this.touchable = enable;
    }

    /**
     * Returns the index of the sign rect with the smallest now minus record end; on a tie the
     * earlier index wins. A record ending in the future gives a negative distance. Returns -1 for
     * an empty list. An IndexOutOfBoundsException is printed and the index found so far is
     * returned.
     */
    public int findClosestIndex(List<TimeScaleView.SignRect> signRects) {
        long now = System.currentTimeMillis();
        long minDis = 0;
        int index = -1;

        try {
            for (int i = 0; i < signRects.size(); i++) {
                TimeScaleView.SignRect sign = signRects.get(i);

                if (i == 0) {
                    if (sign.record != null) {
                        minDis = now - sign.record.end.toMillis(false);
                        index = 0;
                    }
                } else {
                    if (sign.record != null) {
                        long dis = now - sign.record.end.toMillis(false);

                        if (minDis > dis) {
                            minDis = dis;
                            index = i;
                        }
                    }
                }
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        return index;
    }

    /**
     * Any running fling is stopped and waited for, so only one loop ever uses the shared
     * flingRunnable; then its velocity is reset and it is resubmitted.
     */
    public final void startFling(float v) {
        if (scrollFuture != null) {
            FlingRunnable.setStopped(flingRunnable, true);

            try {
                scrollFuture.get();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        flinging = true;
        scrolling = true;
        FlingRunnable.initFling(flingRunnable, v);
        scrollFuture = TaskExecutor.submit(flingRunnable);
    }

    /**
     * Called from the constructor.
     */
    public final void initGestures(Context context) {
        touchController = new TimelineGestureDetector(context, new GestureListener());
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Cuts a range to at most 10 minutes before it reaches the listener. begin 0 means an open
     * start, so the last 10 minutes before end are used; spans shorter than a minute are dropped.
     * Example: 09:00–09:45 is reported as 09:00–09:10.
     */
    public final void notifyRangeSelected(long begin, long end) {
        if (this.noSignZoneListener != null) {
            if (begin == 0) {
                begin = end - 10 * 60 * 1000;
            } else if (end - begin >= 10 * 60 * 1000) {
                end = begin + 10 * 60 * 1000;
            } else if (end - begin < 1 * 60 * 1000) {
                return;
            }

            Time b = new Time();
            Time e = new Time();

            b.set(begin);
            e.set(end);

            noSignZoneListener.onEnterNosignZone(b, e);
        }
    }

    public class GestureListener extends TimelineGestureDetector.SimpleTouchListener {
        public float downX;

        public GestureListener() {
        }

        @Override
        public boolean onScale(TimelineGestureDetector.TouchPointSet point) {
            // How far each finger moved since the previous event; when both moved under 15 px, the
            // zoom is left as it is.
            float dis1 = (float) Math.sqrt(Math.pow((point.currentFirst.posX - point.previousFirst.posX), 2) + Math.pow((point.currentFirst.posY - point.previousFirst.posY), 2));
            float dis2 = (float) Math.sqrt(Math.pow((point.currentSecond.posX - point.previousSecond.posX), 2) + Math.pow((point.currentSecond.posY - point.previousSecond.posY), 2));

            if (dis1 < 15 && dis2 < 15) {
                return false;
            }

            final float curretspan = (float) Math.sqrt(Math.pow((point.currentFirst.posX - point.currentSecond.posX), 2) + Math.pow((point.currentFirst.posY - point.currentSecond.posY), 2));
            final float preSpan = (float) Math.sqrt(Math.pow((point.initialFirst.posX - point.initialSecond.posX), 2) + Math.pow((point.initialFirst.posY - point.initialSecond.posY), 2));
            // The factor is relative to the span at the start of the pinch, so it is cumulative;
            // applyZoom turns it into a step.
            float factor = curretspan / preSpan;

            scaleBy(XmTimelineView.this, factor);

            return true;
        }

        @Override
        public boolean onScaleBegin() {
            setScaleFactor(XmTimelineView.this, 1);
            return true;
        }

        @Override
        public boolean onScaleEnd() {
            setScaleFactor(XmTimelineView.this, 1);
            return true;
        }

        /**
         * Stops and waits for any fling before the drag, and marks scrolling so that CtrlTimer
         * skips its playback check meanwhile.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            if (ctrlLifeListener != null) {
                ctrlLifeListener.onCtrlStart();
            }

            downX = e.getX();

            if (getScrollFuture(XmTimelineView.this) != null) {
                FlingRunnable.setStopped(getFlingRunnable(XmTimelineView.this), true);

                try {
                    getScrollFuture(XmTimelineView.this).get();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            setScrolling(XmTimelineView.this, true);
            return true;
        }

        @Override
        public boolean onUp(MotionEvent e) {
            // A lift under 10 px from the down point returns early; scrolling stays true and the
            // timer is not restarted.
            float pos = Math.abs(e.getX() - downX);
            if (pos < 10) {
                return false;
            }

            if (ctrlLifeListener != null) {
                ctrlLifeListener.onCtrlEnd();
            }

            // During a fling the flags are left for FlingRunnable, which clears them and restarts
            // the timer when it slows down.
            if (flinging) {
                return true;
            }

            setScrolling(XmTimelineView.this, false);
            restartCtrlTimer();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Flings whose drag covers less than 100 px are ignored. The velocity is negated
            // before it becomes a scroll distance.
            int pos = (int) Math.abs((e1.getX() - e2.getX()));

            if (pos < 100) {
                return true;
            }

            flingBy(XmTimelineView.this, (0 - velocityX));
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Moves under 10 px from the down point are ignored; distanceX is the change since the
            // last scroll event.
            int pos = (int) (e2.getX() - e1.getX());

            pos = Math.abs(pos);

            if (pos < 10) {
                return true;
            }

            postScrollMessage(XmTimelineView.this, UI_INTENT_SCROLL, distanceX);
            return true;
        }
    }

    /**
     * Every 50 ms it scrolls velocity × 0.05 px and divides the velocity by 1.4, stopping once it
     * falls below 100. Example: 2000 px/s gives 9 steps, from 100 px down to about 6.8 px, roughly
     * 333 px in total.
     */
    public class FlingRunnable implements Runnable {
        public float velocity;
        public boolean stopped;

        public FlingRunnable() {
        }

        public static void initFling(FlingRunnable runnable, float initVelocity) {
            runnable.setVelocityAndStart(initVelocity);
        }

        public static void updateFling(FlingRunnable runnable, float v) {
            runnable.setVelocitySync(v);
        }

        public static void setStopped(FlingRunnable runnable, boolean val) {
            runnable.setStop(val);
        }

        public final void setVelocityAndStart(float initVelocity) {
            this.velocity = initVelocity;
            this.stopped = false;
        }

        public final void setStop(boolean val) {
            this.stopped = val;
        }

        public final synchronized void setVelocitySync(float v) {
            this.velocity = v;
        }

        @Override
        public void run() {
            ThreadLog.debug("timeline fling thread");

            while (!stopped) {
                // On a natural end it clears both flags and restarts the timer. When setStop ends
                // the loop, only flinging is cleared at the bottom, and the caller that stopped it
                // sets scrolling.
                if (Math.abs(velocity) < 100) {
                    setFlinging(XmTimelineView.this, false);
                    setScrolling(XmTimelineView.this, false);
                    stopped = false;

                    restartCtrlTimer();
                    return;
                }

                float incr = velocity * 50 / 1000f;

                // Runs on the executor thread, so each step blocks in sendScrollMessage until the
                // renderer has scrolled.
                postScrollMessage(XmTimelineView.this, UI_INTENT_FLING, incr);
                setVelocitySync(velocity / 1.4f);

                try {
                    Thread.sleep(1000 / 20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            setFlinging(XmTimelineView.this, false);
        }
    }

    /**
     * Holds the view weakly so a pending countdown doesn't keep it alive. When the countdown ends,
     * playback is checked only if the view still exists and is neither scrolling nor flinging.
     */
    public static class CtrlTimer extends CountTimer {
        public WeakReference<XmTimelineView> timelineRef;

        public CtrlTimer(XmTimelineView obj) {
            super(false, "TimeLineXmCtrlTimer");

            timelineRef = new WeakReference<XmTimelineView>(obj);
        }

        @Override
        public void onFinish() {
            Thread.currentThread().setName("XmCtrlTimer");

            if (timelineRef.get() == null) {
                return;
            }

            if ((!isScrolling(timelineRef.get())) && (!isFlinging(timelineRef.get()))) {
                getRenderer(timelineRef.get()).checkPlayback();
            }
        }
    }
}
