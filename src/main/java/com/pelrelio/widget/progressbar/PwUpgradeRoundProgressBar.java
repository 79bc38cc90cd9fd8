/*
 * Draws a circular progress indicator with a filled square in its middle, configured from the
 * RoundProgressBar styleable attributes. onMeasure gives a fixed 55-pixel size to any dimension
 * measured AT_MOST. onDraw then centres everything on half the measured width, drawing an optional
 * track ring, the square, and a progress arc or wedge from twelve o'clock. Only setProgress
 * requests a redraw; other setters take effect on the next draw.
 */
package com.pelrelio.widget.progressbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.pelrelio.R;

public class PwUpgradeRoundProgressBar extends View {

    //整体颜色
    public int cricleColor;
    //进度颜色
    public int cricleProgressColor;
    //圆环宽度
    public float roundWidth;
    //中间矩形颜色
    public int rectColor;
    //中间矩形范围长度
    public float rectWidth;
    public int max = 100;
    public int progress = 0;
    public boolean roundIsDisplayable;
    public int style;
    public boolean reverse = false; //顺时针

    public Paint paint = new Paint();

    public static final int STROKE = 0;  //空心圆环
    public static final int FILL = 1;    //扇形

    public PwUpgradeRoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PwUpgradeRoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);

        // Absent colour attributes fall back to the color_btn_disable and color_secondary
        // resources.
        cricleColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundColor,
                getResources().getColor(R.color.color_btn_disable));
        cricleProgressColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.GREEN);
        roundWidth = mTypedArray.getDimension(R.styleable.RoundProgressBar_roundWidth, 8);
        rectColor = mTypedArray.getColor(R.styleable.RoundProgressBar_rectColor,
                getResources().getColor(R.color.color_secondary));
        // Half the side of the centre square: the default 7 draws a 14-pixel square.
        rectWidth = mTypedArray.getDimension(R.styleable.RoundProgressBar_rectWidth, 7);
        // An absent attribute yields 60, which overrides the field's initial 100.
        max = mTypedArray.getInteger(R.styleable.RoundProgressBar_max, 60);
        roundIsDisplayable = mTypedArray.getBoolean(R.styleable.RoundProgressBar_RoundIsDisplayable, true);
        style = mTypedArray.getInt(R.styleable.RoundProgressBar_style, 0);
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

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int centre = getMeasuredWidth() / 2;
        // Half the stroke is inset so the ring stays inside the view: measured width 55 and
        // roundWidth 8 give centre 27 and radius 23.
        int radius = (int) (centre - roundWidth / 2);

        RectF oval = null;

        paint.setColor(cricleColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        paint.setAntiAlias(true);

        if (roundIsDisplayable) {
            canvas.drawCircle(centre, centre, radius, paint);
        }

        paint.setColor(rectColor);
        paint.setStyle(Paint.Style.FILL);
        // The square spans the centre plus or minus rectWidth; with centre 27 and rectWidth 7 it
        // covers 20 to 34 on both axes.
        canvas.drawRect(centre - rectWidth, centre - rectWidth, centre + rectWidth, centre + rectWidth, paint);

        paint.setStrokeWidth(roundWidth);
        // The arc is painted in rectColor, matching the square.
        paint.setColor(rectColor);

        oval = new RectF(centre - radius, centre - radius, centre + radius, centre + radius);

        // Prevents division by zero in the sweep; the ring and square are still drawn.
        if (max == 0) {
            return;
        }

        switch (style) {
            case STROKE:
                paint.setStyle(Paint.Style.STROKE);
                // Integer sweep clockwise from the top: progress 20 of 60 gives 120 degrees, and
                // in reverse the remaining 240 is drawn.
                if (reverse) {
                    canvas.drawArc(oval, -90, (max - progress) * 360 / max, false, paint);
                } else {
                    canvas.drawArc(oval, -90, progress * 360 / max, false, paint);
                }
                break;
            case FILL:
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                // The wedge is drawn through the centre and is skipped entirely at progress 0.
                if (progress != 0) {
                    if (reverse) {
                        canvas.drawArc(oval, -90, (max - progress) * 360 / max, true, paint);
                    } else {
                        canvas.drawArc(oval, -90, progress * 360 / max, true, paint);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure runs first, and one of the setMeasuredDimension calls below then
        // replaces its result.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec); //获取宽度的模式
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec); // 获取宽度的尺寸

        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec); //获取高度的模式
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec); // 获取高度的尺寸


        // AT_MOST, typically wrap_content, gets a fixed 55 pixels, while EXACTLY and UNSPECIFIED
        // use the spec size. E.g. a wrap_content width with an exact height of 200 measures 55 by
        // 200.
        if (widthSpecMode == MeasureSpec.AT_MOST && heightSpecMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(55, 55);
        } else if (widthSpecMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(55, heightSpecSize);
        } else if (heightSpecMode == MeasureSpec.AT_MOST){
            setMeasuredDimension(widthSpecSize, 55);
        } else {
            setMeasuredDimension(widthSpecSize, heightSpecSize);
        }

    }

    public void setCricleColor(int cricleColor) {
        this.cricleColor = cricleColor;
    }


    public void setCricleProgressColor(int cricleProgressColor) {
        this.cricleProgressColor = cricleProgressColor;
    }

    public synchronized void setMax(int max) {
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        // Zero is accepted; the current progress is neither re-clamped nor redrawn.
        this.max = max;
    }

    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        if (progress > max) {
            // Clamped to max: with max 60, 75 becomes 60.
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            // postInvalidate lets this be called off the UI thread.
            postInvalidate();
        }

    }

    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }
}
