// Stand-in for Play services' queued completion listener: runs its listener on its executor.
package com.google.android.gms.tasks;

import java.util.concurrent.Executor;

final class d<TResult> {
    private final Executor a;
    private final a<TResult> b;

    d(Executor executor, a<TResult> listener) {
        this.a = executor;
        this.b = listener;
    }

    final void a(final b<TResult> task) {
        a.execute(new Runnable() {
            @Override
            public void run() {
                b.a(task);
            }
        });
    }
}
