// Stand-in for Play services' queued completion listener: runs its listener on its executor.
package com.google.android.gms.tasks;

import java.util.concurrent.Executor;

final class d<TResult> {
    private final Executor mExecutor;
    private final OnCompleteListener<TResult> mListener;

    d(Executor executor, OnCompleteListener<TResult> listener) {
        this.mExecutor = executor;
        this.mListener = listener;
    }

    final void onComplete(final Task<TResult> task) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mListener.onComplete(task);
            }
        });
    }
}
