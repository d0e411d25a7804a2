/*
 * Robolectric test of j.a.a called from a worker thread. The test thread keeps idling the main
 * looper until the call's future completes. The result must equal a fresh WebView's user-agent
 * string, and a second call made directly must return the same string with the main looper left
 * idle.
 */
package com.startapp.truenet.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

@RunWith(RobolectricTestRunner.class)
public class JTest {

    /** A worker thread waits for the value made on the main thread; later calls get it from the cache at once. */
    @Test
    public void fetchesTheValueOnTheMainThreadOnceThenCachesIt() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        ExecutorService worker = Executors.newSingleThreadExecutor();
        // Submitted to a worker so the test thread stays free to run main-looper tasks.
        // first.get() later rethrows any failure of the call as an ExecutionException.
        Future<String> first = worker.submit(() -> j.a.a(context));
        for (int i = 0; i < 100 && !first.isDone(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // shutdown does not wait; it only lets the worker thread end once its task is done.
        worker.shutdown();

        assertEquals(new WebView(context).getSettings().getUserAgentString(), first.get());
        assertEquals(first.get(), j.a.a(context));
        // An idle main looper after the second call means that call left no main-thread work
        // queued.
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }
}
