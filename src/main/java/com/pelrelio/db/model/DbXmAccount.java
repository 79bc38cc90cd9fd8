/*
 * Maps one account to tb_account for ORMLite and converts it to and from XmAccount. userId is a
 * supplied primary key, not a generated one, so creating a second row with the same userId fails.
 */
package com.pelrelio.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelrelio.db.dao.impl.AccountDaoImpl;
import com.nordaren.core.model.XmAccount;

/**
 * description: 账号管理表
 */
@DatabaseTable(tableName = "tb_account",daoClass = AccountDaoImpl.class)
public class DbXmAccount {

    /**
     * Set only by the constructor that copies an XmAccount; the other constructor keeps 0 in this
     * column.
     */
    @DatabaseField
    private int mgrIp;

    @DatabaseField
    private String userName;

    @DatabaseField
    private String password;

    @DatabaseField
    private int accoutType;

    /**
     * ORMLite uses this field as the key for id-based lookups, updates and deletes.
     */
    @DatabaseField(id = true)
    private int userId;

    /**
     * ORMLite needs this no-argument constructor to build objects from query results.
     */
    public DbXmAccount() {

    }

    public XmAccount convertToXmAccount() {
        // This is the only way to read mgrIp back, because the field has no getter.
        return new XmAccount(userName,password,accoutType,mgrIp,userId);
    }

    public int getAccoutType() {
        return accoutType;
    }

    public String getPassword() {
        return password;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setAccoutType(int accoutType) {
        this.accoutType = accoutType;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public DbXmAccount(String userName, String password, int accoutType, int userId) {
        this.userName = userName;
        this.password = password;
        this.accoutType = accoutType;
        this.userId = userId;
    }

    /**
     * Copies the four shared fields through the other constructor, then copies mgrIp so that
     * convertToXmAccount can hand it back.
     */
    public DbXmAccount(XmAccount o) {
        this(o.getmUsername(),o.getmPsw(),o.getmUserType(),o.getmUserId());
        this.mgrIp = o.getmMgrIp();
    }
}
