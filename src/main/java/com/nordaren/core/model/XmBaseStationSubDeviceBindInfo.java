/*
 * Carries the details for binding a sub-device: camera id, user name, user session and channel. It
 * can pass between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * must handle the fields in the same order, because a Parcel is read back in sequence.
 */
package com.nordaren.core.model;

import android.os.Parcel;
import android.os.Parcelable;

public class XmBaseStationSubDeviceBindInfo implements Parcelable {

    @Override
    public int describeContents() {
        // Returns 0 because nothing written here is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Adding a field means writing it here and reading it at the same position in the Parcel
        // constructor; a mismatch shifts every later value.
        dest.writeInt(cameraId);
        dest.writeString(user_name);
        dest.writeString(user_session);
        dest.writeInt(channel);

    }

    /**
     * Android looks up this static field by name to rebuild instances. It hands each Parcel to the
     * Parcel constructor and makes typed arrays for newArray.
     */
    public static final Creator<XmBaseStationSubDeviceBindInfo> CREATOR = new Creator<XmBaseStationSubDeviceBindInfo>() {
        public XmBaseStationSubDeviceBindInfo createFromParcel(Parcel source) {
            return new XmBaseStationSubDeviceBindInfo(source);
        }

        public XmBaseStationSubDeviceBindInfo[] newArray(int size) {
            return new XmBaseStationSubDeviceBindInfo[size];
        }
    };


    public XmBaseStationSubDeviceBindInfo() {

    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them.
     */
    public XmBaseStationSubDeviceBindInfo(Parcel in) {
        cameraId = in.readInt();
        user_name = in.readString();
        user_session = in.readString();
        channel = in.readInt();
    }

    private int cameraId;

    private String user_name;
    private String user_session;
    private int channel;//通道号

    public int getCameraId() {
        return cameraId;
    }

    public int getChannel() {
        return channel;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUser_session() {
        return user_session;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public void setUser_session(String user_session) {
        this.user_session = user_session;
    }


    /**
     * Leaves cameraId at 0, so set it with setCameraId before parceling if the receiver needs it.
     */
    public XmBaseStationSubDeviceBindInfo(String user_name, String user_session, int channel) {
        this.user_name = user_name;
        this.user_session = user_session;
        this.channel = channel;
    }


}
