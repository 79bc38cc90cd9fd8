/*
 * Posted one second after a failed parse, it calls parseTfIndexFile again with the same fragment
 * and index file held by TfIndexListener.
 */
package com.pelrelio.activity.play;

public class TfIndexRetryTask implements Runnable {

    public final TfIndexListener tfIndexListener;

    public TfIndexRetryTask(TfIndexListener tfIndexListener) {
        this.tfIndexListener = tfIndexListener;
    }

    @Override
    public void run() {
        XmTimeLineFragment.parseTfIndexFile(
                tfIndexListener.timeline,
                tfIndexListener.file);
    }
}
