/*
 * Describes one H5 ad slot: an id, a position code from the AD_POSITION_ constants, rotation and
 * close settings, and a list of H5AdInfo entries filled from JSON through Gson. findH5AdInfo picks
 * the entry to show, getItemType lets a multi-item list adapter place the config as a row of type
 * 10, and the Parcelable methods move the four string fields between components.
 */
package com.pelrelio.entity.web;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import app.listutil.ListUtil;

public class H5AdConfig implements Parcelable, MultiItemEntity {
    /**
     * Position codes are strings so they can be compared with equals against adPosition as read
     * from JSON.
     */
    public static final String AD_POSITION_TOP = "1";
    public static final String AD_POSITION_DIALOG = "2";
    public static final String AD_POSITION_TICKET_DIALOG = "3";
    public static final String AD_POSITION_IMAGE_DIALOG = "4";
    public static final String AD_POSITION_NO_DEVICE = "5";
    @SerializedName("id")
    private String id;
    @SerializedName("ad_position")
    private String adPosition;
    @SerializedName("rotation_time")
    private String rotationTime;
    @SerializedName("close_option")
    private String closeOption;
    @SerializedName("data")
    private List<H5AdInfo> data;
    /**
     * Item type returned by getItemType; a multi-item adapter maps this value to a layout, so it
     * must differ from any other item type registered on the same adapter.
     */
    public static final int TYPE_H5_AD = 10;

    /**
     * Returns the first non-null entry of data, or null when the config is null, when
     * ListUtil.isEmpty reports the list empty, or when every entry is null; for a list [null, A,
     * B] the loop skips the null and returns A.
     */
    public static H5AdInfo findH5AdInfo(H5AdConfig h5AdConfig) {
        if (h5AdConfig == null) {
            return null;
        }
        List<H5AdInfo> ads = h5AdConfig.getData();
        if (ListUtil.isEmpty(ads)) {
            return null;
        }
        H5AdInfo retH5AdInfo = null;
        for (H5AdInfo h5AdInfo : ads) {
            if (h5AdInfo == null) {
                continue;
            }
            retH5AdInfo = h5AdInfo;
            break;
        }
        return retH5AdInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAdPosition() {
        return adPosition;
    }

    public String getCloseOption() {
        return closeOption;
    }

    public List<H5AdInfo> getData() {
        return data;
    }

    public String getId() {
        return id;
    }

    @Override
    public int getItemType() {
        return TYPE_H5_AD;
    }

    public String getRotationTime() {
        return rotationTime;
    }

    public void setAdPosition(String adPosition) {
        this.adPosition = adPosition;
    }

    public void setCloseOption(String closeOption) {
        this.closeOption = closeOption;
    }

    public void setData(List<H5AdInfo> data) {
        this.data = data;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setRotationTime(String rotationTime) {
        this.rotationTime = rotationTime;
    }

    @NonNull
    @Override
    public String toString() {
        return "H5AdConfig{" +
                "id='" + id + '\'' +
                ", adPosition='" + adPosition + '\'' +
                ", rotationTime='" + rotationTime + '\'' +
                ", closeOption='" + closeOption + '\'' +
                ", data=" + data +
                '}';
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // Writes id, adPosition, rotationTime and closeOption in the same order the Parcel
        // constructor reads them back; a new field has to be added to both at the same position.
        dest.writeString(this.id);
        dest.writeString(this.adPosition);
        dest.writeString(this.rotationTime);
        dest.writeString(this.closeOption);
    }

    public H5AdConfig() {
    }

    /**
     * Reads the strings back in writeToParcel's order; a mismatch would put each string into the
     * wrong field without raising any error.
     */
    public H5AdConfig(Parcel in) {
        this.id = in.readString();
        this.adPosition = in.readString();
        this.rotationTime = in.readString();
        this.closeOption = in.readString();
    }

    public static final Creator<H5AdConfig> CREATOR = new Creator<H5AdConfig>() {
        @Override
        public H5AdConfig createFromParcel(Parcel source) {
            return new H5AdConfig(source);
        }

        @Override
        public H5AdConfig[] newArray(int size) {
            return new H5AdConfig[size];
        }
    };
}
