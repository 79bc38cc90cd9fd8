package com.pelrelio.db.dao.idao;

import com.pelrelio.db.model.DbXmLog;

import java.util.List;

/**
 * Log rows queried over a start..end time range, optionally for one action.
 */
public interface ILogDao {
    int insertLog(DbXmLog xmLog);
    List<DbXmLog> queryExceptionLog(long start, long end);
    List<DbXmLog> queryLog(long start, long end);
    List<DbXmLog> queryLog(long start, long end, int action);
    List<DbXmLog> queryExceptionLog(long start, long end, int action);
}
