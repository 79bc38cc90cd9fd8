package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmErrInfo;

/**
 * Result with a value, or an error together with the key (e.g. uuid) it concerns.
 */
public interface OnXmDetailListener<T, K> {
    void onSuc(T result);

    /**
     * The key says which request failed when one listener serves several.
     */
    void onErr(K key, XmErrInfo errInfo);
}
