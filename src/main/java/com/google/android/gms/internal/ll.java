/*
 * Runnable that waits on `c.get()`, passes that value to `b.a` and hands the returned value to
 * `a.b`.
 */
package com.google.android.gms.internal;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

final class ll implements Runnable {
    private li a;
    private ln b;
    private lo c;

    ll(li future, ln transformer, lo source) {
        super();
        this.a = future;
        this.b = transformer;
        this.c = source;
    }

    @Override
    public final void run() {
        try {
            Object value = this.c.get();
            this.a.b(this.b.a(value));
        }
        catch(CancellationException | InterruptedException | ExecutionException e) {
            // On cancellation, interruption or an execution failure, no value reaches `a.b` and
            // `a.cancel(true)` runs instead.
            this.a.cancel(true);
        }
    }
}
