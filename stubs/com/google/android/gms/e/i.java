// Stand-in for the Play Services on-complete listener entry (not served here): runs the listener
// on its executor whenever the task completes.
package com.google.android.gms.e;

import java.util.concurrent.Executor;

final class i<TResult> implements q<TResult> {
    private final Executor a;
    private final a_2<TResult> b;

    i(Executor executor, a_2<TResult> listener) {
        a = executor;
        b = listener;
    }

    @Override
    public void a(final e<TResult> task) {
        a.execute(() -> b.a(task));
    }
}
