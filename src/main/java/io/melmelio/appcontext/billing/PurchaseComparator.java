package io.melmelio.appcontext.billing;

import com.android.billingclient.api.h;

import java.util.Comparator;

final class PurchaseComparator implements Comparator<h> {

    final PurchaseStore store;

    PurchaseComparator(PurchaseStore store) {this.store = store;}

    @Override
    public final int compare(h a, h b) {

        // Long.compare orders ascending by b() without the overflow that subtracting could give.
        return Long.compare(a.b(), b.b());
    }
}
