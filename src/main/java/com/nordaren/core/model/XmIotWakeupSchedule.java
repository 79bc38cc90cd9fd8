/*
 * Serializable wake-up schedule for one camera; init fills a starting record for the given camera,
 * and isValid treats schedule id 0 as an empty record.
 */
package com.nordaren.core.model;

import java.io.Serializable;
import java.util.TimeZone;

public class XmIotWakeupSchedule implements Serializable {
    public int scheduleId;          //记录ID
    public int scheduleEnable;    //使能 0:不使能记录 1:使能记录
    public int timezoneOffset;       //定时时区偏移量
    public int timeAction;     //01:00  int整数 60
    public int wakeDuration;   //00:00~24:00  int的整数  10:04  644
    public int weekDayOpts;        //每周重复
    public int brightness;         //亮度
    public int ckelvin;         //色温
    public int cameraId;

    public void init(int cameraId) {
        this.cameraId = cameraId;
        scheduleId = 0xfe;
        scheduleEnable = 1;
        // getRawOffset gives milliseconds without daylight saving, so this stores seconds; e.g.
        // UTC+8 gives 28800000 / 1000 = 28800.
        timezoneOffset = TimeZone.getDefault().getRawOffset() / 1000;
        timeAction = 0;
        wakeDuration = 0;
        weekDayOpts = 0x80;
    }

    public boolean isValid() {
        return (scheduleId != 0);
    }

    public void switchEnable() {
        // Any value other than 1 becomes 1.
        if (scheduleEnable == 1) {
            scheduleEnable = 0;
        } else {
            scheduleEnable = 1;
        }
    }
}
