/*
 * Holds one ad entry from JSON: an image, a redirect target, a cid and a display interval kept as
 * a string, with getIntervalMinutesInt turning that string into a number. The Parcelable methods
 * carry all four strings, so an instance passed through a Parcel comes back whole.
 */
package com.pelrelio.entity.web;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import app.calviza.util.log.LogUtil;

import com.google.gson.annotations.SerializedName;

public class H5AdInfo implements Parcelable {
    /**
     * Used as the bracketed prefix of the parse-failure log line.
     */
    private static final String TAG = "H5AdInfo";
    @SerializedName("image")
    private String image;
    @SerializedName("redirect")
    private String redirect;
    @SerializedName("cid")
    private String cid;
    @SerializedName("interval_minutes")
    private String intervalMinutes;

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCid() {
        return cid;
    }

    public String getImage() {
        return image;
    }

    public String getIntervalMinutes() {
        return intervalMinutes;
    }

    /**
     * Returns 0 when intervalMinutes is null or not a plain decimal int: "15" gives 15, while "
     * 15", "1.5" or "3000000000" make Integer.parseInt throw, which is logged and leaves 0. A
     * caller therefore cannot tell the string "0" from a missing or unparsable value.
     */
    public int getIntervalMinutesInt() {
        int retVal = 0;
        if (intervalMinutes != null) {
            try {
                retVal = Integer.parseInt(intervalMinutes);
            } catch (Exception e) {
                LogUtil.e("[" + TAG + "]getIntervalMinutesInt: parse int fail. e=" + e, e);
            }
        }
        return retVal;
    }

    public String getRedirect() {
        return redirect;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setIntervalMinutes(String intervalMinutes) {
        this.intervalMinutes = intervalMinutes;
    }

    public void setRedirect(String redirect) {
        this.redirect = redirect;
    }

    @NonNull
    @Override
    public String toString() {
        return "H5AdInfo{" +
                "image='" + image + '\'' +
                ", redirect='" + redirect + '\'' +
                ", cid='" + cid + '\'' +
                ", intervalMinutes='" + intervalMinutes + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // Writes the fields in the order the Parcel constructor reads them; keep the two in step
        // when adding a field.
        dest.writeString(this.image);
        dest.writeString(this.redirect);
        dest.writeString(this.cid);
        dest.writeString(this.intervalMinutes);
    }

    public H5AdInfo() {
    }

    public H5AdInfo(Parcel in) {
        this.image = in.readString();
        this.redirect = in.readString();
        this.cid = in.readString();
        this.intervalMinutes = in.readString();
    }

    public static final Parcelable.Creator<H5AdInfo> CREATOR = new Parcelable.Creator<H5AdInfo>() {
        @Override
        public H5AdInfo createFromParcel(Parcel source) {
            return new H5AdInfo(source);
        }

        @Override
        public H5AdInfo[] newArray(int size) {
            return new H5AdInfo[size];
        }
    };
}
