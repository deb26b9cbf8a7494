// Stand-in for Play services' object wrapper: a(object) gives a wrapper; nothing here unwraps it.
package com.google.android.gms.a;

public final class c {
    private c() {
    }

    public static c a(Object object) {
        return new c();
    }
}
