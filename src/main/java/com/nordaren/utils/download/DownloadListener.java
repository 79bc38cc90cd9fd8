package com.nordaren.utils.download;

/**
 * Progress of one file download.
 */
public interface DownloadListener {
    /**
     * length is -1 when the server sends no size.
     */
    void onDownloadBegin(String url, long length);

    /**
     * Percent; 0 throughout when length is unknown.
     */
    void onDownloadPos(String url, int progress);

    void onDownloadSuccess(String url, String fullPath);

    void onDownloadError(String url, int errcode);
}
