package com.pelrelio.db.dao.idao;

import com.pelrelio.db.model.DbXmNewAlarm;

import java.util.List;

/**
 * New-alarm rows per user, optionally narrowed by camera, by a begin..end range or by record id.
 * The time bounds here are int, while the row's times are long.
 */
public interface INewAlarmDao {
    int deleteAll(int userId);
    int deleteByCameraId(int userId, int cameraId);
    int deleteByCameraIdAndTime(int userId, int cameraId, int begin, int end);
    int deleteByRecord(int recordId);
    int deleteByTime(int userId, int begin, int end);
    int insert(DbXmNewAlarm dbXmNewAlarm);
    List<DbXmNewAlarm> queryAll(int userId, int cameraId);
    List<DbXmNewAlarm> queryAllByTime(int userId, int begin, int end);
    int queryAllCount(int userId);
    int queryAllCountByCameraId(int userId, int cameraId);
    int queryAllCountByCameraIdAndTime(int userId, int cameraId, int begin, int end);
    int queryAllCountByTime(int userId, int begin, int end);
    List<DbXmNewAlarm> queryByRecord(int recordId);
    void registerOnDataDeleteListener(OnDataDeletedListener listener);
    void unregisterOnDataDeleteListener(OnDataDeletedListener listener);

    /**
     * Receives the number of rows a delete removed.
     */
    interface OnDataDeletedListener {
        void onNewAlarmDbDeleted(int count);
    }
}
