/*
 * Stand-in for ThinDownloadManager (com.thin.downloadmanager), which is not served: a download
 * queue that fetches each request's URL over HTTP on a pool of threads, writes it to the request's
 * destination and reports progress, completion or failure on the main thread.
 */
package com.thin.downloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThinDownloadManager {
    private final ExecutorService pool;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int lastId = 0;

    public ThinDownloadManager(int threadPoolSize) {
        pool = Executors.newFixedThreadPool(threadPoolSize);
    }

    /** Queues the request and returns its download id. */
    public synchronized int add(final DownloadRequest request) {
        request.downloadId = ++lastId;
        // Requests start in the order they were added, whatever their priority, unlike the
        // library, which orders its queue by priority.
        pool.execute(new Runnable() {
            @Override
            public void run() {
                download(request);
            }
        });
        return request.downloadId;
    }

    private void download(final DownloadRequest request) {
        File destination = new File(request.destination.getPath());
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.uri.toString()).openConnection();
            for (Map.Entry<String, String> header : request.headers.entrySet())
                connection.setRequestProperty(header.getKey(), header.getValue());
            final int status = connection.getResponseCode();
            if (status / 100 != 2) {
                // The error code here is the raw HTTP status, and 0 for an I/O failure below,
                // where the library reports its own error-code constants.
                fail(request, status, "HTTP " + status + " " + connection.getResponseMessage());
                return;
            }
            final long total = connection.getContentLengthLong();
            long done = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(destination)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    final long sofar = done;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            request.listener.onProgress(request, total, sofar, total > 0 ? (int) (sofar * 100 / total) : 0);
                        }
                    });
                }
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    request.listener.onDownloadComplete(request);
                }
            });
        } catch (IOException e) {
            destination.delete();
            fail(request, 0, String.valueOf(e));
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private void fail(final DownloadRequest request, final int errorCode, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                request.listener.onDownloadFailed(request, errorCode, message);
            }
        });
    }
}
