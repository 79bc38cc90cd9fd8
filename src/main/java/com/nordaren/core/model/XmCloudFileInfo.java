/*
 * Groups a camera id, the cloud credentials, an index path, a list of XmRemoteFile entries and a
 * justPlayOneFile flag into one plain holder with no logic. setXmRemoteFiles stores the caller's
 * list reference, so later changes to that list show through getXmRemoteFiles.
 */
package com.nordaren.core.model;

import java.util.List;

public class XmCloudFileInfo {

    int cameraId;
    XmCloudCredentialInfo mCredentialInfo;
    String IndexPath;

    boolean justPlayOneFile;
    List<XmRemoteFile> xmRemoteFiles;

    public int getCameraId() {
        return this.cameraId;
    }

    public String getIndexPath() {
        return this.IndexPath;
    }

    public List<XmRemoteFile> getXmRemoteFiles() {
        return this.xmRemoteFiles;
    }

    public XmCloudCredentialInfo getmCredentialInfo() {
        return this.mCredentialInfo;
    }

    public boolean isJustPlayOneFile() {
        return this.justPlayOneFile;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public void setIndexPath(String indexPath) {
        this.IndexPath = indexPath;
    }

    public void setJustPlayOneFile(boolean justPlayOneFile) {
        this.justPlayOneFile = justPlayOneFile;
    }

    public void setXmRemoteFiles(List<XmRemoteFile> xmRemoteFiles) {
        this.xmRemoteFiles = xmRemoteFiles;
    }

    public void setmCredentialInfo(XmCloudCredentialInfo credentialInfo) {
        this.mCredentialInfo = credentialInfo;
    }
}
