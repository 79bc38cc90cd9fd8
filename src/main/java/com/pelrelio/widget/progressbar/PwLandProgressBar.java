/*
 * Draws a text label centred over a standard ProgressBar. Each setProgress or setMax call rebuilds
 * the label, either as progress with a percent sign or as progress over max depending on the
 * setTextVisible flag, and onDraw measures it and paints it over what the superclass draws.
 */
package com.pelrelio.widget.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.nordaren.utils.DataConvertUtils;

public class PwLandProgressBar extends ProgressBar {
    //这里我们自定义文字的规范，用百分比还是原始数值，默认是原始数值
    public boolean customTextEnabled;
    public Paint paint;
    public String text;

    public PwLandProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public PwLandProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    /**
     * Uses the raw progress value without scaling it by max: with max 60 and progress 30 the label
     * reads 30%.
     */
    private void setCustomeTextProgress(int progress) {
        text = progress + "%";
        invalidate();
    }

    private void setTextProgress(int progress) {
        //原生风格
        text = progress + "/" + getMax();
    }

    public final void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setTextSize(DataConvertUtils.dpToPx(getContext(), 15.0F));
    }

    /**
     * Changes only the format used by later setProgress and setMax calls; the current label is not
     * rebuilt.
     */
    public void setTextVisible(boolean customTextEnabled) {
        this.customTextEnabled = customTextEnabled;
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        // Text bounds are relative to the baseline origin, so subtracting their centre centres the
        // glyphs: width 200 and bounds 1..61 give x = 200/2 - 31 = 69.
        int x = getWidth() / 2 - rect.centerX();
        int y = getHeight() / 2 - rect.centerY();
        canvas.drawText(text, x, y, paint);
    }

    @Override
    public synchronized void setMax(int max) {
        super.setMax(max);
        // After a max change the label reads 0 over the new max, e.g. 0/60, whatever the current
        // progress is.
        if (!customTextEnabled) {
            //要刷新setTextProgress(0) max也会刷新
            setTextProgress(0);
        }
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        if (customTextEnabled) {
            setCustomeTextProgress(progress);
        } else {
            setTextProgress(progress);
        }
    }
}
