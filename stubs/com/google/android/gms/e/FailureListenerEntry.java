// Stand-in for the Play Services on-failure listener entry (an internal of the library): runs
// the listener on its executor with the task's exception, only if the task failed.
package com.google.android.gms.e;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

final class FailureListenerEntry<TResult> implements ListenerEntry<TResult> {
    private final Executor executor;
    private final OnFailureListener listener;

    FailureListenerEntry(Executor executor, OnFailureListener listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public void onComplete(Task<TResult> task) {
        if (task.isSuccessful()) {
            return;
        }
        final Exception exception = task.getException();
        if (exception != null) {
            executor.execute(() -> listener.onFailure(exception));
        }
    }
}
