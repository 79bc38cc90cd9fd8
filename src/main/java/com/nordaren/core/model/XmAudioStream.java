/*
 * Describes a slice of an audio byte buffer: a type code, the backing array, and an offset and
 * length into it. The three constants give type codes 1, 2 and 3.
 */
package com.nordaren.core.model;

public class XmAudioStream {
    public final static int PCMType = 1;
    public final static int AACType = 2;
    public final static int G711Type = 3;

    private int mType;
    /**
     * Held by reference, not copied. The slice covers indexes mOffset to mOffset + mLength - 1,
     * and later writes by the caller show through.
     */
    private byte[] mStreamBuffer;
    private int mOffset;
    private int mLength;

    public int getmType() {
        return mType;
    }

    public void setmType(int mType) {
        this.mType = mType;
    }

    public byte[] getmStreamBuffer() {
        return mStreamBuffer;
    }

    public void setmStreamBuffer(byte[] mStreamBuffer) {
        this.mStreamBuffer = mStreamBuffer;
    }

    public int getmOffset() {
        return mOffset;
    }

    public void setmOffset(int mOffset) {
        this.mOffset = mOffset;
    }

    public int getmLength() {
        return mLength;
    }

    public void setmLength(int mLength) {
        this.mLength = mLength;
    }

    /**
     * Leaves mType at 0, which matches none of the type constants.
     */
    public XmAudioStream() {
    }

    public XmAudioStream(int mType, byte[] mStreamBuffer, int mOffset, int mLength) {
        this.mType = mType;
        this.mStreamBuffer = mStreamBuffer;
        this.mOffset = mOffset;
        this.mLength = mLength;
    }
}
