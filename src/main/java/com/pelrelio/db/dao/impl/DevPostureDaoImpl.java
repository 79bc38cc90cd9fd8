/*
 * Stores device posture rows through ORMLite: insert adds one, queryAllByDevId lists all rows of a
 * device and remove deletes one. Every method catches exceptions, prints them and returns 0 or
 * null instead.
 */
package com.pelrelio.db.dao.impl;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.pelrelio.db.dao.idao.IDevPostureDao;
import com.pelrelio.db.model.DbXmDevPosture;

import java.sql.SQLException;
import java.util.List;

public class DevPostureDaoImpl extends BaseDaoImpl<DbXmDevPosture, Integer> implements IDevPostureDao {

    public DevPostureDaoImpl(Class<DbXmDevPosture> dataClass) throws SQLException {
        super(dataClass);
    }

    public DevPostureDaoImpl(ConnectionSource connectionSource,
                             Class<DbXmDevPosture> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public DevPostureDaoImpl(ConnectionSource connectionSource,
                             DatabaseTableConfig<DbXmDevPosture> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }

    @Override
    public int insert(DbXmDevPosture data) {
        int iretInDb = 0;
        try {
            // Returns the number of rows created, 1 on success and 0 after a failure.
            iretInDb = this.create(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return iretInDb;
    }

    @Override
    public List<DbXmDevPosture> queryAllByDevId(int deviceId) {
        List<DbXmDevPosture> result = null;
        try {
            //查询该设备对应的云台坐标群
            result = this.queryForEq(
                    "deviceId", deviceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int remove(DbXmDevPosture dev) {
        int result = 0;
        try {
            // Deletes by the row's id field, so the result is 1 when that id exists, and 0 when it
            // does not or on failure.
            result = this.delete(dev);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

}
