package com.pelrelio.activity.main;

import android.net.Uri;

import com.pelrelio.widget.commonAdapter.BaseGroupItem;

/**
 * One day's tile in the album list: how many files the day holds and its cover.
 */
public class PhotoItem extends BaseGroupItem {
    public int count;
    public Uri uri;
    public boolean isVideo;
    /**
     * Not set by the constructor, so it starts false.
     */
    public boolean isLocked;
    public boolean selected;

    public PhotoItem(int count, Uri uri, boolean isVideo, boolean selected) {
        this.count = count;
        this.uri = uri;
        this.isVideo = isVideo;
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Reads the same flag as isSelected, so the two can never disagree.
     */
    public boolean isChecked() {
        return selected;
    }

    @Override
    public ItemType getType() {
        return ItemType.Item;
    }
}
