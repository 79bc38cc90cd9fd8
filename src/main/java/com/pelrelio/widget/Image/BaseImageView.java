/*
 * ImageView subclass that adds no behavior; its two-argument constructor forwards to the
 * three-argument one with default style 0.
 */
package com.pelrelio.widget.Image;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BaseImageView extends ImageView {
    public BaseImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public BaseImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
