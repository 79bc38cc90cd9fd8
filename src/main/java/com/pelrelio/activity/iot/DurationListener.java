/*
 * Callback for a picked duration; IotWakeupActivity treats the value as minutes.
 */
package com.pelrelio.activity.iot;

public interface DurationListener {

    public void onDurationPicked(int duration);
}
