/*
 * Shows a tinted full-screen mask with a clear rectangular window that the user can drag or resize
 * by its corners. On touch-down, onTouchEvent picks a mode through updateTouchMode and
 * findNearestHandle. Each move then goes to moveRect, resizeRect or isInsideRect, and these share
 * the edge and size fields. onDraw punches the window out of the mask, then draws the border and
 * corner dots.
 */
package com.pelrelio.widget.dragView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.pelrelio.R;

public class dragScaleView extends View {
    // 170: ignore moves, 187: move the rectangle, 204: resize by a corner, 221: resizing blocked
    public int touchMode = 0;
    // 0: top-left, 1: top-right, 2: bottom-left, 3: bottom-right, 100: none
    public int activeHandle = 0;
    /**
     * Window edges in view pixels. moveRect rebuilds right and bottom from left/top plus
     * rectWidth/rectHeight, so the sizes must match the edges.
     */
    public int left = 0;
    public int right = 0;
    public int top = 0;
    public int bottom = 0;
    /**
     * Move anchor: set on touch-down and advanced by moveRect after each accepted step, so each
     * move applies only the change since the last accepted point.
     */
    public int downX = 0;
    public int downY = 0;
    public int curX = 0;
    public int curY = 0;
    /**
     * Display size read once in initView; it sizes the mask and bounds where moveRect may place
     * the window.
     */
    public int screenWidth = 0;
    public int screenHeight = 0;
    public Bitmap maskBitmap = null;
    private static final int LINE_LEN = 8;
    /**
     * A touch hits a corner when it is within this many pixels on both axes, giving a 51-pixel
     * square box.
     */
    private static final int HANDLE_WIDTH = 25;
    public Paint linePaint = null;
    public Paint bitmapPaint = null;

    public int rectWidth = 150;
    public int rectHeight = 200;

    /**
     * Both sides must be strictly larger, so 201 by 101 passes while 200 by 101 fails.
     */
    public final boolean isValidSize(int width, int hight) {
        if (width > 200 && hight > 100) {
            return true;
        } else
            return false;
    }

    /**
     * The inside test runs first, so a point strictly inside the window moves it even if it lies
     * in a corner box. A corner hit selects resizing, with the corner already stored in
     * activeHandle. Any other point is ignored until the next touch-down.
     */
    public final void updateTouchMode(int downX, int downY) {
        if (downX > left && downX < right && downY > top && downY < bottom) {
            touchMode = 187;
        } else {
            int ret = findNearestHandle(downX, downY);
            if (ret < 4) {
                touchMode = 204;
            } else {
                touchMode = 170;
            }
        }
    }

    public dragScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public dragScaleView(Context context, AttributeSet attrs, int i) {
        super(context, attrs, i);
        initView();
    }

    /**
     * maskPaint uses CLEAR, so the rectangle onDraw fills with it erases the mask instead of
     * covering it.
     */
    public final void initView() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
        // Example: a 1080 by 1920 display gives left 465 and top 860, and later lines make right
        // 615 and bottom 1060.
        left = screenWidth / 2 - rectWidth / 2;
        top = screenHeight / 2 - rectHeight / 2;
        maskBitmap = createMaskBitmap(screenWidth, screenHeight, 0x5A000000, 0, 0);

        right = left + rectWidth;
        bottom = top + rectHeight;
        curX = 0;
        curY = 0;
        srcInMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        linePaint = new Paint();
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(2);
        linePaint.setAntiAlias(true);
        maskPaint = new Paint();
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        maskPaint.setStyle(Paint.Style.FILL);

    }

    /**
     * Fills from (x, y) to the far corner; with x and y at zero, as initView passes, the whole
     * bitmap is coloured.
     */
    public final Bitmap createMaskBitmap(int width, int height, int color, int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        canvas.drawRect(x, y, width, height, paint);
        return bitmap;
    }

    /**
     * Keeps the corner opposite activeHandle fixed and sizes from the pointer to it. The old size
     * is restored, the edges stay put and touchMode becomes 221 in two cases: isValidSize fails,
     * or the pointer has crossed the fixed corner, which Math.abs alone would hide.
     */
    public final void resizeRect(int curX, int curY) {
        int orignalWidth = rectWidth;
        int orignalHeight = rectHeight;
        switch (activeHandle) {
            case 0:
                // Example: right 700, bottom 900 and a pointer at (450, 600) give 250 by 300,
                // valid and on the correct side, so the window becomes (450, 600, 700, 900).
                rectWidth = Math.abs(right - curX);
                rectHeight = Math.abs(bottom - curY);
                if (!isValidSize(rectWidth, rectHeight)) {
                    rectWidth = orignalWidth;
                    rectHeight = orignalHeight;
                    touchMode = 221;
                } else {
                    if (curX <= right && curY <= bottom) {
                        assignRect(curX, curY, right, bottom);
                    } else {
                        rectWidth = orignalWidth;
                        rectHeight = orignalHeight;
                        touchMode = 221;
                    }
                }
                break;
            case 1:
                rectWidth = Math.abs(curX - left);
                rectHeight = Math.abs(bottom - curY);
                if (!isValidSize(rectWidth, rectHeight)) {
                    rectWidth = orignalWidth;
                    rectHeight = orignalHeight;
                    touchMode = 221;
                } else {
                    if (curX >= left && curY <= bottom) {
                        assignRect(left, curY, curX, bottom);
                    } else {
                        rectWidth = orignalWidth;
                        rectHeight = orignalHeight;
                        touchMode = 221;
                    }
                }
                break;
            case 2:
                rectWidth = Math.abs(right - curX);
                rectHeight = Math.abs(curY - top);
                if (!isValidSize(rectWidth, rectHeight)) {
                    rectWidth = orignalWidth;
                    rectHeight = orignalHeight;
                    touchMode = 221;
                } else {
                    if (curX <= right && curY >= top) {
                        assignRect(curX, top, right, curY);
                    } else {
                        rectWidth = orignalWidth;
                        rectHeight = orignalHeight;
                        touchMode = 221;
                    }
                }
                break;
            case 3:
                rectWidth = Math.abs(curX - left);
                rectHeight = Math.abs(curY - top);
                if (!isValidSize(rectWidth, rectHeight)) {
                    rectWidth = orignalWidth;
                    rectHeight = orignalHeight;
                    touchMode = 221;
                } else {
                    if (curX >= left && curY >= top) {
                        assignRect(left, top, curX, curY);
                    } else {
                        rectWidth = orignalWidth;
                        rectHeight = orignalHeight;
                        touchMode = 221;
                    }
                }
                break;
        }
    }

    /**
     * Each axis is checked separately. An axis that would push an edge off screen gets its edges
     * and anchor restored, while the other axis still moves. Example: left 10, downX 100 and a
     * move to 80 give left -10, so that axis reverts and the next move is measured from 100 again.
     */
    public final void moveRect(int curX, int curY) {
        int orignalLeft = left;
        int orignalTop = top;
        int orignalRight = right;
        int orignalBottom = bottom;
        int orignalDwonX = downX;
        int orignalDownY = downY;
        left += (curX - downX);
        top += (curY - downY);
        right = left + rectWidth;
        bottom = top + rectHeight;
        downX = curX;
        downY = curY;
        if (left < 0 || right > screenWidth) {
            left = orignalLeft;
            right = orignalRight;
            downX = orignalDwonX;
        }
        if (top < 0 || bottom > screenHeight) {
            top = orignalTop;
            bottom = orignalBottom;
            downY = orignalDownY;
        }
    }

    /**
     * Corners are tested top-left, top-right, bottom-left, bottom-right, and the first match wins.
     * The result is stored in activeHandle for resizeRect; 100 is stored and returned when none
     * match.
     */
    public final int findNearestHandle(int X, int Y) {
        int edge = HANDLE_WIDTH;
        //left/top
        if (Math.abs(left - X) <= edge && Math.abs(Y - top) <= edge) {
            activeHandle = 0;
            return 0;
        }
        if (Math.abs(right - X) <= edge && Math.abs(Y - top) <= edge) {
            activeHandle = 1;
            return 1;
        }
        if (Math.abs(left - X) <= edge && Math.abs(Y - bottom) <= edge) {
            activeHandle = 2;
            return 2;
        }
        if (Math.abs(right - X) <= edge && Math.abs(Y - bottom) <= edge) {
            activeHandle = 3;
            return 3;
        }
        return activeHandle = 100;
    }

    /**
     * While resizing is blocked, the mode stays blocked as long as the pointer is strictly inside
     * the window. It returns to resizing once the pointer reaches the border or leaves.
     */
    public final void isInsideRect(int X, int Y) {
        if (X > left && Y > top && X < right && Y < bottom) {
            touchMode = 221;
        } else {
            touchMode = 204;
        }
    }

    public final void assignRect(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Ignores any rectangle with zero or negative width or height. It updates the sizes so
     * moveRect keeps them, and uses postInvalidate so it can be called off the UI thread.
     */
    public void setSelectionRect(int left, int top, int right, int bottom) {
        if (left == 0 && top == 0 && right == 0 && bottom == 0) {
            return;
        } else if (left >= right) {
            return;
        }
        if (top >= bottom) {
            return;
        }
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        rectWidth = right - left;
        rectHeight = bottom - top;
        this.postInvalidate();
    }

    public void clearLocationListener() {
        locationListener = null;
    }

    /**
     * The mask goes into a saveLayer layer so CLEAR erases only mask pixels; restoreToCount
     * composites the holed mask. The border is drawn afterwards so it is not erased.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int sc = 0;
        bitmapPaint.setFilterBitmap(false);
        sc = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null
        );
        canvas.drawBitmap(maskBitmap, 0, 0, bitmapPaint);
        if (locationListener != null) {
            // Runs on every redraw, so the listener may get the same bounds repeatedly.
            locationListener.onRectChanged(left, top, right, bottom);
        }

        // Drawn before restoreToCount, so CLEAR applies to the saved layer here rather than to
        // the view's canvas.
        canvas.drawRect(left, top, right, bottom, maskPaint);
        canvas.restoreToCount(sc);

        // bold the four angles
        canvas.drawCircle(left, top, LINE_LEN, linePaint);
        canvas.drawCircle(right, top, LINE_LEN, linePaint);
        canvas.drawCircle(left, bottom, LINE_LEN, linePaint);
        canvas.drawCircle(right, bottom, LINE_LEN, linePaint);

        //draw the four lines
        canvas.drawLine(left, top, right, top, linePaint);
        canvas.drawLine(left, bottom, right, bottom, linePaint);
        canvas.drawLine(left, top, left, bottom, linePaint);
        canvas.drawLine(right, top, right, bottom, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                updateTouchMode(downX, downY);
                break;
            case MotionEvent.ACTION_MOVE:
                switch (touchMode) {
                    case 170://touch began outside the rectangle and its corners
                        break;
                    case 187:
                        curX = (int) event.getX();
                        curY = (int) event.getY();
                        moveRect(curX, curY);
                        this.postInvalidate();
                        break;
                    case 221:
                        curX = (int) event.getX();
                        curY = (int) event.getY();
                        isInsideRect(curX, curY);
                        this.postInvalidate();
                        break;
                    default:
                        curX = (int) event.getX();
                        curY = (int) event.getY();
                        linePaint.setColor(getContext().getResources().getColor(R.color.color_red));
                        resizeRect(curX, curY);
                        this.postInvalidate();
                        break;
                }
                break;
            case MotionEvent.ACTION_UP:
                linePaint.setColor(Color.WHITE);
                this.postInvalidate();
                break;
        }
        return true;
    }

    public PorterDuffXfermode srcInMode = null;
    public Paint maskPaint = null;

    public RectChangeListener locationListener;

    public void setLocationListener(RectChangeListener locationListener) {
        this.locationListener = locationListener;
    }

    public interface RectChangeListener {
        void onRectChanged(int left, int top, int right, int bottom);
    }
}
