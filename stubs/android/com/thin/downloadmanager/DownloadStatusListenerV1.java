/*
 * Stand-in for com.thin.downloadmanager.DownloadStatusListenerV1 (not served), with the names
 * MapsListAdapter overrides: a(request) onDownloadComplete, a(request, code, message)
 * onDownloadFailed, a(request, total, downloaded, progress) onProgress.
 */
package com.thin.downloadmanager;

public interface DownloadStatusListenerV1 {
    void a(DownloadRequest downloadRequest);

    void a(DownloadRequest downloadRequest, int errorCode, String errorMessage);

    void a(DownloadRequest downloadRequest, long totalBytes, long downloadedBytes, int progress);
}
