/*
 * Handles the result of the TF index file search started by RemoteFileVersionListener. Each
 * outcome dismisses one loading dialog, chosen by result or error code.
 */
package com.pelrelio.activity.play;

import android.text.format.Time;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import java.util.ArrayList;

import logging.Logger2;

public class RemoteIndexSearchListener implements OnXmSimpleListener {

    public final RemoteFileVersionListener remoteVersionListener;

    public RemoteIndexSearchListener(RemoteFileVersionListener remoteVersionListener) {
        this.remoteVersionListener = remoteVersionListener;
    }

    @Override
    public void onErr(XmErrInfo xmErrInfo) {
        long errCode = xmErrInfo.errCode;
        xmErrInfo.toString();
        long errCode1 = xmErrInfo.errCode;
        // 500001 only dismisses the TF loading dialog. 40002 shows an empty timeline ending now
        // and clears the updating flag before dismissing its dialog. Any other code dismisses the
        // cloud failure dialog.
        if (errCode1 == 500001L) {
            XmTimeLineFragment.getTfLoadingDialog(remoteVersionListener.timeline).dismissLoading();
        } else if (errCode1 == 40002L) {
            Time now = new Time();
            now.setToNow();
            Logger2.print("TFandCloudDebugA", "addTimeRect2:null");
            XmTimeLineFragment.getTimeSelectPopup(remoteVersionListener.timeline)
                    .addTimeRects(new ArrayList<>(), null, now);
            remoteVersionListener.timeline.setTimelineUpdating(false);
            XmTimeLineFragment.getNoFileDialog(remoteVersionListener.timeline).dismissLoading();
        } else {
            XmTimeLineFragment.getCloudFailDialog(remoteVersionListener.timeline).dismissLoading();
        }
    }

    @Override
    public void onSuc() {
        // Success only dismisses the dialog, and nothing is drawn here.
        XmTimeLineFragment.getSuccessDialog(remoteVersionListener.timeline).dismissLoading();
    }
}
