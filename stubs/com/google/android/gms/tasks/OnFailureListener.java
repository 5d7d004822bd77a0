// Stand-in for the Play Services Task on-failure listener (see Task.java for why).
package com.google.android.gms.tasks;

public interface OnFailureListener {

    void onFailure(Exception e);
}
