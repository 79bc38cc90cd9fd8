/*
 * Callback for the cloud credential request made by queryCloudData. On success it resets the
 * fragment's request counter and hands the credentials, with the captured user and time range, to
 * startCloudQuery. On an error it schedules a RetryRunnable one second later until the retry
 * allowance is used up, then ends the query through onQueryFinished.
 */
package com.pelrelio.activity.main;

import android.text.format.Time;

import com.nordaren.core.model.XmCloudCredentialInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;

/**
 * 获取云录像索引的参数
 */
public class FragmentAlarmV3$CloudCredentialListener implements OnXmListener<XmCloudCredentialInfo> {

    public final FragmentAlarmV3 fragment;
    public final String uid;
    public final String userId;
    public final String userName;
    public final Time timeStart;
    public final Time timeEnd;
    /**
     * Kept only for the retry through queryCloudData; startCloudQuery is not given this value.
     */
    public final Time timeNow;
    public final int queryType;

    public FragmentAlarmV3$CloudCredentialListener(FragmentAlarmV3 fragmentAlarmV3, String str, String str2, String str3, Time time, Time time2, Time time3, int i) {
        this.fragment = fragmentAlarmV3;
        this.uid = str;
        this.userId = str2;
        this.userName = str3;
        this.timeStart = time;
        this.timeEnd = time2;
        this.timeNow = time3;
        this.queryType = i;

    }

    @Override
    public void onSuc(XmCloudCredentialInfo info) {
        // Reset on success so a later query starts with the full retry allowance.
        FragmentAlarmV3.setRequestCount(this.fragment, 0);
        FragmentAlarmV3.startCloudQuery(this.fragment, info, this.uid, this.userId, this.userName, this.timeStart, this.timeEnd, this.queryType, "");

    }

    @Override
    public void onErr(XmErrInfo xmErrInfo) {
        // The counter lives on the fragment. Trace from 0: the first error raises it to 1 and
        // retries, the second raises it to 2 and retries, and the third sees 2 and finishes. That
        // makes three attempts in all.
        if (FragmentAlarmV3.getRequestCount(this.fragment) < 2) {
            FragmentAlarmV3.incrementRequestCount(this.fragment);
            FragmentAlarmV3.getRetryHandler(this.fragment).postDelayed(new FragmentAlarmV3$CloudCredentialListener$RetryRunnable(this), 1000);
            return;
        }
        FragmentAlarmV3.onQueryFinished(this.fragment);
    }
}
