// Stand-in for the Play Services Task on-complete listener (see Task.java for why).
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {

    void onComplete(Task<TResult> task);
}
