/*
 * Stand-in for com.thin.downloadmanager.DownloadRequest (not served): what to download, where to,
 * and whom to tell. The builder members are named as MapsListAdapter calls them:
 * a(String, String) addCustomHeader, a(DefaultRetryPolicy) setRetryPolicy, a(Uri)
 * setDestinationURI, a(Priority) setPriority, a(Object) setDownloadContext,
 * a(DownloadStatusListenerV1) setStatusListener.
 */
package com.thin.downloadmanager;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

public class DownloadRequest {
    public enum Priority { HIGH }

    final Uri uri;
    final Map<String, String> headers = new LinkedHashMap<>();
    DefaultRetryPolicy retryPolicy;
    Uri destination;
    Priority priority;
    Object downloadContext;
    DownloadStatusListenerV1 listener;
    int downloadId;

    public DownloadRequest(Uri uri) {
        this.uri = uri;
    }

    public DownloadRequest a(String key, String value) {
        headers.put(key, value);
        return this;
    }

    public DownloadRequest a(DefaultRetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public DownloadRequest a(Uri destination) {
        this.destination = destination;
        return this;
    }

    public DownloadRequest a(Priority priority) {
        this.priority = priority;
        return this;
    }

    public DownloadRequest a(Object downloadContext) {
        this.downloadContext = downloadContext;
        return this;
    }

    public DownloadRequest a(DownloadStatusListenerV1 listener) {
        this.listener = listener;
        return this;
    }
}
