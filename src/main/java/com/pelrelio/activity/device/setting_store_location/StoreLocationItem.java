/*
 * Pairs an integer location id with its display name, both set by the constructor.
 */
package com.pelrelio.activity.device.setting_store_location;

public class StoreLocationItem {
    public int locationId;
    public String locationName;

    public StoreLocationItem(int locationId, String locationName) {
        this.locationId = locationId;
        this.locationName = locationName;
    }
}
