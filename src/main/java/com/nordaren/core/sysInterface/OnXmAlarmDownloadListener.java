package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmErrInfo;

/**
 * Outcome of downloading an alarm picture from a camera.
 */
public interface OnXmAlarmDownloadListener {
    void onSuccess();

    /**
     * A missing picture and a missing card have their own callbacks, separate from onErr.
     */
    void onPicNotExist();

    void onTfCardNotExist();

    void onErr(XmErrInfo errInfo);
}
