/*
 * An EditText carrying two public text size bounds, 8 and 16 by default, and otherwise behaving as
 * its parent.
 */
package com.pelrelio.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class AutoAdjustSizeEditText extends EditText {

    public float minTextSize = 8;
    public float maxTextSize = 16;

    public AutoAdjustSizeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

    }


}
