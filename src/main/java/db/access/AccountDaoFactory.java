/*
 * Hands out typed ORMLite DAOs for the account, device, alarm, new-alarm and log models, all taken
 * from the shared DatabaseHelper singleton. Every typed getter goes through getDao2, which catches
 * any failure and returns null, so callers must check for null. Each cast assumes the DAO built
 * for that model class implements the matching interface; if it does not, the cast throws
 * ClassCastException.
 */
package db.access;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.pelrelio.db.dao.idao.IAccountDao;
import com.pelrelio.db.dao.idao.IAlarmDao;
import com.pelrelio.db.dao.idao.IDeviceDao;
import com.pelrelio.db.dao.idao.INewAlarmDao;
import com.pelrelio.db.model.DbXmAccount;
import com.pelrelio.db.model.DbXmAlarm;
import com.pelrelio.db.model.DbXmDevice;
import com.pelrelio.db.model.DbXmNewAlarm;

public class AccountDaoFactory {
    /**
     * The helper caches DAOs by class, so repeated calls for one model class return the same DAO
     * object.
     */
    public static Dao getDao2(final Context context, final Class dbClass2) {
        try {
            return DatabaseHelper.getInstance(context).getDao(dbClass2);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static IAlarmDao getAlarmDao(Context context) {
        return (IAlarmDao) getDao2(context, DbXmAlarm.class);
    }

    public static IAccountDao getAccountDao(Context context) {
        return (IAccountDao) getDao2(context, DbXmAccount.class);
    }

    public static IDeviceDao getDeviceDao(Context context) {
        return (IDeviceDao) getDao2(context, DbXmDevice.class);
    }

    public static INewAlarmDao getNewAlarmDao(Context context) {
        return (INewAlarmDao) getDao2(context, DbXmNewAlarm.class);
    }

    public static IDeviceDao createDeviceDao(Context context) {
        return getDeviceDao(context);
    }

    /**
     * Both get and getInstance just return the alarm DAO; neither returns a factory.
     */
    public static IAlarmDao get(Context context) {
        return getAlarmDao(context);
    }

    public static IAlarmDao getInstance(Context context) {
        return getAlarmDao(context);
    }

    public static com.pelrelio.db.dao.idao.ILogDao getLogDao(Context context) {
        return (com.pelrelio.db.dao.idao.ILogDao) getDao2(context, com.pelrelio.db.model.DbXmLog.class);
    }

    /**
     * Opening the database here can make Android run the helper's onCreate, onUpgrade or
     * onDowngrade first.
     */
    public static android.database.sqlite.SQLiteDatabase getDatabase(Context context) {
        return DatabaseHelper.getInstance(context).getWritableDatabase();
    }
}
