// Stand-in for Play services' object wrapper: a(object) wraps an object to hand across.
package com.google.android.gms.a;

public final class c {
    private final Object a;

    private c(Object object) {
        this.a = object;
    }

    public static c a(Object object) {
        return new c(object);
    }
}
