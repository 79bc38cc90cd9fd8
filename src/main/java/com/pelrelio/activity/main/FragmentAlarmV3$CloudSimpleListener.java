/*
 * Completion callback for startCloudQuery. Success ends the query through onQueryFinished. On an
 * error it retries while the fragment's cloud retry counter allows, posting each retry one second
 * later as a RetryHandleRunnable that reuses the fields captured here. For error codes 6 and 7 the
 * DNS server is switched before the retry, so the retry picks up the new server.
 */
package com.pelrelio.activity.main;

import android.text.format.Time;

import com.pelrelio.myutil.DnsUtils;
import com.nordaren.core.model.XmCloudCredentialInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

public class FragmentAlarmV3$CloudSimpleListener implements OnXmSimpleListener {

    public final FragmentAlarmV3 fragment;
    public final XmCloudCredentialInfo info;
    public final String uid;
    public final String userId;
    public final String userName;
    public final Time timeStart;
    public final Time timeEnd;
    public final int queryType;

    public FragmentAlarmV3$CloudSimpleListener(FragmentAlarmV3 fragmentAlarmV3, XmCloudCredentialInfo xmCloudCredentialInfo, String str, String str2, String str3, Time time, Time time2, int i) {
        this.fragment = fragmentAlarmV3;
        this.info = xmCloudCredentialInfo;
        this.uid = str;
        this.userId = str2;
        this.userName = str3;
        this.timeStart = time;
        this.timeEnd = time2;
        this.queryType = i;
    }

    @Override
    public void onErr(XmErrInfo xmErrInfo) {
        // At a count of 0 or 1 a retry is scheduled; at 2 the error ends the query. This counter
        // is separate from the credential request counter.
        if (FragmentAlarmV3.getCloudRetryCount(this.fragment) < 2) {
            // on error codes 6 and 7 switch the DNS server before retrying
            if (xmErrInfo.errCode == 6 || xmErrInfo.errCode == 7) {
                DnsUtils.switchDnsServer(FragmentAlarmV3.getAppContext(this.fragment), FragmentAlarmV3.getSysManager(this.fragment).xmGetUserLoginCountry());
            }

            // Incremented before posting, so the check in the next onErr already counts this
            // attempt.
            FragmentAlarmV3.incrementCloudRetryCount(this.fragment);
            FragmentAlarmV3.getCloudRetryHandler(this.fragment).postDelayed(new FragmentAlarmV3$CloudSimpleListener$RetryHandleRunnable(this), 1000);
            return;
        }
        FragmentAlarmV3.onQueryFinished(this.fragment);
    }

    @Override
    public void onSuc() {
        // Success and the final failure end the same way, through onQueryFinished.
        FragmentAlarmV3.onQueryFinished(this.fragment);

    }
}
