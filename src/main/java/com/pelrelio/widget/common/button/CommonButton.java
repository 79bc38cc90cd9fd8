/*
 * Text view whose two constructors both call init, a final method with an empty body.
 */
package com.pelrelio.widget.common.button;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.pelrelio.R;

public class CommonButton extends AppCompatTextView {
    /**
     * Holds a color resource ID, not a resolved color value.
     */
    public static final int defaultTextColor = R.color.color_white;

    public CommonButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CommonButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context context){

    }


}
