/*
 * A service that, while it exists, listens for device-deletion events from the core system and
 * removes that device's local records and files for the current account. onCreate looks up the
 * DAOs and registers DevDeleteCallback with the system's event distributor, and onDestroy
 * unregisters it. For each event the callback runs deleteDevice, deleteAlarms and deleteNewAlarms
 * in turn. Each of these fetches its own DAO from AccountDaoFactory and returns quietly when the
 * DAO is null or nothing matches; deleteLocalFile removes thumbnail and alarm files from disk.
 * onBind returns null, so clients cannot bind to it.
 */
package com.pelrelio.service;

import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.pelrelio.base.BaseService;
import com.pelrelio.db.dao.idao.IAlarmDao;
import com.pelrelio.db.dao.idao.IDeviceDao;
import com.pelrelio.db.dao.idao.INewAlarmDao;
import com.pelrelio.db.model.DbXmAlarm;
import com.pelrelio.db.model.DbXmDevice;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.core.sysInterface.IXmSysEventDistributor;
import com.nordaren.core.sysInterface.IXmSystem;

import listener.DevDeleteListener;

import java.io.File;
import java.util.List;

import bus.EventBus;
import events.AlarmChangeEvent;
import db.access.AccountDaoFactory;
import logging.Logger2;

public class XmPersistentMsgDealService extends BaseService {
    public IXmSystem xmSystem;
    public IXmSysEventDistributor eventDistributor;
    /**
     * Created once with the service, so the same instance is registered in onCreate and
     * unregistered in onDestroy.
     */
    public DevDeleteCallback devDeleteListener = new DevDeleteCallback();
    public Handler handler;
    /**
     * These DAO fields are filled in onCreate, but the delete methods below fetch their own DAOs
     * from the factory on each call.
     */
    public IAlarmDao alarmDao;
    public INewAlarmDao newAlarmDao;
    public IDeviceDao deviceDao;


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        alarmDao = AccountDaoFactory.getAlarmDao(this);
        newAlarmDao = AccountDaoFactory.getNewAlarmDao(this);
        deviceDao = AccountDaoFactory.getDeviceDao(this);
        xmSystem = XmSystemImpl.getInstance();
        eventDistributor = xmSystem.xmGetSysEventDistributor();
        eventDistributor.registerOnDevDeleteListener(devDeleteListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        eventDistributor.unregisterOnDevDeleteListener(devDeleteListener);
        // If a handler was assigned, its looper is told to quit before the reference is dropped.
        if (handler != null) {
            handler.getLooper().quit();
            handler = null;
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    public class DevDeleteCallback implements DevDeleteListener {
        @Override
        public void onDevDelete(int deviceId) {
            XmAccount account = xmSystem.xmGetCurAccount();
            // With no current account, or a demo account, nothing local is deleted.
            if (account == null || account.isDemo()) {
                return;
            }
            // The three removals run in order and independently; an early return in one does not
            // stop the next.
            deleteDevice(account.getmUserId(), deviceId);
            deleteAlarms(account.getmUserId(), deviceId);
            deleteNewAlarms(account.getmUserId(), deviceId);
        }
    }

    public final void deleteDevice(int userId, int deviceId) {
        IDeviceDao db = AccountDaoFactory.getDeviceDao(XmPersistentMsgDealService.this);
        if (db == null) {
            return;
        }
        DbXmDevice dbXmDevice = db.queryByKey(userId, deviceId);
        if (dbXmDevice == null) {
            return;
        }
        // The thumbnail path comes from the row already loaded, and that file is removed from disk
        // before the row itself.
        if (!TextUtils.isEmpty(dbXmDevice.getTinyImgFilePath())) {
            deleteLocalFile(dbXmDevice.getTinyImgFilePath());
        }
        db.RemoveBykey(userId, deviceId);
    }

    public final void deleteAlarms(int userId, int deviceId) {
        IAlarmDao db = AccountDaoFactory.getAlarmDao(XmPersistentMsgDealService.this);
        if (db == null) {
            return;
        }
        List<DbXmAlarm> list = db.queryAllByUserIdAndCameraId(userId, deviceId);
        // A null or empty list deletes nothing and posts no AlarmChangeEvent.
        if (list == null || list.size() == 0) {
            return;
        }
        for (DbXmAlarm alarm : list) {
            if (!TextUtils.isEmpty(alarm.getPath())) {
                deleteLocalFile(alarm.getPath());
            }
        }
        // All files are removed first, then all rows in one call; the posted event lets
        // subscribers reload their alarm lists.
        db.remove(list);
        EventBus.getInstance().post(new AlarmChangeEvent());
    }

    public final void deleteNewAlarms(int userId, int deviceId) {
        INewAlarmDao db = AccountDaoFactory.getNewAlarmDao(XmPersistentMsgDealService.this);
        if (db == null) {
            return;
        }
        // New alarms are removed by camera id directly, with no file cleanup.
        db.deleteByCameraId(userId, deviceId);
    }

    public final void deleteLocalFile(String filePath) {
        File file = new File(filePath);
        // Missing paths and directories are skipped silently.
        if (!file.exists()) return;
        if (file.isDirectory()) return;
        try {
            // A failed delete returns false and is only logged; an exception, such as a
            // SecurityException, is caught and printed.
            if (!file.delete()) {
                Logger2.logError("DeleteFile", "delete file:" + filePath + " err !");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
