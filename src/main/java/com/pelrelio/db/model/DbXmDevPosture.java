/*
 * Maps a camera posture to tb_dev_posture: a named pair of horizontal and pitch angles with a type
 * code. The class also builds preset postures, whose names come from string resources reached
 * through PelrelioApplication. Those presets therefore need the application instance to exist.
 */
package com.pelrelio.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelrelio.R;
import com.pelrelio.base.PelrelioApplication;
import com.pelrelio.db.dao.impl.DevPostureDaoImpl;

/**
 * description:摄像机姿态表
 */
@DatabaseTable(tableName = "tb_dev_posture",daoClass = DevPostureDaoImpl.class)
public class DbXmDevPosture {
    // 姿态类型
    public static final int DevInner = 1;
    public static final int DevAdded = 0;
    /**
     * AddPosture is the only object here built with this type; the factory methods below use
     * DevInner.
     */
    public static final int DevPostureAdd = 2;// 新增加姿态

    public static final int TopPitchAngle = 90;// 俯视
    public static final int TopHorAngle = 0;
    public static final int SidePitchAngle = 0;// 侧面
    public static final int SideHorAngle = 0;

    /**
     * Built once when the class loads, so PelrelioApplication.getInstance() must already return an
     * instance by then. It is one shared object with deviceId 0, so a setter call on it changes it
     * for every caller.
     */
    public static DbXmDevPosture AddPosture = new DbXmDevPosture(0, 0, 0,
            PelrelioApplication.getInstance().getApplicationContext().getString(R.string.other_posture), DevPostureAdd);

    /**
     * Stays 0 until ORMLite creates the row and fills in the generated key.
     */
    @DatabaseField(generatedId = true)
    private int id;

    /**
     * There is no getter or setter, so this is set only through the five-argument constructor.
     */
    @DatabaseField
    private int deviceId;// 用来区分哪个摄像机的

    @DatabaseField
    private int horAngle;

    @DatabaseField
    private int pitchAngle;

    @DatabaseField
    private String name;

    @DatabaseField
    private int type;

    public DbXmDevPosture() {

    }

    /**
     * Each call returns a new, unsaved object with both angles 0.
     */
    public static DbXmDevPosture getHorPosture(int deviceId) {
        return new DbXmDevPosture(deviceId, 0, 0,
                PelrelioApplication.getInstance().getApplicationContext().getString(R.string.top), DevInner);
    }

    public static DbXmDevPosture getPitchPosture(int deviceId) {
        // Pitch 90 equals TopPitchAngle and horizontal 0 equals TopHorAngle.
        return new DbXmDevPosture(deviceId, 0, 90,
                PelrelioApplication.getInstance().getApplicationContext().getString(R.string.top), DevInner);
    }

    public int getHorAngle() {
        return horAngle;
    }

    public String getName() {
        return name;
    }

    public int getPitchAngle() {
        return pitchAngle;
    }

    public int getType() {
        return type;
    }

    public void setHorAngle(int horAngle) {
        this.horAngle = horAngle;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPitchAngle(int pitchAngle) {
        this.pitchAngle = pitchAngle;
    }

    public void setType(int type) {
        this.type = type;
    }

    public DbXmDevPosture(int deviceId, int horAngle, int pitchAngle, String name, int type) {
        this.deviceId = deviceId;
        this.horAngle = horAngle;
        this.pitchAngle = pitchAngle;
        this.name = name;
        this.type = type;
    }
}
