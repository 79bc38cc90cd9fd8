/*
 * Holds one settings entry: icon resource, label, key and kind. getItemType returns itemType,
 * which starts at 0, not the kind passed to the constructor.
 */
package com.pelrelio.activity.basestation;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class SettingItem implements MultiItemEntity {

    public int itemType = 0;
    public int iconRes;
    public String label;
    public String key;

    public int kind;

    public SettingItem(int kind, int iconRes, String label, String key) {
        this.kind = kind;
        this.iconRes = iconRes;
        this.label = label;
        this.key = key;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
