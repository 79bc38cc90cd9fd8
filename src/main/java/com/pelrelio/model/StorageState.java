/*
 * Three independent storage flags for a device: TF card enabled, cloud enabled and cloud
 * supported, each false until set.
 */
package com.pelrelio.model;

public class StorageState {
    public boolean isTFCardEnable(){
        return isTFCardEnable;
    }

    public void setTFCardEnable(boolean TFCardEnable) {
        isTFCardEnable = TFCardEnable;
    }

    /**
     * Fields are declared after their accessors; in Java this order has no effect.
     */
    private boolean isTFCardEnable;


    public boolean isCloudEnable() {
        return isCloudEnable;
    }

    public boolean isCloudSupport() {
        return isCloudSupport;
    }

    public void setCloudEnable(boolean cloudEnable) {
        isCloudEnable = cloudEnable;
    }

    public void setCloudSupport(boolean cloudSupport) {
        isCloudSupport = cloudSupport;
    }

    private boolean isCloudEnable;

    private boolean isCloudSupport;
}
