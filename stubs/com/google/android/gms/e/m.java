// Stand-in for the Play Services on-success listener entry (not served here): runs the listener
// on its executor with the task's result, only if the task succeeded.
package com.google.android.gms.e;

import java.util.concurrent.Executor;

final class m<TResult> implements q<TResult> {
    private final Executor a;
    private final c_2<? super TResult> b;

    m(Executor executor, c_2<? super TResult> listener) {
        a = executor;
        b = listener;
    }

    @Override
    public void a(e<TResult> task) {
        if (!task.b()) {
            return;
        }
        final TResult result = task.c();
        a.execute(() -> b.a(result));
    }
}
