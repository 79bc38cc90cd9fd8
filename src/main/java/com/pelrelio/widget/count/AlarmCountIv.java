/*
 * A badge view that draws text centred on a red pill-shaped background. The constructor reads the
 * text, size and colour from android-namespace attributes and sets up the text paint. onMeasure
 * sizes the view to the text when the parent allows it. onDraw paints the rounded background and
 * then the text. setText replaces the string and asks for both a new measure and a redraw.
 */
package com.pelrelio.widget.count;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.nordaren.utils.DataConvertUtils;

public class AlarmCountIv extends View {

    /**
     * Attributes come from the platform namespace, so the XML uses android:text, android:textSize
     * and android:textColor.
     */
    public final String namespace = "http://schemas.android.com/apk/res/android";
    public String text;
    public int textColor;
    public float textSize;

    public Paint bgPaint = new Paint();
    public TextPaint textPaint;

    public AlarmCountIv(Context context, AttributeSet attrs) {
        super(context, attrs);
        text = attrs.getAttributeValue(namespace, "text");
        if (text == null) text = "";
        // Read as a dimension in pixels; the default spToPx value is already in pixels.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.textSize});
        textSize = a.getDimension(0, DataConvertUtils.spToPx(context,12.0F));
        a.recycle();
        // Without the attribute, the text is opaque white (0xFFFFFFFF).
        textColor = attrs.getAttributeIntValue(namespace, "textColor", 0xFFFFFFFF);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextAlign(Paint.Align.CENTER);//set to middle

    }

    /**
     * This constructor only calls super, so textPaint stays null and text is unset. onMeasure and
     * onDraw both use them, so the view needs the two-argument constructor.
     */
    public AlarmCountIv(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDraw(Canvas canvas) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        canvas.save();
        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(Color.RED);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // A corner radius of half the height makes the ends fully round. onMeasure keeps the width
        // at least equal to the height, so short text gives a circle and longer text a pill.
        canvas.drawRoundRect(new RectF(0, 0, width, height), height / 2.0F, height / 2.0F, bgPaint);
        canvas.restore();

        canvas.save();
        // fm.top is negative, so with a measured height of bottom minus top the baseline equals
        // -top. The tallest glyph then starts at y = 0, and the lowest descent ends at the bottom
        // edge.
        float baseLine = height-fm.bottom;
        canvas.drawText(text, width/2.0F, baseLine, textPaint);
        canvas.restore();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec,heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize =  MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize =  MeasureSpec.getSize(heightMeasureSpec);
        int width = widthSize;
        int height = heightSize;

        if(widthMode == MeasureSpec.AT_MOST){
            // The cast applies to the measured width before 10 pixels of padding are added. For
            // example, text measuring 18.6 px gives 18 + 10 = 28.
            int textviewWidth = (int) textPaint.measureText(text)+10;
            width = textviewWidth;
        }

        if(heightMode == MeasureSpec.AT_MOST){
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // This is the full font box from the top to the bottom extent, which onDraw relies on
            // to place the baseline.
            int textHeight = (int) (fm.bottom-fm.top);
            height = textHeight;
        }

        // For example, a height of 30 with a width of 22 becomes 30 by 30, so a one-digit count
        // draws as a circle.
        width = width < height ? height:width;
        setMeasuredDimension(width,height);

    }


    /**
     * requestLayout is needed because the width follows the text under AT_MOST. postInvalidate may
     * be called from off the UI thread.
     */
    public void setText(String text) {
        this.text = text;
        this.requestLayout();
        this.postInvalidate();
    }




}
