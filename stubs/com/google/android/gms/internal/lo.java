// Stand-in for Play services' listenable future: a Future to read a result from.
package com.google.android.gms.internal;

import java.util.concurrent.Future;

public interface lo<V> extends Future<V> {
}
