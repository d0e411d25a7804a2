/* Stand-in for a StartApp SDK internal (com.startapp), written from com.startapp.truenet.a.j, its one caller here. */
package com.startapp.b.d.b;

/** Kotlin's null check: a value that must not be null was null. */
public final class h {
    private h() {
    }

    public static void a() {
        throw new NullPointerException();
    }
}
