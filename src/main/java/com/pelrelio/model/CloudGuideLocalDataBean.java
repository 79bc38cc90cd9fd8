/*
 * Keeps local counters for a cloud guide popup: when it last popped up, how many times it has
 * popped up, whether the last popup succeeded, how often each of two buttons was clicked and how
 * many image loads failed. It is a plain value holder with a no-arg constructor and setters, plus
 * two constructors that fill either every field or only the popup fields. Callers own all updates;
 * nothing here increments a count or checks a range.
 */
package com.pelrelio.model;

public class CloudGuideLocalDataBean {
    private long lastPopupTime;
    private int popupCount;
    /**
     * Kept as text rather than as a boolean; null is allowed and reads back as an empty string
     * through the getter.
     */
    private String isLastPopupSuccess;
    private int clickCloseDialogBtnCount;
    private int clickCheckCloudBtnCount;
    private int loadImageFailedCount;

    public CloudGuideLocalDataBean() {
    }

    public int getClickCheckCloudBtnCount() {
        return clickCheckCloudBtnCount;
    }

    public int getClickCloseDialogBtnCount() {
        return clickCloseDialogBtnCount;
    }

    /**
     * Maps a null field to "", so callers can compare or store the result without a null check;
     * toString still prints the raw field, so it shows null there.
     */
    public String getIsLastPopupSuccess() {
        return isLastPopupSuccess == null ? "" : isLastPopupSuccess;
    }

    public long getLastPopupTime() {
        return lastPopupTime;
    }

    public int getLoadImageFailedCount() {
        return loadImageFailedCount;
    }

    public int getPopupCount() {
        return popupCount;
    }

    public void setClickCheckCloudBtnCount(int clickCheckCloudBtnCount) {
        this.clickCheckCloudBtnCount = clickCheckCloudBtnCount;
    }

    public void setClickCloseDialogBtnCount(int clickCloseDialogBtnCount) {
        this.clickCloseDialogBtnCount = clickCloseDialogBtnCount;
    }

    public void setIsLastPopupSuccess(String isLastPopupSuccess) {
        this.isLastPopupSuccess = isLastPopupSuccess;
    }

    public void setLastPopupTime(long lastPopupTime) {
        this.lastPopupTime = lastPopupTime;
    }

    public void setLoadImageFailedCount(int loadImageFailedCount) {
        this.loadImageFailedCount = loadImageFailedCount;
    }

    public void setPopupCount(int popupCount) {
        this.popupCount = popupCount;
    }

    @Override
    public String toString() {
        return "CloudGuideLocalDataBean{" +
                "lastPopupTime=" + lastPopupTime +
                ", popupCount=" + popupCount +
                ", isLastPopupSuccess='" + isLastPopupSuccess + '\'' +
                ", clickCloseDialogBtnCount=" + clickCloseDialogBtnCount +
                ", clickCheckCloudBtnCount=" + clickCheckCloudBtnCount +
                ", loadImageFailedCount=" + loadImageFailedCount +
                '}';
    }

    /**
     * Sets every field at once, with parameters in the same order as the field declarations.
     */
    public CloudGuideLocalDataBean(long lastPopupTime, int popupCount, String isLastPopupSuccess, int clickCloseDialogBtnCount
            , int clickCheckCloudBtnCount, int loadImageFailedCount) {
        this.lastPopupTime = lastPopupTime;
        this.popupCount = popupCount;
        this.isLastPopupSuccess = isLastPopupSuccess;
        this.clickCloseDialogBtnCount = clickCloseDialogBtnCount;
        this.clickCheckCloudBtnCount = clickCheckCloudBtnCount;
        this.loadImageFailedCount = loadImageFailedCount;
    }

    /**
     * Sets only the popup fields, leaving both click counters and the image failure count at 0.
     */
    public CloudGuideLocalDataBean(long lastPopupTime, int popupCount, String isLastPopupSuccess) {
        this.lastPopupTime = lastPopupTime;
        this.popupCount = popupCount;
        this.isLastPopupSuccess = isLastPopupSuccess;
    }
}
