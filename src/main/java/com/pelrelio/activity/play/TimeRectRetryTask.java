/*
 * Delayed task that repeats a cloud credential request with the arguments kept on the
 * CloudCredentialCallback, passing true as the final argument.
 */
package com.pelrelio.activity.play;

public class TimeRectRetryTask implements Runnable {

    /**
     * Supplies the fragment and the device, channel, tag, times and alarm time of the original
     * request.
     */
    public final CloudCredentialCallback owner;

    public TimeRectRetryTask(CloudCredentialCallback listener) {
        this.owner = listener;
    }

    @Override
    public void run() {
        // Repeats the same load, flagged as a retry
        owner.fragment.requestCloudCredential(
                owner.deviceId,
                owner.channelId,
                owner.fileTag,
                owner.startTime,
                owner.endTime,
                owner.alarmTime,
                true);
    }
}
