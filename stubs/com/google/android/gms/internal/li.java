// Stand-in for Play services' settable future: b sets its value once.
package com.google.android.gms.internal;

import java.util.concurrent.CompletableFuture;

public class li<V> extends CompletableFuture<V> {
    public final boolean b(V value) {
        return complete(value);
    }
}
