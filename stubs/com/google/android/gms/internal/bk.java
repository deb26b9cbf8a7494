// Stand-in for Play services' marker annotation on its ad classes.
package com.google.android.gms.internal;

public @interface bk {
}
