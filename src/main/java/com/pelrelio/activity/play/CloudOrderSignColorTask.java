/*
 * Runnable that CloudOrderListener posts on the fragment's handler10 to set the time popup's sign
 * colour, with the same ARGB value SignColorBlueTask uses (alpha 153 of 255, so 60% opaque).
 */
package com.pelrelio.activity.play;

import android.graphics.Color;

public class CloudOrderSignColorTask implements Runnable {

    public final CloudOrderListener cloudOrderListener;

    public CloudOrderSignColorTask(CloudOrderListener cloudOrderListener) {
        this.cloudOrderListener = cloudOrderListener;
    }

    @Override
    public void run() {
        XmTimeLineFragment.getTimeSelectPopup(
                cloudOrderListener.recordModeListener.versionListener.timeline)
                .setSignColor(Color.argb(153, 99, 184, 255));
    }
}
