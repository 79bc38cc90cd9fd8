package events;

/**
 * Posted on the event bus after stored alarms were removed, so alarm lists reload.
 */
public class AlarmChangeEvent {
}
