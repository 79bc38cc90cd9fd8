/*
 * Reads and writes rows of the DbXmLog table through ORMLite's BaseDaoImpl, which supplies create
 * and queryBuilder. Every query method uses a strict time window on occurredTime, and some narrow
 * it further by the exception flag or actionType. A failed query returns null rather than
 * throwing.
 */
package com.pelrelio.db.dao.impl;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.pelrelio.db.dao.idao.ILogDao;
import com.pelrelio.db.model.DbXmLog;

import java.sql.SQLException;
import java.util.List;

/**
 * description:log数据库操作实现类
 */
public class LogDaoImp extends BaseDaoImpl<DbXmLog,Integer> implements ILogDao {
    /**
     * ORMLite leaves a DAO built this way without a connection source; it must be given one and
     * initialized before any call.
     */
    public LogDaoImp(Class<DbXmLog> dataClass) throws SQLException {
        super(dataClass);
    }

    @Override
    public int insertLog(DbXmLog xmLog) {
        // Null input returns 0, the same value as a failed insert, so callers cannot tell the two
        // apart. On success the method returns the row count that ORMLite reports.
        if (xmLog == null) {
            return 0;
        }
        try {
            return create(xmLog);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public List<DbXmLog> queryExceptionLog(long start, long end) {
        try {
            QueryBuilder<DbXmLog, Integer> qb = queryBuilder();
            // Both bounds are strict: with start 100 and end 200, rows at 100 or 200 are left out
            // and a row at 150 is kept.
            qb.where().gt("occurredTime", start).and().lt("occurredTime", end).and().eq("isExceptionOption", true);
            return qb.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception, so null means failure while an empty list means no rows
        // matched.
        return null;
    }

    @Override
    public List<DbXmLog> queryLog(long start, long end) {
        try {
            QueryBuilder<DbXmLog, Integer> qb = queryBuilder();
            qb.where().gt("occurredTime", start).and().lt("occurredTime", end);
            return qb.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public LogDaoImp(ConnectionSource connectionSource, Class<DbXmLog> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public LogDaoImp(ConnectionSource connectionSource, DatabaseTableConfig<DbXmLog> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }

    @Override
    public List<DbXmLog> queryLog(long start, long end, int action) {
        try {
            QueryBuilder<DbXmLog, Integer> qb = queryBuilder();
            // Column names are plain strings and must match the DbXmLog field names, or the query
            // fails and null comes back.
            qb.where().gt("occurredTime", start).and().lt("occurredTime", end).and()
                    .eq("actionType", action);
            return qb.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public List<DbXmLog> queryExceptionLog(long start, long end, int action) {
        try {
            QueryBuilder<DbXmLog, Integer> qb = queryBuilder();
            qb.where().gt("occurredTime", start).and().lt("occurredTime", end).and()
                    .eq("isExceptionOption", true).and().eq("actionType", action);
            return qb.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
