// Stand-in for the Play Services Task on-success listener (see Task.java for why).
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {

    void onSuccess(TResult result);
}
