/*
 * Holds the row views for one store-location list item. The outer layout, text and image are
 * looked up by id once, when the holder is built, so binding code can use the fields directly.
 */
package com.pelrelio.activity.device.setting_store_location;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.pelrelio.R;

public class ViewHolderStoreItem extends BaseViewHolder {
	public static final int LAYOUT_ID = R.layout.layout_item_store_location;

	public LinearLayout allLayout;
	public TextView textView;
	public ImageView imageView;

	public ViewHolderStoreItem(View view) {
		super(view);
		allLayout = view.findViewById(R.id.vAll);
		textView = view.findViewById(R.id.vText);
		imageView = view.findViewById(R.id.vImg);
	}
}
