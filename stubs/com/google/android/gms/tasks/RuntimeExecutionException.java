// Stand-in for the Play Services runtime execution exception (see Task.java for why): wraps the
// exception a failed task is asked for its result with.
package com.google.android.gms.tasks;

public class RuntimeExecutionException extends RuntimeException {

    public RuntimeExecutionException(Throwable cause) {
        super(cause);
    }
}
