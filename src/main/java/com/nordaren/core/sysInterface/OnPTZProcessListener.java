package com.nordaren.core.sysInterface;

import android.graphics.Bitmap;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmSecurityEvent;

/**
 * Progress of a PTZ panorama sweep: each sub-picture, the end and errors.
 */
public interface OnPTZProcessListener {
    void onGetPTZPos(int pos);

    /**
     * The same sub-picture arrives both as a Bitmap and as JPEG bytes.
     */
    void onGetPTZSubPicture(Bitmap bmp, byte[] jpegBuf);

    void onPictureFetchOver();

    void onUnionOver(String picPath);

    void onPTZError(XmErrInfo error);

    void onSecurityEventCb(XmSecurityEvent event);
}
