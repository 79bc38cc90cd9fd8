/*
 * Maps one log entry to tb_log: an action type, JSON text for the action and the phone
 * environment, a time and an exception flag. LogDaoImp queries it by column name, so renaming
 * occurredTime, actionType or isExceptionOption breaks those queries.
 */
package com.pelrelio.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelrelio.db.dao.impl.LogDaoImp;

/**
 * description:日志数据库表
 */
@DatabaseTable(tableName = "tb_log",daoClass = LogDaoImp.class)
public class DbXmLog {
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private int actionType;
    @DatabaseField
    private String actionJson;
    /**
     * LogDaoImp filters this column with strict bounds, so a row whose time equals a window edge
     * is never returned.
     */
    @DatabaseField
    private long occurredTime;
    @DatabaseField
    private String phoneEnvJson;
    /**
     * LogDaoImp matches this column against true. The accessors are isExceptionOption() and
     * setExceptionOption, while the column keeps the field name.
     */
    @DatabaseField
    private boolean isExceptionOption;

    public String getActionJson() {
        return actionJson;
    }

    public int getActionType() {
        return actionType;
    }

    public int getId() {
        return id;
    }

    public long getOccurredTime() {
        return occurredTime;
    }

    public String getPhoneEnvJson() {
        return phoneEnvJson;
    }

    public boolean isExceptionOption() {
        return isExceptionOption;
    }

    public void setActionJson(String actionJson) {
        this.actionJson = actionJson;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public void setExceptionOption(boolean exceptionOption) {
        isExceptionOption = exceptionOption;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setOccurredTime(long occurredTime) {
        this.occurredTime = occurredTime;
    }

    public void setPhoneEnvJson(String phoneEnvJson) {
        this.phoneEnvJson = phoneEnvJson;
    }
}
