/*
 * Declares one callback taking a boolean flag and an alarm record.
 */
package com.pelrelio.activity.main;

import com.pelrelio.db.model.DbXmAlarm;

/**
 * 设备告警状态变化监听
 *
 */

public interface AlarmChangeListener {
    void onAlarmChanged(boolean b, DbXmAlarm dbXmAlarm);
}
