/*
 * Serves alarm records for one user from the alarm table through ORMLite, scoping each query by
 * matching the caller's userId against the clientId column. Time-range queries keep only alarms
 * lying wholly inside the range and sort by newest end first, paging queries sort by beginTime
 * descending, and two methods build raw SQL to read the largest beginTime. Every method catches
 * all exceptions, prints them and falls back to null for lists and objects, 0 for counts and
 * writes, and -1 for latest times, so those values also signal failure.
 */
package com.pelrelio.db.dao.impl;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.pelrelio.db.dao.idao.IAlarmDao;
import com.pelrelio.db.model.DbXmAlarm;

import java.sql.SQLException;
import java.util.List;

public class AlarmDaoImpl extends BaseDaoImpl<DbXmAlarm, Integer> implements IAlarmDao{

    public AlarmDaoImpl(Class<DbXmAlarm> dataClass) throws SQLException {
        super(dataClass);
    }

    public AlarmDaoImpl(ConnectionSource connectionSource,
                        Class<DbXmAlarm> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public AlarmDaoImpl(ConnectionSource connectionSource,
                        DatabaseTableConfig<DbXmAlarm> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }

    @Override
    public int insert(DbXmAlarm alarm) {
        // create returns the number of rows inserted, so success gives 1, while a null alarm or a
        // failed statement gives 0.
        int id = 0;
        if(alarm==null){
            return id;
        }

        try {
            id = this.create(alarm);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    @Override
    public List<DbXmAlarm> queryAllByUserId(int userId) {

        List<DbXmAlarm> resultList = null;
        try {
            // The userId parameter is compared against the clientId column; null is returned on
            // failure, while no match gives an empty list.
            resultList = this.queryForEq("clientId", userId);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return resultList;
    }

    @Override
    public List<DbXmAlarm> queryAllByUserIdAndCameraId(int userId, int cameraId) {
        List<DbXmAlarm> resultList = null;

        try {
            QueryBuilder<DbXmAlarm, Integer> qb = this.queryBuilder();
            // Both conditions must hold, so this returns every alarm of one camera for the user
            // regardless of time, in no set order.
            qb.where()
                    .eq("clientId", userId)
                    .and()
                    .eq("cameraId", cameraId);

            resultList = qb.query();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultList;
    }

    @Override
    public List<DbXmAlarm> queryByCameraIdAndTime(int userId, int cameraId, long beginTime, long endTime) {
        List<DbXmAlarm> resultList = null;
        try {
            QueryBuilder<DbXmAlarm, Integer> qb = this.queryBuilder();
            // The range is tested on both ends: beginTime at or after the start and endTime at or
            // before the end. With a range of 100 to 200, an alarm from 90 to 150 or from 150 to
            // 210 is left out, and one from 120 to 180 is kept.
            qb.where()
                    .eq("clientId", userId)
                    .and()
                    .eq("cameraId", cameraId)
                    .and()
                    .ge("beginTime", beginTime)
                    .and()
                    .le("endTime", endTime);
            //设置数据按照endTime降序排列
            qb.orderBy("endTime", false);

            resultList = qb.query();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return resultList;
    }

    @Override
    public DbXmAlarm queryByRecordId(int RecordId) {
        DbXmAlarm resultObj = null;
        try {
            // Looks up by primary key; null when no row has that id or the query fails.
            resultObj = this.queryForId(RecordId);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return resultObj;
    }

    @Override
    public List<DbXmAlarm> queryByTime(int userId, long beginTime, long endTime) {

        List<DbXmAlarm> resultList = null;
        try {
            QueryBuilder<DbXmAlarm, Integer> qb = this.queryBuilder();
            // Same containment rule as the camera query, without the camera filter: only alarms
            // whose whole span lies in the range, newest end first.
            qb.where()
                    .eq("clientId", userId)
                    .and()
                    .ge("beginTime", beginTime)
                    .and()
                    .le("endTime", endTime);
            //设置数据按照endTime降序排列
            qb.orderBy("endTime", false);

            resultList = qb.query();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return resultList;
    }

    @Override
    public List<DbXmAlarm> queryByTimeAndType(int userId,
                                              long beginTime ,
                                              long endTime ,
                                              int AlarmType)
    {
        List<DbXmAlarm> resultList = null;
        try {
            QueryBuilder<DbXmAlarm, Integer> qb = this.queryBuilder();
            // Adds an exact alarmType match on top of the containment range, so alarms of other
            // types in the range are dropped.
            qb.where()
                    .eq("clientId", userId)
                    .and()
                    .ge("beginTime", beginTime)
                    .and()
                    .le("endTime", endTime)
                    .and()
                    .eq("alarmType", AlarmType);
            //设置数据按照endTime降序排列
            qb.orderBy("endTime", false);

            resultList = qb.query();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return resultList;
    }

    @Override
    public int queryCountByCameraIdAndTime(int userId, int cameraId, long beginTime, long endTime) {
        // 查询总数
        long longCount = 0;
        // The filters are the same as queryByCameraIdAndTime, so this count equals the size of
        // that list when both succeed.
        try {
            QueryBuilder<DbXmAlarm, Integer> qb = this.queryBuilder();
            // setCountOf turns the prepared statement into a COUNT query, which countOf requires;
            // without it countOf rejects the query.
            qb.setCountOf(true);
            qb.where()
                    .eq("clientId", userId)
                    .and()
                    .eq("cameraId", cameraId)
                    .and()
                    .ge("beginTime", beginTime)
                    .and()
                    .le("endTime", endTime);
            PreparedQuery<DbXmAlarm> prepareQuery = qb.prepare();
            longCount = countOf(prepareQuery);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        // The long count is narrowed to int; a failure returns 0 from the catch above, the same as
        // an empty range.
        return (int)longCount;
    }

    @Override
    public List<DbXmAlarm> queryLimitByTime(int userId, long beginTime, long endTime, long limit) {

        List<DbXmAlarm> resultList = null;
        try {
            QueryBuilder<DbXmAlarm, Integer> qb = this.queryBuilder();
            // Same filter and order as queryByTime, capped at limit rows, so the result holds the
            // limit alarms with the latest endTime.
            qb.where()
                    .eq("clientId", userId)
                    .and()
                    .ge("beginTime", beginTime)
                    .and()
                    .le("endTime", endTime);
            //设置数据按照endTime降序排列
            qb.orderBy("endTime", false);
            //查询限定部分
            qb.limit(limit);
            resultList = qb.query();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return resultList;
    }

    @Override
    public List<DbXmAlarm> queryLastestItems(int userId, long limit) {
        List<DbXmAlarm> resultList = null;
        try {
            QueryBuilder<DbXmAlarm, Integer> qb = this.queryBuilder();
            // The user's newest alarms by beginTime, at most limit of them, with no time bound.
            qb.where()
                    .eq("clientId", userId);
            //设置数据按照beginTime降序排列
            qb.orderBy("beginTime", false);
            //查询限定部分
            qb.limit(limit);
            resultList = qb.query();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return resultList;
    }

    @Override
    public List<DbXmAlarm> queryLastestItems(int userId, long time, long limit) {

        List<DbXmAlarm> resultList = null;
        try {
            QueryBuilder<DbXmAlarm, Integer> qb = this.queryBuilder();
            // Returns rows older than time, newest first, up to limit; setting time to the
            // smallest beginTime of one page yields the following page. The bound is strict, so
            // with time 500 a row starting at 500 is excluded.
            qb.where()
                    .eq("clientId", userId)
                    .and()
                    .lt("beginTime", time);
            //设置数据按照beginTime降序排列
            qb.orderBy("beginTime", false);
            //查询限定部分
            qb.limit(limit);
            resultList = qb.query();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return resultList;
    }

    @Override
    public int queryCountByTime(int userId, long beginTime, long endTime) {
        // 查询总数
        long longCount = 0;
        try {
            // Counts with the same filters as queryByTime, so it matches that list's size when
            // both succeed; failures return 0.
            QueryBuilder<DbXmAlarm, Integer> qb = this.queryBuilder();
            qb.setCountOf(true);
            qb.where()
                    .eq("clientId", userId)
                    .and()
                    .ge("beginTime", beginTime)
                    .and()
                    .le("endTime", endTime);
            PreparedQuery<DbXmAlarm> prepareQuery = qb.prepare();
            longCount = countOf(prepareQuery);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return (int)longCount;
    }

    @Override
    public int queryLatestTime(int userId, long beginTime, long endTime) {
        StringBuilder sb = new StringBuilder();
        // The MAX aggregate is written as raw SQL with the numeric arguments appended directly, so
        // this string has to track the table and column names of the alarm model by hand.
        sb.append("SELECT ")
                .append("MAX(beginTime) AS lastest_time ")
                .append("FROM ")
                .append("tb_alarm")
                .append(" WHERE ")
                .append("clientId = " )
                .append(userId)
                .append(" AND ")
                .append("beginTime >= ")
                .append(beginTime)
                .append(" AND ")
                .append("endTime <= ")
                .append(endTime);

        try {
            GenericRawResults<Integer> rawResults =
                    queryRaw(sb.toString(), new RawRowMapper<Integer>() {
                        @Override
                        public Integer mapRow(String[] columnNames, String[] resultColumns)
                                throws SQLException {

                            // mapRow looks for the lastest_time alias and parses it; when no alarm
                            // falls in the range, MAX yields NULL, parsing fails and the row maps
                            // to -1.
                            Integer defaultValue = -1;
                            for (int i = 0 ; i < columnNames.length ; i++) {
                                if(columnNames[i].equals("lastest_time")) {
                                    try{
                                        return Integer.valueOf(resultColumns[i]);
                                    }
                                    catch(Exception e)
                                    {
                                        return defaultValue;
                                    }
                                }
                            }
                            return defaultValue;
                        }
                    });
            // An aggregate query returns one row, so getFirstResult carries the mapped value: the
            // latest beginTime, or -1 for an empty range.
            int latestTime = -1;
            if (rawResults != null ) {
                latestTime = rawResults.getFirstResult();
                return latestTime;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    @Override
    public int queryLatestTimeByCameraId(int userId, int cameraId, long beginTime, long endTime) {
        // Same as queryLatestTime with an extra cameraId filter; -1 likewise means an empty range
        // or a failed query.
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ")
                .append("MAX(beginTime) AS lastest_time ")
                .append("FROM ")
                .append("tb_alarm")
                .append(" WHERE ")
                .append("clientId = " )
                .append(userId)
                .append(" AND ")
                .append("cameraId =")
                .append(cameraId)
                .append(" AND ")
                .append("beginTime >= ")
                .append(beginTime)
                .append(" AND ")
                .append("endTime <= ")
                .append(endTime);

        try {
            GenericRawResults<Integer> rawResults =
                    queryRaw(sb.toString(), new RawRowMapper<Integer>() {
                        @Override
                        public Integer mapRow(String[] columnNames, String[] resultColumns)
                                throws SQLException {

                            Integer defaultValue = -1;
                            for (int i = 0 ; i < columnNames.length ; i++) {
                                if(columnNames[i].equals("lastest_time")) {
                                    try{
                                        return Integer.valueOf(resultColumns[i]);
                                    }
                                    catch(Exception e)
                                    {
                                        return defaultValue;
                                    }
                                }
                            }
                            return defaultValue;
                        }
                    });
            int latestTime = -1;
            if (rawResults != null ) {
                latestTime = rawResults.getFirstResult();
                return latestTime;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    @Override
    public int updateInfo(DbXmAlarm dbXmAlarm){
        // A null alarm returns 0 before any statement is issued; otherwise the result is the row
        // count from update, which is 0 when no row has the alarm's id.
        int result = 0;
        try {
            if(dbXmAlarm == null)
            {
                return result;
            }
            result = this.update(dbXmAlarm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int remove(List<DbXmAlarm> alarms) {
        int result = 0;
        try {
            // Deletes by the id of each alarm in the list and returns how many rows were removed;
            // a failure returns 0.
            result = this.delete(alarms);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 根据设备id删除
     */
    @Override
    public int removeByDeviceId(int userId, int deviceId) {
        int result = 0;
        try {
            DeleteBuilder<DbXmAlarm, Integer> deleteBuilder = deleteBuilder();
            // Removes every alarm of the user whose deviceId column matches; the result is the
            // number of rows deleted.
            deleteBuilder.where()
                    .eq("clientId", userId)
                    .and().eq("deviceId", deviceId);
            result = deleteBuilder.delete();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public int removeByRecordId(int videoId) {
        int result = 0;
        try {
            // The parameter is the primary key of the alarm row, the same id queryByRecordId looks
            // up.
            result = this.deleteById(videoId);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;

    }

}
