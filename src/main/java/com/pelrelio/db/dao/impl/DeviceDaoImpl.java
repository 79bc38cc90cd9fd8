/*
 * Keeps device rows through ORMLite and tells registered listeners about each insert, update and
 * delete made through this DAO. Writes call notifyChange only after ORMLite reports a nonzero row
 * count, and the callbacks run synchronously on the writing thread before the method returns. A
 * device is identified by its userId and cameraId pair, which insertOrUpdate and RemoveBykey use
 * to find the existing row. Failures are printed and turned into 0, false or null.
 */
package com.pelrelio.db.dao.impl;

import android.util.SparseArray;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.pelrelio.db.dao.idao.IDeviceDao;
import com.pelrelio.db.model.DbXmDevice;

import java.sql.SQLException;
import java.util.List;

import logging.Logger2;

public class DeviceDaoImpl extends BaseDaoImpl<DbXmDevice, Integer> implements IDeviceDao {
    /**
     * Listeners are keyed by their hashCode, so registering the same listener twice keeps one
     * entry, and two distinct listeners with equal hash codes replace each other.
     */
    private SparseArray<OnDevDbChangeListener> mDevChangeLiss = new SparseArray<>();
    private static final int InsertChange = 1;
    private static final int UpdateChange = 2;
    private static final int DeleteChange = 3;

    public DeviceDaoImpl(Class<DbXmDevice> dataClass) throws SQLException {
        super(dataClass);
    }

    public DeviceDaoImpl(ConnectionSource connectionSource,
                         Class<DbXmDevice> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public DeviceDaoImpl(ConnectionSource connectionSource,
                         DatabaseTableConfig<DbXmDevice> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }

    private void notifyChange(DbXmDevice data, int change) {
        // Each listener gets the one callback matching the change code; any other code notifies no
        // one.
        for (int i=0; i<mDevChangeLiss.size(); i++){
            int key = mDevChangeLiss.keyAt(i);
            OnDevDbChangeListener liss = mDevChangeLiss.get(key);
            switch (change){
                case InsertChange:
                    liss.onDbInsert(data);
                    break;
                case UpdateChange:
                    liss.onDbUpdate(data);
                    break;
                case DeleteChange:
                    liss.onDbDelete(data);
                    break;
            }
        }
    }
    @Override
    public int insert( DbXmDevice data)
    {
        int id = 0;
        if (data == null) {
            return id;
        }
        try {
            id = this.create(data);
            if (id != 0) {
                notifyChange(data, InsertChange);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return id;
    }

    @Override
    public int insert(List<DbXmDevice> data) {
        if (data == null) {
            return 0;
        }

        int iretLen = 0;
        try {
            // Inserts rows one by one; the first SQLException ends the loop, so earlier rows stay
            // stored and notified, and the return value counts only those.
            for(int i = 0; i < data.size(); i++){
                if(this.create(data.get(i)) > 0){
                    notifyChange(data.get(i), InsertChange);
                    iretLen++;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return iretLen;
    }

    /**
     * 有则更新，无则插入
     * @param device
     * @return
     */
    @Override
    public int insertOrUpdate(DbXmDevice device){
        int iret = 0;
        if (device == null){
            return iret;
        }

        //查询是否存在
        DbXmDevice existing = queryByKey(device.getUserId(), device.getCameraId());
        // Copying the existing row's id onto the incoming device makes update target that row. For
        // example, a device for user 7, camera 3 already stored as id 12 is written back to id 12,
        // and listeners get an update, not an insert.
        if(existing != null){
            //更新
            device.setId(existing.getId());
            return updateDevice(device);
        }
        else{
            //插入
            return insert(device);
        }
    }

    @Override
    public List<DbXmDevice> queryByUserId(int userId) {
        List<DbXmDevice> lstDev = null;
        try {
            QueryBuilder<DbXmDevice, Integer> qb = this.queryBuilder();
            // userId here is a column of the device row itself; a failure gives null and no match
            // gives an empty list.
            qb.where().eq("userId", userId);
            lstDev = qb.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lstDev;
    }

    @Override
    public List<DbXmDevice> queryByOwnerType(int ownerType) {
        List<DbXmDevice> list = null;
        try {
            QueryBuilder<DbXmDevice, Integer> qb = this.queryBuilder();
            qb.where().eq("ownerType", ownerType);
            list = qb.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public DbXmDevice queryByOwnerTypeAndUuid(int ownerType, String uuid) {
        DbXmDevice device = null;
        try {
            QueryBuilder<DbXmDevice, Integer> qb = this.queryBuilder();
            // Returns only the first match when several rows share the owner type and uuid, or
            // null when none does.
            qb.where()
                    .eq("ownerType", ownerType)
                    .and()
                    .eq("uuid", uuid);
            List<DbXmDevice> list = qb.query();
            if(list!=null && list.size()>=1)
                device = list.get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return device;
    }

    @Override
    public DbXmDevice queryByKey(int userId, int cameraId) {
        DbXmDevice dev = null;
        try {
            QueryBuilder<DbXmDevice, Integer> qb = this.queryBuilder();
            // The pair looked up here is the key used by insertOrUpdate and RemoveBykey; if
            // duplicates exist, only the first row is returned.
            qb.where()
                    .eq("userId", userId)
                    .and()
                    .eq("cameraId", cameraId);
            List<DbXmDevice> listResult = qb.query();
            if(listResult!=null && listResult.size()>=1)
                dev = listResult.get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dev;
    }

    @Override
    public boolean RemoveBykey(int userId, int cameraId) {
        boolean isSuccess = false;
        try {
            DbXmDevice dev = queryByKey(userId, cameraId);
            if(dev == null)
            {
                return false;
            }
            // Deletes the row found by key rather than a caller object, so the listeners receive
            // the stored version of the device.
            int iret = this.delete(dev);
            if(iret > 0){
                isSuccess = true;
            }

            if(isSuccess)
                notifyChange(dev, DeleteChange);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    @Override
    public boolean Remove(List<DbXmDevice> data) {
        if(data == null)
        {
            return false;
        }
        boolean isSuccess = false;
        try {
            for(DbXmDevice dev: data){
                int iret = this.delete(dev);
                if(iret > 0){
                    notifyChange(dev, DeleteChange);
                }
            }

            // Set even when no row was deleted, so true means only that no exception occurred; an
            // exception midway leaves earlier deletions done and notified but returns false.
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    @Override
    public void registerOnDbChangeListener(OnDevDbChangeListener liss) {
        mDevChangeLiss.put(liss.hashCode(), liss);
    }
    @Override
    public void unregisterOnDbChangeListener(OnDevDbChangeListener liss) {
        mDevChangeLiss.remove(liss.hashCode());
    }

    @Override
    public int updateDevice(DbXmDevice dbXmDev)
    {
        int iret = 0;
        try {
            Logger2.d("LanMonitor","=========updateDevice before"+ Logger2.traceInfo());
            // A zero row count, as when the device's id matches no stored row, returns 0 and skips
            // the notification.
            iret = this.update(dbXmDev);
            if(iret > 0){
                Logger2.d("LanMonitor","=========updateDevice "+dbXmDev.getCameraId()+" iret "+iret+" getId "+dbXmDev.getId() +dbXmDev.getTinyImgFilePath());
                notifyChange(dbXmDev, UpdateChange);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return iret;
    }
}
