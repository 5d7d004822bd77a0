// Stand-in for the Play Services precondition helpers (not served here): checkState and
// checkNotNull.
package com.google.android.gms.common.internal;

public final class ab {

    private ab() {
    }

    // checkState
    public static void a(boolean expression, Object message) {
        if (!expression) {
            throw new IllegalStateException(String.valueOf(message));
        }
    }

    // checkNotNull
    public static <T> T a(T reference, Object message) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return reference;
    }
}
