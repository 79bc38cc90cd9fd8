/*
 * Draws a horizontal level selector: a grey line at 70% of the height with maxLevel + 1 small
 * circles, a number label above each, and a larger coloured thumb circle on the current node.
 * onMeasure derives padding, itemSize, itemStep and the thumb span from the measured width.
 * onDraw, the touch code and setCurrentLevel all place node i at padding + (itemStep + itemSize) *
 * i. A press either jumps straight to another node or grabs the thumb; moves slide the thumb and
 * step currentLevel near a neighbour; the release snaps the thumb onto a node and reports
 * currentLevel to the listener.
 */
package com.pelrelio.widget.myScrollView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelrelio.R;
import com.nordaren.utils.DataConvertUtils;

public class LevelScrollView extends View {

    public Paint linePaint;
    public TextPaint normalTextPaint;
    public TextPaint selectedTextPaint;
    public TextPaint hintTextPaint;
    public Paint thumbPaint;
    public int viewHeight, viewWidth;
    public Context context;

    public int maxLevel = 5;
    public int padding;//线起始位置的padding
    public int normalTextSize = 15;
    public int selectedTextSize = 18;
    public int itemSize;//选中item大小
    public int itemStep;//item间隔
    public int currentLevel = 0;
    public int minLevel = 0;
    /**
     * Thumb centre x while dragging; it starts at the current node centre and then moves by the
     * finger's deltas, so it keeps any gap there was between finger and centre.
     */
    public float touchOffset;
    /**
     * Left and right edges of a span 2 * padding wide whose midpoint is the thumb centre; setting
     * thumbStart to (itemStep + itemSize) * i puts that midpoint exactly on node i.
     */
    public float thumbStart, thumbEnd;
    public float lastTouchX;

    public OnLevelSelectListener selectListener;

    public LevelScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    public LevelScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaints();
    }


    /**
     * Recomputes the geometry on every measure, including the thumb span from currentLevel, so a
     * level set before layout, while itemStep is still 0, lands on the right node once the width
     * is known.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //获得宽高
        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();

        padding = DataConvertUtils.dpToPx(context, 15);
        itemSize = (padding - DataConvertUtils.dpToPx(context, 5)) * 2;//itemSize
        // Spreads the nodes so the last one ends where the line ends. For example, with padding
        // 15, the 5 unit 5, itemSize 20, width 370 and maxLevel 5, itemStep = (370 - 10 - 120) / 5
        // = 48, so the pitch is 68 and node 5 sits at 15 + 5 * 68 = 355 = 370 - 15. maxLevel
        // divides here, so it must not be 0.
        itemStep = (viewWidth - DataConvertUtils.dpToPx(context, 5) * 2 - (maxLevel + 1) * itemSize) / (maxLevel);//itemStep计算方式

        thumbStart = itemStep * currentLevel + itemSize * currentLevel; //可移动滑块
        thumbEnd = itemStep * currentLevel + itemSize * currentLevel + padding * 2;
    }

    @Override
    public void onDraw(Canvas canvas) {
        //绘制直线
        linePaint.setStrokeWidth(itemSize / 3);
        // The stroke is a third of the node diameter, so the nodes stand out as dots on the line.
        canvas.drawLine(padding, viewHeight * 7 / 10, viewWidth - padding, viewHeight * 7 / 10, linePaint);
        //绘制切断
        for (int i = 0; i < maxLevel + 1; i++) {
            if (i == currentLevel) {
                // Only the selected label uses the larger text size. x is shifted left by 5 units
                // to sit roughly over the node, and y lifts the label padding plus 7 units above
                // the line, clear of the thumb.
                canvas.drawText((minLevel + i) + "",
                        padding + itemStep * i + itemSize * i - DataConvertUtils.dpToPx(context, 5),
                        viewHeight * 7 / 10 - padding - DataConvertUtils.dpToPx(context, 7),
                        selectedTextPaint);
            } else {
                canvas.drawText((minLevel + i) + "",
                        padding + itemStep * i + itemSize * i - DataConvertUtils.dpToPx(context, 5),
                        viewHeight * 7 / 10 - padding - DataConvertUtils.dpToPx(context, 7),
                        normalTextPaint);
            }
            canvas.drawCircle((padding + itemStep * i) + (itemSize * i), viewHeight * 7 / 10, itemSize / 2, linePaint);
        }
        // Drawn after the nodes so the thumb covers the node it sits on.
        canvas.drawCircle((thumbStart + thumbEnd) / 2, getHeight() * 7 / 10, padding, thumbPaint);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                float x = event.getX();
                float y = event.getY();
                lastTouchX = x;
                if (isTouchOnLevel(x, y)) {
                    // The drag starts from the current node centre, the same x the thumb is drawn
                    // at.
                    touchOffset = padding + itemStep * currentLevel + itemSize * currentLevel;
                } else {
                    // Returning false for ACTION_DOWN means no further events arrive for this
                    // gesture, both on a miss and when isTouchOnLevel has already jumped to a
                    // tapped node.
                    return false;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (!isOutOfRange(event)) {
                    onDragMove(event);
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                settleLevel(event);
                break;
            }
        }
        return true;

    }

    /**
     * Each node other than the current one has a square hit box itemSize wide centred on it; a hit
     * selects that node, moves the thumb, redraws, notifies the listener and returns false so no
     * drag starts. Otherwise the result is true only within padding of the current node centre
     * horizontally; the vertical test runs up to 2 * startH, 140% of the height, so it accepts the
     * whole view height.
     */
    public final boolean isTouchOnLevel(float x, float y) {
        int startH = getHeight() * 7 / 10;
        int startW = padding + itemStep * currentLevel + itemSize * currentLevel;
        for (int i = 0; i < maxLevel + 1; i++) {
            int start_Y = startH - itemSize / 2;
            int end_Y = startH + itemSize / 2;
            int start_X = padding + itemStep * i + itemSize * i - itemSize / 2;
            int end_X = padding + itemStep * i + itemSize * i + itemSize / 2;
            if (i != currentLevel) {
                if (x > start_X && x < end_X && y > start_Y && y < end_Y) {
                    currentLevel = i;
                    thumbStart = itemStep * i + itemSize * i;
                    thumbEnd = itemStep * i + itemSize * i + padding * 2;
                    invalidate();
                    if (selectListener != null) {
                        selectListener.onLevelSelected(currentLevel);
                    }
                    return false;
                }
            }
        }
        if (x > startW - padding && x < startW + padding && y > 0 && y < startH + startH) {
            return true;
        }
        return false;
    }

    /**
     * True at or left of the line start or past the line end; moves there are ignored, and a
     * release there does not step to a neighbour.
     */
    public final boolean isOutOfRange(MotionEvent event) {
        if (event.getX() <= padding || event.getX() > viewWidth - padding) {
            return true;
        }
        return false;
    }


    public final void initPaints() {
        hintTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        hintTextPaint.setColor(context.getResources().getColor(R.color.color_primary_grey));
        hintTextPaint.setTextSize(DataConvertUtils.dpToPx(context, 12));
        normalTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        normalTextPaint.setColor(Color.BLACK);
        normalTextPaint.setTextSize(DataConvertUtils.dpToPx(context, normalTextSize));

        selectedTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        selectedTextPaint.setColor(Color.BLACK);
        selectedTextPaint.setTextSize(DataConvertUtils.dpToPx(context, selectedTextSize));

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(context.getResources().getColor(R.color.color_gray2));
        thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setColor(context.getResources().getColor(R.color.color_secondary));
    }


    /**
     * Steps currentLevel by one when the finger comes within padding of the next node in the
     * direction of motion. For example, at pitch 68 and padding 15, node 1 is at 83, so a
     * rightward move from level 0 reaching x = 70 (|70 - 83| = 13 < 15) sets level 1.
     */
    public final void onDragMove(MotionEvent event) {
        float x = event.getX();
        float dx = x - lastTouchX;
        touchOffset += dx;
        thumbStart = touchOffset - padding;
        thumbEnd = touchOffset + padding;
        this.invalidate();
        if (dx > 0) {
            // The > 0 test excludes a finger exactly on the neighbour's centre.
            if (Math.abs(x - (padding + itemStep * (currentLevel + 1) + itemSize * (currentLevel + 1))) > 0) {
                if (Math.abs(x - (padding + itemStep * (currentLevel + 1) + itemSize * (currentLevel + 1))) < padding) {
                    currentLevel++;
                }
            }
        }
        if (dx < 0) {
            if (Math.abs(x - (padding + itemStep * (currentLevel - 1) + itemSize * (currentLevel - 1))) > 0) {
                if (Math.abs(x - (padding + itemStep * (currentLevel - 1) + itemSize * (currentLevel - 1))) < padding) {
                    currentLevel--;
                }
            }
        }
        // Deltas are per event, so the reference point must follow the finger.
        lastTouchX = x;
    }

    /**
     * Snaps the thumb to currentLevel as updated during the drag. If the finger is at least
     * itemStep / 2 + padding from that node and still over the line, it moves one more level that
     * way; with itemStep 48 and padding 15, that is 24 + 15 = 39 to the right.
     */
    public final void settleLevel(MotionEvent event) {
        float x = event.getX();
        // Positive when the finger is right of the current node; zero takes the left branch, where
        // the distance test fails and the thumb stays.
        float offset = x - (padding + itemStep * currentLevel + itemSize * currentLevel);
        thumbStart = itemStep * currentLevel + itemSize * currentLevel;
        thumbEnd = itemStep * currentLevel + itemSize * currentLevel + padding * 2;
        if (offset > 0) {
            if (Math.abs(offset) >= itemStep / 2 + padding) {
                if (!isOutOfRange(event)) {
                    currentLevel++;
                    thumbStart = itemStep * currentLevel + itemSize * currentLevel;
                    thumbEnd = itemStep * currentLevel + itemSize * currentLevel + padding * 2;
                }
            } else {
                thumbStart = itemStep * currentLevel + itemSize * currentLevel;
                thumbEnd = itemStep * currentLevel + itemSize * currentLevel + padding * 2;
            }
        } else {
            // Moving left needs the same distance to the left: 54 px.
            if (Math.abs(offset) >= itemStep / 2 + padding) {
                if (!isOutOfRange(event)) {
                    currentLevel--;
                    thumbStart = itemStep * currentLevel + itemSize * currentLevel;
                    thumbEnd = itemStep * currentLevel + itemSize * currentLevel + padding * 2;
                }
            } else {
                thumbStart = itemStep * currentLevel + itemSize * currentLevel;
                thumbEnd = itemStep * currentLevel + itemSize * currentLevel + padding * 2;
            }
        }
        this.invalidate();
        // Notified on every release, even when the level did not change.
        if (selectListener != null) {
            selectListener.onLevelSelected(currentLevel);
        }
    }

    public int getCurrentLevel() {
        return currentLevel;
    }

    public int getMinLevel() {
        return minLevel;
    }

    public void setOnSelectListener(OnLevelSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Moves the thumb without notifying the listener; before measuring, itemStep is 0 and
     * onMeasure repositions the thumb later.
     */
    public void setCurrentLevel(int currentLevel) {
        this.currentLevel = currentLevel;
        thumbStart = itemStep * currentLevel + itemSize * currentLevel;
        thumbEnd = itemStep * currentLevel + itemSize * currentLevel + padding * 2;
        this.invalidate();
    }

    /**
     * This sets the highest index. Node spacing depends on it, and itemStep is only recomputed in
     * onMeasure, so this asks for a new layout.
     */
    public void setLevel(int level) {
        this.maxLevel = level;
        this.requestLayout();
        this.invalidate();
    }

    /**
     * Changes only the label numbers; currentLevel, getCurrentLevel and the listener value stay
     * zero-based indexes.
     */
    public void setMinLevel(int minLevel) {
        this.minLevel = minLevel;
    }

    public interface OnLevelSelectListener {
        void onLevelSelected(int level);
    }
}
