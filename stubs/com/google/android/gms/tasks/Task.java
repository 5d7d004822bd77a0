// Stand-in for the Play Services Task base class: the members com/google/android/gms/e/r.java
// overrides. play-services-tasks is served, but its Task also declares abstract members that
// r.java does not implement (isCanceled, getResult(Class), the listener forms without an
// Executor), so r.java cannot extend it.
package com.google.android.gms.tasks;

import java.util.concurrent.Executor;

public abstract class Task<TResult> {

    // whether the task has completed, with a result or an exception
    public abstract boolean isComplete();

    // whether the task completed with a result
    public abstract boolean isSuccessful();

    // the result; throws RuntimeExecutionException if the task failed
    public abstract TResult getResult();

    // the exception the task failed with, or null
    public abstract Exception getException();

    public abstract Task<TResult> addOnCompleteListener(Executor executor, OnCompleteListener<TResult> listener);

    public abstract Task<TResult> addOnFailureListener(Executor executor, OnFailureListener listener);

    public abstract Task<TResult> addOnSuccessListener(Executor executor, OnSuccessListener<? super TResult> listener);
}
