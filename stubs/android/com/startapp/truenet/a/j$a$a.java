/* Stand-in for a StartApp SDK internal (com.startapp), written from com.startapp.truenet.a.j, its one caller here. */
package com.startapp.truenet.a;

import android.content.Context;
import android.webkit.WebView;

import java.util.concurrent.SynchronousQueue;

/**
 * Runs on the main thread, where a WebView may be made, and hands the browser's user agent to the
 * thread waiting on the queue.
 */
public final class j$a$a implements Runnable {
    private final Context context;
    private final SynchronousQueue<String> queue;

    public j$a$a(Context context, SynchronousQueue<String> queue) {
        this.context = context;
        this.queue = queue;
    }

    @Override
    public void run() {
        String userAgent = new WebView(context).getSettings().getUserAgentString();
        try {
            queue.put(userAgent);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
