/*
 * Keeps one string in the static field c and hands it out through the nested a.a(Context). A
 * cached value is returned at once. Otherwise a task built from the context and a SynchronousQueue
 * is posted to the main looper, and the caller blocks until that task passes a string back, which
 * is then cached. The static b is computed once at class load from the class of the instance a, so
 * its initializer depends on a being declared first.
 */
package com.startapp.truenet.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.SynchronousQueue;

/**
 * Caches a string value that is obtained once on the main thread.
 */
public final class j {

    private static String c;

    public static final a a = new a(null);

    private static final String b = com.startapp.common.b.c.a(a.getClass());

    public static final String a() {
        return c;
    }

    public static final void a(String value) {
        c = value;
    }

    public static final String b() {
        return b;
    }

    public static final class a {

        private a() {
        }

        public a(com.startapp.b.d.b.e marker) {
            this();
        }

        public final String a(Context context) {
            try {
                if (j.a() != null) {
                    String value = j.a();
                    if (value == null) {
                        com.startapp.b.d.b.h.a();
                    }
                    return value;
                } else {
                    final SynchronousQueue<String> synQueue = new SynchronousQueue<String>();
                    // The value is produced on the main thread; block until it is handed over.
                    new Handler(Looper.getMainLooper())
                            .post(
                                    new j$a$a(
                                            context,
                                            synQueue));
                    // take waits until the posted task offers a value, so a call made on the main
                    // thread would stall the very looper that must run that task.
                    j.a(synQueue.take());

                    String value = j.a();
                    if (value == null) {
                        com.startapp.b.d.b.h.a();
                    }
                    return value;
                }
            } catch (Throwable thrown) {
                // Any failure, including an InterruptedException from take, leaves c unchanged and
                // propagates unwrapped through rethrow.
                throw rethrow(thrown);
            }
        }

        // Rethrows checked exceptions without declaring them.
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
