/*
 * Callbacks for play, pause, stop and resume, and for playback errors reported with an XmErrInfo.
 */
package com.pelrelio.activity.play;

import com.nordaren.core.model.XmErrInfo;

public interface PlayControlListener {
    public void onPlay();
    public void onPause();
    public void onStop();
    public void onResume();
    public void onPlayError(XmErrInfo xmErrInfo);
}
