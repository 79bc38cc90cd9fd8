/*
 * Draws its own text. While scrolling, it slides the text left two pixels per frame and brings it
 * back from the right edge once it has left on the left. prepareScroll measures the text and view
 * and sets the positions onDraw uses. A click toggles scrolling, and the offset and flag survive
 * saved state.
 */
package com.pelrelio.widget.editview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatTextView;

public class AutoScrollTextView extends AppCompatTextView implements View.OnClickListener {

    public float textWidth = 0.0f;
    public float viewWidth = 0.0f;
    public float scrollOffset = 0.0f;
    public float textBaseline = 0.0f;
    public float startX = 0.0f;
    public float wrapX = 0.0f;
    public boolean scrolling = false;

    public Paint textPaint = null;
    public String text = "";

    public AutoScrollTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initClickListener();
    }

    public AutoScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initClickListener();
    }

    private void initClickListener() {
        setOnClickListener(this);
    }

    /**
     * onDraw does not call super and paints only the text and paint captured here, so new text
     * shows only after this runs again. If the view has no width yet, the display width is used
     * when a WindowManager is given.
     */
    public void prepareScroll(WindowManager wm) {
        textPaint = this.getPaint();
        textPaint.setColor(getCurrentTextColor());
        text = getText().toString();
        textWidth = textPaint.measureText(text);
        viewWidth = getWidth();
        if (viewWidth == 0.0f) {
            if (wm != null) {
                viewWidth = wm.getDefaultDisplay().getWidth();
            }
        }
        // The drawn x is startX minus scrollOffset. Starting the offset at textWidth puts long
        // text at the left edge and centres short text. Example: view 400 and text 100 give x 150.
        scrollOffset = textWidth;
        if (viewWidth <= textWidth)//字体长度大于控件长度
        {
            startX = textWidth;
            wrapX = 2 * textWidth;
        } else {
            startX = viewWidth / 2 + textWidth / 2;
            wrapX = viewWidth / 2 - textWidth / 2 + 2 * textWidth;
        }
        textBaseline = getTextSize() + getPaddingTop();
    }

    public void startScroll() {
        scrolling = true;
        invalidate();
    }

    public void stopScroll() {
        scrolling = false;
        invalidate();
    }

    @Override
    public void onClick(View v) {
        if (scrolling) {
            stopScroll();
        } else {
            startScroll();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawText(text, startX - scrollOffset, textBaseline, textPaint);
        if (!scrolling) {
            return;
        }
        // Example with view 400, text 100: the first pass ends once the offset passes 250, when x
        // is below -100. The reset gives x 400, and later passes wrap after offset 600.
        scrollOffset += 2;
        if (scrollOffset > wrapX) {
            startX = viewWidth + textWidth;
            wrapX = viewWidth + 2 * textWidth;
            scrollOffset = textWidth;
        }
        invalidate();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        // Start and wrap positions are not restored; prepareScroll resets the offset to textWidth
        // if run afterwards.
        scrollOffset = ss.scrollOffset;
        scrolling = ss.isScrolling;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);

        ss.scrollOffset = scrollOffset;
        ss.isScrolling = scrolling;

        return ss;
    }

    public static class SavedState extends BaseSavedState {
        public boolean isScrolling = false;
        public float scrollOffset = 0;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Reads the fields in the order writeToParcel writes them: the flag as a one-element
         * array, then the offset.
         */
        public SavedState(Parcel in) {
            super(in);
            boolean[] b = new boolean[1];
            in.readBooleanArray(b);
            isScrolling = b[0];
            scrollOffset = in.readFloat();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeBooleanArray(new boolean[]{isScrolling});
            out.writeFloat(scrollOffset);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {

            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
