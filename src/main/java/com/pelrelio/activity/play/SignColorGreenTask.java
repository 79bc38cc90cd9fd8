/*
 * Runnable posted by RecordModeListener on handler10 when the record mode is 1. It sets the
 * popup's sign colour from the color_green resource, resolved against the activity on top of
 * ActivityStack when it runs rather than against the fragment's context.
 */
package com.pelrelio.activity.play;

import androidx.core.content.ContextCompat;

import com.pelrelio.R;
import com.pelrelio.myutil.ActivityStack;

public class SignColorGreenTask implements Runnable {

    public final RecordModeListener recordModeListener;

    public SignColorGreenTask(RecordModeListener recordModeListener) {
        this.recordModeListener = recordModeListener;
    }

    @Override
    public void run() {
        XmTimeLineFragment.getTimeSelectPopup(
                recordModeListener.versionListener.timeline)
                .setSignColor(ContextCompat.getColor(
                        ActivityStack.getInstance().getTopActivity(), R.color.color_green));
    }
}
