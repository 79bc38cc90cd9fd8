/*
 * Draws the static backdrop for the radar scan: four concentric rings around the view center and
 * eight dashed lines rotated 45° apart, all in one color read from the bgcolor attribute.
 * onSizeChanged derives every radius from the view width, and initPaints prepares the stroke
 * paints. onDraw paints the rings first, then the lines over them.
 */
package com.pelrelio.widget.addprog;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.pelrelio.R;

public class PwScanViewBG extends View {

    private float viewWidth;
    private float viewHeight;
    private int color;
    private Paint paint;
    private Paint hairlinePaint;
    private Paint dashPaint;
    private Paint outerRingPaint;
    private Paint innerRingPaint;
    private float coreRadius;
    private float innerRadius;
    private float midRadius;
    private float outerRadius;
    private RectF bounds;
    private Path tickPath;

    public PwScanViewBG(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public PwScanViewBG(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints(context,attrs);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawRings(canvas);
        drawTicks(canvas);


    }

    private void drawRings(Canvas canvas){
        // The outer ring uses the 3 px paint and the core ring the 2 px one; the two rings between
        // them use the 1 px hairline.
        canvas.drawCircle(viewWidth /2, viewHeight /2, outerRadius,outerRingPaint);
        canvas.drawCircle(viewWidth /2, viewHeight /2, midRadius,hairlinePaint);
        canvas.drawCircle(viewWidth /2, viewHeight /2, innerRadius,hairlinePaint);
        canvas.drawCircle(viewWidth /2, viewHeight /2, coreRadius,innerRingPaint);
    }

    private void drawTicks(Canvas canvas){

        // Each pass strokes a dashed line from the center to the fixed point (outerRadius,
        // coreRadius) and then turns the canvas 45° about the center. After eight passes the
        // canvas has turned 360°, back to its starting orientation.
        for (int index = 0; index < 8; index++){
            tickPath.moveTo(viewWidth /2, viewHeight /2);
            tickPath.lineTo(outerRadius,coreRadius);
            // Dashes are 0.5% of the width and gaps 2%, repeated; at 200 px wide that is 1 px
            // dashes with 4 px gaps.
            DashPathEffect dashPathEffect = new DashPathEffect(new float[]{(float) (viewWidth * 0.005),(float) (viewWidth * 0.02),(float) (viewWidth * 0.005),(float) (viewWidth * 0.02) },0);
            dashPaint.setPathEffect(dashPathEffect);
            canvas.drawPath(tickPath,dashPaint);
            canvas.rotate(45,viewWidth /2,viewHeight /2);
        }
    }

    private void initPaints(Context context, AttributeSet attrs) {

        if (attrs != null) {
            TypedArray typedArrayWaveView = context.obtainStyledAttributes(attrs, R.styleable.PwScanViewBG);
            // Falls back to color_primary when bgcolor is not set.
            color = typedArrayWaveView.getColor(R.styleable.PwScanViewBG_bgcolor, getResources().getColor(R.color.color_primary));
        } else {
            color = context.getResources().getColor(R.color.color_primary);
        }
        hairlinePaint = new Paint();
        hairlinePaint.setStrokeWidth(1f);
        hairlinePaint.setAntiAlias(true);
        hairlinePaint.setStyle(Paint.Style.STROKE);
        hairlinePaint.setColor(color);

        outerRingPaint = new Paint();
        outerRingPaint.setStrokeWidth(3f);
        outerRingPaint.setAntiAlias(true);
        outerRingPaint.setStyle(Paint.Style.STROKE);
        outerRingPaint.setColor(color);

        innerRingPaint = new Paint();
        innerRingPaint.setStrokeWidth(2f);
        innerRingPaint.setAntiAlias(true);
        innerRingPaint.setStyle(Paint.Style.STROKE);
        innerRingPaint.setColor(color);

        dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dashPaint.setStrokeWidth(1);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setAntiAlias(true);
        dashPaint.setColor(color);

        paint = new Paint();


        tickPath = new Path();
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = getWidth();
        viewHeight = getHeight();

        bounds = new RectF((float) (viewWidth * 0.1), (float) (viewWidth * 0.1),
                (float) (viewWidth * 0.9), (float) (viewWidth * 0.9));

        // A 200 px wide view gives radii 80, 60, 40 and 20 px; height plays no part in these
        // sizes.
        outerRadius = (float) (viewWidth * 0.4);
        midRadius = (float) (viewWidth * 0.3);
        innerRadius = (float) (viewWidth * 0.2);
        coreRadius = (float) (viewWidth * 0.1);
    }
}
