/*
 * Receives the repeat choice as a weekday bit mask, despite the parameter name.
 */
package com.pelrelio.activity.iot;

public interface RepeatListener {

    public void onRepeatPicked(int repeatType);
}
