package com.nordaren.core.sysInterface;

/**
 * Download of the next cloud file while one plays.
 */
public interface OnCloudFileDownLoadListener {
    void onNextFileDownloading();

    void onNextFileDownLoadSuc();
}
