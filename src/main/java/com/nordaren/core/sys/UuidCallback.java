/*
 * Receives a found identifier, or an error tagged with a type string.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmErrInfo;

public interface UuidCallback {
    void onUuid(String uuid);

    void onError(String type, XmErrInfo errInfo);
}
