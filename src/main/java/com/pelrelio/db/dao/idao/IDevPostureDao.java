package com.pelrelio.db.dao.idao;

import com.pelrelio.db.model.DbXmDevPosture;

import java.util.List;

/**
 * Posture rows kept per device and listed by device id.
 */
public interface IDevPostureDao {
    int insert(DbXmDevPosture data);
    List<DbXmDevPosture> queryAllByDevId(int deviceId);
    int remove(DbXmDevPosture dev);
}
