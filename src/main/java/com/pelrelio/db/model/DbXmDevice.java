/*
 * Holds one row of tb_device: the owning userId, a cameraId and a set of plain columns, all read
 * and written through getters and setters. ORMLite fills in the generated id on create.
 * Serializable lets whole objects be written with Java serialization, which needs every field type
 * to be serializable; the int, long, boolean and String fields here all are.
 */
package com.pelrelio.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelrelio.db.dao.impl.DeviceDaoImpl;

import java.io.Serializable;

/**
 * description:设备数据表
 */
@DatabaseTable(tableName = "tb_device",daoClass = DeviceDaoImpl.class)
public class DbXmDevice implements Serializable {
    /**
     * Set by the database on create and 0 until then. ORMLite uses it as the key for updates and
     * deletes.
     */
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * userId and cameraId are ordinary columns, not a key, so nothing stops two rows for the same
     * pair.
     */
    @DatabaseField
    private int userId;
    @DatabaseField
    private int cameraId;
    @DatabaseField
    private String tinyImgFilePath;//缩略图文件路径
    /**
     * Stored as a long even though the four-argument constructor takes an int, which widens
     * without loss.
     */
    @DatabaseField
    private long useFreq;

    @DatabaseField
    private int devType;
    @DatabaseField
    private String deviceVersion;
    @DatabaseField
    private String uuid;
    @DatabaseField
    private String ipcGateWay;
    @DatabaseField
    private String ipcIp;
    @DatabaseField
    private String ipcSubMask;
    @DatabaseField
    private int ipcTcpPort;
    /**
     * The column name follows the field, mDevPara, and the accessors keep the m prefix.
     */
    @DatabaseField
    private String mDevPara;

    /**
     * The getter is isScreenBand() while the setter drops the prefix as setScreenBand. The column
     * keeps the field name.
     */
    @DatabaseField
    private boolean isScreenBand;
    @DatabaseField
    private String name;
    @DatabaseField
    private int playMode;//用来保存用户播放模式
    @DatabaseField
    private int ownerType;

    public int getCameraId() {
        return cameraId;
    }

    public int getDevType() {
        return devType;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public int getId() {
        return id;
    }

    public String getIpcGateWay() {
        return ipcGateWay;
    }

    public String getIpcIp() {
        return ipcIp;
    }

    public String getIpcSubMask() {
        return ipcSubMask;
    }

    public int getIpcTcpPort() {
        return ipcTcpPort;
    }

    public String getName() {
        return name;
    }

    public int getOwnerType() {
        return ownerType;
    }

    public int getPlayMode() {
        return playMode;
    }

    public String getTinyImgFilePath() {
        return tinyImgFilePath;
    }

    public long getUseFreq() {
        return useFreq;
    }

    public int getUserId() {
        return userId;
    }

    public String getUuid() {
        return uuid;
    }

    public String getmDevPara() {
        return mDevPara;
    }

    public boolean isScreenBand() {
        return isScreenBand;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIpcGateWay(String ipcGateWay) {
        this.ipcGateWay = ipcGateWay;
    }

    public void setIpcIp(String ipcIp) {
        this.ipcIp = ipcIp;
    }

    public void setIpcSubMask(String ipcSubMask) {
        this.ipcSubMask = ipcSubMask;
    }

    public void setIpcTcpPort(int ipcTcpPort) {
        this.ipcTcpPort = ipcTcpPort;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOwnerType(int ownerType) {
        this.ownerType = ownerType;
    }

    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    public void setScreenBand(boolean screenBand) {
        isScreenBand = screenBand;
    }

    public void setTinyImgFilePath(String tinyImgFilePath) {
        this.tinyImgFilePath = tinyImgFilePath;
    }

    public void setUseFreq(long useFreq) {
        this.useFreq = useFreq;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setmDevPara(String mDevPara) {
        this.mDevPara = mDevPara;
    }

    /**
     * ORMLite needs a no-argument constructor to build objects from rows. Setting useFreq to 0
     * repeats the Java default.
     */
    public DbXmDevice() {
        useFreq = 0;
    }

    /**
     * Leaves the generated id at 0, so the object is ready for create. The remaining columns stay
     * null, 0 or false.
     */
    public DbXmDevice(int userId, int cameraId, String tinyImgFilePath, int useFreq) {
        this.cameraId = cameraId;
        this.tinyImgFilePath = tinyImgFilePath;
        this.userId = userId;
        this.useFreq = useFreq;
    }
}
