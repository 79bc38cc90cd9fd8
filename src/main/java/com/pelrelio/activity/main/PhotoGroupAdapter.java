/*
 * Binds a pinned-section list of grouped media. PhotoItem entries fill the item_photo row and
 * DateGroupItem entries fill the item_date_group header, and both layouts are handed to the base
 * class. Each photo row loads its image with Glide and shows video and lock badges from the item's
 * flags. It sets the check icon from the shared checkMode flag and then from the item's own
 * checked state. setCheckMode changes only rows bound after the call.
 */
package com.pelrelio.activity.main;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelrelio.R;
import com.pelrelio.widget.commonAdapter.BaseGroupItem;
import com.pelrelio.widget.commonAdapter.ItemListAdapter;
import com.pelrelio.widget.pinnedSectionListView.PinnedSectionListAdapter;

import java.util.List;
import java.util.Objects;

public class PhotoGroupAdapter extends PinnedSectionListAdapter<BaseGroupItem> {
    /**
     * Read on each bindItem call. Rows already on screen keep their icon until they are bound
     * again.
     */
    public boolean checkMode = false;

    public PhotoGroupAdapter(List<BaseGroupItem> items) {
        super(items, R.layout.item_photo, R.layout.item_date_group);
    }

    @Override
    public void bindItem(ItemListAdapter.ViewFinder viewFinder, BaseGroupItem item) {
        Objects.toString(item);

        if (item instanceof PhotoItem) {
            PhotoItem photoItem = (PhotoItem) item;
            TextView tvPhotoCount = (TextView) viewFinder.findView(R.id.tv_photo_count_str);
            ImageView ivImage = (ImageView) viewFinder.findView(R.id.lay_pic_vid);
            ImageView ivPicVid = (ImageView) viewFinder.findView(R.id.pic_video);
            ImageView ivPicLock = (ImageView) viewFinder.findView(R.id.pic_lock);
            ImageView ivCheck = (ImageView) viewFinder.findView(R.id.iv_check);
            if (tvPhotoCount != null)
                tvPhotoCount.setText(getContext().getString(R.string.total) + photoItem.count + getContext().getString(R.string.pieces) + "");
            // Four cases: an unlocked video shows only the video badge, and a locked video shows
            // both badges. Any other item with a uri shows no badge. With no uri, the offline
            // placeholder drawable is loaded instead. Every branch sets both badges, so a recycled
            // row never keeps the previous item's badges.
            if (photoItem.uri != null && photoItem.isVideo && photoItem.isLocked == false) {
                ivPicVid.setVisibility(View.VISIBLE);
                ivPicLock.setVisibility(View.GONE);
                Glide.with(getContext()).load(photoItem.uri).into(ivImage);
            } else if (photoItem.uri != null && photoItem.isVideo && photoItem.isLocked == true) {
                ivPicVid.setVisibility(View.VISIBLE);
                ivPicLock.setVisibility(View.VISIBLE);
                Glide.with(getContext()).load(photoItem.uri).into(ivImage);
            } else if (photoItem.uri != null) {
                ivPicVid.setVisibility(View.GONE);
                ivPicLock.setVisibility(View.GONE);
                Glide.with(getContext()).load(photoItem.uri).into(ivImage);
            } else {
                ivPicVid.setVisibility(View.GONE);
                ivPicLock.setVisibility(View.GONE);
                Glide.with(getContext()).load(Integer.valueOf(R.drawable.camera_offline_default)).into(ivImage);
            }
            // The mode icon is set first and the checked icon after it, so a checked item shows
            // the checked drawable even outside check mode.
            if (checkMode) {
                ivCheck.setImageResource(R.drawable.nocheck);

            }else {
                ivCheck.setImageResource(R.drawable.alarm_next);
            }
            if (photoItem.isChecked()){
                ivCheck.setImageResource(R.drawable.checked);
            }


        }
    }

    @Override
    public void bindSectionHeader(ItemListAdapter.ViewFinder viewFinder, BaseGroupItem item) {
        // Returns quietly on a missing finder or item. Items that are not DateGroupItem leave the
        // header as it was.
        if (viewFinder == null)
            return;

        if (item == null)
            return;

        if (item instanceof DateGroupItem) {
            DateGroupItem header = (DateGroupItem) item;

            TextView dateTv = (TextView) viewFinder.findView(R.id.tv_group_date);
            TextView lastChooseDate = (TextView) viewFinder.findView(R.id.tv_last_date);

            if (dateTv != null) {
                dateTv.setText(header.date);
            }


            // Fills the date and the last-date text independently, so a layout lacking either view
            // still gets the other.
            if (lastChooseDate != null) {
                lastChooseDate.setText(header.lastDate);
            }
        }
    }
    public boolean getCheckMode(){
        return checkMode;
    }
    public void setCheckMode(boolean enter) {
        checkMode = enter;


    }
}
