/*
 * Holds a request body made of a key, one BaseInfo block and a list of Device entries, with Gson
 * @SerializedName annotations fixing each field's JSON key, so renaming a Java field leaves the
 * wire format unchanged. Callers build the outer object through its constructor and fill the
 * nested BaseInfo and Device objects through their setters, since those two classes declare no
 * constructor of their own. The toString methods nest: the request prints its BaseInfo and each
 * Device through their own toString, giving one readable dump for logs.
 */
package com.pelrelio.entity.web;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BizPostRequest {
    @SerializedName("key")
    private String key;
    @SerializedName("base_info")
    private BaseInfo baseInfo;
    /**
     * Serialized under the key device_list, not devices; the list may be null, and toString then
     * prints null.
     */
    @SerializedName("device_list")
    private ArrayList<Device> devices;

    /**
     * Keeps the references it is given, not copies, so a caller that later adds to the devices
     * list or changes the BaseInfo changes this request too. Any argument may be null.
     */
    public BizPostRequest(String key, BaseInfo baseInfo, ArrayList<Device> devices) {
        this.key = key;
        this.baseInfo = baseInfo;
        this.devices = devices;
    }

    public BaseInfo getBaseInfo() {
        return baseInfo;
    }

    /**
     * Returns the stored list itself, so edits made through it change the request.
     */
    public ArrayList<Device> getDevices() {
        return devices;
    }

    public String getKey() {
        return key;
    }

    public void setBaseInfo(BaseInfo baseInfo) {
        this.baseInfo = baseInfo;
    }

    public void setDevices(ArrayList<Device> devices) {
        this.devices = devices;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @NonNull
    @Override
    public String toString() {
        // String concatenation prints a null field as the text null instead of throwing, so
        // toString works on a partly filled request.
        return "BizPostRequest{" +
                "key='" + key + '\'' +
                ", baseInfo=" + baseInfo +
                ", devices=" + devices +
                '}';
    }

    /**
     * Carries account and app details; the int fields accountId, zone, appId and appVersion hold 0
     * until set, and since they are primitives Gson writes that 0 rather than leaving them out.
     */
    public static class BaseInfo {
        @SerializedName("account")
        private String account;
        /**
         * account_id is an int, so a JSON value beyond the int range cannot be held in this field.
         */
        @SerializedName("account_id")
        private int accountId;
        @SerializedName("lan")
        private String lan;
        @SerializedName("region")
        private String region;
        @SerializedName("zone")
        private int zone;
        @SerializedName("nickname")
        private String nickname;
        @SerializedName("app_id")
        private int appId;

        public String getAccount() {
            return account;
        }

        public int getAccountId() {
            return accountId;
        }

        public int getAppId() {
            return appId;
        }

        public String getLan() {
            return lan;
        }

        public String getNickname() {
            return nickname;
        }

        public String getRegion() {
            return region;
        }

        public int getZone() {
            return zone;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public void setAccountId(int accountId) {
            this.accountId = accountId;
        }

        public void setAppId(int appId) {
            this.appId = appId;
        }

        public void setLan(String lan) {
            this.lan = lan;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setRegion(String region) {
            this.region = region;
        }

        public void setZone(int zone) {
            this.zone = zone;
        }

        @NonNull
        @Override
        public String toString() {
            return "BaseInfo{" +
                    "account='" + account + '\'' +
                    ", accountId=" + accountId +
                    ", lan='" + lan + '\'' +
                    ", region='" + region + '\'' +
                    ", zone=" + zone +
                    ", appId=" + appId +
                    ", appVersion=" + appVersion +
                    '}';
        }

        /**
         * Declared after toString but serialized like the other fields under app_version; where a
         * field sits in the class does not affect its JSON key.
         */
        @SerializedName("app_version")
        private int appVersion;

        public int getAppVersion() {
            return appVersion;
        }

        public void setAppVersion(int appVersion) {
            this.appVersion = appVersion;
        }
    }

    /**
     * One entry of device_list; every field is a string except deviceId, which is an int and reads
     * 0 until set.
     */
    public static class Device {
        /**
         * The JSON key is the upper-case UUID while the Java field is uuid; Gson matches by the
         * annotation, so a payload key written as lower-case uuid would not fill this field.
         */
        @SerializedName("UUID")
        private String uuid;
        @SerializedName("device_id")
        private int deviceId;
        @SerializedName("device_name")
        private String deviceName;
        @SerializedName("device_type")
        private String deviceType;
        @SerializedName("firmware_ver")
        private String firmwareVersion;
        @SerializedName("server")
        private String server;
        @SerializedName("device_state")
        private String deviceState;
        @SerializedName("dev_attr")
        private String deviceAttribute;
        @SerializedName("imsi")
        private String imsi;
        @SerializedName("iccid")
        private String iccid;
        @SerializedName("msn")
        private String msn;

        public String getDeviceAttribute() {
            return deviceAttribute;
        }

        public int getDeviceId() {
            return deviceId;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public String getDeviceState() {
            return deviceState;
        }

        public String getDeviceType() {
            return deviceType;
        }

        public String getFirmwareVersion() {
            return firmwareVersion;
        }

        public String getIccid() {
            return iccid;
        }

        public String getImsi() {
            return imsi;
        }

        public String getMsn() {
            return msn;
        }

        public String getServer() {
            return server;
        }

        public String getUuid() {
            return uuid;
        }

        public void setDeviceAttribute(String deviceAttribute) {
            this.deviceAttribute = deviceAttribute;
        }

        public void setDeviceId(int deviceId) {
            this.deviceId = deviceId;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public void setDeviceState(String deviceState) {
            this.deviceState = deviceState;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

        public void setFirmwareVersion(String firmwareVersion) {
            this.firmwareVersion = firmwareVersion;
        }

        public void setIccid(String iccid) {
            this.iccid = iccid;
        }

        public void setImsi(String imsi) {
            this.imsi = imsi;
        }

        public void setMsn(String msn) {
            this.msn = msn;
        }

        public void setServer(String server) {
            this.server = server;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        @Override
        public String toString() {
            // Each string field is wrapped in quotes, so an empty string shows as '' and stays
            // distinguishable from a missing value in log output.
            return "Device{" +
                    "UUID='" + uuid + '\'' +
                    ", deviceId=" + deviceId +
                    ", deviceName='" + deviceName + '\'' +
                    ", deviceType='" + deviceType + '\'' +
                    ", firmwareVersion='" + firmwareVersion + '\'' +
                    ", server='" + server + '\'' +
                    ", deviceState='" + deviceState + '\'' +
                    ", deviceAttribute='" + deviceAttribute + '\'' +
                    ", imsi='" + imsi + '\'' +
                    ", iccid='" + iccid + '\'' +
                    ", msn='" + msn + '\'' +
                    '}';
        }
    }
}
