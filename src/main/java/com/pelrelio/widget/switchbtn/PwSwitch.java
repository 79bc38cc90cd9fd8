/*
 * Draws a pill-shaped on/off switch and handles its touch input. The state field decides which end
 * the round thumb rests at. onTouchEvent stores the drag distance in offset, and onDraw uses
 * offset both to shift the thumb and to blend its color toward the other state's color while
 * fading the label. On release, a tap or a drag past half the track toggles through updateState,
 * which tells the listener only on a real change; setState changes the value without telling it.
 */
package com.pelrelio.widget.switchbtn;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.pelrelio.R;

public class PwSwitch extends View {
    /**
     * Every constructor ends in initAttributes, which replaces onColor, offColor and backColor.
     * textColor is never read from attributes.
     */
    public int onColor = Color.argb(255, 238, 121, 22);
    public int offColor = Color.argb(255, 188, 188, 188);
    public int backColor = Color.argb(255, 240, 240, 240);
    public int textColor = Color.argb(155, 50, 50, 50);

    public String onText = "ON";
    public String offText = "OFF";

    public boolean state = false;//初始关闭
    public boolean drawText = true;
    public boolean touchEnabled = true;

    public OnStateChangeListener listener;
    public interface OnStateChangeListener {
        void onStateChanged(boolean newState);
    }

    public void setOnStateChangeListener(OnStateChangeListener s) {
        listener = s;
    }

    public PwSwitch(Context context) {
        this(context, null);
    }

    public PwSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PwSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    /**
     * The listener runs only when the value actually changes, and before the redraw is posted.
     * postInvalidate also lets this be called off the UI thread.
     */
    public void updateState(boolean s) {
        if (state != s) {
            state = s;
            if (listener != null) {
                listener.onStateChanged(state);
            }
            postInvalidate();
        }
    }

    //初始化参数：可配置
    public final void initAttributes(Context context, AttributeSet attrs) {
        // This color resource is the fallback when the layout gives no onColor attribute.
        onColor = context.getResources().getColor(R.color.color_primary_deep);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PwSwitch);
        onColor = a.getColor(R.styleable.PwSwitch_onColor, onColor);
        offColor = a.getColor(R.styleable.PwSwitch_offColor, Color.argb(255, 188, 188, 188));
        backColor = a.getColor(R.styleable.PwSwitch_backColor, Color.argb(255, 240, 240, 240));
        // When a text attribute is missing, the field defaults "ON" and "OFF" stay in place.
        String s = a.getString(R.styleable.PwSwitch_onText);
        if (s != null) {
            onText = s;
        }
        s = a.getString(R.styleable.PwSwitch_offText);
        if (s != null) {
            offText = s;
        }
        // The TypedArray must be recycled once reading is done, so no attribute read may follow
        // this line.
        a.recycle();
    }

    /**
     * Mixes each channel linearly: ratio 0 yields color1, ratio 1 yields color2, and every channel
     * is truncated to int. Example: alpha 155 blended toward 0 at ratio 0.5 gives 155 - 155*0.5 =
     * 77.5, stored as 77.
     */
    public final int blendColor(int color1, int color2, float ratio) {
        int a = (int) (Color.alpha(color1) - (Color.alpha(color1)
                - Color.alpha(color2)) * ratio);
        int r = (int) (Color.red(color1) - (Color.red(color1) - Color.red(color2))
                * ratio);
        int g = (int) (Color.green(color1) - (Color.green(color1) - Color
                .green(color2)) * ratio);
        int b = (int) (Color.blue(color1) - (Color.blue(color1) - Color.blue(color2))
                * ratio);
        return Color.argb(a, r, g, b);
    }

    /**
     * dimen 1 means width and 2 means height. Under AT_MOST (as with wrap_content) the parent's
     * limit is replaced by 70dp or 30dp. EXACTLY and UNSPECIFIED pass the spec size through
     * unchanged.
     */
    public final int measureSize(int dimen, int measureSpec) {
        int result;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if (MeasureSpec.AT_MOST == mode) {
            if (dimen == 1) {
                size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getResources()
                        .getDisplayMetrics());            //将70dp换算成像素
            } else if (dimen == 2) {
                size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources()
                        .getDisplayMetrics());            //将30dp换算成像素
            }
            result = size;
        } else {
            result = size;
        }

        return result;
    }

    public final void toggle() {
        updateState(!state);
        postInvalidate();
    }

    public boolean getState() {

        return state;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getMeasuredWidth();//通过测量模式获取的是相对来说合理的值
        int height = getMeasuredHeight();
        //背景
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(backColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        RectF rectf = new RectF(0, 0, width, height);
        // A corner radius of half the height turns both ends into full semicircles.
        canvas.drawRoundRect(rectf, (int) (height * 1.0 / 2), (int) (height * 1.0 / 2), paint);

        //文字
        if (state) {
            TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
            textPaint.setTextSize(20);
            // width - height is how far the thumb center can travel, so |offset| / travel runs
            // from 0 at rest to 1 at the far end. The label fades toward alpha 0 and the thumb
            // color moves toward the other state's color as this ratio grows. Example: width 140
            // and height 60 give a travel of 80, so an offset of -40 gives ratio 0.5.
            textPaint.setColor(blendColor(textColor, Color.argb(0, Color.red(textColor),
                    Color.green(textColor), Color.blue(textColor)), Math.abs(offset) / (width - height)));
            textPaint.setTextAlign(Paint.Align.CENTER);
            float textWidth = textPaint.measureText("Y");
            // The width of "Y" stands in for glyph height to roughly center the text vertically.
            // height * 1 / 2 is integer division.
            float wordBaseline = height * 1 / 2 + textWidth / 2;
            // When on, the label sits in the left half, opposite the thumb, which rests at the
            // right end.
            if (drawText)
                canvas.drawText(onText, (int) (width * 1.0 / 4) + textWidth / 2, wordBaseline, textPaint);
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(blendColor(onColor, offColor, Math.abs(offset) / (width - height)));
            paint.setStyle(Paint.Style.FILL);
            // The thumb center starts at width - height/2, touching the right end, and a negative
            // offset slides it left.
            canvas.drawCircle((int) (width - height * 1.0 / 2 + offset), height * 1 / 2, height * 1 / 2, paint);//右
        } else {
            TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
            textPaint.setTextSize(20);
            textPaint.setColor(blendColor(textColor, Color.argb(0, Color.red(textColor),
                    Color.green(textColor), Color.blue(textColor)), Math.abs(offset) / (width - height)));
            textPaint.setTextAlign(Paint.Align.CENTER);
            float textWidth = textPaint.measureText("Y");
            float wordBaseline = height * 1 / 2 + textWidth / 2;
            if (drawText)
                canvas.drawText(offText, (int) (width * 3.0 / 4) - textWidth / 2, wordBaseline, textPaint);
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(blendColor(offColor, onColor, Math.abs(offset) / (width - height)));
            paint.setStyle(Paint.Style.FILL);
            // The thumb center starts at height/2 on the left, and a positive offset slides it
            // right.
            canvas.drawCircle((int) (height * 1.0 / 2 + offset), height * 1 / 2, height * 1 / 2, paint);//左

        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The size super.onMeasure records is overwritten here with the adjusted sizes.
        int widthSize = measureSize(1, widthMeasureSpec);
        int heightSize = measureSize(2, heightMeasureSpec);
        setMeasuredDimension(widthSize, heightSize);//修正对应MeasureSpec.AT_MOST情况
    }

    public float downX = 0;
    /**
     * The position and time of ACTION_DOWN are used on release to tell a tap from a drag.
     */
    public long downTime = 0;
    public float offset = 0; //中间图标左中心距原始位置offset,负值时往左偏移，正向时偏右

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        // Returning false here, even for ACTION_DOWN, means the view gets no further events of
        // this gesture.
        if (!touchEnabled)
            return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downTime = SystemClock.elapsedRealtime();
                break;
            case MotionEvent.ACTION_MOVE: //移动
                // offset is measured from the press point, not from the previous move.
                offset = event.getX() - downX;
                // The drag is clamped to the travel width - height in its own direction, so the
                // thumb cannot leave the track.
                if (Math.abs(offset) - (getWidth() - getHeight()) > 0.000001) {
                    if (offset >= 0) {
                        offset = getWidth() - getHeight();
                    } else {
                        offset = getHeight() - getWidth();
                    }
                    invalidate();
                    return true;
                }

                // A redraw happens only for a drag toward the other end: left when on, right when
                // off.
                if (offset < 0 && state) {
                    invalidate();
                }
                if (offset > 0 && !state) {
                    invalidate();
                }
                break;
            // A cancelled gesture snaps the thumb back without changing state.
            case MotionEvent.ACTION_CANCEL:
                offset = 0;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Any release within 500 ms, or with a drag of 5 px or less in either direction, is
                // treated as a tap and toggles.
                if (Math.abs(event.getX() - downX) <= 5 || SystemClock.elapsedRealtime() - downTime <= 500) {
                    offset = 0;
                    toggle();	 //点击
                    break;
                }

                // Otherwise the switch toggles if the thumb moved at least half the travel toward
                // the other end. Example: travel 80, state on, offset -45 gives 45 >= 40, so it
                // toggles.
                if ((state ? -offset : offset) >= (getWidth() - getHeight()) / 2.0f) {
                    offset = 0;
                    toggle();
                    break;
                }

                // A drag that falls short of half the travel snaps back to the rest position.
                offset = 0;

                invalidate();
                break;
            default:
                break;

        }
        // Consuming every event keeps MOVE and UP events coming to this view.
        return true;
    }

    public void setIsDrawText(boolean r) {
        drawText = r;
        postInvalidate();
    }

    /**
     * Unlike updateState, this never notifies the listener, and it posts a redraw even when the
     * value is unchanged.
     */
    public void setState(boolean s) {
        state = s;
        postInvalidate();
    }

    /**
     * The flag is checked at the start of each touch event, so disabling it mid-gesture leaves
     * offset where the last handled event put it.
     */
    public void setTouchEnable(boolean o) {
        touchEnabled = o;
    }

}
