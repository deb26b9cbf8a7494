// Stand-in for Play services' future transformer: a turns one value into another.
package com.google.android.gms.internal;

public interface ln<A, B> {
    B a(A value);
}
