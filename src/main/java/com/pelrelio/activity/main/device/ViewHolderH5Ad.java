/*
 * Row holder for an image ad in the list that caches the image view and its close view, using the
 * same vImage and vClose ids as H5AdImageDialog's view holder.
 */
package com.pelrelio.activity.main.device;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.pelrelio.R;

public class ViewHolderH5Ad extends BaseViewHolder {
    public AppCompatImageView imageView;
    public AppCompatImageView closeView;

    public ViewHolderH5Ad(View v) {
        super(v);
        imageView = v.findViewById(R.id.vImage);
        closeView = v.findViewById(R.id.vClose);
    }
}
