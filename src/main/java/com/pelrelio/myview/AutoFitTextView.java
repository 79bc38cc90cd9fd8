/*
 * Shrinks a TextView's text after every draw until it fits the width left inside the padding.
 * onDraw passes the current text to refitText. refitText measures with its own Paint, copied from
 * the view's paint, and lowers the size in 3 px steps while the text is too wide. It writes the
 * final size back in pixels.
 */
package com.pelrelio.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import logging.Logger2;

public class AutoFitTextView extends TextView{

    public Paint paint = new Paint();
    public float currentTextSize;
    public AutoFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void refitText(String text, int viewWidth) {
        if (text == null || viewWidth <= 0) return;

        paint.set(this.getPaint());

        // The view's own width is measured here; viewWidth only decides the early return.
        int availableTextViewWidth = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight();

        float[] textWidths = new float[text.length()];
        Rect bounds = new Rect();

        paint.getTextBounds(text, 0, text.length(), bounds);
        int textWidth = bounds.width();

        currentTextSize = this.getTextSize();

        Logger2.log("refitText","textWidth:"+textWidth+", availableTextViewWidth:"+availableTextViewWidth+", mTextSize:"+currentTextSize);
        // The size check runs before each step, so the size can end just under 20. For example, 26
        // px text that is too wide at every size goes to 23, 20 and 17, then stops because 17 is
        // below 20.
        while (textWidth > availableTextViewWidth) {
            if (currentTextSize < 20)
                break;
            currentTextSize -= 3;
            paint.setTextSize(currentTextSize);
            // text width at the new size is the sum of the character widths
            paint.getTextWidths(text, textWidths);
            textWidth = 0;
            for (float charWidth : textWidths) {
                textWidth += charWidth;
            }
        }

        // Pixel units match getTextSize, so the value is not scaled again as sp.
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentTextSize);


    }

    public AutoFitTextView(Context context) {
        super(context);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        refitText(this.getText().toString(), this.getWidth());
    }
}
