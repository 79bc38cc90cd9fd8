package com.nordaren.core.model;

import java.io.Serializable;

/**
 * Daily recording time window of a camera.
 */
public class XmRecordTime implements Serializable {
    /**
     * Window bounds as the device encodes them. Nothing here checks their range or that begin
     * comes before end.
     */
    private int begin_time;
    private int end_time;
    /**
     * Carried as given. This class never reads it.
     */
    private int reserve1;

    public XmRecordTime() {
    }

    public XmRecordTime(int begin_time, int end_time, int reserve1) {
        this.begin_time = begin_time;
        this.end_time = end_time;
        this.reserve1 = reserve1;
    }

    public int getBegin_time() {
        return begin_time;
    }

    public void setBegin_time(int begin_time) {
        this.begin_time = begin_time;
    }

    public int getEnd_time() {
        return end_time;
    }

    public void setEnd_time(int end_time) {
        this.end_time = end_time;
    }

    public int getReserve1() {
        return reserve1;
    }

    public void setReserve1(int reserve1) {
        this.reserve1 = reserve1;
    }
}
