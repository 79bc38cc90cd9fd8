package com.nordaren.core.model;

import java.io.Serializable;

/**
 * Time zone of a camera, as an index into TimeZoneArrays ("GMT+hh:mm" offsets from UTC, as DateTimeUtils reads them).
 */
public class XmTimezone implements Serializable {
    /**
     * Stored zone types are positions in this array, so inserting an entry would shift every
     * stored index.
     */
    public static final String[] TimeZoneArrays = {
            "GMT-12:00", "GMT-11:00", "GMT-10:00", "GMT-09:00", "GMT-08:00", "GMT-07:00",
            "GMT-06:00", "GMT-05:00", "GMT-04:30", "GMT-04:00", "GMT-03:30", "GMT-03:00",
            "GMT-02:00", "GMT-01:00", "GMT+00:00", "GMT+01:00", "GMT+02:00", "GMT+03:00",
            "GMT+03:30", "GMT+04:00", "GMT+04:30", "GMT+05:00", "GMT+05:30", "GMT+05:45",
            "GMT+06:00", "GMT+06:30", "GMT+07:00", "GMT+08:00", "GMT+09:00", "GMT+09:30",
            "GMT+10:00", "GMT+11:00", "GMT+12:00", "GMT+13:00"};
    /**
     * Index into TimeZoneArrays, valid 0..33: 0 is GMT-12:00, 14 is GMT+00:00, 27 is GMT+08:00.
     * Nothing checks the range.
     */
    private int zoneType;

    public XmTimezone() {
    }

    public XmTimezone(int zoneType) {
        this.zoneType = zoneType;
    }

    public int getZoneType() {
        return zoneType;
    }

    public void setZoneType(int zoneType) {
        this.zoneType = zoneType;
    }
}
