/* Stand-in for a StartApp SDK internal (com.startapp), written from com.startapp.truenet.a.j, its one caller here. */
package com.startapp.b.d.b;

/** Marks the synthetic default constructor of a compiled Kotlin class. */
public final class e {
    private e() {
    }
}
