// Stand-in for the Play Services on-success listener entry (an internal of the library): runs
// the listener on its executor with the task's result, only if the task succeeded.
package com.google.android.gms.e;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

final class SuccessListenerEntry<TResult> implements ListenerEntry<TResult> {
    private final Executor executor;
    private final OnSuccessListener<? super TResult> listener;

    SuccessListenerEntry(Executor executor, OnSuccessListener<? super TResult> listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public void onComplete(Task<TResult> task) {
        if (!task.isSuccessful()) {
            return;
        }
        final TResult result = task.getResult();
        executor.execute(() -> listener.onSuccess(result));
    }
}
