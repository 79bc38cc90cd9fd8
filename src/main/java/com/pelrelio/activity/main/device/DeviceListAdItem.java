/*
 * List entry that carries an ad view and its position and always reports item type 20, which
 * differs from the 0 and -1 a device entry reports.
 */
package com.pelrelio.activity.main.device;

import android.view.View;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class DeviceListAdItem implements MultiItemEntity {
    public int position;

    public View adView;

    public View getAdView() {
        return adView;
    }

    @Override
    public int getItemType() {
        return 20;
    }

    @Override
    public String toString() {
        return "ItemDeviceListAd{" +
                "position=" + position +
                ", mAdView=" + adView +
                '}';
    }
}
