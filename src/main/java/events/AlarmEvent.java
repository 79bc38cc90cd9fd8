package events;

import com.pelrelio.db.model.DbXmAlarm;

/**
 * Posted on EventBus for an alarm: a new alarm record (action "com.xm.NewAlarmAction", the
 * default) or the request to show the alarm list ("com.xm.XmAlarmAction").
 */
public class AlarmEvent {
    public static final String ACTION_NEW_ALARM = "com.xm.NewAlarmAction";
    public static final String ACTION_SHOW_ALARMS = "com.xm.XmAlarmAction";
    /**
     * Defaults to the new-alarm action, so an event posted with only setAlarm counts as a new
     * alarm.
     */
    public String action = ACTION_NEW_ALARM;
    /**
     * Set only through setAlarm; otherwise null.
     */
    public DbXmAlarm alarm;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public DbXmAlarm getAlarm() {
        return alarm;
    }

    public void setAlarm(DbXmAlarm alarm) {
        this.alarm = alarm;
    }
}
