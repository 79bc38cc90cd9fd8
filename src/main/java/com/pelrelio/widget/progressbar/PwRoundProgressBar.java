/*
 * Draws a circular progress indicator as a plain View, configured from the RoundProgressBar
 * styleable attributes read once in the constructor. onDraw layers, in order, an optional filled
 * background disc, an optional track ring, a centred value label (ring style only) and a progress
 * arc or wedge starting at twelve o'clock, all around a centre taken from the view's width alone.
 * Public setters just store values, and only setProgress requests a redraw, so other changes
 * appear on the next draw. setMax and setProgress share the object lock with their getters.
 */
package com.pelrelio.widget.progressbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.pelrelio.R;

public class PwRoundProgressBar extends View {
    
    public int cricleColor;
    public int cricleProgressColor;
    public int textColor;        //文字的颜色
    public int backgroundColor;  //可穿透背景色
    public float textSize;       //文字大小
    public float roundWidth;     //圆的宽度
    public int max = 100;
    public int progress = 0;
    public boolean textIsDisplayable;
    public boolean roundIsDisplayable;
    public boolean backgroundDisplayable;
    public int style;
    /**
     * Appended to the shown value; it keeps this value unless the progressSuffix attribute is set.
     */
    public String progressSuffix = "s";
    /**
     * When true the arc shows the remaining part, max minus progress, still drawn clockwise from
     * the top.
     */
    public boolean reverse = false; //顺时针
    
    public Paint paint = new Paint();
    public Paint backgroundPaint;
    
    public static final int STROKE = 0;  //空心圆环
    public static final int FILL = 1;    //扇形

    public PwRoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PwRoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setTypeface(Typeface.DEFAULT_BOLD);
       
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);

        cricleColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundColor, Color.LTGRAY);
        cricleProgressColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.GREEN);
        textColor = mTypedArray.getColor(R.styleable.RoundProgressBar_textColor, Color.GREEN);
        
        backgroundColor = mTypedArray.getColor(R.styleable.RoundProgressBar_backgroundColor, Color.GREEN);
        
        textSize = mTypedArray.getDimension(R.styleable.RoundProgressBar_textSize, 15);
        roundWidth = mTypedArray.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
        // An absent attribute yields 60, which overrides the field's initial 100.
        max = mTypedArray.getInteger(R.styleable.RoundProgressBar_max, 60);
        textIsDisplayable = mTypedArray.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
        roundIsDisplayable = mTypedArray.getBoolean(R.styleable.RoundProgressBar_RoundIsDisplayable, true);
        backgroundDisplayable = mTypedArray.getBoolean(R.styleable.RoundProgressBar_BackGroundDisplayable, false);
        style = mTypedArray.getInt(R.styleable.RoundProgressBar_style, 0);
        if (mTypedArray.hasValue(R.styleable.RoundProgressBar_progressSuffix)) progressSuffix = mTypedArray.getString(R.styleable.RoundProgressBar_progressSuffix);
        // Recycling releases the attribute array, so it must not be read after this.
        mTypedArray.recycle();
    }

    public int getCricleColor() {
        return cricleColor;
    }

    public int getCricleProgressColor() {
        return cricleProgressColor;
    }

    public synchronized int getMax() {
        return max;
    }

    public synchronized int getProgress() {
        return progress;
    }

    public float getRoundWidth() {
        return roundWidth;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        int centre = getWidth()/2; 
        // Insetting by half the stroke keeps the ring inside the view: width 100 and roundWidth 10
        // give centre 50 and radius 45, so the stroke spans 40 to 50 from the centre. Height is
        // never consulted.
        int radius = (int) (centre - roundWidth/2); 

        RectF oval = null;
        
        if(backgroundDisplayable) {
            // With FILL style the stroke width does not widen the disc, so it fills only up to the
            // ring's centre line.
            backgroundPaint.setColor(backgroundColor);
            backgroundPaint.setStrokeWidth(roundWidth);
            canvas.drawCircle(centre, centre, radius, backgroundPaint);
        }
        
        paint.setColor(cricleColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        paint.setAntiAlias(true);
        
        if (roundIsDisplayable) {
            canvas.drawCircle(centre, centre, radius, paint);
        }
        
        // Resets the ring width so that it does not thicken the label.
        paint.setStrokeWidth(0);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD); 
        // Clamps the label to max even if progress was stored before max was lowered.
        int percent = progress >= max ? max: progress;
        String text = percent+progressSuffix;
        float textWidth = paint.measureText(text);  
        if (textIsDisplayable && (percent) >= 0 && style == STROKE){
            // A baseline at the centre plus half the text size roughly centres the label
            // vertically; e.g. progress 25 shows 25s with the default suffix.
            canvas.drawText(text, centre - textWidth / 2, centre + textSize / 2, paint);
        }
        
        paint.setStrokeWidth(roundWidth);
        paint.setColor(cricleProgressColor);
        
        oval = new RectF(centre - radius, centre - radius, centre + radius, centre + radius);
        
        // Guards the divisions below; with max 0 the background, ring and label are still drawn,
        // but no arc is.
        if (max == 0) {
            return;
        }
        
        switch (style) {
        case STROKE:
            paint.setStyle(Paint.Style.STROKE);
            // Integer sweep, clockwise from -90 degrees (the top): progress 15 of 60 gives
            // 15*360/60 = 90 degrees, and in reverse 45*360/60 = 270.
            if (reverse) {
                canvas.drawArc(oval, -90, (max - progress) * 360 / max, false, paint);
            }
            else {
                canvas.drawArc(oval, -90, progress * 360 / max, false, paint);
            }
            break;
        case FILL:
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            // useCenter true draws a pie wedge; nothing is drawn at progress 0, including in
            // reverse.
            if (progress != 0) {
                if (reverse) {
                    canvas.drawArc(oval, -90, (max - progress) * 360 / max, true, paint);
                }
                else {
                    canvas.drawArc(oval, -90, progress * 360 / max, true, paint);
                }
            }
            break;
        // Any other style draws no arc.
        default:
            break;
        }
    }

    public void setCricleColor(int cricleColor) {
        this.cricleColor = cricleColor;
    }

    public void setCricleProgressColor(int cricleProgressColor) {
        this.cricleProgressColor = cricleProgressColor;
    }

    public synchronized  void setMax(int max) {
        if(max < 0){
            throw new IllegalArgumentException("max not less than 0");
        }
        // Zero is accepted; the stored progress is not re-clamped and no redraw is requested.
        this.max = max;
    }

    public synchronized  void setProgress(int progress) {
        if(progress < 0){
            throw new IllegalArgumentException("progress not less than 0");
        }
        if(progress > max){
            // Values above max are clamped: with max 60, setProgress(75) stores 60.
            progress = max;
        }
        if(progress <= max){
            this.progress = progress;
            // postInvalidate lets this be called off the UI thread.
            postInvalidate();
        }
        
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }

}
