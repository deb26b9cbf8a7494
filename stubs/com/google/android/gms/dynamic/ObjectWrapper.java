// Stand-in for Play services' ObjectWrapper: wrap(object) gives a wrapper; nothing here unwraps it.
package com.google.android.gms.dynamic;

public final class ObjectWrapper {
    private ObjectWrapper() {
    }

    public static ObjectWrapper wrap(Object object) {
        return new ObjectWrapper();
    }
}
