/*
 * Animates a radar-style sweep: a gradient fading from scanColor to transparent fills a disc that
 * is rotated a few degrees each frame. ScanHandler drives it by stepping rotationAngle,
 * invalidating, and re-posting message 2 after 50 ms while running is true. startScanning and stop
 * set that flag and clear queued frames, and onSizeChanged supplies the arcBounds disc that
 * drawSweep fills.
 */
package com.pelrelio.widget.addprog;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.pelrelio.R;

import app.handler.WeakHandler;

public class PwScanView extends View {
    @SuppressWarnings("FieldCanBeLocal")
    private boolean running = false;
    @SuppressWarnings("FieldCanBeLocal")
    private float coreRadius;
    @SuppressWarnings("FieldCanBeLocal")
    private float innerRadius;
    @SuppressWarnings("FieldCanBeLocal")
    private float midRadius;
    @SuppressWarnings("FieldCanBeLocal")
    private float outerRadius;
    private float viewWidth;
    private float viewHeight;
    private Handler frameHandler;
    private int scanColor;
    private Paint paint;
    private Paint hairlinePaint;
    private Paint ringPaint;
    private Paint innerRingPaint;
    private Paint dotFillPaint;
    private Paint strokePaint;
    private RectF arcBounds;
    private Path scanPath;
    private Matrix rotationMatrix;
    private Paint sweepPaint;
    /**
     * Degrees passed to postRotate; the value starts at 270, only decreases, and wraps to 360 once
     * it falls below 1.
     */
    private float rotationAngle = 270;

    public PwScanView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PwScanView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        frameHandler = new ScanHandler(this);
        initPaints(context, attrs);
    }

    private static class ScanHandler extends WeakHandler<PwScanView> {
        public ScanHandler(PwScanView instance) {
            super(instance);
        }

        @Override
        public void onHandled(PwScanView instance, Message msg) {
            super.onHandled(instance, msg);
            // From 270 it takes 90 steps of 3 to reach 0, which resets to 360; each later turn
            // takes 120 steps. At one step per 50 ms that is about 6 seconds per turn,
            // counterclockwise because positive canvas angles turn clockwise.
            if (instance.rotationAngle < 1) {
                instance.rotationAngle = 360f;
            } else {
                instance.rotationAngle -= 3f;
            }
            instance.invalidate();
            // Only this check ends the loop; stop also removes a queued frame so it does not run
            // afterwards.
            if (instance.running) {
                instance.frameHandler.sendEmptyMessageDelayed(2, 50L);
            }
        }
    }


    private synchronized void setRunning(boolean running) {
        this.running = running;
    }
    public boolean isRunning() {
        return running;
    }
    public void start() {
        startScanning();
    }
    public void startScanning() {
        setRunning(true);
        // Removing queued frames first keeps repeated start calls from running two frame chains at
        // once, which would double the turning speed.
        frameHandler.removeMessages(2);
        frameHandler.sendEmptyMessage(2);
    }


    public void stop() {
        setRunning(false);
        frameHandler.removeMessages(2);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            drawSweep(canvas);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void drawSweep(Canvas canvas) {

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (width <= 0 || height <= 0)
            return;
        // With null positions the four colors sit evenly around the circle, so scanColor at 0°
        // fades to transparent by 120° and the other 240° stay clear. Integer division puts the
        // center half a pixel left or up on odd sizes.
        SweepGradient sweepGradient = new SweepGradient(width / 2,height / 2,
                new int[]{scanColor,Color.parseColor("#00ffffff"),Color.parseColor("#00ffffff"),Color.parseColor("#00ffffff")} ,null);
        sweepPaint.setShader(sweepGradient);
        rotationMatrix = new Matrix();
        // A new matrix each frame rotates about the center by rotationAngle, and concat applies it
        // to the arc drawn next.
        rotationMatrix.postRotate(rotationAngle,width / 2,height / 2);
        canvas.concat(rotationMatrix);
        // Sweeping 0 to 360 with useCenter fills the whole disc, so the visible wedge comes from
        // the gradient alone.
        canvas.drawArc(arcBounds,0,360,true,sweepPaint);
    }

    private void initPaints(Context context, AttributeSet attrs) {

        if (attrs != null) {
            TypedArray typedArrayWaveView = context.obtainStyledAttributes(attrs, R.styleable.PwScanView);
            scanColor = typedArrayWaveView.getColor(R.styleable.PwScanView_scancolor, getResources().getColor(R.color.color_primary));
        } else {
            scanColor = context.getResources().getColor(R.color.color_primary);
        }
        hairlinePaint = new Paint();
        hairlinePaint.setStrokeWidth(1f);
        hairlinePaint.setAntiAlias(true);
        hairlinePaint.setStyle(Paint.Style.STROKE);
        hairlinePaint.setColor(scanColor);

        sweepPaint = new Paint();
        sweepPaint.setStrokeWidth(5F);

        ringPaint = new Paint();
        ringPaint.setStrokeWidth(3f);
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(scanColor);

        innerRingPaint = new Paint();
        innerRingPaint.setStrokeWidth(2f);
        innerRingPaint.setAntiAlias(true);
        innerRingPaint.setStyle(Paint.Style.STROKE);
        innerRingPaint.setColor(scanColor);

        dotFillPaint = new Paint();
        dotFillPaint.setStrokeWidth(3f);
        dotFillPaint.setAntiAlias(true);
        dotFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        dotFillPaint.setColor(scanColor);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStrokeWidth(1);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(scanColor);

        paint = new Paint();

        scanPath = new Path();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        int width, height;

        // wrap_content falls back to 80dp
        if (widthMode == MeasureSpec.AT_MOST) {
            // Converts 80 dp to pixels for the display density, e.g. 160 px at density 2.0; the
            // size carried by the AT_MOST spec is not used as a cap.
            width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getContext().getResources().getDisplayMetrics());
        } else {
            // EXACTLY and UNSPECIFIED both keep the spec size; an UNSPECIFIED size of 0 makes
            // drawSweep skip every frame.
            width = widthSpecSize;
        }

        if (heightMode == MeasureSpec.AT_MOST) {
            height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getContext().getResources().getDisplayMetrics());
        } else {
            height = heightSpecSize;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = getWidth();
        viewHeight = getHeight();

        // Both axes take the width: a 200 px wide view gives bounds (20, 20, 180, 180), a disc of
        // radius 80 around (100, 100).
        arcBounds = new RectF((float) (viewWidth * 0.1), (float) (viewWidth * 0.1),
                (float) (viewWidth * 0.9), (float) (viewWidth * 0.9));

        outerRadius = (float) (viewWidth * 0.4);
        midRadius = (float) (viewWidth * 0.3);
        innerRadius = (float) (viewWidth * 0.2);
        coreRadius = (float) (viewWidth * 0.1);
    }
}
