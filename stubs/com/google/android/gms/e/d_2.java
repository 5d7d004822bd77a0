// Stand-in for the Play Services runtime execution exception (not served here): wraps the
// exception a failed task is asked for its result with.
package com.google.android.gms.e;

public class d_2 extends RuntimeException {

    public d_2(Throwable cause) {
        super(cause);
    }
}
