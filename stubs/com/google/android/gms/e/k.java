// Stand-in for the Play Services on-failure listener entry (not served here): runs the listener
// on its executor with the task's exception, only if the task failed.
package com.google.android.gms.e;

import java.util.concurrent.Executor;

final class k<TResult> implements q<TResult> {
    private final Executor a;
    private final b_2 b;

    k(Executor executor, b_2 listener) {
        a = executor;
        b = listener;
    }

    @Override
    public void a(e<TResult> task) {
        if (task.b()) {
            return;
        }
        final Exception exception = task.d();
        if (exception != null) {
            a.execute(() -> b.a(exception));
        }
    }
}
