// Stand-in for the Play Services Task on-success listener (not served here).
package com.google.android.gms.e;

public interface c_2<TResult> {

    void a(TResult result);
}
