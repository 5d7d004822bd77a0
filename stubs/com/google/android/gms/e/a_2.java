// Stand-in for the Play Services Task on-complete listener (not served here).
package com.google.android.gms.e;

public interface a_2<TResult> {

    void a(e<TResult> task);
}
