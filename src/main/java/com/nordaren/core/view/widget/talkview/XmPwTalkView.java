/*
 * Draws a vertical meter of barCount horizontal bars from the bottom up, each barStep pixels wider
 * than the one below, all sharing one left edge. Bars below volumeValue are white and the rest
 * grey, and setmVolumeDB scales a 0 to 100 level onto the 7 bars. The WaveListener callbacks do
 * nothing and the setters do not invalidate, so a redraw must be requested separately.
 */
package com.nordaren.core.view.widget.talkview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import logging.Logger2;
import wave.WaveListener;

public class XmPwTalkView extends View implements WaveListener {
    public int volumeValue;
    public int volumeDb;
    public int barCount;
    public int barHeight;
    public int barWidth;
    public int barGap;
    public Paint paint;
    public int height;
    public int width;
    public int[] levels;
    public int barX;
    public int barY;
    public int barStep;

    @Override
    public void onVolume(float vol) {
    }

    @Override
    public void setWaveColor(int color) {
    }

    public XmPwTalkView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public final void drawBars(Canvas canvas) {
        this.paint.setStyle(Paint.Style.FILL);
        // barX centres the widest bar (13 + 5 × 6 = 43 px), and barY is the top of the bottom bar,
        // half the stack height (7 × 4 + 6 × 7 = 70, so 35) below centre; on a 200 × 100 view that
        // gives 79 and 85.
        this.barX = this.getWidth() / 2 - (this.barWidth + this.barStep * (this.barCount - 1)) / 2;
        this.barY = this.getHeight() / 2 + (this.barHeight * this.barCount + this.barGap * (this.barCount - 1)) / 2;
        Logger2.debug("onMeasure", "mX:" + this.barX + ", mY:" + this.barY);
        this.paint.setColor(-1);

        // Bars are drawn bottom-up; those at or above the current volume are grey.
        for(int i = 0; i < this.barCount; ++i) {
            if (i >= this.volumeValue) {
                this.paint.setColor(-7829368);
            }

            // Bar i spans barWidth + barStep × i pixels, and each step moves barY up by barHeight
            // + barGap (11 px).
            Rect rect = new Rect(this.barX, this.barY, this.barX + this.barWidth + this.barStep * i, this.barY + this.barHeight);
            this.barX = this.barX;
            this.barY = this.barY - (this.barHeight + this.barGap);
            canvas.drawRect(rect, this.paint);
        }

    }

    public final void initPaint(Context context, AttributeSet attrs) {
        // Flag 1 is ANTI_ALIAS_FLAG; the STROKE style is replaced by FILL in drawBars.
        this.paint = new Paint(1);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(1.0F);
        this.paint.setColor(Color.argb(255, 255, 255, 255));
    }

    public XmPwTalkView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.volumeValue = 0;
        this.volumeDb = 0;
        this.barCount = 7;
        this.barHeight = 4;
        this.barWidth = 13;
        this.barGap = 7;
        this.barStep = 5;
        this.levels = new int[]{20, 30, 40, 50, 60, 70, 80, 90, 100};
        this.initPaint(context, attrs);
    }

    public int getmVolumeValue() {
        return this.volumeValue;
    }

    public void setmVolumeValue(int mVolumeValue) {
        this.volumeValue = mVolumeValue;
    }

    public void setmVolumeDB(int mVolumeDB) {
        Logger2.debug("XmPwTalkView", "mVolumeDB:" + mVolumeDB);
        this.volumeDb = mVolumeDB;
        // Integer scaling: 50 gives 350 / 100 = 3 white bars, 100 lights all 7, and any value
        // below 15 lights none.
        this.volumeValue = mVolumeDB * 7 / 100;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.drawBars(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Logger2.debug("onMeasure", "mWid:" + this.width + ", mHei:" + this.height);
    }
}
