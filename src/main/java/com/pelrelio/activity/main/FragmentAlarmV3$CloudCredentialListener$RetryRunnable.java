/*
 * Delayed retry posted by CloudCredentialListener.onErr. It repeats queryCloudData with exactly
 * the arguments the listener captured, so the same user and time range are requested again.
 */
package com.pelrelio.activity.main;

public class FragmentAlarmV3$CloudCredentialListener$RetryRunnable implements Runnable {

    public final FragmentAlarmV3$CloudCredentialListener listener;

    public FragmentAlarmV3$CloudCredentialListener$RetryRunnable(FragmentAlarmV3$CloudCredentialListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        FragmentAlarmV3.queryCloudData(this.listener.fragment, listener.uid, listener.userId, listener.userName,
                listener.timeStart, listener.timeEnd, listener.timeNow, listener.queryType);
    }
}
