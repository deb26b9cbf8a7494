// Stand-in for Google Mobile Ads' ad view core: keeps the listener, size and ad unit id it is given.
package com.google.android.gms.internal;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public final class aec {
    public AdListener e;
    private AdSize f;
    private String g;

    public final AdSize a() {
        return f;
    }

    public final String b() {
        return g;
    }

    public final void a(AdListener listener) {
        this.e = listener;
    }

    public final void a(AdSize adSize) {
        this.f = adSize;
    }

    public final void a(String adUnitId) {
        this.g = adUnitId;
    }
}
