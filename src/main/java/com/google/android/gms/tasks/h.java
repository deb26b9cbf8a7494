package com.google.android.gms.tasks;

import com.google.android.gms.common.internal.Preconditions;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

public final class h<TResult> extends b<TResult> {
    TResult d;
    public Exception e;
    public boolean c;
    public final g<TResult> b;
    public final Object a;

    h() {
        super();
        this.a = new Object();
        this.b = new g<>();
    }

    /**
     * The listener is queued before completion is checked. Then a completion that happens between
     * the two blocks still finds it in the queue. If the task is already complete, the queue is
     * flushed right away.
     */
    @Override
    public final b<TResult> a(Executor executor, a<TResult> listener) {
        g<TResult> queue = this.b;
        d wrapper = new d<>(executor, listener);
        synchronized(queue.a) {
            if(queue.b == null) {
                queue.b = new ArrayDeque<>();
            }
            queue.b.add(wrapper);
        }
        synchronized(this.a) {
            if(!this.c) {
                return this;
            }
        }
        this.b.a(this);
        return this;
    }

    /**
     * Only the first completion counts. A later call returns false and leaves the stored exception
     * unchanged. Listeners are flushed outside the lock.
     */
    public final boolean a(Exception exception) {
        Preconditions.checkNotNull(exception, "Exception must not be null");
        synchronized(this.a) {
            if(this.c) {
                return false;
            }
            this.c = true;
            this.e = exception;
        }
        this.b.a(this);
        return true;
    }

    public final void c() {
        Preconditions.checkState(!this.c, "Task is already complete");
    }

    @Override
    public final boolean a() {
        synchronized(this.a) {
            // Success means the task has completed and no exception was recorded.
            return this.c && this.e == null;
        }
    }

    @Override
    public final Exception b() {
        synchronized(this.a) {
            return this.e;
        }
    }
}
