/*
 * Vertical wheel picker: the item at selectedIndex is drawn at the vertical centre, with its
 * neighbours above and below, each scaled in size and alpha by distance from the centre. Dragging
 * shifts everything by scrollOffset. Past half a row, the items list itself is rotated by one and
 * the offset wrapped, so selectedIndex stays put and the list behaves as a ring. On release, a
 * ScrollTask on the Timer posts a message every 10 ms, and the Handler steps scrollOffset back to
 * 0. Drawing waits until onMeasure has set the sizes.
 */
package com.pelrelio.widget.myScrollView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PickerScrollView extends View {
    public List<Pickers> items;
    public Paint textPaint;
    public Timer timer;
    public float maxTextSize = 40;
    public float itemHeight = 20;
    public float maxAlpha = 255;
    public float minAlpha = 120;
    public int textColor = 0x333333;
    public int viewHeight;
    public int viewWidth;
    public int selectedIndex;
    public float lastTouchY;
    public float scrollOffset = 0;
    public ScrollTask scrollTask;
    public boolean isMeasured = false;

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (Math.abs(scrollOffset) < 2) {
                scrollOffset = 0;
                if (scrollTask != null) {
                    scrollTask.cancel();
                    scrollTask = null;
                    onScrollFinished();
                }
            } else {
                scrollOffset -= scrollOffset / Math.abs(scrollOffset)
                        * 2;
            }
            invalidate();
        }
    };

    public PickerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initState();
    }

    public final void initState() {
        timer = new Timer();
        items = new ArrayList<>();
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(textColor);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();

        // For example, height 200 gives maxTextSize 50 and itemHeight 25; rows are itemHeight *
        // 2.8 = 70 apart, and the scale radius viewHeight / 4 is also 50.
        this.maxTextSize = viewHeight / 4.0f;
        this.itemHeight = maxTextSize / 2.0f;
        isMeasured = true;
        this.invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isMeasured)
            return;
        drawItems(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp(event);
                break;
        }
        return true;
    }

    /**
     * Stops any settling animation so the drag continues from the present offset.
     */
    public final void onTouchDown(MotionEvent event) {
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
        lastTouchY = event.getY();
    }

    public final void onTouchMove(MotionEvent event) {
        float y = event.getY();
        float dy = y - lastTouchY;
        scrollOffset += dy;
        // Past half a row (35 with the values above), the item above becomes the centre. An offset
        // of 36 rotates the last item to the front and leaves 36 - 70 = -34, so the drawing barely
        // jumps.
        if (scrollOffset > itemHeight * 2.8f / 2f) {
            rotateBackward();
            scrollOffset -= itemHeight * 2.8f;
        } else if (scrollOffset < -itemHeight * 2.8f / 2f) {
            rotateForward();
            scrollOffset += itemHeight * 2.8f;
        }
        lastTouchY = y;
        this.invalidate();
    }

    public final void onTouchUp(MotionEvent event) {
        // Nothing to animate when already aligned.
        if (Math.abs(scrollOffset) < 0.0001) {
            scrollOffset = 0;
            return;
        }
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
        scrollTask = new ScrollTask(handler);
        // Delay 0, period 10 ms; any previous task was cancelled first, so two tasks never drive
        // the offset at once.
        timer.schedule(scrollTask, 0, 10);
    }

    /**
     * Needs a non-empty list, since it reads items.get(selectedIndex). Text size runs from
     * itemHeight at scale 0 to maxTextSize at scale 1, and alpha from 120 to 255.
     */
    public final void drawItems(Canvas canvas) {
        float radius = viewHeight / 4.0f;
        float scale = computeScale(radius, scrollOffset);
        textPaint.setTextSize(
                (maxTextSize - itemHeight) * scale + itemHeight
        );
        textPaint.setAlpha(
                (int) ((maxAlpha - minAlpha) * scale + minAlpha)
        );
        float x = (float) (viewWidth / 2.0);
        float y = (float) (viewHeight / 2.0 + scrollOffset);

        Paint.FontMetricsInt metrics = textPaint.getFontMetricsInt();
        // Subtracting the midpoint of the font's top and bottom centres the glyphs vertically on
        // y.
        float baseline = (float) (y - (metrics.bottom / 2.0 + metrics.top / 2.0));
        canvas.drawText(items.get(selectedIndex).getShowConetnt(), x, baseline, textPaint);

        for (int i = 1; selectedIndex - i >= 0; i++) {
            drawItem(canvas, i, -1);
        }

        for (int i = 1; selectedIndex + i < items.size(); i++) {
            drawItem(canvas, i, 1);
        }
    }

    public final void drawItem(Canvas canvas, int index, int dir) {
        float radius = viewHeight / 4.0f;
        // For items below (dir 1) the offset adds to the distance, and for items above (dir -1) it
        // subtracts; multiplying by dir again places the item. With rows 70 apart and radius 50, a
        // neighbour at rest gets scale 0 and minimum size and alpha.
        float y = itemHeight * 2.8f * index + scrollOffset * dir;
        float scale = computeScale(radius, y);

        textPaint.setTextSize((maxTextSize - itemHeight) * scale +
                itemHeight
        );
        textPaint.setAlpha((int) ((maxAlpha - minAlpha) * scale +
                minAlpha
        ));
        y = (float) (viewHeight / 2.0 + y * dir);
        float x = (float) (viewWidth / 2.0);
        Paint.FontMetricsInt metrics = textPaint.getFontMetricsInt();
        float baseline = (float) (y - (metrics.bottom / 2.0 + metrics.top / 2.0));
        canvas.drawText(
                items.get(selectedIndex + index * dir).getShowConetnt(),
                x, baseline, textPaint
        );
    }

    /**
     * The item just after the centre slides into selectedIndex. Rotations reorder the list given
     * to setData in place, so that list must support remove and add.
     */
    public final void rotateForward() {
        Pickers first = items.get(0);
        items.remove(0);
        items.add(first);
    }

    /**
     * The last item goes to the front, so the item just before the centre becomes selected.
     */
    public final void rotateBackward() {
        Pickers last = items.get(items.size() - 1);
        items.remove(items.size() - 1);
        items.add(0, last);
    }

    public final void onScrollFinished() {
    }

    /**
     * 1 - (dis / radius)^2, floored at 0: dis = radius / 2 gives 0.75, and dis >= radius gives 0.
     */
    public final float computeScale(float radius, float dis) {

        float scale = (float) (1.0 - Math.pow(dis / radius, 2));
        if (scale < 0) {
            scale = 0;
        }
        return scale;
    }

    public void setData(List<Pickers> items) {
        this.items = items;
        // Starts at the middle, for example 2 for five items.
        selectedIndex = items.size() / 2;
        this.invalidate();
    }

    public void setOnSelectListener(PickerSelectListener listener) {

    }

    public interface PickerSelectListener {
    }

    /**
     * Rotates the list until the item at index sits at size / 2. With 5 items and index 4, length
     * = 2 - 4 = -2, so two forward rotations move that item from 4 to 3 to 2, and selectedIndex
     * ends at 2.
     */
    public void setSelected(int index) {
        selectedIndex = index;
        int length = items.size() / 2 - selectedIndex;
        if (length < 0) {
            for (int i = 0; i < -length; i++) {
                rotateForward();
                selectedIndex--;
            }
        } else if (length > 0) {
            for (int i = 0; i < length; i++) {
                rotateBackward();
                selectedIndex++;
            }
        }
        this.invalidate();
    }

    /**
     * Selects the first item whose shown text equals s; with no match nothing changes.
     */
    public void setSelected(String s) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getShowConetnt().equals(s)) {
                setSelected(i);
                return;
            }
        }
    }


    // 执行平滑滚动的任务
    public class ScrollTask extends TimerTask {
        public Handler handler;

        public ScrollTask(Handler handler) {
            this.handler = handler;
        }

        /**
         * Runs on the Timer thread and only posts a message, leaving every state change to the
         * handler.
         */
        @Override
        public void run() {
            this.handler.sendMessage(handler.obtainMessage());
        }
    }

}
