/*
 * Describes a JPEG source either as a byte range within a buffer or as a file name, with mType
 * telling which by RawStreamType or FilenameType.
 */
package com.nordaren.core.model;

public class XmJpgStream {
    public final static int RawStreamType = 0x01;
    public final static int FilenameType = 0x02;

    private int mType;
    private byte[] mStreamBuffer;
    private int mOffset;
    private int mLength;
    private String mFilename;

    public String getmFilename() {
        return mFilename;
    }

    public int getmLength() {
        return mLength;
    }

    public int getmOffset() {
        return mOffset;
    }

    public byte[] getmStreamBuffer() {
        return mStreamBuffer;
    }

    public int getmType() {
        return mType;
    }

    public void setmFilename(String mFilename) {
        this.mFilename = mFilename;
    }

    public void setmLength(int mLength) {
        this.mLength = mLength;
    }

    public void setmOffset(int mOffset) {
        this.mOffset = mOffset;
    }

    public void setmStreamBuffer(byte[] mStreamBuffer) {
        this.mStreamBuffer = mStreamBuffer;
    }

    public void setmType(int mType) {
        this.mType = mType;
    }

    public XmJpgStream() {
    }

    /**
     * Takes both forms at once; the buffer is kept by reference and offset + len is not checked
     * against its length, so callers keep the range inside buf.
     */
    public XmJpgStream(int type, String filename, byte[] buf, int offset, int len) {
        this.mType = type;
        this.mStreamBuffer = buf;
        this.mOffset = offset;
        this.mLength = len;
        this.mFilename = filename;
    }

}
