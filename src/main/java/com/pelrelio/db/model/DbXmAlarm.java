package com.pelrelio.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelrelio.db.dao.impl.AlarmDaoImpl;

import java.io.Serializable;

/**
 * Alarm row of tb_alarm, read and written through AlarmDaoImpl; each annotated field is one
 * column. It is Serializable so a row can travel in an Intent or Bundle.
 */
@DatabaseTable(tableName = "tb_alarm", daoClass = AlarmDaoImpl.class)
public class DbXmAlarm implements Serializable {
    /**
     * ORMLite assigns the id when the row is created, so the class has no setter for it.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private int alarmCode;
    @DatabaseField
    private int alarmMode;
    @DatabaseField
    private int alarmType;
    /**
     * beginTime and endTime are long, unlike the int bounds used by the new-alarm queries.
     */
    @DatabaseField
    private long beginTime;
    @DatabaseField
    private long endTime;
    @DatabaseField
    private int cameraId;
    @DatabaseField
    private int ccid;
    @DatabaseField
    private int clientId;
    @DatabaseField
    private int deviceId;
    @DatabaseField
    private int recordId;
    @DatabaseField
    private int tfState;
    /** Local file cached for the alarm, removed with it. */
    @DatabaseField
    private String path;

    public int getId() {
        return id;
    }

    public int getAlarmCode() {
        return alarmCode;
    }

    public void setAlarmCode(int alarmCode) {
        this.alarmCode = alarmCode;
    }

    public int getAlarmMode() {
        return alarmMode;
    }

    public void setAlarmMode(int alarmMode) {
        this.alarmMode = alarmMode;
    }

    public int getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getCameraId() {
        return cameraId;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public int getCcid() {
        return ccid;
    }

    public void setCcid(int ccid) {
        this.ccid = ccid;
    }

    public int getClientId() {
        return clientId;
    }

    public void setClientId(int clientId) {
        this.clientId = clientId;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public int getRecordId() {
        return recordId;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public int getTfState() {
        return tfState;
    }

    public void setTfState(int tfState) {
        this.tfState = tfState;
    }

    /**
     * ORMLite fills fields directly when it reads a row, so this column is loaded without a
     * setter.
     */
    public String getPath() {
        return path;
    }
}
