// Stand-in for Play services' task completion listener.
package com.google.android.gms.tasks;

public interface a<TResult> {
    void a(b<TResult> task);
}
