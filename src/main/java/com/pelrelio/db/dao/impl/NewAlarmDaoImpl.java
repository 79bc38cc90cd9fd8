/*
 * Deletes, counts and lists DbXmNewAlarm rows filtered by userId, cameraId, a time window or
 * recordId, using ORMLite's builders. Four of the five deletes report their row count to every
 * registered OnDataDeletedListener. Registration and notification lock the same listener list, so
 * a notification and a register or unregister call never run at the same time. Every method
 * swallows exceptions: failed deletes, inserts and counts return 0, and failed queries return
 * null.
 */
package com.pelrelio.db.dao.impl;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.pelrelio.db.dao.idao.INewAlarmDao;
import com.pelrelio.db.model.DbXmNewAlarm;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class NewAlarmDaoImpl extends BaseDaoImpl<DbXmNewAlarm,Integer> implements INewAlarmDao {

    /**
     * A plain ArrayList guarded by locking on the list itself. A listener registered twice is
     * notified twice per deletion, and one unregister call removes only one copy.
     */
    List<OnDataDeletedListener> mDeleteListeners = new ArrayList<>();
    public NewAlarmDaoImpl(Class<DbXmNewAlarm> dataClass) throws SQLException {
        super(dataClass);
    }

    @Override
    public int deleteAll(int userId) {
        try {
            DeleteBuilder<DbXmNewAlarm, Integer> deleteBuilder = deleteBuilder();
            deleteBuilder.where().eq("userId", userId);
            int delete = deleteBuilder.delete();
            // Listeners hear of the deletion even when it removed 0 rows. They run inside this
            // loop, so a callback must not register or unregister: a changed list can make the
            // iteration throw, and the catch below then returns 0 after rows were already deleted.
            synchronized (mDeleteListeners) {
                for (OnDataDeletedListener listener : mDeleteListeners) {
                    listener.onNewAlarmDbDeleted(delete);
                }
            }
            return delete;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public int deleteByCameraId(int userId, int cameraId) {
        try {
            DeleteBuilder<DbXmNewAlarm, Integer> deleteBuilder = deleteBuilder();
            deleteBuilder.where().eq("userId", userId).and()
                    .eq("cameraId", cameraId);
            int delete = deleteBuilder.delete();
            synchronized (mDeleteListeners) {
                for (OnDataDeletedListener listener : mDeleteListeners) {
                    listener.onNewAlarmDbDeleted(delete);
                }
            }
            return delete;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public int deleteByCameraIdAndTime(int userId, int cameraId, int begin, int end) {
        try {
            DeleteBuilder<DbXmNewAlarm, Integer> deleteBuilder = deleteBuilder();
            // Both time tests are inclusive and compare different columns, so only alarms lying
            // wholly inside the window match. With begin 100 and end 200, an alarm from 100 to 200
            // is deleted and one from 90 to 150 is kept.
            deleteBuilder.where().eq("userId", userId).and()
                    .eq("cameraId", cameraId).and()
                    .ge("beginTime",begin).and()
                    .le("endTime",end);
            int delete = deleteBuilder.delete();
            synchronized (mDeleteListeners) {
                for (OnDataDeletedListener listener : mDeleteListeners) {
                    listener.onNewAlarmDbDeleted(delete);
                }
            }
            return delete;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public int deleteByRecord(int recordId) {
        try {
            DeleteBuilder<DbXmNewAlarm, Integer> deleteBuilder = deleteBuilder();
            // This delete skips the listener loop, so listeners are not told about rows removed by
            // record.
            deleteBuilder.where().eq("recordId", recordId);
            return deleteBuilder.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public int deleteByTime(int userId, int begin, int end) {
        try {
            DeleteBuilder<DbXmNewAlarm, Integer> deleteBuilder = deleteBuilder();
            deleteBuilder.where().eq("userId", userId).and()
                    .ge("beginTime",begin).and()
                    .le("endTime",end);
            int delete = deleteBuilder.delete();
            synchronized (mDeleteListeners) {
                for (OnDataDeletedListener listener : mDeleteListeners) {
                    listener.onNewAlarmDbDeleted(delete);
                }
            }
            return delete;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public int insert(DbXmNewAlarm dbXmNewAlarm) {
        try {
            // Returns the row count that ORMLite reports for the insert, or 0 after any exception.
            return create(dbXmNewAlarm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public List<DbXmNewAlarm> queryAll(int userId, int cameraId) {
        try {
            QueryBuilder<DbXmNewAlarm, Integer> queryBuilder = queryBuilder();
            queryBuilder.where().eq("userId", userId).and()
                    .eq("cameraId", cameraId);
            return queryBuilder.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null means the query failed; an empty list means no rows matched.
        return null;
    }

    @Override
    public List<DbXmNewAlarm> queryAllByTime(int userId, int begin, int end) {
        try {
            QueryBuilder<DbXmNewAlarm, Integer> queryBuilder = queryBuilder();
            // This uses the same inclusive window as the deletes, so alarms that start before
            // begin or end after end are left out.
            queryBuilder.where().eq("userId", userId).and()
                    .ge("beginTime",begin).and()
                    .le("endTime",end);
            return queryBuilder.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int queryAllCount(int userId) {
        try {
            QueryBuilder<DbXmNewAlarm, Integer> queryBuilder = queryBuilder();
            // setCountOf turns the query into a row count, which countOf(PreparedQuery) expects in
            // place of a plain select.
            queryBuilder.setCountOf(true);
            queryBuilder.where().eq("userId", userId);
            // The long count is narrowed to int. A result of 0 can mean either that no rows
            // matched or that the count failed.
            return (int) countOf(queryBuilder.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public int queryAllCountByCameraId(int userId, int cameraId) {
        try {
            QueryBuilder<DbXmNewAlarm, Integer> queryBuilder = queryBuilder();
            queryBuilder.setCountOf(true);
            queryBuilder.where().eq("userId", userId).and()
                    .eq("cameraId", cameraId);
            return (int) countOf(queryBuilder.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public int queryAllCountByCameraIdAndTime(int userId, int cameraId, int begin, int end) {
        try {
            QueryBuilder<DbXmNewAlarm, Integer> queryBuilder = queryBuilder();
            queryBuilder.setCountOf(true);
            queryBuilder.where().eq("userId", userId).and()
                    .eq("cameraId", cameraId).and()
                    .ge("beginTime",begin).and()
                    .le("endTime",end);
            return (int) countOf(queryBuilder.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public int queryAllCountByTime(int userId, int begin, int end) {
        try {
            QueryBuilder<DbXmNewAlarm, Integer> queryBuilder = queryBuilder();
            queryBuilder.setCountOf(true);
            queryBuilder.where().eq("userId", userId).and()
                    .ge("beginTime",begin).and()
                    .le("endTime",end);
            return (int) countOf(queryBuilder.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public List<DbXmNewAlarm> queryByRecord(int recordId) {
        try {
            QueryBuilder<DbXmNewAlarm, Integer> queryBuilder = queryBuilder();
            // The filter is recordId alone with no userId test, so it returns matching alarms of
            // every user.
            queryBuilder.where().eq("recordId", recordId);
            return queryBuilder.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void registerOnDataDeleteListener(OnDataDeletedListener listener) {
        synchronized (mDeleteListeners) {
            mDeleteListeners.add(listener);
        }
    }

    @Override
    public void unregisterOnDataDeleteListener(OnDataDeletedListener listener) {
        synchronized (mDeleteListeners) {
            mDeleteListeners.remove(listener);
        }
    }

    /**
     * ORMLite's DaoManager builds a custom DAO through a constructor of this shape, or through the
     * table-config one below.
     */
    public NewAlarmDaoImpl(ConnectionSource connectionSource, Class<DbXmNewAlarm> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public NewAlarmDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<DbXmNewAlarm> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
