/*
 * Draws a text challenge image. The given string is painted onto a grey bitmap one character at a
 * time, with a random color, boldness, slant and position for each, and random lines are then
 * drawn across it. Drawing state lives in fields rather than locals: x and y are the pen position,
 * which advancePosition moves before each character, and code keeps the last string drawn so
 * getCode can return it. getInstance creates one shared instance lazily, so overlapping
 * createCaptcha calls share x, y and code.
 */
package com.pelrelio.myutil;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

public class CaptchaGenerator {
    public static final char[] DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9'
    };

    /**
     * 图片宽
     */
    public int width = 165;

    /**
     * 图片高
     */
    public int height = 52;

    /**
     * X坐标间隔基数
     */
    public int charSpacing = 15;

    /**
     * X坐标间隔增量
     */
    public int charSpacingRange = 15;

    /**
     * Y坐标基础高度
     */
    public int baseY = 30;

    /**
     * Y坐标高度增量
     */
    public int yRange = 20;

    /**
     * 验证码长度
     */
    public int codeLength = 6;

    /**
     * 线段数量
     */
    public int lineCount = 5;

    /**
     * 验证码字体大小
     */
    public int fontSize = 30;

    /**
     * 当前y坐标
     */
    public int y;

    /**
     * 当前x坐标
     */
    public int x = 0;

    /**
     * 随机数发生器
     */
    public Random random = new Random();

    public static CaptchaGenerator instance = null;

    public String code;

    public static CaptchaGenerator getInstance() {
        if (instance == null) {
            instance = new CaptchaGenerator();
        }
        return instance;
    }

    /**
     * 生成验证码图片
     *
     * @return Bitmap
     */
    public Bitmap createCaptcha(String code) {
        // Resets the pen to the left edge, because advancePosition only adds to x and the previous
        // image left it further right.
        x = 0;
        Bitmap bp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bp);

        this.code = code;
        // 背景色
        c.drawColor(Color.GRAY);

        // 画笔
        Paint paint = new Paint();
        paint.setTextSize(fontSize);

        // 画验证码
        for (int i = 0; i < code.length(); i++) {
            randomizePaint(paint);
            advancePosition();
            // y is the text baseline, not the top, so each glyph extends upward from it by about
            // the font size.
            c.drawText(code.charAt(i) + "", x, y, paint);
        }

        // 画干扰线
        for (int i = 0; i < lineCount; i++) {
            // Lines are drawn after the text so they cross over the characters. Each call also
            // changes the shared paint's color and stroke width.
            drawNoiseLine(c, paint);
        }

        // 保存
        c.save();
        c.restore();
        return bp;
    }

    /**
     * 画干扰线
     *
     * @param c
     * @param paint
     */
    public final void drawNoiseLine(Canvas c, Paint paint) {
        int color = randomColor();
        int startX = random.nextInt(width);
        int startY = random.nextInt(height);
        int stopX = random.nextInt(width);
        int stopY = random.nextInt(height);
        paint.setStrokeWidth(1);
        paint.setColor(color);
        c.drawLine(startX, startY, stopX, stopY, paint);
    }

    public String getCode() {
        return code;
    }

    /**
     * 随机颜色
     *
     * @return int 颜色值
     */
    public final int randomColor() {
        return randomColorWithDivisor(1);
    }

    /**
     * 随机颜色值
     *
     * @param div 调整颜色值误差参数
     * @return int 颜色值
     */
    public final int randomColorWithDivisor(int div) {
        // Each channel is drawn from 0..255 and then divided by div, so div 2 limits channels to
        // 0..127 for darker colors; div 0 throws ArithmeticException.
        return Color.rgb(
                random.nextInt(256) / div,
                random.nextInt(256) / div,
                random.nextInt(256) / div);
    }

    /**
     * 画笔位置前进
     */
    public final void advancePosition() {
        // Each step adds 15 plus 0..14 pixels, so after six characters x is between 90 and 174. y
        // is picked fresh each time, in 30..49, and does not accumulate.
        x += charSpacing + random.nextInt(charSpacingRange);
        y = baseY + random.nextInt(yRange);
    }

    /**
     * 画笔随机化
     *
     * @param p
     */
    public final void randomizePaint(Paint p) {
        p.setColor(randomColor());
        p.setFakeBoldText(random.nextBoolean());
        // Integer division happens before the float conversion, so skew is 1.0 only when the draw
        // is 10 and 0 otherwise.
        float skew = random.nextInt(11) / 10;
        // A random sign picks a left or right slant.
        p.setTextSkewX(random.nextBoolean() ? skew : -skew);
    }
}
