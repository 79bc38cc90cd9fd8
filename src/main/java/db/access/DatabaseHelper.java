/*
 * Opens the SQLite file "data.db" through ORMLite, creates the five model tables, moves older
 * stored schemas forward or rebuilds them, and caches one DAO per model class. One shared instance
 * comes from getInstance and is built from the application context. Android runs onCreate,
 * onUpgrade or onDowngrade the first time the database is opened, whether through
 * getWritableDatabase or through a DAO.
 */
package db.access;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;
import com.j256.ormlite.table.TableUtils;
import com.pelrelio.db.model.DbXmAccount;
import com.pelrelio.db.model.DbXmAlarm;
import com.pelrelio.db.model.DbXmDevice;
import com.pelrelio.db.model.DbXmLog;
import com.pelrelio.db.model.DbXmNewAlarm;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import logging.Logger2;

/**
 * 主要功能：
 * 1.创建数据库
 * 2.管理Dao对象
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    /**
     * Assigned only inside getInstance; once set it is never replaced.
     */
    public static DatabaseHelper instance;
    public Context context;
    /**
     * Keyed by the model class's simple name; getDao reads and writes it only while holding the
     * helper's lock.
     */
    public Map<String, Dao> daoMap = new HashMap();

    public DatabaseHelper(Context context) {
        // Version 15 is the target schema: a stored version 14 leads to onUpgrade(db, cs, 14, 15),
        // and a stored version above 15 leads to onDowngrade.
        super(context, "data.db", null, 15);
        this.context = context;
        Logger2.log("querylog", "DatabaseHelper construct ");
    }

    /**
     * Only the first call's context is used to build the helper; contexts passed later have no
     * effect.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (context != null) {
            context = context.getApplicationContext();
        }
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null) {
                    instance = new DatabaseHelper(context);
                }
            }
        }
        return instance;
    }

    public void close() {
        super.close();
        for (String str : this.daoMap.keySet()) {
            Dao dao = (Dao) this.daoMap.get(str);
        }
    }

    /**
     * On the first request for a class, ORMLite builds the DAO and the map stores it; later
     * requests return the stored one. Because the method is synchronized, two threads cannot both
     * build a DAO for the same class.
     */
    public synchronized Dao getDao(Class cls) throws SQLException {
        Dao dao;
        String simpleName = cls.getSimpleName();
        if (this.daoMap.containsKey(simpleName)) {
            dao = (Dao) this.daoMap.get(simpleName);
        } else {
            dao = null;
        }
        if (dao == null) {
            dao = super.getDao(cls);
            this.daoMap.put(simpleName, dao);
        }
        return dao;
    }

    public void onCreate(SQLiteDatabase sQLiteDatabase, ConnectionSource connectionSource) {
        Logger2.log("DatabaseHelper", "onCreate");
        try {
            // Uses createTableIfNotExists, so the drop-and-recreate paths can call onCreate
            // without failing on a table that still exists.
            TableUtils.createTableIfNotExists(connectionSource, DbXmAccount.class);
            TableUtils.createTableIfNotExists(connectionSource, DbXmDevice.class);
            TableUtils.createTableIfNotExists(connectionSource, DbXmAlarm.class);
            TableUtils.createTableIfNotExists(connectionSource, DbXmNewAlarm.class);
            TableUtils.createTableIfNotExists(connectionSource, DbXmLog.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any move to a lower version drops all five tables and recreates them empty, so every stored
     * row is lost.
     */
    public void onDowngrade(SQLiteDatabase sQLiteDatabase, int oldVersion, int newVersion) {
        Logger2.log("DatabaseHelper", "onDowngrade");
        ConnectionSource connectionSource = getConnectionSource();
        // While Android is opening the database, ORMLite must run on the SQLiteDatabase passed in
        // here. So that database is bound as the special connection unless one is already bound.
        DatabaseConnection specialConnection = connectionSource.getSpecialConnection(null);
        // only a connection saved here is cleared again
        boolean savedConnection = false;
        if (specialConnection == null) {
            specialConnection = new AndroidDatabaseConnection(sQLiteDatabase, true, this.cancelQueriesEnabled);
            try {
                connectionSource.saveSpecialConnection(specialConnection);
                savedConnection = true;
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        try {
            if (oldVersion != newVersion) {
                TableUtils.dropTable(connectionSource, DbXmAccount.class, true);
                TableUtils.dropTable(connectionSource, DbXmDevice.class, true);
                TableUtils.dropTable(connectionSource, DbXmAlarm.class, true);
                TableUtils.dropTable(connectionSource, DbXmNewAlarm.class, true);
                TableUtils.dropTable(connectionSource, DbXmLog.class, true);
                onCreate(sQLiteDatabase, connectionSource);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            if (savedConnection) {
                // Clearing in finally unbinds the connection even when a drop or create fails.
                connectionSource.clearSpecialConnection(specialConnection);
            }
        }
    }

    /**
     * Steps chain by advancing oldVersion, so stored version 11 runs all three steps in turn. Stored
     * version 14 matches none and leaves the schema unchanged.
     */
    public void onUpgrade(SQLiteDatabase sQLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        Logger2.log("DatabaseHelper", "onUpgrade");
        try {
            if (oldVersion == 11) {
                // Rebuilds tb_device: the table is renamed aside, a table with the current
                // DbXmDevice layout is created, rows are copied with isScreenBand set to the
                // literal "true", and the temporary table is dropped.
                sQLiteDatabase.execSQL("ALTER TABLE tb_device RENAME TO tb_device_temp");
                TableUtils.createTableIfNotExists(connectionSource, DbXmDevice.class);
                sQLiteDatabase.execSQL("INSERT INTO tb_device(id,userId,cameraId,tinyImgFilePath,useFreq,deviceVersion,isScreenBand)SELECT id,userId,cameraId,tinyImgFilePath,useFreq,deviceVersion,\"true\" FROM tb_device_temp");
                sQLiteDatabase.execSQL("DROP TABLE tb_device_temp");
                oldVersion = 12;
            }
            if (oldVersion == 12) {
                TableUtils.createTableIfNotExists(connectionSource, DbXmLog.class);
                oldVersion = 13;
            }
            if (oldVersion == 13) {
                sQLiteDatabase.execSQL("ALTER TABLE tb_device RENAME TO tb_device_temp");
                TableUtils.createTableIfNotExists(connectionSource, DbXmDevice.class);
                // Columns added in this step get fixed values for old rows: playMode 2, ownerType
                // and devType -1, ipcTcpPort 0, and empty strings for uuid, mDevPara, the IP
                // fields and name.
                sQLiteDatabase.execSQL("INSERT INTO tb_device(id,userId,cameraId,tinyImgFilePath,useFreq,deviceVersion,isScreenBand,playMode,uuid,mDevPara,ownerType,devType,ipcIp,ipcGateWay,ipcSubMask,ipcTcpPort,name)SELECT id,userId,cameraId,tinyImgFilePath,useFreq,deviceVersion,\"true\" ,2,\"\",\"\",-1,-1,\"\",\"\",\"\",0,\"\"FROM tb_device_temp");
                sQLiteDatabase.execSQL("DROP TABLE tb_device_temp");
                oldVersion = 14;
            }
            // Versions below 11 are not migrated: the tables are dropped and recreated, so
            // their stored rows are lost.
            if (oldVersion < 11) {
                TableUtils.dropTable(connectionSource, DbXmAccount.class, true);
                TableUtils.dropTable(connectionSource, DbXmDevice.class, true);
                TableUtils.dropTable(connectionSource, DbXmAlarm.class, true);
                TableUtils.dropTable(connectionSource, DbXmNewAlarm.class, true);
                TableUtils.dropTable(connectionSource, DbXmLog.class, true);
                onCreate(sQLiteDatabase, connectionSource);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
