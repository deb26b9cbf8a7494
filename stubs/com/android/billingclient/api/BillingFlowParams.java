// Stands in for Play billing's BillingFlowParams and its builder (nested class a).
package com.android.billingclient.api;

public class BillingFlowParams {
    /** The product id to buy. */
    public String a;
    /** The product type, e.g. "inapp". */
    public String b;

    public static class a {
        /** The params being built. */
        public final BillingFlowParams a = new BillingFlowParams();

        public a(byte unused) {
        }
    }
}
