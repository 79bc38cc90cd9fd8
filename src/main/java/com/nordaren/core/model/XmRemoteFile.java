package com.nordaren.core.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.Time;

/**
 * A recorded file of a camera (TF card or cloud): name, path, time span and size.
 */
public class XmRemoteFile implements Parcelable {
    private String fileName;
    private String filePath;
    private Time startTime;
    private Time endTime;
    /**
     * Kept next to the Time fields. setStartTime and setEndTime keep the two forms in step, but
     * the plain setters and the full constructor do not.
     */
    private long startTimeLong;
    private long endTimeLong;
    private long fileSize;
    private int mCameraId;

    public XmRemoteFile() {
    }

    /**
     * Leaves mCameraId at 0. The Time and millisecond values are stored as given, not derived from
     * each other.
     */
    public XmRemoteFile(String fileName, String filePath, Time startTime, Time endTime, long startTimeLong, long endTimeLong, long fileSize) {
        this.fileName = fileName;
        this.filePath = filePath;
        this.startTime = startTime;
        this.endTime = endTime;
        this.startTimeLong = startTimeLong;
        this.endTimeLong = endTimeLong;
        this.fileSize = fileSize;
    }

    /**
     * Reads in exactly the order writeToParcel writes. Changing one side without the other shifts
     * every later field.
     */
    protected XmRemoteFile(Parcel in) {
        fileName = in.readString();
        filePath = in.readString();
        // Only milliseconds travel. The Time objects are rebuilt here, and the setters then derive
        // the millisecond fields again from them.
        setStartTime(toTime(in.readLong()));
        setEndTime(toTime(in.readLong()));
        fileSize = in.readLong();
        mCameraId = in.readInt();
    }

    /**
     * Time.set(long) takes milliseconds since the epoch.
     */
    private static Time toTime(long ms) {
        Time t = new Time();
        t.set(ms);
        return t;
    }

    public static final Creator<XmRemoteFile> CREATOR = new Creator<XmRemoteFile>() {
        @Override
        public XmRemoteFile createFromParcel(Parcel in) {
            return new XmRemoteFile(in);
        }

        @Override
        public XmRemoteFile[] newArray(int size) {
            return new XmRemoteFile[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        dest.writeString(filePath);
        // The millisecond getters are written, not the Time objects. A file whose Time fields were
        // set without its long fields therefore arrives with those longs.
        dest.writeLong(getStartTimeLong());
        dest.writeLong(getEndTimeLong());
        dest.writeLong(fileSize);
        dest.writeInt(mCameraId);
    }

    /**
     * Same value as getFileName.
     */
    public String getName() {
        return fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public Time getStartTime() {
        return startTime;
    }

    /** Also keeps the start in milliseconds. */
    public void setStartTime(Time startTime) {
        this.startTime = startTime;
        // toMillis(false) lets Time take daylight saving into account. A null Time leaves 0.
        this.startTimeLong = startTime == null ? 0 : startTime.toMillis(false);
    }

    public Time getEndTime() {
        return endTime;
    }

    /** Also keeps the end in milliseconds. */
    public void setEndTime(Time endTime) {
        this.endTime = endTime;
        this.endTimeLong = endTime == null ? 0 : endTime.toMillis(false);
    }

    public long getStartTimeLong() {
        return startTimeLong;
    }

    public long getEndTimeLong() {
        return endTimeLong;
    }

    /**
     * Sets only the millisecond value. startTime keeps its old Time.
     */
    public void setStartTimeLong(long startTimeLong) {
        this.startTimeLong = startTimeLong;
    }

    public void setEndTimeLong(long endTimeLong) {
        this.endTimeLong = endTimeLong;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getmCameraId() {
        return mCameraId;
    }

    public void setmCameraId(int mCameraId) {
        this.mCameraId = mCameraId;
    }
}
