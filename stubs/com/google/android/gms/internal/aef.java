// Stand-in for Google Mobile Ads' settings manager holder: a singleton whose manager b is set once under lock a.
package com.google.android.gms.internal;

public final class aef {
    public static final Object a = new Object();
    private static aef c;
    public abx b;

    private aef() {
    }

    public static aef a() {
        synchronized (a) {
            if (c == null) {
                c = new aef();
            }
            return c;
        }
    }
}
