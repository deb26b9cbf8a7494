/*
 * Task whose completion state is guarded by mLock, while its completion listeners wait in
 * mListenerQueue. addOnCompleteListener always enqueues a `d` wrapper, which runs the listener on
 * its executor, and flushes at once only if the task is already complete. trySetException
 * completes the task and then flushes the queue outside the lock.
 */
package com.google.android.gms.tasks;

import com.google.android.gms.common.internal.Preconditions;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

public final class h<TResult> extends Task<TResult> {
    TResult mResult;
    public Exception mException;
    public boolean mComplete;
    public final g<TResult> mListenerQueue;
    public final Object mLock;

    h() {
        super();
        this.mLock = new Object();
        this.mListenerQueue = new g<>();
    }

    @Override
    public final Task<TResult> addOnCompleteListener(Executor executor, OnCompleteListener<TResult> listener) {
        g<TResult> queue = this.mListenerQueue;
        d wrapper = new d<>(executor, listener);
        // The queue has its own lock and creates its deque lazily, when the first listener
        // arrives.
        synchronized(queue.mLock) {
            if(queue.mQueue == null) {
                queue.mQueue = new ArrayDeque<>();
            }
            queue.mQueue.add(wrapper);
        }
        // Enqueuing before reading mComplete means a listener added while trySetException runs is
        // already queued when that method flushes.
        synchronized(this.mLock) {
            if(!this.mComplete) {
                return this;
            }
        }
        this.mListenerQueue.flush(this);
        return this;
    }

    public final boolean trySetException(Exception exception) {
        Preconditions.checkNotNull(exception, "Exception must not be null");
        synchronized(this.mLock) {
            // Only the first completion succeeds; later calls return false and keep the first
            // exception.
            if(this.mComplete) {
                return false;
            }
            this.mComplete = true;
            this.mException = exception;
        }
        this.mListenerQueue.flush(this);
        return true;
    }

    public final void checkNotComplete() {
        Preconditions.checkState(!this.mComplete, "Task is already complete");
    }

    @Override
    public final boolean isSuccessful() {
        synchronized(this.mLock) {
            // An incomplete task is never successful, and a completed one is successful only
            // without an exception.
            return this.mComplete && this.mException == null;
        }
    }

    @Override
    public final Exception getException() {
        synchronized(this.mLock) {
            return this.mException;
        }
    }
}
