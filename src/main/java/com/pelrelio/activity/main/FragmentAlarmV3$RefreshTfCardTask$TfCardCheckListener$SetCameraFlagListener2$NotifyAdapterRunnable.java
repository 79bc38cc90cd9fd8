/*
 * UI-thread step posted by SetCameraFlagListener2 after it stores a cloud order flag. Its one
 * action is notifyDataSetChanged on the fragment's alarm adapter, reached through the chain
 * flagListener, tfCardListener, task.
 */
package com.pelrelio.activity.main;

public class FragmentAlarmV3$RefreshTfCardTask$TfCardCheckListener$SetCameraFlagListener2$NotifyAdapterRunnable implements
        Runnable {

    public final FragmentAlarmV3$RefreshTfCardTask$TfCardCheckListener$SetCameraFlagListener2
            flagListener;

    public FragmentAlarmV3$RefreshTfCardTask$TfCardCheckListener$SetCameraFlagListener2$NotifyAdapterRunnable(
            FragmentAlarmV3$RefreshTfCardTask$TfCardCheckListener$SetCameraFlagListener2 flagListener) {
        this.flagListener = flagListener;
    }

    @Override
    public void run() {
        this.flagListener.tfCardListener.task.fragment.alarmAdapter.notifyDataSetChanged();
    }
}
