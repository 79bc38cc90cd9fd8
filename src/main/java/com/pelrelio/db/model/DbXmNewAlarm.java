package com.pelrelio.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelrelio.db.dao.impl.NewAlarmDaoImpl;

/**
 * Row of tb_new_alarm for one user and camera. INewAlarmDao counts and deletes these rows by user,
 * camera, time range or record id.
 */
@DatabaseTable(tableName = "tb_new_alarm", daoClass = NewAlarmDaoImpl.class)
public class DbXmNewAlarm {
    /**
     * Assigned by the database when the row is created.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private int userId;
    @DatabaseField
    private int cameraId;
    @DatabaseField
    private long beginTime;
    @DatabaseField
    private long endTime;
    @DatabaseField
    private int recordId;

    public int getId() {
        return id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getCameraId() {
        return cameraId;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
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

    public int getRecordId() {
        return recordId;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }
}
