// Stand-in for Play services' listener queue: a flush hands the completed task to each queued listener once.
package com.google.android.gms.tasks;

import java.util.ArrayDeque;

final class g<TResult> {
    final Object mLock = new Object();
    ArrayDeque<d<TResult>> mQueue;

    final void flush(Task<TResult> task) {
        while (true) {
            d<TResult> listener;
            synchronized (mLock) {
                if (mQueue == null) {
                    return;
                }
                listener = mQueue.poll();
            }
            if (listener == null) {
                return;
            }
            listener.onComplete(task);
        }
    }
}
