package com.pelrelio.widget.ImageButton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Adds no behaviour of its own; the constructors only pass through to ImageButton.
 */
public class BaseImageButton extends ImageButton {
    public BaseImageButton(Context context) {
        super(context);
    }

    /**
     * This is the constructor used when the button is inflated from a layout file.
     */
    public BaseImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
