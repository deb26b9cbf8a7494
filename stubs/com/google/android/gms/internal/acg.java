// Stand-in for Google Mobile Ads' client factory: b() gives a new settings manager.
package com.google.android.gms.internal;

public final class acg {
    public static abx b() {
        return new abx();
    }
}
