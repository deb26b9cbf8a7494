// Stand-in for Play services' Task: add a completion listener, ask for success and the exception.
package com.google.android.gms.tasks;

import java.util.concurrent.Executor;

public abstract class b<TResult> {
    public abstract b<TResult> a(Executor executor, a<TResult> listener);

    public abstract boolean a();

    public abstract Exception b();
}
