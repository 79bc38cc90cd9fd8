/*
 * Image button with the same gate as the image view. While MarketUtils.isFeatureGEnabled() is
 * false, setColorFilter passes null to the superclass and the two-argument constructor clears
 * filter and tint; the one- and three-argument constructors do not.
 */
package com.pelrelio.widget.ImageButton;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.pelrelio.base.MarketUtils;

public class XmImageButton extends BaseImageButton {

    public XmImageButton(Context context) {
        super(context);
    }


    public XmImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(!MarketUtils.isFeatureGEnabled()){
            setColorFilter(null);
            setImageTintList(null);
        }
    }

    public XmImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // The flag is read on each call, and a filter dropped while it is false is not kept for
        // later.
        if(MarketUtils.isFeatureGEnabled()){
            super.setColorFilter(cf);
        }
        else{
            super.setColorFilter(null);
            return;
        }

    }
    @Override
    public void setImageTintList(ColorStateList tint){
        super.setImageTintList(tint);
    }
}
