// Stand-in for the Play Services Task base class (not served here): the members r.java overrides.
package com.google.android.gms.e;

import java.util.concurrent.Executor;

public abstract class e<TResult> {

    // whether the task has completed, with a result or an exception
    public abstract boolean a();

    // whether the task completed with a result
    public abstract boolean b();

    // the result; throws d_2 if the task failed
    public abstract TResult c();

    // the exception the task failed with, or null
    public abstract Exception d();

    public abstract e<TResult> a(Executor executor, a_2<TResult> listener);

    public abstract e<TResult> a(Executor executor, b_2 listener);

    public abstract e<TResult> a(Executor executor, c_2<? super TResult> listener);
}
