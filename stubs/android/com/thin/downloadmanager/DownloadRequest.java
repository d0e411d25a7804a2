/*
 * Stand-in for com.thin.downloadmanager.DownloadRequest (not served): what to download, where to,
 * and whom to tell, with the builder members MapsListAdapter calls.
 */
package com.thin.downloadmanager;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

public class DownloadRequest {
    /**
     * Only HIGH exists here, whereas the library's Priority also has LOW, NORMAL and IMMEDIATE;
     * this stub stores the priority but never orders downloads by it.
     */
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

    public DownloadRequest addCustomHeader(String key, String value) {
        headers.put(key, value);
        return this;
    }

    public DownloadRequest setRetryPolicy(DefaultRetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public DownloadRequest setDestinationURI(Uri destination) {
        this.destination = destination;
        return this;
    }

    public DownloadRequest setPriority(Priority priority) {
        this.priority = priority;
        return this;
    }

    public DownloadRequest setDownloadContext(Object downloadContext) {
        this.downloadContext = downloadContext;
        return this;
    }

    public DownloadRequest setStatusListener(DownloadStatusListenerV1 listener) {
        this.listener = listener;
        return this;
    }
}
