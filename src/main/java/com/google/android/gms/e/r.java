package com.google.android.gms.e;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

final class r<TResult> extends Task<TResult> {
    // guards the completion state below
    private final Object lock = new Object();
    // listeners waiting for completion
    private final ListenerQueue<TResult> listenerQueue = new ListenerQueue<>();
    // whether a result or an exception has been set
    private boolean complete;
    private TResult result;
    private Exception exception;


    r() {
    }


    @Override
    public final boolean isComplete() {
        synchronized (lock) {

            return complete;
        }
    }


    // requires the task to be complete
    private final void checkCompleteLocked() {
        Preconditions.checkState(complete, "Task is not yet complete");
    }


    @Override
    public final boolean isSuccessful() {
        synchronized (lock) {
            return complete && exception == null;
        }
    }


    @Override
    public final TResult getResult() {
        synchronized (lock) {
            checkCompleteLocked();
            if (exception != null) {
                throw new RuntimeExecutionException(exception);
            }

            return result;
        }
    }


    @Override
    public final Exception getException() {
        synchronized (lock) {
            return exception;
        }
    }


    @Override
    public final Task<TResult> addOnCompleteListener(Executor executor, OnCompleteListener<TResult> listener) {
        listenerQueue.add(new CompleteListenerEntry<>(executor, listener));
        flushIfComplete();
        return this;
    }


    @Override
    public final Task<TResult> addOnFailureListener(Executor executor, OnFailureListener listener) {
        listenerQueue.add(new FailureListenerEntry<>(executor, listener));
        flushIfComplete();
        return this;
    }


    @Override
    public final Task<TResult> addOnSuccessListener(Executor executor, OnSuccessListener<? super TResult> listener) {
        listenerQueue.add(new SuccessListenerEntry<>(executor, listener));
        flushIfComplete();
        return this;
    }


    public final void setException(Exception exception) {
        Preconditions.checkNotNull(exception, "Exception must not be null");
        synchronized (lock) {
            checkNotCompleteLocked();
            complete = true;
            this.exception = exception;
        }
        listenerQueue.flush(this);
    }


    public final void setResult(TResult result) {
        synchronized (lock) {
            checkNotCompleteLocked();
            complete = true;
            this.result = result;
        }
        listenerQueue.flush(this);
    }


    // requires the task not to be complete yet
    private final void checkNotCompleteLocked() {
        Preconditions.checkState(!complete, "Task is already complete");
    }


    public final boolean trySetException(Exception exception) {
        Preconditions.checkNotNull(exception, "Exception must not be null");
        synchronized (lock) {
            if (complete) {
                return false;
            }
            complete = true;
            this.exception = exception;
        }
        listenerQueue.flush(this);
        return true;
    }


    public final boolean trySetResult(TResult result) {
        synchronized (lock) {


            if (complete) {
                return false;
            }

            complete = true;
            this.result = result;
        }
        listenerQueue.flush(this);

        return true;
    }


    // notifies the listeners if the task has already completed
    private final void flushIfComplete() {
        synchronized (lock) {
            if (!complete) {
                return;
            }
        }
        listenerQueue.flush(this);
    }
}
