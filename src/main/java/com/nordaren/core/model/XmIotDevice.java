/*
 * Pairs a camera id with a parameter string; the id's accessors keep the field's m prefix in their
 * names, as getmCameraId and setmCameraId.
 */
package com.nordaren.core.model;

public class XmIotDevice {
    private int mCameraId;
    private String devPara;

    public String getDevPara() {
        return devPara;
    }

    public void setDevPara(String devPara) {
        this.devPara = devPara;
    }

    public int getmCameraId() {
        return mCameraId;
    }

    public void setmCameraId(int mCameraId) {
        this.mCameraId = mCameraId;
    }

    public XmIotDevice (){}
    public XmIotDevice(int mCameraId,String devPara) {
        this.mCameraId = mCameraId;
        this.devPara = devPara;}
}
