/*
 * Holds one on/off timer entry for a smart socket. It records which weekdays the entry applies to,
 * the open and close times as minutes past midnight, their durations and their enable flags.
 * Getters and setters pass values through unchanged, so the ranges in the field comments are not
 * checked here.
 */
package com.nordaren.core.model;

/**
 * 对应2 设备(智能插座)信令- 获取定时信息Object
 */
public class xmIotTimeSchedule {
    private int scheduleId;                 //数据体: 从1开始 现只有一条,默认使用第一条
    private int scheduleEnable;             // 数据体: 1: 有效数据, 0, 无效数据.  获取时要有效数据, 设置时细化
    /**
     * Example: Monday and Friday set bits 1 and 5, giving 2 + 32 = 34, and every day gives 127.
     */
    private int weekDayOpts;                // 数据体: Bit0 - 周日, Bit1 - 周一 ....  Bit6 - 周六 bit为1表示该日有效，按天激活
    private int timezoneOffset;             //时区
    private boolean openEnable;                 //是否有开的动作
    /**
     * Example: 8:30 is 8 * 60 + 30 = 510.
     */
    private int openTimeInterval;           //  以时区为基准的00：00分钟数 如8点 就是8 * 60
    private int openDuration;               // 持续时间, 从0-24这个范围,单Week～位小时;
    private boolean closeEnable;                //是否有关的动作
    private int closeTimeInterval;          //  以时区为基准的00：00分钟数 如8点 就是8 * 60
    private int closeDuration;              // 持续时间, 从0-24这个范围,单WeekVZ位小时;

    public int getCloseDuration() {
        return closeDuration;
    }

    public int getCloseTimeInterval() {
        return closeTimeInterval;
    }

    public int getOpenDuration() {
        return openDuration;
    }

    public int getOpenTimeInterval() {
        return openTimeInterval;
    }

    public int getScheduleEnable() {
        return scheduleEnable;
    }

    public int getScheduleId() {
        return scheduleId;
    }

    public int getTimezoneOffset() {
        return timezoneOffset;
    }

    public int getWeekDayOpts() {
        return weekDayOpts;
    }

    public boolean isCloseEnable() {
        return closeEnable;
    }

    public boolean isOpenEnable() {
        return openEnable;
    }

    public void setCloseDuration(int closeDuration) {
        this.closeDuration = closeDuration;
    }

    public void setCloseEnable(boolean closeEnable) {
        this.closeEnable = closeEnable;
    }

    public void setCloseTimeInterval(int closeTimeInterval) {
        this.closeTimeInterval = closeTimeInterval;
    }

    public void setOpenDuration(int openDuration) {
        this.openDuration = openDuration;
    }

    public void setOpenEnable(boolean openEnable) {
        this.openEnable = openEnable;
    }

    public void setOpenTimeInterval(int openTimeInterval) {
        this.openTimeInterval = openTimeInterval;
    }

    public void setScheduleEnable(int scheduleEnable) {
        this.scheduleEnable = scheduleEnable;
    }

    public void setScheduleId(int scheduleId) {
        this.scheduleId = scheduleId;
    }

    public void setTimezoneOffset(int timezoneOffset) {
        this.timezoneOffset = timezoneOffset;
    }

    public void setWeekDayOpts(int weekDayOpts) {
        this.weekDayOpts = weekDayOpts;
    }

    /**
     * Leaves every field 0 or false, so scheduleId is 0 rather than the first entry's 1, and
     * scheduleEnable marks the data invalid.
     */
    public xmIotTimeSchedule() {
    }

    /**
     * Parameters follow field order: schedule id, enable, weekday mask and timezone, then the open
     * flag, time and duration, then the close flag, time and duration. The runs of ints still
     * compile when two are swapped, so check the order at call sites.
     */
    public xmIotTimeSchedule(int scheduleId, int scheduleEnable, int weekDayOpts, int timezoneOffset, boolean openEnable, int openTimeInterval, int openDuration, boolean closeEnable, int closeTimeInterval, int closeDuration) {

        this.scheduleId = scheduleId;
        this.scheduleEnable = scheduleEnable;
        this.weekDayOpts = weekDayOpts;
        this.timezoneOffset = timezoneOffset;
        this.openEnable = openEnable;
        this.openTimeInterval = openTimeInterval;
        this.openDuration = openDuration;
        this.closeEnable = closeEnable;
        this.closeTimeInterval = closeTimeInterval;
        this.closeDuration = closeDuration;
    }

}
