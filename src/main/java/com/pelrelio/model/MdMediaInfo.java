package com.pelrelio.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One photo or video of the album: its content uri, file path, type, store id, modification time
 * and the day ("yyyy-MM-dd") it is grouped under.
 */
public class MdMediaInfo implements Parcelable {
    public Uri uri;
    public String path;
    public String mimeType;
    public long id;
    public long time;
    public String transTime;

    public MdMediaInfo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: uri, path, mimeType, id, time,
     * transTime. Adding or moving a field means changing both methods.
     */
    protected MdMediaInfo(Parcel in) {
        uri = in.readParcelable(Uri.class.getClassLoader());
        path = in.readString();
        mimeType = in.readString();
        id = in.readLong();
        time = in.readLong();
        transTime = in.readString();
    }

    public static final Creator<MdMediaInfo> CREATOR = new Creator<MdMediaInfo>() {
        @Override
        public MdMediaInfo createFromParcel(Parcel in) {
            return new MdMediaInfo(in);
        }

        @Override
        public MdMediaInfo[] newArray(int size) {
            return new MdMediaInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as a Parcelable, which also carries a null uri.
        dest.writeParcelable(uri, flags);
        dest.writeString(path);
        dest.writeString(mimeType);
        dest.writeLong(id);
        dest.writeLong(time);
        dest.writeString(transTime);
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getTransTime() {
        return transTime;
    }

    public void setTransTime(String transTime) {
        this.transTime = transTime;
    }

    /**
     * Substring match on the type, so "image/jpeg" and "image/png" both count. A null type is
     * neither image nor video.
     */
    public boolean isImage() {
        return mimeType != null && mimeType.contains("image");
    }

    public boolean isVideo() {
        return mimeType != null && mimeType.contains("video");
    }
}
