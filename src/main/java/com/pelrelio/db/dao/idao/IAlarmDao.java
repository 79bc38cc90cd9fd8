package com.pelrelio.db.dao.idao;

import com.pelrelio.db.model.DbXmAlarm;

import java.util.List;

/**
 * Alarm record queries scoped by user (the clientId column). Time filters take records fully
 * inside [beginTime, endTime].
 */
public interface IAlarmDao {
    int insert(DbXmAlarm alarm);
    List<DbXmAlarm> queryByTime(int userId, long beginTime, long endTime);
    List<DbXmAlarm> queryByTimeAndType(int userId, long beginTime ,long endTime , int AlarmType);
    List<DbXmAlarm> queryLimitByTime(int userId, long beginTime, long endTime, long limit);
    List<DbXmAlarm> queryByCameraIdAndTime(int userId, int cameraId, long beginTime, long endTime);

    List<DbXmAlarm> queryAllByUserId(int userId);
    List<DbXmAlarm> queryAllByUserIdAndCameraId(int userId, int cameraId);
    DbXmAlarm queryByRecordId(int RecordId);
    int updateInfo(DbXmAlarm dbXmAlarm);

        /**
     * 查询一页
     *@param userId 当前用户id
     *@param limit 一页总条数
     *@return List<DbXmAlarm> 最新报警数据信息
     */
    List<DbXmAlarm> queryLastestItems(int userId, long limit);

    /**
     * 查询一页
     *@param userId 当前用户id
     *@param time 时间
     *@param limit 一页总条数
     *@return List<DbXmAlarm> 报警数据信息
     */
    List<DbXmAlarm> queryLastestItems(int userId, long time, long limit);

    /**
     * 查询总数
     *@param userId 当前用户id
     *@param beginTime 开始时间
     *@param endTime 结束时间
     *@return 返回多少条记录
     */
    int queryCountByTime(int userId, long beginTime, long endTime);

    /**
     * 查询最大时间
     *@param userId 当前用户id
     *@param beginTime 开始时间
     *@param endTime 结束时间
     *@return 返回最大时间
     */
    int queryLatestTime(int userId, long beginTime, long endTime);

    /**
     * 查询最大时间
     *@param userId 当前用户id
     *@param beginTime 开始时间
     *@param endTime 结束时间
     *@return 返回最大时间
     */
    int queryLatestTimeByCameraId(int userId, int cameraId, long beginTime, long endTime);

    /**
     * 查询总数
     *@param userId 当前用户id
     *@param beginTime 开始时间
     *@param endTime 结束时间
     *@return 返回多少条记录
     */
    int queryCountByCameraIdAndTime(int userId, int cameraId, long beginTime, long endTime);

    /**
     * 删除
     *@param alarms 报警记录
     *@return int
     */
    int remove(List<DbXmAlarm> alarms);

    /**
     * Deletes every alarm of one device for one user and returns the number of rows removed.
     */
    int removeByDeviceId(int userId, int deviceId);
    int removeByRecordId(int recordId);
}
