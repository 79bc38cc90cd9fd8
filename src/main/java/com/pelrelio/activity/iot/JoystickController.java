/*
 * Drags a thumb view inside a circular base view in response to touches on a separate view, and
 * reports the thumb position as polar values. bindViews installs a touch listener that feeds down,
 * move and up events to layoutThumb. layoutThumb clamps the point to the base circle, centres the
 * thumb on it and can notify the listener through GeometryUtils.cartesianToPolar. setValue
 * converts polar values back to a point and places the thumb without notifying anyone.
 */
package com.pelrelio.activity.iot;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.pelrelio.myutil.GeometryUtils;

public class JoystickController {
    public View touchView;
    public View baseView;
    public View thumbView;
    public PositionListener listener;

    public interface PositionListener{
        /**
         * 当位置变化时该会调用
         *
         * @param vs    由GeometryUtils.cartesianToPolar计算出的3个值
         * @param isTouchEvent 是否ACTION_UP事件引起的变化
         */
        void onPositionChanged(float[] vs, boolean isTouchEvent);
    }

    public void bindViews(View touchView, View baseView, View thumbView, PositionListener listener){
        this.touchView = touchView;
        this.baseView = baseView;
        this.thumbView = thumbView;
        this.listener = listener;

        View.OnTouchListener ot = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Other actions, such as cancel, move nothing but are still consumed by the true
                // return.
                int action = event.getAction();
                float x = event.getX();
                float y = event.getY();
                switch (action){
                    case MotionEvent.ACTION_DOWN:
                        layoutThumb(baseView,thumbView,x,y,true,false);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        layoutThumb(baseView,thumbView,x,y,true,false);
                        break;
                    case MotionEvent.ACTION_UP:
                        layoutThumb(baseView,thumbView,x,y,true,true);
                        break;
                }
                return true;
            }
        };
        this.touchView.setOnTouchListener(ot);
    }

    /**
     * 按触摸点摆放摇杆头，超出底座半径时拉回到圆周上
     *
     * @param triggerEvent  是否触发PositionListener.onPositionChanged事件
     * @param isTouchEvent  是否ACTION_UP事件引起的变化
     */
    public final void layoutThumb(View baseView, View thumbView, float posX, float posY,boolean triggerEvent,boolean isTouchEvent){
        int left = baseView.getLeft();
        int top = baseView.getTop();
        int width = baseView.getWidth();
        int height = baseView.getHeight();
        // 半径
        int r = width / 2;
        int h = top + height / 2;

        float posXX = posX, posYY = posY;// 修正后的圆心坐标
        float distance = (float) Math.sqrt(Math.pow(posX - (left + r), 2) + Math.pow(posY - h, 2));
        // Dividing the offset by n = distance / r pulls the point onto the rim in the same
        // direction. With a 200x200 base at (0,0), a touch at (300,100) is 200 away, n is 2, and
        // the point becomes (200,100).
        if (distance > r){// 如果大于半径,要进行位置修正
            float n = distance / r;
            posXX = left + r + ((posX - (left + r)) / n);
            posYY = h + ((posY - h) / n);
        }

        // computes the thumb's position
        int thumbWidth = thumbView.getWidth();
        int thumbHeight = thumbView.getHeight();
        int x = (int) (posXX - thumbWidth / 2);
        int y = (int) (posYY - thumbHeight / 2);

        thumbView.layout(x, y, x + thumbWidth, y + thumbHeight);

        // 计算返回值
        if (triggerEvent && listener != null) {
            float[] vs = new float[3];
            Rect baseRect = new Rect();
            baseView.getLocalVisibleRect(baseRect);
            GeometryUtils.cartesianToPolar(baseRect,(int) posXX - left,(int) posYY - top,vs);
            listener.onPositionChanged(vs,isTouchEvent);
        }
    }

    /**
     * 主动设置摇杆的值
     */
    public void setValue(float[] vs){
        int[] offset = new int[2];
        Rect baseRect = new Rect();
        baseView.getLocalVisibleRect(baseRect);
        GeometryUtils.polarToCartesian(baseRect,vs,offset);
        // The base's left/top turn the polar offset into parent coordinates; triggerEvent false
        // keeps a set value from calling the listener.
        layoutThumb(baseView,thumbView,baseView.getLeft()+offset[0],baseView.getTop()+offset[1],false,false);
    }
}
