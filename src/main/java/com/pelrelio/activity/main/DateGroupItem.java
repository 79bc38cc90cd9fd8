package com.pelrelio.activity.main;

import com.pelrelio.widget.commonAdapter.BaseGroupItem;

/**
 * The date header of one day in the album list; date is the "yyyy-MM-dd" key of the day's group.
 */
public class DateGroupItem extends BaseGroupItem {
    public String date;
    public String lastDate;

    public DateGroupItem(String date, String lastDate) {
        this.date = date;
        this.lastDate = lastDate;
    }

    /**
     * The key is date only; lastDate is kept separately.
     */
    public String getDateKey() {
        return date;
    }

    @Override
    public ItemType getType() {
        // Group marks this item as a header, not a tile.
        return ItemType.Group;
    }
}
