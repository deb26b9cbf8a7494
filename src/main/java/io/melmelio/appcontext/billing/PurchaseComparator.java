/*
 * Orders Purchase objects in ascending order of the long each returns from b(), using Long.compare
 * to avoid subtraction overflow.
 */
package io.melmelio.appcontext.billing;

import com.android.billingclient.api.Purchase;

import java.util.Comparator;

final class PurchaseComparator implements Comparator<Purchase> {

    final PurchaseStore store;

    PurchaseComparator(PurchaseStore store) {this.store = store;}

    @Override
    public final int compare(Purchase a, Purchase b) {

        return Long.compare(a.b(), b.b());
    }
}
