/*
 * Schedule for a camera that can be sent through an Android Parcel. It holds ids, a version, an
 * onlyGet flag, an extern int, an int array and a list of XmScheduleDetails. writeToParcel writes
 * five ints, then the array, then the list, and the Parcel constructor reads them back in that
 * same order. CREATOR rebuilds instances through that constructor.
 */
package com.nordaren.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class XmSchedule implements Parcelable {
    private int cameraId;
    private int userId;
    private int ver;
    private int onlyGet;
    private int extern;
    private int[] ext;
    private List<XmScheduleDetails> items;

    /**
     * The read order must match writeToParcel exactly. A field added to only one side, or at a
     * different position, shifts every later value.
     */
    public XmSchedule(Parcel in) {
        cameraId = in.readInt();
        userId = in.readInt();
        ver = in.readInt();
        onlyGet = in.readInt();
        extern = in.readInt();
        // A null ext written by writeIntArray comes back here as null.
        ext = in.createIntArray();
        // Each item is rebuilt through XmScheduleDetails.CREATOR, so that class must also read in
        // the same order it writes.
        items = in.createTypedArrayList(XmScheduleDetails.CREATOR);
    }

    /**
     * Android uses this factory to rebuild single instances and typed arrays when unparcelling.
     */
    public static final Creator<XmSchedule> CREATOR = new Creator<XmSchedule>() {
        @Override
        public XmSchedule createFromParcel(Parcel in) {
            return new XmSchedule(in);
        }

        @Override
        public XmSchedule[] newArray(int size) {
            return new XmSchedule[size];
        }
    };

    public int getCameraId() {
        return cameraId;
    }

    public int[] getExt() {
        return ext;
    }

    public int getExtern() {
        return extern;
    }

    public List<XmScheduleDetails> getItems() {
        return items;
    }

    public int getOnlyGet() {
        return onlyGet;
    }

    public int getUserId() {
        return userId;
    }

    public int getVer() {
        return ver;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public void setExt(int[] ext) {
        this.ext = ext;
    }

    public void setExtern(int extern) {
        this.extern = extern;
    }

    public void setItems(List<XmScheduleDetails> items) {
        this.items = items;
    }

    public void setOnlyGet(int onlyGet) {
        this.onlyGet = onlyGet;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setVer(int ver) {
        this.ver = ver;
    }

    public XmSchedule() {
    }

    public XmSchedule(int cameraId, int userId, int ver, int onlyGet, int extern, int[] ext, List<XmScheduleDetails> items) {
        this.cameraId = cameraId;
        this.userId = userId;
        this.ver = ver;
        this.onlyGet = onlyGet;
        this.extern = extern;
        this.ext = ext;
        this.items = items;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cameraId);
        dest.writeInt(userId);
        dest.writeInt(ver);
        dest.writeInt(onlyGet);
        dest.writeInt(extern);
        dest.writeIntArray(ext);
        // writeTypedList calls each item's writeToParcel in turn; a null list is read back as
        // null.
        dest.writeTypedList(items);
    }
}
