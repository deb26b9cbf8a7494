// Stands in for Play billing's SkuDetailsParams and its builder (nested class a).
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {
    /** The product type, e.g. "inapp". */
    public String a;
    /** The product ids to look up. */
    public List<String> b;

    public static class a {
        /** The params being built. */
        public final SkuDetailsParams a = new SkuDetailsParams();

        public a(byte unused) {
        }
    }
}
