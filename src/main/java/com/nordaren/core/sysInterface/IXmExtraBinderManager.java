package com.nordaren.core.sysInterface;

import android.content.Context;

/**
 * LAN search for cameras.
 */
public interface IXmExtraBinderManager {
    /**
     * Found devices come only through these listeners, since the begin calls' OnXmSimpleListener
     * carries no value.
     */
    boolean xmAddLanSearchListener(IXmOnLanSearchDevListener searchLanDevListener);

    boolean xmRemoveLanSearchListener(IXmOnLanSearchDevListener searchLanDevListener);

    boolean xmBeginSearchDevInLan(Context context, OnXmSimpleListener listener);

    boolean xmBeginSearchDevInLan_withIP(Context context, String[] ips, OnXmSimpleListener listener);

    boolean xmEndSearchDev(OnXmSimpleListener listener);

    boolean xmIsLanSearching();
}
