/*
 * Wraps a DbXmAlarm record together with an image path and a security flag, and defines the
 * numeric alarm type codes.
 */
package com.pelrelio.model;

import com.pelrelio.db.model.DbXmAlarm;

import java.io.Serializable;

public class MdXmAlarm implements Serializable {


    /** 移动侦测报警 */
    public static final int AlarmType_Move = 3;
    /**访客求助*/
    public static final int AlarmType_Call = 40;
    /**红外热释电报警 */
    public static final int AlarmType_Pir = 41;
    /**烟雾报警 */
    public static final int AlarmType_Fire = 42;
    /**
     * low power alrm.
     */
    public static final int ALARMTYPE_LOWPOWER_LOWVOL = 44;

    /**
     * The wrapped record; getmAlarm returns this same reference, so changes made through it reach
     * this wrapper.
     */
    private DbXmAlarm mAlarm;
    private String mAlarmImgPath;
    /**
     * Independent of the wrapped record; it is false until setSecurity is called.
     */
    private boolean isSecurity;

    public DbXmAlarm getmAlarm() {
        return mAlarm;
    }

    public String getmAlarmImgPath() {
        return mAlarmImgPath;
    }

    public boolean isSecurity() {
        return isSecurity;
    }

    public void setSecurity(boolean security) {
        isSecurity = security;
    }

    public void setmAlarm(DbXmAlarm mAlarm) {
        this.mAlarm = mAlarm;
    }

    public void setmAlarmImgPath(String mAlarmImgPath) {
        this.mAlarmImgPath = mAlarmImgPath;
    }

}
