/*
 * Handles the result of an asynchronous cloud credential request on behalf of an
 * XmTimeLineFragment. On success it clears the fragment's retry counter, stores the credential on
 * the fragment, logs its loss time and effective video window, then calls
 * XmTimeLineFragment.sequence with the device, channel, file tag and times captured at
 * construction. On error it posts a TimeRectRetryTask built from this callback, one second later,
 * until the fragment's retry counter reaches 2, then resets the counter and goes no further.
 */
package com.pelrelio.activity.play;

import android.text.format.Time;

import com.nordaren.core.model.XmCloudCredentialInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;

import logging.Logger2;

public class CloudCredentialCallback
    implements OnXmListener<XmCloudCredentialInfo> {
    public final XmTimeLineFragment fragment;
    public final String deviceId;
    public final String channelId;
    public final String fileTag;
    public final Time startTime;
    public final Time endTime;
    public final Time alarmTime;

    public CloudCredentialCallback(XmTimeLineFragment fragment, String deviceId, String channelId, String fileTag, Time startTime, Time endTime, Time alarmTime) {
        this.fragment = fragment;
        this.deviceId = deviceId;
        this.channelId = channelId;
        this.fileTag = fileTag;
        this.startTime = startTime;
        this.endTime = endTime;
        this.alarmTime = alarmTime;
    }

    @Override
    public void onSuc(XmCloudCredentialInfo obj) {
        String host = obj.getHost();
        Logger2.info("AWS", "AWS CloudCredentialInfo Host:" + host);
        // Resetting here means a later run of failures gets its full two retries again.
        XmTimeLineFragment.setRetryCount(fragment, 0);
        String result2 = "QQQQQ TESTcloud GetCloudCredentialInfo onsuc";
        Logger2.info("PwLog", result2);
        XmTimeLineFragment.setCloudCredentialInfo(fragment, obj);

        // Reads the credential back from the fragment rather than from obj, so this logs what the
        // fragment now holds.
        String result = "TESTcloud credentialInfo:" + XmTimeLineFragment.getCloudCredentialInfo(fragment).getCredential_lose_time() +"," + XmTimeLineFragment.getCloudCredentialInfo(fragment).getEffective_video_start_time()+ "," + XmTimeLineFragment.getCloudCredentialInfo(fragment).getEffective_video_end_time();
        Logger2.debug("PwLog", result);

        XmTimeLineFragment.sequence(fragment, deviceId, channelId, fileTag, startTime, endTime, alarmTime, "");
    }

    @Override
    public void onErr(XmErrInfo errInfo) {
        String result = "QQQQQ TESTcloud GetCloudCredentialInfo onErr: " + errInfo.errCode;
        Logger2.info("PwLog", result);
        int count = XmTimeLineFragment.getRetryCount(fragment);
        // Counter values 0 and 1 each schedule a retry, so the third error in a row ends up here
        // with count 2 and resets it to 0.
        if (count < 2) {
            XmTimeLineFragment.incrementRetryCount(fragment);
            XmTimeLineFragment.storeState(fragment).postDelayed(new TimeRectRetryTask(this), 1000);
            return;
        } else {
            XmTimeLineFragment.setRetryCount(fragment, 0);
            errInfo.toString();
        }

    }
}
