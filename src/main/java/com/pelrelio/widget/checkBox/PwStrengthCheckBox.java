/*
 * Draws a three-bar strength meter with a short text label at each end, and the level field picks
 * the bar colors. Both constructors call initPaints, which builds a fill paint for the bars and a
 * text paint for the labels. onDraw measures the labels, splits the remaining width into three
 * equal bars and colors them by level. setLevle stores a new level and invalidates the view so the
 * next draw uses it.
 */
package com.pelrelio.widget.checkBox;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.pelrelio.R;
import com.nordaren.utils.DataConvertUtils;

public class PwStrengthCheckBox extends View {
    public Context context;

    public Paint paint;
    public TextPaint textPaint;
    /**
     * LOW colors only the first bar above faint, MIDDLE also colors the second, and HIGH colors
     * all three.
     */
    public enum LEVEL{
        LOW,
        MIDDLE,
        HIGH
    }
    public LEVEL level=LEVEL.LOW;

    /**
     * All four colors share one hue and differ only in alpha, from faint up to solid. Bars that
     * are not lit use colorFaint.
     */
    public int colorFaint=Color.parseColor("#65FFA03A");
    public int colorSoft=Color.parseColor("#B5FFA03A");
    public int colorStrong=Color.parseColor("#D5FFA03A");
    public int colorSolid=Color.parseColor("#FFFFA03A");
    /**
     * Both values are pixels; edgePadding is the space between each label and the row of bars, on
     * both sides.
     */
    public int segmentGap=10;
    public int edgePadding=20;

    public PwStrengthCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public PwStrengthCheckBox(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
        initPaints(context);
    }

    public final void initPaints(Context context){
        this.context = context;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(colorFaint);
        textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        // The text size is converted from 12 sp, so the label widths, and with them the bar
        // widths, follow the user's font scale.
        textPaint.setTextSize(DataConvertUtils.spToPx(context,12));
        textPaint.setColor(getResources().getColor(R.color.color_primary_black));//设置画笔颜色
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextAlign(Paint.Align.LEFT);//设置文字对齐方式，取值：left、center、right
    }

    @Override
    public void onDraw(Canvas canvas) {
        //获得宽高
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // The labels are measured on every draw because segmentW depends on their widths.
        Rect bounds1 = new Rect();
        Rect bounds2 = new Rect();
        textPaint.getTextBounds("低",0,1,bounds1);
        textPaint.getTextBounds("高",0,1,bounds2);
        // Example: with width 300, both labels 12 px wide, edgePadding 20 and segmentGap 10,
        // segmentW is (300-24-40-20)/3 = 72. The bars then span 32-104, 114-186 and 196-268, which
        // leaves 20 px before the right label at 288. Integer division leaves any remainder unused
        // at the right.
        int segmentW = (width - bounds1.width() - bounds2.width() - edgePadding*2-segmentGap*2) / 3;
        // The baseline sits half a glyph height above the vertical center, so the labels line up
        // with the bars, which fill only the top half (0 to height/2).
        canvas.drawText("低", 0, height / 2-bounds1.height()/2, textPaint); // 绘制文本
        canvas.drawText("高", width-bounds2.width(), height / 2-bounds2.height()/2, textPaint); // 绘制文本
        switch (level){
            case LOW:
                paint.setColor(colorSoft);
                canvas.drawRect(edgePadding+bounds1.width(), 0, segmentW + edgePadding+bounds1.width(), height / 2, paint);
                paint.setColor(colorFaint);
                canvas.drawRect(edgePadding+bounds1.width() + segmentW+segmentGap, 0, edgePadding+bounds1.width() + segmentW+segmentGap + segmentW, height / 2, paint);
                canvas.drawRect(edgePadding+bounds1.width() + segmentW*2+segmentGap*2, 0, edgePadding+bounds1.width() + segmentW*2+segmentGap*2 + segmentW, height / 2, paint);
                break;
            case MIDDLE:
                paint.setColor(colorSoft);
                canvas.drawRect(edgePadding+bounds1.width(), 0, segmentW + edgePadding+bounds1.width(), height / 2, paint);
                paint.setColor(colorStrong);
                canvas.drawRect(edgePadding+bounds1.width() + segmentW+segmentGap, 0, edgePadding+bounds1.width() + segmentW+segmentGap + segmentW, height / 2, paint);
                paint.setColor(colorFaint);
                canvas.drawRect(edgePadding+bounds1.width() + segmentW*2+segmentGap*2, 0, edgePadding+bounds1.width() + segmentW*2+segmentGap*2 + segmentW, height / 2, paint);
                break;
            case HIGH:
                paint.setColor(colorSoft);
                canvas.drawRect(edgePadding+bounds1.width(), 0, segmentW + edgePadding+bounds1.width(), height / 2, paint);
                paint.setColor(colorStrong);
                canvas.drawRect(edgePadding+bounds1.width() + segmentW + segmentGap, 0, edgePadding+bounds1.width() + segmentW + segmentGap + segmentW, height / 2, paint);
                paint.setColor(colorSolid);
                canvas.drawRect(edgePadding+bounds1.width() + segmentW*2+segmentGap*2, 0, edgePadding+bounds1.width() + segmentW*2+segmentGap*2 + segmentW, height / 2, paint);
                break;
        }
        return;
    }
    public void setLevle(LEVEL level){
        this.level=level;
        invalidate();
    }

}
