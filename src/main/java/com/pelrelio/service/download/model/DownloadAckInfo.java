/*
 * Carries a download's url, progress and name between processes as a Parcelable. The Parcel
 * constructor reads the fields back in the same order writeToParcel writes them: url, then
 * progress, then name. setUrl also logs the value with the current process id.
 */
package com.pelrelio.service.download.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.Process;

import com.nordaren.utils.log.AppLogger;

public class DownloadAckInfo implements Parcelable {
    private String url;
    private int progress;
    private String name;

    public static Parcelable.Creator<DownloadAckInfo> CREATOR =
            new Parcelable.Creator<DownloadAckInfo>() {

        @Override
        public DownloadAckInfo createFromParcel(Parcel source) {
            return new DownloadAckInfo(source);
        }

        @Override
        public DownloadAckInfo[] newArray(int size) {
            return new DownloadAckInfo[size];
        }
    };
    public DownloadAckInfo() {
    }

    /**
     * Must read url, progress and name in the same order writeToParcel writes them; reordering
     * either method alone shifts every field after the change.
     */
    public DownloadAckInfo(Parcel in) {
        url = in.readString();
        progress = in.readInt();
        name = in.readString();
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeInt(progress);
        dest.writeString(name);
    }
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
        // Logs the process id so the log shows which process set the url.
        AppLogger.i("ServiceDownload","====setmUrl "+url + "  pid:"+ Process.myPid());

    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

}
