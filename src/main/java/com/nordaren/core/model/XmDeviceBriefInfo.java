/*
 * Carries a device's camera id and owner type as an Android Parcelable. writeToParcel and the
 * Parcel constructor together define the order of values in the parcel.
 */
package com.nordaren.core.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 远程设备基础信息描述
 *
 */
public class XmDeviceBriefInfo implements Parcelable {
    /**
     * 远程设备所属用户 0Owner 1share
     **/
    private int mOwnerType;
    /**
     * 设备的对外协议ID
     **/
    private int mCameraId;
    /**
     * 获取设备所属用户
     *
     * @return 0Owner 1share
     */
    public int getOwnerType() {
        return mOwnerType;
    }

    /**
     * 设置设备所属用户
     *
     * @param mOwnerType 0Owner 1share
     */
    public void setOwnerType(int mOwnerType) {
        this.mOwnerType = mOwnerType;
    }

    /**
     * 获取设备对外协议ID
     *
     * @return 对外协议ID
     */
    public int getmCameraId() {
        return mCameraId;
    }

    /**
     * 设置设备对外协议ID
     *
     * @param mCameraId 对外协议ID
     */
    public void setmCameraId(int mCameraId) {
        this.mCameraId = mCameraId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Values are written camera id first, then owner type, and the Parcel constructor reads
        // them in the same order. The two must change together, or the values come back swapped.
        dest.writeInt(this.mCameraId);
        dest.writeInt(this.mOwnerType);
    }

    /**
     * Android looks up this static CREATOR field when unmarshalling, and it rebuilds each instance
     * through the Parcel constructor.
     */
    public static final Creator<XmDeviceBriefInfo> CREATOR = new Creator<XmDeviceBriefInfo>() {
        @Override
        public XmDeviceBriefInfo createFromParcel(Parcel source) {
            return new XmDeviceBriefInfo(source);
        }

        @Override
        public XmDeviceBriefInfo[] newArray(int size) {
            return new XmDeviceBriefInfo[size];
        }
    };

    public XmDeviceBriefInfo(Parcel in) {
        this.mCameraId = in.readInt();
        this.mOwnerType = in.readInt();
    }

    public XmDeviceBriefInfo()
    {

    }

}
