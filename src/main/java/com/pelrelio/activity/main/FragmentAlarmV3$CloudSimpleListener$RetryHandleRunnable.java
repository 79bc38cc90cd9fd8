/*
 * Delayed retry posted by CloudSimpleListener.onErr. It calls startCloudQuery again with the
 * captured credentials and query fields. Its last argument is the DNS server that DnsUtils returns
 * at this moment for the user's login country, a server that onErr may just have switched.
 */
package com.pelrelio.activity.main;

import com.pelrelio.myutil.DnsUtils;

public class FragmentAlarmV3$CloudSimpleListener$RetryHandleRunnable implements Runnable {

    public final FragmentAlarmV3$CloudSimpleListener listener;

    public FragmentAlarmV3$CloudSimpleListener$RetryHandleRunnable(FragmentAlarmV3$CloudSimpleListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        FragmentAlarmV3.startCloudQuery(this.listener.fragment, listener.info, this.listener.uid, this.listener.userId,
                this.listener.userName, this.listener.timeStart, this.listener.timeEnd, this.listener.queryType,
                DnsUtils.getDnsServer(FragmentAlarmV3.getDnsContext(this.listener.fragment), FragmentAlarmV3.getDnsSysManager(this.listener.fragment).xmGetUserLoginCountry()));
    }
}
