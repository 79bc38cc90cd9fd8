package com.pelrelio.db.dao.idao;

import com.pelrelio.db.model.DbXmDevice;

import java.util.List;

/**
 * Device rows keyed by user id and camera id; owner type plus uuid gives a second lookup.
 */
public interface IDeviceDao {
    int insert(DbXmDevice data);
    int insert(List<DbXmDevice> data);
    int insertOrUpdate(DbXmDevice device);
    List<DbXmDevice> queryByUserId(int userId);
    List<DbXmDevice> queryByOwnerType(int ownerType);
    DbXmDevice queryByOwnerTypeAndUuid(int ownerType, String uuid);
    DbXmDevice queryByKey(int userId, int cameraId);
    boolean RemoveBykey(int userId, int cameraId);
    boolean Remove(List<DbXmDevice> data);
    void registerOnDbChangeListener(OnDevDbChangeListener liss);
    void unregisterOnDbChangeListener(OnDevDbChangeListener liss);
    int updateDevice(DbXmDevice dbXmDev);

    /**
     * Told of each device row inserted, updated or deleted. Unregister a listener when its owner
     * goes away.
     */
    interface OnDevDbChangeListener {
        void onDbInsert(DbXmDevice device);

        void onDbUpdate(DbXmDevice device);

        void onDbDelete(DbXmDevice device);
    }
}
