/*
 * Carries panoramic correction settings: a long type code, the list entry names for gyroscope and
 * fisheye correction, and a raw byte block of correction parameters.
 */
package com.nordaren.core.model;

public class XmPanoEx {
    private long mPanoTypeEx;//柱面校正标准(包含180 360等类型)
    private String mSensor;//陀螺仪校正参数列表项名称
    private String mLens;//鱼眼校正参数列表项名称
    private byte[] mCorrectData;//校正参数
    public XmPanoEx()
    {
        // The byte block starts as an empty array rather than null, so a caller can read its
        // length safely until a setter or the full constructor stores something else.
        mCorrectData = new byte[0];
    }


    public byte[] getmCorrectData() {
        return mCorrectData;
    }

    public String getmLens() {
        return mLens;
    }

    public long getmPanoTypeEx() {
        return mPanoTypeEx;
    }

    public String getmSensor() {
        return mSensor;
    }

    public void setmCorrectData(byte[] mCorrectData) {
        this.mCorrectData = mCorrectData;
    }

    public void setmLens(String mLens) {
        this.mLens = mLens;
    }

    public void setmPanoTypeEx(long mPanoTypeEx) {
        this.mPanoTypeEx = mPanoTypeEx;
    }

    public void setmSensor(String mSensor) {
        this.mSensor = mSensor;
    }


    public XmPanoEx(long mPanoTypeEx, String mSensor, String mLens, byte[] mCorrectData) {
        this.mPanoTypeEx = mPanoTypeEx;
        this.mSensor = mSensor;
        this.mLens = mLens;
        this.mCorrectData = mCorrectData;
    }
}
