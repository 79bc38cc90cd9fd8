/*
 * Carries a set of cloud storage credentials (key id, secret, session token, region, host, server)
 * together with the device, user, provider and time window they go with, and can be passed between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor handle all thirteen
 * fields in the same order, which is what lets CREATOR rebuild an equal object. getFileBucketName
 * and getFileName derive two parts of aws_file_path by splitting on slashes. toString builds a
 * "==" separated text of ten fields, leaving out host, region and server.
 */
package com.nordaren.core.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class XmCloudCredentialInfo implements Parcelable {

    public XmCloudCredentialInfo() {
    }

    /**
     * Android finds CREATOR by this exact field name to rebuild instances. newArray only allocates
     * an array of nulls of the requested size.
     */
    public static final Creator<XmCloudCredentialInfo> CREATOR = new Creator<XmCloudCredentialInfo>() {
        public XmCloudCredentialInfo createFromParcel(Parcel parcel) {
            return new XmCloudCredentialInfo(parcel);
        }

        public XmCloudCredentialInfo[] newArray(int i) {
            return new XmCloudCredentialInfo[i];
        }
    };
    /**
     * Fields are package-private, so other classes in this package can read and write them
     * directly as well as through the accessors.
     */
    String access_key_id;
    String aws_file_path;
    int cloud_provider_id;
    int credential_lose_time;
    int device_id;
    int effective_video_end_time;
    int effective_video_start_time;
    String host;
    String region;
    String secret_access_key;
    String server;
    String session_token;
    int user_id;

    /**
     * Returning 0 declares that the parcelled contents hold no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public String getAccess_key_id() {
        return this.access_key_id;
    }

    public String getAws_file_path() {
        return this.aws_file_path;
    }

    public int getCloud_provider_id() {
        return this.cloud_provider_id;
    }

    public int getCredential_lose_time() {
        return this.credential_lose_time;
    }

    public int getDevice_id() {
        return this.device_id;
    }

    public int getEffective_video_end_time() {
        return this.effective_video_end_time;
    }

    public int getEffective_video_start_time() {
        return this.effective_video_start_time;
    }

    /**
     * Returns the first part only when aws_file_path splits into exactly two parts. For example,
     * "bucket/clip.mp4" gives "bucket", and "/clip.mp4" gives an empty bucket. An empty or null
     * path gives "". Any other shape, such as "a/b/c", a path without a slash, or "bucket/" (split
     * drops the trailing empty part), returns the whole path.
     */
    public String getFileBucketName() {
        if (TextUtils.isEmpty(this.aws_file_path)) {
            return "";
        }
        String[] split = this.aws_file_path.split("/");
        if (split.length == 2) {
            return split[0];
        }
        return this.aws_file_path;
    }

    /**
     * Mirrors getFileBucketName but takes the second part, so "bucket/clip.mp4" gives "clip.mp4".
     * Outside the exactly-two-part case both methods fall back to the whole path, so they can
     * return the same string.
     */
    public String getFileName() {
        if (TextUtils.isEmpty(this.aws_file_path)) {
            return "";
        }
        String[] split = this.aws_file_path.split("/");
        if (split.length == 2) {
            return split[1];
        }
        return this.aws_file_path;
    }

    public String getHost() {
        return this.host;
    }

    public String getRegion() {
        return this.region;
    }

    public String getSecret_access_key() {
        return this.secret_access_key;
    }

    public String getServer() {
        return this.server;
    }

    public String getSession_token() {
        return this.session_token;
    }

    public int getUser_id() {
        return this.user_id;
    }

    public void setAccess_key_id(String access_key_id) {
        this.access_key_id = access_key_id;
    }

    public void setAws_file_path(String aws_file_path) {
        this.aws_file_path = aws_file_path;
    }

    public void setCloud_provider_id(int cloud_provider_id) {
        this.cloud_provider_id = cloud_provider_id;
    }

    public void setCredential_lose_time(int credential_lose_time) {
        this.credential_lose_time = credential_lose_time;
    }

    public void setDevice_id(int device_id) {
        this.device_id = device_id;
    }

    public void setEffective_video_end_time(int effective_video_end_time) {
        this.effective_video_end_time = effective_video_end_time;
    }

    public void setEffective_video_start_time(int effective_video_start_time) {
        this.effective_video_start_time = effective_video_start_time;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setSecret_access_key(String secret_access_key) {
        this.secret_access_key = secret_access_key;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public void setSession_token(String session_token) {
        this.session_token = session_token;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    /**
     * The session token label is written as "==+session_token:" with a plus sign, so any code that
     * parses this text must expect it.
     */
    public String toString() {
        return "userid:" + this.user_id + "==cloud_provider_id:" + this.cloud_provider_id + "==device_id:" + this.device_id + "==aws_file_path:" + this.aws_file_path + "==access_key_id:" + this.access_key_id + "==secret_access_key:" + this.secret_access_key + "==+session_token:" + this.session_token + "==effective_video_start_time:" + this.effective_video_start_time + "==effective_video_end_time:" + this.effective_video_end_time + "==credential_lose_time:" + this.credential_lose_time;
    }

    /**
     * The write order here must match the read order in the Parcel constructor exactly. Adding or
     * moving a field on one side alone shifts every later value. The flags argument is not used.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.device_id);
        parcel.writeInt(this.user_id);
        parcel.writeInt(this.cloud_provider_id);
        parcel.writeString(this.aws_file_path);
        parcel.writeString(this.access_key_id);
        parcel.writeString(this.secret_access_key);
        parcel.writeString(this.session_token);
        parcel.writeInt(this.effective_video_start_time);
        parcel.writeInt(this.effective_video_end_time);
        parcel.writeInt(this.credential_lose_time);
        parcel.writeString(this.host);
        parcel.writeString(this.region);
        parcel.writeString(this.server);
    }

    /**
     * Reads the fields back in the order writeToParcel wrote them. A Parcel does not tag its
     * values, so a mismatch would put values into the wrong fields or fail on a type it cannot
     * read.
     */
    public XmCloudCredentialInfo(Parcel parcel) {
        this.device_id = parcel.readInt();
        this.user_id = parcel.readInt();
        this.cloud_provider_id = parcel.readInt();
        this.aws_file_path = parcel.readString();
        this.access_key_id = parcel.readString();
        this.secret_access_key = parcel.readString();
        this.session_token = parcel.readString();
        this.effective_video_start_time = parcel.readInt();
        this.effective_video_end_time = parcel.readInt();
        this.credential_lose_time = parcel.readInt();
        this.host = parcel.readString();
        this.region = parcel.readString();
        this.server = parcel.readString();
    }
}
