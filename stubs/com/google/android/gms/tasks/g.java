// Stand-in for Play services' listener queue: a flush hands the completed task to each queued listener once.
package com.google.android.gms.tasks;

import java.util.ArrayDeque;

final class g<TResult> {
    final Object a = new Object();
    ArrayDeque<d<TResult>> b;

    final void a(b<TResult> task) {
        while (true) {
            d<TResult> listener;
            synchronized (a) {
                if (b == null) {
                    return;
                }
                listener = b.poll();
            }
            if (listener == null) {
                return;
            }
            listener.a(task);
        }
    }
}
