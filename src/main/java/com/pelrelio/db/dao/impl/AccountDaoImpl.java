/*
 * Wraps ORMLite's base DAO for account rows, turning each SQLException into a printed stack trace
 * and a neutral return value. Writes return the row count ORMLite reports, or 0 when the account
 * is null or the statement fails, so callers cannot tell a failure from a write that touched no
 * row. Lookups return null both when nothing matches and when the query fails.
 */
package com.pelrelio.db.dao.impl;

import android.text.TextUtils;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.pelrelio.db.dao.idao.IAccountDao;
import com.pelrelio.db.model.DbXmAccount;

import java.sql.SQLException;
import java.util.List;

public class AccountDaoImpl extends BaseDaoImpl<DbXmAccount, Integer> implements IAccountDao{

    public AccountDaoImpl(Class<DbXmAccount> dataClass) throws SQLException {
        super(dataClass);
    }

    public AccountDaoImpl(ConnectionSource connectionSource,
                          Class<DbXmAccount> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public AccountDaoImpl(ConnectionSource connectionSource,
                          DatabaseTableConfig<DbXmAccount> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }

    @Override
    public int deleteAccount(DbXmAccount account) {
        int id = 0;
        if(account==null){
            return id;
        }

        try {
            // ORMLite deletes by the object's id field, so an account whose id matches no stored
            // row removes nothing and yields 0.
            id = this.delete(account);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return id;
    }

    @Override
    public int insertAccount(DbXmAccount account) {
        int id = 0;
        if(account==null){
            return id;
        }

        try {
            id = this.create(account);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return id;

    }

    @Override
    public DbXmAccount queryByName(String username) {
        DbXmAccount dbAcc = null;
        if(TextUtils.isEmpty(username)){
            return null;
        }

        try {
            // Matches the userName column exactly; if several rows share the name, only the first
            // one returned is used.
            List<DbXmAccount> lstUser = this.queryForEq("userName", username);
            if(lstUser==null || lstUser.size()<1){
                return null;
            }

            dbAcc = lstUser.get(0);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return dbAcc;
    }

    @Override
    public DbXmAccount queryByUserId(final int userId) {
        DbXmAccount dbAcc = null;

        try {
            // Looks up by primary key; an id with no row gives null, the same result as a failed
            // query.
            dbAcc = this.queryForId(userId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return dbAcc;
    }

    @Override
    public List<DbXmAccount> queryForAllAccount() {
        List<DbXmAccount> resultList = null;

        try {
            // Catches every Exception rather than only SQLException, so any failure returns null
            // instead of a list.
            resultList = this.queryForAll();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return resultList;
    }

    @Override
    public int updateAccount(DbXmAccount account) {
        int id = 0;
        if(account==null){
            return id;
        }

        try {
            id = this.update(account);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return id;
    }
}
