/*
 * A FrameLayout that masks its drawn children to the shape of a drawable resource. Callers set the
 * resource id through setBackgroundShape. onSizeChanged renders that drawable into an ARGB bitmap
 * the size of the view, and onAttachedToWindow gives the paint a DST_IN transfer mode.
 * dispatchDraw then draws the bitmap over the children, so each child pixel keeps only as much
 * alpha as the mask has at that point. The bitmap is recycled on every resize and on detach.
 */
package com.pelrelio.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ClipViewGroup extends FrameLayout {
    public int backgroundShape;
    public Bitmap clipBitmap;
    public Paint paint = new Paint();
    public PorterDuffXfermode xfermode;
    public Rect srcRect = new Rect(), dstRect = new Rect();

    public ClipViewGroup(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must be set before the first size change, because onSizeChanged loads this resource; the
     * dialogs set it in onCreateDialog.
     */
    public void setBackgroundShape(int backgroundShape) {
        this.backgroundShape = backgroundShape;
    }

    public ClipViewGroup(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        // A width or height of 0 makes createBitmap throw an IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        recycleBitmap();
        // The old bitmap is recycled first so a resize does not keep two bitmaps. A
        // backgroundShape of 0 has no resource to load, so getDrawable throws.
        clipBitmap = drawableToBitmap(getResources().getDrawable(backgroundShape), w, h);
        // Source and destination are both the full view size, so the mask is drawn at 1:1.
        srcRect.set(0, 0, clipBitmap.getWidth(), clipBitmap.getHeight());
        dstRect.set(0, 0, w, h);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // DST_IN keeps the already drawn children and multiplies their alpha by the mask's alpha.
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        paint.setXfermode(xfermode);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        recycleBitmap();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void recycleBitmap() {
        if (clipBitmap != null) {
            clipBitmap.recycle();
            clipBitmap = null;
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        try {
            // A null or recycled bitmap, such as after a detach, makes drawBitmap throw; the empty
            // catch then leaves the children unmasked.
            canvas.drawBitmap(clipBitmap, srcRect, dstRect, paint);
        } catch (Exception e) {
        }

    }

}
