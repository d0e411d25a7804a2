/* Stand-in for a StartApp SDK internal (com.startapp), written from com.startapp.truenet.a.j, its one caller here. */
package com.startapp.common.b;

/** Log tags. */
public final class c {
    private c() {
    }

    public static String a(Class<?> type) {
        return type.getSimpleName();
    }
}
