/*
 * ImageView subclass that blocks color filters while MarketUtils.isFeatureGEnabled() is false. In
 * that case setColorFilter always passes null upward, and the two-argument constructor clears any
 * filter and tint left by XML attributes. setImageTintList only forwards.
 */
package com.pelrelio.widget.Image;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.pelrelio.base.MarketUtils;

public class XmImageView extends BaseImageView {
    public XmImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        // Runs after the superclass constructor has applied attributes; the three-argument
        // constructor skips this clearing.
        if(!MarketUtils.isFeatureGEnabled()){
            setColorFilter(null);
            setImageTintList(null);
        }
    }

    public XmImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public void setColorFilter(ColorFilter cf) {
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
