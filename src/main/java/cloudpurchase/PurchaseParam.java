package cloudpurchase;

/** The fields that the cloud purchase page receives about the device and its user. */
public class PurchaseParam {
    /**
     * Fields are public and also have setters; nothing here checks or converts values, so unset
     * ints stay 0 and strings null.
     */
    public int cameraId;
    public String devPara;
    public String username;
    public int osType;
    public int pageSign;
    public String serverCode;
    public String region;
    public int online;
    public String uuid;
    public String deviceName;

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public void setDevPara(String devPara) {
        this.devPara = devPara;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setOsType(int osType) {
        this.osType = osType;
    }

    public void setPageSign(int pageSign) {
        this.pageSign = pageSign;
    }

    public void setServerCode(String serverCode) {
        this.serverCode = serverCode;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
