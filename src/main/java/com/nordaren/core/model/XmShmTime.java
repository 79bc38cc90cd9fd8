package com.nordaren.core.model;

import java.io.Serializable;

/**
 * A calendar time as the device index search takes it.
 */
public class XmShmTime implements Serializable {
    /**
     * Set field by field. Nothing checks ranges or that the day exists in the month.
     */
    private int nYear;
    private int nMonth;
    private int nDay;
    private int nHour;
    private int nMinute;
    private int nSecond;

    public XmShmTime() {
    }

    public XmShmTime(int nYear, int nMonth, int nDay, int nHour, int nMinute, int nSecond) {
        this.nYear = nYear;
        this.nMonth = nMonth;
        this.nDay = nDay;
        this.nHour = nHour;
        this.nMinute = nMinute;
        this.nSecond = nSecond;
    }

    /**
     * Getters spell the prefix with an upper-case N; the year, month and day setters use a
     * lower-case n. Code that looks accessors up by name must use these exact spellings.
     */
    public int getNYear() {
        return nYear;
    }

    public void setnYear(int nYear) {
        this.nYear = nYear;
    }

    public int getNMonth() {
        return nMonth;
    }

    public void setnMonth(int nMonth) {
        this.nMonth = nMonth;
    }

    public int getNDay() {
        return nDay;
    }

    public void setnDay(int nDay) {
        this.nDay = nDay;
    }

    public int getNHour() {
        return nHour;
    }

    public void setNHour(int nHour) {
        this.nHour = nHour;
    }

    public int getNMinute() {
        return nMinute;
    }

    public void setNMinute(int nMinute) {
        this.nMinute = nMinute;
    }

    public int getNSecond() {
        return nSecond;
    }

    public void setNSecond(int nSecond) {
        this.nSecond = nSecond;
    }
}
