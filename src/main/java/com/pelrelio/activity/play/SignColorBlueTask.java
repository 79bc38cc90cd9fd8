/*
 * Runnable posted by RecordModeListener on handler10 when the record mode is 0. It sets the time
 * popup's sign colour to ARGB 153, 99, 184, 255.
 */
package com.pelrelio.activity.play;

import android.graphics.Color;

public class SignColorBlueTask implements Runnable {

    public final RecordModeListener recordModeListener;

    public SignColorBlueTask(RecordModeListener recordModeListener) {
        this.recordModeListener = recordModeListener;
    }

    @Override
    public void run() {
        XmTimeLineFragment.getTimeSelectPopup(
                recordModeListener.versionListener.timeline)
                .setSignColor(Color.argb(153, 99, 184, 255));
    }
}
