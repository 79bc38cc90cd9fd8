package com.nordaren.core.model;

/**
 * One video frame of a stream with the fisheye parameters and, for key frames, SPS and PPS.
 */
public class XmVedioStream extends XmAudioStream {
    private float mCenterX;
    private float mCenterY;
    private float mRadius;
    private int mTilt;
    /**
     * Null for frames that carry none.
     */
    private byte[] mSPSBuffer;
    private byte[] mPPSBuffer;

    /**
     * Only the frame buffer goes to the parent. The fisheye values stay 0 and the SPS/PPS buffers
     * stay null until their setters run.
     */
    public XmVedioStream(int mType, byte[] mStreamBuffer, int mOffset, int mLength) {
        super(mType, mStreamBuffer, mOffset, mLength);
    }

    public float getmCenterX() {
        return mCenterX;
    }

    public void setmCenterX(float mCenterX) {
        this.mCenterX = mCenterX;
    }

    public float getmCenterY() {
        return mCenterY;
    }

    public void setmCenterY(float mCenterY) {
        this.mCenterY = mCenterY;
    }

    public float getmRadius() {
        return mRadius;
    }

    public void setmRadius(float mRadius) {
        this.mRadius = mRadius;
    }

    public int getmTilt() {
        return mTilt;
    }

    public void setmTilt(int mTilt) {
        this.mTilt = mTilt;
    }

    public byte[] getmSPSBuffer() {
        return mSPSBuffer;
    }

    /**
     * Keeps the array by reference, so later writes to it show through here.
     */
    public void setmSPSBuffer(byte[] mSPSBuffer) {
        this.mSPSBuffer = mSPSBuffer;
    }

    public byte[] getmPPSBuffer() {
        return mPPSBuffer;
    }

    public void setmPPSBuffer(byte[] mPPSBuffer) {
        this.mPPSBuffer = mPPSBuffer;
    }
}
