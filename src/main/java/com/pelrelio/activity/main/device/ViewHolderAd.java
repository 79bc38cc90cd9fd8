/*
 * Row holder for ad items; it looks up the native ad container once at construction so binding
 * code can fill it.
 */
package com.pelrelio.activity.main.device;

import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseViewHolder;
import com.pelrelio.R;

public class ViewHolderAd extends BaseViewHolder {
    public ViewGroup adContainer;
    public ViewHolderAd(View v) {
        super(v);
        adContainer = v.findViewById(R.id.native_ad_container);
    }
}
