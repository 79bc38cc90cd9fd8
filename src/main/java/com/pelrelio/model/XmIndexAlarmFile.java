/*
 * Represents one alarm record that can come from two sources: its own index fields, or an attached
 * database alarm. When the database alarm is set, the camera id, start, end and type-with-db
 * getters read from it instead of the own fields, while getAlarmType, getIndexType and
 * getIndexPath always read the own fields. Stored times are in seconds. The getCorrect methods
 * turn them into milliseconds and, for database alarms, also remove the local zone and DST
 * offsets. Instances move between components as a Parcelable, and writeToParcel and the Parcel
 * constructor keep the same field order.
 */
package com.pelrelio.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.Time;

import com.pelrelio.R;
import com.pelrelio.db.model.DbXmAlarm;
import com.nordaren.core.model.XmRemoteFile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class XmIndexAlarmFile implements Parcelable,Cloneable{
    /**
     * Each index code is 100 plus flags: 1 for move, 2 for infrared and 4 for call. So 105 is 100
     * + 1 + 4, the move and call pair, and 100 alone carries no flag.
     */
    public static final int ALARM_NORMAL = 100;
    public static final int ALARM_MOVE = 101;
    public static final int ALARM_INFRARED = 102;
    public static final int ALARM_MOVE_INFRARED = 103;
    public static final int ALARM_CALL = 104;
    public static final int ALARM_INFRARED_CALL = 106;
    public static final int ALARM_MOVE_CALL = 105;
    public static final int ALARM_MOVE_INFRARED_CALL = 107;
    /**
     * Holds every flagged index code but not ALARM_NORMAL, so isIndexValidAlarmType rejects 100
     * and anything outside 101 to 107.
     */
    public static final List<Integer> ALARM_TYPE_LIST = new ArrayList<Integer>() {
        {
            add(ALARM_MOVE);
            add(ALARM_INFRARED);
            add(ALARM_MOVE_INFRARED);
            add(ALARM_CALL);
            add(ALARM_MOVE_CALL);
            add(ALARM_INFRARED_CALL);
            add(ALARM_MOVE_INFRARED_CALL);
        }
    };
    
    /**
     * Codes as stored in database alarms; they are far from the 100-based index codes, so both
     * sets share one lookup map without key clashes.
     */
    public static final int ALARM_DB_MOVE = 3;
    public static final int ALARM_DB_INFRARED = 41;
    public static final int ALARM_DB_CALL = 40;
    
    /**
     * Only single-cause codes have a text; combined codes such as 103 or 107, and ALARM_NORMAL,
     * have no entry. Move alarms from either source map to the normal-alarm string.
     */
    public static final HashMap<Integer, Integer> ALARM_DESCRIBE_MAP = new HashMap<Integer, Integer>() {
        {
            put(ALARM_MOVE, R.string.alarm_type_normal);
            put(ALARM_INFRARED, R.string.alarm_type_pir);
            put(ALARM_CALL, R.string.alarm_type_call);
            put(ALARM_DB_MOVE,R.string.alarm_type_normal);
            put(ALARM_DB_INFRARED, R.string.alarm_type_pir);
            put(ALARM_DB_CALL, R.string.alarm_type_call);
        }
    };
    
    /**
     * Returns a string resource id, or -1 when the code has no entry, so getAlarmTypeDescribe(103)
     * gives -1 and callers must check before a resource lookup.
     */
    public static int getAlarmTypeDescribe(int alarmType){
        int retSting = -1;
        Integer cRet = ALARM_DESCRIBE_MAP.get(alarmType);
        if (cRet !=null) {
            retSting = cRet;
        }
        return retSting;
    }
    
    public static boolean isIndexValidAlarmType(int alarmType){
        return ALARM_TYPE_LIST.contains(alarmType);
    }
    /**
     * Own index fields, with start and end in seconds. While dbAlarm is set, the time and camera
     * getters ignore them.
     */
    int cameraId = 0;
    int indexType = 0;
    long startTime = 0;
    long endTime = 0;
    int alarmType = 0;
    String indexPath = "";
    List<XmRemoteFile> remoteFiles;
    /**
     * When non-null, overrides the own fields in the camera, time and type-with-db getters and
     * makes canBeDeleteWithReason return 3.
     */
    DbXmAlarm dbAlarm;
    
    public XmIndexAlarmFile() {
    }
    
    /**
     * range: [begin, end]. Returns 0 for an invalid range, 3 for a db alarm,
     * 1 for index type 0, 2 if the start time lies in range, otherwise -1.
     */
    public int canBeDeleteWithReason(long[] range) {
        if (range == null || range.length < 2) {
            return 0;
        }
        // The checks run in a fixed order, so an alarm with a database record reports 3 even when
        // its index type is 0 or its start lies in range.
        if (dbAlarm != null) {
            return 3;
        }
        if (indexType == 0) {
            return 1;
        }
        // Compares the own start field in seconds, with both ends inclusive. For range {100, 200},
        // a start of 200 gives 2 and 201 gives -1.
        if (startTime >= range[0] && startTime <= range[1]) {
            return 2;
        }
        return -1;
    }
    
    /**
     * Reads only the own field even when dbAlarm is set; getAlarmTypeWithDb returns the database
     * value instead.
     */
    public int getAlarmType() {
        return alarmType;
    }
    public int getCameraId() {
        int ret = 0;
        if (dbAlarm == null) {
            ret = cameraId;
        }else {
            ret = dbAlarm.getCameraId();
        }
        return ret;
    }
    public DbXmAlarm getDbAlarm() {
        return dbAlarm;
    }
    
    public long getEndTime() {
        long ret = 0;
        if (dbAlarm == null) {
            ret = endTime;
        }else {
            ret = dbAlarm.getEndTime();
        }
        return ret;
    }
    
    /**
     * The index path ignores the argument and only scales seconds to milliseconds. The database
     * path subtracts the argument as given from the begin time in milliseconds: begin 10 with
     * argument 2000 gives 10000 - 2000 = 8000.
     */
    public long getCorrectStartTime(long senond){
        long ret = 0;
        if (dbAlarm == null) {
            ret = startTime * 1000 ;
        }else {
            ret = dbAlarm.getBeginTime() * 1000 - senond;
        }
        return ret;
    }
    /**
     * Database begin times are shifted by the zone and DST offsets valid at the alarm's date.
     * Index start times are only scaled from seconds to milliseconds. For example, begin 3600 in a
     * zone at +1h with no DST gives 3600000 - 3600000 = 0.
     */
    public long getCorrectStartTime(){
        long ret = 0;
        if (dbAlarm == null) {
            ret = startTime * 1000 ;
        }else {
            // The offsets come from the alarm's own date, not from the current moment, so an alarm
            // on the other side of a DST change gets the DST amount valid at that date.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(dbAlarm.getBeginTime() * 1000);
            int zoneOffest = calendar.get(Calendar.ZONE_OFFSET);
            int dstOffest = calendar.get(Calendar.DST_OFFSET);
            ret = dbAlarm.getBeginTime() * 1000 - zoneOffest - dstOffest;
        }
        return ret;
    }
    /**
     * Mirrors getCorrectStartTime() for the end time. The offsets are read at the end date, so a
     * start and end on either side of a DST change get different offsets.
     */
    public long getCorrectEndTime(){
        long ret = 0;
        if (dbAlarm == null) {
            ret = endTime * 1000 ;
        }else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(dbAlarm.getEndTime() * 1000);
            int zoneOffest = calendar.get(Calendar.ZONE_OFFSET);
            int dstOffest = calendar.get(Calendar.DST_OFFSET);
            ret = dbAlarm.getEndTime() * 1000 - zoneOffest - dstOffest;
        }
        return ret;
    }
    public String getIndexPath() {
        return indexPath;
    }
    
    public int getIndexType() {
        return indexType;
    }
    
    public List<XmRemoteFile> getRemoteFiles() {
        return remoteFiles;
    }
    
    public long getStartTime() {
        long ret = 0;
        if (dbAlarm == null) {
            ret = startTime;
        }else {
            ret = dbAlarm.getBeginTime();
        }
        return ret;
    }
    public int getAlarmTypeWithDb() {
        int ret = alarmType;
        if (dbAlarm!=null) {
            ret = dbAlarm.getAlarmType();
        }
        return ret;
    }
    
    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }
    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }
    public void setDbAlarm(DbXmAlarm dbAlarm) {
        this.dbAlarm = dbAlarm;
    }
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
    public void setIndexPath(String indexPath) {
        this.indexPath = indexPath;
    }
    public void setIndexType(int indexType) {
        this.indexType = indexType;
    }
    
    public void setRemoteFiles(List<XmRemoteFile> remoteFiles) {
        this.remoteFiles = remoteFiles;
    }
    
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
    
    
    /**
     * Builds a remote file entry that carries only start and end times, taken from getStartTime
     * and getEndTime in milliseconds, so database values win when present. Unlike the getCorrect
     * methods, it removes no zone or DST offset. Name and path are empty and size is 0.
     */
    public XmRemoteFile toRemoteFile() {
        XmRemoteFile ret = new XmRemoteFile();
        Time time = new Time();
        time.set(getStartTime() * 1000);
        ret.setStartTime(time);
        
        time = new Time();
        time.set(getEndTime() * 1000);
        ret.setEndTime(time);
        ret.setFileName("");
        ret.setFilePath("");
        ret.setFileSize(0);
        return ret;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.cameraId);
        dest.writeInt(this.indexType);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeInt(this.alarmType);
        dest.writeString(this.indexPath);
        dest.writeTypedList(this.remoteFiles);
        dest.writeSerializable(this.dbAlarm);
    }
    
    public XmIndexAlarmFile(Parcel in) {
        this.cameraId = in.readInt();
        this.indexType = in.readInt();
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.alarmType = in.readInt();
        this.indexPath = in.readString();
        // Rebuilds the list through XmRemoteFile's own CREATOR, matching writeTypedList.
        this.remoteFiles = in.createTypedArrayList(XmRemoteFile.CREATOR);
        this.dbAlarm = (DbXmAlarm) in.readSerializable();
    }
    
    /**
     * Android reads this static CREATOR field to rebuild instances from a Parcel; it delegates to
     * the Parcel constructor.
     */
    public static final Parcelable.Creator<XmIndexAlarmFile> CREATOR = new Parcelable.Creator<XmIndexAlarmFile>() {
        @Override
        public XmIndexAlarmFile createFromParcel(Parcel source) {
            return new XmIndexAlarmFile(source);
        }
        
        @Override
        public XmIndexAlarmFile[] newArray(int size) {
            return new XmIndexAlarmFile[size];
        }
    };
}
