/*
 * Events from loading remote files: the loaded list, per-file download and update with the list
 * position, and start, refresh and end of the list.
 */
package com.pelrelio.activity.play;

import com.nordaren.core.model.XmRemoteFile;

import java.util.List;

public interface RemoteFileListener {
    public void onFilesLoaded(List<XmRemoteFile> files);
    public void onFileDownload(XmRemoteFile file, int position);
    public void onFileUpdate(XmRemoteFile file, int position);
    public void onListStart();
    public void onListRefresh();
    public void onListEnd();
}
