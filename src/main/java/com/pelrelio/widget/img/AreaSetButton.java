package com.pelrelio.widget.img;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/** The round action button laid over a picture (play, done). */
public class AreaSetButton extends AppCompatButton {
    public AreaSetButton(Context context) {
        super(context);
    }

    public AreaSetButton(Context context, AttributeSet attrs) {
        // This is the constructor used when the button is inflated from a layout file.
        super(context, attrs);
    }
}
