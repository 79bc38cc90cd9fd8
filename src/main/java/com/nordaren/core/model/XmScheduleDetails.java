/*
 * One schedule entry, made of seven weekday ints, occupied, active and extern ints, a start and an
 * end minute, and an int array. It travels inside XmSchedule's item list. Parcel order is fixed:
 * Sunday through Saturday, then occupied, active, extern, startMinute, endMinute and finally ext.
 * The Parcel constructor and writeToParcel must stay in step.
 */
package com.nordaren.core.model;

import android.os.Parcel;
import android.os.Parcelable;

public class XmScheduleDetails implements Parcelable {
    /**
     * The weekday fields are capitalised, so setters assign them without "this." because the
     * parameter names differ in case.
     */
    private int Sunday;
    private int Monday;
    private int Tuesday;
    private int Wednesday;
    private int Thursday;
    private int Friday;
    private int Saturday;
    private int occupied;
    private int active;
    private int extern;
    /**
     * Neither minute is range-checked, and nothing requires startMinute to come before endMinute;
     * values are stored as given.
     */
    private int startMinute;
    private int endMinute;
    private int[] ext;

    /**
     * Mirrors writeToParcel field for field. If the order is swapped or a field is added on only
     * one side, every later value shifts, and the XmSchedule read that follows is corrupted as
     * well.
     */
    public XmScheduleDetails(Parcel in) {
        Sunday = in.readInt();
        Monday = in.readInt();
        Tuesday = in.readInt();
        Wednesday = in.readInt();
        Thursday = in.readInt();
        Friday = in.readInt();
        Saturday = in.readInt();
        occupied = in.readInt();
        active = in.readInt();
        extern = in.readInt();
        startMinute = in.readInt();
        endMinute = in.readInt();
        // The array is read last, so it must stay last in writeToParcel too; a null array
        // round-trips as null.
        ext = in.createIntArray();
    }

    /**
     * XmSchedule passes this factory to createTypedArrayList to rebuild each item in its list.
     */
    public static final Creator<XmScheduleDetails> CREATOR = new Creator<XmScheduleDetails>() {
        @Override
        public XmScheduleDetails createFromParcel(Parcel in) {
            return new XmScheduleDetails(in);
        }

        @Override
        public XmScheduleDetails[] newArray(int size) {
            return new XmScheduleDetails[size];
        }
    };

    public int getActive() {
        return active;
    }

    public int getEndMinute() {
        return endMinute;
    }

    public int[] getExt() {
        return ext;
    }

    public int getExtern() {
        return extern;
    }

    public int getFriday() {
        return Friday;
    }

    public int getMonday() {
        return Monday;
    }

    public int getOccupied() {
        return occupied;
    }

    public int getSaturday() {
        return Saturday;
    }

    public int getStartMinute() {
        return startMinute;
    }

    public int getSunday() {
        return Sunday;
    }

    public int getThursday() {
        return Thursday;
    }

    public int getTuesday() {
        return Tuesday;
    }

    public int getWednesday() {
        return Wednesday;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public void setEndMinute(int endMinute) {
        this.endMinute = endMinute;
    }

    public void setExt(int[] ext) {
        this.ext = ext;
    }

    public void setExtern(int extern) {
        this.extern = extern;
    }

    public void setFriday(int friday) {
        Friday = friday;
    }

    public void setMonday(int monday) {
        Monday = monday;
    }

    public void setOccupied(int occupied) {
        this.occupied = occupied;
    }

    public void setSaturday(int saturday) {
        Saturday = saturday;
    }

    public void setStartMinute(int startMinute) {
        this.startMinute = startMinute;
    }

    public void setSunday(int sunday) {
        Sunday = sunday;
    }

    public void setThursday(int thursday) {
        Thursday = thursday;
    }

    public void setTuesday(int tuesday) {
        Tuesday = tuesday;
    }

    public void setWednesday(int wednesday) {
        Wednesday = wednesday;
    }

    public XmScheduleDetails() {
    }

    /**
     * The argument order matches the Parcel order, so a value read from a Parcel can be passed
     * straight through in sequence.
     */
    public XmScheduleDetails(int sunday, int monday, int tuesday, int wednesday, int thursday, int friday, int saturday, int occupied, int active, int extern, int startMinute, int endMinute, int[] ext) {
        Sunday = sunday;
        Monday = monday;
        Tuesday = tuesday;
        Wednesday = wednesday;
        Thursday = thursday;
        Friday = friday;
        Saturday = saturday;
        this.occupied = occupied;
        this.active = active;
        this.extern = extern;
        this.startMinute = startMinute;
        this.endMinute = endMinute;
        this.ext = ext;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The weekdays are written Sunday first, matching the constructor that reads them back.
        dest.writeInt(Sunday);
        dest.writeInt(Monday);
        dest.writeInt(Tuesday);
        dest.writeInt(Wednesday);
        dest.writeInt(Thursday);
        dest.writeInt(Friday);
        dest.writeInt(Saturday);
        dest.writeInt(occupied);
        dest.writeInt(active);
        dest.writeInt(extern);
        dest.writeInt(startMinute);
        dest.writeInt(endMinute);
        // The array goes last, with its length prefix, just as createIntArray expects on the
        // reading side.
        dest.writeIntArray(ext);
    }
}
