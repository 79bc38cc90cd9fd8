/*
 * Carries the parameters of a bind request between screens, either as a Bundle through toBundle
 * and loadFromBundle or as a Parcelable through writeToParcel and the Parcel constructor. The two
 * paths differ: the Parcel path also carries extraInt, while the Bundle path uses named keys and
 * leaves extraInt out. Because a Parcel holds no field names, the Parcel constructor must read
 * fields in exactly the order writeToParcel writes them. toString renders the public fields as
 * JSON through Gson.
 */
package com.pelrelio.activity.interaction.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.pelrelio.activity.interaction.BundleProvider;

public class RequestBindBase implements BundleProvider, Parcelable {
    public int deviceType;
    public int bindWay;
    /**
     * Objects built by the plain constructors start with this set to true, but loadFromBundle
     * overwrites it with false when the bundle has no needNext key.
     */
    public boolean needNext=true;
    public String failedWayAtLast="";
    public int commonIntReserve;
    public String commonStrReserve="";
    public int cameraId;
    public RequestBindBase() {
    }


    public RequestBindBase(int deviceType) {
        this.deviceType = deviceType;
    }
    public RequestBindBase(int deviceType, int bindWay) {
        this.deviceType = deviceType;
        this.bindWay = bindWay;
    }
    public RequestBindBase(int deviceType, int bindWay,int cameraId) {
        this.deviceType = deviceType;
        this.bindWay = bindWay;
        this.cameraId=cameraId;
    }
    public RequestBindBase(Bundle bundle) {
        loadFromBundle(bundle);
    }
    /**
     * Reads in the fixed order of writeToParcel: cameraId, deviceType, bindWay, needNext as one
     * byte, the two strings, then extraInt. Reordering either side shifts every later value.
     */
    public RequestBindBase(Parcel in) {
        cameraId = in.readInt();
        deviceType = in.readInt();
        bindWay = in.readInt();
        needNext = in.readByte() != 0;
        failedWayAtLast = in.readString();
        commonIntReserve = in.readInt();
        commonStrReserve = in.readString();
        extraInt = in.readInt();
    }

    /**
     * Each field falls back to a default when its key is absent: 0 for the ints, false for
     * needNext, and null for the two strings, which replaces their empty-string initialisers.
     * extraInt is not read here and keeps whatever value it already had.
     */
    public void loadFromBundle(Bundle bundle) {
        this.cameraId=bundle.getInt("cameraId");
        this.deviceType=bundle.getInt("deviceType");
        this.bindWay=bundle.getInt("bindWay");
        this.needNext=bundle.getBoolean("needNext");
        this.failedWayAtLast=bundle.getString("failedWayAtLast");
        this.commonIntReserve=bundle.getInt("commonIntReserve");
        this.commonStrReserve=bundle.getString("commonStrReserve");
    }

    public int getCommonIntReserve() {
        return commonIntReserve;
    }

    public void setCommonIntReserve(int commonIntReserve) {
        this.commonIntReserve = commonIntReserve;
    }

    public void setCommonStrReserve(String commonStrReserve) {
        this.commonStrReserve = commonStrReserve;
    }

    public void setFailedWayAtLast(String failedWayAtLast) {
        this.failedWayAtLast = failedWayAtLast;
    }

    public void setNeedNext(boolean needNext) {
        this.needNext = needNext;
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle=new Bundle();
        bundle.putInt("cameraId",this.cameraId);
        bundle.putInt("deviceType",this.deviceType);
        bundle.putInt("bindWay",this.bindWay);
        bundle.putBoolean("needNext",this.needNext);
        bundle.putString("failedWayAtLast",this.failedWayAtLast);
        bundle.putInt("commonIntReserve",this.commonIntReserve);
        bundle.putString("commonStrReserve",this.commonStrReserve);
        return bundle;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    /**
     * Travels only through the Parcel path; toBundle and loadFromBundle ignore it.
     */
    public int extraInt;

    public static final Creator<RequestBindBase> CREATOR = new Creator<RequestBindBase>() {
        @Override
        public RequestBindBase createFromParcel(Parcel in) {
            return new RequestBindBase(in);
        }

        @Override
        public RequestBindBase[] newArray(int size) {
            return new RequestBindBase[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cameraId);
        dest.writeInt(deviceType);
        dest.writeInt(bindWay);
        // The boolean is written as a byte, 1 for true and 0 for false, and the reader treats any
        // non-zero byte as true.
        dest.writeByte((byte) (needNext ? 1 : 0));
        dest.writeString(failedWayAtLast);
        dest.writeInt(commonIntReserve);
        dest.writeString(commonStrReserve);
        dest.writeInt(extraInt);
    }
}
