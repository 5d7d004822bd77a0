// Stand-in for the Play Services on-complete listener entry (an internal of the library): runs
// the listener on its executor whenever the task completes.
package com.google.android.gms.e;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

final class CompleteListenerEntry<TResult> implements ListenerEntry<TResult> {
    private final Executor executor;
    private final OnCompleteListener<TResult> listener;

    CompleteListenerEntry(Executor executor, OnCompleteListener<TResult> listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public void onComplete(final Task<TResult> task) {
        executor.execute(() -> listener.onComplete(task));
    }
}
