package com.pelrelio.activity.play;

import com.nordaren.core.model.XmRemoteFile;

import java.util.List;

/**
 * What the timeline asks of the play screen hosting it: play a recorded or cloud file, go on with
 * the next one, go back to live view, and stop or resume around list reloads.
 */
public interface PlaybackController {
    void playFileAt(XmRemoteFile file, int startPos);
    /**
     * V2DevicePlayActivity falls back to playFileAt if continuing fails.
     */
    void playNextFile(XmRemoteFile file, int startPos);
    void playCloudFiles(List<XmRemoteFile> files);
    void enterRealplay();
    void onListStart();
    void onListRefresh();
    /**
     * V2DevicePlayActivity always answers false.
     */
    boolean shouldIgnoreEvent(int sepId, int typeId);
}
